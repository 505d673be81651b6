/* Stand-in for Aspose (an office renderer and converter), which is not available here: the mail merge of a Word document: MERGEFIELD fields (see the plain form's {field MERGEFIELD Name}...{/field}) replaced by values, and regions TableStart:NAME ... TableEnd:NAME repeated for the records of a data source. */
package com.aspose.words;

import com.aspose.words.ref.Ref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The merge fields of a document. A field's name is the first word of its code after MERGEFIELD
 * (quotes taken off). A region is the rows of a table from the row holding TableStart:NAME to the
 * row holding TableEnd:NAME, or else the blocks from the paragraph holding the start to the one
 * holding the end; it is repeated once a record, and its TableStart and TableEnd fields go.
 */
public class MailMerge {

	private static final String PREFIX = "MERGEFIELD";
	private final Document document;

	MailMerge(final Document document) {
		this.document = document;
	}

	/** The names of the merge fields, in document order, as written (TableStart:NAME and TableEnd:NAME included; repeated names kept). */
	public String[] getFieldNames() {
		final List<String> names = new ArrayList<>();
		for (final FieldStart field : fields(this.document)) {
			names.add(nameOf(field));
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Merges one record: every merge field of one of the names (compared regardless of case), but
	 * the region starts and ends, shows the value's text (null shows nothing).
	 */
	public void execute(final String[] fieldNames, final Object[] values) {
		final Map<String, Object> byName = new LinkedHashMap<>();
		for (int i = 0; i < fieldNames.length; i++) {
			byName.putIfAbsent(fieldNames[i].toLowerCase(Locale.ROOT), values[i]);
		}
		for (final FieldStart field : fields(this.document)) {
			final String name = nameOf(field).toLowerCase(Locale.ROOT);
			if (!isRegionMark(name) && byName.containsKey(name)) {
				replace(field, byName.get(name));
			}
		}
	}

	/** Repeats each region of the source's table name once a record, merging its fields with the record's values. */
	public void executeWithRegions(final IMailMergeDataSource dataSource) throws Exception {
		final String table = dataSource.getTableName();
		final FieldStart start = find(this.document, "tablestart:" + table.toLowerCase(Locale.ROOT));
		final FieldStart end = find(this.document, "tableend:" + table.toLowerCase(Locale.ROOT));
		if (start == null || end == null) {
			return;
		}
		final List<Node> template = region(start, end);
		if (template.isEmpty()) {
			return;
		}
		final CompositeNode parent = template.get(0).getParentNode();
		Node anchor = template.get(template.size() - 1);
		final List<Node> copies = new ArrayList<>();
		while (dataSource.moveNext()) {
			for (final Node block : template) {
				final Node copy = block.deepClone(true);
				parent.insertAfter(copy, anchor);
				anchor = copy;
				copies.add(copy);
			}
			for (final Node copy : List.copyOf(copies)) {
				for (final FieldStart field : fields(copy)) {
					final String name = nameOf(field);
					if (isRegionMark(name.toLowerCase(Locale.ROOT))) {
						removeField(field);
						continue;
					}
					final Ref<Object> value = new Ref<>();
					if (field.getParentNode() != null && dataSource.getValue(name, value)) {
						if (field.getParentNode() != null) {
							replace(field, value.get());
						}
					}
				}
			}
			copies.clear();
		}
		if (anchor != template.get(template.size() - 1)) {
			for (final Node block : template) {
				block.remove();
			}
		}
	}

	/** Removes the merge fields left (with the text they show). */
	public void deleteFields() {
		for (final FieldStart field : fields(this.document)) {
			removeField(field);
		}
	}

	// ---- the fields of the tree

	static List<FieldStart> fields(final Node root) {
		final List<FieldStart> fields = new ArrayList<>();
		for (final Node node : Node.documentOrder(root)) {
			if (node instanceof FieldStart && isMergeField((FieldStart) node)) {
				fields.add((FieldStart) node);
			}
		}
		return fields;
	}

	static boolean isMergeField(final FieldStart field) {
		return field.code().trim().toUpperCase(Locale.ROOT).startsWith(PREFIX + " ");
	}

	/** The field's name: the first word after MERGEFIELD, quotes taken off. */
	static String nameOf(final FieldStart field) {
		String rest = field.code().trim().substring(PREFIX.length()).trim();
		if (rest.startsWith("\"")) {
			final int close = rest.indexOf('"', 1);
			return close < 0 ? rest.substring(1) : rest.substring(1, close);
		}
		final int space = rest.indexOf(' ');
		return space < 0 ? rest : rest.substring(0, space);
	}

	static FieldStart find(final Node root, final String lowerName) {
		for (final FieldStart field : fields(root)) {
			if (nameOf(field).toLowerCase(Locale.ROOT).equals(lowerName)) {
				return field;
			}
		}
		return null;
	}

	private static boolean isRegionMark(final String lowerName) {
		return lowerName.startsWith("tablestart:") || lowerName.startsWith("tableend:");
	}

	/** The blocks of the region: rows of one table, or blocks of one container. */
	private static List<Node> region(final FieldStart start, final FieldStart end) {
		final Node startRow = start.getAncestor(NodeType.ROW);
		final Node endRow = end.getAncestor(NodeType.ROW);
		if (startRow != null && endRow != null && startRow.getParentNode() == endRow.getParentNode()) {
			return span(startRow, endRow);
		}
		final Node startBlock = start.getAncestor(NodeType.PARAGRAPH);
		final Node endBlock = end.getAncestor(NodeType.PARAGRAPH);
		if (startBlock != null && endBlock != null && startBlock.getParentNode() == endBlock.getParentNode()) {
			return span(startBlock, endBlock);
		}
		return List.of();
	}

	private static List<Node> span(final Node first, final Node last) {
		final List<Node> siblings = first.getParentNode().children();
		final int from = siblings.indexOf(first);
		final int to = siblings.indexOf(last);
		return to < from ? List.of() : List.copyOf(siblings.subList(from, to + 1));
	}

	/** The nodes of the field, from its start to its end (in the same paragraph), both included. */
	static List<Node> fieldNodes(final FieldStart field) {
		final List<Node> nodes = new ArrayList<>();
		int depth = 0;
		for (Node node = field; node != null; node = node.getNextSibling()) {
			nodes.add(node);
			if (node instanceof FieldStart) {
				depth++;
			} else if (node instanceof FieldEnd && --depth == 0) {
				break;
			}
		}
		return nodes;
	}

	/** Replaces the field by a run of the value's text, in the style of the field's result. */
	static void replace(final FieldStart field, final Object value) {
		final CompositeNode parent = field.getParentNode();
		String style = null;
		for (final Node node : fieldNodes(field)) {
			if (node instanceof Run && style == null) {
				style = ((Run) node).styleName();
			}
		}
		final Node before = field.getPreviousSibling();
		removeField(field);
		final String text = value == null ? "" : value.toString();
		if (!text.isEmpty()) {
			parent.insertAfter(new Run(text, style), before);
		}
	}

	static void removeField(final FieldStart field) {
		for (final Node node : fieldNodes(field)) {
			node.remove();
		}
	}
}
