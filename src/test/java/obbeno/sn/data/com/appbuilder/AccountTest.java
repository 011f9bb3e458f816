/*
 * Drives the account screens end to end under Robolectric. Each test launches activities through
 * AppHost, fills fields and clicks as a user would. It then checks which screen the app started,
 * what PreferenceHelper and the DataHandler singleton now hold, and what the server accepts
 * through AppHost.login. The started helpers poll AppHost's queue of started activities, and
 * waitFor polls for asynchronous results such as snackbars. Server mail is read from standard
 * output, which setUp copies into a buffer that temporaryPassword searches.
 */
package obbeno.sn.data.com.appbuilder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import obbeno.sn.data.com.appbuilder.activity.LoginActivity;
import obbeno.sn.data.com.appbuilder.activity.LoginSignUpActivity;
import obbeno.sn.data.com.appbuilder.activity.MyDoctorDetailsActivity;
import obbeno.sn.data.com.appbuilder.activity.SettingsActivity;
import obbeno.sn.data.com.appbuilder.activity.SignupActivity;
import obbeno.sn.data.com.appbuilder.activity.SplashActivity;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Roles;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.PreferenceHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, forgot password, sign up, edit account and settings, through the app's screens against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The System.out in place before setUp. tearDown puts it back, and the tee writes every byte
     * through to it meanwhile.
     */
    private PrintStream stdout;
    /**
     * Language before the test. tearDown restores it, and the language test uses it to simulate a
     * fresh start.
     */
    private Locale deviceLocale;
    /**
     * Copy of everything printed during the test, searched by temporaryPassword for the server's
     * mail. Writes and reads both lock on this object.
     */
    private final ByteArrayOutputStream mail = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // AppHost.fresh runs before the locale and output stream are saved, so what is saved is
        // the state each test begins from.
        AppHost.fresh();
        deviceLocale = Locale.getDefault();
        stdout = System.out;
        // Each byte goes to the real output first and then to the buffer, so console logs still
        // appear. Autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                // Same lock as in temporaryPassword, so a read never sees the buffer in the middle
                // of a write.
                synchronized (mail) {
                    mail.write(b);
                }
            }
        }, true));
    }

    @After
    public void tearDown() {
        // Output is restored first so later tests and the runner don't keep writing into this
        // test's buffer.
        System.setOut(stdout);
        // Undoes a language switch on the application resources and the default locale. The stored
        // language preference is not touched.
        setLanguage(deviceLocale);
    }

    @Test
    public void guestLogsInFromSettingsAndComesBackToIt() throws Exception {
        // A null bundle opens settings as a guest, where the change password section is hidden.
        SettingsActivity settings = AppHost.launch(SettingsActivity.getStartIntent(app(), null));
        assertEquals(View.GONE, settings.findViewById(R.id.linLayChangePasswordContainer).getVisibility());
        // As a guest, the profile row leads to the login-or-sign-up choice screen.
        settings.findViewById(R.id.linLayUserProfileRoot).performClick();
        LoginSignUpActivity choice = AppHost.launch(started(LoginSignUpActivity.class));
        choice.findViewById(R.id.btnLoginSignUpLogin).performClick();
        LoginActivity login = AppHost.launch(started(LoginActivity.class));
        type(login, R.id.etUserEmail, "patient@example.com");
        type(login, R.id.etUserPassword, "patient123");
        // Ticks remember me, which is why the name and password are expected in preferences
        // afterwards.
        login.findViewById(R.id.cbRememberMe).performClick();
        login.findViewById(R.id.btnLogin).performClick();

        // Started from settings, the login returns to SettingsActivity rather than to the doctor
        // profile.
        Intent next = started(SettingsActivity.class);
        Users user = DataHandler.getInstance().getLoginUser();
        assertEquals(2, user.getUserid());
        // Drawer position 6 goes with returning to settings, as position 1 goes with the doctor
        // profile in the next test.
        assertEquals(6, DataHandler.getInstance().getCurrentDrawerItemPosition());
        PreferenceHelper prefs = new PreferenceHelper(login);
        assertTrue(prefs.getBooleanPreference("REMEMBER_ME", false));
        assertEquals("patient@example.com", prefs.getStringPreference(PreferenceHelper.INVENTORY_NAME_KEY));
        assertEquals("patient123", prefs.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY));
        // Relaunched with the same intent after login, settings now shows the change password
        // section.
        settings = AppHost.launch(next);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linLayChangePasswordContainer).getVisibility());
    }

    @Test
    public void loginChecksItsFieldsAndRefusesWrongPasswordsAndNonPatients() throws Exception {
        LoginActivity login = AppHost.launch(LoginActivity.getStartIntent(app(), null));
        // Clicking login with both fields empty sets both mandatory errors at once.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(text(R.string.email_mandatory), error(login, R.id.tilUserEmail));
        assertEquals(text(R.string.password_mandatory), error(login, R.id.tilUserPassword));
        type(login, R.id.etUserEmail, "patient@example");
        // Editing the field clears its error straight away, before any click. The address without
        // a domain suffix is then rejected as invalid on the next click.
        assertNull(error(login, R.id.tilUserEmail));
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(text(R.string.require_valid_email), error(login, R.id.tilUserEmail));

        // A wrong password and a doctor's account (no patient role 6) are both refused.
        for (String[] account : new String[][]{{"patient@example.com", "wrong"}, {"doctor@example.com", "doctor123"}}) {
            // A fresh login screen for each account, so no text or error carries over between the
            // two cases.
            final LoginActivity refused = AppHost.launch(LoginActivity.getStartIntent(app(), null));
            type(refused, R.id.etUserEmail, account[0]);
            type(refused, R.id.etUserPassword, account[1]);
            refused.findViewById(R.id.btnLogin).performClick();
            // The refusal is a snackbar shown once the server answers, so it is polled for rather
            // than asserted at once.
            AppHost.waitFor("refusal", () -> snackbars(refused).contains(text(R.string.enter_valid_username_password)));
            assertNull(DataHandler.getInstance().getLoginUser());
            // A refused login stores no password.
            assertNull(new PreferenceHelper(refused).getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY));
        }

        // Without a caller's bundle the doctor profile opens; without remember me the next start logs in no one.
        login = AppHost.launch(LoginActivity.getStartIntent(app(), null));
        // A second patient logs in with no remember me and no caller bundle.
        type(login, R.id.etUserEmail, "ben@example.com");
        type(login, R.id.etUserPassword, "patient456");
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = started(MyDoctorDetailsActivity.class);
        // The profile intent carries CLEAR_TOP. Drawer position 1 and user id 3 tell where the app
        // went and who is logged in.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, DataHandler.getInstance().getCurrentDrawerItemPosition());
        assertEquals(3, DataHandler.getInstance().getLoginUser().getUserid());
        // With true as the default, this check fails if the flag is missing rather than stored as
        // false.
        assertFalse(new PreferenceHelper(login).getBooleanPreference("REMEMBER_ME", true));
        assertNull("a password not to be remembered is not kept", new PreferenceHelper(login).getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY));
    }

    @Test
    public void forgottenPasswordIsMailedAndChangedAtTheNextLogin() throws Exception {
        LoginActivity login = AppHost.launch(LoginActivity.getStartIntent(app(), null));
        login.findViewById(R.id.tvForgotYourPassword).performClick();
        // ShadowDialog records the dialog most recently shown, which is the forgot-password dialog
        // just opened.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etForgotPasswordUserEmail)).setText("patient@example.com");
        dialog.findViewById(R.id.btnForgotPasswordDone).performClick();
        // Success shows a snackbar on the login screen and dismisses the dialog.
        AppHost.waitFor("mail", () -> snackbars(login).contains(text(R.string.forgot_password_success)));
        assertFalse(dialog.isShowing());
        // Read from the mail the server printed, then used below as the login password.
        String temporary = temporaryPassword("patient@example.com");

        type(login, R.id.etUserEmail, "patient@example.com");
        type(login, R.id.etUserPassword, temporary);
        login.findViewById(R.id.btnLogin).performClick();
        // A temporary password routes the login to settings to force a change, not to the profile.
        Intent change = started(SettingsActivity.class);
        SettingsActivity settings = AppHost.launch(change);
        // In this forced-change mode the language section is hidden and the change password
        // section shows.
        assertEquals(View.GONE, settings.findViewById(R.id.linLayPreferredLanguageContainer).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linLayChangePasswordContainer).getVisibility());
        type(settings, R.id.etUserCurrentPassword, temporary);
        type(settings, R.id.etUserNewPassword, "fresh123");
        type(settings, R.id.etUserRepeatNewPassword, "fresh123");
        settings.findViewById(R.id.btnChangePassword).performClick();
        // A successful forced change finishes settings, polled for because the change is
        // asynchronous.
        AppHost.waitFor("change", settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Robolectric does not deliver the result by itself, so it is handed to the login screen,
        // which then opens the profile.
        shadowOf(login).receiveResult(change, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        started(MyDoctorDetailsActivity.class);
        PreferenceHelper prefs = new PreferenceHelper(login);
        assertEquals("patient@example.com", prefs.getStringPreference(PreferenceHelper.INVENTORY_NAME_KEY));
        // Remember me was never ticked, so the name is kept but the new password is not.
        assertNull("without remember me the new password is not kept", prefs.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY));
        // A server login with the new password shows the forget-password flag cleared.
        assertFalse(AppHost.login("patient@example.com", "fresh123").isForgetPasswordFlag());
    }

    @Test
    public void forgotPasswordDialogChecksTheEmailAndACancelledChangeLogsOut() throws Exception {
        LoginActivity login = AppHost.launch(LoginActivity.getStartIntent(app(), null));
        login.findViewById(R.id.tvForgotYourPassword).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final TextInputLayout field = (TextInputLayout) dialog.findViewById(R.id.tilForgotPasswordUserEmail);
        EditText email = (EditText) dialog.findViewById(R.id.etForgotPasswordUserEmail);
        dialog.findViewById(R.id.btnForgotPasswordDone).performClick();
        // getError returns a CharSequence. String.valueOf turns it into text, or into "null" when
        // there is no error.
        assertEquals(text(R.string.email_mandatory), String.valueOf(field.getError()));
        // Nothing follows the @, so the format check fails before anything is sent.
        email.setText("nobody@");
        dialog.findViewById(R.id.btnForgotPasswordDone).performClick();
        assertEquals(text(R.string.require_valid_email), String.valueOf(field.getError()));
        email.setText("nobody@example.com");
        dialog.findViewById(R.id.btnForgotPasswordDone).performClick();
        // A well-formed but unknown address is refused by the server. The error arrives
        // asynchronously and the dialog stays open.
        AppHost.waitFor("not registered", () -> text(R.string.forgot_password_not_registered).equals(String.valueOf(field.getError())));
        assertTrue(dialog.isShowing());
        email.setText("ben@example.com");
        dialog.findViewById(R.id.btnForgotPasswordDone).performClick();
        // A registered address closes the dialog once the mail is sent.
        AppHost.waitFor("mail", () -> !dialog.isShowing());

        // Leaving the change screen without changing logs the user out again.
        type(login, R.id.etUserEmail, "ben@example.com");
        // Logs in with the mailed password and remember me ticked, so the logout below has a
        // stored flag to clear.
        type(login, R.id.etUserPassword, temporaryPassword("ben@example.com"));
        login.findViewById(R.id.cbRememberMe).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        Intent change = started(SettingsActivity.class);
        SettingsActivity settings = AppHost.launch(change);
        // Leaving the forced change with back finishes settings with RESULT_CANCELED.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // Delivering the cancel to the login screen logs out. There is no current user, remember
        // me is off, the password field is emptied and no screen is started.
        shadowOf(login).receiveResult(change, Activity.RESULT_CANCELED, shadowOf(settings).getResultIntent());
        assertNull(DataHandler.getInstance().getLoginUser());
        assertFalse(new PreferenceHelper(login).getBooleanPreference("REMEMBER_ME", true));
        assertEquals("", value(login, R.id.etUserPassword));
        // The started helper drained the queue up to the settings intent, so null here means
        // nothing was started after it.
        assertNull(AppHost.nextStartedActivity());
    }

    @Test
    public void guestSignsUpFromTheDoctorProfile() throws Exception {
        // Starts on the doctor profile as a guest. Its header row leads to the choice screen.
        MyDoctorDetailsActivity profile = AppHost.openProfile();
        profile.findViewById(R.id.linLayUserProfileRoot).performClick();
        LoginSignUpActivity choice = AppHost.launch(started(LoginSignUpActivity.class));
        choice.findViewById(R.id.btnLoginSignUpRegister).performClick();
        SignupActivity signup = AppHost.launch(started(SignupActivity.class));
        type(signup, R.id.etUserFullName, "Nora Lind");
        type(signup, R.id.etUserEmail, "nora@example.com");
        type(signup, R.id.etUserMobileNo, "5550003003");
        type(signup, R.id.etUserPassword, "secret12");
        type(signup, R.id.etUserRepeatPassword, "secret12");
        signup.findViewById(R.id.cbTermsAndConditions).performClick();
        // Creating the account logs the user in straight away and returns to the profile.
        signup.findViewById(R.id.btnCreateAccount).performClick();

        started(MyDoctorDetailsActivity.class);
        PreferenceHelper prefs = new PreferenceHelper(signup);
        // A new account is remembered without the user ticking anything: the flag is set and the
        // password stored.
        assertTrue(prefs.getBooleanPreference("REMEMBER_ME", false));
        assertEquals("secret12", prefs.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY));
        // Checked twice: on the locally held user and on a fresh server login with the new
        // credentials.
        for (Users user : new Users[]{DataHandler.getInstance().getLoginUser(), AppHost.login("nora@example.com", "secret12")}) {
            // The full name is split at the space into first and last name.
            assertEquals("Nora", user.getFirstname());
            assertEquals("Lind", user.getLastname());
            assertEquals("5550003003", user.getTelephone());
            assertEquals("SP1001", user.getDocSPCode());
            // Role ids come back in any order, so they are sorted before comparing with 6 and 101.
            assertEquals(Arrays.asList(6L, 101L), user.getRoles().stream().map(Roles::getRoleid).sorted().collect(Collectors.toList()));
        }
    }

    @Test
    public void signupChecksEveryFieldAndPutsTakenEmailOrMobileOnItsField() throws Exception {
        AppHost.openProfile();
        final SignupActivity signup = AppHost.launch(SignupActivity.getStartIntent(app(), null));
        // With everything empty, all five fields get a mandatory error. Both password fields share
        // the same message.
        signup.findViewById(R.id.btnCreateAccount).performClick();
        assertEquals(text(R.string.full_name_mandatory), error(signup, R.id.tilUserFullName));
        assertEquals(text(R.string.email_mandatory), error(signup, R.id.tilUserEmail));
        assertEquals(text(R.string.mobile_no_mandatory), error(signup, R.id.tilUserMobileNo));
        assertEquals(text(R.string.password_mandatory), error(signup, R.id.tilUserPassword));
        assertEquals(text(R.string.password_mandatory), error(signup, R.id.tilUserRepeatPassword));

        type(signup, R.id.etUserFullName, "Nora");
        type(signup, R.id.etUserEmail, "nora@example");
        // Nine digits, one short of the ten in a valid number such as 5550003003, so the phone
        // format error is set.
        type(signup, R.id.etUserMobileNo, "555000300");
        type(signup, R.id.etUserPassword, "secret12");
        // A differing repeat puts the mismatch error on the repeat field only, not on the first
        // password.
        type(signup, R.id.etUserRepeatPassword, "secret13");
        signup.findViewById(R.id.btnCreateAccount).performClick();
        // A single-word name passes, so only format and match errors remain.
        assertNull(error(signup, R.id.tilUserFullName));
        assertEquals(text(R.string.require_valid_email), error(signup, R.id.tilUserEmail));
        assertEquals(text(R.string.require_valid_phone_no), error(signup, R.id.tilUserMobileNo));
        assertNull(error(signup, R.id.tilUserPassword));
        assertEquals(text(R.string.password_does_not_match), error(signup, R.id.tilUserRepeatPassword));

        // A valid form without the terms accepted is not sent.
        type(signup, R.id.etUserEmail, "ben@example.com");
        type(signup, R.id.etUserMobileNo, "5550003003");
        type(signup, R.id.etUserRepeatPassword, "secret12");
        signup.findViewById(R.id.btnCreateAccount).performClick();
        // With every field valid but the terms unticked, the form is not sent and a snackbar asks
        // for them. The email error is gone now that the address is valid.
        AppHost.waitFor("terms", () -> snackbars(signup).contains(text(R.string.accept_medsy_tnc)));
        assertNull(error(signup, R.id.tilUserEmail));

        signup.findViewById(R.id.cbTermsAndConditions).performClick();
        signup.findViewById(R.id.btnCreateAccount).performClick();
        // A registered email comes back from the server as an error on the email field.
        AppHost.waitFor("taken email", () -> text(R.string.email_already_exists).equals(error(signup, R.id.tilUserEmail)));
        type(signup, R.id.etUserEmail, "nora@example.com");
        // This number is already taken, so the mobile field gets the error and the email error is
        // cleared.
        type(signup, R.id.etUserMobileNo, "5550002002");
        signup.findViewById(R.id.btnCreateAccount).performClick();
        AppHost.waitFor("taken mobile", () -> text(R.string.mobile_already_exists).equals(error(signup, R.id.tilUserMobileNo)));
        assertNull(error(signup, R.id.tilUserEmail));
        assertNull(DataHandler.getInstance().getLoginUser());
        // A 0 ms wait still runs one pass of the do-while, confirming no profile intent was
        // queued.
        assertNull(started(MyDoctorDetailsActivity.class, 0));
    }

    @Test
    public void termsLinkCopiesThePdfAndAsksToViewItThroughTheFileProvider() throws Exception {
        SignupActivity signup = AppHost.launch(SignupActivity.getStartIntent(app(), null));
        CheckBox terms = (CheckBox) signup.findViewById(R.id.cbTermsAndConditions);
        Layout layout = terms.getLayout();
        // Aims at the second character of the terms text in the checkbox label, to land inside the
        // linked span rather than on its edge. If the text were absent, indexOf gives -1 and the
        // offset becomes 0.
        int offset = terms.getText().toString().indexOf(text(R.string.terms)) + 1;
        int line = layout.getLineForOffset(offset);
        // Layout coordinates are relative to the text, so the total padding is added to get view
        // coordinates. y is the middle of that line.
        float x = terms.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = terms.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A down at time 0 and an up at 50 ms form a tap on that point.
        terms.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        terms.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the app time to copy the file and start the viewer.
        AppHost.pass(100);

        Intent view = AppHost.nextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer can read the file only through the granted read permission on the content
        // URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] pdf = read(signup.getResources().openRawResource(R.raw.terms_and_conditions_medsy));
        // The raw PDF must be copied byte for byte into the app's external files directory, and
        // read back the same through the content URI.
        assertArrayEquals(pdf, Files.readAllBytes(new File(signup.getExternalFilesDir(null), "terms_and_conditions_medsy.pdf").toPath()));
        assertArrayEquals(pdf, read(signup.getContentResolver().openInputStream(view.getData())));
    }

    @Test
    public void loggedInUserEditsTheAccountFromTheDrawerHeader() throws Exception {
        // A null caller, so logIn expects the doctor profile.
        MyDoctorDetailsActivity profile = AppHost.launch(logIn("patient@example.com", "patient123", null));
        profile.findViewById(R.id.linLayUserProfileRoot).performClick();
        // When signed in, the same header row opens the signup screen in edit mode instead of the
        // choice screen.
        final SignupActivity edit = AppHost.launch(started(SignupActivity.class));
        assertEquals(text(R.string.edit_account_heading), value(edit, R.id.tvSignUpHeading));
        assertEquals("Paula Smith", value(edit, R.id.etUserFullName));
        assertEquals("patient@example.com", value(edit, R.id.etUserEmail));
        assertEquals("5550002001", value(edit, R.id.etUserMobileNo));
        // Password fields are disabled here. The terms box is hidden but keeps its space
        // (INVISIBLE, not GONE).
        assertFalse(edit.findViewById(R.id.tilUserPassword).isEnabled());
        assertFalse(edit.findViewById(R.id.tilUserRepeatPassword).isEnabled());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.cbTermsAndConditions).getVisibility());

        // Changes name, email and mobile. The password stays patient123, which the server login
        // below relies on.
        type(edit, R.id.etUserFullName, "Paula Jones");
        type(edit, R.id.etUserEmail, "paula@example.com");
        type(edit, R.id.etUserMobileNo, "5550002999");
        edit.findViewById(R.id.btnCreateAccount).performClick();
        started(MyDoctorDetailsActivity.class);
        // Checks both the local user and a server login with the new email and unchanged password.
        for (Users user : new Users[]{DataHandler.getInstance().getLoginUser(), AppHost.login("paula@example.com", "patient123")}) {
            assertEquals("Jones", user.getLastname());
            assertEquals("paula@example.com", user.getUsername());
            assertEquals("5550002999", user.getTelephone());
        }
    }

    @Test
    public void chosenLanguageIsAppliedAndKeptForTheNextStart() throws Exception {
        final SettingsActivity settings = AppHost.launch(SettingsActivity.getStartIntent(app(), null));
        ((Spinner) settings.findViewById(R.id.spinnerPreferredLanguage)).setSelection(2);
        // Spinner item 2 is Hindi. Applying it must switch both the activity and the application
        // resources to "hi".
        settings.findViewById(R.id.btnPreferredLanguage).performClick();
        assertEquals("hi", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals("hi", app().getResources().getConfiguration().locale.getLanguage());
        // The snackbar text is a format string filled with the language's display name.
        AppHost.waitFor("snackbar", () -> snackbars(settings).contains(String.format(text(R.string.preferred_language_updated), "Hindi")));

        // The next start begins in the device's language and applies the kept one.
        setLanguage(deviceLocale);
        // setLanguage restores the device language on the application only and leaves the stored
        // preference, as a new start would find it. The check assumes the device language is
        // English.
        assertEquals("en", app().getResources().getConfiguration().locale.getLanguage());
        AppHost.launch(new Intent(app(), SplashActivity.class));
        // Splash applies the kept language before moving on, so waiting for its next screen makes
        // sure that has happened.
        AppHost.waitFor("next screen", () -> AppHost.nextStartedActivity() != null);
        assertEquals("hi", app().getResources().getConfiguration().locale.getLanguage());
        assertEquals("hi", Locale.getDefault().getLanguage());
        SettingsActivity again = AppHost.launch(SettingsActivity.getStartIntent(app(), null));
        // The spinner preselects the language now in effect.
        assertEquals("Hindi", ((Spinner) again.findViewById(R.id.spinnerPreferredLanguage)).getSelectedItem());
    }

    @Test
    public void changePasswordChecksTheFieldsAndUpdatesServerAndStoredCredentials() throws Exception {
        Bundle caller = new Bundle();
        // A bundle with SettingsActivity's simple name set true makes the login return to
        // settings, which logIn then expects.
        caller.putBoolean(SettingsActivity.class.getSimpleName(), true);
        final SettingsActivity settings = AppHost.launch(logIn("patient@example.com", "patient123", caller));
        settings.findViewById(R.id.btnChangePassword).performClick();
        // With all three fields empty, the current field gets its own mandatory message and both
        // new fields share another.
        assertEquals(text(R.string.current_password_mandatory), error(settings, R.id.tilUserCurrentPassword));
        assertEquals(text(R.string.new_password_mandatory), error(settings, R.id.tilUserNewPassword));
        assertEquals(text(R.string.new_password_mandatory), error(settings, R.id.tilUserRepeatNewPassword));

        changePassword(settings, "patient999", "fresh123", "fresh123");
        // The wrong current password is flagged at once, with no wait. The refusal at the end of
        // this test, by contrast, only arrives from the server.
        assertEquals(text(R.string.current_password_not_matched), error(settings, R.id.tilUserCurrentPassword));
        changePassword(settings, "patient123", "patient123", "patient123");
        assertNull(error(settings, R.id.tilUserCurrentPassword));
        // A new password equal to the current one is refused on the new field, and the last try's
        // error on the current field is cleared.
        assertEquals(text(R.string.current_new_password_can_not_same), error(settings, R.id.tilUserNewPassword));
        changePassword(settings, "patient123", "fresh123", "fresh124");
        assertNull(error(settings, R.id.tilUserNewPassword));
        assertEquals(text(R.string.password_does_not_match), error(settings, R.id.tilUserRepeatNewPassword));

        // Slashes, question marks and percent signs are kept in a password.
        String fresh = "fresh/1?2%3";
        // The password holds /, ? and %, which have special meaning in URLs. The stored and server
        // copies must match it exactly.
        changePassword(settings, "patient123", fresh, fresh);
        AppHost.waitFor("change", () -> snackbars(settings).contains(text(R.string.password_change_success)));
        // A successful change empties the fields and, outside the forced mode, keeps settings
        // open.
        assertEquals("", value(settings, R.id.etUserNewPassword));
        assertFalse(settings.isFinishing());
        PreferenceHelper prefs = new PreferenceHelper(settings);
        // The remembered password follows the change because this login ticked remember me.
        assertEquals(fresh, prefs.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY));
        assertTrue(AppHost.login("patient@example.com", fresh) instanceof Users);

        // The password is reset from elsewhere: the server now refuses the stored one.
        HttpURLConnection reset = (HttpURLConnection) new URL(AppHost.server().baseUrl() + "user/forgotpassword/patient@example.com").openConnection();
        // A direct POST to the server's forgot-password endpoint resets the password without the
        // app knowing.
        reset.setRequestMethod("POST");
        // Asserting 200 ensures the reset is done before the next change is tried.
        assertEquals(200, reset.getResponseCode());
        changePassword(settings, fresh, "fresh456", "fresh456");
        // The stored password still matches the current field, so the local check passes and the
        // refusal comes from the server, asynchronously.
        AppHost.waitFor("refusal", () -> text(R.string.current_password_not_matched).equals(error(settings, R.id.tilUserCurrentPassword)));
        // A refused change leaves the stored password unchanged.
        assertEquals(fresh, prefs.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY));
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        // The Robolectric application shared by every activity in the test.
        return RuntimeEnvironment.getApplication();
    }

    private static String text(int id) {
        // Resolved in the current language, so expected texts follow a language switch.
        return app().getString(id);
    }

    /** Logs in through the login screen with remember me, as started from a screen with the caller's bundle. */
    private static Intent logIn(String email, String password, Bundle caller) throws Exception {
        // The caller bundle is passed on. The returned intent is the one the app starts after
        // login.
        LoginActivity login = AppHost.launch(LoginActivity.getStartIntent(app(), caller));
        type(login, R.id.etUserEmail, email);
        type(login, R.id.etUserPassword, password);
        login.findViewById(R.id.cbRememberMe).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // A null caller means the profile is expected, and any bundle means settings. This matches
        // the only bundle used in this file.
        return started(caller == null ? MyDoctorDetailsActivity.class : SettingsActivity.class);
    }

    /**
     * All three fields are set on every call, so nothing is left over from the previous call.
     */
    private static void changePassword(Activity settings, String current, String fresh, String repeat) {
        type(settings, R.id.etUserCurrentPassword, current);
        type(settings, R.id.etUserNewPassword, fresh);
        type(settings, R.id.etUserRepeatNewPassword, repeat);
        settings.findViewById(R.id.btnChangePassword).performClick();
    }

    /** The temporary password in the server's mail to the address. */
    private String temporaryPassword(String email) {
        String log;
        // Snapshot taken under the same lock the tee writes with.
        synchronized (mail) {
            log = new String(mail.toByteArray(), StandardCharsets.UTF_8);
        }
        // Pattern.quote keeps the dots in the address literal, and \S+ takes the password up to
        // the next whitespace. find returns the earliest match, so two mails to one address would
        // yield the older password.
        Matcher m = Pattern.compile("\\[mail to " + Pattern.quote(email) + "\\] Your temporary password is (\\S+)").matcher(log);
        assertTrue("no mail to " + email, m.find());
        return m.group(1);
    }

    private static void setLanguage(Locale locale) {
        // Applies the locale to the application resources and the default locale, but saves no
        // preference, so a language kept by the app survives.
        Locale.setDefault(locale);
        Resources resources = app().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies byte by byte until read returns -1, then closes the stream.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * setText fires the field's text watchers just as typing does.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String value(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // Null when the layout shows no error, so tests can use assertNull.
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The texts of the snackbars on the activity's window. */
    private static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Walks the whole decor view, since a snackbar is added somewhere in the window's view
        // tree.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Matches the design library's snackbar text id. Each matching view adds its text, in
        // depth-first order.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits for the app to start the given activity and returns its intent. */
    private static Intent started(Class<? extends Activity> type) throws Exception {
        // Waits up to 20 seconds, and fails the test with the activity's name if nothing matching
        // starts.
        Intent intent = started(type, 20000);
        assertNotNull(type.getSimpleName() + " was not started", intent);
        return intent;
    }

    /** The intent of the given activity if the app starts it within the time, else null. */
    private static Intent started(Class<? extends Activity> type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so a zero wait still makes one pass.
        do {
            // Lets the app run 25 ms before each look at the queue.
            AppHost.pass(25);
            Intent intent;
            // Drains the queue. Intents for other activities, or with no component, are dropped
            // and can't be returned later.
            while ((intent = AppHost.nextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    return intent;
                }
            }
        } while (System.currentTimeMillis() < end);
        // Null once the time has passed with no matching intent.
        return null;
    }
}
