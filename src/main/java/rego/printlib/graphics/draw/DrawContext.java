package rego.printlib.graphics.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

import rego.printlib.export.PrintRotation;

/**
 * 条签页：图形模式下的画布，打印时转成打印机的光栅图像命令
 */
public final class DrawContext {

	private final Bitmap page;
	public final Canvas canvas;
	/**
	 * The rotation that shapes, text and barcodes are drawn under; a picture resets it.
	 */
	public final Matrix matrix = new Matrix();

	private DrawContext(int width, int height) {
		page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		canvas = new Canvas(page);
	}

	/**
	 * A white page of width by height dots. The label's size in the config's units does not
	 * change the dots.
	 */
	public static DrawContext create(int width, int height, float labelWidth, float labelHeight) {
		return new DrawContext(width, height);
	}

	public float transformX(float x) {
		return x;
	}

	public float transformY(float y) {
		return y;
	}

	/**
	 * What is drawn after this turns by the rotation about the page's centre.
	 */
	public void setRotation(PrintRotation rotation) {
		matrix.setRotate(rotation.getDegrees(), page.getWidth() / 2f, page.getHeight() / 2f);
	}

	/**
	 * Starts a drawing under the rotation; end it with canvas.restore().
	 */
	Canvas begin() {
		canvas.save();
		canvas.concat(matrix);
		return canvas;
	}

	/**
	 * The page as the printer's raster image command: a dot is dark where the page is darker than
	 * mid grey. Command set 1 is ESC/POS GS v 0, 5 is CPCL COMPRESSED-GRAPHICS, 6 is TSPL BITMAP.
	 */
	public byte[] render(int commandSet) {
		int width = page.getWidth(), height = page.getHeight();
		int widthBytes = (width + 7) / 8;
		byte[] dots = new byte[widthBytes * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = page.getPixel(x, y);
				int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
				if (Color.alpha(pixel) >= 128 && gray < 128) {
					dots[y * widthBytes + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String head;
		switch (commandSet) {
		case 5:
			head = "CG " + widthBytes + " " + height + " 0 0 ";
			out.write(head.getBytes(), 0, head.length());
			out.write(dots, 0, dots.length);
			out.write('\r');
			out.write('\n');
			break;
		case 6:
			// TSPL prints the dots whose bits are 0.
			head = "BITMAP 0,0," + widthBytes + "," + height + ",0,";
			out.write(head.getBytes(), 0, head.length());
			for (byte b : dots) {
				out.write(~b);
			}
			out.write('\r');
			out.write('\n');
			break;
		default:
			out.write(new byte[] { 0x1D, 0x76, 0x30, 0x00, (byte) widthBytes, (byte) (widthBytes >> 8),
					(byte) height, (byte) (height >> 8) }, 0, 8);
			out.write(dots, 0, dots.length);
			break;
		}
		return out.toByteArray();
	}
}
