/*
 * Robolectric checks that drive the pad activity's menu to open the theme-change and layout-edit
 * activities, run them, and hand their results back to the pad. open taps the menu and then an
 * entry in the menu dialog, takes the intent the pad started, and builds that activity with
 * Robolectric. result checks that the activity finished with the expected code and delivers its
 * result to the pad, so later asserts see how the pad reacted. Views are found by content
 * description, layout elements by their preview file name, and edits are made with synthetic
 * touches on the editor's handles.
 */
package com.sec.game.virtualgamepad;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;
import com.sec.game.virtualgamepad.builder.VirtualGamepadBuilder;
import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.element.AnalogPad;
import com.sec.game.virtualgamepad.element.Button;
import com.sec.game.virtualgamepad.element.Element;
import com.sec.game.virtualgamepad.ui.VirtualGamepadChangeActivity;
import com.sec.game.virtualgamepad.ui.VirtualGamepadEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import game.sec.com.launcher.util.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the theme and editing the layout, each opened from the pad's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = GamepadStart.SCREEN, shadows = DeviceAssetList.class)
public class ChangeEditTest {
    /**
     * Most cases first pick this theme with choose, so the editor starts from a known layout.
     */
    private static final String CONSOLE = VirtualGamepad.THEME_NAME_CONSOLE_STYLE;
    /**
     * Offset between an element's x and the editor frame's left margin, as several asserts use it.
     */
    private static final int FRAME = (24 + 8) * 2;   // enabler and padding around the element, at density 2
    private Activity pad;
    /**
     * The pad's last start-for-result request, kept so that result can answer it.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Util.class, "isInitialized", false);   // prefs of this test's app
        // Cleared before the launch and again in tearDown, so each launch starts from an
        // uninitialised DisplayUtil.
        ReflectionHelpers.setStaticField(DisplayUtil.class, "isInitialized", false);
        pad = GamepadStart.launch();
        // Resets the edited layout to a fresh default of the console theme, so edits from an
        // earlier case don't carry over.
        Util.resetEditedVirtualGamepad(VirtualGamepad.createDefault(CONSOLE, 1));
    }

    @After
    public void tearDown() {
        // Also drops the HEIGHT_SCALE value one case sets by reflection, before the next launch.
        ReflectionHelpers.setStaticField(DisplayUtil.class, "isInitialized", false);
    }

    /** Taps the menu entry on the pad and sets up the activity it starts for a result. */
    private <T extends Activity> T open(int entry, Class<T> type) throws Exception {
        // The menu entries live in the "menuDialog" fragment that this button opens.
        pad.findViewById(R.id.menu_main_menu_button).performClick();
        GamepadStart.settle();
        ((DialogFragment) pad.getFragmentManager().findFragmentByTag("menuDialog")).getDialog().findViewById(entry).performClick();
        // Robolectric records the activity the pad starts for a result instead of launching it, so
        // the case builds that activity from the same intent.
        request = shadowOf(pad).getNextStartedActivityForResult();
        T activity = Robolectric.buildActivity(type, request.intent).setup().get();
        GamepadStart.settle();
        return activity;
    }

    /** The finished activity's result, handed to the pad. */
    private Intent result(Activity activity, int code) throws Exception {
        // The activity must already have finished with the expected code before its result is
        // read.
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // Delivers the result as the system would on return, so the pad applies the theme or
        // reloads the layout before the next checks.
        shadowOf(pad).receiveResult(request.intent, code, data);
        GamepadStart.settle();
        return data;
    }

    private String padTheme() {
        // The pad's private field that holds the theme it shows.
        return ReflectionHelpers.getField(pad, "currentThemeName");
    }

    private static View page(Activity change, String theme) {
        // Each page's preview image is described by the theme name plus the double-tap hint; its
        // parent is the page view that takes clicks and holds the side frames.
        return (View) find(change.getWindow().getDecorView(), theme + change.getString(R.string.menu_setting_text_double_tab_to_select)).getParent();
    }

