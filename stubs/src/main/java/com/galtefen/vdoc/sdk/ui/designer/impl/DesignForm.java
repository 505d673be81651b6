/* Stand-in for the host platform, which is not available here: the design of a form, read from its XML: <form> holding <section>
 * elements (of <table>, <line>, <cell>) and <component> elements. Compiling writes the design back
 * into the form. */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignCellBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignFormBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignLineBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignSectionBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTableBlock;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignContentComponent;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.form.domain.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.Store;

public class DesignForm {

	private final Form form;
	private final Document design;

	private DesignForm(Form form) {
		this.form = form;
		this.design = DomReader.stdRead(form.getCurrentXml());
	}

	public static DesignForm getInstance(Form form) {
		return new DesignForm(form);
	}

	public IDesignFormBlock getDesignFormBlock() {
		return () -> {
			List<Object> blocks = new ArrayList<>();
			for (Node node = design.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
				if ("section".equals(node.getNodeName())) {
					Element section = (Element) node;
					blocks.add((IDesignSectionBlock) () -> children(section, "table", table -> (IDesignTableBlock) () -> children(table, "line",
							line -> (IDesignLineBlock) () -> children(line, "cell", DesignCellBlock::new))));
				}
				else if ("component".equals(node.getNodeName())) {
					blocks.add(new BaseDesignContentComponent((Element) node));
				}
			}
			return blocks;
		};
	}

	/** Writes the design back into the form. */
	public void compile(IContext context, boolean force) {
		try {
			form.setCurrentXml(DomHelper.getBytes(design));
			Store.get().record("compiled " + form + ": " + new String(form.getCurrentXml(), "UTF-8").replaceAll("<\\?xml[^>]*>", ""));
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot compile " + form, e);
		}
	}

	private static <T> Collection<T> children(Element parent, String name, java.util.function.Function<Element, T> block) {
		List<T> blocks = new ArrayList<>();
		for (Element child : XMLUtils.selectChildNodes(parent, name)) {
			blocks.add(block.apply(child));
		}
		return blocks;
	}
}
