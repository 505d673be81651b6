package com.jallera.kit.agents;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.vdoc.core.helpers.FormulaFunctionHelper;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.workflow.classes.FormulaResource;
import com.galtefen.vdp.workflow.classes.ResourceFormulaContext;
import com.jallera.kit.agents.base.ExtendedAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.joox.JOOX;
import org.joox.Match;

public class ExportResourceToCsvAgent extends ExtendedAgent
{
	private static final Logger	LOG							= Logger.getLogger(ExportResourceToCsvAgent.class);
	/**
	 * Placed between the values of a collection result, with none after the last one:
	 * ["a","b","c"] becomes "a|b|c".
	 */
	protected static final String	MULTIPLE_VALUES_DELIMITER	= "|";

	/**
	 * Execution of the agent
	 */
	@SuppressWarnings({"rawtypes", "unchecked", "resource"})
	@Override
	protected void execute()
	{
		Match configuration = JOOX.$(getConfiguration());

		// xmlXpathSafe fails only on a null selection; an empty selection simply makes the loop
		// below run zero times.
		Match files = xmlXpathSafe(configuration, "//file", "Unable to find any file configuration in XML");

		for (Match fileBlock : files.each())
		{
			// Declared outside the try so the finally block can close the file whatever fails
			// after it is opened.
			Writer writer = null;
			try
			{
				printInfo("Read XML configuration");

				// name and exportfolder pass a null default and are therefore mandatory;
				// timestamped is optional and falls back to "true".
				String exportFileName = xmlAttrSafe(fileBlock, "name", null, null, "Unable to get export file name from configuration");
				String exportFolder = xmlAttrSafe(fileBlock, "exportfolder", null, null, "Unable to get export folder path from configuration");
				boolean timeStamped = Boolean.parseBoolean(xmlAttrSafe(fileBlock, "timestamped", Boolean.class, "true", null));

				Match resourcesBlock = xmlXpathSafe(fileBlock, ".//resource", "Unable to find resource configuration node in XML for file " + exportFileName);
				Match csvBlock = xmlXpathSafe(fileBlock, ".//csv", "Unable to find CSV configuration node in XML for file " + exportFileName);
				// Optional, falling back to UTF-8 when the attribute is missing or empty.
				String exportEncoding = xmlAttrSafe(csvBlock, "encoding", null, "UTF-8", null);

				String viewName = xmlAttrSafe(resourcesBlock, "view", null, null, "Unable to get view protocol URI from configuration");
				String contextName = xmlAttrSafe(resourcesBlock, "context", null, null, "Unable to get context login from configuration");

				printInfo("Start handling " + exportFileName);
				IContext context = getWorkflowModule().getContextByLogin(contextName);
				// The output file is created before the view is resolved, so any later failure
				// still goes through the finally block that closes it.
				writer = new OutputStreamWriter(new FileOutputStream(buildNewFilePath(exportFolder, exportFileName, timeStamped)), exportEncoding);
				IView view = (IView) getWorkflowModule().getElementByProtocolURI(viewName);
				IProject project = ((View) view).getProject();
				// The view's own XML definition is fed back in to build a controller that runs as
				// the configured context.
				IViewController viewController = getWorkflowModule().getViewController(context, project, new ByteArrayInputStream(view.getXmlDefinition()));

				// start is the paging offset, count is the page size, and indexResCount totals the
				// resources seen.
				int indexResCount = 0;
				int start = 0;
				int count = 10;

				printInfo("View executed");

				// Only the first character of the delimiter attribute is used (";" by default).
				// Header names come from the same ".//column" selection that exportResource walks,
				// so the header order matches the value order.
				CSVFormat csvFormat = CSVFormat.DEFAULT.withDelimiter(xmlAttrSafe(csvBlock, "delimiter", null, ";", null).charAt(0))
						.withHeader(buildLineHeader(fileBlock.xpath(".//column").each()));
				CSVPrinter csvPrinter = new CSVPrinter(writer, csvFormat);

				Collection<IResource> resources = null;

				printInfo("Browsing resources");
				// Fetches pages until one comes back short. With 23 resources the pages hold 10,
				// 10 and 3, and the loop stops after the third. With exactly 20, a third, empty
				// page is fetched before the loop stops.
				do
				{
					viewController.setStart(start);
					viewController.setCount(count);
					resources = viewController.evaluate();
					for (IResource resource : resources)
					{
						exportResource(fileBlock, exportFileName, context, csvPrinter, resource, null);

						// When fieldtoupdate is set, every exported resource gets today's date
						// saved into that field. If the property is missing, only an error is
						// printed and that resource is left unstamped.
						String fieldToUpdate = resourcesBlock.attr("fieldtoupdate");
						if (!StringUtils.isEmpty(fieldToUpdate))
						{
							IProperty fld = resource.getDefinition().getProperty(fieldToUpdate);
							if (fld == null)
							{
								printError("Unable to save date in field " + fieldToUpdate + " : property not found");
								continue;
							}
							saveExportDate(resource, fieldToUpdate);
						}
					}

					start += count;
					// Counts top-level resources only; the extra records written for linked table
					// rows are not included.
					indexResCount += resources.size();

				}
				while (resources.size() >= count);

				printInfo(indexResCount + " resources exported ");
				printInfo("Final flush");
				csvPrinter.flush();
			}
			catch (ModuleException | IOException e)
			{
				printError(e.getClass() + " - " + e.getMessage());
				LOG.error(e);
				throw new SDKException(e);
			}
			finally
			{
				try
				{
					if (writer != null)
					{
						writer.close();
					}
				}
				catch (IOException e)
				{
					LOG.error(e);
				}
			}
		}
	}

