/*
 * Element holds one gamepad element's layout (position, size, scale), its enabled flag, ordering,
 * preview image and legacy haptic strings. The getters derive scaled size and center from those
 * fields, isDirty compares layout against a base element, and the haptic getters return fixed
 * effects that subclasses may override.
 */
package com.sec.game.virtualgamepad.element;

import com.sec.game.vgamepad.common.effect.HapticEffect;

public class Element {

    public double x;
    public double y;
    public double width;
    public double height;
    /**
     * Multiplies width and height in the scaled getters; the constructor sets it to 1.0, so scaled
     * size equals raw size until it is changed.
     */
    public double scale;

    public boolean enable;
    public int order;

    public String preview;
    @Deprecated
    public String hapticPress;

    @Deprecated
    public String hapticRelease;

    public Element(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.scale = 1.0;
        this.enable = true;
        this.preview = "";
        this.hapticPress = "";
        this.hapticRelease = "";
    }

    public double getScaledWidth() {
        return width * scale;
    }

    public double getScaledHeight() {
        return height * scale;
    }

    public double getCenterX() {
        // The center uses the scaled width, so x = 10, width = 20, scale = 1.5 gives 10 + 30 * 0.5
        // = 25.
        return x + getScaledWidth() * 0.5;
    }

    public double getCenterY() {
        return y + getScaledHeight() * 0.5;
    }

    /**
     * Compares layout fields only, with exact double equality; preview and the haptic strings are
     * ignored, so changing them alone never makes the element dirty.
     */
    public boolean isDirty(Element base) {
        return !(x == base.x && y == base.y && width == base.width && height == base.height
                && scale == base.scale && enable == base.enable && order == base.order);
    }

    @Deprecated
    public String[] getHapticEffects() {
        return new String[]{ hapticPress, hapticRelease };
    }

    /**
     * Returns a fixed effect whatever hapticPress holds.
     */
    public HapticEffect getHapticPress() {
        return HapticEffect.VIBE_COMMON_A;
    }

    public HapticEffect getHapticRelease() {
        return HapticEffect.VIBE_COMMON_F;
    }

    @Override
    public String toString() {
        String name = this.getClass().getSimpleName();
        return String.format("name: %s, x: %.3f, y: %.3f, width: %.3f, height: %.3f, scale: %.3f, enable: %b, order: %d",
                name, x, y, width, height, scale, enable, order);
    }
}
