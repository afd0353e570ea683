package com.melvelin.pickk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A USB printer for Robolectric: the UsbManager shadow keeps every byte sent to a connection it
 * opened (its pipe holds 1 KiB, so a thread drains it as the app writes).
 */
@Implements(UsbManager.class)
public class UsbPrinter extends ShadowUsbManager {
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        UsbDeviceConnection connection = super.openDevice(device);
        ShadowUsbDeviceConnection shadow = Shadow.extract(connection);
        Thread drain = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // the pipe is made when the app claims the interface
                InputStream in;
                while ((in = ReflectionHelpers.getField(shadow, "outgoingDataPipedInputStream")) == null) {
                    Thread.sleep(10);
                }
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the pipe closed
            }
        });
        drain.setDaemon(true);
        drain.start();
        return connection;
    }

    /** Attaches a printer with one interface (bulk OUT and IN) and grants access to it. */
    public static UsbDevice attach(Context context, int vendorId, int productId) {
        synchronized (received) {
            received.reset();
        }
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x01 | UsbConstants.USB_DIR_OUT, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02 | UsbConstants.USB_DIR_IN, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 7, 1, 2,
                "maker", "printer", "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * What reached the printer, once bytes have come and stopped coming (the pipe's reader waits up
     * to a second for more).
     */
    public static byte[] received() throws InterruptedException {
        int last = -1;
        for (int i = 0; i < 6; i++) {
            Thread.sleep(1200);
            synchronized (received) {
                if (received.size() > 0 && received.size() == last) {
                    break;
                }
                last = received.size();
            }
        }
        synchronized (received) {
            return received.toByteArray();
        }
    }
}
