/*
 * Sends the merged buffer to the printer in 300-byte packets, each a 7-byte header followed by its
 * data, and reads a 66-byte reply after each one. execute first queries a count, sends that count
 * back in a command with code 19, queries again and resumes after that many packets. A reply
 * reporting under 300 makes it poll through waitPrint before going on. The result is 0 when all
 * packets went, 1 for a disconnected printer or short exchange, and 2 or 3 for a rejecting reply
 * or a stalled wait.
 */
package rego.printlib.transfer;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PrinterTransport;

public final class PageDataSender extends PrintDataBuffer {
	private static final int PAGE_PCKT_SIZE = 300;
	// strcmd -- 命令缓存

	private byte[] strcmdConf = new byte[4];
	private byte[] strcmdStat = new byte[4];
	private byte[] response = new byte[66];
	private byte[] strcmdWriteHead = new byte[7];
	private byte[] strcmdPageSize = new byte[5];
	{
		strcmdConf[0] = 31;
		strcmdConf[2] = 20;
		strcmdStat[0] = 31;
		strcmdStat[2] = 20;
		strcmdStat[3] = 1;
	}

	public PageDataSender(PrinterTransport dev, ArrayList<byte[]> databuf) {
		super(dev, databuf);
	}

	private void clearResponse() {
		for (int z = 0; z < 20; z++) {
			response[z] = 0;
		}
	}

	/**
	 * Gives the little-endian 16-bit value in bytes 2–3, but only when the reply starts with 15,
	 * 1; otherwise 0. Example: 15, 1, 0xD0, 0x07 gives 2000.
	 */
	private int parsePrinterStatus() {
		int n = 0;
		if (response[0] == 15 && response[1] == 1) {
			n = (response[2] & 0xff) + ((response[3] & 0xff) << 8);
		}
		return n;
	}

	/**
	 * Polls once a second while the reported count keeps rising. Returns true once the count reads
	 * 2000, and false when it stalls or a write or read comes up short. An interrupted sleep is
	 * skipped and polling continues.
	 */
	private boolean waitPrint() {
		int lastnum = 0;
		// 循环等待检测打到的状态
		for (;;) {
			try {
				clearResponse();
				// 所有字节清零

				// 发送查询打到状态命令
				if (device.write(strcmdStat, 0, strcmdStat.length) != strcmdStat.length)
					return false;
				// 读取回应
				if (device.readFully(this.response, this.response.length) != this.response.length)
					return false;
				// 检测回应信息.
				int n = parsePrinterStatus();
				if (n == 2000) {
					// 打到完成
					return true;
				}
				// 有新的打印
				if (n > lastnum) {
					lastnum = n;
					// 等待打印完成//
					Thread.sleep(1000);

				} else {
					// 没有新的打印完成
					return false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int execute(int printIndex) {
		// 连接打印机
		if (device.isConnected() == false)
			return 1;

		// 所有字节清零
		clearResponse();

		// 发送查询打到状态命令
		if (device.write(strcmdConf, 0, strcmdConf.length) != strcmdConf.length)
			return 1;

		// 读取回应
		if (device.readFully(this.response, this.response.length) != this.response.length)
			return 1;

		// 获取打印机内已完成的队列ID
		int doneId = parsePrinterStatus();
		clearResponse();

		int doneBytes = 0;
		// A nonzero count is echoed back low byte first. After that reply is read, a second status
		// query supplies done.
		if (doneId > 0) {
			// 擦除掉已打完的队列
			strcmdPageSize[0] = 31;
			strcmdPageSize[1] = 0;
			strcmdPageSize[2] = 19;
			strcmdPageSize[3] = (byte) (doneId % 256);
			strcmdPageSize[4] = (byte) (doneId / 256);

			// 发送打印结束命令
			if (device.write(strcmdPageSize, 0, strcmdPageSize.length) != -1) {
				// 读取回应
				device.readFully(this.response, this.response.length);
				clearResponse();

				// 再次查询打到状态
				device.write(strcmdConf, 0, strcmdConf.length);
				if (device.readFully(this.response, this.response.length) != this.response.length)
					return 1;
				int done = parsePrinterStatus();
				if (done != 0) {
					// With totalLength 1000 and done 2, doneBytes is 600 and sending starts at
					// packet 3. If done covers the whole buffer, doneBytes is 0 and sending
					// restarts at packet 1.
					doneBytes = done * PAGE_PCKT_SIZE >= totalLength ? 0 : done * PAGE_PCKT_SIZE;
				}
			}
		}
		// 打印包总数。
		int packetCount = (totalLength + PAGE_PCKT_SIZE - 1) / PAGE_PCKT_SIZE;
		int remains = totalLength % PAGE_PCKT_SIZE;

		int n = 0;

		for (int packetNo = doneBytes / PAGE_PCKT_SIZE + 1; packetNo <= packetCount; packetNo++) {
			if (packetNo == packetCount) {
				if (remains != 0) {
					n = remains;
				} else {
					n = PAGE_PCKT_SIZE;
				}
			} else {
				n = PAGE_PCKT_SIZE;
			}

			// 压缩包头。
			// Length and packet number are sent low byte first, so each must stay below 65536 to
			// fit two bytes.
			strcmdWriteHead[0] = 31;// 命令
			strcmdWriteHead[1] = 0;// 反馈，一直为0
			strcmdWriteHead[2] = 17;// 单片机需要
			strcmdWriteHead[3] = (byte) (n % 256);// 单片机需要
			strcmdWriteHead[4] = (byte) (n / 256);// 单片机需要
			strcmdWriteHead[5] = (byte) (packetNo % 256);// 第几包
			strcmdWriteHead[6] = (byte) (packetNo / 256);// 第几包

			// 写包头
			if (device.write(strcmdWriteHead, 0, strcmdWriteHead.length) != strcmdWriteHead.length)
				return 1;

			int off = (packetNo - 1) * PAGE_PCKT_SIZE;
			// 将压缩包为多个小包
			if (device.write(data, off, n) != n)
				return 1;

			// 清除回应。
			clearResponse();
			// 读取回应。
			if (device.readFully(this.response, this.response.length) != this.response.length)
				return 1;
			// Reply byte 2 equal to 0 makes execute return 2. A 16-bit value in bytes 3–4 below
			// 300 runs waitPrint, returning 3 if it fails. Any other reply moves on to the next
			// packet.
			int status = response[2] == 0 ? 1 : ((response[3] & 0xff) + ((response[4] & 0xff) << 8)) < PAGE_PCKT_SIZE ? 2
					: 0;
			switch (status) {
			case 0:
				break;
			case 1:
				return 2;
			case 2:
				if (waitPrint() == false) {
					return 3;
				}
				break;
			}

		}
		return 0;
	}
}
