/*
 * Runs a sign-up screen that collects a full name, email, mobile number and password, validates
 * them, and sends either a create-user or an update-user request, chosen by the IS_EDIT flag in
 * the launching bundle. onCreate reads that flag and wires the views. In edit mode it also
 * prefills the fields from the logged-in user held by DataHandler and locks the password fields.
 * The create button runs validateSignupFormData and then createUser, which builds a CreateUser or
 * EditUser and hands it to sendSignUpRequest. On a parsed Users response, the user and credentials
 * are stored, a login request is sent with the stored values, and a destination screen is opened
 * based on flags in the launching bundle. Failures show a snackbar whose retry action reruns
 * validation and the request.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.welvador.sf.retrofit.ApiCallback;
import com.welvador.sf.retrofit.RetroFitHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.AppConstants;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.CreateUser;
import obbeno.sn.data.com.appbuilder.models.EditUser;
import obbeno.sn.data.com.appbuilder.models.Roles;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.HandlerThreadLooper;
import obbeno.sn.data.com.appbuilder.util.INITParser;
import obbeno.sn.data.com.appbuilder.util.PreferenceHelper;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private final String TAG = SignupActivity.class.getSimpleName();

    private TextInputEditText etUserFullName;
    private TextInputEditText etUserEmail;
    private TextInputEditText etUserMobileNo;
    private TextInputEditText etUserPassword;
    private TextInputEditText etUserRepeatPassword;
    private TextInputLayout tilUserFullName;
    private TextInputLayout tilUserEmail;
    private TextInputLayout tilUserMobileNo;
    private TextInputLayout tilUserPassword;
    private TextInputLayout tilUserRepeatPassword;
    private AppCompatTextView tvSignUpHeading;
    private AppCompatCheckBox cbTermsAndConditions;
    private AppCompatButton btnCreateAccount;
    private AppCompatImageButton ibSignupBack;
    /**
     * Set only by getIntentExtra. It switches onCreate, validation, createUser and the request URL
     * between account creation and account editing.
     */
    private boolean isEdit = false;
    /**
     * Snapshot of DataHandler's logged-in user, taken in onCreate. In edit mode setData prefills
     * the form from it and createUser reads the user id from it, so it must be non-null there.
     */
    private Users currentUser;
    private PreferenceHelper preferenceHelper;
    /**
     * Raised when the terms link span is tapped, so onCheckedChanged can undo the checkbox toggle
     * caused by the same tap. It is reset in onResume.
     */
    private boolean isTermsAndConditionsClicked;
    /**
     * Built in initTypeface and wrapped around every field error message through
     * AppUtil.applyTypeface.
     */
    private CalligraphyTypefaceSpan typefaceSpan;
    /**
     * Message codes handled by the handler's switch near the end of the class.
     */
    private final int WHAT_SHOW_PROGRESS = 1;
    private final int WHAT_HIDE_PROGRESS = 2;
    private ProgressDialog progressDialog;
    private HandlerThreadLooper handlerThreadLooper;

    /**
     * Wraps the optional bundle under "BUNDLE_KEY". getIntentExtra and the login callback read the
     * same key. A null bundle leaves the extra out, which gives sign-up mode and the default
     * redirect to the doctor profile.
     */
    public static Intent getStartIntent(Context context, Bundle bundle){
        Intent intent = new Intent(context,SignupActivity.class);
        if(bundle != null){
            intent.putExtra("BUNDLE_KEY",bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        // Must run before the isEdit branch below, because it is the only place isEdit is set.
        getIntentExtra();

        initHandlerThreadLooper();

        // Read before setData, which dereferences it in edit mode.
        this.currentUser = DataHandler.getInstance().getLoginUser();

        tvSignUpHeading = (AppCompatTextView) findViewById(R.id.tvSignUpHeading);
        etUserFullName = (TextInputEditText) findViewById(R.id.etUserFullName);
        etUserEmail = (TextInputEditText) findViewById(R.id.etUserEmail);
        etUserMobileNo = (TextInputEditText) findViewById(R.id.etUserMobileNo);
        etUserPassword = (TextInputEditText) findViewById(R.id.etUserPassword);
        // Explicit masking, so the typed password is shown as dots whatever the layout declares.
        etUserPassword.setTransformationMethod(new PasswordTransformationMethod());
        etUserRepeatPassword = (TextInputEditText) findViewById(R.id.etUserRepeatPassword);
        etUserRepeatPassword.setTransformationMethod(new PasswordTransformationMethod());
        tilUserFullName = (TextInputLayout) findViewById(R.id.tilUserFullName);
        tilUserEmail = (TextInputLayout) findViewById(R.id.tilUserEmail);
        tilUserMobileNo = (TextInputLayout) findViewById(R.id.tilUserMobileNo);
        tilUserPassword = (TextInputLayout) findViewById(R.id.tilUserPassword);
        tilUserRepeatPassword = (TextInputLayout) findViewById(R.id.tilUserRepeatPassword);
        cbTermsAndConditions = (AppCompatCheckBox) findViewById(R.id.cbTermsAndConditions);
        cbTermsAndConditions.setOnCheckedChangeListener(this);
        // Needs cbTermsAndConditions assigned first, because the span is built from the checkbox's
        // current label text.
        setupTermsAndConditions();
        btnCreateAccount = (AppCompatButton) findViewById(R.id.btnCreateAccount);
        btnCreateAccount.setOnClickListener(this);
        ibSignupBack = (AppCompatImageButton) findViewById(R.id.ibSignupBack);
        ibSignupBack.setOnClickListener(this);

        // INVISIBLE keeps the checkbox's layout space, so the button does not shift. Validation
        // also skips the terms check when isEdit is true.
        if(isEdit){
            setData(currentUser);
            tvSignUpHeading.setText(R.string.edit_account_heading);
            btnCreateAccount.setText(R.string.update_your_account);
            cbTermsAndConditions.setVisibility(View.INVISIBLE);
        }

        // Each watcher clears its field's error as soon as the user edits that field, so a stale
        // message does not stay after a correction.
        addListenersToEditText(etUserFullName, tilUserFullName);
        addListenersToEditText(etUserEmail, tilUserEmail);
        addListenersToEditText(etUserMobileNo, tilUserMobileNo);
        addListenersToEditText(etUserPassword, tilUserPassword);
        addListenersToEditText(etUserRepeatPassword, tilUserRepeatPassword);

        // typefaceSpan is first needed when validation runs and preferenceHelper when the request
        // callback runs, so both are ready before any click can reach them.
        initTypeface();
        initPreferenceHelper();
    }

    /**
     * With no bundle, or a bundle without IS_EDIT, getBoolean returns false and the screen stays
     * in sign-up mode.
     */
    private void getIntentExtra(){
        Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY");
        if(bundle != null){
            isEdit = bundle.getBoolean("IS_EDIT");
        }
    }

    /**
     * Gets the looper instance registered under this class's simple name and starts it if it has
     * quit. onDestroy quits it again, so each new activity instance restarts it here.
     */
    private void initHandlerThreadLooper() {
        if (handlerThreadLooper == null) {
            handlerThreadLooper = HandlerThreadLooper.getInstance(getClass().getSimpleName());
            if (handlerThreadLooper.hasQuit()) {
                handlerThreadLooper.start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a flag left over from a link tap (for example, one that opened the PDF viewer),
        // so it cannot cancel the next real checkbox toggle.
        isTermsAndConditionsClicked = false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy fonts apply to the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation pair as the back button and the toolbar home button.
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar home arrow behaves like the back key, using the same exit animation.
            case android.R.id.home:
                super.onBackPressed();
                overridePendingTransition(R.anim.animation3, R.anim.animation4);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initPreferenceHelper(){
        preferenceHelper = new PreferenceHelper(this);
    }

    private void setupTermsAndConditions(){
        SpannableString spannableString = new SpannableString(cbTermsAndConditions.getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppLog.d(TAG,"Terms and Conditions clicked");
                isTermsAndConditionsClicked = true;
                openTermsAndConditionPdf();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        int termsIndex = spannableString.toString().indexOf(getString(R.string.terms));
        int conditionsLastIndex = spannableString.toString().indexOf(getString(R.string.conditions));
        AppLog.i(TAG,"Terms Index--->"+termsIndex+", conditionsLastIndex--->"+conditionsLastIndex);

        spannableString.setSpan(clickableSpan, termsIndex, conditionsLastIndex + getString(R.string.conditions).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cbTermsAndConditions.setText(spannableString);
        // LinkMovementMethod is what delivers taps to the ClickableSpan. Without it the label text
        // is inert and only the checkbox toggles.
        cbTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the colored background that would otherwise flash over
        // the link on tap.
        cbTermsAndConditions.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Copies the PDF first so the viewer intent has a file to open. A failure in the copy shows
     * the error snackbar, while problems launching the viewer are handled inside
     * fireIntentToOpenTermsAndConditionPdf.
     */
    private void openTermsAndConditionPdf(){
        try {
            copyTermsAndConditionPdf();
            fireIntentToOpenTermsAndConditionPdf();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.error_open_tnc), findViewById(android.R.id.content),Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Copies the bundled raw PDF into the app's external files directory, only when no file of
     * that name exists yet. An existing copy is reused as it is, even if the raw resource has
     * changed. Bytes are moved in 1024-byte chunks until read returns 0 or less, and any exception
     * is rethrown to openTermsAndConditionPdf.
     */
    private void copyTermsAndConditionPdf() throws Exception{

        File termsAndConditionsFile;

        termsAndConditionsFile = new File(getExternalFilesDir(null), "terms_and_conditions_medsy.pdf");

        if(termsAndConditionsFile.exists()){
            //RawFile pdf already exists in external storage
        } else {
            InputStream inputStream;
            FileOutputStream fileOutputStream;
            inputStream = getResources().openRawResource(R.raw.terms_and_conditions_medsy);

            fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(termsAndConditionsFile);
                byte[] buffer = new byte[1024];
                int length;
                while((length = inputStream.read(buffer))>0){
                    fileOutputStream.write(buffer, 0, length);
                }
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    //close input stream and fileoutput stream
                    inputStream.close();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void fireIntentToOpenTermsAndConditionPdf(){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = "application/pdf";

            File file = new File(getExternalFilesDir(null), "terms_and_conditions_medsy.pdf");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces the flags set so far, so on API 24 and later the intent
                // carries only the read-URI grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri pdfUri = FileProvider.getUriForFile(SignupActivity.this, "obbeno.sn.data.com.appbuilder.fileProvider", file);
                intent.setDataAndType(pdfUri, type);
            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            startActivity(intent);
        } catch(ActivityNotFoundException e){
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_app_installed), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        } catch(Exception e){
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.error_open_tnc), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Loads the same font asset used by the snackbars, so error texts match the rest of the
     * screen.
     */
    private void initTypeface(){
        Typeface typeface = TypefaceUtils.load(getAssets(),"fonts/Montserrat-Regular.ttf");
        typefaceSpan = new CalligraphyTypefaceSpan(typeface);
    }

    /**
     * Builds the full name from the parts that are non-null, non-empty and not the literal text
     * "null". Both parts give "first last", only a first name gives that name, and otherwise
     * lastName is shown as it is. Example: "Ana" with "null" gives "Ana". The username goes
     * through Html.fromHtml, so HTML entities in it are shown decoded.
     */
    private void setData(Users user){
        String firstName = user.getFirstname();
        String lastName = user.getLastname();
        if((firstName != null && !firstName.isEmpty() && !firstName.equalsIgnoreCase("null")) && (lastName != null && !lastName.isEmpty() && !lastName.equalsIgnoreCase("null"))){
            etUserFullName.setText(firstName+" "+lastName);
        } else if((firstName != null && !firstName.isEmpty() && !firstName.equalsIgnoreCase("null"))){
            etUserFullName.setText(firstName);
        } else {
            etUserFullName.setText(lastName);
        }
        etUserEmail.setText(Html.fromHtml(user.getUsername()));
        etUserMobileNo.setText(user.getTelephone());

        //show dummy password as a placeholder, the field cannot be edited here
        etUserPassword.setText("123456789");
        // Disabling the layouts stops the placeholder text from being edited or revealed through
        // the visibility toggle. The edit request never reads these fields.
        tilUserPassword.setEnabled(false);
        tilUserPassword.setClickable(false);
        tilUserPassword.setPasswordVisibilityToggleEnabled(false);

        //show dummy password as a placeholder, the field cannot be edited here
        etUserRepeatPassword.setText("123456789");
        tilUserRepeatPassword.setEnabled(false);
        tilUserRepeatPassword.setClickable(false);
        tilUserRepeatPassword.setPasswordVisibilityToggleEnabled(false);
    }

    /**
     * Only afterTextChanged does work here. It clears an error only when one is set, so ordinary
     * typing does not reset the layout.
     */
    private void addListenersToEditText(final AppCompatEditText appCompatEditText, final TextInputLayout txtInputLayout){
        appCompatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(txtInputLayout.getError() != null){
                    txtInputLayout.setError(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCreateAccount:
                if(validateSignupFormData()){
                    createUser();
                }
                break;

            case R.id.ibSignupBack:
                finish();
                overridePendingTransition(R.anim.animation3, R.anim.animation4);
                break;
        }
    }

    /**
     * Checks every field in one pass, so all failing fields show their errors together. Focus goes
     * to the first failing field only, because requestFocus runs only while result is still true.
     * Example: an empty email and a 9-digit mobile number show two errors, with focus on the email
     * field. Password and terms checks run only when not editing.
     */
    private boolean validateSignupFormData(){
        boolean result = true;
        // The first check, so on failure it always takes focus without testing result.
        if(etUserFullName.getText() == null || etUserFullName.getText().toString().trim().isEmpty()){
            tilUserFullName.setError(AppUtil.applyTypeface(getString(R.string.full_name_mandatory), typefaceSpan));
            tilUserFullName.setFocusable(true);
            etUserFullName.requestFocus();
            result = false;
        }

        if(etUserEmail.getText() == null || etUserEmail.getText().toString().trim().isEmpty()){
            tilUserEmail.setError(AppUtil.applyTypeface(getString(R.string.email_mandatory),typefaceSpan));
            if(result) {
                tilUserEmail.setFocusable(true);
                etUserEmail.requestFocus();
            }
            result = false;
        } else if(!AppUtil.emailValidation(etUserEmail.getText().toString())){
            tilUserEmail.setError(AppUtil.applyTypeface(getString(R.string.require_valid_email),typefaceSpan));
            if(result) {
                tilUserEmail.setFocusable(true);
                etUserEmail.requestFocus();
            }
            result = false;
        }

        if(etUserMobileNo.getText() == null || etUserMobileNo.getText().toString().trim().isEmpty()){
            tilUserMobileNo.setError(AppUtil.applyTypeface(getString(R.string.mobile_no_mandatory),typefaceSpan));
            if(result) {
                tilUserMobileNo.setFocusable(true);
                etUserMobileNo.requestFocus();
            }
            result = false;
        } else if(etUserMobileNo.getText().toString().length() != 10){
            tilUserMobileNo.setError(AppUtil.applyTypeface(getString(R.string.require_valid_phone_no),typefaceSpan));
            if(result) {
                tilUserMobileNo.setFocusable(true);
                etUserMobileNo.requestFocus();
            }
            result = false;
        }

        if(!isEdit) {
            if (etUserPassword.getText() == null || etUserPassword.getText().toString().trim().isEmpty()) {
                tilUserPassword.setError(AppUtil.applyTypeface(getString(R.string.password_mandatory), typefaceSpan));
                if (result) {
                    tilUserPassword.setFocusable(true);
                    etUserPassword.requestFocus();
                }
                result = false;
            }

            if (etUserRepeatPassword.getText() == null || etUserRepeatPassword.getText().toString().trim().isEmpty()) {
                tilUserRepeatPassword.setError(AppUtil.applyTypeface(getString(R.string.password_mandatory), typefaceSpan));
                if (result) {
                    tilUserRepeatPassword.setFocusable(true);
                    etUserRepeatPassword.requestFocus();
                }
                result = false;
            } else if (etUserPassword.getText() != null && !etUserRepeatPassword.getText().toString().equals(etUserPassword.getText().toString())) {
                tilUserRepeatPassword.setError(AppUtil.applyTypeface(getString(R.string.password_does_not_match), typefaceSpan));
                if (result) {
                    tilUserRepeatPassword.setFocusable(true);
                    etUserRepeatPassword.requestFocus();
                }
                result = false;
            }
        }

        if(!isEdit) {
            //validation for terms and conditions
            if (result) {
                if (!cbTermsAndConditions.isChecked()) {
                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.accept_medsy_tnc), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Splits the trimmed full name at its first space. "Mary Ann Smith" gives first name "Mary"
     * and last name "Ann Smith". With no inner space, the whole untrimmed text becomes the first
     * name and no last name is set. The email text serves as both username and email in both
     * request types.
     */
    private void createUser(){
        if(isEdit) {
            EditUser user = new EditUser();
            //set First Name And Last Name
            if (etUserFullName.getText().toString().trim().contains(" ")) {
                String name = etUserFullName.getText().toString().trim();
                String firstName = name.substring(0, name.indexOf(" "));
                String lastName = name.substring(name.indexOf(" ") + 1, name.length());
                user.setFirstname(firstName);
                user.setLastname(lastName);
            } else {
                user.setFirstname(etUserFullName.getText().toString());
            }

            user.setUsername(etUserEmail.getText().toString());
            user.setEmail(etUserEmail.getText().toString());
            user.setTelephone(etUserMobileNo.getText().toString());
            // The edit request takes the user id from the snapshot made in onCreate and the
            // personal details from DataHandler's current login user.
            user.setUserid(currentUser.getUserid());
            user.setDocPersonalDetails(DataHandler.getInstance().getLoginUser().getDocPersonalDetails());

            AppLog.d(TAG,"Edit user json--->"+new Gson().toJson(user));
            sendSignUpRequest(user);
        } else {
            CreateUser user = new CreateUser();
            //set First Name And Last Name
            if(etUserFullName.getText() != null && etUserFullName.getText().toString().trim().contains(" ")){
                String name = etUserFullName.getText().toString().trim();
                String firstName = name.substring(0, name.indexOf(" "));
                String lastName = name.substring(name.indexOf(" ")+1, name.length());
                user.setFirstname(firstName);
                user.setLastname(lastName);
            } else {
                user.setFirstname(etUserFullName.getText().toString());
            }

            user.setUsername(etUserEmail.getText().toString());
            user.setEmail(etUserEmail.getText().toString());
            user.setPassword(etUserPassword.getText().toString());
            user.setTelephone(etUserMobileNo.getText().toString());

            //set roles
            List<Roles> rolesList = new ArrayList<>();
            Roles role = new Roles();
            role.setRoleid(6L);
            rolesList.add(role);

            role = new Roles();
            role.setRoleid(101L);
            rolesList.add(role);

            user.setRoles(rolesList);


            // Requires DataHandler's doctor details to be loaded before sign-up, since its code is
            // copied into the request.
            user.setDocSPCode(DataHandler.getInstance().getDoctorDetails().getDocSPCode());

            //the request holds the password, so its json is not logged
            AppLog.d(TAG,"Create user request prepared");
            sendSignUpRequest(user);
        }
    }

    /**
     * Shows the blocking progress dialog and posts the request object to the update or create URL,
     * depending on isEdit. The callback maps the outcome to field errors, a follow-up login, or a
     * retry snackbar, and then hides the dialog.
     */
    private void sendSignUpRequest(final Object object){
        showProgressDialog();
        RetroFitHandler retroFitHandler = RetroFitHandler.getInstance();
        String urlType;
        if(isEdit) {
            UrlConfigs.Single.INSTANCE.getInstance();
            urlType = UrlConfigs.UPDATE_USER;
        } else {
            UrlConfigs.Single.INSTANCE.getInstance();
            urlType = UrlConfigs.CREATE_USER;
        }
        retroFitHandler.sendUserCreateRequest(urlType, object, new ApiCallback() {
            @Override
            public void onResult(Object result, int responseCode, boolean isSuccess) {
                if(isSuccess){
                    // A successful HTTP result can still carry a server message instead of a user.
                    // Known duplicate messages are matched by substring and shown on the related
                    // field, without a retry action.
                    Object object = INITParser.parseLoggedInUserResponse(result.toString());
                    if(object instanceof String && ((String) object).contains("Email already exists")){
                        tilUserEmail.setError(AppUtil.applyTypeface(getString(R.string.email_already_exists),typefaceSpan));
                    } else if(object instanceof String && ((String) object).contains("Mobile Number is already exists")){
                        tilUserMobileNo.setError(AppUtil.applyTypeface(getString(R.string.mobile_already_exists),typefaceSpan));
                    } else if(object instanceof Users){
                        Users user = (Users) object;
                        DataHandler.getInstance().setLoginUser(user);
                        // The email is always stored as the login name, but the password is stored
                        // only on creation. In edit mode the login below reuses whatever password
                        // was stored earlier.
                        preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_NAME_KEY,etUserEmail.getText().toString());
                        if(!isEdit) {
                            preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY, etUserPassword.getText().toString());
                            preferenceHelper.saveBooleanPreference("REMEMBER_ME",true);
                        }

                        //send login request
                        RetroFitHandler retroFitHandler = RetroFitHandler.getInstance();
                        UrlConfigs.Single.INSTANCE.getInstance();
                        // The login credentials are read back from preferences rather than from
                        // the form, so both modes go through the same stored values.
                        retroFitHandler.sendLoginRequest(UrlConfigs.LOGIN_URL, preferenceHelper.getStringPreference(PreferenceHelper.INVENTORY_NAME_KEY), preferenceHelper.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY), new ApiCallback() {
                            @Override
                            public void onResult(Object result, int responseCode, boolean isSuccess) {
                                if(isSuccess){
                                    Object object = INITParser.parseLoggedInUserResponse(result.toString());
                                    if(object instanceof Users) {
                                        Intent intent;
                                        //redirect to the screen the user came from, if any
                                        if (getIntent().getExtras() != null && getIntent().getExtras().getBundle("BUNDLE_KEY") != null) {
                                            Bundle bundle = getIntent().getExtras().getBundle("BUNDLE_KEY");
                                            if (bundle.getBoolean(MyDoctorDetailsActivity.class.getSimpleName())) {
                                                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
                                                intent = MyDoctorDetailsActivity.getStartIntent(SignupActivity.this, null);
                                            } else if (bundle.getBoolean(DoctorPhotoGalleryActivity.class.getSimpleName())) {
                                                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PHOTO_GALLERY_POSITION_NAV_DRAWER);
                                                intent = DoctorPhotoGalleryActivity.getStartIntent(SignupActivity.this, null);
                                            } else if (bundle.getBoolean(AppointmentListActivity.class.getSimpleName())) {
                                                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.APPOINTMENT_HISTORY_POSITION_NAV_DRAWER);
                                                intent = AppointmentListActivity.getStartIntent(SignupActivity.this, null);
                                            } else if (bundle.getBoolean(BookAppointmentActivity.class.getSimpleName())) {
                                                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.BOOK_APPOINTMENT_POSITION_NAV_DRAWER);
                                                intent = BookAppointmentActivity.getStartIntent(SignupActivity.this, null);
                                            } else if (bundle.getBoolean(NewsletterActivity.class.getSimpleName())) {
                                                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.NEWSLETTER_POSITION_NAV_DRAWER);
                                                intent = NewsletterActivity.getStartIntent(SignupActivity.this, null);
                                            } else if (bundle.getBoolean(SettingsActivity.class.getSimpleName())) {
                                                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.SETTINGS_POSITION_NAV_DRAWER);
                                                intent = SettingsActivity.getStartIntent(SignupActivity.this, null);
                                            } else {
                                                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
                                                intent = MyDoctorDetailsActivity.getStartIntent(SignupActivity.this, null);
                                            }
                                        } else {
                                            DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
                                            intent = MyDoctorDetailsActivity.getStartIntent(SignupActivity.this, null);
                                        }
                                        // CLEAR_TOP removes the activities above an existing
                                        // instance of the target, so returning from there does not
                                        // land back on this form.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.animation3, R.anim.animation4);
                                    } else {
                                        // A login response that does not parse to a user gets the
                                        // same generic retry snackbar as a failed request.
                                        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry), runnableRetrySignupRequest);
                                    }
                                } else {
                                    AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry), runnableRetrySignupRequest);
                                }
                            }
                        });

                    } else {
                        AppUtil.showSnackBarWithAction(false,Typeface.createFromAsset(getAssets(),"fonts/Montserrat-Regular.ttf"),getString(R.string.something_went_wrong),findViewById(android.R.id.content), Snackbar.LENGTH_SHORT,getString(R.string.network_retry),runnableRetrySignupRequest);
                    }
                } else {
                    // The server text is matched exactly. Any other failure text falls through to
                    // the generic message.
                    if(result != null && result.toString() != null && result.toString().equals("Network error, Please try again")) {
                        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.network_error), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry), runnableRetrySignupRequest);
                    } else if(result !=null && result.toString() != null && result.toString().equals("Service Temporarily Unavailable")) {
                        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.service_temporary_unavailable), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry), runnableRetrySignupRequest);
                    } else {
                        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.something_went_wrong), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT, getString(R.string.network_retry), runnableRetrySignupRequest);
                    }
                }
                // Reached on every branch of the outer callback, but the login request above is
                // asynchronous, so the dialog is hidden before its result arrives. The handler was
                // created on the thread that built the activity, so the dismissal runs on that
                // thread's looper.
                handler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A tap on the link span also toggles the checkbox. When the span has raised the flag, the
        // flag is lowered first and the toggle is reversed. setChecked fires this listener again,
        // and because the flag is already false, that second call does nothing. This relies on the
        // span's onClick setting the flag before the checkbox reports its change.
        AppLog.d(TAG,"Terms and Conditions clicked: isChecked--->"+isChecked);
        if(isTermsAndConditionsClicked){
            isTermsAndConditionsClicked = false;
            cbTermsAndConditions.setChecked(!isChecked);
        }
    }

    /**
     * Retry action for every error snackbar. With a network connection it revalidates the current
     * form and sends a fresh request. Without one it shows an indefinite snackbar whose action is
     * this same runnable, so retries can repeat until the network is back.
     */
    private Runnable runnableRetrySignupRequest = new Runnable() {
        @Override
        public void run() {
            if (AppUtil.isNetworkAvailable(SignupActivity.this)) {
                if (validateSignupFormData()) {
                    createUser();
                }
            } else {
                showRetrySignupRequestSnackbar();
            }
        }
    };

    private void showRetrySignupRequestSnackbar() {
        AppUtil.showSnackBarWithAction(false, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_internet), findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE, getString(R.string.network_retry), runnableRetrySignupRequest);
    }

    /**
     * Dismisses any dialog still showing before creating a new one, so repeated requests do not
     * stack dialogs. The dialog is non-cancelable, so the user cannot dismiss it while the request
     * is pending.
     */
    private void showProgressDialog() {
        dismissProgressBar();
        progressDialog = new ProgressDialog(this);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the activity. Only WHAT_HIDE_PROGRESS is sent in this class.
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
                    dismissProgressBar();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here prevents the dialog's window from outliving the destroyed activity. The
        // looper started in initHandlerThreadLooper is then quit.
        dismissProgressBar();
        if (handlerThreadLooper != null) {
            handlerThreadLooper.quitLooper();
        }
    }
}
