/*
 * Reports whether any WIFI or MOBILE network, matched by type name ignoring case, is connected.
 */
package com.software.SOM.autoupgrade.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static boolean checkNetworkStatus(Context context) {
        boolean network = false;

        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr != null) {
            NetworkInfo[] allInfo = conMgr.getAllNetworkInfo();
            // Every entry is visited even after a match. Connected networks of other types leave
            // the result false, and so does a null ConnectivityManager.
            for (NetworkInfo netInfo : allInfo) {
                String name = netInfo.getTypeName();
                if (name.equalsIgnoreCase("WIFI")) {
                    if (netInfo.isConnected())
                        network = true;
                } else if (name.equalsIgnoreCase("MOBILE")) {
                    if (netInfo.isConnected())
                        network = true;
                }
            }
        }

        return network;

    }
}
