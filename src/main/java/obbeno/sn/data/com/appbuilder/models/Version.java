/*
 * A model for app version data: two version strings, an upgrade time string and a mandatory flag.
 * The class only stores these values and does not compare versions.
 */
package obbeno.sn.data.com.appbuilder.models;

public class Version {

    private String apkVersion;
    private String actualAPKVersion;
    private String upgradationTime;
    /**
     * Defaults to false unless setMandatory is called. The accessors are isMandatory and
     * setMandatory, not getIsMandatory.
     */
    private boolean isMandatory;

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getUpgradationTime() {
        return upgradationTime;
    }

    public void setUpgradationTime(String upgradationTime) {
        this.upgradationTime = upgradationTime;
    }

    /**
     * Returns the boolean field; a new instance reports false.
     */
    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public String getActualAPKVersion() {
        return actualAPKVersion;
    }

    public void setActualAPKVersion(String actualAPKVersion) {
        this.actualAPKVersion = actualAPKVersion;
    }
}
