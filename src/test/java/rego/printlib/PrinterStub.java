package rego.printlib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

/**
 * Runs stubs/printer_stub.py on a free port and reads back what it printed.
 */
public class PrinterStub {
    private Process process;
    private File out;
    private String port;

    public void start() throws Exception {
        out = File.createTempFile("printer", ".bin");
        process = new ProcessBuilder("python3", new File("stubs/printer_stub.py").getAbsolutePath(), "0", out.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    public void stop() {
        process.destroy();
        new File(out.getPath() + ".refuse").delete();
        new File(out.getPath() + ".pieces").delete();
        out.delete();
    }

    public String address() {
        return "127.0.0.1:" + port;
    }

    public void refuse() throws Exception {
        new File(out.getPath() + ".refuse").createNewFile();
    }

    /** Makes every answer come in two halves 300 ms apart. */
    public void answerInPieces() throws Exception {
        new File(out.getPath() + ".pieces").createNewFile();
    }

    /** Forgets what was printed so far. */
    public void clear() throws Exception {
        Files.write(out.toPath(), new byte[0]);
    }

    /** What it printed, once bytes have come and stopped coming (5 s at most). */
    public byte[] received() throws Exception {
        long last = -1;
        for (int i = 0; i < 25 && (out.length() == 0 || out.length() != last); i++) {
            last = out.length();
            Thread.sleep(200);
        }
        return Files.readAllBytes(out.toPath());
    }
}
