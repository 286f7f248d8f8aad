/*
 * Gathers device identifiers and network details into one JSON string for the game layer, and
 * drives the phone vibrator. init stores the user agent and the vibrator service and starts the
 * OAID lookup in OAIDHelper, whose static oaid, vaid and aaid fields getDeviceInfo later reads, so
 * init has to run first or those fields keep their earlier values. Each identifier getter tries a
 * public TelephonyManager call, then a reflective or system-property fallback, and swallows
 * exceptions along the way. The IP lookup reads local interfaces on mobile data and asks a remote
 * web service on Wi-Fi.
 */
package com.cocos.game;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {
    /**
     * Set by init and used by startVibrate without a null check, so startVibrate needs init to
     * have run.
     */
    public static Vibrator vibrator;
    public static final String TAG = "NativeDebug";
    public static final String ASSET_FILE_NAME_CERT = "com.example.oaidtest2.cert.pem";
    public static boolean isCertInit;
    public static boolean isSDKLogOn = true;
    /**
     * Empty until init stores the user agent handed in by the caller; getUA returns it unchanged.
     */
    public static String useragent = "";

    public static void init(Context context, String ua) {
        // The service comes from AppActivity's application context, not from the context argument.
        vibrator = (Vibrator) AppActivity.getContent().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        useragent = ua;
        // Starts the OAID fetch; its results reach OAIDHelper's static fields through onSupport,
        // possibly after this call returns.
        OAIDHelper.inst().getDeviceIds(context);
    }

    public static String getDeviceInfo(Context context) throws JSONException {
        // Each key calls its getter separately, so the telephony service is queried many times.
        // The OAID fields hold whatever onSupport last stored, or empty strings before any
        // callback. A null value passed to JSONObject.put removes the key, so "ip" is absent when
        // getIPAddress returns null.
        JSONObject data = new JSONObject();
        data.put("android_id" ,getAndroidId(context));
        data.put("ua" ,getUA(context));
        data.put("ip" ,getIPAddress(context));
        data.put("imei1" ,getIMEI1(context));
        data.put("imei2" ,getIMEI2(context));
        data.put("imeiOnly1" ,getImeiOnly(context, 0));
        data.put("imeiOnly2" ,getImeiOnly(context, 1));
        data.put("meidOnly1" ,getMeidOnly(context, 0));
        data.put("meidOnly2" ,getMeidOnly(context, 1));
        data.put("imeiOrMeid1" ,getImeiOrMeid(context, 0));
        data.put("imeiOrMeid2" ,getImeiOrMeid(context, 1));
        data.put("deviceId1" ,getDeviceId(context, 0));
        data.put("deviceId2" ,getDeviceId(context, 1));
        data.put("oaid", OAIDHelper.oaid);
        data.put("vaid", OAIDHelper.vaid);
        data.put("aaid", OAIDHelper.aaid);
        return data.toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取IMEI:
     * 取sim1对应的IMEI号
     */
    public static String getIMEI1(Context context) {
        // Slot 0 of getImeiOrMeid, so the result may be an IMEI, a MEID-length device ID or empty.
        return getImeiOrMeid(context, 0);
    }

    /**
     * 获取与sim1不同的另一个IMEI，没有则返回空
     */
    public static String getIMEI2(Context context) {
        // An empty slot 0 value short-circuits to "". Example: slot 0 gives A and slot 1 gives B,
        // so B is returned; if slot 1 also gives A, ret1 is compared next, and it matches A unless
        // the lookup changes between calls, giving "".
        String imei1 = getIMEI1(context);
        if (TextUtils.isEmpty(imei1)) {
            return "";
        }
        String ret1 = getImeiOrMeid(context, 0);
        String ret2 = getImeiOrMeid(context, 1);
        if (!TextUtils.equals(ret2, imei1)) {
            return ret2;
        }
        if (!TextUtils.equals(ret1, imei1)) {
            return ret1;
        }

        return "";
    }

    /**
     * 获取IMEI:
     * 取不到时仅接受长度不少于15位的deviceId
     */
    public static String getImeiOnly(Context context, int simId) {
        String result = "";
        // Without READ_PHONE_STATE, no telephony call is made and "" is returned.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // On API 26 and up, getImei is called per slot; on API 21 to 25, a single system
                // property with no slot argument is read, so both slots get the same value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    result = (String) manager.getClass().getMethod("getImei", int.class).invoke(manager, simId);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    result = getSystemPropertyByReflect("ril.gsm.imei");
                }
            }
        } catch (Exception e) {
            //ignore
        }
        if (TextUtils.isEmpty(result)) {
            String deviceId = getDeviceId(context, simId);
            // Only fallback device IDs of 15 or more characters are kept. For example, a 15-digit
            // IMEI is accepted, but a 14-character value, which getMeidOnly would take, is
            // rejected.
            if (!TextUtils.isEmpty(deviceId) && deviceId.length() >= 15) {
                result = deviceId;
            }
        }
        return result;
    }

    /**
     * 获取IMEI:
     * 三种情况：imei/deviceId/空
     */
    public static String getImeiOrMeid(Context context, int simId) {
        // Same lookup as getImeiOnly, but the fallback device ID is taken whatever its length.
        String result = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    result = (String) manager.getClass().getMethod("getImei", int.class).invoke(manager, simId);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    result = getSystemPropertyByReflect("ril.gsm.imei");
                }
            }
        } catch (Exception e) {
            //ignore
        }
        if (TextUtils.isEmpty(result)) {
            // The unfiltered fallback means slot values may be MEID-length device IDs as well as
            // IMEIs.
            result = getDeviceId(context, simId);
        }
        return result;
    }

    /**
     * 获取MEID:
     * 取不到时仅接受长度为14位的deviceId
     */
    public static String getMeidOnly(Context context, int simId) {
        String result = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // getMeid per slot on API 26 and up; below that, the CDMA property is read
                    // with no slot.
                    result = (String) manager.getClass().getMethod("getMeid", int.class).invoke(manager, simId);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    result = getSystemPropertyByReflect("ril.cdma.meid");
                }
            }
        } catch (Exception e) {
            //ignore
        }
        if (TextUtils.isEmpty(result)) {
            String deviceId = getDeviceId(context, simId);
            // Exactly 14 characters is the complement of getImeiOnly's rule of 15 or more, so a
            // given fallback device ID fills at most one of the two.
            if (deviceId.length() == 14) {
                result = deviceId;
            }
        }
        return result;
    }

    /**
     * No permission check here; the public per-slot API is tried first, then the reflective one.
     */
    public static String getDeviceId(Context context, int solt) {
        String deviceId = getDeviceIdFromSystemApi(context, solt);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdByReflect(context, solt);
        }
        return deviceId;
    }

    public static String getDeviceId(Context context) {
        // Unlike the per-slot overload, this one checks the permission itself and uses the default
        // slot.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String deviceId = getDeviceIdFromSystemApi(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdByReflect(context);
        }
        return deviceId;
    }

    public static String getDeviceIdByReflect(Context context) {
        String deviceId = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // On API 21 and up, the hidden getDefaultSim supplies the slot for getDeviceId(int);
            // older versions go through the internal subscriber-info object instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method method = TelephonyManager.class.getDeclaredMethod("getDefaultSim");
                Object solt = method.invoke(manager);
                method = TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);
                // toString on a null result throws, which the Throwable catch turns into an empty
                // string.
                deviceId = method.invoke(manager, solt).toString();
            } else {
                Class clazz = Class.forName("com.android.internal.telephony.IphoneSubInfo");
                Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberInfo");
                method.setAccessible(true);

                Object IphoneSubInfoOjb = method.invoke(manager);
                Method method2 = clazz.getDeclaredMethod("getDeviceId");
                deviceId = method2.invoke(IphoneSubInfoOjb).toString();
            }

        } catch (Throwable e) {
            //ignore
        }

        return deviceId;
    }

    public static String getDeviceIdByReflect(Context context, int solt) {
        String deviceId = "";
        try {

            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            // Looked up by name on the runtime class, so a vendor subclass's method is found too.
            Method method = manager.getClass().getMethod("getDeviceId", int.class);

            deviceId = method.invoke(manager, solt).toString();
        } catch (Throwable e) {
            //ignore
        }
        return deviceId;
    }

    public static String getDeviceIdFromSystemApi(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId throws SecurityException without the phone-state permission; the
                // catch returns "" in that case.
                deviceId = tm.getDeviceId();
            }
        } catch (Throwable e) {
        }
        return deviceId;
    }

    public static String getDeviceIdFromSystemApi(Context context, int solt) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId(int) only exists from API 23; on older systems the resulting
                // NoSuchMethodError is caught as a Throwable.
                deviceId = tm.getDeviceId(solt);
            }
        } catch (Throwable e) {
        }
        return deviceId;
    }

    public static String getIPAddress(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns null when there is no connected active network, and also for connected types
        // other than mobile and Wi-Fi.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // Returns the first non-loopback IPv4 address in interface enumeration order,
                    // which may be a carrier-private address.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi, the public address as seen by a remote service is used; this is a
                // blocking network call, and Android rejects it on the main thread.
                return getNetIp();
            }
        } else {
            //当前无网络连接,请在设置中打开网络
            return null;
        }
        return null;
    }

    /**
     * Fetches a text response, cuts out the part from the first "{" to the first "}", parses it as
     * JSON and returns its "cip" field. A non-200 status or an early I/O or URL error leaves the
     * result as "".
     */
    public static String getNetIp() {
        URL infoUrl = null;
        InputStream inStream = null;
        String ipLine = "";
        HttpURLConnection httpConnection = null;
        try {
            infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            httpConnection = (HttpURLConnection) infoUrl.openConnection();
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                while ((ipLine = reader.readLine()) != null)
                    strber.append(ipLine + "\n");
                inStream.close();
                // 从反馈的结果中提取出IP地址
                int start = strber.indexOf("{");
                int end = strber.indexOf("}");
                // Guards substring against a response with no braces or with braces out of order.
                if (start < 0 || end < start) {
                    return ipLine;
                }
                String json = strber.substring(start, end + 1);
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optString yields "" when "cip" is missing rather than throwing.
                        ipLine = jsonObject.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return above, so the connection is always
            // released.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return ipLine;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }

    //反射
    private static String getSystemPropertyByReflect(String key) {
        try {
            // Reads android.os.SystemProperties.get(key, "") through reflection; passing the class
            // as the receiver works because the method is static. Any failure gives "".
            Class clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(clz, key, "");
        } catch (Exception e) {
        }
        return "";
    }

    public static String getUA(Context context) {
        // The context is not used; the value is whatever init stored.
        return useragent;
    }

    public static void startVibrate(int repeat, int mSec1, int mSec2) {
        long[] pattern = new long[]{mSec1, mSec2};   // 停止 开启
        // The first array entry is the delay before vibrating and the second is the vibration
        // length. repeat is the index in the pattern to loop from, or -1 to play it once.
        vibrator.vibrate(pattern, repeat);
    }

    public static void cancelVibrator() {
        // The null check makes cancelling before init a no-op.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
