/*
 * Request body for updating the logged in user's account, filled field by field through setters.
 * Besides the user fields it can carry the doctor's profile. No getters read the fields back in
 * this class.
 */
package obbeno.sn.data.com.appbuilder.models;

/**
 * The update request for the logged in user's account. It carries no password.
 */
public class EditUser {

    /**
     * A long, the same type as Users.getUserid, so the id can be copied over without narrowing.
     */
    private long userid;
    private String firstname;
    private String lastname;
    private String username;
    private String email;
    private String telephone;
    /**
     * Stays null unless setDocPersonalDetails is called, for example for a user without a doctor
     * profile.
     */
    private DocPersonalDetails docPersonalDetails;

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setDocPersonalDetails(DocPersonalDetails docPersonalDetails) {
        this.docPersonalDetails = docPersonalDetails;
    }
}
