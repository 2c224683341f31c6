/*
 * Describes a directional pad with one button that shows one of eight pressed images, one for each
 * straight and diagonal direction, over a background. Press and release haptics both return the
 * fixed VIBE_COMMON_F.
 */
package com.sec.game.virtualgamepad.element;

import com.sec.game.vgamepad.common.effect.HapticEffect;

public class DigitalPad extends Element {

    public Background background;
    public String image;
    public Button button;
    public String imageUpPressed;
    public String imageUpRightPressed;
    public String imageRightPressed;
    public String imageDownRightPressed;
    public String imageDownPressed;
    public String imageDownLeftPressed;
    public String imageLeftPressed;
    public String imageUpLeftPressed;

    /**
     * Parameter order differs from field order: button comes first, and background comes after the
     * eight pressed images, so callers must follow the signature.
     */
    public DigitalPad(double x, double y, double width, double height, Button button, String imageUpPressed,
            String imageUpRightPressed, String imageRightPressed, String imageDownRightPressed, String imageDownPressed,
            String imageDownLeftPressed, String imageLeftPressed, String imageUpLeftPressed, Background background, String preview,
            String hapticPress, String hapticRelease) {
        super(x, y, width, height);
        this.preview = preview;
        this.hapticPress = hapticPress;
        this.hapticRelease = hapticRelease;
        this.button = button;
        this.imageUpPressed = imageUpPressed;
        this.imageUpRightPressed = imageUpRightPressed;
        this.imageRightPressed = imageRightPressed;
        this.imageDownRightPressed = imageDownRightPressed;
        this.imageDownPressed = imageDownPressed;
        this.imageDownLeftPressed = imageDownLeftPressed;
        this.imageLeftPressed = imageLeftPressed;
        this.imageUpLeftPressed = imageUpLeftPressed;
        this.background = background;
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
