/*
 * Holds the HTTP status codes and user-facing message texts that the request handler returns. It
 * also holds the marker strings the handler searches for in response bodies to tell a normal reply
 * from a login page or an error payload.
 */
package com.welvador.sf.retrofit;

/**
 * <p>This class used for handling various constants
 * </>
 */
public interface RetroConstants {
    int STATUS_OK = 200;
    int STATUS_NO_CONTENT = 204;
    int STATUS_SERVER_ERROR = 500;
    int STATUS_SERVICE_NOT_AVAILABLE = 503;
    int METHOD_NOT_FOUND = 404;

    String SERVICE_UNAVAILABLE = "Service Temporarily Unavailable";
    String PROBLEM_IN_FETCHING_DATA = "There is some problem in fetching data";
    String PROBLEM_IN_UPLOADING_DATA = "There is some problem in uploading data";
    String SERVER_DOWN = "Server is Down, Please try later";
    String NETWORK_ERROR = "Network error, Please try again";
    String SESSION_EXPIRED = "Session Expired, Please login again!";
    String FILE_NOT_FOUND = "File Not Found";
    String BAD_CREDENTIALS = "Bad credentials";
    String SUCCESS = "success";
    /**
     * These three are matched with case-sensitive contains, so both doctype spellings are listed.
     */
    String LOGIN_HTML = "This is login.jsp";
    String DOCTYPE_HTML = "<!DOCTYPE HTML>";
    String DOCTYPE_html = "<!DOCTYPE html>";
    String REQUEST_TIMEOUT = "Request Timed out, Please try again";
    String SOMETHING_WENT_WRONG = "Something went wrong";
    /**
     * Key names looked for anywhere in a body; a match marks it as failed (ERROR_EXCEP only for
     * GET bodies).
     */
    String ERROR_CODE = "errorCode";
    String ERROR_EXCEP = "excpmesg";
    String ERROR_MSG = "errorMsg";
    String ERROR_DASH_404_STATUS_CODE = "Error-404 Status Code";
    String WRONG_LOGIN_MSG = "Please enter a valid username or password";
}
