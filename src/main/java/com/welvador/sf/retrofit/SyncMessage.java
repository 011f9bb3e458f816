package com.welvador.sf.retrofit;

/**
 * Result of a synchronous request: the response body (or an error text from
 * {@link RetroConstants}) and whether the request succeeded.
 */
public class SyncMessage {

    private String result;
    private boolean success;

    public SyncMessage(String result, boolean success) {
        this.result = result;
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "SyncMessage{success=" + success + ", result=" + result + "}";
    }
}
