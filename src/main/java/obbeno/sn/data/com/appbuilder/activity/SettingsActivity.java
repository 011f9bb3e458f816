/*
 * Runs a settings screen with two parts: a language picker that switches the app locale and
 * refreshes the visible strings, and a change-password form that checks its input on the device
 * and then sends the request from a background looper thread. A flag in the start bundle, read
 * first in onCreate, picks the mode. When the flag is set, the drawer is locked, the language part
 * is hidden, and leaving the screen returns a result code to the caller. The background runnable
 * reports to the main thread by posting integer codes to a Handler, for progress, success and
 * mismatch. The stored password preference is checked against the current-password field and is
 * overwritten after a successful change.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;

import java.util.ArrayList;
import java.util.List;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.HandlerThreadLooper;
import obbeno.sn.data.com.appbuilder.util.LocaleManager;
import obbeno.sn.data.com.appbuilder.util.PreferenceHelper;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

/**
 * Serves as the click listener for both buttons. Any view id it does not handle is passed to the
 * parent's onClick.
 */
public class SettingsActivity extends NavDrawerActivity implements View.OnClickListener {

    private final String TAG = SettingsActivity.class.getSimpleName();

    private LinearLayout linLayPreferredLanguageContainer;
    private LinearLayout linLayChangePasswordContainer;

    private AppCompatTextView tvSettingsSelectLanguage;

    private AppCompatSpinner spinnerPreferredLanguage;

    private AppCompatButton btnPreferredLanguage;
    private AppCompatButton btnChangePassword;

    private TextInputLayout tilUserCurrentPassword;
    private TextInputLayout tilUserNewPassword;
    private TextInputLayout tilUserRepeatNewPassword;

    private TextInputEditText etUserCurrentPassword;
    private TextInputEditText etUserNewPassword;
    private TextInputEditText etUserRepeatNewPassword;

    private Snackbar snackbar;
    private ProgressDialog progressDialog;

    private HandlerThreadLooper handlerThreadLooper;

    /**
     * Stays false unless the start bundle sets CHANGE_PASSWORD_AFTER_FORGOT. It is read only in
     * getBundleData, so it keeps the value from the intent that created the activity.
     */
    private boolean changePasswordAfterForgot;

    /**
     * Created only when the password form is shown. Validation and the background runnable
     * therefore rely on initChangePasswordViews having taken its visible branch.
     */
    private PreferenceHelper preferenceHelper;

    /**
     * Codes the background runnable posts to handler. The values must stay distinct, because
     * handleMessage switches on them.
     */
    private final int WHAT_SHOW_PROGRESS = 1;
    private final int WHAT_HIDE_PROGRESS = 2;
    private final int WHAT_PASSWORD_CHANGED = 3;
    private final int WHAT_PASSWORD_MISMATCH_ERROR = 4;
    private final int WHAT_PROCEED_AFTER_SUCCESS = 5;

    public SettingsActivity() {
        //Empty Constructor.
    }


