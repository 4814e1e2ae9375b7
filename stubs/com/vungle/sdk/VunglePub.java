// Stand-in for the Vungle SDK's com.vungle.sdk.VunglePub: after init a video ad is available;
// displayAdvert plays nothing real and records the showing in the log. No network.
package com.vungle.sdk;

import android.content.Context;
import android.util.Log;

public final class VunglePub {

    private static boolean initialized;
    private static boolean paused;

    private VunglePub() {
    }

    public static void init(Context context, String appId) {
        initialized = true;
    }

    public static void onResume() {
        paused = false;
    }

    public static void onPause() {
        paused = true;
    }

    public static boolean isVideoAvailable() {
        return initialized;
    }

    /** Shows the video unless the app is paused. */
    public static void displayAdvert() {
        if (initialized && !paused) {
            Log.i("VunglePub", "video ad shown");
        }
    }
}
