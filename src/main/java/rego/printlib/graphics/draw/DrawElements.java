package rego.printlib.graphics.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import barcode.writer.BarcodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import rego.printlib.export.BarcodeType;
import rego.printlib.export.CellStyle;
import rego.printlib.export.TableColumn;

/**
 * 条码和表格
 */
public final class DrawElements {

	private static int tableX, tableY, rows, columns, nextRow, borderFlag;
	private static int[] widths, heights;

	/**
	 * Draws the barcode with its top left at (x, y), at least width by height dots.
	 * @return false when the type has no writer or the data can't be encoded
	 */
	public static boolean printBarcode(DrawContext context, BarcodeType type, String data, int x, int y, int width, int height) {
		BarcodeFormat format;
		switch (type) {
		case BT_CODE128:
			format = BarcodeFormat.CODE_128;
			break;
		case BT_QRcode:
			format = BarcodeFormat.QR_CODE;
			break;
		case BT_PDF417:
			format = BarcodeFormat.PDF_417;
			break;
		case BT_DATAMATIC:
			format = BarcodeFormat.DATA_MATRIX;
			break;
		default:
			return false;
		}
		BitMatrix matrix;
		try {
			matrix = new BarcodeEncoder().encode(data, format, width, height);
		} catch (WriterException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int row = 0; row < matrix.getHeight(); row++) {
			for (int column = 0; column < matrix.getWidth(); column++) {
				pixels[row * matrix.getWidth() + column] = matrix.get(column, row) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap barcode = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		context.begin().drawBitmap(barcode, x, y, null);
		context.canvas.restore();
		return true;
	}

	/**
	 * Keeps the grid of a table whose rows drawTableRow draws one by one; the cell sizes give its
	 * extent.
	 * @param border 0 for no lines, else each cell is framed
	 * @return false when a size list is missing or shorter than its count
	 */
	public static boolean drawTable(int fromX, int fromY, int rowCount, int columnCount, int[] cellWidths, int[] cellHeights, int endX, int endY, int border) {
		if (rowCount <= 0 || columnCount <= 0 || cellWidths == null || cellWidths.length < columnCount
				|| cellHeights == null || cellHeights.length < rowCount) {
			return false;
		}
		widths = cellWidths;
		heights = cellHeights;
		tableX = fromX;
		tableY = fromY;
		rows = rowCount;
		columns = columnCount;
		borderFlag = border;
		nextRow = 0;
		return true;
	}

	/**
	 * Draws the next row of the table: each cell's text in its own text size (params, in dots),
	 * bold or not, placed by its alignment and vertical style.
	 * @return false without a table, once every row is drawn, or when a list is shorter than the
	 *         columns
	 */
	public static boolean drawTableRow(DrawContext context, boolean[] isBold, String[] data, int[] params, TableColumn[] alignment, CellStyle[] vertical) {
		if (widths == null || nextRow >= rows || isBold.length < columns || data.length < columns
				|| params.length < columns || alignment.length < columns || vertical.length < columns) {
			return false;
		}
		int top = tableY;
		for (int i = 0; i < nextRow; i++) {
			top += heights[i];
		}
		int bottom = top + heights[nextRow];
		int left = tableX;
		Paint line = new Paint();
		line.setColor(Color.BLACK);
		line.setStyle(Paint.Style.STROKE);
		context.begin();
		for (int i = 0; i < columns; i++) {
			int right = left + widths[i];
			if (borderFlag != 0) {
				context.canvas.drawRect(left, top, right, bottom, line);
			}
			Paint text = TextRenderer.paint(isBold[i], params[i]);
			text.setColor(Color.BLACK);
			float textWidth = text.measureText(data[i]);
			float x = alignment[i] == TableColumn.LEFT ? left + 2
					: alignment[i] == TableColumn.RIGHT ? right - 2 - textWidth
					: (left + right - textWidth) / 2;
			float textHeight = text.descent() - text.ascent();
			float y = vertical[i] == CellStyle.TOP ? top + 2
					: vertical[i] == CellStyle.BOTTOM ? bottom - 2 - textHeight
					: (top + bottom - textHeight) / 2;
			context.canvas.drawText(data[i], x, y - text.ascent(), text);
			left = right;
		}
		context.canvas.restore();
		nextRow++;
		return true;
	}
}
