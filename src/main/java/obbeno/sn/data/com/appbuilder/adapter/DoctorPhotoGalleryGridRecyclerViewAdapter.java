package obbeno.sn.data.com.appbuilder.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.models.DoctorPhotoGallery;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

/**
 * Grid of gallery photos. Each photo URL is built from the base URL's parent path plus the item's
 * file path.
 */
public class DoctorPhotoGalleryGridRecyclerViewAdapter extends RecyclerView.Adapter<DoctorPhotoGalleryGridRecyclerViewAdapter.RecyclerViewHolder> {

    private final String TAG = DoctorPhotoGalleryGridRecyclerViewAdapter.class.getSimpleName();

    private List<DoctorPhotoGallery> doctorPhotoGalleryList;

    private DoctorPhotoGalleryClick doctorPhotoGalleryClick;

    public DoctorPhotoGalleryGridRecyclerViewAdapter(List<DoctorPhotoGallery> doctorPhotoGalleryList) {
        this.doctorPhotoGalleryList = doctorPhotoGalleryList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_doctor_photo_gallery_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // A null item, null file or empty file skips image loading.
        String photoDownloadUrl = getPhotoDownloadUrl(position);
        if (photoDownloadUrl != null) {
            AppLog.i(TAG, "Doctor Gallery Photo Download URL--->" + photoDownloadUrl);
            Glide.with(holder.ivDoctorPhotoGalleryItem.getContext())
                    .load(photoDownloadUrl)
                    .placeholder(R.drawable.ic_doctor_gallery_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivDoctorPhotoGalleryItem);
        } else {
            // A recycled cell drops the photo of the item it showed before.
            Glide.clear(holder.ivDoctorPhotoGalleryItem);
            holder.ivDoctorPhotoGalleryItem.setImageResource(R.drawable.ic_doctor_gallery_default);
        }

        // The transition name is the file path, set even when it is empty. The view opened on tap
        // must use the same name for the shared-element transition to match.
        if (doctorPhotoGalleryList.get(position) != null
                && doctorPhotoGalleryList.get(position).getFile() != null) {
            ViewCompat.setTransitionName(holder.ivDoctorPhotoGalleryItem, doctorPhotoGalleryList.get(position).getFile());
        } else {
            ViewCompat.setTransitionName(holder.ivDoctorPhotoGalleryItem, null);
        }
    }

    @Override
    public int getItemCount() {
        return doctorPhotoGalleryList.size();
    }

    /**
     * The item's file under the base URL's parent, or null for a null item, null file or empty
     * file. The parent drops the last path segment of BASE_URL, whether or not it ends in a slash:
     * searching from length - 2 steps over a trailing slash. Example: "a/b/c/" and "a/b/c" both
     * give "a/b/". With no slash at all, the index is -1 + 1 = 0 and the base is empty.
     */
    private String getPhotoDownloadUrl(int position) {
        DoctorPhotoGallery doctorPhotoGallery = doctorPhotoGalleryList.get(position);
        if (doctorPhotoGallery == null || doctorPhotoGallery.getFile() == null || doctorPhotoGallery.getFile().isEmpty()) {
            return null;
        }
        String baseUrl = UrlConfigs.BASE_URL.substring(0,
                (UrlConfigs.BASE_URL.lastIndexOf("/", UrlConfigs.BASE_URL.length() - 2) + 1));
        return baseUrl + doctorPhotoGallery.getFile();
    }

    /**
     * Sets the photo tap listener. Without it, taps do nothing.
     */
    public void setDoctorPhotoGalleryClick(DoctorPhotoGalleryClick doctorPhotoGalleryClick) {
        this.doctorPhotoGalleryClick = doctorPhotoGalleryClick;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView ivDoctorPhotoGalleryItem;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            initItems();
        }

        private void initItems() {
            ivDoctorPhotoGalleryItem = (AppCompatImageView) itemView.findViewById(R.id.ivDoctorPhotoGalleryItem);
            ivDoctorPhotoGalleryItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only a cell with a photo, and a position (none while the grid is being refreshed),
            // opens the viewer. The listener receives the same URL that was loaded into this cell.
            int position = getAdapterPosition();
            if (doctorPhotoGalleryClick != null && position != RecyclerView.NO_POSITION) {
                String photoDownloadUrl = getPhotoDownloadUrl(position);
                if (photoDownloadUrl != null) {
                    doctorPhotoGalleryClick.onDoctorPhotoGalleryItemClick(photoDownloadUrl, ivDoctorPhotoGalleryItem);
                }
            }
        }
    }

    public interface DoctorPhotoGalleryClick {
        void onDoctorPhotoGalleryItemClick(String photoDownloadUrl, AppCompatImageView imageView);

    }
}
