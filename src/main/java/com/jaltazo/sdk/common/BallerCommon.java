/*
 * Login and logout run in native code; login first gets the connectivity manager from the Context,
 * then passes everything to the native side.
 */
package com.jaltazo.sdk.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;

public class BallerCommon {
    public static native int logout();

    public static int login(String accountId, String deviceId, Context context,
            AssetManager am) {
        ConnectivityManager cMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // The native status code goes back to the caller unchanged.
        return loginInternal(accountId, deviceId, context, am, cMgr);
    }

    private static native int loginInternal(String accountId, String deviceId,
            Context context, AssetManager am, ConnectivityManager cMgr);
}
