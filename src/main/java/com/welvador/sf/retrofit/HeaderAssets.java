package com.welvador.sf.retrofit;

import java.util.HashMap;
import java.util.Map;

/**
 * This class used for Declaring Header Assets
 * Can be modify according to requirement
 */
public class HeaderAssets {

    /**
     * <p>This method used for Login Headers
     * </>
     */
    public static Map<String, String> getloginHeaders() {
        // Each call builds a new map, so a caller may add to or change it without affecting later
        // requests.
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        return header;
    }

    /**
     * <p>This method used for GET Headers
     * </>
     */
    public static Map<String, String> getGETHeaders(String jSessionId, String refererValue) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("Referer", refererValue);
        // Only the session id goes into the cookie; a null id is joined as the text
        // "JSESSIONID=null".
        header.put("Cookie", "JSESSIONID=" + jSessionId);
        return header;
    }

    /**
     * <p>This method used for POST Headers
     * </>
     */
    public static Map<String, String> getPOSTHeaders(String token, String refererValue, String jSessionId) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        // The token travels only under the header name crsfParam, exactly as spelled here.
        header.put("crsfParam", token);
        header.put("Referer", refererValue);
        header.put("Cookie", "JSESSIONID=" + jSessionId);
        return header;
    }

    /**
     * <p>This method used for POST Headers encoded
     * </>
     */
    public static Map<String, String> getPOSTHeadersEncoded(String token, String refererValue, String jSessionId) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("crsfParam", token);
        header.put("Referer", refererValue);
        header.put("Cookie", "JSESSIONID=" + jSessionId);
        return header;
    }

    /**
     * <p>This method used for FILE DOWNLOAD Headers
     * </>
     */
    public static Map<String, String> getFileDownloadHeaders(String token, String jSessionId) {
        // Download headers carry just the token and session cookie, with no Content-Type or
        // Referer.
        Map<String, String> header = new HashMap<>();
        header.put("crsfParam", token);
        header.put("Cookie", "JSESSIONID=" + jSessionId);
        return header;
    }

    /**
     * <p>This method used for FILE UPLOAD Headers
     * </>
     */
    public static Map<String, String> getFileUploadHeaders(String token, String refererValue, String jSessionId) {
        // No Content-Type is set here; the upload call passes "multipart/form-data" separately.
        Map<String, String> header = new HashMap<>();
        header.put("crsfParam", token);
        header.put("Referer", refererValue);
        header.put("Cookie", "JSESSIONID=" + jSessionId);
        return header;
    }
}
