package rego.printlib.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rego.printlib.PrinterStub;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {

    @Test
    public void printsOnAPseudoTerminalPrinterAndClosesThePort() throws Exception {
        File dir = Files.createTempDirectory("serial").toFile();
        File link = new File(dir, "tty");
        File out = new File(dir, "out");
        // the printer: socat copies what reaches its pseudo-terminal into out
        Process socat = socat(link, "-u", "PTY,rawer,link=" + link, "CREATE:" + out);
        String tty = link.getCanonicalPath();
        regoPrinter printer = new regoPrinter(RuntimeEnvironment.getApplication());
        assertEquals(0, printer.CON_ConnectDevices("RG-E80", tty + ":12345", 0));
        assertEquals(0, printer.CON_ConnectDevices("RG-E80", "/dev/null:9600", 0));

        int handle = printer.CON_ConnectDevices("RG-E80", tty + ":9600", 0);
        assertTrue(handle > 0);
        printer.CON_PageStart(handle, false, 0, 0);
        printer.ASCII_PrintString(handle, 0, 0, 0, 0, "Serial\n", "gb2312");
        assertEquals(1, printer.CON_PageEnd(handle, 0));
        byte[] page = "\u001b@\u001b3\u0000\u001b$\u0000\u0000Serial\n\u000c".getBytes();
        for (int i = 0; i < 50 && out.length() < page.length; i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(page, Files.readAllBytes(out.toPath()));
        assertEquals(1, openDescriptors(tty));
        assertEquals(1, printer.CON_CloseDevices(handle));
        assertEquals(0, openDescriptors(tty));
        socat.destroy();
    }

    @Test
    public void printsAnRgDt1PageWhoseAnswersComeInPieces() throws Exception {
        PrinterStub stub = new PrinterStub();
        stub.start();
        stub.answerInPieces();
        File link = new File(Files.createTempDirectory("serial").toFile(), "tty");
        // the pseudo-terminal leads to the printer stand-in
        Process socat = socat(link, "PTY,rawer,link=" + link, "TCP:" + stub.address());
        try {
            regoPrinter printer = new regoPrinter(RuntimeEnvironment.getApplication());
            int handle = printer.CON_ConnectDevices("RG-E80", link.getCanonicalPath() + ":9600", 0);
            printer.CON_PageStart(handle, false, 0, 0);
            printer.ASCII_PrintString(handle, 0, 0, 0, 0, "Serial\n", "gb2312");
            assertEquals(1, printer.CON_PageEnd(handle, 1));
            assertArrayEquals("\u001b@\u001b3\u0000\u001b$\u0000\u0000Serial\n\u000c".getBytes(), stub.received());
            printer.CON_CloseDevices(handle);
        } finally {
            socat.destroy();
            stub.stop();
        }
    }

    /** Starts socat with these arguments and waits for the link to its pseudo-terminal. */
    private static Process socat(File link, String... arguments) throws Exception {
        List<String> command = new ArrayList<>(Collections.singletonList("socat"));
        command.addAll(Arrays.asList(arguments));
        Process socat = new ProcessBuilder(command).start();
        for (int i = 0; i < 50 && !link.exists(); i++) {
            Thread.sleep(100);
        }
        return socat;
    }

    /** How many of this process's file descriptors are open on the device. */
    private static int openDescriptors(String device) throws Exception {
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(device)) {
                count++;
            }
        }
        return count;
    }
}
