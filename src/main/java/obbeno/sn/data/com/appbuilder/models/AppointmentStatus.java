/*
 * Lists the four appointment states, whose names match the AppConstants status strings.
 */
package obbeno.sn.data.com.appbuilder.models;

public enum AppointmentStatus {
    BOOKED,
    CANCELLED,
    RECHEDULED,
    COMPLETED
}
