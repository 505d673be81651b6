/*
 * Renames a form component during a package import migration. Each design component whose name
 * equals componentFromName gets componentToName as its content definition name, and each form that
 * changed is recompiled. execute does this for all projects and system projects, and afterImport
 * does it for the single imported project. Both first require existComponent to find the target
 * name in the system components.xml. When the target is not found, execute instead restores three
 * kit files from their saved "until15.4.x" copies, but only on product versions 15.3.x and 15.4.x.
 * browseProjectContent walks the forms and calls renameComponent for each match.
 */
package com.jallera.kit.packaging;

import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.EJBConstants;
import com.galtefen.vdoc.core.io.ImportContext;
import com.galtefen.vdoc.core.services.InstallServiceBean;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignCellBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignComponent;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignFormBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignLineBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignSectionBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTableBlock;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseImportMigrationExtension;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignContentComponent;
import com.galtefen.vdoc.sdk.ui.designer.impl.DesignCellBlock;
import com.galtefen.vdoc.sdk.ui.designer.impl.DesignForm;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings("rawtypes")
public class MigrateFormComponentNameExtension extends BaseImportMigrationExtension {

	/**
	 * Errors are logged here and then either rethrown (existComponent), skipped per project
	 * (execute) or swallowed (afterImport).
	 */
	protected static final Logger LOGGER = Logger.getLogger(MigrateFormComponentNameExtension.class);

