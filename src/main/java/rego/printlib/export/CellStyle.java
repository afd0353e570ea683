package rego.printlib.export;

/**
 * 表格单元格的垂直位置：0 顶部, 1 居中, 2 底部
 */
public enum CellStyle {
	TOP,
	MIDDLE,
	BOTTOM;

	/**
	 * Any value outside 0-2 gives TOP.
	 */
	static public CellStyle fromValue(int value) {
		return value > 0 && value < values().length ? values()[value] : TOP;
	}
}
