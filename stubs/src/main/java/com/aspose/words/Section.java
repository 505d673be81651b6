/* Stand-in for Aspose (an office renderer and converter), which is not available here: a section of a Word document, which starts on a new page and holds a body (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A section: its body holds the blocks. */
class Section extends CompositeNode {

	/** A new section with an empty body. */
	Section() {
		append(new Body());
	}

	/** The section's body. */
	private final PageSetup pageSetup = new PageSetup();

	/** The section's page size and margins. */
	PageSetup pageSetup() {
		return this.pageSetup;
	}

	Body body() {
		for (final Node child : children()) {
			if (child instanceof Body) {
				return (Body) child;
			}
		}
		final Body body = new Body();
		append(body);
		return body;
	}

	@Override
	int nodeType() {
		return NodeType.SECTION;
	}

	@Override
	Node copy() {
		final Section copy = new Section();
		copy.removeAllChildren();
		return copy;
	}
}
