/*
 * Holds the patient an appointment is booked for and carries it through a parcel. Six strings are
 * written in a fixed order by writeToParcel and read back in that order by the Parcel constructor,
 * reached through CREATOR. Appointment writes and reads it as its nested Parcelable.
 */
package obbeno.sn.data.com.appbuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The patient an appointment is booked for. Gender is "Male", "Female" or "Other".
 */
public class AppointmentPatientDetails implements Parcelable {

    private String patientName;
    private String gender;
    private String emailId;
    private String mobileNumber;
    private String address;
    /**
     * Has a setter but no getter here, so it is set and carried through the parcel but not read
     * back in this class.
     */
    private String docSPCode;

    public AppointmentPatientDetails() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected AppointmentPatientDetails(Parcel in) {
        patientName = in.readString();
        gender = in.readString();
        emailId = in.readString();
        mobileNumber = in.readString();
        address = in.readString();
        docSPCode = in.readString();
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDocSPCode(String docSPCode) {
        this.docSPCode = docSPCode;
    }

    /**
     * Android looks up this public static field by name when Appointment reads its nested details
     * with readParcelable.
     */
    public static final Creator<AppointmentPatientDetails> CREATOR = new Creator<AppointmentPatientDetails>() {
        @Override
        public AppointmentPatientDetails createFromParcel(Parcel in) {
            return new AppointmentPatientDetails(in);
        }

        @Override
        public AppointmentPatientDetails[] newArray(int size) {
            return new AppointmentPatientDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All six fields are strings. A null one is written as null and comes back as null, so
        // unset fields keep being unset after the round trip.
        dest.writeString(patientName);
        dest.writeString(gender);
        dest.writeString(emailId);
        dest.writeString(mobileNumber);
        dest.writeString(address);
        dest.writeString(docSPCode);
    }
}
