/*
 * Concatenates a list of byte chunks into one array, which a subclass's execute sends.
 */
package rego.printlib.transfer;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PrinterTransport;

/**
 * 打印数据缓冲：把多个数据块合并成一块，由子类发送到打印机。
 */
public abstract class PrintDataBuffer {
	protected PrinterTransport device;
	protected byte[] data;
	protected int totalLength;

	/**
	 * Chunks are copied in list order, and totalLength is their summed size. An empty list gives a
	 * zero-length data.
	 */
	PrintDataBuffer(PrinterTransport dev, ArrayList<byte[]> databuf) {
		device = dev;

		totalLength = 0;
		for (byte[] ba : databuf)
			totalLength += ba.length;

		data = new byte[totalLength];

		int index = 0;
		for (byte[] ba : databuf)
			for (int i = 0; i < ba.length; ++i, ++index)
				data[index] = ba[i];
	}

	abstract public int execute(int printIndex);
}
