package rego.printlib.export;

/**
 * 表格单元格的水平对齐：0 左, 1 中, 2 右
 */
public enum TableColumn {
	LEFT,
	CENTER,
	RIGHT;

	/**
	 * Any value outside 0-2 gives LEFT.
	 */
	static public TableColumn fromValue(int value) {
		return value > 0 && value < values().length ? values()[value] : LEFT;
	}
}
