/*
 * Exports a view's resources to .xlsx through ExcelWriter, configured by child elements of the
 * custom configuration. It resolves the project and view, chooses the exported properties with
 * getProperties, and builds a sysadmin view controller. It then pages through the results ten at a
 * time. It writes either all resources into one workbook or one workbook per resource, named from
 * an evaluated expression plus a timestamp. Module, IO and writer errors are logged and end the
 * run without rethrowing, and the view-definition stream is closed in the finally block.
 */
package com.jallera.kit.agents;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.view.domain.StorageResourceDefinitionView;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.jallera.engineering.imports.exports.api.exception.ExportWriterException;
import com.jallera.kit.agents.base.ExtendedAgent;
import com.jallera.kit.io.ExcelWriter;
import com.jallera.kit.utils.comparator.IPropertyComparator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExportResourceToExcelAgent extends ExtendedAgent
{

	@Override
	protected void execute()
	{
		// Of these elements, only headers-left and fields-to-export are treated as optional below;
		// the others are read directly with getTextContent.
		Element elt = getCustomConfiguration();

		Node projectURINode = XMLUtils.selectChildNode(elt, "project-uri");
		Node viewURINode = XMLUtils.selectChildNode(elt, "view-uri");
		Node outputFolderNode = XMLUtils.selectChildNode(elt, "output-folder");
		Node outputFilenameNode = XMLUtils.selectChildNode(elt, "output-filename");
		Node languageNode = XMLUtils.selectChildNode(elt, "language");
		Node headerLeftNode = XMLUtils.selectChildNode(elt, "headers-left");
		Node separatedFilesNode = XMLUtils.selectChildNode(elt, "separated-files");
		Node fieldToExportNode = XMLUtils.selectChildNode(elt, "fields-to-export");

		ByteArrayInputStream inputStream = null;
		try
		{
			IProject project = (IProject) getProjectModule().getElementByProtocolURI(projectURINode.getTextContent());
			// Validate.notNull throws IllegalArgumentException, which the catch below does not
			// list, so a failed check propagates out of execute.
			Validate.notNull(project, "Project not found for configuration key project-uri");

			IView view = (IView) getWorkflowModule().getElementByProtocolURI(viewURINode.getTextContent());
			Validate.notNull(view, "View not found for configuration key view-uri");

			String outputFolder = outputFolderNode.getTextContent();
			Validate.notNull(outputFolder, "output-path");
			// Creates the folder when it is missing, or throws IOException, which the catch below
			// handles.
			validateOutputFolder(outputFolder);

			String outputFileNameWithoutExtension = outputFilenameNode.getTextContent();
			Validate.notNull(outputFileNameWithoutExtension, "output-filename");

			String language = languageNode.getTextContent();
			Validate.notNull(language, "language");

			String separatedFilesString = separatedFilesNode.getTextContent();
			Validate.notNull(separatedFilesString, "separated-files");

			// Defaults to false when headers-left is absent.
			Boolean headersLeft = headerLeftNode == null ? false : Boolean.parseBoolean(headerLeftNode.getTextContent());
			Boolean separatedFiles = Boolean.parseBoolean(separatedFilesString);

			List<IProperty> properties = getProperties(fieldToExportNode, view);

			inputStream = new ByteArrayInputStream(view.getXmlDefinition());
			IViewController controller = getWorkflowModule().getViewController(getWorkflowModule().getSysadminContext(), project, inputStream);

			printInfo("Start exporting resources to " + outputFolder);

			if (separatedFiles)
			{
				int resourcesExportedTotalCount = 0;
				int start = 0;
				int count = 10;
				Collection<IResource> resources;
				// The pattern avoids colons so the timestamp can sit inside a file name, and SS
				// adds sub-second digits after the seconds.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss_SS");
				do
				{
					controller.setStart(start);
					controller.setCount(count);
					resources = controller.evaluate();
					for (IResource res : resources)
					{
						// The configured name is passed through evaluateExpressions with this
						// resource, the sysadmin context and the configured language, so each
						// workbook name can differ per resource.
						String outputFileName = evaluateExpressions(outputFileNameWithoutExtension, getWorkflowModule().getSysadminContext(), res, language);
						// Each resource gets its own stream and writer, both closed by
						// try-with-resources right after its single line is added.
						try (FileOutputStream outStream = new FileOutputStream(new File(new File(outputFolder), outputFileName + df.format(new Date()) + ".xlsx"));
								ExcelWriter excelWriter = new ExcelWriter(outputFolder, outStream, properties, headersLeft))
						{
							excelWriter.addLine(res);
						}
					}
					start += count;
					resourcesExportedTotalCount += resources.size();

				}
				while (resources.size() >= count);

				printInfo(resourcesExportedTotalCount + " resources exported to " + outputFolder);
			}
			else
			{
				int resourcesExportedTotalCount = 0;
				int start = 0;
				int count = 10;

				// This name carries no timestamp, so another run with the same configuration
				// replaces the previous workbook.
				try (FileOutputStream outStream = new FileOutputStream(new File(new File(outputFolder), outputFileNameWithoutExtension + ".xlsx"));
						ExcelWriter excelWriter = new ExcelWriter(outputFolder, outStream, properties, headersLeft))
				{
					Collection<IResource> resources = null;
					do
					{
						controller.setStart(start);
						controller.setCount(count);
						resources = controller.evaluate();
						for (IResource res : resources)
						{
							excelWriter.addLine(res);
						}
						start += count;
						resourcesExportedTotalCount += resources.size();
					}
					while (resources.size() >= count);
				}

				printInfo("Exporting " + resourcesExportedTotalCount + " resources to " + outputFolder + " done");
			}
		}
		catch (ModuleException | IOException | ExportWriterException e)
		{
			printError(e.getClass() + " - " + e.getMessage());
			LOGGER.error("Error in ExportResourceToExcelAgent.execute method : " + e.getClass() + " - " + e.getMessage(), e);
			return;
		}
		finally
		{
			StreamUtils.CloseSafe(inputStream);
		}
	}

	/**
	 * Creates a missing folder with mkdirs and throws IOException when creation fails; otherwise
	 * it returns true.
	 */
	private boolean validateOutputFolder(String outputFolder) throws IOException
	{
		File folder = new File(outputFolder);
		if (!folder.exists())
		{
			if (!folder.mkdirs())
			{
				printError("Failed to create folder : " + folder.getAbsolutePath());
				throw new IOException("Failed to create folder : " + folder.getAbsolutePath());
			}
			else
			{
				printInfo("Creating folder : " + folder.getAbsolutePath());
			}
		}
		return true;
	}

	/**
	 * For a workflow-container view, gathers the properties of every workflow's resource
	 * definition in the container, filtered by the fieldname elements when present. For a
	 * storage-definition view, takes all properties of its definition, or the named ones looked up
	 * directly. Any other view type yields an empty list. The HashSet drops duplicates by
	 * IProperty equality.
	 */
	private List<IProperty> getProperties(Node fieldToExportNode, IView view) throws WorkflowModuleException
	{
		Set<IProperty> properties = new HashSet<>();
		List<IProperty> sortedProperties = new ArrayList<>();

		Object nativeObject = view.getNativeObject();
		if (nativeObject instanceof WorkflowContainerView)
		{
			if (fieldToExportNode == null)
			{
				Collection<IWorkflow> workflows = getWorkflowModule().getWorkflows(getWorkflowModule().getSysadminContext(), ((WorkflowContainerView) view.getNativeObject()).getWorkflowContainer());
				for (IWorkflow workflow : workflows)
				{
					IResourceDefinition resourceDefinition = getWorkflowModule().getResourceDefinition(getWorkflowModule().getSysadminContext(), workflow.getCatalog(), workflow.getName());
					properties.addAll(resourceDefinition.getProperties());
				}
			}
			else
			{
				Collection<IWorkflow> workflows = getWorkflowModule().getWorkflows(getWorkflowModule().getSysadminContext(), ((WorkflowContainerView) view.getNativeObject()).getWorkflowContainer());

				Set<IProperty> allProperties = new HashSet<>();
				List<Node> fieldnames = XMLUtils.selectNodes(fieldToExportNode, "fieldname");
				for (IWorkflow workflow : workflows)
				{
					IResourceDefinition resourceDefinition = getWorkflowModule().getResourceDefinition(getWorkflowModule().getSysadminContext(), workflow.getCatalog(), workflow.getName());
					allProperties.addAll(resourceDefinition.getProperties());
				}

				// A property is kept when its name equals the text of any fieldname element, so a
				// name shared by several workflows can match more than one property.
				for (IProperty property : allProperties)
				{
					for (Node fieldName : fieldnames)
					{
						if (fieldName.getTextContent().equals(property.getName()))
						{
							properties.add(property);
						}
					}
				}
			}
		}
		else if (nativeObject instanceof StorageResourceDefinitionView)
		{
			if (fieldToExportNode == null)
			{
				properties.addAll(((StorageResourceDefinitionView) nativeObject).getResourceDefinition().getProperties());
			}
			else
			{
				List<Node> fieldnames = XMLUtils.selectNodes(fieldToExportNode, "fieldname");
				IResourceDefinition resourceDefinition = ((StorageResourceDefinitionView) nativeObject).getResourceDefinition();
				for (Node fieldName : fieldnames)
				{
					properties.add(resourceDefinition.getProperty(fieldName.getTextContent()));
				}

			}

		}
		sortedProperties.addAll(properties);
		// The column order comes from IPropertyComparator, not from the order of the fieldname
		// elements.
		Collections.sort(sortedProperties, new IPropertyComparator());
		return sortedProperties;
	}

}
