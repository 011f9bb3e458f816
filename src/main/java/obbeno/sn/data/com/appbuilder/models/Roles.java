/*
 * Holds one role id and carries it through a parcel as a single long. Users and CreateUser hold
 * lists or sets of these.
 */
package obbeno.sn.data.com.appbuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A role of a user, known only by its id. Role 6 marks a patient (see LoginActivity).
 */
public class Roles implements Parcelable {

    private long roleid;

    public Roles() {
    }

    /**
     * One long is the whole parcel form; writeToParcel writes the same single long.
     */
    protected Roles(Parcel in) {
        roleid = in.readLong();
    }

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    /**
     * Users rebuilds its role list through this field with createTypedArrayList.
     */
    public static final Creator<Roles> CREATOR = new Creator<Roles>() {
        @Override
        public Roles createFromParcel(Parcel in) {
            return new Roles(in);
        }

        @Override
        public Roles[] newArray(int size) {
            return new Roles[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(roleid);
    }
}
