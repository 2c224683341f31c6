/*
 * Checks that needUpdate compares the installed version with the version checkUpdate stored in
 * preferences. Before a check the stored value is "10000" and the result is 0. After a check it is
 * the store's version and the result is 1, and a much higher stored version gives 2.
 */
package com.sec.game.vgamepad.common.manager;

import android.app.Application;

import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;
import standin.Waits;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceInfoManager deviceInfo = DeviceInfoManager.getInstance();
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    /** The installed version is 1.01.49 (10149); the stand-in's store has 10150. */
    @Test
    public void needUpdateReportsWhatCheckUpdateStored() throws Exception {
        StoreServer.start();
        assertEquals(0, deviceInfo.needUpdate(app));

        deviceInfo.checkUpdate(app);
        // checkUpdate stores its result asynchronously, so the case waits for the preference to
        // leave its starting value.
        Waits.until(() -> !prefs.getUpdateVersion().equals("10000"));

        assertEquals("10150", prefs.getUpdateVersion());
        assertEquals(1, deviceInfo.needUpdate(app));
        prefs.putUpdateVersion("20000");
        assertEquals(2, deviceInfo.needUpdate(app));
    }
}
