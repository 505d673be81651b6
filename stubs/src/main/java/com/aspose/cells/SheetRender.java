/* Stand-in for Aspose (an office renderer and converter), which is not available here: renders a worksheet's pages to images, plainly: a grid of its used cells with their values (see com.aspose.standin.Canvas). */
package com.aspose.cells;

import com.aspose.standin.Canvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The pages of a worksheet: the used cells, from A1 to the last used row and column, ROWS_PER_PAGE
 * rows a page (all on one page with OnePagePerSheet). Texts are left aligned, numbers right aligned.
 */
public class SheetRender {

	/** Rows on a page when the sheet is not one page. */
	static final int ROWS_PER_PAGE = 50;

	private static final int MARGIN = 20;
	private static final int ROW_HEIGHT = 20;
	private static final int MIN_COLUMN_WIDTH = 64;
	private static final int MAX_COLUMN_WIDTH = 320;
	private static final int PADDING = 5;
	private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 13);

	private final Worksheet sheet;
	private final ImageOrPrintOptions options;

	/** A rendering of the sheet with these options. */
	public SheetRender(final Worksheet sheet, final ImageOrPrintOptions options) {
		if (sheet == null || options == null) {
			throw new IllegalArgumentException("A sheet and options are needed.");
		}
		this.sheet = sheet;
		this.options = options;
	}

	private int pageCount() {
		final int rows = this.sheet.maxRow() + 1;
		return this.options.onePagePerSheet() || rows == 0 ? 1 : (rows + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE;
	}

	/** Writes the image of a page (0 for the first) to a stream, which stays open. */
	public void toImage(final int pageIndex, final OutputStream stream) {
		if (pageIndex < 0 || pageIndex >= pageCount()) {
			throw new CellsException("Page index " + pageIndex + " is out of the sheet's " + pageCount() + " page(s).");
		}
		final int firstRow = this.options.onePagePerSheet() ? 0 : pageIndex * ROWS_PER_PAGE;
		final int lastRow = this.options.onePagePerSheet() ? this.sheet.maxRow() : Math.min(this.sheet.maxRow(), firstRow + ROWS_PER_PAGE - 1);
		final int columns = this.sheet.maxColumn() + 1;
		final int rows = lastRow - firstRow + 1;

		final BufferedImage probe = Canvas.blank(1, 1);
		final Graphics2D probeGraphics = probe.createGraphics();
		probeGraphics.setFont(FONT);
		final FontMetrics metrics = probeGraphics.getFontMetrics();
		final int[] widths = new int[columns];
		for (int column = 0; column < columns; column++) {
			int width = MIN_COLUMN_WIDTH;
			for (int row = firstRow; row <= lastRow; row++) {
				width = Math.max(width, metrics.stringWidth(Worksheet.shown(this.sheet.value(row, column))) + 2 * PADDING);
			}
			widths[column] = Math.min(MAX_COLUMN_WIDTH, width);
		}
		probeGraphics.dispose();

		int totalWidth = 0;
		for (final int width : widths) {
			totalWidth += width;
		}
		final BufferedImage image = Canvas.blank(2 * MARGIN + Math.max(totalWidth, MIN_COLUMN_WIDTH), 2 * MARGIN + Math.max(rows, 1) * ROW_HEIGHT);
		final Graphics2D g = Canvas.graphics(image, true);
		g.setFont(FONT);
		int x = MARGIN;
		for (int column = 0; column < columns; column++) {
			for (int row = firstRow; row <= lastRow; row++) {
				final int y = MARGIN + (row - firstRow) * ROW_HEIGHT;
				g.setColor(new Color(0xD0D0D0));
				g.drawRect(x, y, widths[column], ROW_HEIGHT);
				final Object value = this.sheet.value(row, column);
				if (value != null) {
					final String text = Worksheet.shown(value);
					final int textX = value instanceof String ? x + PADDING : x + widths[column] - PADDING - metrics.stringWidth(text);
					final Graphics2D clip = (Graphics2D) g.create(x, y, widths[column], ROW_HEIGHT);
					clip.setColor(Color.BLACK);
					clip.drawString(text, textX - x, ROW_HEIGHT - PADDING - 1);
					clip.dispose();
				}
			}
			x += widths[column];
		}
		g.dispose();
		try {
			if (!javax.imageio.ImageIO.write(image, this.options.imageFormat().imageIoName(), stream)) {
				throw new CellsException("No writer for the image format " + this.options.imageFormat().imageIoName() + ".");
			}
			stream.flush();
		} catch (final IOException e) {
			throw new CellsException("The sheet's image could not be written: " + e.getMessage(), e);
		}
	}
}
