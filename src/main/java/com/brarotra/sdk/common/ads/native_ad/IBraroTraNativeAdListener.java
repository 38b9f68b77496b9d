/*
 * Receives the events of a BraroTraNativeAd, each with the ad itself. After a load, either loaded
 * or failed comes first. shown and then clickUrlOpened follow only for a loaded ad, and expired
 * comes only while the ad is loaded but not yet shown.
 */
package com.brarotra.sdk.common.ads.native_ad;

import com.brarotra.sdk.common.ads.FailResponse;

public interface IBraroTraNativeAdListener {
    void loaded(BraroTraNativeAd nativeAd);
    void shown(BraroTraNativeAd nativeAd);
    void clickUrlOpened(BraroTraNativeAd nativeAd);
    void failed(BraroTraNativeAd nativeAd, FailResponse failResponse);
    void expired(BraroTraNativeAd nativeAd);
}
