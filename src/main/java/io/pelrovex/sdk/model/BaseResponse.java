package io.pelrovex.sdk.model;

/**
 * A failed call: the server's status and message, or status 0 and the error.
 */
public class BaseResponse {
    private final int status;
    private final String message;

    public BaseResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return "status: " + status + ", message: " + message;
    }
}
