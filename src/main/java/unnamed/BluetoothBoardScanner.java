package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talviro.chess.eboard.EBoardType;

import java.util.ArrayList;

/**
 * Runs a Bluetooth LE scan for e-boards and reports found devices through the dialog and listener.
 */
public final class BluetoothBoardScanner implements BluetoothScanner {

    public BluetoothAdapter adapter;
    public Handler handler;
    public TextView statusView;
    public boolean scanning;

    public ScanDialog dialog;
    public EBoardType boardType;

    public Activity activity;
    public ArrayList devices;
    public EboardController display;

    public ScanListener listener;
    public final DeviceScanCallback scanCallback;

    {
        // Created in an instance initializer so the same callback instance exists for every
        // constructor and is passed to startLeScan.
        this.scanCallback = new DeviceScanCallback(this);
    }

    public void startScan(ScanDialog scanDialog) {
        // The status text is made visible only while no devices have been found yet.
        if (devices.isEmpty()) {
            statusView.setVisibility(View.VISIBLE);
        }
        // This task is scheduled for 10000 ms (10 s) after the scan starts.
        handler.postDelayed(new MultiTaskRunnable(this, scanDialog, (byte) 2), 10000L);
        scanning = true;
        adapter.startLeScan(scanCallback);
    }

    @Override
    public void dismiss() {
        ScanDialog scanDialog = dialog;
        // With no dialog set, dismissing does nothing.
        if (scanDialog != null) {
            scanDialog.dismiss();
        }
    }
}
