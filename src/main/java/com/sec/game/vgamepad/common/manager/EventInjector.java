package com.sec.game.vgamepad.common.manager;

import android.graphics.PointF;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.util.SparseLongArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base of the gamepad's element injectors. Events go to the console as Bluetooth messages,
 * "6:<action>:<keyCode>:<repeatCount>" for keys and "7:<stick>:<x>:<y>" for the d-pad (stick 0) and
 * the left (1) and right (2) sticks. Once setVirtualGamepadDeviceEnable(true) is called (dual-screen
 * mode), they are injected into this device's own input system instead, as the console does with the
 * messages it receives.
 */
public class EventInjector {

    /** The launcher button's code. It is no Android key code and is never sent. */
    public static final int KEYCODE_BUTTON_GAME = 1000;

    /** An axis must move by more than this to be sent again. */
    private static final float MOVING_THRESHOLD_DELTA = 0.01f;

    /** The x and y axes of the d-pad, the left stick and the right stick, in stick order. */
    private static final int[] STICK_AXES = {
            MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y,
            MotionEvent.AXIS_X, MotionEvent.AXIS_Y,
            MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ };

    private static boolean isVirtualGamepadDeviceEnabled = false;

    // Every motion event carries all axes, so moving one stick leaves the others where they are.
    private static final MotionEvent.PointerCoords axisValues = new MotionEvent.PointerCoords();
    // A key keeps the down time of its first ACTION_DOWN through its repeats and its ACTION_UP.
    private static final SparseLongArray downTimes = new SparseLongArray();

    public static void setVirtualGamepadDeviceEnable(boolean enable) {
        isVirtualGamepadDeviceEnabled = enable;
    }

    public void injectKeyEvent(int action, int keyCode, int repeatCount, int deviceId) {
        if (isVirtualGamepadDeviceEnabled) {
            injectKey(action, keyCode, repeatCount, deviceId);
        } else {
            BluetoothManager.getInstance().sendMessage("6:" + action + ":" + keyCode + ":" + repeatCount);
        }
    }

    protected void injectDPadMotionEvent(float x, float y, int deviceId) {
        injectStickEvent(0, x, y, deviceId);
    }

    protected void injectJoystickLeftEvent(float x, float y, int deviceId) {
        injectStickEvent(1, x, y, deviceId);
    }

    protected void injectJoystickRightEvent(float x, float y, int deviceId) {
        injectStickEvent(2, x, y, deviceId);
    }

    protected boolean isChanged(float prevValue, float currValue) {
        return (Math.abs(prevValue - currValue) > MOVING_THRESHOLD_DELTA);
    }

    protected boolean isChanged(PointF prev, PointF curr) {
        return (isChanged(prev.x, curr.x) || isChanged(prev.y, curr.y));
    }

    private void injectStickEvent(int stick, float x, float y, int deviceId) {
        if (isVirtualGamepadDeviceEnabled) {
            injectStick(stick, x, y, deviceId);
        } else {
            BluetoothManager.getInstance().sendMessage("7:" + stick + ":" + x + ":" + y);
        }
    }

    /**
     * Injects a gamepad key into this device. Key code 0 (the menu and quit buttons) is dropped.
     */
    static synchronized void injectKey(int action, int keyCode, int repeatCount, int deviceId) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (action == KeyEvent.ACTION_DOWN && repeatCount == 0) {
            downTimes.put(keyCode, now);
        }
        inject(new KeyEvent(downTimes.get(keyCode, now), now, action, keyCode, repeatCount, 0,
                deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    /**
     * Injects a joystick move that sets the two axes of the given stick (0 d-pad, 1 left, 2 right).
     */
    static synchronized void injectStick(int stick, float x, float y, int deviceId) {
        axisValues.setAxisValue(STICK_AXES[stick * 2], x);
        axisValues.setAxisValue(STICK_AXES[stick * 2 + 1], y);

        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.id = 0;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{ pointer }, new MotionEvent.PointerCoords[]{ axisValues },
                0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
        inject(event);
        event.recycle();
    }

    /**
     * Asynchronous injection, so the caller never waits for the event to be handled. Events
     * for other apps' windows need the INJECT_EVENTS permission of a system app.
     */
    private static void inject(InputEvent event) {
        InputManager.getInstance().injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }
}
