/*
 * Runs the launcher's jobs end to end under Robolectric through LauncherHost, which launches the
 * app, takes steps given as key names such as BACK or view id names such as popup_btn_ok, settles
 * the looper, and keeps the intents sent to other apps in otherApps. StoreServer answers the
 * catalog requests. Each test first sets SharedPreferencesUtil flags that decide which first-run
 * pages and popups appear. It may install games through the shadow package manager, then asserts
 * on visible texts, selected tabs, toasts, the cached catalog file and outgoing intents. A test
 * may replace NetworkManager.networkManager, and tearDown clears it. A phone link is simulated by
 * connecting a device to the launcher's Bluetooth server socket and reading what the launcher
 * writes to it.
 */
package game.sec.com.launcher;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.hardware.input.InputManager;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.manager.BluetoothManager;
import com.sec.game.vgamepad.common.manager.NetworkManager;
import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import game.sec.com.launcher.test.GameDataManager;
import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's jobs, each run from its start against the stand-in servers, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class LauncherActivityTest {

    /**
     * Package names of the two installable games; the catalog shows them as "Neon Racer" and
     * "Pixel Arcade", and the tests map between names and packages with that pairing.
     */
    private static final String RACER = "com.example.racer";
    private static final String ARCADE = "com.example.arcade";
    /**
     * Stored as the staff-pick popup already shown, so that popup is skipped once seenAll has run.
     */
    private static final String RACER_PICK = "http://launcher-api.example/images/staffpick_racer.png";

    private LauncherHost host;
    /**
     * The same singleton the app reads, so values written here before launch steer what the
     * launcher shows.
     */
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        host = new LauncherHost();
    }

    @After
    public void tearDown() {
        // Keeps a NetworkManager replaced by one test from carrying over into the next.
        NetworkManager.networkManager = null;
    }

    /** Past the welcome page, the notice and the staff-pick popup. */
    private LauncherHost seenAll() {
        prefs.putAppInit(true);
        prefs.putShowNoticePopup("17");
        prefs.putShowStaffPicksPopup(RACER_PICK);
        return host;
    }

    /** Installs a game with a launcher activity, as the store would. */
    private void install(String pkg) {
        // The installed package has no activities of its own; the next steps add them.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(host.app.getPackageManager()).installPackage(info);
        // A pkg.Main activity with a MAIN/LAUNCHER filter makes the game show up in
        // launcher-intent queries, the way an installed game would.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Hands a package broadcast to the manifest's receivers, as the system does. */
    private void packageBroadcast(String action, String pkg) throws Exception {
        // Uses the package: URI form that package broadcasts carry. Each matching receiver class
        // is built by reflection with its no-arg constructor and called directly, and settle lets
        // the resulting work finish.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        for (android.content.pm.ResolveInfo info : host.app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(host.app, intent);
        }
        host.settle();
    }

    private View view(int id) {
        // Searches the foreground activity only; dialog windows are reached through
        // host.topWindow() instead.
        return host.top().findViewById(id);
    }

    private boolean shows(String text) {
        return host.texts().contains(text);
    }

    private Intent lastOtherApp() {
        return host.otherApps.get(host.otherApps.size() - 1);
    }

    /** The phone gamepad app links to the console's Bluetooth service; what the console sends it can be read. */
    private BufferedReader linkPhone() throws Exception {
        // Reads the private server socket from the BluetoothManager singleton. The shadow's
        // deviceConnected returns the socket that the launcher side gets for that device.
        BluetoothServerSocket service = ReflectionHelpers.getField(BluetoothManager.getInstance(), "mServerSocket");
        BluetoothSocket socket = shadowOf(service).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC"));
        host.settle();
        // The socket's output sink holds what the launcher wrote, read as UTF-8 lines, so each
        // readLine returns one message.
        return new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink(), "UTF-8"));
    }

    /** A touch on the contents area along the given x positions (px), 10 ms apart: a tap, or a flick. */
    private void touch(float... xs) throws Exception {
        View pad = view(R.id.contents_area_gesture_detector);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is DOWN, the last is UP and any between are MOVE, all at y 240 with one
            // shared downTime. touch(380, 380) is a tap, and touch(900, 700, 500, 300) is a 600 px
            // leftward flick over 30 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 240, 0));
        }
        host.settle();
    }

    @Test
    public void firstRunWelcomePagesThenSkipOrBack() throws Exception {
        // On a first run, BACK on the welcome page closes the app, and appInit stays false, so the
        // next launch shows the welcome page again.
        host.launch().step("BACK");
        assertNull(host.top());
        assertFalse(prefs.getAppInit());

        host.launch();
        assertTrue(host.top() instanceof WelcomeActivity);
        // The hardware-gamepad page's search button sends the Bluetooth device-picker intent with
        // filter type 7 and makes the adapter connectable.
        host.step("welcome_page_hw_gamepad_btn", "welcome_hw_gamepad_page_search_button");
        assertEquals("android.bluetooth.devicepicker.action.LAUNCH", lastOtherApp().getAction());
        assertEquals(7, lastOtherApp().getIntExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 0));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, adapter.getScanMode());
        // The phone-gamepad page raises the scan mode to connectable and discoverable, and shows
        // its first step.
        host.step("BACK", "welcome_page_s_gamepad_btn");
        assertTrue(shows(host.app.getString(R.string.welcome_s_gamepad_page_step_1)));
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.getScanMode());

        // Skip shows a toast, records appInit, and moves on to LauncherActivity.
        host.step("welcome_page_skip_btn");
        assertEquals(host.app.getString(R.string.welcome_page_skip_message), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getAppInit());
        assertTrue(host.top() instanceof LauncherActivity);
    }

    @Test
    public void catalogIsCachedOpensOnStaffPicksAndUnreachableServerOffersRetryAndWifi() throws Exception {
        seenAll();
        // With the server down, the launch ends on the network-unable popup instead of the
        // catalog.
        StoreServer.stop();
        host.launch();
        assertTrue(shows(host.app.getString(R.string.popup_network_unable)));
        // Cancel on that popup opens the Wi-Fi settings.
        host.step("popup_btn_cancel");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, lastOtherApp().getAction());
        host.step("DPAD_RIGHT");
        tap(host.topWindow().findViewById(R.id.popup_btn_cancel));           // a finger's tap on it in focus: one click
        // Two Wi-Fi intents, one per cancel, so the focused tap fired only one click.
        assertEquals(2, host.otherApps.size());

        StoreServer.start();
        // With the server back, OK retries: the catalog is cached in INTROJSON and the launcher
        // opens on the staff-picks tab.
        host.step("popup_btn_ok");
        assertTrue(FileIOUtil.getInstance(host.app).existFile(FileIOUtil.INTROJSON));
        assertTrue(view(R.id.menu_area_tabs_tab_staffpicks).isSelected());
        assertTrue(shows("Neon Racer"));
    }

    /** A catalog without a free game (or without a paid one), or an empty body, is not valid: nothing is cached. */
    @Test
    public void invalidCatalogIsANetworkError() throws Exception {
        // This replacement calls the callback synchronously from doDownloadTask, so each download
        // attempt delivers its body at once.
        NetworkManager.networkManager = new NetworkManager() {
            private onPostExcuteCb cb;
            // Every game under "all" is marked paid, so the catalog has no free game.
            private String body = "{\"version_date\":\"1\",\"all\":{\"item\":[{\"pkg_name\":\"p\",\"game_name\":\"P\",\"free_yn\":\"N\"}]},"
                    + "\"staff_pick\":{\"item\":[{\"pkg_name\":\"p\",\"staff_pick_popup_yn\":\"N\"}]}}";

            @Override
            public void setOnPostExcuteCb(onPostExcuteCb cb) {
                this.cb = cb;
            }

            @Override
            public void doDownloadTask(String url) {
                try {
                    cb.onGetData(body);
                    body = "";                                   // the retry gets an empty body
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        };
        // The first body is rejected, so the popup appears and no cache file is written.
        seenAll().launch();
        assertTrue(shows(host.app.getString(R.string.popup_network_unable)));
        assertFalse(FileIOUtil.getInstance(host.app).existFile(FileIOUtil.INTROJSON));
        host.step("popup_btn_ok");
        // The retry gets the empty body and ends on the same popup.
        assertTrue(shows(host.app.getString(R.string.popup_network_unable)));
    }

    @Test
    public void tabsByShoulderKeysDpadAndTouchWithPagingFlicksAndIndicator() throws Exception {
        // R1 from the staff-picks tab selects top paid and shows the store background.
        seenAll().launch().step("BUTTON_R1");
        assertTrue(view(R.id.menu_area_tabs_tab_toppaid).isSelected());
        assertEquals(View.VISIBLE, view(R.id.background_area_store).getVisibility());
        // Three L1 presses from top paid reach My Games. With no games installed it shows its
        // empty view and the library background.
        host.step("BUTTON_L1", "BUTTON_L1", "BUTTON_L1");
        assertTrue(view(R.id.menu_area_tabs_tab_mygames).isSelected());
        assertEquals(View.VISIBLE, view(R.id.contents_area_nogame).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.background_area_library).getVisibility());

        // Five rights from the first tile of All reach the sixth; the texts read 6 and 6 games.
        host.step("menu_area_tabs_tab_all", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(view(R.id.menu_area_tabs_tab_all).isSelected());
        assertTrue(shows("6\n"));
        assertTrue(shows("6 games"));
        // A leftward flick there finds no further page and toasts no_more_games.
        touch(900, 700, 500, 300);
        assertEquals(host.app.getString(R.string.no_more_games), ShadowToast.getTextOfLatestToast());
        // A rightward flick returns to the start, and the indicator reads 1 again.
        touch(300, 500, 700, 900);
        assertTrue(shows("1\n"));
        // Left from the first tile leaves the list for the neighbouring top-free tab.
        host.step("DPAD_LEFT");
        assertTrue(view(R.id.menu_area_tabs_tab_topfree).isSelected());
        assertTrue(shows("3\n"));
        host.step("DPAD_UP", "DPAD_LEFT");
        assertTrue(view(R.id.menu_area_tabs_tab_toppaid).isSelected());
    }

    @Test
    public void launchingAGameStartsItAndMovesItToTheFront() throws Exception {
        // With both games installed, the launcher opens on My Games.
        install(RACER);
        install(ARCADE);
        seenAll().launch();
        assertTrue(view(R.id.menu_area_tabs_tab_mygames).isSelected());
        // first is the game listed second, the tile that one DPAD_RIGHT reaches from the starting
        // focus.
        String first = host.texts().indexOf("Neon Racer") < host.texts().indexOf("Pixel Arcade") ? "Pixel Arcade" : "Neon Racer";
        String pkg = first.equals("Neon Racer") ? RACER : ARCADE;

        // The phone is linked before the game starts, so the launcher's message about it is
        // captured.
        BufferedReader phone = linkPhone();
        host.step("DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(pkg, lastOtherApp().getComponent().getPackageName());
        // One line, colon-separated: 4, the game's pad style, and its package.
        assertEquals("4:" + (pkg.equals(RACER) ? "Racing" : "Arcade") + " style:" + pkg, phone.readLine());
        // After launching, the played game is listed ahead of the other one.
        assertTrue(host.texts().indexOf(first) < host.texts().indexOf(first.equals("Neon Racer") ? "Pixel Arcade" : "Neon Racer"));
    }

    @Test
    public void removingAGameDropsItAndCanUninstallIt() throws Exception {
        install(RACER);
        install(ARCADE);
        // DPAD_DOWN moves focus to the tile's remove control, which is fully opaque when focused.
        seenAll().launch().step("DPAD_DOWN");
        assertEquals(1f, view(R.id.contents_area_content_focus_bottom_remove).getAlpha(), 0);
        host.step("DPAD_CENTER");
        assertTrue(shows(host.app.getString(R.string.popup_uninstall)));
        // Ticking the uninstall box before OK asks the package manager to uninstall as well as
        // drop the game from the list.
        host.step("popup_check_uninstall", "popup_btn_ok");

        // Runs the queued uninstall callbacks. The single deleted package is whichever game held
        // focus, so the expected name is derived from it.
        shadowOf(host.app.getPackageManager()).doPendingUninstallCallbacks();
        String removed = shadowOf(host.app.getPackageManager()).getDeletedPackages().iterator().next();
        String name = removed.equals(RACER) ? "Neon Racer" : "Pixel Arcade";
        assertEquals(name + " removed.", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(name));
        // The list and the games database both drop to one game.
        assertTrue(shows("1 game"));
        DatabaseHandler db = DatabaseHandler.open(host.app);
        assertEquals(1, db.getInstallGameCount());
        db.close();
    }

    /** A finger's tap on a view. */
    private void tap(View view) throws Exception {
        // DOWN and UP at (5,5), 50 ms apart, sharing one downTime.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
    }

    @Test
    public void storeTileAndStaffPickOpenTheirStoreLinks() throws Exception {
        seenAll().launch();
        // After launch, focus starts on the staff-pick tile.
        View pick = host.topWindow().findFocus();
        for (int i = 0; i < 2; i++) {                            // the select key twice, quickly
            pick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            pick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        }
        host.settle();
        // Two quick select presses open the store link only once.
        assertEquals(1, host.otherApps.size());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.racer"), lastOtherApp().getData());
        host.step("BUTTON_R1");
        assertEquals(View.VISIBLE, view(R.id.contents_area_content_icon_image).getVisibility());   // a paid game's icon, over https
        // A tap at x 380 opens the tapped paid game's https store link and moves the indicator to
        // 2.
        touch(380, 380);
        assertEquals(Intent.ACTION_VIEW, lastOtherApp().getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.soccer"), lastOtherApp().getData());
        assertTrue(shows("2\n"));
        assertEquals(2, host.otherApps.size());

        // The activity's private game data is reached by reflection; editing its top-paid items
        // changes what later taps on that tab use.
        GameDataManager games = ReflectionHelpers.getField(host.top(), "gameDataManager");
        for (JsonIntroData.Items item : games.getStoreTopPaidGameList()) {
            item.store_type = "3";                               // a store without a store intent
        }
        touch(380, 380);
        assertEquals(2, host.otherApps.size());                  // nothing opens, and the launcher stays
        assertFalse(host.top().isFinishing());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Turned on here, so the next tap's market: link must not end the test with an exception
        // even though no activity takes it.
        shadowOf((Application) host.app).checkActivities(true);  // as on a device, a link no app takes fails
        for (JsonIntroData.Items item : games.getStoreTopPaidGameList()) {
            item.store_type = "0";
            // store_type 0 with a market: link for each item's package.
            item.store_link = "market://details?id=" + item.pkg_name;
        }
        touch(380, 380);
        // The last recorded intent carries the https store link for the same game.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.soccer"), lastOtherApp().getData());
    }

    @Test
    public void afterLoadingGuideWithAGamepadThenNoticeThenStaffPickEachOnce() throws Exception {
        // A connected gamepad input device, so the launch shows the button guide.
        shadowOf(host.app.getSystemService(InputManager.class)).addInputDevice(
                InputDeviceBuilder.newBuilder().setId(7).setName("pad").setSources(InputDevice.SOURCE_GAMEPAD).build());
        // Only appInit is set, so the notice and staff-pick popups have not been seen yet.
        prefs.putAppInit(true);
        host.launch();
        assertTrue(prefs.getButtonGuide());
        assertTrue(host.top().getFragmentManager().findFragmentByTag("ButtonGuideDialog").isVisible());
        // Closing the guide brings up the notice, and OK on it brings up the staff-pick popup.
        host.step("BACK");
        assertTrue(shows("New games arrive every month."));
        host.step("popup_btn_ok");
        assertTrue(shows(host.app.getString(R.string.popup_staffpicks_get_now)));
        host.step("popup_btn_ok");
        // OK on the staff-pick popup opens that game's store link.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.racer"), lastOtherApp().getData());

        host.top().finish();
        host.settle();
        // A relaunch shows none of the three again, because each was recorded as seen.
        host.launch();
        assertNull(host.top().getFragmentManager().findFragmentByTag("ButtonGuideDialog"));
        assertFalse(shows("New games arrive every month."));
        assertFalse(shows(host.app.getString(R.string.popup_staffpicks_get_now)));
    }

    @Test
    public void requiredUpdateShowsOnlyTheUpdateDialogAndBackCloses() throws Exception {
        // With this update version stored, launch shows only the update dialog and no notice, and
        // BACK closes the app.
        prefs.putUpdateVersion("20000");
        prefs.putAppInit(true);
        host.launch();
        assertTrue(host.top().getFragmentManager().findFragmentByTag("UpdateDialog").isVisible());
        assertFalse(shows("New games arrive every month."));
        host.step("BACK");
        assertNull(host.top());
    }

    @Test
    public void backOrBAsksToCloseXOpensSettingsLanguageChangeResetsFlagsAndCache() throws Exception {
        // BACK or B on the launcher asks before closing; cancel keeps it open, and OK closes it.
        seenAll().launch().step("BACK");
        assertTrue(shows(host.app.getString(R.string.popup_close_text)));
        host.step("popup_btn_cancel", "BUTTON_B");
        assertTrue(shows(host.app.getString(R.string.popup_close_text)));
        host.step("popup_btn_ok");
        assertNull(host.top());
        // X opens the settings; BACK returns to the launcher, and a second BACK opens the close
        // popup.
        host.launch().step("BUTTON_X");
        assertTrue(host.top() instanceof SettingActivity);
        host.step("BACK", "BACK", "popup_btn_ok");
        assertNull(host.top());

        // A stored last language that does not match the running one makes the next launch reset
        // the flags: the welcome page returns, the guide flag is cleared, the notice value goes
        // back to "0", and the cached catalog is deleted.
        prefs.putLastLanguage("xx");
        prefs.putButtonGuide(true);
        host.launch();
        assertTrue(host.top() instanceof WelcomeActivity);
        assertFalse(prefs.getButtonGuide());
        assertEquals("0", prefs.getShowNoticePopup());
        assertFalse(FileIOUtil.getInstance(host.app).existFile(FileIOUtil.INTROJSON));
    }

    @Test
    public void packageInstalledOrRemovedWhileShowingMyGamesRedrawsIt() throws Exception {
        seenAll().launch().step("BUTTON_L1");
        assertEquals(View.VISIBLE, view(R.id.contents_area_nogame).getVisibility());

        install(RACER);
        // The added broadcast makes the open My Games tab redraw with the new game, without any
        // tab change.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, RACER);
        assertTrue(shows("Neon Racer"));
        // The removed broadcast redraws the tab back to its empty view.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, RACER);
        assertEquals(View.VISIBLE, view(R.id.contents_area_nogame).getVisibility());
    }
}
