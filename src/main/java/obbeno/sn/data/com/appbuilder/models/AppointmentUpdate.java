package obbeno.sn.data.com.appbuilder.models;

/**
 * Body of a reschedule request taken by AppointmentAsync. No screen builds one: rescheduling
 * posts the Appointment itself (BookAppointmentActivity).
 */
public class AppointmentUpdate {
}
