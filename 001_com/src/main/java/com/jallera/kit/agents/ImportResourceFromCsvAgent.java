/*
 * Imports the rows of delimited text files into platform resources, driven by an XML
 * configuration. execute walks each configured file, opens it with the configured encoding and
 * delimiter, skips the header rows and passes every other record to importResource. importResource
 * either updates the resource found by the key columns through findResource or creates one in the
 * destination resolved by findDestination. It then converts each mapped column with
 * normalizeColumnValueForProcess and saves inside one transaction per record. The
 * attachmentsToBackup set is reset for each file and filled when file columns attach documents;
 * after a fully handled file, those attachments are moved to the backup folder along with the CSV.
 */
package com.jallera.kit.agents;

import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.DirectoryModuleException;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.IElement;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.interfaces.ISearchController;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.jallera.kit.agents.base.ExtendedAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.joox.JOOX;
import org.joox.Match;

public class ImportResourceFromCsvAgent extends ExtendedAgent {

	/**
	 * Separator between values of a collection property; split escapes it with a backslash because
	 * a bare "|" is regex alternation, so "a|b|c" yields three parts.
	 */
	protected static final String MULTIPLE_VALUES_DELIMITER = "|";
	/**
	 * Attachment names, relative to the import folder, attached while handling the current file;
	 * being a set, a name used on several rows is moved only once.
	 */
	protected Collection<String> attachmentsToBackup;

	/**
	 * Allowed values of a column's type attribute; valueOf is case-sensitive, so a value not
	 * spelled exactly like a constant throws IllegalArgumentException.
	 */
	enum FieldType {
		text,
		textmultilingual,
		number,
		integer,
		date,
		bigdecimal,
		organization,
		user,
		file,
		data
	}

	/**
	 * Allowed format values for organization columns: name and label are matched by a search
	 * query, while pathlabels is resolved by the directory module.
	 */
	enum OrganizationFormat {
		name,
		label,
		pathlabels
	}

	/**
	 * Allowed format values for user columns: fl matches first name then last name, lf the
	 * reverse, and lo looks the user up by login.
	 */
	enum UserFormat {
		fl,
		lf,
		lo
	}

	private final static Logger LOG = Logger.getLogger(ImportResourceFromCsvAgent.class);

