/*
 * A mutable model for registration data: registration number, mobile, email, password, OTP, name
 * and user type. Fields use capitalized, underscored names, and each has a getter/setter pair.
 */
package obbeno.sn.data.com.appbuilder.models;

public class NewUser {

    private String Reg_No;
    private String Mobile_No;
    private String Email_ID;
    private String Password;
    private String OTP_No;
    private String Name;
    private String User_Type;


    public String getReg_No() {
        return Reg_No;
    }

    /**
     * The parameter name differs in case from the field, so the plain assignment reaches the field
     * without this.
     */
    public void setReg_No(String reg_No) {
        Reg_No = reg_No;
    }

    public String getMobile_No() {
        return Mobile_No;
    }

    public void setMobile_No(String mobile_No) {
        Mobile_No = mobile_No;
    }

    public String getEmail_ID() {
        return Email_ID;
    }

    public void setEmail_ID(String email_ID) {
        Email_ID = email_ID;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getOTP_No() {
        return OTP_No;
    }

    /**
     * Here the parameter has the same name as the field, so this. is required; dropping it would
     * assign the parameter to itself.
     */
    public void setOTP_No(String OTP_No) {
        this.OTP_No = OTP_No;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUser_Type() {
        return User_Type;
    }

    public void setUser_Type(String user_Type) {
        User_Type = user_Type;
    }
}
