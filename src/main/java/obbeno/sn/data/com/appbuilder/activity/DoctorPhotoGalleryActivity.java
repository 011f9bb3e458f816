/*
 * Shows a two-column grid of photos for the doctor whose details DataHandler holds, and opens a
 * photo viewer on tap, with a shared-element transition when the tapped view allows it. onCreate
 * inflates the layout, acquires a background looper and queues a Runnable that checks
 * connectivity, downloads the gallery JSON for the doctor's user id and parses it with Gson.
 * Because that work runs off the main thread, it reports back through the main-thread handler with
 * three what codes: show progress, hide progress, and build the grid from the parsed list. With no
 * network, a retry action queues the same Runnable again. onDestroy quits the looper and closes
 * any dialog.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;

import java.lang.reflect.Type;
import java.util.List;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.adapter.DoctorPhotoGalleryGridRecyclerViewAdapter;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.DoctorPhotoGallery;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.HandlerThreadLooper;
import obbeno.sn.data.com.appbuilder.util.ItemOffsetDecoration;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

public class DoctorPhotoGalleryActivity extends NavDrawerActivity {
    private final String TAG = DoctorPhotoGalleryActivity.class.getSimpleName();

    private ProgressDialog progressDialog;
    /**
     * Message codes understood by the handler below; they only need to be distinct within this
     * activity.
     */
    private final int WHAT_SHOW_PROGRESS = 1;
    private final int WHAT_HIDE_PROGRESS = 2;
    private final int WHAT_SETUP_GALLERY = 3;
    private Snackbar snackbar;

    private RecyclerView rvDoctorPhotoGallery;

    private HandlerThreadLooper handlerThreadLooper;

    /**
     * The caller's extras are nested under "BUNDLE_KEY" rather than merged into the intent; a null
     * bundle adds no extra.
     */
    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DoctorPhotoGalleryActivity.class);
        if (bundle != null)
            intent.putExtra("BUNDLE_KEY", bundle);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_photo_gallery, this);
        resetTitle(R.string.nav_drawer_doctor_photo_gallery);
        initViews();
        // The looper must exist before the download is queued, because
        // downloadDoctorPhotoGalleryData uses handlerThreadLooper without a null check.
        startBackgroundHandlerThread();
        downloadDoctorPhotoGalleryData();

    }

    private void initViews() {
        rvDoctorPhotoGallery = (RecyclerView) findViewById(R.id.rvDoctorPhotoGallery);
    }


    /**
     * Sets up {@link DoctorPhotoGalleryGridRecyclerViewAdapter adapter}
     *
     */
    private void setupDoctorPhotoGalleryAdapter(List<DoctorPhotoGallery> doctorPhotoGalleryList) {
        // Two photos per row; the spacing decoration reads its horizontal and vertical gaps from
        // dimension resources.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rvDoctorPhotoGallery.setLayoutManager(gridLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.doctor_photo_gallery_item_spacing_horizontal, R.dimen.doctor_photo_gallery_item_spacing_vertical);
        rvDoctorPhotoGallery.addItemDecoration(itemDecoration);
        DoctorPhotoGalleryGridRecyclerViewAdapter doctorPhotoGalleryGridRecyclerViewAdapter = new DoctorPhotoGalleryGridRecyclerViewAdapter(doctorPhotoGalleryList);
        rvDoctorPhotoGallery.setAdapter(doctorPhotoGalleryGridRecyclerViewAdapter);
        // Clicks carry the photo URL and the tapped image view, so the viewer can reuse that view
        // for the transition.
        doctorPhotoGalleryGridRecyclerViewAdapter.setDoctorPhotoGalleryClick(new DoctorPhotoGalleryGridRecyclerViewAdapter.DoctorPhotoGalleryClick() {
            @Override
            public void onDoctorPhotoGalleryItemClick(String photoUrl, AppCompatImageView photoImageView) {
                Bundle bundle = new Bundle();
                bundle.putString("PHOTO_URL", photoUrl);
                Intent intent;
                ActivityOptionsCompat activityOptionsCompat;
                // Only a view with a transition name can be a shared element; the name also goes
                // into the bundle under "TRANSITION_NAME" so the viewer can match it, otherwise
                // the viewer is started plainly.
                if (ViewCompat.getTransitionName(photoImageView) != null) {
                    bundle.putString("TRANSITION_NAME", ViewCompat.getTransitionName(photoImageView));
                    intent = DoctorPhotoViewerActivity.getStartIntent(DoctorPhotoGalleryActivity.this, bundle);
                    activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(DoctorPhotoGalleryActivity.this, photoImageView, ViewCompat.getTransitionName(photoImageView));
                    startActivity(intent, activityOptionsCompat.toBundle());
                } else {
                    intent = DoctorPhotoViewerActivity.getStartIntent(DoctorPhotoGalleryActivity.this, bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private void startBackgroundHandlerThread() {
        // The looper is acquired only once per activity instance, by this class's simple name, and
        // is started only when hasQuit reports that it has stopped.
        if (handlerThreadLooper == null) {
            handlerThreadLooper = HandlerThreadLooper.getInstance(getClass().getSimpleName());
            if (handlerThreadLooper.hasQuit())
                handlerThreadLooper.start();
        }
    }

    private void downloadDoctorPhotoGalleryData() {
        // The Runnable travels as the message's obj, so onCreate and the retry action queue
        // identical work on the background looper.
        Message message = new Message();
        message.obj = runnableDownloadDoctorPhotoGalleryData;
        handlerThreadLooper.passMessageToHandler(message);
    }

    /**
     * Downloads Doctor Photo Gallery data from server and Parse
     */
    private Runnable runnableDownloadDoctorPhotoGalleryData = new Runnable() {
        @Override
        public void run() {
            // Every failing branch shows a snackbar. The progress dialog is requested only after
            // the doctor check passes, so only that branch sends the matching hide message.
            if (AppUtil.isNetworkAvailable(DoctorPhotoGalleryActivity.this)) {
                /* Checks if Doctor Details exists */
                if (DataHandler.getInstance().getDoctorDetails() != null && DataHandler.getInstance().getDoctorDetails().getUserid() > 0) {
                    /* Shows {@link ProgressDialog} */
                    handler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
                    // The request URL is the gallery base path with the numeric user id appended,
                    // e.g. the base followed by 42 for user id 42.
                    SyncMessage syncMessage = RetroFitHandler.getInstance().sendGetRequest(UrlConfigs.DOCTOR_PHOTO_GALLERY + DataHandler.getInstance().getDoctorDetails().getUserid());
                    // A response is used only when it succeeded and carries a non-empty body;
                    // anything else shows the problem-getting-photos message.
                    if (syncMessage.isSuccess() && syncMessage.getResult() != null && !syncMessage.getResult().isEmpty()) {
                        String data = syncMessage.getResult();
                        // The TypeToken subclass keeps the List<DoctorPhotoGallery> element type,
                        // which Gson needs to build typed items instead of generic maps.
                        Type type = new TypeToken<List<DoctorPhotoGallery>>() {
                        }.getType();
                        try {
                            List<DoctorPhotoGallery> doctorPhotoGallery = new Gson().fromJson(data, type);
                            // An empty array still parses, so it is handled here: it shows the
                            // no-photos message and leaves the grid unset.
                            if (doctorPhotoGallery.size() > 0) {
                                Message message = new Message();
                                message.what = WHAT_SETUP_GALLERY;
                                message.obj = doctorPhotoGallery;
                                handler.sendMessage(message);
                            } else {
                                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.doctor_photos_not_available), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            // Malformed JSON lands here and shows the generic error message; the
                            // hide message is still sent afterwards.
                            e.printStackTrace();
                            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                        }
                    } else {
                        AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.problem_while_getting_doctor_photos), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                    }
                    /* Hides {@link ProgressDialog} */
                    handler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
                } else {
                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.problem_while_getting_doctor_photos), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                }
            } else {
                showNetworkAlertSnackbar();
            }
        }
    };

    private void showNetworkAlertSnackbar() {
        // The indefinite snackbar stays until retry is tapped; the action dismisses it and queues
        // the download again, which checks connectivity anew.
        snackbar = AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.network_retry), new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
                downloadDoctorPhotoGalleryData();
            }
        });
    }

    private void showProgressDialog() {
        // Dismissing first keeps a second show message from leaving an earlier dialog on screen
        // with no reference left to close it.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Instance of {@link android.os.Handler}
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SHOW_PROGRESS:
                    showProgressDialog();
                    break;

                case WHAT_HIDE_PROGRESS:
                    hideProgressDialog();
                    break;

                case WHAT_SETUP_GALLERY:
                    // The instanceof check guards the unchecked cast; a message without a list is
                    // ignored.
                    if (msg.obj != null && msg.obj instanceof List) {
                        setupDoctorPhotoGalleryAdapter((List<DoctorPhotoGallery>) msg.obj);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The looper is quit and any progress dialog dismissed here, so neither outlives the
        // activity's window.
        if (handlerThreadLooper != null)
            handlerThreadLooper.quitLooper();
        hideProgressDialog();
    }
}
