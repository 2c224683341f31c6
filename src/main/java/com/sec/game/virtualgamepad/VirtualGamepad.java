/*
 * Builds, describes and converts an on-screen gamepad layout made of a background, directional
 * controls (steering wheel, digital pads, analog pads) and a list of buttons, each placed by a
 * rectangle whose base values are multiplied by a scale factor. createDefault fills the fields for
 * one of six named themes and then numbers the enabled elements by passing getElementList to
 * assignNewOrder. getSortedElementList and getControllableElementList are views built from the
 * same fields. toJson and create convert the whole object to and from JSON with Gson, which reads
 * and writes the public instance fields by their names.
 */
package com.sec.game.virtualgamepad;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sec.game.virtualgamepad.element.AnalogPad;
import com.sec.game.virtualgamepad.element.Background;
import com.sec.game.virtualgamepad.element.Button;
import com.sec.game.virtualgamepad.element.ButtonDigitalPad;
import com.sec.game.virtualgamepad.element.DigitalPad;
import com.sec.game.virtualgamepad.element.Element;
import com.sec.game.virtualgamepad.element.SteeringWheel;
import com.sec.game.virtualgamepad.element.TouchPad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A plain data holder whose public fields are its whole state. Gson skips static fields by
 * default, so the theme constants never appear in the JSON; only the instance fields below do.
 */
public class VirtualGamepad {
    /**
     * Theme names are compared with equals in createDefault, so a caller must pass one of these
     * exact, case-sensitive strings; any other value matches no branch.
     */
    public static final String THEME_NAME_BASIC_STYLE = "Basic style";
    public static final String THEME_NAME_CASUAL_STYLE = "Casual style";
    public static final String THEME_NAME_CONSOLE_STYLE = "Console style";
    public static final String THEME_NAME_RACING_STYLE = "Racing style";
    public static final String THEME_NAME_ARCADE_STYLE = "Arcade style";
    public static final String THEME_NAME_RPG_STYLE = "RPG style";
    /**
     * Used by createDefault only when the requested theme name is null or empty.
     */
    public static final String DEFAULT_THEME_NAME = THEME_NAME_BASIC_STYLE;
    /**
     * createDefault sets this from Util.VIRTUAL_GAMEPAD_TARGET_FORMAT_VERSION; for an object built
     * by create it holds whatever the JSON carried, and nothing here compares the two.
     */
    public int formatVersion;
    /**
     * Set by createDefault to the matching constant, so it stays null when the requested name
     * matched no theme.
     */
    public String themeName;
    /**
     * In every default theme this covers the whole scaled area from the origin, e.g. 1280 by 720
     * at scale 2. It is listed by getElementList but left out of getControllableElementList.
     */
    public Background background;
    public SteeringWheel steeringWheel;
    public DigitalPad digitalPad;
    public ButtonDigitalPad buttonDigitalPad;
    public AnalogPad analogPadLeft;
    public AnalogPad analogPadRight;
    /**
     * No method here sets or reads this field; it only travels through toJson and create, and it
     * appears in neither element list.
     */
    public TouchPad touchPad;
    /**
     * Starts empty so the loops in getElementList and getControllableElementList can run on a
     * fresh object. A JSON input with an explicit null for this key would leave it null, and both
     * loops would then throw NullPointerException.
     */
    public ArrayList<Button> buttonList = new ArrayList<>();
    /**
     * Holds the file name of the theme's preview image; createDefault picks a different one per
     * theme.
     */
    public String preview;

    /**
     * Private, so code outside the class gets instances only from createDefault or create.
     */
    private VirtualGamepad() {
    }

