/*
 * Drives booking, rescheduling and the appointment history end to end through the app's real
 * screens under Robolectric, with AppHost supplying the server, the geocoder answers and the
 * clock. Each test starts from AppHost.fresh, logs in with AppHost.login only where a user is
 * needed, and reaches the screens the way a user does: through the doctor profile, or by launching
 * the intent the app itself started. Requests finish off the main thread, so every tap is followed
 * by AppHost.pass, and every server result is awaited with AppHost.waitFor. The private helpers
 * turn spinners, slot grids, cards, dialogs and snackbars into plain strings, so each assertion
 * compares text. The tests share the DataHandler singleton and AppHost.places, which is why some
 * tests change them on purpose mid-test.
 */
package obbeno.sn.data.com.appbuilder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import obbeno.sn.data.com.appbuilder.activity.AppointmentListActivity;
import obbeno.sn.data.com.appbuilder.activity.BookAppointmentActivity;
import obbeno.sn.data.com.appbuilder.activity.LoginSignUpActivity;
import obbeno.sn.data.com.appbuilder.activity.MyDoctorDetailsActivity;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.models.ClinicHospital;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Booking, rescheduling and the appointment history, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    /**
     * The full clinic address as a history card shows it. It is also the key under which
     * historyCardsCompleteAndRate teaches the geocoder this place.
     */
    private static final String CITY_CARE = "City Care Clinic, 12 Harbour Road, Springfield";

    /**
     * Runs before each test, so that appointment IDs, statuses, ratings and the login from an
     * earlier test never carry over into the next one.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
    }

    @Test
    public void bookFromDoctorProfile() throws Exception {
        // A logged-in user makes the booking go to the server. For a guest, the same button opens
        // the login chooser instead, as bookingChecksGuestsAndHomeVisit shows.
        AppHost.login("patient@example.com", "patient123");
        // Once the geocoder knows this street address, choosing City Care puts a marker on the
        // booking map.
        place("12 Harbour Road, Springfield");
        BookAppointmentActivity book = openBooking();
        // itemsOf reads one position past getCount, so this list ends with the hint entry. The
        // adapter counts four items, and the hint sits at position 4.
        assertEquals("[City Care Clinic, Green Valley Hospital, Lakeside Health Centre, Home visit, Choose appointment location]",
                itemsOf(view(book, R.id.spinnerChooseAppointmentLocation)));
        assertEquals("Choose appointment location", selected(book, R.id.spinnerChooseAppointmentLocation));
        // The date field stays disabled until a clinic is chosen.
        assertFalse(view(book, R.id.tvChooseDateOfAppointment).isEnabled());

        // A view drawn grey for the hint takes the text colour back when reused for a real entry.
        for (int id : new int[] {R.id.spinnerChooseAppointmentLocation, R.id.spinnerPatientGender}) {
            AppCompatSpinner spinner = view(book, id);
            // Position getCount gives the hint view. Passing that view as the recycled view for
            // position 0 checks that the real entry gets the dark text colour back.
            View hint = spinner.getAdapter().getView(spinner.getCount(), null, spinner);
            TextView reused = (TextView) spinner.getAdapter().getView(0, hint, spinner);
            assertEquals(book.getResources().getColor(R.color.text_dark), reused.getCurrentTextColor());
        }

        // Index 0 is City Care Clinic, whose fee is 500.
        choose(book, 0);
        assertEquals("Consultation fees: 500", text(book, R.id.tvBookAppointmentFees));
        assertTrue(map(book), map(book).contains("Marker at 12.9700, 77.5900"));
        assertTrue(view(book, R.id.tvChooseDateOfAppointment).isEnabled());

        // nextDay starts from tomorrow (from = 1), so the date picked is never today.
        Calendar monday = nextDay(Calendar.MONDAY, 1);
        pickDate(book, monday);
        List<String> slots = slots(book);
        assertEquals(24, slots.size());
        assertEquals("10:00 AM - 10:15 AM", slots.get(0));
        assertEquals("07:45 PM - 08:00 PM", slots.get(23));
        // Index 2 is the third quarter-hour after 10:00, that is 10:30 AM. The history row below
        // shows that time.
        tapSlot(book, 2);
        fillPatient(book, "Paula Smith", 1, "patient@example.com", "5550002001");
        tap(view(book, R.id.btnBookAppointment));

        // The booking reply arrives on another thread. dialogMessage returns "" while no alert is
        // showing, so the condition can be polled safely until then.
        AppHost.waitFor("success dialog", () -> dialogMessage().contains("APT1004"));
        assertEquals("Your appointment has been booked. Appointment ID: APT1004", dialogMessage());
        assertSame("the dialog belongs to the screen's own thread", Looper.getMainLooper(),
                latestDialog().getWindow().getDecorView().getHandler().getLooper());
        press(BUTTON_POSITIVE);
        // Pressing OK leaves the screen by starting the history activity. Drawer item 4 is marked
        // as current so the drawer highlights it.
        Intent next = AppHost.started();
        assertEquals(AppointmentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, DataHandler.getInstance().getCurrentDrawerItemPosition());

        AppointmentListActivity history = AppHost.launch(next);
        // The list has three rows: the user's two seeded appointments plus the new one, which
        // comes first.
        RecyclerView list = waitForList(history, 3);
        View row = list.getChildAt(0);
        assertEquals("APT1004", text(row, R.id.tvAppointmentId));
        assertEquals("Upcoming appointment", text(row, R.id.tvAppointmentStatusHeading));
        assertEquals(CITY_CARE, text(row, R.id.tvAppointmentHospitalAddress));
        assertEquals("Scheduled for " + new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(monday.getTime())
                + ", 10:30 AM", text(row, R.id.tvAppointmentScheduledDateTime));
        // details opens the card's patient dialog, reads its four fields in this order and closes
        // the dialog again.
        assertEquals("[Paula Smith, Female, patient@example.com, 5550002001]", details(list, 0));
    }

    @Test
    public void slotsFollowTheChosenClinicAndWeekday() throws Exception {
        // There is no login here, because fees and slots do not depend on the user.
        BookAppointmentActivity book = openBooking();
        choose(book, 1);
        assertEquals("Consultation fees: 800", text(book, R.id.tvBookAppointmentFees));
        // Green Valley's Tuesday runs 09:00 to 12:00 in quarter hours: 3 hours × 4 = 12 slots, the
        // first at 09:00 and the last at 11:45.
        pickDate(book, nextDay(Calendar.TUESDAY, 1));
        List<String> slots = slots(book);
        assertEquals(12, slots.size());
        assertEquals("09:00 AM - 09:15 AM", slots.get(0));
        assertEquals("11:45 AM - 12:00 PM", slots.get(11));

        // The date stays when the clinic changes: City Care's Tuesday, then Lakeside's (none).
        choose(book, 0);
        // The Tuesday stays picked after the clinic changes, so the grid refills with City Care's
        // 24 Tuesday slots.
        assertEquals(24, slots(book).size());
        choose(book, 2);
        assertEquals(0, slots(book).size());
        // With no slots, the placeholder view becomes visible and carries the message as its hint,
        // not as its text. The same message also comes up as a snackbar.
        assertEquals(View.VISIBLE, view(book, R.id.tvAppointmentTimingDefaultText).getVisibility());
        assertEquals("No appointment slot is available on this day", ((TextView) view(book, R.id.tvAppointmentTimingDefaultText)).getHint().toString());
        assertSnackbar(book, "No appointment slot is available on this day");

        // One day to another: Lakeside's Friday (08:00-09:30, 03:00-06:00 PM), then its Wednesday.
        pickDate(book, nextDay(Calendar.FRIDAY, 1));
        // 08:00 to 09:30 gives 6 slots (indices 0 to 5, the last being 09:15), and 03:00 to 06:00
        // PM gives 12 more. That is 18 in all, and index 6 starts the afternoon.
        slots = slots(book);
        assertEquals(18, slots.size());
        assertEquals("09:15 AM - 09:30 AM", slots.get(5));
        assertEquals("03:00 PM - 03:15 PM", slots.get(6));
        pickDate(book, nextDay(Calendar.WEDNESDAY, 1));
        assertEquals(12, slots(book).size());
        // A slot day written "NA" has none: Green Valley's Sunday.
        choose(book, 1);
        // Green Valley's Sunday is the day written "NA", so no slots are built for it.
        pickDate(book, nextDay(Calendar.SUNDAY, 1));
        assertEquals(0, slots(book).size());

        // Past days cannot be picked.
        tap(view(book, R.id.tvChooseDateOfAppointment));
        // nextDay(0, -1) is yesterday, because weekday 0 skips the search for a weekday. The
        // picker must report that date as out of range.
        Calendar yesterday = nextDay(0, -1);
        assertTrue(picker(book).isOutOfRange(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE)));
        // Closes the picker that the tap opened without picking anything, so it does not stay over
        // the screen for the rest of the test.
        picker(book).dismiss();

        // A home visit has no fee, date or slot.
        choose(book, 3);
        // Choosing a home visit clears the fee to "-", empties and disables the date, and leaves
        // the slot grid empty.
        assertEquals("-", text(book, R.id.tvBookAppointmentFees));
        assertEquals("", text(book, R.id.tvChooseDateOfAppointment));
        assertFalse(view(book, R.id.tvChooseDateOfAppointment).isEnabled());
        assertEquals(0, slots(book).size());
    }

    @Test
    public void bookingChecksGuestsAndHomeVisit() throws Exception {
        // This test has no login. The checks run one at a time: location, then date, then timing.
        // Only after those do the patient field errors all appear together on a single tap.
        BookAppointmentActivity book = openBooking();
        View bookButton = view(book, R.id.btnBookAppointment);
        tap(bookButton);
        assertSnackbar(book, "Please select an appointment location");
        choose(book, 0);
        tap(bookButton);
        assertSnackbar(book, "Please select a date of appointment");
        pickDate(book, nextDay(Calendar.THURSDAY, 1));
        tap(bookButton);
        assertSnackbar(book, "Please select an appointment timing");
        tapSlot(book, 0);
        tap(bookButton);
        assertEquals("Please enter the full name", error(book, R.id.tilPatientName));
        assertEquals("Please enter the email", error(book, R.id.tilPatientEmail));
        assertEquals("Please enter the mobile number", error(book, R.id.tilPatientMobileNo));
        assertNull("address is asked for home visits only", error(book, R.id.tilPatientAddress));
        assertEquals(View.VISIBLE, view(book, R.id.tvPatientGenderError).getVisibility());

        // Gender index 0 hides the gender error. The email without a domain part and the
        // nine-digit number pass the empty checks but fail the format checks on the next tap.
        fillPatient(book, "Ben Cole", 0, "ben@example", "555000200");
        assertNull("typing clears the error", error(book, R.id.tilPatientName));
        assertEquals(View.GONE, view(book, R.id.tvPatientGenderError).getVisibility());
        tap(bookButton);
        assertEquals("Please enter a valid email", error(book, R.id.tilPatientEmail));
        assertEquals("Please enter a valid 10 digit mobile number", error(book, R.id.tilPatientMobileNo));

        // Switching to a home visit (index 3) is the only case that makes the address required.
        choose(book, 3);
        fillPatient(book, "Ben Cole", 0, "ben@example.com", "5550002002");
        tap(bookButton);
        assertEquals("Please enter the address for the home visit", error(book, R.id.tilPatientAddress));
        ((EditText) view(book, R.id.etPatientAddress)).setText("3 Mill Lane, Riverside");
        tap(bookButton);
        // A guest with valid data is sent to the login chooser. The bundle flag tells that screen
        // the booking screen asked for it.
        Intent chooser = AppHost.started();
        assertEquals(LoginSignUpActivity.class.getName(), chooser.getComponent().getClassName());
        assertTrue(chooser.getBundleExtra("BUNDLE_KEY").getBoolean("BookAppointmentActivity"));

        // A login whose server session has ended is refused; after a new login the home visit is booked.
        AppHost.login("ben@example.com", "patient456");
        // Resetting the server ends the session that the login just opened, so the next booking is
        // refused with a snackbar. After logging in again, the same tap succeeds.
        AppHost.server().reset();
        tap(bookButton);
        assertSnackbar(book, "The appointment could not be booked. Please try again.");
        AppHost.login("ben@example.com", "patient456");
        tap(bookButton);
        AppHost.waitFor("success dialog", () -> dialogMessage().contains("APT1004"));
        press(BUTTON_POSITIVE);
        // The app starts the history screen itself. It shows two rows: this user's one seeded
        // appointment plus the new home visit.
        View visit = waitForList(AppHost.launch(AppHost.started()), 2).getChildAt(0);
        assertEquals("APT1004", text(visit, R.id.tvAppointmentId));
        assertEquals("3 Mill Lane, Riverside", text(visit, R.id.tvAppointmentHospitalAddress));
        // A home-visit card offers no Reschedule action.
        assertEquals("[Cancel, Complete]", actions(visit));
    }

    @Test
    public void directionsAndCancelOnTheBookingScreen() throws Exception {
        // Only the street address is known to the geocoder here, and the directions intent carries
        // that same text.
        place("12 Harbour Road, Springfield");
        BookAppointmentActivity book = openBooking();
        View directions = view(book, R.id.tvViewAppointmentLocationDirection);
        tap(directions);
        assertSnackbar(book, "Please select an appointment location");
        // Lakeside's address is not taught to the geocoder, so it gets no marker, and asking for
        // directions to it gives a snackbar instead of an intent.
        choose(book, 2);
        assertFalse(map(book), map(book).contains("Marker"));
        tap(directions);
        assertSnackbar(book, "Directions to this location are not available");
        choose(book, 0);
        tap(directions);
        Intent geo = AppHost.started();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:0,0?q=12.97,77.59 (12 Harbour Road, Springfield)", geo.getData().toString());

        // Going back asks first. The negative button keeps the screen open; the cancel button asks
        // the same question, and its positive button returns to the profile and finishes the
        // screen.
        book.onBackPressed();
        assertEquals("Do you want to cancel booking this appointment?", dialogMessage());
        press(BUTTON_NEGATIVE);
        assertFalse(book.isFinishing());
        tap(view(book, R.id.btnBookAppointmentCancel));
        press(BUTTON_POSITIVE);
        assertEquals(MyDoctorDetailsActivity.class.getName(), AppHost.started().getComponent().getClassName());
        assertEquals(1, DataHandler.getInstance().getCurrentDrawerItemPosition());
        assertTrue(book.isFinishing());
    }

    @Test
    public void rescheduleFromHistory() throws Exception {
        AppHost.login("patient@example.com", "patient123");
        AppointmentListActivity history = openHistory();
        RecyclerView list = waitForList(history, 2);
        // The history lists newest first, so APT1002 comes before the completed one.
        assertEquals("APT1002", text(list.getChildAt(0), R.id.tvAppointmentId));
        // The server lists a clinic with no address first; the booking screen leaves it out of its choices.
        DataHandler.getInstance().getClinicHospitalList().add(0, new ClinicHospital("Mobile Camp"));
        // Reschedule starts the booking screen for a result. The intent is kept so that the result
        // can be handed back further down.
        tap(list.getChildAt(0).findViewById(R.id.btnAppointmentReschedule));
        Intent intent = shadowOf(history).getNextStartedActivityForResult().intent;
        BookAppointmentActivity book = AppHost.launch(intent);
        // Gives the screen time to load its clinics and the slots for the prefilled date.
        AppHost.pass(800);

        assertEquals("Reschedule Appointment", book.getSupportActionBar().getTitle().toString());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, book.drawerLayout.getDrawerLockMode(Gravity.START));
        assertEquals("Reschedule", text(book, R.id.btnBookAppointment));
        // The prefilled date is the appointment's own date, seven days from today, in dd/MM/yy
        // format.
        assertEquals(new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(nextDay(0, 7).getTime()), text(book, R.id.tvChooseDateOfAppointment));
        // City Care is still the selected choice, even though the shared clinic list now starts
        // with an entry that has no address.
        assertEquals("City Care Clinic", selected(book, R.id.spinnerChooseAppointmentLocation));
        // The appointment's current slot is preselected, which the star marks.
        assertTrue(slots(book).contains("10:30 AM - 10:45 AM*"));
        assertEquals("Paula Smith", text(book, R.id.etPatientName));
        assertEquals("Female", selected(book, R.id.spinnerPatientGender));
        assertEquals("5550002001", text(book, R.id.etPatientMobileNo));

        // Nine days ahead lies past the original date, so the test is really moving the
        // appointment.
        Calendar later = nextDay(0, 9);
        pickDate(book, later);
        tapSlot(book, 1);
        String slot = slots(book).get(1);
        assertTrue(slot, slot.endsWith("*"));
        tap(view(book, R.id.btnBookAppointment));
        AppHost.waitFor("success dialog", () -> dialogMessage().contains("APT1002"));
        assertEquals("Your appointment has been rescheduled. Appointment ID: APT1002", dialogMessage());
        press(BUTTON_POSITIVE);
        AppHost.waitFor("finish", book::isFinishing);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, book.drawerLayout.getDrawerLockMode(Gravity.START));
        // Hands the booking screen's result code and intent to the history screen, as the system
        // would when the booking screen finishes.
        shadowOf(history).receiveResult(intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        AppHost.pass(300);

        // The first 8 characters of a slot are its start time, so "10:15 AM - 10:30 AM*" gives
        // "10:15 AM".
        String shown = "Rescheduled to " + new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(later.getTime())
                + ", " + slot.substring(0, 8);
        View row = list.getChildAt(0);
        assertEquals("Rescheduled appointment", text(row, R.id.tvAppointmentStatusHeading));
        assertEquals(shown, text(row, R.id.tvAppointmentScheduledDateTime));
        // The server keeps it: a new history screen shows the same.
        row = waitForList(openHistory(), 2).getChildAt(0);
        assertEquals("Rescheduled appointment", text(row, R.id.tvAppointmentStatusHeading));
        assertEquals(shown, text(row, R.id.tvAppointmentScheduledDateTime));
        assertEquals("[Cancel, Reschedule, Complete]", actions(row));
    }

    @Test
    public void historyAsGuestAsksForLogin() throws Exception {
        // The history is opened with no login.
        AppointmentListActivity history = AppHost.launch(AppointmentListActivity.getStartIntent(getApplication(), null));
        AppHost.pass(300);
        assertEquals("Please log in to see your appointments", text(history, R.id.tvAppointmentNoData));
        assertSnackbar(history, "Please log in to see your appointments");
        // The snackbar's action button lives in the window's view tree, so the test looks it up
        // from the decor view.
        TextView action = history.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Login", action.getText().toString());
        tap(action);
        assertEquals(LoginSignUpActivity.class.getName(), AppHost.started().getComponent().getClassName());
    }

    @Test
    public void historyCardsCompleteAndRate() throws Exception {
        AppHost.login("patient@example.com", "patient123");
        AppointmentListActivity history = openHistory();
        RecyclerView list = waitForList(history, 2);
        View booked = list.getChildAt(0), completed = list.getChildAt(1);
        assertEquals("Upcoming appointment", text(booked, R.id.tvAppointmentStatusHeading));
        // The seeded upcoming appointment lies seven days ahead, so its card says "In 7 days".
        assertEquals("In 7 days", text(booked, R.id.tvAppointmentDaysHeading));
        assertEquals("[Cancel, Reschedule, Complete]", actions(booked));
        assertEquals("Completed appointment", text(completed, R.id.tvAppointmentStatusHeading));
        assertEquals("[Give feedback]", actions(completed));
        // Completed cards hide the directions icon.
        assertEquals(View.GONE, completed.findViewById(R.id.ivAppointmentLocationDirection).getVisibility());

        // Directions open only for an address that the device's geocoder finds.
        tap(booked.findViewById(R.id.ivAppointmentLocationDirection));
        AppHost.pass(300);
        assertNull(AppHost.nextStartedActivity());
        place(CITY_CARE);
        tap(booked.findViewById(R.id.ivAppointmentLocationDirection));
        assertEquals("geo:0,0?q=12.97,77.59 (" + CITY_CARE + ")", AppHost.started().getData().toString());

        // A tap while the list is being refreshed reaches no card.
        list.getAdapter().notifyDataSetChanged();
        tap(booked.findViewById(R.id.btnAppointmentComplete));
        assertNull(latestDialog());

        // Confirmed after the app has lost the doctor's details, as the list itself allows.
        tap(list.getChildAt(0).findViewById(R.id.btnAppointmentComplete));
        assertEquals("Do you want to mark this appointment as completed?", dialogMessage());
        // Clearing the doctor's details between the question and the answer shows that confirming
        // does not need them.
        DataHandler.getInstance().setDoctorDetails(null);
        press(BUTTON_POSITIVE);
        AppHost.waitFor("completed", () -> "Completed appointment".equals(text(list.getChildAt(0), R.id.tvAppointmentStatusHeading)));
        assertSnackbar(history, "The appointment has been marked as completed");
        assertEquals("[Give feedback]", actions(list.getChildAt(0)));

        // Row 1 is the completed appointment. Saving feedback without a star rating is refused,
        // and the dialog stays open.
        tap(list.getChildAt(1).findViewById(R.id.btnAppointmentGiveFeedback));
        AlertDialog rate = latestDialog();
        tap(rate.getButton(BUTTON_POSITIVE));
        assertSnackbar(history, "Please give a star rating");
        assertTrue(rate.isShowing());
        ((AppCompatRatingBar) rate.findViewById(R.id.rbAppointmentFeedback)).setRating(4);
        ((EditText) rate.findViewById(R.id.etAppointmentFeedback)).setText("Very kind");
        tap(rate.getButton(BUTTON_POSITIVE));
        assertSnackbar(history, "Thank you for your feedback");
        assertFalse(rate.isShowing());
        // A rated appointment shows no action buttons at all.
        assertEquals("[]", actions(list.getChildAt(1)));
        // The server keeps the rating: a new history screen offers no feedback for it.
        assertEquals("[]", actions(waitForList(openHistory(), 2).getChildAt(1)));
    }

    @Test
    public void homeVisitCardAndCancel() throws Exception {
        // This user has one seeded appointment: a home visit that is still upcoming.
        AppHost.login("ben@example.com", "patient456");
        AppointmentListActivity history = openHistory();
        RecyclerView list = waitForList(history, 1);
        View card = list.getChildAt(0);

        tap(card.findViewById(R.id.btnAppointmentCancel));
        assertEquals("Do you want to cancel this appointment?", dialogMessage());
        // Answering no leaves the card as it was.
        press(BUTTON_NEGATIVE);
        AppHost.pass(300);
        assertEquals("Upcoming appointment", text(list.getChildAt(0), R.id.tvAppointmentStatusHeading));
        // No refresh has happened since the first tap, so the same card view still reaches the
        // row.
        tap(card.findViewById(R.id.btnAppointmentCancel));
        DataHandler.getInstance().setDoctorDetails(null);
        press(BUTTON_POSITIVE);
        AppHost.waitFor("cancelled", () -> "Cancelled appointment".equals(text(list.getChildAt(0), R.id.tvAppointmentStatusHeading)));
        assertSnackbar(history, "The appointment has been cancelled");
        // A cancelled card hides its whole action container and shows when it was cancelled.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.relLayActionContainer).getVisibility());
        assertTrue(text(list.getChildAt(0), R.id.tvAppointmentCompletedDateTime).startsWith("Cancelled on "));
    }

    // ------------------------------------------------------------------ helpers

    /** The device's geocoder finds the address at 12.97, 77.59. */
    private static void place(String name) {
        // These coordinates are what the map marker and the geo intent on the booking screen
        // report.
        AppHost.places.put(name, new double[]{12.97, 77.59});
    }

    /** The doctor profile loads the doctor and clinics; its button opens the booking screen. */
    private BookAppointmentActivity openBooking() throws Exception {
        // The profile opens once its clinic rows are filled. Its booking button starts the intent
        // that launch then runs.
        MyDoctorDetailsActivity profile = AppHost.openProfile();
        tap(view(profile, R.id.fabBookAppointment));
        return AppHost.launch(AppHost.started());
    }

    /** The history of the doctor that the profile loaded. */
    private AppointmentListActivity openHistory() throws Exception {
        // The history needs a loaded doctor, so the profile is opened first only when the
        // singleton has none.
        if (DataHandler.getInstance().getDoctorDetails() == null) {
            AppHost.openProfile();
        }
        return AppHost.launch(AppointmentListActivity.getStartIntent(getApplication(), null));
    }

    private static RecyclerView waitForList(AppointmentListActivity history, int rows) throws Exception {
        RecyclerView list = view(history, R.id.rvAppointmentsList);
        // The adapter may be null or stale until the download arrives, so the wait lasts until the
        // item count matches exactly.
        AppHost.waitFor(rows + " appointments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Taps the card and reads the patient details dialog, then closes it. */
    private static String details(RecyclerView list, int row) throws Exception {
        // Tapping the card opens the patient details dialog. The four fields are read from the
        // newest alert dialog before OK closes it.
        tap(list.getChildAt(row).findViewById(R.id.cardViewAppointmentDetail));
        List<String> details = new ArrayList<>();
        for (int id : new int[]{R.id.etPatientName, R.id.etPatientGender, R.id.etPatientEmail, R.id.etPatientMobileNo}) {
            details.add(text(latestDialog().getWindow().getDecorView(), id));
        }
        press(BUTTON_POSITIVE);
        return details.toString();
    }

    /** The action buttons that a card shows. */
    private static String actions(View card) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.btnAppointmentCancel, R.id.btnAppointmentReschedule, R.id.btnAppointmentComplete, R.id.btnAppointmentGiveFeedback}) {
            // isShown is false when the button or any ancestor is hidden. So a hidden action
            // container, as in the cancelled case, gives "[]".
            if (card.findViewById(id).isShown()) {
                shown.add(text(card, id));
            }
        }
        return shown.toString();
    }

    private static void choose(Activity book, int location) throws Exception {
        ((AppCompatSpinner) view(book, R.id.spinnerChooseAppointmentLocation)).setSelection(location);
        AppHost.pass(400);
    }

    private static DatePickerDialog picker(Activity book) {
        // The date picker is found as a fragment by the tag the screen shows it under.
        return (DatePickerDialog) book.getFragmentManager().findFragmentByTag("DATE_PICKER_DIALOG_FRAGMENT");
    }

    /** Opens the date picker, taps the day and OK. */
    private static void pickDate(Activity book, Calendar day) throws Exception {
        tap(view(book, R.id.tvChooseDateOfAppointment));
        DatePickerDialog picker = picker(book);
        // Selecting the day only moves the picker. The OK tap is what hands the date to the
        // screen.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        tap(picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        AppHost.pass(400);
    }

    /** The slots the grid shows; a selected one is marked with a star. */
    private static List<String> slots(Activity book) {
        RecyclerView grid = view(book, R.id.rvDoctorTimings);
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView slot = grid.getChildAt(i).findViewById(R.id.tvChooseTimingItem);
            // A star is added to the selected slot, which the grid marks as activated.
            slots.add(slot.getText() + (slot.isActivated() ? "*" : ""));
        }
        return slots;
    }

    private static void tapSlot(Activity book, int position) throws Exception {
        tap(((RecyclerView) view(book, R.id.rvDoctorTimings)).getChildAt(position).findViewById(R.id.tvChooseTimingItem));
    }

    private static void fillPatient(Activity book, String name, int gender, String email, String mobile) throws Exception {
        ((EditText) view(book, R.id.etPatientName)).setText(name);
        ((AppCompatSpinner) view(book, R.id.spinnerPatientGender)).setSelection(gender);
        ((EditText) view(book, R.id.etPatientEmail)).setText(email);
        ((EditText) view(book, R.id.etPatientMobileNo)).setText(mobile);
        AppHost.pass(100);
    }

    /** The first day from today + from that falls on weekday (0: any). */
    private static Calendar nextDay(int weekday, int from) {
        // Example: if today is Monday, nextDay(MONDAY, 1) starts at Tuesday and steps six days
        // forward to the next Monday. With weekday 0 the loop never runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, from);
        while (weekday != 0 && day.get(Calendar.DAY_OF_WEEK) != weekday) {
            day.add(Calendar.DATE, 1);
        }
        return day;
    }

    private static String selected(Activity book, int spinner) {
        return ((AppCompatSpinner) view(book, spinner)).getSelectedItem().toString();
    }

    private static String itemsOf(AppCompatSpinner spinner) {
        List<String> items = new ArrayList<>();
        // The loop includes position getCount so that the hint entry the adapter keeps past its
        // count is read too.
        for (int i = 0; i <= spinner.getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items.toString();
    }

    /** What the map stand-in shows: camera and markers. */
    private static String map(Activity book) {
        return ((TextView) book.getFragmentManager().findFragmentById(R.id.mapFragmentAppointmentLocation).getView()).getText().toString();
    }

    /** Waits until the snackbar shown last says text. */
    private static void assertSnackbar(Activity activity, String text) throws Exception {
        // Snackbars appear after the reply or the posted work, so the text is polled rather than
        // read once.
        AppHost.waitFor("snackbar \"" + text + "\"", () -> text.equals(snackbar(activity)));
    }

    /** The text of the snackbar shown last (the screen's content view holds it as its last child), or null. */
    private static String snackbar(Activity activity) {
        ViewGroup content = view(activity, android.R.id.content);
        // The newest snackbar is added as the last child of the content view. findViewById returns
        // null when that child is not a snackbar, and the method then returns null.
        TextView bar = content.getChildAt(content.getChildCount() - 1).findViewById(android.support.design.R.id.snackbar_text);
        return bar == null ? null : bar.getText().toString();
    }

    /** Taps a button of the dialog shown last. */
    private static void press(int button) throws Exception {
        // With no alert showing, latestDialog returns null and this call throws.
        tap(latestDialog().getButton(button));
    }

    /** Taps the view and lets what it posts run (dialogs hand taps on through their looper). */
    private static void tap(View view) throws Exception {
        // Gives what the click posted 100 ms to run, including dialog button taps, which dialogs
        // deliver through their looper.
        view.performClick();
        AppHost.pass(100);
    }

    /** The alert dialog shown last that is still showing (progress dialogs come and go beside it). */
    private static AlertDialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searching backwards finds the newest one first, and dismissed alerts and other dialog
        // types are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static String dialogMessage() {
        AlertDialog dialog = latestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        // Returning "" instead of null lets callers call contains on the result while no alert is
        // showing.
        return message == null ? "" : message.getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // A layout with no error gives null, which the assertNull checks rely on.
        return error == null ? null : error.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, int id) {
        // The cast is unchecked, so asking for the wrong view type fails only where the caller
        // uses the result.
        return (T) activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
