package com.sec.game.virtualgamepad.eventinjector;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sec.game.vgamepad.common.manager.BluetoothManager;
import com.sec.game.virtualgamepad.ImageLoader;
import com.sec.game.virtualgamepad.VirtualGamepad;
import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.element.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import standin.Waits;

import static com.sec.game.vgamepad.common.manager.BluetoothManagerTest.ADDRESS;
import static com.sec.game.vgamepad.common.manager.BluetoothManagerTest.resultRecorder;
import static com.sec.game.vgamepad.common.manager.BluetoothManagerTest.sharedClientSocket;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ButtonEventInjectorTest {

    /** The A button of the basic theme, set up as VirtualGamepadBuilder does, on a phone linked to the console. */
    @Test
    public void aButtonPressSendsItsKeyToTheConsole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothManager.bluetoothManager = null;
        BluetoothManager manager = BluetoothManager.getInstance();
        manager.setContext(app);
        manager.setOnActivityResult(resultRecorder(new ArrayList<String>()));
        manager.connectDevice(ADDRESS);
        Waits.until(manager::isSGamepadConnected);

        ImageLoader.init(app);
        VirtualGamepad pad = VirtualGamepad.createDefault(VirtualGamepad.THEME_NAME_BASIC_STYLE, 1f);
        Button buttonA = pad.buttonList.get(0);
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        ButtonEventInjector injector = new ButtonEventInjector(new VirtualGamepadHolder(new FrameLayout(app), pad,
                new ArrayList<ButtonEventInjector>()), buttonA, view);
        injector.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        injector.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));

        BufferedReader console = new BufferedReader(new InputStreamReader(
                shadowOf(sharedClientSocket()).getOutputStreamSink(), StandardCharsets.UTF_8));
        assertEquals("6:0:96:0", console.readLine());
        assertEquals("6:1:96:0", console.readLine());
        manager.stopBluetoothService();
    }
}