	@Override
	protected void execute() {
		Match configMatch = JOOX.$(getConfiguration());

		Match filesMatch = xmlXpathSafe(configMatch, "//file", "Unable to find any file configuration in XML");

		// Each file element is handled on its own: FileNotFoundException, IOException and
		// ModuleException are caught per file, so such a failure skips only that file's backup
		// move.
		for (Match fileMatch : filesMatch.each()) {
			Reader fileReader = null;
			boolean moveFileAfterHandle = false;
			String fullFilePath = null, fileName = null, importFolder = null;
			attachmentsToBackup = new HashSet<>();
			try {
				printInfo("Read XML configuration");
				fileName = xmlAttrSafe(fileMatch, "name", null, null, "Unable to get export file name from configuration");
				importFolder = xmlAttrSafe(fileMatch, "importfolder", null, null, "Unable to get import folder path from configuration");

				Match resourcesMatch = xmlXpathSafe(fileMatch, ".//resource", "Unable to find resource configuration node in XML for file " + fileName);

				String destinationProtocolUri = xmlAttrSafe(resourcesMatch, "destination", null, null, "Unable to get mandatory destination protocol uri");

				Match csvMatch = xmlXpathSafe(fileMatch, ".//csv", "Unable to find CSV configuration node in XML for file " + fileName);
				// Encoding falls back to UTF-8 when the attribute is missing or empty; with a
				// default given, xmlAttrSafe cannot fail, so no error message is needed.
				String importEncoding = xmlAttrSafe(csvMatch, "encoding", null, "UTF-8", null);

				String contextLogin = xmlAttrSafe(resourcesMatch, "context", null, null, "Unable to get context login from configuration");

				printInfo("Start handling " + fileName);

				IContext context = getWorkflowModule().getContextByLogin(contextLogin);

				// With timeStamped false this is just the folder's absolute path, a slash and the
				// name, and the import folder is created if it is missing.
				fullFilePath = buildNewFilePath(importFolder, fileName, false);

				fileReader = new InputStreamReader(new FileInputStream(fullFilePath), importEncoding);
				// Only the first character of the delimiter attribute is used, so "," and ",;"
				// both split on a comma; the default is ";".
				CSVFormat csvFormat = CSVFormat.DEFAULT.withDelimiter(xmlAttrSafe(csvMatch, "delimiter", null, ";", null).charAt(0));

				CSVParser csvParser = new CSVParser(fileReader, csvFormat);

				// xmlAttrSafe only validates that the value parses as an integer; the parse here
				// produces the number, with 0 meaning no header rows.
				int headerSize = Integer.parseInt(xmlAttrSafe(csvMatch, "headersize", Integer.class, "0", "Unable to get headersize, wrong data in configuration"));

				int skipHeaderIndex = 0;

				// Every key column is added as an equals constraint in findResource, so a match
				// requires all key fields to agree with the record.
				List<Match> keyColumns = fileMatch.xpath(".//column[@key='true']").each();

				if (keyColumns == null || keyColumns.isEmpty()) {
					printWarning("We haven't any keys configured on columns, so we can only create, we can't update");
				}

				// Counts every record, header rows included, and is used only in log messages.
				int indexLine = 1;
				for (CSVRecord csvRecord : csvParser) {
					printInfo("Start handling line " + indexLine);
					// The first headerSize records are consumed without import; with headersize 2,
					// records one and two are skipped and import starts at the third.
					if (skipHeaderIndex < headerSize) {
						skipHeaderIndex++;
					} else {
						// The destination is resolved again for every record rather than once per
						// file.
						importResource(fileMatch, fileName, context, csvParser, findDestination(destinationProtocolUri), csvRecord, keyColumns);
					}
					indexLine++;
				}
				// Only a fully handled file is moved to the backup folder
				moveFileAfterHandle = true;
			} catch (FileNotFoundException fnfe) {
				// A missing input file is only a warning and leaves moveFileAfterHandle false, so
				// nothing is moved.
				printWarning(fnfe.getClass() + " - " + fnfe.getMessage());
			} catch (IOException | ModuleException e) {
				printError(e.getClass() + " - " + e.getMessage());
				LOG.error(e);
			} finally {
				try {
					// The reader is closed before the move so the input file is no longer held
					// open when moveAndOverwrite deletes it.
					fileReader.close();
					if (moveFileAfterHandle) {
						// The backup folder is read only after a successful import; if it is
						// missing, the resulting exception is caught below and only logged.
						String backupFolder = xmlAttrSafe(fileMatch, "backupfolder", null, null, "Unable to get backup folder path from configuration");

						moveAndOverwrite(new File(fullFilePath), new File(buildNewFilePath(backupFolder, fileName, false)));
						// Attachments are moved only if still present in the import folder, since
						// a name may be listed after its file was already moved.
						for (String attachmentToBackup: attachmentsToBackup) {
							File fSource = new File(buildNewFilePath(importFolder, attachmentToBackup, false));
							if (fSource.exists()) {
								moveAndOverwrite(fSource, new File(buildNewFilePath(backupFolder, attachmentToBackup, false)));
							}
						}
					}
				} catch (Exception e1) {
					LOG.error(e1);
				}
			}
		}
	}

	/**
	 * A resource definition URI is used directly as the container, a workflow container URI is
	 * narrowed to one workflow by getCurrentWorkflow, and any other element gives null.
	 */
	private IScopeContainer findDestination(String destinationProtocolUri) throws ModuleException {
		IElement element =(IElement)getWorkflowModule().getElementByProtocolURI(destinationProtocolUri);
		if (element instanceof IResourceDefinition){
			return (IScopeContainer)element;
		} else if (element instanceof IWorkflowContainer){
			return getCurrentWorkflow(getWorkflowModule(), (IWorkflowContainer)element);
		}
		return null;
	}

