/*
 * Connects to a USB printer through Android's USB host API and moves bytes to and from it. connect
 * picks the first attached device that KnownDevices accepts, requires permission to have been
 * granted already, records IN and OUT bulk endpoints, then opens the device and claims an
 * interface. read and readFully send a vendor control request, wait 100 ms, then collect bytes
 * from the IN endpoint, while write pushes data to the OUT endpoint. All three use the connection
 * and endpoints that a successful connect sets, and disconnect releases the interfaces and closes
 * the connection.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

import rego.printlib.printdeviceorganizer.controller.AppContext;

public final class UsbPrinterConnection extends PrinterTransport {
    private UsbManager usbManager = null;
    private UsbDevice device = null;
    private UsbDeviceConnection connection;
    private UsbEndpoint outEndpoint, inEndpoint;
    /**
     * Passed to claimInterface; true asks Android to detach any kernel driver holding the
     * interface first.
     */
    private boolean forceClaim = true;

    @Override
    public int connect(String address) {
        boolean deviceFound = false;
        // Returns 1 on success and 0 on any failure. AppContext.context must be set before this
        // runs.
        usbManager = (UsbManager) AppContext.context.getSystemService(Context.USB_SERVICE);

        if (usbManager == null) {
            return 0;
        }

        //select printer

        HashMap<String, UsbDevice> usbDeviceMap = usbManager.getDeviceList();
        if (!usbDeviceMap.isEmpty()) {
            for (UsbDevice usbDevice : usbDeviceMap.values()) {
                if (KnownDevices.isKnownDevice(usbDevice.getVendorId(), usbDevice.getProductId())){
                    device = usbDevice;
                    deviceFound = true;
                    break;
                }
            }
        }

        if (!deviceFound) {
            return 0;
        }

        // Permission is only checked here, never requested, so a device without a prior grant
        // makes connect return 0.
        if (!usbManager.hasPermission(device)) {
            return 0;
        }

        boolean connectionEstablished = false;
        if (device != null) {
            // Each interface's endpoints are scanned before openDevice is tried, and the loop
            // stops at the first interface that opens. When an interface has several endpoints in
            // one direction, the last one seen is kept.
            for (int usbInterfaceIndex = 0; usbInterfaceIndex < device.getInterfaceCount(); usbInterfaceIndex++) {
                UsbInterface usbInterface = device.getInterface(usbInterfaceIndex);
                for (int usbEndpointIndex = 0; usbEndpointIndex < usbInterface.getEndpointCount(); usbEndpointIndex++) {
                    UsbEndpoint usbEndpoint = usbInterface.getEndpoint(usbEndpointIndex);

                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        inEndpoint = usbEndpoint;
                    } else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        outEndpoint = usbEndpoint;
                    }
                }

                connection = usbManager.openDevice(device);

                if (connection != null) {
                    connection.claimInterface(usbInterface, forceClaim);
                    connected = true;
                    connectionEstablished = true;
                    break;
                }
            }
        }

        return connectionEstablished ? 1 : 0;
    }

    @Override
    public int read(byte[] bytes) {
        byte[] readBuffer = new byte[bytes.length];

        // Vendor IN request 0x03 with the buffer length as its value, received into bytes itself
        // with a one-second timeout. The bulk read below then overwrites the start of bytes.
        connection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_VENDOR, 0x03, bytes.length, 0x0000, bytes, bytes.length, 1000);

        try {
            // Pauses 100 ms between the control request and the bulk read.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A failed transfer returns a negative length, so the copy loop does nothing and that
        // negative value is returned.
        int length = connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 1000);

        for (int i = 0; i < length; i++) {
            bytes[i] = readBuffer[i];
        }

        return length;
    }

    @Override
    public int readFully(byte[] bytes, int bytesToReadLength) {
        byte[] readBuffer = new byte[bytesToReadLength];

        connection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_VENDOR, 0x03, bytesToReadLength, 0x0000, bytes, bytesToReadLength, 1000);

        int bytesReadLength = 0;
        int length;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Short chunks are appended until exactly bytesToReadLength bytes arrive; a failed or empty
        // transfer ends the loop early.
        do {
            // Each chunk lands at the start of readBuffer and is copied to bytes at the running
            // offset. For 10 requested bytes arriving as 6 then 4, they fill bytes[0..5] and
            // bytes[6..9], and the method returns 10.
            length = connection.bulkTransfer(inEndpoint, readBuffer, bytesToReadLength - bytesReadLength, 1000);

            if (length <= 0)
                break;

            int i = 0;
            for (int j = bytesReadLength; j < bytesReadLength + length; j++) {
                bytes[j] = readBuffer[i];
                i++;
            }
            bytesReadLength += length;

        } while (bytesReadLength != bytesToReadLength);

        return bytesReadLength;
    }

    @Override
    public int write(byte[] data, int offset, int length) {
        int packageSize;
        // Used as the read index into data, so the offset is subtracted again in both returns.
        int bytesWritten = offset;

        // Sent in chunks of at most 50 bytes; offset 10, length 120 gives 50, 50, 20 and returns
        // 120.
        do {
            if (length > 50)
                packageSize = 50;
            else
                packageSize = length;

            byte[] temp = new byte[packageSize];

            for (int i = bytesWritten; i < bytesWritten + packageSize; i++) {
                temp[i - bytesWritten] = data[i];
            }

            int iWritten = connection.bulkTransfer(outEndpoint, temp, packageSize, 1000);

            // On a failed or empty transfer, returns the bytes sent so far. A call with length 0
            // sends an empty packet and returns 0.
            if (iWritten <= 0)
                return bytesWritten - offset;

            bytesWritten += iWritten;
            length -= iWritten;

        } while (length != 0);

        return bytesWritten - offset;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int disconnect() {
        // Always returns 1. Interfaces are released and the connection closed only if it was open
        // and marked connected.
        boolean wasConnected = connected;
        connected = false;

        if (connection != null && wasConnected) {
            int interfaceCount = device.getInterfaceCount();
            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface = device.getInterface(i);
                connection.releaseInterface(usbInterface);
            }
            connection.close();
            connected = false;
        }

        return 1;
    }
}
