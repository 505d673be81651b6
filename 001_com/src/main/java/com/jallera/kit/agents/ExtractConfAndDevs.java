/*
 * Exports the server configuration, every agent and, for each project named in the agent
 * configuration, that project's catalogs, resource definitions, workflow containers, workflows,
 * tasks, actions, forms and views into a tree of text files under one output folder. execute reads
 * three configuration children, writes server.txt and an agents folder, then for each project
 * wipes and rebuilds its folder and walks process catalogs (dynamic tables, then workflow
 * containers and their workflows) and after them storage catalogs. Each write method builds a
 * header block in a StringBuffer, appends configuration, script or XML text, encodes the buffer as
 * ISO-8859-1 and overwrites one file. writeForm appends form XML into the caller's buffer and
 * leaves the writing to that caller. A parent folder must exist before any child file is written,
 * which is why folder creation always precedes the write calls.
 */
package com.jallera.kit.agents;

import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.agent.base.BaseAgent;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IAgent;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.utils.HTMLUtils;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.form.domain.MailTemplateForm;
import com.galtefen.vdp.form.domain.WorkflowForm;
import com.galtefen.vdp.form.domain.WorkflowSubForm;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.resource.domain.TableResourceDefinition;
import com.galtefen.vdp.view.domain.ResourceDefinitionView;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This agent allows you to extract the configuration and developments of all server structures
 */
public class ExtractConfAndDevs extends BaseAgent {

	/**
	 * Used only to record view-listing failures in writeCatalog and writeWorkflowContainer; every
	 * other failure propagates.
	 */
	private static final Logger LOG = Logger.getLogger(ExtractConfAndDevs.class);

	/**
	 * CRLF separator used in every file written here, whatever the platform; writeView and
	 * writeForm turn "<br />" into a bare "\n", so those files can mix both line endings.
	 */
	private static final String NEW_LINE = "\r\n";

