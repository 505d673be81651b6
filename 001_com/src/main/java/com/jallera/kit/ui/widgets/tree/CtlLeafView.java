package com.jallera.kit.ui.widgets.tree;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.core.providers.views.XMLViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.xml.helpers.XMLScreenHelper;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.SingleEntryWriter;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlTreeView;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntry;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntryClickListener;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;
import com.galtefen.vdp.views.query.ObjectFactory;

import java.util.ListIterator;

import org.w3c.dom.Element;

/**
 * A leaf tree entry that renders a filtered view instead of a label. It cannot be selected, change
 * state or hold children, and those mutators throw.
 */
public class CtlLeafView extends Widget implements TreeEntry
{

	private static final long serialVersionUID = 1L;
	protected CtlTreeView treeView = null;
	protected TreeEntry parentTreeEntry;
	protected CtlAbstractView ctlAbstractView = null;
	public TreeEntryClickListener clickListener = null;

	protected IViewProvider viewProvider;
	protected XMLViewProvider xmlViewProviderNotUse = null;

	/**
	 * Instantiates a new ctl leaf view.
	 * 
	 * @param clickListener
	 *            the click listener
	 * @param iView
	 *            the i view
	 * @param resourceEntry
	 *            the resource entry
	 */
	public CtlLeafView(TreeEntryClickListener clickListener, IView iView, CtlResourceTree.ResourceEntry resourceEntry)
	{

		// The provider class named here must stay XMLViewProvider, because the provider returned
		// by buildView is cast to that type below.
		Element element = DomReader.stdRead("<view selectable=\"true\" " + "provider=\"com.galtefen.vdp.ui.core.providers.views.XMLViewProvider\" "
		        + "paginable=\"true\" " + "filterable=\"false\" " + "exportable=\"false\" " + "allowImages=\"false\" />").getDocumentElement();

		// com.galtefen.vdp.views.query.Definition
		Definition viewDefinition = ViewHelper.unmarshallView(iView.getXmlDefinition());

		// Add filters
		addFilters(viewDefinition, resourceEntry);

		// The filters are already in viewDefinition at this point, but the provider only receives
		// that definition after the view is built.
		ctlAbstractView = XMLScreenHelper.buildView(element, getNavigator().getCurrentNavigation());

		((XMLViewProvider) ctlAbstractView.getProvider()).setViewObject((com.galtefen.vdp.view.domain.View) iView);

		((XMLViewProvider) ctlAbstractView.getProvider()).setViewDefinition(viewDefinition);

		// The view object and definition must be set before init. The results of getColumns and
		// getItems are discarded here.
		ctlAbstractView.getProvider().init();
		ctlAbstractView.getProvider().getColumns();
		ctlAbstractView.getProvider().getItems();
		// force selectionnable false
		ctlAbstractView.getProvider().setSelectable(false);

		this.clickListener = clickListener;

	}

	/**
	 * Gets the tree view.
	 * 
	 * @return the tree view
	 */
	public CtlTreeView getTreeView()
	{
		// The tree view is copied from the parent on first access. It stays null while the entry
		// has no parent.
		if (treeView == null && parentTreeEntry != null)
		{
			treeView = parentTreeEntry.getTreeView();
		}

		return treeView;
	}

	/**
	 * Gets the parent.
	 * 
	 * @return the parent
	 */
	public TreeEntry getParent()
	{
		return parentTreeEntry;
	}

	/**
	 * Sets the parent.
	 * 
	 * @param parent
	 *            the new parent
	 */
	public void setParent(TreeEntry parent)
	{
		parentTreeEntry = parent;
		CtlTreeView newTreeView = null;
		if (parent != null)
		{
			newTreeView = parent.getTreeView();
		}
		// Notifications go out only when the owning tree view actually changes. Setting the same
		// parent again notifies nobody. The old view hears of the removal before the new view
		// hears of the addition.
		if (newTreeView != treeView)
		{
			if (treeView != null)
			{
				// 2: entry removed from the tree view
				treeView.entryNotification(this, 2);
			}
			treeView = newTreeView;
			if (treeView != null)
			{
				// 1: entry added to the tree view
				treeView.entryNotification(this, 1);
			}
		}
	}

