/*
 * Wraps a BraroTraWebView built for the interstitial placement and forwards an activity's
 * lifecycle to it. pause and resume map to the web view's own methods, and pause with finishing
 * also stops any load in progress. destroy releases the view, and the controller must not be used
 * afterwards.
 */
package com.brarotra.sdk.internal.common.ads.mraid;

import android.content.Context;
import android.view.View;

import com.brarotra.sdk.internal.common.ads.mraid.properties.MraidPlacementType;
import com.brarotra.sdk.internal.common.ads.mraid.webview.BraroTraWebView;
import com.brarotra.sdk.internal.common.ads.mraid.webview.WebViewListener;

/**
 * Runs an interstitial's MRAID web view along with its activity.
 */
public class MraidController {
    private final BraroTraWebView webView;

    public MraidController(Context context, String html, boolean internal, WebViewListener listener) {
        webView = BraroTraWebView.create(context, html, internal, MraidPlacementType.INTERSTITIAL, listener);
    }

    public View getView() {
        return webView;
    }

    public void injectJavaScript(String script) {
        // The null callback discards the script's result.
        webView.evaluateJavascript(script, null);
    }

    public void pause(boolean finishing) {
        webView.onPause();
        if (finishing) {
            webView.stopLoading();
        }
    }

    public void resume() {
        webView.onResume();
    }

    public void destroy() {
        webView.destroy();
    }
}
