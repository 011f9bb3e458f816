/*
 * Provides a shared navigation-drawer frame that each screen activity places its own layout into,
 * along with a drawer header that shows the logged-in user and lets them change their profile
 * picture. A subclass calls setContentView(layout, this). That inflates the drawer frame, puts the
 * child layout into its container, and then wires up the toolbar, the drawer list and the header,
 * in that order. Tapping a drawer row only records the target position. The move to another screen
 * happens once the drawer has finished closing, compared against the current position kept in the
 * DataHandler singleton that all drawer screens share. Changing the picture runs a permission
 * check, then gallery or camera, then cropping, then the upload, and finally reloads the picture
 * from the server.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.welvador.sf.retrofit.ApiCallback;
import com.welvador.sf.retrofit.RetroFitHandler;
import com.welvador.sf.retrofit.SyncMessage;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.Async.LogoutAsync;
import obbeno.sn.data.com.appbuilder.constant.AppConstants;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.Users;
import obbeno.sn.data.com.appbuilder.util.AppLog;
import obbeno.sn.data.com.appbuilder.util.AppUtil;
import obbeno.sn.data.com.appbuilder.util.FileUtil;
import obbeno.sn.data.com.appbuilder.util.PreferenceHelper;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;
import obbeno.sn.data.com.appbuilder.util.drawer.DrawerListAdapter;
import obbeno.sn.data.com.appbuilder.util.drawer.NavItem;

/**
 * One click listener serves both the header views and the buttons in the picture-chooser dialog;
 * onClick tells them apart by view id.
 */
public class NavDrawerActivity extends AppCompatActivity implements LogoutAsync.LogoutResultListener, View.OnClickListener {
    private String TAG = NavDrawerActivity.class.getSimpleName();
    /**
     * These codes must differ from each other and from CropImage's request code, because
     * onActivityResult and onRequestPermissionsResult switch on them.
     */
    private final int REQUEST_CODE_OPEN_GALLERY = 100;
    private final int REQUEST_CODE_OPEN_CAMERA = 200;
    private final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 300;
    /**
     * Found by the id drawer_layout in setUpNavDrawer and used for opening, closing and the
     * toggle. lockDrawer and unlockDrawer act on drawerLayout instead.
     */
    public DrawerLayout mDrawerLayout;
    private NavigationView mDrawerPane;
    private LinearLayout linLayUserProfileRoot;
    private AppCompatTextView tvUserName, tvUserEmail;
    public Toolbar toolbar;
    /**
     * Holds the position id the user picked in the drawer. It starts as the stored current
     * position, so closing the drawer without picking anything leaves the two equal and no
     * navigation happens.
     */
    protected int navDrawerClickedItemPosition;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    private FrameLayout activityContainer;
    public CalligraphyTypefaceSpan typefaceSpan;
    /**
     * Callback for the one pending permission request. Each checkAccessPermissions call overwrites
     * it, and onRequestPermissionsResult clears it once it has been delivered.
     */
    private FeatureAccessPermission featureAccessPermission;
    /**
     * The file path handed to the camera app. parseCameraMedia reads the photo from this path
     * rather than from the result intent.
     */
    private File cameraDestinationFile;
    /**
     * Rebuilt in place by setupNavItems and handed to the drawer adapter.
     */
    public ArrayList<NavItem> navItemArrayList = new ArrayList<NavItem>();
    private DrawerListAdapter drawerListAdapter;
    /**
     * Built on first use and reused after that, so its buttons are wired only once.
     */
    private Dialog dialogChangeProfilePicture;
    private ListView mDrawerList;
    private AppCompatImageView ivUserProfile, ivUserOverlayIcon;
    private ProgressBar pbUserProfilePicLoader;

    /**
     * Rebuilds the drawer rows and header when this instance receives a new intent, because the
     * login state or the stored drawer position may have changed in the meantime.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setupNavItems();
        setDrawerListAdapter();
        updateUserProfileDetailsOnDrawerHeader();
    }

    /**
     * Subclasses call this instead of the one-argument form. The order matters: the child layout
     * has to be inside the container before initViews and the later steps look views up by id, and
     * findViewById only finds them once the drawer root is the content view.
     */
    public void setContentView(int layoutResID, AppCompatActivity childActivity) {
        // Inflated without a parent; the next line makes it the whole content view.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_nav_drawer, null);
        setContentView(drawerLayout);
        activityContainer = (FrameLayout) drawerLayout.findViewById(R.id.activityView);
        // attachToRoot is true, so the screen's views go straight into the frame whose translation
        // onDrawerSlide changes.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        mDrawerPane = (NavigationView) findViewById(R.id.drawerPane);

        initTypeface();
        initViews();
        setupToolbar();
        setUpNavDrawer();
        setUpNavigationView();
        // Runs last because it writes into the header views that initViews looked up.
        updateUserProfileDetailsOnDrawerHeader();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the DataHandler singleton under a fixed key; putParcelable accepts it only
        // because it is Parcelable.
        outState.putParcelable("DATAHANDLER_SAVE_INSTANCE", DataHandler.getInstance());
    }