	/**
	 * Gets the label.
	 * 
	 * @return the label
	 */
	public String getLabel()
	{
		return "";
	}

	/**
	 * Sets the label.
	 * 
	 * @param label
	 *            the new label
	 */
	public void setLabel(String label)
	{
	}

	/**
	 * Checks if is selected.
	 * 
	 * @return true, if is selected
	 */
	public boolean isSelected()
	{
		return false;
	}

	/**
	 * Sets the selected.
	 * 
	 * @param puselected
	 *            the new selected
	 */
	@Override
	public void setSelected(boolean puselected)
	{
		// Selection is fixed for a leaf, so any attempt to change it throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * Gets the state.
	 * 
	 * @return the state
	 */
	@Override
	public int getState()
	{
		return 2;
	}

	/**
	 * Sets the state.
	 * 
	 * @param puState
	 *            the new state
	 */
	public void setState(int puState)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Size.
	 * 
	 * @return the int
	 */
	public int size()
	{
		// A size of zero tells callers not to iterate, because iterator() throws.
		return 0;
	}

	/**
	 * Iterator.
	 * 
	 * @return the list iterator
	 */
	public ListIterator iterator()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds a child entry.
	 * 
	 * @param child
	 *            the child
	 * @return the tree entry
	 */
	@Override
	public TreeEntry add(TreeEntry child)
	{
		// A leaf takes no children. Branches are added by CtlResourceTree instead.
		throw new UnsupportedOperationException();
	}

	/**
	 * Clear.
	 */
	public void clear()
	{
	}

	/**
	 * Show the ctlAbstractView dans la fonction render
	 */
	public IWritable render() throws RenderException
	{
		// Create writer
		SingleEntryWriter tw = new SingleEntryWriter();
		// Rendering writes only the view built in the constructor.
		tw.add(this.ctlAbstractView);

		// Return writer
		return tw;
	}

	/**
	 * Adds the filters.
	 * 
	 * @param viewDefinition
	 *            the view definition
	 * @param resourceEntry
	 *            the resource entry
	 */
	private void addFilters(Definition viewDefinition, CtlResourceTree.ResourceEntry resourceEntry)
	{
		// A second-level entry also carries its parent's filter, so the view matches both levels.
		// For example, parent "Country equals A" plus entry "City equals B" yields two "equals"
		// fields.
		if (resourceEntry.getParentResourceEntry() != null)
		{
			addFilter(viewDefinition, resourceEntry.getParentResourceEntry().getFilterPropertyName(), "equals",
			        resourceEntry.getParentResourceEntry().getFilterValue());
		}
		addFilter(viewDefinition, resourceEntry.getFilterPropertyName(), "equals", resourceEntry.getFilterValue());
	}

	/**
	 * Adds the filter.
	 * 
	 * @param viewDefinition
	 *            the view definition
	 * @param propertyName
	 *            the property name
	 * @param operator
	 *            the operator
	 * @param filterPropertyValue
	 *            the filter property value
	 */
	private void addFilter(Definition viewDefinition, String propertyName, String operator, Object filterPropertyValue)
	{
		ObjectFactory objFactory = new ObjectFactory();
		Field addFilter = null;

		addFilter = objFactory.createField();

		addFilter.setName(propertyName);
		addFilter.setOperator(operator);

		// A resource value filters by the string form of its id. Any other value must be a String,
		// or the cast throws ClassCastException.
		if (filterPropertyValue instanceof IResource)
		{
			addFilter.setValue(((Object) ((IResource) filterPropertyValue).getId()).toString());
		}
		else
		{
			addFilter.setValue((String) filterPropertyValue);
		}

		// The filter is appended to the definition's existing field group. That group must already
		// exist.
		Fieldgroup fieldGroup = viewDefinition.getFilters().getFieldgroup();
		fieldGroup.getFieldgroupOrField().add(addFilter);
	}
}
