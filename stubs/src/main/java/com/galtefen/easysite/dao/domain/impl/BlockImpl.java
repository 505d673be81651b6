/* Stand-in for the host platform, which is not available here: a block of a site page: its layout type, CSS class, and the blocks and components it holds, each in the block or in a named target. */
package com.galtefen.easysite.dao.domain.impl;

import com.galtefen.vdoc.sdk.interfaces.IBlock;
import com.galtefen.vdoc.sdk.interfaces.IComponent;
import com.galtefen.vdoc.sdk.interfaces.IContentComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BlockImpl implements IBlock {

	private final String type;
	private final List<String> targets = new ArrayList<>();
	private String cssClass;
	private BlockImpl parent;
	/** The parts held, in order, each with its target (null: the block itself). */
	private final Map<Object, String> parts = new LinkedHashMap<>();

	public BlockImpl(String type) {
		this.type = type;
	}

	/** A block with named targets (the zones of a template's block). */
	public BlockImpl(String type, List<String> targets) {
		this(type);
		this.targets.addAll(targets);
	}

	public String getType() {
		return type;
	}

	@Override
	public IBlock getParentBlock() {
		return parent;
	}

	@Override
	public Collection<IContentComponent> getContentComponents() {
		List<IContentComponent> components = new ArrayList<>();
		parts.keySet().forEach(part -> {
			if (part instanceof IContentComponent) {
				components.add((IContentComponent) part);
			}
		});
		return components;
	}

	public Collection<Object> getParts() {
		return parts.keySet();
	}

	@Override
	public void addBlock(IBlock block) {
		addBlock(block, null);
	}

	/** Adds the block in the target; a target the block does not have is refused. */
	@Override
	public void addBlock(IBlock block, String target) {
		check(target);
		((BlockImpl) block).parent = this;
		parts.put(block, target);
	}

	@Override
	public void addComponent(IComponent component) {
		addComponent(component, null);
	}

	@Override
	public void addComponent(IComponent component, String target) {
		check(target);
		parts.put(component, target);
	}

	private void check(String target) {
		if (target != null && !targets.contains(target)) {
			throw new IllegalArgumentException("The block " + type + " has no target " + target);
		}
	}

	@Override
	public void setInnerCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	/** An empty copy, with the same type, class and targets. */
	public BlockImpl copy() {
		BlockImpl copy = new BlockImpl(type, targets);
		copy.cssClass = cssClass;
		return copy;
	}

	/** The block and what it holds, a line each, indented. */
	public void list(List<String> lines, String indent) {
		lines.add(indent + "block " + type + (cssClass == null ? "" : " ." + cssClass));
		parts.forEach((part, target) -> {
			String inner = indent + "  " + (target == null ? "" : "[" + target + "] ");
			if (part instanceof BlockImpl) {
				List<String> nested = new ArrayList<>();
				((BlockImpl) part).list(nested, "");
				nested.forEach(line -> lines.add((line.startsWith("block") ? inner : indent + "  ") + line));
			}
			else if (part instanceof ComponentImpl) {
				lines.add(inner + ((ComponentImpl) part).describe());
			}
			else {
				lines.add(inner + "component " + ((IComponent) part).getName());
			}
		});
	}
}
