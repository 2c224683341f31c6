package com.sec.game.vgamepad.common;

import android.app.Application;

import com.sec.game.vgamepad.common.manager.DualScreenFeature;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

/**
 * The application. Decides once, before any activity runs, whether this device runs the launcher
 * and the gamepad on its two screens ("DUAL") or on two devices linked by Bluetooth ("SINGLE").
 */
public class ApplicationClass extends Application {

    public static String APP_TYPE = "SINGLE";

    @Override
    public void onCreate() {
        super.onCreate();
        APP_TYPE = DualScreenFeature.getInstance().isEnabled() ? "DUAL" : "SINGLE";
        SharedPreferencesUtil.getInstance().initSharedPrefs(this);
    }
}
