/*
 * View extension that appends an actions column to a view of favorites and, for each row, puts
 * either a remove button or an add button in it, depending on whether the logged-on user is in the
 * row's linkedUsers field. onPrepareColumns creates the column and onPrepareItem fills it. Each
 * button carries its ViewItem as its parameter, so its click listener can reach the row's storage
 * resource again. Clicks change linkedUsers, save the resource under the sysadmin context and
 * refresh the view's items. Failures are wrapped in SDKException and rethrown.
 */
package com.wellavan.composer.ui.extensions.view;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.utils.CollectionUtils;
import com.wellavan.composer.commons.Consts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavoritesViewExtension extends BaseViewExtension {


    /* Variables
    ----------------------------- */

    private static final Logger LOG = Logger.getLogger(FavoritesViewExtension.class);


    /* Override Methods
    ----------------------------- */

	@Override
    public void onPrepareColumns(final List viewModelColumns) {
        super.onPrepareColumns(viewModelColumns);

        // The column name is the same key that onPrepareItem passes to viewModelItem.setValue,
        // which is how each row's button lands in this column; its label is empty.
        ViewModelColumn actionsColumn = new ViewModelColumn(Consts.FavoriteViewColumns.favoriteActions.name(),"",-1);
        // Adding at index size() places the column after every column the parent prepared.
        viewModelColumns.add(viewModelColumns.size(),actionsColumn);
    }

	@Override
    public void onPrepareItem(final ViewItem viewItem) {
        final ViewModelItem viewModelItem = viewItem.getViewModelItem();
        try {
            final IStorageResource iStorageResource = (IStorageResource)viewItem.getResource();
            // A null result makes the check below fail, so a row with no linked users gets the add
            // button.
            final Collection<IUser> linkedUsers = CollectionUtils.cast(iStorageResource.getValue(Consts.FavoriteTableFields.linkedUsers.name()), IUser.class);

            // Membership uses contains against the logged-on user, so it depends on how IUser
            // defines equality.
            if (linkedUsers != null && linkedUsers.contains(getDirectoryModule().getLoggedOnUser())) {
                CtlButton removeFavoritesButton = new CtlButton(Consts.FavoriteViewButtons.removeFavoriteButton.name(), new CtlLocalizedText("LG_REMOVE_FAVORITE_BUTTON_LABEL"));
                // The listener reads the ViewItem back from the event source's parameter, not from
                // the variable captured here.
                removeFavoritesButton.setParam(viewItem);
                removeFavoritesButton.addActionListener(new ActionListener() {
                    public void onClick(ActionEvent event) {
                        try{
                            // The save below runs under the sysadmin context, not the logged-on
                            // user's.
                            final IContext context = (IContext)getDirectoryModule().getSysadminContext();
                            final ViewItem viewItem = (ViewItem) ((CtlButton) event.getSource()).getParam();
                            final IStorageResource iStorageResource = (IStorageResource) viewItem.getResource();
                            final Collection<IUser> linkedUsers = CollectionUtils.cast(iStorageResource.getValue(Consts.FavoriteTableFields.linkedUsers.name()), IUser.class);
                            // When the field holds no users there is nothing to remove, so nothing
                            // is saved, but the view is still refreshed.
                            if (linkedUsers != null) {
                                linkedUsers.remove(getDirectoryModule().getLoggedOnUser());
                                // The collection changed by remove is written back with setValue
                                // and then persisted by save.
                                iStorageResource.setValue(Consts.FavoriteTableFields.linkedUsers.name(), linkedUsers);
                                iStorageResource.save(context);
                            }
                            getView().refreshItems();
                        }catch (Exception e) {
                            // onPrepareItem declares no checked exceptions, so SDKException is
                            // unchecked; failures in the click propagate wrapped in it.
                            throw new SDKException(e);
                        }
                    }
                });
                viewModelItem.setValue(Consts.FavoriteViewColumns.favoriteActions.name(),removeFavoritesButton);
            }else{
                CtlButton addFavoritesButton = new CtlButton(Consts.FavoriteViewButtons.addFavoriteButton.name(), new CtlLocalizedText("LG_ADD_FAVORITE_BUTTON_LABEL"));
                addFavoritesButton.setParam(viewItem);
                addFavoritesButton.addActionListener(new ActionListener() {
                    public void onClick(ActionEvent event) {
                        try{
                            final IContext context = (IContext)getDirectoryModule().getSysadminContext();
                            final IUser currentUser = getDirectoryModule().getLoggedOnUser();
                            // The sysadmin account cannot keep favorites
                            if(!currentUser.isSysadmin()){
                                final ViewItem viewItem = (ViewItem) ((CtlButton) event.getSource()).getParam();
                                final IStorageResource iStorageResource = (IStorageResource) viewItem.getResource();
                                Collection<IUser> linkedUsers = CollectionUtils.cast(iStorageResource.getValue(Consts.FavoriteTableFields.linkedUsers.name()), IUser.class);
                                // An empty field gets a fresh list so that the first favorite can
                                // be stored.
                                if(linkedUsers==null)
                                    linkedUsers = new ArrayList<IUser>();

                                // The contains check keeps duplicates out: if the user is already
                                // linked, nothing is written, although the view is still
                                // refreshed.
                                if (!linkedUsers.contains(getDirectoryModule().getLoggedOnUser())) {
                                    linkedUsers.add(getDirectoryModule().getLoggedOnUser());
                                    iStorageResource.setValue(Consts.FavoriteTableFields.linkedUsers.name(), linkedUsers);
                                    iStorageResource.save(context);
                                }
                                getView().refreshItems();
                            }else{
                                // For a sysadmin, an error span holding the module's localized
                                // message is rendered once on the root navigator, and nothing is
                                // saved or refreshed.
                                Navigator.getNavigator().getRootNavigator().addRenderOnceHtml("<span class=\"vui-context-error\">" +  getWorkflowModule().getStaticString("LG_ERROR_NOT_AVAILABLE_OPERATION_FOR_SYSADMIN_ACCOUNT") + "</span>");
                            }
                        }catch (Exception e) {
                            throw new SDKException(e);
                        }
                    }
                });
                viewModelItem.setValue(Consts.FavoriteViewColumns.favoriteActions.name(),addFavoritesButton);
            }

        } catch (Exception e) {
            // Any failure while preparing the row, including a resource that is not an
            // IStorageResource, propagates wrapped in SDKException.
            throw new SDKException(e);
        }
    }

}
