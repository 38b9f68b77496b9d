/*
 * Shows an error text to the user as a long toast.
 */
package com.brarotra.sdk.internal.utils;

import android.content.Context;
import android.widget.Toast;

public class ErrorToast {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