	/**
	 * Entry point of the agent. Any exception, checked or not, is wrapped in an SDKException at
	 * the end, so one failing project or element aborts the rest of the export while files already
	 * written stay on disk.
	 */
	@Override
	protected void execute() {
		try {
			Element configurationElement = getConfiguration();

			// — PARAMETRES -------------------------------------------------------------------------------------

			// chemin du working directory
			Node outputFolderNode = XMLUtils.selectChildNode(configurationElement, "output-folder");
			// Used as given; a relative path resolves against the JVM working directory, not
			// against any server folder.
			String outputFolder = outputFolderNode.getTextContent();

			// nom de l'organisation
			Node organizationNode = XMLUtils.selectChildNode(configurationElement, "organization");
			String organizationName = organizationNode.getTextContent();

			// nom des projets
			Node projectsNode = XMLUtils.selectChildNode(configurationElement, "projects");
			// Semicolon-separated list: "A;B" yields the projects "A" and "B". String.split drops
			// trailing empty pieces, so "A;B;" still gives two names, but "A;;B" passes an empty
			// name to getProject.
			String projectsNames = projectsNode.getTextContent();

			// ------------------------------------------------------------------------------------------------------

			IOrganization organization = getDirectoryModule().getOrganization(getWorkflowModule().getSysadminContext(), organizationName);

			// -------------------------------------- ROOT -----------------------------------------------------

			File serverFolder = new File(outputFolder);
			// The mkdirs result is not checked; if the folder cannot be created, the first
			// FileOutputStream under it throws instead.
			if (!serverFolder.exists()) {
				serverFolder.mkdirs();
			}

			// --------------------------------------- SERVER -----------------------------------------------------

			writeServer(serverFolder);

			// -------------------------------------- AGENT -----------------------------------------------------

			writeAgents(serverFolder);

			// --------------------------------------------------------------------------------------------------

			List<String> projectsName = Arrays.asList(projectsNames.split(";"));

			// Projects are exported in list order; an exception in one stops every later project.
			for (String projectName : projectsName) {
				// The project is looked up inside the organization named in the configuration,
				// with the sysadmin context.
				IProject project = getProjectModule().getProject(getWorkflowModule().getSysadminContext(), projectName, organization);

				// ---------------------------------- PROJET ------------------------------------------------------------

				File projectFolder = new File(serverFolder.getAbsolutePath(), project.getName());

				// The whole project folder is deleted so files of removed elements from an earlier
				// run do not linger; server.txt and the agents folder are not cleared, only
				// overwritten file by file.
				if (projectFolder.exists()) {
					FileUtils.deleteDirectory(projectFolder);
				}

				// After the deletion above the folder is always missing here, so this recreates it
				// on every run.
				if (!projectFolder.exists()) {
					projectFolder.mkdirs();
				}

				// Writes the project header file at the root of its folder, next to the catalog
				// folders created below.
				writeProject(projectFolder, project);

				// ---------------------------------- ZONES ------------------------------------------------------------

				Collection<? extends ICatalog> processCatalogs = getWorkflowModule().getCatalogs(getWorkflowModule().getSysadminContext(), project);
				// Each catalog gets a folder named after its system name; writeCatalog also
				// exports that catalog's views into a views subfolder.
				for (ICatalog catalog : processCatalogs) {

					File catalogFolder = new File(projectFolder.getAbsolutePath(), catalog.getName());

					if (!catalogFolder.exists()) {
						catalogFolder.mkdirs();
					}

					writeCatalog(catalogFolder, catalog);

					// --------------------------------------------- RESOURCE DEFINITION ----------------------------------------------------------

					List<ResourceDefinition> tableResourceDefinitionList = (List<ResourceDefinition>) (List) VDPManagers.getResourceManager()
							.getResourceDefinitionsByInternal((Catalog) catalog, true);
					// Each table definition goes to dynamicTables/<name>; the dynamicTables folder
					// appears only when the catalog has at least one such definition. The raw List
					// cast above only retypes the manager's result.
					for (ResourceDefinition tableResourceDefinition : tableResourceDefinitionList) {

						File dynamicTables = new File(catalogFolder.getAbsolutePath(), "dynamicTables");

						if (!dynamicTables.exists()) {
							dynamicTables.mkdirs();
						}

						File resourceDefinitionFolder = new File(dynamicTables.getAbsolutePath(), tableResourceDefinition.getName());

						if (!resourceDefinitionFolder.exists()) {
							resourceDefinitionFolder.mkdirs();
						}

						// For table and storage definitions this also writes the form and the
						// definition's views into the same folder.
						writeResourceDefinition(resourceDefinitionFolder, tableResourceDefinition);
					}
					// --------------------------------------------- WORKFLOW CONTAINER ----------------------------------------------------------

					Collection<? extends IWorkflowContainer> workflowContainers = getWorkflowModule().getWorkflowContainers(
							getWorkflowModule().getSysadminContext(), catalog);
					// Container folders sit beside the catalog file and the dynamicTables folder,
					// named after the container.
					for (IWorkflowContainer workflowContainer : workflowContainers) {
						File workflowContainerFolder = new File(catalogFolder.getAbsolutePath(), workflowContainer.getName());

						if (!workflowContainerFolder.exists()) {
							workflowContainerFolder.mkdirs();
						}

						writeWorkflowContainer(workflowContainerFolder, workflowContainer);

						// --------------------------------------------- WORKFLOW ----------------------------------------------------------

						Collection<? extends IWorkflow> workflows = getWorkflowModule().getWorkflows(getWorkflowModule().getSysadminContext(),
								workflowContainer);
						for (IWorkflow workflow : workflows) {

							File workflowFolder = new File(workflowContainerFolder.getAbsolutePath(), workflow.getName());

							if (!workflowFolder.exists()) {
								workflowFolder.mkdirs();
							}

							// The data definition is looked up in the catalog by the workflow's
							// own name, so the workflow and its definition share one folder; a
							// null result makes writeResourceDefinition throw a
							// NullPointerException, which aborts the export.
							IResourceDefinition resourceDefinition = getWorkflowModule().getResourceDefinition(getWorkflowModule().getSysadminContext(),
									catalog, workflow.getName());
							writeWorkflowAndDefinition(workflowFolder, workflow, resourceDefinition);
						}
					}

				}

				// ---------------------------------------------- STORAGE CATALOG ----------------------------------------------------

				// 4 : storage catalog type
				Collection<? extends ICatalog> storageCatalogs = getWorkflowModule().getCatalogs(getWorkflowModule().getContextByLogin("sysadmin"),
						4, project);
				// Storage catalogs use a context obtained by login rather than getSysadminContext.
				// They are written into the same project folder, so a storage catalog whose name
				// matches a process catalog reuses that folder.
				for (ICatalog catalog : storageCatalogs) {

					File catalogFolder = new File(projectFolder.getAbsolutePath(), catalog.getName());

					if (!catalogFolder.exists()) {
						catalogFolder.mkdirs();
					}

					// Writes the catalog header file and its views, the same way as for process
					// catalogs.
					writeCatalog(catalogFolder, catalog);

					// --------------------------------------------- RESOURCE DEFINITION ----------------------------------------------------------

					Collection<? extends IResourceDefinition> storageTableResourceDefinition = getWorkflowModule().getResourceDefinitions(
							getWorkflowModule().getContextByLogin("sysadmin"), catalog);
					// Storage definitions are written directly under the catalog folder, with no
					// dynamicTables level.
					for (IResourceDefinition resourceDefinition : storageTableResourceDefinition) {

						File resourceDefinitionFolder = new File(catalogFolder.getAbsolutePath(), resourceDefinition.getName());

						if (!resourceDefinitionFolder.exists()) {
							resourceDefinitionFolder.mkdirs();
						}

						writeResourceDefinition(resourceDefinitionFolder, resourceDefinition);
					}
				}
			}
		} catch (Exception e) {
			// Wraps any failure so the agent framework receives a single exception type.
			throw new SDKException(e);
		}
	}

