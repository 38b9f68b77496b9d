/*
 * Carries a failure's message and two separate integer codes, code and errorCode.
 */
package com.brarotra.sdk.common.ads;

public class FailResponse {
    public final String message;
    public final int code;
    public final int errorCode;

    public FailResponse(String message, int code, int errorCode) {
        this.message = message;
        this.code = code;
        this.errorCode = errorCode;
    }
}
