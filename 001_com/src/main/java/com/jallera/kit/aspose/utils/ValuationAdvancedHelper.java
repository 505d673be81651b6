/*
 * Fills the bookmarks of an Aspose Words document with values read from a resource, and grows
 * bookmarked tables by one row per related resource. bookmarkValorisation sorts the document's
 * bookmarks into system bookmarks (skipped), TABLE bookmarks, header bookmarks that set row order,
 * bookmarks inside table cells, and simple bookmarks. It then calls fillTable for each TABLE
 * bookmark and bookMarkValorisation for each simple bookmark not already written by a table.
 * fillTable picks a template row next to the header row, and addOrUpdateRow either reuses an empty
 * row or adds a cleared copy of the template; updateRow writes each cell bookmark's value at its
 * recorded cell index through setValueToParagraph. The bookmark maps built in the first pass and
 * the set of written bookmarks are passed down through these calls, and one DocumentBuilder's
 * cursor is moved by every lookup and write.
 */
package com.jallera.kit.aspose.utils;

import com.aspose.words.Bookmark;
import com.aspose.words.BookmarkCollection;
import com.aspose.words.Cell;
import com.aspose.words.CellCollection;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Paragraph;
import com.aspose.words.Row;
import com.aspose.words.Table;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.base.beans.IContainerElement;
import com.jallera.kit.aspose.base.beans.IElement;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.connectors.services.valuation.helpers.BookmarkValues;
import com.jallera.kit.connectors.services.valuation.helpers.ConverterHelper;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;
import com.jallera.kit.structs.PrintModelLink;
import com.jallera.kit.utils.AsposeUtils;
import com.jallera.kit.utils.storage.PrintModelLinkTableUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Utility class for the bookmarks valuation and the Table valuation
 */
public class ValuationAdvancedHelper {

    /**
     * Suffix that marks a table bookmark: a bookmark whose name ends with it, for example
     * ORDERSTABLE, gets one row per resource returned for that name.
     */
    public static final String BOOKMARK_TABLE_NAME = "TABLE";
    /**
     * Header bookmarks contain TABLE and end with HEADER, HEADERASC or HEADERDESC; the one inside
     * a table sets the row order, and HEADERDESC reverses the resources. For ORDERSTABLE,
     * fillTable looks up ORDERSTABLEHEADERASC first, then ORDERSTABLEHEADER, or
     * ORDERSTABLEHEADERDESC for a descending table.
     */
    public static final String BOOKMARK_HEADER_SUFFIX_NAME = "HEADER";
    public static final String SUFFIX_HEADER_ASC = BOOKMARK_HEADER_SUFFIX_NAME + "ASC";
    public static final String SUFFIX_HEADER_DESC = BOOKMARK_HEADER_SUFFIX_NAME + "DESC";

    /**
     * Logger
     */
    private static final Logger LOG = Logger.getLogger(ValuationAdvancedHelper.class);

    /**
     * Same as the six-argument form with console debugging turned off.
     */
    public static void bookmarkValorisation (
            final IContext context,
            final Document document,
            final DocumentBuilder documentBuilder,
            final IResource resource,
            String language
    ) {
        bookmarkValorisation(context, document, documentBuilder, resource,language, false);
    }

