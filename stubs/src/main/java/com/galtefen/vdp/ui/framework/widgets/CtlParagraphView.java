/* Stand-in for the host platform, which is not available here: the list of a view screen shown as paragraphs, several to a line. */
package com.galtefen.vdp.ui.framework.widgets;

public class CtlParagraphView extends CtlListView {

	private int nbColumns = 1;

	public int getNbColumns() {
		return nbColumns;
	}

	public void setNbColumns(int nbColumns) {
		this.nbColumns = nbColumns;
	}
}
