/*
 * Binds a list of appointments to recycler rows, choosing from each appointment's status string
 * which headings, dates, icons and action buttons the row shows, and forwards taps on a row to a
 * listener. onCreateViewHolder inflates a row, and its holder looks up every view once and
 * registers itself as the click listener for the card, the direction icon and the four buttons.
 * onBindViewHolder then fills and shows or hides those views from the appointment at that
 * position, plus one doctor name shared by all rows. A tap is routed through the holder's onClick,
 * which reads the current adapter position and hands the appointment there and that position to
 * the AppointmentActionPerform set through setAppointmentActionPerform; with no listener set, taps
 * do nothing. Date text comes from private helpers that format epoch milliseconds through AppUtil
 * and fill string resources.
 */
package obbeno.sn.data.com.appbuilder.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.models.Appointment;
import obbeno.sn.data.com.appbuilder.util.AppUtil;

/**
 * The adapter keeps the list it is given by reference and never copies it, so
 * updateAppointmentList writes into the caller's list, and the caller's own changes show up only
 * after a notify call.
 */
public class AppointmentsListAdapter extends RecyclerView.Adapter<AppointmentsListAdapter.RecyclerViewHolder> {

    private final String TAG = AppointmentsListAdapter.class.getSimpleName();

    /**
     * The first pattern includes the time of day and is used for the booked, completed and
     * cancelled dates. The date-only pattern is used for scheduled and rescheduled dates, where
     * the appointment's start time is appended separately after ", ".
     */
    private final String DATE_FORMAT = "MMM dd, yyyy, hh:mm aa",
            DATE_FORMAT_SCHEDULED = "MMM dd, yyyy";

    /**
     * Never checked for null: getItemCount and onBindViewHolder call into it directly.
     */
    private List<Appointment> appointmentList;

    private AppointmentActionPerform appointmentActionPerform;

    /**
     * Shown unchanged on every row, whatever the appointment.
     */
    private String doctorName;

    public AppointmentsListAdapter(List<Appointment> appointmentList, String doctorName) {
        this.appointmentList = appointmentList;
        this.doctorName = doctorName;
    }

    /**
     * Only swaps the reference. Nothing is redrawn until the caller calls one of the notify
     * methods.
     */
    public void setAppointmentList(List<Appointment> appointmentList) {
        this.appointmentList = appointmentList;
    }

