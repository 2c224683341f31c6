/*
 * Runs dual-screen mode end to end with the SDK's enabled property set. Each test records the
 * events injected on this device, restarts the application so the dual-screen feature is looked up
 * again, and drives launcher-side activities through a LauncherHost stack. switchOn and switchOff
 * wrap every test and reset the property, the feature singleton and the injector's static state
 * afterwards. The tests cover the launcher's first-start dialogs on the sub screen, a launched
 * game switching the pad, fold broadcasts moving the launcher and opening or finishing the pad,
 * and the settings' Wi-Fi request landing on the sub screen.
 */
package com.sec.game.virtualgamepad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.dualscreen.SDualScreen;
import com.samsung.android.sdk.dualscreen.SDualScreenActivity;
import com.samsung.android.sdk.dualscreen.SDualScreenActivity.DualScreen;
import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.ApplicationClass;
import com.sec.game.vgamepad.common.manager.DualScreenFeature;
import com.sec.game.vgamepad.common.manager.EventInjector;
import com.sec.game.virtualgamepad.ui.VirtualGamepadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import game.sec.com.launcher.LauncherHost;
import game.sec.com.launcher.SettingActivity;
import game.sec.com.launcher.VLauncherActivity;
import standin.InjectedEvents;
import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dual-screen mode, with the stand-in SDK's switch on in these tests alone: the pad on the main
 * screen injects into this device, the launcher runs on the sub screen. Both screens show at once,
 * so the pad stays resumed while the launcher is used.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = GamepadStart.SCREEN, shadows = DeviceAssetList.class)
public class DualScreenTest {

    /**
     * Events injected into this device since the test began; only the key test reads them, casting
     * each to KeyEvent.
     */
    private List<InputEvent> injected;
    /**
     * Stack of launcher-side activities, made fresh for each test and emptied top first in
     * switchOff.
     */
    private LauncherHost host;

    @Before
    public void switchOn() throws Exception {
        injected = InjectedEvents.record();
        // The property must be set before restartApplication, because the feature is read again in
        // onCreate; in the reverse order the feature would still be off.
        System.setProperty(SDualScreen.ENABLED_PROPERTY, "true");
        restartApplication();
        host = new LauncherHost();
    }

    @After
    public void switchOff() {
        // Activities are unwound from the top, each taken through pause, stop and destroy, so none
        // outlives the test.
        while (!host.activities.isEmpty()) {
            host.activities.pop().pause().stop().destroy();
        }
        // Clearing and then restarting makes the feature be read again with the switch off for
        // whatever runs next.
        System.clearProperty(SDualScreen.ENABLED_PROPERTY);
        restartApplication();
        EventInjector.setVirtualGamepadDeviceEnable(false);
    }

