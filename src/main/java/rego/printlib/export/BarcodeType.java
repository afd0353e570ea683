package rego.printlib.export;

/**
 * 条码类型。BT_CODE128 is the ESC/POS GS k code 73; the 2D codes are this library's own.
 */
public enum BarcodeType {
	BT_UNKNOWN(-1),
	BT_CODE128(73),
	BT_PDF417(100),
	BT_QRcode(101),
	BT_DATAMATIC(102);

	private int code;

	private BarcodeType(int code) {
		this.code = code;
	}

	final public int getCode() {
		return code;
	}

	/**
	 * An unknown code gives BT_UNKNOWN, never null.
	 */
	static public BarcodeType fromCode(int code) {
		for (BarcodeType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return BT_UNKNOWN;
	}
}
