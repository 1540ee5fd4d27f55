/*
 * Shows a dialog listing Bluetooth LE devices found during a scan and passes the one the user taps
 * to the eboard controller. show builds a status title view, a list adapter over the shared
 * devices list and the dialog, then calls startScan. startScan starts the LE scan and posts a
 * runnable to run ten seconds later. The scanning flag records whether a scan is running, so a
 * selection stops the scan before connecting. scanCallback is created in an instance initializer
 * and receives this scanner.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talviro.chess.eboard.EBoardType;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;

import android.bluetooth.BluetoothDevice;
import android.widget.ArrayAdapter;
import com.talviro.pgnviewer.R;

public final class BluetoothBoardScanner {

    public BluetoothAdapter adapter;
    public Handler handler;
    public TextView statusView;
    public boolean scanning;

    public AlertDialog dialog;
    public EBoardType boardType;

    public Activity activity;
    public ArrayList devices;
    public EboardController display;

    public ArrayAdapter listener;
    /**
     * The same callback instance goes to both startLeScan and stopLeScan.
     */
    public final DeviceScanCallback scanCallback;

    {
        this.scanCallback = new DeviceScanCallback(this);
    }

    public void startScan(AlertDialog scanDialog) {
        // The status title is made visible only while no device has been found.
        if (devices.isEmpty()) {
            statusView.setVisibility(View.VISIBLE);
        }
        // 10000 ms is ten seconds; the runnable, in mode 2, receives this scanner and the dialog.
        handler.postDelayed(new MultiTaskRunnable(this, scanDialog, (byte) 2), 10000L);
        scanning = true;
        adapter.startLeScan(scanCallback);
    }

    public void dismiss() {
        AlertDialog scanDialog = dialog;
        if (scanDialog != null) {
            scanDialog.dismiss();
        }
    }

    public BluetoothBoardScanner(Activity activity, EboardController display, BluetoothAdapter adapter, EBoardType boardType) {
        this.activity = activity;
        this.display = display;
        this.adapter = adapter;
        this.boardType = boardType;
        // Delayed scan work is posted to the controller's handler rather than a new one.
        this.handler = display.handler;
        this.devices = new ArrayList();
    }

    /**
     * The scan dialog: found boards are listed by name; picking one connects it.
     */
    public void show() {
        statusView = new TextView(activity);
        statusView.setText(R.string.scan);
        // The adapter is backed by the devices list itself, and each row shows the device name and
        // address on two lines.
        listener = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, devices) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                BluetoothDevice device = (BluetoothDevice) devices.get(position);
                view.setText(device.getName() + "\n" + device.getAddress());
                return view;
            }
        };
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.scan)
                .setCustomTitle(statusView)
                .setAdapter(listener, (d, which) -> {
                    // The scan is stopped before connecting, and only if it is still running.
                    if (scanning) {
                        scanning = false;
                        adapter.stopLeScan(scanCallback);
                    }
                    display.connectAddress((BluetoothDevice) devices.get(which));
                })
                .setPositiveButton(R.string.scan, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // The dialog is already on screen when the scan starts.
        startScan(dialog);
    }
}