	@Override
	protected void execute(Map<String, String> map) throws Exception {
		// componentToName is checked by existComponent before any form is touched; both values are
		// read from the migration parameters map.
		String componentFromName = map.get("componentFromName");
		String componentToName = map.get("componentToName");
		
		if (existComponent(componentToName)) {
			IContext sysadminContext = getProjectModule().getSysadminContext();

			// Form contained in projects
			for (Project currentProject: VDocServices.getProjectService().getProjectsAndSystemProjects(sysadminContext)) {
				try {
					// A failure in one project is logged and the loop goes on, so the remaining
					// projects are still processed.
					browseProjectContent(componentFromName, componentToName, currentProject);
				} catch (Exception e) {
					LOGGER.error("Component rename failed for project " + currentProject.getName());
					LOGGER.error(e);
					continue;
				}
			}
		} else {
			// This fallback runs when the target name is not a known system component; only
			// product versions starting with one of these prefixes restore the older kit files.
			List<String> compatibleVersions = new ArrayList<String>();
			compatibleVersions.add("15.3.");
			compatibleVersions.add("15.4.");
			
			String productVersion = InstallServiceBean.getProductCommercialVersion();
			// Keeps everything up to and including the last dot, so "15.4.2" becomes "15.4." and
			// matches the list; a version with no dot matches nothing.
			productVersion = productVersion.substring(0, productVersion.lastIndexOf(".") + 1);
			
			if (compatibleVersions.contains(productVersion)) {
				// All three files follow the same rule: the current file is replaced only when
				// both it and its saved copy under resources exist. It is deleted first so the
				// rename can take its name, and the saved copy is moved rather than copied.
				File globalFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "global" + File.separator + "vdoc.kit-global.xml"));
				if (globalFile.exists()) {
					File oldGlobalFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "resources" + File.separator + "vdoc.kit-global-until15.4.x.xml"));
					if (oldGlobalFile.exists()) {
						globalFile.delete();
						oldGlobalFile.renameTo(new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "global" + File.separator + "vdoc.kit-global.xml")));
					}
				}
				
				// Same replacement for the kit form components definition.
				File formComponentsFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "forms/components/kit/forms" + File.separator + "components.xml"));
				if (formComponentsFile.exists()) {
					File oldFormComponentsFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "resources" + File.separator + "vdoc.kit-form-components-until15.4.x.xml"));
					if (oldFormComponentsFile.exists()) {
						formComponentsFile.delete();
						oldFormComponentsFile.renameTo(new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "forms/components/kit/forms" + File.separator + "components.xml")));
					}
				}
				
				// Same replacement for the kit form strings file.
				File formStringsFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "forms/components/kit/forms" + File.separator + "strings.xml"));
				if (formStringsFile.exists()) {
					File oldFormStringsFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "resources" + File.separator + "vdoc.kit-form-strings-until15.4.x.xml"));
					if (oldFormStringsFile.exists()) {
						formStringsFile.delete();
						oldFormStringsFile.renameTo(new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "forms/components/kit/forms" + File.separator + "strings.xml")));
					}
				}
			}
		}
	}

	/**
	 * Loads every form of the project, walks its design tree and renames matching components. The
	 * workflow module is taken once per project and released in the finally block. Exceptions
	 * other than those from DesignForm.getInstance propagate to the caller and end the walk for
	 * the rest of the project.
	 */
	protected void browseProjectContent(String componentFromName, String componentToName, Project currentProject)
			throws Exception {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		try {
				for (IForm currentForm: VDPManagers.getFormManager().getAllFormsByProject(currentProject)) {
					// With renameComponent as shown, this stays true once any component in the
					// form is renamed.
					boolean needCompileThisForm = false;

					DesignForm designForm = null;
					try {
						designForm = DesignForm.getInstance((Form)currentForm);
					} catch (Exception e) {
                        // manage only well-formed forms
						continue;
					}
					IDesignFormBlock formBlock = designForm.getDesignFormBlock();
					@SuppressWarnings("unchecked")
					Collection<?> listSectionElements = formBlock.getDesignSectionBlocks();
					// Top-level entries are either section blocks, walked down through tables,
					// lines and cells, or design components placed directly in the form and
					// checked by name themselves; anything else is logged and skipped.
					for (Object designSectionElement: listSectionElements) {
						if (designSectionElement instanceof IDesignSectionBlock) {
							IDesignSectionBlock designSectionBlock = (IDesignSectionBlock)designSectionElement;
							Collection<IDesignTableBlock> tableBlocks = designSectionBlock.getDesignTableBlocks();
							for (Object designTableBlock: tableBlocks) {
								if (designTableBlock instanceof IDesignTableBlock) {
									Collection<IDesignLineBlock> designLineBlocks = ((IDesignTableBlock)designTableBlock).getDesignLineBlocks();
									for (IDesignLineBlock designLineBlock: designLineBlocks) {
										Collection<IDesignCellBlock> designCellBlocks = designLineBlock.getDesignCellBlocks();
										for (IDesignCellBlock designCellBlock: designCellBlocks) {
											@SuppressWarnings("unchecked")
											Collection<BaseDesignContentComponent> components = ((DesignCellBlock)designCellBlock).getContentComponentsRecursively();
											if (components != null) {
												for (BaseDesignContentComponent component: components) {
													// Matching is exact and case-sensitive, and several
													// components with the same name in one form are all
													// renamed.
													if (componentFromName.equals(component.getName())) {
														needCompileThisForm = renameComponent(componentToName,
																component);
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (designSectionElement instanceof IDesignComponent) {
								// The element is cast to BaseDesignContentComponent, so a
								// section-level IDesignComponent must extend that class or a
								// ClassCastException ends the project walk.
								if (componentFromName.equals(((BaseDesignContentComponent)designSectionElement).getName())) {
									needCompileThisForm = renameComponent(componentToName, (BaseDesignContentComponent)designSectionElement);
								}
							} else {
								LOGGER.error("Not handled design section element : " + designSectionElement.getClass().getName());
							}
						}
					}
					if (needCompileThisForm) {
						// Forms with no match are not recompiled; compilation uses the workflow
						// module's sysadmin context.
						designForm.compile(workflowModule.getSysadminContext(), true);
					}

				}
		} finally {
			Modules.releaseModule(workflowModule);
		}
	}

	/**
	 * Changes only the name on the component's content definition and always reports a change; the
	 * caller uses the result to decide whether to recompile.
	 */
	protected boolean renameComponent(String componentToName, BaseDesignContentComponent component) {
		component.getContentDefinition().setName(componentToName);
		return true;
	}

	/**
	 * Looks for an element with a matching name attribute anywhere in the system form components
	 * definition under the default storage. Names containing a single quote are reported as
	 * missing, so in execute they lead to the file-restore branch instead of a rename.
	 */
	protected boolean existComponent(String componentName) {
		// a quote would break out of the XPath literal below
		if (componentName != null && componentName.indexOf('\'') >= 0) {
			return false;
		}
		try {
			Element fResultComponents = XMLUtils.loadDocumentElement(Constants.DEFAULT_STORAGE + "/forms/components/sys/forms/components.xml");
			Element componentElement = XMLUtils.selectSingleElement(fResultComponents, "//*/element[@name='" + componentName + "']");
			return (componentElement != null);
		} catch (IOException e) {
			LOGGER.error(e);
			// A read failure is logged and rethrown as SDKException, which aborts execute but is
			// caught in afterImport.
			throw new SDKException(e);
		}
	}

	/**
	 * Nothing is prepared before the import; the rename runs in afterImport.
	 */
	@Override
	public void beforeImport(ImportContext importContext) {
	}

	/**
	 * Uses the same two parameters as execute, taken from the import parameters, and processes
	 * only the imported project. Any exception is logged and afterImport returns normally.
	 */
	@Override
	public void afterImport(Project project) {
		try {
			String componentFromName = (String) getImportParameters().get("componentFromName"); 
			String componentToName = (String) getImportParameters().get("componentToName"); 
			if (existComponent(componentToName)) {
				browseProjectContent(componentFromName, componentToName, project);
			}
		} catch (Exception e) {
			LOGGER.error("Component rename failed after import");
			LOGGER.error(e);
			return;
		}

	}

}
