package obbeno.sn.data.com.appbuilder.models;

/**
 * One photo of the doctor's gallery. file is the photo's path on the server.
 */
public class DoctorPhotoGallery {

    private String file;

    public String getFile() {
        return file;
    }
}
