/*
 * Builds a two-level tree of branches that group the elements of a scope (catalog, workflow
 * container, workflow or resource definition) by the values of one or two filter properties. The
 * constructor resolves the scope and the view from protocol URIs, finds the filter properties,
 * collects the candidate values and adds the level 1 branches. Opening a branch triggers the
 * shared state listener, which clears it and calls updateChildren. That call adds either level 2
 * branches constrained by the parent value or a CtlLeafView showing the filtered view. Failures go
 * to the navigator's processErrors, and the workflow module is released in finally blocks.
 */
package com.jallera.kit.ui.widgets.tree;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlBranchText;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlTreeView;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntry;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntryClickListener;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntryStateListener;
import com.jallera.kit.utils.OptionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CtlResourceTree extends CtlTreeView
{

	private static final long serialVersionUID = 1L;

	/**
	 * Prefix of the user property keys that hold branch titles, for example a view named Orders
	 * reads com.jallera.kit.Orders.filterLevel1Title.
	 */
	public static final String KIT = "com.jallera.kit.";

	protected TreeEntryClickListener clickListener;

	protected String filterLevel1Name;

	/**
	 * Filled once in the constructor with option keys (from a list property) or IResource objects
	 * (from a foreign storage definition); each value may become one level 1 branch.
	 */
	protected List<Object> filterLevel1Values = new ArrayList<Object>();

	/**
	 * Stays null when no title property is configured; ResourceEntry then reports an empty title.
	 */
	protected String filterLevel1Title;

	protected String filterLevel2Name;

	protected List<Object> filterLevel2Values = new ArrayList<Object>();

	protected String filterLevel2Title;

	/**
	 * The scope's type decides where the filter properties are read, which view controller type is
	 * used and which evaluateSize overload counts elements.
	 */
	protected IProtocolSupport scopeProtocolSupport;

	protected IView iView;

	/**
	 * When true, a value matching zero elements still gets a branch, though addLeafView gives it
	 * no view.
	 */
	protected boolean displayEmptyResources;

	/**
	 * Property read from IResource values to label level 1 branches; sys_Title is used when this
	 * is empty.
	 */
	protected String storageLevel1Label;

	protected String storageLevel2Label;

	public CtlResourceTree(TreeEntryClickListener clickListener, String scopeProtocolUri, String filterLevel1Name, String filterLevel2Name, String viewToDisplayUri, 
				boolean displayEmptyResources, String storageLevel1Label, String storageLevel2Label)
	{
	  this.clickListener = clickListener;
	  this.filterLevel1Name = filterLevel1Name;
	  this.filterLevel2Name = filterLevel2Name;
	  this.displayEmptyResources = displayEmptyResources;
	  this.storageLevel1Label = storageLevel1Label;
	  this.storageLevel2Label = storageLevel2Label;
	 
  	// Declared outside the try so the finally block can release whatever was obtained.
  	IWorkflowModule workflowModule = null;
    try
    {
      workflowModule = Modules.getWorkflowModule();
      IContext sysadminContext = workflowModule.getSysadminContext();
      // A missing scope or view throws an SDKException, which the catch passes to processErrors,
      // leaving the tree empty.
      scopeProtocolSupport = workflowModule.getElementByProtocolURI(scopeProtocolUri);
      if ( scopeProtocolSupport == null )
        throw new SDKException("scopeProtocolSupport is null ");

      iView = (IView) workflowModule.getElementByProtocolURI(viewToDisplayUri);
      if (iView == null)
        throw new SDKException("iView is null ");

      ICatalog catalog = null;
      IProperty filter1Property = null;
      IProperty filter2Property = null;
      // For catalogs, containers and workflows the properties come from the catalog; for resource
      // definitions they come from the definition itself, and only for storage or linked
      // definitions.
      if (scopeProtocolSupport instanceof ICatalog)
      {
        catalog  = (ICatalog) scopeProtocolSupport;
        filter1Property = catalog.getProperty(filterLevel1Name);
        filter2Property = catalog.getProperty(filterLevel2Name);
      } 
      else if (scopeProtocolSupport instanceof IWorkflowContainer)
      {
        catalog = ((IWorkflowContainer) scopeProtocolSupport).getCatalog();
        filter1Property = catalog.getProperty(filterLevel1Name);
        filter2Property = catalog.getProperty(filterLevel2Name);
      }
      else if (scopeProtocolSupport instanceof IWorkflow)
      {
        catalog = ((IWorkflow) scopeProtocolSupport).getCatalog();
        filter1Property = catalog.getProperty(filterLevel1Name);
        filter2Property = catalog.getProperty(filterLevel2Name);
      } 
      else if (scopeProtocolSupport instanceof IResourceDefinition)
      {
        catalog = ((ResourceDefinition) scopeProtocolSupport).getCatalog();
        if (scopeProtocolSupport instanceof IStorageResourceDefinition)
        {
          filter1Property = ((ResourceDefinition) scopeProtocolSupport).getProperty(filterLevel1Name);
          filter2Property = ((ResourceDefinition) scopeProtocolSupport).getProperty(filterLevel2Name);
        }
        else if (scopeProtocolSupport instanceof ILinkedResourceDefinition)
        {
          filter1Property = ((ResourceDefinition) scopeProtocolSupport).getProperty(filterLevel1Name);
          filter2Property = ((ResourceDefinition) scopeProtocolSupport).getProperty(filterLevel2Name);
        }
      }
      
      // get title of level 1 tree entry
      String title = catalog.getConfiguration().getStringUserProperty(KIT+iView.getName()+".filterLevel1Title");
      // The configured value is not shown directly but passed to getStaticString to get the branch
      // title.
      if (StringUtils.isNotEmpty(title))
        filterLevel1Title = workflowModule.getStaticString(title);
      
      // get title of level 2 tree entry
      title = catalog.getConfiguration().getStringUserProperty(KIT+iView.getName()+".filterLevel2Title");
      if (StringUtils.isNotEmpty(title))
        filterLevel2Title = workflowModule.getStaticString(title);
      
      // The level 1 property is required, while a missing level 2 property only means the tree has
      // no second level.
      if (filter1Property == null)
        throw new SDKException("filter1Property is null ");
      
      IList list1 = filter1Property.getList();
      if (list1 == null)
      {
        // A property without a list must point to a storage definition; all its resources are
        // evaluated with the sysadmin context and each becomes a level 1 value.
        if ((filter1Property.getForeignResourceDefinition() != null) && (filter1Property.getForeignResourceDefinition() instanceof StorageResourceDefinition))
        {
          StorageResourceDefinition storageResourceDefinition = (StorageResourceDefinition) filter1Property.getForeignResourceDefinition();
          IViewController viewController = workflowModule.getViewController(sysadminContext, IResource.class);
          Collection<IResource> resources = viewController.evaluate(storageResourceDefinition);
          filterLevel1Values.addAll(resources);
        }
        else
          throw new SDKException("list1 is null ");
      }
      else
      {
        // For list properties the option keys, not the labels, are the filter values.
        for (IOptionList.IOption option : OptionUtils.getOptionList(sysadminContext, catalog, list1))
        {
          filterLevel1Values.add(option.getKey());
        }
      }
      IList list2 = null;
      if (filter2Property != null)
      {
        list2 = filter2Property.getList();
        if (list2 == null)
        {
          // Level 2 follows the same rule, but any non-null foreign definition is cast to
          // StorageResourceDefinition.
          if (filter2Property.getForeignResourceDefinition() != null)
          {
            StorageResourceDefinition storageResourceDefinition = (StorageResourceDefinition) filter2Property.getForeignResourceDefinition();
            IViewController viewController = workflowModule.getViewController(sysadminContext, IResource.class);
            Collection<IResource> resources = viewController.evaluate(storageResourceDefinition);
            filterLevel2Values.addAll(resources);
          }
          else
            throw new SDKException("list2 is null ");
        }
        else
        {
          for (IOptionList.IOption option : OptionUtils.getOptionList(sysadminContext, catalog, list2))
          {
            filterLevel2Values.add(option.getKey());
          }
        }
      }
      // A null parent makes the level 1 branches children of this tree itself.
      addResourceEntries (workflowModule, sysadminContext, null, filterLevel1Name, filterLevel1Values, filterLevel1Title);
    }
    catch (Exception e)
    {
      Navigator.getNavigator().processErrors(e, true);
    }
    finally
    {
      Modules.releaseModule(workflowModule);
    }
	}

	/**
	 * Data carried by each branch as its param, read back by updateChildren, addResourceEntries
	 * and CtlLeafView to rebuild the equals filters of the branch and its parent.
	 */
	public class ResourceEntry
	{
		String titleEntry;
		String labelEntry;
		String filterPropertyName;
		Object filterValue;
		/**
		 * Counted when the branch is created and never refreshed, so the label and the leaf
		 * decision reflect that moment.
		 */
		int nbChildElements;
		ResourceEntry parentResourceEntry;

		public ResourceEntry(ResourceEntry parentResourceEntry, String titleEntry, String labelEntry, String filterPropertyName, Object filterValue, int nbChildElements)
		{
			this.titleEntry = titleEntry;
			this.labelEntry = labelEntry;
			this.filterPropertyName = filterPropertyName;
			this.filterValue = filterValue;
			this.nbChildElements = nbChildElements;
			this.parentResourceEntry = parentResourceEntry;
		}

		public String getTitleEntry()
		{
			// Avoids a leading "null" in the branch text; with no title, addChild yields " Open
			// (3)".
			return this.titleEntry == null ? "" : this.titleEntry;
		}
		public String getLabelEntry()
		{
			return this.labelEntry;
		}
		public String getFilterPropertyName()
		{
			return this.filterPropertyName;
		}
		public Object getFilterValue()
		{
			return this.filterValue;
		}
		public int getNbChildElements()
		{
			return nbChildElements;
		}
		public ResourceEntry getParentResourceEntry()
		{
			return parentResourceEntry;
		}
	}

	/**
	 * One listener instance shared by every branch created through addChild.
	 */
	protected TreeEntryStateListener stateListener = new TreeEntryStateListener()
	{
		public void onStateChanged(TreeEntry entry)
		{
			// 1: entry opened
			if (entry.getState() == 1)
			{
				// Clearing first means reopening a branch rebuilds its children instead of adding
				// duplicates.
				entry.clear();
				updateChildren(entry);
			}
		}
	};

	/**
	 * A level 1 branch gets level 2 branches only when a level 2 name is set; otherwise, and for
	 * every level 2 branch, the leaf view is added directly.
	 */
	protected void updateChildren(TreeEntry entry)
	{
	  ResourceEntry resourceEntry = (ResourceEntry) entry.getParam();
		if ( StringUtils.equals(resourceEntry.getFilterPropertyName(), filterLevel1Name) && StringUtils.isNotEmpty(filterLevel2Name) )
    {
  		IWorkflowModule workflowModule = null;
      try
      {
        workflowModule = Modules.getWorkflowModule();
        IContext sysadminContext = workflowModule.getSysadminContext();
        addResourceEntries(workflowModule, sysadminContext, entry, filterLevel2Name, filterLevel2Values, filterLevel2Title);
      }
      catch (Exception e)
      {
        Navigator.getNavigator().processErrors(e, true);
      }
      finally
      {
        Modules.releaseModule(workflowModule);
      }
    }
		else
		{
			addLeafView(entry, resourceEntry);
		}
	}
	
	protected void addChild(TreeEntry entry, ResourceEntry resourceEntry)
	{
		// Branch text is title plus label, for example "Status" and "Open (3)" give "Status Open
		// (3)".
		TreeEntry childEntry = new CtlBranchText(resourceEntry.getTitleEntry() + " " + resourceEntry.getLabelEntry(), clickListener, stateListener);
		childEntry.setParam(resourceEntry);
		entry.add(childEntry);		
	}

	protected void addLeafView(TreeEntry entry, ResourceEntry resourceEntry)
	{
		// Branches counted at zero, kept only because displayEmptyResources is true, receive no
		// leaf view.
		if (resourceEntry.getNbChildElements() > 0)
		{
			TreeEntry entryView = new CtlLeafView(clickListener, iView, resourceEntry);
			entry.add(entryView);
		}
	}

	/**
	 * Counts the elements matching the controller's constraints, choosing the evaluateSize
	 * overload by scope type; a scope of none of the listed types gives 0.
	 */
	private int countChildElements(IViewController viewController)
	{
		int nbChildElements = 0;
		if (scopeProtocolSupport instanceof ICatalog)
		{
			nbChildElements = viewController.evaluateSize( (ICatalog) scopeProtocolSupport);
		}
		else if (scopeProtocolSupport instanceof IWorkflowContainer)
		{
			nbChildElements = viewController.evaluateSize( (IWorkflowContainer) scopeProtocolSupport);
		}
		else if (scopeProtocolSupport instanceof IWorkflow)
		{
			nbChildElements = viewController.evaluateSize( (IWorkflow) scopeProtocolSupport);
		}
		else if (scopeProtocolSupport instanceof IResourceDefinition)
		{
			nbChildElements = viewController.evaluateSize((IResourceDefinition) scopeProtocolSupport);
		}
		else if (scopeProtocolSupport instanceof IWorkflowContainer)
		{
			nbChildElements = viewController.evaluateSize((ICatalog) scopeProtocolSupport);
		}
		return nbChildElements;
	}

	/**
	 * Adds one branch per value that passes the count rule, under parentTreeEntry or under the
	 * tree itself when it is null.
	 */
	private void addResourceEntries(IWorkflowModule workflowModule, IContext context, TreeEntry parentTreeEntry, String filterPropertyName, 
				List<Object> filterPropertyValues, String title) throws WorkflowModuleException
	{
	  ResourceEntry parentResourceEntry = null;
	  if (parentTreeEntry != null)
	    parentResourceEntry = (ResourceEntry) parentTreeEntry.getParam();
	  for (Object filterValue : filterPropertyValues)
	  {
      // A new controller per value keeps the constraints of one value from leaking into the next
      // count.
      IViewController viewController = null;
      if (scopeProtocolSupport instanceof IStorageResourceDefinition)
        viewController = workflowModule.getViewController(context, IStorageResource.class);
      else if (scopeProtocolSupport instanceof ICatalog || scopeProtocolSupport instanceof IWorkflowContainer || scopeProtocolSupport instanceof IWorkflow)
        viewController = workflowModule.getViewController(context, IWorkflowInstance.class);
      else
        viewController = workflowModule.getViewController(context, IResource.class);
      // Level 2 counts also carry the parent's constraint, so a level 2 count of 2 means 2
      // elements matching both values.
      if (parentResourceEntry != null)
        viewController.addEqualsConstraint(parentResourceEntry.getFilterPropertyName(), parentResourceEntry.getFilterValue());
      viewController.addEqualsConstraint(filterPropertyName, filterValue);
      int nbChildElements = countChildElements(viewController);
      // Reduces to count > 0 or displayEmptyResources.
      if (nbChildElements > 0 || (nbChildElements == 0 && displayEmptyResources) )
      {
        String label = "";
        // A string value is shown with its count, for example "Open (3)"; values of any other type
        // than String or IResource leave the label empty.
        if (filterValue instanceof String)
        {
          label = filterValue + " (" + nbChildElements +")";
        }
        else if (filterValue instanceof IResource)
        {
          // Level 1 resources use storageLevel1Label and level 2 resources use storageLevel2Label,
          // each falling back to sys_Title when empty.
          String propertyName = "sys_Title";
          if (parentTreeEntry == null)
          {
            if (StringUtils.isNotEmpty(storageLevel1Label))
              propertyName = storageLevel1Label;
          }
          else if (StringUtils.isNotEmpty(storageLevel2Label))
            propertyName = storageLevel2Label;
          label = ((IResource) filterValue).getValue(propertyName) + " (" + nbChildElements +")";
        }
        ResourceEntry resourceEntry = new ResourceEntry(parentResourceEntry, title, label, filterPropertyName, filterValue, nbChildElements);
        if (parentTreeEntry == null)
        	addChild(this, resourceEntry);
        else
        	addChild(parentTreeEntry, resourceEntry);
      }
	  }
	}


  /* Surcharge pour avoir le style CSS kit
   */
 	@Override
  public IWritable render() throws RenderException
  {
	  
	  // ajoute la feuille CSS custom à faire après => le style surcharge
    if (getNavigator().getCurrentNavigation() != null)
    {
    	// The stylesheet is chosen by container family, site style for EASYSITE and portal style
    	// otherwise, and added only when a current navigation exists.
    	if ( getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE)
    		((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-site.css");
    	else
    		((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-portal.css");
    }
	  
    // The stylesheet is registered before the tree renders, so it is in place when the tree's own
    // output is produced.
    return super.render();
  }

}
