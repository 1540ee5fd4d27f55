// Stand-in for the usb-serial-for-android library (com.hoho.android.usbserial), which no registry
// here serves. A plain CDC-ACM style driver: it claims the device's interfaces, uses the first bulk
// IN/OUT endpoints for data and sends SET_LINE_CODING for the serial parameters. Writes are bulk OUT
// transfers; reads go through one UsbRequest on the IN endpoint (as the real library's do). A request
// here completes only once its whole length has arrived (no short packets), so each asks for one
// byte and a frame shorter than a packet is not held back; close() ends a read waiting on it.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new CdcAcmSerialPort();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    class CdcAcmSerialPort implements UsbSerialPort {
        private UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private UsbRequest readRequest;

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            // Unlike the library's open, a second call on an open port is not refused with an
            // IOException; the endpoints and control interface found before are kept.
            if (connection == null) {
                throw new IOException("no connection");
            }
            this.connection = connection;
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (!connection.claimInterface(usbInterface, true)) {
                    throw new IOException("could not claim interface " + i);
                }
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                    controlInterface = usbInterface;
                }
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN && readEndpoint == null) {
                        readEndpoint = endpoint;
                    } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT && writeEndpoint == null) {
                        writeEndpoint = endpoint;
                    }
                }
            }
            if (readEndpoint == null || writeEndpoint == null) {
                throw new IOException("no bulk endpoints");
            }
            readRequest = new UsbRequest();
            readRequest.initialize(connection, readEndpoint);
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("already closed");
            }
            if (readRequest != null) {
                readRequest.close();
                readRequest = null;
            }
            connection.close();
            connection = null;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            UsbDeviceConnection open = connection;
            UsbRequest request = readRequest;
            if (open == null || request == null) {
                throw new IOException("not open");
            }
            ByteBuffer buffer = ByteBuffer.wrap(dest);
            // timeoutMillis is ignored here, so the call waits until one byte arrives or close()
            // ends it, whereas the library's read returns 0 once a nonzero timeout passes.
            if (!request.queue(buffer, 1) || open.requestWait() != request) {
                throw new IOException("read failed");
            }
            return buffer.position();
        }

        @Override
        public void write(byte[] src, int timeoutMillis) throws IOException {
            if (connection == null) {
                throw new IOException("not open");
            }
            int n = connection.bulkTransfer(writeEndpoint, src, src.length, timeoutMillis);
            if (n < 0) {
                throw new IOException("write failed");
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (connection == null) {
                throw new IOException("not open");
            }
            // No argument checks here, while the library rejects invalid data bits, stop bits or
            // parity with IllegalArgumentException; any stop value other than 1 or 2 maps to 1.
            byte stop = (byte) (stopBits == 1 ? 0 : stopBits == 2 ? 2 : 1);
            byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stop, (byte) parity, (byte) dataBits};
            int index = controlInterface != null ? controlInterface.getId() : 0;
            // SET_LINE_CODING (0x20), class request to the interface
            connection.controlTransfer(0x21, 0x20, 0, index, lineCoding, lineCoding.length, 5000);
        }
    }
}
