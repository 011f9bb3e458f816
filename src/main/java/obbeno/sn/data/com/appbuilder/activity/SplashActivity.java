/*
 * Shows a splash screen with a progress indicator while a background thread loads the saved locale
 * and the URL properties, then decides where the user goes next. If the network is up and
 * remember-me credentials are stored, it sends a login request. The callback stores the parsed
 * user and moves on, or offers a retry snackbar for network or service errors. Otherwise it waits
 * 1500 ms and moves on. Progress-bar and snackbar changes requested from the worker thread are
 * posted as messages to splashHandler. onDestroy interrupts the worker so that a pending wait ends
 * without opening anything.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.welvador.sf.retrofit.ApiCallback;
import com.welvador.sf.retrofit.RetroFitHandler;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.AppConstants;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.INITParser;
import obbeno.sn.data.com.appbuilder.util.LocaleManager;
import obbeno.sn.data.com.appbuilder.util.PreferenceHelper;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

public class SplashActivity extends Activity implements Runnable {
    private final String TAG = getClass().getName();
    /**
     * Milliseconds the worker sleeps before moving on when no automatic login is attempted.
     */
    private final int SPLASH_TIME_OUT = 1500;
    /**
     * Message codes read from msg.what in splashHandler; the byte values widen to int in its
     * switch.
     */
    private final byte SHOW_PROGRESS_BAR = 1, DISMISS_PROGRESS_BAR = 2, SHOW_NETWORK_ALERT_SNACK_BAR = 3;

    private LinearLayout linLayDilatingPbContainer;
    private DilatingDotsProgressBar dilatingProgressBar;
    private Thread splashThread;
    private PreferenceHelper preferenceHelper;

    /**
     * Created along with the activity and bound to the looper of the thread that builds it, so
     * messages sent from splashThread run these view updates on that thread; unknown codes are
     * ignored.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_BAR:
                    showProgressBar();
                    break;
                case DISMISS_PROGRESS_BAR:
                    dismissProgressBar();
                    break;
                case SHOW_NETWORK_ALERT_SNACK_BAR:
                    showNetworkAlertSnackbar();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferenceHelper = new PreferenceHelper(this);
        linLayDilatingPbContainer = (LinearLayout) findViewById(R.id.linLayDilatingPbContainer);
        dilatingProgressBar = (DilatingDotsProgressBar) findViewById(R.id.dilatingProgressBar);
        // Called only after both views are looked up, because showProgressBar uses
        // dilatingProgressBar; the bar stays visible while the worker runs.
        showProgressBar();
        getScreenResolution();
        // run() executes on this thread; the reference is kept so onDestroy can interrupt it.
        splashThread = new Thread(this);
        splashThread.start();
    }

    /**
     * Only logs the display width, height and density; no state is changed.
     */
    private void getScreenResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        AppLog.d(TAG, "displayMetrics.widthPixels--->" + displayMetrics.widthPixels);
        AppLog.d(TAG, "displayMetrics.heightPixels--->" + displayMetrics.heightPixels);
        AppLog.d(TAG, "displayMetrics.densityDpi--->" + displayMetrics.densityDpi);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void run() {
        try {
            //Load Locale Preferences for application
            initLocalePreference();
            //Load base Url from properties file
            loadUrlProperties();
            // The locale and URL loading come first because sendLoginRequest reads LOGIN_URL from
            // the UrlConfigs instance that loadUrlProperties fills.
            if (AppUtil.isNetworkAvailable(this)) {
                // REMEMBER_ME defaults to false, so a user who never saved it takes the timed path
                // with no login.
                if (preferenceHelper.getBooleanPreference("REMEMBER_ME", false)) {
                    String userName = preferenceHelper.getStringPreference(PreferenceHelper.INVENTORY_NAME_KEY);
                    String password = preferenceHelper.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY);
                    // Both stored values are needed; if either is null the login is skipped and
                    // the splash just waits. With both present no sleep happens, and the login
                    // callback decides the navigation.
                    if (userName != null && password != null) {
                        sendLoginRequest(userName, password);
                    } else {
                        // Holds the splash for 1500 ms. An interrupt during the sleep (the splash
                        // was destroyed) ends the thread without starting the next activity.
                        Thread.sleep(SPLASH_TIME_OUT);
                        splashHandler.sendEmptyMessage(DISMISS_PROGRESS_BAR);
                        startNextActivity();
                    }
                } else {
                    Thread.sleep(SPLASH_TIME_OUT);
                    splashHandler.sendEmptyMessage(DISMISS_PROGRESS_BAR);
                    startNextActivity();
                }
            } else {
                // With no network the thread ends here without navigating; moving on from this
                // branch happens through the snackbar's retry action.
                splashHandler.sendEmptyMessage(DISMISS_PROGRESS_BAR);
                splashHandler.sendEmptyMessage(SHOW_NETWORK_ALERT_SNACK_BAR);
            }
        } catch (InterruptedException e) {
            // The splash was destroyed during its wait: the user has left, so nothing opens.
        } catch (Exception e) {
            // Any other failure still dismisses the bar and sends the user onward rather than
            // leaving them on the splash.
            e.printStackTrace();
            splashHandler.sendEmptyMessage(DISMISS_PROGRESS_BAR);
            startNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting makes a pending Thread.sleep in run throw InterruptedException, which is
        // caught there so no activity starts after the splash is gone.
        splashThread.interrupt();
    }

    /**
     * login request for selected Inventory
     *
     * @param userName -selected Inventory name
     * @param password -  Password
     */
    public void sendLoginRequest(final String userName, final String password) {
        // The request is asynchronous and its outcome arrives in onResult; requestCode is not
        // used.
        RetroFitHandler.getInstance().sendLoginRequest(UrlConfigs.Single.INSTANCE.getInstance().LOGIN_URL, userName, password, new ApiCallback() {
            @Override
            public void onResult(Object response, int requestCode, boolean isSuccess) {
                System.out.println("issuccess: " + isSuccess + "  result: " + response);
                if (isSuccess) {
                    dismissProgressBar();
                    // The parsed user is stored only when the parser returns a Users instance, but
                    // navigation happens in either case.
                    Object loginResponseObject = INITParser.parseLoggedInUserResponse(response.toString());
                    if (loginResponseObject instanceof Users) {
                        DataHandler.getInstance().setLoginUser((Users) loginResponseObject);
                    }
                    startNextActivity();
                } else {
                    dismissProgressBar();
                    if (response != null) {

                        // Only these two exact error texts offer a retry snackbar that runs
                        // runnableRetryLoginRequest; any other failure text or a null response
                        // goes straight to the next activity.
                        if (response.equals("Network error, Please try again")) {
                            AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.network_error), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry), runnableRetryLoginRequest);
                        } else if (response.equals("Service Temporarily Unavailable")) {
                            AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.service_temporary_unavailable), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry), runnableRetryLoginRequest);
                        } else {
                            startNextActivity();
                        }
                    } else {
                        startNextActivity();
                    }
                }
            }
        });
    }

    private void showProgressBar() {
        dilatingProgressBar.showNow();
    }

    private void dismissProgressBar() {
        AppLog.d(TAG, "Progress bar Height--->" + dilatingProgressBar.getHeight());
        // Sets the container's minimum height to the bar's current height before hiding it, so the
        // container keeps at least that height once the dots are hidden.
        linLayDilatingPbContainer.setMinimumHeight(dilatingProgressBar.getHeight());
        dilatingProgressBar.hideNow();
    }

    private void showNetworkAlertSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar up until its retry action is tapped.
        final Snackbar snackbar = AppUtil.showSnackBar(false, Typeface
                        .createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet),
                findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.network_retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reruns the checks; if the device is still offline, the
                // runnable posts a fresh snackbar through the handler.
                snackbar.dismiss();
                runnableRetryLoginRequest.run();
            }
        });
    }

    private void initLocalePreference() {
        String languageToLoad = preferenceHelper.getStringPreference("language_preference");
        AppLog.i(TAG, "Language Preference--->" + languageToLoad);
        // A missing or empty preference leaves the current locale unchanged.
        if (languageToLoad != null && !languageToLoad.isEmpty()) {
            LocaleManager.setLocale(this, languageToLoad);
        }
    }

    private void loadUrlProperties() {
        InputStream input = null;
        Properties prop = new Properties();
        try {
            // Any exception here, such as a missing asset or a load error, is logged and
            // swallowed, and run carries on with whatever URLs UrlConfigs already holds.
            input = getAssets().open("baseurl.properties");
            // load a properties file
            prop.load(input);
            UrlConfigs.Single.INSTANCE.getInstance();
            UrlConfigs.loadURLS(prop);
        } catch (Exception ex) {
            AppLog.e(TAG, "Exception while loading URL properties");
            ex.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even if loading fails; input is still
            // null when open itself threw.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startNextActivity() {
        Intent startActivityIntent = null;
        // Defaults to true, so a first run with no stored flag counts as first launch; the flag is
        // set to false before leaving, so the intro is chosen only once.
        final boolean isFirstTimeLaunch = preferenceHelper.getBooleanPreference("IsFirstTimeLaunch", true);
        if (isFirstTimeLaunch) {
            preferenceHelper.saveBooleanPreference("IsFirstTimeLaunch", false);
            startActivityIntent = MedsyIntroActivity.getStartIntent(this, null);
        } else {
            // Marks the doctor-profile drawer entry as current before opening the doctor details
            // screen.
            DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
            startActivityIntent = MyDoctorDetailsActivity.getStartIntent(this, null);
        }
        startActivity(startActivityIntent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    //region ::: RUNNABLE IMPLEMENTATIONS

    private Runnable runnableRetryLoginRequest = new Runnable() {
        @Override
        public void run() {
            // Repeats the decision from run() but with no sleep, on whatever thread calls it; the
            // progress bar is shown again before a retried login.
            if (AppUtil.isNetworkAvailable(SplashActivity.this)) {
                if (preferenceHelper.getBooleanPreference("REMEMBER_ME", false)) {
                    String userName = preferenceHelper.getStringPreference(PreferenceHelper.INVENTORY_NAME_KEY);
                    String password = preferenceHelper.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY);
                    if (userName != null && password != null) {
                        showProgressBar();
                        sendLoginRequest(userName, password);
                    } else {
                        startNextActivity();
                    }
                } else {
                    startNextActivity();
                }
            } else {
                splashHandler.sendEmptyMessage(SHOW_NETWORK_ALERT_SNACK_BAR);
            }
        }
    };
    //end region
}
