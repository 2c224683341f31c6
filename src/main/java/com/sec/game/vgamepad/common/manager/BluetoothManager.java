package com.sec.game.vgamepad.common.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.widget.Toast;

import com.sec.game.vgamepad.common.R;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;
import com.sec.game.vgamepad.common.util.Toaster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Bluetooth link between the console launcher and the phone gamepad, and the console's view of
 * the physical gamepads among its input devices. One instance serves the process, and it works
 * before setContext.
 *
 * The console listens on RFCOMM (startBluetoothService) and the phone connects (connectDevice), one
 * link at a time. Each message is one line, "type:field:...". Console to phone: "4:<theme>:<package>"
 * (changeGamepad) and "9::" (the launcher closed). Phone to console: "5:1" (the launcher to the
 * front), "6:<action>:<keyCode>:<repeatCount>" and "7:<stick>:<x>:<y>", injected as key and
 * joystick events (see EventInjector). Every callback runs on the main thread.
 */
public class BluetoothManager implements InputManager.InputDeviceListener {

    private static final String SERVICE_NAME = "SConsole";
    private static final UUID SERVICE_UUID = UUID.fromString("5f38e0cb-6b18-4a7e-aa83-d08f459c6425");
    private static final int SAMSUNG_VENDOR_ID = 0x04E8;
    private static final String LAUNCHER_ACTIVITY = "game.sec.com.launcher.LauncherActivity";

    public enum GAMEPADTYPE { TOUCH, SAMSUNGGAMEPAD, OTHERS }

    public interface InputDeviceListener {
        void onGamepadAdded(boolean isSamsungGamepad);

        void onGamepadRemoved();

        /** The phone gamepad's link came up (true) or ended (false). */
        void onSGamepadAdded(boolean connect);
    }

    public interface ActivityResultListener {
        /**
         * Called once after each connect attempt, with true when it connected and false when it
         * failed; the caller shows the device list with the error text on false.
         */
        void showBluetoothListDialog(boolean connected);

        void onSConsoleClosed();
    }

    public interface GamepadChangeListener {
        void changeGamepad(String packageName, String themeName);
    }

    public static BluetoothManager bluetoothManager = null;

    public BluetoothAdapter mBluetoothAdapter;

    private Context mContext;
    private InputManager mInputManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ArrayList<InputDeviceListener> mInputDeviceListeners = new ArrayList<InputDeviceListener>();
    // A removed device can no longer be asked whether it was a gamepad.
    private final HashSet<Integer> mGamepadIds = new HashSet<Integer>();
    private ActivityResultListener mActivityResultListener;
    private GamepadChangeListener mGamepadChangeListener;

    private boolean isServiceStarted;
    private boolean isDiscoverableRequested;
    private Thread mAcceptThread;
    private BluetoothServerSocket mServerSocket;
    private volatile Link mLink;

    /**
     * Lazy and unsynchronized, like the other managers.
     */
    public static BluetoothManager getInstance() {
        if (bluetoothManager == null) {
            bluetoothManager = new BluetoothManager();
        }

        return bluetoothManager;
    }

    private BluetoothManager() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Keeps the activity for toasts and starts, and registers once for input device changes.
     */
    public void setContext(Context context) {
        mContext = context;
        if (mInputManager == null) {
            mInputManager = (InputManager) context.getApplicationContext().getSystemService(Context.INPUT_SERVICE);
            mInputManager.registerInputDeviceListener(this, mHandler);
            for (int id : mInputManager.getInputDeviceIds()) {
                if (isGamepad(mInputManager.getInputDevice(id))) {
                    mGamepadIds.add(id);
                }
            }
        }
    }

    public void unregisterInputDeviceListener() {
        if (mInputManager != null) {
            mInputManager.unregisterInputDeviceListener(this);
            mInputManager = null;
        }
    }

    /**
     * Listeners form a stack: every listener hears every event, and removal takes the newest.
     */
    public void addOnInputDeviceListener(InputDeviceListener listener) {
        mInputDeviceListeners.add(listener);
    }

