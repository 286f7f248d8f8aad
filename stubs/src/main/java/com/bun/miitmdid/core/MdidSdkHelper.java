// Stand-in for the OAID SDK, which reads the ids from the phone maker's services on a device.
// It cannot check the app's certificate (the SDK's licence), so it refuses every one, and
// InitSdk answers the SDK's code for a certificate that is not initialised or did not pass.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    private static long globalTimeout;

    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static void setGlobalTimeout(long timeout) {
        globalTimeout = timeout;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return 1008616; // certificate not initialised or did not pass
    }
}
