/*
 * Base for ad activities that report shown, closed and failed events to the listener that started
 * them. start registers the listener with BraroTraActivityBroadcastListener and stores the
 * returned id in the intent. onCreate reads the id back, and each notify method broadcasts its
 * action with that id inside the app.
 */
package com.brarotra.sdk.internal.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivityBroadcastListener;
import com.brarotra.sdk.common.ads.interstitial.activity.IBraroTraActivityListener;
import com.brarotra.sdk.internal.utils.BroadcastUtils;

/**
 * An ad activity that reports its events, under the id its listener was registered with, to
 * BraroTraActivityBroadcastListener.
 */
public class BaseBraroTraActivity extends Activity {
    private static final String EXTRA_ID = BraroTraActivityBroadcastListener.EXTRA_ID;

    private int id;

    protected static void start(Context context, Intent intent, IBraroTraActivityListener listener) {
        intent.putExtra(EXTRA_ID, BraroTraActivityBroadcastListener.getInstance(context).addListener(listener));
        // Starting an activity from a context that is not an activity needs a new task, or Android
        // rejects the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is -1 when the activity was started without start(), and its broadcasts then carry
        // -1.
        id = getIntent().getIntExtra(EXTRA_ID, -1);
    }

    protected void notifyShown() {
        BroadcastUtils.send(this, BraroTraActivityBroadcastListener.ACTION_SHOWN, EXTRA_ID, id);
    }

    protected void notifyClosed() {
        BroadcastUtils.send(this, BraroTraActivityBroadcastListener.ACTION_CLOSED, EXTRA_ID, id);
    }

    protected void notifyFailed() {
        BroadcastUtils.send(this, BraroTraActivityBroadcastListener.ACTION_FAILED, EXTRA_ID, id);
    }
}
