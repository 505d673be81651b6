package com.jallera.kit.ui.extensions.view.listeners;

import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.sdk.commons.utils.EasysiteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * On click, navigates to the "batch" class, "transition" method, passing the resources' protocol
 * URIs.
 */
public class BatchActionButtonListener implements ActionListener
{

	private final IPortalModule portalModule;
	private final CtlAbstractView view;
	private final List<String> protocolUris;

	/**
	 * Build a listener to batch a set of resources.
	 * 
	 * @param portalModule
	 *            the portal module
	 * @param view
	 *            the view that contains the resources, or {@code null} to use
	 *            the given protocol URIs
	 * @param protocolUris
	 *            the protocol URIs of the resources, used when no view is given
	 */
	private BatchActionButtonListener(IPortalModule portalModule, CtlAbstractView view, List<String> protocolUris)
	{
		this.portalModule = portalModule;
		this.view = view;
		this.protocolUris = protocolUris;
	}

	/**
	 * Batch a set of documents given by their protocol URIs.
	 * 
	 * <p>
	 * During call back, the URIs will be available under the parameter key
	 * name "selectedItems" from the NavigateContext.
	 * </p>
	 * 
	 * @param portalModule
	 *            The portal module.
	 * @param protocolUris
	 *            The protocol URIs of the resources to batch.
	 */
	public BatchActionButtonListener(IPortalModule portalModule, List<String> protocolUris)
	{
		this(portalModule, null, protocolUris);
	}

	/**
	 * Batch a set of document from a view.
	 * 
	 * <p>
	 * Only selected resources in the view will be batched.
	 * </p>
	 * <p>
	 * During call back, the parameters will be available under the parameter
	 * key name "selectedItems" from the NavigateContext (the value is a
	 * {@link List} of {@link String}).
	 * </p>
	 * 
	 * @param portalModule
	 *            The portal module.
	 * @param view
	 *            The view that contains the resources to batch.
	 */
	public BatchActionButtonListener(IPortalModule portalModule, CtlAbstractView view)
	{
		this(portalModule, view, null);
	}

	@Override
	public void onClick(final ActionEvent actionEvent)
	{
		if (view == null)
		{
			navigate(actionEvent, protocolUris);
		}
		else
		{
			List<String> protocolUrisTemp = new ArrayList<String>();
			// Selection is read at click time, so it reflects what the user ticked just before
			// clicking.
			for (CtlListView.Item item : view.getListView().getSelectedItems())
			{
				String key = null;

				// Items with no view model but a CoreDocument param use their workflow instance
				// URI; all others use the view model key.
				if (item.getViewModelItem() == null && item.getParam() instanceof CoreDocument)
				{
					key = ((CoreDocument) item.getParam()).getWorkflowInstance().getProtocolURI();
				}
				else
				{
					key = (String) item.getViewModelItem().getKey();
				}

				protocolUrisTemp.add(key);
			}

			navigate(actionEvent, protocolUrisTemp);
		}
	}

	/**
	 * Navigate with the complet list of protocolUris
	 * 
	 * @param actionEvent
	 * @param uris
	 */
	private void navigate(final ActionEvent actionEvent, List<String> uris)
	{

		// A null or empty list shows an alert and does not navigate.
		if (CollectionUtils.isEmpty(uris))
		{
			Navigator.getNavigator().getRootNavigator().showAlertBox(portalModule.getStaticString("LG_NO_ITEM_SELECTED"));
		}
		else
		{
			NavigateContext navigateContext = new NavigateContext();
			navigateContext.setClassName("batch");
			navigateContext.setMethodName("transition");
			// The event source must be a CtlButton; its param and name travel to the batch screen.
			navigateContext.setParameter("paramByWorkflow", ((CtlButton) actionEvent.getSource()).getParam());
			navigateContext.setParameter("actionName", ((CtlButton) actionEvent.getSource()).getName());
			navigateContext.setParameter("selectedItems", uris);

			// Inside EasySite the batch screen opens in the "lightbox" part of the current
			// navigation, otherwise through the root navigator.
			if (EasysiteUtils.isIncludedInEasySite(Navigator.getNavigator().getRootNavigator()))
			{
				navigateContext.setPartName("lightbox");
				Navigator.getNavigator().getCurrentNavigation().navigate(navigateContext);

			}
			else
			{
				Navigator.getNavigator().navigate(navigateContext);
			}
		}
	}
}
