/*
 * Enumerates the four supported print rotations, each storing its angle in degrees, with a lookup
 * from an integer angle back to a constant.
 */
package rego.printlib.export;

/**
 * 打印旋转角度枚举，只提供0,90,180,270四个旋转角
 */
public enum PrintRotation {
	/**
	 * 旋转0度
	 */
	RA_0(0),
	/**
	 * 旋转90度
	 */
	RA_90(90),
	/**
	 * 旋转180度
	 */
	RA_180(180),
	/**
	 * 旋转270度
	 */
	RA_270(270);
	
	private PrintRotation(int degrees) {
		this.degrees = degrees;
	}
	
	private int degrees;
	/**
	 * 取得旋转角度
	 * @return 旋转角
	 */
	final public int getDegrees() {
		return degrees;
	}
	
	static public PrintRotation fromDegrees(int degrees) {
		// Any other angle, such as 45 or -90, falls through and returns this RA_90.
		PrintRotation rotation = RA_90;
		switch(degrees) {
		case 0:
			rotation = RA_0;
			break;
		case 90:
			rotation = RA_90;
			break;
		case 180:
			rotation = RA_180;
			break;
		case 270:
			rotation = RA_270;
			break;
		default:
			break;
		}
		return rotation;
	}

}