    /**
     * Replaces the element in the held list and redraws just that row. The position must lie in
     * 0..size-1, and the list must support set; otherwise the List call throws before any redraw
     * happens.
     */
    public void updateAppointmentList(Appointment appointment, int position) {
        appointmentList.set(position, appointment);
        notifyItemChanged(position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout parameters come from the XML, and attachToRoot
        // is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_appointment_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Rows are recycled, so each branch below sets the visibility of the views it relies on
        // rather than assuming the layout's defaults. A non-empty status that matches none of the
        // four cases sets none of the status, date or button views, and they stay as last bound.
        Appointment appointment = appointmentList.get(position);
        // A null or empty status takes the else branch at the end, which blanks all text and hides
        // the action area.
        if (appointment.getStatus() != null && !appointment.getStatus().isEmpty()) {
            // The row's own context supplies the string resources that the date helpers fill.
            Context context = holder.relLayActionContainer.getContext();
            // A switch on a String compares with equals, so the match is exact and case-sensitive:
            // for example, "booked" matches no case.
            switch (appointment.getStatus()) {

                case "BOOKED":
                    holder.tvAppointmentStatusHeading.setText(R.string.upcoming_appointment);
                    holder.tvAppointmentBookDateTime.setVisibility(View.VISIBLE);

                    // A created time of zero or less counts as absent and shows the empty-text
                    // resource.
                    if (appointment.getCreatedTime() > 0) {
                        holder.tvAppointmentBookDateTime.setText(getAppointmentBookedDate(
                                appointment.getCreatedTime(), context));
                    } else {
                        holder.tvAppointmentBookDateTime.setText(R.string.empty_text);
                    }

                    holder.relLayActionContainer.setVisibility(View.VISIBLE);
                    // An appointment at a location shows the days-to-go heading, the scheduled
                    // date, the direction icon and all three action buttons. A home visit hides
                    // those date views and the direction icon, shows the home-visit icon instead,
                    // and drops rescheduling.
                    if (!appointment.isHomeVisit()) {
                        // With no booking date the heading is cleared; it stays visible, but
                        // empty.
                        if (appointment.getBookingDate() > 0) {
                            holder.tvAppointmentDaysHeading.setText(getRemainingDays(
                                    appointment.getBookingDate(), context));
                        } else {
                            holder.tvAppointmentDaysHeading.setText("");
                        }

                        holder.tvAppointmentScheduledDateTime.setVisibility(View.VISIBLE);

                        if (appointment.getBookingDate() > 0) {
                            // The date-only text is followed by the start time string as stored.
                            // For example, a booking date on the 5th plus a start time "10:30"
                            // gives the scheduled-on text for that date, then ", 10:30".
                            holder.tvAppointmentScheduledDateTime.setText(
                                    getAppointmentScheduledDate(appointment.getBookingDate(),
                                            context) + ", " + appointment.getStartTime());
                        } else {
                            holder.tvAppointmentScheduledDateTime.setText(R.string.empty_text);
                        }

                        holder.ivAppointmentLocationDirection.setVisibility(View.VISIBLE);

                        holder.tvAppointmentDaysHeading.setVisibility(View.VISIBLE);
                        holder.ivAppointmentStatus.setVisibility(View.GONE);
                        holder.tvAppointmentScheduledDateTime.setVisibility(View.VISIBLE);
                        holder.tvAppointmentCompletedDateTime.setVisibility(View.GONE);

                        holder.btnAppointmentCancel.setVisibility(View.VISIBLE);
                        holder.btnAppointmentReschedule.setVisibility(View.VISIBLE);
                        holder.btnAppointmentComplete.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvAppointmentDaysHeading.setText("");
                        holder.tvAppointmentDaysHeading.setVisibility(View.GONE);
                        holder.tvAppointmentScheduledDateTime.setVisibility(View.GONE);
                        holder.ivAppointmentLocationDirection.setVisibility(View.GONE);

                        holder.ivAppointmentStatus.setVisibility(View.VISIBLE);
                        holder.ivAppointmentStatus.setImageResource(R.drawable.ic_home_visit);

                        holder.tvAppointmentCompletedDateTime.setVisibility(View.GONE);

                        holder.btnAppointmentCancel.setVisibility(View.VISIBLE);
                        holder.btnAppointmentReschedule.setVisibility(View.GONE);
                        holder.btnAppointmentComplete.setVisibility(View.VISIBLE);
                    }
                    // Both booked variants hide feedback; it is offered only for a completed,
                    // unrated appointment.
                    holder.btnAppointmentGiveFeedback.setVisibility(View.GONE);
                    break;

                // The action area and the cancel and complete buttons are set after the inner
                // branch, so they apply to home visits and location visits alike; only the
                // reschedule button differs between the two.
                case "RECHEDULED":
                    holder.tvAppointmentStatusHeading.setText(R.string.rescheduled_appointment);
                    holder.tvAppointmentBookDateTime.setVisibility(View.VISIBLE);
                    if (appointment.getCreatedTime() > 0) {
                        holder.tvAppointmentBookDateTime.setText(getAppointmentBookedDate(
                                appointment.getCreatedTime(), context));
                    } else {
                        holder.tvAppointmentBookDateTime.setText(R.string.empty_text);
                    }

                    if (!appointment.isHomeVisit()) {
                        // Uses the same booking-date field as the booked case, but with the
                        // rescheduled-on resource. The days-to-go heading is not computed here,
                        // only hidden.
                        if (appointment.getBookingDate() > 0) {
                            holder.tvAppointmentScheduledDateTime.setText(
                                    getAppointmentRescheduledDate(appointment.getBookingDate(),
                                            context) + ", " + appointment.getStartTime());
                        } else {
                            holder.tvAppointmentScheduledDateTime.setText(R.string.empty_text);
                        }

                        holder.ivAppointmentLocationDirection.setVisibility(View.VISIBLE);

                        holder.tvAppointmentDaysHeading.setVisibility(View.GONE);
                        holder.ivAppointmentStatus.setVisibility(View.VISIBLE);
                        holder.ivAppointmentStatus.setImageResource(R.drawable.ic_appointment_rescheduled);

                        holder.tvAppointmentBookDateTime.setVisibility(View.VISIBLE);
                        holder.tvAppointmentScheduledDateTime.setVisibility(View.VISIBLE);
                        holder.tvAppointmentCompletedDateTime.setVisibility(View.GONE);

                        holder.btnAppointmentReschedule.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvAppointmentDaysHeading.setText("");
                        holder.tvAppointmentDaysHeading.setVisibility(View.GONE);
                        holder.tvAppointmentScheduledDateTime.setVisibility(View.GONE);
                        holder.ivAppointmentLocationDirection.setVisibility(View.GONE);

                        holder.ivAppointmentStatus.setVisibility(View.VISIBLE);
                        holder.ivAppointmentStatus.setImageResource(R.drawable.ic_home_visit);

                        holder.tvAppointmentCompletedDateTime.setVisibility(View.GONE);

                        holder.btnAppointmentReschedule.setVisibility(View.GONE);
                    }
                    holder.relLayActionContainer.setVisibility(View.VISIBLE);
                    holder.btnAppointmentCancel.setVisibility(View.VISIBLE);
                    holder.btnAppointmentComplete.setVisibility(View.VISIBLE);
                    holder.btnAppointmentGiveFeedback.setVisibility(View.GONE);
                    break;

                // The modified time is taken as the completion time. Only the completed-date view
                // is shown; the booked and scheduled dates are hidden.
                case "COMPLETED":
                    holder.tvAppointmentStatusHeading.setText(R.string.completed_appointment);
                    holder.tvAppointmentDaysHeading.setText("");

                    if (appointment.getModifiedTime() > 0) {
                        holder.tvAppointmentCompletedDateTime.setText(getAppointmentCompletedDate(
                                appointment.getModifiedTime(), context));
                    } else {
                        holder.tvAppointmentCompletedDateTime.setText(R.string.empty_text);
                    }

                    holder.ivAppointmentLocationDirection.setVisibility(View.GONE);

                    holder.tvAppointmentDaysHeading.setVisibility(View.GONE);
                    holder.ivAppointmentStatus.setVisibility(View.VISIBLE);
                    holder.ivAppointmentStatus.setImageResource(R.drawable.ic_appointment_completed);

                    holder.tvAppointmentBookDateTime.setVisibility(View.GONE);
                    holder.tvAppointmentScheduledDateTime.setVisibility(View.GONE);
                    holder.tvAppointmentCompletedDateTime.setVisibility(View.VISIBLE);

                    // A rating above zero counts as feedback already given, so the whole action
                    // area is hidden. Otherwise the feedback button is the only button left
                    // visible.
                    if (appointment.getDoctorRating() > 0) {
                        holder.relLayActionContainer.setVisibility(View.GONE);
                    } else {
                        holder.relLayActionContainer.setVisibility(View.VISIBLE);
                        holder.btnAppointmentCancel.setVisibility(View.GONE);
                        holder.btnAppointmentReschedule.setVisibility(View.GONE);
                        holder.btnAppointmentComplete.setVisibility(View.GONE);
                        holder.btnAppointmentGiveFeedback.setVisibility(View.VISIBLE);
                    }
                    break;

                // The cancellation date reuses the completed-date view with the cancelled-on text.
                // No action is offered, so the whole action area is hidden.
                case "CANCELLED":
                    holder.tvAppointmentStatusHeading.setText(R.string.cancelled_appointment);
                    holder.tvAppointmentDaysHeading.setText("");
                    // A cancelled date of zero or less counts as absent and shows the empty-text
                    // resource.
                    if (appointment.getCancelledDate() > 0) {
                        holder.tvAppointmentCompletedDateTime.setText(getAppointmentCancelledDate(
                                appointment.getCancelledDate(), context));
                    } else {
                        holder.tvAppointmentCompletedDateTime.setText(R.string.empty_text);
                    }

                    holder.ivAppointmentLocationDirection.setVisibility(View.GONE);

                    holder.tvAppointmentDaysHeading.setVisibility(View.GONE);
                    holder.ivAppointmentStatus.setVisibility(View.VISIBLE);
                    holder.ivAppointmentStatus.setImageResource(R.drawable.ic_appointment_cancelled);

                    holder.tvAppointmentBookDateTime.setVisibility(View.GONE);
                    holder.tvAppointmentScheduledDateTime.setVisibility(View.GONE);
                    holder.tvAppointmentCompletedDateTime.setVisibility(View.VISIBLE);


                    holder.relLayActionContainer.setVisibility(View.GONE);

                    break;
            }
        } else {
            // All texts are blanked and the action area is hidden, so a row without a status
            // offers no buttons.
            holder.tvAppointmentStatusHeading.setText(R.string.empty_text);
            holder.tvAppointmentDaysHeading.setText("");
            holder.tvAppointmentBookDateTime.setText(R.string.empty_text);
            holder.tvAppointmentScheduledDateTime.setText(R.string.empty_text);
            holder.tvAppointmentCompletedDateTime.setText(R.string.empty_text);
            holder.relLayActionContainer.setVisibility(View.GONE);
            // A recycled row keeps no icon or date view shown for the appointment it had before.
            holder.tvAppointmentDaysHeading.setVisibility(View.GONE);
            holder.ivAppointmentStatus.setVisibility(View.GONE);
            holder.ivAppointmentLocationDirection.setVisibility(View.GONE);
            holder.tvAppointmentBookDateTime.setVisibility(View.VISIBLE);
            holder.tvAppointmentScheduledDateTime.setVisibility(View.VISIBLE);
            holder.tvAppointmentCompletedDateTime.setVisibility(View.VISIBLE);
        }

        // Set after the status branches, so it applies to every row, including those with no
        // status.
        holder.tvDoctorName.setText(doctorName);

        if (appointment.getAppointmentId() != null && !appointment.getAppointmentId().isEmpty()) {
            // Html.fromHtml interprets any markup and entities in the ID, so the row shows
            // rendered text rather than raw tags.
            holder.tvAppointmentId.setText(Html.fromHtml(appointment.getAppointmentId()));
        } else {
            holder.tvAppointmentId.setText(R.string.empty_text);
        }

        // Address precedence: the appointment's own address first; for a home visit without one,
        // the patient details' address; otherwise the empty-text resource. A location visit never
        // falls back to the patient's address.
        if (appointment.getAddress() != null && !appointment.getAddress().isEmpty()) {
            holder.tvAppointmentHospitalAddress.setText(Html.fromHtml(appointment.getAddress()));
        } else if (appointment.isHomeVisit() && appointment.getAppPatDetails() != null
                && appointment.getAppPatDetails().getAddress() != null
                && !appointment.getAppPatDetails().getAddress().isEmpty()) {
            holder.tvAppointmentHospitalAddress.setText(Html.fromHtml(appointment.getAppPatDetails().getAddress()));
        } else {
            holder.tvAppointmentHospitalAddress.setText(R.string.empty_text);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the held list, so it throws if a null list was passed in.
        return appointmentList.size();
    }

    /**
     * Read at tap time rather than at bind time, so a listener set or replaced later applies to
     * rows already on screen. Null turns taps off.
     */
    public void setAppointmentActionPerform(AppointmentActionPerform appointmentActionPerform) {
        this.appointmentActionPerform = appointmentActionPerform;
    }

    /**
     * Inner (non-static) class, so it reads the adapter's current list and listener on each tap.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardViewAppointmentDetail;
        private RelativeLayout relLayActionContainer;
        private AppCompatTextView tvAppointmentStatusHeading,
                tvAppointmentId,
                tvAppointmentDaysHeading,
                tvDoctorName,
                tvAppointmentHospitalAddress,
                tvAppointmentBookDateTime,
                tvAppointmentScheduledDateTime,
                tvAppointmentCompletedDateTime;

        private AppCompatImageView ivAppointmentLocationDirection,
                ivAppointmentStatus;
        private AppCompatButton btnAppointmentCancel,
                btnAppointmentReschedule,
                btnAppointmentComplete,
                btnAppointmentGiveFeedback;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            initItems();
        }

        /**
         * Runs once per holder, not per bind. All six clickable views share this holder as their
         * listener, and onClick tells them apart by view id. Each id must exist in the row layout;
         * a missing one leaves a null field, and the setOnClickListener calls below would throw.
         */
        private void initItems() {

            cardViewAppointmentDetail = (CardView) itemView.findViewById(R.id.cardViewAppointmentDetail);
            relLayActionContainer = (RelativeLayout) itemView.findViewById(R.id.relLayActionContainer);

            tvAppointmentStatusHeading = (AppCompatTextView) itemView.findViewById(R.id.tvAppointmentStatusHeading);
            tvAppointmentId = (AppCompatTextView) itemView.findViewById(R.id.tvAppointmentId);
            tvAppointmentDaysHeading = (AppCompatTextView) itemView.findViewById(R.id.tvAppointmentDaysHeading);
            tvDoctorName = (AppCompatTextView) itemView.findViewById(R.id.tvDoctorName);
            tvAppointmentHospitalAddress = (AppCompatTextView) itemView.findViewById(R.id.tvAppointmentHospitalAddress);
            tvAppointmentBookDateTime = (AppCompatTextView) itemView.findViewById(R.id.tvAppointmentBookDateTime);
            tvAppointmentScheduledDateTime = (AppCompatTextView) itemView.findViewById(R.id.tvAppointmentScheduledDateTime);
            tvAppointmentCompletedDateTime = (AppCompatTextView) itemView.findViewById(R.id.tvAppointmentCompletedDateTime);

            ivAppointmentLocationDirection = (AppCompatImageView) itemView.findViewById(R.id.ivAppointmentLocationDirection);
            ivAppointmentStatus = (AppCompatImageView) itemView.findViewById(R.id.ivAppointmentStatus);

            btnAppointmentCancel = (AppCompatButton) itemView.findViewById(R.id.btnAppointmentCancel);
            btnAppointmentReschedule = (AppCompatButton) itemView.findViewById(R.id.btnAppointmentReschedule);
            btnAppointmentComplete = (AppCompatButton) itemView.findViewById(R.id.btnAppointmentComplete);
            btnAppointmentGiveFeedback = (AppCompatButton) itemView.findViewById(R.id.btnAppointmentGiveFeedback);

            cardViewAppointmentDetail.setOnClickListener(this);
            ivAppointmentLocationDirection.setOnClickListener(this);
            btnAppointmentCancel.setOnClickListener(this);
            btnAppointmentReschedule.setOnClickListener(this);
            btnAppointmentComplete.setOnClickListener(this);
            btnAppointmentGiveFeedback.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, a tap is ignored before the position is even read.
            if (appointmentActionPerform != null) {
                // The position is read at tap time, so it reflects inserts or moves made since
                // this row was bound. A row being removed, or a list being refreshed, has none.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Each case looks up the appointment at tap time, so the listener receives the
                // current element, for example one replaced by updateAppointmentList, and not the
                // one the row was bound with.
                switch (v.getId()) {
                    case R.id.cardViewAppointmentDetail:
                        appointmentActionPerform.onAppointmentClick(appointmentList.get(position), position);
                        break;

                    case R.id.ivAppointmentLocationDirection:
                        appointmentActionPerform.onViewDirectionClick(appointmentList.get(position), position);
                        break;

                    case R.id.btnAppointmentCancel:
                        appointmentActionPerform.onAppointmentCancel(appointmentList.get(position), position);
                        break;

                    case R.id.btnAppointmentReschedule:
                        appointmentActionPerform.onAppointmentReschedule(appointmentList.get(position), position);
                        break;

                    case R.id.btnAppointmentComplete:
                        appointmentActionPerform.onAppointmentComplete(appointmentList.get(position), position);
                        break;

                    case R.id.btnAppointmentGiveFeedback:
                        appointmentActionPerform.onAppointmentGiveFeedback(appointmentList.get(position), position);
                        break;
                }
            }
        }
    }

    /**
     * Each callback receives the appointment and its current adapter position. After changing the
     * appointment, a caller can pass that position back to updateAppointmentList to redraw only
     * that row.
     */
    public interface AppointmentActionPerform {
        void onAppointmentClick(Appointment appointment, int position);

        void onViewDirectionClick(Appointment appointment, int position);

        void onAppointmentCancel(Appointment appointment, int position);

        void onAppointmentReschedule(Appointment appointment, int position);

        void onAppointmentComplete(Appointment appointment, int position);

        void onAppointmentGiveFeedback(Appointment appointment, int position);
    }

    /**
     * Calendar days from today to the booking day, in the device's time zone. Example: a booking
     * two days ahead uses the remaining-days text, tomorrow shows "tomorrow" and today "today",
     * whatever the time of day. An earlier day returns an empty string.
     */
    private String getRemainingDays(long scheduledDate, Context context) {

        // The current time in epoch milliseconds, the same unit as the booking date.
        long todayLong = new Date().getTime();
        // Computed in int arithmetic: 86,400,000 is below the int limit, so it does not overflow
        // before being widened to long.
        long millisecondsInADay = 1000 * 60 * 60 * 24;
        // Each instant is shifted by its own zone offset, daylight saving included, so that whole
        // days since the epoch number the local calendar days.
        TimeZone zone = TimeZone.getDefault();
        // Example at UTC+5:30 (an offset of 19,800,000 ms): now is 22:00 local on day D and the
        // booking is 09:00 local on day D+1. The shifted values fall on local days D and D+1, so
        // the result is 1 and the text is tomorrow, even though only 11 hours remain.
        long daysRemaining = (scheduledDate + zone.getOffset(scheduledDate)) / millisecondsInADay
                - (todayLong + zone.getOffset(todayLong)) / millisecondsInADay;

        // The ranges map to texts: above 1, the remaining-days resource filled with the count as a
        // long; exactly 1, tomorrow; 0, today; any negative count, an empty string.
        return (daysRemaining > 1) ? String.format(context.getString(R.string.appointment_remaining_days), daysRemaining) :
                (daysRemaining > 0) ? context.getString(R.string.appointment_tomorrow) : (daysRemaining == 0) ? context.getString(R.string.appointment_today) : "";
    }


    /**
     * Date and time of booking, placed into the booked-on resource. Callers pass only values above
     * zero.
     */
    private String getAppointmentBookedDate(long bookedDate, Context context) {
        String bookedDateString = AppUtil.parseLongToDateString(bookedDate, DATE_FORMAT);
        return String.format(context.getString(R.string.appointment_booked_on), bookedDateString);
    }

    /**
     * Date only; the caller appends the start time after ", ".
     */
    private String getAppointmentScheduledDate(long scheduledDate, Context context) {
        String scheduleDateString = AppUtil.parseLongToDateString(scheduledDate, DATE_FORMAT_SCHEDULED);
        return String.format(context.getString(R.string.appointment_scheduled_on), scheduleDateString);
    }

    /**
     * Same date-only format as the scheduled date, but with the rescheduled-on wording.
     */
    private String getAppointmentRescheduledDate(long rescheduledDate, Context context) {
        String rescheduleDateString = AppUtil.parseLongToDateString(rescheduledDate, DATE_FORMAT_SCHEDULED);
        return String.format(context.getString(R.string.appointment_rescheduled_on), rescheduleDateString);
    }

    /**
     * Date and time, taken from the modified time at the call site.
     */
    private String getAppointmentCompletedDate(long completedDate, Context context) {
        String completedDateString = AppUtil.parseLongToDateString(completedDate, DATE_FORMAT);
        return String.format(context.getString(R.string.appointment_completed_on), completedDateString);
    }

    /**
     * Date and time, shown in the completed-date view with the cancelled-on wording.
     */
    private String getAppointmentCancelledDate(long cancelledDate, Context context) {
        String cancelledDateString = AppUtil.parseLongToDateString(cancelledDate, DATE_FORMAT);
        return String.format(context.getString(R.string.appointment_cancelled_on), cancelledDateString);
    }
}
