/*
 * send and register agree on action names prefixed with the package, so SDK parts can reach each
 * other by broadcast.
 */
package com.brarotra.sdk.internal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;

/**
 * Broadcasts that stay inside this app: actions are scoped to its package and sent to it alone.
 */
public class BroadcastUtils {
    public static String getLocalAction(Context context, String action) {
        // Example: package com.example with action SHOWN gives com.example:SHOWN.
        return context.getPackageName() + ":" + action;
    }

    public static void register(Context context, BroadcastReceiver receiver, Set<String> actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(getLocalAction(context, action));
        }
        // Registering on the application context lets the receiver outlive any activity, and
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static boolean isValidIntent(Context context, Intent intent) {
        // True only for intents explicitly addressed to this package, as send addresses them.
        return context.getPackageName().equals(intent.getPackage());
    }

    public static void send(Context context, String action, String extra, int value) {
        context.sendBroadcast(new Intent(getLocalAction(context, action))
                .setPackage(context.getPackageName())
                .putExtra(extra, value));
    }
}
