/*
 * Tests native ad loading end to end against a local HTTP server, whose URL is written into the
 * app's manifest metadata. The load helper copies the app's flow. load only queues a service
 * intent; the test builds BraroTraService from that intent, runs startCommand, and waits for the
 * next listener event. Results are checked through the recorded events and through server.hits,
 * the list of tracking URLs the server has received. Blocks 1 to 4 and 99 are served from the
 * server's block files or, for unknown blocks, as a 404.
 */
package com.brarotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brarotra.sdk.common.ads.BraroTraBaseAd;
import com.brarotra.sdk.common.ads.FailResponse;
import com.brarotra.sdk.common.ads.native_ad.BraroTraNativeAd;
import com.brarotra.sdk.common.ads.native_ad.IBraroTraNativeAdListener;
import com.brarotra.sdk.common.server.BraroTraService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import adserver.AdServer;

public class NativeAdTest extends SdkTest {
    private AdServer server;
    private IBraroTraNativeAdListener listener;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. baseUrl carries the chosen one.
        server = new AdServer(0);
        // Puts the server URL into the package's manifest metadata under SERVER_URL, so the
        // service's requests go to this server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(BraroTraService.SERVER_URL, server.baseUrl);
        listener = recorder(IBraroTraNativeAdListener.class, "");
    }

    @After
    public void stopServer() {
        server.server.stop(0);
    }

    /** Loads the block as an app would, running the service as Android would. */
    private BraroTraNativeAd load(int blockId) throws InterruptedException {
        BraroTraNativeAd ad = new BraroTraNativeAd(app, blockId);
        ad.addListener(listener);
        // The count is taken first so that await waits for a new listener call, not one left over
        // from an earlier load.
        int before = events.size();
        ad.load();
        // Nothing is fetched until the queued service start is run here, with startId 1.
        Robolectric.buildService(BraroTraService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> events.size() > before);
        return ad;
    }

    private FailResponse lastFail() {
        // The FailResponse is the second argument of failed(ad, failResponse), so this is valid
        // only when failed was the last call.
        return (FailResponse) lastArgs[1];
    }

    @Test
    public void loadsTheBlocksAdAndTracksItsRequest() throws Exception {
        load(1);
        assertEquals(List.of("loaded"), events);
        // Tracking requests are sent in the background, so the hit is awaited rather than checked
        // at once.
        await(() -> server.hits.contains("/request?block=1"));
    }

    @Test
    public void failuresEndTheLoadOrMoveDownTheWaterfall() throws Exception {
        load(99);
        // The server's 404 body becomes the FailResponse: HTTP code 404, errorCode 7 and message
        // "Unknown block".
        assertEquals(List.of(404, 7, "Unknown block"), List.of(lastFail().code, lastFail().errorCode, lastFail().message));
        load(2);
        assertEquals("EMPTY", lastFail().message);
        load(3);
        // Block 3 still fails, but its request is tracked first.
        await(() -> server.hits.contains("/request?block=3"));
        BraroTraNativeAd ad = load(4);
        // Block 4 loads the ad titled "Second", further down the waterfall.
        assertEquals("Second", ad.getTitle());
        // Loading an ad that is already loaded reports loaded again at once and queues no service.
        // Otherwise the check at 230 would find a second intent.
        ad.load();
        assertEquals(List.of("failed", "failed", "failed", "loaded", "loaded"), events);

        BraroTraNativeAd loading = new BraroTraNativeAd(app, 1);
        loading.load();
        loading.load();
        // Two load calls on an ad that is still loading queue only one service start.
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());

        server.server.stop(0);
        load(1);
        // With the server stopped, the request cannot connect and the failure has code 0.
        assertEquals(0, lastFail().code);
    }

    @Test
    public void aTimedOutAdIsDroppedForTheNext() throws Exception {
        CountDownLatch late = new CountDownLatch(1);
        // This context serves /broken.png ahead of the root handler. The request hangs until the
        // latch opens and then answers 404.
        server.server.createContext("/broken.png", exchange -> {
            try {
                late.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        BraroTraNativeAd ad = new BraroTraNativeAd(app, 4);
        ad.addListener(listener);
        ad.load();
        Robolectric.buildService(BraroTraService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The wait lasts until the log shows preloading has begun, so the image request is already
        // hanging.
        await(() -> ShadowLog.getLogsForTag("BraroTra").stream().anyMatch(log -> log.msg.equals("preload BraroTra")));
        // Moving the main looper clock 15 s ahead lets the timeout fire while the image is still
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The late 404 now arrives after the ad was dropped. Releasing the latch also frees the
        // handler thread for stop.
        late.countDown();
        await(() -> !events.isEmpty());
        // The dropped ad causes no failed event; the next ad, "Second", is loaded instead.
        assertEquals(List.of("loaded"), events);
        assertEquals("Second", ad.getTitle());
    }

    @Test
    public void showsTheLoadedContent() throws Exception {
        BraroTraNativeAd ad = load(1);
        // The values come from block 1's data. The icon URL has the server's own base URL filled
        // in.
        assertEquals(List.of("Fresh Coffee", "Roasted this morning", "Order", 4.5f, server.baseUrl + "/icon.png"),
                List.of(ad.getTitle(), ad.getText(), ad.getCta(), ad.getRating(), ad.getIconUrl()));
        // The icon and image bitmaps are already fetched by the time loaded fires.
        assertEquals(List.of(64, 320), List.of(ad.getIcon().getWidth(), ad.getImage().getWidth()));
        ImageView image = new ImageView(app);
        ad.displayImage(image);
        // displayImage sets the drawable asynchronously, so it is awaited.
        await(() -> image.getDrawable() != null);

        new BraroTraNativeAd(app, 1).displayIcon(new ImageView(app));
        // On an ad that was never loaded, displayIcon only logs the IDLE state.
        assertTrue(ShadowLog.getLogsForTag("BraroTra").stream().anyMatch(log -> log.msg.equals("displayIcon called in state IDLE")));
    }

    @Test
    public void registeredViewsReportTheImpressionAndOpenTheClickUrl() throws Exception {
        BraroTraNativeAd ad = load(1);
        View view = new View(app);
        ad.registerView(view);
        // Two registered views still yield a single shown event.
        ad.registerView(new View(app));
        view.performClick();
        // A click on a registered view starts an activity for the ad's click URL.
        assertEquals("https://brarotra.example/coffee", shadowOf(app).getNextStartedActivity().getDataString());
        ad.unregisterView(view);
        view.performClick();
        // After unregistering, a click starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("loaded", "shown", "clickUrlOpened"), events);
        await(() -> server.hits.contains("/beacon?block=1"));
    }

    @Test
    public void loadedAdsExpireUnlessDestroyedOrTheListenerIsRemoved() throws Exception {
        load(1);
        // Each load builds a new ad. The first keeps its listener and is never destroyed, so it
        // can expire.
        load(1).onDestroy();
        load(1).removeListener(listener);
        BraroTraNativeAd ad = load(1);
        ad.removeListener(listener);
        // This listener removes itself while loaded is being delivered, and the listener added
        // after it still gets the call.
        ad.addListener(new IBraroTraNativeAdListener() {
            public void loaded(BraroTraNativeAd nativeAd) {
                nativeAd.removeListener(this);
            }
            public void shown(BraroTraNativeAd nativeAd) {
            }
            public void clickUrlOpened(BraroTraNativeAd nativeAd) {
            }
            public void failed(BraroTraNativeAd nativeAd, FailResponse failResponse) {
            }
            public void expired(BraroTraNativeAd nativeAd) {
            }
        });
        ad.addListener(listener);
        // The ad is already loaded, so this adds the fifth loaded at once.
        ad.load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BraroTraBaseAd.EXPIRY_MS));
        // Advancing the clock by EXPIRY_MS expires the ads. Only the first ad and this one still
        // have the recorder, which gives the two expired events.
        assertEquals(List.of("loaded", "loaded", "loaded", "loaded", "loaded", "expired", "expired"), events);
    }

    @Test
    public void toastsAMissingServiceDeclaration() {
        // With the service missing from the package, constructing an ad posts a toast naming the
        // class, and the idle below shows it.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, BraroTraService.class));
        new BraroTraNativeAd(app, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.brarotra.sdk.common.server.BraroTraService is not implemented in AndroidManifest.xml",
                ShadowToast.getTextOfLatestToast());
    }
}
