/*
 * Hosts an ad's HTML in a JavaScript-enabled web view. create puts a script ahead of the markup
 * that maps each mraid method onto Bridge. It also wires console messages, alerts, page load and
 * link clicks to the WebViewListener, then loads the page. The view records whether it has been
 * touched, and expand uses this to flag a redirect made without user input. Window visibility
 * changes are also passed on to the listener.
 */
package com.brarotra.sdk.internal.common.ads.mraid.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarotra.sdk.internal.common.ads.mraid.properties.ForceOrientation;
import com.brarotra.sdk.internal.common.ads.mraid.properties.MraidPlacementType;

import java.net.URI;
import java.util.Locale;

/**
 * A web view that gives the ad's HTML an mraid object; its calls reach the listener on the main
 * thread through the JavaScript interface BRIDGE.
 */
public class BraroTraWebView extends WebView {
    public static final String BRIDGE = "BraroTraBridge";
    /**
     * The shim normalises arguments before they reach Java. resize truncates numbers to int with
     * |0, defaults the close position to top-right, and inverts allowOffscreen into shrinkToFit.
     * Orientation defaults to allowed and 'none', expand sends an empty string for no URL, and
     * calendar events go as JSON text. Example: resize({width:320.7}) calls
     * b.resize(0,0,320,0,'top-right',true).
     */
    private static final String MRAID_JS = "<script>(function(){var b=window." + BRIDGE + ";window.mraid={"
            + "close:function(){b.close()},"
            + "useCustomClose:function(c){b.useCustomClose(!!c)},"
            + "resize:function(p){p=p||{};b.resize(p.offsetX|0,p.offsetY|0,p.width|0,p.height|0,"
            + "p.customClosePosition||'top-right',!p.allowOffscreen)},"
            + "setOrientationProperties:function(p){p=p||{};"
            + "b.setOrientationProperties(p.allowOrientationChange!==false,p.forceOrientation||'none')},"
            + "open:function(u){b.open(u)},"
            + "expand:function(u){b.expand(u||'')},"
            + "playVideo:function(u){b.playVideo(u)},"
            + "storePicture:function(u){b.storePicture(u)},"
            + "createCalendarEvent:function(e){b.createCalendarEvent(JSON.stringify(e))},"
            + "getPlacementType:function(){return b.getPlacementType()}};})();</script>";

    private final Handler main = new Handler(Looper.getMainLooper());
    private WebViewListener listener;
    private MraidPlacementType placementType;
    private boolean internal;
    /**
     * Set by any touch event and never reset; expand passes !touched as the auto-redirect flag.
     */
    private boolean touched;

    private BraroTraWebView(Context context) {
        super(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static BraroTraWebView create(Context context, String html, final boolean internal,
                                         MraidPlacementType placementType, final WebViewListener listener) {
        final BraroTraWebView view = new BraroTraWebView(context);
        view.listener = listener;
        view.placementType = placementType;
        view.internal = internal;
        view.getSettings().setJavaScriptEnabled(true);
        // Bridge is an inner instance, so its calls see this view's listener, placement type and
        // touched flag.
        view.addJavascriptInterface(view.new Bridge(), BRIDGE);
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Both chrome hooks return the listener's answer. A true result from onJsAlert
                // leaves the listener responsible for confirming or cancelling the JsResult.
                return listener.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                return listener.onJsAlert(message, result);
            }
        });
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                listener.onLoaded(webView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Links of an internal ad stay in the view, others open in the browser.
                if (!internal)
                    view.openBrowser(request.getUrl().toString());
                return !internal;
            }
        });
        // With a null base URL the page loads under about:blank. The script comes first, so
        // window.mraid exists before the ad's own scripts run.
        view.loadDataWithBaseURL(null, MRAID_JS + html, "text/html", "UTF-8", null);
        return view;
    }

    private void openBrowser(String url) {
        // NEW_TASK lets the browser start from a context that may not be an activity.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touched = true;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE counts as visible; INVISIBLE and GONE both report false.
        listener.onVisibilityChanged(visibility == VISIBLE);
    }

    /**
     * MRAID's close positions such as "top-left", "center" or "bottom-right" as a Gravity.
     */
    static int closeGravity(String position) {
        // Example: 'top-left' gives TOP|LEFT and 'center' gives CENTER_VERTICAL|CENTER_HORIZONTAL.
        // An unknown string such as 'middle' also falls to the centre on both axes.
        int vertical = position.startsWith("top") ? Gravity.TOP
                : position.startsWith("bottom") ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        int horizontal = position.endsWith("left") ? Gravity.LEFT
                : position.endsWith("right") ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        return vertical | horizontal;
    }

    /**
     * The page's mraid calls; they come on a JavaScript thread and go on to the main thread.
     */
    public class Bridge {
        @JavascriptInterface
        public void close() {
            main.post(listener::onClose);
        }

        @JavascriptInterface
        public void useCustomClose(boolean useCustomClose) {
            main.post(() -> listener.onUseCustomClose(useCustomClose));
        }

        @JavascriptInterface
        public void resize(int x, int y, int width, int height, String closePosition, boolean shrinkToFit) {
            main.post(() -> listener.onResize(x, y, width, height, closeGravity(closePosition), shrinkToFit));
        }

        @JavascriptInterface
        public void setOrientationProperties(boolean allow, String forceOrientation) {
            // 'none', 'portrait' and 'landscape' map to the enum; any other string makes valueOf
            // throw inside the posted task.
            main.post(() -> listener.onSetOrientationProperties(allow,
                    ForceOrientation.valueOf(forceOrientation.toUpperCase(Locale.ROOT))));
        }

        @JavascriptInterface
        public void open(String url) {
            main.post(() -> {
                // The browser opens before the listener hears of it, whether or not the ad is
                // internal.
                openBrowser(url);
                listener.onOpen(url);
            });
        }

        @JavascriptInterface
        public void expand(String url) {
            // An empty URL becomes null; a string that is not a valid URI makes URI.create throw
            // inside the task.
            main.post(() -> listener.onExpand(url.isEmpty() ? null : URI.create(url), !touched));
        }

        @JavascriptInterface
        public void playVideo(String url) {
            main.post(() -> listener.onPlayVideo(url));
        }

        @JavascriptInterface
        public void storePicture(String url) {
            main.post(() -> listener.onStorePicture(url));
        }

        @JavascriptInterface
        public void createCalendarEvent(String event) {
            main.post(() -> listener.onCreateCalendarEvent(event));
        }

        @JavascriptInterface
        public String getPlacementType() {
            // Runs on the JavaScript thread and returns directly; for example, INTERSTITIAL
            // becomes 'interstitial'.
            return placementType.name().toLowerCase(Locale.ROOT);
        }
    }
}
