package rego.printlib.printdeviceorganizer.interacion;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打印机连接（蓝牙、网口、USB、串口）的公共基类
 */
public abstract class PrinterTransport {

	protected boolean connected;
	protected InputStream input;
	protected OutputStream output;

	/**
	 * @return 1 when connected, 0 otherwise
	 */
	public abstract int connect(String address);

	/**
	 * Reads what has come, up to rsp.length bytes; 0 when nothing came.
	 */
	public abstract int read(byte[] rsp);

	/**
	 * Reads up to expect bytes into rsp.
	 */
	public abstract int readFully(byte[] rsp, int expect);

	public abstract int write(byte[] buffer, int offset, int count);

	public abstract boolean isConnected();

	public abstract int disconnect();

	/**
	 * Reads on into rsp from offset, after what earlier reads put there.
	 * @return the number of bytes read, 0 when nothing came
	 */
	public int read(byte[] rsp, int offset) {
		byte[] part = new byte[rsp.length - offset];
		int n = read(part);
		if (n <= 0) {
			return 0;
		}
		System.arraycopy(part, 0, rsp, offset, n);
		return n;
	}
}
