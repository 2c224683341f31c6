/*
 * Robolectric checks of BluetoothManager in three roles: as the console side that accepts a link,
 * as the phone side that connects, and as a watcher of attached gamepads. setUp clears the
 * singleton so each case gets a new manager bound to the test application, with injected events
 * recorded and the default adapter switched on. tearDown stops the service again. Listener calls
 * are logged as short strings into one list, and each case waits with Waits.until for the
 * manager's asynchronous work before it asserts.
 */
package com.sec.game.vgamepad.common.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.InjectedEvents;
import standin.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both ends of the link under Robolectric's Bluetooth shadows: a phone socket handed to the console's
 * server socket, and the one shared client socket that every connect of the phone side gets.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {

    /**
     * The remote address used for every fake connection; a successful connectDevice is expected to
     * save it as the last paired address.
     */
    public static final String ADDRESS = "AA:BB:CC:DD:EE:FF";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because listener callbacks append to it while the waiting test thread
     * reads its size.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private List<InputEvent> injected;
    private BluetoothManager manager;

    @Before
    public void setUp() {
        // Recording starts before the manager is built, so every event the manager injects during
        // the case lands in this list.
        injected = InjectedEvents.record();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Clearing the static instance makes getInstance build a new manager, so listeners and
        // sockets from an earlier case are dropped.
        BluetoothManager.bluetoothManager = null;
        manager = BluetoothManager.getInstance();
        manager.setContext(app);
    }

    @After
    public void tearDown() {
        // Undoes startBluetoothService or connectDevice, so the sockets of one case don't reach
        // the next.
        manager.stopBluetoothService();
    }

    @Test
    public void consoleInjectsTheKeysAndAxesThePhoneSends() throws Exception {
        manager.addOnInputDeviceListener(recorder(calls));

        manager.startBluetoothService();
        // The server socket is created asynchronously, so the case waits for the private field to
        // be set before using it.
        Waits.until(() -> ReflectionHelpers.getField(manager, "mServerSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(manager, "mServerSocket");
        // The shadow returns the socket that the console's accept receives; bytes fed into its
        // input stream are what the console reads.
        BluetoothSocket phone = shadowOf(server).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        // Two newline-ended messages; the wait below expects one injected event for each of them.
        shadowOf(phone).getInputStreamFeeder().write("6:0:103:0\n7:1:0.5:-0.25\n".getBytes(StandardCharsets.UTF_8));
        Waits.until(() -> injected.size() == 2);

        KeyEvent key = (KeyEvent) injected.get(0);
        assertEquals(KeyEvent.ACTION_DOWN, key.getAction());
        assertEquals(KeyEvent.KEYCODE_BUTTON_R1, key.getKeyCode());
        MotionEvent stick = (MotionEvent) injected.get(1);
        assertEquals(0.5f, stick.getAxisValue(MotionEvent.AXIS_X), 0f);
        assertEquals(-0.25f, stick.getAxisValue(MotionEvent.AXIS_Y), 0f);
        // The accepted link counts as a phone pad and is reported exactly once, through
        // onSGamepadAdded(true).
        assertTrue(manager.isSGamepadConnected());
        assertEquals(Collections.singletonList("phone true"), calls);
    }

    @Test
    public void consoleMessagesReachThePhoneListeners() throws Exception {
        manager.setOnActivityResult(resultRecorder(calls));
        manager.setOnGamepadChangeListener((packageName, themeName) -> calls.add(packageName + " " + themeName));
        // connectDevice reports its outcome through showBluetoothListDialog; the wait expects only
        // that call before any data is fed.
        manager.connectDevice(ADDRESS);
        Waits.until(() -> calls.size() == 1);

        // connectDevice used the shared client socket, so bytes fed here are what the phone side
        // reads; the asserted calls show the first message reaching the gamepad-change listener
        // and the second reaching onSConsoleClosed.
        shadowOf(sharedClientSocket()).getInputStreamFeeder().write("4:Racing style:com.foo.game\n9::\n".getBytes(StandardCharsets.UTF_8));
        Waits.until(() -> calls.size() == 3);

        assertEquals(Arrays.asList("connected true", "com.foo.game Racing style", "closed"), calls);
        // A successful connect saves the address as the last paired one.
        assertEquals(ADDRESS, SharedPreferencesUtil.getInstance().getLastPairedAddress());
    }

    @Test
    public void aFailedConnectReportsFalseOnce() throws Exception {
        manager.setOnActivityResult(resultRecorder(calls));
        // A closed socket refuses to connect.
        sharedClientSocket().close();

        // The shared socket was closed above, so this connect fails.
        manager.connectDevice(ADDRESS);
        Waits.until(() -> !calls.isEmpty());
        // Waits a little longer and then runs the posted work, so a second report, had there been
        // one, would be in calls before the one-element check.
        Thread.sleep(200);
        Waits.until(() -> true); // runs whatever else was posted

        assertEquals(Collections.singletonList("connected false"), calls);
        assertFalse(manager.isSGamepadConnected());
        // The failure is also shown as a toast that names the address.
        assertEquals("Failed to connect to " + ADDRESS + ".", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gamepadsAddedAndRemovedReachTheNewestListenersLeft() throws Exception {
        List<String> welcome = new ArrayList<>();
        manager.addOnInputDeviceListener(recorder(calls));
        manager.addOnInputDeviceListener(recorder(welcome));
        // removeOnInputDeviceListener takes no argument; welcome staying empty while calls gets
        // events shows that the newest listener was the one removed.
        manager.removeOnInputDeviceListener();

        // The framework reports changes as id and generation pairs; its removal scan skips index 0,
        // which a virtual device fills here.
        InputManager inputManager = app.getSystemService(InputManager.class);
        // With device -1 placed first, device 7 lands at index 1, where the removal scan looks.
        shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(-1).build());
        // Announces devices -1 and 7 as flat id and generation pairs.
        devicesChanged(-1, 0, 7, 0);
        // A gamepad and joystick source with this vendor id makes the manager report a Samsung
        // pad, as the getGamepadType check below confirms.
        shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setVendorId(0x04E8)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        Waits.until(() -> calls.size() == 1);
        assertEquals(BluetoothManager.GAMEPADTYPE.SAMSUNGGAMEPAD, manager.getGamepadType());

        // Listing only -1 drops device 7; the manager reports it removed and falls back to the
        // TOUCH type.
        devicesChanged(-1, 0);
        Waits.until(() -> calls.size() == 2);
        assertEquals(BluetoothManager.GAMEPADTYPE.TOUCH, manager.getGamepadType());
        assertEquals(Arrays.asList("added true", "removed"), calls);
        assertTrue(welcome.isEmpty());
    }

    /** The one client socket that Robolectric hands to every connect. */
    public static BluetoothSocket sharedClientSocket() throws Exception {
        // The UUID can be random, because this device gives back the same socket for any UUID.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /**
     * Logs each ActivityResultListener callback as a string, so a case can compare the whole order
     * of calls at once.
     */
    public static BluetoothManager.ActivityResultListener resultRecorder(final List<String> calls) {
        return new BluetoothManager.ActivityResultListener() {
            @Override
            public void showBluetoothListDialog(boolean connected) {
                calls.add("connected " + connected);
            }

            @Override
            public void onSConsoleClosed() {
                calls.add("closed");
            }
        };
    }

    /**
     * The same for InputDeviceListener, with the flag of each add logged.
     */
    private static BluetoothManager.InputDeviceListener recorder(final List<String> calls) {
        return new BluetoothManager.InputDeviceListener() {
            @Override
            public void onGamepadAdded(boolean isSamsungGamepad) {
                calls.add("added " + isSamsungGamepad);
            }

            @Override
            public void onGamepadRemoved() {
                calls.add("removed");
            }

            @Override
            public void onSGamepadAdded(boolean connect) {
                calls.add("phone " + connect);
            }
        };
    }

    /**
     * Calls InputManagerGlobal's non-public onInputDevicesChanged by reflection with a flat array,
     * e.g. (-1, 0, 7, 0) for devices -1 and 7 at generation 0.
     */
    private static void devicesChanged(int... idGenerationPairs) {
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "onInputDevicesChanged",
                ClassParameter.from(int[].class, idGenerationPairs));
    }
}
