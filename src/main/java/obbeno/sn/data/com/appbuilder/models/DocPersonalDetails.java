/*
 * Holds the doctor's profile and carries it through a parcel. writeToParcel writes ten fields in a
 * fixed order (ints, a byte for the boolean, strings), and the Parcel constructor, reached through
 * CREATOR, reads them back in that order. Users and EditUser hold it as a nested object. Outside
 * the parcel, the fields have getters but no setters, so a parceled copy keeps exactly the values
 * it was written with.
 */
package obbeno.sn.data.com.appbuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The doctor's profile. Education, treatments and other (languages) are comma separated texts.
 */
public class DocPersonalDetails implements Parcelable {

    private int id;
    private String firstName;
    private String lastName;
    private String specialization;
    /**
     * An int, so written with writeInt and read with readInt; reading it as a string would shift
     * every later field.
     */
    private int experience;
    private boolean homeVisit;
    private String education;
    private String treatmentOffered;
    private String other;
    private String spCode;

    public DocPersonalDetails() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected DocPersonalDetails(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        specialization = in.readString();
        experience = in.readInt();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        homeVisit = in.readByte() != 0;
        education = in.readString();
        treatmentOffered = in.readString();
        other = in.readString();
        spCode = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSpecialization() {
        return specialization;
    }

    public int getExperience() {
        return experience;
    }

    public boolean isHomeVisit() {
        return homeVisit;
    }

    public String getEducation() {
        return education;
    }

    public String getTreatmentOffered() {
        return treatmentOffered;
    }

    public String getOther() {
        return other;
    }

    public String getSpCode() {
        return spCode;
    }

    /**
     * Users rebuilds its nested doctor details through this field, which readParcelable finds via
     * the class loader passed there.
     */
    public static final Creator<DocPersonalDetails> CREATOR = new Creator<DocPersonalDetails>() {
        @Override
        public DocPersonalDetails createFromParcel(Parcel in) {
            return new DocPersonalDetails(in);
        }

        @Override
        public DocPersonalDetails[] newArray(int size) {
            return new DocPersonalDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the constructor's reads one for one: int, three strings, int, byte, four
        // strings. A null string is written as null and read back as null.
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(specialization);
        dest.writeInt(experience);
        dest.writeByte((byte) (homeVisit ? 1 : 0));
        dest.writeString(education);
        dest.writeString(treatmentOffered);
        dest.writeString(other);
        dest.writeString(spCode);
    }
}
