/*
 * Reports whether the device is online by asking the system connectivity service for its active
 * network.
 */
package com.ixtefen.vetvchannel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network means that none is active, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
