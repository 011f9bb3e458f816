/*
 * Holds one appointment and carries it between Android components as a Parcelable. writeToParcel
 * writes the seventeen fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The patient details travel inside the same parcel
 * as a nested Parcelable. Outside the parcel, the fields change only through the setters; fields
 * with only a getter keep their parcel value or their default.
 */
package obbeno.sn.data.com.appbuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An appointment with the doctor. id is the server's row id; appointmentId is the text shown to
 * the user. status is one of the AppointmentStatus names. The dates are milliseconds since the
 * epoch, 0 when unset; startTime and endTime are slot texts such as "10:00 AM".
 */
public class Appointment implements Parcelable {

    private int id;
    private String appointmentId;
    private String status;
    private long createdTime;
    private long bookingDate;
    private long modifiedTime;
    private long cancelledDate;
    private String startTime;
    private String endTime;
    private boolean homeVisit;
    private String address;
    /**
     * doctorName, docSPCode, doctorEmail and doctorFeedback have setters but no getters in this
     * class, so they can be set here and carried through the parcel but not read back.
     */
    private String doctorName;
    private String docSPCode;
    private String doctorEmail;
    private float doctorRating;
    private String doctorFeedback;
    /**
     * May be null; writeParcelable then writes a null marker and readParcelable gives null back,
     * so a null survives the round trip.
     */
    private AppointmentPatientDetails appPatDetails;

    public Appointment() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected Appointment(Parcel in) {
        id = in.readInt();
        appointmentId = in.readString();
        status = in.readString();
        createdTime = in.readLong();
        bookingDate = in.readLong();
        modifiedTime = in.readLong();
        cancelledDate = in.readLong();
        startTime = in.readString();
        endTime = in.readString();
        // The boolean travels as a byte. Any nonzero byte reads as true, and writeToParcel writes
        // only 1 or 0.
        homeVisit = in.readByte() != 0;
        address = in.readString();
        doctorName = in.readString();
        docSPCode = in.readString();
        doctorEmail = in.readString();
        doctorRating = in.readFloat();
        doctorFeedback = in.readString();
        // The nested class's loader lets the parcel find AppointmentPatientDetails.CREATOR when
        // rebuilding it; the call returns null if null was written.
        appPatDetails = in.readParcelable(AppointmentPatientDetails.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getStatus() {
        return status;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(long bookingDate) {
        this.bookingDate = bookingDate;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getCancelledDate() {
        return cancelledDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isHomeVisit() {
        return homeVisit;
    }

    public void setHomeVisit(boolean homeVisit) {
        this.homeVisit = homeVisit;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDocSPCode(String docSPCode) {
        this.docSPCode = docSPCode;
    }

    public void setDoctorEmail(String doctorEmail) {
        this.doctorEmail = doctorEmail;
    }

    public float getDoctorRating() {
        return doctorRating;
    }

    public void setDoctorRating(float doctorRating) {
        this.doctorRating = doctorRating;
    }

    public void setDoctorFeedback(String doctorFeedback) {
        this.doctorFeedback = doctorFeedback;
    }

    public AppointmentPatientDetails getAppPatDetails() {
        return appPatDetails;
    }

    public void setAppPatDetails(AppointmentPatientDetails appPatDetails) {
        this.appPatDetails = appPatDetails;
    }

    /**
     * Android rebuilds parceled Appointments through this public static field by its exact name.
     * newArray serves typed arrays of Appointments.
     */
    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must sit at the same position as its read in the constructor. Swapping two
        // strings silently swaps their values, and moving a long or the byte past a string shifts
        // every later field.
        dest.writeInt(id);
        dest.writeString(appointmentId);
        dest.writeString(status);
        dest.writeLong(createdTime);
        dest.writeLong(bookingDate);
        dest.writeLong(modifiedTime);
        dest.writeLong(cancelledDate);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeByte((byte) (homeVisit ? 1 : 0));
        dest.writeString(address);
        dest.writeString(doctorName);
        dest.writeString(docSPCode);
        dest.writeString(doctorEmail);
        dest.writeFloat(doctorRating);
        dest.writeString(doctorFeedback);
        // flags are passed on so the nested details are written under the same conditions as this
        // object.
        dest.writeParcelable(appPatDetails, flags);
    }
}
