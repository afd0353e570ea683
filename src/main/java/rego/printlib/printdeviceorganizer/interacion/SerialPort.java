/*
 * Opens a serial device through a native library and wraps the returned file descriptor in input
 * and output streams for the printer transport. The address is "path:baud", e.g.
 * "/dev/ttyS1:115200"; if the file is not readable and writable, connect first runs su to chmod
 * it. Reads poll for data through up to fifty 100 ms sleeps.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort extends PrinterTransport {
	
	static {
		//load the serial port printer support library
		System.loadLibrary("serialportprinter");
	}
	private static native void close();
	private static native FileDescriptor open(String path, int baudrate, int flags) ;
	
	/**
	 * Wraps the path in single quotes and turns each inner quote into '\'' so the shell sees one
	 * word, e.g. a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	
	@Override
	public final int connect(String address) {
		connected = false;
		String[] path_baud = address.split(":");
		// A missing or non-digit baud part, as in "/dev/ttyS1" or "/dev/ttyS1:fast", returns 0
		// before any file access.
		if (path_baud.length < 2 || !path_baud[1].trim().matches("\\d+")) return 0;

		File serialDeviceFile = new File(path_baud[0]);
		int baudRate = Integer.parseInt(path_baud[1].trim());
		if (!serialDeviceFile.canRead() || !serialDeviceFile.canWrite()) {
			// A failed su run, a non-zero exit or a still missing permission throws
			// SecurityException instead of returning 0, and PrinterController.connect does not
			// catch it.
			try {
					/* Missing read/write permission, trying to chmod the file */
					Process suProcess = Runtime.getRuntime().exec("/system/bin/su");
					String cmd = "chmod 777 " + shellQuote(serialDeviceFile.getAbsolutePath()) + "\n"
							+ "exit\n";
					suProcess.getOutputStream().write(cmd.getBytes());
					suProcess.getOutputStream().close();
					if ((suProcess.waitFor() != 0)
							|| !serialDeviceFile.canRead()
							|| !serialDeviceFile.canWrite()) {
						throw new SecurityException();
					}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SecurityException();
			}
		}
		
		// Opens with flags 0; a null descriptor leaves the port disconnected and returns 0.
		FileDescriptor fd = open(serialDeviceFile.getAbsolutePath(), baudRate,0);
		if ( fd != null ) {
			input = new FileInputStream(fd);
			output = new FileOutputStream(fd);
			connected = true;
		} else {
			connected = false;
		}
		return (connected==true ? 1 : 0);
	}

	@SuppressWarnings("resource")
	@Override
	public final int read(byte[] rsp) {
		int bytesRead = 0;
		int reads = 0;
		int tryTimes=0;
		try{
			//wait at most five seconds.
			while( ( reads = input.available() ) == 0 ) {//poll until data is available.
				if (tryTimes < 50) {
					tryTimes++;//try to read 50 times
					Thread.sleep(100);
				} else {
					break;
				}
			}
			// Returns 0 when no data came, otherwise one read of up to rsp.length bytes.
			if (reads != 0) {
				reads = input.read(rsp, bytesRead, rsp.length-bytesRead);
			} else {
				reads = 0;//set read bytes to zero
			}
			bytesRead += reads;
		} catch(IOException e) {
			//do nothing
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return bytesRead;
	}
	@SuppressWarnings("resource")
	@Override
	public final int readFully(byte[] rsp, int expect) {
		int bytesRead = 0;
		int reads = 0;
		int tryTimes=0;
		try{
			while(true) {
				//wait at most five seconds.
				while( (reads = input.available() ) == 0 ) {//poll until data is available.
						if (tryTimes < 50) {
							tryTimes++;//try to read 50 times
							Thread.sleep(100);
						} else {
							break;
						}
				}
				// The polling budget is shared over the whole call, and silence after a partial
				// read returns 0 rather than the bytes already stored.
				if (reads == 0) {
					return 0;//no data
				}
				reads = input.read(rsp, bytesRead, expect-bytesRead);
				bytesRead+=reads;
				if (bytesRead == expect) {
					return (bytesRead);//number of bytes read.
				}
			}
		} catch(IOException e) {
			//do nothing
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return bytesRead;
	}
	@Override
	public final int write(byte[] buffer, int offset, int count) {
		int written = 0;
		// When the port is not connected nothing is written and the result is 0.
		if (connected) {
			try {
				output.write(buffer, offset, count);
				written = count;
			} catch(IOException e) {
				e.printStackTrace();
				written = 0;
			}
		}
		return written;
	}

	@Override
	public final boolean isConnected() {
		return connected;
	}
	@Override
	public final int disconnect() {
		// The native close takes no descriptor, and this call always reports 1.
		close();
		connected = false;
		return 1;
	}
}
