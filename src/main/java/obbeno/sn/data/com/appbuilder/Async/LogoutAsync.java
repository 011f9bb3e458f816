/*
 * Sends a logout GET request through the shared Retrofit handler on a background thread while a
 * non-cancelable progress dialog covers the screen, then reports the outcome to a
 * LogoutResultListener. The constructor stores the context and listener and starts the task at
 * once, so one instance makes one request.
 */
package obbeno.sn.data.com.appbuilder.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

public class LogoutAsync {
    private ProgressDialog progressDialog;
    private Context mContext;
    private LogoutResultListener resultListener;

    public LogoutAsync(Context context, LogoutResultListener resultListener) {
        mContext = context;
        this.resultListener = resultListener;
        new ExecuteLogout().execute();
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener may show its own UI or
     * navigate away.
     */
    class ExecuteLogout extends AsyncTask<String, String, SyncMessage> {

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(mContext);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(mContext.getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected SyncMessage doInBackground(String... params) {
            SyncMessage syncMessage = null;
            try {
                // The URL comes from the UrlConfigs singleton; any exception is printed and leaves
                // syncMessage null.
                syncMessage = RetroFitHandler.getInstance().sendGetRequest(UrlConfigs.Single.INSTANCE.getInstance().LOGOUT_URL);
                               } catch (Exception e) {
                e.printStackTrace();
            }
            return syncMessage;
        }

        @Override
        protected void onPostExecute(SyncMessage s) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The boolean passed is always true, so callers must judge the outcome from the
            // SyncMessage, which is null when the request threw.
            resultListener.onLogoutResult(true, s);
        }
    }

    public interface LogoutResultListener {
        void onLogoutResult(boolean isSuccess, SyncMessage syncMessage);
    }
}
