package rego.printlib.transfer;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PrinterTransport;

/**
 * 直接发送：整块数据一次写入打印机
 */
public final class PlainPrintJob extends PrintDataBuffer {

	public PlainPrintJob(PrinterTransport dev, ArrayList<byte[]> databuf) {
		super(dev, databuf);
	}

	/**
	 * @return the number of bytes that went out, 0 when none did
	 */
	@Override
	public int execute(int printIndex) {
		int written = device.write(data, 0, totalLength);
		return written > 0 ? written : 0;
	}
}
