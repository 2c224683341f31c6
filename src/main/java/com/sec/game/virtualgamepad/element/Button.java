/*
 * Describes one on-screen button: its images, a name, the key names it sends, a normal or toggle
 * type, and whether toggling is on. getKeyCodes turns the key names into Android key codes through
 * a static table filled on first use. The dirty check adds type and toggle state to the base
 * comparison. Press haptics depend on the button name.
 */
package com.sec.game.virtualgamepad.element;

import android.view.KeyEvent;

import com.sec.game.vgamepad.common.effect.HapticEffect;
import com.sec.game.vgamepad.common.manager.EventInjector;

import java.util.HashMap;

public class Button extends Element {
    public static final String TYPE_NORMAL = "BUTTON_NORMAL";
    public static final String TYPE_TOGGLE = "BUTTON_TOGGLE";

    public static final String BUTTON_A = "BUTTON_A";
    public static final String BUTTON_B = "BUTTON_B";
    public static final String BUTTON_C = "BUTTON_C";
    public static final String BUTTON_X = "BUTTON_X";
    public static final String BUTTON_Y = "BUTTON_Y";
    public static final String BUTTON_Z = "BUTTON_Z";

    /**
     * These numbered aliases share the strings of A, B, X and Y, so they resolve to the same key
     * codes.
     */
    public static final String BUTTON_1 = "BUTTON_A";
    public static final String BUTTON_2 = "BUTTON_B";
    public static final String BUTTON_3 = "BUTTON_X";
    public static final String BUTTON_4 = "BUTTON_Y";

    public static final String BUTTON_L1 = "BUTTON_L1";
    public static final String BUTTON_R1 = "BUTTON_R1";
    public static final String BUTTON_L2 = "BUTTON_L2";
    public static final String BUTTON_R2 = "BUTTON_R2";
    public static final String BUTTON_L3 = "BUTTON_L3";
    public static final String BUTTON_R3 = "BUTTON_R3";

    public static final String BUTTON_SELECT = "BUTTON_SELECT";
    public static final String BUTTON_START = "BUTTON_START";

    public static final String BUTTON_BACK = "BUTTON_BACK";
    public static final String BUTTON_LAUNCHER = "BUTTON_LAUNCHER";
    public static final String BUTTON_MENU = "BUTTON_MENU";
    public static final String BUTTON_QUIT = "BUTTON_QUIT";

    public static final String DPAD_LEFT = "DPAD_LEFT";
    public static final String DPAD_RIGHT = "DPAD_RIGHT";
    public static final String DPAD_UP = "DPAD_UP";
    public static final String DPAD_DOWN = "DPAD_DOWN";
    public static final String DPAD_CENTER = "DPAD_CENTER";

    public String image;
    public String imagePathPressed;
    public String name;
    /**
     * Holds names from the constants above; each one must be in keyCodeMap for getKeyCodes to
     * work.
     */
    public String[] keyCombination;
    public String type;
    public boolean isToggleEnabled;

    /**
     * Shared by all buttons and filled once by tryInitKeyMap.
     */
    private static HashMap<String, Integer> keyCodeMap = new HashMap<>();

    public Button(double x, double y, double width, double height, String imagePath, String imagePathPressed,
            String name, String[] keyCombo, String type, String preview) {

        // Passes empty haptic strings.
        this(x, y, width, height, imagePath, imagePathPressed, name, keyCombo, type, preview, "", "");
    }

    public Button(double x, double y, double width, double height, String imagePath, String imagePathPressed,
            String name, String[] keyCombo, String type, String preview, String hapticPress,
            String hapticRelease) {

        super(x, y, width, height);
        this.preview = preview;
        this.hapticPress = hapticPress;
        this.hapticRelease = hapticRelease;
        this.image = imagePath;
        this.imagePathPressed = imagePathPressed;
        this.name = name;
        this.keyCombination = keyCombo;
        this.type = type;
        // Toggling starts off, even for toggle-type buttons.
        this.isToggleEnabled = false;
    }