    /**
     * Returns indented JSON of the instance fields. No serializeNulls option is set, so fields
     * that are null, such as unused pads, are left out of the output entirely rather than written
     * as null.
     */
    public String toJson() {
        // A new Gson is built on every call; nothing is cached between calls.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Returns a new list, but it holds the same element objects, so changing an element through it
     * changes this gamepad. The fixed order is background, steering wheel, digital pad, button
     * digital pad, left and right analog pads, then the buttons in list order; assignNewOrder
     * numbers elements in exactly this order.
     */
    public List<Element> getElementList() {
        // Null fields are skipped, so the list length depends on which controls the theme defined.
        ArrayList<Element> elementList = new ArrayList<>();
        if (background != null) {
            elementList.add(background);
        }
        if (steeringWheel != null) {
            elementList.add(steeringWheel);
        }
        if (digitalPad != null) {
            elementList.add(digitalPad);
        }
        if (buttonDigitalPad != null) {
            elementList.add(buttonDigitalPad);
        }
        if (analogPadLeft != null) {
            elementList.add(analogPadLeft);
        }
        if (analogPadRight != null) {
            elementList.add(analogPadRight);
        }
        // Buttons are appended in buttonList order, so their relative order in the result matches
        // insertion order in createDefault.
        for (Button button : buttonList) {
            elementList.add(button);
        }
        return elementList;
    }

    /**
     * Builds a fresh list through getElementList and sorts it by each element's order value,
     * lowest first. Collections.sort is stable, so elements with equal order values keep their
     * getElementList order. Disabled elements never receive a number from assignNewOrder and keep
     * whatever order value they already had.
     */
    public List<Element> getSortedElementList() {
        List<Element> elementList = getElementList();
        // An anonymous Comparator gives ascending order: a negative result puts left first.
        Collections.sort(elementList, new Comparator<Element>() {
            @Override
            public int compare(Element left, Element right) {
                // Example: left.order 3 and right.order 1 give 2, which is positive, so right
                // sorts before left.
                return left.order - right.order;
            }
        });
        return elementList;
    }

    /**
     * Like getElementList but without the background and without buttons whose name is BUTTON_MENU
     * or BUTTON_LAUNCHER. Unlike assignNewOrder it ignores the enable flag, so disabled elements
     * such as the racing theme's left analog pad are still returned. None of the default themes
     * creates a menu or launcher button, so the filter only changes the result for layouts loaded
     * with create.
     */
    public List<Element> getControllableElementList() {
        // A new list is built on each call, so callers may modify it without affecting the
        // gamepad's fields.
        ArrayList<Element> elementList = new ArrayList<>();
        if (steeringWheel != null) {
            elementList.add(steeringWheel);
        }
        if (digitalPad != null) {
            elementList.add(digitalPad);
        }
        if (buttonDigitalPad != null) {
            elementList.add(buttonDigitalPad);
        }
        if (analogPadLeft != null) {
            elementList.add(analogPadLeft);
        }
        if (analogPadRight != null) {
            elementList.add(analogPadRight);
        }
        // Menu and launcher buttons are not controllable
        for (Button button : buttonList) {
            // The match is exact and case-sensitive. A button whose name is null makes this line
            // throw NullPointerException.
            if (!button.name.equals("BUTTON_MENU") && !button.name.equals("BUTTON_LAUNCHER")) {
                elementList.add(button);
            }
        }
        return elementList;
    }

    /**
     * Builds a fresh layout for the named theme. Every position and size is a base value
     * multiplied by scale, so scale 1.5 turns a 102-wide button into 153. The integer passed to
     * each AnalogPad (25 or 35) is not scaled. A null or empty name falls back to the basic theme.
     * A name that matches no theme yields an object with only formatVersion set and an empty
     * button list, and assignNewOrder then numbers nothing.
     */
    public static VirtualGamepad createDefault(String themeName, float scale) {
        VirtualGamepad virtualGamepad = new VirtualGamepad();
        // Set first and for every theme, including the unmatched case.
        virtualGamepad.formatVersion = Util.VIRTUAL_GAMEPAD_TARGET_FORMAT_VERSION;
        // isEmpty does not trim, so a name of only spaces is not replaced and then matches no
        // theme.
        if (themeName == null || themeName.isEmpty()) {
            themeName = DEFAULT_THEME_NAME;
        }
        // Basic theme: a four-button digital pad, face buttons A, B, X and Y, shoulder buttons L1
        // and R1, Start and Select, plus a disabled Back button.
        if (themeName.equals(THEME_NAME_BASIC_STYLE)) {
            virtualGamepad.themeName = THEME_NAME_BASIC_STYLE;
            virtualGamepad.preview = "game_pad_launcher_img_center_06.jpg";
            virtualGamepad.background = new Background(0, 0, 640 * scale, 360 * scale, "fp_pad_bg.jpg");
            Background buttonDigitalPadBackground = new Background(30 * scale, 100 * scale, 234 * scale, 234 * scale,
                    "fp_dpad_bg.png");
            // The four direction buttons sit inside the pad's rectangle and are centred on its
            // middle. The pad spans x 30 to 264, so its centre is 147; the up button starts at
            // 106.5 and is 81 wide, so its centre is 106.5 + 40.5 = 147.
            virtualGamepad.buttonDigitalPad = new ButtonDigitalPad(30 * scale, 100 * scale, 234 * scale, 234 * scale,
                    buttonDigitalPadBackground, new Button(106.5 * scale, 106 * scale, 81 * scale, 81 * scale,
                    "fp_dpad_up_nor.png", "fp_dpad_up_sel.png", "DPAD_UP", new String[]{"DPAD_UP"},
                    "BUTTON_NORMAL", ""), new Button(106.5 * scale, 247 * scale, 81 * scale, 81 * scale,
                    "fp_dpad_down_nor.png", "fp_dpad_down_sel.png", "DPAD_DOWN", new String[]{"DPAD_DOWN"},
                    "BUTTON_NORMAL", ""), new Button(36 * scale, 176.5 * scale, 81 * scale, 81 * scale,
                    "fp_dpad_left_nor.png", "fp_dpad_left_sel.png", "DPAD_LEFT", new String[]{"DPAD_LEFT"},
                    "BUTTON_NORMAL", ""), new Button(177 * scale, 176.5 * scale, 81 * scale, 81 * scale,
                    "fp_dpad_right_nor.png", "fp_dpad_right_sel.png", "DPAD_RIGHT", new String[]{"DPAD_RIGHT"},
                    "BUTTON_NORMAL", ""), "fp_btn_edit_dpad.png", "", "");
            virtualGamepad.buttonList.add(new Button(444 * scale, 238 * scale, 102 * scale, 102 * scale,
                    "fp_btn_a_nor.png", "fp_btn_a_sel.png", "BUTTON_A", new String[]{"BUTTON_A"},
                    "BUTTON_NORMAL", "fp_btn_edit_a.png", "", ""));
            virtualGamepad.buttonList.add(new Button(516 * scale, 166 * scale, 102 * scale, 102 * scale,
                    "fp_btn_b_nor.png", "fp_btn_b_sel.png", "BUTTON_B", new String[]{"BUTTON_B"},
                    "BUTTON_NORMAL", "fp_btn_edit_b.png", "", ""));
            virtualGamepad.buttonList.add(new Button(372 * scale, 166 * scale, 102 * scale, 102 * scale,
                    "fp_btn_x_nor.png", "fp_btn_x_sel.png", "BUTTON_X", new String[]{"BUTTON_X"},
                    "BUTTON_NORMAL", "fp_btn_edit_x.png", "", ""));
            virtualGamepad.buttonList.add(new Button(444 * scale, 94 * scale, 102 * scale, 102 * scale,
                    "fp_btn_y_nor.png", "fp_btn_y_sel.png", "BUTTON_Y", new String[]{"BUTTON_Y"},
                    "BUTTON_NORMAL", "fp_btn_edit_y.png", "", ""));
            virtualGamepad.buttonList.add(new Button(16 * scale, 12 * scale, 108 * scale, 108 * scale,
                    "fp_btn_l1_nor.png", "fp_btn_l1_sel.png", "BUTTON_L1", new String[]{"BUTTON_L1"},
                    "BUTTON_NORMAL", "fp_btn_edit_l1.png", "", ""));
            virtualGamepad.buttonList.add(new Button(516 * scale, 12 * scale, 108 * scale, 108 * scale,
                    "fp_btn_r1_nor.png", "fp_btn_r1_sel.png", "BUTTON_R1", new String[]{"BUTTON_R1"},
                    "BUTTON_NORMAL", "fp_btn_edit_r1.png", "", ""));
            virtualGamepad.buttonList.add(new Button(239 * scale, 75 * scale, 66 * scale, 32 * scale,
                    "fp_btn_start_nor.png", "fp_btn_start_sel.png", "BUTTON_START", new String[]{"BUTTON_START"},
                    "BUTTON_NORMAL", "fp_btn_edit_start.png", "", ""));
            virtualGamepad.buttonList.add(new Button(334 * scale, 75 * scale, 66 * scale, 32 * scale,
                    "fp_btn_select_nor.png", "fp_btn_select_sel.png", "BUTTON_SELECT", new String[]{"BUTTON_SELECT"},
                    "BUTTON_NORMAL", "fp_btn_edit_select.png", "", ""));
            // Back is placed at the origin and disabled, so it is kept in the layout but gets no
            // order number.
            Button buttonBack = new Button(0 * scale, 0 * scale, 66 * scale, 32 * scale,
                    "fp_btn_back_nor.png", "fp_btn_back_sel.png", "BUTTON_BACK", new String[]{"BUTTON_BACK"},
                    "BUTTON_NORMAL", "fp_btn_edit_back.png", "", "");
            // Must be set before assignNewOrder runs at the end of createDefault, or this button
            // would receive an order number.
            buttonBack.enable = false;
            virtualGamepad.buttonList.add(buttonBack);
        } else if (themeName.equals(THEME_NAME_CASUAL_STYLE)) {
            virtualGamepad.themeName = THEME_NAME_CASUAL_STYLE;
            virtualGamepad.preview = "game_pad_launcher_img_center_01.jpg";
            virtualGamepad.background = new Background(0, 0, 640 * scale, 360 * scale, "bw_pad_bg.jpg");
            Background digitalPadBackground = new Background(34 * scale, 78 * scale, 248 * scale, 248 * scale,
                    "bw_btn_bg.png");
            // The centre button shares the pad's rectangle and uses the same image for its normal
            // and selected states.
            Button digitalPadButtonCenter = new Button(34 * scale, 78 * scale, 248 * scale, 248 * scale,
                    "bw_btn_nor.png", "bw_btn_nor.png", "DPAD_CENTER", new String[]{"DPAD_CENTER"},
                    "BUTTON_NORMAL", "");
            virtualGamepad.digitalPad = new DigitalPad(34 * scale, 78 * scale, 248 * scale, 248 * scale,
                    digitalPadButtonCenter, "bw_btn_sel_up.png", "bw_btn_sel_up_right.png", "bw_btn_sel_right.png",
                    "bw_btn_sel_down_right.png", "bw_btn_sel_down.png", "bw_btn_sel_down_left.png", "bw_btn_sel_left.png",
                    "bw_btn_sel_up_left.png", digitalPadBackground, "bw_btn_edit_dpad.png", "", "");
            virtualGamepad.buttonList.add(new Button(445 * scale, 220 * scale, 100 * scale, 100 * scale,
                    "bw_btn_a_nor.png", "bw_btn_a_sel.png", "BUTTON_A", new String[]{"BUTTON_A"},
                    "BUTTON_NORMAL", "bw_btn_edit_a.png", "", ""));
            virtualGamepad.buttonList.add(new Button(513 * scale, 151 * scale, 100 * scale, 100 * scale,
                    "bw_btn_b_nor.png", "bw_btn_b_sel.png", "BUTTON_B", new String[]{"BUTTON_B"},
                    "BUTTON_NORMAL", "bw_btn_edit_b.png", "", ""));
            virtualGamepad.buttonList.add(new Button(376 * scale, 151 * scale, 100 * scale, 100 * scale,
                    "bw_btn_x_nor.png", "bw_btn_x_sel.png", "BUTTON_X", new String[]{"BUTTON_X"},
                    "BUTTON_NORMAL", "bw_btn_edit_x.png", "", ""));
            virtualGamepad.buttonList.add(new Button(445 * scale, 83 * scale, 100 * scale, 100 * scale,
                    "bw_btn_y_nor.png", "bw_btn_y_sel.png", "BUTTON_Y", new String[]{"BUTTON_Y"},
                    "BUTTON_NORMAL", "bw_btn_edit_y.png", "", ""));
            virtualGamepad.buttonList.add(new Button(6 * scale, 8 * scale, 138 * scale, 53 * scale,
                    "bw_btn_l1_nor.png", "bw_btn_l1_sel.png", "BUTTON_L1", new String[]{"BUTTON_L1"},
                    "BUTTON_NORMAL", "bw_btn_edit_l1.png", "", ""));
            virtualGamepad.buttonList.add(new Button(496 * scale, 8 * scale, 138 * scale, 53 * scale,
                    "bw_btn_r1_nor.png", "bw_btn_r1_sel.png", "BUTTON_R1", new String[]{"BUTTON_R1"},
                    "BUTTON_NORMAL", "bw_btn_edit_r1.png", "", ""));
            Button buttonStart = new Button(0 * scale, 0 * scale, 80 * scale, 36 * scale,
                    "bw_btn_start_nor.png", "bw_btn_start_sel.png", "BUTTON_START", new String[]{"BUTTON_START"},
                    "BUTTON_NORMAL", "bw_btn_edit_start.png", "", "");
            Button buttonSelect = new Button(0 * scale, 0 * scale, 80 * scale, 36 * scale,
                    "bw_btn_select_nor.png", "bw_btn_select_sel.png", "BUTTON_SELECT", new String[]{"BUTTON_SELECT"},
                    "BUTTON_NORMAL", "bw_btn_edit_select.png", "", "");
            Button buttonBack = new Button(0 * scale, 0 * scale, 80 * scale, 36 * scale,
                    "bw_btn_back_nor.png", "bw_btn_back_sel.png", "BUTTON_BACK", new String[]{"BUTTON_BACK"},
                    "BUTTON_NORMAL", "bw_btn_edit_back.png", "", "");
            // All three are disabled before they are added; assignNewOrder later skips them
            // because of this flag.
            buttonStart.enable = false;
            buttonSelect.enable = false;
            buttonBack.enable = false;
            virtualGamepad.buttonList.add(buttonStart);
            virtualGamepad.buttonList.add(buttonSelect);
            virtualGamepad.buttonList.add(buttonBack);
        } else if (themeName.equals(THEME_NAME_CONSOLE_STYLE)) {
            virtualGamepad.themeName = THEME_NAME_CONSOLE_STYLE;
            virtualGamepad.preview = "game_pad_launcher_img_center_02.jpg";
            virtualGamepad.background = new Background(0, 0, 640 * scale, 360 * scale, "fp_pad_bg.jpg");
            Background buttonDigitalPadBackground = new Background(14 * scale, 100 * scale, 156 * scale, 156 * scale,
                    "fp_dpad_bg.png");
            // The direction buttons are centred on the pad in both axes. The pad's middle is x 14
            // + 78 = 92 and y 100 + 78 = 178; the up button's centre is 65 + 27 = 92, and the left
            // button's centre is y 151 + 27 = 178.
            virtualGamepad.buttonDigitalPad = new ButtonDigitalPad(14 * scale, 100 * scale, 156 * scale, 156 * scale,
                    buttonDigitalPadBackground, new Button(65 * scale, 104 * scale, 54 * scale, 54 * scale,
                    "fp_dpad_up_nor.png", "fp_dpad_up_sel.png", "DPAD_UP", new String[]{"DPAD_UP"},
                    "BUTTON_NORMAL", ""), new Button(65 * scale, 198 * scale, 54 * scale, 54 * scale,
                    "fp_dpad_down_nor.png", "fp_dpad_down_sel.png", "DPAD_DOWN", new String[]{"DPAD_DOWN"},
                    "BUTTON_NORMAL", ""), new Button(18 * scale, 151 * scale, 54 * scale, 54 * scale,
                    "fp_dpad_left_nor.png", "fp_dpad_left_sel.png", "DPAD_LEFT", new String[]{"DPAD_LEFT"},
                    "BUTTON_NORMAL", ""), new Button(112 * scale, 151 * scale, 54 * scale, 54 * scale,
                    "fp_dpad_right_nor.png", "fp_dpad_right_sel.png", "DPAD_RIGHT", new String[]{"DPAD_RIGHT"},
                    "BUTTON_NORMAL", ""), "fp_btn_edit_dpad.png", "", "");
            // Each analog stick's background and knob button share the same rectangle as the
            // AnalogPad itself.
            Background leftAnalogPadBackground = new Background(160 * scale, 198 * scale, 140 * scale, 140 * scale,
                    "fp_joystick_bg.png");
            Button leftAnalogPadButton = new Button(160 * scale, 198 * scale, 140 * scale, 140 * scale,
                    "fp_joystick_nor_l.png", "fp_joystick_sel_l.png", "DPAD_CENTER", new String[]{"DPAD_CENTER"},
                    "BUTTON_NORMAL", "");
            virtualGamepad.analogPadLeft = new AnalogPad(160 * scale, 198 * scale, 140 * scale, 140 * scale,
                    leftAnalogPadButton, 25, leftAnalogPadBackground, "ANALOG_DIRECTION", false,
                    "fp_btn_edit_joystick_l.png", "", "");
            Background rightAnalogPadBackground = new Background(340 * scale, 198 * scale, 140 * scale, 140 * scale,
                    "fp_joystick_bg.png");
            Button rightAnalogPadButton = new Button(340 * scale, 198 * scale, 140 * scale, 140 * scale,
                    "fp_joystick_nor_r.png", "fp_joystick_sel_r.png", "DPAD_CENTER", new String[]{"DPAD_CENTER"},
                    "BUTTON_NORMAL", "");
            virtualGamepad.analogPadRight = new AnalogPad(340 * scale, 198 * scale, 140 * scale, 140 * scale,
                    rightAnalogPadButton, 25, rightAnalogPadBackground, "ANALOG_ROTATION", false,
                    "fp_btn_edit_joystick_r.png", "", "");
            virtualGamepad.buttonList.add(new Button(510 * scale, 192 * scale, 68 * scale, 68 * scale,
                    "fp_btn_a_nor.png", "fp_btn_a_sel.png", "BUTTON_A", new String[]{"BUTTON_A"},
                    "BUTTON_NORMAL", "fp_btn_edit_a.png", "", ""));
            virtualGamepad.buttonList.add(new Button(558 * scale, 144 * scale, 68 * scale, 68 * scale,
                    "fp_btn_b_nor.png", "fp_btn_b_sel.png", "BUTTON_B", new String[]{"BUTTON_B"},
                    "BUTTON_NORMAL", "fp_btn_edit_b.png", "", ""));
            virtualGamepad.buttonList.add(new Button(462 * scale, 144 * scale, 68 * scale, 68 * scale,
                    "fp_btn_x_nor.png", "fp_btn_x_sel.png", "BUTTON_X", new String[]{"BUTTON_X"},
                    "BUTTON_NORMAL", "fp_btn_edit_x.png", "", ""));
            virtualGamepad.buttonList.add(new Button(510 * scale, 96 * scale, 68 * scale, 68 * scale,
                    "fp_btn_y_nor.png", "fp_btn_y_sel.png", "BUTTON_Y", new String[]{"BUTTON_Y"},
                    "BUTTON_NORMAL", "fp_btn_edit_y.png", "", ""));
            virtualGamepad.buttonList.add(new Button(123 * scale, 22 * scale, 108 * scale, 108 * scale,
                    "fp_btn_l1_nor.png", "fp_btn_l1_sel.png", "BUTTON_L1", new String[]{"BUTTON_L1"},
                    "BUTTON_TOGGLE", "fp_btn_edit_l1.png", "", ""));
            virtualGamepad.buttonList.add(new Button(45 * scale, 9 * scale, 75 * scale, 75 * scale,
                    "fp_btn_l2_nor.png", "fp_btn_l2_sel.png", "BUTTON_L2", new String[]{"BUTTON_L2"},
                    "BUTTON_TOGGLE", "fp_btn_edit_l2.png", "", ""));
            virtualGamepad.buttonList.add(new Button(84 * scale, 276 * scale, 75 * scale, 75 * scale,
                    "fp_btn_l3_nor.png", "fp_btn_l3_sel.png", "BUTTON_L3", new String[]{"BUTTON_L3"},
                    "BUTTON_NORMAL", "fp_btn_edit_l3.png", "", ""));
            virtualGamepad.buttonList.add(new Button(409 * scale, 22 * scale, 108 * scale, 108 * scale,
                    "fp_btn_r1_nor.png", "fp_btn_r1_sel.png", "BUTTON_R1", new String[]{"BUTTON_R1"},
                    "BUTTON_TOGGLE", "fp_btn_edit_r1.png", "", ""));
            virtualGamepad.buttonList.add(new Button(520 * scale, 9 * scale, 75 * scale, 75 * scale,
                    "fp_btn_r2_nor.png", "fp_btn_r2_sel.png", "BUTTON_R2", new String[]{"BUTTON_R2"},
                    "BUTTON_TOGGLE", "fp_btn_edit_r2.png", "", ""));
            virtualGamepad.buttonList.add(new Button(481 * scale, 276 * scale, 75 * scale, 75 * scale,
                    "fp_btn_r3_nor.png", "fp_btn_r3_sel.png", "BUTTON_R3", new String[]{"BUTTON_R3"},
                    "BUTTON_NORMAL", "fp_btn_edit_r3.png", "", ""));
            virtualGamepad.buttonList.add(new Button(222 * scale, 134 * scale, 66 * scale, 32 * scale,
                    "fp_btn_start_nor.png", "fp_btn_start_sel.png", "BUTTON_START", new String[]{"BUTTON_START"},
                    "BUTTON_NORMAL", "fp_btn_edit_start.png", "", ""));
            virtualGamepad.buttonList.add(new Button(352 * scale, 134 * scale, 66 * scale, 32 * scale,
                    "fp_btn_select_nor.png", "fp_btn_select_sel.png", "BUTTON_SELECT", new String[]{"BUTTON_SELECT"},
                    "BUTTON_NORMAL", "fp_btn_edit_select.png", "", ""));
            Button buttonBack = new Button(0 * scale, 0 * scale, 66 * scale, 32 * scale,
                    "fp_btn_back_nor.png", "fp_btn_back_sel.png", "BUTTON_BACK", new String[]{"BUTTON_BACK"},
                    "BUTTON_NORMAL", "fp_btn_edit_back.png", "", "");
            buttonBack.enable = false;
            virtualGamepad.buttonList.add(buttonBack);
        } else if (themeName.equals(THEME_NAME_RACING_STYLE)) {
            virtualGamepad.themeName = THEME_NAME_RACING_STYLE;
            virtualGamepad.preview = "game_pad_launcher_img_center_03.jpg";
            virtualGamepad.background = new Background(0, 0, 640 * scale, 360 * scale, "rp_pad_bg.jpg");
            Background steeringWheelBackground = new Background(75 * scale, 192 * scale, 226 * scale, 226 * scale,
                    "rp_steering_wheel_bg.png");
            // The wheel button is larger than its background but shares its centre. The
            // background's centre is 75 + 113 = 188 by 192 + 113 = 305, and the button's is 19 +
            // 169 = 188 by 136 + 169 = 305.
            Button steeringWheelButton = new Button(19 * scale, 136 * scale, 338 * scale, 338 * scale,
                    "rp_steering_wheel.png", "rp_steering_wheel.png", "DPAD_CENTER", new String[]{"DPAD_CENTER"},
                    "BUTTON_NORMAL", "");
            virtualGamepad.steeringWheel = new SteeringWheel(19 * scale, 136 * scale, 338 * scale, 338 * scale,
                    steeringWheelButton, steeringWheelBackground, "rp_btn_edit_steering_wheel.png", "", "", "");
            Background leftAnalogPadBackground = new Background(0 * scale, 0 * scale, 190 * scale, 190 * scale,
                    "rp_joystick_bg.png");
            Button leftAnalogPadButton = new Button(0 * scale, 0 * scale, 190 * scale, 190 * scale,
                    "rp_joystick_nor.png", "rp_joystick_sel.png", "DPAD_CENTER", new String[]{"DPAD_CENTER"},
                    "BUTTON_NORMAL", "");
            virtualGamepad.analogPadLeft = new AnalogPad(0 * scale, 0 * scale, 190 * scale, 190 * scale,
                    leftAnalogPadButton, 25, leftAnalogPadBackground, "ANALOG_DIRECTION", false,
                    "rp_btn_edit_joystick.png", "", "");
            // Disabling the pad keeps it in the JSON and in getControllableElementList but leaves
            // it without an order number.
            virtualGamepad.analogPadLeft.enable = false;
            virtualGamepad.buttonList.add(new Button(410 * scale, 252 * scale, 76 * scale, 76 * scale,
                    "rp_btn_a_nor.png", "rp_btn_a_sel.png", "BUTTON_A", new String[]{"BUTTON_A"},
                    "BUTTON_NORMAL", "rp_btn_edit_a.png", "", ""));
            virtualGamepad.buttonList.add(new Button(504 * scale, 252 * scale, 76 * scale, 76 * scale,
                    "rp_btn_b_nor.png", "rp_btn_b_sel.png", "BUTTON_B", new String[]{"BUTTON_B"},
                    "BUTTON_NORMAL", "rp_btn_edit_b.png", "", ""));
            virtualGamepad.buttonList.add(new Button(410 * scale, 158 * scale, 76 * scale, 76 * scale,
                    "rp_btn_x_nor.png", "rp_btn_x_sel.png", "BUTTON_X", new String[]{"BUTTON_X"},
                    "BUTTON_NORMAL", "rp_btn_edit_x.png", "", ""));
            virtualGamepad.buttonList.add(new Button(504 * scale, 158 * scale, 76 * scale, 76 * scale,
                    "rp_btn_y_nor.png", "rp_btn_y_sel.png", "BUTTON_Y", new String[]{"BUTTON_Y"},
                    "BUTTON_NORMAL", "rp_btn_edit_y.png", "", ""));
            virtualGamepad.buttonList.add(new Button(410 * scale, 64 * scale, 76 * scale, 76 * scale,
                    "rp_btn_l1_nor.png", "rp_btn_l1_sel.png", "BUTTON_L1", new String[]{"BUTTON_L1"},
                    "BUTTON_NORMAL", "rp_btn_edit_l1.png", "", ""));
            virtualGamepad.buttonList.add(new Button(504 * scale, 64 * scale, 76 * scale, 76 * scale,
                    "rp_btn_r1_nor.png", "rp_btn_r1_sel.png", "BUTTON_R1", new String[]{"BUTTON_R1"},
                    "BUTTON_NORMAL", "rp_btn_edit_r1.png", "", ""));
            Button buttonStart = new Button(0 * scale, 0 * scale, 74 * scale, 74 * scale,
                    "rp_btn_start_nor.png", "rp_btn_start_sel.png", "BUTTON_START", new String[]{"BUTTON_START"},
                    "BUTTON_NORMAL", "rp_btn_edit_start.png", "", "");
            Button buttonSelect = new Button(0 * scale, 0 * scale, 74 * scale, 74 * scale,
                    "rp_btn_select_nor.png", "rp_btn_select_sel.png", "BUTTON_SELECT", new String[]{"BUTTON_SELECT"},
                    "BUTTON_NORMAL", "rp_btn_edit_select.png", "", "");
            Button buttonBack = new Button(0 * scale, 0 * scale, 74 * scale, 74 * scale,
                    "rp_btn_back_nor.png", "rp_btn_back_sel.png", "BUTTON_BACK", new String[]{"BUTTON_BACK"},
                    "BUTTON_NORMAL", "rp_btn_edit_back.png", "", "");
            buttonStart.enable = false;
            buttonSelect.enable = false;
            buttonBack.enable = false;
            virtualGamepad.buttonList.add(buttonStart);
            virtualGamepad.buttonList.add(buttonSelect);
            virtualGamepad.buttonList.add(buttonBack);
        } else if (themeName.equals(THEME_NAME_ARCADE_STYLE)) {
            virtualGamepad.themeName = THEME_NAME_ARCADE_STYLE;
            virtualGamepad.preview = "game_pad_launcher_img_center_04.jpg";
            virtualGamepad.background = new Background(0, 0, 640 * scale, 360 * scale, "ar_pad_bg.jpg");
            Background leftAnalogPadBackground = new Background(18 * scale, 84 * scale, 222 * scale, 222 * scale,
                    "ar_joystick_bg.png");
            Button leftAnalogPadButton = new Button(18 * scale, 84 * scale, 222 * scale, 222 * scale,
                    "ar_joystick_nor.png", "ar_joystick_sel.png", "DPAD_CENTER", new String[]{"DPAD_CENTER"},
                    "BUTTON_NORMAL", "");
            virtualGamepad.analogPadLeft = new AnalogPad(18 * scale, 84 * scale, 222 * scale, 222 * scale,
                    leftAnalogPadButton, 35, leftAnalogPadBackground, "ANALOG_DIRECTION", false,
                    "ar_btn_edit_joystick.png", "", "");
            virtualGamepad.buttonList.add(new Button(364 * scale, 206 * scale, 90 * scale, 90 * scale,
                    "ar_btn_a_nor.png", "ar_btn_a_sel.png", "BUTTON_A", new String[]{"BUTTON_A"},
                    "BUTTON_NORMAL", "ar_btn_edit_a.png", "", ""));
            virtualGamepad.buttonList.add(new Button(448 * scale, 182 * scale, 90 * scale, 90 * scale,
                    "ar_btn_b_nor.png", "ar_btn_b_sel.png", "BUTTON_B", new String[]{"BUTTON_B"},
                    "BUTTON_NORMAL", "ar_btn_edit_b.png", "", ""));
            virtualGamepad.buttonList.add(new Button(364 * scale, 116 * scale, 90 * scale, 90 * scale,
                    "ar_btn_x_nor.png", "ar_btn_x_sel.png", "BUTTON_X", new String[]{"BUTTON_X"},
                    "BUTTON_NORMAL", "ar_btn_edit_x.png", "", ""));
            virtualGamepad.buttonList.add(new Button(448 * scale, 92 * scale, 90 * scale, 90 * scale,
                    "ar_btn_y_nor.png", "ar_btn_y_sel.png", "BUTTON_Y", new String[]{"BUTTON_Y"},
                    "BUTTON_NORMAL", "ar_btn_edit_y.png", "", ""));
            virtualGamepad.buttonList.add(new Button(532 * scale, 68 * scale, 90 * scale, 90 * scale,
                    "ar_btn_l1_nor.png", "ar_btn_l1_sel.png", "BUTTON_L1", new String[]{"BUTTON_L1"},
                    "BUTTON_NORMAL", "ar_btn_edit_l1.png", "", ""));
            virtualGamepad.buttonList.add(new Button(532 * scale, 158 * scale, 90 * scale, 90 * scale,
                    "ar_btn_r1_nor.png", "ar_btn_r1_sel.png", "BUTTON_R1", new String[]{"BUTTON_R1"},
                    "BUTTON_NORMAL", "ar_btn_edit_r1.png", "", ""));
            Button buttonStart = new Button(0 * scale, 0 * scale, 81 * scale, 36 * scale,
                    "ar_btn_start_nor.png", "ar_btn_start_sel.png", "BUTTON_START", new String[]{"BUTTON_START"},
                    "BUTTON_NORMAL", "ar_btn_edit_start.png", "", "");
            Button buttonSelect = new Button(0 * scale, 0 * scale, 81 * scale, 36 * scale,
                    "ar_btn_select_nor.png", "ar_btn_select_sel.png", "BUTTON_SELECT", new String[]{"BUTTON_SELECT"},
                    "BUTTON_NORMAL", "ar_btn_edit_select.png", "", "");
            Button buttonBack = new Button(0 * scale, 0 * scale, 81 * scale, 36 * scale,
                    "ar_btn_back_nor.png", "ar_btn_back_sel.png", "BUTTON_BACK", new String[]{"BUTTON_BACK"},
                    "BUTTON_NORMAL", "ar_btn_edit_back.png", "", "");
            buttonStart.enable = false;
            buttonSelect.enable = false;
            buttonBack.enable = false;
            virtualGamepad.buttonList.add(buttonStart);
            virtualGamepad.buttonList.add(buttonSelect);
            virtualGamepad.buttonList.add(buttonBack);
        } else if (themeName.equals(THEME_NAME_RPG_STYLE)) {
            virtualGamepad.themeName = THEME_NAME_RPG_STYLE;
            virtualGamepad.preview = "game_pad_launcher_img_center_05.jpg";
            virtualGamepad.background = new Background(0, 0, 640 * scale, 360 * scale, "fps_pad_bg.jpg");
            Background leftAnalogPadBackground = new Background(32 * scale, 138 * scale, 190 * scale, 190 * scale,
                    "fps_joystick_bg.png");
            Button leftAnalogPadButton = new Button(32 * scale, 138 * scale, 190 * scale, 190 * scale,
                    "fps_joystick_nor_l.png", "fps_joystick_sel_l.png", "DPAD_CENTER", new String[]{"DPAD_CENTER"},
                    "BUTTON_NORMAL", "");
            virtualGamepad.analogPadLeft = new AnalogPad(32 * scale, 138 * scale, 190 * scale, 190 * scale,
                    leftAnalogPadButton, 25, leftAnalogPadBackground, "ANALOG_DIRECTION", false,
                    "fps_btn_edit_joystick_l.png", "", "");
            Background rightAnalogPadBackground = new Background(412 * scale, 138 * scale, 190 * scale, 190 * scale,
                    "fps_joystick_bg.png");
            Button rightAnalogPadButton = new Button(412 * scale, 138 * scale, 190 * scale, 190 * scale,
                    "fps_joystick_nor_r.png", "fps_joystick_sel_r.png", "DPAD_CENTER", new String[]{"DPAD_CENTER"},
                    "BUTTON_NORMAL", "");
            virtualGamepad.analogPadRight = new AnalogPad(412 * scale, 138 * scale, 190 * scale, 190 * scale,
                    rightAnalogPadButton, 25, rightAnalogPadBackground, "ANALOG_ROTATION", false,
                    "fps_btn_edit_joystick_r.png", "", "");
            virtualGamepad.buttonList.add(new Button(356 * scale, 154 * scale, 60 * scale, 60 * scale,
                    "fps_btn_a_nor.png", "fps_btn_a_sel.png", "BUTTON_A", new String[]{"BUTTON_A"},
                    "BUTTON_NORMAL", "fps_btn_edit_a.png", "", ""));
            virtualGamepad.buttonList.add(new Button(404 * scale, 96 * scale, 60 * scale, 60 * scale,
                    "fps_btn_b_nor.png", "fps_btn_b_sel.png", "BUTTON_B", new String[]{"BUTTON_B"},
                    "BUTTON_NORMAL", "fps_btn_edit_b.png", "", ""));
            virtualGamepad.buttonList.add(new Button(476 * scale, 76 * scale, 60 * scale, 60 * scale,
                    "fps_btn_x_nor.png", "fps_btn_x_sel.png", "BUTTON_X", new String[]{"BUTTON_X"},
                    "BUTTON_NORMAL", "fps_btn_edit_x.png", "", ""));
            virtualGamepad.buttonList.add(new Button(548 * scale, 96 * scale, 60 * scale, 60 * scale,
                    "fps_btn_y_nor.png", "fps_btn_y_sel.png", "BUTTON_Y", new String[]{"BUTTON_Y"},
                    "BUTTON_NORMAL", "fps_btn_edit_y.png", "", ""));
            virtualGamepad.buttonList.add(new Button(24 * scale, 12 * scale, 108 * scale, 56 * scale,
                    "fps_btn_l1_nor.png", "fps_btn_l1_sel.png", "BUTTON_L1", new String[]{"BUTTON_L1"},
                    "BUTTON_TOGGLE", "fps_btn_edit_l1.png", "", ""));
            virtualGamepad.buttonList.add(new Button(508 * scale, 12 * scale, 108 * scale, 56 * scale,
                    "fps_btn_r1_nor.png", "fps_btn_r1_sel.png", "BUTTON_R1", new String[]{"BUTTON_R1"},
                    "BUTTON_TOGGLE", "fps_btn_edit_r1.png", "", ""));
            Button buttonStart = new Button(0 * scale, 0 * scale, 81 * scale, 44 * scale,
                    "fps_btn_start_nor.png", "fps_btn_start_sel.png", "BUTTON_START", new String[]{"BUTTON_START"},
                    "BUTTON_NORMAL", "fps_btn_edit_start.png", "", "");
            Button buttonSelect = new Button(0 * scale, 0 * scale, 81 * scale, 44 * scale,
                    "fps_btn_select_nor.png", "fps_btn_select_sel.png", "BUTTON_SELECT", new String[]{"BUTTON_SELECT"},
                    "BUTTON_NORMAL", "fps_btn_edit_select.png", "", "");
            Button buttonBack = new Button(0 * scale, 0 * scale, 81 * scale, 44 * scale,
                    "fps_btn_back_nor.png", "fps_btn_back_sel.png", "BUTTON_BACK", new String[]{"BUTTON_BACK"},
                    "BUTTON_NORMAL", "fps_btn_edit_back.png", "", "");
            buttonStart.enable = false;
            buttonSelect.enable = false;
            buttonBack.enable = false;
            virtualGamepad.buttonList.add(buttonStart);
            virtualGamepad.buttonList.add(buttonSelect);
            virtualGamepad.buttonList.add(buttonBack);
        }
        // Runs after every branch, so the numbering follows getElementList's fixed order and skips
        // the elements disabled above. The returned count is not used here.
        assignNewOrder(virtualGamepad.getElementList());
        return virtualGamepad;
    }

    /**
     * Gives enabled elements consecutive order values starting at 0, in list order, and leaves
     * disabled elements' order untouched. It returns the number of enabled elements, which is also
     * the next free order value. Example: enabled, disabled, enabled get orders 0, unchanged and
     * 1, and the result is 2. An empty list returns 0.
     */
    public static int assignNewOrder(List<Element> elementList) {
        int order = 0;
        for (Element element : elementList) {
            if (element.enable) {
                // Post-increment stores the current value and then advances the counter, so the
                // first enabled element gets 0.
                element.order = order++;
            }
        }
        return order;
    }

    /**
     * Parses JSON into a new gamepad using Gson's default settings. Keys missing from the input
     * keep the values set by field initializers, such as the empty buttonList, and unknown keys
     * are ignored. Malformed JSON makes Gson throw, and a null argument yields null.
     * assignNewOrder is not called, so order values are taken as they appear in the JSON.
     */
    public static VirtualGamepad create(String json) {
        Gson gson = new Gson();
        // The declared field types guide parsing, so entries in buttonList are read as Button
        // objects and the pads as their own element classes.
        return gson.fromJson(json, VirtualGamepad.class);
    }
}
