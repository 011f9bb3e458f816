/*
 * Sends login, sign-up, GET, POST and multipart upload requests through one shared RestClient, and
 * turns each outcome into a message text plus a pass/fail flag. Login, sign-up and upload run
 * asynchronously and report through an ApiCallback, while GET and the two POST methods block and
 * return a SyncMessage. All requests share static session state: manageCookie stores the session
 * id from a Set-Cookie header on login, sign-up or upload replies, and later requests send it back
 * in a Cookie header along with the referer and token headers. Because the header set lives on the
 * shared client, each method clears and re-adds its own headers before building its call.
 */
package com.welvador.sf.retrofit;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing RetroConstants lets the status codes and message texts be used unqualified,
 * including as switch case labels.
 */
public class RetroFitHandler implements RetroConstants {
    private static String TAG = RetroFitHandler.class.getName();
    /**
     * Sent unchanged as the crsfParam header on POST, sign-up and upload requests; nothing in this
     * class reassigns it.
     */
    private static String csrfToken = "Hello";
    /**
     * jSessionId is null until manageCookie sees a Set-Cookie header, so a request made before
     * that sends the Cookie text JSESSIONID=null; once set, the value already ends in ';'.
     * refererValue is assigned only in getInstance.
     */
    private static String jSessionId, refererValue;
    private static RetroFitHandler retroFitHandler;
    /**
     * Holds the header state shared by every request, which is why each method resets it before
     * building its call.
     */
    private RestClient restClient;

    // constructor which will initialize the rest client
    private RetroFitHandler() {
        this.restClient = new RestClient();
    }

    //create singleton for RetroFitHandler
    public static RetroFitHandler getInstance() {
        // The instance is created lazily, and refererValue is copied from RestClient.hostUrl only
        // on this first call.
        if (retroFitHandler == null) {
            refererValue = RestClient.hostUrl;
            retroFitHandler = new RetroFitHandler();
        }
        return retroFitHandler;
    }

    // manage cookie from Response Body headers
    private void manageCookie(Response<ResponseBody> response) {
        // When the response or its Set-Cookie header is absent nothing changes, so the previously
        // stored session id stays in use.
        if (response != null && response.headers() != null && response.headers().get("Set-Cookie") != null) {
            // Keeps the text between the first '=' and the first ';' and appends ';'. Example:
            // "JSESSIONID=ABC123; Path=/" gives "ABC123;". A ';' is added before the search, so a
            // cookie with none, "JSESSIONID=ABC123", is kept to its end and gives the same.
            jSessionId = response.headers().get("Set-Cookie").toString()
                    .substring(response.headers().get("Set-Cookie").toString().indexOf("=")
                            + 1, (response.headers().get("Set-Cookie").toString() + ";")
                            .indexOf(";"))
                    + ";";
            Log.i(TAG, "Session ID received");
        }
    }

