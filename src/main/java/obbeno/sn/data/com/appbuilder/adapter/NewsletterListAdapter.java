package obbeno.sn.data.com.appbuilder.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.List;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.models.Newsletter;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.FileUtil;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

/**
 * Adapter to fill user's newsletter list
 */
public class NewsletterListAdapter extends RecyclerView.Adapter<NewsletterListAdapter.RecyclerViewHolder>
{

	/*
	* Reference of newsletter actions perform
	* when the item of the recycler view is clicked
	* */
	private NewsletterActionPerform newsletterActionPerform;

	private final String TAG = NewsletterListAdapter.class.getSimpleName();

	private final String DATE_FORMAT = "MMM dd, yyyy";

	/*
	* list of newsletter as a List of Newsletter objects
	* */
	private List<Newsletter> newsletterList;

	/*
	* public constructor to pass the list of newsletter
	* from activity to adapter
	* */
	public NewsletterListAdapter(List<Newsletter> newsletterList)
	{
		// The list is held by reference. Later changes made by the caller show up here after the
		// caller notifies the adapter.
		this.newsletterList = newsletterList;
	}

	/**
	 * This only swaps the reference. The caller must call a notify method for the RecyclerView to
	 * redraw.
	 */
	public void setNewsletterList(List<Newsletter> newsletterList)
	{
		this.newsletterList = newsletterList;
	}

	/*
	* Method to update the particular newsletter
	* in the newsletter list and notify the item changed
	* */
	public void updateNewsletterList(Newsletter newsletter, int position)
	{
		// The position must lie inside the list, and the list must support set(). Otherwise this
		// throws and no notification is sent.
		newsletterList.set(position, newsletter);
		notifyItemChanged(position);
	}

