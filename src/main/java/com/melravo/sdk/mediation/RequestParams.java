/*
 * Builds the parameter map for mediation requests from the current connection type, the seconds
 * since install, and two process-wide static maps.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.netinfo.NetworkTypeUtil;

import java.util.HashMap;
import java.util.Map;

class RequestParams {

    private static Map<String, Object> globalParams = new HashMap<String, Object>();
    private static Map<String, Object> sessionParams = new HashMap<String, Object>();

    public static void setSessionParam(String key, Object value) {
        sessionParams.put(key, value);
    }

    public static RequestParamsMap buildParams(Context context) {

        RequestParamsMap params = new RequestParamsMap();
        String connectionTypeName = NetworkTypeUtil.getNetworkTypeName(context);
        params.put("connectionType", connectionTypeName);
        // Milliseconds since install divided by 1000 with integer division: 90500 ms gives 90.
        params.put("secondsSinceInstall", (System.currentTimeMillis() - DeviceInfo.getInstance(context).getInstallTime()) / 1000L);
        // Session values are added last, so on a shared key they replace global values, and both
        // replace the two computed entries.
        params.putAll(globalParams);
        params.putAll(sessionParams);
        return params;
    }


    public static class RequestParamsMap extends HashMap<String, Object> {
    }
}
