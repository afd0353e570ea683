/*
 * Tests the printer library against a local process that plays a network printer and records the
 * bytes it receives, plus a shadowed USB printer and Robolectric's Bluetooth shadows. Each test
 * connects by model name and address to get a positive handle, then issues page start, content
 * commands and page end. It compares the recorded bytes with expected command sequences or, for
 * drawn labels, parses the single raster image sent and checks for dark dots or decodes barcodes
 * with ZXing. Refusals are checked through zero return codes.
 */
package rego.printlib.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.melvelin.pickk.UsbPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import rego.printlib.PrinterStub;
import rego.printlib.printdeviceorganizer.controller.PrinterController;
import rego.printlib.printdeviceorganizer.interacion.UsbPrinterConnection;

/**
 * Native graphics mode makes Robolectric really render bitmaps and canvas drawing, so the raster
 * image has actual dots to inspect; the UsbPrinter shadow stands in for USB devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinter.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegoPrinterTest {
    private final PrinterStub stub = new PrinterStub();
    private regoPrinter printer;
    private int handle;

    @Before
    public void setUp() throws Exception {
        stub.start();
        printer = new regoPrinter(RuntimeEnvironment.getApplication());
        // Connects to the stub's loopback address under model RG-E80; a handle of zero would mean
        // the connect failed.
        handle = printer.CON_ConnectDevices("RG-E80", stub.address(), 0);
        assertTrue(handle > 0);
    }

    @After
    public void tearDown() {
        // The handle is closed before the stub process is stopped.
        printer.CON_CloseDevices(handle);
        stub.stop();
    }

    /**
     * Turns each two hex digits into one byte, so 1b40 gives 0x1B, 0x40. A trailing odd digit is
     * ignored because the length is halved with integer division.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Concatenates the parts in order into one array, matching how commands and text arrive as a
     * single stream.
     */
    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** The dots of the GS v 0 raster image in what the printer received. */
    private static boolean[][] raster(byte[] sent) {
        // Scans forward to the first 1D 76 30 sequence; the image header continues from there.
        int at = 0;
        while (!(sent[at] == 0x1D && sent[at + 1] == 0x76 && sent[at + 2] == 0x30)) {
            at++;
        }
        // Width in bytes and height are little-endian 16-bit values at offsets 4 to 7 after the
        // start; for example, 30 00 is 48 bytes, which is 384 dots.
        int widthBytes = (sent[at + 4] & 0xff) | (sent[at + 5] & 0xff) << 8;
        int height = (sent[at + 6] & 0xff) | (sent[at + 7] & 0xff) << 8;
        boolean[][] dots = new boolean[height][widthBytes * 8];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < widthBytes * 8; x++) {
                // Each row takes widthBytes bytes after the 8-byte header, most significant bit
                // first. For example, dot x = 10 lives in byte 1 of its row under mask 0x80 >> 2,
                // which is 0x20.
                dots[y][x] = (sent[at + 8 + y * widthBytes + x / 8] & (0x80 >> (x % 8))) != 0;
            }
        }
        return dots;
    }

    /**
     * Returns true if any dot in the half-open box from left,top to right,bottom is set.
     */
    private static boolean dark(boolean[][] dots, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (dots[y][x]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the box into a black-on-white ARGB image and lets ZXing's multi-format reader find
     * and read the barcode in it; a box without a readable code makes decode throw.
     */
    private static String decode(boolean[][] dots, int left, int top, int right, int bottom) throws Exception {
        int[] pixels = new int[(right - left) * (bottom - top)];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                pixels[(y - top) * (right - left) + x - left] = dots[y][x] ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(right - left, bottom - top, pixels)))).getText();
    }

    @Test
    public void listsModelsPageModesAndBondedPrinters() {
        assertEquals(11, printer.CON_GetSupportPrinters().size());
        assertTrue(printer.CON_GetSupportPrinters().contains("RG-E80"));
        assertArrayEquals(new String[] {"NONE", "RG-DT1", "RG-DT2"}, printer.CON_GetSupportPageMode());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BTP");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // Wireless devices are the bonded Bluetooth devices, each listed as name, comma, address
        // and semicolon.
        assertEquals(Collections.singletonList("BTP,00:11:22:33:44:55;"), printer.CON_GetWirelessDevices(0));
        assertEquals("3.0.05a", printer.CON_QueryVersion());
    }

    @Test
    public void connectsOverUsbAndBluetoothAndRefusesNothingThere() throws Exception {
        // Attaches a fake USB printer with these ids, which the usb address then finds.
        UsbPrinter.attach(RuntimeEnvironment.getApplication(), 0x0483, 0x5720);
        int usb = printer.CON_ConnectDevices("RG-E80", "usb", 0);
        assertTrue(usb > 0);
        printer.CON_PageStart(usb, false, 0, 0);
        printer.ASCII_CtrlReset(usb);
        assertEquals(1, printer.CON_PageEnd(usb, 0));
        // Page start, reset and page end are expected to produce 1B 40, 1B 40 and 0C.
        assertArrayEquals(hex("1b401b400c"), UsbPrinter.received());
        assertEquals(1, printer.CON_CloseDevices(usb));
        UsbPrinterConnection connection = new UsbPrinterConnection();
        assertEquals(1, connection.connect("usb"));
        // write sends length 3 from offset 2, that is 22 33 44, and returns the count written. The
        // fake printer's record keeps the earlier bytes, so the new ones are appended after them.
        assertEquals(3, connection.write(hex("0011223344"), 2, 3));
        assertArrayEquals(hex("1b401b400c223344"), UsbPrinter.received());

        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BTP");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // With Bluetooth enabled and the device bonded, the address may be given as the device
        // name.
        int bluetooth = printer.CON_ConnectDevices("RG-E80", "BTP", 0);
        assertTrue(bluetooth > 0);
        assertEquals(1, printer.CON_CloseDevices(bluetooth));

        // Port 1 on loopback is expected to refuse the connection, giving handle 0.
        assertEquals(0, printer.CON_ConnectDevices("RG-E80", "127.0.0.1:1", 0));
        List<Throwable> uncaught = new ArrayList<>();
        // Collects any exception that escapes onto another thread while connecting to an
        // unparsable port. The list must stay empty, so the failure shows only as a 0 return.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        assertEquals(0, printer.CON_ConnectDevices("RG-E80", "127.0.0.1:x", 0));
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void printsAnRgDt1PageOverBluetoothWhoseAnswersComeInPieces() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BTP");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        int bluetooth = printer.CON_ConnectDevices("RG-E80", "BTP", 0);
        // Feeds bytes into the shadowed RFCOMM socket's input, which is where the printer's
        // answers are read from.
        PipedOutputStream answers = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()))
                .getInputStreamFeeder();
        // The second answer is 66 bytes with three values set; the first is 66 zero bytes.
        byte[] taken = new byte[66];
        taken[2] = 1;
        taken[3] = 44;
        taken[4] = 1;
        Thread answering = new Thread(() -> {
            try {
                // Each answer is written as two 33-byte halves 300 ms apart, so the reader must
                // wait for the rest of an answer before using it.
                for (byte[] answer : new byte[][] {new byte[66], taken}) {
                    answers.write(answer, 0, 33);
                    Thread.sleep(300);
                    answers.write(answer, 33, 33);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        answering.start();
        printer.CON_PageStart(bluetooth, false, 0, 0);
        // Page end in mode 1 reads these answers and must report success.
        assertEquals(1, printer.CON_PageEnd(bluetooth, 1));
    }

    @Test
    public void queriesStatusAndId() throws Exception {
        // On the live stub the status is 0 and the print-status query gives 2. An unknown handle
        // gives 4, and once the stub refuses, the status becomes 3.
        assertEquals(0, printer.CON_QueryStatus(handle));
        assertEquals(2, printer.CON_QueryPrintStatus(handle, 1, 2, 3, 4));
        assertEquals(4, printer.CON_QueryStatus(99));
        stub.refuse();
        assertEquals(3, printer.CON_QueryStatus(handle));
    }

    @Test
    public void sendsReceiptCommandsInOrder() throws Exception {
        byte[] raw = "RAW\n".getBytes();
        // Raw bytes pass through unchanged, and the call returns how many were sent.
        assertEquals(raw.length, printer.ASCII_PrintBuffer(handle, raw, raw.length));
        assertArrayEquals(raw, stub.received());
        // Clears the record so the page below is compared from its first byte.
        stub.clear();

        assertEquals(1, printer.CON_PageStart(handle, false, 0, 0));
        assertEquals(1, printer.ASCII_CtrlAlignType(handle, 1));
        assertEquals(1, printer.ASCII_PrintString(handle, 0, 0, 0, 0, "Hi\n", "gb2312"));
        assertEquals(1, printer.ASCII_CtrlFeedLines(handle, 2));
        assertEquals(1, printer.ASCII_Print1DBarcode(handle, 0x49, 2, 0, 80, "12"));
        assertEquals(1, printer.ASCII_Print1DBarcode(handle, 73, 3, 90, 0, 2, "LQ0731"));
        assertEquals(1, printer.ASCII_Print2DBarcode(handle, BarcodeType.BT_QRcode.getCode(), "单号42", 4, 1, 4));
        assertEquals(1, printer.ASCII_CtrlCashDraw(handle));
        assertEquals(1, printer.ASCII_CtrlCutPaper(handle, 66, 3));
        assertEquals(1, printer.CON_PageEnd(handle, 0));
        // Each call's bytes appear in call order. Alignment 1 gives 1B 61 01 and feed 2 gives 1B
        // 64 02. Bar heights 80 and 90 give 1D 68 50 and 1D 68 5A. Barcode data is prefixed with
        // {B and preceded by its length: 4 for {B12 and 8 for {BLQ0731. The QR text is sent in
        // gb2312 after its little-endian length 06 00 for six bytes. The cut with 66 and 3 gives
        // 1D 56 42 03 before the closing 0C.
        assertArrayEquals(join(hex("1b40" + "1b6101" + "1b33001b240000"), "Hi\n".getBytes(), hex("1b6402"),
                hex("1d68501d48001d77021d6b4904"), "{B12".getBytes(), hex("1d685a1d48021d77031d6b4908"),
                "{BLQ0731".getBytes(), hex("1d5a021b5a04010406" + "00"), "单号42".getBytes("gb2312"),
                hex("1b700046461d564203" + "0c")), stub.received());
    }

    @Test
    public void sendsAPageWholeInEachModeAndReportsRefusal() throws Exception {
        char[] text = new char[700];
        Arrays.fill(text, 'x');
        byte[][] sent = new byte[3][];
        for (int mode = 0; mode < 3; mode++) {
            printer.CON_PageStart(handle, false, 0, 0);
            printer.ASCII_PrintString(handle, 0, 0, 0, 0, new String(text), "gb2312");
            assertEquals(1, printer.CON_PageEnd(handle, mode));
            sent[mode] = stub.received();
            stub.clear();
        }
        // A 700-character page is 2 reset bytes, 7 page-setup bytes, the text and 1 closing byte,
        // 710 in all. Modes 1 and 2 must send the same bytes as mode 0.
        assertEquals(2 + 7 + 700 + 1, sent[0].length);
        assertArrayEquals(sent[0], sent[1]);
        assertArrayEquals(sent[0], sent[2]);

        // Once the stub refuses, modes 1 and 2 report 0; mode 0 is not checked after refusal.
        stub.refuse();
        for (int mode = 1; mode < 3; mode++) {
            printer.CON_PageStart(handle, false, 0, 0);
            printer.ASCII_PrintString(handle, 0, 0, 0, 0, new String(text), "gb2312");
            assertEquals(0, printer.CON_PageEnd(handle, mode));
        }
    }

    @Test
    public void printsAnRgDt1PageWhoseAnswersComeInPieces() throws Exception {
        // Switches the stub to split each answer into two halves 300 ms apart before the mode 1
        // page end waits for them.
        stub.answerInPieces();
        printer.CON_PageStart(handle, false, 0, 0);
        printer.ASCII_PrintString(handle, 0, 0, 0, 0, "Hi\n", "gb2312");
        assertEquals(1, printer.CON_PageEnd(handle, 1));
        // No alignment was set, so the page holds only the start bytes, the text and the closing
        // 0C.
        assertArrayEquals(join(hex("1b40" + "1b33001b240000"), "Hi\n".getBytes(), hex("0c")), stub.received());
    }

    @Test
    public void drawsALabelAsOneRasterImage() throws Exception {
        // A label page of 384 by 400 dots is drawn off-screen and sent at page end as one raster
        // image, so every check below reads that image.
        assertEquals(1, printer.CON_PageStart(handle, true, 384, 400));
        printer.DRAW_SetFillMode(false);
        printer.DRAW_SetLineWidth(3);
        assertEquals(1, printer.DRAW_PrintText(handle, 10, 10, "HELLO", Color.BLACK));
        assertEquals(1, printer.DRAW_PrintLine(handle, 0, 60, 380, 60));
        // Fill mode is off, so the rectangle from 10,80 to 90,140 has a dark left edge and a blank
        // inside.
        assertEquals(1, printer.DRAW_PrintRectangle(handle, 10, 80, 90, 140));
        assertEquals(1, printer.DRAW_PrintCircle(handle, 150, 110, 60));
        Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLACK);
        // The 20 by 20 black square at 200,80 covers 200 to 220 by 80 to 100, so 205 to 215 by 85
        // to 95 must be dark.
        assertEquals(1, printer.DRAW_PrintPicture(handle, square, 200, 80, 0, 0));
        File picture = File.createTempFile("square", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same square, read from a PNG file, placed at 300,370 and drawn at 60 by 25, reaches
        // 360 by 395, so 340 to 355 by 390 to 394 lies inside it.
        assertEquals(1, printer.DRAW_PrintPicture(handle, picture.getPath(), 300, 370, 60, 25));
        assertEquals(1, printer.DRAW_Print1D2DBarcode(handle, BarcodeType.BT_QRcode.getCode(), 250, 70, 130, 130, "QRDATA"));
        assertEquals(1, printer.DRAW_Print1D2DBarcode(handle, BarcodeType.BT_CODE128.getCode(), 10, 210, 360, 60, "CODE128"));
        // One row of two 180-dot columns starting at x 10 puts the column border at 190. It is
        // checked at 188 to 193, beside the outer edge at 8 to 13.
        assertEquals(1, printer.DRAW_Table(handle, 10, 300, 370, 360, 1, 2, new int[] {180, 180}, new int[] {60}, 1));
        assertEquals(1, printer.DRAW_TableRow(handle, new boolean[] {true, false}, new String[] {"A", "B"},
                new int[] {24, 24}, new int[] {0, 1}, new int[] {1, 1}));
        assertEquals(1, printer.CON_PageEnd(handle, 0));

        boolean[][] dots = raster(stub.received());
        assertEquals(400, dots.length);
        assertTrue(dark(dots, 10, 10, 120, 40));
        assertTrue(dark(dots, 100, 58, 110, 63));
        assertTrue(dark(dots, 8, 105, 13, 115));
        assertTrue(!dark(dots, 40, 100, 60, 120));
        assertTrue(dark(dots, 118, 105, 123, 115));
        assertTrue(dark(dots, 205, 85, 215, 95));
        // Each barcode is decoded from a window a few dots wider than the area it was drawn in.
        assertEquals("QRDATA", decode(dots, 245, 65, 384, 205));
        assertEquals("CODE128", decode(dots, 0, 205, 384, 275));
        assertTrue(dark(dots, 8, 320, 13, 340));
        assertTrue(dark(dots, 188, 320, 193, 340));
        assertTrue(dark(dots, 20, 320, 60, 345));
        assertTrue(dark(dots, 340, 390, 355, 394));

        stub.clear();
        printer.CON_PageStart(handle, true, 100, 100);
        // Rotating by 180 on a 100 by 100 page moves the filled 20 by 20 square from the top-left
        // corner to 80 to 100 on both axes. So 85 to 95 is dark and 0 to 30 is blank.
        assertEquals(1, printer.DRAW_SetRotate(handle, 180));
        printer.DRAW_SetFillMode(true);
        printer.DRAW_PrintRectangle(handle, 0, 0, 20, 20);
        printer.DRAW_SetFillMode(false);
        printer.CON_PageEnd(handle, 0);
        dots = raster(stub.received());
        assertTrue(dark(dots, 85, 85, 95, 95));
        assertTrue(!dark(dots, 0, 0, 30, 30));
    }

    @Test
    public void printsACpclLabelAndStopsAtAMalformedLine() throws Exception {
        // The label's header height of 300 becomes the raster's row count, and PAGE-WIDTH sets 384
        // dots across.
        String label = "! 0 200 200 300 1\r\nPAGE-WIDTH 384\r\nTEXT 4 0 10 10 HELLO\r\nLINE 0 60 300 60 3\r\n"
                + "BOX 10 170 50 290 2\r\nB 128 1 1 50 60 170 CPCL128\r\nB QR 250 170 M 2 U 100\r\nMA,QRDATA\r\nENDQR\r\n"
                + "FORM\r\nPRINT\r\n";
        // The CPCL text is parsed and drawn as one label, and the call returns 1 when the label
        // prints.
        assertEquals(1, printer.Driect_CPCLData(handle, label));
        boolean[][] dots = raster(stub.received());
        assertEquals(300, dots.length);
        assertTrue(dark(dots, 10, 20, 120, 50));
        assertTrue(dark(dots, 100, 58, 110, 63));
        assertTrue(dark(dots, 9, 200, 12, 260));
        assertEquals("CPCL128", decode(dots, 55, 165, 245, 225));
        assertEquals("MA,QRDATA", decode(dots, 245, 165, 384, 275));

        stub.clear();
        // A LINE with a non-numeric field makes the whole label fail with 0 and send nothing.
        // After the clear, only the single 0A sent next is received, which also shows the
        // connection still works.
        assertEquals(0, printer.Driect_CPCLData(handle, "! 0 200 200 300 1\r\nPAGE-WIDTH 384\r\nLINE 0 x\r\nFORM\r\n"));
        printer.ASCII_PrintBuffer(handle, hex("0a"), 1);
        assertArrayEquals(hex("0a"), stub.received());
    }

    @Test
    public void drawsCpclTextWholeAndEachBarcodeOnce() throws Exception {
        // The TEXT content spells command words, which must be drawn as text, not taken as further
        // commands.
        String label = "! 0 200 200 1200 1\r\nPAGE-WIDTH 576\r\nTEXT 4 0 10 10 PRINT LINE BOX FORM\r\n"
                + "B 128 1 1 50 10 300 CPCL128\r\nB QR 10 600 M 2 U 100\r\nMA,QRDATA\r\nENDQR\r\nFORM\r\nPRINT\r\n";
        assertEquals(1, printer.Driect_CPCLData(handle, label));
        boolean[][] dots = raster(stub.received());
        assertEquals(1200, dots.length);
        // Dark dots out to x 300 show the whole string was drawn.
        assertTrue(dark(dots, 200, 20, 300, 50));
        assertEquals("CPCL128", decode(dots, 0, 295, 576, 355));
        assertEquals("MA,QRDATA", decode(dots, 0, 595, 200, 750));
        // These two areas stay blank, so nothing besides the expected text and one copy of each
        // barcode was drawn there.
        assertTrue(!dark(dots, 57, 100, 457, 158));
        assertTrue(!dark(dots, 416, 1024, 536, 1144));
    }

    @Test
    public void refusesUnknownHandlesAndUnencodableBarcodes() {
        // On a live handle, a formatting command before any page start is refused with 0.
        assertEquals(0, printer.ASCII_CtrlAlignType(handle, 1));
        // A controller built without a connection can start a label, but printing it gives 0.
        PrinterController unconnected = new PrinterController("RG-E80");
        unconnected.startLabel(false, 0, 0);
        assertEquals(0, unconnected.printLabel(PageEndMode.TM_NONE));
        // Handle 99 was never issued, so each call on it returns 0.
        assertEquals(0, printer.CON_PageStart(99, false, 0, 0));
        assertEquals(0, printer.ASCII_CtrlAlignType(99, 1));
        assertEquals(0, printer.ASCII_PrintString(99, 0, 0, 0, 0, "x", "gb2312"));
        assertEquals(0, printer.ASCII_PrintBuffer(99, new byte[1], 1));
        assertEquals(0, printer.DRAW_PrintText(99, 0, 0, "x", Color.BLACK));
        assertEquals(0, printer.CON_PageEnd(99, 0));
        assertEquals(0, printer.CON_CloseDevices(99));
        assertEquals(0, printer.ASCII_Print2DBarcode(99, -5, "x", 1, 1, 1));

        printer.CON_PageStart(handle, true, 200, 200);
        // Code 128 cannot encode Chinese characters, an empty QR code has no data, and -5 is no
        // barcode type, so each of these draws returns 0.
        assertEquals(0, printer.DRAW_Print1D2DBarcode(handle, BarcodeType.BT_CODE128.getCode(), 0, 0, 100, 50, "条码"));
        assertEquals(0, printer.DRAW_Print1D2DBarcode(handle, BarcodeType.BT_QRcode.getCode(), 0, 0, 100, 100, ""));
        assertEquals(0, printer.DRAW_Print1D2DBarcode(handle, -5, 0, 0, 100, 100, "x"));
    }
}
