package obbeno.sn.data.com.appbuilder.models;

/**
 * A newsletter of the doctor. filePath is the picture's path on the server, relative to the part
 * of base_url before "AppBuilder"; createdTime is in milliseconds.
 */
public class Newsletter {

    private int id;
    private String text;
    private String filePath;
    private Long createdTime;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getFilePath() {
        return filePath;
    }

    public Long getCreatedTime() {
        return createdTime;
    }
}
