/*
 * Describes a directional pad built from a background and four separate buttons for up, down, left
 * and right. Press and release haptics both return the fixed VIBE_COMMON_F. The pad keeps its own
 * position, size and preview next to the buttons.
 */
package com.sec.game.virtualgamepad.element;

import com.sec.game.vgamepad.common.effect.HapticEffect;

public class ButtonDigitalPad extends Element {

    public Background background;
    public Button up, down, left, right;

    public ButtonDigitalPad(double x, double y, double width, double height, Background background, Button up,
            Button down, Button left, Button right, String preview, String hapticPress, String hapticRelease) {
        super(x, y, width, height);
        this.preview = preview;
        this.hapticPress = hapticPress;
        this.hapticRelease = hapticRelease;
        this.background = background;
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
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
