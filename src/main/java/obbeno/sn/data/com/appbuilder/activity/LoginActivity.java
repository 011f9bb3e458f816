/*
 * Shows a sign-in screen that checks the email and password fields, sends them through
 * RetroFitHandler and, when the reply parses to a Users object, stores that user in DataHandler
 * and opens a screen chosen from the Bundle passed in under "BUNDLE_KEY". A user whose
 * forgot-password flag is set goes to SettingsActivity for a result first, and onActivityResult
 * then either continues or clears the login. Login failures show a snackbar whose retry action
 * runs validation and the request again. The forgot-password dialog sends its request on a
 * HandlerThreadLooper background thread and reports back through handler messages on the main
 * thread. onDestroy drops pending messages and quits that looper.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.welvador.sf.retrofit.ApiCallback;
import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;

import java.util.Iterator;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.AppConstants;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Roles;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.HandlerThreadLooper;
import obbeno.sn.data.com.appbuilder.util.INITParser;
import obbeno.sn.data.com.appbuilder.util.PreferenceHelper;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

/**
 * This is the Login Activity
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * To log the messages on the console
     */
    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * This is the request code for the start activity for result
     */
    private final int REQUEST_CODE_PASSWORD_CHANGE_AFTER_FORGOT = 1;

    /**
     * Typeface span used for the error messages
     */
    private CalligraphyTypefaceSpan typefaceSpan;

    /**
     * Back button in the layout; onClick finishes the activity with the same transition that
     * onBackPressed uses.
     */
    private AppCompatImageButton ibLoginBack;
    // Register text view
    private AppCompatTextView tvRegisterHere;
    /**
     * THis is the Google Api client
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Login Progress dialog
     */
    private ProgressDialog progressDialog;

    /**
     * Created in onCreate and used to store the REMEMBER_ME flag, the email under
     * INVENTORY_NAME_KEY and, for remembered logins, the password under INVENTORY_DETAIL_KEY.
     */
    private PreferenceHelper preferenceHelper;
    // Edit Text for inventory user- email
    private TextInputEditText etUserEmail;
    /**
     * Wraps etUserEmail and shows its validation errors; addListenersToEditText clears the error
     * on the next edit.
     */
    private TextInputLayout tilUserEmail;
    // Edit Text for inventory user detail- password
    private TextInputEditText etUserPassword;
    /**
     * Wraps etUserPassword and shows the empty-password error set by validateLogin.
     */
    private TextInputLayout tilUserPassword;
    // CheckBox of remember me
    private AppCompatCheckBox cbRememberMe;
    // Button -login
    private AppCompatButton btnLogin;

    /**
     * Holds the last indefinite "no internet" snackbar, so the retry action in
     * showNetworkAlertSnackbar can dismiss it before sending again.
     */
    private Snackbar snackbar;

    /**
     * Forgot Your password
     */
    private AppCompatTextView tvForgotYourPassword;

    /**
     * Built once by showForgotPasswordDialog and reused on later opens, so the typed email stays
     * between shows; onDestroy dismisses it.
     */
    private Dialog dialogForgetPassword;

    /**
     * Set by initForgetPasswordViews, so it is null until the dialog has been shown once; the
     * background runnable reads its text when sending the request.
     */
    private AppCompatEditText etForgotPasswordUserEmail;

    /**
     * Shows the dialog's errors: empty or badly formed email, unknown user, or a failed request.
     */
    private TextInputLayout tilForgotPasswordUserEmail;
    /**
     * This is the progress bar of the Forgot
     * Password
     */
    private ProgressBar pbForgotPassword;
    /**
     * This is the Handler Thread Looper
     */
    private HandlerThreadLooper handlerThreadLooper;
    /**
     * These are the message types
     * of the handler
     */
    private final int WHAT_SHOW_PROGRESS_BAR = 1;
    /**
     * Sent by no code in this class; the response handler hides the progress bar itself.
     */
    private final int WHAT_HIDE_PROGRESS_BAR = 2;
    /**
     * Carries the SyncMessage from the background request as msg.obj back to the main thread.
     */
    private final int WHAT_FORGOT_PASSWORD_RESPONSE = 3;

    /**
     * This Method gets the Start Intent for this Activity
     *
     * @param context Context
     * @return intent Intent
     */
    public static Intent getStartIntent(Context context, Bundle bundle) {
        // Nests the caller's Bundle under "BUNDLE_KEY" rather than merging its keys;
        // resumeOrStartActivity and the register link read it back from there. With a null bundle
        // no extra is added and login later falls back to the doctor details screen.
        Intent intent = new Intent(context, LoginActivity.class);
        if (bundle != null) {
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    /**
     * Wires the views and listeners; initTypeface must run before any click, because validateLogin
     * and the dialog errors style their text with typefaceSpan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        preferenceHelper = new PreferenceHelper(this);

        etUserEmail = (TextInputEditText) findViewById(R.id.etUserEmail);
        etUserPassword = (TextInputEditText) findViewById(R.id.etUserPassword);
        // Masks the typed password regardless of the layout's input type.
        etUserPassword.setTransformationMethod(new PasswordTransformationMethod());
        tilUserEmail = (TextInputLayout) findViewById(R.id.tilUserEmail);
        tilUserPassword = (TextInputLayout) findViewById(R.id.tilUserPassword);
        tvRegisterHere = (AppCompatTextView) findViewById(R.id.tvRegisterHere);
        tvRegisterHere.setOnClickListener(this);
        cbRememberMe = (AppCompatCheckBox) findViewById(R.id.cbRememberMe);

        tvForgotYourPassword = (AppCompatTextView) findViewById(R.id.tvForgotYourPassword);
        tvForgotYourPassword.setOnClickListener(this);

        ibLoginBack=(AppCompatImageButton)findViewById(R.id.ibLoginBack);
        ibLoginBack.setOnClickListener(this);

        btnLogin = (AppCompatButton) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        // Both fields lose their error as soon as the user edits them, so a stale message never
        // stays next to corrected text.
        addListenersToEditText(etUserEmail,tilUserEmail);
        addListenersToEditText(etUserPassword,tilUserPassword);
        initTypeface();

    }
    /**
     * Calligraphy wraps the base context so that font settings in the inflated layouts are
     * applied.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Plays the same exit animation as the back button and the home action.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }
    /**
     * The toolbar home action behaves like the system back key and is consumed by returning true;
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                overridePendingTransition(R.anim.animation3, R.anim.animation4);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Loads Montserrat Regular from assets into a span that AppUtil applies to the error text
     * shown in the TextInputLayouts.
     */
    private void initTypeface() {
        Typeface typefaceMontserratRegular = TypefaceUtils.load(getAssets(), "fonts/Montserrat-Regular.ttf");
        typefaceSpan = new CalligraphyTypefaceSpan(typefaceMontserratRegular);
    }

    /**
     * Shared by the two login fields and the dialog's email field; only the afterTextChanged
     * callback does anything.
     */
    private void addListenersToEditText(final EditText edtText,final TextInputLayout txtInputLayout) {
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                 // Clearing only when an error is set avoids relayouting the TextInputLayout on
                 // every keystroke.
                 if (txtInputLayout.getError()!=null){
                     txtInputLayout.setError(null);
                 }
            }
        });
    }

    /*
    * (non-Javadoc)
    *
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View v) {
        // Handles both the activity's own views and the dialog's Done and Cancel buttons, because
        // initForgetPasswordViews registers this activity as their listener too.
        switch (v.getId()){
            case R.id.tvRegisterHere:
                // Passes on the same nested "BUNDLE_KEY" bundle, or null when the intent has no
                // extras, so the sign-up screen gets the same target.
                startActivity(SignupActivity.getStartIntent(this,getIntent().getExtras()!=null?getIntent().getExtras().getBundle("BUNDLE_KEY"):null));
                break;
            case R.id.tvForgotYourPassword:
                showForgotPasswordDialog();
                break;
            case R.id.ibLoginBack:
                finish();
                overridePendingTransition(R.anim.animation3, R.anim.animation4);
                break;
            case R.id.btnLogin:
                // Order matters: the remember-me flag is saved and the blocking dialog is shown
                // before the request, and the callback dismisses that dialog when the reply
                // arrives.
                if (validateLogin()){
                    setupRemeberMe();
                    showProgressDialog();
                    sendLoginRequest();
                }
                break;
            case R.id.btnForgotPasswordDone:
                onForgotPasswordDoneClicked();
                break;
            case R.id.btnForgotPasswordCancel:
                onForgotPasswordCancelClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the checkbox state on each login attempt, so unchecking it turns REMEMBER_ME off
     * again.
     */
    private void setupRemeberMe(){
        if (cbRememberMe.isChecked()){
            preferenceHelper.saveBooleanPreference("REMEMBER_ME",true);
        }else {
            preferenceHelper.saveBooleanPreference("REMEMBER_ME",false);
        }
    }
    /**
     * Shows the please wait progress dialog
     */
    private void showProgressDialog() {
        // Dismisses any dialog still showing before a new one is created, so a retry never leaves
        // an older dialog on screen behind the field reference.
        dismissProgressBar();
        progressDialog = new ProgressDialog(this);
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.please_wait));
                // Non-cancelable, so the user can't interact with the form until the login
                // callback dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Dismiss the progress bar
     */
    private void dismissProgressBar() {
        // Safe to call before any dialog exists and after it is gone; onDestroy relies on this.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Handles only the SettingsActivity result started for a user flagged after a forgotten
     * password; other request codes are passed to the superclass and ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PASSWORD_CHANGE_AFTER_FORGOT) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful password change the typed email is saved as the remembered
                // name and the normal post-login routing follows; the password is not saved on
                // this path.
                preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_NAME_KEY, etUserEmail.getText().toString());
                resumeOrStartActivity();
            } else {
                // If the change was not completed, the stored user and remember-me flag are reset
                // and both fields emptied, so the user has to log in again.
                DataHandler.getInstance().setLoginUser(null);
                preferenceHelper.saveBooleanPreference("REMEMBER_ME", false);
                etUserPassword.setText("");
                etUserEmail.setText("");
            }
        }
    }
    /**
     * Checks every field and shows every error at once, but moves focus only to the first invalid
     * field. Example: both fields empty gives two errors, and focus goes to the email field
     * because isValid is already false when the password check runs.
     */
    private boolean validateLogin(){
        boolean isValid=true;
        if (etUserEmail.getText()==null || etUserEmail.getText().toString().trim().isEmpty()){
            tilUserEmail.setError(AppUtil.applyTypeface(getString(R.string.email_mandatory),typefaceSpan));
            tilUserEmail.setFocusable(true);
            etUserEmail.requestFocus();
            isValid=false;
        }else {
            // Reached only for non-blank input; the format check gets the untrimmed text.
            if (!AppUtil.emailValidation(etUserEmail.getText().toString())){
                tilUserEmail.setError(AppUtil.applyTypeface(getString(R.string.require_valid_email),typefaceSpan));
                tilUserEmail.setFocusable(true);
                etUserEmail.requestFocus();
                isValid=false;
            }
        }
        // A password of only spaces counts as empty, because the text is trimmed before comparing.
        if (etUserPassword.getText()==null || etUserPassword.getText().toString().trim().equals("")){
            tilUserPassword.setError(AppUtil.applyTypeface(getString(R.string.password_mandatory),typefaceSpan));
            if (isValid) {
                tilUserPassword.setFocusable(true);
                etUserPassword.requestFocus();
            }
            isValid=false;
        }
        return isValid;
    }
    /**
     * Sends the raw, untrimmed field texts to the configured LOGIN_URL; the callback dismisses the
     * progress dialog first and then chooses a snackbar or the next screen from the success flag
     * and the reply.
     */
    public void sendLoginRequest() {
        RetroFitHandler.getInstance().sendLoginRequest(UrlConfigs.Single.INSTANCE.getInstance().LOGIN_URL, etUserEmail.getText().toString(), etUserPassword.getText().toString(), new ApiCallback() {
            @Override
            public void onResult(Object mObjResp, int arg1, boolean success) {
                dismissProgressBar();
                if (success) {
                    // The parser returns either a Users object or some other object whose text is
                    // then matched against known server messages.
                    Object mResponse = INITParser.parseLoggedInUserResponse(mObjResp.toString());
                    if (mResponse instanceof Users) {
                        // hasUserRoleDoctor returns true when no role has id 6, and such users are
                        // refused with the same invalid-credentials snackbar as a wrong password.
                        if (!hasUserRoleDoctor((Users) mResponse)) {
                            Users user = (Users) mResponse;
                            DataHandler.getInstance().setLoginUser(user);
                            // A user flagged after a forgotten password must change it in
                            // SettingsActivity first; nothing is saved to preferences on that path
                            // until onActivityResult.
                            if (!user.isForgetPasswordFlag()){
                                preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_NAME_KEY,etUserEmail.getText().toString());
                                // Only a remembered login keeps the password, for the next start to log in with.
                                preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY,cbRememberMe.isChecked() ? etUserPassword.getText().toString() : null);
                                resumeOrStartActivity();
                            }else {
                                Bundle bundle=new Bundle();
                                bundle.putBoolean("CHANGE_PASSWORD_AFTER_FORGOT",true);
                                Intent intent = SettingsActivity.getStartIntent(LoginActivity.this,bundle);
                                startActivityForResult(intent, REQUEST_CODE_PASSWORD_CHANGE_AFTER_FORGOT);
                            }
                        } else {
                            // Every error snackbar here offers a retry action bound to
                            // runnableRetryLoginRequest, which validates and sends again.
                            AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                    "fonts/Montserrat-Regular.ttf"), getString(R.string.enter_valid_username_password),
                                    findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                    runnableRetryLoginRequest);
                        }
                    } else if (mResponse.toString().equals("Please enter a valid username or password")) {
                        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                "fonts/Montserrat-Regular.ttf"), getString(R.string.enter_valid_username_password),
                                findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                runnableRetryLoginRequest);
                    } else if (mResponse.toString().equals("Invalid UserName or Password")) {
                        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                "fonts/Montserrat-Regular.ttf"), getString(R.string.enter_valid_username_password),
                                findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                runnableRetryLoginRequest);
                    } else {
                        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong),
                                findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                runnableRetryLoginRequest);
                    }
                } else {
                    // On failure mObjResp is either null or a message string compared by equals;
                    // each known message maps to its own string resource and anything else to the
                    // generic error.
                    if (mObjResp == null) {
                        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong),
                                findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                runnableRetryLoginRequest);
                    } else {
                        if (mObjResp.equals("Please enter a valid username or password")) {
                            AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                    "fonts/Montserrat-Regular.ttf"), getString(R.string.enter_valid_username_password),
                                    findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                    runnableRetryLoginRequest);
                        } else if (mObjResp.equals("Network error, Please try again")) {
                            AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                    "fonts/Montserrat-Regular.ttf"), getString(R.string.network_error),
                                    findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                    runnableRetryLoginRequest);
                        } else if (mObjResp.equals("Service Temporarily Unavailable")) {
                            AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                    "fonts/Montserrat-Regular.ttf"), getString(R.string.service_temporary_unavailable),
                                    findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                    runnableRetryLoginRequest);
                        } else {
                            AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                                    "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong),
                                    findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry),
                                    runnableRetryLoginRequest);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true unless at least one role has id 6; a null or empty role set also returns true.
     * Example: roles with ids 2 and 6 give false and the login goes on, while roles with id 2
     * alone give true.
     */
    private boolean hasUserRoleDoctor(Users user) {
        boolean isUserRoleDocotr = true;
        Set<Roles> userRoles = user.getRoles();
        if (userRoles != null && userRoles.size() > 0) {
            Iterator<Roles> roleIterator = userRoles.iterator();
            while (roleIterator.hasNext()) {
                Roles role = roleIterator.next();
                AppLog.d(TAG, "User Role id--->" + role.getRoleid());
                if (role.getRoleid() == 6L) {
                    isUserRoleDocotr = false;
                    break;
                }
            }
        }
        return isUserRoleDocotr;
    }
    /**
     * This Method shows snackbar if there is issue with the Internet
     */
    private void showRetryLoginRequestSnackbar() {
        // Uses LENGTH_INDEFINITE, so the message stays until the user taps retry, which runs the
        // check again.
        snackbar = AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet),
                findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE,
                getString(R.string.network_retry), runnableRetryLoginRequest);
    }

    /**
     * This Runnable is used to resend the Login
     * request if there is no internet for the first time
     */
    private Runnable runnableRetryLoginRequest = new Runnable() {
        @Override
        public void run() {
            // Checks connectivity again at tap time: while offline it shows the indefinite
            // no-internet snackbar, whose retry comes back here, so the loop ends only once a
            // network is found.
            if (AppUtil.isNetworkAvailable(LoginActivity.this)) {
                // Validates again because the fields may have been edited since the first attempt.
                if (validateLogin()){
                    setupRemeberMe();
                    showProgressDialog();
                    sendLoginRequest();
                }
            } else {
                showRetryLoginRequestSnackbar();
            }

        }
    };

    /**
     * This method is used to initialize
     * the custom alert dialog
     */
    private void showForgotPasswordDialog() {
        // Inflating and wiring only on the first call means the Done and Cancel listeners are
        // registered once.
        if (dialogForgetPassword==null){
            dialogForgetPassword=new Dialog(this);
            // Only a touch outside is blocked here; the dialog is closed with Cancel, or by the
            // code after a successful reset.
            dialogForgetPassword.setCanceledOnTouchOutside(false);
            View forgetPasswordView=getLayoutInflater().inflate(R.layout.layout_forgot_password, null);
            dialogForgetPassword.setContentView(forgetPasswordView);
            initForgetPasswordViews(forgetPasswordView);
        }
        dialogForgetPassword.show();
    }

    /**
     * Stores the dialog views in fields for the Done handler, the background runnable and the
     * main-thread handler.
     */
    private void initForgetPasswordViews(View view){
        etForgotPasswordUserEmail=(TextInputEditText)view.findViewById(R.id.etForgotPasswordUserEmail);
        tilForgotPasswordUserEmail=(TextInputLayout)view.findViewById(R.id.tilForgotPasswordUserEmail);
        pbForgotPassword=(ProgressBar)view.findViewById(R.id.pbForgotPassword);
        AppCompatButton btnOK=(AppCompatButton)view.findViewById(R.id.btnForgotPasswordDone);
        btnOK.setOnClickListener(this);
        AppCompatButton btnCancel=(AppCompatButton)view.findViewById(R.id.btnForgotPasswordCancel);
        btnCancel.setOnClickListener(this);
        addListenersToEditText(etForgotPasswordUserEmail,tilForgotPasswordUserEmail);
    }

    /**
     * This Handler is used to receive the messages
     * from the forgot password background thread
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_PROGRESS_BAR:
                    pbForgotPassword.setVisibility(View.VISIBLE);
                    break;
                case WHAT_HIDE_PROGRESS_BAR:
                    pbForgotPassword.setVisibility(View.GONE);
                    break;
                case WHAT_FORGOT_PASSWORD_RESPONSE:
                    // A null payload is ignored, which leaves the progress bar visible.
                    if (msg.obj != null) {
                        handleForgotPasswordResponse((SyncMessage) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This method is called when user clicked on the
     * Forgot Password
     */
    private void onForgotPasswordDoneClicked(){
       // The same empty and format checks as validateLogin; only input that passes both sends the
       // request, and the dialog stays open on error.
       if (etForgotPasswordUserEmail.getText()==null || etForgotPasswordUserEmail.getText().toString().trim().isEmpty()){
           AppUtil.showErrorTextInputLayout(getString(R.string.email_mandatory),typefaceSpan,tilForgotPasswordUserEmail);
           tilForgotPasswordUserEmail.setFocusable(true);
           etForgotPasswordUserEmail.requestFocus();
       }else {
           if (!AppUtil.emailValidation(etForgotPasswordUserEmail.getText().toString())){
               AppUtil.showErrorTextInputLayout(getString(R.string.require_valid_email),typefaceSpan,tilForgotPasswordUserEmail);
               tilForgotPasswordUserEmail.setFocusable(true);
               etForgotPasswordUserEmail.requestFocus();
           }else {
               sendForgotPasswordLink();
           }
       }
    }

    /**
     * This method is called when user cancelled
     * the forgot Password dialog
     */
    private void onForgotPasswordCancelClicked(){
        // Only hides the dialog; the entered text and any error stay for the next time it is
        // shown.
        if (dialogForgetPassword!=null && dialogForgetPassword.isShowing()){
            dialogForgetPassword.dismiss();
        }
    }
    /**
     * Send a forgot password link to the User on
     * the registered e-mail id
     */
    private void sendForgotPasswordLink() {
        // The background looper is created on first use and then kept for later requests until
        // onDestroy.
        if (handlerThreadLooper == null) {
            initHandlerThreadLooper();
        }

        // The runnable itself travels as the message's obj.
        Message message=new Message();
        message.obj=runnableSendForgotPasswordLink;
        handlerThreadLooper.passMessageToHandler(message);

    }
    /**
     * This Method initialize the Handler thread
     * if it is already not initialized
     */
    private void initHandlerThreadLooper() {
        if (handlerThreadLooper == null) {
            // Fetched by this class's simple name, and started only when hasQuit reports that it
            // is not running.
            handlerThreadLooper = HandlerThreadLooper.getInstance(getClass().getSimpleName());
            if (handlerThreadLooper.hasQuit()) {
                handlerThreadLooper.start();
            }
        }
    }

    /**
     * This method is called when forgot password
     * request has been finished
     */
    private void handleForgotPasswordResponse(final SyncMessage syncMessage) {
        // Hidden first so that every outcome below ends the loading state.
        pbForgotPassword.setVisibility(View.GONE);
        // A failed request, a null result or an empty result all show the generic error inside the
        // dialog.
        if (!syncMessage.isSuccess() || syncMessage.getResult() == null || syncMessage.getResult().isEmpty()) {
            AppUtil.showErrorTextInputLayout(getString(R.string.something_went_wrong),typefaceSpan,tilForgotPasswordUserEmail);
        } else {
            String result = syncMessage.getResult();
            // Matched ignoring case, including the trailing space; on success the dialog closes
            // and the saved name and password are cleared.
            if (result.equalsIgnoreCase("Reset Password Email has been Sent ")) {
                dialogForgetPassword.dismiss();
                preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_NAME_KEY,null);
                preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY,null);
                AppUtil.showSnackBar(true,Typeface.createFromAsset(getAssets(),
                        "fonts/Montserrat-Regular.ttf"),getString(R.string.forgot_password_success),
                        findViewById(android.R.id.content),Snackbar.LENGTH_LONG);
            } else if (result.equalsIgnoreCase("User Doesnot exists")) {
                AppUtil.showErrorTextInputLayout(getString(R.string.forgot_password_not_registered),typefaceSpan,tilForgotPasswordUserEmail);
            }else {
                AppUtil.showErrorTextInputLayout(getString(R.string.something_went_wrong),typefaceSpan,tilForgotPasswordUserEmail);
            }
        }
    }

    private Runnable runnableSendForgotPasswordLink = new Runnable() {
        @Override
        public void run() {
            if (AppUtil.isNetworkAvailable(LoginActivity.this)) {
                AppUtil.hideSoftKeyboard(LoginActivity.this, dialogForgetPassword.getWindow());
                handler.sendEmptyMessage(WHAT_SHOW_PROGRESS_BAR);
                // A blocking call made on the background thread; the email is trimmed and appended
                // to the FORGOT_PASSWORD URL, and the reply goes back through handler as
                // WHAT_FORGOT_PASSWORD_RESPONSE.
                SyncMessage syncMessage = RetroFitHandler.getInstance().sendPostRequest(UrlConfigs.FORGOT_PASSWORD +
                        etForgotPasswordUserEmail.getText().toString().trim(), new Object());
                Message message = new Message();
                message.what = WHAT_FORGOT_PASSWORD_RESPONSE;
                message.obj = syncMessage;
                handler.sendMessage(message);
            } else {
                // This runs on the background looper; the snackbar is made on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkAlertSnackbar();
                    }
                });
            }
        }
    };

    /**
     * This Method shows snackbar if there is issue with the Internet
     */
    private void showNetworkAlertSnackbar() {
        // Reuses the snackbar field so the retry action can dismiss this exact snackbar.
        snackbar = AppUtil.showSnackBarWithAction(false,Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet),
                findViewById(android.R.id.content),Snackbar.LENGTH_INDEFINITE, getString(R.string.network_retry),
                new Runnable() {
                    @Override
                    public void run() {
                        // Retry skips the email checks and sends straight away with the text
                        // currently in the dialog.
                        snackbar.dismiss();
                        sendForgotPasswordLink();
                    }
                });
    }

    /**
     * This method is called when Activity
     * has been started for the first time
     * or backstack has already entries to
     * resume it.
     */
    private void resumeOrStartActivity() {
        // Reads boolean flags keyed by target activity simple names from the nested "BUNDLE_KEY"
        // bundle; the first true flag in the order below decides both the drawer position stored
        // in DataHandler and the screen. Example: a bundle where only the NewsletterActivity key
        // is true opens NewsletterActivity.
        Intent intent = null;
        if (getIntent().getExtras()!=null && getIntent().getExtras().getBundle("BUNDLE_KEY")!=null) {
            Bundle bundle=getIntent().getExtras().getBundle("BUNDLE_KEY");
            if (bundle.getBoolean(MyDoctorDetailsActivity.class.getSimpleName())) {
                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
                intent = MyDoctorDetailsActivity.getStartIntent(this, null);
            } else if (bundle.getBoolean(DoctorPhotoGalleryActivity.class.getSimpleName())) {
                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PHOTO_GALLERY_POSITION_NAV_DRAWER);
                intent = DoctorPhotoGalleryActivity.getStartIntent(this, null);
            }else if (bundle.getBoolean(AppointmentListActivity.class.getSimpleName())){
                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.APPOINTMENT_HISTORY_POSITION_NAV_DRAWER);
                intent = AppointmentListActivity.getStartIntent(this,null);

            } else if (bundle.getBoolean(BookAppointmentActivity.class.getSimpleName())) {
                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.BOOK_APPOINTMENT_POSITION_NAV_DRAWER);
                intent = BookAppointmentActivity.getStartIntent(this, null);
            } else if (bundle.getBoolean(NewsletterActivity.class.getSimpleName())) {
                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.NEWSLETTER_POSITION_NAV_DRAWER);
                intent = NewsletterActivity.getStartIntent(this, null);
            } else if (bundle.getBoolean(SettingsActivity.class.getSimpleName())) {
                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.SETTINGS_POSITION_NAV_DRAWER);
                intent = SettingsActivity.getStartIntent(this, null);
            } else {
                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
                intent = MyDoctorDetailsActivity.getStartIntent(this, null);
            }
        }else {
            DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
            intent = MyDoctorDetailsActivity.getStartIntent(this, null);
        }

        // CLEAR_TOP removes activities above an existing instance of the target from the back
        // stack; this activity itself is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        // Removing every callback and message stops a late forgot-password reply from reaching the
        // dialog views after the activity is gone, and quitting the looper ends its thread.
        super.onDestroy();
        dismissProgressBar();
        if (dialogForgetPassword != null) {
            dialogForgetPassword.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        if (handlerThreadLooper != null) {
            handlerThreadLooper.quitLooper();
        }
    }
}
