package com.sec.game.vgamepad.common;

public final class R {

    public static final class color {
        public static final int toaster_text_color = 2131361886;
    }

    public static final class dimen {
        public static final int toaster_area_margin_bottom = 2131100471;
        public static final int toaster_area_margin_left = 2131100472;
        public static final int toaster_area_margin_right = 2131100473;
        public static final int toaster_area_margin_top = 2131100474;
        public static final int toaster_text_size = 2131100475;
    }

    public static final class drawable {
        public static final int tw_toast_frame_mtrl = 2130837693;
    }

    public static final class id {
        public static final int toast_case1_text = 2131427400;
    }

    public static final class layout {
        public static final int toast_case1 = 2130903065;
    }

    public static final class string {
        public static final int MIDS_SCON_TPOP_DEVICE_PAIRED = 2131034206;
        public static final int MIDS_SCON_TPOP_FAILED_TO_CONNECT_TO_PS = 2131034208;
        public static final int MIDS_SCON_TPOP_GAMEPAD_CONNECTED_VIA_BLUETOOTH = 2131034209;
        public static final int MIDS_SCON_TPOP_IF_L1_AND_R1_BUTTONS_PRESSED_AT_SAME_TIME_YOU_WILL_GO_TO_S_CONSOLE_LAUNCHER = 2131034210;
        public static final int MIDS_SCON_TPOP_INCOMING_CALL_FROM_PS = 2131034211;
        public static final int MIDS_SCON_TPOP_S_CONSOLE_CAN_ONLY_CONNECT_GAMEPADS_TO_YOUR_MOBILE_DEVICE_VIA_BLUETOOTH = 2131034214;
        public static final int MIDS_SCON_TPOP_S_GAMEPAD_CONNECTED_VIA_BLUETOOTH = 2131034215;
        public static final int MIDS_SCON_TPOP_TO_CONNECT_TO_S_CONSOLE_OPEN_S_GAMEPAD_IN_PS = 2131034217;
        public static final int connect_failed_bluetooth = 2131034355;
        public static final int connected_bluetooth = 2131034356;
        public static final int incomming_call = 2131034360;
        public static final int lr_pressed_go_to_sconsole = 2131034363;
        public static final int select_to_gamepad = 2131034413;
        public static final int unable_to_communicate = 2131034450;
    }
}
