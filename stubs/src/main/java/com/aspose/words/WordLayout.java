/* Stand-in for Aspose (an office renderer and converter), which is not available here: lays a Word document's tree out into pages (com.aspose.standin.PageModel), as its conversion to PDF and its page images use it; the rules are told at the end of com.aspose.standin.PlainForm. */
package com.aspose.words;

import com.aspose.standin.PageModel;

import java.util.ArrayList;
import java.util.List;

/** Plain pagination of a Word document: no real layout, lines and pictures down A4 pages. */
final class WordLayout {

	private WordLayout() {
	}

	/** The document's pages. */
	static PageModel pages(final Document document) {
		final PageModel model = new PageModel();
		model.notes().add("converted from a Word document by the Aspose stand-in");
		PageModel.Flow flow = null;
		for (final Node child : document.children()) {
			if (flow == null) {
				flow = new PageModel.Flow(model, PageModel.DEFAULT_WIDTH, PageModel.DEFAULT_HEIGHT);
			} else {
				flow.newPage();
			}
			layBlocks(((Section) child).body(), flow);
		}
		if (flow == null) {
			new PageModel.Flow(model, PageModel.DEFAULT_WIDTH, PageModel.DEFAULT_HEIGHT);
		}
		return model;
	}

	private static void layBlocks(final CompositeNode container, final PageModel.Flow flow) {
		for (final Node block : container.children()) {
			if (block instanceof Paragraph) {
				new ParagraphLayout(flow).lay((Paragraph) block);
			} else if (block instanceof Table) {
				for (final Node row : ((Table) block).children()) {
					final List<String> cells = new ArrayList<>();
					for (final Node cell : ((Row) row).children()) {
						cells.add(cell.text().replace(ControlChar.PAGE_BREAK, "").replaceAll("[\r\n\u000b]+", " ").trim());
					}
					flow.line(String.join(" | ", cells));
				}
			} else if (block instanceof StructuredDocumentTag) {
				layBlocks((StructuredDocumentTag) block, flow);
			}
		}
	}

	/** The lines of one paragraph. */
	private static final class ParagraphLayout {
		private final PageModel.Flow flow;
		private final StringBuilder line = new StringBuilder();
		private boolean laidSomething;

		ParagraphLayout(final PageModel.Flow flow) {
			this.flow = flow;
		}

		void lay(final Paragraph paragraph) {
			layInline(paragraph);
			if (this.line.length() > 0 || !this.laidSomething) {
				endLine();
			}
		}

		private void endLine() {
			this.flow.line(this.line.toString());
			this.line.setLength(0);
			this.laidSomething = true;
		}

		private void layInline(final CompositeNode container) {
			for (final Node node : container.children()) {
				if (node instanceof Run) {
					final String text = ((Run) node).text();
					for (int i = 0; i < text.length(); i++) {
						final char c = text.charAt(i);
						if (c == '\u000b' || c == '\n' || c == '\r') {
							if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
								i++;
							}
							endLine();
						} else if (c == '\f') {
							if (this.line.length() > 0) {
								endLine();
							}
							this.flow.newPage();
							this.laidSomething = true;
						} else {
							this.line.append(c);
						}
					}
				} else if (node instanceof Comment) {
					this.line.append("[Comment: ").append(((Comment) node).commentText()).append(']');
				} else if (node instanceof Shape) {
					if (this.line.length() > 0) {
						endLine();
					}
					final Shape shape = (Shape) node;
					this.flow.picture(shape.png(), shape.width(), shape.height());
					this.laidSomething = true;
				} else if (node instanceof StructuredDocumentTag) {
					layInline((StructuredDocumentTag) node);
				}
			}
		}
	}
}
