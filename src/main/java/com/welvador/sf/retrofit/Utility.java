/*
 * Maps a document type string to a subfolder under a given directory: images, documents, map data
 * or APK. getPath tests substrings in a fixed order and returns the empty string when nothing
 * matches.
 */
package com.welvador.sf.retrofit;

import java.io.File;

public class Utility {

    static String images = "IMAGES";
    static String documents = "DOCUMENTS";
    static String mapData = "FeatureData";
    static String apk = "APK";

    public static String getPath(String directoryPath, String docSubType) {
        String path = "";
        // Matching uses contains, so image/png and docx also match; a null docSubType throws.
        if (docSubType.contains("png") || docSubType.contains("jpg") || docSubType.contains("jpeg")) {
            path = directoryPath + File.separator + images;
        } else if (docSubType.contains("pdf") || docSubType.contains("doc") || docSubType.contains("xls") || docSubType.contains("xlsx")) {
            path = directoryPath + File.separator + documents;
        } else if (docSubType.contains("kml") || docSubType.contains("txt")) {
            path = directoryPath + File.separator + mapData;
        } else if (docSubType.contains("apk")) {
            path = directoryPath + File.separator + apk;
        }
        return path;
    }

}
