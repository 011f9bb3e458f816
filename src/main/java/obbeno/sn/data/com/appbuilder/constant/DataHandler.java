/*
 * Keeps session data in one static instance: the logged-in user, doctor details, a clinic/hospital
 * list and the selected drawer position. getInstance creates that instance lazily. Because the
 * class is Parcelable, the holder can be written to a Parcel and rebuilt through CREATOR.
 * setDataHandler or setInstance then put the rebuilt object back as the shared instance. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package obbeno.sn.data.com.appbuilder.constant;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import obbeno.sn.data.com.appbuilder.models.ClinicHospital;
import obbeno.sn.data.com.appbuilder.models.Users;

public class DataHandler implements Parcelable {

    /**
     * The shared instance is read by getInstance and getDataHandler and replaced by setDataHandler
     * and setInstance.
     */
    public static DataHandler dataHandler = null;
    private Users doctorDetails;
    private Users loginUser;
    private int currentDrawerItemPosition;
    private List<ClinicHospital> clinicHospitalList;

    /**
     * Being private, this constructor leaves getInstance and CREATOR as the only ways to obtain an
     * instance.
     */
    private DataHandler() {

    }

    /**
     * Reads loginUser, doctorDetails, the list and the int in exactly the order writeToParcel
     * writes them; swapping any two would misread the Parcel.
     */
    protected DataHandler(Parcel in) {
        loginUser = in.readParcelable(Users.class.getClassLoader());
        doctorDetails = in.readParcelable(Users.class.getClassLoader());
        clinicHospitalList = in.createTypedArrayList(ClinicHospital.CREATOR);
        currentDrawerItemPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(loginUser, flags);
        dest.writeParcelable(doctorDetails, flags);
        // Under Android Parcel rules, a null list is written as a marker and comes back null from
        // createTypedArrayList.
        dest.writeTypedList(clinicHospitalList);
        dest.writeInt(currentDrawerItemPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataHandler> CREATOR = new Creator<DataHandler>() {
        @Override
        public DataHandler createFromParcel(Parcel in) {
            return new DataHandler(in);
        }

        @Override
        public DataHandler[] newArray(int size) {
            return new DataHandler[size];
        }
    };

    /**
     * Creates the instance on first call only; getDataHandler, by contrast, returns null until one
     * exists.
     */
    public static DataHandler getInstance() {
        if (dataHandler == null) {
            dataHandler = new DataHandler();
        }

        return dataHandler;
    }

    public static DataHandler getDataHandler() {
        return dataHandler;
    }

    public static void setDataHandler(DataHandler dataHandler) {
        DataHandler.dataHandler = dataHandler;
    }

    public Users getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(Users loginUser) {
        this.loginUser = loginUser;
    }

    public Users getDoctorDetails() {
        return doctorDetails;
    }

    public void setDoctorDetails(Users doctorDetails) {
        this.doctorDetails = doctorDetails;
    }

    public int getCurrentDrawerItemPosition() {
        return currentDrawerItemPosition;
    }

    public void setCurrentDrawerItemPosition(int currentDrawerItemPosition) {
        this.currentDrawerItemPosition = currentDrawerItemPosition;
    }

    public List<ClinicHospital> getClinicHospitalList() {
        return clinicHospitalList;
    }

    public void setClinicHospitalList(List<ClinicHospital> clinicHospitalList) {
        this.clinicHospitalList = clinicHospitalList;
    }

    /**
     * Does the same as setDataHandler, but is called on an instance; it changes the static field,
     * not this object.
     */
    public void setInstance(DataHandler dataHandler) {
        DataHandler.dataHandler = dataHandler;
    }
}