    /**
     * The span is built once and reused by every dialog that styles its text through
     * AppUtil.applyTypeface.
     */
    private void initTypeface() {
        Typeface typefaceMontserratRegular = TypefaceUtils.load(getAssets(), "fonts/Montserrat-Regular.ttf");
        typefaceSpan = new CalligraphyTypefaceSpan(typefaceMontserratRegular);
    }

    private void initViews() {
        linLayUserProfileRoot = (LinearLayout) findViewById(R.id.linLayUserProfileRoot);
        // The header root and the picture both route to onClick, where the picture's own id sends
        // it to the chooser while the root goes to the profile screen.
        linLayUserProfileRoot.setOnClickListener(this);
        tvUserName = (AppCompatTextView) findViewById(R.id.tvUserName);
        tvUserEmail = (AppCompatTextView) findViewById(R.id.tvUserEmail);
        ivUserProfile = (AppCompatImageView) findViewById(R.id.ivUserProfile);
        ivUserProfile.setOnClickListener(this);
        ivUserOverlayIcon = (AppCompatImageView) findViewById(R.id.ivUserOverlayIcon);
        pbUserProfilePicLoader = (ProgressBar) findViewById(R.id.pbUserProfilePicLoader);
        // Starting from the stored position means a drawer close with no row tapped changes
        // nothing.
        navDrawerClickedItemPosition = DataHandler.getInstance().getCurrentDrawerItemPosition();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists at this point because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mDrawerLayout, which setUpNavDrawer assigns later during setup. This works
                // only because the listener fires on a user tap, after setContentView has
                // returned.
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * Lets a child screen replace the toolbar title. It must be called after setContentView, since
     * the action bar is installed there.
     */
    public void resetTitle(@StringRes int resId) {
        getSupportActionBar().setTitle(resId);
    }

    /**
     * Caches the drawer views that openDrawer, closeDrawer and the toggle rely on; it has to run
     * before setUpNavigationView.
     */
    private void setUpNavDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerPane = (NavigationView) findViewById(R.id.drawerPane);
        mDrawerList = (ListView) findViewById(R.id.navListView);

    }

    private void setUpNavigationView() {
        // The rows are built first, because the adapter is created from this list.
        setupNavItems();
        setDrawerListAdapter();
        setUpDrawerToggle();
    }

