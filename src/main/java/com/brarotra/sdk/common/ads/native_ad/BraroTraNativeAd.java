/*
 * Loads a native ad for one block id and exposes its content. load asks BraroTraService for a
 * response that holds a list of ads. loadNextAd then walks that list, building an adapter for each
 * entry through NativeAdAdapterFactory with a 15-second timeout, until one adapter loads or the
 * list runs out. The inherited state moves from IDLE to LOADING, LOADED and SHOWING, and each
 * notify method checks it, so callbacks follow that order and stop after destroy. The getters and
 * display methods pass calls on to the current adapter, catch its exceptions and return null or 0
 * when there is nothing to show.
 */
package com.brarotra.sdk.common.ads.native_ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.brarotra.sdk.common.ads.FailResponse;
import com.brarotra.sdk.common.ads.BraroTraBaseAd;
import com.brarotra.sdk.common.server.BraroTraService;
import com.brarotra.sdk.internal.common.ads.AdState;
import com.brarotra.sdk.internal.common.ads.nativeads.adapters.NativeAdAdapter;
import com.brarotra.sdk.internal.common.ads.nativeads.adapters.NativeAdAdapterFactory;
import com.brarotra.sdk.internal.common.ads.nativeads.adapters.NativeAdAdapterListener;
import com.brarotra.sdk.internal.server.callbacks.ResponseCallback;
import com.brarotra.sdk.internal.server.request.impl.data.LoadAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;
import com.brarotra.sdk.internal.server.response.BaseResponse;
import com.brarotra.sdk.internal.server.response.impl.ErrorResponse;
import com.brarotra.sdk.internal.server.response.impl.LoadNativeSuccessResponse;
import com.brarotra.sdk.internal.utils.ErrorToast;
import com.brarotra.sdk.internal.utils.Logger;
import com.brarotra.sdk.internal.utils.ManifestUtils;
import com.brarotra.sdk.internal.utils.tracking.Tracker;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BraroTraNativeAd extends BraroTraBaseAd {

    /**
     * Insertion order decides callback order; adding the same listener twice registers it once.
     * A listener may remove itself from within its callback.
     */
    private Set<IBraroTraNativeAdListener> listeners = new CopyOnWriteArraySet<>();

    private LoadNativeSuccessResponse loadResponse;
    private int adIndex;
    private NativeAdAdapter nativeAd;

    public BraroTraNativeAd(Context context, int blockId) {
        super(context, blockId);

        // A missing service declaration is only logged and toasted; the object is still built.
        if (!ManifestUtils.isServiceDeclared(context, "com.brarotra.sdk.common.server.BraroTraService")) {
            String error = "com.brarotra.sdk.common.server.BraroTraService is not implemented in AndroidManifest.xml";
            Logger.logError(error, true);
            ErrorToast.show(context, error);
        }
    }

    @Override
    public void expired() {
        notifyExpired();
    }

    public void addListener(IBraroTraNativeAdListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IBraroTraNativeAdListener listener) {
        listeners.remove(listener);
    }

    public void load() {
        // A new load starts only from IDLE or SHOWING; from LOADING it only logs, and from LOADED
        // it logs and repeats the loaded callbacks.
        if (state == AdState.IDLE ||
                state == AdState.SHOWING) {
            state = AdState.LOADING;
            // The previous adapter is destroyed before the new request; if destroy throws, the
            // error is logged and nativeAd stays set.
            if (nativeAd != null) {
                try {
                    nativeAd.destroy();
                    nativeAd = null;
                } catch (Throwable t) {
                    t.printStackTrace();
                    Logger.logError(t.getMessage(), true);
                }
            }

            if (context == null) {
                // notifyFailed applies here because state is already LOADING, so the ad goes back
                // to IDLE.
                notifyFailed(new FailResponse("NULL context", 0, 0));
            } else {
                // The result arrives later through NativeAdLoadCallback.
                BraroTraService.loadNativeAd(context, new LoadAdData(blockId),
                        new NativeAdLoadCallback());
            }
            return;
        }

        logWrongState("load");

        // Calling load again while loaded fires loaded to every listener again and tracks the
        // request URL again.
        if (state == AdState.LOADED) {
            notifyLoaded();
        }
    }

    public void preloadIcon(boolean preload) {
        // The preload flags take effect only once an adapter exists, that is, during or after
        // loading.
        if (nativeAd != null)
            nativeAd.setPreloadIcon(preload);
    }

    public void preloadImage(boolean preload) {
        if (nativeAd != null)
            nativeAd.setPreloadImage(preload);
    }

    public String getIconUrl() {
        try {
            if (nativeAd != null)
                return nativeAd.getIconUrl();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public String getImageUrl() {
        try {
            if (nativeAd != null)
                return nativeAd.getImageUrl();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public Bitmap getIcon() {
        try {
            if (nativeAd != null)
                return nativeAd.getIcon();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public Bitmap getImage() {
        try {
            if (nativeAd != null)
                return nativeAd.getImage();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public void registerView(View v) {
        try {
            if (nativeAd != null)
                nativeAd.registerView(v);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void unregisterView(View v) {
        try {
            if (nativeAd != null)
                nativeAd.unregisterView(v);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void displayImage(ImageView v) {
        // An image can be shown only for a loaded or shown ad; in any other state the call is just
        // logged.
        if (state == AdState.LOADED ||
                state == AdState.SHOWING) {
            try {
                if (nativeAd != null)
                    nativeAd.displayImage(v);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            logWrongState("displayImage");
        }
    }

    public void displayIcon(ImageView v) {
        if (state == AdState.LOADED ||
                state == AdState.SHOWING) {
            try {
                if (nativeAd != null)
                    nativeAd.displayIcon(v);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            logWrongState("displayIcon");
        }
    }

    public String getTitle() {
        try {
            if (nativeAd != null)
                return nativeAd.getTitle();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public String getText() {
        try {
            if (nativeAd != null)
                return nativeAd.getText();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public String getCta() {
        try {
            if (nativeAd != null)
                return nativeAd.getCta();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public float getRating() {
        try {
            if (nativeAd != null)
                return nativeAd.getRating();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // 0 is returned when there is no adapter or the adapter threw.
        return 0;
    }

    private void notifyLoaded() {
        // Both LOADING and LOADED are accepted, so that a repeated load while loaded can report
        // again.
        if (isDestroyed() ||
                (state != AdState.LOADING &&
                state != AdState.LOADED))
            return;

        if (nativeAd != null && context != null) {
            Logger.log(String.format("loaded %s", nativeAd.getName()));
            // The request URL of the ad that loaded is tracked before listeners hear of it.
            Tracker.getInstance(context).track(nativeAd.adData.requestUrl, "request");
        }

        state = AdState.LOADED;
        onAdLoaded();
        for (IBraroTraNativeAdListener l : listeners) {
            l.loaded(this);
        }
    }

    private void notifyFailed(FailResponse failResponse) {
        // Only a pending load can fail; state returns to IDLE so that load can run again.
        if (isDestroyed() ||
                state != AdState.LOADING)
            return;

        state = AdState.IDLE;

        for (IBraroTraNativeAdListener l : listeners) {
            l.failed(this, failResponse);
        }
    }

    private void notifyShown() {
        // The first shown event moves LOADED to SHOWING and tracks the beacon; later ones are
        // ignored until the next load.
        if (isDestroyed() ||
                state != AdState.LOADED)
            return;

        state = AdState.SHOWING;
        if (nativeAd != null && context != null)
                Tracker.getInstance(context).track(nativeAd.adData.beaconUrl, "beacon");
        onAdShown();

        for (IBraroTraNativeAdListener l : listeners) {
            l.shown(this);
        }
    }

    private void notifyClicked() {
        // Clicks are passed on only after the ad has been shown.
        if (isDestroyed() ||
                state != AdState.SHOWING)
            return;

        for (IBraroTraNativeAdListener l : listeners) {
            l.clickUrlOpened(this);
        }
    }

    private void notifyExpired() {
        // An ad that has already been shown does not expire.
        if (isDestroyed() ||
                state != AdState.LOADED)
            return;

        state = AdState.IDLE;

        for (IBraroTraNativeAdListener l : listeners) {
            l.expired(this);
        }
    }

    private class NativeAdLoadCallback extends ResponseCallback {
        @Override
        public void onSuccess(BaseResponse baseResponse) {
            onLoadNativeSuccess((LoadNativeSuccessResponse) baseResponse);
        }

        @Override
        public void onError(BaseResponse baseResponse) {
            onErrorResponse((ErrorResponse) baseResponse);
        }

        @Override
        public void onResponse(BaseResponse baseResponse) {
        }

        /**
         * Cancelling resets the state without telling any listener.
         */
        @Override
        public void onCancelled() {
            state = AdState.IDLE;
        }

        public void onErrorResponse(ErrorResponse errorResponse) {
            notifyFailed(new FailResponse(errorResponse.getMessage(),
                    errorResponse.code,
                    errorResponse.errorCode));
        }

        public void onLoadNativeSuccess(LoadNativeSuccessResponse response) {
            // A response that arrives after destroy is discarded. adIndex -1 makes the first
            // loadNextAd take index 0, and "EMPTY" becomes the failure message if the list is
            // empty.
            if (!isDestroyed()) {
                loadResponse = response;
                adIndex = -1;
                nativeAd = null;
                loadNextAd("EMPTY");
            }
        }
    }

    /**
     * With 3 ads and adIndex 1, 1 + 1 < 3 is true; at adIndex 2 it is false and the list is
     * exhausted.
     */
    private boolean hasNextAd() {
        return adIndex + 1 < loadResponse.ads.size();
    }

    // Tries the ads of the response one after another until one loads
    private void loadNextAd(final String error) {
        // The walk stops when the load is no longer pending or no entries are left; the error
        // passed in then becomes the failure message, and notifyFailed has no effect unless the
        // state is still LOADING.
        if (state != AdState.LOADING ||
                !hasNextAd()) {
            notifyFailed(new FailResponse(error, loadResponse.code, 0));
            return;
        }

        adIndex++;

        // The Handler is bound to the calling thread's Looper, so the timeout runs on that thread.
        final Handler h = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // The timed-out adapter is destroyed so that its late result is dropped.
                nativeAd.destroy();
                loadNextAd("timeout");
            }
        };

        try {
            BaseAdData adData = loadResponse.ads.get(adIndex);

            if ((adData instanceof BraroTraNativeAdData)) {
                BraroTraNativeAdData data = (BraroTraNativeAdData)adData;

                // An empty entry is tracked as a request and ends the whole load with a failure;
                // later entries are not tried.
                if (data.isEmptyAd) {
                    Tracker.getInstance(context).track(data.requestUrl, "request");
                    notifyFailed(new FailResponse(error, loadResponse.code, 0));
                    return;
                }
            }

            // The timer is armed before the adapter is created, and the catch below cancels it if
            // creation or loading throws.
            h.postDelayed(r, 15000);

            nativeAd = NativeAdAdapterFactory.create(adData, new NativeAdAdapterListener() {
                        @Override
                        public void onLoaded() {
                            // The timeout is cancelled first, so a loaded adapter is not destroyed
                            // and skipped later.
                            h.removeCallbacks(r);
                            notifyLoaded();
                        }
                        @Override
                        public void onFailed(String error) {
                            h.removeCallbacks(r);
                            Logger.log(String.format("preload failed: %s", error));
                            // The failure of one adapter moves on to the next entry, carrying this
                            // adapter's error message.
                            loadNextAd(error);
                        }
                        @Override
                        public void onShown() {
                            // Shown and clicked events from the adapter pass through the state
                            // checks of the notify methods.
                            notifyShown();
                        }
                        @Override
                        public void onClicked() {
                            notifyClicked();
                        }
            });

            Logger.log(String.format("preload %s", nativeAd.getName()));
            nativeAd.load(context);
        } catch (Throwable t) {
            h.removeCallbacks(r);
            t.printStackTrace();
            Logger.logError(t.getMessage(), true);
            loadNextAd(t.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // The current adapter is destroyed after the base class has torn down.
        super.onDestroy();

        if(nativeAd != null)
            nativeAd.destroy();
    }
}
