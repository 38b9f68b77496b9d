/*
 * Shows an HTML interstitial ad full screen. start packs the parcelable ad data into the intent,
 * and onCreate unpacks it, builds an MraidController around the HTML and places its view inside a
 * ClosableLayout. The close button, the back key (only while the button is visible) and the ad's
 * own close call each report closed through notifyClosed before the activity finishes. The
 * lifecycle callbacks pause, resume and destroy the controller along with the activity.
 * WebViewCallbacks turns the ad's resize and custom-close requests into the close button's gravity
 * and visibility.
 */
package com.brarotra.sdk.common.ads.interstitial.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;

import com.brarotra.sdk.internal.common.BaseBraroTraActivity;
import com.brarotra.sdk.internal.common.ads.mraid.MraidController;
import com.brarotra.sdk.internal.common.ads.mraid.properties.ForceOrientation;
import com.brarotra.sdk.internal.common.ads.mraid.properties.MraidPlacementType;
import com.brarotra.sdk.internal.common.ads.mraid.webview.BraroTraWebView;
import com.brarotra.sdk.internal.common.ads.mraid.webview.WebViewListener;
import com.brarotra.sdk.internal.common.ads.views.ClosableLayout;
import com.brarotra.sdk.internal.common.ads.views.CloseListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.BraroTraInterstitialAdData;

import java.net.URI;

public class BraroTraActivity extends BaseBraroTraActivity {
    private static final String TAG = BraroTraActivity.class.getName();

    /**
     * The key is built from the class name, so it cannot clash with extras of other classes.
     */
    public static final String EXTRA_INTERSTITIAL_DATA = TAG + ".interstitial_data";

    private ClosableLayout closableLayout;
    private MraidController mraidController;
    private BraroTraInterstitialAdData adData;

    /**
     * Nests the ad data in its own Bundle under EXTRA_INTERSTITIAL_DATA, and onCreate reads it back
     * with that same key at both levels.
     */
    public static void start(Context context, BraroTraInterstitialAdData interstitialData, IBraroTraActivityListener iBraroTraActivityListener) {
        Intent i = new Intent(context, BraroTraActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable(EXTRA_INTERSTITIAL_DATA, interstitialData);
        i.putExtra(EXTRA_INTERSTITIAL_DATA, dataBundle);

        // The listener travels with the prepared intent to the inherited start overload.
        start(context, i, iBraroTraActivityListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // onCreate relies on the intent having been built by start, which writes both the outer
        // bundle and the parcelable under this same key.
        Bundle dataBundle = intent.getBundleExtra(EXTRA_INTERSTITIAL_DATA);
        adData = dataBundle.getParcelable(EXTRA_INTERSTITIAL_DATA);

        // A click on the built-in close button reports closed first and then finishes.
        closableLayout = new ClosableLayout(this, new CloseListener() {
            @Override
            public void onCloseClicked() {
                BraroTraActivity.this.notifyClosed();
                BraroTraActivity.this.finish();
            }
        });

        // The controller gets the ad HTML, the isInternal flag and the callbacks below, and its
        // view becomes the layout's content.
        mraidController = new MraidController(this, adData.html, adData.isInternal, new WebViewCallbacks());
        closableLayout.addView(mraidController.getView());

        setContentView(closableLayout);
        // Shown is reported as soon as the content view is set, without waiting for the HTML to
        // load, since onLoaded does nothing.
        notifyShown();
    }

    @Override
    public void onBackPressed() {
        // While the ad hides the close button, the back key is swallowed; otherwise closed is
        // reported and the default handling finishes the activity.
        if(closableLayout.isCloseButtonVisible()) {
            notifyClosed();
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        if(mraidController != null) {
            // isFinishing tells the controller whether this pause comes before teardown.
            mraidController.pause(isFinishing());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mraidController != null) {
            mraidController.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mraidController != null) {
            mraidController.destroy();
        }

        super.onDestroy();
    }

    /**
     * Most of these callbacks are empty; only resize, custom close and close change what the
     * activity does.
     */
    private class WebViewCallbacks implements WebViewListener {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {return false;}
        @Override
        public boolean onJsAlert(String message, JsResult result) {return false;}
        @Override
        public void onLoaded(View view) {}
        @Override
        public void onResize(int x, int y, int width, int height, int gravity, boolean shrinkToFit) {
            // Only the gravity is used, to move the close button; the position, size and shrink
            // flag are ignored.
            closableLayout.setCloseGravity(gravity);
        }
        @Override
        public void onSetOrientationProperties(boolean allow, ForceOrientation forceOrientation) {}
        @Override
        public void onUseCustomClose(boolean allow)
        {
            // A true allow means the ad draws its own close control, so the built-in button is
            // hidden; this also turns off the back key through onBackPressed.
            closableLayout.setCloseButtonVisible(!allow);
        }
        @Override
        public void onClose() {
            // The ad's script is told that the web view is closing before listeners hear of it and
            // the activity ends.
            mraidController.injectJavaScript(MraidWebViewEvent.MRAID_WEB_VIEW_CLOSED.getScript());
            notifyClosed();
            finish();
        }
        @Override
        public void onVisibilityChanged(boolean visible) {
        }
        @Override
        public void onPlayVideo(String message) {
        }
        @Override
        public void onStorePicture(String message) {
        }
        @Override
        public void onCreateCalendarEvent(String message) {
        }
        @Override
        public void onOpen(String url) {
        }
        @Override
        public void onExpand(URI uri, boolean isAutoRedirect) {}
    }

    /**
     * Builds a web view for the HTML with placement type NONE; it is static and touches no
     * activity state, so it can run before the activity exists.
     */
    public static BraroTraWebView preLoadHtml(Context context, String html, boolean internal, WebViewListener callbacks) {
        return BraroTraWebView.create(context, html, internal, MraidPlacementType.NONE, callbacks);
    }

    /**
     * Each constant carries the JavaScript call that is injected to tell the ad about the web
     * view's appearance or closing.
     */
    enum MraidWebViewEvent {
        MRAID_WEB_VIEW_SHOWN("webviewDidAppear();"),
        MRAID_WEB_VIEW_CLOSED("webviewDidClose();");

        private final String script;
        MraidWebViewEvent(String script) {
            this.script = script;
        }
        protected String getScript() {
            return script;
        }
    }
}
