/*
 * Reduces the active network's state to one of two fixed strings; only whether it is connected
 * counts, not its kind.
 */
package com.tornedor.hns_endad.CustomFunction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HNSNetworkUtil {

    /**
     * "not_connected" when no network is connected, else "connected".
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null info means there is no active network at all, which is how HNSHost.networkOff
        // sets up the offline case; a network that is still connecting also counts as not
        // connected.
        if (info == null || !info.isConnected()) return "not_connected";
        return "connected";
    }
}
