/*
 * Tests the full-screen ad activities under Robolectric, with every listener call recorded into
 * events. Each test calls a static start method, which leaves an intent on the application. The
 * started helper then builds and sets up the activity from that intent and drains the main looper.
 * The layout and video helpers reach into the activity's view tree to find the web view, the
 * VideoView and the close button. A static listener instance survives across tests in the same
 * process, so it is cleared before each one.
 */
package com.brarotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivity;
import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivityBroadcastListener;
import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraVideoActivity;
import com.brarotra.sdk.common.ads.interstitial.activity.IBraroTraActivityListener;
import com.brarotra.sdk.internal.common.ads.mraid.webview.BraroTraWebView;
import com.brarotra.sdk.internal.common.ads.mraid.webview.WebViewListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.BraroTraInterstitialAdData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

public class InterstitialTest extends SdkTest {
    /** The receiver is registered once per process; each test has a new application. */
    @Before
    public void resetBroadcastListener() throws Exception {
        // The field is static, so it is set with a null target; the next activity then makes a new
        // instance bound to this test's application.
        Field instance = BraroTraActivityBroadcastListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private <A extends Activity> ActivityController<A> started(Class<A> type) {
        // getNextStartedActivity takes the intent that the preceding start call queued, so every
        // started call must directly follow exactly one start. setup runs the activity through
        // create, start and resume.
        ActivityController<A> activity = Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup();
        // Runs the tasks the activity posted during setup, so callbacks such as shown are recorded
        // before the test inspects anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The ClosableLayout: the content first, the close button last. */
    private static ViewGroup layout(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private ActivityController<BraroTraVideoActivity> startVideo(String name) {
        BraroTraVideoActivity.start(app, "http://localhost/" + name + ".mp4", recorder(IBraroTraActivityListener.class, name + ":"));
        return started(BraroTraVideoActivity.class);
    }

    private static ShadowVideoView video(Activity activity) {
        // The layout's content slot is itself a group, and its first child is the VideoView.
        return shadowOf((VideoView) ((ViewGroup) layout(activity).getChildAt(0)).getChildAt(0));
    }

    private BraroTraActivity startHtml(String name) {
        // The name is passed unchanged, so callers include the colon themselves, or pass "" for
        // unprefixed events.
        BraroTraActivity.start(app, new BraroTraInterstitialAdData("<p>ad</p>", false), recorder(IBraroTraActivityListener.class, name));
        return started(BraroTraActivity.class).get();
    }

    @Test
    public void eachVideoReportsToItsOwnListenerUntilItEnds() {
        ActivityController<BraroTraVideoActivity> controller = startVideo("a");
        BraroTraVideoActivity activity = controller.get();
        ShadowVideoView a = video(activity);
        ShadowVideoView b = video(startVideo("b").get());
        assertEquals("http://localhost/a.mp4", a.getVideoURIString());
        activity.onBackPressed();
        // While the video plays, back press does not finish the activity.
        assertFalse(activity.isFinishing());
        controller.pause().resume();
        // After pause and resume the shadow reports START again, so playback is restarted.
        assertEquals(ShadowVideoView.START, a.getCurrentVideoState());
        a.getOnCompletionListener().onCompletion(null);
        b.getOnErrorListener().onError(null, 1, 0);
        // This error on a comes after a has completed and adds nothing: the expected list has no
        // "a:failed". b's error reaches only b's listener.
        a.getOnErrorListener().onError(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a:shown", "b:shown", "a:closed", "b:failed"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoFailsWithoutNetwork() {
        // With no active network, starting the video reports failed at once and never shown.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startVideo("a");
        assertEquals(List.of("a:failed"), events);
    }

    @Test
    public void htmlInterstitialClosesByButtonOrBack() {
        BraroTraActivity a = startHtml("a:");
        BraroTraActivity b = startHtml("b:");
        // Child 1 of the layout is the close button. Unlike the video activity, the HTML one
        // closes on both a click and back press.
        layout(a).getChildAt(1).performClick();
        b.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a:shown", "b:shown", "a:closed", "b:closed"), events);
        assertTrue(a.isFinishing() && b.isFinishing());
    }

    @Test
    public void mraidCallsOfTheCreativeReachTheActivity() {
        // The empty name makes the recorded events unprefixed.
        BraroTraActivity activity = startHtml("");
        View close = layout(activity).getChildAt(1);
        ShadowWebView web = shadowOf((BraroTraWebView) layout(activity).getChildAt(0));
        // The loaded page is a script block that defines window.mraid, followed by the creative's
        // HTML. (?s) lets .* span newlines.
        assertTrue(web.getLastLoadDataWithBaseURL().data.matches("(?s)<script>.*window.mraid=.*</script><p>ad</p>"));
        // The object registered under BRIDGE is called directly here, as the creative's script
        // would call it.
        BraroTraWebView.Bridge mraid = (BraroTraWebView.Bridge) web.getJavascriptInterface(BraroTraWebView.BRIDGE);
        assertEquals("interstitial", mraid.getPlacementType());
        mraid.useCustomClose(true);
        // The "bottom-left" position string later shows up as the close button's BOTTOM | LEFT
        // gravity.
        mraid.resize(0, 0, 320, 50, "bottom-left", true);
        // open starts an activity whose data is this URL, as checked below.
        mraid.open("https://brarotra.example/more");
        shadowOf(Looper.getMainLooper()).idle();
        // After these calls, back press no longer finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) close.getLayoutParams()).gravity);
        assertEquals("https://brarotra.example/more", shadowOf(activity).getNextStartedActivity().getDataString());
        // close evaluates webviewDidClose(); in the page, reports closed and finishes the
        // activity.
        mraid.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("webviewDidClose();", web.getLastEvaluatedJavascript());
        assertEquals(List.of("shown", "closed"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preLoadedHtmlReportsItsLoadedPage() {
        // Preloading builds the web view without any activity. Its bridge then reports placement
        // type "none" instead of "interstitial".
        BraroTraWebView view = BraroTraActivity.preLoadHtml(app, "<p>pre</p>", true, recorder(WebViewListener.class, ""));
        ShadowWebView web = shadowOf(view);
        assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith("</script><p>pre</p>"));
        assertEquals("none", ((BraroTraWebView.Bridge) web.getJavascriptInterface(BraroTraWebView.BRIDGE)).getPlacementType());
        // Calling onPageFinished directly is what produces the listener's onLoaded.
        web.getWebViewClient().onPageFinished(view, "about:blank");
        assertEquals(List.of("onLoaded"), events);
    }
}
