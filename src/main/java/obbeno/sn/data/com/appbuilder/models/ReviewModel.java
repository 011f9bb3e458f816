package obbeno.sn.data.com.appbuilder.models;

/**
 * Held by AppointmentAsync but never built: a review posts the Appointment with its rating and
 * feedback.
 */
public class ReviewModel {
}