    /**
     * Returns one code per entry, in order: {DPAD_UP, BUTTON_A} gives {KEYCODE_DPAD_UP,
     * KEYCODE_BUTTON_A}. A name missing from the map returns null, which fails when unboxed to
     * int.
     */
    public int[] getKeyCodes() {
        tryInitKeyMap();
        int length = keyCombination.length;
        int[] results = new int[length];
        for (int i = 0; i < length; ++i) {
            results[i] = keyCodeMap.get(keyCombination[i]);
        }
        return results;
    }

    public String getSimpleName() {
        // Takes the part after the first underscore: BUTTON_L1 gives L1 and DPAD_LEFT gives LEFT.
        // A name with no underscore throws ArrayIndexOutOfBoundsException.
        return name.split("_")[1];
    }

    @Override
    public HapticEffect getHapticPress() {
        // The shoulder buttons L1 and R1 get VIBE_COMMON_B; every other name gets VIBE_COMMON_A.
        return !name.equals(BUTTON_L1) && !name.equals(BUTTON_R1) ? HapticEffect.VIBE_COMMON_A : HapticEffect.VIBE_COMMON_B;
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
        } else if (baseElement instanceof Button) {
            Button button = (Button) baseElement;
            if (!this.type.equals(button.type) ||
                    this.isToggleEnabled != button.isToggleEnabled) {
                isDirty = true;
            }
        }
        return isDirty;
    }

    @Override
    public String toString() {
        String strKeys = "";
        for (String key : keyCombination)
            strKeys += key + " ";
        return super.toString() +
                String.format(" ---> name: %s, keyCombination: { %s}, type: %s, isToggleEnabled: %b", name, strKeys, type,
                        isToggleEnabled);
    }

    private static void tryInitKeyMap() {
        // The empty check makes the table fill only on the first call.
        if (keyCodeMap.isEmpty()) {
            keyCodeMap.put(DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
            keyCodeMap.put(DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
            keyCodeMap.put(DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
            keyCodeMap.put(DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
            keyCodeMap.put(DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);

            keyCodeMap.put(BUTTON_A, KeyEvent.KEYCODE_BUTTON_A);
            keyCodeMap.put(BUTTON_B, KeyEvent.KEYCODE_BUTTON_B);
            keyCodeMap.put(BUTTON_C, KeyEvent.KEYCODE_BUTTON_C);
            keyCodeMap.put(BUTTON_X, KeyEvent.KEYCODE_BUTTON_X);
            keyCodeMap.put(BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Y);
            keyCodeMap.put(BUTTON_Z, KeyEvent.KEYCODE_BUTTON_Z);

            keyCodeMap.put(BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L1);
            keyCodeMap.put(BUTTON_L2, KeyEvent.KEYCODE_BUTTON_L2);
            // The L3 and R3 names map to the thumbstick-click codes.
            keyCodeMap.put(BUTTON_L3, KeyEvent.KEYCODE_BUTTON_THUMBL);
            keyCodeMap.put(BUTTON_R1, KeyEvent.KEYCODE_BUTTON_R1);
            keyCodeMap.put(BUTTON_R2, KeyEvent.KEYCODE_BUTTON_R2);
            keyCodeMap.put(BUTTON_R3, KeyEvent.KEYCODE_BUTTON_THUMBR);

            keyCodeMap.put(BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT);
            keyCodeMap.put(BUTTON_START, KeyEvent.KEYCODE_BUTTON_START);

            keyCodeMap.put(BUTTON_BACK, KeyEvent.KEYCODE_BACK);
            // The launcher name uses a code from EventInjector, while menu and quit map to
            // KEYCODE_UNKNOWN.
            keyCodeMap.put(BUTTON_LAUNCHER, EventInjector.KEYCODE_BUTTON_GAME);
            keyCodeMap.put(BUTTON_MENU, KeyEvent.KEYCODE_UNKNOWN);
            keyCodeMap.put(BUTTON_QUIT, KeyEvent.KEYCODE_UNKNOWN);
        }
    }
}