    /**
     * Wraps the caller's bundle under BUNDLE_KEY, the key getBundleData reads back. A null bundle
     * leaves the extra out, and getBundleData then keeps the normal settings mode.
     */
    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (bundle != null) {
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        AppLog.d(TAG, "onNewIntent");
        // Clears the three password fields again when the activity is reused. The mode flag is not
        // re-read here.
        initChangePasswordViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_settings, this);
        // Must run before setupToolbar and both init methods, because each of them branches on
        // changePasswordAfterForgot.
        getBundleData();
        setupToolbar();
        initPreferredLanguageViews();
        initChangePasswordViews();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY");
        if (bundle != null) {
            changePasswordAfterForgot = bundle.getBoolean("CHANGE_PASSWORD_AFTER_FORGOT");
            if (changePasswordAfterForgot) {
                // The drawer stays locked so the user can leave only by up or back, which report a
                // result. onChangePasswordEvent unlocks it again.
                lockDrawer();
            }
        }
    }

    private void setupToolbar() {
        if (changePasswordAfterForgot) {
            // In this mode the toolbar shows an up arrow, and tapping it cancels through
            // onChangePasswordEvent(false).
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangePasswordEvent(false);
                }
            });
            resetTitle(R.string.settings_change_password_heading);
        } else {
            resetTitle(R.string.settings);
        }
    }

    private void initPreferredLanguageViews() {
        linLayPreferredLanguageContainer = (LinearLayout) findViewById(R.id.linLayPreferredLanguageContainer);
        // In this mode the language widgets are never looked up and their fields stay null.
        // updateStringResources, which uses them, runs only from the language button, and that
        // button is wired only in this branch.
        if (!changePasswordAfterForgot) {
            tvSettingsSelectLanguage = (AppCompatTextView) findViewById(R.id.tvSettingsSelectLanguage);

            spinnerPreferredLanguage = (AppCompatSpinner) findViewById(R.id.spinnerPreferredLanguage);
            setUpPreferredLanguageSpinner();

            btnPreferredLanguage = (AppCompatButton) findViewById(R.id.btnPreferredLanguage);
            btnPreferredLanguage.setOnClickListener(this);
        } else {
            linLayPreferredLanguageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The order of the list must match the positions in setCurrentPreferredLanguage and the names
     * in getNewPreferredLanguage. For example, "Tamil" sits at position 5 and maps to code "ta".
     */
    private void setUpPreferredLanguageSpinner() {
        List<String> languagesList = new ArrayList<>();
        languagesList.add("English");
        languagesList.add("Gujarati");
        languagesList.add("Hindi");
        languagesList.add("Malayalam");
        languagesList.add("Marathi");
        languagesList.add("Tamil");
        languagesList.add("Telugu");
        ArrayAdapter<String> preferredLanguageAdapter = new ArrayAdapter<>(this,
                R.layout.layout_settings_language_selected_item, languagesList);
        preferredLanguageAdapter.setDropDownViewResource(R.layout.layout_doctor_location_dropdown_item);
        spinnerPreferredLanguage.setAdapter(preferredLanguageAdapter);

        setCurrentPreferredLanguage();
    }

    /**
     * Maps the stored locale code to a spinner position, for example "mr" to 4. A null, empty or
     * unlisted code leaves the spinner on its default first item, English.
     */
    private void setCurrentPreferredLanguage() {
        String currentPreferredLanguage = LocaleManager.getCurrentLocale(this);
        if (currentPreferredLanguage != null && !currentPreferredLanguage.isEmpty()) {
            if (currentPreferredLanguage.equalsIgnoreCase("en")) {
                spinnerPreferredLanguage.setSelection(0);
            } else if (currentPreferredLanguage.equalsIgnoreCase("gu")) {
                spinnerPreferredLanguage.setSelection(1);
            } else if (currentPreferredLanguage.equalsIgnoreCase("hi")) {
                spinnerPreferredLanguage.setSelection(2);
            } else if (currentPreferredLanguage.equalsIgnoreCase("ml")) {
                spinnerPreferredLanguage.setSelection(3);
            } else if (currentPreferredLanguage.equalsIgnoreCase("mr")) {
                spinnerPreferredLanguage.setSelection(4);
            } else if (currentPreferredLanguage.equalsIgnoreCase("ta")) {
                spinnerPreferredLanguage.setSelection(5);
            } else if (currentPreferredLanguage.equalsIgnoreCase("te")) {
                spinnerPreferredLanguage.setSelection(6);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChangePassword:
                // All three fields must pass before anything is sent. Only then are errors
                // cleared, the thread started and the request posted.
                if (validateChangePasswordData()) {
                    AppUtil.hideSoftKeyboard(this, getWindow());
                    setTextErrorToNull();
                    // Must come before makeCallForChangePassword, which uses handlerThreadLooper
                    // without a null check.
                    startBackgroundHandlerThread();
                    makeCallForChangePassword();
                }
                break;

            case R.id.btnPreferredLanguage:
                String preferredLanguage;
                String preferredLanguageCode;

                AppUtil.hideSoftKeyboard(this, getWindow());
                // The selected item is the English display name, and it is turned back into a
                // locale code on the next line.
                preferredLanguage = spinnerPreferredLanguage.getSelectedItem().toString();
                preferredLanguageCode = getNewPreferredLanguage(preferredLanguage);
                LocaleManager.setLocale(this, preferredLanguageCode);
                // Re-reads the text for the title, label, button and drawer items, so the new
                // language shows without restarting the activity.
                updateStringResources();

                // The English display name is put into the localized confirmation message.
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                        String.format(getString(R.string.preferred_language_updated),
                        preferredLanguage), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                break;

            default:
                super.onClick(view);
        }
    }

    /**
     * Returns an empty string for any name not in the list. The spinner holds only these seven
     * names, so onClick always gets a real code.
     */
    private String getNewPreferredLanguage(String preferredLanguage) {
        String preferredLanguageCode = "";
        if (preferredLanguage.equalsIgnoreCase("English")) {
            preferredLanguageCode = "en";
        } else if (preferredLanguage.equalsIgnoreCase("Gujarati")){
            preferredLanguageCode = "gu";
        } else if (preferredLanguage.equalsIgnoreCase("Hindi")) {
            preferredLanguageCode = "hi";
        } else if (preferredLanguage.equalsIgnoreCase("Malayalam")) {
            preferredLanguageCode = "ml";
        } else if (preferredLanguage.equalsIgnoreCase("Marathi")) {
            preferredLanguageCode = "mr";
        } else if (preferredLanguage.equalsIgnoreCase("Tamil")) {
            preferredLanguageCode = "ta";
        } else if (preferredLanguage.equalsIgnoreCase("Telugu")) {
            preferredLanguageCode = "te";
        }
        return preferredLanguageCode;
    }

    private void updateStringResources() {
        resetTitle(R.string.settings);
        tvSettingsSelectLanguage.setText(R.string.settings_select_language);
        btnPreferredLanguage.setText(R.string.set_language);

        setupNavItems();
        setDrawerListAdapter();
    }

    private void initChangePasswordViews() {
        linLayChangePasswordContainer = (LinearLayout) findViewById(R.id.linLayChangePasswordContainer);

        // The form is hidden only when no user is logged in and the activity is in normal mode. In
        // forgot-password mode it shows even with no logged-in user.
        if (DataHandler.getInstance().getLoginUser() == null && !changePasswordAfterForgot) {
            linLayChangePasswordContainer.setVisibility(View.GONE);
        } else {
            if (changePasswordAfterForgot) {
                // In forgot-password mode the toolbar title already names the task, so the inner
                // heading is hidden.
                findViewById(R.id.tvChangePasswordHeading).setVisibility(View.GONE);
            }
            preferenceHelper = new PreferenceHelper(this);
            linLayChangePasswordContainer.setVisibility(View.VISIBLE);
            tilUserCurrentPassword = (TextInputLayout) findViewById(R.id.tilUserCurrentPassword);
            tilUserNewPassword = (TextInputLayout) findViewById(R.id.tilUserNewPassword);
            tilUserRepeatNewPassword = (TextInputLayout) findViewById(R.id.tilUserRepeatNewPassword);

            etUserCurrentPassword = (TextInputEditText) findViewById(R.id.etUserCurrentPassword);
            etUserNewPassword = (TextInputEditText) findViewById(R.id.etUserNewPassword);
            etUserRepeatNewPassword = (TextInputEditText) findViewById(R.id.etUserRepeatNewPassword);
            etUserCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());
            etUserNewPassword.setTransformationMethod(new PasswordTransformationMethod());
            etUserRepeatNewPassword.setTransformationMethod(new PasswordTransformationMethod());

            // Clears any text left from an earlier visit, including on entry through onNewIntent.
            emptyPreviousPasswords();

            btnChangePassword = (AppCompatButton) findViewById(R.id.btnChangePassword);
            btnChangePassword.setOnClickListener(this);

            addListenersToEditText(etUserCurrentPassword, tilUserCurrentPassword);
            addListenersToEditText(etUserNewPassword, tilUserNewPassword);
            addListenersToEditText(etUserRepeatNewPassword, tilUserRepeatNewPassword);
        }
    }

    /**
     * Removes a shown error as soon as the user edits that field. Errors on the other fields stay.
     */
    private void addListenersToEditText(AppCompatEditText appCompatEditText, final TextInputLayout txtInputLayout) {
        appCompatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Empty Method.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Empty Method.
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (txtInputLayout.getError() != null) {
                    txtInputLayout.setError(null);
                }
            }
        });
    }

    /**
     * Checks the three fields in order and sets an error on every field that fails. Only the first
     * failing field gets focus, because isValid is still true only when that field is reached.
     * Comparisons between fields use untrimmed text. The check against the stored password trims
     * both sides.
     */
    private boolean validateChangePasswordData() {
        boolean isValid = true;

        if (etUserCurrentPassword.getText() != null && !etUserCurrentPassword.getText().toString().trim().isEmpty()) {
            // With no stored password, any non-blank current password passes here and only the
            // server judges it.
            if (preferenceHelper.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY) != null &&
                    !preferenceHelper.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY)
                            .trim().equals(etUserCurrentPassword.getText().toString().trim())) {
                tilUserCurrentPassword.setError(AppUtil.applyTypeface(getString(R.string.current_password_not_matched),
                        typefaceSpan));
                if (isValid) {
                    tilUserCurrentPassword.setFocusable(true);
                    etUserCurrentPassword.requestFocus();
                }
                isValid = false;
            }
        } else {
            tilUserCurrentPassword.setError(AppUtil.applyTypeface(getString(R.string.current_password_mandatory),
                    typefaceSpan));
            if (isValid) {
                tilUserCurrentPassword.setFocusable(true);
                etUserCurrentPassword.requestFocus();
            }
            isValid = false;
        }

        // The new password must be non-blank and differ from the current one. For example, current
        // "a1" with new "a1" sets the same-password error.
        if (etUserNewPassword.getText() != null && !etUserNewPassword.getText().toString().trim().isEmpty()) {
            if (etUserCurrentPassword.getText() != null && !etUserCurrentPassword.getText().toString().trim().isEmpty() &&
                    etUserCurrentPassword.getText().toString().equals(etUserNewPassword.getText().toString())) {
                tilUserNewPassword.setError(AppUtil.applyTypeface(getString(R.string.current_new_password_can_not_same),
                        typefaceSpan));
                if (isValid) {
                    tilUserNewPassword.setFocusable(true);
                    etUserNewPassword.requestFocus();
                }
                isValid = false;
            }
        } else {
            tilUserNewPassword.setError(AppUtil.applyTypeface(getString(R.string.new_password_mandatory),
                    typefaceSpan));
            if (isValid) {
                tilUserNewPassword.setFocusable(true);
                etUserNewPassword.requestFocus();
            }
            isValid = false;
        }

        // The repeat field gets the same-as-current check first. Only when it passes does it
        // compare the repeat with the new password.
        if (etUserRepeatNewPassword.getText() != null && !etUserRepeatNewPassword.getText().toString().trim().isEmpty()) {
            if (etUserCurrentPassword.getText() != null && !etUserCurrentPassword.getText().toString().trim().isEmpty() &&
                    etUserCurrentPassword.getText().toString().equals(etUserRepeatNewPassword.getText().toString())) {
                tilUserRepeatNewPassword.setError(AppUtil.applyTypeface(getString(R.string.current_new_password_can_not_same),
                        typefaceSpan));
                if (isValid) {
                    tilUserRepeatNewPassword.setFocusable(true);
                    etUserRepeatNewPassword.requestFocus();
                }
                isValid = false;
            } else if (etUserNewPassword.getText() != null &&
                    !etUserRepeatNewPassword.getText().toString().equals(etUserNewPassword.getText().toString())) {
                tilUserRepeatNewPassword.setError(AppUtil.applyTypeface(getString(R.string.password_does_not_match),
                        typefaceSpan));
                if (isValid) {
                    tilUserRepeatNewPassword.setFocusable(true);
                    etUserRepeatNewPassword.requestFocus();
                }
                isValid = false;
            }
        } else {
            tilUserRepeatNewPassword.setError(AppUtil.applyTypeface(getString(R.string.new_password_mandatory),
                    typefaceSpan));
            if (isValid) {
                tilUserRepeatNewPassword.setFocusable(true);
                etUserRepeatNewPassword.requestFocus();
            }
            isValid = false;
        }

        return isValid;
    }

    private void setTextErrorToNull() {
        tilUserCurrentPassword.setError(null);
        tilUserNewPassword.setError(null);
        tilUserRepeatNewPassword.setError(null);
    }

    private void emptyPreviousPasswords() {
        etUserCurrentPassword.setText("");
        etUserNewPassword.setText("");
        etUserRepeatNewPassword.setText("");

        etUserCurrentPassword.clearFocus();
        etUserNewPassword.clearFocus();
        etUserRepeatNewPassword.clearFocus();
    }

    /**
     * Gets the shared looper keyed by this class's simple name only on the first call. It starts
     * the looper only if it reports having quit, and later calls reuse the same instance.
     */
    private void startBackgroundHandlerThread() {
        if (handlerThreadLooper == null) {
            handlerThreadLooper = HandlerThreadLooper.getInstance(getClass().getSimpleName());
            if (handlerThreadLooper.hasQuit()) {
                handlerThreadLooper.start();
            }
        }
    }

    /**
     * Posts the runnable as the message object. The retry action calls this method again with the
     * same runnable.
     */
    private void makeCallForChangePassword() {
        Message message = new Message();
        message.obj = runnableChangePassword;
        handlerThreadLooper.passMessageToHandler(message);
    }

    /**
     * Runs on the looper thread and does the network call there. Progress, field clearing and the
     * mismatch error are sent to the main thread through handler codes.
     */
    private Runnable runnableChangePassword = new Runnable() {

        @Override
        public void run() {
            if (AppUtil.isNetworkAvailable(SettingsActivity.this)) {
                // Progress shows only after the network check passes. WHAT_HIDE_PROGRESS is then
                // sent on every outcome of this branch.
                handler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
                // Each password is one encoded path segment, so a slash, question mark or percent sign stays in it.
                SyncMessage syncMessage = RetroFitHandler.getInstance().sendPostRequestEncoded(
                        UrlConfigs.CHANGE_PASSWORD + Uri.encode(etUserCurrentPassword.getText().toString().trim()) + "/"
                                + Uri.encode(etUserNewPassword.getText().toString().trim()),
                        new Object());

                // A call counts as answered only if it succeeded and returned a non-empty body.
                // Anything else shows the failure snackbar.
                if (syncMessage.isSuccess() && syncMessage.getResult() != null && !syncMessage.getResult().isEmpty()) {
                    String result = syncMessage.getResult();
                    if (result != null && !result.isEmpty()) {
                        // Any body containing this phrase is treated as a wrong current password,
                        // before any JSON parsing is tried.
                        if (result.contains("password not matched")) {
                            handler.sendEmptyMessage(WHAT_PASSWORD_MISMATCH_ERROR);
                        } else {
                            try {
                                // Gson throws on malformed JSON, which the catch below turns into
                                // the failure snackbar. A body that parses to null takes the else
                                // branch with the same message.
                                Users user = new Gson().fromJson(result, Users.class);
                                if (user != null) {
                                    // Only a remembered login keeps the password, for the next start to log in with.
                                    preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY,
                                            preferenceHelper.getBooleanPreference("REMEMBER_ME", false) ? etUserNewPassword.getText().toString().trim() : null);
                                    // Sent after the preference is updated, so the saved value
                                    // already holds the new password when the fields are cleared.
                                    handler.sendEmptyMessage(WHAT_PASSWORD_CHANGED);
                                    AppUtil.showSnackBar(true,
                                            Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                                            getString(R.string.password_change_success),
                                            findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                                } else {
                                    AppUtil.showSnackBar(true,
                                            Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                                            getString(R.string.password_change_failure),
                                            findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtil.showSnackBar(true,
                                        Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                                        getString(R.string.password_change_failure),
                                        findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                            }
                        }
                    } else {
                        AppUtil.showSnackBar(true,
                                Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                                getString(R.string.password_change_failure),
                                findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                    }
                } else {
                    AppUtil.showSnackBar(true,
                            Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                            getString(R.string.password_change_failure),
                            findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                }

                // Sent after every response branch, including parse failures, so the dialog is
                // always dismissed.
                handler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
            } else {
                // Without a network, no progress dialog is shown. The user gets a retry snackbar
                // instead.
                showNetworkAlertSnackbar();
            }
        }
    };

    /**
     * The snackbar stays until acted on. The instance is stored so the retry action can dismiss it
     * before posting the request again. The runnable checks the network again on each retry.
     */
    private void showNetworkAlertSnackbar() {
        snackbar = AppUtil.showSnackBarWithAction(false,
                Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"),
                getString(R.string.no_internet),
                findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE,
                getString(R.string.network_retry), new Runnable() {
                    @Override
                    public void run() {
                        snackbar.dismiss();
                        makeCallForChangePassword();
                    }
                });
    }

    /**
     * Dismisses any earlier dialog first, so progressDialog always points at the one on screen.
     */
    private void showProgressDialog() {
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

    /**
     * Shows the server's mismatch answer with the same message and focus as the local check.
     */
    private void showPasswordMismatchError() {
        tilUserCurrentPassword.setError(AppUtil.applyTypeface(getString(R.string.current_password_not_matched),
                typefaceSpan));
        tilUserCurrentPassword.setFocusable(true);
        etUserCurrentPassword.requestFocus();
    }

    /**
     * Unlocks the drawer in both modes. Only forgot-password mode returns the creating intent with
     * RESULT_OK or RESULT_CANCELED and finishes, while normal mode stays on screen.
     */
    private void onChangePasswordEvent(boolean isSuccess) {
        unlockDrawer();
        if (changePasswordAfterForgot) {
            Intent data = getIntent();
            if (isSuccess) {
                setResult(Activity.RESULT_OK, data);
            } else {
                setResult(Activity.RESULT_CANCELED, data);
            }
            finish();
        }
    }

    /**
     * Built during construction on the main thread, so handleMessage runs on the main looper where
     * the views can be changed.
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

                case WHAT_PASSWORD_CHANGED:
                    emptyPreviousPasswords();
                    if (changePasswordAfterForgot) {
                        // Waits 1000 ms, so the success snackbar is visible before the activity
                        // finishes with RESULT_OK.
                        handler.sendEmptyMessageDelayed(WHAT_PROCEED_AFTER_SUCCESS, 1000);
                    }
                    break;

                case WHAT_PASSWORD_MISMATCH_ERROR:
                    showPasswordMismatchError();
                    break;

                case WHAT_PROCEED_AFTER_SUCCESS:
                    onChangePasswordEvent(true);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Quits the background looper and dismisses any open progress dialog, so neither outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerThreadLooper != null) {
            handlerThreadLooper.quitLooper();
        }
        hideProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // In forgot-password mode, back cancels through onChangePasswordEvent and returns
        // RESULT_CANCELED instead of the normal back navigation.
        if (changePasswordAfterForgot) {
            onChangePasswordEvent(false);
        } else {
            super.onBackPressed();
        }
    }
}
