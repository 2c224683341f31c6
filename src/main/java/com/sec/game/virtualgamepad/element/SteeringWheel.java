/*
 * A steering wheel element made of a button and a background, carrying a preview and three legacy
 * haptic strings. Its press and release both report the same fixed haptic effect.
 */
package com.sec.game.virtualgamepad.element;

import com.sec.game.vgamepad.common.effect.HapticEffect;

public class SteeringWheel extends Element {

    public Button button;
    public Background background;
    @Deprecated
    public String hapticMove;

    /**
     * Replaces the empty strings that Element's constructor set for preview and haptics with the
     * arguments, so a null argument stays null here.
     */
    public SteeringWheel(double x, double y, double width, double height, Button button, Background background, String preview, String hapticPress, String hapticRelease, String hapticMove) {
        super(x, y, width, height);

        this.preview = preview;
        this.hapticPress = hapticPress;
        this.hapticRelease = hapticRelease;
        this.hapticMove = hapticMove;

        this.button = button;
        this.background = background;
    }

    @Override
    public String[] getHapticEffects() {
        // Appends hapticMove as a third entry after the two press and release strings.
        return new String[]{ hapticPress, hapticRelease, hapticMove };
    }

    @Override
    public HapticEffect getHapticPress() {
        return HapticEffect.VIBE_COMMON_F;
    }

    @Override
    public HapticEffect getHapticRelease() {
        return HapticEffect.VIBE_COMMON_F;
    }
}