	/**
	 * Writes one CSV record into either the resource matched by the key columns or a new one, then
	 * saves it and commits.
	 */
	private void importResource(Match fileMatch, String fileName, IContext context, CSVParser csvParser,
								IScopeContainer destination, CSVRecord csvRecord, List<Match> keyColumns) throws WorkflowModuleException {
		// The lookup runs before the transaction begins; a null result means creation.
		IResource importResource = findResource(context, csvRecord, keyColumns, destination);
		try {
			// Any exception thrown before commitTransaction leaves the transaction active, and the
			// finally block rolls it back, discarding the record's partial changes.
			getWorkflowModule().beginTransaction();
			if (importResource == null) {
				printInfo("We create new resource");
				if (destination instanceof  IWorkflow) {
					importResource = getWorkflowModule().createWorkflowInstance(context, (IWorkflow)destination, null);
				} else if (destination instanceof IResourceDefinition) {
					importResource = getWorkflowModule().createStorageResource(context, (IResourceDefinition)destination, null);
				}
			} else {
				printInfo("We update existing resource " + importResource.getName());
			}

			// All columns are written, key columns included, so an update rewrites its key fields
			// with the same values.
			List<Match> columns = fileMatch.xpath(".//column").each();
			for (Match columnMatch : columns) {
				int columnId = Integer.parseInt(xmlAttrSafe(columnMatch, "id", Integer.class, null, "Unable to get id attribute on column"));
				String fieldName = xmlAttrSafe(columnMatch, "field", null, null, "Unable to get mandatory field name attribute on column");
				FieldType fieldType = FieldType.valueOf(xmlAttrSafe(columnMatch, "type", null, null, "Unable to get mandatory type attribute on column"));

				// Column ids are 1-based: id 3 reads index 2 and needs a record with at least
				// three fields.
				if (columnId <= csvRecord.size()) {
					Object columnValue = csvRecord.get(columnId-1);
					String fieldFormat = "";
					// These types need the format attribute: the date pattern, number pattern,
					// lookup style, target field or language.
					if (fieldType.equals(FieldType.date) || fieldType.equals(FieldType.number) || fieldType.equals(FieldType.bigdecimal) ||
							fieldType.equals(FieldType.user) || fieldType.equals(FieldType.organization) || fieldType.equals(FieldType.data) ||
							fieldType.equals(FieldType.textmultilingual)) {
						fieldFormat = xmlAttrSafe(columnMatch, "format", null, null, "Unable to get mandatory configuration format for column " + columnId + " / " + fieldName);
					}


					IResourceDefinition matchingDefinition = findResourceDefinition(destination);

					// A field unknown to the destination's definition is reported and skipped
					// while the other columns still import.
					IProperty property = matchingDefinition.getProperty(fieldName);
					if (property != null) {
						if (property.isCollection()) {
							List<Object> toUpdateValues = new ArrayList<>();
							// Each part is normalized separately, and empty parts become null and
							// are dropped, so "x||y" stores two values.
							String [ ] tabColumnValues = ((String)columnValue).split("\\" + MULTIPLE_VALUES_DELIMITER);
							for (String columnValuePart: tabColumnValues) {
								Object columnValuePartObject = normalizeColumnValueForProcess(fileMatch, context, importResource, fieldName, fieldType, columnValuePart, fieldFormat, property);
								if (columnValuePartObject != null) {
									toUpdateValues.add(columnValuePartObject);
								}
							}
							// File parts are attached during normalization, so the collected names
							// are not written as the field value.
							if (!fieldType.equals(FieldType.file)) {
								importResource.setValue(fieldName, toUpdateValues);
							}
						} else {
							Object normalizedValue = normalizeColumnValueForProcess(fileMatch, context, importResource, fieldName, fieldType, columnValue, fieldFormat, property);
							// File values are attached inside normalizeColumnValueForProcess, so the
							// returned name is not written for that type.
							if (!fieldType.equals(FieldType.file)) {
								importResource.setValue(fieldName, normalizedValue);
							}
						}
					} else {
						printError("Unable to handle field " + fieldName + " : property does not exist on target definition");
					}
				} else {
					printError("Unable to handle field " + fieldName + " : column is unreachable in file");
				}
			}
			importResource.save(context);
			getWorkflowModule().commitTransaction();
		} finally {
			if(getWorkflowModule().isTransactionActive()) {
				getWorkflowModule().rollbackTransaction();
			}
		}
	}