	/**
	 * A null defaultValue makes the attribute mandatory: a missing or empty value prints
	 * errorMessage and throws SDKException. Otherwise a missing or empty value is replaced by the
	 * default, so "" with default ";" returns ";". When attributeClass is given, the value is only
	 * test-parsed; the caller still receives the raw string.
	 */
	protected String xmlAttrSafe(Match element, String attributeName, Class attributeClass, String defaultValue, String errorMessage)
	{
		String attrValue = element.attr(attributeName);
		boolean hasError = false;
		if (defaultValue == null)
		{
			// Mandatory attribute
			hasError = (attrValue == null || StringUtils.isEmpty(attrValue));
		}
		else
		{
			// Optional attribute : use default value in case of missing attribute
			if (attrValue == null || StringUtils.isEmpty(attrValue))
				attrValue = defaultValue;
		}

		if (!hasError && attributeClass != null)
		{
			try
			{
				// isAssignableFrom also holds when attributeClass is a supertype such as Object.
				// An Integer check on "abc" throws NumberFormatException, which sets hasError.
				if (attributeClass.isAssignableFrom(Boolean.class))
				{
					Boolean.parseBoolean(attrValue);
				}
				else if (attributeClass.isAssignableFrom(Integer.class))
				{
					Integer.parseInt(attrValue);
				}
			}
			catch (Exception e)
			{
				hasError = true;
			}
		}

		if (hasError)
		{
			printError(errorMessage);
			throw new SDKException(errorMessage);
		}

		return attrValue;
	}

