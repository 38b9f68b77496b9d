/*
 * A successful native load holding one BraroTraNativeAdData per element of the server's ads array,
 * in order.
 */
package com.brarotra.sdk.internal.server.response.impl;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;
import com.brarotra.sdk.internal.server.response.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class LoadNativeSuccessResponse extends BaseResponse {
    public final List<BaseAdData> ads = new ArrayList<>();

    public LoadNativeSuccessResponse(int code, JSONArray ads) throws JSONException {
        super(code);
        // An element that is not an object makes getJSONObject throw, and deliver turns that into
        // an ErrorResponse.
        for (int i = 0; i < ads.length(); i++) {
            this.ads.add(new BraroTraNativeAdData(ads.getJSONObject(i)));
        }
    }
}
