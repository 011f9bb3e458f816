/*
 * Shows one photo full screen, loaded with Glide from the "PHOTO_URL" of a bundle nested under
 * "BUNDLE_KEY". The bundle's "IS_DOCTOR_PROFILE_IMAGE" flag picks between two loads. A profile
 * image bypasses Glide's caches, is drawn as a circle and is saved under the doctor's user id, and
 * that saved copy becomes the placeholder the next time the screen opens. A gallery image uses
 * Glide's default caching with a fixed placeholder. Both listeners hide the progress bar on
 * success and on failure, and both the Up button and Back reverse the shared-element transition.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.FileUtil;

public class DoctorPhotoViewerActivity extends AppCompatActivity {

    private ContentLoadingProgressBar pbImageLoader;
    private AppCompatImageView ivDoctorPhotoGalleryItem;

    /**
     * Wraps the caller's bundle under "BUNDLE_KEY", the key initDoctorGalleryPhoto reads back;
     * with a null bundle the screen opens but loads no photo.
     */
    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DoctorPhotoViewerActivity.class);
        if (bundle != null) {
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_photo_viewer);
        initDoctorGalleryPhoto();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // supportFinishAfterTransition plays the shared-element transition backwards
                // instead of closing abruptly.
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void initDoctorGalleryPhoto() {
        pbImageLoader = (ContentLoadingProgressBar) findViewById(R.id.pbImageLoader);
        // The data arrives as a bundle inside the extras, so a missing extras object or a missing
        // key gives null, and everything below is skipped.
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras().getBundle("BUNDLE_KEY") : null;
        if (bundle != null) {
            ivDoctorPhotoGalleryItem = (AppCompatImageView) findViewById(R.id.ivDoctorPhotoGalleryItem);
            String photoDownloadUrl = bundle.getString("PHOTO_URL");
            final boolean isDoctorProfileImage = bundle.getBoolean("IS_DOCTOR_PROFILE_IMAGE", false);

            // Check if we need to show transition.
            if (bundle.getString("TRANSITION_NAME") != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String transitionName = bundle.getString("TRANSITION_NAME");
                ivDoctorPhotoGalleryItem.setTransitionName(transitionName);
            }
            DrawableTypeRequest<String> drawableTypeRequest = Glide.with(this)
                    .load(photoDownloadUrl);
            if (isDoctorProfileImage) {
                // Read before the request starts because it serves two purposes: it is the
                // placeholder, and it decides whether a failure is worth reporting.
                final Drawable previousDoctorProfilePicture = getPreviousDoctorProfilePicture();
                drawableTypeRequest.asBitmap()
                        .fitCenter()
                        .placeholder(previousDoctorProfilePicture != null ? previousDoctorProfilePicture : getResources().getDrawable(R.drawable.ic_doctor_default))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                pbImageLoader.hide();
                                // When a saved picture exists it is already on screen as the
                                // placeholder, so the error message appears only when there is
                                // nothing to show.
                                if (previousDoctorProfilePicture == null) {
                                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.problem_loading_picture),
                                            findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
                                }
                                // Returning false hands the failure back to Glide's normal
                                // handling instead of marking it consumed.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                pbImageLoader.hide();
                                // Returning false lets Glide deliver the bitmap to the target
                                // below, where setResource crops and saves it.
                                return false;
                            }
                        })
                        .into(new BitmapImageViewTarget(ivDoctorPhotoGalleryItem) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // setResource is overridden so the view gets a circular drawable
                                // built from the decoded bitmap instead of the plain square
                                // bitmap.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivDoctorPhotoGalleryItem.setImageDrawable(circularBitmapDrawable);

                                // Write this drawable to storage for future use, under the doctor's id when it is known.
                                if (DataHandler.getInstance().getDoctorDetails() != null) {
                                    // The path must be built exactly as in
                                    // getPreviousDoctorProfilePicture (external files dir,
                                    // separator, userid, ".jpg"), or the next visit will not find
                                    // the saved picture.
                                    FileUtil.saveDrawableToStorage(circularBitmapDrawable, getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + DataHandler.getInstance().getDoctorDetails().getUserid() + ".jpg");
                                }
                            }
                        });
            } else {
                // A gallery image has no saved fallback, so every failure shows the message.
                drawableTypeRequest.placeholder(R.drawable.ic_doctor_gallery_default)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                pbImageLoader.hide();
                                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.problem_loading_picture),
                                        findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                pbImageLoader.hide();
                                return false;
                            }
                        })
                        .into(ivDoctorPhotoGalleryItem);
            }
        }
    }

    /**
     * Returns the picture saved by setResource for the doctor now held in DataHandler, or null
     * when no doctor details are loaded or no file exists yet.
     */
    private Drawable getPreviousDoctorProfilePicture() {
        Drawable previousProfilePicture = null;
        if (DataHandler.getInstance().getDoctorDetails() != null) {
            String previousFilePath = getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + DataHandler.getInstance().getDoctorDetails().getUserid() + ".jpg";
            File previousFile = new File(previousFilePath);
            if (previousFile.exists()) {
                previousProfilePicture = Drawable.createFromPath(previousFilePath);
            }
        }
        return previousProfilePicture;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null title leaves only the Up arrow, so the toolbar shows no text over the photo.
        getSupportActionBar().setTitle(null);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as Up, so the transition also reverses here.
        supportFinishAfterTransition();
    }
}
