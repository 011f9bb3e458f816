/*
 * Holds shared app-wide constants: an image file suffix and timestamp pattern, a key string,
 * navigation drawer positions and appointment status strings. All values are compile-time
 * constants inherited by anything that implements or references this interface.
 */
package obbeno.sn.data.com.appbuilder.constant;

public interface AppConstants {
    //==============APP CONSTANT

    String IMAGE_FORMAT_PNG = ".png";
    /**
     * Pattern letters give year-month-day-hour-minute-second, with HH as the 24-hour clock.
     */
    String IMAGE_NAME_FORMAT = "yyyy-MM-dd-HH-mm-ss";

    String DATA_HANDLER_KEY = "DATAHANDLER_SAVE_INSTANCE";

    //==============NAV DRAWER POSITION
    int DOCTOR_PROFILE_POSITION_NAV_DRAWER = 1;
    int DOCTOR_PHOTO_GALLERY_POSITION_NAV_DRAWER = 2;
    int BOOK_APPOINTMENT_POSITION_NAV_DRAWER = 3;
    int APPOINTMENT_HISTORY_POSITION_NAV_DRAWER = 4;
    int NEWSLETTER_POSITION_NAV_DRAWER = 5;
    int SETTINGS_POSITION_NAV_DRAWER = 6;
    int SHARE_APP_POSITION_NAV_DRAWER = 7;
    int LOGOUT_POSITION_NAV_DRAWER = 8;

    /**
     * Each status string equals the name() of the matching AppointmentStatus constant, including
     * RECHEDULED, so AppointmentStatus.valueOf accepts any of them.
     */
    String APPOINTMENT_STATUS_BOOKED = "BOOKED";
    String APPOINTMENT_STATUS_CANCELLED = "CANCELLED";
    String APPOINTMENT_STATUS_RESCHEDULED = "RECHEDULED";
    String APPOINTMENT_STATUS_COMPLETED = "COMPLETED";

}
