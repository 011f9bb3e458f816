package obbeno.sn.data.com.appbuilder.activity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvador.sf.retrofit.SyncMessage;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import obbeno.sn.data.com.appbuilder.Async.GetDrDataAsync;
import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.AppConstants;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.ClinicHospital;
import obbeno.sn.data.com.appbuilder.models.DocPersonalDetails;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.FileUtil;
import obbeno.sn.data.com.appbuilder.util.HandlerThreadLooper;
import obbeno.sn.data.com.appbuilder.util.MapFragmentContainer;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

/**
 * Screen for the doctor's profile, with a header that shrinks as the app bar collapses, the detail
 * texts, and clinic rows that can each show a small map. Only one map is attached at a time.
 */
public class MyDoctorDetailsActivity extends NavDrawerActivity implements View.OnClickListener, GetDrDataAsync.ResultListener, OnMapReadyCallback {

    /**
     * This is a simple constant variable to encapsulate the activity Tag
     */
    private final String TAG = getClass().getName();
    /**
     * FloatingActionButton, which will open the BookAppointmentActivity
     */
    private FloatingActionButton fabBookAppointment;
    /**
     * Container LinearLayout, which will contain the other child views
     */
    private LinearLayout linLayMyDoctorDetailsRoot;
    /**
     * LinearLayout which is the root layout for the compulsory views to be kept in the Collapsing
     * AppBar Layout
     */
    private LinearLayout linLayDoctorNameSpecialization;
    /**
     * FrameLayout which will contain the ImageView and ContentLoadingProgressBar widget
     */
    private FrameLayout frameLayoutProfilePic;
    /**
     * AppCompatImageView of doctor profile image
     */
    private AppCompatImageView ivDoctorProfileImage;
    /**
     * ContentLoadingProgressBar for loading the profile image
     */
    private ContentLoadingProgressBar pbDoctorImageLoader;
    /**
     * AppCompatTextView for the numeric value of doctor work experience
     */
    private AppCompatTextView tvDoctorWorkExperience;
    /**
     * AppCompatTextView for whether doctor home visit is available or not
     */
    private AppCompatTextView tvDoctorHomeVisitAvailable;
    /**
     * AppCompatTextView for the qualification of the doctor
     */
    private AppCompatTextView tvDoctorEducation;
    /**
     * AppCompatTextView for the treatment offered by the doctor
     */
    private AppCompatTextView tvDoctorTreatmentOffered;
    /**
     * AppCompatTextView for the languages known by the doctor
     */
    private AppCompatTextView tvDoctorLanguagesKnown;
    /**
     * AppCompatTextView for the specialization of the doctor. Its visibility depends on the
     * collapsing state of the action bar
     */
    private AppCompatTextView tvDoctorSpecialization;
    /**
     * AppCompatTextView for the first name and last name of the doctor
     */
    private AppCompatTextView tvDoctorName;
    /**
     * LinearLayout to add the hospital details of the doctor
     */
    private LinearLayout linLayDoctorHospitals;
    /**
     * AppCompatButton to show all the doctor addresses
     */
    private AppCompatButton btnSeeAllDoctorAddress;
    /**
     * A boolean flag, whether the toolbar title is shown in place of the doctor name and
     * specialization views
     */
    private boolean isTitleEnabled = false;
    /**
     * String containing Doctor's specialization details.
     */
    private String doctorSpecialization;
    /**
     * Snackbar to notify the user about network or fetch problems
     */
    private Snackbar snackbar;
    /**
     * Handler Object to be responsible for the operations on GoogleMap instance
     */
    private Handler handler = new Handler() {
        // This Handler is created with the activity on the main thread, so its messages run there.
        // The geocoding runnable posts its result here, which keeps every GoogleMap call on the
        // main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The WHAT values can serve as case labels only because they are final fields with
            // constant initializers. They must stay that way.
            switch (msg.what) {
                case WHAT_ADD_LOCATION_MARKER:
                    // Anything other than a LatLng in obj is dropped, and no marker is added.
                    if (msg.obj instanceof LatLng) {
                        addLocationMarker((LatLng) msg.obj);
                    }
                    break;
                case WHAT_ANIMATE_TO_INDIA:
                    animateCameraToIndia();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * LinearLayout Object to store the Current Map Container
     */
    private LinearLayout linLayMapContainer;
    private HandlerThreadLooper handlerThreadLooper;
    /**
     * What value for the message to be used in this activity if we want to add a location marker to
     * the GoogleMap
     */
    private final int WHAT_ADD_LOCATION_MARKER = 1;
    /**
     * What value for the message to be used in this activity if the GoogleMap pointer should animate
     * to INDIA location
     */
    private final int WHAT_ANIMATE_TO_INDIA = 2;
    /**
     * Object of type GoogleMap
     */
    private GoogleMap googleMap;
    /**
     * Tag for the current visible MapFragmentContainer
     */
    private String currentVisibleMapContainerTag;
    /**
     * String variable to store the location name of the clicked MapFragmentContainer
     */
    private String currentLocationName;
    /**
     * OnOffsetChangedListener instance for getting the offset of the AppBarLayout
     */
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset runs from 0 when expanded to -getTotalScrollRange() when fully
            // collapsed, so percentage runs from 0 to -1.
            int maxScroll = appBarLayout.getTotalScrollRange();
            float percentage = (float) verticalOffset / maxScroll;
            scaleAppBarViews(percentage);
        }
    };
    /**
     * Runnable for adding a new location for the currently clicked Hospital address to the GoogleMap
     */
    private Runnable addNewLocationOnMapRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentLocationName != null) {
                Geocoder geocoder = new Geocoder(MyDoctorDetailsActivity.this, Locale.getDefault());
                try {
                    // Geocoder lookups block on I/O, so this must not run on the main thread. At
                    // most one result is requested, limited to the box with lower-left corner (6,
                    // 70) and upper-right corner (36, 98) in latitude and longitude.
                    List<Address> locationAddress = geocoder.getFromLocationName(currentLocationName, 1, 6.000000, 70.000000, 36.000000, 98.000000);
                    AppLog.d(TAG, "Location Address--->" + locationAddress);
                    if (locationAddress.size() > 0) {
                        Address address = locationAddress.get(0);
                        if (address.hasLatitude() && address.hasLongitude()) {
                            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                            Message message = new Message();
                            message.what = WHAT_ADD_LOCATION_MARKER;
                            message.obj = latLng;
                            handler.sendMessage(message);
                            // Returning here skips the fallback camera move below.
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This is reached for a null location name, an empty result, a result without
            // coordinates, or any exception.
            handler.sendEmptyMessage(WHAT_ANIMATE_TO_INDIA);
        }
    };

    /**
     * A null bundle adds no extra. Otherwise the bundle is stored under "BUNDLE_KEY".
     */
    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MyDoctorDetailsActivity.class);
        if (bundle != null) {
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored, so getIntent() still returns the first one.
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_doctor_details, this);
        // The order matters. The worker looper must exist before any map work, the views must
        // exist before the app bar listener that scales them, and the saved picture must be set
        // before the download so it shows while loading.
        initHandlerThread();
        initViews();
        initAppBarScrollingViews();
        setupAppBarScrollingBehaviour();
        initFab();
        setPreviousDoctorProfilePicture();
        downloadDoctorDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loader is hidden on every resume, even while a load is still running.
        if (pbDoctorImageLoader != null) {
            pbDoctorImageLoader.hide();
        }
    }

    /**
     * This method will init the HandlerThreadLooper instance and start the looper
     */
    private void initHandlerThread() {
        if (handlerThreadLooper == null) {
            handlerThreadLooper = HandlerThreadLooper.getInstance(getClass().getSimpleName());
            // onDestroy quits the looper, so an instance fetched again under this name is started
            // only if it reports that it has quit.
            if (handlerThreadLooper.hasQuit()) {
                handlerThreadLooper.start();
            }
        }
    }

    /**
     * This method will initialise the views
     */
    private void initViews() {
        // This starts as empty_text so the collapsed subtitle has a value before any data arrives.
        doctorSpecialization = getString(R.string.empty_text);
        linLayMyDoctorDetailsRoot = (LinearLayout) findViewById(R.id.linLayMyDoctorDetailsRoot);
        // The layout must carry a LayoutTransition, or this throws. CHANGING animates the list
        // when address rows are shown or hidden.
        linLayMyDoctorDetailsRoot.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        tvDoctorWorkExperience = (AppCompatTextView) findViewById(R.id.tvDoctorWorkExperience);
        tvDoctorHomeVisitAvailable = (AppCompatTextView) findViewById(R.id.tvDoctorHomeVisitAvailable);
        tvDoctorEducation = (AppCompatTextView) findViewById(R.id.tvDoctorEducation);
        tvDoctorTreatmentOffered = (AppCompatTextView) findViewById(R.id.tvDoctorTreatmentOffered);
        tvDoctorLanguagesKnown = (AppCompatTextView) findViewById(R.id.tvDoctorLanguagesKnown);
        linLayDoctorHospitals = (LinearLayout) findViewById(R.id.linLayDoctorHospitals);
        btnSeeAllDoctorAddress = (AppCompatButton) findViewById(R.id.btnSeeAllDoctorAddress);
        btnSeeAllDoctorAddress.setOnClickListener(this);
    }

    /**
     * This method is responsible to initialise the views which we need for customising the scrolling
     * behaviour of action bar
     */
    private void initAppBarScrollingViews() {
        frameLayoutProfilePic = (FrameLayout) findViewById(R.id.frameLayoutProfilePic);
        ivDoctorProfileImage = (AppCompatImageView) findViewById(R.id.ivDoctorProfileImage);
        ivDoctorProfileImage.setOnClickListener(this);
        pbDoctorImageLoader = (ContentLoadingProgressBar) findViewById(R.id.pbDoctorImageLoader);
        pbDoctorImageLoader.hide();
        linLayDoctorNameSpecialization = (LinearLayout) findViewById(R.id.linLayDoctorNameSpecialization);
        tvDoctorName = (AppCompatTextView) findViewById(R.id.tvDoctorName);
        tvDoctorSpecialization = (AppCompatTextView) findViewById(R.id.tvDoctorSpecialization);
        tvDoctorSpecialization.setOnClickListener(this);
    }

    /**
     * This method is responsible to setup scrolling behaviour for the Toolbar
     */
    private void setupAppBarScrollingBehaviour() {
        toolbar.setTitle(R.string.app_name);
        // The toolbar title stays off while the header views show the name. scaleAppBarViews turns
        // it on when the bar is fully collapsed.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        isTitleEnabled = false;
        AppBarLayout appBarDoctorDetails = (AppBarLayout) findViewById(R.id.appBarDoctorDetails);
        appBarDoctorDetails.addOnOffsetChangedListener(onOffsetChangedListener);
    }

    /**
     * This method is responsible for scaling the container of the Doctor Profile Image and the
     * layout holding the doctor name and specialization
     *
     * @param percentage-The percentage by which the AppBar Layout has been scrolled
     */
    @SuppressLint("NewApi")
    private void scaleAppBarViews(float percentage) {
        // The picture scale falls from 1 to 0 as the bar collapses. Halfway, a percentage of -0.5
        // gives 0.5.
        float frameLayoutScaleValue = 1.0f + percentage;
        frameLayoutProfilePic.setScaleX(frameLayoutScaleValue);
        frameLayoutProfilePic.setScaleY(frameLayoutScaleValue);
        // The name block shrinks only vertically, from 1 down to 0.75. Halfway gives 1 + 0.25 *
        // -0.5 = 0.875.
        float linLayScaleValue = 1.0f + 0.25f * percentage;
        float linLayCurrentLeftPos = linLayDoctorNameSpecialization.getLeft();
        // getLeft() leaves out the translation set by the previous call. With a left edge of
        // 200 px and a picture scale of 0.5, the shift is |200 - 100| = 100 px to the left.
        float linLayTranslateValue = Math.abs(linLayCurrentLeftPos - (linLayCurrentLeftPos * frameLayoutScaleValue));
        linLayDoctorNameSpecialization.setScaleY(linLayScaleValue);
        linLayDoctorNameSpecialization.setTranslationX(-1 * linLayTranslateValue);
        // This is exactly -1 only when the bar is fully collapsed. The toolbar title and subtitle
        // then take the place of the name and specialization views.
        if (percentage == -1) {
            isTitleEnabled = true;
            tvDoctorName.setVisibility(View.INVISIBLE);
            tvDoctorSpecialization.setVisibility(View.INVISIBLE);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setSubtitle(doctorSpecialization);
        } else {
            // isTitleEnabled makes the restore run once per collapse, not on every offset change.
            if (isTitleEnabled) {
                isTitleEnabled = false;
                tvDoctorName.setVisibility(View.VISIBLE);
                tvDoctorSpecialization.setVisibility(View.VISIBLE);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * This method is responsible to initialise the FAB and set a listener
     */
    private void initFab() {
        fabBookAppointment = (FloatingActionButton) findViewById(R.id.fabBookAppointment);
        fabBookAppointment.setOnClickListener(this);
    }

    /**
     * This method will set the previous doctor profile picture
     */
    private void setPreviousDoctorProfilePicture() {
        Drawable previousDoctorProfilePicture = getPreviousDoctorProfilePicture();
        if (previousDoctorProfilePicture != null) {
            ivDoctorProfileImage.setImageDrawable(previousDoctorProfilePicture);
        }
    }

    /**
     * This method will be responsible to download the doctor details
     */
    private void downloadDoctorDetails() {
        // Retry from the snackbar runs this method again, so the network is checked again each
        // time.
        if (AppUtil.isNetworkAvailable(this)) {
            startDoctorDetailAsync();
        } else {
            showNetworkAlertSnackbar();
        }
    }

    /**
     * This method is responsible to set the data retrieved via the webservice and to add the
     * hospital addresses of the doctor
     */
    private void setDoctorPersonalDetailAndAddress() {
        setDoctorData();
        addDoctorAddress();
    }

    /**
     * This method will start the AsyncTask for the doctor details
     */
    private void startDoctorDetailAsync() {
        // No reference is kept. Results arrive through onDrGetResult.
        new GetDrDataAsync(this, this);
    }

    /**
     * This method will notify the user for his lack of network connectivity
     */
    private void showNetworkAlertSnackbar() {
        // The snackbar stays until Retry is pressed, which dismisses whatever this field holds at
        // that moment.
        snackbar = AppUtil.showSnackBarWithAction(false,
                Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                getString(R.string.no_internet),
                findViewById(android.R.id.content),
                Snackbar.LENGTH_INDEFINITE,
                getString(R.string.network_retry),
                new Runnable() {
                    @Override
                    public void run() {
                        snackbar.dismiss();
                        downloadDoctorDetails();
                    }
                });
    }

    /**
     * This method will set the doctor information
     */
    private void setDoctorData() {
        // If the details or the personal details are missing, every field is cleared and the
        // default picture is shown.
        if (DataHandler.getInstance().getDoctorDetails() != null) {
            if (DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails() != null) {
                DocPersonalDetails docPersonalDetails = DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails();
                String doctorName = getDoctorName(docPersonalDetails);
                // The view falls back to app_name for an empty name, but the toolbar title takes
                // the raw name, which may be empty.
                tvDoctorName.setText(doctorName != null && !doctorName.isEmpty() ? doctorName : getString(R.string.app_name));
                getSupportActionBar().setTitle(doctorName);
                // The title stays hidden until the bar is fully collapsed.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                doctorSpecialization = (
                        docPersonalDetails.getSpecialization() != null) && (!docPersonalDetails.getSpecialization().isEmpty()) ? Html.fromHtml(docPersonalDetails.getSpecialization()).toString() : getString(R.string.empty_text);
                tvDoctorSpecialization.setText(doctorSpecialization);
                tvDoctorWorkExperience.setText(String.format(getString(R.string.doctor_work_experience), docPersonalDetails.getExperience()));
                tvDoctorHomeVisitAvailable.setVisibility(docPersonalDetails.isHomeVisit() ? View.VISIBLE: View.GONE);
                tvDoctorEducation.setText(
                        docPersonalDetails.getEducation() != null
                                && !docPersonalDetails.getEducation().isEmpty()
                                ? getTextByComma(Html.fromHtml(docPersonalDetails.getEducation()).toString())
                                : getString(R.string.empty_text));
                tvDoctorTreatmentOffered.setText(docPersonalDetails.getTreatmentOffered() != null
                        && !docPersonalDetails.getTreatmentOffered().isEmpty()
                        ? getTextByComma(Html.fromHtml(docPersonalDetails.getTreatmentOffered()).toString())
                        : getString(R.string.empty_text));
                tvDoctorLanguagesKnown.setText(docPersonalDetails.getOther() != null
                        && !docPersonalDetails.getOther().isEmpty()
                        ? getTextByComma(Html.fromHtml(docPersonalDetails.getOther()).toString())
                        : getString(R.string.empty_text));
                // The picture is fetched only when personal details exist.
                setDoctorProfileImage();
            } else {
                doctorSpecialization = getString(R.string.empty_text);
                tvDoctorSpecialization.setText(getString(R.string.empty_text));
                tvDoctorWorkExperience.setText(getString(R.string.empty_text));
                tvDoctorHomeVisitAvailable.setVisibility(View.GONE);
                tvDoctorEducation.setText(getString(R.string.empty_text));
                tvDoctorTreatmentOffered.setText(getString(R.string.empty_text));
                tvDoctorLanguagesKnown.setText(getString(R.string.empty_text));
                ivDoctorProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_doctor_default));
            }
        } else {
            doctorSpecialization = getString(R.string.empty_text);
            tvDoctorSpecialization.setText(getString(R.string.empty_text));
            tvDoctorWorkExperience.setText(getString(R.string.empty_text));
            tvDoctorHomeVisitAvailable.setVisibility(View.GONE);
            tvDoctorEducation.setText(getString(R.string.empty_text));
            tvDoctorTreatmentOffered.setText(getString(R.string.empty_text));
            tvDoctorLanguagesKnown.setText(getString(R.string.empty_text));
            ivDoctorProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_doctor_default));
        }
    }

    /**
     * This method will return the doctor name
     *
     * @param docPersonalDetails-The DocPersonalDetails object
     * @return String containing the doctor name
     */
    private String getDoctorName(DocPersonalDetails docPersonalDetails) {
        // A first name alone leaves a trailing space. A last name alone has no leading space.
        // Neither gives an empty string.
        String doctorName = new String();
        if(docPersonalDetails != null) {
            if (docPersonalDetails.getFirstName() != null && !docPersonalDetails.getFirstName().isEmpty()) {
                doctorName = docPersonalDetails.getFirstName() + " ";
            }
            if (docPersonalDetails.getLastName() != null && !docPersonalDetails.getLastName().isEmpty()) {
                doctorName += docPersonalDetails.getLastName();
            }
        }
        return doctorName;
    }

    /**
     * This method is responsible to download the doctor profile image
     */
    private void setDoctorProfileImage() {
        Drawable previousDoctorProfilePicture = getPreviousDoctorProfilePicture();
        // The loader shows only when no saved picture exists. Otherwise the saved picture stays in
        // view as the placeholder.
        if (previousDoctorProfilePicture == null) {
            pbDoctorImageLoader.show();
        }
        // The prefix is the base URL with its last path segment dropped. Searching for "/" from
        // length - 2 skips a trailing slash, so "a/b/c/" and "a/b/c" both give "a/b/", and the
        // result is "a/b/Profilepic/" followed by the user id. A base with no slash gives an empty
        // prefix. openPhotoViewerActivity builds the same URL.
        String doctorProfileImageURL = UrlConfigs.BASE_URL.substring(0, UrlConfigs.BASE_URL.lastIndexOf("/", UrlConfigs.BASE_URL.length() - 2) + 1)
                + "Profilepic/"
                + DataHandler.getInstance().getDoctorDetails().getUserid();
        AppLog.d(TAG, "Doctor Profile Image URL--->" + doctorProfileImageURL);
        BitmapRequestBuilder<String, Bitmap> builder =
                Glide.with(this)
                        .load(doctorProfileImageURL)
                        .asBitmap()
                        .fitCenter()
                        .animate(R.anim.abc_fade_in);
        if (previousDoctorProfilePicture == null) {
            previousDoctorProfilePicture = getResources().getDrawable(R.drawable.ic_doctor_default);
        }
        builder.placeholder(previousDoctorProfilePicture)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        pbDoctorImageLoader.hide();
                        // Returning false lets Glide go on with its normal error handling. The
                        // loader is hidden on either outcome.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        pbDoctorImageLoader.hide();
                        // Returning false lets Glide hand the bitmap on to the target below.
                        return false;
                    }
                })
                .into(new BitmapImageViewTarget(ivDoctorProfileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivDoctorProfileImage.setImageDrawable(circularBitmapDrawable);
                        FileUtil.saveDrawableToStorage(circularBitmapDrawable, String.format("%s%c%s.jpg", getExternalFilesDir(null).getAbsolutePath(), File.separatorChar, DataHandler.getInstance().getDoctorDetails().getUserid()));
                    }
                });
    }

    /**
     * This method will return the previously downloaded doctor profile picture
     *
     * @return Drawable Object, the stored profile image
     */
    private Drawable getPreviousDoctorProfilePicture() {
        Drawable drawable = null;
        if (DataHandler.getInstance().getDoctorDetails() != null) {
            // This path must match the one written in setDoctorProfileImage, in the form
            // "<external files dir>/<userid>.jpg".
            String previousFilePath = String.format("%s%c%s.jpg",
                    getExternalFilesDir(null).getAbsolutePath(),
                    File.separatorChar,
                    DataHandler.getInstance().getDoctorDetails().getUserid());
            File previousFile = new File(previousFilePath);
            if (previousFile.exists()) {
                drawable = Drawable.createFromPath(previousFilePath);
            }
        }
        return drawable;
    }

    /**
     * This method will split the comma separated text into separate lines
     *
     * @param text-The comma separated text
     * @return The appended string with \n as delimiter added
     */
    private String getTextByComma(String text) {
        // For example, "MBBS, MD" becomes "MBBS\nMD\n", so every part ends with a newline. Null or
        // empty input gives empty_text.
        if (text != null && !text.isEmpty()) {
            String s = "";
            String[] textArray = text.split(",");
            for (String textTemp : textArray) {
                s += textTemp.trim() + "\n";
            }
            return s;
        }
        return getString(R.string.empty_text);
    }

    /**
     * This method will add the various addresses for the doctor
     */
    private void addDoctorAddress() {
        if (DataHandler.getInstance().getClinicHospitalList() != null && DataHandler.getInstance().getClinicHospitalList().size() > 0) {
            List<ClinicHospital> clinicHospitalList = DataHandler.getInstance().getClinicHospitalList();
            if (linLayDoctorHospitals.getVisibility() == View.GONE) {
                linLayDoctorHospitals.setVisibility(View.VISIBLE);
            }
            // Rows from an earlier call, such as the cached ones shown before a Retry, go first, and
            // the first new row gets the map again with every other row hidden.
            for (int counter = linLayDoctorHospitals.getChildCount() - 1; counter >= 0; counter--) {
                if (linLayDoctorHospitals.getChildAt(counter) instanceof LinearLayout) {
                    linLayDoctorHospitals.removeViewAt(counter);
                }
            }
            currentVisibleMapContainerTag = null;
            btnSeeAllDoctorAddress.setText(getString(R.string.doctor_see_all_address));

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Walking the list backwards while inserting each row at index 0 leaves the rows in
            // list order. With three entries, row 2 is added, then row 1 in front of it, then row
            // 0, giving 0, 1, 2.
            for (int counter = clinicHospitalList.size() - 1; counter >= 0; counter--) {
                LinearLayout linLayHospitalDetailsContainer = (LinearLayout) layoutInflater.inflate(R.layout.layout_doctor_hospital_details, linLayDoctorHospitals, false);
                // Only the first row starts visible. The others wait for the "see all" button.
                if (counter > 0) {
                    linLayHospitalDetailsContainer.setVisibility(View.GONE);
                }
                // The tag marks the row as a map target for onClick and showDoctorHospitalMap.
                linLayHospitalDetailsContainer.setTag("MAP_CONTAINER_" + counter);
                linLayHospitalDetailsContainer.setOnClickListener(this);
                linLayDoctorHospitals.addView(linLayHospitalDetailsContainer, 0);
                // This runs after addView because, for index 0, showDoctorHospitalMap searches
                // linLayDoctorHospitals for the row by its tag, so the row must already be
                // attached. Index 0 is the last pass, so all rows are present by then.
                setAddressData(linLayHospitalDetailsContainer, clinicHospitalList.get(counter), counter);
            }
        }
    }

    /**
     * This method will encompass the view to set the hospital name and address
     *
     * @param linLayHospitalDetailsContainer-The LinearLayout which will contain the details
     * @param clinicHospital-The model object which will contain the hospital related info
     * @param counter-The list index
     */
    private void setAddressData(LinearLayout linLayHospitalDetailsContainer, ClinicHospital clinicHospital, int counter) {
        AppCompatTextView tvDoctorHospitalName = (AppCompatTextView) linLayHospitalDetailsContainer.findViewById(R.id.tvDoctorHospitalName);
        AppCompatTextView tvDoctorHospitalAddress = (AppCompatTextView) linLayHospitalDetailsContainer.findViewById(R.id.tvDoctorHospitalAddress);
        // An empty name or address leaves the text as inflated.
        if (clinicHospital.getName() != null && !clinicHospital.getName().isEmpty()) {
            tvDoctorHospitalName.setText(Html.fromHtml(clinicHospital.getName()));
        }
        if (clinicHospital.getAddress() != null && !clinicHospital.getAddress().isEmpty()) {
            tvDoctorHospitalAddress.setText(Html.fromHtml(clinicHospital.getAddress()));
        }
        if (counter == 0) {
            showDoctorHospitalMap(linLayHospitalDetailsContainer);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabBookAppointment:
                startBookAppointmentActivity();
                break;
            case R.id.ivDoctorProfileImage:
                openPhotoViewerActivity();
                break;
            case R.id.tvDoctorSpecialization:
                if (isSpecializationEllipsized()) {
                    showAlertDialogForSpecialization();
                }
                break;
            case R.id.btnSeeAllDoctorAddress:
                showHideDoctorAddresses();
                // The label is toggled by comparing the current text with the "see all" string.
                if (btnSeeAllDoctorAddress.getText().equals(getString(R.string.doctor_see_all_address))) {
                    btnSeeAllDoctorAddress.setText(getString(R.string.doctor_hide_address));
                } else {
                    btnSeeAllDoctorAddress.setText(getString(R.string.doctor_see_all_address));
                }
                break;
            default:
                // Address rows are the only tagged LinearLayouts clicked here. All other clicks go
                // to NavDrawerActivity.
                if (v instanceof LinearLayout && v.getTag() != null) {
                    showDoctorHospitalMap((LinearLayout) v);
                } else {
                    super.onClick(v);
                }
                break;
        }
    }

    /**
     * This method is responsible to check whether the specialization text view is ellipsized or not
     *
     * @return boolean flag
     */
    private boolean isSpecializationEllipsized() {
        // Before the first layout pass there is no Layout, and this returns false. Only the last
        // line is checked for an ellipsis.
        Layout layout = tvDoctorSpecialization.getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                if (layout.getEllipsisCount(lineCount - 1) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method will show a dialog, showing the elaborated details of the specialization
     */
    private void showAlertDialogForSpecialization() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppUtil.applyTypeface(getString(R.string.doctor_specialization_title), typefaceSpan));
        builder.setMessage(AppUtil.applyTypeface(tvDoctorSpecialization.getText().toString(), typefaceSpan));
        builder.setPositiveButton(AppUtil.applyTypeface(getString(R.string.ok), typefaceSpan), null);
        builder.show();
    }

    /**
     * This method will open the DoctorPhotoViewerActivity so as to be able to perform zooming operations
     * on the profile image of the doctor
     */
    private void openPhotoViewerActivity() {
        String doctorProfileImageURL = UrlConfigs.BASE_URL.substring(0, UrlConfigs.BASE_URL.lastIndexOf("/", UrlConfigs.BASE_URL.length() - 2) + 1)
                + "Profilepic/"
                + DataHandler.getInstance().getDoctorDetails().getUserid();
        Bundle bundle = new Bundle();
        bundle.putString("PHOTO_URL", doctorProfileImageURL);
        bundle.putBoolean("IS_DOCTOR_PROFILE_IMAGE", true);
        // The shared-element transition runs only when the image has a transition name. It pairs
        // the image with the loader.
        if (ViewCompat.getTransitionName(ivDoctorProfileImage) != null) {
            bundle.putString("TRANSITION_NAME", ViewCompat.getTransitionName(ivDoctorProfileImage));
            Intent doctorPhotoViewerActivity = DoctorPhotoViewerActivity.getStartIntent(this, bundle);
            Pair<View, String> appCompatImageViewStringPair = Pair.create(ivDoctorProfileImage, ViewCompat.getTransitionName(ivDoctorProfileImage));
            Pair<View, String> contentLoadingProgressBarStringPair = Pair.create(pbDoctorImageLoader, ViewCompat.getTransitionName(pbDoctorImageLoader));
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, appCompatImageViewStringPair, contentLoadingProgressBarStringPair);
            startActivity(doctorPhotoViewerActivity, activityOptionsCompat.toBundle());
        } else {
            Intent doctorPhotoViewerActivity = DoctorPhotoViewerActivity.getStartIntent(this, bundle);
            startActivity(doctorPhotoViewerActivity);
        }
    }

    /**
     * This method will show the clicked doctor address hospital map
     *
     * @param linearLayout-The LinearLayout containing the hospital details
     */
    private void showDoctorHospitalMap(LinearLayout linearLayout) {
        // Clicking the row whose map is already shown does nothing.
        if (currentVisibleMapContainerTag == null || !currentVisibleMapContainerTag.equals(linearLayout.getTag())) {
            currentVisibleMapContainerTag = linearLayout.getTag().toString();
            for (int counter = 0; counter < linLayDoctorHospitals.getChildCount(); counter++) {
                View view = linLayDoctorHospitals.getChildAt(counter);
                if (view instanceof LinearLayout && view.getTag().toString().equals(currentVisibleMapContainerTag)) {
                    if (linLayMapContainer != null) {
                        try {
                            // The map box is always the third child of a row, after the name and
                            // address text views, because addFrameLayoutMapContainer appends it
                            // last. Removing it here, before the new box is added, leaves only one
                            // view with R.id.frameLayoutMapContainer, so the replace below finds
                            // the new box. A row with no third child throws, and that is caught
                            // and logged.
                            linLayMapContainer.removeViewAt(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    linLayMapContainer = (LinearLayout) view;
                    // Children 0 and 1 of a row must be the name and address text views. Any other
                    // layout fails these casts.
                    String clinicName = ((AppCompatTextView) linLayMapContainer.getChildAt(0)).getText().toString();
                    String clinicLocation = ((AppCompatTextView) linLayMapContainer.getChildAt(1)).getText().toString();
                    // A row with both texts gives "name, address". A text equal to empty_text is
                    // left out, and with neither text the map falls back to the default camera
                    // move.
                    if (!clinicName.equalsIgnoreCase(getString(R.string.empty_text)) && !clinicLocation.equalsIgnoreCase(getString(R.string.empty_text))) {
                        currentLocationName = clinicName + ", " + clinicLocation;
                    } else if (!clinicName.equalsIgnoreCase(getString(R.string.empty_text))) {
                        currentLocationName = clinicName;
                    } else if (!clinicLocation.equalsIgnoreCase(getString(R.string.empty_text))) {
                        currentLocationName = clinicLocation;
                    } else {
                        currentLocationName = null;
                    }
                    // A new box and a new MapFragment are created for every switch of rows.
                    MapFragmentContainer frameLayoutMapContainer = addFrameLayoutMapContainer(linLayMapContainer);
                    addMapFragmentToFrameLayout(frameLayoutMapContainer, getMapFragment(), "MAP_FRAGMENT");
                    break;
                }
            }
        }
    }

    /**
     * This method will add the FrameLayout into the LinearLayout in order to be able to perform
     * transactions on the same
     *
     * @param linLayMapContainer-The container LinearLayout containing the other views
     */
    private MapFragmentContainer addFrameLayoutMapContainer(LinearLayout linLayMapContainer) {
        MapFragmentContainer mapFragmentContainer = new MapFragmentContainer(this);
        // replace() finds its container by this id. Every map box gets the same id, so only one
        // may be attached at a time.
        mapFragmentContainer.setId(R.id.frameLayoutMapContainer);
        linLayMapContainer.addView(mapFragmentContainer);
        LinearLayout.LayoutParams frameLayoutLayoutParams = (LinearLayout.LayoutParams) mapFragmentContainer.getLayoutParams();
        frameLayoutLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        frameLayoutLayoutParams.height = (int) AppUtil.convertDpToPixel(96, this);
        frameLayoutLayoutParams.leftMargin = (int) AppUtil.convertDpToPixel(32, this);
        frameLayoutLayoutParams.topMargin = (int) AppUtil.convertDpToPixel(8, this);
        mapFragmentContainer.setLayoutParams(frameLayoutLayoutParams);
        mapFragmentContainer.setBackground(getResources().getDrawable(R.drawable.shape_google_maps_bg));
        return mapFragmentContainer;
    }

    /**
     * This method is responsible to return a new MapFragment
     *
     * @return MapFragment object
     */
    private MapFragment getMapFragment() {
        return new MapFragment();
    }

    /**
     * This method will be responsible to add the MapFragment to its container and request the map
     *
     * @param frameLayoutMapContainer-The layout which will contain the MapFragment view
     * @param mapFragment-The instance of the MapFragment
     * @param fragmentTag-The Tag for the MapFragment view
     */
    private void addMapFragmentToFrameLayout(FrameLayout frameLayoutMapContainer, MapFragment mapFragment, String fragmentTag) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        AppLog.d(TAG, "frameLayoutMapContainer.getId()--->" + frameLayoutMapContainer.getId());
        fragmentTransaction.replace(frameLayoutMapContainer.getId(), mapFragment, fragmentTag);
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved. The fragment may then be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();
        // onMapReady is called later, on the main thread, once the fragment's map exists.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Each newly ready map replaces the stored one, so markers and camera moves always go to
        // the latest map.
        if (googleMap != null) {
            this.googleMap = googleMap;
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            addNewLocationOnMap();
        }
    }

    /**
     * This method will be responsible to add another location to the current GoogleMap
     * object
     */
    private void addNewLocationOnMap() {
        // The runnable is handed to handlerThreadLooper in message.obj. Whatever thread runs it,
        // it reports back only through handler.
        Message message = new Message();
        message.obj = addNewLocationOnMapRunnable;
        handlerThreadLooper.passMessageToHandler(message);
    }

    /**
     * This method will add the location marker on Map
     *
     * @param latLng-The coordinates which will be used for creating the location marker
     */
    private void addLocationMarker(LatLng latLng) {
        if (googleMap != null) {
            googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
        }
    }

    /**
     * This method will animate the current GoogleMap camera to INDIA location
     */
    private void animateCameraToIndia() {
        // This is only reached through a message sent after onMapReady has stored a non-null map.
        // Zoom 0 is the widest zoom level.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 0f));
    }

    /**
     * This method will start the BookAppointmentActivity
     */
    private void startBookAppointmentActivity() {
        DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.BOOK_APPOINTMENT_POSITION_NAV_DRAWER);
        startNewActivity(BookAppointmentActivity.getStartIntent(this, null));
    }

    @Override
    public void onDrGetResult(boolean success, SyncMessage msg) {
        // The views are filled either way. On failure they show whatever DataHandler already
        // holds, or the empty placeholders, and a retry snackbar appears. Only msg decides this;
        // success is not read.
        if (msg != null && msg.isSuccess()) {
            setDoctorPersonalDetailAndAddress();
        } else {
            setDoctorPersonalDetailAndAddress();
            showDoctorDetailsFetchErrorSnackbar();
        }
    }

    /**
     * Time results are ignored on this screen.
     */
    @Override
    public void onDrTimeResult(boolean success, SyncMessage msg) {

    }

    /**
     * This method will notify the user that the doctor details could not be fetched
     */
    private void showDoctorDetailsFetchErrorSnackbar() {
        snackbar = AppUtil.showSnackBarWithAction(false,
                Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                getString(R.string.problem_while_getting_doctor_details),
                findViewById(android.R.id.content),
                Snackbar.LENGTH_INDEFINITE,
                getString(R.string.network_retry),
                new Runnable() {
                    @Override
                    public void run() {
                        snackbar.dismiss();
                        downloadDoctorDetails();
                    }
                });
    }

    /**
     * This method will toggle hide and show the doctor hospital details
     */
    private void showHideDoctorAddresses() {
        // Every row except index 0 is flipped, so the first row is always visible. Since the other
        // rows all start hidden, they stay in step with the button label.
        int addressContainerChildCount = linLayDoctorHospitals.getChildCount();
        if (addressContainerChildCount > 1) {
            for (int counter = 1; counter < addressContainerChildCount; counter++) {
                if (linLayDoctorHospitals.getChildAt(counter) instanceof LinearLayout) {
                    if (linLayDoctorHospitals.getChildAt(counter).getVisibility() == View.GONE) {
                        linLayDoctorHospitals.getChildAt(counter).setVisibility(View.VISIBLE);
                    } else {
                        linLayDoctorHospitals.getChildAt(counter).setVisibility(View.GONE);
                    }
                }
            }
            ((LinearLayout) linLayDoctorHospitals.getParent()).invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This ends the worker looper. initHandlerThread starts it again on a later onCreate.
        if (handlerThreadLooper != null) {
            handlerThreadLooper.quitLooper();
        }
    }
}
