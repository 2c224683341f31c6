/*
 * Turns touches on an analog pad's touch area into joystick axis events, and moves the stick image
 * to follow the finger within a circle. On down it picks the pad center. For a fixed pad this is
 * the area's middle. For a dynamic pad it is the touch point, if that lies within half the area's
 * width of the middle; both views then shift there after their old positions are saved. Each move
 * measures the offset from that center, caps the stick at movingThreshold and injects an axis
 * value when it changes. Up or cancel sends a zero axis, returns the stick, restores shifted views
 * and swaps the image back.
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
import com.sec.game.virtualgamepad.element.AnalogPad;

public class AnalogPadEventInjector extends EventInjector implements View.OnTouchListener {

    // tools
    private final VirtualGamepadHolder holder;

    // theme data
    private final String themeName;

    // element
    private final AnalogPad analogPad;

    // view
    private final ImageView backgroundView;
    private final ImageView stickView;
    /**
     * Set on every onTouch call and read on down to find the area's center.
     */
    private View touchAreaView;

    // input
    private final float movingThreshold;
    /**
     * Held in touch-area coordinates, the same space as MotionEvent.getX/getY for the listened
     * view.
     */
    private final PointF analogPadCenter;
    private boolean isDirectionPad;
    /**
     * Gates move and up handling; a dynamic-pad down outside the circle leaves it false, so the
     * rest of that gesture is ignored.
     */
    private boolean isTouchDownValid;

    protected float stickViewCenterX;
    protected float stickViewCenterY;
    /**
     * The stick's resting position, captured on down after any dynamic shift; it is the origin for
     * every move and where the stick returns on up.
     */
    protected float stickViewX;
    protected float stickViewY;
    protected float stickViewHalfHeight;
    protected float stickViewHalfWidth;

    private PointF prevAxisValue;
    private PointF currAxisValue;

    private PositionRestorer backgroundPositionRestorer;
    private PositionRestorer stickPositionRestorer;

    private float prevDistance;

    public AnalogPadEventInjector(VirtualGamepadHolder holder, AnalogPad analogPad, ImageView backgroundView, ImageView stickView) {
        this.holder = holder;
        this.themeName = holder.getVirtualGamepad().themeName;

        this.analogPad = analogPad;
        this.backgroundView = backgroundView;
        this.stickView = stickView;

        float density = Util.getDisplayDensity(stickView.getContext());
        // Radius in pixels; for example density 2, stickMovingThreshold 40 and scale 1.5 give 120
        // px.
        this.movingThreshold = (float) (density * analogPad.stickMovingThreshold * analogPad.scale);
        this.analogPadCenter = new PointF();
        this.isDirectionPad = analogPad.type.equals("ANALOG_DIRECTION");

        this.prevAxisValue = new PointF();
        this.currAxisValue = new PointF();

        this.backgroundPositionRestorer = new PositionRestorer(backgroundView);
        this.stickPositionRestorer = new PositionRestorer(stickView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        touchAreaView = view;
        boolean handled = true;
        // The raw action is compared unmasked, so any other action, including pointer actions from
        // extra fingers, returns false.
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

    private void processDownInput(MotionEvent motionEvent) {
        // Order matters: the center and validity are set first, so initBaseValues reads the stick
        // position after a dynamic shift.
        tryChangeAnalogPadCenterToTouchPoint(motionEvent);
        if (isTouchDownValid) {
            initBaseValues();
            injectMotionEvent(motionEvent);
            ImageLoader.loadImage(stickView, themeName, analogPad.stick.imagePathPressed);
        }
    }

    private void processMoveInput(MotionEvent motionEvent) {
        if (isTouchDownValid) {
            injectMotionEvent(motionEvent);
        }
    }

    private void processUpInput() {
        if (isTouchDownValid) {
            // The zero axis is injected before the views move back, so the release reaches the
            // game even if the layout work that follows is slow.
            injectJoystickEvent(0, 0);
            // Puts the stick at the rest position taken on down; for a dynamic pad the restorers
            // then return both views to their pre-shift layout.
            stickView.setX(stickViewX);
            stickView.setY(stickViewY);
            tryRestoreAnalogPadPosition();
            ImageLoader.loadImage(stickView, themeName, analogPad.stick.image);
        }
    }

    private void tryChangeAnalogPadCenterToTouchPoint(MotionEvent motionEvent) {

        float relativeDynamicPositionAreaCenterX = touchAreaView.getWidth() * 0.5f;
        float relativeDynamicPositionAreaCenterY = touchAreaView.getHeight() * 0.5f;

        // A fixed pad accepts every down.
        if (!analogPad.isDynamic) {
            isTouchDownValid = true;
            analogPadCenter.set(relativeDynamicPositionAreaCenterX, relativeDynamicPositionAreaCenterY);
        } else {
            // Example with a 300-wide area centered at (150,150): a touch at (250,150) is 100 away
            // and is valid; a touch at (290,290) is about 198 away, beyond 150, and is rejected.
            float relativeDynamicPositionAreaR = touchAreaView.getWidth() * 0.5f;

            float touchEventX = motionEvent.getX();
            float touchEventY = motionEvent.getY();

            float dX = touchEventX - relativeDynamicPositionAreaCenterX;
            float dY = touchEventY - relativeDynamicPositionAreaCenterY;
            float dist = (float) Math.sqrt(dX * dX + dY * dY);

            // check exception
            isTouchDownValid = (dist <= relativeDynamicPositionAreaR);
            if (!isTouchDownValid) {
                return;
            }

            analogPadCenter.set(touchEventX, touchEventY);

            // Positions are saved before the shift so processUpInput can undo it.
            backgroundPositionRestorer.init();
            stickPositionRestorer.init();

            // Both views move by the touch's offset from the area's center, keeping the stick and
            // background aligned with each other.
            changeAnalogPadCenterToTouchPoint(dX, dY);
        }
    }

    private void changeAnalogPadCenterToTouchPoint(float relativeTouchEventX, float relativeTouchEventY) {
        backgroundView.setX(backgroundView.getX() + relativeTouchEventX);
        backgroundView.setY(backgroundView.getY() + relativeTouchEventY);
        stickView.setX(stickView.getX() + relativeTouchEventX);
        stickView.setY(stickView.getY() + relativeTouchEventY);
    }

    private void tryRestoreAnalogPadPosition() {
        if (analogPad.isDynamic) {
            backgroundPositionRestorer.restore();
            stickPositionRestorer.restore();
        }
    }

    /**
     * Also zeroes prevAxisValue, so the first injected value is compared against rest.
     */
    private void initBaseValues() {
        this.stickViewX = stickView.getX();
        this.stickViewY = stickView.getY();
        this.stickViewHalfWidth = stickView.getWidth() * 0.5f;
        this.stickViewHalfHeight = stickView.getHeight() * 0.5f;
        this.stickViewCenterX = stickViewX + stickViewHalfWidth;
        this.stickViewCenterY = stickViewY + stickViewHalfHeight;

        this.prevAxisValue.set(0f, 0f);
    }

    private void injectMotionEvent(MotionEvent motionEvent) {
        // calculate a tentative position of stickView
        // and a axis value

        float touchEventX = motionEvent.getX();
        float touchEventY = motionEvent.getY();
        float analogPadCenterX = analogPadCenter.x;
        float analogPadCenterY = analogPadCenter.y;

        float dX = touchEventX - analogPadCenterX;
        float dY = touchEventY - analogPadCenterY;

        // Before any capping, the stick follows the finger's offset one to one.
        float stickViewTentativeX = stickViewX + dX;
        float stickViewTentativeY = stickViewY + dY;

        float dist = (float) Math.sqrt(dX * dX + dY * dY);

        // If a distance between the center of analog pad and the current touch point
        // is greater than a moving threshold(movingThreshold),
        // limit an axis value to the circle which radians is movingThreshold(limited circle).
        // And limit the position of a stick also to the same circle.
        // Otherwise,
        // you just need to move stick to the position of a touch event

        if (dist > movingThreshold) {
            dist = movingThreshold;
            // Example with threshold 100: dX = 300, dY = 400 is 500 away, so the stick is placed
            // at offset (60, 80) on the circle and dist becomes 100.
            double angle = Math.atan2(dY, dX);
            stickViewTentativeX = stickViewX + (float) (movingThreshold * Math.cos(angle));
            stickViewTentativeY = stickViewY + (float) (movingThreshold * Math.sin(angle));
        }

        stickView.setX(stickViewTentativeX);
        stickView.setY(stickViewTentativeY);

        // The axis uses the uncapped offset, halved and clamped per axis. With threshold 100, dX =
        // 100 gives 0.5, 200 gives 1.0 and 300 still 1.0, so full deflection needs twice the
        // distance at which the stick stops moving.
        float axisValueX = dX / movingThreshold;
        float axisValueY = dY / movingThreshold;

        axisValueX = Util.clamp(0.5f * axisValueX, -1.0f, 1.0f);
        axisValueY = Util.clamp(0.5f * axisValueY, -1.0f, 1.0f);

        currAxisValue.set(axisValueX, axisValueY);

        // Injection happens only when the inherited isChanged reports a change, and prevAxisValue
        // advances only then.
        if (isChanged(prevAxisValue, currAxisValue)) {
            injectJoystickEvent(axisValueX, axisValueY);
            prevAxisValue.set(currAxisValue);
            prevDistance = dist;
        }
    }

    private void injectJoystickEvent(float x, float y) {
        // Device id is fixed at 1; type ANALOG_DIRECTION drives the left stick, any other type the
        // right.
        int deviceId = 1;
        if (isDirectionPad) {
            injectJoystickLeftEvent(x, y, deviceId);
        } else {
            injectJoystickRightEvent(x, y, deviceId);
        }
    }

    /**
     * Snapshots a view's x and y and reapplies them later; init must run before restore, or the
     * view is moved to the PointF's initial (0, 0).
     */
    class PositionRestorer {
        private final View view;
        private final PointF leftTop;

        public PositionRestorer(View view) {
            this.view = view;
            this.leftTop = new PointF();
        }

        public void init() {
            leftTop.set(view.getX(), view.getY());
        }

        public void restore() {
            view.setX(leftTop.x);
            view.setY(leftTop.y);
        }
    }
}
