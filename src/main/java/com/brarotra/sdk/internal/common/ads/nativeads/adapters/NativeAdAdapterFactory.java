/*
 * Builds a NativeAdAdapter for server ad data by casting it to the native ad type, which is the
 * only kind handled.
 */
package com.brarotra.sdk.internal.common.ads.nativeads.adapters;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;

public class NativeAdAdapterFactory {
    /**
     * Throws ClassCastException for data that no adapter handles.
     */
    public static NativeAdAdapter create(BaseAdData adData, NativeAdAdapterListener listener) {
        return new NativeAdAdapter((BraroTraNativeAdData) adData, listener);
    }
}
