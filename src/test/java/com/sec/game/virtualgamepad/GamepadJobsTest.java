/*
 * Runs each gamepad job from a fresh launch: first-start UI, input reaching the console, a failed
 * connect and picking a device, console messages that switch the pad, incoming calls, menu
 * settings and updates. The console is the far end of the Robolectric Bluetooth socket. received()
 * reads lines the phone writes to the socket's output sink, and console() writes lines into its
 * input feeder and then settles so the phone's reader and main thread handle them. Dialogs are
 * looked up by fragment tag and count only while showing, and views are matched by visible text or
 * content description. tearDown stops the Bluetooth service and drops the BluetoothManager
 * singleton so the next test connects anew.
 */
package com.sec.game.virtualgamepad;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.effect.HapticEffect;
import com.sec.game.vgamepad.common.manager.BluetoothManager;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;
import com.sec.game.virtualgamepad.ui.VirtualGamepadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gamepad's jobs, each run from its start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GamepadStart.SCREEN, shadows = DeviceAssetList.class)
public class GamepadJobsTest {
    /**
     * The console's address; it is stored as last paired so that the pad connects to it at start.
     */
    private static final String CONSOLE = "00:11:22:33:44:55";
    private Activity activity;
    /**
     * Lines the phone sends to the console; set only by tests that link before launching.
     */
    private BufferedReader fromPhone;

    @After
    public void tearDown() {
        // Stopping first closes any link; nulling the static field then makes getInstance build a
        // new manager for the next test.
        BluetoothManager.getInstance().stopBluetoothService();
        BluetoothManager.bluetoothManager = null;
    }

