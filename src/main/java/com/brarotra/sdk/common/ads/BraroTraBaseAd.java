/*
 * Tracks shared ad state and schedules expiry. onAdLoaded arms a one-hour timer on the main
 * looper, and onAdShown and onDestroy cancel it. When the timer fires, the subclass's expired()
 * runs on the main thread, and subclasses report out-of-order calls through logWrongState.
 */
package com.brarotra.sdk.common.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarotra.sdk.internal.common.ads.AdState;
import com.brarotra.sdk.internal.utils.Logger;

/**
 * Common state of an ad; a loaded ad that is not shown within EXPIRY_MS expires.
 */
public abstract class BraroTraBaseAd {
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
     */
    public static final long EXPIRY_MS = 60 * 60 * 1000;

    protected Context context;
    protected int blockId;
    protected AdState state = AdState.IDLE;
    private boolean destroyed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable expiry = this::expired;

    public BraroTraBaseAd(Context context, int blockId) {
        this.context = context;
        this.blockId = blockId;
    }

    public abstract void expired();

    protected void onAdLoaded() {
        // Removing first means a repeated load restarts the hour instead of queuing a second
        // expiry.
        handler.removeCallbacks(expiry);
        handler.postDelayed(expiry, EXPIRY_MS);
    }

    protected void onAdShown() {
        handler.removeCallbacks(expiry);
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(expiry);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected void logWrongState(String method) {
        Logger.log(String.format("%s called in state %s", method, state));
    }
}
