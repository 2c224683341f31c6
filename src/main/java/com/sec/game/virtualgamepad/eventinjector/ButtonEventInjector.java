/*
 * Turns touches on one button view into key events for each of the button's key codes, swaps the
 * pressed and normal images and plays haptics. A down sends a key down, then after 500 ms repeats
 * key downs every 50 ms with a rising repeat count until release. A toggle button stays pressed
 * after its first release and releases on the second touch's up. cancelEventInjection releases
 * either kind.
 */
package com.sec.game.virtualgamepad.eventinjector;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sec.game.vgamepad.common.manager.EventInjector;
import com.sec.game.virtualgamepad.ImageLoader;
import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.element.Button;

public class ButtonEventInjector extends EventInjector implements View.OnTouchListener {

    // tools
    private final VirtualGamepadHolder holder;

    // theme data
    private final String themeName;

    // element
    private final Button button;
    /**
     * Read once at construction, so later changes to the button's key codes are not seen.
     */
    private final int[] keyCodes;
    private final ImageView imageView;

    private int repeatCount;
    /**
     * Created without a Looper argument, so it posts to the constructing thread's looper; that
     * thread must have one, such as the UI thread.
     */
    private Handler repeatHandler;
    private Runnable repeater;
    private boolean isToggleButton;

    private boolean isToggleOn;
    private boolean isPressed;

    public ButtonEventInjector(VirtualGamepadHolder holder, Button button, ImageView imageView) {
        this.holder = holder;
        this.themeName = holder.getVirtualGamepad().themeName;

        this.button = button;
        this.keyCodes = button.getKeyCodes();
        this.imageView = imageView;

        repeatCount = 0;
        repeatHandler = new Handler();
        repeater = new Runnable() {
            @Override
            public void run() {
                // Each tick raises the count and reposts itself, so repeats continue until
                // stopRepeat removes the callback.
                ++repeatCount;
                injectKeyEvent(KeyEvent.ACTION_DOWN, repeatCount);
                repeatHandler.postDelayed(repeater, 50);
            }
        };

        // Toggle behavior needs both the BUTTON_TOGGLE type and the enabled flag.
        isToggleButton = (button.type.equals("BUTTON_TOGGLE") && button.isToggleEnabled);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                processDownInput();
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

    private void processDownInput() {
        // Both branches press down, so a second touch on a toggled-on button sends a fresh key
        // down and restarts repeats before its up releases.
        if (isToggleButton && !isToggleOn) {
            pressDown();
        } else {
            pressDown();
        }
    }

    private void processUpInput() {
        // a toggle button is released only on every second touch
        if (isToggleButton == false) {
            pressUp();
        } else {
            if (isToggleOn == false) {
                isToggleOn = true;
            } else {
                isToggleOn = false;
                pressUp();
            }
        }

    }

    private void pressDown() {
        isPressed = true;

        // Removes any pending repeater first, so a new press never leaves two repeaters posting at
        // once.
        stopRepeat();

        ImageLoader.loadImage(imageView, themeName, button.imagePathPressed);
        holder.playHapticEffect(button.getHapticPress());

        // process
        injectKeyEvent(KeyEvent.ACTION_DOWN, 0);
        startRepeat();
    }

    private void pressUp() {
        // The isPressed guard makes release idempotent: a cancel after an up sends no second key
        // up or haptic.
        if (isPressed) {
            stopRepeat();

            ImageLoader.loadImage(imageView, themeName, button.image);
            holder.playHapticEffect(button.getHapticRelease());

            // process
            injectKeyEvent(KeyEvent.ACTION_UP, 0);

            isPressed = false;
        }
    }

    private void injectKeyEvent(int action, int repeatCount) {
        for (int keyCode : keyCodes) {
            // Entries equal to KEYCODE_BUTTON_GAME are skipped; every other code gets its own
            // event with the same action and repeat count.
            if (keyCode != EventInjector.KEYCODE_BUTTON_GAME) {
                injectKeyEvent(action, keyCode, repeatCount, 1);
            }
        }

        if (action == KeyEvent.ACTION_DOWN) {
            Log.d("dev.user", button.getSimpleName() + " button (DOWN: " + repeatCount + ")");
        } else {
            Log.d("dev.user", button.getSimpleName() + " button (UP)");
        }
    }

    private void startRepeat() {
        repeatCount = 0;
        // The count is reset, so the first repeat, 500 ms after the press, carries count 1.
        repeatHandler.postDelayed(repeater, 500);
    }

    private void stopRepeat() {
        repeatHandler.removeCallbacks(repeater);
        repeatCount = 0;
    }

    /**
     * Also clears isToggleOn, so the next touch on a toggle button starts from the untoggled
     * state.
     */
    public void cancelEventInjection() {
        if (isToggleButton) {
            isToggleOn = false;
            pressUp();

        } else {
            pressUp();
        }
    }
}
