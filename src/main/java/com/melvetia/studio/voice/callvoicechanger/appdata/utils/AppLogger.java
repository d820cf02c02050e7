/*
 * Sends a debug-level message to Android's log under the given tag.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.utils;

import android.util.Log;

public class AppLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
