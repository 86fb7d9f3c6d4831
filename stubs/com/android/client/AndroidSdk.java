/*
 * Stand-in for an analytics service's AndroidSdk: track only logs the event.
 */
package com.android.client;

import android.util.Log;

public class AndroidSdk {
    public static void track(String event) {
        Log.i("AndroidSdk", "track: " + event);
    }
}
