package com.jallera.kit.connectors.services.valuation.helpers;

import com.aspose.words.Bookmark;
import com.aspose.words.BookmarkCollection;
import com.aspose.words.BookmarkEnd;
import com.aspose.words.BookmarkStart;
import com.aspose.words.Cell;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.IMailMergeDataSource;
import com.aspose.words.MailMerge;
import com.aspose.words.NodeType;
import com.aspose.words.Paragraph;
import com.aspose.words.ParagraphAlignment;
import com.aspose.words.Row;
import com.aspose.words.Run;
import com.aspose.words.Table;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.activity.structures.ManualActionDesc;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.base.beans.IContainerElement;
import com.jallera.kit.aspose.bean.BigDecimal;
import com.jallera.kit.aspose.bean.HistoryDefinition;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.aspose.bean.TableDefinition;
import com.jallera.kit.aspose.bean.ViewDefinition;
import com.jallera.kit.aspose.utils.ModelUtils;
import com.jallera.kit.aspose.utils.ValuationAdvancedHelper;
import com.jallera.kit.connectors.services.valuation.datasource.HistoryActionsDataSource;
import com.jallera.kit.connectors.services.valuation.datasource.TableDataSource;
import com.jallera.kit.connectors.services.valuation.datasource.ViewDataSource;
import com.jallera.kit.structs.PrintModelLink;
import com.jallera.kit.utils.ConverterUtils;
import com.jallera.kit.utils.storage.PrintModelLinkTableUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Add custom methods for WORD valorization.
 */
@SuppressWarnings({"unchecked"})
public class ValuationHelper {
	
	/** Separator in mail merge fields */
	public static final String SEPARATOR_MAIL_MERGE = ":";
	
	/** Separator in bookmark fields */
	public static final String SEPARATOR_BOOKMARK = "_";

	/** Used to separate table name and field name in bookmarks*/
	protected static final String BOOKMARK_SEPARATOR = "__";
	
	/** Temporary bookmark */
	protected static final String BOOKMARK_TEMP_NAME = "bookmark_temp";
	
	/**	Prefix containing history actions */
	protected static final String ACTION_HISTORY_PREFIX = "H";

	/**	Containing label of manual task*/
	protected static final String ACTION_HISTORY_LABEL = "label";
	
	/**	Containing date of manual task*/
	protected static final String ACTION_HISTORY_DATE = "date";
	
	/**	Containing fulFiller of manual task*/
	protected static final String ACTION_HISTORY_FULFILLER = "fulFiller";
	
	/**	Containing fulFiller role of manual task*/
	protected static final String ACTION_HISTORY_FULFILLER_ROLE = "fulFillerRole";
	
	/**	Containing addressee of manual task*/
	protected static final String ACTION_HISTORY_ADDRESSEE = "addressee";
	
	/**	Containing comment of manual task*/
	protected static final String ACTION_HISTORY_COMMENT = "comment";

	/** Logger. */
	private static final Logger LOG = Logger.getLogger(ValuationHelper.class);


	/**
	 * Allow to fill MailMerge in a word document.
	 * @param context Current context
	 * @param doc the word document to valuate.
	 * @param builder Word builder used for valuation during generation
	 * @param resource Current resource to valuate.
	 * @param language language used for translations.
	 * @throws Exception
	 */
	public static void mailMergeValorization(IContext context, Document doc, DocumentBuilder builder, IResource resource,  String language) throws Exception {
		
		// Model print link
		PrintModelLink	printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);
		
		// Valuation of mailMerge
		MailMerge mailMerge = doc.getMailMerge();
		// Region markers such as "TableStart:name" are listed among the field names and are
		// handled in the loop below.
		String[] docFieldsName = mailMerge.getFieldNames();
		
		// Activation of VDP api and use of services
		IWorkflowModule workflowModule = null;
		String modelDefinitionBaseEvaluateExtension = null;
		Collection<String> modelDefinitionEvaluateExtensions	= null;
		ModelDefinition modelDefinition = null;

