/*
 * Holds the app's web-service endpoint URLs in static fields that loadURLS fills from a Properties
 * object under fixed key names; it then points RestClient's host at the base URL. The fields stay
 * null until loadURLS runs, so it must be called before any request reads them. Calling it again
 * overwrites every field.
 */
package obbeno.sn.data.com.appbuilder.util;

import com.welvador.sf.retrofit.RestClient;

import java.util.Properties;

/**
 * This class incorporates all the urls . It uses property files to segregate
 * WebService and the url. Always use the prop files to obtain new properties
 *
 */
public class UrlConfigs {

    public static String BASE_URL;
    public static String LOGIN_URL;
    public static String LOGOUT_URL;
    public static String CREATE_USER;
    public static String UPDATE_USER;
    public static String UPDATE_USER_PROFILE_PIC;
    public static String CHECK_DUPLICATE_EMAIL;
    public static String CHECK_DUPLICATE_MOBILE;
    public static String FORGOT_PASSWORD;
    public static String CHANGE_PASSWORD;
    public static String GET_DR_DETAILS;
    public static String GET_DR_ADDRESS;
    public static String GET_DR_TIME;
    public static String GET_ALL_APPOINT;
    public static String BOOK_APPOINT;
    public static String CANCEL_APPOINT;
    public static String COMPLETE_APPOINT;
    public static String RESCHEDULE_APPOINT;
    public static String REVIEW_APPOINT;
    public static String DOCTOR_PHOTO_GALLERY;
    public static String GET_NEWSLETTER;

    public static void loadURLS(Properties prop) {
        try {
            // getProperty returns null for a missing key, so an absent entry leaves its field null
            // instead of failing.
            UrlConfigs.BASE_URL = prop.getProperty("base_url");
            UrlConfigs.LOGIN_URL = prop.getProperty("login_url");
            UrlConfigs.LOGOUT_URL = prop.getProperty("logout_url");
            UrlConfigs.CREATE_USER = prop.getProperty("create_user");
            UrlConfigs.UPDATE_USER = prop.getProperty("update_user");
            UrlConfigs.UPDATE_USER_PROFILE_PIC = prop.getProperty("update_user_profile_picture");
            UrlConfigs.CHECK_DUPLICATE_EMAIL = prop.getProperty("duplicate_email");
            UrlConfigs.CHECK_DUPLICATE_MOBILE = prop.getProperty("duplicate_mobile");
            UrlConfigs.FORGOT_PASSWORD = prop.getProperty("forgot_password");
            UrlConfigs.CHANGE_PASSWORD = prop.getProperty("change_password");
            // Unlike the other fields, this value gets a fixed digit string appended. A missing
            // key therefore gives the text null followed by that suffix, not null.
            UrlConfigs.GET_DR_DETAILS = prop.getProperty("get_dr_details") + "5550001234";
            UrlConfigs.GET_DR_ADDRESS = prop.getProperty("get_dr_address");
            UrlConfigs.GET_DR_TIME = prop.getProperty("get_dr_time");
            UrlConfigs.GET_ALL_APPOINT = prop.getProperty("get_all_appointments");
            UrlConfigs.BOOK_APPOINT = prop.getProperty("book_appointment");
            UrlConfigs.CANCEL_APPOINT = prop.getProperty("cancel_appointment");
            UrlConfigs.COMPLETE_APPOINT = prop.getProperty("complete_appointment");
            UrlConfigs.RESCHEDULE_APPOINT = prop.getProperty("reschedule_appointment");
            UrlConfigs.REVIEW_APPOINT = prop.getProperty("review_appointment");
            UrlConfigs.DOCTOR_PHOTO_GALLERY = prop.getProperty("doctor_photo_gallery");
            UrlConfigs.GET_NEWSLETTER = prop.getProperty("get_newsletter");

            //Setting up base path for api calls
            RestClient.hostUrl = BASE_URL;
        } catch (Exception ex) {
            // A null prop fails on the first read and is caught here, so the fields and
            // RestClient.hostUrl keep their earlier values.
            ex.printStackTrace();
        }
    }



    /** Enumeration for singleton object **/
    public enum Single {
        INSTANCE;

        UrlConfigs urlConfigs;

        private Single() {
            urlConfigs = new UrlConfigs();
        }

        /**
         * Every field and loadURLS are static, so the returned object holds no state of its own.
         * The null branch returns an instance that is not cached; it is reached only if urlConfigs
         * was cleared from inside the package.
         */
        public UrlConfigs getInstance() {
            return urlConfigs == null ? new UrlConfigs() : urlConfigs;
        }
    }
}
