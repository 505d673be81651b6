/*
 * Shows and edits the information of one library file, located by the "hash" request parameter.
 * That parameter is decoded into a protocol URI by ProtocolUriUtils. The constructor reads from
 * configuration which properties are shown as links, which as workflow links and which are hidden,
 * and publishes the file's datastore id for the category selector. readyState relabels the bottom
 * buttons and builds the form from the file's current definition. It also registers a listener
 * that rebuilds the form when the document type changes. buildForm recreates the "attributes" rows
 * and fills the common fields. save writes the editable fields back to the file in one
 * transaction. Each method obtains the library module and releases it in a finally block.
 */
package com.jallera.kit.ui.providers.sheets;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.impl.PortalCategory;
import com.galtefen.vdoc.sdk.interfaces.ICategory;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.providers.BaseSheetProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlHtml;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.webdrive.jdo.beans.JDOCategoryNode;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.jdo.beans.JDODocumentNode;
import com.galtefen.webdrive.jdo.beans.JDOList;
import com.galtefen.webdrive.jdo.beans.JDOListItem;
import com.galtefen.webdrive.om.DataStore;
import com.jallera.kit.utils.ProtocolUriUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileInformationSheetProvider extends BaseSheetProvider {
	/** The logger. */
	private static final Logger LOG = Logger.getLogger(FileInformationSheetProvider.class);
	
	/**
	 * the fileCenter file hash.
	 */
	protected final String fileHash;
	
	/**
	 * These lists are filled in the constructor and read only through contains in buildForm. A
	 * hidden property is skipped before the link lists are checked, and the url list is checked
	 * before the workflow url list.
	 */
	protected List<String> urlProperties = null;
	protected List<String> wfUrlProperties = null;
	protected List<String> hiddenProperties = null;
	/**
	 * These are resolved static strings, or null when their configuration key is empty. buildForm
	 * may replace a null workflow label with a default.
	 */
	protected String urlLabel = null;
	protected String wfUrlLabel = null;
	
	public FileInformationSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		
		// récuperation l'id du fichier
		this.fileHash = context.getParameterString("hash");
		
		// All five settings come from the workflow module's configuration, not from the library
		// module.
		IConfiguration configuration = getWorkflowModule().getConfiguration();
		this.urlProperties = Arrays.asList(configuration.getStringArrayProperty("vdoc.web.explorer.file.properties.url"));
		this.wfUrlProperties = Arrays.asList(configuration.getStringArrayProperty("vdoc.web.explorer.file.properties.wf.url"));
		this.hiddenProperties = Arrays.asList(configuration.getStringArrayProperty("vdoc.web.explorer.file.properties.hidden"));
		
		String urlLabelKey = configuration.getStringProperty("vdoc.web.explorer.file.properties.url.label.key");
		if(StringUtils.isNotEmpty(urlLabelKey)) {
			this.urlLabel = getWorkflowModule().getStaticString(urlLabelKey);
		}
		String wfUrlLabelKey = configuration.getStringProperty("vdoc.web.explorer.file.properties.wf.url.label.key");
		if(StringUtils.isNotEmpty(wfUrlLabelKey)) {
			this.wfUrlLabel = getWorkflowModule().getStaticString(wfUrlLabelKey);
		}
		
		// alimentation de la datastore pour le selecteur de catégories
		final ILibraryModule libraryModule = Modules.getLibraryModule();
		try {
			// An empty hash skips the lookup, so "datastoreids" is not set. A ModuleException is
			// only logged, and construction continues.
			Object fileCenterObject = StringUtils.isNotEmpty(this.fileHash) ? libraryModule.getElementByProtocolURI(ProtocolUriUtils.decodeProtocolURI(this.fileHash)) : null;
			if (fileCenterObject instanceof IFile) {
				// The datastore id is taken from the library's native object, cast to
				// JDODataStore.
				context.setParameter("datastoreids", ((JDODataStore) ((IFile) fileCenterObject)
						.getLibrary().getNativeObject()).getId().toString());
			}
		} catch (ModuleException e) {
			LOG.error("Error in FileInformationSheetProvider method : " + e.getClass() + " - " + e.getMessage(), e);
		} finally {
			Modules.releaseModule(libraryModule);
		}
	}
	
	/**
	 * When the form is loaded.
	 */
	@Override
	public void readyState() {
		// The close and save-and-close buttons are hidden, so "save", relabelled as apply, is the
		// only save button left visible.
		getResourceController().getBottomButton("close").setHidden(true);
		getResourceController().getBottomButton("saveandclose").setHidden(true);
		getResourceController().getBottomButton("save").setLabel(new CtlLocalizedText("LG_APPLY"));
		if (StringUtils.isNotEmpty(this.fileHash)) {
			final ILibraryModule libraryModule = Modules.getLibraryModule();
			
			try {
				Object fileCenterObject = libraryModule.getElementByProtocolURI(ProtocolUriUtils.decodeProtocolURI(this.fileHash));
				// Only an IFile gets a form. The categories selector is given the library's
				// datastore id as its "datastoreids" parameter, the same value the constructor put
				// into the context.
				if (fileCenterObject instanceof IFile) {
					IFile file = (IFile) fileCenterObject;
					IResourceDefinition resourceDefinition = file.getDefinition();
					// alimentation de la datastore pour le selecteur de catégories
					((SelectorInputComponent) ((AbstractField) getDocument().getFieldByName("categoriesFilter")).getDefaultComponent()).getParameters().put("datastoreids",
							((DataStore) file.getLibrary().getNativeObject()).getId().toString());
					
					buildForm(file, resourceDefinition);
					
					// One listener is registered per readyState call. Each change reloads the file
					// by its protocol URI. An empty type value passes a null definition, and
					// buildForm then removes every attribute row and adds none.
					getDocument().getAbstractFieldByName("documentType").addChangeListener(new ChangeListener() {
						@Override
						public void onChange(ChangeEvent changeevent) {
							final ILibraryModule libraryModule = Modules.getLibraryModule();
							
							try {
								String value = (String) ((AbstractField) changeevent.getSource()).getValue();
								IResourceDefinition newResourceDefinitionTemp = null;
								IFile file2 = (IFile) libraryModule.getElementByProtocolURI(file.getProtocolURI());
								if (StringUtils.isNotEmpty(value)) {
									newResourceDefinitionTemp = libraryModule
											.getResourceDefinition(FileInformationSheetProvider.this.getLoggedOnContext(), file2.getLibrary(), value);
								}
								FileInformationSheetProvider.this.buildForm(file2, newResourceDefinitionTemp);
							} catch (ModuleException e) {
								LOG.error("Error in .onChange method : " + e.getClass() + " - " + e.getMessage(), e);
							} finally {
								Modules.releaseModule(libraryModule);
							}
						}
					});
				}
			} catch (ModuleException ce) {
				LOG.error("Error in EditFileFormProvider.readyState method : " + ce.getClass() + " - " + ce.getMessage(), ce);
			} finally {
				Modules.releaseModule(libraryModule);
			}
		} else {
			Navigator.getNavigator().getRootNavigator().showAlertBox("TODO PAS FILE");
		}
		
		// The parent's readyState runs after the form is built, and also when the lookup failed or
		// no hash was given.
		super.readyState();
	}
	
	/**
	 * Build the form with the specified {@code IResourceDefinition}
	 * 
	 * @param file2
	 *            the file
	 * @param resourceDefinitionParam
	 *            the {@code IResourceDefinition} to use for building the form.
	 * @throws ModuleException
	 *             if problems occurs.
	 */
	private void buildForm(IFile file2, IResourceDefinition resourceDefinitionParam) throws ModuleException {
		ILibraryModule libraryModule = Modules.getLibraryModule();
		try {
			IResourceDefinition resourceDefinition;
			boolean isEditable = true;
			boolean isCheckedOut = false;
			
			// The file is fetched again by protocol URI. file2 is used only for that URI and for
			// the library whose lists fill select options.
			final IFile file = (IFile) libraryModule.getElementByProtocolURI(file2.getProtocolURI());
			final ISecurityController controller = libraryModule.getSecurityController(file);
			
			// The lock is checked with the sysadmin context, so a file checked out by anyone
			// becomes read-only for this user.
			if (libraryModule.isCheckedOut(libraryModule.getSysadminContext(), file)) {
				isEditable = false;
				isCheckedOut = true;
				getResourceController().getBottomButton("saveandclose").setHidden(true);
			}
			// Missing write permission for the logged-on user also makes every field read-only.
			if (!controller.checkPermission(getLoggedOnContext().getUser(), "write")) {
				isEditable = false;
				getResourceController().getBottomButton("saveandclose").setHidden(true);
			}
			
			resourceDefinition = null;
			if (resourceDefinitionParam != null) {
				// The definition is fetched again through its protocol URI. A null parameter
				// leaves it null, which produces no attribute rows.
				resourceDefinition = (IResourceDefinition) libraryModule.getElementByProtocolURI(resourceDefinitionParam.getProtocolURI());
			}
			
			final CtlSubSection sectionAtt = getSheet().getPage("sys_panel_general").getSubSectionByName("attributes");
			
			// The entries are copied first, so removal does not act on the collection being
			// iterated. Each old row is removed both as an entry and as a field before new rows
			// are added.
			final Collection<IWidget> controls = new ArrayList<IWidget>(sectionAtt.getEntries());
			
			for (IWidget control : controls) {
				String sFieldName = ((CtlSection.Entry) control).getName();
				sectionAtt.removeEntry(sectionAtt.getEntryByName(sFieldName));
				sectionAtt.removeFieldByName(sFieldName);
			}
			
			if (resourceDefinition != null) {
				for (IProperty property : resourceDefinition.getProperties()) {
					// Each property that is not hidden gets exactly one row, in the order the
					// definition returns its properties.
					if(!this.hiddenProperties.contains(property.getName())) {
						Widget ctlOfTheRow = null;
						
						// url
						if(this.urlProperties.contains(property.getName())) {
							String propertyValue = null;
							if(checkPropertyExist(file, property.getName())) {
								propertyValue = (String) file.getValue(property.getName());
							}
							if(StringUtils.isNotEmpty(propertyValue)) {
								// without a configured label, the link shows its own url
								String label = StringUtils.isEmpty(this.urlLabel) ? propertyValue : this.urlLabel;
								// Values that do not start with "http" get the request base URL in
								// front of them. For example "docs/a.pdf" becomes base +
								// "/docs/a.pdf", and both "/easysite/x" and "/x" become base
								// followed by the value.
								if(!propertyValue.startsWith("http")) {
									if(propertyValue.startsWith("/easysite")) {
										String baseURL = getSiteModule().getExecutionContext().getRequest().getBaseUrl();
										propertyValue=baseURL+propertyValue;
									} else {
										String baseURL = getSiteModule().getExecutionContext().getRequest().getBaseUrl();
										if(propertyValue.startsWith("/")) {
											propertyValue=baseURL+propertyValue;
										} else {
											propertyValue=baseURL+"/"+propertyValue;
										}
									}
								}
								// Both the href and the label are HTML-escaped before they are put
								// into the markup.
								ctlOfTheRow = (Widget) new CtlHtml("<a target=\"_blank\" href=\""+escapeHtml(propertyValue)+"\">"+escapeHtml(label)+"</a>");
							}
						} else {
							// A workflow url value is a workflow protocol URI. If it resolves, the
							// row links to the base URL followed by the instance's URI. If it does
							// not resolve, the row shows a text that contains the value.
							if(this.wfUrlProperties.contains(property.getName())) {
								String propertyValue = null;
								if(checkPropertyExist(file, property.getName())){
									propertyValue = (String) file.getValue(property.getName());
								}
								if(StringUtils.isNotEmpty(propertyValue)) {
									IWorkflowInstance wf = (IWorkflowInstance) getWorkflowModule().getElementByProtocolURI(propertyValue);
									if(wf != null) {
										// The default label is stored in the field, so later rows
										// and later rebuilds reuse it.
										if(StringUtils.isEmpty(this.wfUrlLabel)) {
											this.wfUrlLabel = "Accéder au document";
										}
										String baseURL = getSiteModule().getExecutionContext().getRequest().getBaseUrl();
										ctlOfTheRow = (Widget) new CtlHtml("<a target=\"_blank\" href=\""+baseURL+wf.getURI()+"\">"+this.wfUrlLabel+"</a>");
									} else {
										ctlOfTheRow = (Widget) new CtlText("Protocole URI non valide ou introuvable : \""+propertyValue+"\"");
									}
								}
							} else {
								// Any other property becomes an input control whose class comes
								// from getClassName.
								String className = getClassName(resourceDefinition, property, file);
								AbstractField field = getDocument().createField(property.getName());
								
								// The select options are the items of the property's list in the
								// library, as name and display name. A collection property
								// switches the control to its multiple-choice variant.
								if (className.equals("textselectlist")) {
									Collection<IOptionList.IOption> options = new ArrayList<IOptionList.IOption>();
									
									Iterator<JDOListItem> listItemIterator = ((JDOList) property.getList(file2.getLibrary()).getNativeObject()).getItems();
									while (listItemIterator.hasNext()) {
										
										JDOListItem item = listItemIterator.next();
										options.add(new Option(item.getName(), item.getDisplayName()));
									}
									
									field.setList(options);
									if (property.isCollection()) {
										className = "textselectlistmultiple";
									}
								}
								
								IFieldControl fieldControl = (IFieldControl) getDocument().createWidget(field.getName(), className);
								
								// The control is initialised from a generated XML element. It is
								// editable only when the file is neither checked out nor lacks
								// write permission.
								fieldControl.init(field, buildFieldElement(field.getName(), className));
								fieldControl.setHidden(false);
								fieldControl.setEditable(isEditable);
								
								// The existence check uses the file's saved definition, not the
								// one chosen in the form. After a type change, properties absent
								// from the saved definition start empty.
								if (checkPropertyExist(file, property.getName())) {
									fieldControl.getAbstractField().setValue(file.getValue(property.getName()));
								}
								ctlOfTheRow = (Widget) fieldControl;
							}
						}
						// A url or workflow property with an empty value still gets a row, shown
						// as empty text.
						if(ctlOfTheRow == null) {
							ctlOfTheRow = (Widget) new CtlText("");
						}
						getSheet().getPage("sys_panel_general").getSubSectionByName("attributes").addEntry(property.getName(), (Widget) new CtlText(property.getLabel()), ctlOfTheRow);
					}
				}
			}
			initEditableCommonsFields(isEditable);
			
			StringBuilder assocFileBuilder = new StringBuilder();
			// The associated file text is the content's short file name. When the file is checked
			// out, a new line, a tab and a localized "locked by" text with the locker's full name
			// are added.
			String attachmentName = ((JDODocumentNode) file.getNativeObject()).getContentNode().getFileShortName();
			assocFileBuilder.append(attachmentName);
			
			if (isCheckedOut) {
				IUser checkedOutBy = libraryModule.checkedOutBy(libraryModule.getSysadminContext(), file);
				
				assocFileBuilder.append("\n\t");
				assocFileBuilder.append(getStaticString("LG_WEBEXPLORER_LOCKED_BY", checkedOutBy.getFullName()));
			}
			
			getDocument().getAbstractFieldByName("name").setValue(file.getName());
			getDocument().getAbstractFieldByName("associatedFile").setValue(assocFileBuilder.toString());
			getDocument().getAbstractFieldByName("description").setValue(file.getDescription());
			// SimpleDateFormat.getInstance() formats the dates in the default locale's short date
			// and time style.
			getDocument().getAbstractFieldByName("createdAt").setValue(SimpleDateFormat.getInstance().format(file.getCreatedDate()));
			getDocument().getAbstractFieldByName("modifiedAt").setValue(SimpleDateFormat.getInstance().format(file.getModifiedDate()));
			getDocument().getAbstractFieldByName("creator").setValue(file.getCreatedBy().getFullName());
			getDocument().getAbstractFieldByName("modificator").setValue(file.getModifiedBy().getFullName());
			getDocument().getAbstractFieldByName("categoriesFilter").setValue(file.getCategories());
			
			// The document type choices are every file definition of the library, as name and
			// label. A value is selected only when a definition is set.
			Collection<IResourceDefinition> definitions = file.getLibrary().getFileDefinitions();
			Collection<IOptionList.IOption> options = new ArrayList<IOptionList.IOption>();
			for (IResourceDefinition IResourceDefinition : definitions) {
				options.add(new Option(IResourceDefinition.getName(), IResourceDefinition.getLabel()));
			}
			
			getDocument().getAbstractFieldByName("documentType").setList(options);
			
			if (resourceDefinition != null) {
				getDocument().getAbstractFieldByName("documentType").setValue(resourceDefinition.getName());
			}
		} finally {
			Modules.releaseModule(libraryModule);
		}
	}

	/**
	 * Escape a value to be inserted into HTML markup.
	 * 
	 * @param value
	 *            the raw value.
	 * @return the escaped value.
	 */
	private static String escapeHtml(String value) {
		// Null passes through unchanged. "&" is replaced first so the entities added later are not
		// escaped again: a<b" becomes a&lt;b&quot;.
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Init the base fields of the form.
	 * 
	 * @param isEditable
	 *            is the fields should be editable or not.
	 */
	private void initEditableCommonsFields(boolean isEditable) {
		// Only these four common fields follow isEditable. The other filled fields, such as the
		// dates and authors, are left as the sheet defines them.
		getDocument().getAbstractFieldByName("name").getDefaultComponent().setEditable(isEditable);
		getDocument().getAbstractFieldByName("description").getDefaultComponent().setEditable(isEditable);
		getDocument().getAbstractFieldByName("categoriesFilter").getDefaultComponent().setEditable(isEditable);
		getDocument().getAbstractFieldByName("documentType").getDefaultComponent().setEditable(isEditable);
	}
	
	/**
	 * When the form is saved
	 */
	@Override
	public boolean save() {
		// Only fields the resource controller reports as editable are written, inside one
		// transaction. After a commit none is active; on a ModuleException the finally block rolls
		// back and false is returned. Otherwise the parent save runs and its result is returned.
		final ILibraryModule libraryModule = Modules.getLibraryModule();
		try {
			
			// The file is fetched again from the decoded hash. The logged-on user's context is
			// used to resolve definitions and to save.
			final IFile file = (IFile) libraryModule.getElementByProtocolURI(ProtocolUriUtils.decodeProtocolURI(this.fileHash));
			final IContext context = libraryModule.getLoggedOnUserContext();
			libraryModule.beginTransaction();
			
			for (AbstractField field : (Collection<AbstractField>) getDocument().getFields()) {
				if (getResourceController().isEditable(field.getName())) {
					
					String fieldName = field.getName();
					switch (fieldName) {
						case "name":
							file.setName((String) field.getValue());
							break;
						case "description":
							file.setDescription((String) field.getValue());
							break;
						case "documentType":
							String documentType = (String) field.getValue();
							
							if (StringUtils.isNotEmpty(documentType)) {
								// A non-empty type name is resolved in the file's own library. An
								// empty one removes the file's definition.
								file.setDefinition(libraryModule.getResourceDefinition(context, file.getLibrary(), documentType));
							} else {
								file.setDefinition(null);
							}
							break;
						case "categoriesFilter":
							// All current categories are removed, then the converted selection is
							// added, so the form's selection replaces the old one.
							file.removeCategories(file.getCategories());
							file.addCategories(convertCategories(libraryModule, (Collection) field.getValue()));
							break;
						default:
							// Any other editable field name is written as a file value under that
							// same name.
							file.setValue(field.getName(), field.getValue());
						break;
					}
				}
			}
			// The file is saved before the commit. If the save throws, control skips the commit
			// and the finally block rolls back.
			file.save(context);
			
			libraryModule.commitTransaction();
		} catch (ModuleException ce) {
			LOG.error("Error in EditFileFormProvider.save method : " + ce.getClass() + " - " + ce.getMessage(), ce);
			return false;
		} finally {
			if (libraryModule.isTransactionActive()) {
				libraryModule.rollbackTransaction();
			}
			Modules.releaseModule(libraryModule);
		}
		// The parent save runs only after the library transaction has committed.
		return super.save();
	}
	
	/**
	 * Convert a collection of Portal Category to running mode implementation of category. To be used at save time, in order to set the
	 * specified {@code categories} to the actual file.
	 * 
	 * @param libraryModule
	 * @param categories
	 *            the collection of {@link PortalCategory} to convert.
	 * @return the converted collection.
	 */
	private Collection<ICategory> convertCategories(ILibraryModule libraryModule, Collection categories) {
		Collection<ICategory> returnCategories = new ArrayList<ICategory>();
		
		// A null selection gives an empty list, so saving removes all categories.
		if (categories == null) {
			return returnCategories;
		}
		
		// The conversion path is chosen from the first element only. An empty collection, a null
		// first element or a non-JDOCategoryNode first element is treated as a collection of
		// PortalCategory, looked up by the string form of the id. An empty collection then yields
		// an empty list.
		if (categories.isEmpty() || categories.iterator().next() == null || !(categories.iterator().next() instanceof JDOCategoryNode)) {
			for (PortalCategory category : (Collection<PortalCategory>) categories) {
				try {
					// A category that fails to load is logged and left out, so the result can be
					// shorter than the input.
					returnCategories.add(libraryModule.getCategory(category.getId().toString()));
				} catch (LibraryModuleException ce) {
					LOG.error("Error in EditFileFormProvider.convertCategories method : " + ce.getClass() + " - " + ce.getMessage(), ce);
				}
			}
		} else {
			for (JDOCategoryNode category : (Collection<JDOCategoryNode>) categories) {
				try {
					returnCategories.add(libraryModule.getCategory(category.getId()));
				} catch (LibraryModuleException ce) {
					LOG.error("Error in EditFileFormProvider.convertCategories method : " + ce.getClass() + " - " + ce.getMessage(), ce);
				}
			}
		}
		
		return returnCategories;
	}
	
	/**
	 * Get the class name by checking the field type/definition type.
	 * 
	 * @param resourceDefinition
	 *            The file definition.
	 * @param property
	 *            The property.
	 * @param file
	 *            the file currently edited.
	 * @return the classname of a field.
	 */
	private String getClassName(IResourceDefinition resourceDefinition, IProperty property, IFile file) {
		String className = "";
		
		// Type codes 2 and 4 map to the "float" and "date" controls. Every other type goes through
		// the checks below.
		switch (property.getType()) {
			case 2:
				className = "float";
				break;
			case 4:
				className = "date";
				break;
			default:
				// A select list display type wins over the url check.
				if (property.getDisplaySettings().getType().equals("textselectlist")) {
					className = "textselectlist";
				} else {
					// The stored value is examined only when the property belongs to the file's
					// current definition. A value such as "a//:url", or one containing the "¤"
					// character, selects the enhanced url control. Otherwise the control is
					// "text".
					if (file.getDefinition() != null && file.getDefinition().getProperties().contains(property)) {
						String value = (String) file.getValue(property.getName());
						
						if (StringUtils.isNotEmpty(value) && (value.contains("¤") || value.contains("//:url"))) {
							className = "com.galtefen.vdoc.sdk.document.fields.EnhancedUrlField";
						} else {
							className = "text";
						}
					} else {
						className = "text";
					}
				}
			break;
		}
		
		return className;
	}
	
	/**
	 * Build an {@link Element} using string passed as parameter.
	 * 
	 * @param fieldName
	 *            The name of the field.
	 * @param className
	 *            The control class name of the field.
	 * @return the field as element.
	 */
	protected Element buildFieldElement(String fieldName, String className) {
		// For example, ("price", "float") gives <field name="price" ctrl="float" size="long" />.
		// The enhanced url control instead gets show-title and show-description attributes and no
		// size.
		String fieldElementString = "<field name=\"" + fieldName + "\" ctrl=\"" + className + "\" size=\"long\" />";
		if (className.equals("com.galtefen.vdoc.sdk.document.fields.EnhancedUrlField")) {
			fieldElementString = "<field name=\"" + fieldName + "\" ctrl=\"" + className + "\" show-title=\"true\" show-description=\"true\" />";
		}
		
		// The string is parsed as UTF-8, and the root field element is returned.
		Document document = XMLUtils.load(fieldElementString, "UTF-8");
		return document.getDocumentElement();
	}
	
	/**
	 * Check if the property exists in the filed document
	 * 
	 * @param file
	 *            the file currently edited.
	 * @param sPropertyName
	 *            The property to check.
	 * @return <code>true</code> if the property exists in the filed document, <code>false</code> otherwise.
	 */
	private boolean checkPropertyExist(IFile file, String sPropertyName) {
		// A property exists when the file's definition returns it without throwing
		// MissingObjectException. A null file or a file without a definition gives false.
		boolean bExist = false;
		
		if (file != null) {
			IResourceDefinition resourceDefinition = file.getDefinition();
			if (resourceDefinition != null) {
				try {
					resourceDefinition.getProperty(sPropertyName);
					bExist = true;
				} catch (MissingObjectException e) {
					bExist = false;
				}
			} else {
				bExist = false;
			}
		} else {
			bExist = false;
		}
		
		return bExist;
	}
}
