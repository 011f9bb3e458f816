/*
 * Loads the current doctor's profile, clinic addresses and available times in background tasks,
 * keeping the profile and address list in the DataHandler singleton. The two-argument constructor
 * runs a chain: the details request parses a Users object, stores it and its spCode, and on
 * success starts the address task. That task reads the doctor id back from DataHandler, fetches
 * and stores the ClinicHospital list, and reports through onDrGetResult. The other constructors
 * start the address task alone or the time task, which reports through onDrTimeResult. All tasks
 * share one dialog field, so in the chain one dialog spans both requests.
 */
package obbeno.sn.data.com.appbuilder.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.ClinicHospital;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

public class GetDrDataAsync {
    private Context mContext;
    private ProgressDialog progressDialog;
    private String spCode, day, practiceCode;
    private ResultListener resultListener;
    private boolean fromAppointment;

    /**
     * Starts the details-then-addresses chain; fromAppointment stays false, so the chained address
     * task keeps the first dialog instead of opening a second.
     */
    public GetDrDataAsync(Context context, ResultListener resultlistener){
        mContext = context;
        resultListener = resultlistener;
        new ExecuteASYNC().execute();
    }

    /**
     * With fromAppoint true the address request shows its own dialog, and with false it runs with
     * none; spcode is stored, but the address URL uses the cached doctor id.
     */
    public GetDrDataAsync(Context context, ResultListener resultlistener, String spcode, boolean fromAppoint){
        mContext = context;
        resultListener = resultlistener;
        spCode = spcode;
        fromAppointment = fromAppoint;
        new GetAddressExecuteASYNC().execute();
    }

    /**
     * Starts the time request for one practice and day.
     */
    public GetDrDataAsync(Context context, ResultListener resultlistener, String spcode, String pcode, String dday){
        mContext = context;
        resultListener = resultlistener;
        spCode = spcode;
        practiceCode = pcode;
        day = dday;
        new GetTimeExecuteASYNC().execute();
    }

    /**
     * onDrGetResult reports both a failed details request and the address result; onDrTimeResult
     * serves only the time task.
     */
    public interface ResultListener{
        public void onDrGetResult(boolean mStatus, SyncMessage result);
        public void onDrTimeResult(boolean mStatus, SyncMessage result);
    }

    class GetTimeExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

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
                    // Parameters are joined onto GET_DR_TIME in order; for example, spCode "S1",
                    // practiceCode "P2" and day "D3" give GET_DR_TIME +
                    // "S1&practisecode=P2&day=D3".
                    mResult = instance.sendGetRequest(UrlConfigs.GET_DR_TIME+spCode+"&practisecode="+practiceCode+"&day="+day);
                    System.out.println("dr time : "+mResult.toString());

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

            // Status is always true; the caller checks the SyncMessage, which may be null.
            resultListener.onDrTimeResult(true, mResult);
        }
    }
    class GetAddressExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

        @Override
        protected void onPreExecute() {
            // When reached through the details chain this is false, so the dialog that task opened
            // stays in progressDialog and is dismissed below.
            if(fromAppointment) {
                progressDialog = new ProgressDialog(mContext);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(mContext.getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }

        @Override
        protected SyncMessage doInBackground(String... params) {
            SyncMessage mResult = null;
            // Stays 0 when no doctor details or personal details are cached, and the request is
            // still sent with that 0.
            int id = 0;
            if(DataHandler.getInstance().getDoctorDetails() != null){
                if(DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails() != null)
                    id = DataHandler.getInstance().getDoctorDetails().getDocPersonalDetails().getId();
            }
                try {
                    RetroFitHandler instance = RetroFitHandler.getInstance();
                    UrlConfigs.Single.INSTANCE.getInstance();
                    mResult = instance.sendGetRequest(UrlConfigs.GET_DR_ADDRESS+id);
                    System.out.println("dr address : "+mResult.toString());
                    if(mResult.isSuccess()) {
                    // A TypeToken is needed because the element type of a List is erased at
                    // runtime and Gson could not build ClinicHospital objects without it.
                    Type type = new TypeToken<List<ClinicHospital>>() {
                    }.getType();
                    List<ClinicHospital> mAddressList = new Gson().fromJson(mResult.getResult(), type);
                    // The cached list is replaced only on success; if the request fails or parsing
                    // throws, the previous list remains.
                    DataHandler.getInstance().setClinicHospitalList(mAddressList);
                }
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
            // Runs with or without a dialog; the null-and-showing check covers both cases.
            resultListener.onDrGetResult(true, mResult);
        }
    }

    class ExecuteASYNC extends AsyncTask<String, String, SyncMessage>{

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
                    System.out.println("inside background");
                    RetroFitHandler instance = RetroFitHandler.getInstance();
                    UrlConfigs.Single.INSTANCE.getInstance();
                    mResult = instance.sendGetRequest(UrlConfigs.GET_DR_DETAILS);
                    System.out.println("dr details : "+mResult.toString());
                    if(mResult.isSuccess()) {
                        // The result string is parsed as a single Users object.
                        Users doctor = new Gson().fromJson(mResult.getResult(), Users.class);

                        // Must be stored before the address task starts, because that task reads
                        // the doctor id from DataHandler.
                        DataHandler.getInstance().setDoctorDetails(doctor);
                        // Reset first so that spCode ends up empty when the parsed doctor has no
                        // personal details.
                        spCode = "";
                        if(doctor != null && doctor.getDocPersonalDetails() != null){
                            spCode = doctor.getDocPersonalDetails().getSpCode();
                        }
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(SyncMessage mResult) {
            // On failure, or no result at all, report it; otherwise go on to load the doctor's addresses
            if (mResult == null || !mResult.isSuccess()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // This is the only place a false status is reported; mResult may be null here.
                resultListener.onDrGetResult(false, mResult);
            }else{
                // A new task on the same instance reuses progressDialog, which is still showing,
                // and reports its own result through onDrGetResult.
                new GetAddressExecuteASYNC().execute();
            }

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
