/*
 * Receives one server reply. BraroTraService calls onResponse before onSuccess or onError, and
 * calls only onCancelled for an interrupted request.
 */
package com.brarotra.sdk.internal.server.callbacks;

import com.brarotra.sdk.internal.server.response.BaseResponse;

public abstract class ResponseCallback {
    public abstract void onSuccess(BaseResponse baseResponse);
    public abstract void onError(BaseResponse baseResponse);
    public abstract void onResponse(BaseResponse baseResponse);
    public abstract void onCancelled();
}
