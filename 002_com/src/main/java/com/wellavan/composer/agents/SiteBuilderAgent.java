/*
 * Reads sites.xml from the custom folder and, for each site listed there, makes sure the pages
 * named under its pages element exist in the site's custom topic. It then fills each page's first
 * content block with the blocks and components that the nested XML describes. execute walks sites
 * and pages and opens one transaction per page. buildBlock and buildComponent recurse through
 * child elements and attach each new item to its parent block, at a named target when one is
 * given. Any exception rolls back the current page's transaction and is rethrown wrapped in an
 * SDKException, and the site module is released in every case.
 */
package com.wellavan.composer.agents;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.sdk.components.sys.medias.ImageComponent;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.SiteModuleException;
import com.galtefen.vdoc.sdk.interfaces.IBlock;
import com.galtefen.vdoc.sdk.interfaces.IBlockTemplateContainer;
import com.galtefen.vdoc.sdk.interfaces.IComponent;
import com.galtefen.vdoc.sdk.interfaces.IContent;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IPageContainer;
import com.galtefen.vdoc.sdk.interfaces.ISite;
import com.galtefen.vdoc.sdk.interfaces.ITopic;
import com.galtefen.vdoc.sdk.modules.ISiteModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.utils.PathUtils;
import com.jallera.kit.agents.base.ExtendedAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SiteBuilderAgent extends ExtendedAgent {
	
	private static final Logger LOG = Logger.getLogger(SiteBuilderAgent.class);
	
	@Override
	protected void execute() {
		
		ISiteModule sm = Modules.getSiteModule();
		try {
			// The sysadmin context is used for every lookup and write below.
			IContext ctx = sm.getSysadminContext();
			
			String filename = PathUtils.normalize(Constants.DEFAULT_CUSTOM + "/sites/sites.xml");
			Document document = DomReader.stdReadFile(filename);
			List<Element> siteElements = XMLUtils.selectChildNodes(document.getDocumentElement(), "site");
			
			for (Element siteElement : siteElements) {
				// The site is found by the name attribute, and its custom topic is fetched once
				// per site for all its pages.
				ISite site = sm.getSiteByName(ctx, siteElement.getAttribute("name"));

				// custom pages
				ITopic customTopic = sm.getTopic(ctx, site, "custom");
				List<Element> pageElements = XMLUtils.selectChildNodes(siteElement, "pages", "page");
				for (Element pageElement : pageElements) {
					// Each page gets its own transaction, so pages committed earlier stay saved if
					// a later page fails. When the template is not found the page is skipped, but
					// the empty transaction is still committed.
					sm.beginTransaction();

					// For example, site intranet with template home gives
					// /intranet/.templates/home.
					String templateURI = "/" + site.getName() + "/.templates/" + pageElement.getAttribute("template");
					IBlockTemplateContainer templateContainer = sm.getBlockTemplateContainerByURI(ctx, templateURI);
					
					if (templateContainer != null) {
						// An existing container is reused as is, and nothing here removes blocks
						// already in its content.
						IPageContainer pageContainer = sm.getPageContainer(ctx, customTopic, pageElement.getAttribute("name"));
						if (pageContainer == null) {
							String label = pageElement.getAttribute("label");
							// A label starting with LG_ is a key resolved through the workflow
							// module's static strings; any other label is used verbatim.
							if (StringUtils.isNotEmpty(label) && label.startsWith("LG_")) {
								label = getWorkflowModule().getStaticString(label);
							}
							pageContainer = sm.createPageContainer(ctx, customTopic, templateContainer, pageElement.getAttribute("name"), label);
						}
						
						// Only the first content (index 0) of the container is filled.
						IContent content = pageContainer.getContent(0);
						IBlock parentBlock = content.getBlock();
						if (parentBlock != null) {
							List<Element> contentElements = XMLUtils.selectChildNodes(pageElement, (String) null);
							// Children are filtered by tag: only component and block elements are
							// built, and any other element is ignored.
							for (Element contentElement : contentElements) {
								
								if ("component".equals(contentElement.getTagName())) {
									
									buildComponent(sm, ctx, parentBlock, contentElement);
	
								} else if ("block".equals(contentElement.getTagName())) {
									
									buildBlock(sm, ctx, parentBlock, contentElement);
	
								}
							}
						}
						
						// The content is saved before the container is approved.
						content.save(ctx);
						sm.approve(ctx, pageContainer);
					}
					
					sm.commitTransaction();
				}
				
			}
			
		} catch (Exception e) {
			// This rolls back only the transaction opened for the page being processed when the
			// failure happened.
			sm.rollbackTransaction();
			SiteBuilderAgent.LOG.error(e);
			throw new SDKException(e);
		
		} finally {
			Modules.releaseModule(sm);
		}
		
		
	}

	/**
	 * Creates one block from a block element, attaches it to parentBlock and then recursively
	 * builds its component and block children into it.
	 */
	private void buildBlock(ISiteModule sm, IContext ctx, IBlock parentBlock, Element blockElement) throws SiteModuleException {
		IBlock block = sm.createBlock(ctx);

		String blockType = blockElement.getAttribute("type");
		// Without a type attribute the block from createBlock is kept. Any non-empty type replaces
		// it with a factory block, and an unknown type gives a simple block.
		if (StringUtils.isNotEmpty(blockType)) {
			switch (blockType) {
				case "sys.layouts.list":
					block = sm.getBlocksFactory().newListBlock();
					break;
				case "sys.layouts.columns":
					block = sm.getBlocksFactory().newColumnsBlock();
					break;
				case "sys.layouts.rows":
					block = sm.getBlocksFactory().newRowsBlock();
					break;
				case "sys.layouts.table":
					block = sm.getBlocksFactory().newTableBlock();
					break;
				default:
					block = sm.getBlocksFactory().newSimpleBlock();
					break;
			}
		}
		
		List<Element> fieldElements = XMLUtils.selectChildNodes(blockElement, "field");
		// Only a field named cssClass has an effect: it sets the block's inner CSS class. Other
		// field names are ignored.
		for (Element fieldElement : fieldElements) {

			String field = fieldElement.getAttribute("name");
			if ("cssClass".equals(field)) {
				block.setInnerCssClass(fieldElement.getAttribute("value"));
			}
			
		}

		String target = blockElement.getAttribute("target");
		// A non-empty target places the block in that named area of the parent; otherwise the
		// default addBlock is used.
		if (StringUtils.isNotEmpty(target)) {
			parentBlock.addBlock(block, target);
		} else {
			parentBlock.addBlock(block);
		}
		
		// The block is attached to its parent before its own children are built into it.
		List<Element> contentElements = XMLUtils.selectChildNodes(blockElement, (String) null);
		for (Element contentElement : contentElements) {
			
			if ("component".equals(contentElement.getTagName())) {
				
				buildComponent(sm, ctx, block, contentElement);
				
			} else if ("block".equals(contentElement.getTagName())) {
				
				buildBlock(sm, ctx, block, contentElement);
				
			}
		}
	}

	/**
	 * Builds one component from a component element and attaches it to parentBlock, at the target
	 * area when one is given.
	 */
	private void buildComponent(ISiteModule sm, IContext ctx, IBlock parentBlock, Element componentElement) throws SiteModuleException {
		IComponent component = null;
		
		if ("sys.medias.image".equals(componentElement.getAttribute("name"))) {
			// Fields are gathered into a map, so a repeated field name keeps its last value and a
			// missing one reads as null.
			Map<String, String> values = new HashMap<String, String>();
			List<Element> fieldElements = XMLUtils.selectChildNodes(componentElement, "field");
			for (Element fieldElement : fieldElements) {	
				values.put(fieldElement.getAttribute("name"), fieldElement.getAttribute("value"));
			}
			
			// The link field becomes the image's source reference, href is set as a plain value
			// and linkTarget sets the link target.
			IProtocolSupport imageTargetRef = sm.createProtocolSupport(values.get("link"));
			ImageComponent imageComponent = sm.getComponentsFactory().newImageComponent();
			imageComponent.setValue("href", values.get("href"));
			imageComponent.setSourceRef(imageTargetRef);
			imageComponent.setLinkTarget(values.get("linkTarget"));
			component = imageComponent;
		} else {

			// Other component names are created generically and every field is copied as a value.
			// If creation returns null, the fields are skipped and nothing is attached.
			component = sm.createComponent(ctx, componentElement.getAttribute("name"));
			List<Element> fieldElements = XMLUtils.selectChildNodes(componentElement, "field");
			for (Element fieldElement : fieldElements) {	
				if (component != null) component.setValue(fieldElement.getAttribute("name"), fieldElement.getAttribute("value"));
			}
		
		}
		
		if (component == null) return;
		
		String target = componentElement.getAttribute("target");
		if (StringUtils.isNotEmpty(target)) {
			parentBlock.addComponent(component, target);
		} else {
			parentBlock.addComponent(component);
		}
	}

	private IBlockTemplateContainer getBlockTemplateContainerByName(ISiteModule sm, IContext ctx, ISite site, String name) throws SiteModuleException {
		
		IBlockTemplateContainer retorno = null;
		Collection templateContainers = sm.getBlockTemplateContainers(ctx, site, 1);
		for (Iterator i = templateContainers.iterator(); i.hasNext();) {
			IBlockTemplateContainer container = (IBlockTemplateContainer) i.next();
			if (name.equals(container.getName())) {
				return container;
			}
		}
		
		return retorno;
		
	}

}
