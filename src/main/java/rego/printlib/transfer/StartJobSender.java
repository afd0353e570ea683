/*
 * Sends a whole job as one framed header plus the raw data, after checking printer state. execute
 * queries status with the data length and clock fields. If the printer is canceling, it resets it
 * and re-checks for idle. It then writes the buffer and reads up to eight reply packets. Packets
 * are framed and parsed by PacketCodec, and each reply's first byte selects the outcome.
 */
package rego.printlib.transfer;

import java.util.ArrayList;
import java.util.Date;

import rego.printlib.printdeviceorganizer.interacion.PrinterTransport;

/**
 * 传送完整的命令组。
 * 完成检查打印机状态，传送数据到打印机
 */
public final class StartJobSender extends PrintDataBuffer {
	private static final int PRINTER_STATUS_ERROR = 0;
	private static final int PRINTER_STATUS_IDLE = 1;
	private static final int PRINTER_STATUS_PAGEMODE = 2;
	private static final int PRINTER_STATUS_PRINTING = 3;
	private static final int PRINTER_STATUS_CANCELING = 4;
	
	private static final int MAX_READ_TIMES = 8;
	
	private static final int SEND_STATUS_ERROR = 0;
	private static final int SEND_STATUS_COMPLETE = 1;
	private static final int SEND_STATUS_ERROR_BLKNUM = 2;
	private static final int SEND_STATUS_ISSUE_OCCURRED = 3;
	private static final int SEND_STATUS_ERROR_USAGE = 4;
	
	private byte[] responseBuffer = new byte[64];
	
	/**
	 * Reads until PacketCodec.parsePacket accepts the bytes gathered so far, waiting 200 ms after
	 * each rejection. Each read's count advances index. Returns null when a read yields 0 before
	 * any packet parses.
	 */
	private byte[] readPacket() {
		byte[] pack = null;
		int index = 0;

		int n = 0;
		for (;;) {
			n = device.read(responseBuffer, index);

			if (n == 0)
				break;

			index += n;

			try {
				pack = PacketCodec.parsePacket(responseBuffer, index);
			} catch (Exception e) {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				continue;
			}
			break;
		}

		return pack;
	}

	/**
	 * The length goes little-endian into body[0..3], so 300 becomes 0x2C, 0x01, 0, 0. Fields from
	 * the deprecated Date getters follow, each cut to one byte. Reply byte 0 values 0–3 map to
	 * IDLE through CANCELING. Any other value, a short write or no reply leaves ERROR.
	 */
	private int queryStatus(int len) {
		byte[] statuspack = null;
		int status = PRINTER_STATUS_ERROR;

		byte[] body = new byte[11];

		body[0] = (byte) len;
		body[1] = (byte) (len >> 8);
		body[2] = (byte) (len >> 16);
		body[3] = (byte) (len >>> 24);

		Date currentTime = new Date(System.currentTimeMillis());

		body[4] = (byte) (currentTime.getYear());
		body[5] = (byte) (currentTime.getMonth());
		body[6] = (byte) (currentTime.getDay());
		body[7] = (byte) (currentTime.getHours()); // c7: 时
		body[8] = (byte) (currentTime.getMinutes()); // c8: 分
		body[9] = (byte) (currentTime.getSeconds()); // c9: 秒
		body[10] = (byte) (currentTime.getSeconds() >> 8);

		byte[] sendbuf = PacketCodec.buildPacket((byte) 1, body.length, 0, body);
		if (device.write(sendbuf, 0, sendbuf.length) == sendbuf.length && (statuspack = readPacket()) != null) {
			switch (statuspack[0]) {
			case 0:
				status = PRINTER_STATUS_IDLE;
				break;
			case 1:
				status = PRINTER_STATUS_PAGEMODE;
				break;
			case 2:
				status = PRINTER_STATUS_PRINTING;
				break;
			case 3:
				status = PRINTER_STATUS_CANCELING;
				break;
			}
		}

		return status;
	}

	public StartJobSender(PrinterTransport dev, ArrayList<byte[]> datas) {
		super(dev, datas);
	}

	@Override
	public int execute(int printIndex) {
		// Only IDLE, or a canceling printer that resets successfully, goes on to send. Error, page
		// mode and printing return 0 at once.
		int status = queryStatus(totalLength);
		switch (status) {
		case PRINTER_STATUS_ERROR:
		case PRINTER_STATUS_PAGEMODE:
		case PRINTER_STATUS_PRINTING:
			return 0;

		case PRINTER_STATUS_CANCELING: {
			// 发送复位命令，成功后须重新回到空闲状态
			byte[] resetbuf = PacketCodec.buildPacket((byte) 1, 1, 0, new byte[] { 0 });
			int resetResult;
			if (device.write(resetbuf, 0, resetbuf.length) != resetbuf.length) {
				resetResult = 0;
			} else {
				byte[] resetpack = readPacket();
				if (resetpack == null) {
					resetResult = 0;
				} else {
					switch (resetpack[0]) {
					case 0:
						resetResult = 2;
						break;
					case 1:
						resetResult = 1;
						break;
					default:
						resetResult = 0;
						break;
					}
				}
			}
			// The reset counts only when its reply byte is 0 and a fresh status query then reports
			// idle.
			if (resetResult != 2)
				return 0;
			if (queryStatus(totalLength) != PRINTER_STATUS_IDLE)
				return 0;
			break;
		}

		default:
			break;
		}

		int sendResult = SEND_STATUS_ERROR;
		byte[] sendbuf = PacketCodec.buildHeaderPacket((byte) 32, totalLength, 1, data, 0);

		if (device.write(sendbuf, 0, sendbuf.length) == sendbuf.length
				&& device.write(data, 0, totalLength) == totalLength) {
			sendResult = SEND_STATUS_COMPLETE;
		}

		if (sendResult == SEND_STATUS_COMPLETE) {
			// Reads up to eight replies. A reply value of 2 reads again, and 3 returns
			// totalLength. Completion, a block-number error or a missing or unknown reply returns
			// 0. If all eight report value 2, the method returns 3.
			for (int rtimes = 0; rtimes < MAX_READ_TIMES; rtimes++) {
				byte[] statuspack = readPacket();
				if (statuspack == null) {
					sendResult = SEND_STATUS_ERROR;
				} else {
					switch (statuspack[0]) {
					case 0:
						sendResult = SEND_STATUS_COMPLETE;
						break;
					case 1:
						sendResult = SEND_STATUS_ERROR_BLKNUM;
						break;
					case 2:
						sendResult = SEND_STATUS_ISSUE_OCCURRED;
						break;
					case 3:
						sendResult = SEND_STATUS_ERROR_USAGE;
						break;
					default:
						sendResult = SEND_STATUS_ERROR;
						break;
					}
				}
				if (sendResult == SEND_STATUS_ERROR
						|| sendResult == SEND_STATUS_COMPLETE
						|| sendResult == SEND_STATUS_ERROR_BLKNUM)
					return 0;
				if (sendResult == SEND_STATUS_ISSUE_OCCURRED)
					continue;
				if (sendResult == SEND_STATUS_ERROR_USAGE) {
					return totalLength;
				}
			}
			return sendResult;
		}
		// 1 means the header or the data could not be written in full.
		return 1;
	}
}
