package com.sec.game.vgamepad.common.manager;

import android.os.Vibrator;

import com.sec.game.vgamepad.common.effect.HapticEffect;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

/**
 * Plays haptic patterns, only while the haptic setting is on.
 */
public class HapticEffectPlayer {

    /**
     * Plays the pattern once, without repeating.
     */
    public static void playHapticEffect(Vibrator vibrator, HapticEffect effect) {
        if (SharedPreferencesUtil.getInstance().getHapticEnabled()) {
            vibrator.vibrate(effect.pattern, -1);
        }
    }
}
