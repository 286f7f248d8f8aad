/*
 * Robolectric tests of DeviceInfoUtil as the game sees it after AppActivity starts. Each test
 * first sets the shadowed telephony, permission, network or vibrator state, then checks one getter
 * or the JSON from getDeviceInfo. A fresh activity is built before every test, because
 * DeviceInfoUtil is initialised from its onCreate.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import cityjson.CityJsonServer;
import com.sun.net.httpserver.HttpServer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {
    /**
     * A 15-digit IMEI and a 14-character MEID; the fallback test relies on these lengths to tell
     * which kind a device id is.
     */
    private static final String IMEI_A = "860000000000011";
    private static final String IMEI_B = "860000000000029";
    private static final String MEID = "A0000000000001";

    private AppActivity activity;
    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so onCreate has stored it
        // and called DeviceInfoUtil.init before any test body runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Tests that skip this grant see READ_PHONE_STATE as denied, which
     * simIdsNeedPhoneStatePermission depends on.
     */
    private void grantPhoneState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * A null info leaves the device with no active network.
     */
    private void setNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void startKeepsActivityUserAgentAndRunsOaidLookup() {
        assertSame(activity, AppActivity.getContent());
        assertEquals(WebSettings.getDefaultUserAgent(activity), DeviceInfoUtil.getUA(activity));
        // The stub SDK refuses the certificate and never calls a listener, so the ids are expected
        // to keep their empty values.
        assertEquals("", OAIDHelper.oaid);
        assertEquals("", OAIDHelper.vaid);
        assertEquals("", OAIDHelper.aaid);
    }

    @Test
    public void deviceInfoHoldsTheDeviceIds() throws Exception {
        grantPhoneState();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        telephony.setImei(0, IMEI_A);
        telephony.setImei(1, IMEI_B);
        telephony.setMeid(0, MEID);
        telephony.setMeid(1, MEID);
        telephony.setDeviceId(0, IMEI_A);
        telephony.setDeviceId(1, MEID);

        JSONObject info = new JSONObject(DeviceInfoUtil.getDeviceInfo(activity));
        assertEquals("a1b2c3", info.getString("android_id"));
        assertEquals(DeviceInfoUtil.getUA(activity), info.getString("ua"));
        assertEquals(IMEI_A, info.getString("imei1"));
        assertEquals(IMEI_B, info.getString("imei2"));
        assertEquals(IMEI_A, info.getString("imeiOnly1"));
        assertEquals(IMEI_B, info.getString("imeiOnly2"));
        assertEquals(MEID, info.getString("meidOnly1"));
        assertEquals(MEID, info.getString("meidOnly2"));
        // imeiOrMeid2 gives IMEI_B although slot 1 also holds a MEID, so the IMEI is preferred;
        // deviceId2 still gives slot 1's raw device id, the MEID.
        assertEquals(IMEI_A, info.getString("imeiOrMeid1"));
        assertEquals(IMEI_B, info.getString("imeiOrMeid2"));
        assertEquals(IMEI_A, info.getString("deviceId1"));
        assertEquals(MEID, info.getString("deviceId2"));
        assertEquals("", info.getString("oaid"));
    }

    @Test
    public void simIdsNeedPhoneStatePermission() {
        // Ids are set but the permission is not granted; each getter must return an empty string,
        // neither an id nor an exception.
        telephony.setImei(0, IMEI_A);
        telephony.setMeid(0, MEID);
        telephony.setDeviceId(IMEI_A);
        assertEquals("", DeviceInfoUtil.getIMEI1(activity));
        assertEquals("", DeviceInfoUtil.getImeiOnly(activity, 0));
        assertEquals("", DeviceInfoUtil.getMeidOnly(activity, 0));
        assertEquals("", DeviceInfoUtil.getDeviceId(activity));
    }

    @Test
    public void deviceIdFallbackIsSplitByLength() {
        grantPhoneState();
        // Only device ids are set, so the per-kind getters must fall back to them: the
        // 15-character id in slot 0 counts as an IMEI and the 14-character id in slot 1 as a MEID,
        // leaving the other kind empty in each slot.
        telephony.setDeviceId(0, IMEI_A);
        telephony.setDeviceId(1, MEID);
        assertEquals(IMEI_A, DeviceInfoUtil.getImeiOnly(activity, 0));
        assertTrue(TextUtils.isEmpty(DeviceInfoUtil.getMeidOnly(activity, 0)));
        assertTrue(TextUtils.isEmpty(DeviceInfoUtil.getImeiOnly(activity, 1)));
        assertEquals(MEID, DeviceInfoUtil.getMeidOnly(activity, 1));
        assertEquals(MEID, DeviceInfoUtil.getImeiOrMeid(activity, 1));
    }

    @Test
    public void deviceIdWithoutSlotComesFromTheSystem() {
        grantPhoneState();
        telephony.setDeviceId(IMEI_A);
        assertEquals(IMEI_A, DeviceInfoUtil.getDeviceId(activity));
    }

    @Test
    public void secondImeiIsEmptyWhenBothSlotsMatch() {
        grantPhoneState();
        telephony.setImei(0, IMEI_A);
        telephony.setImei(1, IMEI_A);
        // A slot 1 IMEI equal to slot 0's counts as no second IMEI; changing it then shows the
        // value is read again on each call.
        assertEquals("", DeviceInfoUtil.getIMEI2(activity));
        telephony.setImei(1, IMEI_B);
        assertEquals(IMEI_B, DeviceInfoUtil.getIMEI2(activity));
    }

    @Test
    public void ipIsNullOffline() throws Exception {
        setNetwork(null);
        assertNull(DeviceInfoUtil.getIPAddress(activity));
        // The key must be absent, not present with a null value.
        assertFalse(new JSONObject(DeviceInfoUtil.getDeviceInfo(activity)).has("ip"));
    }

    @Test
    public void ipOnMobileIsTheFirstNonLoopbackIpv4() throws Exception {
        // Expected is the host's first non-loopback IPv4 in enumeration order, or null if it has
        // none; no network is set, so Robolectric's default active network is used.
        String expected = null;
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                if (expected == null && address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    expected = address.getHostAddress();
                }
            }
        }
        assertEquals(expected, DeviceInfoUtil.getIPAddress(activity));
    }

    @Test
    public void ipOnWifiComesFromCityJson() throws Exception {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HttpServer server = CityJsonServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            assertEquals("127.0.0.1", DeviceInfoUtil.getIPAddress(activity));
            assertEquals("127.0.0.1", new JSONObject(DeviceInfoUtil.getDeviceInfo(activity)).getString("ip"));
        } finally {
            // Clearing the proxy and stopping the server keep later tests in this JVM from sending
            // requests to a closed port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void intIpIsDottedLowByteFirst() {
        // Bytes are read low first: 0xC0 is 192, 0xA8 is 168, 0x01 is 1 and 0x14 is 20, giving
        // 192.168.1.20.
        assertEquals("192.168.1.20", DeviceInfoUtil.intIP2StringIP(0x1401A8C0));
    }

    @Test
    public void vibratesWithPatternUntilCancelled() {
        // The expected pattern {200, 500} with repeat 0 shows the first argument becomes the
        // repeat index and the rest the pattern: wait 200 ms, vibrate 500 ms, and loop from the
        // start until cancelled.
        DeviceInfoUtil.startVibrate(0, 200, 500);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(new long[]{200, 500}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        DeviceInfoUtil.cancelVibrator();
        assertFalse(vibrator.isVibrating());
    }
}
