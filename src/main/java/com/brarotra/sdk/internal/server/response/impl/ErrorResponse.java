/*
 * A failed reply holding the HTTP status, the server's errorCode (0 when absent or unparseable)
 * and a message.
 */
package com.brarotra.sdk.internal.server.response.impl;

import com.brarotra.sdk.internal.server.response.BaseResponse;

public class ErrorResponse extends BaseResponse {
    public final int errorCode;
    private final String message;

    public ErrorResponse(int code, int errorCode, String message) {
        super(code);
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