    public void removeOnInputDeviceListener() {
        if (!mInputDeviceListeners.isEmpty()) {
            mInputDeviceListeners.remove(mInputDeviceListeners.size() - 1);
        }
    }

    public void setOnActivityResult(ActivityResultListener listener) {
        mActivityResultListener = listener;
    }

    public void setOnGamepadChangeListener(GamepadChangeListener listener) {
        mGamepadChangeListener = listener;
    }

    /**
     * The physical gamepads only; the phone gamepad is told by isSGamepadConnected.
     */
    public GAMEPADTYPE getGamepadType() {
        GAMEPADTYPE type = GAMEPADTYPE.TOUCH;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (isGamepad(device)) {
                if (device.getVendorId() == SAMSUNG_VENDOR_ID) {
                    return GAMEPADTYPE.SAMSUNGGAMEPAD;
                }
                type = GAMEPADTYPE.OTHERS;
            }
        }
        return type;
    }

    public boolean isGamepadConnected() {
        return getGamepadType() != GAMEPADTYPE.TOUCH;
    }

    public boolean isSGamepadConnected() {
        return mLink != null;
    }

    private static boolean isGamepad(InputDevice device) {
        return device != null && !device.isVirtual()
                && (device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK));
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (isGamepad(device) && mGamepadIds.add(deviceId)) {
            showToast(R.string.MIDS_SCON_TPOP_GAMEPAD_CONNECTED_VIA_BLUETOOTH);
            for (InputDeviceListener listener : mInputDeviceListeners) {
                listener.onGamepadAdded(device.getVendorId() == SAMSUNG_VENDOR_ID);
            }
        }
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        if (mGamepadIds.remove(deviceId)) {
            for (InputDeviceListener listener : mInputDeviceListeners) {
                listener.onGamepadRemoved();
            }
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    /**
     * Setting the scan mode needs a system app; otherwise the user is asked once a run.
     */
    public void setBluetoothDiscoverable(boolean discoverable) {
        try {
            mBluetoothAdapter.setScanMode(discoverable ? BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
                    : BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        } catch (SecurityException e) {
            if (discoverable && !isDiscoverableRequested && mContext != null) {
                isDiscoverableRequested = true;
                mContext.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /**
     * Found devices arrive as BluetoothDevice.ACTION_FOUND broadcasts.
     */
    public void startDiscovery() {
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Listens for the other side's connection. Does nothing while the adapter is off (the STATE_ON
     * receivers call again) or while listening or linked.
     */
    public synchronized void startBluetoothService() {
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }
        isServiceStarted = true;
        if (mAcceptThread == null && mLink == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
    }

    public synchronized void stopBluetoothService() {
        isServiceStarted = false;
        stopAccept();
        closeLink();
    }

    /**
     * Connects to the console in the background. On success the address and name are stored as the
     * last paired device.
     */
    public synchronized void connectDevice(final String address) {
        closeLink();
        mBluetoothAdapter.cancelDiscovery();
        new Thread() {
            @Override
            public void run() {
                String name = address;
                BluetoothSocket socket = null;
                try {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    if (device.getName() != null) {
                        name = device.getName();
                    }
                    socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                    socket.connect();
                } catch (IOException | IllegalArgumentException e) {
                    closeQuietly(socket);
                    showToast(R.string.MIDS_SCON_TPOP_FAILED_TO_CONNECT_TO_PS, name);
                    reportConnection(false);
                    return;
                }
                SharedPreferencesUtil.getInstance().putLastPairedAddress(address);
                SharedPreferencesUtil.getInstance().putLastPairedDevice(name);
                synchronized (BluetoothManager.this) {
                    stopAccept();
                    startLink(socket);
                }
                showToast(R.string.connected_bluetooth);
                reportConnection(true);
            }
        }.start();
    }

    /**
     * Queues one message for the other side. Without a link it is dropped.
     */
    public void sendMessage(String message) {
        Link link = mLink;
        if (link != null) {
            link.messages.offer(message);
        }
    }

    private void stopAccept() {
        if (mAcceptThread != null) {
            // Closing alone does not always wake a thread blocked in accept().
            mAcceptThread.interrupt();
            mAcceptThread = null;
        }
        closeQuietly(mServerSocket);
        mServerSocket = null;
    }

    private void startLink(BluetoothSocket socket) {
        mLink = new Link(socket);
        mLink.start();
        notifySGamepadAdded(true);
    }

    private void closeLink() {
        if (mLink != null) {
            mLink.close();
            mLink = null;
            notifySGamepadAdded(false);
        }
    }

    /**
     * A link that ends by itself goes back to listening, unless the service was stopped.
     */
    private synchronized void onLinkLost(Link link) {
        if (mLink == link) {
            closeLink();
            showToast(R.string.unable_to_communicate);
            if (isServiceStarted) {
                startBluetoothService();
            }
        }
    }

    private void handleMessage(final String message) {
        final String[] fields = message.split(":", -1);
        switch (fields[0]) {
            case "4":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGamepadChangeListener.changeGamepad(fields[2], fields[1]);
                    }
                });
                break;
            case "5":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(new Intent().setClassName(mContext, LAUNCHER_ACTIVITY)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                });
                break;
            case "6":
                EventInjector.injectKey(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]),
                        Integer.parseInt(fields[3]), 0);
                break;
            case "7":
                EventInjector.injectStick(Integer.parseInt(fields[1]), Float.parseFloat(fields[2]),
                        Float.parseFloat(fields[3]), 0);
                break;
            case "9":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivityResultListener.onSConsoleClosed();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void reportConnection(final boolean connected) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mActivityResultListener.showBluetoothListDialog(connected);
            }
        });
    }

    private void notifySGamepadAdded(final boolean connect) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (InputDeviceListener listener : mInputDeviceListeners) {
                    listener.onSGamepadAdded(connect);
                }
            }
        });
    }

    private void showToast(final int resId, final Object... formatArgs) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toaster.makeText(mContext, mContext.getString(resId, formatArgs), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class AcceptThread extends Thread {
        @Override
        public void run() {
            try {
                BluetoothServerSocket serverSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
                synchronized (BluetoothManager.this) {
                    if (mAcceptThread != this) {
                        serverSocket.close();
                        return;
                    }
                    mServerSocket = serverSocket;
                }
                BluetoothSocket socket = serverSocket.accept();
                synchronized (BluetoothManager.this) {
                    if (mAcceptThread != this) {
                        socket.close();
                        return;
                    }
                    stopAccept();
                    startLink(socket);
                }
                showToast(R.string.MIDS_SCON_TPOP_S_GAMEPAD_CONNECTED_VIA_BLUETOOTH);
            } catch (IOException e) {
                // stopped, or the phone side linked by connectDevice instead
            }
        }
    }

    /**
     * One connection: a reader that handles each line and a writer that sends the queued messages,
     * so callers on the main thread never wait for the socket.
     */
    private class Link {
        private final BluetoothSocket socket;
        private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
        private final Thread reader;
        private final Thread writer;

        Link(BluetoothSocket socket) {
            this.socket = socket;
            reader = new Thread() {
                @Override
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(Link.this.socket.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = in.readLine()) != null) {
                            handleMessage(line);
                        }
                    } catch (IOException e) {
                        // closed, or the other side is gone
                    }
                    onLinkLost(Link.this);
                }
            };
            writer = new Thread() {
                @Override
                public void run() {
                    try {
                        OutputStream out = Link.this.socket.getOutputStream();
                        while (true) {
                            out.write((messages.take() + "\n").getBytes("UTF-8"));
                            out.flush();
                        }
                    } catch (IOException | InterruptedException e) {
                        // closed
                    }
                }
            };
        }

        void start() {
            reader.start();
            writer.start();
        }

        void close() {
            reader.interrupt();
            writer.interrupt();
            closeQuietly(socket);
        }
    }
}
