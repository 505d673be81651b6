/*
 * Supplies the rows of the single file selector view and handles choosing and clearing its file.
 * init wires the view's browse button to a single-document selector. Its change listener reloads
 * the chosen file, replaces selectedFiles with it, writes it to the abstract field and refreshes;
 * delete empties both. fetchLine turns each selected file into a row, and the URL helpers build
 * link and preview addresses from the current request. Each method that obtains the library module
 * releases it in a finally block.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.commons.utils.ImageIconCache;
import com.galtefen.vdoc.resources.services.ResourcesServiceAccess;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdocportal.services.tools.PortalToolsAccess;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlImage;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.webdrive.om.AttachedContentNode;
import com.galtefen.webdrive.om.DocumentNode;
import com.galtefen.webdrive.services.WebdriveServiceAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SingleIFileViewProvider extends BaseViewProvider implements ICollectionViewProvider<IFile>{
	
	private static final Logger LOG = Logger.getLogger (SingleIFileViewProvider.class);
	/**
	 * Created only when the view has a browse button, and left null otherwise.
	 */
	protected SelectorInputComponent fileSelectorField;
	/**
	 * Backing list returned by getObjects and getSelectedFiles. setSelectedFiles and delete
	 * replace it rather than edit it.
	 */
	private Collection<IFile> selectedFiles = new ArrayList<IFile>();
	/**
	 * Form field that receives the chosen file or null. The owning component sets it before any
	 * change or delete can happen.
	 */
	private AbstractField abstractField;

	public SingleIFileViewProvider(INavigateContext context,	CtlAbstractView view) {
		super(context, view);
	}
	
	@Override
	public void init()
	{
		// Base initialization comes first because initAddButton looks up the view's button.
		super.init();
		initAddButton();
	}

	@Override
	public Collection<IFile> getObjects() {
		return selectedFiles;
	}
	
    // *****************************************************************************
    // ** IMPLEMENTATION OF ICOLLECTIONVIEWPROVIDER
    // *****************************************************************************
    public ViewModelItem fetchLine(IFile line) {
        ILibraryModule libraryModule = Modules.getLibraryModule();
        try
        {
            // The file is reloaded by its protocol URI, so the row shows current stored data
            // rather than the object held in the selection.
            IFile op = (IFile) libraryModule.getElementByProtocolURI(line.getProtocolURI());
            // Generate values
            ViewModelItem modelItem = new ViewModelItem();
            modelItem.setValue("name", op.getName ());
            modelItem.setValue("description", op.getDescription());
            modelItem.setValue("modificationDate", op.getModifiedDate ());
            CtlHyperLink oLink = generateHyperLinkOnLabel(libraryModule, op);
            modelItem.setValue("label", oLink);
            modelItem.setValue("creator", op.getCreatedBy().getFullName());
            
            // Requires the file's native object to be a DocumentNode. A THUMBNAIL content node
            // gives a preview image; otherwise an icon is chosen from the attachment's short file
            // name at large size.
            AttachedContentNode previewNode = (AttachedContentNode) ((DocumentNode)op.getNativeObject()).getAttachedContentNode("THUMBNAIL");
            if(previewNode != null)
            {
                CtlImage thumb = new CtlImage("");
                String urldoc = getFilePreviewURL(previewNode);
                thumb.setUrl(urldoc);
                modelItem.setValue("thumbnail", thumb);
            }
            else
            {
                /* ************************************************************ */
                /* *** Image by default                                  **** */
                /* ************************************************************ */
                modelItem.setValue("thumbnail",new CtlImage(ImageIconCache.getIconUriFromFilename(libraryModule.getAttachment(op, "").getShortName (),"large")));
            }  
            
            //Size
            Collection<IAttachment> attachments = libraryModule.getAttachments(op);
            // Size is shown only when the file has exactly one attachment; zero or several leave
            // the cell empty.
            if(attachments != null && attachments.size () == 1){
                IAttachment attach = attachments.iterator ().next ();
                long size = attach.getSize();
                modelItem.setValue("size", ConverterService.convertSizeToString(size, getRootNavigator().getUserFormat()));
            }
                        
            return modelItem;     
        }
        catch (ModuleException e)
        {
            // Module errors and any other exception are both wrapped in an SDKException, so
            // callers see a single exception type.
            throw new SDKException(e);   
        } catch (Exception e) {
            throw new SDKException(e);  
        }
        finally
        {
            Modules.releaseModule(libraryModule);
        }
    }
    
    @Override
	protected void delete(List<?> itemsToRemove) {
		// A fresh empty list replaces the selection and the field is cleared before the base
		// deletion. The refresh therefore shows an empty view whatever items were passed.
		selectedFiles = new ArrayList<IFile>();
		
		getAbstractField().setValue(null);
		
		super.delete(itemsToRemove);
		
		refresh();
	}
    
    // *****************************************************************************
    // ** CUSTOM INITIALIZE METHODS  
    // *****************************************************************************
    protected void initAddButton() {
    	// Init field add button
		CtlButton browseItemButton = (CtlButton) (Object) getView().getButton("browse");
	
		if (browseItemButton != null) {
			// The selector takes over the browse button and opens the "filecenterNode" screen in
			// select mode. It allows one item only, and only Document entries.
			fileSelectorField = new SelectorInputComponent();
			fileSelectorField.addParameter("screen", "filecenterNode");
			fileSelectorField.addParameter("method", "select");
			fileSelectorField.addParameter("multiple", "false");
			fileSelectorField.addParameter("selectable", "Document");
	
			fileSelectorField.delegate(browseItemButton);
	
			fileSelectorField.addChangeListener(new ChangeListener() {
				@Override
				public void onChange(ChangeEvent changeEvent) {
					ILibraryModule libraryModule = Modules.getLibraryModule();
					try {
						IFile file = null;
						
						Object objectValue = fileSelectorField.getValue();
						// The selector may return an IFile or a DocumentNode. Any other value
						// leaves file null, which clears both the selection and the field.
						if(objectValue instanceof IFile) {
							file = libraryModule.getFile(((IFile) objectValue).getId().toSerializable());
						} else if(objectValue instanceof DocumentNode) {
							file = libraryModule.getFile(((DocumentNode) objectValue).getId());
						}
						Collection<IFile> arrFiles = new ArrayList<IFile>();
						if (file != null) {
							// Example: a picked DocumentNode is loaded by id and reloaded by
							// protocol URI. It then becomes a one-element list that replaces the
							// selection.
							file = (IFile) libraryModule.getElementByProtocolURI(file.getProtocolURI());
							arrFiles.add(file);
						}
						setSelectedFiles(arrFiles);
						getAbstractField().setValue(file);
						refresh();
					} catch (ModuleException e) {
						throw new SDKException(e);
					} finally {
						Modules.releaseModule(libraryModule);
					}
				}
			});
		}
	}
	
	protected String getDocumentSize(IFile document)
	{
		// Returns the formatted content size only for a DocumentNode with a content node and a
		// size of zero or more; otherwise it returns null.
		if(document!= null && document.getNativeObject() != null && document.getNativeObject() instanceof DocumentNode)
		{
			DocumentNode op = (DocumentNode)document.getNativeObject();
			if(op.getContentNode() != null && op.getContentNode().getContentSize () >= 0L)
			{
				long size = op.getContentNode().getContentSize();
				return ConverterService.convertSizeToString(size, getRootNavigator().getUserFormat());
			}
		}
		return null;
	}
    
    protected CtlHyperLink generateHyperLinkOnLabel(ILibraryModule libraryModule, IFile op) throws LibraryModuleException, Exception{
        DocumentNode documentNode = (DocumentNode) op.getNativeObject();
        String extension = documentNode.getContentNode().getFileExtension();
        IAttachment defaultAttachment = libraryModule.getAttachment(op, null);
        // The link id joins "link_" and the file id. Its text is the default attachment name, and
        // it opens in a new window.
        CtlHyperLink oLink = new CtlHyperLink("link_"+ op.getId(), defaultAttachment.getName());
        oLink.setTarget("_blank");
        oLink.setUrl(getFileURL(libraryModule, op));
        // gif, jpg, jpeg, swf and png extensions, compared ignoring case, get a rel value built
        // from the registered list widget. They also open in place instead of a new window.
        if(StringUtils.equalsIgnoreCase(extension, "gif")||StringUtils.equalsIgnoreCase(extension, "jpg")||StringUtils.equalsIgnoreCase(extension, "jpeg")||StringUtils.equalsIgnoreCase(extension, "swf")||StringUtils.equalsIgnoreCase(extension, "png")){
        	oLink.setRel("lightbox["+getNavigator().registerWidget(getListView())+"_CONTEXT]");
        	oLink.setTarget(null);
            
        }
        // This check runs after the image case. A user without download permission therefore gets
        // the alert link with target and rel cleared, images included.
        if (WebdriveServiceAccess.isDownloadSecurityGrantToManage()) {
            ISecurityController sc = libraryModule.getSecurityController(op);
            if (!sc.checkPermission(libraryModule.getLoggedOnUser(), new Object[] { null, "download" })) {
                oLink.setUrl("javascript:alert('" + getStaticString("LG_ERROR_NOT_ALLOWED") + "')");
                oLink.setTarget(null);
                oLink.setRel(null);
            }
        }
        return oLink;
    }
    
    /**
     * Indicates whether the site module runs inside a plugin context
     * @return true if a plugin context is available
     */
    protected boolean isUsingInPluginContext()
    {
    	// True only when both the site module's execution context and its plugin context are
    	// present.
    	return getRootNavigator().getSiteModule().getExecutionContext() != null && getRootNavigator().getSiteModule().getExecutionContext().getPluginContext() != null;
    }
       
    protected String getFilePreviewURL(AttachedContentNode previewFile) throws Exception
    {
        if(previewFile != null)
        {
        	HttpServletRequest request = null;
        	// Inside a plugin the request comes from the site module's context, otherwise from the
        	// root navigator's context. getFileURL makes the same choice.
        	if(isUsingInPluginContext()) {
        		request = (HttpServletRequest)getRootNavigator().getSiteModule().getExecutionContext().getRequest().getNativeRequest();
        	} else {
        		request = (HttpServletRequest)getRootNavigator().getExecutionContext().getRequest().getNativeRequest ();
        	}
            return ResourcesServiceAccess.getResourceUrl(previewFile,request);
        }
        // A null previewFile gives a null URL.
        return null;
    }
    
    protected String getFileURL(ILibraryModule libraryModule, IFile iFile) throws Exception
    {    	
        if(iFile != null)
        {
        	HttpServletRequest request = null;
    		if(isUsingInPluginContext()) {
        		request = (HttpServletRequest)getRootNavigator().getSiteModule().getExecutionContext().getRequest().getNativeRequest();
        	} else {
        		request = (HttpServletRequest)getRootNavigator().getExecutionContext().getRequest().getNativeRequest ();
        	}
    		
            String urldoc = ResourcesServiceAccess.getResourceUrl(iFile.getNativeObject(), request);
            IAttachment attachment = libraryModule.getAttachment(iFile, null);
            // The name part is rewritten only when the file has a default attachment and the URL
            // is non-empty; otherwise the URL is returned as built.
            if(attachment != null && StringUtils.isNotEmpty(urldoc)){
                String extension = null;
                
                //Normalize file name part in url
                String nodeName = iFile.getName();
                String docName = nodeName;
                // The extension keeps its dot and is taken after the last dot, so "a.b.pdf" gives
                // ".pdf" and the base "a.b". A name without a dot is normalized whole.
                if (docName.lastIndexOf(".") != -1) {
                    extension = docName.substring(docName.lastIndexOf("."));
                    nodeName = docName.substring(0, docName.length() - extension.length());
                }
                
                docName = StringUtils.isNotEmpty(extension) ? PortalToolsAccess.normalize(nodeName).concat(extension) : PortalToolsAccess.normalize(nodeName);     
                extension = null;
                
                //Normalize document name part in url (more precision with the shortname)
                nodeName = attachment.getShortName();
                // The attachment short name is split and normalized the same way to produce the
                // replacement name.
                String attachmentName = nodeName;
                if (attachmentName.lastIndexOf(".") != -1) {
                    extension = attachmentName.substring(attachmentName.lastIndexOf("."));
                    nodeName = attachmentName.substring(0, attachmentName.length() - extension.length());
                }
                
                attachmentName = StringUtils.isNotEmpty(extension) ? PortalToolsAccess.normalize(nodeName).concat(extension) : PortalToolsAccess.normalize(nodeName);
                int indexOf = urldoc.indexOf(docName);
                // Only a match after position zero is replaced. The URL is cut at the first
                // occurrence of the normalized file name, and everything from there on becomes the
                // normalized attachment name.
                if (indexOf > 0) {
                    String urldocWithoutDocName = urldoc.substring(0, urldoc.indexOf(docName));
                    urldoc = urldocWithoutDocName.concat(attachmentName);
                }
            }
            return urldoc;
        }
        return null;
    }

	public AbstractField getAbstractField() {
		return abstractField;
	}

	public void setAbstractField(AbstractField abstractField) {
		this.abstractField = abstractField;
	}
	
	public Collection<IFile> getSelectedFiles()
	{
		// Returns the live collection, not a copy. Later replacements by setSelectedFiles or
		// delete are seen only by calling again.
		return selectedFiles;
	}
	
	public void setSelectedFiles(Collection<IFile> files) {
		// Stores the given collection as is. Callers in this document pass new lists of zero or
		// one file.
		this.selectedFiles = files;
	}
}
