package obbeno.sn.data.com.appbuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A clinic or hospital where the doctor sees patients, with its weekly timings. The booking
 * screen also builds entries holding only a name (home visit, the choose-location hint).
 */
public class ClinicHospital implements Parcelable {

    private String name;
    private String address;
    private int fees;
    private List<AppointmentTiming> appointmentTiming;

    public ClinicHospital() {
    }

    public ClinicHospital(String name) {
        this.name = name;
    }

    /**
     * Read order must match writeToParcel.
     */
    protected ClinicHospital(Parcel in) {
        name = in.readString();
        address = in.readString();
        fees = in.readInt();
        appointmentTiming = in.createTypedArrayList(AppointmentTiming.CREATOR);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getFees() {
        return fees;
    }

    public List<AppointmentTiming> getAppointmentTiming() {
        return appointmentTiming;
    }

    /**
     * The location spinner shows entries by this text.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * An entry equals the text of its name: BookAppointmentActivity compares the selected spinner
     * entry with the choose-location hint text.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof String && o.equals(name));
    }

    public static final Creator<ClinicHospital> CREATOR = new Creator<ClinicHospital>() {
        @Override
        public ClinicHospital createFromParcel(Parcel in) {
            return new ClinicHospital(in);
        }

        @Override
        public ClinicHospital[] newArray(int size) {
            return new ClinicHospital[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(fees);
        dest.writeTypedList(appointmentTiming);
    }
}