    private static View find(View view, String description) {
        // String.valueOf turns a missing description into the text "null", so views with no
        // description don't match a theme text.
        if (description.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // Depth-first search that returns the first match; for a plain View the instanceof check
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void choose(String theme) throws Exception {
        VirtualGamepadChangeActivity change = open(R.id.menu_sub_change_button, VirtualGamepadChangeActivity.class);
        ((ViewPager) change.findViewById(R.id.menu_change_dialog_pager)).setCurrentItem(Arrays.asList(themes()).indexOf(theme));
        page(change, theme).performClick();
        result(change, Activity.RESULT_OK);
    }

    private String[] themes() {
        return pad.getResources().getStringArray(R.array.virtual_gamepad_default_theme_name_list);
    }

    private static void touch(View view, int action, float x, float y) {
        // A one-pointer event at view-local x, y, with the same down time and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A drag on an editor handle, in canvas pixels (the raw coordinates at scale 1). */
    private static void drag(View handle, float x, float y, float toX, float toY) {
        touch(handle, MotionEvent.ACTION_DOWN, x, y);
        // One move carries the whole distance, so each drag applies exactly one step.
        touch(handle, MotionEvent.ACTION_MOVE, toX, toY);
        touch(handle, MotionEvent.ACTION_UP, toX, toY);
    }

    private static VirtualGamepadHolder holder(Object activity) {
        // Both the pad and the editor keep their layout in a private virtualGamepadHolder field.
        return ReflectionHelpers.getField(activity, "virtualGamepadHolder");
    }

    private static Element element(Activity edit, String preview) {
        for (Element element : holder(edit).getVirtualGamepad().getControllableElementList()) {
            // An element is picked by its preview file name; an unknown name fails the case with
            // that name.
            if (element.preview.equals(preview)) {
                return element;
            }
        }
        throw new AssertionError(preview);
    }

    private static View drawerItem(Activity edit, Element element, int id) throws Exception {
        RecyclerView drawer = edit.findViewById(R.id.menu_edit_dialog_drawer);
        int position = holder(edit).getVirtualGamepad().getControllableElementList().indexOf(element);
        // Scrolls the row into view first, because a RecyclerView binds only rows it lays out and
        // findViewHolderForAdapterPosition returns null for the others.
        drawer.scrollToPosition(position);
        GamepadStart.settle();
        return drawer.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static ViewGroup.MarginLayoutParams frame(Activity edit) {
        // The bottom bar's layout params stand for the editor frame around the selected element;
        // its left margin is the element's x less FRAME.
        return (ViewGroup.MarginLayoutParams) edit.findViewById(R.id.menu_edit_dialog_element_editor_bottom).getLayoutParams();
    }

    private static void clickDialog(Activity activity, String tag, int button) throws Exception {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A dialog is found by the tag it was shown under, and its button is clicked through the
        // dialog's own view tree.
        dialog.getDialog().findViewById(button).performClick();
        GamepadStart.settle();
    }

    @Test
    public void changeListsThePreviewsAndTheTappedCentrePageBecomesThePadOfTheGame() throws Exception {
        VirtualGamepadChangeActivity change = open(R.id.menu_sub_change_button, VirtualGamepadChangeActivity.class);
        ViewPager pager = change.findViewById(R.id.menu_change_dialog_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
            assertNotNull(((ImageView) find(pager, titles.get(i) + change.getString(R.string.menu_setting_text_double_tab_to_select))).getDrawable());
        }
        assertEquals(Arrays.asList(themes()), titles);
        // The pager opens at the first theme, and that first page hides its left side frame.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, page(change, titles.get(0)).findViewById(R.id.menu_change_dialog_preview_frame_left).getVisibility());

        page(change, CONSOLE).performClick();                     // a side page scrolls to it
        // The console theme sits at index 5 of the theme list.
        assertEquals(5, pager.getCurrentItem());
        assertFalse(change.isFinishing());
        page(change, CONSOLE).performClick();
        // The chosen theme comes back as the themeName extra; the pad shows it and stores it as
        // the matching theme for its own package.
        assertEquals(CONSOLE, result(change, Activity.RESULT_OK).getStringExtra("themeName"));
        assertEquals(CONSOLE, padTheme());
        assertEquals(CONSOLE, SharedPreferencesUtil.getInstance().getGamepadMatchingTable(pad.getPackageName(), null));

        change = open(R.id.menu_sub_change_button, VirtualGamepadChangeActivity.class);
        // Back finishes with RESULT_CANCELED, and the pad keeps the theme it had.
        change.onBackPressed();
        result(change, Activity.RESULT_CANCELED);
        assertEquals(CONSOLE, padTheme());

        ShadowBuild.setManufacturer("samsung");                   // the remote app's page
        change = open(R.id.menu_sub_change_button, VirtualGamepadChangeActivity.class);
        View remote = change.findViewById(R.id.menu_change_dialog_remote_button);
        assertEquals(View.VISIBLE, remote.getVisibility());      // the Console page is the last one
        remote.performClick();
        // With no remote app installed, the button starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(change).getNextStartedActivity().getAction());
        ComponentName remoteApp = new ComponentName(DeviceInfoManager.REMOTE_APP_PACKAGE, "Main");
        // Registering a launcher activity under the remote app's package makes the next click
        // start that activity instead.
        shadowOf(change.getPackageManager()).addActivityIfNotPresent(remoteApp);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(change.getPackageManager()).addIntentFilterForActivity(remoteApp, main);
        remote.performClick();
        assertEquals(remoteApp, shadowOf(change).getNextStartedActivity().getComponent());

        // Util keeps theme folders under ROOT_PATH; the two checks below cover an empty layout
        // file and a missing root folder.
        File root = new File((String) ReflectionHelpers.getStaticField(Util.class, "ROOT_PATH"));
        File layout = new File(root, "Empty style/default/virtualGamepad.json");         // a layout left empty
        assertTrue(layout.getParentFile().mkdirs() && layout.createNewFile());
        // An empty layout file makes the builder return null instead of a layout.
        assertNull(VirtualGamepadBuilder.create(change, "Empty style", false).build());
        assertTrue(root.renameTo(new File(root.getPath() + ".moved")));                  // no theme folder at all
        // With the root folder renamed away, the theme list comes back empty rather than failing.
        assertTrue(Util.getThemeNameList(change).isEmpty());
    }

    @Test
    public void editShowsTheGuideFirstThenMovesResizesDisablesAndTheDrawerReaddsAndSwitchesOptions() throws Exception {
        choose(CONSOLE);
        VirtualGamepadEditActivity edit = open(R.id.menu_sub_edit_button, VirtualGamepadEditActivity.class);
        // The edit guide opens by itself when the editor starts.
        assertNotNull(edit.getFragmentManager().findFragmentByTag("editGuideDialog"));
        clickDialog(edit, "editGuideDialog", R.id.button_guide_dialog_close);
        assertNull(edit.getFragmentManager().findFragmentByTag("editGuideDialog"));
        View tab = edit.findViewById(R.id.menu_edit_dialog_drawer_open_check), drawer = edit.findViewById(R.id.menu_edit_dialog_drawer);
        int[] at = new int[2];
        drawer.getLocationOnScreen(at);
        // The screen is 720 px high, so a top at 720 means the drawer sits fully below it.
        assertEquals(720, at[1]);                                 // the drawer starts hidden below the screen
        touch(tab, MotionEvent.ACTION_DOWN, 0, 0);
        touch(tab, MotionEvent.ACTION_UP, 0, 0);                  // one tap on its tab shows it
        GamepadStart.settle();
        drawer.getLocationOnScreen(at);
        // Once shown, its top is exactly one drawer height above the bottom edge.
        assertEquals(720 - drawer.getHeight(), at[1]);

        Element dpad = element(edit, "fp_btn_edit_dpad.png");    // first in the drawer, selected
        // The frame follows the selected element: its left margin is the element's x less FRAME.
        assertEquals((int) dpad.x - FRAME, frame(edit).leftMargin);
        int x = (int) dpad.x, y = (int) dpad.y;
        // A (40, 20) drag on the mover moves dpad by exactly (40, 20), and the frame moves with
        // it.
        drag(edit.findViewById(R.id.menu_edit_dialog_element_editor_mover), 300, 300, 340, 320);
        assertEquals(x + 40, (int) dpad.x);
        assertEquals(y + 20, (int) dpad.y);
        assertEquals((int) dpad.x - FRAME, frame(edit).leftMargin);

        // Centre of dpad in canvas pixels; the resize drag starts 100 px to its right.
        float cx = (float) (dpad.x + dpad.getScaledWidth() / 2), cy = (float) (dpad.y + dpad.getScaledHeight() / 2);
        // The distance from the centre grows from 100 to 120 px, a factor of 1.2, which matches
        // the asserted scale.
        drag(edit.findViewById(R.id.menu_edit_dialog_element_editor_resizer_right_bottom), cx + 100, cy, cx + 120, cy);
        assertEquals(1.2, dpad.scale, 0.01);

        AnalogPad stick = (AnalogPad) element(edit, "fp_btn_edit_joystick_l.png");
        holder(edit).getViewList(stick).get(0).performClick();   // tapping an element selects it
        assertEquals((int) stick.x - FRAME, frame(edit).leftMargin);
        // For an analog pad the option changer turns on dynamic mode, and the row's checkbox
        // follows it.
        drawerItem(edit, stick, R.id.menu_edit_dialog_drawer_item_option_changer).performClick();
        assertTrue(stick.isDynamic);
        assertTrue(((CheckBox) drawerItem(edit, stick, R.id.menu_edit_dialog_drawer_item_option_check)).isChecked());
        View middle = edit.findViewById(R.id.menu_edit_dialog_element_editor_middle);
        // The editor's middle view shows for a dynamic stick, and its width follows the dynamic
        // area.
        assertEquals(View.VISIBLE, middle.getVisibility());
        cx = (float) (stick.x + stick.getScaledWidth() / 2);
        cy = (float) (stick.y + stick.getScaledHeight() / 2);
        // The area handle follows the same rule: going from 100 to 150 px off the centre gives an
        // area 1.5 times the stick's width.
        drag(edit.findViewById(R.id.menu_edit_dialog_element_editor_dynamic_position_area_right), cx + 100, cy, cx + 150, cy);
        assertEquals(stick.getScaledWidth() * 1.5, stick.dynamicPositionArea.getScaledWidth(), 2);
        assertEquals((int) stick.dynamicPositionArea.getScaledWidth(), middle.getLayoutParams().width);

        edit.findViewById(R.id.menu_edit_dialog_element_editor_enabler).performClick();   // X
        // Disabling hides the element's view and the editor, and the drawer row then offers an
        // adder.
        assertFalse(stick.enable);
        assertEquals(View.GONE, holder(edit).getViewList(stick).get(0).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.menu_edit_dialog_edit_area_editor_area).getVisibility());
        View adder = drawerItem(edit, stick, R.id.menu_edit_dialog_drawer_item_adder);
        assertEquals(View.VISIBLE, adder.getVisibility());
        // Re-adding shows the element again and reselects it, so the frame is back around it.
        adder.performClick();
        assertTrue(stick.enable);
        assertEquals(View.VISIBLE, holder(edit).getViewList(stick).get(0).getVisibility());
        assertEquals((int) stick.x - FRAME, frame(edit).leftMargin);

        Button l1 = (Button) element(edit, "fp_btn_edit_l1.png");
        boolean toggle = l1.isToggleEnabled;
        // For a button the same changer flips its toggle option.
        drawerItem(edit, l1, R.id.menu_edit_dialog_drawer_item_option_changer).performClick();
        assertEquals(!toggle, l1.isToggleEnabled);
    }

    @Test
    public void saveWritesTheLayoutAndItsPreviewThePadReloadsItAndChangeShowsIt() throws Exception {
        choose(CONSOLE);
        VirtualGamepadEditActivity edit = open(R.id.menu_sub_edit_button, VirtualGamepadEditActivity.class);
        drag(edit.findViewById(R.id.menu_edit_dialog_element_editor_mover), 300, 300, 340, 320);
        Element moved = element(edit, "fp_btn_edit_dpad.png");
        edit.findViewById(R.id.menu_edit_dialog_action_button_save).performClick();
        // Save finishes with needRefresh set to true, and the pad reloads the layout.
        assertTrue(result(edit, Activity.RESULT_OK).getBooleanExtra("needRefresh", false));

        File preview = new File(Util.getThemeEditedPreviewPath(CONSOLE), holder(pad).getVirtualGamepad().preview);
        // The saved preview image is written next to the edited theme and is 640 px wide.
        assertEquals(640, BitmapFactory.decodeStream(new FileInputStream(preview)).getWidth());
        // isDirty compares two elements; false means the pad's reloaded dpad matches the moved
        // one.
        assertFalse(moved.isDirty(holder(pad).getVirtualGamepad().buttonDigitalPad));   // the pad reloaded it
        VirtualGamepad saved = Util.getVirtualGamepad(CONSOLE);
        List<Element> edited = holder(edit).getVirtualGamepad().getControllableElementList();
        for (int i = 0; i < edited.size(); i++) {
            // Every saved element matches the edited element at the same list position.
            assertFalse(edited.get(i).isDirty(saved.getControllableElementList().get(i)));
        }

        VirtualGamepadChangeActivity change = open(R.id.menu_sub_change_button, VirtualGamepadChangeActivity.class);
        ImageView shown = (ImageView) find(change.getWindow().getDecorView(), CONSOLE + change.getString(R.string.menu_setting_text_double_tab_to_select));
        // The change screen now shows the saved preview: a pixel at its middle equals the same
        // pixel in the file.
        assertEquals(BitmapFactory.decodeStream(new FileInputStream(preview)).getPixel(320, 180), ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(320, 180));
    }

    @Test
    public void resetIsOnlyOfferedForAChangedLayoutAndAfterAskingReturnsToTheDefault() throws Exception {
        choose(CONSOLE);
        VirtualGamepadEditActivity edit = open(R.id.menu_sub_edit_button, VirtualGamepadEditActivity.class);
        View reset = edit.findViewById(R.id.menu_edit_dialog_action_button_reset);
        // Reset starts disabled, because the layout still equals its default.
        assertFalse(reset.isEnabled());
        double x = element(edit, "fp_btn_edit_dpad.png").x;
        drag(edit.findViewById(R.id.menu_edit_dialog_element_editor_mover), 300, 300, 340, 320);
        assertTrue(reset.isEnabled());

        reset.performClick();
        GamepadStart.settle();
        // Reset asks first; the positive answer puts the default layout back in the editor.
        clickDialog(edit, "resetDialog", R.id.alert_dialog_button_positive);
        assertEquals(x, element(edit, "fp_btn_edit_dpad.png").x, 0);
        assertFalse(reset.isEnabled());
        assertNull(edit.getFragmentManager().findFragmentByTag("resetDialog"));
        assertFalse(new File(Util.getThemeEditedPreviewPath(CONSOLE)).exists());   // nothing written until Save
    }

    @Test
    public void backAsksToSaveOrDropChangesAndWithoutChangesJustCloses() throws Exception {
        VirtualGamepadEditActivity edit = open(R.id.menu_sub_edit_button, VirtualGamepadEditActivity.class);
        edit.onBackPressed();
        // With no change, Back finishes at once with needRefresh set to false.
        assertFalse(result(edit, Activity.RESULT_OK).getBooleanExtra("needRefresh", true));

        edit = open(R.id.menu_sub_edit_button, VirtualGamepadEditActivity.class);
        drag(edit.findViewById(R.id.menu_edit_dialog_element_editor_mover), 300, 300, 340, 320);
        edit.onBackPressed();
        GamepadStart.settle();
        // With a change, Back opens the save question instead of finishing.
        assertFalse(edit.isFinishing());
        clickDialog(edit, "trySaveDialog", R.id.alert_dialog_button_negative);
        // The negative answer drops the changes: no refresh, and no preview is written.
        assertFalse(result(edit, Activity.RESULT_OK).getBooleanExtra("needRefresh", true));
        String theme = padTheme();
        assertFalse(new File(Util.getThemeEditedPreviewPath(theme)).exists());

        edit = open(R.id.menu_sub_edit_button, VirtualGamepadEditActivity.class);
        drag(edit.findViewById(R.id.menu_edit_dialog_element_editor_mover), 300, 300, 340, 320);
        edit.onBackPressed();
        GamepadStart.settle();
        clickDialog(edit, "trySaveDialog", R.id.alert_dialog_button_positive);
        // The positive answer saves, as the refresh flag and the written preview show.
        assertTrue(result(edit, Activity.RESULT_OK).getBooleanExtra("needRefresh", false));
        assertTrue(new File(Util.getThemeEditedPreviewPath(theme)).exists());
    }

    @Test
    public void movesAndResizesStayWithinTheScreenAndTheSizeLimits() throws Exception {
        choose(CONSOLE);
        VirtualGamepadEditActivity edit = open(R.id.menu_sub_edit_button, VirtualGamepadEditActivity.class);
        Element dpad = element(edit, "fp_btn_edit_dpad.png");   // 312 px square
        View mover = edit.findViewById(R.id.menu_edit_dialog_element_editor_mover);
        drag(mover, 0, 0, -5000, -5000);                         // at most half of it leaves the screen
        // Both x and y stop at -156, which is minus half of 312.
        assertEquals(-156, (int) dpad.x);
        assertEquals(-156, (int) dpad.y);
        drag(mover, 0, 0, 5000, 5000);
        // On the right and bottom the limit is the screen size, 1280 by 720, less the same half.
        assertEquals(1280 - 156, (int) dpad.x);
        assertEquals(720 - 156, (int) dpad.y);

        View corner = edit.findViewById(R.id.menu_edit_dialog_element_editor_resizer_left_top);
        drag(corner, 0, 0, -5000, 0);
        assertEquals(1.5, dpad.scale, 0.01);                     // the maximum scale
        float cx = (float) (dpad.x + dpad.getScaledWidth() / 2), cy = (float) (dpad.y + dpad.getScaledHeight() / 2);
        // Shrinking from 100 px to 1 px off the centre would give a factor of 0.01, which is held
        // at the minimum scale.
        drag(corner, cx + 100, cy, cx + 1, cy);
        assertEquals(0.5, dpad.scale, 0.01);                     // the minimum scale

        Element select = element(edit, "fp_btn_edit_select.png");   // 132 x 64 px
        holder(edit).getViewList(select).get(0).performClick();
        cx = (float) (select.x + select.getScaledWidth() / 2);
        cy = (float) (select.y + select.getScaledHeight() / 2);
        drag(corner, cx + 100, cy, cx + 1, cy);
        // Here the size limit wins over the scale limit: a 48 px floor on a 64 px height means a
        // scale of about 0.75, above the 0.5 minimum.
        assertEquals(48, select.getScaledHeight(), 1);            // the minimum size

        AnalogPad stick = (AnalogPad) element(edit, "fp_btn_edit_joystick_r.png");
        holder(edit).getViewList(stick).get(0).performClick();
        // Switches the right stick to dynamic mode so that its area can be resized.
        drawerItem(edit, stick, R.id.menu_edit_dialog_drawer_item_option_changer).performClick();
        cx = (float) (stick.x + stick.getScaledWidth() / 2);
        cy = (float) (stick.y + stick.getScaledHeight() / 2);
        View area = edit.findViewById(R.id.menu_edit_dialog_element_editor_dynamic_position_area_bottom);
        drag(area, cx, cy + 100, cx, cy + 5000);
        // A drag far below the stick is capped at twice the stick's width.
        assertEquals(stick.getScaledWidth() * 2, stick.dynamicPositionArea.getScaledWidth(), 2);
        drag(area, cx, cy + 100, cx, cy + 1);
        // Dragging to 1 px from the centre is held at half the stick's width.
        assertEquals(stick.getScaledWidth() * 0.5, stick.dynamicPositionArea.getScaledWidth(), 2);
        ReflectionHelpers.setStaticField(DisplayUtil.class, "HEIGHT_SCALE", 2f);   // a screen twice the canvas height
        drag(area, cx, 2 * (cy + 100), cx, 2 * (cy + 150));
        // The area was 0.5 of the stick's width, and 150 / 100 of that gives the asserted 0.75, so
        // the doubled touch y is scaled back to canvas pixels through HEIGHT_SCALE.
        assertEquals(stick.getScaledWidth() * 0.75, stick.dynamicPositionArea.getScaledWidth(), 2);
    }

    @Test
    public void onlyALayoutThatDiffersFromItsBaseCountsAsChanged() throws Exception {
        choose(CONSOLE);
        VirtualGamepadEditActivity edit = open(R.id.menu_sub_edit_button, VirtualGamepadEditActivity.class);
        View reset = edit.findViewById(R.id.menu_edit_dialog_action_button_reset);
        // R2's option changer flips its toggle option.
        View toggle = drawerItem(edit, element(edit, "fp_btn_edit_r2.png"), R.id.menu_edit_dialog_drawer_item_option_changer);
        toggle.performClick();
        assertTrue(reset.isEnabled());
        toggle.performClick();
        // The second flip restores the base value and reset turns off again, so a layout counts as
        // changed only when it differs from its base, not merely because it was touched.
        assertFalse(reset.isEnabled());
        edit.onBackPressed();                                     // nothing to save: no question
        assertFalse(result(edit, Activity.RESULT_OK).getBooleanExtra("needRefresh", true));
    }
}
