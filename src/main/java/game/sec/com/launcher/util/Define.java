/*
 * Define holds shared constants for the launcher: the display modes, the navigation directions,
 * the transition animations, the store menu indices, the item sizes in dp, custom key codes and
 * intent-style parameter keys. It also holds one mutable flag.
 */
package game.sec.com.launcher.util;

public class Define {

    public enum DISPLAY_MODE {
        MY_GAMES,
        STAFF_PICKS,
        TOP_PAID,
        TOP_FREE,
        ALL
    }

    public enum DIRECTION {
        NEXT,
        PRE,
        DEFAULT
    }

    public enum TRANSANIM_MODE {
        LEFT_OUT,
        LEFT_IN,
        RIGHT_OUT,
        RIGHT_IN
    }


    /**
     * These indices follow the same order as TOP_PAID, TOP_FREE and ALL in DISPLAY_MODE.
     */
    public static final int VALUE_MENU_STORE_TOP_PAID   = 0;
    public static final int VALUE_MENU_STORE_TOP_FREE   = 1;
    public static final int VALUE_MENU_STORE_ALL        = 2;

    /**
     * The _DP sizes are in density-independent pixels and need conversion before they are used as
     * pixels.
     */
    public static final int VALUE_LIBRARY_FOCUSED_ITEM_WIDTH_DP        = 176;
    public static final int VALUE_LIBRARY_FOCUSED_ITEM_HEIGHT_DP       = 168;
    public static final int VALUE_LIBRARY_FOCUSED_ITEM_IMAGE_DP        = 141;
    public static final int VALUE_LIBRARY_FOCUSED_ITEM_BUTTON_WIDTH_DP = 176;

    public static final int VALUE_LIBRARY_FOCUSED_ITEM_IMAGE_HEIGHT_DP = 173;

    public static final int VALUE_LIBRARY_NORMAL_ITEM_WIDTH_DP         = 128;
    public static final int VALUE_LIBRARY_NORMAL_ITEM_IMAGE_DP         = 103;

    public static final int VALUE_STAFFPICKS_ITEM1_NORMAL_WIDTH_DP     = 172;
    public static final int VALUE_STAFFPICKS_ITEM1_FOCUSED_WIDTH_DP    = 172;

    public static final int VALUE_STAFFPICKS_ITEM2_NORMAL_WIDTH_DP     = 257;
    public static final int VALUE_STAFFPICKS_ITEM2_FOCUSED_WIDTH_DP    = 270;


    /**
     * A global mutable flag that any class can read or write. It has no synchronization, so
     * changes from other threads may not be seen.
     */
    public static boolean isScrolling = false;


    /**
     * These codes sit far above the standard Android key codes, so they can be told apart from
     * real key events.
     */
    public static final int VALUE_CUSTOM_KEYEVENT_TOUCH                 = 9990;
    public static final int VALUE_CUSTOM_KEYEVENT_ENTER_DELETE          = 9980;
    public static final int VALUE_CUSTOM_KEYEVENT_LEAVE_DELETE          = 9981;

    /**
     * These string keys name extra values passed between screens: whether to animate, whether to
     * take focus, and which menu was focused.
     */
    public static final String PARAM_KEY_NEED_ANIMATION                 = "key_need_animation";
    public static final String PARAM_KEY_NEED_FOCUS                     = "key_need_focus";
    public static final String PARAM_KEY_CURRENT_FOCUSED_MENU           = "key_current_focused_menu";
}
