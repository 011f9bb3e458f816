package com.welvador.sf.retrofit;

/**
 * <p>this is an interface to listen callback from
 * {@link RetroFitHandler#sendLoginRequest(String, String, String, ApiCallback)} or {@link RetroFitHandler#sendUserCreateRequest(String,
 * Object, ApiCallback)}
 * </p>
 */
public interface ApiCallback {

    /**
     * <p>this is a method which will return
     * the response back to caller class
     * </p>
     *
     * @param message       response string from api
     * @param errorCode     error code
     * @param responseFlage flag return api status returned as success or failure
     */
    void onResult(Object message, int errorCode, boolean responseFlage);
}
