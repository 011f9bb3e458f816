/*
 * A Parcelable model for one day's appointment timing: an int id, a day name and three start/end
 * slot pairs. The constructor that takes a Parcel and writeToParcel handle the fields in the same
 * order, and CREATOR lets Android rebuild instances from a Parcel.
 */
package obbeno.sn.data.com.appbuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointmentTiming implements Parcelable {

    private int id;
    private String dayOfWeek;
    /**
     * Slot times are plain Strings; no format or start-before-end check is applied here.
     */
    private String slot1start;
    private String slot1end;
    private String slot2start;
    private String slot2end;
    private String slot3start;
    private String slot3end;

    /**
     * Leaves every String null and id at 0 until the setters run.
     */
    public AppointmentTiming() {
    }

    /**
     * Order must match writeToParcel: id, dayOfWeek, then start and end for slots 1, 2 and 3.
     */
    protected AppointmentTiming(Parcel in) {
        id = in.readInt();
        dayOfWeek = in.readString();
        slot1start = in.readString();
        slot1end = in.readString();
        slot2start = in.readString();
        slot2end = in.readString();
        slot3start = in.readString();
        slot3end = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getSlot1start() {
        return slot1start;
    }

    public void setSlot1start(String slot1start) {
        this.slot1start = slot1start;
    }

    public String getSlot1end() {
        return slot1end;
    }

    public void setSlot1end(String slot1end) {
        this.slot1end = slot1end;
    }

    public String getSlot2start() {
        return slot2start;
    }

    public void setSlot2start(String slot2start) {
        this.slot2start = slot2start;
    }

    public String getSlot2end() {
        return slot2end;
    }

    public void setSlot2end(String slot2end) {
        this.slot2end = slot2end;
    }

    public String getSlot3start() {
        return slot3start;
    }

    public void setSlot3start(String slot3start) {
        this.slot3start = slot3start;
    }

    public String getSlot3end() {
        return slot3end;
    }

    public void setSlot3end(String slot3end) {
        this.slot3end = slot3end;
    }

    /**
     * Android uses this to rebuild single objects and arrays when reading a Parcel, for example
     * through createTypedArrayList.
     */
    public static final Creator<AppointmentTiming> CREATOR = new Creator<AppointmentTiming>() {
        @Override
        public AppointmentTiming createFromParcel(Parcel in) {
            return new AppointmentTiming(in);
        }

        @Override
        public AppointmentTiming[] newArray(int size) {
            return new AppointmentTiming[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same sequence the Parcel constructor reads; writeString also accepts null, so
     * unset slots stay null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(dayOfWeek);
        dest.writeString(slot1start);
        dest.writeString(slot1end);
        dest.writeString(slot2start);
        dest.writeString(slot2end);
        dest.writeString(slot3start);
        dest.writeString(slot3end);
    }
}
