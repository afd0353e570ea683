package rego.printlib.transfer;

/**
 * RG-DT2 packets: 1F 02, command, index, body length (4 bytes, low byte first), body, and one
 * checksum byte, the sum of the body's bytes. A header packet's body is the length of the data
 * that follows it unpacked (4 bytes, low byte first) and the sum of that data's bytes.
 */
public final class PacketCodec {
	private static final int HEAD_SIZE = 8;

	public static byte[] buildPacket(byte cmd, int len, int index, byte[] body) {
		byte[] pack = new byte[HEAD_SIZE + len + 1];
		pack[0] = 0x1F;
		pack[1] = 0x02;
		pack[2] = cmd;
		pack[3] = (byte) index;
		putInt(pack, 4, len);
		System.arraycopy(body, 0, pack, HEAD_SIZE, len);
		pack[HEAD_SIZE + len] = checksum(body, 0, len);
		return pack;
	}

	public static byte[] buildHeaderPacket(byte cmd, int size, int index, byte[] data, int offset) {
		byte[] body = new byte[5];
		putInt(body, 0, size);
		body[4] = checksum(data, offset, size);
		return buildPacket(cmd, body.length, index, body);
	}

	/**
	 * @return the body of the packet at the start of buf
	 * @throws IllegalArgumentException while the packet is not whole, or when it is not a packet
	 */
	public static byte[] parsePacket(byte[] buf, int len) {
		if (len < HEAD_SIZE + 1) {
			throw new IllegalArgumentException("packet not whole");
		}
		if (buf[0] != 0x1F || buf[1] != 0x02) {
			throw new IllegalArgumentException("not a packet");
		}
		int bodyLen = (buf[4] & 0xff) | (buf[5] & 0xff) << 8 | (buf[6] & 0xff) << 16 | (buf[7] & 0xff) << 24;
		if (bodyLen < 0 || len < HEAD_SIZE + bodyLen + 1) {
			throw new IllegalArgumentException("packet not whole");
		}
		if (buf[HEAD_SIZE + bodyLen] != checksum(buf, HEAD_SIZE, bodyLen)) {
			throw new IllegalArgumentException("bad checksum");
		}
		byte[] body = new byte[bodyLen];
		System.arraycopy(buf, HEAD_SIZE, body, 0, bodyLen);
		return body;
	}

	private static void putInt(byte[] buf, int at, int value) {
		buf[at] = (byte) value;
		buf[at + 1] = (byte) (value >> 8);
		buf[at + 2] = (byte) (value >> 16);
		buf[at + 3] = (byte) (value >>> 24);
	}

	private static byte checksum(byte[] buf, int offset, int len) {
		int sum = 0;
		for (int i = offset; i < offset + len; i++) {
			sum += buf[i];
		}
		return (byte) sum;
	}
}
