/*
 * Callbacks from NativeAdAdapter; load results arrive on the main thread.
 */
package com.brarotra.sdk.internal.common.ads.nativeads.adapters;

public interface NativeAdAdapterListener {
    void onLoaded();
    void onFailed(String error);
    void onShown();
    void onClicked();
}
