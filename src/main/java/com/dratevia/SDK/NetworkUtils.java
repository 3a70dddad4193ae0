/*
 * Answers connectivity questions from ConnectivityManager: whether the active network is
 * connected, and whether a Wi-Fi or mobile network specifically is. Each check turns an exception
 * into false, so callers never see a throw from those methods.
 */
package com.dratevia.SDK;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

class NetworkUtils {
    private static BroadcastReceiver networkReceiver;

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Before Lollipop it asks for the per-type network info; from Lollipop on it scans all
     * networks, since the type-based lookup is deprecated there.
     */
    private static boolean isNetworkTypeConnected(Context context, int type) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ) {
                NetworkInfo networkInfo = cm.getNetworkInfo(type);
                return (networkInfo != null && networkInfo.isConnected());
            } else {
                return hasConnectedNetworkOfType(cm,type);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasConnectedNetworkOfType(ConnectivityManager cm,int type) {

        // True as soon as any network of the given type is connected; an empty array gives false.
        Network [] networks = cm.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == type && networkInfo.isConnected())
                return true;
        }
        return false;
    }

    /**
     * Does nothing when no receiver is held.
     */
    public static void unregisterNetworkReceiver(Context context) {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
    }
}