	/**************************************************************************
	 * FILE ECRITURE
	 **************************************************************************/

	/**
	 * Ecriture du fichier server
	 * 
	 * @param folder
	 * @throws IOException
	 */
	private void writeServer(File folder) throws IOException {
		// The fixed name means each run overwrites the previous server.txt.
		File file = new File(folder.getAbsolutePath(), "server.txt");

		StringBuffer buffer = new StringBuffer();

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + "Server" + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		// Reads the raw user data of the server configuration; the configuration lookup is
		// dereferenced directly, so it must return an object.
		byte[] bytes = VDocManagers.getConfigurationManager().getConfigurationByName(Configuration.SERVER_CONFIGURATION).getUserData();
		if (bytes != null) {
			buffer.append("// Configuration" + NEW_LINE);
			buffer.append(NEW_LINE);
			// Decoded as UTF-8 but encoded back as ISO-8859-1 below; String.getBytes replaces
			// characters outside Latin-1 with '?', so such characters are lost in the file.
			buffer.append(new String(bytes, "UTF-8"));
			buffer.append(NEW_LINE);
		}

		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		// try-with-resources closes the stream even when the write throws; the same pattern ends
		// every write method here.
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}
	}

	/**
	 * Ecriture du fichier agent
	 * 
	 * @param folder
	 * @throws IOException
	 */
	private void writeAgents(File folder) throws IOException {
		// Same result as new File(folder, "agents"); all agent files go into this one folder.
		File agentsFolder = new File(folder + File.separator + "agents");
		if (!agentsFolder.exists()) {
			agentsFolder.mkdirs();
		}

		// Copying into a HashSet drops entries that IAgent equality treats as duplicates;
		// iteration order, and so file write order, is unspecified.
		Set<IAgent> agents = new HashSet<>();
		agents.addAll(VDocManagers.getAgentManager().getAgents());

		for (IAgent agent : agents) {
			// The agent name alone forms the file name, so two agents sharing a name leave only
			// the last one written.
			File file = new File(agentsFolder.getAbsolutePath(), agent.getName() + ".txt");

			StringBuffer buffer = new StringBuffer();

			buffer.append("/**" + NEW_LINE);
			buffer.append(" * " + "Agent name : " + agent.getName() + NEW_LINE);
			// Label and configuration need the concrete Agent class; an IAgent of another class
			// would raise ClassCastException here.
			buffer.append(" * " + "Agent label : " + ((Agent) agent).getLabel() + NEW_LINE);
			buffer.append(" * " + "Agent classe name : " + agent.getClassName() + NEW_LINE);
			buffer.append(" */" + NEW_LINE);
			buffer.append(NEW_LINE);

			Element configuration = ((Agent) agent).getCurrentConfiguration();
			// The "// Configuration" heading is written even when there is no configuration,
			// unlike the server, project and catalog files, which omit it.
			buffer.append("// Configuration" + NEW_LINE);
			if (configuration != null) {
				buffer.append(NEW_LINE);
				// The configuration element is serialised back to XML text with DomWriter before
				// being appended.
				buffer.append(DomWriter.stdWriteToString(configuration, true));
				buffer.append(NEW_LINE);
			}

			byte[] data = buffer.toString().getBytes("ISO-8859-1");
			try (FileOutputStream output = new FileOutputStream(file)) {
				output.write(data);
			}
		}
	}

	/**
	 * Ecriture du fichier project
	 * 
	 * @param folder
	 * @param project
	 * @throws IOException
	 */
	private void writeProject(File folder, IProject project) throws IOException {
		// The file name is the uppercased runtime class name, " - " and the system name: a project
		// "Sales" whose class is named Foo gives "FOO - Sales.txt".
		File file = new File(folder.getAbsolutePath(), project.getClass().getSimpleName().toUpperCase() + " - " + project.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();

		buffer.append("/**" + NEW_LINE);
		// Header lines record the label, the system name and both the short and long protocol
		// URIs.
		buffer.append(" * " + project.getClass().getSimpleName().toUpperCase() + " : " + project.getLabel() + NEW_LINE);
		buffer.append(" * " + "System name       : " + project.getName() + NEW_LINE);
		buffer.append(" * " + "Short protocolUri : " + project.getProtocolURI() + NEW_LINE);
		buffer.append(" * " + "Long protocolUri  : " + project.getProtocolURI(true) + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		// User configuration needs the concrete Project class; the section is left out when no
		// bytes are stored.
		byte[] bytes = ((Project) project).getUserConfiguration();
		if (bytes != null) {
			buffer.append("// Configuration" + NEW_LINE);
			buffer.append(NEW_LINE);
			buffer.append(new String(bytes, "UTF-8"));
			buffer.append(NEW_LINE);
		}

		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}
	}

	/**
	 * Ecriture du fichier catalog
	 * 
	 * @param folder
	 * @param catalog
	 * @throws IOException
	 */
	private void writeCatalog(File folder, ICatalog catalog) throws IOException {
		// Same naming rule as the project file, taken from the catalog's runtime class and name.
		File file = new File(folder.getAbsolutePath(), catalog.getClass().getSimpleName().toUpperCase() + " - " + catalog.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + catalog.getClass().getSimpleName().toUpperCase() + " : " + catalog.getLabel() + NEW_LINE);
		buffer.append(" * " + "System name       : " + catalog.getName() + NEW_LINE);
		buffer.append(" * " + "Short protocolUri : " + catalog.getProtocolURI() + NEW_LINE);
		buffer.append(" * " + "Long protocolUri  : " + catalog.getProtocolURI(true) + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		// Needs the concrete Catalog class; catalogs of another class would raise
		// ClassCastException.
		byte[] bytes = ((Catalog) catalog).getUserConfiguration();
		if (bytes != null) {
			buffer.append("// Configuration" + NEW_LINE);
			buffer.append(NEW_LINE);
			buffer.append(new String(bytes, "UTF-8"));
			buffer.append(NEW_LINE);
		}

		// The catalog file is written before its views, so it exists even when listing views
		// fails.
		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}

		// VIEWS

		try {
			// A WorkflowModuleException while listing or writing views is only logged, leaving the
			// catalog file in place; an IOException still propagates to execute.
			Collection<? extends IView> views = getWorkflowModule().getViews(getWorkflowModule().getSysadminContext(), catalog);
			for (IView view : views) {
				// The views folder is created only when at least one view exists.
				File viewsFolder = new File(folder.getAbsolutePath(), "views");
				if (!viewsFolder.exists()) {
					viewsFolder.mkdirs();
				}
				writeView(viewsFolder, view);
			}
		} catch (WorkflowModuleException e) {
			LOG.error(e);
		}

	}

	/**
	 * Ecriture du fichier workflow-container
	 * 
	 * @param folder
	 * @param workflowContainer
	 * @throws IOException
	 */
	private void writeWorkflowContainer(File folder, IWorkflowContainer workflowContainer) throws IOException {
		// Workflow containers get only the header block; no configuration section is written.
		File file = new File(folder.getAbsolutePath(), workflowContainer.getClass().getSimpleName().toUpperCase() + " - " + workflowContainer.getName()
				+ ".txt");

		StringBuffer buffer = new StringBuffer();

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + workflowContainer.getClass().getSimpleName().toUpperCase() + " : " + workflowContainer.getLabel() + NEW_LINE);
		buffer.append(" * " + "System name       : " + workflowContainer.getName() + NEW_LINE);
		buffer.append(" * " + "Short protocolUri : " + workflowContainer.getProtocolURI() + NEW_LINE);
		buffer.append(" * " + "Long protocolUri  : " + workflowContainer.getProtocolURI(true) + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		// Written before the views, as in writeCatalog.
		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}

		// VIEWS

		try {
			// View failures are logged and skipped, as for catalogs.
			Collection<? extends IView> views = getWorkflowModule().getViews(getWorkflowModule().getSysadminContext(), workflowContainer);
			for (IView view : views) {
				File viewsFolder = new File(folder.getAbsolutePath(), "views");
				if (!viewsFolder.exists()) {
					viewsFolder.mkdirs();
				}
				writeView(viewsFolder, view);
			}
		} catch (WorkflowModuleException e) {
			LOG.error(e);
		}
	}

	/**
	 * Ecriture du fichier view
	 * 
	 * @param folder
	 * @param view
	 * @throws IOException
	 */
	private void writeView(File folder, IView view) throws IOException {
		// Views from catalogs, containers and resource definitions all use this naming, so two
		// views with the same class and name in one views folder overwrite each other.
		File file = new File(folder.getAbsolutePath(), view.getClass().getSimpleName().toUpperCase() + " - " + view.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + view.getClass().getSimpleName().toUpperCase() + " : " + view.getLabel() + NEW_LINE);
		buffer.append(" * " + "System name       : " + view.getName() + NEW_LINE);
		buffer.append(" * " + "Short protocolUri : " + view.getProtocolURI() + NEW_LINE);
		buffer.append(" * " + "Long protocolUri  : " + view.getProtocolURI(true) + NEW_LINE);
		// Unlike the other writers, no blank line follows the header unless a definition section
		// is appended.
		buffer.append(" */" + NEW_LINE);

		byte[] bytes = view.getXmlDefinition();
		if (bytes != null) {
			buffer.append(NEW_LINE);
			buffer.append("// Definition" + NEW_LINE);
			buffer.append(NEW_LINE);
			// The stored definition is HTML-encoded; it is decoded and each "<br />" turned into a
			// newline so the XML reads as plain text.
			String xmlDefinition = HTMLUtils.decodeHTMLString(new String(bytes, "UTF-8"));
			xmlDefinition = StringUtils.replaceAll(xmlDefinition, "<br />", "\n");
			buffer.append(xmlDefinition);
		}

		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}
	}

	/**
	 * Ecriture du fichier workflow and resource definition
	 * 
	 * @param folder
	 * @param workflow
	 * @param resourceDefinition
	 * @throws IOException
	 * @throws WorkflowModuleException
	 */
	private void writeWorkflowAndDefinition(File folder, IWorkflow workflow, IResourceDefinition resourceDefinition) throws IOException,
			WorkflowModuleException {

		// ------------------ RESOURCE DEFINITION ---------------

		writeResourceDefinition(folder, resourceDefinition);

		// ------------------- WORKFLOW ------------------

		writeWorkflow(folder, workflow);

	}

	/**
	 * Ecriture du fichier Resource Definition
	 * 
	 * @param folder
	 * @param resourceDefinition
	 * @throws IOException
	 */
	private void writeResourceDefinition(File folder, IResourceDefinition resourceDefinition) throws IOException {
		// A null resourceDefinition throws a NullPointerException here, before any file is
		// created.
		File file = new File(folder.getAbsolutePath(), resourceDefinition.getClass().getSimpleName().toUpperCase() + " - "
				+ resourceDefinition.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();
		// Label, subscriptions, script and extension class are read from the concrete
		// ResourceDefinition class.
		ResourceDefinition rd = (ResourceDefinition) resourceDefinition;

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + resourceDefinition.getClass().getSimpleName().toUpperCase() + " : " + rd.getLabel() + NEW_LINE);
		buffer.append(" * " + "System name       : " + resourceDefinition.getName() + NEW_LINE);
		buffer.append(" * " + "Short protocolUri : " + resourceDefinition.getProtocolURI() + NEW_LINE);
		buffer.append(" * " + "Long protocolUri  : " + resourceDefinition.getProtocolURI(true) + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		buffer.append("// Subscriptions" + NEW_LINE);
		buffer.append(NEW_LINE);
		// The subscriptions and script arrays are decoded with no null check; a null array makes
		// the String constructor throw.
		buffer.append(new String(rd.getSubscriptions(), "UTF-8"));
		buffer.append(NEW_LINE);

		buffer.append("// Script" + NEW_LINE);
		buffer.append(NEW_LINE);
		buffer.append(new String(rd.getJscript(), "UTF-8"));
		buffer.append(NEW_LINE);

		buffer.append("// Extension classes" + NEW_LINE);
		buffer.append(NEW_LINE);
		// StringBuffer.append writes the text "null" when no extension class is set.
		buffer.append(rd.getExtensionClass());
		buffer.append(NEW_LINE);

		// The main definition file is written before the form and views, so it exists even if they
		// fail.
		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}

		// FORM
		if (resourceDefinition != null
				&& (resourceDefinition instanceof TableResourceDefinition || resourceDefinition instanceof StorageResourceDefinition)) {
			// Only table and storage definitions get a form and views; any other definition class
			// ends with the main file.
			File resourceDefinitionFormFolder = new File(folder.getAbsolutePath(), "form");

			if (!resourceDefinitionFormFolder.exists()) {
				resourceDefinitionFormFolder.mkdirs();
			}

			// The form folder is already created at this point, so a definition without a form
			// leaves an empty form folder.
			IForm form = resourceDefinition.getForm();
			if (form != null) {
				File formFile = new File(resourceDefinitionFormFolder.getAbsolutePath(), form.getClass().getSimpleName().toUpperCase() + " - "
						+ form.getName() + ".txt");

				StringBuffer formBuffer = new StringBuffer();

				formBuffer.append("/**" + NEW_LINE);
				// The header carries the fixed text " Form " where the other writers put a label.
				formBuffer.append(" * " + form.getClass().getSimpleName().toUpperCase() + " : " + " Form " + NEW_LINE);
				formBuffer.append(" * " + "System name       : " + ((Form) form).getName() + NEW_LINE);
				formBuffer.append(" * " + "Short protocolUri : " + ((Form) form).getProtocolURI() + NEW_LINE);
				formBuffer.append(" * " + "Long protocolUri  : " + ((Form) form).getProtocolURI(true) + NEW_LINE);
				formBuffer.append(" */" + NEW_LINE);
				formBuffer.append(NEW_LINE);

				// Appends the form XML and any extension classes after the header, under the
				// heading "ResourceDefinition-Form".
				writeForm(form, "ResourceDefinition-Form", formBuffer);

				byte[] formData = formBuffer.toString().getBytes("ISO-8859-1");
				try (FileOutputStream formOutput = new FileOutputStream(formFile)) {
					formOutput.write(formData);
				}
			}

			// VIEWS

			List<ResourceDefinitionView> result = VDPManagers.getViewManager().getResourceDefinitionViews(rd);
			// Each definition view goes into a views folder beside the form folder, created only
			// when a view exists.
			for (ResourceDefinitionView resourceDefinitionView : result) {
				File viewsFolder = new File(folder.getAbsolutePath(), "views");
				if (!viewsFolder.exists()) {
					viewsFolder.mkdirs();
				}
				writeView(viewsFolder, resourceDefinitionView);
			}
		}
	}

	/**
	 * Ecriture du fichier Workflow
	 * 
	 * @param folder
	 * @param workflow
	 * @throws IOException
	 * @throws WorkflowModuleException
	 */
	private void writeWorkflow(File folder, IWorkflow workflow) throws IOException, WorkflowModuleException {
		// A fixed "workflow" prefix is used here instead of the class name, unlike the other
		// element files.
		File file = new File(folder.getAbsolutePath(), "workflow" + " - " + workflow.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();
		Workflow wf = (Workflow) workflow;

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + "workflow" + " : " + wf.getLabel() + NEW_LINE);
		buffer.append(" * " + "System name       : " + workflow.getName() + NEW_LINE);
		buffer.append(" * " + "Short protocolUri : " + workflow.getProtocolURI() + NEW_LINE);
		buffer.append(" * " + "Long protocolUri  : " + workflow.getProtocolURI(true) + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		buffer.append("// Script" + NEW_LINE);
		buffer.append(NEW_LINE);
		// The workflow script bytes are decoded as UTF-8 without a null check.
		buffer.append(new String(wf.getJScript(), "UTF-8"));
		buffer.append(NEW_LINE);

		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}

		// TASK
		File tasksFolder = new File(folder.getAbsolutePath(), "tasks");
		// The tasks folder is always created, even for a workflow with no tasks.
		if (!tasksFolder.exists()) {
			tasksFolder.mkdirs();
		}
		Collection<? extends ITask> tasks = workflow.getTasks();
		// Each task gets its own folder, holding the task file and an actions folder for actions
		// that have a form.
		for (ITask task : tasks) {
			writeTask(tasksFolder, task);
		}

		// FORM

		// workflow-forms
		File workflowForms = new File(folder.getAbsolutePath(), "workflow-forms");
		// This and the three form folders below are created unconditionally, so empty folders
		// appear when a workflow has none of that form kind.
		if (!workflowForms.exists()) {
			workflowForms.mkdirs();
		}

		// The manager calls need the concrete Workflow class.
		List<WorkflowForm> wfForms = VDPManagers.getFormManager().getWorkflowForms((Workflow) workflow);
		for (WorkflowForm wfForm : wfForms) {
			// Workflow forms and sub-forms both go through writeWorkflowForm, so both carry the
			// heading "Workflow sub-form".
			writeWorkflowForm(workflowForms, wfForm);
		}

		// workflow-subforms
		File workflowSubForms = new File(folder.getAbsolutePath(), "workflow-subforms");
		if (!workflowSubForms.exists()) {
			workflowSubForms.mkdirs();
		}

		List<WorkflowSubForm> wfSubForms = VDPManagers.getFormManager().getWorkflowSubForms((Workflow) workflow);
		for (WorkflowSubForm wfSubForm : wfSubForms) {
			// Sub-forms go to their own folder, so a sub-form and a form with the same class and
			// name do not collide.
			writeWorkflowForm(workflowSubForms, wfSubForm);
		}

		// workflow-mailtemplateforms
		File mailTemplateForms = new File(folder.getAbsolutePath(), "workflow-mailtemplateforms");
		if (!mailTemplateForms.exists()) {
			mailTemplateForms.mkdirs();
		}

		// The raw List cast only retypes the manager's result to the element type used in the
		// loop.
		List<MailTemplateForm> mailTemplateFormList = (List<MailTemplateForm>) (List) VDPManagers.getFormManager().getMailTemplateForms(
				(Workflow) workflow);
		for (MailTemplateForm mailTemplateForm : mailTemplateFormList) {
			writeMailTemplateForm(mailTemplateForms, mailTemplateForm);
		}

		// workflow-mailforms
		File mailForms = new File(folder.getAbsolutePath(), "workflow-mailforms");
		if (!mailForms.exists()) {
			mailForms.mkdirs();
		}

		// Same raw cast, for mail forms.
		List<MailForm> mailFormList = (List<MailForm>) (List) VDPManagers.getFormManager().getMailForms((Workflow) workflow);
		for (MailForm mailForm : mailFormList) {
			writeMailForm(mailForms, mailForm);
		}
	}

	/**
	 * Ecriture du fichier Task
	 * 
	 * @param folder
	 * @param task
	 * @throws IOException
	 * @throws WorkflowModuleException
	 */
	private void writeTask(File folder, ITask task) throws IOException, WorkflowModuleException {
		// The folder is named by class and task name, while the file inside it uses the task name
		// alone.
		File taskFolder = new File(folder.getAbsolutePath(), task.getClass().getSimpleName().toUpperCase() + " - " + task.getName());
		if (!taskFolder.exists()) {
			taskFolder.mkdirs();
		}
		File file = new File(taskFolder.getAbsolutePath(), task.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();
		// The label is read from the concrete Task class.
		Task tsk = (Task) task;

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + task.getClass().getSimpleName().toUpperCase() + " : " + tsk.getLabel() + NEW_LINE);
		buffer.append(" * " + "System name       : " + task.getName() + NEW_LINE);
		buffer.append(" * " + "Short protocolUri : " + task.getProtocolURI() + NEW_LINE);
		buffer.append(" * " + "Long protocolUri  : " + task.getProtocolURI(true) + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		// The task form section is written only when the task has a form.
		if (task.getForm() != null) {
			writeForm(task.getForm(), "Task-Form", buffer);
		}

		// Actions are read now but used only after the task file is closed.
		Collection<? extends IAction> actions = task.getActions();
		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}

		// ACTION

		for (IAction action : actions) {
			// The form is fetched per action by the action's own name; actions without a form get
			// no file, and the actions folder appears only when at least one has a form.
			IForm actionForm = getWorkflowModule().getForm(getWorkflowModule().getSysadminContext(), action, action.getName());
			if (actionForm != null) {

				File actionsFolder = new File(taskFolder.getAbsolutePath(), "actions");
				if (!actionsFolder.exists()) {
					actionsFolder.mkdirs();
				}

				File actionFile = new File(actionsFolder.getAbsolutePath(), action.getName() + ".txt");

				// A fresh buffer is needed because the task file already holds the previous
				// content.
				buffer = new StringBuffer();
				buffer.append("/**" + NEW_LINE);
				buffer.append(" * " + "Task-Action : " + action.getLabel() + NEW_LINE);
				buffer.append(" * " + "System name       : " + action.getName() + NEW_LINE);
				buffer.append(" * " + "Short protocolUri : " + action.getProtocolURI() + NEW_LINE);
				buffer.append(" * " + "Long protocolUri  : " + action.getProtocolURI(true) + NEW_LINE);
				buffer.append("*/" + NEW_LINE);

				// The action's form XML follows the header, under the heading "Action-Form".
				writeForm(actionForm, "Action-Form", buffer);

				data = buffer.toString().getBytes("ISO-8859-1");
				try (FileOutputStream actionOutput = new FileOutputStream(actionFile)) {
					actionOutput.write(data);
				}

			}

		}
	}

	/**
	 * Ecriture du fichier Workflow-Form
	 * 
	 * @param folder
	 * @param form
	 * @throws IOException
	 */
	private void writeWorkflowForm(File folder, Form form) throws IOException {
		// Same naming rule as the other element files, taken from the form's runtime class and
		// name.
		File file = new File(folder.getAbsolutePath(), form.getClass().getSimpleName().toUpperCase() + " - " + form.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + form.getClass().getSimpleName().toUpperCase() + " : " + form.getName() + ")" + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		// The heading text "Workflow sub-form" is used for both workflow forms and sub-forms.
		writeForm(form, "Workflow sub-form", buffer);

		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}
	}

	/**
	 * Ecriture du fichier MailTemplate-Form
	 * 
	 * @param folder
	 * @param form
	 * @throws IOException
	 */
	private void writeMailTemplateForm(File folder, Form form) throws IOException {
		// Mail template forms follow the same layout as workflow forms, in their own folder.
		File file = new File(folder.getAbsolutePath(), form.getClass().getSimpleName().toUpperCase() + " - " + form.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + form.getClass().getSimpleName().toUpperCase() + " : " + form.getName() + ")" + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		// Heading text that marks the section as a mail template form.
		writeForm(form, "Workflow mailtemplate-form", buffer);

		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}
	}

	/**
	 * Ecriture du fichier Mail-Form
	 * 
	 * @param folder
	 * @param form
	 * @throws IOException
	 */
	private void writeMailForm(File folder, Form form) throws IOException {
		// Mail forms follow the same layout, in the workflow-mailforms folder.
		File file = new File(folder.getAbsolutePath(), form.getClass().getSimpleName().toUpperCase() + " - " + form.getName() + ".txt");

		StringBuffer buffer = new StringBuffer();

		buffer.append("/**" + NEW_LINE);
		buffer.append(" * " + form.getClass().getSimpleName().toUpperCase() + " : " + form.getName() + ")" + NEW_LINE);
		buffer.append(" */" + NEW_LINE);
		buffer.append(NEW_LINE);

		// Heading text that marks the section as a mail form.
		writeForm(form, "Workflow mail-form", buffer);

		byte[] data = buffer.toString().getBytes("ISO-8859-1");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write(data);
		}
	}

	/**
	 * write Form
	 * 
	 * @param form
	 * @param title
	 * @param buffer
	 * @throws UnsupportedEncodingException
	 */
	private void writeForm(IForm form, String title, StringBuffer buffer) throws UnsupportedEncodingException {
		// The stored XML is HTML-encoded; it is decoded and each "<br />" turned into a newline. A
		// null getCurrentXml result makes the String constructor throw.
		String currentXml = HTMLUtils.decodeHTMLString(new String(form.getCurrentXml(), "UTF-8"));
		currentXml = StringUtils.replaceAll(currentXml, "<br />", "\n");
		// Appends to the caller's buffer; the caller encodes and writes the file, so nothing
		// reaches disk from here.
		buffer.append("// " + title + " : " + form.getName() + NEW_LINE);
		buffer.append(NEW_LINE);
		buffer.append(currentXml);

		// The extension class needs the concrete Form class, so any IForm passed in must be one.
		String extensionClass = ((Form) form).getExtensionClass();
		// The extension section is added only for a non-empty value, so forms without extensions
		// end right after their XML.
		if (StringUtils.isNotEmpty(extensionClass)) {
			buffer.append(NEW_LINE);
			buffer.append("// Extension classes" + NEW_LINE);
			buffer.append(NEW_LINE);
			buffer.append(extensionClass);
		}
	}

}
