/*
 * Prints a receipt on one USB printer: it finds the device, claims its first interface, picks its
 * endpoints, opens a connection, then sends a rasterized logo followed by GB2312 text. All USB
 * state lives in static fields that each setup step fills in for the next, so the steps must run
 * in the order print uses. A step that finds nothing leaves its fields as an earlier call left
 * them.
 */
package com.melvelin.pickk.print;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.melvelin.pickk.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds the static USB handles shared by all print calls, plus helpers that turn a bitmap into
 * 24-dot-band image commands.
 */
public class UsbPrintUtils {
    private static UsbDevice        myUsbDevice;                     //USB设备
    /**
     * The first interface of the matched device; assignEndpoint and openDevice only act when this
     * is set.
     */
    private static UsbInterface usbInterface;
    private static UsbEndpoint      epControl;                      //控制传输的端点
    private static UsbEndpoint      epBulkIn;                       //Bulk输入传输的端点
    private static UsbEndpoint      epBulkOut;                      //Bulk输出传输的端点
    private static UsbEndpoint      epIntEndpointIn;            //Interrupt输入传输的端点（键盘鼠标数据的输入）
    private static UsbEndpoint      epIntEndpointOut;            //Interrupt输出传输的端点
    /**
     * Open connection that has claimed usbInterface; openDevice closes and replaces it on each
     * call.
     */
    private static UsbDeviceConnection myDeviceConnection;
    /**
     * Runs the setup chain on every call, so the device is found and reopened each time. If no
     * connection or bulk-out endpoint results, nothing is sent and no error is reported.
     */
    public static void print(String data, UsbManager printUsbManager,
            Resources resources) {
        enumerateDevices(printUsbManager);
        getDeviceInterface();
        assignEndpoint();
        openDevice(printUsbManager);
        try {
            // Concatenating with an empty string turns a null argument into the text "null"
            // instead of throwing.
            byte[] bt1 = ("" + data).getBytes("gb2312");
            Bitmap bm = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeResource(resources, R.mipmap.xiaopiaologo,options);
            final byte[] bmByte = draw2PxPoint(bm);

            if (null != myDeviceConnection  && null != epBulkOut) {
                // A timeout of 0 makes each transfer wait with no time limit.
                myDeviceConnection.bulkTransfer(epBulkOut, bmByte, bmByte.length, 0);
                // ESC 2 restores the default line spacing that draw2PxPoint set to zero, so the
                // text lines are not packed together.
                myDeviceConnection.bulkTransfer(epBulkOut, new byte[]{0X1B,0X32}, 2, 0);
                myDeviceConnection.bulkTransfer(epBulkOut, bt1, bt1.length, 0);  //在指定的传输端点上传输数据和指定传输所需的最大时间
                // ESC m, which in ESC/POS is a partial paper cut, ends the receipt.
                myDeviceConnection.bulkTransfer(epBulkOut, new byte[]{0X1B,0X6d}, 2, 0);
            }

        } catch (UnsupportedEncodingException e) {
            Log.e("usb print","usb print error",e);
        }

    }
    /**
     * Builds an ESC/POS byte stream that prints the bitmap in horizontal bands 24 dots high. Each
     * band has a 5-byte ESC * header, then 3 bytes per column, then a line feed.
     */
    public static byte[] draw2PxPoint(Bitmap bmp) {
        int nWidth = bmp.getWidth();
        int nHeight = bmp.getHeight();
        int size = nWidth * nHeight;
        // The pixel count divided by 8 plus 6000 bytes of room for headers. For 279x79 this is
        // 22041/8 + 6000 = 8755 bytes, while the stream written is 3 + 4 × 843 = 3375 bytes, so
        // the tail stays zero.
        final int bufferSize = size / 8+6000;
        Log.i("size","size"+bufferSize);
        byte[] data = new byte[bufferSize];
        int k = 0;
        // 设置行距为0的指令
        data[k++] = 0x1B;
        data[k++] = 0x33;
        data[k++] = 0x00;
        // 逐行打印
        for (int j = 0; j < nHeight / 24f; j++) {
            data[k++] = 0x1B;
            data[k++] = 0x2A;// 0x1B 2A 表示图片打印指令
            data[k++] = 33; // m=33时，选择24点密度打印
            // Width is split low byte first. For 279, nL = 23 and nH = 1.
            data[k++] = (byte) (nWidth % 256); // nL, nH 图片宽度
            data[k++] = (byte) (nWidth / 256);
            for (int i = 0; i < nWidth; i++)
            // 逐列打印
            {
                for (int m = 0; m < 3; m++)
                // 3行->24点
                {
                    for (int n = 0; n < 8; n++)
                    // 每列24个点，分三次发送，每次8个点
                    {
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bmp);
                        // This sets data[k] to twice itself plus the bit, which shifts earlier
                        // bits left. The first of the 8 dots ends up in the top bit: bits 1,0,1
                        // give 1, then 2, then 5.
                        data[k] += data[k] + b;
                    }
                    k++;
                }
            }
            data[k++] = 10;// 换行
        }
        Log.i("length","length:"+data.length);
        return data;
    }
    /**
     * 灰度图片黑白化，黑色是1，白色是0
     *
     * @param x   横坐标
     * @param y   纵坐标
     * @param bit 位图
     * @return 黑色返回1，白色或坐标超出位图范围返回0
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);
            // Masking and shifting split the ARGB int into 8-bit channels and ignore alpha.
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            // Threshold at mid-gray. Pure red (255,0,0) gives gray 76 and prints black, while
            // (128,128,128) gives 128 and stays white.
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }
        return 0;
    }
    /**
     * Weighted luminance with weights summing to 1, so the result stays within 0 to 255. The cast
     * truncates.
     */
    private static int RGB2Gray(int r, int g, int b) {
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);  //灰度转化公式
    }
    /**
     * Stretches the bitmap to a fixed 279x79 ARGB canvas. The full source rectangle maps onto the
     * whole target, so the aspect ratio is not kept.
     */
    public static Bitmap compressPic(Bitmap bitmap) {
        // 获得图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 设置想要的大小
        int newWidth = 279;
        int newHeight = 79;
        Bitmap bitmap1= Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap1);
        // A transparent pixel reads as 0 in every channel, and px2Byte would treat it as black.
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap,new Rect(0,0,width,height),new Rect(0,0,newWidth,newHeight),null);
        return bitmap1;
    }
    /**
     * Matches by vendor and product id. If several devices match, the last one iterated wins. If
     * none match, myUsbDevice keeps its earlier value.
     */
    public static void enumerateDevices(UsbManager mUsbManager) {
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            if (usbDevice.getVendorId() == 1155
                    && usbDevice.getProductId() == 30016) {
                myUsbDevice = usbDevice;
            }
        }
    }
    /**
     * Builds a multi-line text summary of a device's ids and class codes. This is an instance
     * method, unlike the static helpers.
     */
    public String devicesString(UsbDevice usbDevice) {
        StringBuffer outBuff = new StringBuffer();
        outBuff.append("UsbDevice\n");
        outBuff.append("Name=");
        outBuff.append(usbDevice.getDeviceName());
        outBuff.append("\n");
        outBuff.append("VendorId=");
        outBuff.append(usbDevice.getVendorId());
        outBuff.append("\n");
        outBuff.append("ProductId=");
        outBuff.append(usbDevice.getProductId());
        outBuff.append("\n");
        outBuff.append("mClass=");
        outBuff.append(usbDevice.getDeviceClass());
        outBuff.append("\n");
        outBuff.append("mSubclass=");
        outBuff.append(usbDevice.getDeviceSubclass());
        outBuff.append("\n");
        outBuff.append("mProtocol=");
        outBuff.append(usbDevice.getDeviceProtocol());
        outBuff.append("\n");
        outBuff.append("mManufacturerName=");
        outBuff.append("\n");
        outBuff.append("mSerialNumber=");
        outBuff.append("\n");
        outBuff.append("\n");
        return outBuff.toString();
    }
    private static void getDeviceInterface() {
        if (myUsbDevice != null) {
            //一个设备可以有多个接口,这里只获得第一个接口
            //一个接口有可能有2个或3个端点,分别可以是：InputEndpoint,OutputEndpoint,InterruptEndpoint
            usbInterface = myUsbDevice.getInterface(0);
            System.out.println("成功获得设备接口:" + usbInterface.getId());
        }
    }
    /**
     * Sorts the interface's endpoints by transfer type and direction. A later endpoint of the same
     * kind overwrites an earlier one, and fields are never cleared between calls.
     */
    private static void assignEndpoint() {
        if (usbInterface != null) {
            //一个接口有可能有2个或3个端点,分别可以是：InputEndpoint,OutputEndpoint,InterruptEndpoint
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint tmpEndpoint = usbInterface.getEndpoint(i);
                //ControlEndPoint（用来使用USB设备的功能）
                switch (tmpEndpoint.getType()) {
                    case UsbConstants.USB_ENDPOINT_XFER_CONTROL:    //控制传输的端点
                        epControl = tmpEndpoint;
                        System.out.println("find the ControlEndPoint:index:" + i + "," + epControl.getEndpointNumber());
                        break;
                    case UsbConstants.USB_ENDPOINT_XFER_BULK:   //Bulk传输的端点
                        if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epBulkOut = tmpEndpoint;//Output
                            System.out.println("Find the BulkEndpointOut," + "index:" + i + ",使用端点号：" + epBulkOut.getEndpointNumber());
                        } else {
                            epBulkIn = tmpEndpoint;//Input
                            System.out.println("Find the BulkEndpointIn:" + "index:" + i + ",使用端点号：" + epBulkIn.getEndpointNumber());
                        }
                        break;
                    case UsbConstants.USB_ENDPOINT_XFER_INT:    //中断传输的端点
                        if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epIntEndpointOut = tmpEndpoint;
                            System.out.println("find the InterruptEndpointOut:index:" + i + "," + epIntEndpointOut.getEndpointNumber());
                        }
                        if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            epIntEndpointIn = tmpEndpoint;
                            System.out.println("find the InterruptEndpointIn:index:" + i + "," + epIntEndpointIn.getEndpointNumber());
                        }
                        break;
                }
            }

        }
    }
    /**
     * Requires getDeviceInterface to have set usbInterface. Any previous connection is closed
     * first, so only one connection is held at a time.
     */
    public static void openDevice(UsbManager printUsbManager) {
        if (usbInterface != null) {
            if (myDeviceConnection != null) {
                myDeviceConnection.close();
                myDeviceConnection = null;
            }
            UsbDeviceConnection conn = null;
            //在open前判断是否有连接权限
            if (printUsbManager.hasPermission(myUsbDevice)) {
                conn = printUsbManager.openDevice(myUsbDevice);
            }
            if (conn == null) {
                return;
            }
            // Passing true asks Android to detach any kernel driver holding the interface. If the
            // claim fails, the new connection is closed and not kept.
            if (conn.claimInterface(usbInterface, true)) {
                myDeviceConnection = conn;//到此已连上USB设备
                if (myDeviceConnection != null) {
                    System.out.println("");
                }
                //获得设备的序列号
                myDeviceConnection.getSerial();
            } else {
                conn.close();
            }
        }
    }
    }
