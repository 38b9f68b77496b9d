/*
 * Receives the events of an ad activity; closed and failed are the last events for that activity.
 */
package com.brarotra.sdk.common.ads.interstitial.activity;

public interface IBraroTraActivityListener {
    void shown();
    void clicked();
    void closed();
    void failed();
}
