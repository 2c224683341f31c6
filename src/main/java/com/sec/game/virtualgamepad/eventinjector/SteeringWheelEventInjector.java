package com.sec.game.virtualgamepad.eventinjector;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sec.game.vgamepad.common.manager.EventInjector;
import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.element.SteeringWheel;

/**
 * Turns the wheel image with the finger around the wheel's centre and sends the turn as the left
 * joystick's x axis. On release the wheel goes back to the centre and zero is sent.
 */
public class SteeringWheelEventInjector extends EventInjector implements View.OnTouchListener {

    /** Turning the wheel this many degrees either way gives a full steer. */
    private static final float MAX_ANGLE = 90f;

    // tools
    private final VirtualGamepadHolder holder;

    // element
    private final SteeringWheel steeringWheel;

    // view
    private final ImageView imageView;

    // input
    private float startAngle;
    private float prevAxisValue;

    public SteeringWheelEventInjector(VirtualGamepadHolder holder, SteeringWheel steeringWheel, ImageView imageView) {
        this.holder = holder;
        this.steeringWheel = steeringWheel;
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startAngle = getAngle(view, motionEvent);
                prevAxisValue = 0f;
                holder.playHapticEffect(steeringWheel.getHapticPress());
                break;
            case MotionEvent.ACTION_MOVE:
                processMoveInput(view, motionEvent);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                imageView.setRotation(0f);
                injectJoystickLeftEvent(0, 0, 1);
                holder.playHapticEffect(steeringWheel.getHapticRelease());
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void processMoveInput(View view, MotionEvent motionEvent) {
        // The turn since the down, wrapped into -180 to 180 degrees and limited to MAX_ANGLE.
        float angle = (getAngle(view, motionEvent) - startAngle + 540f) % 360f - 180f;
        angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
        imageView.setRotation(angle);

        float axisValue = angle / MAX_ANGLE;
        if (isChanged(prevAxisValue, axisValue)) {
            injectJoystickLeftEvent(axisValue, 0, 1);
            prevAxisValue = axisValue;
        }
    }

    /**
     * Clockwise angle in degrees of the touch point around the centre of the touch view, which has
     * the wheel's bounds.
     */
    private float getAngle(View view, MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY() - view.getHeight() * 0.5f,
                motionEvent.getX() - view.getWidth() * 0.5f));
    }
}
