/*
 * A plain model for a practice's weekday timing: ids, codes, a weekday and three start/end time
 * pairs. All fields are Strings with getters and setters. Unlike AppointmentTiming, it is not
 * Parcelable, so it cannot be put directly into a Parcel or Bundle.
 */
package obbeno.sn.data.com.appbuilder.models;

public class DrTime {
    private String id;
    private String spCode;
    /**
     * The s1, s2 and s3 prefixes pair a start and an end for each of three slots. No ordering or
     * format is checked.
     */
    private String s1startTime;
    private String s1endTime;
    private String s2startTime;
    private String s2endTime;
    private String s3startTime;
    private String s3endTime;
    /**
     * The field is spelled practisecode and its accessors follow that spelling.
     */
    private String practisecode;
    private String weekday;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpCode() {
        return spCode;
    }

    public void setSpCode(String spCode) {
        this.spCode = spCode;
    }

    public String getS1startTime() {
        return s1startTime;
    }

    public void setS1startTime(String s1startTime) {
        this.s1startTime = s1startTime;
    }

    public String getS1endTime() {
        return s1endTime;
    }

    public void setS1endTime(String s1endTime) {
        this.s1endTime = s1endTime;
    }

    public String getS2startTime() {
        return s2startTime;
    }

    public void setS2startTime(String s2startTime) {
        this.s2startTime = s2startTime;
    }

    public String getS2endTime() {
        return s2endTime;
    }

    public void setS2endTime(String s2endTime) {
        this.s2endTime = s2endTime;
    }

    public String getS3startTime() {
        return s3startTime;
    }

    public void setS3startTime(String s3startTime) {
        this.s3startTime = s3startTime;
    }

    public String getS3endTime() {
        return s3endTime;
    }

    public void setS3endTime(String s3endTime) {
        this.s3endTime = s3endTime;
    }

    public String getPractisecode() {
        return practisecode;
    }

    public void setPractisecode(String practisecode) {
        this.practisecode = practisecode;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}
