/*
 * Shows the logged-in doctor's appointments in a RecyclerView and lets the user view details, get
 * directions, cancel, complete, reschedule or rate each one. A fetch starts in onCreate and
 * onNewIntent through AppointmentAsync, and its results return to this activity through the four
 * listener callbacks. Those callbacks either fill the adapter or swap in a placeholder text view
 * with a snackbar. Row actions arrive from the adapter and open one AlertDialog at a time, guarded
 * by the shared builder field; on success they replace the affected row by its adapter position.
 * Address lookup for directions runs on a background looper, while a main-thread Handler shows and
 * hides the progress dialog around it.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvador.sf.retrofit.SyncMessage;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.Async.AppointmentAsync;
import obbeno.sn.data.com.appbuilder.adapter.AppointmentsListAdapter;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Appointment;
import obbeno.sn.data.com.appbuilder.models.AppointmentPatientDetails;
import obbeno.sn.data.com.appbuilder.models.DocPersonalDetails;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.HandlerThreadLooper;

public class AppointmentListActivity extends NavDrawerActivity implements AppointmentAsync.GetAppointResultListener, AppointmentAsync.CancelAppointResultListener, AppointmentAsync.CompleteAppointResultListener, AppointmentAsync.ReviewAppointResultListener {

    private final String TAG = AppointmentListActivity.class.getSimpleName();

    private RecyclerView rvAppointmentsList;
    private AppointmentsListAdapter appointmentsListAdapter;
    /**
     * Doubles as a lock: it is non-null while any dialog built here is open, so a second tap is
     * ignored until onDismissListener sets it back to null.
     */
    private AlertDialog.Builder builder;
    /**
     * Address of the row whose directions were requested. It is written on the main thread right
     * before the lookup is queued and read later, on another thread, by
     * findAppointmentLocationRunnable.
     */
    private String viewDirectionAppointmentLocation;

    private AppCompatTextView tvAppointmentNoData;
    /**
     * Holds the login or no-network snackbar, so downloadAppointmentList can dismiss it and
     * onResume can tell whether one is already up.
     */
    private Snackbar snackbar;

    /**
     * Request code passed to BookAppointmentActivity when rescheduling; onActivityResult handles
     * only results that carry this code.
     */
    private final int REQUEST_CODE_RESCHEDULE_APPOINTMENT = 1;

    //Background thread
    private HandlerThreadLooper handlerThreadLooper;

    //Progress dialog
    private ProgressDialog progressDialog;
    /**
     * Message codes the background lookup sends to handler, so the progress dialog is touched only
     * on the main thread.
     */
    private final int WHAT_SHOW_PROGRESS = 1;
    private final int WHAT_HIDE_PROGRESS = 2;

    public AppointmentListActivity() {
    }

    /**
     * Wraps the optional bundle under one extra key; with a null bundle the intent carries no
     * extras.
     */
    public static Intent getStartIntent(Context context, Bundle bundle){
        Intent intent = new Intent(context, AppointmentListActivity.class);
        if(bundle != null){
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    /**
     * When a running instance receives a new intent, the list is fetched again here, because
     * onCreate does not run in that case.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        downloadAppointmentList();
    }

    /**
     * Order matters: the view fields must be set before downloadAppointmentList, since its no-data
     * and network paths call showNoDataDefaultView on those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list,this);
        resetTitle(R.string.nav_drawer_appointment_history);

        initHandlerThread();
        initViews();
        downloadAppointmentList();
    }

    /**
     * Re-checks login each time the screen returns. The login action clears snackbar, so the
     * prompt reappears if the user comes back still logged out, but it is not stacked while one is
     * already held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(snackbar == null && DataHandler.getInstance().getLoginUser() == null){
            showLoginSnackbar();
        }
    }

    /**
     * Starts the background handler thread used for looking up appointment locations.
     */
    private void initHandlerThread() {
        // Created once per activity; the looper is fetched by this class's simple name and started
        // only if it reports having quit.
        if (handlerThreadLooper == null) {
            handlerThreadLooper = HandlerThreadLooper.getInstance(getClass().getSimpleName());
            if (handlerThreadLooper.hasQuit()) {
                handlerThreadLooper.start();
            }
        }
    }

    /**
     * Initializing the views
     */
    private void initViews() {
        rvAppointmentsList = (RecyclerView) findViewById(R.id.rvAppointmentsList);
        tvAppointmentNoData = (AppCompatTextView) findViewById(R.id.tvAppointmentNoData);
    }

    /**
     * Start downloading AppointmentList for the
     * <code>DoctorDetails</code>.
     */
    private void downloadAppointmentList() {
        // Three outcomes: logged in with network starts the request, logged in without network
        // shows the retry snackbar, and logged out shows the placeholder plus the login prompt.
        if (DataHandler.getInstance().getLoginUser() != null) {
            // A leftover login or network snackbar is cleared before fetching so it does not cover
            // fresh results.
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
            if (AppUtil.isNetworkAvailable(this)) {
                // The result comes back through getAppointmentResult because this activity is
                // passed as the listener.
                new AppointmentAsync(this, this, getDoctorSPCode());
            } else {
                showNetworkAlertSnackbar();
            }
        }else{
            showNoDataDefaultView(getString(R.string.login_before_appointment));
            showLoginSnackbar();
        }
    }

    /**
     * The doctor's code that the appointment requests carry; empty without doctor details.
     */
    private String getDoctorSPCode() {
        // Returns an empty string when DataHandler holds no doctor details, so the requests still
        // get a non-null code.
        return DataHandler.getInstance().getDoctorDetails() != null ? DataHandler.getInstance().getDoctorDetails().getDocSPCode() : "";
    }

    private void showLoginSnackbar() {
        // Indefinite snackbar whose action opens login and nulls the field, so onResume may show
        // the prompt again later.
        snackbar = AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.login_before_appointment), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.login), new Runnable() {
            @Override
            public void run() {
                startLoginSignupActivity();
                snackbar = null;
            }
        });
    }

    /**
     * method is use to set the <code>Appointment</code> list data.
     *
     * @param appointmentList
     */
    private void setupAppointmentsList(List<Appointment> appointmentList) {
        // The placeholder is hidden first, so any non-empty result makes the list visible again.
        hideNoDataDefaultView();
        // The first result builds the layout manager, the adapter and the action callbacks once.
        // Later results only swap the list, which keeps that setup and the callbacks in place.
        if (appointmentsListAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rvAppointmentsList.setLayoutManager(linearLayoutManager);
            rvAppointmentsList.setItemAnimator(new DefaultItemAnimator());

            // Stays empty when there are no doctor details or no personal details. The app name
            // fallback applies only when personal details exist but yield no name.
            String doctorName = new String();
            if (DataHandler.getInstance().getDoctorDetails() != null && DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails() != null) {
                doctorName = getDoctorName(DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails());
                if (doctorName == null || doctorName.isEmpty()) {
                    doctorName = getString(R.string.app_name);
                }
            }

            appointmentsListAdapter = new AppointmentsListAdapter(appointmentList, doctorName);
            rvAppointmentsList.setAdapter(appointmentsListAdapter);
            handleAppointmentActions();
        } else {
            appointmentsListAdapter.setAppointmentList(appointmentList);
            appointmentsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins first and last name, adding a space after the first name. Ann and Lee give "Ann Lee",
     * Ann alone gives "Ann " with a trailing space, Lee alone gives "Lee", and both missing or
     * empty give an empty string.
     */
    private String getDoctorName(DocPersonalDetails docPersonalDetails) {
        String doctorName = new String();
        if (docPersonalDetails != null) {
            if (docPersonalDetails.getFirstName() != null && !docPersonalDetails.getFirstName().isEmpty()) {
                doctorName = docPersonalDetails.getFirstName() + " ";
            }
            if (docPersonalDetails.getLastName() != null && !docPersonalDetails.getLastName().isEmpty()) {
                doctorName = doctorName + docPersonalDetails.getLastName();
            }
        }
        return doctorName;
    }

    /**
     * Here we provide data / view to for performing different actions on Appointments like cancel / view Direction
     */
    private void handleAppointmentActions() {
        // Each callback receives the row's appointment and its adapter position. The position is
        // carried through the dialogs and async requests so the matching result can replace that
        // row.
        appointmentsListAdapter.setAppointmentActionPerform(new AppointmentsListAdapter.AppointmentActionPerform() {
            @Override
            public void onAppointmentClick(Appointment appointment, int position) {
                showAppointmentDetailAlert(appointment, position);
            }

            @Override
            public void onViewDirectionClick(Appointment appointment, int position) {
                // Stored in a field because the lookup runs later on another thread and reads it
                // from there.
                viewDirectionAppointmentLocation = appointment.getAddress();
                viewDirectionToAppointmentLocation();
            }

            @Override
            public void onAppointmentCancel(Appointment appointment, int position) {
                showAppointmentCancelAlert(appointment.getId(), position);
            }

            @Override
            public void onAppointmentReschedule(Appointment appointment, int position) {
                startBookAppointmentActivityForRescheduling(appointment, position);
            }

            @Override
            public void onAppointmentComplete(Appointment appointment, int position) {
                showAppointmentCompleteAlert(appointment.getId(), position);
            }

            @Override
            public void onAppointmentGiveFeedback(Appointment appointment, int position) {
                showAppointmentGiveFeedbackAlert(appointment, position);
            }
        });
    }

    /**
     * method is use to view direction on location provided
     */
    private void viewDirectionToAppointmentLocation() {
        // The runnable travels as the message object to the background looper, which keeps the
        // blocking Geocoder call off the main thread.
        Message message = new Message();
        message.obj = findAppointmentLocationRunnable;
        handlerThreadLooper.passMessageToHandler(message);
    }

    private Runnable findAppointmentLocationRunnable = new Runnable() {
        @Override
        public void run() {
            // A null or empty address does nothing, not even show the progress dialog.
            if(viewDirectionAppointmentLocation != null && !viewDirectionAppointmentLocation.isEmpty()){
                handler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
                Geocoder geocoder = new Geocoder(AppointmentListActivity.this, Locale.getDefault());
                try {
                    // Asks for at most one match; the last four arguments are the lower-left and
                    // upper-right latitude and longitude of the box that Geocoder restricts
                    // results to.
                    List<Address> locationAddress = geocoder.getFromLocationName(viewDirectionAppointmentLocation, 1, 6, 70.0, 36, 98.0);
                    AppLog.d(TAG, "Location Address--->" + locationAddress);
                    // No match, or a match without coordinates, opens nothing, and the user only
                    // sees the progress dialog appear and vanish.
                    if(locationAddress.size() > 0){
                        Address address = locationAddress.get(0);
                        if(address.hasLatitude() && address.hasLongitude()){
                            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                            showDirectionOnGoogleMaps(latLng, viewDirectionAppointmentLocation);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Reached after a match, after no match and after a caught exception, so the
                // dialog shown above is hidden in each of those cases.
                handler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
            }
        }
    };

    private void showAppointmentDetailAlert(Appointment appointment, int position){
        // Skipped while another dialog from this screen is open. This dialog needs only an OK
        // button, whose null listener just dismisses it.
        if(builder == null){
            builder = new AlertDialog.Builder(this);
            View viewPatientDetails = LayoutInflater.from(this).inflate(R.layout.layout_appointment_patient_details, null);
            builder.setView(viewPatientDetails);
            initPatientDetailsView(viewPatientDetails, appointment);
            builder.setPositiveButton(AppUtil.applyTypeface(getString(R.string.ok), typefaceSpan), null);
            builder.setOnDismissListener(onDismissListener);
            builder.show();
        }
    }

    private void initPatientDetailsView(View viewPatientDetails, Appointment appointment) {
        // Fields are filled only when the value is non-empty, so a missing value leaves the
        // layout's own text or hint in place.
        if(appointment != null && appointment.getAppPatDetails() != null){
            TextInputEditText etPatientName = (TextInputEditText) viewPatientDetails.findViewById(R.id.etPatientName);
            TextInputEditText etPatientGender = (TextInputEditText) viewPatientDetails.findViewById(R.id.etPatientGender);
            TextInputEditText etPatientEmail = (TextInputEditText) viewPatientDetails.findViewById(R.id.etPatientEmail);
            TextInputEditText etPatientMobileNo = (TextInputEditText) viewPatientDetails.findViewById(R.id.etPatientMobileNo);
            TextInputEditText etPatientAddress = (TextInputEditText) viewPatientDetails.findViewById(R.id.etPatientAddress);

            AppointmentPatientDetails patientDetails = appointment.getAppPatDetails();
            if(patientDetails.getPatientName() != null && !patientDetails.getPatientName().isEmpty()){
                etPatientName.setText(patientDetails.getPatientName());
            }
            if(patientDetails.getGender() != null && !patientDetails.getGender().isEmpty()){
                etPatientGender.setText(patientDetails.getGender());
            }
            if(patientDetails.getEmailId() != null && !patientDetails.getEmailId().isEmpty()){
                etPatientEmail.setText(patientDetails.getEmailId());
            }
            if(patientDetails.getMobileNumber() != null && !patientDetails.getMobileNumber().isEmpty()){
                etPatientMobileNo.setText(patientDetails.getMobileNumber());
            }
            if(patientDetails.getAddress() != null && !patientDetails.getAddress().isEmpty()){
                etPatientAddress.setText(patientDetails.getAddress());
            }
        }
    }

    /**
     * Moving to Google Map for showing location
     *
     * @param latlng
     * @param selectedAddress
     */
    private void showDirectionOnGoogleMaps(LatLng latlng, String selectedAddress) {
        // Example: latitude 12.5, longitude 77.1 and address Main St give geo:0,0?q=12.5,77.1
        // (Main St), a query on the point with the address as its label.
        try {
            // Launch Google Map for showing Direction
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latlng.latitude + "," + latlng.longitude + " (" + selectedAddress + ")"));
            startActivity(intent);
        } catch (Exception e) {
            // Launch web page for direction
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latlng.latitude + "," + latlng.longitude + " (" + selectedAddress + ")"));
            // Used when starting the geo intent throws, for example when no app handles geo URIs;
            // the same coordinates and label go into a maps web URL as the destination address.
            startActivity(intent);
        }
    }

    /**
     * The appointment id is sent as a string. The confirm-then-request flow and the network check
     * match showAppointmentCompleteAlert.
     */
    private void showAppointmentCancelAlert(final int appointmentId, final int adapterPosition){
        if(builder == null) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(AppUtil.applyTypeface(getString(R.string.cancel_appointment_title), typefaceSpan));
            builder.setMessage(AppUtil.applyTypeface(getString(R.string.cancel_appointment_msg), typefaceSpan));
            builder.setPositiveButton(AppUtil.applyTypeface(getString(R.string.yes), typefaceSpan), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (AppUtil.isNetworkAvailable(AppointmentListActivity.this)) {
                        // The cast selects the constructor overload whose listener is the cancel
                        // callback, since this activity implements several listener types.
                        new AppointmentAsync(AppointmentListActivity.this, (AppointmentAsync.CancelAppointResultListener) AppointmentListActivity.this, getDoctorSPCode(), String.valueOf(appointmentId), adapterPosition);
                    } else {
                        AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE);
                    }
                }
            });
            // Tapping No just closes the dialog; onDismissListener then frees builder for the next
            // dialog.
            builder.setNegativeButton(AppUtil.applyTypeface(getString(R.string.no), typefaceSpan), null);
            builder.setOnDismissListener(onDismissListener);
            builder.show();
        }
    }

    /**
     * Shared by every dialog here; clearing builder is what allows the next dialog to open.
     */
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            builder = null;
        }
    };

    /**
     * Sends the appointment and its row position to BookAppointmentActivity. onActivityResult
     * reads ADAPTER_POSITION and RESCHEDULED_APPOINTMENT from the returned intent to update that
     * row.
     */
    private void startBookAppointmentActivityForRescheduling(Appointment appointment, int adapterPosition){
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_RESCHEDULING", true);
        bundle.putParcelable("CURRENT_APPOINTMENT", appointment);
        bundle.putInt("ADAPTER_POSITION", adapterPosition);
        Intent intent = BookAppointmentActivity.getStartIntent(this, bundle);
        startActivityForResult(intent, REQUEST_CODE_RESCHEDULE_APPOINTMENT);
    }

    /**
     * Same confirm flow as cancel, but the cast routes the result to completeAppointResult.
     */
    private void showAppointmentCompleteAlert(final int appointmentId, final int adapterPosition){
        if(builder == null) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(AppUtil.applyTypeface(getString(R.string.complete_appointment_title), typefaceSpan));
            builder.setMessage(AppUtil.applyTypeface(getString(R.string.complete_appointment_msg), typefaceSpan));
            builder.setPositiveButton(AppUtil.applyTypeface(getString(R.string.yes), typefaceSpan), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (AppUtil.isNetworkAvailable(AppointmentListActivity.this)) {
                        new AppointmentAsync(AppointmentListActivity.this, (AppointmentAsync.CompleteAppointResultListener) AppointmentListActivity.this, getDoctorSPCode(), String.valueOf(appointmentId), adapterPosition);
                    } else {
                        AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE);
                    }
                }
            });
            builder.setNegativeButton(AppUtil.applyTypeface(getString(R.string.no), typefaceSpan), null);
            builder.setOnDismissListener(onDismissListener);
            builder.show();
        }
    }

    private void showAppointmentGiveFeedbackAlert(final Appointment appointment, final int position){
        if(builder == null){
            builder = new AlertDialog.Builder(this);
            View feedBackView = LayoutInflater.from(this).inflate(R.layout.layout_give_appointment_feedback, null);
            final AppCompatRatingBar rbAppointmentFeedback = (AppCompatRatingBar) feedBackView.findViewById(R.id.rbAppointmentFeedback);
            final AppCompatEditText etAppointmentFeedback = (AppCompatEditText) feedBackView.findViewById(R.id.etAppointmentFeedback);
            builder.setView(feedBackView);
            // The positive listener is null here and replaced after the dialog shows, because a
            // listener set on the builder would let the dialog close on every tap, even with no
            // rating.
            builder.setPositiveButton(AppUtil.applyTypeface(getString(R.string.submit_feedback), typefaceSpan), null);
            builder.setNegativeButton(AppUtil.applyTypeface(getString(R.string.cancel), typefaceSpan), null);
            builder.setOnDismissListener(onDismissListener);
            // Built with create rather than show so an OnShowListener can be attached before the
            // dialog appears.
            final AlertDialog alertDialogGiveFeedback = builder.create();
            alertDialogGiveFeedback.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    // The button exists only once the dialog is shown, which is why its click
                    // handler is attached in onShow.
                    Button buttonPositive = alertDialogGiveFeedback.getButton(DialogInterface.BUTTON_POSITIVE);
                    buttonPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtil.hideSoftKeyboard(AppointmentListActivity.this, alertDialogGiveFeedback.getWindow());
                            if(AppUtil.isNetworkAvailable(AppointmentListActivity.this)){
                                // A zero rating keeps the dialog open and shows a prompt. A
                                // positive rating is written onto the appointment before sending,
                                // so reviewAppointResult can put this same object back into the
                                // row.
                                if(rbAppointmentFeedback.getRating() > 0f){
                                    appointment.setDoctorRating(rbAppointmentFeedback.getRating());
                                    // Null editor text becomes an empty feedback string.
                                    appointment.setDoctorFeedback(etAppointmentFeedback.getText() != null ? etAppointmentFeedback.getText().toString() : "");
                                    new AppointmentAsync(AppointmentListActivity.this, AppointmentListActivity.this,  appointment, position);
                                    dialog.dismiss();
                                }else{
                                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.provide_feedback_star), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                                }
                            }else{
                                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
                            }
                        }
                    });
                }
            });
            alertDialogGiveFeedback.show();
        }
    }

    /******** Handle Async Response for <code>Appointment</code> ********/

    @Override
    public void getAppointmentResult(boolean isSuccess, SyncMessage syncMessage) {
        // The decision rests on the message's own success flag and a non-empty body; any other
        // case shows the retry snackbar and the placeholder.
        if (syncMessage.isSuccess() && syncMessage.getResult() != null && !syncMessage.getResult().isEmpty()) {
            String response = syncMessage.getResult();
            try {
                // TypeToken keeps the generic element type, so Gson builds Appointment objects
                // rather than maps.
                Type listType = new TypeToken<List<Appointment>>() {}.getType();
                List<Appointment> appointmentList = new Gson().fromJson(response, listType);
                // A null or empty parsed list counts as having no appointments, not as an error.
                if (appointmentList != null && appointmentList.size() > 0) {
                    setupAppointmentsList(appointmentList);
                } else {
                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_appointments_available), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                    showNoDataDefaultView(getString(R.string.no_appointments_available));
                }
            } catch (Exception ex) {
                // Malformed JSON, or any failure while binding the list, is treated like a failed
                // request.
                ex.printStackTrace();
                showSomethingWentWrongSnackbar();
            }
        } else {
            showSomethingWentWrongSnackbar();
        }
    }

    @Override
    public void cancelAppointResult(boolean isSuccess, SyncMessage msg, int adapterPosition) {
        // The server answers with the updated appointment. An id above zero counts as success, and
        // that object replaces the row at adapterPosition.
        if(msg != null && msg.isSuccess()){
            Appointment appointment = new Gson().fromJson(msg.getResult(), Appointment.class);
            if(appointment != null && appointment.getId() > 0){
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.cancel_appointment_success), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                appointmentsListAdapter.updateAppointmentList(appointment, adapterPosition);
            }else{
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.cancel_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
            }
        }else{
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.cancel_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void completeAppointResult(boolean isSuccess, SyncMessage msg, int adapterPosition) {
        // Same rule as cancelAppointResult: a parsed appointment with a positive id replaces the
        // row, and anything else shows the failure message.
        if(msg != null && msg.isSuccess()){
            Appointment appointment = new Gson().fromJson(msg.getResult(), Appointment.class);
            if(appointment != null && appointment.getId() > 0){
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.complete_appointment_success), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                appointmentsListAdapter.updateAppointmentList(appointment, adapterPosition);
            }else{
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.complete_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
            }
        }else{
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.complete_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void reviewAppointResult(boolean isSuccess, SyncMessage msg, int adapterPosition, Appointment appointment) {
        if(msg != null && msg.isSuccess()){
            // Only the exact body "true" counts as success. The row is then refreshed with the
            // locally edited appointment, since the response carries no appointment.
            if(msg.getResult() != null && msg.getResult().equals("true")){
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.give_feedback_appointment_success), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                appointmentsListAdapter.updateAppointmentList(appointment, adapterPosition);
            }else{
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.give_feedback_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
            }
        }else{
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.give_feedback_appointment_failure), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        }
    }


    /** Snackbar Functions **/
    /**
     * Method to show <code>Snackbar</code> if no internet available
     */
    private void showNetworkAlertSnackbar() {
        // The placeholder replaces the list first. The retry action dismisses the snackbar and
        // runs the whole fetch path again, including the login and network checks.
        showNoDataDefaultView(getString(R.string.no_data_to_show));
        snackbar = AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.network_retry), new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
                downloadAppointmentList();
            }
        });
    }

    /**
     * Method to show Snackbar "Something went wrong, retry" if any error or exception
     */
    private void showSomethingWentWrongSnackbar() {
        // Retry repeats downloadAppointmentList with its login and network checks.
        showNoDataDefaultView(getString(R.string.something_went_wrong));
        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.network_retry), new Runnable() {
            @Override
            public void run() {
                downloadAppointmentList();
            }
        });
    }

    private void showProgressDialog(){
        // Any dialog still showing is dismissed first, so at most one is held in progressDialog.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    private void hideProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Created with the activity on the main thread and bound to that thread's looper, so messages
     * posted from the lookup thread run their UI work there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown codes are ignored.
            switch (msg.what) {
                case WHAT_SHOW_PROGRESS:
                    showProgressDialog();
                    break;
                case WHAT_HIDE_PROGRESS:
                    hideProgressDialog();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results go to the superclass. A missing position (default -1), a missing
        // appointment or an adapter not yet built leaves the list unchanged.
        if((resultCode == RESULT_OK ) && (requestCode == REQUEST_CODE_RESCHEDULE_APPOINTMENT)) {
            int adapterPosition = data.getIntExtra("ADAPTER_POSITION", -1);
            if(adapterPosition > -1) {
                Appointment rescheduledAppointment = data.getParcelableExtra("RESCHEDULED_APPOINTMENT");
                if (rescheduledAppointment != null && appointmentsListAdapter != null) {
                    appointmentsListAdapter.updateAppointmentList(rescheduledAppointment, adapterPosition);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The list and the message view are toggled as a pair, so only one of them is visible at a
     * time.
     */
    private void showNoDataDefaultView(String msg){
        rvAppointmentsList.setVisibility(View.GONE);
        tvAppointmentNoData.setVisibility(View.VISIBLE);
        tvAppointmentNoData.setText(msg);
    }

    private void hideNoDataDefaultView(){
        tvAppointmentNoData.setVisibility(View.GONE);
        rvAppointmentsList.setVisibility(View.VISIBLE);
    }
}
