/* Stand-in for Aspose (an office renderer and converter), which is not available here: reads and writes a Word document's tree (see Node) in the WORD part of the plain form described in com.aspose.standin.PlainForm. */
package com.aspose.words;

import com.aspose.standin.PlainForm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** The WORD part of the plain form: reading into a Document and writing one out. */
final class WordForm {

	private static final PlainForm.Kind KIND = PlainForm.Kind.WORD;

	private WordForm() {
	}

	// ---- reading

	/** Reads the lines after a WORD header into an empty document. */
	static void read(final List<String> body, final Document document) {
		Section section = new Section();
		document.append(section);
		final Deque<CompositeNode> open = new ArrayDeque<>();
		int number = 1;
		for (final String line : body) {
			number++;
			if (PlainForm.isNote(line)) {
				continue;
			}
			final String keyword = PlainForm.keyword(line);
			final String rest = PlainForm.rest(line);
			switch (keyword) {
			case "SECTION":
				if (!open.isEmpty()) {
					throw PlainForm.badLine(KIND, number, line, "a section cannot start inside a table or a content control");
				}
				section = new Section();
				document.append(section);
				break;
			case "P": {
				final Paragraph paragraph = new Paragraph();
				readInline(rest, paragraph, number, line);
				blocks(open, section, number, line).append(paragraph);
				break;
			}
			case "TABLE": {
				final Table table = new Table();
				blocks(open, section, number, line).append(table);
				open.push(table);
				break;
			}
			case "ROW":
				if (!(open.peek() instanceof Table)) {
					throw PlainForm.badLine(KIND, number, line, "ROW outside a table");
				}
				open.peek().append(new Row());
				break;
			case "CELL": {
				final Row row = open.peek() instanceof Table ? lastChild(open.peek(), Row.class) : null;
				if (row == null) {
					throw PlainForm.badLine(KIND, number, line, "CELL outside a table row");
				}
				row.append(new Cell());
				break;
			}
			case "SDT": {
				final PlainForm.Attributed attributes = PlainForm.parseAttributes(rest);
				final StructuredDocumentTag tag = new StructuredDocumentTag(attributes.get("tag", null), attributes.get("title", null), false);
				tag.setSdtType(SdtType.of(attributes.get("type", null)));
				blocks(open, section, number, line).append(tag);
				open.push(tag);
				break;
			}
			case "END":
				if ("TABLE".equals(rest) && open.peek() instanceof Table || "SDT".equals(rest) && open.peek() instanceof StructuredDocumentTag) {
					open.pop();
				} else {
					throw PlainForm.badLine(KIND, number, line, "nothing of that kind is open here");
				}
				break;
			default:
				throw PlainForm.badLine(KIND, number, line, "unknown keyword " + keyword);
			}
		}
		if (!open.isEmpty()) {
			throw new IllegalArgumentException("Plain WORD form: a " + (open.peek() instanceof Table ? "TABLE" : "SDT") + " is not ended by the end of the document.");
		}
	}

	/** Reads a UTF-8 text without header as one paragraph a line. */
	static void readText(final List<String> lines, final Document document) {
		final Section section = new Section();
		document.append(section);
		for (final String line : lines) {
			final Paragraph paragraph = new Paragraph();
			if (!line.isEmpty()) {
				paragraph.append(new Run(line, null));
			}
			section.body().append(paragraph);
		}
	}

	/** Where the blocks of the current line go. */
	private static CompositeNode blocks(final Deque<CompositeNode> open, final Section section, final int number, final String line) {
		final CompositeNode top = open.peek();
		if (top == null) {
			return section.body();
		}
		if (top instanceof Table) {
			final Row row = lastChild(top, Row.class);
			final Cell cell = row == null ? null : lastChild(row, Cell.class);
			if (cell == null) {
				throw PlainForm.badLine(KIND, number, line, "content in a table before its first CELL");
			}
			return cell;
		}
		return top;
	}

