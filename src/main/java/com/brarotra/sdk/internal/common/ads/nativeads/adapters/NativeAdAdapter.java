/*
 * Drives one native ad returned by the server. load downloads the icon and image on a new thread
 * unless preloading was turned off. It reports loaded or failed on the main thread, unless destroy
 * ran first. displayIcon and displayImage reuse those bitmaps or fetch them, then set them on the
 * main thread.
 */
package com.brarotra.sdk.internal.common.ads.nativeads.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;
import com.brarotra.sdk.internal.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Shows a BraroTraNativeAdData: fetches its icon and image, reports the first registered view as
 * shown and opens the click URL when a registered view is clicked.
 */
public class NativeAdAdapter {
    public final BraroTraNativeAdData adData;
    private final NativeAdAdapterListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<View> views = new HashSet<>();
    private boolean preloadIcon = true;
    private boolean preloadImage = true;
    /**
     * Guards onShown so it fires once per adapter, however many views are registered.
     */
    private boolean shown;
    private boolean destroyed;
    private Bitmap icon;
    private Bitmap image;

    NativeAdAdapter(BraroTraNativeAdData adData, NativeAdAdapterListener listener) {
        this.adData = adData;
        this.listener = listener;
    }

    public String getName() {
        return "BraroTra";
    }

    public void load(Context context) {
        new Thread(() -> {
            try {
                // A failed icon download skips the image, and one IOException means a single
                // onFailed.
                if (preloadIcon)
                    fetchIcon();
                if (preloadImage)
                    fetchImage();
                main.post(() -> {
                    // The check runs on the main thread, so a destroy handled before this post
                    // suppresses the callback.
                    if (!destroyed)
                        listener.onLoaded();
                });
            } catch (IOException e) {
                main.post(() -> {
                    if (!destroyed)
                        listener.onFailed(e.toString());
                });
            }
        }).start();
    }

    /**
     * Both fetch methods lock the adapter, so callers arriving together wait and reuse the first
     * download instead of repeating it.
     */
    private synchronized Bitmap fetchIcon() throws IOException {
        if (icon == null)
            icon = fetch(adData.iconUrl);
        return icon;
    }

    private synchronized Bitmap fetchImage() throws IOException {
        if (image == null)
            image = fetch(adData.imageUrl);
        return image;
    }

    private static Bitmap fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for undecodable data, which becomes an IOException so
            // callers treat it like a network failure.
            if (bitmap == null)
                throw new IOException("not an image: " + url);
            return bitmap;
        }
    }

    public void destroy() {
        destroyed = true;
        for (View view : views) {
            view.setOnClickListener(null);
        }
        views.clear();
        // With the bitmaps dropped, a later display call downloads them again.
        icon = null;
        image = null;
    }

    public String getTitle() {
        return adData.title;
    }

    public String getText() {
        return adData.text;
    }

    public String getCta() {
        return adData.cta;
    }

    public float getRating() {
        return adData.rating;
    }

    public String getIconUrl() {
        return adData.iconUrl;
    }

    public String getImageUrl() {
        return adData.imageUrl;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setPreloadIcon(boolean preload) {
        preloadIcon = preload;
    }

    public void setPreloadImage(boolean preload) {
        preloadImage = preload;
    }

    public void displayIcon(ImageView view) {
        display(view, this::fetchIcon);
    }

    public void displayImage(ImageView view) {
        display(view, this::fetchImage);
    }

    /**
     * Errors are only logged as warnings, and the view keeps whatever it showed before.
     */
    private void display(ImageView view, Callable<Bitmap> bitmap) {
        new Thread(() -> {
            try {
                Bitmap b = bitmap.call();
                main.post(() -> view.setImageBitmap(b));
            } catch (Exception e) {
                Logger.logError(e.toString(), false);
            }
        }).start();
    }

    public void registerView(View view) {
        views.add(view);
        view.setOnClickListener(v -> {
            // NEW_TASK lets the click open the URL even when the view's context is not an
            // activity.
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.clickUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            listener.onClicked();
        });
        if (!shown) {
            shown = true;
            listener.onShown();
        }
    }

    /**
     * Does not undo onShown, so registering a view again reports nothing new.
     */
    public void unregisterView(View view) {
        views.remove(view);
        view.setOnClickListener(null);
    }
}