	/*
	* This method will inflate the custom view
	* of the item of the recycler view
	* Here, the inflated view is newsletter list item layout
	* */
	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_newsletter_list_item, parent, false);
		return new RecyclerViewHolder(itemView);
	}

	/*
	* This method will initialize the items of above view
	* with desired values
	* */
	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position)
	{
		Newsletter newsletter = newsletterList.get(position);
		// A null entry binds nothing, so the holder's views keep whatever the previous binding
		// left in them.
		if(newsletter != null)
		{
			/*
			* Set the newsletter image from here
			* */
			if (newsletter.getFilePath() != null && !newsletter.getFilePath().isEmpty())
			{
				holder.ivNewsletterImage.setVisibility(View.VISIBLE);
				setNewsletterPicture(holder, newsletter.getId(), newsletter.getFilePath());
			}
			else
			{
				holder.ivNewsletterImage.setVisibility(View.GONE);
			}

			/*
			* Newsletter posted date
			* */
			if (newsletter.getCreatedTime() != null && newsletter.getCreatedTime() > 0L)
			{
				holder.tvNewsletterPostedDate.setVisibility(View.VISIBLE);
				holder.tvNewsletterPostedDate.setText(getNewsletterPostedDate(newsletter.getCreatedTime(), holder.tvNewsletterPostedDate.getContext()));
			}
			else
			{
				holder.tvNewsletterPostedDate.setVisibility(View.GONE);
			}

			/*
			* Newsletter content
			* */
			if(newsletter.getText() != null && !newsletter.getText().isEmpty())
			{
				holder.tvNewsletterContent.setVisibility(View.VISIBLE);
				holder.tvNewsletterContent.setText(newsletter.getText());
			}
			else
			{
				holder.tvNewsletterContent.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount()
	{
		return newsletterList.size();
	}

	public void setNewsletterActionPerform(NewsletterActionPerform newsletterActionPerform)
	{
		this.newsletterActionPerform = newsletterActionPerform;
	}

	/**
	 * Returns formatted newsletter posted date
	 * in String by passing event's date as long
	 * */
	private String getNewsletterPostedDate(long eventDate, Context context)
	{
		String formattedEventsText = AppUtil.parseLongToDateString(eventDate, DATE_FORMAT);
		return String.format(context.getString(R.string.newsletter_posted_on), formattedEventsText);
	}

	/**
	 * returns whether the text in the textview is getting
	 * ellipsized or not
	 * */
	private boolean isContentEllipsized(AppCompatTextView textView)
	{
		// The layout is null until the view has been measured and laid out. In that case this
		// reports false.
		Layout layout = textView.getLayout();
		if (layout != null)
		{
			int lines = layout.getLineCount();
			if (lines > 0)
			{
				// Truncation by maxLines shows up as an ellipsis on the last visible line, so only
				// that line is checked.
				if (layout.getEllipsisCount(lines - 1) > 0)
					return true;
			}
		}
		return false;
	}

	/**
	 * Sets newsletter picture: shows the previously saved
	 * picture (or a default one) as placeholder, loads the picture
	 * from the server through Glide and saves it to the app's
	 * external files directory for further use
	 * */
	private void setNewsletterPicture(RecyclerViewHolder holder, final int newsletterId,
	                                  String imageFilePath)
	{
		/**
		 * Getting previous newsletter picture
		 * saved in the app's external files directory, So
		 * we don't need to hit the URL to get this
		 * picture every time user visits this page
		 * */
		Drawable previousNewsletterPicture = getPreviousNewsletterPicture(holder.ivNewsletterImage.getContext(), newsletterId);

		holder.ivNewsletterImage.setVisibility(View.VISIBLE);

		/*
		* Downloading newsletter picture from URL
		* */
		String newsletterPictureDownloadUrl = UrlConfigs.BASE_URL.substring(0, UrlConfigs.BASE_URL.lastIndexOf("/", UrlConfigs.BASE_URL.indexOf("AppBuilder")) + 1)
                + imageFilePath;
		Log.i(TAG, "Newsletter Photo Download URL--->" + newsletterPictureDownloadUrl);

		// Glide's memory and disk caches are both disabled, so every bind downloads again. The
		// saved .jpg file is used only as the placeholder.
		Glide.with(holder.ivNewsletterImage.getContext())
				.load(newsletterPictureDownloadUrl)
				.asBitmap()
				.animate(R.anim.abc_fade_in)
				.placeholder(previousNewsletterPicture!=null ? previousNewsletterPicture : holder.ivNewsletterImage.getContext().getResources().getDrawable(R.drawable.ic_doctor_gallery_default))
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.into(new BitmapImageViewTarget(holder.ivNewsletterImage)
				{
					@Override
					protected void setResource(Bitmap resource)
					{
						// For non-positive ids the loaded bitmap is neither shown nor saved, so
						// the placeholder stays.
						if(newsletterId > 0)
						{
							holder.ivNewsletterImage.setImageBitmap(resource);
							// The file is named <newsletterId>.jpg in the external files
							// directory. getPreviousNewsletterPicture reads this same path, so the
							// two paths must stay in step.
							FileUtil.saveBitmapToStorage(resource,
                                    holder.ivNewsletterImage.getContext().getExternalFilesDir(null).getAbsolutePath()
                                    + File.separatorChar + newsletterId + ".jpg");
						}
					}
				});
	}

	/**
	 * Getting previous newsletter picture
	 * saved in the app's external files directory, So
	 * we don't need to hit the URL to download the
	 * picture every time user visits this page
	 *  @param context
	 * @param newsletterId id of the particular newsletter
	 * of which the picture to be downloaded
	 */
	private Drawable getPreviousNewsletterPicture(Context context, int newsletterId)
	{
		String previousFilePath = context.getExternalFilesDir(null).getAbsolutePath()
                + File.separatorChar + newsletterId + ".jpg";
		File previousFile = new File(previousFilePath);
		// Returns null when nothing has been saved yet. The caller then falls back to the default
		// drawable.
		if(previousFile.exists())
		{
			return Drawable.createFromPath(previousFilePath);
		}
		else
		{
			return null;
		}
	}

	/*
	* Interface containing methods
	* to invoke actions perform on the item view
	* of the recycler view
	* */
	public interface NewsletterActionPerform
	{
		void onNewsletterContentClicked(Newsletter newsletter);
	}

	/*
	* ViewHolder class to initialize
	* various item views to fill the data
	* */
	public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		// Newsletter image
		private AppCompatImageView ivNewsletterImage;

		// Newsletter content
		private AppCompatTextView tvNewsletterContent;

		// TextView to show newsletter posted date
		private AppCompatTextView tvNewsletterPostedDate;

		public RecyclerViewHolder(View itemView)
		{
			super(itemView);
			// initialize all views associated with this layout
			initItems();
		}

		/*
		* This method will initialize all views associated
		* with this item view of the recycler view
		* */
		private void initItems()
		{
			tvNewsletterPostedDate = (AppCompatTextView)itemView.findViewById(R.id.tvNewsletterPostedDate);
			ivNewsletterImage = (AppCompatImageView)itemView.findViewById(R.id.ivNewsletterImage);
			tvNewsletterContent = (AppCompatTextView)itemView.findViewById(R.id.tvNewsletterContent);
			// Only the content text is clickable. The image and the date do not react to taps.
			tvNewsletterContent.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// Taps reach the listener only when a listener is set and the content is
				// truncated. Fully visible text ignores taps.
				case R.id.tvNewsletterContent:
					/*
					* If the clicked view is newsletter content and
					* the text is getting ellipsized i.e it contains maxLines
					* */
					// A row being removed, or a list being refreshed, has no position and opens nothing.
					int position = getAdapterPosition();
					if(newsletterActionPerform != null && isContentEllipsized(tvNewsletterContent) && position != RecyclerView.NO_POSITION)
						newsletterActionPerform.onNewsletterContentClicked(newsletterList.get(position));
					break;
			}
		}
	}

}
