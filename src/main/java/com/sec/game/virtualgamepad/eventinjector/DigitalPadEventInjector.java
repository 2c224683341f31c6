/*
 * Turns touches on a digital pad's touch area into eight-way D-pad motion events and swaps the pad
 * image to show the pressed direction. On down it records the image's half size and the touch
 * area's center. Each down or move then divides the offset from that center by the half size,
 * clamps it to -1..1, zeroes axes under 0.3 and snaps the angle to one of eight directions or
 * rest. A value is injected and drawn only when an axis differs from the last sent one by more
 * than 0.1. Up or cancel sends a centered D-pad and the rest image.
 */
package com.sec.game.virtualgamepad.eventinjector;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sec.game.vgamepad.common.manager.EventInjector;
import com.sec.game.virtualgamepad.ImageLoader;
import com.sec.game.virtualgamepad.Util;
import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.element.DigitalPad;
import com.sec.game.virtualgamepad.element.Element;

public class DigitalPadEventInjector extends EventInjector implements View.OnTouchListener {

    /**
     * Per-axis dead zone; corrected axes are only -1, 0 or 1, so any direction change differs by
     * at least 1 and passes the 0.1 delta.
     */
    protected static final float MOVING_THRESHOLD_LIMIT = 0.3f;
    protected static final float MOVING_THRESHOLD_DELTA = 0.1f;

    // tools
    protected final VirtualGamepadHolder holder;

    // theme data
    protected final String themeName;

    // element
    protected final DigitalPad digitalPad;

    // view
    protected final ImageView imageView;
    /**
     * Set on every onTouch call and read on down.
     */
    protected View touchAreaView;

    // input
    protected float imageViewHalfWidth;
    protected float imageViewHalfHeight;

    protected PointF prevAxisValue;
    protected PointF currAxisValue;
    protected PointF touchAreaCenter;

    protected String currentImageFileName;

