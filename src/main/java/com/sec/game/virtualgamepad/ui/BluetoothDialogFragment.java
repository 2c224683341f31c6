/*
 * Lists the adapter's bonded devices, then registers a receiver that adds each device a scan
 * reports and switches the scan button, spinner and not-found text as discovery starts and
 * finishes. The name and address lists run in parallel: a row's position indexes both, and
 * addDevice keeps the addresses unique. Tapping a row cancels discovery, shows the loading circle,
 * has BluetoothManager start its service and connect to that address, and closes the dialog at
 * once. The receiver registered in initDialog is unregistered in onDestroyView, which also stops
 * any scan.
 */
package com.sec.game.virtualgamepad.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.manager.BluetoothManager;

import game.sec.com.launcher.data.BluetoothDeviceAdapter;
import game.sec.com.launcher.ui.Loading;

import java.util.ArrayList;

/**
 * The device list: paired devices first, then the ones a scan finds. Picking one connects to it.
 */
public class BluetoothDialogFragment extends BaseDialogFragment {

    /**
     * Argument key that initDialog reads to choose between the normal sub-title and the
     * connection-failed one.
     */
    private static final String ARGUMENT_KEY_CONNECTION_ERROR = "connectionError";

    /**
     * Names handed to the list adapter; the entry at index i belongs to the address at index i in
     * deviceAddressList.
     */
    private final ArrayList<String> deviceNameList = new ArrayList<>();
    /**
     * Addresses, used both to drop duplicates and to connect to the tapped row.
     */
    private final ArrayList<String> deviceAddressList = new ArrayList<>();
    private BluetoothDeviceAdapter deviceAdapter;
    private BluetoothAdapter bluetoothAdapter;
    private Button scanButton;
    private View scanningImage;
    private View notFoundText;

    /**
     * With true the sub-title says that the last connection failed.
     */
    public void setConnectionErrorMessage(boolean connectionError) {
        getArguments().putBoolean(ARGUMENT_KEY_CONNECTION_ERROR, connectionError);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_bluetooth_dialog;
    }

    @Override
    protected int getDimAmountId() {
        return R.dimen.alert_dialog_dim_amount;
    }

    @Override
    protected View getPlatformView() {
        return rootView.findViewById(R.id.bluetooth_dialog_body);
    }

    @Override
    protected void initDialog() {
        // The base wiring runs first; it needs rootView and blocks touches while the dialog opens.
        super.initDialog();
        ((TextView) rootView.findViewById(R.id.alert_dialog_content_area_sub_title)).setText(
                getArguments().getBoolean(ARGUMENT_KEY_CONNECTION_ERROR) ? R.string.bluetooth_dialog_not_connect
                        : R.string.bluetooth_dialog_subtitle);

        bluetoothAdapter = BluetoothManager.getInstance().mBluetoothAdapter;
        // Bonded devices are added before deviceAdapter exists, so addDevice sends no insert
        // notifications for them.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        // The adapter counts the entries it is given as the paired ones.
        deviceAdapter = new BluetoothDeviceAdapter(getActivity(), deviceNameList, new BluetoothDeviceAdapter.onClickListener() {
            @Override
            public void onClickListener(int position) {
                // The position also indexes the address list, because addDevice always appends to
                // both lists together.
                connect(deviceAddressList.get(position));
            }
        });
        RecyclerView deviceListView = (RecyclerView) rootView.findViewById(R.id.alert_dialog_bluetooth_add_list);
        deviceListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceListView.setAdapter(deviceAdapter);

        scanningImage = rootView.findViewById(R.id.alert_dialog_bluetooth_scanning_image);
        notFoundText = rootView.findViewById(R.id.alert_dialog_bluetooth_not_found);
        scanButton = (Button) rootView.findViewById(R.id.alert_dialog_bluetooth_scan_btn);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles the scan; its text changes only when the discovery broadcasts
                // arrive, not on this click.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                } else {
                    bluetoothAdapter.startDiscovery();
                }
            }
        });
        rootView.findViewById(R.id.alert_dialog_button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before discovery starts, so the started, found and finished broadcasts of the
        // first scan reach the receiver.
        getActivity().registerReceiver(discoveryReceiver, filter);
        // startDiscovery returns whether the scan began, so the views show scanning at once, or
        // show the scan state and the not-found check when it could not start.
        showScanning(bluetoothAdapter.startDiscovery());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initDialog, so a dismissed dialog leaves no receiver on
        // the activity.
        getActivity().unregisterReceiver(discoveryReceiver);
        bluetoothAdapter.cancelDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // A device found again, or one that is already paired, is listed only once; a device with
        // no name is shown by its address.
        if (!deviceAddressList.contains(device.getAddress())) {
            deviceAddressList.add(device.getAddress());
            deviceNameList.add(device.getName() != null ? device.getName() : device.getAddress());
            if (deviceAdapter != null) {
                // Only devices added after the adapter was built reach this; the new row is always
                // the last one.
                deviceAdapter.notifyItemInserted(deviceNameList.size() - 1);
            }
        }
    }

    private void showScanning(boolean scanning) {
        scanButton.setText(scanning ? R.string.bluetooth_dialog_button_stop : R.string.bluetooth_dialog_button_scan);
        scanningImage.setVisibility(scanning ? View.VISIBLE : View.INVISIBLE);
        if (scanning) {
            scanningImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotation));
        } else {
            scanningImage.clearAnimation();
        }
        // The not-found text shows only when no scan runs and the list, paired devices included,
        // is empty; for example, a finished scan with two paired devices keeps it hidden.
        notFoundText.setVisibility(!scanning && deviceNameList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void connect(String address) {
        bluetoothAdapter.cancelDiscovery();
        Loading.getInstance().loadingCircleOn(getActivity());
        BluetoothManager bluetoothManager = BluetoothManager.getInstance();
        bluetoothManager.startBluetoothService();
        bluetoothManager.connectDevice(address);
        // Closes without the closing delay, because the connect request has already been handed to
        // BluetoothManager.
        forceCloseDialog();
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else {
                // Any action other than found is one of the two discovery actions in the filter,
                // so this reads as started or finished.
                showScanning(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action));
            }
        }
    };
}
