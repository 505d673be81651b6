/* Stand-in for Aspose (an office renderer and converter), which is not available here: the pictures of a worksheet. */
package com.aspose.cells;

import com.aspose.standin.PlainForm;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The pictures of a sheet, in the order they were added. */
public class PictureCollection implements Iterable<Picture> {

	private final List<Picture> pictures = new ArrayList<>();
	private int nextId = 1;

	PictureCollection() {
	}

	/** Adds the picture of an image file at a cell; its index. The file must hold an image. */
	public int add(final int upperLeftRow, final int upperLeftColumn, final String fileName) {
		try {
			return add(upperLeftRow, upperLeftColumn, Files.readAllBytes(Path.of(fileName)));
		} catch (final IOException e) {
			throw new CellsException("The picture " + fileName + " could not be read: " + e.getMessage(), e);
		}
	}

	int add(final int row, final int column, final byte[] bytes) {
		final BufferedImage image;
		try {
			image = PlainForm.decodeImage(bytes);
		} catch (final IllegalArgumentException e) {
			throw new CellsException(e.getMessage(), e);
		}
		this.pictures.add(new Picture(this.nextId++, row, column, PlainForm.png(image), image.getWidth() * 0.75, image.getHeight() * 0.75));
		return this.pictures.size() - 1;
	}

	public Picture get(final int index) {
		return this.pictures.get(index);
	}

	public int getCount() {
		return this.pictures.size();
	}

	/** Removes the picture at that index; the ones after it move down one. */
	public void removeAt(final int index) {
		this.pictures.remove(index);
	}

	@Override
	public Iterator<Picture> iterator() {
		return List.copyOf(this.pictures).iterator();
	}
}
