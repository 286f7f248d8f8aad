/*
 * Fetches the OAID, VAID and AAID identifiers through the bundled MdidSdkHelper SDK and keeps them
 * in static fields that DeviceInfoUtil.getDeviceInfo reads. inst lazily creates one shared
 * instance, whose constructor loads the native library. getDeviceIds then sets up the certificate
 * once, sets a timeout and starts the SDK with this object as listener. Results land in onSupport,
 * either from the SDK or called directly with an empty supplier when the SDK reports a failure, so
 * the fields are overwritten on each callback.
 */
package com.cocos.game;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OAIDHelper implements IIdentifierListener {
    public static final String TAG = "NativeDebug";
    public static final String ASSET_FILE_NAME_CERT = "com.visionz.puzzleword.cert.pem";
    /**
     * Becomes true only after InitCert succeeds, so a failed certificate setup is retried on the
     * next getDeviceIds call.
     */
    private static boolean isCertInit = false;
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";
    public static boolean isSDKLogOn = true;
    public static OAIDHelper _inst = null;

    public void getDeviceIds(Context cxt) {
        Log.w(TAG, "=============");
        Log.w(TAG, " ");
        Log.w(TAG, " ");

        //获取证书
        if (!isCertInit) {
            try {
                // The certificate text is an empty string if the asset could not be read.
                isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt, ASSET_FILE_NAME_CERT));
                Log.w(TAG, String.valueOf(isCertInit));
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                Log.w(TAG,"getDeviceIds: cert init failed");
            }
        }
        //设置全局超时时间
        try {
            MdidSdkHelper.setGlobalTimeout(5000l);
        } catch (Error e) {
            e.printStackTrace();
        }
        //调用sdk获取
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, this);
        } catch (Error e) {
            e.printStackTrace();
        }

        //获取支持信息，出错时以空的IdSupplier回调
        IdSupplier _OAID = new IdSupplierImpl();
        if (errCode == 1008612) {
            Log.w(TAG, "device not supported\uff0c设备不支持");
            onSupport(_OAID);
        } else if (errCode == 1008613) {
            Log.w(TAG, "failed to load config file\uff0c配置表读取错误");
            onSupport(_OAID);
        } else if (errCode == 1008611) {
            Log.w(TAG, "manufacturer not supported\uff0c不支持的设备厂商");
            onSupport(_OAID);
        } else if (errCode == 1008614) {
            // Neither the async nor the sync code calls onSupport here; the ids are left to the
            // listener registered with InitSdk.
            Log.i(TAG, "result delay (async)\uff0c异步");
        } else if (errCode == 1008616) {
            Log.w(TAG, "cert not init or check not pass\uff0c证书错误");
            onSupport(_OAID);
        } else if (errCode == 1008615) {
            Log.w(TAG, "sdk call error\uff0csdk调用错误");
            onSupport(_OAID);
        } else if (errCode == 1008610) {
            Log.i(TAG, "result ok (sync)\uff0c同步");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }

    }

    public OAIDHelper() {
        // Load the native library, which the SDK calls need, before this instance is kept. A load
        // failure propagates out of inst() and leaves no instance.
        System.loadLibrary("msaoaidsec");
        _inst = this;
    }

    public static OAIDHelper inst() {
        // Creates the shared instance on first use; the constructor also assigns _inst.
        if (_inst == null) {
            _inst = new OAIDHelper();
        }
        return _inst;
    }

    /**
     * Returns the asset's text with every line ending in a newline, or "" when opening or reading
     * fails.
     */
    public static String loadPemFromAssetFile(Context cxt, String assetFileName) {
        InputStream in = null;
        try {
            in = cxt.getAssets().open(assetFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");

            return "";
        }
    }

    @Override
    public void onSupport(IdSupplier _supplier) {
        if (_supplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }

        // All three static fields are replaced with what this supplier returns, whichever path
        // called onSupport.
        boolean isSupported = _supplier.isSupported();
        boolean isLimited = _supplier.isLimited();
        String supportId = isSupported ? "true" : "false";
        String limitId = isLimited ? "true" : "false";
        oaid = _supplier.getOAID();
        vaid = _supplier.getVAID();
        aaid = _supplier.getAAID();

        String result = "onSupport: ids: \n" +
                "support: " + supportId + '\n' +
                "limit: " + limitId + '\n' +
                "OAID: " + oaid + '\n' +
                "VAID: " + vaid + '\n' +
                "AAID: " + aaid + '\n';

        Log.d(TAG, result);

    }

}
