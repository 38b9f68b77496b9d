/*
 * Builds one native ad from a JSON object in the server's ads array.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;

import org.json.JSONObject;

public class BraroTraNativeAdData extends BaseAdData {
    public final boolean isEmptyAd;
    public final String title, text, cta, iconUrl, imageUrl, clickUrl;
    public final float rating;

    public BraroTraNativeAdData(JSONObject ad) {
        // optString yields an empty string for a missing key, so these fields are never null; a
        // missing rating becomes 0.
        requestUrl = ad.optString("requestUrl");
        beaconUrl = ad.optString("beaconUrl");
        isEmptyAd = ad.optBoolean("isEmptyAd");
        title = ad.optString("title");
        text = ad.optString("text");
        cta = ad.optString("cta");
        iconUrl = ad.optString("iconUrl");
        imageUrl = ad.optString("imageUrl");
        clickUrl = ad.optString("clickUrl");
        rating = (float) ad.optDouble("rating", 0);
    }
}
