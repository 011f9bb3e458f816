/*
 * Screen for booking a new appointment with the doctor held in DataHandler, or for rescheduling
 * one passed in through the start bundle. Picking a location in the spinner sets fees, queues a
 * geocoding runnable on handlerThreadLooper that answers through the main-thread handler with a
 * map marker, and enables the date picker. A picked date's weekday selects the matching
 * AppointmentTiming of the chosen ClinicHospital, whose slots are cut into 15-minute entries for
 * the timing grid. Booking validates location, date, timing and patient fields, fills
 * createAppointment and queues an upload runnable that posts it with RetroFitHandler and shows the
 * outcome on the main thread. Views are only touched from handler messages or runOnUiThread when
 * work comes back from the looper.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.adapter.AppointmentTimingGridAdapter;
import obbeno.sn.data.com.appbuilder.adapter.GenderSpinnerWithHintAdapter;
import obbeno.sn.data.com.appbuilder.adapter.SpinnerWithHintAdapter;
import obbeno.sn.data.com.appbuilder.constant.AppConstants;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.customlayout.CustomGridLayoutManager;
import obbeno.sn.data.com.appbuilder.models.Appointment;
import obbeno.sn.data.com.appbuilder.models.AppointmentPatientDetails;
import obbeno.sn.data.com.appbuilder.models.AppointmentTiming;
import obbeno.sn.data.com.appbuilder.models.ClinicHospital;
import obbeno.sn.data.com.appbuilder.models.DocPersonalDetails;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.HandlerThreadLooper;
import obbeno.sn.data.com.appbuilder.util.ItemOffsetDecoration;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

/**
 * The activity is its own listener for the map, clicks, both spinners and the date picker, so
 * onClick and onItemSelected dispatch on the view id.
 */
