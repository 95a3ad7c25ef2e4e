/*
 * Reads the active network from the system connectivity service, either to label it wifi, mobile
 * or unknown or to tell whether any network is connected. Each check queries the service anew, so
 * getNetworkTypeName may query it twice.
 */
package com.melravo.sdk.common.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;

public class NetworkTypeUtil {

    public static String getNetworkTypeName(Context context) {
        // Wifi is tested first. A connected network of any other type, or no network at all, gives
        // unknown; for example, a connected ethernet network yields unknown.
        if (isWifiConnected(context))
            return "wifi";
        if (isMobileConnected(context))
            return "mobile";
        return "unknown";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network; every caller here checks for that.
        return connectivityManager.getActiveNetworkInfo();
    }

    private static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Requires the connected state, not just an active network, so a mobile network that is
        // still connecting counts as not connected.
        return (networkInfo != null) && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null) && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnected(Context context) {
        // Only this method catches failures; the helpers behind getNetworkTypeName let exceptions
        // reach its caller.
        try {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            return (networkInfo != null) && networkInfo.isConnected();
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
        // Reached only when the lookup throws: the exception is reported and the device is
        // treated as connected.
        return true;
    }
}
