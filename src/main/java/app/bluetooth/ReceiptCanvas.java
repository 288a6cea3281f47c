package app.bluetooth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the parts of a receipt page in black on the page's canvas. y is the text baseline, or the
 * top edge of a bitmap.
 */
public class ReceiptCanvas {
	private static final int MARGIN = 10;
	private final Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ReceiptCanvas(Canvas canvas, Activity activity) {
		this.canvas = canvas;
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
	}

	public void drawBackground(Bitmap bitmap) {
		bitmap.eraseColor(Color.WHITE);
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	public void drawText(String text, int y) {
		canvas.drawText(text, MARGIN, y, paint);
	}

	public void drawBodyText(String text, int y) {
		drawText(text, y);
	}

	public void drawCenteredText(String text, int y) {
		canvas.drawText(text, (canvas.getWidth() - paint.measureText(text)) / 2, y, paint);
	}

	public void drawSolidLine(int y) {
		canvas.drawLine(0, y, canvas.getWidth(), y, paint);
	}

	public void drawImage(Bitmap bitmap, int top) {
		canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2f, top, null);
	}

	public void drawTable(Bitmap bitmap, int y) {
		canvas.drawBitmap(bitmap, 0, y, null);
	}

	/**
	 * The cells are split on ", ", as parseTable splits them, and drawn in equal columns.
	 */
	public void drawTableRow(String row, int y, int size) {
		drawRow(row, y, size, false);
	}

	public void drawTableRowCentered(String row, int y, int size) {
		drawRow(row, y, size, true);
	}

	private void drawRow(String row, int y, int size, boolean centered) {
		setTextSize(size);
		String[] cells = row.split(", ");
		float column = (float) canvas.getWidth() / cells.length;
		for (int i = 0; i < cells.length; i++) {
			float offset = centered ? (column - paint.measureText(cells[i])) / 2 : MARGIN;
			canvas.drawText(cells[i], i * column + offset, y, paint);
		}
	}
}