	/**
	 * Converts one raw cell text to the value stored in the field; an empty cell becomes null for
	 * every type. ParseException and ModuleException are logged and rethrown as SDKException,
	 * which ends importResource before the commit and triggers its rollback.
	 */
	private Object normalizeColumnValueForProcess(Match fileMatch, IContext context, IResource resource, String fieldName, FieldType fieldType, Object columnValue, String fieldFormat, IProperty property) throws WorkflowModuleException {
		try {
			if (StringUtils.isEmpty((String)columnValue)) {
				columnValue = null;
			} else {
				switch (fieldType) {
					case textmultilingual:
						// The field's current localization wrapper is updated with the cell text
						// for the language named by the column format, and the resulting wrapper
						// becomes the value.
						IDynamicLocalizationsWrapper dynamicLocalizationsWrapper = (IDynamicLocalizationsWrapper)resource.getValue(fieldName);
						columnValue = getWorkflowModule().setDynamicLocalizationsWrapperMessageForLanguage(getWorkflowModule().getSysadminContext(), dynamicLocalizationsWrapper, getCatalog(resource), fieldFormat, (String)columnValue);
						break;
					case date:
						// The column format is a SimpleDateFormat pattern; text that does not
						// match it raises ParseException.
						SimpleDateFormat sdf = new SimpleDateFormat(fieldFormat);
						columnValue = sdf.parse((String)columnValue);
						break;
					case integer:
						columnValue = Integer.parseInt((String)columnValue);
						break;
					case number:
					case bigdecimal:
						// Dots become commas before parsing, so "12.5" is read as "12,5", with the
						// comma as the decimal separator whatever the default locale.
						columnValue = ((String)columnValue).replace('.', ',');
						// With French symbols the comma is the decimal separator, so "12.5", once
						// turned into "12,5", parses to 12.5, returned as a float for number and
						// as a BigDecimal for bigdecimal.
						DecimalFormat df = new DecimalFormat(fieldFormat, DecimalFormatSymbols.getInstance(Locale.FRANCE));
						if (fieldType.equals(FieldType.bigdecimal)) {
							df.setParseBigDecimal(true);
							columnValue = df.parse((String)columnValue);
						} else {
							columnValue = df.parse((String)columnValue).floatValue();
						}
						break;
					case organization:
						// An unknown format spelling throws IllegalArgumentException, which is not
						// caught here.
						OrganizationFormat of = OrganizationFormat.valueOf(fieldFormat);
						columnValue = findOrganization(context, (String)columnValue, of);
						break;
					case user:
						UserFormat uf = UserFormat.valueOf(fieldFormat);
						columnValue = findUser(context, (String)columnValue, uf);
						break;
					case data:
						// Data columns only work on fields pointing to another resource
						// definition; the format names the field of that definition compared with
						// the cell, and the first match is used.
						if (property.getForeignResourceDefinition() == null) {
							printError("Unable to import in " + fieldName + " : it's not a data universe field" + " (" + resource.getName() + ")");
							columnValue = null;
						} else {
							IViewController viewController = getWorkflowModule().getViewController(context, IStorageResource.class);
							viewController.addEqualsConstraint(fieldFormat, columnValue);
							Collection<IResource> resources = viewController.evaluate(property.getForeignResourceDefinition());
							if (resources != null && !resources.isEmpty()) {
								columnValue = resources.iterator().next();
							} else {
								columnValue = null;
							}
						}

						break;
					case file:
						// The attachment path is resolved against the import folder, and names
						// that resolve outside it, such as "../x", are refused with a warning.
						String importFolder = xmlAttrSafe(fileMatch, "importfolder", null, null, "Unable to get import folder path from configuration");
						File fAttachment = new File(buildNewFilePath(importFolder, (String)columnValue, false));
						if (!isInsideFolder(importFolder, fAttachment)) {
							printWarning ("Unable to use attachment outside of import folder for file property : " + columnValue + " (" + resource.getName() + ")");
						} else if (fAttachment.exists()) {
							// An existing attachment with the same name is removed first, so
							// re-importing replaces the file instead of adding a duplicate.
							if (attachmentExists(getWorkflowModule(), resource, fieldName, (String)columnValue)) {
								removeAttachment(getWorkflowModule(), getWorkflowModule().getSysadminContext(), resource, fieldName, (String)columnValue);
							}
							getWorkflowModule().addAttachment(resource, fieldName, fAttachment);
							// Recording the name lets execute move the attachment to the backup
							// folder once the whole file has been imported.
							attachmentsToBackup.add((String)columnValue);
						} else {
							printWarning ("Unable to find attachment for file property : " + fAttachment.getAbsolutePath() + " (" + resource.getName() + ")");
						}
						break;
					default:
						break;
				}
			}
			return columnValue;
		} catch (ParseException | ModuleException e) {
			printError(e.getClass() + " - " + e.getMessage());
			LOG.error(e);
			throw new SDKException(e);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing, and Path.startsWith
	 * compares whole name elements, so "/imp2/a" is not inside "/imp". An IOException counts as
	 * outside.
	 */
	private boolean isInsideFolder(String folder, File file) {
		try {
			return file.getCanonicalFile().toPath().startsWith(new File(folder).getCanonicalFile().toPath());
		} catch (IOException e) {
			LOG.error(e);
			return false;
		}
	}

	/**
	 * Returns null for resources that are neither workflow instances nor storage resources.
	 */
	private ICatalog getCatalog(IResource resource) {
		if (resource instanceof IWorkflowInstance) {
			return ((IWorkflowInstance)resource).getCatalog();
		} else if (resource instanceof IStorageResource) {
			return ((IStorageResource)resource).getCatalog();
		}
		return null;
	}

	/**
	 * A workflow's definition is read through the concrete Workflow class; any other container
	 * gives null.
	 */
	private IResourceDefinition findResourceDefinition(IScopeContainer destination) {
		if (destination instanceof IResourceDefinition) {
			return (IResourceDefinition)destination;
		} else if (destination instanceof IWorkflow) {
			return ((Workflow)destination).getResourceDefinition();
		}
		return null;
	}

	/**
	 * Builds a query with one placeholder bound to the cell text and limited to rows with status
	 * 1, except for lo, which returns the directory login lookup directly. Zero or several matches
	 * return null after a message, and only a single match is returned.
	 */
	private IUser findUser(IContext context, String columnValue, UserFormat uf) throws WorkflowModuleException {
		StringBuilder sb = new StringBuilder();
		sb.append("select id from vdoc_user where status = 1 and ");
		switch (uf) {
			case fl:
				sb.append(" concat(firstName, ' ', lastName) = ?");
				break;
			case lo:
				return getDirectoryModule().getUserByLogin(columnValue);
			case lf:
				sb.append(" concat(lastName, ' ', firstName) = ?");
				break;
		}

		ISearchController searchController = getWorkflowModule().getSearchController();
		Collection<IUser> users = searchController.findElements(User.class, sb.toString(), new Object [ ] {columnValue});
		if (users == null || users.isEmpty()) {
			printWarning("Unable to find user for " + columnValue);
		} else {
			if (users.size() > 1) {
				printError("Error in getting user object for " + columnValue + " : more than an element found");
			} else {
				return users.iterator().next();
			}
		}
		return null;
	}

	/**
	 * Mirrors findUser for organizations: name and label queries must yield exactly one row, while
	 * pathlabels delegates to the directory module.
	 */
	private IOrganization findOrganization(IContext context, String columnValue, OrganizationFormat of) throws WorkflowModuleException, DirectoryModuleException {
		ISearchController searchController = getWorkflowModule().getSearchController();
		StringBuilder sb = new StringBuilder();
		sb.append("select id from vdoc_organization where status = 1 and ");
		switch (of) {
			case name:
				sb.append(" name = ?");
				break;
			case pathlabels:
				return getDirectoryModule().getOrganizationByPathLabel(context, columnValue);
			case label:
				sb.append(" label = ?");
				break;
		}

		Collection<IOrganization> organizations = searchController.findElements(Organization.class, sb.toString(), new Object [ ] {columnValue});
		if (organizations == null || organizations.isEmpty()) {
			printWarning("Unable to find organization for " + columnValue);
		} else {
			if (organizations.size() > 1) {
				printError("Error in getting organization object for " + columnValue + " : more than an element found");
			}else {
				return organizations.iterator().next();
			}
		}
		return null;
	}

	/**
	 * Finds the resource whose key fields equal the record's key cells; with no key columns it
	 * returns null, so every record is created. A key column beyond the record's size also returns
	 * null, and when several resources match, the first one returned is updated.
	 */
	private IResource findResource(IContext context, CSVRecord csvRecord, List<Match> keyColumns, IScopeContainer destination) throws WorkflowModuleException {
		if (keyColumns == null || keyColumns.isEmpty()) {
			return null;
		} else {
			IViewController viewController = null;
			// Workflow destinations query workflow instances through the default view controller,
			// while resource definitions query storage resources.
			if (destination instanceof IWorkflow) {
				viewController = getWorkflowModule().getViewController(context);
			} else if (destination instanceof IResourceDefinition) {
				viewController = getWorkflowModule().getViewController(context, IStorageResource.class);
			}

			for (Match keyColumn : keyColumns) {
				int columnId = Integer.parseInt(xmlAttrSafe(keyColumn, "id", Integer.class, null, "Unable to get id attribute on column"));
				if (columnId > csvRecord.size()) {
					printError("Unable to handle key column " + columnId + " : column is unreachable in file");
					return null;
				}
				viewController.addEqualsConstraint(xmlAttrSafe(keyColumn, "field", null, null, "Unable to get field attribute on column"), csvRecord.get(columnId-1));
			}

			Collection<IResource> resultResources = null;

			if (destination instanceof IWorkflow) {
				resultResources = viewController.evaluate((IWorkflow)destination);
			} else if (destination instanceof IResourceDefinition) {
				resultResources = viewController.evaluate((IResourceDefinition)destination);
			}

			if (resultResources == null || resultResources.isEmpty())  {
				return null;
			} else {
				return resultResources.iterator().next();
			}
		}
	}

	/**
	 * Only a null result raises the error; a non-null match, even an empty one, is returned
	 * unchanged.
	 */
	protected Match xmlXpathSafe(Match match, String xpath, String errorMessage) {
		Match resultMatch = match.xpath(xpath);
		if (resultMatch == null) {
			printError(errorMessage);
			throw new SDKException(errorMessage);
		}
		return resultMatch;
	}

	/**
	 * When timeStamped is set, the timestamp goes before the extension, so "data.csv" becomes
	 * "data_" plus the yyyyMMdd-HHmmss stamp plus ".csv".
	 */
	protected String buildNewFilePath(String exportFolder, String fileName, boolean timeStamped)  {
		File exportFolderFile = new File(exportFolder);
		if (!exportFolderFile.exists()) {
			exportFolderFile.mkdirs();
		}

		String exportFileName = fileName;
		if (timeStamped) {
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
			exportFileName = FilenameUtils.removeExtension(fileName) + "_" + sdf.format(now) + "." + FilenameUtils.getExtension(fileName);
		}
		return exportFolderFile.getAbsolutePath() + "/" + exportFileName;
	}

	/**
	 * Returns the attribute text. Without a default, a missing or empty value is an error; with a
	 * default, it is replaced. inputClass only checks that the text parses, so a present "abc" for
	 * an Integer attribute fails even when a default exists. Errors are printed and thrown as
	 * SDKException carrying errorMessage.
	 */
	protected String xmlAttrSafe(Match match, String attributeName, Class inputClass, String defaultValue, String errorMessage) {
		String attributeValue = match.attr(attributeName);

		boolean error = false;
		if (defaultValue == null) {
			error = (attributeValue == null || StringUtils.isEmpty(attributeValue));
		} else {
			if (attributeValue == null || StringUtils.isEmpty(attributeValue)) {
				attributeValue = defaultValue;
			}
		}

		if (!error && inputClass != null) {
			try {
				if (inputClass.isAssignableFrom(Boolean.class)) {
					Boolean.parseBoolean(attributeValue);
				} else if (inputClass.isAssignableFrom(Integer.class)) {
					Integer.parseInt(attributeValue);
				}
			} catch (Exception e) {
				error = true;
			}
		}

		if (error) {
			printError(errorMessage);
			throw new SDKException(errorMessage);
		}

		return attributeValue;
	}

	/**
	 * Copies first and deletes afterwards; if the delete fails, the copy remains at the
	 * destination and an IOException is thrown.
	 */
	public static void moveAndOverwrite(File src, File dest) throws IOException {
		FileUtils.copyFile(src, dest);
		if (!src.delete()) {
			throw new IOException("Failed to delete " + src.getName());
		}
	}

	/**
	 * Compares attachment names exactly, case included, against the names stored on the field.
	 */
	public static boolean attachmentExists(IWorkflowModule workflowModule, IResource resource, String fieldName, String attachmentName) throws WorkflowModuleException {
		Collection<IAttachment> existingAttachments = workflowModule.getAttachments(resource, fieldName);
		if (existingAttachments != null && !existingAttachments.isEmpty()) {
			for (IAttachment attachment: existingAttachments) {
				if (attachment.getName().equals(attachmentName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rewrites the field with every attachment except those named attachmentName, then saves the
	 * resource immediately with the given context.
	 */
	public static void removeAttachment(IWorkflowModule workflowModule, IContext context, IResource resource, String fieldName, String attachmentName) throws WorkflowModuleException {
		Collection<IAttachment> newAttachments = new ArrayList<>();
		Collection<IAttachment> existingAttachments = workflowModule.getAttachments(resource, fieldName);
		if (existingAttachments != null && !existingAttachments.isEmpty()) {
			for (IAttachment attachment: existingAttachments) {
				if (!attachment.getName().equals(attachmentName)) {
					newAttachments.add(attachment);
				}
			}
		}
		workflowModule.setValue(resource, fieldName, newAttachments);
		resource.save(context);
	}

	/**
	 * Returns the first workflow of the container whose lifecycle status equals 3, otherwise the
	 * first workflow listed; a WorkflowModuleException is logged and rethrown as SDKException.
	 */
	public static IWorkflow getCurrentWorkflow(IWorkflowModule workflowModule, IWorkflowContainer submitAppWorkflowContainer) {
		try {
			Collection<? extends IWorkflow> workflows = workflowModule.getWorkflows(workflowModule.getSysadminContext(), submitAppWorkflowContainer);
			for (IWorkflow workflow : workflows) {
				if (workflow.getLifeCycleStatus() == 3) {
					return workflow;
				}
			}
			return workflows.iterator().next();
		} catch (WorkflowModuleException e) {
			LOG.error(e);
			throw new SDKException(e);
		}
	}
}
