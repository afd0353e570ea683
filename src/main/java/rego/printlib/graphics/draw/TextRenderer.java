package rego.printlib.graphics.draw;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 文字绘制。The font holds for every page until changed.
 */
public final class TextRenderer {

	private static final float DEFAULT_SIZE = 24;

	private static boolean bold = false;
	private static float width = 0;
	private static boolean underline = false;
	private static Typeface typeface = null;

	/**
	 * @param fontWidth the text size in dots; 0 or less keeps the default of 24
	 * @param fontName null for the default typeface
	 */
	public static void setFont(boolean isBold, float fontWidth, boolean isUnderline, Typeface fontName) {
		bold = isBold;
		width = fontWidth;
		underline = isUnderline;
		typeface = fontName;
	}

	static Paint paint(boolean isBold, float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setFakeBoldText(isBold);
		paint.setUnderlineText(underline);
		paint.setTextSize(size > 0 ? size : DEFAULT_SIZE);
		return paint;
	}

	/**
	 * (x, y) is the top left of the text. A colour without alpha, such as CPCL's 20, is taken as
	 * opaque.
	 */
	public static void drawText(DrawContext context, int x, int y, String text, int color) {
		Paint paint = paint(bold, width);
		paint.setColor((color & 0xFF000000) == 0 ? color | 0xFF000000 : color);
		context.begin().drawText(text, x, y - paint.ascent(), paint);
		context.canvas.restore();
	}
}
