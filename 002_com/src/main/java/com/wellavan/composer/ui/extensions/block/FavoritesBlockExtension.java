/*
 * Prepares a favorites block by loading the favorites table's rows through its DEFAULT_SORTED view
 * and publishing them as FavoriteBean objects in the marker model under favorites. The table is
 * found from the protocol URI held in the user property
 * wellavan.composer.patterns.site.favorites.table.protocolUri. The workflow module is released in
 * every case.
 */
package com.wellavan.composer.ui.extensions.block;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IBlock;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.site.extensions.BaseBlockExtension;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.wellavan.composer.commons.Consts;
import com.wellavan.composer.ui.beans.FavoriteBean;
import com.wellavan.composer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;

public class FavoritesBlockExtension extends BaseBlockExtension {

	private static final Logger LOG = Logger.getLogger(FavoritesBlockExtension.class);
	
	@Override
	public int onPrepareBlock(IBlock rebuiltBlock) {
		IWorkflowModule wm = Modules.getWorkflowModule();
		try {
			// Validate throws IllegalArgumentException when the property is absent or empty, and
			// the catch wraps that in an SDKException.
			String favoriteTableProtocolUri = wm.getConfiguration().getStringUserProperty(Consts.FAVORITES_TABLE_PROTOCOL_URI, null);
			Validate.notEmpty(favoriteTableProtocolUri, Consts.FAVORITES_TABLE_PROTOCOL_URI + " should be specified!");
			IResourceDefinition favoriteTable = (IResourceDefinition) wm.getElementByProtocolURI(favoriteTableProtocolUri);
			Validate.notNull(favoriteTable, "Unable to retrieve favorite table definition with following protocolUri : " + favoriteTableProtocolUri);
			IView tableView = ViewUtils.getViewByName(wm, favoriteTable, "DEFAULT_SORTED");
			// If the table has no DEFAULT_SORTED view, no marker value is set.
			if (tableView != null) {
				IViewController viewController = com.jallera.kit.utils.ViewUtils.getViewControllerByProtocolUri(tableView.getProtocolURI());
				// Security is turned off so rows are selected by the constraint below rather than
				// by the viewer's access rights.
				viewController.setSecurityApplied(false);

				IUser loggedOnUser = getSiteModule().getLoggedOnUser();
				// An ordinary user sees only rows whose linkedUsers field matches them. A sysadmin
				// or a request with no logged-on user gets every row.
				if (loggedOnUser != null && !loggedOnUser.isSysadmin()) {
					viewController.addInConstraint(Consts.FavoriteTableFields.linkedUsers.name(), getSiteModule().getLoggedOnUser());
				}

				Collection<IStorageResource> favoriteItems = CollectionUtils.cast(viewController.evaluate(favoriteTable), IStorageResource.class);
				Collection<FavoriteBean> favoriteBeans = new ArrayList<FavoriteBean>();
				for (IStorageResource item : favoriteItems) {
					favoriteBeans.add(new FavoriteBean(item));
				}
				getSiteModule().getExecutionContext().getMarkerModel().setValue(Consts.FavoriteBookmarks.favorites.name(), favoriteBeans);
			}
		} catch (Exception ex) {
			throw new SDKException(ex);
		} finally {
			Modules.releaseModule(wm);
		}
		return 4;
	}
}
