package obbeno.sn.data.com.appbuilder;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "obbeno.sn.data.com.sample.clinic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sample_clinic";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.4";
  public static final String DOCTOR_MOBILE_NO = "5550100100";
}
