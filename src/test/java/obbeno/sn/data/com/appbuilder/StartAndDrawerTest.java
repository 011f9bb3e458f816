/*
 * Drives the app's start, intro, navigation drawer and login/sign-up chooser screens under
 * Robolectric, checking which Intent each action starts and what it leaves in DataHandler and the
 * preferences. Each test starts from AppHost.fresh() and puts the default Locale back afterwards,
 * so a change to it cannot reach the next test. Drawer tests set the current drawer position in
 * DataHandler before launching through drawerScreen. They then use pick to open the drawer and tap
 * a NavItem by its actual position, and dialogButton to answer the logout or exit question.
 * Snackbar checks search the window's decor view tree with snackbar and find, and retry taps the
 * snackbar's action.
 */
package obbeno.sn.data.com.appbuilder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.welvador.sf.retrofit.RetroFitHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import obbeno.sn.data.com.appbuilder.activity.AppointmentListActivity;
import obbeno.sn.data.com.appbuilder.activity.BookAppointmentActivity;
import obbeno.sn.data.com.appbuilder.activity.DoctorPhotoGalleryActivity;
import obbeno.sn.data.com.appbuilder.activity.LoginActivity;
import obbeno.sn.data.com.appbuilder.activity.LoginSignUpActivity;
import obbeno.sn.data.com.appbuilder.activity.MedsyIntroActivity;
import obbeno.sn.data.com.appbuilder.activity.MyDoctorDetailsActivity;
import obbeno.sn.data.com.appbuilder.activity.NavDrawerActivity;
import obbeno.sn.data.com.appbuilder.activity.NewsletterActivity;
import obbeno.sn.data.com.appbuilder.activity.SettingsActivity;
import obbeno.sn.data.com.appbuilder.activity.SignupActivity;
import obbeno.sn.data.com.appbuilder.activity.SplashActivity;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.util.LocaleManager;
import obbeno.sn.data.com.appbuilder.util.PreferenceHelper;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;
import obbeno.sn.data.com.appbuilder.util.drawer.NavItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start (splash), intro, the drawer that every drawer screen is built on, and the login/sign-up chooser, each
 * used through the app's own screens against the REST server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class StartAndDrawerTest {

    /**
     * The Application Robolectric built for this test; prefs wraps it, so tests can seed values
     * before a screen starts and read back what the screens stored, such as IsFirstTimeLaunch
     * after the splash.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app);
    /**
     * Default Locale captured in setUp and restored in tearDown.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        // Every test begins from AppHost.fresh(); the first test relies on it leaving no logged-in
        // user and no stored first-launch flag, so the splash opens the intro.
        AppHost.fresh();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    // ------------------------------------------------------------------ start and intro

    @Test
    public void firstStartShowsTheIntroWhoseSwipesMoveTheDotAndLastSwipeOpensTheDoctorProfile() throws Exception {
        // Back during the splash's wait leaves the app: nothing opens after it.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        // The first splash was paused, stopped and destroyed before its wait ran out, so after
        // passing 2000 ms no activity may have been started.
        AppHost.pass(2000);
        assertNull(AppHost.nextStartedActivity());

        // A splash that stays alive, with nothing remembered, starts the intro instead.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intro = AppHost.started();
        assertEquals(MedsyIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertNull("nobody remembered, nobody logged in", DataHandler.getInstance().getLoginUser());
        // The getter's default is true, so a missing key would read true; reading false proves the
        // splash stored the flag.
        assertFalse(prefs.getBooleanPreference("IsFirstTimeLaunch", true));

        MedsyIntroActivity activity = AppHost.launch(intro);
        // Three cards at first; each swipe removes the top card (3 to 2) and moves the active dot
        // from 0 to 1 to 2.
        SwipePlaceHolderView cards = activity.findViewById(R.id.swipePlaceholderIntroMedsy);
        assertEquals(3, cards.getChildCount());
        assertDots(activity, 0);
        swipe(cards);
        assertDots(activity, 1);
        assertEquals(2, cards.getChildCount());
        swipe(cards);
        assertDots(activity, 2);
        // Two swipes still start nothing; only swiping the last card leaves the intro for the
        // doctor profile and finishes it.
        assertNull(AppHost.nextStartedActivity());
        swipe(cards);
        assertEquals(MyDoctorDetailsActivity.class.getName(), AppHost.started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Drawer position 1 is the doctor profile, so the profile opens with its drawer item
        // marked.
        assertEquals(1, DataHandler.getInstance().getCurrentDrawerItemPosition());
    }

    @Test
    public void introSkipOpensTheDoctorProfile() throws Exception {
        // Skip, without any swipe, gives the same result as swiping away the last card.
        MedsyIntroActivity activity = Robolectric.buildActivity(MedsyIntroActivity.class).setup().get();
        activity.findViewById(R.id.btnSkipIntro).performClick();
        assertEquals(MyDoctorDetailsActivity.class.getName(), AppHost.started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, DataHandler.getInstance().getCurrentDrawerItemPosition());
    }

    @Test
    public void laterStartWithRememberedLoginLogsInWithTheStoredLocaleAndUrlsAndOpensTheDoctorProfile() throws Exception {
        // Remembered credentials, a launch that is not the first, and a stored language of "hi".
        remember("patient@example.com", "patient123");
        prefs.saveBooleanPreference("IsFirstTimeLaunch", false);
        prefs.saveStringPreference("language_preference", "hi");
        // The URLs are cleared so that the value asserted for BASE_URL shows the start set it
        // again, not that an old value survived.
        UrlConfigs.BASE_URL = null;
        UrlConfigs.LOGIN_URL = null;

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent start = AppHost.started();
        assertEquals(MyDoctorDetailsActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("patient@example.com", DataHandler.getInstance().getLoginUser().getEmail());
        assertEquals(1, DataHandler.getInstance().getCurrentDrawerItemPosition());
        assertEquals("hi", LocaleManager.getCurrentLocale(app));
        assertEquals("http://127.0.0.1:8089/AppBuilder/", UrlConfigs.BASE_URL);

        // The profile header shows the name and email of the user that the start logged in.
        MyDoctorDetailsActivity doctor = AppHost.launch(start);
        assertEquals("Paula Smith", ((TextView) doctor.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("patient@example.com", ((TextView) doctor.findViewById(R.id.tvUserEmail)).getText().toString());
    }

    @Test
    public void startLogsInOnlyWithRememberMeAndBothStoredValuesAndGoesOnWhenTheLoginIsRefused() throws Exception {
        prefs.saveBooleanPreference("IsFirstTimeLaunch", false);
        // Columns: REMEMBER_ME, stored user name, stored password, expected email of the logged-in
        // user. Only the last row, with the flag on, both values stored and a password the server
        // accepts, logs in; the "wrong" row shows that a refused login still goes on to the doctor
        // profile, with no user.
        String[][] cases = {
                // remember me, user name, password, whom the start logs in
                {"false", "patient@example.com", "patient123", null},
                {"true", "patient@example.com", null, null},
                {"true", "patient@example.com", "wrong", null},
                {"true", "ben@example.com", "patient456", "ben@example.com"},
        };
        for (String[] c : cases) {
            // Dropping the DataHandler before each row keeps a login from an earlier row from
            // counting for this one.
            DataHandler.setDataHandler(null);
            prefs.saveBooleanPreference("REMEMBER_ME", Boolean.parseBoolean(c[0]));
            prefs.saveStringPreference(PreferenceHelper.INVENTORY_NAME_KEY, c[1]);
            // In the second row c[2] is null, so the password is stored as null.
            prefs.saveStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY, c[2]);
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(MyDoctorDetailsActivity.class.getName(), AppHost.started().getComponent().getClassName());
            String email = DataHandler.getInstance().getLoginUser() == null ? null : DataHandler.getInstance().getLoginUser().getEmail();
            assertEquals(String.join(",", String.valueOf(c[0]), c[1], String.valueOf(c[2])), c[3], email);
        }
    }

    @Test
    public void startWithoutNetworkShowsTheNoInternetSnackbarWhoseRetryTriesAgain() throws Exception {
        remember("patient@example.com", "patient123");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed; the original NetworkInfo is kept so it can be restored
        // later.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Offline, the splash shows the no-internet snackbar, hides its progress bar and starts
        // nothing.
        AppHost.waitFor("the snackbar", () -> snackbar(splash) != null);
        assertEquals(app.getString(R.string.no_internet), snackbar(splash).getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.dilatingProgressBar).getVisibility());
        assertNull(AppHost.nextStartedActivity());

        // Retry while still offline: the snackbar comes back and the splash stays.
        retry(splash);
        // Retrying while still offline brings the snackbar back without a login.
        AppHost.waitFor("the snackbar again", () -> snackbar(splash) != null);
        assertNull(AppHost.nextStartedActivity());
        assertNull(DataHandler.getInstance().getLoginUser());

        // With the network back, retry logs in. IsFirstTimeLaunch was never set false in this
        // test, so the intro opens, not the profile.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry(splash);
        assertEquals(MedsyIntroActivity.class.getName(), AppHost.started().getComponent().getClassName());
        assertEquals("patient@example.com", DataHandler.getInstance().getLoginUser().getEmail());
    }

    // ------------------------------------------------------------------ drawer

    @Test
    public void guestHeaderOpensTheChooserWhoseButtonsPassTheCallersBundleOnAndContactUsDials() throws Exception {
        // Guest header: name and email hidden, login overlay icon, and 7 items against the 8 a
        // logged-in user gets, the eighth being logout.
        MyDoctorDetailsActivity doctor = drawerScreen(MyDoctorDetailsActivity.getStartIntent(app, null), 1);
        assertEquals(View.GONE, doctor.findViewById(R.id.tvUserName).getVisibility());
        assertEquals(View.GONE, doctor.findViewById(R.id.tvUserEmail).getVisibility());
        assertEquals(R.drawable.ic_user_login_overlay, drawable(doctor, R.id.ivUserOverlayIcon));
        assertEquals("no logout for a guest", 7, navList(doctor).getCount());

        // Tapping the guest header starts the chooser with a BUNDLE_KEY bundle whose boolean
        // "MyDoctorDetailsActivity" marks the calling screen.
        doctor.findViewById(R.id.linLayUserProfileRoot).performClick();
        Intent chooser = AppHost.started();
        assertEquals(LoginSignUpActivity.class.getName(), chooser.getComponent().getClassName());
        Bundle caller = chooser.getBundleExtra("BUNDLE_KEY");
        assertTrue(caller.getBoolean("MyDoctorDetailsActivity"));

        // Each button gets a fresh chooser launched from the same Intent; login passes the
        // caller's bundle on and finishes the chooser.
        LoginSignUpActivity choose = AppHost.launch(chooser);
        choose.findViewById(R.id.btnLoginSignUpLogin).performClick();
        Intent login = AppHost.started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBundleExtra("BUNDLE_KEY").getBoolean("MyDoctorDetailsActivity"));
        assertTrue(choose.isFinishing());

        choose = AppHost.launch(chooser);
        choose.findViewById(R.id.btnLoginSignUpRegister).performClick();
        Intent signUp = AppHost.started();
        assertEquals(SignupActivity.class.getName(), signUp.getComponent().getClassName());
        assertTrue(signUp.getBundleExtra("BUNDLE_KEY").getBoolean("MyDoctorDetailsActivity"));

        // Contact Us dials BuildConfig.DOCTOR_MOBILE_NO and leaves the chooser open.
        choose = AppHost.launch(chooser);
        choose.findViewById(R.id.tvLoginSignUpContactUs).performClick();
        Intent dial = AppHost.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + BuildConfig.DOCTOR_MOBILE_NO, dial.getDataString());
        assertFalse(choose.isFinishing());
    }

    @Test
    public void drawerItemsOneToSixOpenTheirScreensAndMarkTheCurrentOne() throws Exception {
        // Logged in: the header shows the user's name and the update overlay icon, the list has 8
        // items and item 1 is marked.
        AppHost.login("patient@example.com", "patient123");
        NavDrawerActivity screen = drawerScreen(MyDoctorDetailsActivity.getStartIntent(app, null), 1);
        assertEquals("Paula Smith", ((TextView) screen.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(R.drawable.ic_user_update_overlay, drawable(screen, R.id.ivUserOverlayIcon));
        assertEquals(8, navList(screen).getCount());
        assertMarked(screen, 1);

        // Picking the screen that is shown only closes the drawer.
        pick(screen, 1);
        // Picking the item already shown starts nothing and keeps the screen.
        assertNull(AppHost.nextStartedActivity());
        assertFalse(screen.isFinishing());

        // screens[i] is expected for item i + 2, so items 2 to 6 open gallery, booking,
        // appointment list, newsletter and settings. At i = 5, i + 2 = 7 is over 6, so item 1 is
        // picked and the profile opens again from settings. Each pick finishes the old screen and
        // stores the item as the current position, and the loop goes on in the newly launched
        // screen, which must mark that item.
        Class<?>[] screens = {DoctorPhotoGalleryActivity.class, BookAppointmentActivity.class,
                AppointmentListActivity.class, NewsletterActivity.class, SettingsActivity.class, MyDoctorDetailsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            int item = i + 2 > 6 ? 1 : i + 2;
            pick(screen, item);
            Intent intent = AppHost.started();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertTrue(screen.isFinishing());
            assertEquals(item, DataHandler.getInstance().getCurrentDrawerItemPosition());
            screen = AppHost.launch(intent);
            assertMarked(screen, item);
        }
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooserAndStaysOnTheScreen() throws Exception {
        // Item 7, share, is picked twice from the newsletter screen (position 5); each time the
        // screen stays open and the position is unchanged.
        NavDrawerActivity screen = drawerScreen(NewsletterActivity.getStartIntent(app, null), 5);
        for (int time = 0; time < 2; time++) {
            pick(screen, 7);
            Intent chooser = AppHost.started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps an ACTION_SEND of plain text ending in the store link built from
            // the app's package name.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                    "https://play.google.com/store/apps/details?id=" + app.getPackageName()));
            assertFalse(screen.isFinishing());
            assertEquals(5, DataHandler.getInstance().getCurrentDrawerItemPosition());
        }
    }

    @Test
    public void logoutAsksCallsTheServerForgetsTheUserAndShowsTheGuestHeader() throws Exception {
        // Remembered and logged in, so logout has stored credentials to clear.
        remember("patient@example.com", "patient123");
        AppHost.login("patient@example.com", "patient123");
        NavDrawerActivity screen = drawerScreen(MyDoctorDetailsActivity.getStartIntent(app, null), 1);

        // Item 8 is logout; answering no keeps the user and starts nothing.
        pick(screen, 8);
        dialogButton(app.getString(R.string.logout_msg), DialogInterface.BUTTON_NEGATIVE);
        AppHost.pass(300);
        assertNotNull(DataHandler.getInstance().getLoginUser());
        assertNull(AppHost.nextStartedActivity());

        pick(screen, 8);
        // Answering yes restarts the profile with FLAG_ACTIVITY_CLEAR_TOP, drops the user and
        // clears the remembered flag, name and password. The flag is read with a default of true,
        // so false means it was stored.
        dialogButton(app.getString(R.string.logout_msg), DialogInterface.BUTTON_POSITIVE);
        Intent again = AppHost.started();
        assertEquals(MyDoctorDetailsActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(DataHandler.getInstance().getLoginUser());
        assertFalse(prefs.getBooleanPreference("REMEMBER_ME", true));
        assertNull(prefs.getStringPreference(PreferenceHelper.INVENTORY_NAME_KEY));
        assertNull(prefs.getStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY));
        // A change-password request with the old credentials now fails, showing that the server
        // ended the session; in the appointment-history test the same request succeeds while
        // logged in.
        assertFalse("the server ended the session",
                RetroFitHandler.getInstance().sendPostRequest(UrlConfigs.CHANGE_PASSWORD + "patient123/patient123", new Object()).isSuccess());

        // The relaunched profile shows the guest header and 7 items.
        screen = AppHost.launch(again);
        assertEquals(View.GONE, screen.findViewById(R.id.tvUserName).getVisibility());
        assertEquals(R.drawable.ic_user_login_overlay, drawable(screen, R.id.ivUserOverlayIcon));
        assertEquals(7, navList(screen).getCount());
    }

    @Test
    public void logoutFromTheAppointmentHistoryGoesToTheDoctorProfileAndWithoutNetworkKeepsTheUser() throws Exception {
        AppHost.login("patient@example.com", "patient123");
        // A successful change-password request confirms the server session is live before logout
        // is tried.
        assertTrue(RetroFitHandler.getInstance().sendPostRequest(UrlConfigs.CHANGE_PASSWORD + "patient123/patient123", new Object()).isSuccess());
        // Starts on the appointment list, drawer position 4.
        NavDrawerActivity screen = drawerScreen(AppointmentListActivity.getStartIntent(app, null), 4);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Logout confirmed while offline shows the network-error snackbar, keeps the user, and the
        // server session still accepts requests.
        pick(screen, 8);
        dialogButton(app.getString(R.string.logout_msg), DialogInterface.BUTTON_POSITIVE);
        NavDrawerActivity offline = screen;
        AppHost.waitFor("the snackbar", () -> snackbar(offline) != null);
        assertEquals(app.getString(R.string.network_error_msg), snackbar(screen).getText().toString());
        assertNotNull(DataHandler.getInstance().getLoginUser());
        assertTrue(RetroFitHandler.getInstance().sendPostRequest(UrlConfigs.CHANGE_PASSWORD + "patient123/patient123", new Object()).isSuccess());

        // Back online, logout from the appointment list opens the doctor profile and sets the
        // position to 1.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        pick(screen, 8);
        dialogButton(app.getString(R.string.logout_msg), DialogInterface.BUTTON_POSITIVE);
        Intent doctor = AppHost.started();
        assertEquals(MyDoctorDetailsActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals(1, DataHandler.getInstance().getCurrentDrawerItemPosition());
        assertNull(DataHandler.getInstance().getLoginUser());
    }

    @Test
    public void backClosesTheOpenDrawerAndOtherwiseAsksBeforeExiting() throws Exception {
        // With the drawer open, back only closes it; 600 ms of frames let it close, and no exit
        // AlertDialog appears.
        NavDrawerActivity screen = drawerScreen(MyDoctorDetailsActivity.getStartIntent(app, null), 1);
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        AppHost.openDrawer(screen);
        screen.onBackPressed();
        AppHost.frames(screen, 600);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse("no exit question yet", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(AppHost.nextStartedActivity());

        // With the drawer closed, back asks before exiting: no keeps the screen, yes finishes it
        // and leaves DataHandler.getDataHandler() null.
        screen.onBackPressed();
        dialogButton(app.getString(R.string.exit_dialog_message), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        dialogButton(app.getString(R.string.exit_dialog_message), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertNull(DataHandler.getDataHandler());
    }

    // ------------------------------------------------------------------ helpers

    private void remember(String user, String password) {
        // Writes the three preferences the start reads: REMEMBER_ME, the user name under
        // INVENTORY_NAME_KEY and the password under INVENTORY_DETAIL_KEY.
        prefs.saveBooleanPreference("REMEMBER_ME", true);
        prefs.saveStringPreference(PreferenceHelper.INVENTORY_NAME_KEY, user);
        prefs.saveStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY, password);
    }

    /**
     * The position is set before launch because the screen marks its drawer item from DataHandler,
     * as assertMarked checks; T lets callers take the result as a subclass without a cast.
     */
    private static <T extends NavDrawerActivity> T drawerScreen(Intent intent, int position) throws Exception {
        DataHandler.getInstance().setCurrentDrawerItemPosition(position);
        return AppHost.launch(intent);
    }

    /** Opens the drawer, taps the item with the given position (1 doctor profile ... 8 logout) and lets it close. */
    private static void pick(NavDrawerActivity screen, int item) {
        // Rows are matched by NavItem actual position, not by row index, so the same item number
        // works whatever rows the list holds.
        AppHost.openDrawer(screen);
        ListView list = navList(screen);
        for (int row = 0; row < list.getCount(); row++) {
            if (((NavItem) list.getItemAtPosition(row)).getmItemActualPosition() == item) {
                // performItemClick needs the on-screen child, so the adapter row is turned into a
                // child index by subtracting the first visible position.
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
            }
        }
        // 600 ms of frames let the drawer close; the pick fails if it is still open.
        AppHost.frames(screen, 600);
        assertFalse(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    private static ListView navList(Activity screen) {
        return screen.findViewById(R.id.navListView);
    }

    /**
     * Exactly the row whose actual position equals item must have ismIsClick true; the title in
     * the message names the wrong row.
     */
    private static void assertMarked(Activity screen, int item) {
        ListView list = navList(screen);
        for (int row = 0; row < list.getCount(); row++) {
            NavItem navItem = (NavItem) list.getItemAtPosition(row);
            assertEquals(navItem.getmTitle(), navItem.getmItemActualPosition() == item, navItem.ismIsClick());
        }
    }

    private static int drawable(Activity activity, int imageViewId) {
        // The shadow records the resource id the drawable was created from, which is compared with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /** Checks the message of the dialog shown last and presses one of its buttons. */
    private static void dialogButton(String message, int button) throws Exception {
        // The last dialog must be showing and carry the expected text in android.R.id.message
        // before a button is pressed; passing 100 ms afterwards lets the click's work run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        AppHost.pass(100);
    }

    private static void swipe(SwipePlaceHolderView cards) throws Exception {
        // Swipes right from the centre: down at x, move at 1.5x after 50 ms, up at 2x after 100
        // ms. For a view 400 px wide that is 200, 300, then 400 at the right edge.
        float x = cards.getWidth() / 2f, y = cards.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + x / 2, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + x, y, 0));
        AppHost.pass(100);
    }

    private static void assertDots(Activity intro, int active) {
        // The three intro indicators; only the one at index active may be activated.
        int[] dots = {R.id.ivIntroScreenIndicator1, R.id.ivIntroScreenIndicator2, R.id.ivIntroScreenIndicator3};
        for (int i = 0; i < dots.length; i++) {
            assertEquals("dot " + (i + 1), i == active, intro.findViewById(dots[i]).isActivated());
        }
    }

    /** The message of the snackbar shown on the screen, or null. */
    private static TextView snackbar(Activity activity) {
        // Searches the whole decor view for the design library's snackbar text id and gives null
        // when no snackbar is shown.
        return find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    private static TextView find(View view, int id) {
        // Depth-first in child order, and only a view that is shown counts, so a hidden snackbar
        // is skipped. The cast expects the id to belong to a TextView.
        if (view.getId() == id && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void retry(Activity splash) throws Exception {
        // Expects a snackbar to be showing; its action button is found through the text view's
        // parent, and 500 ms of frames let the retry run.
        View snack = snackbar(splash);
        ((View) snack.getParent()).findViewById(android.support.design.R.id.snackbar_action).performClick();
        AppHost.frames(splash, 500);
    }
}