	/**
	 * Writes one record holding every column. Plain columns are evaluated on the resource, and
	 * table columns on a linked row. On the top-level call the first linked row is kept for this
	 * record, and each remaining row gets a recursive call that prints its own record. Because
	 * this record is printed after the column loop, rows L2 and L3 are written before the record
	 * carrying L1. Recursive calls receive a non-null row, so they never recurse further.
	 */
	@SuppressWarnings("unchecked")
	private ILinkedResource exportResource(Match fileBlock, String exportFileName, IContext context, CSVPrinter csvPrinter, IResource resource, ILinkedResource currentLinkedResource)
			throws IOException
	{

		ArrayList<String> arrayLine = new ArrayList<String>();

		if (currentLinkedResource == null)
			printInfo("Export " + resource.getName());

		printInfo("Browse columns");
		for (Match columnBlock : fileBlock.xpath(".//column").each())
		{
			String columnName = xmlAttrSafe(columnBlock, "name", null, null, "Unable to get column name in configuration of file " + exportFileName);
			String tableResourceDefinitionName = columnBlock.attr("tableresourcedefinition");

			Formula formula = new Formula(FormulaFunctionHelper
					.getSystemFormula(xmlAttrSafe(columnBlock, "formula", null, null, "Unable to get formula from column " + columnName), context.getLanguage()));

			// Value returned by the formula
			Object res = null;

			if (StringUtils.isEmpty(tableResourceDefinitionName))
			{
				res = evaluateFormula(fileBlock, context, resource, columnName, formula);
			}
			else
			{
				// Normal formula if it is on a first line without a stored resource line
				ArrayList<ILinkedResource> linkedResources = new ArrayList<ILinkedResource>();

				if (currentLinkedResource == null)
				{
					// The linked rows are copied into a mutable list so the first row, which
					// belongs to this record, can be removed before the rest are recursed on.
					linkedResources = new ArrayList<ILinkedResource>(resource.getLinkedResources(tableResourceDefinitionName));
					if (linkedResources != null && !linkedResources.isEmpty())
					{
						currentLinkedResource = linkedResources.iterator().next();
						linkedResources.remove(0);
					}
				}

				if (currentLinkedResource != null)
				{
					// If the feature of this line is corresponding to the formula
					if (currentLinkedResource.getDefinition().equals(resource.getDefinition().getProperty(tableResourceDefinitionName).getForeignResourceDefinition()))
					{
						res = evaluateFormula(fileBlock, context, currentLinkedResource, columnName, formula);
					}
					else
					{
						printError("You can't export data from multiple dynamic tables.");
						res = "";
					}
				}

				for (ILinkedResource linkedResource : linkedResources)
				{
					exportResource(fileBlock, exportFileName, context, csvPrinter, resource, linkedResource);
				}
			}

			// evaluateFormula always returns a String; res stays null only when the resource has
			// no linked rows.
			arrayLine.add((String) res);
		}

		// One record per call, with as many values as there are header names.
		csvPrinter.printRecord(arrayLine);

		return currentLinkedResource;
	}

	/**
	 * Runs the formula as the context's user against the given resource or linked row. A null
	 * result becomes "", and a collection is joined by formatCollectionToString. Any other
	 * non-String is converted with toString after an error is printed, so an Integer 5 yields "5".
	 */
	private Object evaluateFormula(Match fileBlock, IContext context, IResource resource, String columnName, Formula formula)
	{
		Object res;
		FormulaResource formulaResource = new FormulaResource(new ResourceFormulaContext(context.getUser(), resource));
		res = formula.execute(formulaResource);

		if (res == null)
			res = "";
		if (res instanceof Collection<?>)
		{
			res = formatCollectionToString(resource, fileBlock, columnName, (Collection<?>) res);
		}
		if (!(res instanceof String))
		{
			printError("Error on column " + columnName + " : formula result in not a String");
			res = res.toString();
		}
		return res;
	}