    /**
     * Valorisation Mechanism
     * @param context the VDoc context
     * @param document the Aspose document
     * @param documentBuilder the Aspose document builder
     * @param resource the related resource
     * @param language The language
     * @param debug if true debug in console
     */
    public static void bookmarkValorisation (
            final IContext context,
            final Document document,
            final DocumentBuilder documentBuilder,
            final IResource resource,
            String language,
            final boolean debug
    ) {
        // The module is fetched before the argument checks, so the finally block releases it
        // however the method ends.
        IWorkflowModule workflowModule = null;
        ModelDefinition modelDefinition = null;
        // TABLE bookmark to the cell bookmarks of its table, each with its cell index; this map is
        // handed down to fillTable and updateRow.
        Map<Bookmark, List<LinkedBookmark>> tablesBookmarks = new HashMap<Bookmark, List<LinkedBookmark>>();
        // TABLE bookmark to its order flag, true for ascending; a table with no header bookmark
        // gets no entry.
        Map<Bookmark, Boolean> orderInsertRowInTable = new HashMap<Bookmark, Boolean>();
        // Cell bookmarks that updateRow has written, consulted before the simple bookmarks are
        // filled.
        Set<Bookmark> updatedBookmarks= new HashSet<Bookmark>();
        try {
            workflowModule = Modules.getWorkflowModule();
            // A null argument makes Validate throw; the outer catch logs it and reports it through
            // the Navigator, so callers never receive the exception.
            Validate.notNull(resource, "The 'resource' parameter should not be null!");
            Validate.notNull(document, "The 'document' parameter should not be null!");
            Validate.notNull(documentBuilder, "The 'documentBuilder' parameter should not be null!");

            // Aspose settings are initialised from the custom configuration folder under the
            // default storage before any bookmark is read.
            AsposeUtils.initialize(Constants.DEFAULT_STORAGE + "/custom/configuration/");

            // Let's fill bookmarks with the model !!!
            // we get back every bookmarks
            final BookmarkCollection bookmarks = document.getRange().getBookmarks();
            // we initialize the model !
            PrintModelLink printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);
            // Without a print model for this resource and language, modelDefinition stays null: no
            // extension is loaded and bookmark names serve directly as field names.
            if (printModel != null) {
                modelDefinition = printModel.getModelDefinition();
            }
            // Simple bookmarks, filled one by one after all tables.
            Set<Bookmark> bookMarks = new HashSet<Bookmark>();
            // Table node to its TABLE bookmark, used to attach cell bookmarks and header order to
            // the right table.
            Map<Table, Bookmark> tableToBookMarkTable = new HashMap<Table, Bookmark>();
            // Staging for cell bookmarks met before their table's TABLE bookmark in the
            // collection.
            Map<Table, List<LinkedBookmark>> linkedBookmarkToAdd = new HashMap<Table, List<LinkedBookmark>>();
            // Table node to a header bookmark found in it; if a table holds several, the last one
            // seen wins.
            Map<Table,Bookmark> insertRowOrder = new HashMap<Table,Bookmark>();
                //Stage 1 , we sort our bookmark by table
            bookmarkLoop:
            for (Bookmark bookmark : bookmarks) { // From now on we have to read the bookmark by table!!

                // we don't valorise system bookmark (beginning by '_' or 'OLE_LINK')
                if (bookmark.getName().startsWith("_") || bookmark.getName().startsWith("OLE_LINK")) {
                    if (debug) {
                        System.err.println("bookmark.getName() systï¿½me " + bookmark.getName());
                    }
                    continue bookmarkLoop;
                }

                // here we stock all our table of the model (bookmarks ending with TABLE).
                if (bookmark.getName().endsWith(BOOKMARK_TABLE_NAME)) {
                    if (debug) {
                        System.err.println("bookmark.getName() table "+bookmark.getName());
                    }
                    List<LinkedBookmark> currentHeaderTableBookmarks;
                    currentHeaderTableBookmarks = new ArrayList<LinkedBookmark>();
                    tablesBookmarks.put(bookmark, currentHeaderTableBookmarks);
                    // The enclosing table is the bookmark start's ancestor cast to Table; the
                    // empty list registered above is filled by later cell bookmarks of that table.
                    Table table = (Table)bookmark.getBookmarkStart().getAncestor(5);
                    tableToBookMarkTable.put(table,bookmark);
                    continue bookmarkLoop;
                }

                // here we gather the header rows linked to a table
                if (bookmark.getName().contains(BOOKMARK_TABLE_NAME)
                        && (bookmark.getName().endsWith(SUFFIX_HEADER_ASC)
                            || bookmark.getName().endsWith(SUFFIX_HEADER_DESC)
                            || bookmark.getName().endsWith(BOOKMARK_HEADER_SUFFIX_NAME))) {
                    if (debug) {
                        System.err.println("bookmark.getName() tableHeader"+bookmark.getName());
                    }
                    Table table = (Table)bookmark.getBookmarkStart().getAncestor(5);
                    // Header bookmarks outside any table are dropped.
                    if (table != null) {
                        insertRowOrder.put(table,bookmark);
                    }
                    continue bookmarkLoop;
                }
                // is this bookmark inside a table ?
                Table table = (Table)bookmark.getBookmarkStart().getAncestor(5);
                Row cellRow;
                if (table != null){ // get back the cell that contains the bookmark
                    // A bookmark inside a table but with no enclosing cell is handled as a simple
                    // bookmark in the else branch.
                    Cell cell = (Cell)bookmark.getBookmarkStart().getAncestor(7);
                    if (cell != null) {
                        cellRow = cell.getParentRow();
                        // The cell's position in its row becomes the column used on every filled
                        // row; a bookmark in the third cell stores 2.
                        final int indexTableBookmark = cellRow.indexOf(cell);
                        if (debug) {
                            System.err.println("index de la cellule " + indexTableBookmark + " bookmark.getName() simple inclus dans un tableau " + bookmark.getName());
                        }
                        // retrieve the corresponding TABLE bookmark
                        Bookmark tableBookmark = tableToBookMarkTable.get(table);
                        // Collection order decides this branch: if the table's TABLE bookmark has
                        // not been seen yet, the cell bookmark is staged and resolved after the
                        // loop.
                        if (tableBookmark == null) {
                            List<LinkedBookmark> currentSimpleTableBookmarksToAdd = linkedBookmarkToAdd.get(table);
                            if (currentSimpleTableBookmarksToAdd == null){
                                currentSimpleTableBookmarksToAdd = new ArrayList<LinkedBookmark>();
                            }
                            currentSimpleTableBookmarksToAdd.add(new LinkedBookmark(bookmark, indexTableBookmark));
                            linkedBookmarkToAdd.put(table,currentSimpleTableBookmarksToAdd);
                            continue bookmarkLoop;
                        } else {
                            // add the bookmark to that table
                            List<LinkedBookmark> currentHeaderTableBookmarks = tablesBookmarks.get(tableBookmark);
                            // currentHeaderTableBookmarks cannot be null!!
                            currentHeaderTableBookmarks.add(new LinkedBookmark(bookmark, cellRow.indexOf(cell)));
                            tablesBookmarks.put(tableBookmark, currentHeaderTableBookmarks);
                            continue bookmarkLoop;
                        }
                    } else {
                        // simple bookmark
                        // Stage 2 we sort the bookmark simple (no part of a row of a table) from the others
                        if (debug) {
                            System.err.println("bookmark.getName() simple fin inclu dans un tableau " + bookmark.getName());
                        }
                        bookMarks.add(bookmark);
                    }
                } else {
                    if (debug) {
                        System.err.println("bookmark.getName() simple " + bookmark.getName());
                    }
                    bookMarks.add(bookmark);
                }

            }// end bookmark loop
            // we add the simple bookmark to the Table if it is neighbor of a table cell
            for (Map.Entry<Table, List<LinkedBookmark>> entry : linkedBookmarkToAdd.entrySet()) {
                Bookmark tableBookmark = tableToBookMarkTable.get(entry.getKey());
                if (tableBookmark != null) {
                    List<LinkedBookmark> linkedBookmarks = tablesBookmarks.get(tableBookmark);
                    linkedBookmarks.addAll(entry.getValue());
                    tablesBookmarks.put(tableBookmark,linkedBookmarks);
                } else {
                    for (LinkedBookmark bookmark : entry.getValue()) {
                        bookMarks.add(bookmark.getBookmark());
                        if (debug) {
                            System.err.println("bookmark.getName() simple from empty table "+bookmark.getBookmark().getName());
                        }
                    }
                }
            }
            //we'll need this stagging map no more !
            linkedBookmarkToAdd = null;
            Boolean asc;
            // Pairs each header bookmark with the TABLE bookmark of the same table, setting
            // ascending unless the header name ends with HEADERDESC.
            for (Map.Entry<Table, Bookmark> entry : insertRowOrder.entrySet()) {
                for (Map.Entry<Table, Bookmark> tableEntry :tableToBookMarkTable.entrySet()) {
                    if (entry.getKey().equals(tableEntry.getKey())) {
                        asc = Boolean.TRUE;
                        if (entry.getValue().getName().endsWith(SUFFIX_HEADER_DESC)) {
                            asc = Boolean.FALSE;
                        }
                        orderInsertRowInTable.put(tableEntry.getValue(),asc);
                    }
                }
            }
            //we'll need those 2 stagging maps no more !
            tableToBookMarkTable = null;
            insertRowOrder = null;
            // we start to fill the tables
            for (Map.Entry<Bookmark, List<LinkedBookmark>> entry : tablesBookmarks.entrySet()) {
                // Tables are filled before simple bookmarks so that cell bookmarks written by a
                // table are already in updatedBookmarks.
                fillTable(workflowModule, context, documentBuilder, entry.getKey(), resource, modelDefinition, tablesBookmarks, updatedBookmarks, orderInsertRowInTable, language, debug);
            }
            /**
             * Bookmarks valorization (non compatible with table)
             */
            Collection<String> modelBookmarkExtensions = null;
            // retrieve the extension...
            if (modelDefinition != null) {
                // The model's extension, if named, is instantiated with the resource and model
                // definition; on failure the error is only logged and simple bookmarks are filled
                // without extensions.
                String extension = modelDefinition.getExtension();
                if (StringUtils.isNotEmpty(extension)) {
                    try {
                        Collection<String> extensionNames = new ArrayList<String>();
                        extensionNames.add(extension);
                        modelBookmarkExtensions = CollectionUtils.cast(SDKExtensionHelper.getExtensionClasses(
                                extensionNames,
                                new Class[]{
                                        IResource.class,
                                        ModelDefinition.class
                                },
                                new Object[]{
                                        resource,
                                        modelDefinition
                                }), String.class);
                    } catch (Exception e) {
                        LOG.error("Error in ValuationAdvancedHelper.bookmarkValorisation method : " + e.getClass() + " - " + e.getMessage() );
                    }
                }
            }
            boolean fillBookmarkValues = true;
            if (!bookMarks.isEmpty() && CollectionUtils.isNotEmpty(modelBookmarkExtensions)) {
                // One evaluateValues event on the main resource decides for all simple bookmarks
                // at once; false leaves every one of them untouched.
                fillBookmarkValues = SDKExtensionHelper.fireBooleanEvent(
                        modelBookmarkExtensions,
                        "evaluateValues",
                        new Class[] { IResource.class },
                        new Object[]{
                                resource
                        }
                );
            }
            for (final Bookmark bookmark : bookMarks) {
                if (!updatedBookmarks.contains(bookmark) && fillBookmarkValues) {
                    // The model definition is passed as the container element, so field names and
                    // values resolve through it.
                    bookMarkValorisation(workflowModule, context, documentBuilder, modelDefinition, resource, modelBookmarkExtensions, bookmark, language, debug);
                }
            }
            // update the fields of the document
            documentBuilder.getDocument().updateFields();
        } catch (Exception e) {
            // Any failure, including a null argument, is logged and handed to the Navigator rather
            // than rethrown; changes made before it stay in the document.
            LOG.error("Error in ValuationAdvancedHelper.bookmarkValorisation method : " + e.getClass() + " - " + e.getMessage(), e);
            Navigator.getNavigator().processErrors(e, true);
        } finally {
            // Runs on success and on failure alike.
            Modules.releaseModule(workflowModule);
        }
    }

    /**
     * fill a table with collection of values
     * @param workflowModule the workflow module
     * @param context the VDoc context
     * @param tableBookmark the bookmark
     * @param resource the related resource
     * @param model the model
     */
    public static void fillTable (
            final IWorkflowModule workflowModule,
            final IContext context,
            final DocumentBuilder inputDocumentBuilder,
            final Bookmark tableBookmark,
            final IResource resource,
            final ModelDefinition model,
            Map<Bookmark,List<LinkedBookmark>> tablesBookmarks,
            Set<Bookmark> updatedBookmarks,
            Map<Bookmark, Boolean> orderInsertRowInTable,
            String language,
            boolean debug
    ) throws Exception {
        // Fills one table, one row per resource returned for the TABLE bookmark. The header row
        // must carry a bookmark named after the TABLE bookmark plus HEADERASC or HEADER, or plus
        // HEADERDESC when descending. Otherwise no row is filled.
        final String tableBookmarkName = tableBookmark.getName();
        // Both the extensions and the resources that feed the rows are looked up by the TABLE
        // bookmark name on the main resource.
        final Collection<String> tableBookmarkExtensions= ValuationHelper.getExtensions(model,tableBookmarkName, resource);
        Collection<IResource> tableResources = ValuationHelper.getResources(tableBookmarkName, tableBookmarkExtensions, resource);
        // A missing entry leaves the order ascending.
        Object oAsc = orderInsertRowInTable.get(tableBookmark);
        String suffixHeader = SUFFIX_HEADER_ASC;
        // HEADERASC is tried first and HEADER otherwise; a descending table overrides both just
        // below.
        if (inputDocumentBuilder.getDocument().getRange().getBookmarks().get(tableBookmarkName + SUFFIX_HEADER_ASC) == null) {
            suffixHeader = BOOKMARK_HEADER_SUFFIX_NAME;
        }
        // For a descending table the resources are copied to a list and reversed, so resources A,
        // B, C fill rows in the order C, B, A.
        if (oAsc != null && oAsc instanceof Boolean && !(Boolean)oAsc) {
            List<IResource> reverseTableResources = CollectionUtils.castToList(tableResources,IResource.class);
            Collections.reverse(reverseTableResources);
            tableResources = reverseTableResources;
            suffixHeader = SUFFIX_HEADER_DESC;
        }
        // With no resources the table keeps its designed layout, template row included.
        if (CollectionUtils.isNotEmpty(tableResources)) {
            // we use a document builder associated with the current document
            DocumentBuilder documentBuilder = inputDocumentBuilder;
            //get the table linked to the bookmark table
            Table table = getTableByBookmark(documentBuilder,tableBookmark.getName());
            // get back the header row
            final Row rowHeader;
            Row rowContent;
            if (table != null) {
                table.getFirstChild();
                // Finding the table and the header row moves the shared builder's cursor; every
                // later write moves it again explicitly.
                rowHeader = getRowByBookmark(documentBuilder,tableBookmark.getName()+suffixHeader);
                if (rowHeader != null) {

                    boolean insertAfterLastRow = true;
                    // The template row is the one just below the header; if the header is the last
                    // row, the row above is used and rows grow toward the top instead. The header
                    // is expected to have a neighbouring row.
                    rowContent = (Row)rowHeader.getNextSibling();
                    if (rowContent == null) {
                        rowContent = (Row)rowHeader.getPreviousSibling();
                        insertAfterLastRow = false;
                    }
                    // Index of the row last used; addOrUpdateRow returns the new one, so each
                    // resource starts searching where the previous one stopped.
                    int currentIndexRow = table.indexOf(rowContent);
                    for (IResource tableResource : tableResources) {
                        boolean fillBookmarkValues = true;
                        if (CollectionUtils.isNotEmpty(tableBookmarkExtensions)) {
                            // Each row resource is offered to the table extensions' evaluateValues
                            // event; false skips that resource without taking a row.
                            fillBookmarkValues = SDKExtensionHelper.fireBooleanEvent(
                                    tableBookmarkExtensions,
                                    "evaluateValues",
                                    new Class[] { IResource.class },
                                    new Object[]{
                                            tableResource
                                    }
                            );
                        }
                        if (fillBookmarkValues) {
                            currentIndexRow = addOrUpdateRow(context, workflowModule, inputDocumentBuilder, tableBookmarkExtensions, tableBookmark, table, rowContent, tableResource,insertAfterLastRow, currentIndexRow, model, tablesBookmarks, updatedBookmarks, language, debug);
                        }
                    }
                }
            }
        }
    }

    /**
     * get the table with a bookmark
     * @param documentBuilder the documentBuilder
     * @param bookmarkName the bookmark
     * @return the table
     * @throws Exception if an error occurs
     */
    private static Table getTableByBookmark(DocumentBuilder documentBuilder, String bookmarkName) throws Exception{
        // Moves to the start of the bookmark; the current node is expected to sit in a paragraph
        // placed directly in a cell, whose row and table are then returned.
        documentBuilder.moveToBookmark(bookmarkName,true,false); // first argument is the bookmark name
        // A null current node yields null, and fillTable then leaves the table alone.
        if (documentBuilder.getCurrentNode() != null) {
            return  ((Cell)documentBuilder.getCurrentNode().getParentNode().getParentNode()).getParentRow().getParentTable();
        }
        return null;
    }

    /**
     * get the row with a bookmark
     * @param documentBuilder the documentBuilder
     * @param bookmarkName the bookmark
     * @return the row
     * @throws Exception if an error occurs
     */
    private static Row getRowByBookmark(DocumentBuilder documentBuilder,String bookmarkName) throws Exception {
        // Same navigation as getTableByBookmark but stopping at the row; a null result makes
        // fillTable skip the table.
        documentBuilder.moveToBookmark(bookmarkName,true,false); // first argument is the bookmark name
        if (documentBuilder.getCurrentNode() != null) {
            return ((Cell)documentBuilder.getCurrentNode().getParentNode().getParentNode()).getParentRow();
        }
        return null;
    }

    /**
     * Places one resource in the table and returns the index of the row used, which fillTable
     * feeds back as currentIndexRow. It walks from the template row in the insertion direction to
     * reuse an empty row at or beyond currentIndexRow, and otherwise adds a cleared copy of the
     * template row.
     */
    private static int addOrUpdateRow (
            final IContext context,
            final IWorkflowModule workflowModule,
            final DocumentBuilder inputDocumentBuilder,
            final Collection<String> tableValuationExtensions,
            final Bookmark tableBookmark,
            final Table table,
            final Row referenceRow,
            final IResource resource,
            final boolean insertAfterLastRow,
            final int currentIndexRow,
            final ModelDefinition model,
            final Map<Bookmark, List<LinkedBookmark>> tablesBookmarks,
            final Set<Bookmark> updatedBookmarks,
            final String language,
            final boolean debug
    ) {
        final Paragraph cellParagraph = (Paragraph)referenceRow.getFirstCell().getChildNodes().get(0);
        cellParagraph.getChild(9,0,false);
        Row sibling = referenceRow;
        if (debug) {
            System.err.println("addOrUpdateRow referenceRow "+referenceRow+" table.indexOf(sibling) "+table.indexOf(sibling) + " currentIndexRow "+currentIndexRow);
        }
        // look for the next empty row beyond the current index
        while(sibling != null && (!isEmpty(sibling) || (insertAfterLastRow ? (table.indexOf(sibling) < currentIndexRow) : (table.indexOf(sibling) > currentIndexRow)) )) {
          if (insertAfterLastRow){
              sibling = (Row)sibling.getNextSibling();
              if (debug) {
                  System.err.println("insertAfterLastRow getNextSibling"+insertAfterLastRow+" sibling "+sibling);
              }

          } else {
              sibling = (Row)sibling.getPreviousSibling();
              if (debug) {
                  System.err.println("insertAfterLastRow getPreviousSibling"+insertAfterLastRow+" sibling "+sibling);
              }
          }
        }
        if (sibling != null) { // there is an empty row in the table, we'll fill this row
             updateRow(context, workflowModule, inputDocumentBuilder, tableValuationExtensions, tableBookmark, sibling, resource, model, tablesBookmarks, updatedBookmarks, language, debug);
            if (debug) {
                System.err.println("update the empty row table.indexOf(sibling) "+table.indexOf(sibling));
            }
            // The reused row's index becomes the next starting point.
            return table.indexOf(sibling);
        } else { // we'll create a new row in the table
            // No empty row was found, so a deep copy of the reference row, with its text cleared,
            // is filled first and then placed in the table.
            final Row newRow = (Row)referenceRow.deepClone(true);
            for (Cell newCell : newRow.getCells()) {
                for (Paragraph newParagraph : newCell.getParagraphs()) {
                    // Clearing only the runs keeps the template's cell and paragraph formatting
                    // while dropping any text it holds from an earlier fill.
                    newParagraph.getRuns().clear();
                }
            }
            updateRow(context, workflowModule, inputDocumentBuilder, tableValuationExtensions, tableBookmark, newRow, resource, model, tablesBookmarks, updatedBookmarks, language, debug);
            if (insertAfterLastRow) {
                // Walking down, the copy goes after the last row; walking up, it goes to index 0,
                // so each new row lands above the earlier ones and 0 is returned.
                table.appendChild(newRow);
            } else {
                table.getRows().insert(0, newRow);
            }
            if (debug) {
                System.err.println("must add a new row table.indexOf(newRow)"+table.indexOf(newRow));
            }
            return table.indexOf(newRow);
        }

    }


    /**
     * Writes one resource's values into a row: each cell bookmark recorded for the TABLE bookmark
     * gives a cell index, and the value found under that bookmark's name goes into the first
     * paragraph of that cell of this row.
     */
    private static void updateRow (
            final IContext context,
            final IWorkflowModule workflowModule,
            final DocumentBuilder inputDocumentBuilder,
            final Collection<String> tableBookmarkExtensions,
            final Bookmark tableBookmark,
            final Row rowToUpdate,
            final IResource resource,
            final ModelDefinition model,
            final Map<Bookmark, List<LinkedBookmark>> tablesBookmarks,
            final Set<Bookmark> updatedBookmarks,
            final String language,
            boolean debug
    ) {
        final CellCollection cells = rowToUpdate.getCells();
        // Null when the table bookmark has no registered list; then the row is left as it is.
        final List<LinkedBookmark> currentHeaderTableBookmarks = tablesBookmarks.get(tableBookmark);
        if (currentHeaderTableBookmarks != null) {
            final String tableFieldName = tableBookmark.getName();
            IElement tableOfElement = null;
            if (model != null) {
                // The table's model element, when present, resolves values and field names;
                // without it the bookmark name is used directly.
                tableOfElement = model.getElement(tableFieldName);
            }
            Object oBookMarkValue;
            // we start to loop inside the table
            for (LinkedBookmark currentTableBookmark: currentHeaderTableBookmarks) {

                final String childBookmarkTable = currentTableBookmark.getBookmark().getName();
                final int indexCell = currentTableBookmark.getIndexBookmark();
                // The same cell index applies to every row, so rows are expected to share the
                // template's cell layout; a missing cell is skipped.
                final Cell currentCell = cells.get(indexCell);
                if (currentCell != null) {
                    // retrieve the value for the bookmark of the table row
                    oBookMarkValue = ModelUtils.getValueExtension(workflowModule, context, (IContainerElement) tableOfElement, tableBookmarkExtensions, resource, childBookmarkTable);
                    // we check if we have a bookmarkValue
                    if (oBookMarkValue != null) {
                        Paragraph paragraph = null;
                        if (currentCell.getFirstParagraph() != null && currentCell.getFirstParagraph().getRuns().get(0) == null) {
                            paragraph = currentCell.getFirstParagraph();
                        } else {
                            paragraph = currentCell.getFirstParagraph();
                        }
                        // The field name comes from the table's container element, else the raw
                        // bookmark name, and is passed on to string conversion.
                        setValueToParagraph (workflowModule, resource, inputDocumentBuilder, oBookMarkValue, paragraph, tableOfElement != null ? ((IContainerElement) tableOfElement).getFieldName(childBookmarkTable) : childBookmarkTable, language);
                        // Recorded so the simple-bookmark pass does not write this bookmark again.
                        updatedBookmarks.add(currentTableBookmark.getBookmark());
                    }
                    if (debug) {
                        System.err.println("valorisation du signet tableau "+currentTableBookmark.getBookmark().getName() + " avec la valeur " + oBookMarkValue + " index de la cellule " + indexCell);
                    }
                }

            }
        }

    }

    /**
     * Check if a row is empty
     * @param row the row
     * @return true is the row is empty
     */
    private static boolean isEmpty(Row row) {
        // True when every cell is empty, so a row without cells also counts as empty; one cell
        // with text makes it non-empty.
        final CellCollection cells = row.getCells();
        for (Cell cell : cells) {
            if (!isEmpty(cell)) {
                return false;
            }
        }


        return true;
    }


    /**
     * Check if a cell is empty
     * @param cell the cell
     * @return true is the cell is empty
     */
    private static boolean isEmpty(Cell cell) {
        // Empty means the text is exactly the single character with code 7 or the empty string;
        // null text, whitespace or any other content counts as not empty.
        final String text = cell.getText();
        if ( text != null && text.length() > 0 && text.length() == 1 && text.charAt(0) == 7) {
            return true;
        }
        if ( text != null && "".equals(text)) {
            return true;
        }
        return false;
    }


    /**
     * fill a bookmark
     * @param workflowModule the workflow module
     * @param context the VDoc context
     * @param documentBuilder the Aspose document builder
     * @param model the model element to fill
     * @param resource the related resource
     * @param modelBookmarkExtensions the bookmarks extensions
     * @param bookmark the bookmark
     * @param language the language
     * @param debug if true debug in console
     * @throws Exception if an error occurs
     */

    public static void bookMarkValorisation (
            final IWorkflowModule workflowModule,
            final IContext context,
            final DocumentBuilder documentBuilder,
            final IContainerElement model,
            final IResource resource,
            final Collection<String> modelBookmarkExtensions,
            final Bookmark bookmark,
            String language,
            boolean debug
    ) throws Exception  {
        // The value is looked up under the bookmark name, through the model element and extensions
        // when they are given.
        Object oBookMarkValue = ModelUtils.getValueExtension(workflowModule, context, model, modelBookmarkExtensions, resource, bookmark.getName());
        String fieldName = bookmark.getName();
        // The model maps the bookmark name to a field name, used both to format the value and to
        // test the resource definition.
        if (model != null) {
            fieldName = model.getFieldName(bookmark.getName());
        }
        if (oBookMarkValue != null) {
            // The old bookmark text is cleared before BookmarkValues writes the value in the form
            // matching its type.
            bookmark.setText("");
            BookmarkValues.setType(resource, oBookMarkValue, bookmark, fieldName, documentBuilder, workflowModule, language);
        } else if (resource.getDefinition().getProperty(fieldName) != null) {
            // No value but a matching property on the resource: the template text is cleared so
            // the bookmark shows nothing; otherwise the bookmark text is left unchanged.
            bookmark.setText("");
        }
        if (debug) {
            System.err.println("valorisation du signet " + bookmark.getName() + " avec la valeur " + oBookMarkValue);
        }
    }

    /**
     * Set value to a paragraph
     * @param workflowModule The Workflow module
     * @param inputDocumentBuilder the document builder
     * @param resourceValue The element Value
     * @param resource The resource
     * @param paragraph The paragraph to fill
     * @param fieldName the field name
     * @param locale the VDoc locale
     */
    public static void setValueToParagraph (
            final IWorkflowModule workflowModule,
            final IResource resource,
            final DocumentBuilder inputDocumentBuilder,
            final Object resourceValue,
            final Paragraph paragraph,
            final String fieldName,
            final String locale
    ) {
        // sValue stays null for a null value or any Collection, and then nothing is written.
        String sValue = null;
        if (resourceValue != null) {
            // BigDecimal is tested before the Float and Double case; other numbers such as Integer
            // or Long fall through to toString.
            if (resourceValue instanceof BigDecimal) {
                sValue = ConverterHelper.convertBigDecimal((BigDecimal)resourceValue);
            } else if (resourceValue instanceof Float || resourceValue instanceof Double) {
                sValue = ConverterHelper.convertNumber(workflowModule, (Number)resourceValue);
            } else {
                if (resourceValue instanceof Date) {
                    sValue = ConverterHelper.convertDate(workflowModule, (Date)resourceValue);
                } else if (resourceValue instanceof Period) {
                    sValue = ConverterHelper.convertPeriod(workflowModule, (Period)resourceValue);
                } else if (resourceValue instanceof IUser ||
                        resourceValue instanceof IOrganization ||
                        resourceValue instanceof ILocalization ||
                        resourceValue instanceof IGroup
                        ) {
                    sValue = ConverterHelper.convertDirectoryObject(resourceValue);
                } else if (resourceValue instanceof IStorageResource) {
                    // A storage resource shows its sys_Title value, converted as a string of the
                    // given field.
                    sValue = ConverterHelper.convertString(resource, (String)((IStorageResource)resourceValue).getValue("sys_Title"), fieldName, locale);
                } else if (resourceValue instanceof ILinkedResource) {
                    // Tested after IStorageResource, so an object implementing both takes the
                    // storage branch; otherwise a linked resource shows its definition's name.
                    sValue = ((ILinkedResource)resourceValue).getDefinition().getName();
                } else if (resourceValue instanceof IAttachment) {
                    // Attachments are converted with the default format service.
                    sValue = ConverterService.convert(resourceValue, DefaultFormatService.defaultFormat());
                } else if (!(resourceValue instanceof Collection)){
                    if (resourceValue instanceof String){
                        sValue = ConverterHelper.convertString(resource, (String)resourceValue, fieldName, locale);
                    } else {
                        sValue = resourceValue.toString();
                    }
                }
            }
        }
        if (sValue != null) {
            // The text passes through AsposeUtils.fixStringValue, then the shared builder is moved
            // to the paragraph and writes it there.
            final String sValueFixed = AsposeUtils.fixStringValue(sValue);
            inputDocumentBuilder.moveTo(paragraph);
            inputDocumentBuilder.write(sValueFixed);
        }
    }
    /**
     * Pairs a cell bookmark with the index of its cell in its row; updateRow reuses that index on
     * every row it fills, and the bookmark supplies the name to look up and the entry for
     * updatedBookmarks.
     */
    public static class LinkedBookmark {
        public Bookmark bookmark;
        public int indexBookmark;

        public LinkedBookmark(Bookmark bookmark, int indexBookmark){
            this.bookmark = bookmark;
            this.indexBookmark = indexBookmark;
        }

        public Bookmark getBookmark() {
            return bookmark;
        }

        public int getIndexBookmark() {
            return indexBookmark;
        }
    }
}