public class BookAppointmentActivity extends NavDrawerActivity implements OnMapReadyCallback, View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    private final String TAG = BookAppointmentActivity.class.getSimpleName();

    /**
     * Message codes for handler; the background runnables send these to get map, timing-grid and
     * progress-dialog changes done on the main thread.
     */
    private final int WHAT_ADD_LOCATION_MARKER = 1;
    private final int WHAT_REMOVE_LOCATION_MARKER = 2;
    private final int WHAT_ANIMATE_CAMERA_TO_INDIA = 3;
    private final int WHAT_UPDATE_APPOINTMENT_TIMING = 4;
    private final int WHAT_SHOW_PROGRESS = 5;
    private final int WHAT_HIDE_PROGRESS = 6;

    /**
     * 1000*3600/4 = 900000 ms, a quarter hour; it is both the step and the length of each
     * generated appointment slot.
     */
    private final int MILLISECONDS_IN_15_MINUTES = 1000*3600/4;

    private AppCompatTextView tvChooseDateOfAppointment, tvDoctorName, tvPatientGenderError, tvViewAppointmentLocationDirection, tvBookAppointmentFees, tvAppointmentTimingDefaultText;

    private AppCompatButton btnBookAppointment, btnBookAppointmentCancel;

    private TextInputLayout tilPatientName, tilPatientEmail, tilPatientMobileNo, tilPatientAddress;

    private AppCompatEditText etPatientName, etPatientEmail, etPatientMobileNo, etPatientAddress;

    private AppCompatSpinner spinnerChooseAppointmentLocation, spinnerPatientGender;

    private AppCompatImageView ivDoctorProfileImage;

    private NestedScrollView svBookAppointment;

    private RecyclerView rvDoctorTimings;

    private MapFragment mapFragment_Appointment_Location;

    private GoogleMap googleMap;

    private HandlerThreadLooper handlerThreadLooper;

    /**
     * Built in a field initializer with the no-argument constructor, so it binds to the looper of
     * the thread constructing the activity, the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_ADD_LOCATION_MARKER:
                    // Only a LatLng payload places a marker; any other obj is ignored.
                    if(msg.obj instanceof LatLng){
                        addLocationMarker((LatLng) msg.obj);
                    }
                    break;

                case WHAT_REMOVE_LOCATION_MARKER:
                    removeCurrentLocationMarker();
                    break;

                case WHAT_ANIMATE_CAMERA_TO_INDIA:
                    animateCameraToIndia();
                    break;

                case WHAT_UPDATE_APPOINTMENT_TIMING:
                    // A list carries slots to show; the no-slot paths send this code with no obj,
                    // which empties the grid instead.
                    if(msg.obj != null && msg.obj instanceof List){
                        setupAppointmentTiming((List<String>) msg.obj);
                    }else{
                        clearAppointmentTiming();
                    }
                    break;

                case WHAT_SHOW_PROGRESS:
                    showProgressDialog();
                    break;

                case WHAT_HIDE_PROGRESS:
                    hideProgressDialog();
                    break;
            }
        }
    };

    private Snackbar snackbar;

    private ProgressDialog progressDialog;

    /**
     * currentAppointment is the one being rescheduled, read from the bundle; createAppointment is
     * what bookAppointment fills and the upload runnable posts, and when rescheduling both refer
     * to the same object.
     */
    private Appointment currentAppointment, createAppointment;

    private AppointmentTimingGridAdapter appointmentTimingGridAdapter;

    /**
     * Set by the location spinner, including when its hint entry is selected; fees, geocoding,
     * slot lookup and validation all read it.
     */
    private ClinicHospital currentClinicHospital;

    /**
     * Text of the selected gender item; it equals the select_gender hint until the user picks one,
     * which validatePatientDetails rejects.
     */
    private String patientGender;

    /**
     * Kept so the next geocode result or a failed lookup can take the old marker off the map.
     */
    private Marker currentDoctorLocationMarker;

    /**
     * Address text last sent to the geocoder; used as the label for directions.
     */
    private String currentAppointmentLocationName;

    /**
     * Null from the start of each geocode until addLocationMarker stores a fix, so the directions
     * link reports no direction while a lookup is pending or has failed.
     */
    private LatLng currentDoctorAppointmentLocation;

    /**
     * Row of the calling list this appointment came from, handed back in the OK result so the
     * caller can update that row.
     */
    private int appointmentListAdapterPosition;

    private boolean isReschedulingAppointment;


    /**
     * Wraps the bundle under BUNDLE_KEY, the key getBundleData reads; callers rescheduling set
     * IS_RESCHEDULING, CURRENT_APPOINTMENT and ADAPTER_POSITION inside it.
     */
    public static Intent getStartIntent(Context context, Bundle bundle){
        Intent intent = new Intent(context, BookAppointmentActivity.class);
        if(bundle != null){
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    /**
     * Only delegates; getIntent() keeps returning the launching intent, so data from a newer
     * intent is not read here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: bundle data first because setupToolbar and setDataIfRescheduling depend
        // on isReschedulingAppointment, views before anything that fills them, and the
        // rescheduling prefill last because it selects spinner items whose listeners need the
        // looper and adapters ready.
        super.setContentView(R.layout.activity_book_appointment, this);
        getBundleData();
        initViews();
        setupToolbar();
        initHandlerThread();
        initMapFragment();
        setDoctorProfileImage();
        setDataIfRescheduling();
    }

    /**
     * With no bundle, or IS_RESCHEDULING false, the screen stays in new-booking mode and the
     * appointment and position are never read.
     */
    private void getBundleData(){
        Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY");
        if(bundle != null) {
            isReschedulingAppointment = bundle.getBoolean("IS_RESCHEDULING");
            if(isReschedulingAppointment){
                currentAppointment = bundle.getParcelable("CURRENT_APPOINTMENT");
                appointmentListAdapterPosition = bundle.getInt("ADAPTER_POSITION");
            }
        }
    }

    private void initViews(){

        tvDoctorName = (AppCompatTextView) findViewById(R.id.tvDoctorName);
        // The doctor name falls back to the app name when getDoctorName yields nothing, as happens
        // when both first and last name are null or empty.
        if(DataHandler.getInstance().getDoctorDetails() != null){
            if(DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails() != null){
                String name = getDoctorName(DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails());
                tvDoctorName.setText(name == null || name.isEmpty() ? getString(R.string.app_name):name);
            }
        }
        ivDoctorProfileImage = (AppCompatImageView) findViewById(R.id.ivDoctorProfileImage);
        svBookAppointment = (NestedScrollView) findViewById(R.id.svBookAppointment);
        tvViewAppointmentLocationDirection = (AppCompatTextView) findViewById(R.id.tvViewAppointmentLocationDirection);
        tvViewAppointmentLocationDirection.setOnClickListener(this);
        spinnerChooseAppointmentLocation = (AppCompatSpinner) findViewById(R.id.spinnerChooseAppointmentLocation);
        // Must run after the spinner is found and before the date view, since the adapter
        // immediately selects its hint entry.
        setupAppointmentLocationAdapter();
        tvChooseDateOfAppointment = (AppCompatTextView) findViewById(R.id.tvChooseDateOfAppointment);
        tvChooseDateOfAppointment.setOnClickListener(this);
        // The date picker stays disabled until a non-home-visit location is chosen;
        // setupDateOfAppointmentOnLocationChange enables it.
        tvChooseDateOfAppointment.setEnabled(false);
        tvChooseDateOfAppointment.setClickable(false);
        tvBookAppointmentFees = (AppCompatTextView) findViewById(R.id.tvBookAppointmentFees);
        tvAppointmentTimingDefaultText = (AppCompatTextView) findViewById(R.id.tvAppointmentTimingDefaultText);
        rvDoctorTimings = (RecyclerView) findViewById(R.id.rvDoctorTimings);
        btnBookAppointment = (AppCompatButton) findViewById(R.id.btnBookAppointment);
        btnBookAppointment.setOnClickListener(this);
        btnBookAppointmentCancel = (AppCompatButton) findViewById(R.id.btnBookAppointmentCancel);
        btnBookAppointmentCancel.setOnClickListener(this);
        tilPatientName = (TextInputLayout) findViewById(R.id.tilPatientName);
        tilPatientEmail = (TextInputLayout) findViewById(R.id.tilPatientEmail);
        tilPatientMobileNo = (TextInputLayout) findViewById(R.id.tilPatientMobileNo);
        tilPatientAddress = (TextInputLayout) findViewById(R.id.tilPatientAddress);
        etPatientName = (AppCompatEditText) findViewById(R.id.etPatientName);
        etPatientEmail = (AppCompatEditText) findViewById(R.id.etPatientEmail);
        etPatientMobileNo = (AppCompatEditText) findViewById(R.id.etPatientMobileNo);
        etPatientAddress = (AppCompatEditText) findViewById(R.id.etPatientAddress);
        spinnerPatientGender = (AppCompatSpinner) findViewById(R.id.spinnerPatientGender);
        // Builds the gender items with the hint last and preselected.
        setupPatientGenderAdapter();
        tvPatientGenderError = (AppCompatTextView) findViewById(R.id.tvPatientGenderError);
        // Each field's error is removed as soon as its text changes, so errors set by
        // validatePatientDetails last only until the user edits.
        addListenersToEditText(etPatientName, tilPatientName);
        addListenersToEditText(etPatientEmail, tilPatientEmail);
        addListenersToEditText(etPatientMobileNo, tilPatientMobileNo);
        addListenersToEditText(etPatientAddress, tilPatientAddress);
    }

    /**
     * Joins non-empty parts with a space after the first name: "Ann" and "Lee" give "Ann Lee",
     * first name only gives "Ann " with a trailing space, last name only gives "Lee", neither
     * gives an empty string.
     */
    private String getDoctorName(DocPersonalDetails docPersonalDetails){
        String drName = new String();
        if(docPersonalDetails != null){
            if(docPersonalDetails.getFirstName() != null && !docPersonalDetails.getFirstName().isEmpty()){
                drName = drName + docPersonalDetails.getFirstName() + " ";
            }
            if(docPersonalDetails.getLastName() != null && !docPersonalDetails.getLastName().isEmpty()){
                drName = drName + docPersonalDetails.getLastName();
            }
        }
        return drName;
    }

    private void setupToolbar(){
        // Rescheduling shows an up arrow whose press asks for confirmation instead of leaving
        // directly; a new booking keeps the navigation drawer behavior.
        if(isReschedulingAppointment){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertBeforeAppointmentCancel();
                }
            });
            resetTitle(R.string.reschedule_appointment);
        }else {
            resetTitle(R.string.nav_drawer_book_appointment);
        }
    }

    /**
     * Fetches the looper instance keyed by this class's simple name and starts it if it has quit,
     * so a looper quit by an earlier onDestroy can be restarted; onDestroy quits it again.
     */
    private void initHandlerThread(){
        if(handlerThreadLooper == null){
            handlerThreadLooper = HandlerThreadLooper.getInstance(getClass().getSimpleName());
            if(handlerThreadLooper.hasQuit()) {
                handlerThreadLooper.start();
            }
        }
    }

    private void setDoctorProfileImage() {
        if(DataHandler.getInstance().getDoctorDetails() != null){
            Drawable previousDrawable = getPreviousDoctorProfilePicture();
            // Cuts BASE_URL back to the slash before its last path segment, searching from
            // length-2 to skip a trailing slash: a base ending in /a/b/ becomes one ending in /a/,
            // then Profilepic/ and the doctor's user id are appended.
            String profileImageUrl = UrlConfigs.BASE_URL.substring(0,UrlConfigs.BASE_URL.lastIndexOf("/", UrlConfigs.BASE_URL.length()-2)+1) + "Profilepic/" + DataHandler.getInstance().getDoctorDetails().getUserid();
            AppLog.d(TAG, "Doctor Profile Image URL--->" + profileImageUrl);
            // A locally cached picture, if any, is the placeholder while loading, otherwise the
            // default doctor icon; the loaded bitmap is drawn as a circle instead of Glide's
            // default square.
            Glide.with(this).load(profileImageUrl).asBitmap().fitCenter().animate(R.anim.abc_fade_in).placeholder(previousDrawable == null ? getResources().getDrawable(R.drawable.ic_doctor_default) : previousDrawable).into(new BitmapImageViewTarget(ivDoctorProfileImage){
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    ivDoctorProfileImage.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
    }

    /**
     * Looks for <userid>.jpg in the app's external files directory; returns null when the file is
     * absent or there is no doctor.
     */
    private Drawable getPreviousDoctorProfilePicture(){
        Drawable drawable = null;
        if(DataHandler.getInstance().getDoctorDetails() != null){
            String path = getExternalFilesDir(null).getAbsolutePath()+File.separatorChar+DataHandler.getInstance().getDoctorDetails().getUserid()+".jpg";
            File file = new File(path);
            if(file.exists()){
                drawable = Drawable.createFromPath(path);
            }
        }
        return drawable;
    }

    /**
     * Date is set before the location so that the location listener finds a date and computes the
     * slots; time is restored last, after that grid exists; the drawer is locked so the only exits
     * are the confirmed cancel or success.
     */
    private void setDataIfRescheduling() {
        if(isReschedulingAppointment){
            lockDrawer();
            btnBookAppointment.setText(R.string.appointment_reschedule);
            setCurrentDateIfRescheduling();
            setCurrentLocationIfRescheduling();
            setCurrentTimeIfRescheduling();
            setCurrentPatientDataIfRescheduling();
        }
    }

    private void setCurrentLocationIfRescheduling(){
        // A count above 1 means there is at least one real location besides the trailing hint
        // entry.
        if(isReschedulingAppointment && currentAppointment != null && currentAppointment.getAddress() != null && !currentAppointment.getAddress().isEmpty() && spinnerChooseAppointmentLocation != null && spinnerChooseAppointmentLocation.getCount() > 1){
                String currentLocation = currentAppointment.getAddress();
                // The spinner's own entries, since it leaves out the clinics without an address.
                ClinicHospital clinicHospital = null;
                for(int counter=0; counter<spinnerChooseAppointmentLocation.getCount(); counter++){
                    clinicHospital = (ClinicHospital) spinnerChooseAppointmentLocation.getItemAtPosition(counter);
                    // Matches the "name, address" text that bookAppointment stores as the
                    // appointment address, ignoring case; with no match the hint stays selected.
                    if((clinicHospital.getName() + ", " + clinicHospital.getAddress()).equalsIgnoreCase(currentLocation)){
                        spinnerChooseAppointmentLocation.setSelection(counter);
                        break;
                    }
                }
            }
        }

    private void setCurrentDateIfRescheduling(){
        if(isReschedulingAppointment && currentAppointment.getBookingDate() > 0){
            try {
                // Shows the stored epoch-millisecond booking date as dd/MM/yy, the pattern
                // chooseDateOfAppointment and bookAppointment parse back.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                String date = sdf.format(new Date(currentAppointment.getBookingDate()));

                tvChooseDateOfAppointment.setText(sdf.format(new Date(currentAppointment.getBookingDate())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCurrentTimeIfRescheduling(){
        // Waits 500 ms because the grid is filled by a message sent 250 ms after the date lookup
        // triggered by the location selection; if the adapter is still null or empty when this
        // runs, no slot is selected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isReschedulingAppointment && currentAppointment.getStartTime() != null && !currentAppointment.getStartTime().isEmpty() && appointmentTimingGridAdapter != null && appointmentTimingGridAdapter.getItemCount() > 0){
                    // Built as "start - end", the same shape as the grid entries, so an old slot
                    // is found only when the clinic still offers exactly that range.
                    String timing = currentAppointment.getStartTime() + " - " + currentAppointment.getEndTime();
                    List<String> items = appointmentTimingGridAdapter.getAppointmentTimingList();
                    for(int counter=0; counter<appointmentTimingGridAdapter.getItemCount();counter++){
                        if(items.get(counter).equalsIgnoreCase(timing)){
                            appointmentTimingGridAdapter.setSelectedItemPosition(counter);
                            break;
                        }
                    }
                }
            }
        }, 500);
    }

    private void setCurrentPatientDataIfRescheduling(){
        if(isReschedulingAppointment && currentAppointment != null && currentAppointment.getAppPatDetails() != null){
            AppointmentPatientDetails appointmentPatientDetails = currentAppointment.getAppPatDetails();
            // Null patient fields become the empty_text resource rather than staying as whatever
            // the field held.
            etPatientName.setText(appointmentPatientDetails.getPatientName() != null ? appointmentPatientDetails.getPatientName() :  getString(R.string.empty_text));
            etPatientEmail.setText(appointmentPatientDetails.getEmailId() != null ? appointmentPatientDetails.getEmailId() :  getString(R.string.empty_text));
            etPatientMobileNo.setText(appointmentPatientDetails.getMobileNumber() != null ? appointmentPatientDetails.getMobileNumber() :  getString(R.string.empty_text));
            etPatientAddress.setText(appointmentPatientDetails.getAddress() != null ? appointmentPatientDetails.getAddress() :  getString(R.string.empty_text));
            setCurrentPatientGenderIfRescheduling();
        }
    }

    private void setCurrentPatientGenderIfRescheduling(){
        if(isReschedulingAppointment && currentAppointment != null && currentAppointment.getAppPatDetails() != null){
            String gender = currentAppointment.getAppPatDetails().getGender();
            if(gender != null && !gender.isEmpty()){
                // Positions 0 to 2 follow the order in setupPatientGenderAdapter; any other stored
                // value leaves the hint selected.
                if(gender.equalsIgnoreCase("Male")){
                    spinnerPatientGender.setSelection(0);
                }else if(gender.equalsIgnoreCase("Female")){
                    spinnerPatientGender.setSelection(1);
                }else if(gender.equalsIgnoreCase("Other")){
                    spinnerPatientGender.setSelection(2);
                }
            }
        }
    }

    private void setupPatientGenderAdapter(){
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.gender_male));
        list.add(getString(R.string.gender_female));
        list.add(getString(R.string.gender_other));
        // The hint is the last item and the one selected at start, so a real choice must be made
        // before validation passes.
        list.add(getString(R.string.select_gender));
        GenderSpinnerWithHintAdapter arrayAdapter = new GenderSpinnerWithHintAdapter(this, R.layout.layout_patient_gender_selected_item, list);
        arrayAdapter.setDropDownViewResource(R.layout.layout_doctor_location_dropdown_item);
        spinnerPatientGender.setAdapter(arrayAdapter);
        spinnerPatientGender.setSelection(list.size() > 0 ? list.size()-1:0);
        spinnerPatientGender.setOnItemSelectedListener(this);
    }

    private void setupAppointmentLocationAdapter(){
        // Clinics with a null or empty address are dropped, since they could not be geocoded or
        // shown as "name, address".
        List<ClinicHospital> list = DataHandler.getInstance().getClinicHospitalList(), finalList = new ArrayList<>();
        if(list != null && list.size() > 0){
            for(ClinicHospital item : list){
                if(item != null && item.getAddress() != null && !item.getAddress().isEmpty()){
                    finalList.add(item);
                }
            }
        }

        if(DataHandler.getInstance().getDoctorDetails() != null && DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails() != null && DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails().isHomeVisit()){
            // The home-visit entry is added only when the doctor's personal details say home
            // visits are offered; its name is what onItemSelected, validation and bookAppointment
            // compare against.
            finalList.add(new ClinicHospital(getString(R.string.location_home_visit)));
        }

        // The hint entry goes last and is selected below, the same layout the gender spinner uses.
        finalList.add(new ClinicHospital(getString(R.string.book_appointment_choose_appointment_location)));
        SpinnerWithHintAdapter arrayAdapter = new SpinnerWithHintAdapter(this, R.layout.layout_doctor_location_selected_item, finalList);
        arrayAdapter.setDropDownViewResource(R.layout.layout_doctor_location_dropdown_item);
        spinnerChooseAppointmentLocation.setAdapter(arrayAdapter);

        spinnerChooseAppointmentLocation.setSelection(finalList.size() > 0 ? finalList.size()-1 : 0);

        spinnerChooseAppointmentLocation.setOnItemSelectedListener(this);
    }

    /**
     * Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
     */
    private void addListenersToEditText(AppCompatEditText et, final TextInputLayout txtInputLayoutWatchForError){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing only when an error is set avoids resetting the layout on every
                // keystroke.
                if(txtInputLayoutWatchForError.getError() != null){
                    txtInputLayoutWatchForError.setError(null);
                }
            }
        });
    }

    private void setupAppointmentTiming(List<String> list){
        // The default text is hidden whenever a list arrives, even one reused below.
        tvAppointmentTimingDefaultText.setVisibility(View.GONE);
        if(appointmentTimingGridAdapter == null){
            // Two columns with scrolling off, so the grid grows to full height inside the
            // NestedScrollView; layout manager, animator and spacing are added once, on the first
            // list only.
            CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(BookAppointmentActivity.this, 2);
            customGridLayoutManager.setScrollEnabled(false);
            rvDoctorTimings.setLayoutManager(customGridLayoutManager);
            rvDoctorTimings.setItemAnimator(new DefaultItemAnimator());
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.book_appointment_doctor_timings_spacing_horizontal, R.dimen.book_appointment_doctor_timings_spacing_vertical);
            rvDoctorTimings.addItemDecoration(itemDecoration);
            appointmentTimingGridAdapter = new AppointmentTimingGridAdapter(list);
            rvDoctorTimings.setAdapter(appointmentTimingGridAdapter);
        }else{
            // The new list may hold another number of slots, so the whole grid is redrawn from it.
            appointmentTimingGridAdapter.setAppointmentTimingList(list);
            appointmentTimingGridAdapter.notifyDataSetChanged();
        }
    }

    private void clearAppointmentTiming(){
        if(appointmentTimingGridAdapter != null && appointmentTimingGridAdapter.getItemCount() > 0){
            // The count is taken before deleting, because after deleteAllAppointmentTimings the
            // adapter reports zero and the removed range would be lost.
            int lastItemCount = appointmentTimingGridAdapter.getItemCount();
            appointmentTimingGridAdapter.deleteAllAppointmentTimings();
            appointmentTimingGridAdapter.notifyItemRangeRemoved(0, lastItemCount);
        }
    }

    private void initMapFragment(){
        mapFragment_Appointment_Location = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.mapFragmentAppointmentLocation);
        // onMapReady is called later with the map; until then googleMap is null and map actions
        // are skipped.
        mapFragment_Appointment_Location.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.googleMap = googleMap;
            // Terrain style, and the map toolbar is hidden so a marker tap does not show the
            // Google Maps shortcuts.
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            animateCameraToIndia();
        }
    }

    private void animateCameraToIndia() {
        // Until onMapReady has stored the map there is nothing to move; onMapReady moves it then.
        if (googleMap != null) {
            // Zoom 0 is the widest view, centered on a fixed point; used as the neutral view for
            // home visits and failed lookups.
            googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(20.5937, 78.9629), 0));
        }
    }

    /**
     * Runs on handlerThreadLooper because Geocoder does a blocking lookup; its only output is
     * handler messages, so views are not touched here.
     */
    private Runnable addNewLocationOnMapRunnable = new Runnable() {
        @Override
        public void run() {
            // The address alone, without the clinic name, is what gets geocoded and later used as
            // the directions label.
            currentAppointmentLocationName = currentClinicHospital != null ? currentClinicHospital.getAddress() : null;
            currentDoctorAppointmentLocation = null;
            Geocoder selected_place_geocoder = new Geocoder(BookAppointmentActivity.this, Locale.getDefault());
            List<android.location.Address> address;
            try {
                // Asks for at most one result, limited to the box from latitude 6 to 36 and
                // longitude 70 to 98; a null name makes Geocoder throw IllegalArgumentException,
                // which the generic catch turns into the reset below.
                address = selected_place_geocoder.getFromLocationName(currentAppointmentLocationName, 1, 6.0, 70.0, 36.0, 98.0);
                AppLog.d(TAG, "Location Address--->" + address);
                // The early return skips the reset messages, so a found location gets only a
                // marker and camera move.
                if (address.size() > 0) {
                    android.location.Address location = address.get(0);
                    if (location.hasLatitude() && location.hasLongitude()) {
                        double currentSelectedLatitude = location.getLatitude();
                        double currentSelectedLongitude = location.getLongitude();
                        LatLng latLng = new LatLng(currentSelectedLatitude, currentSelectedLongitude);
                        Message message = new Message();
                        message.what = WHAT_ADD_LOCATION_MARKER;
                        message.obj = latLng;
                        handler.sendMessage(message);
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on no result, a result without coordinates or any exception: the old marker
            // is removed and the camera goes back to the wide view.
            handler.sendEmptyMessage(WHAT_REMOVE_LOCATION_MARKER);
            handler.sendEmptyMessage(WHAT_ANIMATE_CAMERA_TO_INDIA);
        }
    };

    private void addLocationMarker(LatLng latLng) {
        if (googleMap != null) {
            // The previous marker is dropped first so only the latest location is shown; nothing
            // happens if the map is not ready yet.
            removeCurrentLocationMarker();
            // Stored only here, so directions become available only after a marker has been
            // placed.
            currentDoctorAppointmentLocation = latLng;
            currentDoctorLocationMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
            // Zoom 14 frames the street area around the found point.
            googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(latLng, 14.0f));
        }
    }

    private void removeCurrentLocationMarker(){
        if(currentDoctorLocationMarker != null) {
            // The field keeps pointing at the removed marker; later calls remove it again.
            currentDoctorLocationMarker.remove();
        }
    }

    private void viewDirectionToDoctorLocation(LatLng latLng, String label){
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + latLng.latitude + "," + latLng.longitude + " (" + label+ ")"));
            startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when no app handles geo: URIs; the fallback opens a web maps
            // address with the same point as destination, and that second start is not guarded.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + latLng.latitude + "," + latLng.longitude + " (" + label+ ")"));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBookAppointment:
                onBookAppointmentClicked();
                break;

            case R.id.btnBookAppointmentCancel:
                showAlertBeforeAppointmentCancel();
                break;

            case R.id.tvChooseDateOfAppointment:
                // The current date text, possibly empty, sets where the picker opens.
                chooseDateOfAppointment(tvChooseDateOfAppointment.getText().toString());
                break;

            case R.id.tvViewAppointmentLocationDirection:
                // Directions need a selected location and a geocoded fix with its name; each
                // missing piece gets its own snackbar.
                if(spinnerChooseAppointmentLocation.getSelectedItem() != null && !spinnerChooseAppointmentLocation.getSelectedItem().equals(getString(R.string.book_appointment_choose_appointment_location))) {
                    if (currentDoctorAppointmentLocation != null && currentAppointmentLocationName != null) {
                        viewDirectionToDoctorLocation(currentDoctorAppointmentLocation, currentAppointmentLocationName);
                    } else {
                        AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.appointment_location_direction_not_available), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
                    }
                }else {
                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.book_appointment_select_appointment_location), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
                }
                break;

            default:
                // Views not handled here, such as those of the navigation drawer, go to the
                // superclass handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.spinnerChooseAppointmentLocation:
                // The selected item is read back from the adapter, which also yields the hint
                // entry when that is selected.
                if(position < parent.getCount()){
                    currentClinicHospital = (ClinicHospital) parent.getItemAtPosition(position);
                    // Home visit has no fees, map point, date or slots, so it takes its own reset
                    // path instead of the three clinic steps.
                    if(currentClinicHospital.getName().equalsIgnoreCase(getString(R.string.location_home_visit))){
                        onHomeVisitSelected();
                    }else {
                        setAppointmentFees();
                        addNewLocationOnMap();
                        setupDateOfAppointmentOnLocationChange();
                    }
                }
                break;

            case R.id.spinnerPatientGender:
                // Any item, the hint included, is stored and the error is hidden; validation
                // reports the hint again if it is still chosen.
                patientGender = (String) parent.getItemAtPosition(position);
                tvPatientGenderError.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Clears fees, the date and the grid and disables the picker; both hints are set to
     * empty_text, which setupDateOfAppointmentOnLocationChange later reads as the sign to put the
     * real hints back.
     */
    private void onHomeVisitSelected(){
        tvBookAppointmentFees.setText(getString(R.string.empty_text));
        animateCameraToIndia();
        tvChooseDateOfAppointment.setText("");
        tvChooseDateOfAppointment.setHint(getString(R.string.empty_text));
        tvChooseDateOfAppointment.setEnabled(false);
        tvChooseDateOfAppointment.setClickable(false);
        clearAppointmentTiming();
        tvAppointmentTimingDefaultText.setVisibility(View.VISIBLE);
        tvAppointmentTimingDefaultText.setHint(getString(R.string.empty_text));
    }

    private void setAppointmentFees(){
        // Fees come from the chosen clinic, formatted into the appointment_fees string.
        tvBookAppointmentFees.setText(String.format(getString(R.string.appointment_fees), currentClinicHospital.getFees()));
    }

    private void setupDateOfAppointmentOnLocationChange(){
        // Enabled on every clinic selection, undoing the disable at start and after a home visit.
        tvChooseDateOfAppointment.setEnabled(true);
        tvChooseDateOfAppointment.setClickable(true);
        // With a date already set, its slots are recomputed for the newly chosen clinic, since
        // each clinic has its own timings.
        if(tvChooseDateOfAppointment.getText() != null && !tvChooseDateOfAppointment.getText().toString().isEmpty()){
            String date = tvChooseDateOfAppointment.getText().toString();
            String[] splitString = date.split("/");
            if(splitString.length == 3){
                // Splits "d/M/y" text and passes year, zero-based month and day minus one, the
                // same arguments onDateSet passes for a picked date.
                findAndSetAppointmentTimingByDay(Integer.parseInt(splitString[2]), Integer.parseInt(splitString[1])-1, Integer.parseInt(splitString[0])-1);
            }else{
                tvChooseDateOfAppointment.setText("");
            }
        }else if(tvChooseDateOfAppointment.getHint().toString().equals(getString(R.string.empty_text))){
            tvChooseDateOfAppointment.setEnabled(true);
            tvChooseDateOfAppointment.setClickable(true);
            tvChooseDateOfAppointment.setHint(getString(R.string.book_appointment_choose_date_of_appointment));
            tvAppointmentTimingDefaultText.setHint(getString(R.string.book_appointment_select_appointment_date));
        }
    }

    private void addNewLocationOnMap() {
        // The geocoding runnable travels as the message obj; nothing is sent to handler here, the
        // runnable does that itself.
        Message message = new Message();
        message.obj = addNewLocationOnMapRunnable;
        handlerThreadLooper.passMessageToHandler(message);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Opens on the shown date, or on today when none is set; a parse failure is caught and no
     * dialog appears.
     */
    private void chooseDateOfAppointment(String currentSelectedDate){
        try {
            int day;
            int month;
            int year;
            if(currentSelectedDate == null || currentSelectedDate.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                day = calendar.get(Calendar.DATE);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
            }else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(sdf.parse(currentSelectedDate));
                day = calendar.get(Calendar.DATE);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
            }
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(BookAppointmentActivity.this, year, month, day);
            // Today is the earliest selectable day, so past dates cannot be booked.
            datePickerDialog.setMinDate(Calendar.getInstance());
            datePickerDialog.show(getFragmentManager(), "DATE_PICKER_DIALOG_FRAGMENT");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        StringBuilder sb = new StringBuilder();
        // Shows day/month/year with the month made one-based for display: day 7 and monthOfYear 2
        // read "7/3/" followed by the year.
        sb.append(dayOfMonth).append("/").append(monthOfYear+1).append("/").append(year);
        tvChooseDateOfAppointment.setText(sb);
        // The same year, month and day-minus-one arguments setupDateOfAppointmentOnLocationChange
        // derives from the text.
        findAndSetAppointmentTimingByDay(year, monthOfYear, dayOfMonth-1);
    }

    private void findAndSetAppointmentTimingByDay(int year, int monthOfYear, int dayOfMonth) {
        // English three-letter weekday names such as "Mon", so the match against AppointmentTiming
        // day names does not depend on the device locale.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE", Locale.ENGLISH);
        // Uses the deprecated Date(int, int, int) constructor with the three numbers as given; its
        // weekday is what selects the timing.
        Date date = new Date(year, monthOfYear, dayOfMonth);
        String dayOfWeek = simpledateformat.format(date);
        AppLog.i(TAG, "Day of Week--->" + dayOfWeek);
        setAppointmentTimingByDay(dayOfWeek);
    }

    private void setAppointmentTimingByDay(String dayOfWeek) {
        AppointmentTiming appointmentTiming;
        // A null result covers a missing clinic, no entry for the weekday and an entry with no
        // complete slot, all handled alike.
        if ((appointmentTiming = isAppointmentAvailableForDay(dayOfWeek)) != null) {
            prepareAppointmentTimingList(appointmentTiming);
        } else {
            // Shows the no-slot hint in place of the grid and a long snackbar, then clears any
            // previous grid through the handler after 250 ms.
            tvAppointmentTimingDefaultText.setVisibility(View.VISIBLE);
            tvAppointmentTimingDefaultText.setText("");
            tvAppointmentTimingDefaultText.setHint(R.string.appointment_slot_not_available_for_day);
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.appointment_slot_not_available_for_day), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
            handler.sendEmptyMessageDelayed(WHAT_UPDATE_APPOINTMENT_TIMING, 250);
        }
    }

    private AppointmentTiming isAppointmentAvailableForDay(String dayOfWeek) {
        // Nothing is available without a clinic or with an empty timing list; the hint entry's
        // clinic reaches this path too.
        if (currentClinicHospital != null && currentClinicHospital.getAppointmentTiming() != null && currentClinicHospital.getAppointmentTiming().size() > 0) {

            List<AppointmentTiming> list = currentClinicHospital.getAppointmentTiming();

            for (AppointmentTiming item : list) {
                // Day names compare ignoring case, so "MON" and "Mon" both match "Mon".
                if (item.getDayOfWeek() != null && !item.getDayOfWeek().isEmpty() && item.getDayOfWeek().equalsIgnoreCase(dayOfWeek)) {
                    // A slot counts only when both its start and end are non-empty; any one
                    // complete slot of the three is enough.
                    if ((item.getSlot1start() != null && !item.getSlot1start().isEmpty() && item.getSlot1end() != null && !item.getSlot1end().isEmpty())
                            ||(item.getSlot2start() != null && !item.getSlot2start().isEmpty() && item.getSlot2end() != null && !item.getSlot2end().isEmpty())
                                ||(item.getSlot3start() != null && !item.getSlot3start().isEmpty() && item.getSlot3end() != null && !item.getSlot3end().isEmpty())) {
                        return item;
                    }else{
                        // The first entry for the day decides: if it has no complete slot the
                        // search stops and null is returned, even if a later entry for the same
                        // day has one.
                        break;
                    }
                }

            }
        }
        return null;
    }

    private void prepareAppointmentTimingList(AppointmentTiming appointmentTiming) {
        List<String> list = new ArrayList<>();
        // Slots 1 to 3 append in order into one list, so the grid shows them in that order, not
        // sorted by time.
        prepareAppointmentTimingListBySlot(appointmentTiming.getSlot1start(), appointmentTiming.getSlot1end(), list);
        prepareAppointmentTimingListBySlot(appointmentTiming.getSlot2start(), appointmentTiming.getSlot2end(), list);
        prepareAppointmentTimingListBySlot(appointmentTiming.getSlot3start(), appointmentTiming.getSlot3end(), list);
        if(list != null && list.size() > 0){
            Message message = new Message();
            message.what = WHAT_UPDATE_APPOINTMENT_TIMING;
            message.obj = list;
            // The 250 ms delay matches the clear message of the no-slot path, so both land through
            // the same handler code.
            handler.sendMessageDelayed(message, 250);
        }else{
            tvAppointmentTimingDefaultText.setVisibility(View.VISIBLE);
            tvAppointmentTimingDefaultText.setText("");
            tvAppointmentTimingDefaultText.setHint(R.string.appointment_slot_not_available_for_day);
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.appointment_slot_not_available_for_day), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
            // Every slot was "NA", unparsable or not ending after its start, so the day is treated
            // as having no slots.
            handler.sendEmptyMessageDelayed(WHAT_UPDATE_APPOINTMENT_TIMING, 250);
        }
    }

    private void prepareAppointmentTimingListBySlot(String start, String end, List<String> list ){
        // "NA" in either bound, in any case, marks a slot as closed.
        if(start != null && !start.isEmpty() && !start.equalsIgnoreCase("NA") && end != null && !end.isEmpty() && !end.equalsIgnoreCase("NA")){
            // Times like "10:00 AM" parse onto the same base day, so start and end compare
            // directly as milliseconds.
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            try {
                // Html.fromHtml first turns HTML entities in the stored text into plain
                // characters.
                Date parsedDateStart = dateFormat.parse(Html.fromHtml(start).toString());
                AppLog.d(TAG,"Parsed Date Start--->"+parsedDateStart);
                Date parsedDateEnd = dateFormat.parse(Html.fromHtml(end).toString());
                AppLog.d(TAG,"Parsed Date End--->" + parsedDateEnd);
                // A slot whose end is not after its start is skipped without an entry.
                if(parsedDateStart.getTime() < parsedDateEnd.getTime()) {
                    long startTime = parsedDateStart.getTime();
                    // Stopping a quarter hour before the end leaves the last segment to the check
                    // below: for 10:00 AM to 11:00 AM the loop adds 10:00-10:15, 10:15-10:30 and
                    // 10:30-10:45, then stops at 10:45.
                    long endTime = parsedDateEnd.getTime() - MILLISECONDS_IN_15_MINUTES;
                    long dateCounter = startTime;
                    while (dateCounter < endTime) {
                        list.add(dateFormat.format(new Date(dateCounter)) + " - " + dateFormat.format(new Date(dateCounter + MILLISECONDS_IN_15_MINUTES)));
                        dateCounter += MILLISECONDS_IN_15_MINUTES;
                    }

                    // A shorter last slot runs up to the end of the range
                    if (new Date(dateCounter).getTime() < parsedDateEnd.getTime()) {
                        // For the 10:00 AM to 11:00 AM range this adds 10:45 AM - 11:00 AM; for
                        // 10:00 AM to 10:40 AM the loop stops at 10:30 and this adds 10:30 AM -
                        // 10:40 AM, using the end text as given.
                        list.add(dateFormat.format(new Date(dateCounter)) + " - " + Html.fromHtml(end));
                    }
                    AppLog.d(TAG, "Appointment Timing List--->" + list);
                }
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
    }

    private void onBookAppointmentClicked(){
        if(validateBookAppointmentData()){
            // Without a logged-in user the login or signup screen opens instead; the filled form
            // is not submitted.
            if(DataHandler.getInstance().getLoginUser() == null){
                startLoginSignupActivity();
            }else {
                bookAppointment();
            }
        }
    }

    /**
     * Location, date and timing are checked in order and only the first failure is shown as a
     * snackbar; patient details are checked only when these pass.
     */
    private boolean validateBookAppointmentData() {
        boolean success = true;
        if(currentClinicHospital == null){
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.book_appointment_select_appointment_location), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
            success = false;
        }else if(currentClinicHospital.getName().equals(getString(R.string.location_home_visit))){
            // Home visits need no date or timing
        }else if(tvChooseDateOfAppointment.getText() == null || tvChooseDateOfAppointment.getText().toString().isEmpty()){
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.book_appointment_select_appointment_date), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
            success = false;
        }else if(appointmentTimingGridAdapter == null || appointmentTimingGridAdapter.getItemCount() == 0){
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.appointment_slot_not_available_for_day), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
            success = false;
        }else if(appointmentTimingGridAdapter.getSelectedItem() == null){
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.select_appointment_timing), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
            success = false;
        }

        if(success){
            // Runs every patient check, so all field errors show at once.
            success = validatePatientDetails();
        }

        return success;
    }

    private boolean validatePatientDetails() {
        boolean success = true;
        // Blank after trimming counts as missing.
        if(etPatientName.getText() == null || etPatientName.getText().toString().trim().isEmpty()){
            tilPatientName.setError(AppUtil.applyTypeface(getString(R.string.full_name_mandatory), typefaceSpan));
            success = false;
        }
        if(patientGender == null || patientGender.equalsIgnoreCase(getString(R.string.select_gender))){
            tvPatientGenderError.setVisibility(View.VISIBLE);
            success = false;
        }

        if(etPatientEmail.getText() == null || etPatientEmail.getText().toString().trim().isEmpty()){
            tilPatientEmail.setError(AppUtil.applyTypeface(getString(R.string.email_mandatory), typefaceSpan));
            success = false;
        }else if(!AppUtil.emailValidation(etPatientEmail.getText().toString())){
            tilPatientEmail.setError(AppUtil.applyTypeface(getString(R.string.require_valid_email), typefaceSpan));
            success = false;
        }
        if(etPatientMobileNo.getText() == null || etPatientMobileNo.getText().toString().trim().isEmpty()){
            tilPatientMobileNo.setError(AppUtil.applyTypeface(getString(R.string.mobile_no_mandatory), typefaceSpan));
            success = false;
        }else if(etPatientMobileNo.getText().toString().length() != 10){
            tilPatientMobileNo.setError(AppUtil.applyTypeface(getString(R.string.require_valid_phone_no), typefaceSpan));
            success = false;
        }

        // The address is required only for a home visit, where it is the place to go.
        if(currentClinicHospital.getName().equals(getString(R.string.location_home_visit))){
            if(etPatientAddress.getText() == null || etPatientAddress.getText().toString().trim().isEmpty()){
                tilPatientAddress.setError(AppUtil.applyTypeface(getString(R.string.address_mandatory), typefaceSpan));
                success = false;
            }
        }

        if(!success){
            // Scrolls to the bottom of the form, where the patient fields are, so the errors are
            // in view.
            svBookAppointment.fullScroll(View.FOCUS_DOWN);
        }
        return success;
    }

    /**
     * The positive button confirms leaving; the negative button has no listener and only closes
     * the dialog, keeping the form.
     */
    private void showAlertBeforeAppointmentCancel(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        SpannableString msg = AppUtil.applyTypeface(isReschedulingAppointment ? getString(R.string.book_appointment_reschedule):getString(R.string.book_appointment_cancel), typefaceSpan);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(
                AppUtil.applyTypeface(getString(R.string.cancel), typefaceSpan),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        onAppointmentCancelPositiveButtonClick();
                    }
                });

        SpannableString negativeMsg = AppUtil.applyTypeface(isReschedulingAppointment ? getString(R.string.book_appointment_continue_reschedule):getString(R.string.book_appointment_continue), typefaceSpan);
        alertDialogBuilder.setNegativeButton(negativeMsg, null);
        alertDialogBuilder.show();
    }

    /**
     * Rescheduling returns RESULT_CANCELED to the caller and finishes; a new booking goes to the
     * doctor details screen with the drawer position set to match.
     */
    private void onAppointmentCancelPositiveButtonClick(){
        if(isReschedulingAppointment){
            unlockDrawer();
            Intent intent = getIntent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }else {
            // Sets the drawer position before starting the screen so the drawer highlights it.
            DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
            startNewActivity(MyDoctorDetailsActivity.getStartIntent(this, null));
        }
    }

    private void onAppointmentSuccessPositiveButtonClick(Appointment appointment){
        if(isReschedulingAppointment){
            unlockDrawer();
            Intent intent = getIntent();
            // The caller gets back the row position it sent and the server's copy of the
            // appointment to replace it with.
            intent.putExtra("ADAPTER_POSITION", appointmentListAdapterPosition);
            intent.putExtra("RESCHEDULED_APPOINTMENT", appointment);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else {
            // A new booking leads to the appointment list, with the drawer position set first so
            // it is highlighted.
            DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.APPOINTMENT_HISTORY_POSITION_NAV_DRAWER);
            startNewActivity(AppointmentListActivity.getStartIntent(this, null));
        }
    }

    private void bookAppointment(){
        Users doctorDetails = DataHandler.getInstance().getDoctorDetails();
        // Without doctor details nothing is built or uploaded and the button gives no feedback.
        if(doctorDetails != null && doctorDetails.getDocPersonalDetails() != null){

            AppointmentPatientDetails appointmentPatientDetails;
            if(isReschedulingAppointment){
                // Rescheduling edits the passed-in appointment in place, keeping its other fields
                // for the server; its patient details are reused or created if missing.
                createAppointment = currentAppointment;
                appointmentPatientDetails = createAppointment.getAppPatDetails();
                if(appointmentPatientDetails == null) {
                    appointmentPatientDetails = new AppointmentPatientDetails();
                }
            }else {
                createAppointment = new Appointment();
                String firstName = doctorDetails.getFirstname(), lastName = doctorDetails.getLastname(), drName;
                // Doctor name: both names give "first last", only the first gives it alone,
                // otherwise the last name is used as is, even when null or empty.
                if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
                    drName = firstName + " " + lastName;
                } else if (firstName != null && !firstName.isEmpty()) {
                    drName = firstName;
                } else {
                    drName = lastName;
                }
                createAppointment.setDoctorName(drName);
                createAppointment.setDocSPCode(doctorDetails.getDocSPCode());
                createAppointment.setDoctorEmail(doctorDetails.getEmail());
                appointmentPatientDetails = new AppointmentPatientDetails();
            }
            // Each field goes through AppUtil.checkStringNull before being stored.
            appointmentPatientDetails.setPatientName(AppUtil.checkStringNull(etPatientName.getText().toString()));
            appointmentPatientDetails.setEmailId(AppUtil.checkStringNull(etPatientEmail.getText().toString()));
            appointmentPatientDetails.setMobileNumber(AppUtil.checkStringNull(etPatientMobileNo.getText().toString()));
            appointmentPatientDetails.setAddress(AppUtil.checkStringNull(etPatientAddress.getText().toString()));
            appointmentPatientDetails.setDocSPCode(doctorDetails.getDocSPCode());

            int position = spinnerPatientGender.getSelectedItemPosition();
            // Positions 0 to 2 map to the values setCurrentPatientGenderIfRescheduling reads back;
            // the hint position leaves gender unchanged, though validation has already rejected
            // it.
            switch (position){
                case 0:
                    appointmentPatientDetails.setGender("Male");
                    break;
                case 1:
                    appointmentPatientDetails.setGender("Female");
                    break;
                case 2:
                    appointmentPatientDetails.setGender("Other");
                    break;

                default:
                    break;
            }

            createAppointment.setAppPatDetails(appointmentPatientDetails);

            // A home visit clears address and times to empty strings and leaves the booking date
            // untouched.
            if(currentClinicHospital.getName().equals(getString(R.string.location_home_visit))){
                createAppointment.setHomeVisit(true);
                createAppointment.setAddress("");
                createAppointment.setStartTime("");
                createAppointment.setEndTime("");
            }else {
                // The "name, address" text is what setCurrentLocationIfRescheduling matches
                // against later.
                createAppointment.setAddress(currentClinicHospital.getName() + ", " + currentClinicHospital.getAddress());

                String currentBookingDate = tvChooseDateOfAppointment.getText().toString();
                try {
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
                    // Parse failure leaves the booking date as it was: the old date when
                    // rescheduling, the model's default for a new booking.
                    Date bookingDate = dateFormat.parse(currentBookingDate);
                    createAppointment.setBookingDate(bookingDate.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String timeSlot = appointmentTimingGridAdapter.getSelectedItem();
                // A grid entry "10:00 AM - 10:15 AM" splits into start "10:00 AM" and end "10:15
                // AM"; a single part sets only the start and more than two sets neither.
                String[] splits = timeSlot.split("-");
                if (splits.length == 1) {
                    createAppointment.setStartTime(splits[0].trim());
                } else if (splits.length == 2) {
                    createAppointment.setStartTime(splits[0].trim());
                    createAppointment.setEndTime(splits[1].trim());
                }
            }

            uploadAppointment();
        }
    }

    /**
     * Queued on handlerThreadLooper by uploadAppointment; the network call inside is synchronous,
     * and progress goes through handler messages.
     */
    private Runnable runnableUploadAppointment = new Runnable() {
        @Override
        public void run() {
            if(AppUtil.isNetworkAvailable(BookAppointmentActivity.this)) {
                handler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
                RetroFitHandler retroFitHandler = RetroFitHandler.getInstance();
                // Rescheduling and booking post the same Appointment body to different endpoints.
                String url = isReschedulingAppointment ? UrlConfigs.Single.INSTANCE.getInstance().RESCHEDULE_APPOINT : UrlConfigs.Single.INSTANCE.getInstance().BOOK_APPOINT;
                final SyncMessage syncMessage = retroFitHandler.sendPostRequest(url, createAppointment);
                // The result is shown on the main thread, which dialogs and snackbars belong to.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a successful sync, a non-empty body and, below, an
                        // Appointment with a non-empty id; every other outcome, a JSON error
                        // included, shows the same failure snackbar.
                        if (syncMessage.isSuccess() && syncMessage.getResult() != null && !syncMessage.getResult().isEmpty()) {
                            String result = syncMessage.getResult();
                            try {
                                Gson gson = new Gson();
                                Appointment appointment = gson.fromJson(result, Appointment.class);
                                if (appointment != null && appointment.getAppointmentId() != null && !appointment.getAppointmentId().isEmpty()) {
                                    showAlertAppointmentSuccess(appointment);
                                }else{
                                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(isReschedulingAppointment ? R.string.reschedule_appointment_failure : R.string.book_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(isReschedulingAppointment ? R.string.reschedule_appointment_failure : R.string.book_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                            }
                        }else{
                            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(isReschedulingAppointment ? R.string.reschedule_appointment_failure : R.string.book_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                        }
                    }
                });
                // Sent after the result runnable is queued, so the progress dialog is dismissed
                // once the request has returned.
                handler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
            }else{
                // Without a network nothing is sent; the snackbar's retry action queues the upload
                // again.
                showNetworkAlertSnackbar();
            }
        }
    };

    private void uploadAppointment(){
        // The upload runnable is the message obj, the same way addNewLocationOnMap hands over the
        // geocoding work.
        Message message = new Message();
        message.obj = runnableUploadAppointment;
        handlerThreadLooper.passMessageToHandler(message);
    }

    private void showAlertAppointmentSuccess(final Appointment appointment) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(AppUtil.applyTypeface(getString(isReschedulingAppointment ? R.string.reschedule_appointment_success_title : R.string.book_appointment_success_title), typefaceSpan));
        // The new or rescheduled appointment id is formatted into the success message.
        alertDialogBuilder.setMessage(AppUtil.applyTypeface(String.format(getString(isReschedulingAppointment ? R.string.reschedule_appointment_success_message : R.string.book_appointment_success_message), appointment.getAppointmentId()), typefaceSpan));
        alertDialogBuilder.setPositiveButton(
                AppUtil.applyTypeface(getString(R.string.ok), typefaceSpan),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        onAppointmentSuccessPositiveButtonClick(appointment);
                    }
                });

        // Not cancelable, so the dialog can only be closed with OK, which always runs the
        // follow-up navigation.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    private void showNetworkAlertSnackbar(){
        // Indefinite so the user must act; the snackbar is kept in a field so its retry action can
        // dismiss it before queuing the upload again.
        snackbar = AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.network_retry), new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
                uploadAppointment();
            }
        });
    }

    private void showProgressDialog(){
        // Any dialog still showing is dismissed first, so repeated show messages leave one dialog
        // on screen.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(isReschedulingAppointment ? getString(R.string.rescheduling_appointment):getString(R.string.booking_appointment));
        progressDialog.show();
    }

    private void hideProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background looper started in initHandlerThread; work still queued on it is not
        // waited for.
        if(handlerThreadLooper != null){
            handlerThreadLooper.quitLooper();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the cancel button instead of closing the
        // screen at once.
        showAlertBeforeAppointmentCancel();
    }
}
