/*
 * Shows the newsletter list for the current doctor, fetched from the server and decoded from JSON.
 * onCreate sets the layout, starts a background looper and then requests the download, in that
 * order, because the download needs the looper and its error paths need the views. The download
 * runnable runs on that looper, performs a blocking GET and posts the SyncMessage back through the
 * main-thread handler. The handler parses it and either fills the RecyclerView or shows the empty
 * view with a snackbar offering a retry. Tapping a row opens a dialog with that newsletter's text.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;

import java.lang.reflect.Type;
import java.util.List;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.adapter.NewsletterListAdapter;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Newsletter;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.HandlerThreadLooper;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

public class NewsletterActivity extends NavDrawerActivity {

    private final String TAG = NewsletterActivity.class.getSimpleName();

    /**
     * Message codes shared by the worker runnable and the main-thread handler; each must be
     * distinct so the switch in handleMessage picks the right branch.
     */
    private final int WHAT_SHOW_PROGRESS = 1;
    private final int WHAT_HIDE_PROGRESS = 2;
    private final int WHAT_HANDLE_NEWSLETTER_RESPONSE = 3;

    private Snackbar snackbar;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a newsletter dialog built from it has not yet been dismissed.
     */
    private AlertDialog.Builder builder;

    private RecyclerView rvNewsletterList;
    private AppCompatTextView tvNewsletterNoData;
    private NewsletterListAdapter newsletterListAdapter;

    private HandlerThreadLooper handlerThreadLooper;

    /**
     * A null bundle yields an intent with no extra; otherwise the bundle travels under the key
     * "BUNDLE_KEY".
     */
    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewsletterActivity.class);
        if (bundle != null) {
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletter_list, this);
        resetTitle(R.string.nav_drawer_newsletter);
        initHandlerThread();
        initViews();
        downloadNewsletterList();
    }

    private void initHandlerThread() {
        if (handlerThreadLooper == null) {
            // Reuses the looper named after this class and starts it only when it reports having
            // quit, so a recreated activity does not start it twice.
            handlerThreadLooper = HandlerThreadLooper.getInstance(getClass().getSimpleName());
            if (handlerThreadLooper.hasQuit()) {
                handlerThreadLooper.start();
            }
        }
    }

    private void initViews() {
        rvNewsletterList = (RecyclerView) findViewById(R.id.rvNewsletterList);
        tvNewsletterNoData = (AppCompatTextView) findViewById(R.id.tvNewsletterNoData);
    }

    private void downloadNewsletterList() {
        // Clears a visible snackbar, such as the offline one, so a retry does not leave an old
        // message on screen.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }

        if (AppUtil.isNetworkAvailable(this)) {
            // The runnable is handed to the worker looper as the message object; when offline, no
            // request is made and the empty view is shown instead.
            Message message = new Message();
            message.obj = runnableDownloadNewsletters;
            handlerThreadLooper.passMessageToHandler(message);
        } else {
            showNetworkAlertSnackbar();
        }
    }

    private Runnable runnableDownloadNewsletters = new Runnable() {

        /**
         * Downloads the newsletters on the worker thread and posts the response to the handler.
         */
        @Override
        public void run() {

            // Dialogs must be shown on the main thread, so the worker asks the handler to show the
            // progress dialog rather than showing it here.
            handler.sendEmptyMessage(WHAT_SHOW_PROGRESS);

            // The DOCTOR_ID placeholder in the URL is replaced by the doctor's user id, for
            // example 42, or by 0 when no doctor details are loaded; the call returns only after
            // the response arrives.
            SyncMessage syncMessage = RetroFitHandler.getInstance().sendGetRequest(UrlConfigs.GET_NEWSLETTER.replace("DOCTOR_ID", String.valueOf((DataHandler.getInstance().getDoctorDetails() != null) ? DataHandler.getInstance().getDoctorDetails().getUserid() : 0)));

            Message message = new Message();
            message.what = WHAT_HANDLE_NEWSLETTER_RESPONSE;
            message.obj = syncMessage;
            handler.sendMessage(message);
        }
    };

    /**
     * Indefinite snackbar whose action opens login and then clears the field, since that snackbar
     * is no longer current.
     */
    private void showLoginSnackbar() {
        snackbar = AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.login_before_appointment), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.login), new Runnable() {
            @Override
            public void run() {
                startLoginSignupActivity();
                snackbar = null;
            }
        });
    }

    /**
     * The first call builds the layout manager, animator, adapter and click listener once; later
     * calls only swap the data and redraw every row.
     */
    private void setupNewsletterList(List<Newsletter> newsletterList) {
        hideNoDataDefaultView();
        if (newsletterListAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rvNewsletterList.setLayoutManager(linearLayoutManager);

            rvNewsletterList.setItemAnimator(new DefaultItemAnimator());

            newsletterListAdapter = new NewsletterListAdapter(newsletterList);

            rvNewsletterList.setAdapter(newsletterListAdapter);

            handleNewsletterActions();
        } else {
            newsletterListAdapter.setNewsletterList(newsletterList);
            newsletterListAdapter.notifyDataSetChanged();
        }
    }

    private void handleNewsletterActions() {
        newsletterListAdapter.setNewsletterActionPerform(new NewsletterListAdapter.NewsletterActionPerform() {
            @Override
            public void onNewsletterContentClicked(Newsletter newsletter) {
                showNewsletterContentAlert(newsletter.getText());
            }
        });
    }

    private void showNewsletterContentAlert(String newsletterContent) {
        // The builder is created only when null, and the dismiss listener nulls it, so each tap
        // after a dismissed dialog builds a fresh dialog carrying the tapped newsletter's text.
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(AppUtil.applyTypeface(getString(R.string.newsletter_event_details), typefaceSpan));
            builder.setMessage(AppUtil.applyTypeface(newsletterContent, typefaceSpan));
            builder.setPositiveButton(AppUtil.applyTypeface(getString(R.string.ok), typefaceSpan), null);
            builder.setOnDismissListener(onDismissListener);
        }
        builder.show();
    }

    /**
     * Listener on dialog dismiss
     */
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            builder = null;
        }
    };

    /**
     * Handler to handle messages sent to it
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

                case WHAT_HANDLE_NEWSLETTER_RESPONSE:
                    // A message without a SyncMessage is ignored, leaving the screen as it was.
                    if (msg.obj != null) {
                        handleNewsletterResponse((SyncMessage) msg.obj);
                    }
                    break;

            }
        }
    };

    private void showNetworkAlertSnackbar() {
        showNoDataDefaultView();
        snackbar = AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.network_retry), new Runnable() {
            @Override
            public void run() {
                // Dismisses its own snackbar first, then retries; the retry checks the network
                // again.
                snackbar.dismiss();
                downloadNewsletterList();
            }
        });
    }

    private void showSomethingWentWrongSnackbar() {
        showNoDataDefaultView();
        // The empty view is shown before the snackbar so no stale list remains visible behind the
        // retry action.
        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.network_retry), new Runnable() {
            @Override
            public void run() {
                downloadNewsletterList();
            }
        });
    }

    private void handleNewsletterResponse(SyncMessage syncMessage) {

        // Closes the progress dialog first so that every outcome below, success or failure, leaves
        // no spinner.
        hideProgressDialog();

        // A failed request, a null result and an empty string all lead to the same error snackbar
        // with retry.
        if (!syncMessage.isSuccess() || syncMessage.getResult() == null || syncMessage.getResult().isEmpty()) {
            showSomethingWentWrongSnackbar();
            return;
        }

        String response = syncMessage.getResult();

        try {

            // The anonymous TypeToken subclass keeps the generic List<Newsletter> type at runtime,
            // which Gson needs to build Newsletter objects rather than generic maps.
            Type listType = new TypeToken<List<Newsletter>>() {
            }.getType();

            List<Newsletter> newsletterList = new Gson().fromJson(response, listType);

            // A body of "[]" parses to an empty list and a body of "null" to null; both show the
            // no-newsletter snackbar and the empty view.
            if (newsletterList != null && newsletterList.size() > 0) {
                setupNewsletterList(newsletterList);
            } else {
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_newsletter_available), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                showNoDataDefaultView();
            }

        } catch (Exception e) {
            // Malformed JSON or any other failure while parsing or binding ends in the error
            // snackbar with retry.
            e.printStackTrace();
            showSomethingWentWrongSnackbar();
        }

    }

    private void showProgressDialog() {
        // Dismisses a dialog already showing before the field is overwritten, so repeated show
        // requests never stack two spinners.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showNoDataDefaultView() {
        // The list and the no-data text are shown one at a time; hideNoDataDefaultView below
        // reverses this swap.
        rvNewsletterList.setVisibility(View.GONE);
        tvNewsletterNoData.setVisibility(View.VISIBLE);
    }

    private void hideNoDataDefaultView() {
        tvNewsletterNoData.setVisibility(View.GONE);
        rvNewsletterList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running outlives the screen: its dialog closes with it, and its
        // pending messages are dropped.
        hideProgressDialog();
        // A null token matches every queued message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
