/*
 * Robolectric tests of OAIDHelper's listener side and asset loading: ids handed to onSupport must
 * appear in DeviceInfoUtil's JSON, and a certificate asset that cannot be read must give an empty
 * string.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import com.bun.miitmdid.interfaces.IdSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAIDHelperTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void suppliedIdsReachDeviceInfoAndNullKeepsThem() throws Exception {
        // A supported, unlimited supplier with distinct ids, so each JSON key can be matched to
        // its getter.
        OAIDHelper.inst().onSupport(new IdSupplier() {
            public boolean isSupported() { return true; }
            public boolean isLimited() { return false; }
            public String getOAID() { return "oaid-1"; }
            public String getVAID() { return "vaid-1"; }
            public String getAAID() { return "aaid-1"; }
        });
        // A later null supplier must leave the ids from the earlier call in place rather than
        // clear them or throw.
        OAIDHelper.inst().onSupport(null);

        JSONObject info = new JSONObject(DeviceInfoUtil.getDeviceInfo(activity));
        assertEquals("oaid-1", info.getString("oaid"));
        assertEquals("vaid-1", info.getString("vaid"));
        assertEquals("aaid-1", info.getString("aaid"));
    }

    @Test
    public void missingCertificateAssetGivesEmptyText() {
        // No exception is expected; the loader returns an empty string when the asset is not
        // there.
        assertEquals("", OAIDHelper.loadPemFromAssetFile(activity, OAIDHelper.ASSET_FILE_NAME_CERT));
    }
}