    /**
     * <p> This method will Send Login Request asynchronously
     * Response will be listened by {@link ApiCallback#onResult(Object, int, boolean)}
     * </p>
     */
    public void sendLoginRequest(String url, String userName, String password, final ApiCallback callback) {
        // Login sends the form fields userid and password; the login headers declare a url-encoded
        // body.
        HashMap<String, String> nameValuePairHashmap = new HashMap<>();
        nameValuePairHashmap.put("userid", userName);
        nameValuePairHashmap.put("password", password);

        // Clearing first drops the JSON, cookie and token headers left by an earlier request, so
        // only the login headers go out.
        restClient.clearHeaders();
        restClient.addHeaders(HeaderAssets.getloginHeaders());
        Call<ResponseBody> call = restClient.getService().post(url, nameValuePairHashmap);
        Log.d(TAG, "LOGIN Request CALL : " + call.request().url().toString());

        // enqueue returns at once; Retrofit delivers onResponse or onFailure later, on Android
        // normally on the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A cancelled call produces no callback at all.
                    if (!call.isCanceled()) {
                        String responseMsg = "";
                        int statusCode = response.code();
                        if (response.body() != null) {
                            // string() reads the whole body and closes it, so it can be read only
                            // once; the text is kept in responseMsg.
                            responseMsg = response.body().string();
                        }

                        Log.d(TAG, "Login Status Code : " + statusCode);
                        Log.d(TAG, "Login Response : " + responseMsg);

                        // The session id is taken from the login reply whatever its status code,
                        // and it is stored before the callback so the caller's next request
                        // already sends it.
                        manageCookie(response);

                        // Only the status code decides the outcome; the body is not inspected. 200
                        // passes the body text with true, 503 gives SERVICE_UNAVAILABLE, and
                        // anything else, e.g. 401, gives SOMETHING_WENT_WRONG; errorCode is always
                        // 0.
                        switch (statusCode) {
                            case STATUS_OK:
                                callback.onResult(responseMsg, 0, true);
                                break;
                            case STATUS_SERVICE_NOT_AVAILABLE:
                                callback.onResult(SERVICE_UNAVAILABLE, 0, false);
                                break;
                            default:
                                callback.onResult(SOMETHING_WENT_WRONG, 0, false);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // An exception while reading the body, or one thrown by the caller's onResult,
                    // also lands here and is reported through the same callback as a failure.
                    e.printStackTrace();
                    callback.onResult(SOMETHING_WENT_WRONG, 0, false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.d(TAG, "Login onFailure ");
                Log.e(TAG, "Error : " + throwable.getMessage());
                Log.e(TAG, "call.isCanceled() : " + call.isCanceled());

                // ConnectException is a subclass of SocketException, so it has to be tested before
                // the SocketException branch or a refused connection would be reported as
                // NETWORK_ERROR.
                if (!call.isCanceled()) {
                    // server is down
                    if (throwable instanceof ConnectException) {
                        callback.onResult(SERVER_DOWN, 0, false);
                    }

                    // send error msg
                    else if (throwable instanceof NullPointerException) {
                        // A NullPointerException raised during the call is reported as invalid
                        // login input.
                        callback.onResult(WRONG_LOGIN_MSG, 0, false);
                    }

                    // If network is not available
                    else if (throwable instanceof UnknownHostException || throwable instanceof SocketException) {
                        callback.onResult(NETWORK_ERROR, 0, false);
                    }

                    // other exceptions
                    else if (throwable instanceof Exception) {
                        // Every other Exception, including SocketTimeoutException, is reported as
                        // REQUEST_TIMEOUT; a Throwable that is not an Exception gets no callback.
                        callback.onResult(REQUEST_TIMEOUT, 0, false);
                    }
                }
            }
        });
    }

