package com.sec.game.vgamepad.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Device controls the virtual gamepad needs: whether a keyboard is in use, and blocking the
 * recent-apps key while the gamepad is shown.
 */
public class DeviceControlManager {

    /**
     * True while a hardware keyboard is attached and open.
     */
    public static boolean isEnabledMobileKeyboard(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.keyboard == Configuration.KEYBOARD_QWERTY
                && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    /**
     * Blocking pins the activity's task (lock task mode), which keeps the recent-apps and home keys
     * from leaving it; unblocking releases it.
     */
    public static void setRecentKeyBlock(boolean block, Activity activity) {
        if (block) {
            activity.startLockTask();
        } else {
            activity.stopLockTask();
        }
    }
}