	private static <T extends Node> T lastChild(final CompositeNode node, final Class<T> type) {
		final List<Node> children = node.children();
		return children.isEmpty() || !type.isInstance(children.get(children.size() - 1)) ? null : type.cast(children.get(children.size() - 1));
	}

	/** Reads INLINE into a paragraph. */
	private static void readInline(final String text, final Paragraph paragraph, final int number, final String line) {
		final Deque<CompositeNode> containers = new ArrayDeque<>();
		containers.push(paragraph);
		final Deque<String> styles = new ArrayDeque<>();
		final StringBuilder pending = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			final char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				int length = 2;
				if (text.charAt(i + 1) == 'u' && i + 6 <= text.length() && text.substring(i + 2, i + 6).matches("[0-9A-Fa-f]{4}")) {
					length = 6;
				}
				pending.append(PlainForm.unescape(text.substring(i, i + length)));
				i += length;
				continue;
			}
			if (c != '{') {
				pending.append(c);
				i++;
				continue;
			}
			int nameEnd = i + 1;
			while (nameEnd < text.length() && text.charAt(nameEnd) != ' ' && text.charAt(nameEnd) != '}') {
				nameEnd++;
			}
			final String name = text.substring(i + 1, nameEnd);
			final int end = "image".equals(name) || "sdt".equals(name) ? PlainForm.closingBraceOfAttributes(text, nameEnd) : PlainForm.closingBrace(text, nameEnd);
			if (end < 0) {
				throw PlainForm.badLine(KIND, number, line, "the tag {" + name + " is not closed");
			}
			final String argument = nameEnd < end ? text.substring(nameEnd + 1, end) : "";
			i = end + 1;
			if ("br".equals(name)) {
				pending.append(ControlChar.LINE_BREAK);
				continue;
			}
			if ("page".equals(name)) {
				pending.append(ControlChar.PAGE_BREAK);
				continue;
			}
			flush(pending, containers.peek(), styles.peek());
			switch (name) {
			case "bookmark":
				containers.peek().append(new BookmarkStart(PlainForm.unescape(argument)));
				break;
			case "/bookmark":
				containers.peek().append(new BookmarkEnd(PlainForm.unescape(argument)));
				break;
			case "field":
				containers.peek().append(new FieldStart(PlainForm.unescape(argument)));
				break;
			case "/field":
				containers.peek().append(new FieldEnd());
				break;
			case "style":
				styles.push(PlainForm.unescape(argument));
				break;
			case "/style":
				if (styles.isEmpty()) {
					throw PlainForm.badLine(KIND, number, line, "{/style} without {style}");
				}
				styles.pop();
				break;
			case "comment":
				containers.peek().append(new Comment(PlainForm.unescape(argument)));
				break;
			case "image": {
				final PlainForm.Attributed attributes = PlainForm.parseAttributes(argument);
				final byte[] png = PlainForm.fromBase64(attributes.get("png", ""));
				final java.awt.image.BufferedImage image = PlainForm.decodeImage(png);
				containers.peek().append(new Shape(png, attributes.number("w", image.getWidth() * 0.75), attributes.number("h", image.getHeight() * 0.75)));
				break;
			}
			case "sdt": {
				final PlainForm.Attributed attributes = PlainForm.parseAttributes(argument);
				final StructuredDocumentTag tag = new StructuredDocumentTag(attributes.get("tag", null), attributes.get("title", null), true);
				tag.setSdtType(SdtType.of(attributes.get("type", null)));
				containers.peek().append(tag);
				containers.push(tag);
				break;
			}
			case "/sdt":
				if (containers.size() == 1) {
					throw PlainForm.badLine(KIND, number, line, "{/sdt} without {sdt}");
				}
				containers.pop();
				break;
			default:
				throw PlainForm.badLine(KIND, number, line, "unknown tag {" + name + "}");
			}
		}
		flush(pending, containers.peek(), styles.peek());
		if (containers.size() > 1 || !styles.isEmpty()) {
			throw PlainForm.badLine(KIND, number, line, "an {sdt} or {style} is not closed in its paragraph");
		}
	}

	private static void flush(final StringBuilder pending, final CompositeNode container, final String style) {
		if (pending.length() > 0) {
			container.append(new Run(pending.toString(), style));
			pending.setLength(0);
		}
	}

	// ---- writing

	/** Writes the document in the plain form (header, then its sections). */
	static void write(final Document document, final java.io.OutputStream out) {
		final List<String> lines = new ArrayList<>();
		lines.add(PlainForm.header(KIND));
		boolean first = true;
		for (final Node child : document.children()) {
			if (!first) {
				lines.add("SECTION");
			}
			first = false;
			writeBlocks(((Section) child).body(), lines);
		}
		PlainForm.writeLines(lines, out);
	}

	private static void writeBlocks(final CompositeNode container, final List<String> lines) {
		for (final Node block : container.children()) {
			if (block instanceof Paragraph) {
				final StringBuilder inline = new StringBuilder();
				writeInline((Paragraph) block, inline);
				lines.add(inline.length() == 0 ? "P" : "P " + inline);
			} else if (block instanceof Table) {
				lines.add("TABLE");
				for (final Node row : ((Table) block).children()) {
					lines.add("ROW");
					for (final Node cell : ((Row) row).children()) {
						lines.add("CELL");
						writeBlocks((Cell) cell, lines);
					}
				}
				lines.add("END TABLE");
			} else if (block instanceof StructuredDocumentTag) {
				final StructuredDocumentTag tag = (StructuredDocumentTag) block;
				lines.add(("SDT " + PlainForm.formatAttributes(sdtAttributes(tag))).trim());
				writeBlocks(tag, lines);
				lines.add("END SDT");
			}
		}
	}

	private static java.util.Map<String, Object> sdtAttributes(final StructuredDocumentTag tag) {
		final java.util.Map<String, Object> attributes = new java.util.LinkedHashMap<>();
		attributes.put("tag", tag.tag());
		attributes.put("title", tag.title());
		attributes.put("type", SdtType.nameOf(tag.getSdtType()));
		return attributes;
	}

	private static void writeInline(final CompositeNode container, final StringBuilder out) {
		for (final Node node : container.children()) {
			if (node instanceof Run) {
				final Run run = (Run) node;
				final String text = PlainForm.escape(run.text()).replace(ControlChar.LINE_BREAK, "{br}").replace(ControlChar.PAGE_BREAK, "{page}")
						.replace("\\u000B", "{br}").replace("\\u000C", "{page}");
				if (run.styleName() != null && !text.isEmpty()) {
					out.append("{style ").append(PlainForm.escape(run.styleName())).append('}').append(text).append("{/style}");
				} else {
					out.append(text);
				}
			} else if (node instanceof BookmarkStart) {
				out.append("{bookmark ").append(PlainForm.escape(((BookmarkStart) node).name())).append('}');
			} else if (node instanceof BookmarkEnd) {
				out.append("{/bookmark ").append(PlainForm.escape(((BookmarkEnd) node).name())).append('}');
			} else if (node instanceof FieldStart) {
				out.append("{field ").append(PlainForm.escape(((FieldStart) node).code())).append('}');
			} else if (node instanceof FieldEnd) {
				out.append("{/field}");
			} else if (node instanceof Comment) {
				out.append("{comment ").append(PlainForm.escape(((Comment) node).commentText())).append('}');
			} else if (node instanceof Shape) {
				final Shape shape = (Shape) node;
				final java.util.Map<String, Object> attributes = new java.util.LinkedHashMap<>();
				attributes.put("w", shape.width());
				attributes.put("h", shape.height());
				attributes.put("png", PlainForm.base64(shape.png()));
				out.append("{image ").append(PlainForm.formatAttributes(attributes)).append('}');
			} else if (node instanceof StructuredDocumentTag) {
				out.append(("{sdt " + PlainForm.formatAttributes(sdtAttributes((StructuredDocumentTag) node))).trim()).append('}');
				writeInline((StructuredDocumentTag) node, out);
				out.append("{/sdt}");
			}
		}
	}
}
