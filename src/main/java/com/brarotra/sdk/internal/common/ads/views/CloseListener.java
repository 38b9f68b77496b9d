/*
 * Told when the user taps ClosableLayout's close button.
 */
package com.brarotra.sdk.internal.common.ads.views;

public interface CloseListener {
    void onCloseClicked();
}
