/*
 * Drives the doctor profile, photo gallery, newsletter and profile-picture screens under
 * Robolectric, opening them through AppHost helpers and checking what the views show. Texts are
 * read by view id, and each picture is identified by sampling the colour at its view's centre and
 * comparing it with the expected solid colour through near. Failures are produced with pointAt,
 * which rebuilds the app's URL table from its bundled properties with another base URL, such as a
 * loopback port with nothing listening from closedPortUrl. Started activities, permission requests
 * and the crop step are answered by hand through Robolectric shadows, so each test follows the
 * app's own order of intents and results.
 */
package obbeno.sn.data.com.appbuilder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import obbeno.sn.data.com.appbuilder.activity.BookAppointmentActivity;
import obbeno.sn.data.com.appbuilder.activity.DoctorPhotoGalleryActivity;
import obbeno.sn.data.com.appbuilder.activity.DoctorPhotoViewerActivity;
import obbeno.sn.data.com.appbuilder.activity.MyDoctorDetailsActivity;
import obbeno.sn.data.com.appbuilder.activity.NavDrawerActivity;
import obbeno.sn.data.com.appbuilder.activity.NewsletterActivity;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.util.UrlConfigs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The doctor's profile, photo gallery, newsletters and the user's profile picture, used through the app's own
 * screens against the REST server replacement. Pictures are told apart by the solid colour of each served file.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorContentTest {

    /**
     * Prefix of every picture URL the app hands to the viewer; the upload tests also fetch from it
     * directly to see what was stored, so it must match where the server serves pictures.
     */
    private static final String PICTURES = "http://127.0.0.1:8089/";
    /**
     * The Robolectric application used by the helpers for assets, the content resolver, the
     * package manager and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called before every test, ahead of any screen being opened, so each test starts from
        // what AppHost prepares rather than from what an earlier test left.
        AppHost.fresh();
    }

    @Test
    public void doctorProfileShowsDetailsClinicsAndMapsAndOpensPhotoAndBooking() throws Exception {
        // The key is the clinic's name and address joined by ", ", the form the app asks the
        // geocoder for; no other clinic is registered, which the second-row map check relies on.
        AppHost.places.put("City Care Clinic, 12 Harbour Road, Springfield", new double[]{12.9716, 77.5946});
        MyDoctorDetailsActivity activity = AppHost.openProfile();
        assertEquals("Anna Berg", text(activity, R.id.tvDoctorName));
        assertEquals("General Physician, Paediatrics", text(activity, R.id.tvDoctorSpecialization));
        assertEquals("12 years of experience", text(activity, R.id.tvDoctorWorkExperience));
        // The failure test sees this label GONE when nothing loaded, so VISIBLE here can only come
        // from the downloaded details.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDoctorHomeVisitAvailable).getVisibility());
        // Each education, treatment and language entry is followed by its own newline, so two
        // degrees give two lines with a trailing "\n".
        assertEquals("MBBS\nMD (General Medicine)\n", text(activity, R.id.tvDoctorEducation));
        assertEquals("Fever\nDiabetes care\nChild health\nVaccination\n", text(activity, R.id.tvDoctorTreatmentOffered));
        assertEquals("English\nSpanish\n", text(activity, R.id.tvDoctorLanguagesKnown));
        View photo = activity.findViewById(R.id.ivDoctorProfileImage);
        // Waited for because the picture arrives later; centre gives 0 while the view has no size,
        // so this stays false until the image is laid out and drawn.
        AppHost.waitFor("doctor's picture", () -> near(centre(photo), 0x455A64));

        // the clinic rows, in the server's order: the first shown, the others behind "see all"
        LinearLayout rows = activity.findViewById(R.id.linLayDoctorHospitals);
        String[] names = {"City Care Clinic", "Green Valley Hospital", "Lakeside Health Centre"};
        String[] addresses = {"12 Harbour Road, Springfield", "45 Hill Street, Riverside", "7 Lake View Avenue, Springfield"};
        // Checks the first three children in server order; only index 0 starts visible.
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(rows.getChildAt(i), R.id.tvDoctorHospitalName));
            assertEquals(addresses[i], text(rows.getChildAt(i), R.id.tvDoctorHospitalAddress));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, rows.getChildAt(i).getVisibility());
        }
        TextView seeAll = activity.findViewById(R.id.btnSeeAllDoctorAddress);
        // The first tap expands the list and changes the button's label; the second tap below
        // folds it back to one row.
        seeAll.performClick();
        assertEquals("Hide addresses", seeAll.getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).getVisibility());
        seeAll.performClick();
        assertEquals("See all addresses", seeAll.getText().toString());
        assertEquals(View.GONE, rows.getChildAt(1).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).getVisibility());

        // the first row's map has the marker where the geocoder puts the clinic
        View first = rows.getChildAt(0);
        // mapText is null until a map view is placed in the row's container, hence the null check
        // before looking for the marker.
        AppHost.waitFor("map of the first clinic", () -> mapText(first) != null && mapText(first).contains("Marker"));
        // Centre and marker both equal the coordinates registered for this address above, at zoom
        // 14.
        assertEquals("Map centre 12.9716, 77.5946, zoom 14.0\nMarker at 12.9716, 77.5946", mapText(first));
        // a tapped row takes the map; the geocoder knows no place for it, so the camera shows the default view
        seeAll.performClick();
        View second = rows.getChildAt(1);
        second.performClick();
        AppHost.waitFor("map of the tapped clinic", () -> mapText(second) != null && mapText(second).contains("zoom 0.0"));
        // Zoom 0.0 and no marker line: this address has no geocoder entry, so the camera stays at
        // the default centre.
        assertEquals("Map centre 20.5937, 78.9629, zoom 0.0", mapText(second));
        // The map leaves the first row when another row is tapped; its container is empty again.
        assertNull(mapText(first));

        // the photo opens the viewer with the doctor's picture
        photo.performClick();
        Intent viewer = AppHost.nextStartedActivity();
        assertEquals(DoctorPhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the full picture URL in a bundle under BUNDLE_KEY, not an id.
        assertEquals(PICTURES + "Profilepic/1", viewer.getBundleExtra("BUNDLE_KEY").getString("PHOTO_URL"));
        DoctorPhotoViewerActivity viewerActivity = AppHost.launch(viewer);
        ImageView big = viewerActivity.findViewById(R.id.ivDoctorPhotoGalleryItem);
        // A RoundedBitmapDrawable in the view means the downloaded bitmap has been set, not only a
        // placeholder.
        AppHost.waitFor("picture in the viewer", () -> big.getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(near(centre(big), 0x455A64));

        // the button opens the booking screen
        activity.findViewById(R.id.fabBookAppointment).performClick();
        assertEquals(BookAppointmentActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
        // Starting the booking screen also finishes the profile screen.
        assertTrue(activity.isFinishing());

        // the viewer opened again after the app has lost the doctor's details still shows the picture
        DataHandler.getInstance().setDoctorDetails(null);
        // The same intent is launched again after the details were cleared, so the viewer must
        // take the picture from the intent's bundle alone.
        ImageView again = AppHost.<DoctorPhotoViewerActivity>launch(viewer).findViewById(R.id.ivDoctorPhotoGalleryItem);
        AppHost.waitFor("picture in the viewer again", () -> again.getDrawable() instanceof RoundedBitmapDrawable);
        AppHost.pass(100);
    }

    @Test
    public void doctorProfileDownloadFailureOffersRetry() throws Exception {
        // Set before launch so the very first download fails.
        pointAt(closedPortUrl());
        MyDoctorDetailsActivity activity = AppHost.launch(MyDoctorDetailsActivity.getStartIntent(app, null));
        View root = activity.getWindow().getDecorView();
        AppHost.waitFor("retry snackbar", () -> findText(root, "There was a problem while getting the doctor details") != null);
        // "-" is shown in place of each missing value; the home-visit label and the clinic
        // container are hidden.
        assertEquals("-", text(activity, R.id.tvDoctorWorkExperience));
        assertEquals("-", text(activity, R.id.tvDoctorEducation));
        assertEquals(View.GONE, activity.findViewById(R.id.tvDoctorHomeVisitAvailable).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linLayDoctorHospitals).getVisibility());

        // with the server back, Retry downloads the doctor
        pointAt(AppHost.server().baseUrl());
        // Retry is the snackbar's action button; findText finds it only while it is shown.
        findText(root, "Retry").performClick();
        LinearLayout rows = activity.findViewById(R.id.linLayDoctorHospitals);
        // The clinic container is expected to end up with four children once the download has run.
        AppHost.waitFor("clinic rows", () -> rows.getChildCount() == 4);
        assertEquals("Anna Berg", text(activity, R.id.tvDoctorName));

        // a later failure shows the clinics already loaded; Retry puts each row there once, the first with its map
        pointAt(closedPortUrl());
        // A new screen after the earlier success, with the download failing again.
        MyDoctorDetailsActivity again = AppHost.launch(MyDoctorDetailsActivity.getStartIntent(app, null));
        View againRoot = again.getWindow().getDecorView();
        AppHost.waitFor("retry snackbar again", () -> findText(againRoot, "There was a problem while getting the doctor details") != null);
        LinearLayout cached = again.findViewById(R.id.linLayDoctorHospitals);
        // Four rows already there before any retry, so they come from the details kept from the
        // first download.
        assertEquals(4, cached.getChildCount());
        pointAt(AppHost.server().baseUrl());
        findText(againRoot, "Retry").performClick();
        // The latest dialog is the download's progress dialog; once it is gone the retry has
        // finished.
        AppHost.waitFor("download", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Still four, so the retry replaced the rows rather than adding them again.
        assertEquals(4, cached.getChildCount());
        AppHost.waitFor("map of the first clinic", () -> mapText(cached.getChildAt(0)) != null);
    }

    @Test
    public void photoGalleryFillsTheGridAndOpensTheViewer() throws Exception {
        // The gallery is reached from the profile's drawer, so the doctor is known when it loads.
        Intent intent = openFromDrawer(AppHost.openProfile(), "Photo Gallery");
        DoctorPhotoGalleryActivity gallery = AppHost.launch(intent);
        RecyclerView grid = gallery.findViewById(R.id.rvDoctorPhotoGallery);
        AppHost.waitFor("photos", () -> grid.getChildCount() == 4);
        // Two columns, which the position checks below confirm.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        final int[] colours = {0x2E7D32, 0x1565C0, 0xEF6C00, 0x6A1B9A};
        // Each cell must show its own colour in server order, e.g. cell 2 must be near 0xEF6C00.
        AppHost.waitFor("photos loaded", () -> {
            for (int i = 0; i < 4; i++) {
                if (!near(centre(grid.getChildAt(i)), colours[i])) {
                    return false;
                }
            }
            return true;
        });
        // two columns: the second photo beside the first, the third below it
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());

        // a tap while the grid is being refreshed opens nothing
        grid.getAdapter().notifyDataSetChanged();
        grid.getChildAt(2).performClick();
        assertNull(AppHost.nextStartedActivity());
        // After this pause the grid has been laid out again and the same tap must work.
        AppHost.pass(100);

        grid.getChildAt(2).performClick();
        Intent viewer = AppHost.nextStartedActivity();
        // The third cell opens photo3.png, the picture whose colour is checked in the viewer.
        assertEquals(PICTURES + "files/gallery/photo3.png", viewer.getBundleExtra("BUNDLE_KEY").getString("PHOTO_URL"));
        DoctorPhotoViewerActivity viewerActivity = AppHost.launch(viewer);
        View big = viewerActivity.findViewById(R.id.ivDoctorPhotoGalleryItem);
        AppHost.waitFor("photo in the viewer", () -> near(centre(big), 0xEF6C00));
        // The loader is hidden once the photo is drawn.
        assertEquals(View.GONE, viewerActivity.findViewById(R.id.pbImageLoader).getVisibility());
    }

    @Test
    public void photoGalleryWithoutTheDoctorShowsTheProblem() throws Exception {
        // Launched directly, without opening the profile, so the app has no doctor for the
        // request.
        DoctorPhotoGalleryActivity gallery = AppHost.launch(DoctorPhotoGalleryActivity.getStartIntent(app, null));
        View root = gallery.getWindow().getDecorView();
        AppHost.waitFor("snackbar", () -> findText(root, "There was a problem while getting the doctor photos") != null);
        // No adapter is set when the photos could not be loaded.
        assertNull(((RecyclerView) gallery.findViewById(R.id.rvDoctorPhotoGallery)).getAdapter());
    }

    @Test
    public void newslettersShowDateTextAndPictureAndTheFullTextOfACutOne() throws Exception {
        NewsletterActivity activity = AppHost.launch(openFromDrawer(AppHost.openProfile(), "Newsletter"));
        RecyclerView list = activity.findViewById(R.id.rvNewsletterList);
        // Two newsletters, and the no-data text stays hidden.
        AppHost.waitFor("newsletters", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNewsletterNoData).getVisibility());
        // Expected dates are formatted from the same timestamps with the same pattern and default
        // locale, so the check holds in any time zone or locale the tests run in.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        assertEquals("Posted on " + format.format(new Date(1717200000000L)), text(list.getChildAt(0), R.id.tvNewsletterPostedDate));
        assertEquals("Posted on " + format.format(new Date(1719800000000L)), text(list.getChildAt(1), R.id.tvNewsletterPostedDate));
        String second = "Green Valley Hospital now has afternoon slots on Thursdays and Saturdays.";
        assertEquals(second, text(list.getChildAt(1), R.id.tvNewsletterContent));
        View picture1 = list.getChildAt(0).findViewById(R.id.ivNewsletterImage);
        View picture2 = list.getChildAt(1).findViewById(R.id.ivNewsletterImage);
        AppHost.waitFor("pictures", () -> near(centre(picture1), 0x00838F) && near(centre(picture2), 0xC62828));

        // text that is shown whole does nothing on a tap; cut-off text opens a dialog with all of it
        int dialogs = ShadowDialog.getShownDialogs().size();
        list.getChildAt(1).findViewById(R.id.tvNewsletterContent).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        TextView cut = list.getChildAt(0).findViewById(R.id.tvNewsletterContent);
        // An ellipsis count above zero on the last laid-out line proves the first item's text is
        // cut.
        assertTrue(cut.getLayout().getEllipsisCount(cut.getLineCount() - 1) > 0);
        // Marks the list as changed; until its next layout a tap is expected to open nothing.
        list.getAdapter().notifyDataSetChanged();
        cut.performClick();
        assertEquals("a tap while the list is being refreshed opens nothing", dialogs, ShadowDialog.getShownDialogs().size());
        AppHost.pass(100);
        cut.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getText returns the full text even when the layout shortens it, so the dialog's message
        // must hold all of it.
        assertEquals(cut.getText().toString(), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's title is "Newsletter".
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Newsletter"));
    }

    @Test
    public void newslettersEmptyOrFailedShowTheNoDataText() throws Exception {
        // leaving while the download runs closes its progress dialog with the screen
        synchronized (AppHost.server()) {
            // setup runs the screen through create, start and resume, which starts the download
            // and its progress dialog.
            ActivityController<NewsletterActivity> left = Robolectric.buildActivity(NewsletterActivity.class).setup();
            AppHost.waitFor("progress dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // Destroying the screen must dismiss the dialog it showed.
            left.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // After the download is let go, the dismissed dialog must stay closed.
        AppHost.pass(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // before the doctor is known the server has no newsletters for the request
        NewsletterActivity empty = AppHost.launch(NewsletterActivity.getStartIntent(app, null));
        View noData = empty.findViewById(R.id.tvNewsletterNoData);
        AppHost.waitFor("no data", () -> noData.getVisibility() == View.VISIBLE);
        // The text shown when the server returns no newsletters; the list itself is hidden.
        assertEquals("No newsletter available", ((TextView) noData).getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.rvNewsletterList).getVisibility());

        pointAt(closedPortUrl());
        NewsletterActivity failed = AppHost.launch(NewsletterActivity.getStartIntent(app, null));
        View root = failed.getWindow().getDecorView();
        AppHost.waitFor("snackbar", () -> findText(root, "Something went wrong. Please try again.") != null);
        // A failed download shows a snackbar and the no-data text too.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tvNewsletterNoData).getVisibility());
    }

    @Test
    public void profilePictureFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        // A logged-in user is needed before a profile picture can be uploaded.
        AppHost.login("patient@example.com", "patient123");
        MyDoctorDetailsActivity activity = AppHost.openProfile();
        ShadowActivity shadow = shadowOf(activity);
        View header = activity.findViewById(R.id.ivUserProfile);
        // The header picture lives in the drawer, so the drawer is opened before tapping it.
        AppHost.openDrawer(activity);
        assertTrue(header.isShown());
        header.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.ibProfilePictureCamera).performClick();
        // Picking the camera closes the chooser; only the CAMERA permission is then requested.
        assertFalse(chooser.isShowing());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answerPermissions(activity, true));

        // the camera writes its picture where the app asked
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes an 80x60 red PNG to the Uri the app put in EXTRA_OUTPUT, as a camera would.
        writePng((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.RED, 80, 60);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(activity, true);

        AppHost.waitFor("new picture in the header", () -> near(centre(header), 0xFF0000));
        assertEquals(View.GONE, activity.findViewById(R.id.pbUserProfilePicLoader).getVisibility());
        // Profilepic/2 is where the uploaded picture is expected; the server reports image/jpeg
        // for it although a PNG was written.
        HttpURLConnection stored = (HttpURLConnection) new URL(PICTURES + "Profilepic/2").openConnection();
        assertEquals(200, stored.getResponseCode());
        assertEquals("image/jpeg", stored.getContentType());
        stored.disconnect();
    }

    @Test
    public void profilePictureFromTheGalleryRulesAndFailedUpload() throws Exception {
        AppHost.login("patient@example.com", "patient123");
        MyDoctorDetailsActivity activity = AppHost.openProfile();
        ShadowActivity shadow = shadowOf(activity);
        View root = activity.getWindow().getDecorView();
        // Makes an image-picking app from a package the app excludes appear on the device.
        installApp("com.google.android.apps.photos");

        // a refused permission opens nothing
        pickFromGallery(activity);
        answerPermissions(activity, false);
        // A refused permission starts no picker at all.
        assertNull(shadow.getNextStartedActivityForResult());

        // granted with only an excluded app: the chooser gets the plain pick
        pickFromGallery(activity);
        // The gallery route asks for both storage permissions, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                answerPermissions(activity, true));
        // The started intent is a chooser; the pick it wraps sits in EXTRA_INTENT.
        Intent pick = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // With no allowed picker installed, the pick names no package.
        assertNull(pick.getPackage());

        // the chooser offers the gallery app but not the excluded one
        installApp("org.example.gallery");
        pickFromGallery(activity);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("org.example.gallery", pick.getPackage());
        // The allowed app is put into the pick itself, so no extra initial intents are given.
        assertEquals(0, chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        // a picture that is not PNG or JPG is refused
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(shared(activity, "anim.gif", Color.BLUE)));
        AppHost.waitFor("refusal", () -> findText(root, "This file is not supported. Please choose a PNG or JPG image.") != null);
        assertNull(shadow.getNextStartedActivityForResult());

        // permissions now held: the chooser opens at once; a crop left with Back uploads nothing
        pickFromGallery(activity);
        chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(shared(activity, "beach.png", Color.BLUE)));
        crop(activity, false);
        AppHost.pass(300);
        // 404 shows that nothing was stored after the crop was left with Back.
        assertEquals(404, ((HttpURLConnection) new URL(PICTURES + "Profilepic/2").openConnection()).getResponseCode());

        // an upload that fails shows its snackbar and stops the loader
        pickFromGallery(activity);
        chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(shared(activity, "beach.png", Color.BLUE)));
        // Pointed away only after the pick, so choosing and cropping still work and only the
        // upload fails.
        pointAt(closedPortUrl());
        crop(activity, true);
        AppHost.waitFor("upload problem", () -> findText(root, "There was a problem while updating the picture") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.pbUserProfilePicLoader).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the drawer, taps the item with the label and returns the screen that the app starts. */
    private static Intent openFromDrawer(NavDrawerActivity activity, String label) throws Exception {
        // Clicks every child whose shown text matches the label, passing its position and id as a
        // real tap would.
        AppHost.openDrawer(activity);
        ListView items = activity.findViewById(R.id.navListView);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (findText(items.getChildAt(i), label) != null) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
        // Lets the app run after the tap; the started intent is read only afterwards.
        AppHost.frames(activity, 600);
        Intent started = AppHost.nextStartedActivity();
        // The label is the failure message, naming the item that started nothing.
        assertNotNull(label, started);
        return started;
    }

    /**
     * Relies on the header tap having shown the chooser dialog, which is then the latest dialog.
     */
    private static void pickFromGallery(NavDrawerActivity activity) {
        activity.findViewById(R.id.ivUserProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ibProfilePictureGallery).performClick();
    }

    /** Answers the system's permission screen that the app started, granting or refusing all it asks for. */
    private String[] answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Results start as all zeros, which is PERMISSION_GRANTED, so granting leaves them as they
        // are.
        int[] results = new int[names.length];
        if (grant) {
            // Granting also records the permissions on the application, so later requests see them
            // held and ask no more.
            shadowOf(app).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Returns the names asked for, so callers can check which permissions were requested.
        return names;
    }

    /** Runs the crop stand-in that the app started and hands its result back, after Crop or after Back. */
    private static void crop(Activity activity, boolean confirm) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The crop screen must be started with the cropper library's request code, or the app
        // would not recognise its result.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode);
        // The real crop screen is built from the app's intent, so it works on the image the app
        // chose.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        if (confirm) {
            // Tapping Crop sets a result and finishes the screen; Back finishes it with its own
            // result code.
            findText(cropper.getWindow().getDecorView(), "Crop").performClick();
        } else {
            cropper.onBackPressed();
        }
        assertTrue(cropper.isFinishing());
        // Hands the crop screen's own result code and data back to the app's screen.
        shadowOf(activity).receiveResult(started.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Makes an app that can pick images appear on the device. */
    private void installApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A picture of one colour in a file of the given name, as a content Uri that a picker app would return. */
    private Uri shared(Activity activity, String name, int colour) throws Exception {
        // The file sits in the app's external files dir and is shared through the app's provider
        // authority, package name plus ".fileProvider".
        Uri uri = FileProvider.getUriForFile(activity, app.getPackageName() + ".fileProvider", new File(activity.getExternalFilesDir(null), name));
        writePng(uri, colour, 90, 50);
        return uri;
    }

    private void writePng(Uri uri, int colour, int width, int height) throws Exception {
        // A solid bitmap in one colour, so any decoded pixel identifies the picture.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Points the app's URLs at the given server, as the app's own baseurl.properties would. */
    private void pointAt(String baseUrl) throws Exception {
        Properties properties = new Properties();
        // Starts from the app's own properties so every other key stays as the app ships it.
        try (InputStream in = app.getAssets().open("baseurl.properties")) {
            properties.load(in);
        }
        properties.setProperty("base_url", baseUrl);
        // Rebuilds the app's URL table at once, so the next request made goes to the new base.
        UrlConfigs.loadURLS(properties);
    }

    /** A base URL on loopback where nothing listens. */
    private static String closedPortUrl() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes when the try ends, so nothing
        // listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/AppBuilder/";
        }
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown view under root whose text is the given one, or null. */
    private static View findText(View root, String text) {
        // Only a shown view matches, so hidden copies of the same text are skipped; the search is
        // depth-first and returns the first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The map stand-in's text in a clinic row, or null when the row has no map. */
    private static String mapText(View row) {
        // Null when the row has no map container or the container is empty.
        View box = row.findViewById(R.id.frameLayoutMapContainer);
        if (!(box instanceof ViewGroup) || ((ViewGroup) box).getChildCount() == 0) {
            return null;
        }
        // The container's first child is taken to be a TextView describing the map.
        return ((TextView) ((ViewGroup) box).getChildAt(0)).getText().toString();
    }

    /** The colour drawn at the centre of the view. */
    private static int centre(View view) {
        // 0 for an unsized view; compared with 0x455A64 the red difference is 69, so near fails
        // and a wait keeps polling.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view as it would appear on screen, then samples the middle pixel, e.g. (45,
        // 30) for a 90x60 view.
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Whether the colour is the RGB one, give or take what 16-bit decoding loses. */
    private static boolean near(int colour, int rgb) {
        // Largest difference over red, green and blue; alpha is ignored.
        int d = Math.max(Math.abs(Color.red(colour) - Color.red(rgb)), Math.abs(Color.green(colour) - Color.green(rgb)));
        // 0xEB6C04 against 0xEF6C00 differs by 4, 0 and 4, so a maximum of 4 passes; 13 on any
        // channel fails.
        return Math.max(d, Math.abs(Color.blue(colour) - Color.blue(rgb))) <= 12;
    }
}
