/*
 * Request body for creating a user, filled field by field through setters after the default
 * constructor. The class has no getters and no Parcelable support.
 */
package obbeno.sn.data.com.appbuilder.models;

import java.util.List;

/**
 * The sign up request. username and email both hold the email the user logs in with.
 */
public class CreateUser {

    private String firstname;
    private String lastname;
    private String username;
    private String email;
    private String password;
    private String telephone;
    /**
     * Stays null until setRoles is called; each Roles entry carries only a role id.
     */
    private List<Roles> roles;
    private String docSPCode;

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

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setRoles(List<Roles> roles) {
        this.roles = roles;
    }

    public void setDocSPCode(String docSPCode) {
        this.docSPCode = docSPCode;
    }
}
