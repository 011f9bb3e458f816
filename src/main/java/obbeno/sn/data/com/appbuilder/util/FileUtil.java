package obbeno.sn.data.com.appbuilder.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the profile picture: the path of a picked image, its EXIF rotation, and
 * writing pictures to storage.
 */
public class FileUtil {

    /**
     * Returns the file path of a picked file. A content Uri gives the MediaStore path when the
     * provider has one; otherwise the content is copied, under its display name, into the app's
     * cache folder and that copy's path is returned.
     */
    public static String getAttachmentPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver contentResolver = context.getContentResolver();
        String displayName = null;
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex >= 0 && cursor.getString(dataIndex) != null) {
                        return cursor.getString(dataIndex);
                    }
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        displayName = cursor.getString(nameIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        File copy = new File(context.getCacheDir(), displayName != null ? displayName : uri.getLastPathSegment());
        InputStream inputStream = contentResolver.openInputStream(uri);
        OutputStream outputStream = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
        return copy.getAbsolutePath();
    }

    /**
     * Text after the last dot of the file name, without the dot; "" when there is none. Example:
     * "/a/b/photo.JPG" gives "JPG".
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dotIndex = name.lastIndexOf('.');
        return dotIndex >= 0 ? name.substring(dotIndex + 1) : "";
    }

    /**
     * Degrees (0, 90, 180 or 270) the image must be turned clockwise to stand upright, from its
     * EXIF orientation. 0 when the file has none or cannot be read.
     */
    public static int getImageOrientation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Turns the image at path by the given degrees and writes it back to the same file (PNG for a
     * .png name, JPEG otherwise). The rewritten file has no EXIF orientation left. Nothing happens
     * for 0 degrees or a file that cannot be decoded.
     */
    public static void saveRotatedBitmap(String path, int degrees) {
        if (degrees == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(getFileExtension(path)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        writeBitmap(rotatedBitmap, format, path);
    }

    /**
     * Draws the drawable at its own size and writes it as PNG, which keeps the transparent corners
     * of a circular picture.
     */
    public static void saveDrawableToStorage(Drawable drawable, String path) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        writeBitmap(bitmap, Bitmap.CompressFormat.PNG, path);
    }

    /**
     * Writes the bitmap as JPEG.
     */
    public static void saveBitmapToStorage(Bitmap bitmap, String path) {
        writeBitmap(bitmap, Bitmap.CompressFormat.JPEG, path);
    }

    private static void writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path);
            bitmap.compress(format, 100, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
