/*
 * Draws black lines, rectangles, circles and ovals onto a label page under the page's current
 * rotation. Each draw builds a fresh Paint from three static settings that every page and caller
 * shares. Each drawing sits between begin and canvas.restore, so rotations do not pile up.
 */
package rego.printlib.graphics.draw;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图形绘制：线、矩形、圆、椭圆。The fill mode, line width and line style hold for every
 * page until changed.
 */
public final class ShapeDrawer {

	private static boolean fillMode = false;
	private static int lineWidth = 1;
	private static Paint.Style lineStyle = Paint.Style.STROKE;

	public static void setFillMode(boolean fill) {
		fillMode = fill;
	}

	public static void setLineWidth(int width) {
		lineWidth = width;
	}

	public static void setLineStyle(Paint.Style style) {
		lineStyle = style;
	}

	private static Paint paint() {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(lineWidth);
		// Fill mode overrides the line style: with fill on, a rectangle is solid even when the
		// style is STROKE.
		paint.setStyle(fillMode ? Paint.Style.FILL : lineStyle);
		return paint;
	}

	public static void drawLine(DrawContext context, int fromX, int fromY, int toX, int toY) {
		context.begin().drawLine(fromX, fromY, toX, toY, paint());
		context.canvas.restore();
	}

	public static void drawRectangle(DrawContext context, int x1, int y1, int x2, int y2) {
		// Min and max order the corners, so (50,40) to (10,20) draws the same rectangle as (10,20)
		// to (50,40).
		context.begin().drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), paint());
		context.canvas.restore();
	}

	/**
	 * (x, y) is the centre.
	 */
	public static void drawCircle(DrawContext context, int x, int y, int diameter) {
		context.begin().drawCircle(x, y, diameter / 2f, paint());
		context.canvas.restore();
	}

	public static void drawOval(DrawContext context, int left, int top, int right, int bottom) {
		context.begin().drawOval(left, top, right, bottom, paint());
		context.canvas.restore();
	}
}