    public DigitalPadEventInjector(VirtualGamepadHolder holder, Element element, ImageView parentView) {

        this.holder = holder;
        this.themeName = holder.getVirtualGamepad().themeName;

        this.digitalPad = (DigitalPad) element;
        this.imageView = parentView;

        this.prevAxisValue = new PointF();
        this.currAxisValue = new PointF();
        this.touchAreaCenter = new PointF();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        touchAreaView = view;

        boolean handled = true;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                processDownInput(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                processMoveInput(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                processUpInput();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    protected Element getElement() {
        return digitalPad;
    }

    private void processDownInput(MotionEvent motionEvent) {
        // Sizes are re-read on each down, so layout changes take effect from the next gesture;
        // touchAreaView must already be set by onTouch.
        initBaseValues();
        injectMotionEvent(motionEvent);
    }

    private void processMoveInput(MotionEvent motionEvent) {
        injectMotionEvent(motionEvent);
    }

    private void processUpInput() {
        int deviceId = 1;
        // A centered event is sent even if no direction was ever sent; prevAxisValue is not reset
        // here, but the next down resets it.
        injectDPadMotionEvent(0, 0, deviceId);
        initDigitalPadImage();
    }

    private void initBaseValues() {
        this.imageViewHalfWidth = imageView.getWidth() * 0.5f;
        this.imageViewHalfHeight = imageView.getHeight() * 0.5f;

        // The center is in touch-area coordinates while the divisor is the image's half size.
        // Example: a 200-wide area with a 100-wide image and a touch at x = 160 gives dX = 60, and
        // 60 / 50 = 1.2 clamps to 1.0.
        float relativeTouchAreaCenterX = touchAreaView.getWidth() * 0.5f;
        float relativeTouchAreaCenterY = touchAreaView.getHeight() * 0.5f;
        touchAreaCenter.set(relativeTouchAreaCenterX, relativeTouchAreaCenterY);

        this.prevAxisValue.set(0f, 0f);
    }

    private void injectMotionEvent(MotionEvent motionEvent) {
        // touchAreaCenter is a relative position in touchAreaView.
        // so the scale of touchAreaCenter is not actual display resolution.

        float touchEventX = motionEvent.getX();
        float touchEventY = motionEvent.getY();

        float touchAreaCenterX = touchAreaCenter.x;
        float touchAreaCenterY = touchAreaCenter.y;

        float dX = touchEventX - touchAreaCenterX;
        float dY = touchEventY - touchAreaCenterY;

        // Meaning of value, range and correcting clap
        // value / halfWidth -> range : -1 ~ 1
        // clap to -1.0f, +1.0f
        float axisValueX = Util.clamp(dX / imageViewHalfWidth, -1.0f, 1.0f);
        float axisValueY = Util.clamp(dY / imageViewHalfHeight, -1.0f, 1.0f);

        correctAxisValue(axisValueX, axisValueY, currAxisValue);

        // Because prevAxisValue is zero after down, a down inside the dead zone injects nothing.
        if (isChanged(prevAxisValue, currAxisValue)) {
            int deviceId = 1;
            injectDPadMotionEvent(currAxisValue.x, currAxisValue.y, deviceId);
            updateDigitalPadImage(currAxisValue);
            prevAxisValue.set(currAxisValue);
        }
    }

    @Override
    protected boolean isChanged(float prevValue, float currValue) {
        return (Math.abs(prevValue - currValue) > MOVING_THRESHOLD_DELTA);
    }

    @Override
    protected boolean isChanged(PointF prev, PointF curr) {
        return (isChanged(prev.x, curr.x) || isChanged(prev.y, curr.y));
    }

    private void correctAxisValue(float axisValueX, float axisValueY, PointF axisValue) {
        // Example: (0.5, 0.2) loses its y because 0.2 < 0.3, becomes (0.5, 0), points at 0 degrees
        // and snaps to (1, 0).
        if (!isMovingValid(axisValueX)) {
            axisValueX = 0f;
        }
        if (!isMovingValid(axisValueY)) {
            axisValueY = 0f;
        }

        if (axisValueX == 0f && axisValueY == 0f) {
            axisValue.set(0f, 0f);
        } else {
            // Screen y grows downward, so negating atan2 makes angles counterclockwise as seen,
            // with up at 90; negatives wrap into 0..360. Example: (0.7, -0.7) gives -45, negated
            // to 45, which maps to (1, -1), up-right.
            double degree = Math.toDegrees(Math.atan2(axisValueY, axisValueX)) * -1.0;
            if (degree < 0) {
                degree += 360.0;
            }

            // calculate adjusted axis value by degree
            if (degree < 22.5) {
                // -- 0
                axisValue.set(1f, 0f);
            } else if (degree < 67.5) {
                // -- 45
                axisValue.set(1f, -1f);
            } else if (degree < 112.5) {
                // -- 90
                axisValue.set(0f, -1f);
            } else if (degree < 157.5) {
                // -- 135
                axisValue.set(-1f, -1f);
            } else if (degree < 202.5) {
                // -- 180
                axisValue.set(-1f, 0f);
            } else if (degree < 247.5) {
                // -- 225
                axisValue.set(-1f, 1f);
            } else if (degree < 292.5) {
                // -- 270
                axisValue.set(0f, 1f);
            } else if (degree < 337.5) {
                // -- 315
                axisValue.set(1f, 1f);
            } else if (degree < 360.0) {
                // -- 0
                axisValue.set(1f, 0f);
            } else {
                axisValue.set(0f, 0f);
            }
        }
    }

    private boolean isMovingValid(float axisValue) {
        // The bound is inclusive: exactly 0.3 counts as movement.
        return (axisValue <= -MOVING_THRESHOLD_LIMIT || axisValue >= MOVING_THRESHOLD_LIMIT);
    }

    protected void initDigitalPadImage() {
        currAxisValue.set(0f, 0f);
        updateDigitalPadImage(currAxisValue);
    }

    protected void updateDigitalPadImage(PointF currAxisValue) {
        float x = currAxisValue.x;
        float y = currAxisValue.y;

        String fileName;

        // Positive y means down; the only unmatched case, (0, 0), shows the rest image from
        // digitalPad.button.image.
        if (x > 0f && y > 0f) {
            fileName = digitalPad.imageDownRightPressed;
        } else if (x > 0f && y == 0f) {
            fileName = digitalPad.imageRightPressed;
        } else if (x > 0f && y < 0f) {
            fileName = digitalPad.imageUpRightPressed;
        } else if (x == 0f && y > 0f) {
            fileName = digitalPad.imageDownPressed;
        } else if (x == 0f && y < 0f) {
            fileName = digitalPad.imageUpPressed;
        } else if (x < 0f && y > 0f) {
            fileName = digitalPad.imageDownLeftPressed;
        } else if (x < 0f && y == 0f) {
            fileName = digitalPad.imageLeftPressed;
        } else if (x < 0f && y < 0f) {
            fileName = digitalPad.imageUpLeftPressed;
        } else {
            fileName = digitalPad.button.image;
        }

        ImageLoader.loadImage(imageView, themeName, fileName);
    }
}