    /** The console's end of the link: the host gives connectDevice this socket too. */
    private static BluetoothSocket link() throws IOException {
        // The random UUID does not pick the socket: calls return the same socket until the
        // shadow's static bluetoothSocket field is nulled, as tests do for a new link.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CONSOLE).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Starts the pad with the console stored, so that it connects. */
    private void startLinked() throws Exception {
        // The address must be stored before launch, or the pad shows the device list instead of
        // connecting, as in the first-start test.
        SharedPreferencesUtil.getInstance().putLastPairedAddress(CONSOLE);
        // The reader is attached before launch, and decodes UTF-8 to match the bytes console()
        // writes.
        fromPhone = new BufferedReader(new InputStreamReader(shadowOf(link()).getOutputStreamSink(), "UTF-8"));
        activity = GamepadStart.launch();
        // Connected with no loading dialog means launch has finished the connect.
        assertTrue(BluetoothManager.getInstance().isSGamepadConnected());
        assertNull(dialog(activity, "LoadingDialog"));
    }

    private String received() throws Exception {
        // The phone writes from another thread, so this polls up to 100 times at 10 ms, about one
        // second, before it gives up.
        for (int i = 0; i < 100 && !fromPhone.ready(); i++) {
            Thread.sleep(10);
        }
        // Returns one newline-ended message, or null if nothing came; tests use null to show that
        // nothing was sent.
        return fromPhone.ready() ? fromPhone.readLine() : null;
    }

    private void console(String message) throws Exception {
        PipedOutputStream toPhone = shadowOf(link()).getInputStreamFeeder();
        // The phone reads whole lines, so each message must end with a newline.
        toPhone.write((message + "\n").getBytes("UTF-8"));
        toPhone.flush();                                     // wakes the phone's reader
        // The pause lets the phone's reader thread take the line; the settle then runs what it
        // posted to the main thread.
        Thread.sleep(50);
        GamepadStart.settle();
    }

    private static View find(View view, String label) {
        // Depth-first, returning the first match. Visibility is checked on each view itself, and a
        // match needs either an equal content description or, for a TextView, equal text.
        if (view.getVisibility() == View.VISIBLE && (label.equals(view.getContentDescription() == null ? null : view.getContentDescription().toString())
                || view instanceof TextView && label.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(Activity activity, String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment without a dialog, or whose dialog was dismissed, counts as absent, so
        // asserting null means "not showing".
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static View find(DialogFragment dialog, String label) {
        return find(dialog.getDialog().getWindow().getDecorView(), label);
    }

    private static void click(View view) throws InterruptedException {
        GamepadStart.settle();   // past the dialogs' touch block
        view.performClick();
        // The second settle lets the click's effects, such as new dialogs or messages, land before
        // the asserts.
        GamepadStart.settle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void padOfTheCurrentThemeShowsWithTheButtonGuideOnFirstStart() throws Exception {
        activity = GamepadStart.launch();

        // Launch has copied the racing theme's images to its default image path.
        assertTrue(new File(Util.getThemeDefaultImagePath(VirtualGamepad.THEME_NAME_RACING_STYLE), "rp_steering_wheel.png").exists());
        ImageView a = (ImageView) find(activity, "A");
        assertEquals(102 * 2, a.getLayoutParams().width);   // the 640x360 design at density 2
        assertNotNull(a.getDrawable());
        assertNull(find(activity, "BACK"));                  // disabled in the basic theme
        // No console is stored, so the device list shows with its first prompt while the button
        // guide is open too.
        assertNotNull(find(dialog(activity, "bluetoothDialog"), "Select the device to connect to."));   // no console stored
        DialogFragment guide = dialog(activity, "buttonGuideDialog");
        click(find(guide, "Close"));
        assertNull(dialog(activity, "buttonGuideDialog"));
        // Closing the guide stores that it was shown.
        assertTrue(SharedPreferencesUtil.getInstance().getInitButtonGuideShown());
    }

    @Test
    public void buttonsPadsSticksAndTheWheelSendTheirEventsToTheConsoleWithHapticsWhileSwitchedOn() throws Exception {
        startLinked();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        View a = find(activity, "A");
        touch(a, MotionEvent.ACTION_DOWN, 5, 5);
        // The pattern is played on ACTION_DOWN, before any message, while haptics are on by
        // default.
        assertArrayEquals(HapticEffect.VIBE_COMMON_A.pattern, shadowOf(vibrator).getPattern());
        touch(a, MotionEvent.ACTION_UP, 5, 5);
        // 96 is KEYCODE_BUTTON_A; the second field goes from 0 on press to 1 on release.
        assertEquals("6:0:96:0", received());
        assertEquals("6:1:96:0", received());

        View dpad = find(activity, "D-padButton");
        // A touch at the D-pad's top centre reports 0.0 across and -1.0 down, and the release
        // reports centre, 0.0:0.0.
        touch(dpad, MotionEvent.ACTION_DOWN, dpad.getWidth() / 2f, 0);
        touch(dpad, MotionEvent.ACTION_UP, dpad.getWidth() / 2f, 0);
        assertEquals("7:0:0.0:-1.0", received());
        assertEquals("7:0:0.0:0.0", received());

        // This message switches the pad to Racing style, bringing the wheel and its guide dialog.
        console("4:Racing style:com.example.racer");
        assertNotNull(dialog(activity, "steeringGuideDialog"));
        View wheel = find(activity, "Steering wheelButton");
        // From the right edge's middle to the bottom centre: the wheel reports 1.0 on its first
        // axis, then 0.0 on release.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth(), wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_MOVE, wheel.getWidth() / 2f, wheel.getHeight());   // a quarter turn clockwise
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight());
        assertEquals("7:1:1.0:0.0", received());
        assertEquals("7:1:0.0:0.0", received());

        // The switch to RPG style brings the right stick.
        console("4:RPG style:com.example.rpg");
        View stick = find(activity, "Right stickButton");
        float centre = stick.getWidth() / 2f;
        touch(stick, MotionEvent.ACTION_DOWN, centre, centre);
        touch(stick, MotionEvent.ACTION_MOVE, centre + 50, centre);                        // the stick's full travel at density 2
        touch(stick, MotionEvent.ACTION_UP, centre + 50, centre);
        assertEquals("7:2:0.5:0.0", received());
        assertEquals("7:2:0.0:0.0", received());

        SharedPreferencesUtil.getInstance().setHapticEnabled(false);
        // Cancelling first means isVibrating can reflect only the next touch, which must not
        // vibrate while still sending its key.
        vibrator.cancel();
        touch(find(activity, "A"), MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals("6:0:96:0", received());
    }

    @Test
    public void aFailedConnectShowsTheListWithTheErrorAndAPickedDeviceConnects() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice(CONSOLE);
        shadowOf(paired).setName("Console");
        // The console is bonded and named, so the list shows it as "Console" with the Paired
        // label.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        SharedPreferencesUtil.getInstance().putLastPairedAddress(CONSOLE);
        // Closing the link before launch makes the stored console's connect fail.
        link().close();                                      // the host's way to fail a connect
        activity = GamepadStart.launch();

        DialogFragment list = dialog(activity, "bluetoothDialog");
        assertNotNull(find(list, "Unable to connect. Select a device to try again."));
        assertNull(dialog(activity, "LoadingDialog"));
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("Tablet");
        // An ACTION_FOUND broadcast adds the tablet to the open list.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        GamepadStart.settle();
        assertNotNull(find(list, "Tablet"));
        assertNotNull(find(list, "Paired"));
        RecyclerView devices = list.getDialog().findViewById(R.id.alert_dialog_bluetooth_add_list);
        // One holder bound to row 0 and then row 1 shows that binding hides the paired label
        // again; otherwise it would stay from the earlier bind.
        RecyclerView.ViewHolder row = devices.getAdapter().createViewHolder(devices, 0);
        devices.getAdapter().bindViewHolder(row, 0);
        devices.getAdapter().bindViewHolder(row, 1);              // the paired row, recycled for the found one
        assertEquals(View.GONE, row.itemView.findViewById(R.id.bluetooth_picker_item_paired).getVisibility());

        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);   // a new link
        // The name's parent is the clickable row; picking it closes the list and connects.
        click((View) find(list, "Console").getParent());
        assertNull(dialog(activity, "bluetoothDialog"));
        assertTrue(BluetoothManager.getInstance().isSGamepadConnected());
        assertNull(dialog(activity, "LoadingDialog"));
    }

    @Test
    public void consoleMessagesSwitchThePadAndReopenTheRemoteAppAndTheLauncherButtonSendsOrLists() throws Exception {
        ComponentName remote = new ComponentName(DeviceInfoManager.REMOTE_APP_PACKAGE, DeviceInfoManager.REMOTE_APP_PACKAGE + ".Main");
        // The remote app is registered as installed and launchable, so that message "9::" can
        // start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(remote);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(remote, main);
        SharedPreferencesUtil.getInstance().putLastPairedAddress(CONSOLE);
        fromPhone = new BufferedReader(new InputStreamReader(shadowOf(link()).getOutputStreamSink(), "UTF-8"));
        // Launched directly with the RemoteApp extra, not through GamepadStart, with the console
        // stored so it links.
        activity = Robolectric.buildActivity(VirtualGamepadActivity.class, new Intent().putExtra("RemoteApp", true)).setup().get();
        GamepadStart.settle();

        // Arcade style for this game gives the left stick and announces the change in a toast.
        console("4:Arcade style:com.example.fighter");
        assertNotNull(find(activity, "Left stickButton"));
        assertEquals("Changed to Arcade style for better control.", ShadowToast.getTextOfLatestToast());
        console("4:Basic style:com.example.other");
        ShadowToast.reset();
        // Back on the fighter, the left stick without a right stick shows the Arcade layout kept,
        // and no toast is shown because nothing switches.
        console("4:RPG style:com.example.fighter");                    // the game keeps its theme
        assertNotNull(find(activity, "Left stickButton"));
        assertNull(find(activity, "Right stickButton"));
        assertNull(ShadowToast.getLatestToast());

        // While connected, the launcher button sends "5:1" to the console.
        click(find(activity, "LauncherButton"));
        assertEquals("5:1", received());
        console("9::");
        assertEquals(DeviceInfoManager.REMOTE_APP_PACKAGE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // With Bluetooth stopped, the same button shows the device list instead.
        BluetoothManager.getInstance().stopBluetoothService();
        GamepadStart.settle();
        click(find(activity, "LauncherButton"));
        assertNotNull(dialog(activity, "bluetoothDialog"));
    }

    @Test
    public void anIncomingCallSendsBackAndBackAsksToCloseUnlessTheBackLockIsOn() throws Exception {
        startLinked();
        console("4:Racing style:com.example.racer");
        ShadowToast.reset();
        // A message naming the pad's own package brings no switch and no toast.
        console("4:Basic style:" + activity.getPackageName());          // the console's own launcher is no game
        assertNull(ShadowToast.getLatestToast());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // Idling lets the call-state listener run; with no game showing, nothing is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(received());                                        // so it gets no Back
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        console("4:Racing style:com.example.racer");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With a game running, a ringing call sends Back, key code 4, pressed and released.
        assertEquals("6:0:4:0", received());
        assertEquals("6:1:4:0", received());

        // Without the back lock, Back asks first, and Close in that dialog finishes the pad.
        activity.onBackPressed();
        GamepadStart.settle();
        click(find(dialog(activity, "closeAppDialog"), "Close"));
        assertTrue(activity.isFinishing());
        new Instrumentation().callActivityOnDestroy(activity);          // a closed pad hears no more calls
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // With the back lock on and a new link, a call still sends Back, but Back on the pad
        // neither asks nor finishes.
        SharedPreferencesUtil.getInstance().setRecentBackLocked(true);
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);   // a new link
        startLinked();
        console("4:Racing style:com.example.racer");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("6:0:4:0", received());
        assertEquals("6:1:4:0", received());
        activity.onBackPressed();
        GamepadStart.settle();
        assertNull(dialog(activity, "closeAppDialog"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuSettingsSwitchHapticsAndBackLockShowTheVersionAndUpdateAndOpenTheLicences() throws Exception {
        SharedPreferencesUtil.getInstance().putUpdateVersion("10150");   // the store has 1.01.50
        activity = GamepadStart.launch();
        click(find(activity, "MenuButton"));
        click(find(dialog(activity, "menuDialog"), "Settings"));
        DialogFragment settings = dialog(activity, "settingMenuDialog");
        assertNull(dialog(activity, "menuDialog"));
        // The installed version 1.01.49 is below the stored 1.01.50, so the dialog offers an
        // update.
        assertNotNull(find(settings, "Version 1.01.49"));
        assertNotNull(find(settings, "A new version is available."));
        click(find(settings, "Update"));
        // Update opens the store's product page for this package.
        assertEquals("samsungapps://ProductDetail/com.sec.game.sgamepad", shadowOf(activity).getNextStartedActivity().getDataString());

        // Each switch flips its stored preference: haptics from on to off, and the back lock from
        // off to on.
        click(settings.getDialog().findViewById(R.id.menu_setting_dialog_item_haptic_switch));
        assertFalse(SharedPreferencesUtil.getInstance().getHapticEnabled());
        click(settings.getDialog().findViewById(R.id.menu_setting_dialog_item_recent_back_switch));
        assertTrue(SharedPreferencesUtil.getInstance().getRecentBackLocked());
        settings.getDialog().onBackPressed();                // locked: back keeps the settings open
        GamepadStart.settle();
        assertNotNull(dialog(activity, "settingMenuDialog"));

        click(find(settings, "Open source licences"));
        // The licences open in the dialog tagged closeAppDialog, titled with their name.
        assertNotNull(find(dialog(activity, "closeAppDialog"), "Open source licences"));
    }

    @Test
    public void aRequiredUpdateBlocksTheStart() throws Exception {
        // A stored version of 20000 makes launch show the update dialog before the device list,
        // and Back on that dialog finishes the pad.
        SharedPreferencesUtil.getInstance().putUpdateVersion("20000");
        activity = GamepadStart.launch();
        DialogFragment update = dialog(activity, "closeAppDialog");
        assertNotNull(find(update, "Version 1.01.49"));
        assertNull(dialog(activity, "bluetoothDialog"));
        update.getDialog().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
