/*
 * Runs appointment network calls in the background behind a blocking progress dialog: each
 * constructor copies the inputs its operation needs into shared fields and at once starts one
 * inner AsyncTask. Every task shows a non-cancelable "please wait" dialog in onPreExecute, sends
 * one GET or POST through the RetroFitHandler singleton in doInBackground, then dismisses the
 * dialog and hands the SyncMessage to that constructor's listener on the UI thread. Because the
 * task starts inside the constructor, the listener and inputs must be passed in, not set
 * afterwards. The status flag given to every listener is true, so callers judge the outcome from
 * the SyncMessage, which can be null when the request threw.
 */
package obbeno.sn.data.com.appbuilder.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;

import org.json.JSONObject;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Appointment;
import obbeno.sn.data.com.appbuilder.models.AppointmentUpdate;
import obbeno.sn.data.com.appbuilder.models.ReviewModel;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

public class AppointmentAsync {

    private Context mContext;
    /**
     * One dialog reference shared by whichever task this instance started; onPreExecute replaces
     * it and onPostExecute dismisses it only while it is showing.
     */
    private ProgressDialog progressDialog;
    private String id, spCode;
    /**
     * Never part of a request; it is handed back to the cancel, complete and review listeners so
     * the caller can find the row it acted on.
     */
    private int position;
    private ReviewModel review;
    private Appointment appointment;
    private CancelAppointResultListener cancelResultListener;
    private BookAppointResultListener bookResultListener;
    private GetAppointResultListener getAppointResultListener;
    private CompleteAppointResultListener completeResultListener;
    private ReviewAppointResultListener reviewResultListener;
    private RescheduleAppointResultListener rescheduleResultListener;
    private AppointmentUpdate appUpdate;

    /**
     * Starts the booking POST at once, with appoint as the request body.
     */
    public AppointmentAsync(Context context, BookAppointResultListener resultListener, Appointment appoint){
        mContext = context;
        bookResultListener = resultListener;
        appointment = appoint;
        new BookExecuteASYNC().execute();

    }

    /**
     * Starts the reschedule POST at once, with the AppointmentUpdate as the request body.
     */
    public AppointmentAsync(Context context, RescheduleAppointResultListener resultListener, AppointmentUpdate appoint){
        mContext = context;
        rescheduleResultListener = resultListener;
        appUpdate = appoint;
        new RescheduleExecuteASYNC().execute();

    }

    /**
     * Starts loading the logged-in user's appointments for spcode.
     */
    public AppointmentAsync(Context context, GetAppointResultListener resultListener, String spcode){
        mContext = context;
        getAppointResultListener = resultListener;
        spCode = spcode;
        new GetAppointExecuteASYNC().execute();
    }

    /**
     * Starts the cancel request for appointid; pos is only echoed back.
     */
    public AppointmentAsync(Context context, CancelAppointResultListener resultListener, String spcode, String appointid, int pos){
        mContext = context;
        cancelResultListener = resultListener;
        spCode = spcode;
        id = appointid;
        position = pos;
        new CancelAppointExecuteASYNC().execute();
    }

    /**
     * Starts the complete request for appointid; pos is only echoed back.
     */
    public AppointmentAsync(Context context, CompleteAppointResultListener resultListener, String spcode, String appointid, int pos){
        mContext = context;
        completeResultListener = resultListener;
        spCode = spcode;
        id = appointid;
        position = pos;
        new CompleteAppointExecuteASYNC().execute();
    }

    /**
     * Starts the review POST, which sends the whole Appointment as its body.
     */
    public AppointmentAsync(Context context, ReviewAppointResultListener resultListener, Appointment appoint, int pos){
        mContext = context;
        reviewResultListener = resultListener;
        appointment = appoint;
        position = pos;
        new ReviewAppointExecuteASYNC().execute();
    }

    /**
     * The Appointment handed back is the same object that was posted, so the caller can update it
     * in place.
     */
    public interface ReviewAppointResultListener{
        public void reviewAppointResult(boolean mStatus, SyncMessage result, int position, Appointment appoint);
    }

    public interface CompleteAppointResultListener{
        public void completeAppointResult(boolean mStatus, SyncMessage result, int position);
    }

    public interface CancelAppointResultListener{
        public void cancelAppointResult(boolean mStatus, SyncMessage result, int position);
    }
    public interface GetAppointResultListener{
        public void getAppointmentResult(boolean mStatus, SyncMessage result);
    }

    public interface BookAppointResultListener {
        public void bookAppointResult(boolean mStatus, SyncMessage result);
    }

    public interface RescheduleAppointResultListener {
        public void rescheduleAppointResult(boolean mStatus, SyncMessage result);
    }

    class BookExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