    /** Does again what the application does at its start, with the feature asked afresh. */
    private static void restartApplication() {
        // Nulling the cached instance makes DualScreenFeature read the property again on its next
        // use; otherwise the first answer would stay.
        ReflectionHelpers.setStaticField(DualScreenFeature.class, "instance", null);
        ((ApplicationClass) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** The pad's launcher button, and the launcher it starts, on the host. */
    private Activity openLauncher(Activity pad) throws Exception {
        // The click only records a start request on the pad; the launcher is then built from that
        // same intent so that its extras carry over.
        pad.findViewById(R.id.menu_main_launcher_button).performClick();
        Intent intent = shadowOf(pad).getNextStartedActivity();
        host.activities.push(Robolectric.buildActivity(VLauncherActivity.class, intent).setup());
        host.settle();
        return host.top();
    }

    @Test
    public void launcherButtonOpensTheLauncherOnTheSubScreenWithItsDialogsAndTabs() throws Exception {
        // The pad is launched first, because the launcher is only reached through the pad's
        // button.
        Activity launcher = openLauncher(GamepadStart.launch());

        assertEquals(DualScreen.SUB, new SDualScreenActivity(launcher).getScreen());
        // On first start the button guide shows; BACK closes it, OK on the monthly-games popup
        // leads to the "Get now" offer, and cancel closes that, leaving the tabs.
        assertTrue(host.texts().contains(launcher.getString(R.string.setting_button_guide)));
        host.step("BACK");
        assertTrue(host.texts().contains("New games arrive every month."));
        host.step("popup_btn_ok");
        assertTrue(host.texts().contains("Get now"));
        host.step("popup_btn_cancel");
        String screen = host.texts();
        for (String text : new String[]{"My Games", "Staff Picks", "Top Paid", "Top Free", "All", "Neon Racer", "2 games"}) {
            assertTrue(text, screen.contains(text));
        }
    }

    @Test
    public void launchedGameSwitchesThePadWhoseKeysAreInjectedHere() throws Exception {
        // A MAIN/LAUNCHER filter is what makes the package manager report the racer as launchable,
        // so My Games can list and start it.
        ComponentName game = new ComponentName("com.example.racer", "com.example.racer.Main");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(game, main);
        Activity pad = GamepadStart.launch();
        openLauncher(pad);
        // The same three steps as in the first test, clearing the first-start dialogs.
        host.step("BACK", "popup_btn_ok", "popup_btn_cancel");

        // My Games opens with the installed racer focused; the game comes up in front.
        host.topWindow().findFocus().performClick();
        GamepadStart.settle();
        assertEquals(game, shadowOf(host.top()).getNextStartedActivity().getComponent());
        // Starting the game switches the pad's theme, which is read straight from its field.
        assertEquals("Racing style", ReflectionHelpers.getField(pad, "currentThemeName"));

        ArrayList<View> buttons = new ArrayList<>();
        // The pad's buttons carry their label as content description, so button A is found by "A".
        pad.getWindow().getDecorView().findViewsWithText(buttons, "A", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        buttons.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        pad.onBackPressed();
        StringBuilder keys = new StringBuilder();
        for (InputEvent event : injected) {
            keys.append(((KeyEvent) event).getAction()).append(':').append(((KeyEvent) event).getKeyCode()).append(' ');
        }
        // In KeyEvent, action 0 is ACTION_DOWN and 1 is ACTION_UP, and 96 is KEYCODE_BUTTON_A and
        // 4 is KEYCODE_BACK: A is pressed and released, then Back is pressed and released, in that
        // order.
        assertEquals("0:96 1:96 0:4 1:4 ", keys.toString());
    }

    @Test
    public void unfoldingMovesTheLauncherAndOpensThePadFoldingBackClosesIt() throws Exception {
        // Built without a pad or start intent, the launcher begins on the main screen.
        host.activities.push(Robolectric.buildActivity(VLauncherActivity.class).setup());
        Activity launcher = host.top();
        SDualScreenActivity screen = new SDualScreenActivity(launcher);
        assertEquals(DualScreen.MAIN, screen.getScreen());

        // State 1 moves the launcher to the sub screen and starts the pad, with an extra that asks
        // for the main screen.
        fold(1);
        assertEquals(DualScreen.SUB, screen.getScreen());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VirtualGamepadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DualScreen.MAIN.name(), intent.getStringExtra(SDualScreenActivity.EXTRA_SCREEN));
        // The pad is built from that intent, so it gets the MAIN screen extra.
        Activity pad = Robolectric.buildActivity(VirtualGamepadActivity.class, intent).setup().get();

        // State 2 moves the launcher back and finishes the open pad.
        fold(2);
        assertEquals(DualScreen.MAIN, screen.getScreen());
        assertTrue(pad.isFinishing());
    }

    private void fold(int state) {
        host.app.sendBroadcast(new Intent("com.samsung.android.dualscreen.action.FOLDING_STATE_CHANGED")
                .putExtra("com.samsung.android.dualscreen.extra.FOLDING_STATE", state));
        // Idling the main looper for a second lets the receivers, and anything they post, run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void wifiSettingsOfTheSettingsNetworkPopupOpenOnTheSubScreen() throws Exception {
        // With the store server stopped, the notices list cannot load.
        StoreServer.stop();
        host.activities.push(Robolectric.buildActivity(SettingActivity.class).setup());
        // The Notices row; its list cannot be loaded, so the network popup shows.
        ((RecyclerView) host.top().findViewById(R.id.setting_recyclerview)).getChildAt(4).performClick();
        host.settle();
        host.step("popup_btn_cancel");

        // After the popup's cancel, the host has recorded the Wi-Fi settings request among starts
        // of other apps.
        Intent wifi = host.otherApps.get(0);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
        assertEquals(DualScreen.SUB.name(), wifi.getStringExtra(SDualScreenActivity.EXTRA_SCREEN));
    }
}
