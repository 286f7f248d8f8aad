/*
 * Builds AppActivity so its onCreate stores it statically and initialises DeviceInfoUtil, then
 * prints the JSON read back through getContent.
 */
package com.cocos.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part: launches AppActivity and prints what the game reads. Run with -Dtest=StartApp. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println(DeviceInfoUtil.getDeviceInfo(AppActivity.getContent()));
    }
}
