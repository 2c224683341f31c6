/*
 * A digital pad injector whose pad is drawn as four separate direction images instead of one. It
 * reuses the parent's touch handling and eight-way snapping but overrides the image methods, so
 * each non-zero axis lights one direction and a diagonal lights two.
 */
package com.sec.game.virtualgamepad.eventinjector;

import android.graphics.PointF;
import android.widget.ImageView;

import com.sec.game.virtualgamepad.ImageLoader;
import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.element.ButtonDigitalPad;
import com.sec.game.virtualgamepad.element.Element;

public class ButtonDigitalPadEventInjector extends DigitalPadEventInjector {

    private final ButtonDigitalPad buttonDigitalPad;

    // view
    private final ImageView upImageView;
    private final ImageView downImageView;
    private final ImageView leftImageView;
    private final ImageView rightImageView;

    public ButtonDigitalPadEventInjector(VirtualGamepadHolder holder, ButtonDigitalPad buttonDigitalPad,
                                         ImageView parentView,
                                         ImageView upImageView, ImageView downImageView, ImageView leftImageView, ImageView rightImageView) {
        // Passes null, so the parent's digitalPad is null; getElement and both image methods are
        // overridden here, so the parent's image code that reads digitalPad never runs for this
        // instance.
        super(holder, null, parentView);
        this.buttonDigitalPad = buttonDigitalPad;
        this.upImageView = upImageView;
        this.downImageView = downImageView;
        this.leftImageView = leftImageView;
        this.rightImageView = rightImageView;
    }

    @Override
    protected Element getElement() {
        return buttonDigitalPad;
    }

    @Override
    protected void initDigitalPadImage() {
        // Zeroes the shared currAxisValue, then shows all four directions unpressed.
        currAxisValue.set(0f, 0f);
        updateDigitalPadImage(currAxisValue);
    }

    @Override
    protected void updateDigitalPadImage(PointF currAxisValue) {
        float x = currAxisValue.x;
        float y = currAxisValue.y;

        // After the parent's snapping x is -1, 0 or 1, so these three cases cover every value; for
        // example (1, -1) lights right, then the y block lights up.
        if (x > 0f) {
            ImageLoader.loadImage(leftImageView, themeName, buttonDigitalPad.left.image);
            ImageLoader.loadImage(rightImageView, themeName, buttonDigitalPad.right.imagePathPressed);
        } else if (x == 0f) {
            ImageLoader.loadImage(leftImageView, themeName, buttonDigitalPad.left.image);
            ImageLoader.loadImage(rightImageView, themeName, buttonDigitalPad.right.image);
        } else {
            ImageLoader.loadImage(leftImageView, themeName, buttonDigitalPad.left.imagePathPressed);
            ImageLoader.loadImage(rightImageView, themeName, buttonDigitalPad.right.image);
        }

        // Y grows downward on screen, so a negative y lights the up image.
        if (y < 0f) {
            ImageLoader.loadImage(upImageView, themeName, buttonDigitalPad.up.imagePathPressed);
            ImageLoader.loadImage(downImageView, themeName, buttonDigitalPad.down.image);
        } else if (y == 0f) {
            ImageLoader.loadImage(upImageView, themeName, buttonDigitalPad.up.image);
            ImageLoader.loadImage(downImageView, themeName, buttonDigitalPad.down.image);
        } else {
            ImageLoader.loadImage(upImageView, themeName, buttonDigitalPad.up.image);
            ImageLoader.loadImage(downImageView, themeName, buttonDigitalPad.down.imagePathPressed);
        }
    }
}
