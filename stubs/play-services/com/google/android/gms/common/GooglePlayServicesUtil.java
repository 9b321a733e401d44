// Stand-in for Google Play Services' GooglePlayServicesUtil: reports the services as always present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** This stand-in never reports an error, so none is one the user could fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