	/**
	 * Joins the items with "|", turning null items into "". An attachment is replaced by the
	 * normalized name resource_column_attachment, and its content is copied into the export
	 * folder, which is read again from the file block. The name goes into the CSV even when the
	 * copy fails.
	 */
	private String formatCollectionToString(IResource resource, Match fileBlock, String columnName, Collection<?> collection)
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Object oneObject : collection)
		{
			if (oneObject == null)
			{
				oneObject = "";
			}
			if (oneObject instanceof IAttachment)
			{
				IAttachment attachment = (IAttachment) oneObject;
				oneObject = FilenameUtils.normalize(resource.getName() + "_" + columnName + "_" + attachment.getName());

				String exportFolder = xmlAttrSafe(fileBlock, "exportfolder", null, null, "Unable to get export folder path from configuration");
				FileOutputStream attachmentStream = null;
				try
				{
					File attachmentFile = new File(exportFolder + "/" + oneObject);
					String folderPath = new File(exportFolder).getCanonicalPath();
					// The trailing separator keeps sibling folders out. With folder /data/exp, the
					// path /data/exp2/x would pass a plain prefix test against "/data/exp" but
					// fails against "/data/exp/".
					if (!attachmentFile.getCanonicalPath().startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator))
					{
						throw new IOException("Attachment path is outside of the export folder : " + oneObject);
					}
					// An existing file with the same name is kept and not overwritten.
					if (!attachmentFile.exists())
					{
						attachmentStream = new FileOutputStream(attachmentFile);
						try (InputStream attachmentInput = attachment.getInputStream())
						{
							IOUtils.copy(attachmentInput, attachmentStream);
						}
					}
				}
				catch (IOException e)
				{
					LOG.error(e);
					printError("Unable to export attachment for column " + columnName + " : " + attachment.getName());
				}
				finally
				{
					try
					{
						attachmentStream.close();
					}
					catch (Exception e)
					{
						LOG.error(e);
					}
				}
			}

			if (!(oneObject instanceof String))
			{
				printError("Error on column " + columnName + " : formula result in not a String");
				oneObject = oneObject.toString();
			}
			sb.append(oneObject);
			// i suppresses the delimiter after the last item: with three items, delimiters follow
			// only the first and second.
			i++;
			if (i < collection.size())
			{
				sb.append(MULTIPLE_VALUES_DELIMITER);
			}
		}
		return sb.toString();
	}

	/**
	 * Save date into the resource
	 * 
	 * @param resource
	 * @param field
	 */
	private void saveExportDate(IResource resource, String field)
	{

		// The save runs under the sysadmin context rather than the export context. The finally
		// block finds an active transaction only when setValue or save threw before the commit,
		// and it rolls that transaction back.
		try
		{
			// Begin transaction
			getWorkflowModule().beginTransaction();

			// Save properties
			resource.setValue(field, new Date());

			// Save resource
			resource.save(getWorkflowModule().getSysadminContext());

			// Commit transaction
			getWorkflowModule().commitTransaction();
		}
		finally
		{
			// Rollback if needed
			if (getWorkflowModule().isTransactionActive())
			{
				getWorkflowModule().rollbackTransaction();
			}
		}
	}

	/**
	 * Create the first line of the CSV file (with the headers names)
	 * 
	 * @param columns
	 * @return array of headers names
	 */
	private String[] buildLineHeader(List<Match> columns)
	{
		// A null column list yields an empty header. Otherwise every column must carry a name, or
		// SDKException is thrown.
		if (columns == null)
			return new String[] {};

		ArrayList<String> header = new ArrayList<String>();
		for (Match column : columns)
		{
			header.add(xmlAttrSafe(column, "name", null, null, "Unable to get column name"));
		}
		return header.toArray(new String[header.size()]);
	}

	/**
	 * Xpath selection
	 * 
	 * @param configuration
	 * @param xpath
	 * @param errorMessage
	 * @return the selected nodes
	 */
	protected Match xmlXpathSafe(Match configuration, String xpath, String errorMessage)
	{
		Match match = configuration.xpath(xpath);
		if (match == null)
		{
			printError(errorMessage);
			throw new SDKException(errorMessage);
		}
		return match;
	}

	/**
	 * Build the export file path, creating the folder if needed and adding a timestamp when requested
	 * 
	 * @param exportFilePath
	 * @param fileName
	 * @param timeStamped
	 * @return absolute path of the export file
	 */
	protected String buildNewFilePath(String exportFilePath, String fileName, boolean timeStamped)
	{
		// The folder is created when it is missing. With timestamping, "export.csv" becomes
		// "export_yyyyMMdd-HHmmss.csv" filled with the current time.
		File exportFolder = new File(exportFilePath);
		if (!exportFolder.exists())
		{
			exportFolder.mkdirs();
		}

		String targetFilePathWithName = fileName;

		if (timeStamped)
		{
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
			targetFilePathWithName = FilenameUtils.removeExtension(fileName) + "_" + df.format(date) + "." + FilenameUtils.getExtension(fileName);
		}

		// The folder is made absolute and joined to the file name with a forward slash.
		return exportFolder.getAbsolutePath() + "/" + targetFilePathWithName;
	}
}
