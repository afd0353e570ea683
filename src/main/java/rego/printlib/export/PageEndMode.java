package rego.printlib.export;

/**
 * 页结束时的发送方式，与 CON_GetSupportPageMode 的顺序一致：NONE, RG-DT1, RG-DT2
 */
public enum PageEndMode {
	TM_NONE,
	TM_DT_V1,
	TM_DT_V2;

	/**
	 * 0, 1 and 2 give the modes in that order; any other value sends plainly.
	 */
	static public PageEndMode fromValue(int value) {
		switch (value) {
		case 1:
			return TM_DT_V1;
		case 2:
			return TM_DT_V2;
		default:
			return TM_NONE;
		}
	}
}
