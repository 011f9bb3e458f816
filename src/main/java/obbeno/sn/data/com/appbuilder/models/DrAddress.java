/*
 * A Parcelable model for a doctor's practice details: codes, registration number, specialty,
 * practice name, address, landmark, fees and slot time. Every field is a String, including fees
 * and slotTime, so no numeric parsing or validation takes place here. The Parcel constructor and
 * writeToParcel handle the eleven fields in the same order, and CREATOR rebuilds instances from a
 * Parcel.
 */
package obbeno.sn.data.com.appbuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DrAddress implements Parcelable {

    private String id;
    private String spCode;
    private String regNo;
    private String spType;
    private String speciality;
    private String practiceCode;
    private String practiceName;
    private String practiceAddress;
    private String landmark;
    /**
     * Fees are kept as text; callers must parse them before doing any arithmetic.
     */
    private String fees;
    private String slotTime;

    /**
     * Leaves all eleven fields null; the setters fill them one by one.
     */
    public DrAddress() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, starting with id and ending with
     * slotTime; adding a field means adding it at the same position in both methods.
     */
    protected DrAddress(Parcel in) {
        id = in.readString();
        spCode = in.readString();
        regNo = in.readString();
        spType = in.readString();
        speciality = in.readString();
        practiceCode = in.readString();
        practiceName = in.readString();
        practiceAddress = in.readString();
        landmark = in.readString();
        fees = in.readString();
        slotTime = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpCode() {
        return spCode;
    }

    public void setSpCode(String spCode) {
        this.spCode = spCode;
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public String getSpType() {
        return spType;
    }

    public void setSpType(String spType) {
        this.spType = spType;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getPracticeCode() {
        return practiceCode;
    }

    public void setPracticeCode(String practiceCode) {
        this.practiceCode = practiceCode;
    }

    public String getPracticeName() {
        return practiceName;
    }

    public void setPracticeName(String practiceName) {
        this.practiceName = practiceName;
    }

    public String getPracticeAddress() {
        return practiceAddress;
    }

    public void setPracticeAddress(String practiceAddress) {
        this.practiceAddress = practiceAddress;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getSlotTime() {
        return slotTime;
    }

    public void setSlotTime(String slotTime) {
        this.slotTime = slotTime;
    }

    /**
     * Lets Android rebuild DrAddress objects and arrays from a Parcel.
     */
    public static final Creator<DrAddress> CREATOR = new Creator<DrAddress>() {
        @Override
        public DrAddress createFromParcel(Parcel in) {
            return new DrAddress(in);
        }

        @Override
        public DrAddress[] newArray(int size) {
            return new DrAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the Parcel constructor's read order. Null strings are written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(spCode);
        dest.writeString(regNo);
        dest.writeString(spType);
        dest.writeString(speciality);
        dest.writeString(practiceCode);
        dest.writeString(practiceName);
        dest.writeString(practiceAddress);
        dest.writeString(landmark);
        dest.writeString(fees);
        dest.writeString(slotTime);
    }
}