    /**
     * <p> This method will Send Get Request
     * </p>
     */
    public SyncMessage sendGetRequest(String url) {
        // Stays empty when there is no body, which serverResponseMessage then treats as a failure.
        String responseMsg = "";

        // GET sends the stored session cookie and the referer, but no token header.
        restClient.clearHeaders();
        restClient.addHeaders(HeaderAssets.getGETHeaders(jSessionId, refererValue));
        Call<ResponseBody> call = restClient.getService().get(url);
        try {
            Log.d(TAG, "Get Request CALLing : " + call.request().url().toString());
            // execute() blocks the calling thread until the reply arrives, so on Android this must
            // not run on the main thread.
            Response<ResponseBody> response = call.execute();
            int statusCode = response.code();

            if (response.body() != null) {
                responseMsg = response.body().string();
            }

            Log.d(TAG, "Get Request CALL : " + call.request().url().toString());
            Log.d(TAG, "Get Request Status Code : " + statusCode);
            Log.d(TAG, "Get Request Response : " + responseMsg);

            // Checks run in order (status code, then body text, then isSuccessful), and the first
            // that fails decides the message. Example: a 200 whose body contains <!DOCTYPE html>
            // passes the first check and returns SESSION_EXPIRED with false, while a 204 stops at
            // once with PROBLEM_IN_FETCHING_DATA.
            if (!serverStatusCodeMessage(statusCode).equalsIgnoreCase(SUCCESS)) {
                return new SyncMessage(serverStatusCodeMessage(statusCode), false);
            }

            if (!serverResponseMessage(responseMsg).equalsIgnoreCase(SUCCESS)) {
                return new SyncMessage(serverResponseMessage(responseMsg), false);
            }

            if (response.isSuccessful()) {
                return new SyncMessage(responseMsg, true);
            } else {
                return new SyncMessage(PROBLEM_IN_FETCHING_DATA, false);
            }


        } catch (ConnectException e) {
            // Subclass catches must precede their superclasses. ConnectException is a
            // SocketException, and all four specific types are IOExceptions, so each gets its own
            // message before the IOException fallback.
            e.printStackTrace();
            return new SyncMessage(SERVER_DOWN, false);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new SyncMessage(REQUEST_TIMEOUT, false);
        } catch (SocketException e) {
            e.printStackTrace();
            return new SyncMessage(NETWORK_ERROR, false);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return new SyncMessage(NETWORK_ERROR, false);
        } catch (IOException e) {
            e.printStackTrace();
            return new SyncMessage(PROBLEM_IN_FETCHING_DATA, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Anything else, such as an unchecked exception from the service call, is reported
            // like an I/O failure.
            return new SyncMessage(PROBLEM_IN_FETCHING_DATA, false);
        }
    }

    /**
     * <p> This method will Send Sign Up Request
     * Response will be listened by {@link ApiCallback#onResult(Object, int, boolean)}
     * </p>
     */
    public void sendUserCreateRequest(String url, Object object, final ApiCallback callback) {
        // Sign-up uses the JSON POST headers, so the token, referer and any session id stored from
        // a prior login are sent with it.
        restClient.clearHeaders();
        restClient.addHeaders(HeaderAssets.getPOSTHeaders(csrfToken, refererValue, jSessionId));

        Call<ResponseBody> call = restClient.getService().post(url, object);
        Log.d(TAG, "SIGNUP Request CALL : " + call.request().url().toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!call.isCanceled()) {
                        String responseMsg = "";
                        int statusCode = response.code();
                        if (response.body() != null) {
                            responseMsg = response.body().string();
                        }

                        Log.d(TAG, "SignUp Status Code : " + statusCode);
                        Log.d(TAG, "SignUp Response : " + responseMsg);

                        // A Set-Cookie on the sign-up reply replaces the stored session id for all
                        // later requests.
                        manageCookie(response);

                        switch (statusCode) {
                            case STATUS_OK:
                                callback.onResult(responseMsg, 0, true);
                                break;
                            case STATUS_SERVICE_NOT_AVAILABLE:
                                callback.onResult(SERVICE_UNAVAILABLE, 0, false);
                                break;
                            default:
                                callback.onResult(SOMETHING_WENT_WRONG, 0, false);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(SOMETHING_WENT_WRONG, 0, false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.d(TAG, "Login onFailure ");
                Log.e(TAG, "Error : " + throwable.getMessage());
                Log.e(TAG, "call.isCanceled() : " + call.isCanceled());

                // Unlike login, only SocketTimeoutException maps to REQUEST_TIMEOUT here, and
                // every other Throwable falls back to PROBLEM_IN_UPLOADING_DATA. Each failure that
                // is not cancelled therefore gets exactly one callback.
                if (!call.isCanceled()) {
                    // server is down
                    if (throwable instanceof ConnectException) {
                        callback.onResult(SERVER_DOWN, 0, false);
                    }
                    // send error msg
                    else if (throwable instanceof NullPointerException) {
                        callback.onResult(WRONG_LOGIN_MSG, 0, false);
                    }

                    // If network is not available
                    else if (throwable instanceof UnknownHostException || throwable instanceof SocketException) {
                        callback.onResult(NETWORK_ERROR, 0, false);
                    }

                    // other exceptions
                    else if (throwable instanceof SocketTimeoutException) {
                        callback.onResult(REQUEST_TIMEOUT, 0, false);
                    } else {
                        callback.onResult(PROBLEM_IN_UPLOADING_DATA, 0, false);
                    }
                }
            }
        });
    }

    /**
     * <p>This method will Send Post Request
     * </p>
     */
    public SyncMessage sendPostRequest(String url, Object object) {
        String responseMsg = "";
        restClient.clearHeaders();
        restClient.addHeaders(HeaderAssets.getPOSTHeaders(csrfToken, refererValue, jSessionId));
        Call<ResponseBody> call = restClient.getService().post(url, object);
        try {
            Log.d(TAG, "Post Request CALLing : " + call.request().url().toString());
            // A fresh Gson serializes the object only for this log line; that text is not what
            // gets sent.
            Log.d(TAG, "Post Request json : " + new Gson().toJson(object));
            Response<ResponseBody> response = call.execute();

            int statusCode = response.code();
            if (response.body() != null) {
                responseMsg = response.body().string();
            }

            Log.d(TAG, "POST CALL : " + call.request().url().toString());
            Log.d(TAG, "POST Request Status Code : " + statusCode);
            Log.d(TAG, "POST Request Response : " + responseMsg);

            // Same order as GET, but the body is judged by serverPOSTResponseMessage. An HTML page
            // therefore gives PROBLEM_IN_UPLOADING_DATA instead of SESSION_EXPIRED, unless it
            // contains the login-page marker.
            if (!serverStatusCodeMessage(statusCode).equalsIgnoreCase(SUCCESS)) {
                return new SyncMessage(serverStatusCodeMessage(statusCode), false);
            }

            // serverPOSTResponseMessage decides pass or fail and gives the text returned.
            if (!serverPOSTResponseMessage(responseMsg).equalsIgnoreCase(SUCCESS)) {
                return new SyncMessage(serverPOSTResponseMessage(responseMsg), false);
            }

            if (response.isSuccessful()) {
                return new SyncMessage(responseMsg, true);
            } else {
                return new SyncMessage(PROBLEM_IN_UPLOADING_DATA, false);
            }

        } catch (ConnectException e) {
            e.printStackTrace();
            return new SyncMessage(SERVER_DOWN, false);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new SyncMessage(REQUEST_TIMEOUT, false);
        } catch (SocketException e) {
            e.printStackTrace();
            return new SyncMessage(NETWORK_ERROR, false);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return new SyncMessage(NETWORK_ERROR, false);
        } catch (IOException e) {
            e.printStackTrace();
            return new SyncMessage(PROBLEM_IN_UPLOADING_DATA, false);
        } catch (Exception e) {
            e.printStackTrace();
            return new SyncMessage(PROBLEM_IN_UPLOADING_DATA, false);
        }
    }

    /**
     * <p> This method will Send Post Request encoded
     * </p>
     */
    public SyncMessage sendPostRequestEncoded(String url, Object object) {
        String responseMsg = "";
        restClient.clearHeaders();
        // Only the header set differs from sendPostRequest: the content type is url-encoded, while
        // the same object goes to the same post method.
        restClient.addHeaders(HeaderAssets.getPOSTHeadersEncoded(csrfToken, refererValue, jSessionId));
        Call<ResponseBody> call = restClient.getService().post(url, object);

        try {
            Log.d(TAG, "Post Request CALLing : " + call.request().url().toString());
            Log.d(TAG, "Post Request json : " + new Gson().toJson(object));
            Response<ResponseBody> response = call.execute();

            int statusCode = response.code();
            if (response.body() != null) {
                responseMsg = response.body().string();
            }

            Log.d(TAG, "POST CALL : " + call.request().url().toString());
            Log.d(TAG, "POST Request Status Code : " + statusCode);
            Log.d(TAG, "POST Request Response : " + responseMsg);

            // Only the status code is checked and the body is returned as is. A 200 carrying an
            // error payload or an HTML page still comes back with true.
            if (!serverStatusCodeMessage(statusCode).equalsIgnoreCase(SUCCESS)) {
                return new SyncMessage(serverStatusCodeMessage(statusCode), false);
            }

            if (response.isSuccessful()) {
                return new SyncMessage(responseMsg, true);
            } else {
                return new SyncMessage(PROBLEM_IN_UPLOADING_DATA, false);
            }

        } catch (ConnectException e) {
            e.printStackTrace();
            return new SyncMessage(SERVER_DOWN, false);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new SyncMessage(REQUEST_TIMEOUT, false);
        } catch (SocketException e) {
            e.printStackTrace();
            return new SyncMessage(NETWORK_ERROR, false);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return new SyncMessage(NETWORK_ERROR, false);
        } catch (IOException e) {
            e.printStackTrace();
            return new SyncMessage(PROBLEM_IN_UPLOADING_DATA, false);
        } catch (Exception e) {
            e.printStackTrace();
            return new SyncMessage(PROBLEM_IN_UPLOADING_DATA, false);
        }
    }

    /**
     * <p> This method will upload file
     * upload file using post call
     * communicate by listener {@link ApiCallback#onResult(Object, int, boolean)}
     * </p>
     */
    public Call<ResponseBody> uploadFileAsyncCall(String pathUrl, String[] queryParam, String[] queryValues,
                                                 File file, String fileKey, final ApiCallback apiCallback) {
        Log.d(TAG, "Retrofit UPLOAD URL---> " + pathUrl);
        Log.d(TAG, "File Name--->" + file.getName());
        Log.d(TAG, "File Path--->" + file.getPath());
        // The part is always labelled image/jpeg, whatever the file holds, and is sent under the
        // form field fileKey with the file's own name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData(fileKey, file.getName(), requestFile);

        // Query pairs are appended before the call is built; when the arrays are null or differ in
        // length the URL is left unchanged.
        pathUrl = createUrl(pathUrl, queryParam, queryValues);

        restClient.clearHeaders();
        // The upload headers carry no Content-Type; the multipart/form-data value is passed to
        // uploadFile as a separate argument.
        restClient.addHeaders(HeaderAssets.getFileUploadHeaders(csrfToken, refererValue, jSessionId));
        Call<ResponseBody> call = restClient.getService().uploadFile(pathUrl, "multipart/form-data", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseMsg = "";
                    // The cookie is stored before the status is read, so even a failed upload can
                    // replace the session id.
                    manageCookie(response);
                    int statusCode = response.code();
                    if (response.body() != null) {
                        responseMsg = response.body().string();
                    }
                    Log.d(TAG, "Upload File Request Status Code--->" + statusCode);
                    Log.d(TAG, "Upload File Response--->" + responseMsg);

                    // The first failing check reports its own message with false and returns, so
                    // the callback fires once per response.
                    String statusMsg = serverStatusCodeMessage(statusCode);
                    if (!statusMsg.equalsIgnoreCase(SUCCESS)) {
                        apiCallback.onResult(statusMsg, 0, false);
                        return;
                    }

                    // A 200 body is then judged by the POST rules; e.g. a body containing
                    // errorCode yields PROBLEM_IN_UPLOADING_DATA.
                    String responseStatusMsg = serverPOSTResponseMessage(responseMsg);
                    if (!responseStatusMsg.equalsIgnoreCase(SUCCESS)) {
                        apiCallback.onResult(responseStatusMsg, 0, false);
                        return;
                    }

                    // On success the callback receives the text success, not the response body.
                    apiCallback.onResult(statusMsg, 0, true);

                } catch (IOException e) {
                    e.printStackTrace();
                    apiCallback.onResult(PROBLEM_IN_UPLOADING_DATA, 0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallback.onResult(PROBLEM_IN_UPLOADING_DATA, 0, false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.e(TAG, "Error : " + throwable.getMessage());
                Log.e(TAG, "call.isCanceled() : " + call.isCanceled());

                // ConnectException is tested before SocketException because it is a subclass.
                // There is no NullPointerException branch here, so one falls through to
                // PROBLEM_IN_UPLOADING_DATA.
                if (!call.isCanceled()) {
                    // server is down
                    if (throwable instanceof ConnectException) {
                        apiCallback.onResult(SERVER_DOWN, 0, false);
                    }
                    // If network is not available
                    else if (throwable instanceof UnknownHostException || throwable instanceof SocketException) {
                        apiCallback.onResult(NETWORK_ERROR, 0, false);
                    }
                    // other exceptions
                    else if (throwable instanceof SocketTimeoutException) {
                        apiCallback.onResult(REQUEST_TIMEOUT, 0, false);
                    } else {
                        apiCallback.onResult(PROBLEM_IN_UPLOADING_DATA, 0, false);
                    }
                }
            }
        });
        // The call is returned so the caller can cancel it; after a cancel, onFailure reports
        // nothing.
        return call;
    }

    /**
     * <p>
     * To create Query Url
     * </>
     */
    private static String createUrl(String url, String[] querykeys, String[] queryValues) {
        // Example: url u/a with keys {id, t} and values {5, x} becomes u/a?id=5&t=x.
        return addQuery(url, arrangeQuery(querykeys, queryValues));
    }

    private static String[] arrangeQuery(String[] statement, String[] value) {
        String[] query = null;

        // Null arrays or unequal lengths give null, which addQuery treats as no query. Keys and
        // values are joined as given, without URL encoding.
        if (statement != null && value != null && statement.length == value.length) {
            query = new String[statement.length];
            for (int i = 0; i < statement.length; i++) {
                query[i] = statement[i] + "=" + value[i];
            }
        }
        return query;
    }

    private static String addQuery(String url, String[] query) {
        // A null or empty query leaves url unchanged; the first pair is joined with ? and the rest
        // with &, without checking whether url already holds a ?.
        if (query != null && query.length > 0) {
            url += "?" + query[0];
            for (int i = 1; i < query.length; i++) {
                url += "&" + query[i];
            }
        }
        return url;
    }

    /**
     * @param code
     * @return error msg according to server's response code
     */
    private String serverStatusCodeMessage(int code) {
        String statusMsg = "";
        // Only 200 counts as success. Any other 2xx, e.g. 201, gets PROBLEM_IN_FETCHING_DATA, and
        // the POST and upload paths pass that same text on.
        switch (code) {
            case STATUS_OK:
                statusMsg = SUCCESS;
                break;
            // 204 and 404 get the same message as the default branch; only 503 and 500 have their
            // own texts.
            case STATUS_NO_CONTENT:
            case METHOD_NOT_FOUND:
                statusMsg = PROBLEM_IN_FETCHING_DATA;
                break;
            case STATUS_SERVICE_NOT_AVAILABLE:
                statusMsg = SERVICE_UNAVAILABLE;
                break;
            case STATUS_SERVER_ERROR:
                statusMsg = SOMETHING_WENT_WRONG;
                break;
            default:
                statusMsg = PROBLEM_IN_FETCHING_DATA;
                break;
        }
        return statusMsg;
    }

    /**
     * @param msg
     * @return error msg according to server response string
     */
    private String serverResponseMessage(String msg) {
        String statusMsg = "";
        // The first match wins. The login-page marker and then either doctype spelling both mean
        // the session expired. After that, a non-empty body with none of the three error keys is
        // scanned case-insensitively for the generic error text and then the 404 marker. Examples:
        // [1,2] gives SUCCESS, while {"errorMsg":"x"} and an empty body give
        // PROBLEM_IN_FETCHING_DATA.
        if (msg.contains(LOGIN_HTML)) {    // check session expired or not
            statusMsg = SESSION_EXPIRED;
        } else if (msg.contains(DOCTYPE_HTML) || msg.contains(DOCTYPE_html)) {
            statusMsg = SESSION_EXPIRED;
        } else if (msg != null && !msg.isEmpty() && !msg.contains(ERROR_MSG) && !msg.contains(ERROR_CODE) && !msg.contains(ERROR_EXCEP)) {
            if (msg.toLowerCase().contains(SOMETHING_WENT_WRONG.toLowerCase())) {
                statusMsg = PROBLEM_IN_FETCHING_DATA;
            } else if (msg != null && msg.toLowerCase().contains(ERROR_DASH_404_STATUS_CODE.toLowerCase())) {
                statusMsg = FILE_NOT_FOUND;
            } else {
                statusMsg = SUCCESS;
            }
        } else {
            statusMsg = PROBLEM_IN_FETCHING_DATA;
        }
        return statusMsg;
    }

    /**
     * @param msg
     * @return error msg according to server response POST string
     */
    private String serverPOSTResponseMessage(String msg) {
        String statusMsg = "";
        // Same order as serverResponseMessage, with three differences: a doctype page counts as an
        // upload problem rather than an expired session, the excpmesg key is not checked, and
        // every failure falls back to PROBLEM_IN_UPLOADING_DATA.
        if (msg.contains(LOGIN_HTML)) {    // check session expired or not
            statusMsg = SESSION_EXPIRED;
        } else if (msg.contains(DOCTYPE_HTML) || msg.contains(DOCTYPE_html)) {
            statusMsg = PROBLEM_IN_UPLOADING_DATA;
        } else if (msg != null && !msg.isEmpty() && !msg.contains(ERROR_MSG) && !msg.contains(ERROR_CODE)) {
            if (msg.toLowerCase().contains(SOMETHING_WENT_WRONG.toLowerCase())) {
                statusMsg = PROBLEM_IN_UPLOADING_DATA;
            } else if (msg != null && msg.toLowerCase().contains(ERROR_DASH_404_STATUS_CODE.toLowerCase())) {
                statusMsg = FILE_NOT_FOUND;
            } else {
                statusMsg = SUCCESS;
            }
        } else {
            statusMsg = PROBLEM_IN_UPLOADING_DATA;
        }
        return statusMsg;
    }
}