		// The finally block releases the workflow module even if the merge throws.
		try {
			// Get module.
			workflowModule = Modules.getWorkflowModule();
			
			// If the document has merge fields.
			if ( docFieldsName.length > 0 ) {
				
				// Definition of n buffer arrays for each fields we encounter at the current position.
				ArrayList<String> tempMatchedFields = new ArrayList<String>();
				ArrayList<Object> tempMatchedvalues   = new ArrayList<Object>();
				
				// Details of current ModelDefinition.				
				if (  printModel != null ) {
					// With no print model or no model definition, no extensions are loaded and all
					// fields are evaluated.
					modelDefinition = printModel.getModelDefinition();
					if ( modelDefinition != null )
						modelDefinitionBaseEvaluateExtension = modelDefinition.getExtension();
					
					if ( StringUtils.isNotEmpty( modelDefinitionBaseEvaluateExtension )) {	
						//Retrieving mailMerge related extensions.
						try {
							Collection<String> extensionNames = new ArrayList<String>();
							extensionNames.add(modelDefinitionBaseEvaluateExtension);
							// Extension classes are built from the resource and the model
							// definition. A failure is logged and the fields are evaluated without
							// extensions.
							modelDefinitionEvaluateExtensions = CollectionUtils.cast( (Collection<?>) SDKExtensionHelper.getExtensionClasses(extensionNames,
									                                                                                              new Class<?>[]{IResource.class, ModelDefinition.class},
							                                                                                                      new Object[]{resource, modelDefinition}),
							                                                          String.class);
						} catch (Exception e) {
							LOG.error("Error in ValuationHelper.mailMergeValorization method : " + e.getClass() + " - " + e.getMessage());
						}
					}
				}
				
				// Ask the extensions whether the fields have to be evaluated.
				boolean evaluateValues = true;
				// With no extensions, every field is evaluated.
				if (CollectionUtils.isNotEmpty(modelDefinitionEvaluateExtensions))
					evaluateValues = SDKExtensionHelper.fireBooleanEvent(modelDefinitionEvaluateExtensions, "evaluateValues", new Class<?>[]{IResource.class}, new Object[]{resource});
							
				// Go through all the fields.
				for(String field : docFieldsName) {
					
					// Region fields are merged straight away with their own data source. Simple
					// fields are buffered and merged once, after the loop.
					if(evaluateValues && field.contains("TableStart:")) {
						
						// Retrieving table evaluated name.						
						String dataSourceType = field.substring(field.indexOf(":") + 1, field.length());
						
						//URIL Catalog datasource.
						IMailMergeDataSource dataSource;
						if (dataSourceType.startsWith("uril://"))
							dataSource = new ViewDataSource(workflowModule, context, builder, resource, modelDefinition, dataSourceType, language);
						//Action History datasource.
						else if (dataSourceType.startsWith("historyActions"))							
							dataSource = new HistoryActionsDataSource(workflowModule, context, builder, resource, modelDefinition, field.split(":")[1], language);
						//Java datasource	
						else
							dataSource = new TableDataSource(workflowModule, context, builder, resource, modelDefinition, field.split(":")[1], language);
						
						//Executing mailMerge from datasource.
						mailMerge.executeWithRegions(dataSource);						
					}
					// Get value of action history field.
					else if (isActionHistoryField( field , ":" )) {
						
						// Task name
						String taskName = getActionHistoryTask( modelDefinition, field , ":");
						// Check resource type.
						boolean isWorkflowInstanceResource = (resource instanceof IWorkflowInstance);
						//  If resource is not workflowInstance
						if ( !isWorkflowInstanceResource || ( isWorkflowInstanceResource &&  !StringUtils.isNotEmpty(taskName) )) {
							// Add field and corresponding empty value.
							tempMatchedFields.add( field );
							// A field on a non-workflow resource, or with no task name, still gets
							// an empty value, so the merge clears it.
							tempMatchedvalues.add( "" );
						}
						else {
							IWorkflowInstance workflowInstance = (IWorkflowInstance) resource;
							ITask task = workflowInstance.getWorkflow().getTask( taskName );
							Object actionHistoryValue = "";
							if ( task != null ) {
								// Get last instance of manualTask
								ITaskInstance taskInstance = getLastManualTaskInstance(workflowModule, workflowInstance, taskName);
								if ( taskInstance != null )
									actionHistoryValue = getValue( workflowModule, builder, field , ":", language, workflowInstance, taskInstance);
							}
							// Add field and corresponding value.
							tempMatchedFields.add( field );
							tempMatchedvalues.add( actionHistoryValue );
						}
					}
					else {
						// When extensions turn evaluation off, every plain field is merged as an
						// empty string. Action history fields above are filled whatever the
						// extensions answered.
						Object matchedValue = "";
						if( evaluateValues ) {
							String evaluateName = field;
							// Get value from extensions or model definition
							matchedValue = ModelUtils.getValueExtension(workflowModule, context, modelDefinition, modelDefinitionEvaluateExtensions, resource, evaluateName);
							// Formated value
							matchedValue = MailMergeValues.getValue(resource, builder, matchedValue, field, language);
						}
						// Get the value to integrate into the field.
						tempMatchedFields.add( field );
						tempMatchedvalues.add( matchedValue );
					}
				}
						
				// Execute mailMerge.
				String[] matchedFields = new String[tempMatchedFields.size()];
				// Index i of the field array pairs with index i of the value array. Every branch
				// of the loop adds to both lists together, so they stay aligned.
				mailMerge.execute(tempMatchedFields.toArray(matchedFields), tempMatchedvalues.toArray());
				
				// Delete merge fields after execution.
				mailMerge.deleteFields();
			} 
		} finally {
			// The module is released on every exit, including failures.
			Modules.releaseModule( workflowModule );
		}
	}
	
	
	/**
	 * Allow to fill Bookmarks in a word document.
	 * @param context Current context
	 * @param doc the word document to valuate.
	 * @param builder Word builder used for valuation during generation
	 * @param workflowModule Current workflowModule used for evaluation
	 * @param resource Current resource to valuate.
	 * @param language language used for translation/formatting
	 * @throws Exception
	 */
	public static void bookmarkValorization(IContext context, Document doc, DocumentBuilder builder, IWorkflowModule workflowModule, IResource resource,  String language) throws Exception {
		
		// Print Model of global Resource.
		PrintModelLink	printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);
		
		//Retrieving bookmark related extensions.
		String modelDefinitionBaseBookMarkExtension = null;
		Collection<String> modelDefinitionBookmarkExtensions	= null;
		ModelDefinition modelDefinition = null;
		if ( printModel != null ) {
			modelDefinition = printModel.getModelDefinition();
			if ( modelDefinition != null ) {
				modelDefinitionBaseBookMarkExtension = modelDefinition.getExtension();	
			}		
			if ( StringUtils.isNotEmpty( modelDefinitionBaseBookMarkExtension )) {
				try {
					Collection<String> extensionNames = new ArrayList<String>();
					extensionNames.add(modelDefinitionBaseBookMarkExtension);
					modelDefinitionBookmarkExtensions = CollectionUtils.cast( (Collection<?>) SDKExtensionHelper.getExtensionClasses(extensionNames,
							                                                                                                        new Class<?>[]{IResource.class, ModelDefinition.class},
							                                                                                                        new Object[]{resource, modelDefinition}),
							                                                  String.class);
				} catch (Exception e) {
					// A failure is logged and the bookmarks are evaluated without extensions.
					LOG.error("Error in ValuationHelper.bookmarkValorization method : " + e.getClass() + " - " + e.getMessage());
				}
			}
		}
		
		// Ask the extensions whether the bookmarks have to be evaluated.
		boolean evaluateValues = true;
		// With no extensions, every bookmark is evaluated.
		if (CollectionUtils.isNotEmpty(modelDefinitionBookmarkExtensions))
			evaluateValues = SDKExtensionHelper.fireBooleanEvent(modelDefinitionBookmarkExtensions, "evaluateValues", new Class<?>[]{IResource.class}, new Object[]{resource});			
		
		if (evaluateValues) {
			// Table bookmarks are only collected here. Their rows are built after all bookmarks
			// have been visited.
			Map<String, Collection<Bookmark>> bookmarkHeadersMap = new HashMap<String, Collection<Bookmark>>();
			
			BookmarkCollection bookmarkCollection = doc.getRange().getBookmarks();
			Iterator<Bookmark> bookmarkIterator = bookmarkCollection.iterator();
			
			// Go through all the bookmarks.
			while (bookmarkIterator.hasNext()) {
				
				Bookmark bookmark = bookmarkIterator.next();
				
				//regroup bookmark header in their different corresponding table
				if (bookmark.getName().contains(BOOKMARK_SEPARATOR)) {
					// The text before "__" names the table. For example "Lines__amount" and
					// "Lines__date" both group under "Lines".
					String tabSysName = bookmark.getName().split(BOOKMARK_SEPARATOR)[0];	
					Collection<Bookmark> bookmarkHeaders = bookmarkHeadersMap.get(tabSysName);
					if (bookmarkHeaders == null )
						bookmarkHeaders = new ArrayList<Bookmark>();
					bookmarkHeaders.add(bookmark);
					bookmarkHeadersMap.put(tabSysName, bookmarkHeaders);
				}
				else if ( isActionHistoryField( bookmark.getName() , SEPARATOR_BOOKMARK ) ) {
					String bookMark = bookmark.getName();
					// Task name
					String taskName = getActionHistoryTask( modelDefinition, bookMark , SEPARATOR_BOOKMARK);
					// Check resource type.
					boolean isWorkflowInstanceResource = (resource instanceof IWorkflowInstance);
					//  If resource is not workflowInstance
					if ( !isWorkflowInstanceResource ||  ( isWorkflowInstanceResource && !StringUtils.isNotEmpty(taskName))) {						
						// Nothing to do.
					}
					else {
						IWorkflowInstance workflowInstance = (IWorkflowInstance) resource;
						ITask task = workflowInstance.getWorkflow().getTask(taskName);
						Object actionHistoryValue = "";
						if ( task != null ) {
							// Get last instance of manualTask
							ITaskInstance taskInstance = getLastManualTaskInstance(workflowModule, workflowInstance, taskName);
							if ( taskInstance != null )
								actionHistoryValue = getValue(workflowModule, builder, bookMark, SEPARATOR_BOOKMARK, language, workflowInstance, taskInstance);
						}
						// Get the value to integrate into the field.
						BookmarkValues.setType(resource, actionHistoryValue, bookmark, null, builder, workflowModule, language);
					}
				}
				else {
					// Every other bookmark is valued as a single field.
					ValuationAdvancedHelper.bookMarkValorisation(workflowModule, context, builder, modelDefinition, resource, modelDefinitionBookmarkExtensions, bookmark, language, false);
				}
				
			}
					
			// Build all table rows
			buildTableRows(context, modelDefinition, bookmarkHeadersMap, doc, builder, workflowModule, resource, language);
		}
	}
	
	/**
	 *  Add rows in word tables
	 * @param context Current context
	 * @param modelDefinition model definition
	 * @param bookmarkHeadersMap map with bookmark headers per tables.
	 * @param doc the word document to valuate.
	 * @param builder Word builder used for valuation during generation
	 * @param workflowModule Current workflowModule used for evaluation
	 * @param resource Current resource to valuate.
	 * @param locale language used for translation/formatting
	 */
	public static void buildTableRows(IContext context, ModelDefinition modelDefinition, Map<String, Collection<Bookmark>> bookmarkHeadersMap, Document doc, DocumentBuilder builder, IWorkflowModule workflowModule, IResource resource,  String locale) throws Exception {
		
		// For each word table bookmarks, add row per value
		for (Map.Entry<String, Collection<Bookmark>> entry : bookmarkHeadersMap.entrySet()) {
			
			String tableBookmarkName = entry.getKey();	
			Collection<String> valuateExtensions = getExtensions(modelDefinition, tableBookmarkName, resource);
			IContainerElement tableDefinition = getChildDefinition( modelDefinition, tableBookmarkName );
			Table wordTable = null;
			Collection<Bookmark> bookmarkHeaders = entry.getValue();
			// The cell of the first bookmark in the group decides the target table. If that
			// bookmark is not in a cell, the whole group is skipped.
			Cell parentCell = (Cell) bookmarkHeaders.iterator().next().getBookmarkStart().getAncestor(NodeType.CELL);
			
			if (parentCell != null) {
				wordTable = parentCell.getParentRow().getParentTable();
			
				// Gather values for each bookmark
				Collection<IResource> resources = getResources (tableBookmarkName, valuateExtensions, resource );
				
				// If no datasource do nothing
				if (resources != null) {
				
					// remove unnecessary rows
					while (wordTable.getRows() != null && wordTable.getRows().getCount() > 1) {
						Row row = wordTable.getLastRow();
						if (!row.equals(wordTable.getFirstRow())) {
							wordTable.removeChild(row);
						}
					}
							
					// Each resource gets one new row, unless its extensions answer false to
					// evaluateValues.
					for (IResource iResource : resources) {					
						boolean fillBookmarkValues = true;
						if (CollectionUtils.isNotEmpty(valuateExtensions))
							fillBookmarkValues = SDKExtensionHelper.fireBooleanEvent(valuateExtensions, "evaluateValues", new Class<?>[]{IResource.class}, new Object[]{iResource});
							
						if (fillBookmarkValues) {
							// Add a row
							Row newRow = new Row(doc);
							// Generated rows may be split across pages.
							newRow.getRowFormat().setAllowBreakAcrossPages(true);
							wordTable.appendChild(newRow);
		
							// For each bookmark add corresponding value.
							for (Bookmark bookmarkTableCellHeader : bookmarkHeaders) {
													
								// Get table cell							
								Cell cellHeader = (Cell) bookmarkTableCellHeader.getBookmarkStart().getAncestor(NodeType.CELL);
											
								// Field name taken from the bookmark
								String bookmarkName = bookmarkTableCellHeader.getName().split(BOOKMARK_SEPARATOR)[1];
								Object resourceValue = ModelUtils.getValueExtension(workflowModule, context, tableDefinition, valuateExtensions, iResource, bookmarkName);
								String fieldName = bookmarkName;
								
								if (tableDefinition != null)
									fieldName = tableDefinition.getFieldName(bookmarkName);
								
								// Add header text
								if ((iResource.getDefinition() != null) && (iResource.getDefinition().getProperty(fieldName) != null)) {
									String label = iResource.getDefinition().getProperty(fieldName).getLabel();
									bookmarkTableCellHeader.setText(label);
								}
								else
									bookmarkTableCellHeader.setText(fieldName);
								
								Cell cell = new Cell(doc);
									
								// Set Cell with & keep cells with within header table
								cell.getCellFormat().setWidth(cellHeader.getCellFormat().getWidth());
									
								// Add cell in the current row.
								newRow.appendChild(cell);
									
								// Create paragraphs in cell.
								cell.appendChild(new Paragraph(doc));
				
								// Add temporary bookmarks
								cell.getFirstParagraph().appendChild(new BookmarkStart(doc, BOOKMARK_TEMP_NAME));
								cell.getFirstParagraph().appendChild(new Run(doc, BOOKMARK_TEMP_NAME));
								cell.getFirstParagraph().appendChild(new BookmarkEnd(doc, BOOKMARK_TEMP_NAME));
								
								// A numeric value, or a numeric column type in the table
								// definition, is aligned right. Anything else is aligned left.
								if (resourceValue instanceof Number) 
									// Numbers are aligned to the right.
									cell.getFirstParagraph().getParagraphFormat().setAlignment(ParagraphAlignment.RIGHT);
								else if (tableDefinition != null && tableDefinition.getElements() != null && tableDefinition.getElements().get(bookmarkName) != null 
									&& (tableDefinition.getElements().get(bookmarkName) instanceof com.jallera.kit.aspose.bean.Float
									|| tableDefinition.getElements().get(bookmarkName) instanceof com.jallera.kit.aspose.bean.Integer
									|| tableDefinition.getElements().get(bookmarkName) instanceof com.jallera.kit.aspose.bean.Long
									|| tableDefinition.getElements().get(bookmarkName) instanceof com.jallera.kit.aspose.bean.Double
									|| tableDefinition.getElements().get(bookmarkName) instanceof BigDecimal))
										cell.getFirstParagraph().getParagraphFormat().setAlignment(ParagraphAlignment.RIGHT);
								else
									//Forces alignic to the left for other types
									cell.getFirstParagraph().getParagraphFormat().setAlignment(ParagraphAlignment.LEFT);
								
								// Get temporary bookmark.
								Bookmark bookmarkTemp = doc.getRange().getBookmarks().get(BOOKMARK_TEMP_NAME);
								
								// Get the value to integrate into the field.
								BookmarkValues.setType(resource, resourceValue, bookmarkTemp, fieldName, builder, workflowModule, locale);
	
								// Remove temporary bookmark
								bookmarkTemp.remove();
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Extract language from the model definition or the logged user.
	 * @param workflowModule
	 * @param resource
	 * @param languageChoicesValue: can be:<ul>
	 * 									<li>a String: could be a fixed language or fromLoggedOnUser value if the language comes from the logged on user.</li>
	 * 									<li>an IProperty: if the language is launched through the model of the resource.</li>
	 * 								  </ul>
	 * @return
	 */
	public static String extractFileLanguage(IWorkflowModule workflowModule, IResource resource, Object languageChoicesValue) {
		String language = null;
		Object value	= languageChoicesValue;
		if (value == null) {
			return null;
		}
		else if (value instanceof IProperty) {
			// With a property, the language is the resource's value for that property.
			language = (String) resource.getValue(((IProperty) value).getName());
		}
		else if (value instanceof String) {
				// "fromLoggedOnUser" takes the user's language and falls back to the configured
				// default. Without a logged-on user the result is null.
				if ("fromLoggedOnUser".equals(value)) {
				if (workflowModule.getLoggedOnUser() != null) {
					language = workflowModule.getLoggedOnUser().getLanguage();
					if (language == null) {
						language = workflowModule.getConfiguration().getStringProperty("services.TranslationService.translation.default_language");
					}
				}
			}
			else {
				// Any other string is used as the language itself.
				language = (String) value;
			}
		}
		return language;
	}
	
	/**
	 * Returns the task name based on the model definition or on the field
	 * @param modelDefinition The model defintion (can be null)
	 * @param evaluateName The field name
	 * @param separator	The separator, ":" or "_"
	 * @return the task name or an empty string
	 */
	private static String getActionHistoryTask(ModelDefinition modelDefinition, String evaluateName, String separator) {
		if (isActionHistoryField(evaluateName, separator)) {
			
			if (modelDefinition != null) {
				String taskName = modelDefinition.getFieldName(evaluateName);
				// The model mapping is used only when it differs from the field name, ignoring
				// case. Otherwise the task name comes from the field itself.
				if ( StringUtils.isNotEmpty(taskName) && !StringUtils.equalsIgnoreCase(taskName, evaluateName) ) {
					return taskName;
				}
			}
			String[] strings = evaluateName.split( separator );
			// The task name lies between the prefix and the last separator. "H:Approve:date"
			// gives "Approve" and "H_my_task_date" gives "my_task".
			int start = (ACTION_HISTORY_PREFIX + separator).length();
			int end = evaluateName.lastIndexOf( separator );
			return end > start ? evaluateName.substring( start, end ) : strings[1];
		}
		return "";
	}
	
	/**
	 * Check if field is an action history field.
	 * Action history field naming convention is the following : H_taskName_(label|date|fulFiller|fulFillerRole|addressee|comment)
	 * @param field
	 * @param separator	"_" or ":"
	 * @return true if it is a action history field, false otherwise
	 */
	private static boolean isActionHistoryField(String field, String separator) {
		// A field counts as action history when it matches any of the six suffixes.
		if(isActionHistoryLabel(field, separator) || isActionHistoryDate(field, separator) || isActionHistoryFulFiller(field, separator) || isActionHistoryFulFillerRole(field, separator) || isActionHistoryAddressee(field, separator) || isActionHistoryComment(field, separator)) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Check if field is an action history label field.
	 * Action history label field naming convention is the following : H_taskName_label
	 * @param field name
	 * @param separator	"_" or ":"
	 * @return	true if it is a action history label field, false otherwise
	 */
	private static boolean isActionHistoryLabel(String field, String separator) {
		// The field must start with "H" plus the separator and end with the separator plus
		// "label". For example "H:Approve:label" or "H_Approve_label".
		if (StringUtils.isNotEmpty(field) && field.startsWith(ACTION_HISTORY_PREFIX + separator) && field.endsWith(separator + ACTION_HISTORY_LABEL))
			return true;
		else 
			return false;
	}
	
	/**
	 * Check if field is an action history date field.
	 * Action history date field naming convention is the following : H_taskName_date
	 * @param field name
	 * @param separator	"_" or ":"
	 * @return true if it is a action history date field, false otherwise
	 */
	private static boolean isActionHistoryDate(String field, String separator) {
		if (StringUtils.isNotEmpty(field) && field.startsWith(ACTION_HISTORY_PREFIX + separator) && field.endsWith(separator + ACTION_HISTORY_DATE))
			return true;
		else 
			return false;
	}
	
	/**
	 * Check if field is an action history fulFiller field.
	 * Action history fulFiller field naming convention is the following : H_taskName_fulFiller
	 * @param field name
	 * @param separator	"_" or ":"
	 * @return true if it is a action history fulFiller field, false otherwise
	 */
	private static boolean isActionHistoryFulFiller(String field, String separator) {
		if (StringUtils.isNotEmpty(field) && field.startsWith(ACTION_HISTORY_PREFIX + separator) && field.endsWith(separator + ACTION_HISTORY_FULFILLER))
			return true;
		else 
			return false;
	}
	
	/**
	 * Check if field is an action history fulFillerRole field.
	 * Action history fulFillerRole field naming convention is the following : H_taskName_fulFillerRole
	 * @param field name
	 * @param separator	"_" or ":"
	 * @return true if it is a action history fulFillerRole field, false otherwise
	 */
	private static boolean isActionHistoryFulFillerRole(String field, String separator) {
		if (StringUtils.isNotEmpty(field) && field.startsWith(ACTION_HISTORY_PREFIX + separator) && field.endsWith(separator + ACTION_HISTORY_FULFILLER_ROLE))
			return true;
		else 
			return false;
	}
	
	/**
	 * Check if field is an action history addressee field.
	 * Action history addressee field naming convention is the following : H_taskName_addressee
	 * @param field name
	 * @param separator	"_" or ":"
	 * @return true if it is a action history addressee field, false otherwise
	 */
	private static boolean isActionHistoryAddressee(String field, String separator) {
		if (StringUtils.isNotEmpty(field) && field.startsWith(ACTION_HISTORY_PREFIX + separator) && field.endsWith(separator + ACTION_HISTORY_ADDRESSEE))
			return true;
		else 
			return false;
	}
	
	/**
	 * Check if field is an action history comment field.
	 * Action history comment field naming convention is the following : H_taskName_comment
	 * @param field name
	 * @param separator	"_" or ":"
	 * @return true if it is a action history comment field, false otherwise
	 */
	private static boolean isActionHistoryComment(String field, String separator) {
		if (StringUtils.isNotEmpty(field) && field.startsWith(ACTION_HISTORY_PREFIX + separator) && field.endsWith(separator + ACTION_HISTORY_COMMENT))
			return true;
		else 
			return false;
	}
	
	/**
	 * Get value from action history field.
	 * @param workflowModule Workflow module
	 * @param builder Word buider
	 * @param fieldName The action history field: H_TaskName_(label|date|fulFiller|fulFillerRole|addressee|comment)
	 * @param separator "_" or ":"
	 * @param language Language
	 * @param workflowInstance The workflow.
	 * @param taskInstance in case the task is multi-instance.
	 * @return The value.
	 */
	private static String getValue(IWorkflowModule workflowModule, DocumentBuilder builder, String fieldName, String separator, String language, IWorkflowInstance workflowInstance, ITaskInstance taskInstance) throws Exception {
		
		// Value to return.
		StringBuffer actionHistoryValue = new StringBuffer();
		
		// If a task exist 
		if ( taskInstance != null && taskInstance instanceof ManualTaskInstance ) {
			// Each manual action appends its own part in turn, so several actions give one
			// concatenated string.
			IFormatService format = DefaultFormatService.defaultFormat();
			// Get all manual actions done within this task
			Collection<ManualActionDesc> actions = VDPManagers.getActivityManager().getManualActions((ManualTaskInstance) taskInstance); 
			Collection<IResourceHistory.IEvent> events = CollectionUtils.cast(actions, IResourceHistory.IEvent.class);
			for (IResourceHistory.IEvent actionDesc: events) {
				// Fulfill each field of the task
				if ( isActionHistoryLabel(fieldName, separator) )
					actionHistoryValue.append(LocalizationMap.getString("LG_DECISION",language) + " " + actionDesc.getLabel(language));
	
				if( isActionHistoryFulFiller(fieldName, separator) )
					actionHistoryValue.append(LocalizationMap.getString("LG_BY",language) + " " + actionDesc.getFulfiller().getFullName());
				
				// The addressee is shown only when it is set and is not the fulfiller.
				if ( isActionHistoryAddressee(fieldName, separator) && actionDesc.getAddressee() != null && !actionDesc.getAddressee().equals(actionDesc.getFulfiller()))
					actionHistoryValue.append(LocalizationMap.getString("LG_FOR",language) + " " + actionDesc.getAddressee().getFullName());
					
				if (isActionHistoryDate(fieldName, separator) )
					actionHistoryValue.append( LocalizationMap.getString("LG_THE",language) + " " + ConverterService.convert(actionDesc.getDate(), format, 1));
				
				if( isActionHistoryFulFillerRole(fieldName, separator) && ((ManualActionDesc) actionDesc).getManualStage().getOperatorRole() != null )
					actionHistoryValue.append(LocalizationMap.getString("LG_WITHROLE",language) + " " + ((ManualActionDesc) actionDesc).getManualStage().getOperatorRole().getLabel(language));
			
				String commentary = actionDesc.getDescription();
				if ( isActionHistoryComment(fieldName, separator) && commentary != null && commentary.length() > 0 ) 
					actionHistoryValue.append( LocalizationMap.getString("LG_COMMENTS",language) + commentary);
			}
			
			// Status 2: task still to do
			if( taskInstance instanceof ManualTaskInstance && ((ManualTaskInstance) taskInstance).getStatus() == 2) {
				if ( isActionHistoryDate(fieldName, separator)) {
					StringBuffer currentState = new StringBuffer();
					actionHistoryValue.append( LocalizationMap.getString("LG_TASKTODO",language));
					currentState.append( " " + LocalizationMap.getString("LG_SINCE", language) + " " + ConverterService.convert(taskInstance.getCreatedDate(), format, 1));
					Collection<TaskOperators> usersActivities =  ((ManualTaskInstance) taskInstance).getTaskOperators();
					if (!usersActivities.isEmpty() ) {
						currentState.append(" " + LocalizationMap.getString("LG_BY", language) + (" "));
						boolean first = true;
						int count = 0;
						for (TaskOperators userActivity : usersActivities) {			
							if ( first )
								first = false;
							else
								currentState.append(", ");
			
							// At most ten operator names are listed. With twelve operators the
							// text reads "A, B, ..., J, ..."; with exactly ten, no ellipsis is
							// added.
							if ( count >= 10 ) {
								currentState.append("...");
								break;
							}
							
							currentState.append(ConverterService.convert(userActivity, format));			
							count++;
						}
					}
					actionHistoryValue.append(currentState);
				}
			}
		}
	
		return actionHistoryValue.toString();
	}
	
	/**
	 * Get the last task instance of the current task.
	 * @param workflowModule Workflow module
	 * @param workflowInstance The workflow.
	 * @param taskName The task name.
	 * @return Task instance linked with the action history.
	 */
	private static ITaskInstance getLastManualTaskInstance(IWorkflowModule workflowModule, IWorkflowInstance workflowInstance, String taskName) {
		ITaskInstance result = null;
		try {
			// The newest instance wins. An ended date counts when it is strictly later, and a
			// created date counts when it is equal or later. Between two instances created at the
			// same time, the one met later in iteration is kept.
			long time = Long.MIN_VALUE;
			if (workflowInstance != null) {
				
				@SuppressWarnings("deprecation")
				Collection <? extends ITaskInstance> taskInstances = workflowModule.getManualTaskInstances(workflowModule.getSysadminContext(), workflowInstance);
				for (ITaskInstance taskInstance : taskInstances) {
					if (taskName.equals(taskInstance.getTask().getName())) {
						Date createdDate = taskInstance.getCreatedDate();
						Date endedDate = taskInstance.getEndedDate();
						if ( endedDate != null && endedDate.getTime() > time) {
							time = taskInstance.getEndedDate().getTime();
							result = taskInstance;
						} else if (createdDate != null && createdDate.getTime() >= time) {
							time = taskInstance.getCreatedDate().getTime();
							result = taskInstance;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading task instances is rethrown as an SDKException.
			throw new SDKException(e);
		}
		return result;
	}

	/**
	 * Retrieves the evaluation of table.
	 * NB: Could be enriched by extensions functionalities.
	 * @param modelDefinition 			model definition. Used to call extensions.
	 * @param tableEvaluateName 		Name of the current table.
	 * @param resource 	 				current resource.
	 * @return current table extensions.
	 */
	public static Collection<String> getExtensions(ModelDefinition modelDefinition, String tableEvaluateName, IResource resource) {
		Collection<String> valuationExtensions	= null;
		
		// Retrieving valuation extension
		IContainerElement tableDefinition = getChildDefinition( modelDefinition, tableEvaluateName);
		
		// Only table definitions carry row extensions. View and history definitions give null.
		if ((tableDefinition != null) && (tableDefinition instanceof TableDefinition)) {
			String extension = tableDefinition.getExtension();
			if (StringUtils.isNotEmpty(extension)) {
				try {
					Collection<String> extensionNames = new ArrayList<String>();
					extensionNames.add(extension);
					valuationExtensions = CollectionUtils.cast( (Collection<?>) SDKExtensionHelper.getExtensionClasses(extensionNames,
							                                                                                                   new Class<?>[]{IResource.class, String.class, TableDefinition.class},
							                                                                                                   new Object[]{resource, ((TableDefinition) tableDefinition).getName(), tableDefinition}),
							                                    	 			     String.class);
				} catch (Exception e) {
					// A failure is logged and the table is valued without extensions.
					LOG.error("Error in ValuationHelper.getExtensions method : " + e.getClass() + " - " + e.getMessage());
				}
			}
		}
		return valuationExtensions;
	}

	
	/**
	 * Get resources from table value
	 * @param tableEvaluateName Current table name (Used in case no extensions are linked to the model definition.
     * @param linkedResourcesExtensions Extensions used to retrieves linked resources
	 * @param resource Current resource (Used in case no extensions are linked to the model definition.
	 * @return
	 */
	public static Collection<IResource> getResources(String tableEvaluateName, Collection<String> linkedResourcesExtensions, IResource resource) {
		
		Object oResources = null; 
		// Extensions take precedence. Without them, the table rows come from the resource field
		// with the table's name.
		if ( CollectionUtils.isNotEmpty(linkedResourcesExtensions) )
			oResources = SDKExtensionHelper.fireObjectEvent(linkedResourcesExtensions, "getResources", null, null);
		else
			oResources = resource.getValue(tableEvaluateName);
				
		if(oResources != null) {
			if(oResources instanceof Collection<?>) 
				return CollectionUtils.cast(oResources, IResource.class);
			else if(oResources instanceof byte[]) {
				IProperty databaseSelectorPproperty = resource.getDefinition().getProperty(tableEvaluateName);
				if(databaseSelectorPproperty != null) {
					Collection<IResource> resources = new ArrayList<IResource>();
					if(databaseSelectorPproperty.isCollection()) 
						return ConverterUtils.toResources( (byte[]) oResources);
					else {
						IResource genericResource = ConverterUtils.toResource( (byte[]) oResources);
						if(genericResource != null) {
							resources.add(genericResource);
							return resources;
						}
					}
				}
			}
			else return CollectionUtils.cast(CollectionUtils.createList(new Object[]{oResources}), IResource.class);
		}
		// An empty list is returned instead of null, so the caller still clears the template rows
		// and leaves only the header.
		return new ArrayList<IResource>();
	}

	/**
	 * Get model definition of the child element (Table, view or history)
	 * @param modelDefinition 		model definition. Used to call extensions.
	 * @param childDefinitionName 	Name of the current element.
	 */
	public static IContainerElement getChildDefinition( ModelDefinition modelDefinition, String childDefinitionName ) {		
		// Only table, view or history definitions are returned. Any other element, an empty name
		// or a null model gives null.
		if( StringUtils.isNotEmpty( childDefinitionName ) ) {
			Object childElement = null;
			if ( modelDefinition != null )
				childElement = modelDefinition.getElement( childDefinitionName );
			if( childElement instanceof TableDefinition )
				return (TableDefinition) childElement;
			else if ( childElement instanceof ViewDefinition)
				return (ViewDefinition) childElement;
			else if ( childElement instanceof HistoryDefinition)
				return (HistoryDefinition) childElement;
		}
		return null;
	}

	// The resources of the view behind viewURI are read in pages of 50 until a page comes back
	// empty. For example, 120 items take four evaluations: start 0, 50, 100, then 150, which is
	// empty.
	public static final Collection<IResource> getViewResources(IResource resource, String viewURI) {
		Collection<IResource> viewResources = new ArrayList<IResource>();
		IWorkflowModule workflowModule = null;
		try {
			workflowModule = Modules.getWorkflowModule();
	
			if (resource != null) {
				IView view = (IView) workflowModule.getElementByProtocolURI(viewURI);
				if (view != null) {
	
					// Get XML definition of the view
					byte[] xmlDef = view.getXmlDefinition();
					ByteArrayInputStream bais = new ByteArrayInputStream(xmlDef);
					try {
						ResourceDefinition rd	= (ResourceDefinition) resource.getDefinition();
						IProject project = rd.getProject();
						IViewController viewController = workflowModule.getViewController(workflowModule.getLoggedOnUserContext(),project, bais);
						int n = 0;
						int step = 50;
						viewController.setCount(step);
						Collection<?> items = null;
						// Read the view page by page until a page is empty
						do {
							int start = step*n;
							n++;
							viewController.setStart(start);
							if (view.getScope() instanceof ICatalog) {
								items = viewController.evaluate((ICatalog) view.getScope());
							}
							else if (view.getScope() instanceof IWorkflowContainer) {
								items = viewController.evaluate((IWorkflowContainer) view.getScope());
							}
							else if (view.getScope() instanceof IWorkflow) {
								items = viewController.evaluate((IWorkflow) view.getScope());
							}
							else if (view.getScope() instanceof IResourceDefinition) {
								items = viewController.evaluate((IResourceDefinition) view.getScope());
							}
							
							Object firstObject = null;
							Collection<IResource> currentResources = new ArrayList<IResource>();
							if (CollectionUtils.isNotEmpty(items)) {
								firstObject =  items.iterator().next();
								// The type of the first item decides for the whole page. Task
								// instances are replaced by their workflow instances.
								if( firstObject instanceof ITaskInstance ) {
									for (ITaskInstance ti : CollectionUtils.cast(items, ITaskInstance.class)) {
										currentResources.add(ti.getWorkflowInstance());
									}
								}
								else {
									currentResources= CollectionUtils.cast(items, IResource.class);
								}
							}
							
							viewResources.addAll(currentResources);
						} while (!items.isEmpty());
	
					} finally {
						// The stream is closed even when evaluation fails.
						StreamUtils.CloseSafe(bais);
					}
				}
			}
		} catch (ModuleException e) {
			throw new SDKException(e);
		} finally {
			// The module is released on every exit, including failures.
			Modules.releaseModule(workflowModule);
		}
		return viewResources;
	}

	/**
	 * Get list of action history
	 * @param resource  resource
	 * @return list of IEvents
	 */
	public static final Collection<IResourceHistory.IEvent> getHistoryActions(IResource resource) {
		// An empty list is returned when there is no resource or no history.
		Collection<IResourceHistory.IEvent> events =  new ArrayList<IResourceHistory.IEvent>();
			if (resource != null && resource.getHistory() != null) {
				events = CollectionUtils.cast(resource.getHistory().getEvents(), IResourceHistory.IEvent.class);
			}		
		return events;
	}
}
