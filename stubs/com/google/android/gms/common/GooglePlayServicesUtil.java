// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil.
// The stand-ins are part of the app, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