    private void setUpDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.nav_drawer_open_content_desc, R.string.nav_drawer_close_content_desc) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Navigation is deferred until the close animation ends, so the next screen starts
                // only after the drawer has slid shut.
                startNewActivityByPosition();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves the screen content right by drawer width times slide offset. For example,
                // a 300 px drawer at offset 0.5 shifts the content 150 px, so the content travels
                // with the drawer instead of being covered by it.
                activityContainer.setTranslationX(drawerView.getWidth() * slideOffset);
                // Raises the drawer in the child drawing order so it stays above the translated
                // content; requestLayout then asks for a new layout pass.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }
        };
        // setDrawerListener replaces any listener set earlier, so this toggle is the only one
        // receiving drawer events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * The AppConstants drawer positions given here are the same ids switched on in
     * startNewActivityByPosition and stored as DataHandler's current position, so all three must
     * change together. The list is cleared first so repeated calls do not duplicate rows. It holds
     * 7 items when logged out and 8 when logged in.
     */
    public void setupNavItems() {
        if (navItemArrayList != null && navItemArrayList.size() > 0) {
            navItemArrayList.clear();
        }

        // Each row gets its label, the same drawable passed for both icon arguments, a selected
        // flag that is true only when its id matches the stored current position, and that id
        // itself.
        navItemArrayList.add(new NavItem(getString(R.string.nav_drawer_doctor_profile), R.drawable.ic_doctor, R.drawable.ic_doctor, DataHandler.getInstance().getCurrentDrawerItemPosition() == AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER, AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER));
        navItemArrayList.add(new NavItem(getString(R.string.nav_drawer_doctor_photo_gallery), R.drawable.ic_doctor_photo_gallery, R.drawable.ic_doctor_photo_gallery, DataHandler.getInstance().getCurrentDrawerItemPosition() == AppConstants.DOCTOR_PHOTO_GALLERY_POSITION_NAV_DRAWER, AppConstants.DOCTOR_PHOTO_GALLERY_POSITION_NAV_DRAWER));
        navItemArrayList.add(new NavItem(getString(R.string.nav_drawer_book_appointment), R.drawable.ic_book_appointment, R.drawable.ic_book_appointment, DataHandler.getInstance().getCurrentDrawerItemPosition() == AppConstants.BOOK_APPOINTMENT_POSITION_NAV_DRAWER, AppConstants.BOOK_APPOINTMENT_POSITION_NAV_DRAWER));
        navItemArrayList.add(new NavItem(getString(R.string.nav_drawer_appointment_history), R.drawable.ic_calendar_and_clock, R.drawable.ic_calendar_and_clock, DataHandler.getInstance().getCurrentDrawerItemPosition() == AppConstants.APPOINTMENT_HISTORY_POSITION_NAV_DRAWER, AppConstants.APPOINTMENT_HISTORY_POSITION_NAV_DRAWER));
        navItemArrayList.add(new NavItem(getString(R.string.nav_drawer_newsletter), R.drawable.ic_notifications, R.drawable.ic_notifications, DataHandler.getInstance().getCurrentDrawerItemPosition() == AppConstants.NEWSLETTER_POSITION_NAV_DRAWER, AppConstants.NEWSLETTER_POSITION_NAV_DRAWER));
        navItemArrayList.add(new NavItem(getString(R.string.nav_drawer_settings), R.drawable.ic_settings, R.drawable.ic_settings, DataHandler.getInstance().getCurrentDrawerItemPosition() == AppConstants.SETTINGS_POSITION_NAV_DRAWER, AppConstants.SETTINGS_POSITION_NAV_DRAWER));
        navItemArrayList.add(new NavItem(getString(R.string.nav_drawer_share_app), R.drawable.ic_share_app, R.drawable.ic_share_app, DataHandler.getInstance().getCurrentDrawerItemPosition() == AppConstants.SHARE_APP_POSITION_NAV_DRAWER, AppConstants.SHARE_APP_POSITION_NAV_DRAWER));
        // Because of this check, startNewActivityByPosition can only reach the logout case when a
        // user is logged in.
        if (DataHandler.getInstance().getLoginUser() != null) {
            navItemArrayList.add(new NavItem(getString(R.string.nav_drawer_logout), R.drawable.ic_logout, R.drawable.ic_logout, DataHandler.getInstance().getCurrentDrawerItemPosition() == AppConstants.LOGOUT_POSITION_NAV_DRAWER, AppConstants.LOGOUT_POSITION_NAV_DRAWER));
        }
    }

    public void setDrawerListAdapter() {
        // The first call creates the adapter and the click listener. Later calls, from
        // onNewIntent, reuse the adapter with the rebuilt list and refresh it.
        if (drawerListAdapter == null) {
            drawerListAdapter = new DrawerListAdapter(this, navItemArrayList);
            mDrawerList.setAdapter(drawerListAdapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter maps a row index to its stored position id, so the switch in
                    // startNewActivityByPosition works on ids rather than on row indexes.
                    navDrawerClickedItemPosition = drawerListAdapter.getItemActualPosition(position);
                    // Closing triggers onDrawerClosed, and that is where the navigation actually
                    // happens.
                    closeDrawer();
                }
            });
        } else {
            drawerListAdapter.setNavItems(navItemArrayList);
            drawerListAdapter.notifyDataSetChanged();
        }
    }

    private void openDrawer() {
        // Does nothing if called before setUpNavDrawer has looked up the drawer views.
        if (mDrawerLayout != null && mDrawerPane != null) {
            mDrawerLayout.openDrawer(mDrawerPane);
        }
    }

    private void closeDrawer() {
        // Same guard as openDrawer. Tapping a row or picking a picture before setup finished would
        // otherwise fail.
        if (mDrawerLayout != null && mDrawerPane != null) {
            mDrawerLayout.closeDrawer(mDrawerPane);
        }
    }

    private void startNewActivityByPosition() {
        AppLog.v(TAG, "navDrawerClickedItemPosition --->" + navDrawerClickedItemPosition);
        // Nothing happens when the picked id equals the current one, for example when the current
        // screen's own row is tapped or the drawer is closed without a tap.
        if (navDrawerClickedItemPosition != DataHandler.getInstance().getCurrentDrawerItemPosition()) {
            AppLog.v(TAG, "Drawer Click Position--->" + DataHandler.getInstance().getCurrentDrawerItemPosition());
            switch (navDrawerClickedItemPosition) {
                case AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER:
                    startNewActivity(MyDoctorDetailsActivity.getStartIntent(this, null));
                    // The new screen reads this stored position when it builds its drawer, so it
                    // opens with its own row selected.
                    DataHandler.getInstance().setCurrentDrawerItemPosition(navDrawerClickedItemPosition);
                    break;
                case AppConstants.DOCTOR_PHOTO_GALLERY_POSITION_NAV_DRAWER:
                    startNewActivity(DoctorPhotoGalleryActivity.getStartIntent(this, null));
                    DataHandler.getInstance().setCurrentDrawerItemPosition(navDrawerClickedItemPosition);
                    break;
                case AppConstants.BOOK_APPOINTMENT_POSITION_NAV_DRAWER:
                    startNewActivity(BookAppointmentActivity.getStartIntent(this, null));
                    DataHandler.getInstance().setCurrentDrawerItemPosition(navDrawerClickedItemPosition);
                    break;
                case AppConstants.APPOINTMENT_HISTORY_POSITION_NAV_DRAWER:
                    startNewActivity(AppointmentListActivity.getStartIntent(this, null));
                    DataHandler.getInstance().setCurrentDrawerItemPosition(navDrawerClickedItemPosition);
                    break;
                case AppConstants.NEWSLETTER_POSITION_NAV_DRAWER:
                    startNewActivity(NewsletterActivity.getStartIntent(this, null));
                    DataHandler.getInstance().setCurrentDrawerItemPosition(navDrawerClickedItemPosition);
                    break;
                case AppConstants.SETTINGS_POSITION_NAV_DRAWER:
                    startNewActivity(SettingsActivity.getStartIntent(this, null));
                    DataHandler.getInstance().setCurrentDrawerItemPosition(navDrawerClickedItemPosition);
                    break;
                case AppConstants.SHARE_APP_POSITION_NAV_DRAWER:
                    // Share and logout reset the picked id to the current one. This keeps the
                    // stored position on this screen, so the next plain close of the drawer does
                    // not run the action again.
                    navDrawerClickedItemPosition = DataHandler.getInstance().getCurrentDrawerItemPosition();
                    fireIntentToShareApp();
                    break;
                case AppConstants.LOGOUT_POSITION_NAV_DRAWER:
                    navDrawerClickedItemPosition = DataHandler.getInstance().getCurrentDrawerItemPosition();
                    showAlertDialogToLogout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finishing this screen keeps drawer screens from piling up on the back stack, so pressing
     * back on the new screen does not return here.
     */
    public void startNewActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    private void fireIntentToShareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareText = "\nLet me recommend you this application\n";
        // The shared text ends with a store listing address built from this app's own package
        // name.
        shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Wrapping in a chooser shows the app picker every time instead of reusing a default share
        // target.
        startActivity(Intent.createChooser(sendIntent, "Share " + getString(R.string.app_name)));

    }

    public void showAlertDialogToLogout() {
        AlertDialog.Builder alertDialogLogout = new AlertDialog.Builder(this);
        alertDialogLogout.setMessage(AppUtil.applyTypeface(getString(R.string.logout_msg), typefaceSpan));
        alertDialogLogout.setPositiveButton(AppUtil.applyTypeface(getString(R.string.nav_drawer_logout), typefaceSpan), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                performLogout();
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        alertDialogLogout.setNegativeButton(getString(R.string.cancel), null);
        alertDialogLogout.show();
    }

    public void showAlertDialogToExit() {
        AlertDialog.Builder alertDialogExit = new AlertDialog.Builder(this);
        alertDialogExit.setTitle(AppUtil.applyTypeface(getString(R.string.exit_dialog_title), typefaceSpan));
        alertDialogExit.setMessage(AppUtil.applyTypeface(getString(R.string.exit_dialog_message), typefaceSpan));
        // Only the confirm button finishes this activity; Cancel leaves everything as it was.
        alertDialogExit.setPositiveButton(AppUtil.applyTypeface(getString(R.string.exit_dialog_confirm_button), typefaceSpan), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataHandler.getInstance().setInstance(null);
                finish();
            }
        });
        alertDialogExit.setNegativeButton(getString(R.string.cancel), null);
        alertDialogExit.show();
    }


    private void performLogout() {
        if (AppUtil.isNetworkAvailable(NavDrawerActivity.this)) {
            // This activity is passed both as the context and as the listener; the outcome arrives
            // in onLogoutResult.
            new LogoutAsync(NavDrawerActivity.this, NavDrawerActivity.this);
        } else {
            // Offline, the logout is not attempted and the user stays logged in; only the snackbar
            // appears.
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.network_error_msg), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public void onLogoutResult(boolean success, SyncMessage msg) {
        if (success) {
            // Clears the local session: the in-memory user, two stored strings and the REMEMBER_ME
            // flag.
            DataHandler.getInstance().setLoginUser(null);
            PreferenceHelper preferenceHelper = new PreferenceHelper(NavDrawerActivity.this);
            preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_NAME_KEY, null);
            preferenceHelper.saveStringPreference(PreferenceHelper.INVENTORY_DETAIL_KEY, null);
            preferenceHelper.saveBooleanPreference("REMEMBER_ME", false);

            Intent intent;
            // On the appointment list screen, the stored position moves to the doctor profile and
            // that screen opens. Every other screen relaunches itself with its own intent and
            // rebuilds its drawer without the logout row.
            if (this instanceof AppointmentListActivity) {
                DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
                intent = MyDoctorDetailsActivity.getStartIntent(this, null);
            } else {
                intent = getIntent();
            }
            // CLEAR_TOP removes activities above the target if it is already in the task; this
            // activity itself is not finished here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.problem_while_logout), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the left drawer first, then the right one. Only when both are closed does it
        // ask to exit, so back never finishes the screen directly.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            showAlertDialogToExit();
        }

    }

    public void updateUserProfileDetailsOnDrawerHeader() {
        if (DataHandler.getInstance().getLoginUser() != null) {
            Users loginUser = DataHandler.getInstance().getLoginUser();
            String userFirstName = "", userLastName = "", username = "";
            // The literal text "null", in any case, is treated like a real null. For example, a
            // first name of "null" with a last name of "Doe" shows "Doe".
            if (loginUser.getFirstname() != null && !loginUser.getFirstname().equalsIgnoreCase("null")) {
                userFirstName = loginUser.getFirstname();
            }
            if (loginUser.getLastname() != null && !loginUser.getLastname().equalsIgnoreCase("null")) {
                userLastName = loginUser.getLastname();
            }
            if (loginUser.getUsername() != null && !loginUser.getUsername().equalsIgnoreCase("null")) {
                username = loginUser.getUsername();
            }

            if (userFirstName.isEmpty() && userLastName.isEmpty()) {
                tvUserName.setVisibility(View.GONE);
            } else {
                tvUserName.setVisibility(View.VISIBLE);
                // trim drops the joining space when one part is empty, so "" + " " + "Doe" becomes
                // "Doe".
                tvUserName.setText((userFirstName + " " + userLastName).trim());
            }

            if (username.isEmpty()) {
                tvUserEmail.setVisibility(View.GONE);
            } else {
                tvUserEmail.setVisibility(View.VISIBLE);
                // The username is parsed as HTML, so character entities in it are shown decoded.
                tvUserEmail.setText(Html.fromHtml(username));
            }

            // The overlay icon tells the user whether tapping the picture will update it or lead
            // to login.
            ivUserOverlayIcon.setImageResource(R.drawable.ic_user_update_overlay);
            setUserProfilePicture();
        } else {
            tvUserName.setVisibility(View.GONE);
            tvUserEmail.setVisibility(View.GONE);
            ivUserOverlayIcon.setImageResource(R.drawable.ic_user_login_overlay);
            // When logged out, no network load is started; the default picture is set directly.
            ivUserProfile.setImageResource(R.drawable.ic_default_user);
        }

    }

    private void setUserProfilePicture() {
        // Both Glide listener callbacks below hide this spinner again, whether the load succeeds
        // or fails.
        pbUserProfilePicLoader.setVisibility(View.VISIBLE);
        // The last saved circular picture serves as the placeholder, so the header does not flash
        // the default picture while the new one loads.
        Drawable previousDrawableProfilePicture = getPreviousProfilePicture();
        // Drops the last path segment of BASE_URL. The backward search starts at length minus 2,
        // which skips a trailing slash. For "x/api/v1/" it finds the slash after "api" and keeps
        // "x/api/".
        String baseUrl = UrlConfigs.BASE_URL.substring(0, UrlConfigs.BASE_URL.lastIndexOf("/", UrlConfigs.BASE_URL.length() - 2) + 1);
        String userProfileImageURL = baseUrl + "Profilepic/" + DataHandler.getInstance().getLoginUser().getUserid();


        AppLog.d(TAG, "User Profile Image URL--->" + userProfileImageURL);

        BitmapRequestBuilder<String, Bitmap> bitmapRequestBuilder = Glide.with(this)
                .load(userProfileImageURL)
                .asBitmap()
                .centerCrop()
                .animate(R.anim.abc_fade_in);
        // With no saved picture, or one that failed to decode, the placeholder falls back to the
        // default user drawable.
        if (previousDrawableProfilePicture == null) {
            previousDrawableProfilePicture = getResources().getDrawable(R.drawable.ic_default_user);
        }
        // Memory and disk caches are skipped, because the image URL stays the same after an upload
        // and a cached copy would hide the new picture.
        bitmapRequestBuilder.placeholder(previousDrawableProfilePicture)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        pbUserProfilePicLoader.setVisibility(View.GONE);
                        // Returning false lets Glide carry on with its normal handling; here the
                        // listener only hides the spinner.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        pbUserProfilePicLoader.setVisibility(View.GONE);
                        // Returning false passes the bitmap on to the target below.
                        return false;
                    }
                })
                .into(new BitmapImageViewTarget(ivUserProfile) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The user may have logged out while the image was loading; in that case
                        // the bitmap is dropped and the header stays as logout left it.
                        if (DataHandler.getInstance().getLoginUser() != null) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivUserProfile.setImageDrawable(circularBitmapDrawable);

                            // Saved as the user id plus ".jpg" in the app's external files
                            // directory, the same path getPreviousProfilePicture reads on the next
                            // load.
                            FileUtil.saveDrawableToStorage(circularBitmapDrawable, getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + DataHandler.getInstance().getLoginUser().getUserid() + ".jpg");
                        }
                    }
                });
    }

    private Drawable getPreviousProfilePicture() {
        // Called only after updateUserProfileDetailsOnDrawerHeader has checked that a user is
        // logged in.
        String previousFilePath = getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + DataHandler.getInstance().getLoginUser().getUserid() + ".jpg";
        File previousFile = new File(previousFilePath);
        if (previousFile.exists()) {
            // createFromPath returns null when the file cannot be decoded, and the caller then
            // uses the default drawable.
            return Drawable.createFromPath(previousFilePath);
        } else {
            return null;
        }
    }

    private void openAboutMedsyPdf() {
        // The file is copied and then opened; a failure at either step ends in the error snackbar.
        try {
            copyAboutMedsyPdf();
            fireIntentToOpenAboutMedsyPdf();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.error_open_tnc), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        }
    }

    private void copyAboutMedsyPdf() throws Exception {
        File aboutMedsyFile = new File(getExternalFilesDir(null), "about_medsy.pdf");
        // The PDF is copied only once. An existing file is reused as it is, even if the bundled
        // resource is different.
        if (!aboutMedsyFile.exists()) {
            InputStream inputStream;
            FileOutputStream fileOutputStream = null;
            inputStream = getResources().openRawResource(R.raw.about_medsy);

            try {
                fileOutputStream = new FileOutputStream(aboutMedsyFile);
                byte[] buffer = new byte[1024];
                int read;
                // Each pass writes only the bytes actually read. read returns -1 at the end of the
                // stream, which ends the loop.
                while ((read = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                }

            } catch (FileNotFoundException e) {
                throw e;

            } catch (IOException e) {
                throw e;

            } catch (Exception e) {
                throw e;

            } finally {
                try {
                    // Both streams are closed whether the copy succeeded or threw.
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

    private void fireIntentToOpenAboutMedsyPdf() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = "application/pdf";
            File aboutMedsyFile = new File(getExternalFilesDir(null), "about_medsy.pdf");
            // From API 24, a file URI passed to another app throws FileUriExposedException, so a
            // FileProvider content URI with a read grant is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileUri = FileProvider.getUriForFile(this, "obbeno.sn.data.com.appbuilder.fileProvider", aboutMedsyFile);
                intent.setDataAndType(fileUri, type);
            } else {
                intent.setDataAndType(Uri.fromFile(aboutMedsyFile), type);
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.no_app_installed), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        } catch (Exception e) {
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.error_open_about_medsy), findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibProfilePictureCamera:
                onProfilePictureCameraClicked();
                break;
            case R.id.ibProfilePictureGallery:
                onProfilePictureGalleryClicked();
                break;
            case R.id.ivUserProfile:
                onUserProfilePictureSelected();
                break;
            case R.id.linLayUserProfileRoot:
                onUserProfileSelected();
                break;
        }
    }

    public void onUserProfileSelected() {
        // Logged-out users are sent to login; logged-in users get the signup screen opened for
        // editing their details.
        if (DataHandler.getInstance().getLoginUser() == null) {
            startLoginSignupActivity();
        } else {
            startSignupActivity();
        }
    }

    public void onUserProfilePictureSelected() {
        if (DataHandler.getInstance().getLoginUser() == null) {
            startLoginSignupActivity();
        } else {
            // The drawer is closed before the dialog is shown.
            closeDrawer();
            showChangeProfilePictureChooserDialog();
        }
    }

    public void startLoginSignupActivity() {
        Bundle bundle = new Bundle();
        // The boolean extra is keyed by the runtime subclass's simple name, so the opened screen
        // can tell which drawer screen launched it.
        bundle.putBoolean(getClass().getSimpleName(), true);
        startActivity(LoginSignUpActivity.getStartIntent(this, bundle));
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }

    public void startSignupActivity() {
        Bundle bundle = new Bundle();
        // IS_EDIT tells the signup screen to edit the existing account rather than create a new
        // one.
        bundle.putBoolean("IS_EDIT", true);
        bundle.putBoolean(getClass().getSimpleName(), true);
        startActivity(SignupActivity.getStartIntent(this, bundle));
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }

    public void lockDrawer() {
        // Lets a child screen stop the drawer from opening; it acts on the inflated root
        // drawerLayout.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void showChangeProfilePictureChooserDialog() {
        // The dialog view is inflated and its buttons wired only on first use.
        if (dialogChangeProfilePicture == null) {
            dialogChangeProfilePicture = new Dialog(this);
            dialogChangeProfilePicture.setCanceledOnTouchOutside(true);
            View profilePictureView = getLayoutInflater().inflate(R.layout.layout_change_profile_picture_chooser, null);
            dialogChangeProfilePicture.setContentView(profilePictureView);
            initProfilePictureViews(profilePictureView);
        }
        dialogChangeProfilePicture.show();
    }

    private void dismissProfilePictureChooserDialog() {
        if (dialogChangeProfilePicture != null && dialogChangeProfilePicture.isShowing()) {
            dialogChangeProfilePicture.dismiss();
        }
    }

    private void initProfilePictureViews(View profilePictureView) {
        AppCompatImageButton ibProfilePictureGallery = (AppCompatImageButton) profilePictureView.findViewById(R.id.ibProfilePictureGallery);
        // Both buttons route through this activity's onClick, which dispatches on their ids.
        ibProfilePictureGallery.setOnClickListener(this);

        AppCompatImageButton ibProfilePictureCamera = (AppCompatImageButton) profilePictureView.findViewById(R.id.ibProfilePictureCamera);
        ibProfilePictureCamera.setOnClickListener(this);

    }

    private void onProfilePictureGalleryClicked() {
        // The chooser is dismissed before any permission dialog appears.
        dismissProfilePictureChooserDialog();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The callback runs only if a permission request was actually made, in which case the
        // branch below is skipped.
        List<String> deniedPermissionList = checkAccessPermissions(permissions, new FeatureAccessPermission() {

            @Override
            public void permissionAccessResult(String[] permissions, int[] grantResults) {
                // Empty arrays arrive when the request is interrupted, and then nothing happens.
                if (permissions.length > 0 && grantResults.length > 0) {
                    // A single denial is enough to stop the gallery from opening; nothing is shown
                    // to the user.
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    openGalleryForProfilePicture();
                }
            }
        });
        if (deniedPermissionList.isEmpty()) {
            // All permissions were already granted, so no permission request is pending
            openGalleryForProfilePicture();
        }
    }

    private void openGalleryForProfilePicture() {
        List<Intent> targetedIntents = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("image/*");
        List<ResolveInfo> candidates = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo candidate : candidates) {
            String packageName = candidate.activityInfo.packageName;
            // Handlers from these three packages are left out; each remaining handler gets its own
            // pick intent bound to its package.
            if (!packageName.equals("com.google.android.apps.photos")
                    && !packageName.equals("com.google.android.apps.plus")
                    && !packageName.equals("com.android.documentsui")) {
                Intent targetedIntent = new Intent();
                targetedIntent.setType("image/*");
                targetedIntent.setAction(Intent.ACTION_PICK);
                targetedIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                targetedIntent.setPackage(packageName);
                targetedIntents.add(targetedIntent);
            }
        }
        // With no handler left, the plain pick intent lets the system offer whatever there is.
        Intent chooserIntent = Intent.createChooser(targetedIntents.isEmpty() ? intent : targetedIntents.remove(0), getString(R.string.select_profile_picture));
        // remove(0) above took the first handler out as the main target so it is not listed twice.
        // For example, four handlers give one main target plus three extra entries.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[targetedIntents.size()]));
        startActivityForResult(chooserIntent, REQUEST_CODE_OPEN_GALLERY);
    }

    private void onProfilePictureCameraClicked() {
        dismissProfilePictureChooserDialog();
        // Only the camera permission is checked before the capture intent is sent.
        String[] permissions = {Manifest.permission.CAMERA};
        List<String> deniedPermissionList = checkAccessPermissions(permissions, new FeatureAccessPermission() {

            @Override
            public void permissionAccessResult(String[] permissions, int[] grantResults) {
                if (permissions.length > 0 && grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    // A fresh timestamped destination is made for each capture, whether permission
                    // was just granted or already held.
                    openCameraForProfilePicture(getCameraProfilePictureFile());
                }
            }
        });
        if (deniedPermissionList.isEmpty()) {
            openCameraForProfilePicture(getCameraProfilePictureFile());
        }
    }

    private File getCameraProfilePictureFile() {
        // The name is the current time to the second plus ".png". Only the path is built here; the
        // camera app writes the file.
        String imageName = AppUtil.parseLongToDateString(new Date().getTime(), "yyyy-MM-dd-hh-mm-ss");
        return new File(getExternalFilesDir(null), imageName + ".png");
    }

    private void openCameraForProfilePicture(File destinationFile) {
        try {
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intentCamera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The authority is the package name plus ".fileProvider", and the write grant lets
                // the camera app store the photo at that URI.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", destinationFile);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            } else {
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destinationFile));
            }

            // Stored before launching, so parseCameraMedia can find the photo once the result
            // comes back.
            cameraDestinationFile = destinationFile;
            startActivityForResult(intentCamera, REQUEST_CODE_OPEN_CAMERA);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.camera_open_error), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
        }

    }

    /**
     * Returns the permissions that are still missing. Below API 23 the list is always empty, so
     * callers go ahead immediately. When the list is non-empty, a request has been started and the
     * caller must wait for the stored callback.
     */
    public List<String> checkAccessPermissions(String[] permissions, FeatureAccessPermission featureAccessPermission) {
        // The callback is stored before any request is made, so it replaces whatever request was
        // pending before.
        this.featureAccessPermission = featureAccessPermission;
        List<String> neededPermissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int checkPermission = checkSelfPermission(permission);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    neededPermissionList.add(permission);
                }
            }
            if (!neededPermissionList.isEmpty()) {
                requestPermissions(neededPermissionList.toArray(new String[neededPermissionList.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
        return neededPermissionList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                if (featureAccessPermission != null) {
                    featureAccessPermission.permissionAccessResult(permissions, grantResults);
                    // Cleared so that a later result cannot run the same action a second time.
                    featureAccessPermission = null;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_OPEN_GALLERY:
                parseGalleryMedia(resultCode, data);
                break;
            case REQUEST_CODE_OPEN_CAMERA:
                parseCameraMedia(resultCode, data);
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                parseCroppedImage(resultCode, data);
                break;
        }

        // super is called after the local handling, so results meant for fragments are still
        // dispatched.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void parseGalleryMedia(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only reached with RESULT_OK; a cancelled pick does nothing.
            Uri selectedMediaUri = data.getData();
            try {
                String path = FileUtil.getAttachmentPath(this, selectedMediaUri);
                String extension = FileUtil.getFileExtension(path);
                // Remote paths are rejected, and so is anything not ending in png, jpg or jpeg,
                // ignoring case. For example, "photo.JPEG" is accepted and "clip.gif" is rejected.
                if (path.toLowerCase().startsWith("https:") || path.toLowerCase().startsWith("http:") || !("png".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension))) {
                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.file_not_supported), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
                } else {
                    startImageCropActivity(selectedMediaUri);
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.error_parsing_media), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
            }
        }
    }

    private void parseCameraMedia(int resultCode, Intent data) {
        String path;
        // A cancelled capture, or a missing destination path, is ignored without any message.
        if (resultCode == RESULT_OK && cameraDestinationFile != null) {
            path = cameraDestinationFile.getAbsolutePath();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(cameraDestinationFile);
            mediaScanIntent.setData(uri);

            // Adjusting orientation so gallery and all other thing will understand the rotation of image
            FileUtil.saveRotatedBitmap(path, FileUtil.getImageOrientation(path));

            String extension = FileUtil.getFileExtension(path);
            // Capture files are named with ".png" by getCameraProfilePictureFile, so this check
            // passes for them.
            if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension) || "png".equalsIgnoreCase(extension)) {
                startImageCropActivity(Uri.fromFile(new File(path)));
            } else {
                AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.file_not_supported), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
            }
        }
    }

    private void startImageCropActivity(Uri imageUri) {
        // The cropper returns its result under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which
        // onActivityResult routes to parseCroppedImage.
        CropImage.activity(imageUri).start(this);
    }

    private void parseCroppedImage(int resultCode, Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            Uri resultUri = result.getUri();
            AppLog.d(TAG, "Cropped Image URI--->" + resultUri.getPath());
            // The returned URI's path is used directly as a local file path for the upload.
            File file = new File(resultUri.getPath());
            uploadUserProfilePicture(file);
        }
    }

    private void uploadUserProfilePicture(final File file) {
        // The drawer is opened so the user can watch the header spinner while the upload runs.
        openDrawer();
        pbUserProfilePicLoader.setVisibility(View.VISIBLE);
        // The query carries the file name and the user id, and the file is sent under the part
        // name "filedata".
        RetroFitHandler.getInstance().uploadFileAsyncCall(UrlConfigs.UPDATE_USER_PROFILE_PIC + "fileName=" + file.getName() + "&doctorId=" + DataHandler.getInstance().getLoginUser().getUserid(), null, null, file, "filedata", new ApiCallback() {
            @Override
            public void onResult(Object data, int arg, boolean isSuccess) {
                AppLog.d(TAG, "Upload user profile picture response--->" + data);
                // Only a response whose text is exactly "success" counts. The picture is then
                // reloaded, and the spinner stays until Glide finishes.
                if (data != null && data.toString().equals("success")) {
                    setUserProfilePicture();

                } else {
                    AppUtil.showSnackBar(true, Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"), getString(R.string.problem_updating_picture), findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
                    pbUserProfilePicLoader.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Callback for a runtime permission result; the gallery and camera handlers implement it
     * inline to continue their flow once access is granted.
     */
    public interface FeatureAccessPermission {
        public void permissionAccessResult(String[] permissions, int[] grantResults);
    }
}
