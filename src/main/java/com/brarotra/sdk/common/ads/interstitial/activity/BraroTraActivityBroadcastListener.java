/*
 * Relays the ad activities' events to their listeners across broadcasts, using one receiver per
 * process. getInstance creates that receiver once under double-checked locking and registers it
 * for all four actions through BroadcastUtils. addListener hands out increasing ids; a broadcast
 * carries such an id in EXTRA_ID, and onReceive looks the listener up by it. onReceive compares
 * the action with the local form of each action and drops the listener after closed or failed.
 * Adding and dispatching both lock the listener map, so they never interleave.
 */
package com.brarotra.sdk.common.ads.interstitial.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarotra.sdk.internal.utils.BroadcastUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BraroTraActivityBroadcastListener extends BroadcastReceiver {
    public static final String ACTION_SHOWN = "com.brarotra.sdk.common.ads.interstitial.activity.shown";
    public static final String ACTION_CLICKED = "com.brarotra.sdk.common.ads.interstitial.activity.clicked";
    public static final String ACTION_CLOSED = "com.brarotra.sdk.common.ads.interstitial.activity.closed";
    public static final String ACTION_FAILED = "com.brarotra.sdk.common.ads.interstitial.activity.failed";

    /**
     * This set is the action filter passed to BroadcastUtils.register when the instance is
     * created.
     */
    public static Set<String> allActions = new HashSet<>();
    static
    {
        allActions.add(ACTION_SHOWN);
        allActions.add(ACTION_CLICKED);
        allActions.add(ACTION_CLOSED);
        allActions.add(ACTION_FAILED);
    }

    /**
     * volatile lets a thread that skips the lock see a fully built instance.
     */
    private static volatile BraroTraActivityBroadcastListener instance = null;

    public static BraroTraActivityBroadcastListener getInstance(Context context) {
        // The field is copied to a local so the fast path reads the volatile only once.
        BraroTraActivityBroadcastListener localRef = instance;
        if(localRef == null) {
            synchronized (BraroTraActivityBroadcastListener.class) {
                localRef = instance;
                if(localRef == null) {
                    localRef = new BraroTraActivityBroadcastListener();
                    instance = localRef;
                    // Registration happens only once, with the context of the first caller.
                    BroadcastUtils.register(context, localRef, allActions);
                }
            }
        }

        return localRef;
    }

    private static final String TAG = BraroTraActivityBroadcastListener.class.getName();
    public static final String EXTRA_ID = TAG + ".id";

    private final Map<Integer, IBraroTraActivityListener> listeners = new HashMap<>();
    /**
     * Ids start at 0 and are never reused: after three adds (0, 1, 2) and the removal of 1, the
     * next id is still 3.
     */
    private Integer nextId = 0;

    public int addListener(IBraroTraActivityListener listener) {
        synchronized (listeners) {
            listeners.put(nextId, listener);
            int id = nextId;
            nextId++;
            return id;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!BroadcastUtils.isValidIntent(context, intent))
            return;

        Bundle extras = intent.getExtras();
        // Broadcasts without an id are ignored, because no listener could be chosen.
        if(extras == null || !extras.containsKey(EXTRA_ID))
            return;

        int id = extras.getInt(EXTRA_ID, -1);
        String action = intent.getAction();
        boolean remove = false;

        synchronized (listeners) {
            IBraroTraActivityListener listener = listeners.get(id);
            if(listener == null)
                return;

            // The actions are compared in their local form from BroadcastUtils, not as raw
            // constants; an unknown action calls nothing and removes nothing.
            if (BroadcastUtils.getLocalAction(context, ACTION_SHOWN).equals(action)) {
                listener.shown();
            } else if (BroadcastUtils.getLocalAction(context, ACTION_CLICKED).equals(action)) {
                listener.clicked();
            } else if (BroadcastUtils.getLocalAction(context, ACTION_CLOSED).equals(action)) {
                listener.closed();
                remove = true;
            } else if (BroadcastUtils.getLocalAction(context, ACTION_FAILED).equals(action)) {
                listener.failed();
                remove = true;
            }

            // closed and failed are final events for an activity
            if(remove) {
                listeners.remove(id);
            }
        }
    }
}
