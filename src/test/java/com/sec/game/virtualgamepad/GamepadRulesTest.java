/*
 * Checks the pad's control rules under Robolectric by building the default pad and its holder in
 * setUp, then driving button, digital-pad and analog-stick injectors with synthetic touches. Each
 * injector is subclassed so that its inject method appends a short string to the shared sent list
 * instead of emitting an event. Each test asserts on that list, and the stick test also checks
 * where the stick view sits. Where repeats or release timing matter, the main looper is advanced
 * by hand. JUnit makes a new instance per test, so sent, pad and holder start fresh each time.
 */
package com.sec.game.virtualgamepad;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.element.Button;
import com.sec.game.virtualgamepad.eventinjector.AnalogPadEventInjector;
import com.sec.game.virtualgamepad.eventinjector.ButtonEventInjector;
import com.sec.game.virtualgamepad.eventinjector.DigitalPadEventInjector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the pad's controls, seen at the injector's outputs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GamepadStart.SCREEN)
public class GamepadRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Injected events in call order: "action:keyCode:repeat" for buttons, "x,y" as truncated ints
     * for the digital pad, and "x,y" as floats for the stick.
     */
    private final List<String> sent = new ArrayList<>();
    private VirtualGamepad pad;
    private VirtualGamepadHolder holder;

    @Before
    public void setUp() {
        // The image loader is initialised before any pad or injector is created in the tests.
        ImageLoader.init(app);
        // RPG-style default pad; the tests pick buttons by index in buttonList, so the button at
        // index 0 and the toggle-type button at index 4 depend on this theme's order.
        pad = VirtualGamepad.createDefault(VirtualGamepad.THEME_NAME_RPG_STYLE, 1);
        holder = new VirtualGamepadHolder(new FrameLayout(app), pad, new ArrayList<ButtonEventInjector>());
    }

    /**
     * Key output is captured rather than sent: each injectKeyEvent call appends action, key code
     * and repeat count to sent, and the device id is dropped.
     */
    private ButtonEventInjector buttonInjector(Button button) {
        return new ButtonEventInjector(holder, button, sized(new ImageView(app), 60)) {
            @Override
            public void injectKeyEvent(int action, int keyCode, int repeat, int deviceId) {
                sent.add(action + ":" + keyCode + ":" + repeat);
            }
        };
    }

    /**
     * Sets both the layout params and the laid-out bounds to size by size px at the origin, so
     * code reading either one sees the same size without a layout pass.
     */
    private static <T extends View> T sized(T view, int size) {
        view.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        view.layout(0, 0, size, size);
        return view;
    }

    private static boolean touch(View.OnTouchListener listener, View view, int action, float x, float y) {
        // A single-pointer event at (x, y) with zero down and event times; the return value is
        // whatever the listener returns.
        return listener.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void buttonSendsEachKeyOfItsCombinationExceptTheLauncherKeyAndRepeatsWhileHeld() {
        Button button = pad.buttonList.get(0);
        // The combination is L3, launcher, back; the launcher key must never reach sent, so each
        // phase expects exactly two key codes.
        button.keyCombination = new String[]{Button.BUTTON_L3, Button.BUTTON_LAUNCHER, Button.BUTTON_BACK};
        ButtonEventInjector injector = buttonInjector(button);
        View view = new View(app);

        // On press, each remaining key sends ACTION_DOWN (0) with repeat 0, in combination order.
        touch(injector, view, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(Arrays.asList("0:" + KeyEvent.KEYCODE_BUTTON_THUMBL + ":0", "0:" + KeyEvent.KEYCODE_BACK + ":0"), sent);
        sent.clear();
        // 600 ms of looper time lets the hold repeats run; the first new entry is THUMBL at repeat
        // 1 and the last is BACK at repeat 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("0:" + KeyEvent.KEYCODE_BUTTON_THUMBL + ":1", sent.get(0));
        assertEquals("0:" + KeyEvent.KEYCODE_BACK + ":3", sent.get(sent.size() - 1));
        sent.clear();
        // After release and one more second, only one ACTION_UP (1) per key with repeat 0 is
        // recorded, so the repeats stop once the button is up.
        touch(injector, view, MotionEvent.ACTION_UP, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("1:" + KeyEvent.KEYCODE_BUTTON_THUMBL + ":0", "1:" + KeyEvent.KEYCODE_BACK + ":0"), sent);
    }

    @Test
    public void toggleButtonIsReleasedOnlyBySecondTouchAndOnlyWhileToggleIsOn() {
        Button l1 = pad.buttonList.get(4);
        assertEquals(Button.TYPE_TOGGLE, l1.type);
        View view = new View(app);
        // While isToggleEnabled is false, the toggle-type button behaves as a plain one: one touch
        // sends a press and then a release of key code 102.
        ButtonEventInjector plain = buttonInjector(l1);
        touch(plain, view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(plain, view, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(Arrays.asList("0:102:0", "1:102:0"), sent);

        sent.clear();
        // The toggle is switched on and a fresh injector is built for this half of the test.
        l1.isToggleEnabled = true;
        ButtonEventInjector toggle = buttonInjector(l1);
        touch(toggle, view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(toggle, view, MotionEvent.ACTION_UP, 0, 0);
        // The first touch only presses; its ACTION_UP sends nothing, so the key stays held.
        assertEquals(Arrays.asList("0:102:0"), sent);
        touch(toggle, view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(toggle, view, MotionEvent.ACTION_UP, 0, 0);
        // The second touch sends another press on down, and only its up sends the release.
        assertEquals(Arrays.asList("0:102:0", "0:102:0", "1:102:0"), sent);
    }

    @Test
    public void digitalPadSnapsToEightDirectionsAndSendsOnlyChanges() {
        pad = VirtualGamepad.createDefault(VirtualGamepad.THEME_NAME_CASUAL_STYLE, 1);
        holder = new VirtualGamepadHolder(new FrameLayout(app), pad, new ArrayList<ButtonEventInjector>());
        // 100 px pad image; directions arrive as floats and are recorded as ints.
        DigitalPadEventInjector injector = new DigitalPadEventInjector(holder, pad.digitalPad, sized(new ImageView(app), 100)) {
            @Override
            protected void injectDPadMotionEvent(float x, float y, int deviceId) {
                sent.add((int) x + "," + (int) y);
            }
        };
        // In the 100 px area the centre is (50,50). Tracing the touches: (90,10) gives offsets +40
        // and -40, so 1,-1; (60,0) gives +10 and -50, and the small x counts as 0, so 0,-1;
        // (10,60) gives -40 and +10, so -1,0; (20,95) gives -30 and +45, so -1,1.
        View area = sized(new View(app), 100);
        touch(injector, area, MotionEvent.ACTION_DOWN, 90, 10);  // up right
        touch(injector, area, MotionEvent.ACTION_MOVE, 95, 5);   // same direction: nothing
        touch(injector, area, MotionEvent.ACTION_MOVE, 60, 0);   // x under the dead zone: up
        touch(injector, area, MotionEvent.ACTION_MOVE, 10, 60);  // left (y under the dead zone)
        touch(injector, area, MotionEvent.ACTION_MOVE, 20, 95);  // down left
        touch(injector, area, MotionEvent.ACTION_UP, 20, 95);
        // Six touches give five entries, because the move to (95,5) keeps the up-right direction
        // and sends nothing. The release sends 0,0.
        assertEquals(Arrays.asList("1,-1", "0,-1", "-1,0", "-1,1", "0,0"), sent);
    }

    @Test
    public void analogStickAxisIsHalfTheTravelClampedAndStickStaysWithinItsThreshold() {
        ImageView stick = sized(new ImageView(app), 100);
        // 200 px base and 100 px stick image; the left stick's axis values are captured as floats.
        AnalogPadEventInjector injector = new AnalogPadEventInjector(holder, pad.analogPadLeft, sized(new ImageView(app), 200), stick) {
            @Override
            protected void injectJoystickLeftEvent(float x, float y, int deviceId) {
                sent.add(x + "," + y);
            }
        };
        View area = sized(new View(app), 200);
        // threshold: density 2 x stickMovingThreshold 25 x scale 1 = 50 px from the centre (100,100)
        touch(injector, area, MotionEvent.ACTION_DOWN, 100, 100);
        // 50 px right of centre gives x 0.5, and 100 px up gives y -1.0. That is one unit per 100
        // px of finger travel, while the stick image stops at the 50 px threshold.
        touch(injector, area, MotionEvent.ACTION_MOVE, 150, 100);
        touch(injector, area, MotionEvent.ACTION_MOVE, 100, 0);
        assertEquals(-50f, stick.getY(), 0.01f);                // held on the threshold circle, 50 px up
        touch(injector, area, MotionEvent.ACTION_UP, 100, 0);
        // On release the stick image returns to its start position and the axes return to 0,0.
        assertEquals(0f, stick.getY(), 0.01f);
        // The down at the exact centre adds no entry, so only the two moves and the release
        // appear.
        assertEquals(Arrays.asList("0.5,0.0", "0.0,-1.0", "0.0,0.0"), sent);
    }
}
