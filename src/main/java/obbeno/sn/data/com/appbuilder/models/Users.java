/*
 * Holds a user and carries it through a parcel. writeToParcel writes the ten fields in a fixed
 * order and the Parcel constructor, reached through CREATOR, reads them back in that order. The
 * role set is turned into a list for the parcel and back into a set on reading. Nested doctor
 * details travel as a nested Parcelable. Fields have getters only, so a parceled copy keeps the
 * written values.
 */
package obbeno.sn.data.com.appbuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A user as the server sends it: the logged in patient, or the doctor (who also has
 * docPersonalDetails). username holds the email the user logs in with.
 */
public class Users implements Parcelable {

    private long userid;
    private String firstname;
    private String lastname;
    private String username;
    private String email;
    private String telephone;
    /**
     * Roles defines no equals or hashCode, so the set treats two Roles objects with the same
     * roleid as different entries.
     */
    private Set<Roles> roles;
    private boolean forgetPasswordFlag;
    private DocPersonalDetails docPersonalDetails;
    private String docSPCode;

    public Users() {
    }

    /**
     * Read order must match writeToParcel. The roles go through the parcel as a list.
     */
    protected Users(Parcel in) {
        userid = in.readLong();
        firstname = in.readString();
        lastname = in.readString();
        username = in.readString();
        email = in.readString();
        telephone = in.readString();
        List<Roles> rolesList = in.createTypedArrayList(Roles.CREATOR);
        // createTypedArrayList gives null when null was written, and the null stays null here. A
        // LinkedHashSet keeps the list's order, so the roles come back in the order they were
        // written.
        roles = rolesList == null ? null : new LinkedHashSet<>(rolesList);
        forgetPasswordFlag = in.readByte() != 0;
        // Returns null when null was written, for example for a user without a doctor profile.
        docPersonalDetails = in.readParcelable(DocPersonalDetails.class.getClassLoader());
        docSPCode = in.readString();
    }

    public long getUserid() {
        return userid;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public Set<Roles> getRoles() {
        return roles;
    }

    public boolean isForgetPasswordFlag() {
        return forgetPasswordFlag;
    }

    public DocPersonalDetails getDocPersonalDetails() {
        return docPersonalDetails;
    }

    public String getDocSPCode() {
        return docSPCode;
    }

    public static final Creator<Users> CREATOR = new Creator<Users>() {
        @Override
        public Users createFromParcel(Parcel in) {
            return new Users(in);
        }

        @Override
        public Users[] newArray(int size) {
            return new Users[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userid);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(telephone);
        // writeTypedList takes a List, so the set is copied into an ArrayList in its iteration
        // order; that order becomes the read order. A null set is passed as null so the reader
        // rebuilds null.
        dest.writeTypedList(roles == null ? null : new ArrayList<>(roles));
        dest.writeByte((byte) (forgetPasswordFlag ? 1 : 0));
        // flags are passed on so the nested details are written under the same conditions as this
        // user.
        dest.writeParcelable(docPersonalDetails, flags);
        dest.writeString(docSPCode);
    }
}
