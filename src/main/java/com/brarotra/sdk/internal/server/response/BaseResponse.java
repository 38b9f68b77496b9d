/*
 * A server reply with its HTTP status, or 0 when the request failed before a status arrived.
 */
package com.brarotra.sdk.internal.server.response;

public class BaseResponse {
    public final int code;

    public BaseResponse(int code) {
        this.code = code;
    }
}
