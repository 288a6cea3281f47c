/*
 * Renders a grid of strings into a bitmap with a border around each cell. Column widths and row
 * heights are measured first. Each cell's text is split into 20-character chunks drawn as separate
 * lines, and the whole image is then scaled to 380 pixels wide. Measuring uses text size 30 while
 * drawing uses 24, so text fits with room to spare.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public abstract class TableRenderer {
	/**
	 * The table needs at least one row, cols comes from the first row so every row needs that many
	 * cells, and no cell may be null since each is measured and split.
	 */
	public static Bitmap render(String[][] table) {
		int rows = table.length;
		int cols = table[0].length;
		
		int[] columnWidths = new int[cols];
		for (String[] row : table) {
			for (int col = 0; col < cols; col++) {
				int cellWidth = textWidth(row[col]);
				String[] lines = splitText(row[col], 20);
				// A cell longer than 20 characters is as wide as its first 20-character chunk.
				if (lines.length > 1) {
					cellWidth = textWidth(lines[0]);
				}
				if (cellWidth > columnWidths[col]) {
					// The 5-pixel padding is added only when a cell sets a new maximum, so each
					// column ends up as its widest cell plus 5.
					cellWidth += 5;
					columnWidths[col] = cellWidth;
				}
			}
		}
		
		int[] rowHeights = new int[rows];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				int cellHeight = textHeight(table[row][col]);
				if (cellHeight > rowHeights[row]) {
					cellHeight += 5;
					rowHeights[row] = cellHeight;
				}
				String[] lines = splitText(table[row][col], 20);
				if (lines.length > 1) {
					// The height scales with the chunk count of the longest cell, e.g. a
					// 45-character cell gives 3 chunks and triples the row height.
					rowHeights[row] = Math.max(rowHeights[row], (textHeight(table[row][col]) + 5) * lines.length);
				}
			}
		}
		
		int width = 0;
		for (int col = 0; col < cols; col++) {
			// An extra 5 per column goes into the bitmap size but not into the drawn cell
			// rectangles, leaving slack at the right edge; rows get the same at the bottom.
			width += columnWidths[col] + 5;
		}
		
		int height = 0;
		for (int row = 0; row < rows; row++) {
			height += rowHeights[row] + 5;
		}
		
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(24.0f);
		textPaint.setColor(Color.BLACK);
		
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(1.0f);
		
		int x = 0;
		int y = 0;
		
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				String[] lines = splitText(table[row][col], 20);
				
				// Draw cell.
				int dy = textHeight(table[row][col]);
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i];
					// Runs of square brackets become one space and braces are dropped; this
					// affects only what is drawn, not the sizes measured above.
					line = line.replaceAll("[\\[\\]]+", " ");
					line = line.replace("}", "");
					line = line.replace("{", "");
					
					int dx = x + 5;
					// Chunk i sits on baseline y + dy*(i+1); if dy were 35, the first two chunks
					// would sit 35 and 70 below the cell top.
					int baseline = dy * (i + 1) + y;
					canvas.drawText(line, dx, baseline, textPaint);
				}
				// x advances by exactly the column width, so neighbouring cells share their border
				// lines.
				canvas.drawRect(x, y, x + columnWidths[col], y + rowHeights[row], linePaint);
				x += columnWidths[col];
			}
			x = 0;
			y += rowHeights[row];
		}
		
		// The output is always 380 pixels wide, and the height is scaled by the same factor.
		return Bitmap.createScaledBitmap(b, 380, height * 380 / width, true);
	}
	
	/**
	 * Ignores its argument and returns the font's line height at size 30, so every cell has the
	 * same base height.
	 */
	private static int textHeight(String text) {
		Paint textPaint = new Paint();
		textPaint.setTextSize(30.0f);
		
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
	
	/**
	 * Width of the widest newline-separated line, measured at size 30.
	 */
	private static int textWidth(String text) {
		Paint textPaint = new Paint();
		textPaint.setTextSize(30.0f);
		
		int width = 0;
		for (String line : text.split("\\n")) {
			int lineWidth = (int) textPaint.measureText(line);
			if (lineWidth > width) {
				width = lineWidth;
			}
		}
		
		return width;
	}
	
	/**
	 * Cuts text into consecutive pieces of prefSize characters, the last possibly shorter:
	 * "abcdefghij" with 4 gives abcd, efgh, ij. An empty string gives no pieces, so an empty cell
	 * draws nothing.
	 */
	private static String[] splitText(String text, int prefSize) {
		ArrayList<String> res = new ArrayList<>();
		int idx = 0;
		while (idx < text.length()) {
			String line = text.substring(idx, Math.min(idx + prefSize, text.length()));
			res.add(line);
			idx += prefSize;
		}
		return res.toArray(new String[0]);
	}
}
