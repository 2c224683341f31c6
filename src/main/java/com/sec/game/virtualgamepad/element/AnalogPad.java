/*
 * Models an analog stick control: a stick button over a background, a movement threshold, a
 * direction or rotation type, and a dynamic position area that starts with the pad's own bounds.
 * Its dirty check adds the dynamic flag, the type and the area to the base comparison.
 */
package com.sec.game.virtualgamepad.element;

import com.sec.game.vgamepad.common.effect.HapticEffect;

public class AnalogPad extends Element {

    public static final String TYPE_DIRECTION = "ANALOG_DIRECTION";
    public static final String TYPE_ROTATION = "ANALOG_ROTATION";

    public Button stick;
    /**
     * Defaults to 10, but the constructor always overwrites it.
     */
    public double stickMovingThreshold = 10;
    public Background background;
    public String type;
    public boolean isDynamic;
    public DynamicPositionArea dynamicPositionArea;

    public AnalogPad(double x, double y, double width, double height, Button stick, double stickMovingThreshold,
            Background background, String type, boolean isDynamic, String preview, String hapticPress,
            String hapticRelease) {
        super(x, y, width, height);
        this.preview = preview;
        this.hapticPress = hapticPress;
        this.hapticRelease = hapticRelease;
        this.stick = stick;
        this.stickMovingThreshold = stickMovingThreshold;
        this.background = background;
        this.type = type;
        this.isDynamic = isDynamic;
        // Reads this.x and the others after super has set them, so the area copies the pad's
        // bounds.
        this.dynamicPositionArea = new DynamicPositionArea(this.x, this.y, this.width, this.height);
    }

    @Override
    public HapticEffect getHapticPress() {
        // Press and release haptics both return the fixed VIBE_COMMON_F.
        return HapticEffect.VIBE_COMMON_F;
    }

    @Override
    public HapticEffect getHapticRelease() {
        return HapticEffect.VIBE_COMMON_F;
    }

    @Override
    public boolean isDirty(Element baseElement) {
        boolean isDirty = false;
        if (super.isDirty(baseElement)) {
            isDirty = true;
        } else if (baseElement instanceof AnalogPad) {
            AnalogPad baseAnalogPad = (AnalogPad) baseElement;
            if (this.isDynamic != baseAnalogPad.isDynamic ||
                    !this.type.equals(baseAnalogPad.type) ||
                    this.dynamicPositionArea.isDirty(baseAnalogPad.dynamicPositionArea)) {
                isDirty = true;
            }
        }
        return isDirty;
    }

    @Override
    public String toString() {
        return super.toString() +
                String.format(" ---> stickMovingThreshold: %.3f, type: %s, isDynamic: %b, -> ", stickMovingThreshold, type,
                        isDynamic) + dynamicPositionArea;
    }
}
