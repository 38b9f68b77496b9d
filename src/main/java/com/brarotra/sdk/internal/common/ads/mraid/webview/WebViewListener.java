/*
 * Receives everything BraroTraWebView reports from its page. The two boolean methods return
 * whether the event was handled, as the WebChromeClient hooks do. resize gets a Gravity built from
 * MRAID's close position. expand gets a null URI when none was given, plus whether the call came
 * before any touch.
 */
package com.brarotra.sdk.internal.common.ads.mraid.webview;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;

import com.brarotra.sdk.internal.common.ads.mraid.properties.ForceOrientation;

import java.net.URI;

/**
 * What the page in a BraroTraWebView does: its console and alerts, its load, and its mraid calls.
 */
public interface WebViewListener {
    boolean onConsoleMessage(ConsoleMessage consoleMessage);
    boolean onJsAlert(String message, JsResult result);
    void onLoaded(View view);
    void onResize(int x, int y, int width, int height, int gravity, boolean shrinkToFit);
    void onSetOrientationProperties(boolean allow, ForceOrientation forceOrientation);
    void onUseCustomClose(boolean allow);
    void onClose();
    void onVisibilityChanged(boolean visible);
    void onPlayVideo(String message);
    void onStorePicture(String message);
    void onCreateCalendarEvent(String message);
    void onOpen(String url);
    void onExpand(URI uri, boolean isAutoRedirect);
}
