/*
 * Handles a USB-attach intent: when a device comes with it, logs its vendor and product IDs and
 * asks EboardController to request USB permission if the app lacks it.
 */
package com.talviro.pgnviewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import unnamed.EboardController;

public class UsbEventReceiverActivity extends Activity {
    @Override
    public final void onResume() {
        UsbDevice dev;
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                UsbManager usbm = (UsbManager) getSystemService("usb");
                dev = (UsbDevice) intent.getParcelableExtra("device");
                if (dev != null) {
                    Log.i("UsbEventReceiverActivity", "USB device attached: venderId=" + dev.getVendorId() + ", productId=" + dev.getProductId());
                    if (!usbm.hasPermission(dev)) {
                        EboardController.requestUsbPermission(this, usbm, dev);
                    }
                }
            }
        }
        // The activity always closes here, whatever the intent carried.
        finish();
    }
}
