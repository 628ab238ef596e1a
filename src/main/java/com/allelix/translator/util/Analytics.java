/*
 * Writes each event as one info line under the Analytics tag. logEvent(ctx, "open", "screen",
 * "main") logs "open screen=main" followed by the package name in parentheses; nothing is sent
 * anywhere else.
 */
package com.allelix.translator.util;

import android.content.Context;
import android.util.Log;

/**
 * Records app events to the Android log.
 */
public class Analytics {
    public static void logEvent(Context context, String event, String key, String value) {
        Log.i("Analytics", event + " " + key + "=" + value + " (" + context.getPackageName() + ")");
    }
}