        @Override
        protected void onPreExecute() {
            // Wrapped in try so that an exception while creating or showing the dialog is printed
            // and the request still runs.
            try {
                progressDialog = new ProgressDialog(mContext);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(mContext.getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected SyncMessage doInBackground(String... params) {
            SyncMessage mResult = null;
            try {
                RetroFitHandler instance = RetroFitHandler.getInstance();
                // Called before the URL constant is read; its return value is discarded.
                UrlConfigs.Single.INSTANCE.getInstance();
                mResult = instance.sendPostRequest(UrlConfigs.BOOK_APPOINT, appointment);
                // If the response is null, toString throws here, the catch prints it and null is
                // returned.
                System.out.println("book appoint result : "+mResult.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(SyncMessage mResult) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Called even when mResult is null, so the listener must check for null.
            bookResultListener.bookAppointResult(true, mResult);
        }
    }

    class RescheduleExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(mContext);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(mContext.getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected SyncMessage doInBackground(String... params) {
            SyncMessage mResult = null;
            try {

                RetroFitHandler instance = RetroFitHandler.getInstance();
                UrlConfigs.Single.INSTANCE.getInstance();
                // The same flow as booking, but the body is the AppointmentUpdate and the endpoint
                // is RESCHEDULE_APPOINT.
                mResult = instance.sendPostRequest(UrlConfigs.RESCHEDULE_APPOINT, appUpdate);
                System.out.println("book appoint result : "+mResult.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(SyncMessage mResult) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            rescheduleResultListener.rescheduleAppointResult(true, mResult);
        }
    }

    class GetAppointExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

        /**
         * Unlike the book and reschedule tasks, this onPreExecute has no try, so a failure to show
         * the dialog is not caught.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessage(mContext.getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected SyncMessage doInBackground(String... params) {
            SyncMessage mResult = null;
            // Stays 0 only if the user object vanishes between the two checks below.
            long id = 0;
            // With no logged-in user no request is sent; a failed SyncMessage with a single-space
            // payload is returned instead.
            if(DataHandler.getInstance().getLoginUser() != null) {

                if (DataHandler.getInstance().getLoginUser() != null)
                    id = DataHandler.getInstance().getLoginUser().getUserid();


                try {
                    RetroFitHandler instance = RetroFitHandler.getInstance();
                    UrlConfigs.Single.INSTANCE.getInstance();
                    // spCode goes straight onto GET_ALL_APPOINT, then come the patient id and a
                    // fixed window; for example, spCode "SP1" and user id 42 give GET_ALL_APPOINT
                    // + "SP1&patientId=42&llimit=0&ulimit=1000", asking for up to 1000
                    // appointments from offset 0.
                    mResult = instance.sendGetRequest(UrlConfigs.GET_ALL_APPOINT + spCode + "&patientId=" + id + "&llimit=0&ulimit=1000");
                    System.out.println("appointments : " + mResult.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                mResult = new SyncMessage(" ", false);
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(SyncMessage mResult) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Status is true here even in the no-user case; that failure is carried only inside
            // the SyncMessage.
            getAppointResultListener.getAppointmentResult(true, mResult);
        }
    }

    class CancelAppointExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessage(mContext.getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected SyncMessage doInBackground(String... params) {
            SyncMessage mResult = null;
            try {
                RetroFitHandler instance = RetroFitHandler.getInstance();
                UrlConfigs.Single.INSTANCE.getInstance();
                // Cancel is a GET with the appointment id appended to CANCEL_APPOINT; spCode is
                // not part of this URL.
                mResult = instance.sendGetRequest(UrlConfigs.CANCEL_APPOINT + id);
                System.out.println("cancel : "+mResult.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(SyncMessage mResult) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // position lets the caller remove or update the row that was cancelled.
            cancelResultListener.cancelAppointResult(true, mResult, position);
        }
    }


    class CompleteAppointExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessage(mContext.getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected SyncMessage doInBackground(String... params) {
            SyncMessage mResult = null;
            try {
                RetroFitHandler instance = RetroFitHandler.getInstance();
                UrlConfigs.Single.INSTANCE.getInstance();
                // Same shape as cancel, using COMPLETE_APPOINT with the appointment id appended.
                mResult = instance.sendGetRequest(UrlConfigs.COMPLETE_APPOINT + id);
                System.out.println("complete : "+mResult.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(SyncMessage mResult) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            completeResultListener.completeAppointResult(true, mResult, position);
        }
    }

    class ReviewAppointExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessage(mContext.getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected SyncMessage doInBackground(String... params) {
            SyncMessage mResult = null;
            try {
                RetroFitHandler instance = RetroFitHandler.getInstance();
                UrlConfigs.Single.INSTANCE.getInstance();
                // Posts the Appointment object to REVIEW_APPOINT; the review text or rating it
                // sends must already be set on it.
                mResult = instance.sendPostRequest(UrlConfigs.REVIEW_APPOINT, appointment);
                System.out.println("review : "+mResult.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(SyncMessage mResult) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Hands back both the row position and the posted Appointment.
            reviewResultListener.reviewAppointResult(true, mResult, position, appointment);
        }
    }


    /**
     * Parses result as a JSON object and returns its "Value" string; invalid JSON or a missing key
     * ends in the catch and gives an empty string.
     */
    private String checkResponse(String result){
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            value = jsonObject.getString("Value");
        }catch(Exception e){
            e.printStackTrace();
        }

        return value;
    }
}
