/*
 * Prepares a links block by reading the links table through its DEFAULT_SORTED view and placing
 * the rows, wrapped as LinkBean objects, in the marker model under links. onPrepareBlock resolves
 * the table from the configured protocol URI and turns off view security. It then lets
 * filterByCategory narrow the rows to one link type, taken from a sibling component in the parent
 * block, before the view is evaluated. A missing property, an unresolved table or any other
 * exception surfaces as an SDKException. Each workflow module obtained is released in a finally
 * block.
 */
package com.wellavan.composer.ui.extensions.block;

import com.galtefen.easysite.dao.domain.impl.ElementImpl;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IBlock;
import com.galtefen.vdoc.sdk.interfaces.IContentComponent;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.site.extensions.BaseBlockExtension;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.wellavan.composer.commons.Consts;
import com.wellavan.composer.ui.beans.LinkBean;
import com.wellavan.composer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;

public class LinksBlockExtension extends BaseBlockExtension {

	private static final Logger LOG = Logger.getLogger(LinksBlockExtension.class);
	
	@Override
	public int onPrepareBlock(IBlock rebuiltBlock) {
		IWorkflowModule wm = Modules.getWorkflowModule();
		try {
			String linkTableProtocolUri = wm.getConfiguration().getStringUserProperty(Consts.LINKS_TABLE_PROTOCOL_URI, null);
			// An absent or empty property makes Validate throw, and the catch rethrows that as an
			// SDKException.
			Validate.notEmpty(linkTableProtocolUri, Consts.LINKS_TABLE_PROTOCOL_URI + " should be specified!");
			IResourceDefinition linkTable = (IResourceDefinition) wm.getElementByProtocolURI(linkTableProtocolUri);
			Validate.notNull(linkTable, "Unable to retrieve link table definition with following protocolUri : " + linkTableProtocolUri);
			IView tableView = ViewUtils.getViewByName(wm, linkTable, "DEFAULT_SORTED");
			if (tableView != null) {
				IViewController viewController = com.jallera.kit.utils.ViewUtils.getViewControllerByProtocolUri(tableView.getProtocolURI());
				// With security off, only the category constraint limits which rows are returned.
				viewController.setSecurityApplied(false);
				// This must run before evaluate so the category constraint applies to the query.
				filterByCategory(rebuiltBlock, viewController);
				Collection<IStorageResource> linkItems = CollectionUtils.cast(viewController.evaluate(linkTable), IStorageResource.class);
				Collection<LinkBean> linkBeans = new ArrayList<LinkBean>();
				for (IStorageResource item : linkItems) {
					linkBeans.add(new LinkBean(item));
				}
				// Beans are added in the order the view returns its rows.
				getSiteModule().getExecutionContext().getMarkerModel().setValue(Consts.LinkBookmarks.links.name(), linkBeans);
			}
		} catch (Exception ex) {
			throw new SDKException(ex);
		} finally {
			Modules.releaseModule(wm);
		}
		return 4;
	}

	/**
	 * Looks among the parent block's content components for a
	 * wellavan.composer.selectLinkStorageResource component and limits linkTypes to the resource
	 * its storageResource value names. If there is no parent block, no such component, or the
	 * resource cannot be resolved, no constraint is added.
	 */
	protected void filterByCategory(IBlock rebuiltBlock, IViewController viewController) throws ModuleException {
		if (rebuiltBlock != null && rebuiltBlock.getParentBlock() != null) {
			IBlock parentBlock = rebuiltBlock.getParentBlock();
			Collection<IContentComponent> contentComponents = parentBlock.getContentComponents();
			if (CollectionUtils.isNotEmpty(contentComponents)) {
				for (IContentComponent contentComponent : contentComponents) {
					// Only components whose native object is an ElementImpl can be matched by
					// element name; all others are skipped.
					if (contentComponent.getNativeObject() instanceof ElementImpl && StringUtils.equals(((ElementImpl)contentComponent.getNativeObject()).getName(), "wellavan.composer.selectLinkStorageResource")) {
						String resourceUri = (String) contentComponent.getValue("storageResource");
						// A separate workflow module is obtained here and released right after the
						// lookup, apart from the one onPrepareBlock holds.
						IWorkflowModule wm = Modules.getWorkflowModule();
						IStorageResource categoryResource;
						try {
							categoryResource = (IStorageResource) wm.getElementByProtocolURI(resourceUri);
						} finally {
							Modules.releaseModule(wm);
						}
						if (categoryResource != null) {
							viewController.addInConstraint(Consts.LinkTableFields.linkTypes.name(), categoryResource);
						}
						// Only the first matching component is used, even when its resource does
						// not resolve.
						break;
					}
				}
			}
			
		}
	}
}
