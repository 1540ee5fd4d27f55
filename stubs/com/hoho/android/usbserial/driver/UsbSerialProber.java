// Stand-in for the usb-serial-for-android library (com.hoho.android.usbserial), which no registry
// here serves. Every attached device is offered as one CDC-ACM style serial port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    /**
     * Never null here; the library's prober returns null for a device that no driver matches.
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        return new CdcAcmSerialDriver(device);
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            result.add(probeDevice(device));
        }
        return result;
    }
}
