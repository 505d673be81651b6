/*
 * Replaces chosen users with a substitute user on selected user properties of every workflow
 * instance in a catalog, through a three-page wizard. prepareData resolves the catalog from the
 * navigation context. validate stores the replaced users and the substitute on page1, and the
 * single- and multiple-user properties on page2. activate limits page2's selectors to the catalog
 * and, on page3, runs replaceInCatalog and shows its report. replaceInCatalog pages through the
 * catalog's instances and hands each one to replaceInWorkflowInstance, which runs the
 * multiple-user then the single-user helper inside one transaction.
 */
package com.jallera.kit.extensions.ui.providers.wizards;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdoc.sdk.providers.BaseWizardProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizardPage;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlReport;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The protected fields carry wizard state between calls: validate fills them and activate reads
 * them on page3, so page1 and page2 must validate before page3 activates.
 */
public class CatalogUsersReplacementProvider extends BaseWizardProvider {

	/* Provider definitions */
	private static final Logger LOG = Logger.getLogger(CatalogUsersReplacementProvider.class);

	/**
	 * Section names compared with section.getName() to choose what activate and validate do.
	 */
	protected static final String PAGE_PEOPLE_CHOICE = "page1";
	protected static final String PAGE_USERS_CHOICE = "page2";
	protected static final String PAGE_REPPORT = "page3";

	/**
	 * Page1 document fields: the collection of users to replace and the single substitute user.
	 */
	protected static String FIELD_REPLACED = "fldReplaced";
	protected static String FIELD_SUBSTITUTES = "fldSubstitute";

	/**
	 * Page2 document fields: FIELD_USER lists single-valued user properties, FIELD_USERS lists
	 * multi-valued ones.
	 */
	protected static final String FIELD_USERS = "fldUsers";
	protected static final String FIELD_USER = "fldUser";

	/**
	 * Set by prepareData; used as the selector scope and as the set of instances to process.
	 */
	protected ICatalog catalog;
	/**
	 * Raw collection taken from FIELD_REPLACED; replaceInCatalog treats its elements as IUser.
	 */
	protected Collection replaced;
	protected IUser substitute;
	/**
	 * Single-valued properties, handled by replaceSinglePropertyUser.
	 */
	protected Collection<IProperty> user;
	/**
	 * Multi-valued properties, handled by replaceMultiplePropertyUser.
	 */
	protected Collection<IProperty> users;

	public CatalogUsersReplacementProvider(INavigateContext context, AbstractDocument document,
			CtlAbstractWizard abstractWizard) {
		super(context, document, abstractWizard);
	}

	@Override
	public boolean prepareData() {
		// The context's object name is the catalog key, turned into an id by convertId before
		// lookup.
		String key = context.getObjectName();
		try {
			catalog = getWorkflowModule().getCatalog(getWorkflowModule().convertId(key));
			if (catalog == null) {
				// A lookup that yields null is raised as an exception rather than leaving catalog
				// null.
				throw new MissingObjectException("Catalog sould not be null : " + key, new String[0]);
			}
		}
		catch (WorkflowModuleException e) {
			// Module errors are shown through the navigator and logged, and the method still
			// returns true.
			getNavigator().processErrors(e, true);
			LOG.error(e);
		}

		return true;
	}

	/**
	 * Reacts when a wizard page is shown; only page2 and page3 do anything here.
	 */
	public void activate(ISection section) {
		try {
			String sectionName = section.getName();
			if (PAGE_USERS_CHOICE.equals(sectionName)) {
				SelectorField fldUser = (SelectorField) this.document.getAbstractFieldByName(FIELD_USER)
						.getDefaultWidget();
				// Passes the catalog as the scope parameter of both property selectors.
				fldUser.addParameter("scope", catalog);
				SelectorField fldUsers = (SelectorField) this.document.getAbstractFieldByName(FIELD_USERS)
						.getDefaultWidget();
				fldUsers.addParameter("scope", catalog);
			}
			else if (PAGE_REPPORT.equals(sectionName)) {
				ReportCollector reportCollector = new ReportCollector();
				try {
					// Enqueueing is denied during the replacement run; the finally block allows it
					// again even if replaceInCatalog throws.
					getNavigator().denyEnqueue();
					reportCollector.addReport(replaceInCatalog(catalog, users, user, replaced, substitute, getLanguage()));
				}
				finally {
					getNavigator().allowEnqueue();
				}

				// An empty report is possible, for example when the catalog yields no instances
				// and both counters stay 0. An info line is added so the page is never blank.
				if (reportCollector.isEmpty()) {
					reportCollector.addInfo(getStaticString("LG_PEOPLEREPLACEMENT_REPORT_EMPTY"));
				}
				CtlWizardPage page = (CtlWizardPage) section;
				page.setContent(new CtlReport(reportCollector));
			}
		}
		catch (Exception e) {
			// Enqueueing is allowed again, then the page becomes an error page showing the stack
			// trace, with only the terminate button left visible.
			getNavigator().allowEnqueue();
			((CtlAbstractWizardPage) section).setInformation(new CtlLocalizedText("LG_ERROROCCURED"));
			section.setContent(new CtlText(ExceptionUtils.getStackTrace(e)));
			((CtlAbstractWizardPage) section).getWizard().getPreviousButton().setHidden(true);
			((CtlAbstractWizardPage) section).getWizard().getNextButton().setHidden(true);
			((CtlAbstractWizardPage) section).getWizard().getTerminateButton().setHidden(false);
			((CtlAbstractWizardPage) section).getWizard().getCancelButton().setHidden(true);
			getNavigator().processErrors(e);
		}
	}

	@Override
	public boolean validate(boolean checkMandatory, ISection section) {
		// Base validation, including mandatory checks, runs first; its failure stops the page
		// here.
		if (!super.validate(checkMandatory, section)) {
			return false;
		}

		try {
			String sectionName = section.getName();
			if (PAGE_PEOPLE_CHOICE.equals(sectionName)) {
				AbstractField fdlReplaced = this.document.getAbstractFieldByName(FIELD_REPLACED);
				AbstractField fdlSubstitue = this.document.getAbstractFieldByName(FIELD_SUBSTITUTES);

				// The substitute value is cast to the concrete User type.
				replaced = (Collection) fdlReplaced.getValue();

				substitute = (User) fdlSubstitue.getValue();

				// The substitute may not be one of the replaced users; the message is shown inline
				// on the substitute field.
				if (replaced.contains(this.substitute)) {
					((CtlInputWidget) fdlSubstitue.getDefaultWidget())
							.inform(getStaticString("LG_PEOPLEREPLACEMENT_ERROR_CANT_CONTAIN_SUBSTITUTE"));
					return false;
				}
				else {
					return true;
				}
			}
			else if (PAGE_USERS_CHOICE.equals(sectionName)) {
				// CollectionUtils.cast turns each field value into a collection of IProperty.
				user = CollectionUtils.cast(document.getAbstractFieldByName(FIELD_USER).getValue(), IProperty.class);
				users = CollectionUtils.cast(document.getAbstractFieldByName(FIELD_USERS).getValue(), IProperty.class);
				// One non-empty list, single or multiple, is enough to go on.
				if(!CollectionUtils.isEmpty(user) || !CollectionUtils.isEmpty(users)) {
					return true;
				}
				getNavigator().getRootNavigator().showAlertBox(getStaticString("LG_USERS_FIELDS_ERROR_LABEL"));
				return false;
			}
			else {

				// Any other page, page3 included, has nothing to check.
				return true;
			}
		}
		catch (Exception e) {
			getNavigator().processErrors(e);
		}
		// Reached only after an exception has been passed to processErrors.
		return false;
	}

	/**
	 * Replaces the given people by the substitute on the user properties of every workflow instance of the catalog.
	 *
	 * @param catalog
	 * @param users multiple user properties
	 * @param user single user properties
	 * @param replaced
	 * @param substitute
	 * @param language
	 * @return the report of the replacement
	 */
	protected ReportCollector replaceInCatalog(ICatalog catalog, Collection<IProperty> users,
			Collection<IProperty> user, Collection<IUser> replaced, IUser substitute, String language) {
		// With no properties chosen nothing is scanned, and the empty report triggers the
		// empty-report info in activate.
		if (CollectionUtils.isEmpty(user) && CollectionUtils.isEmpty(users)) {
			return new ReportCollector();
		}
		int nbSuccessFullyThreatedDocs = 0;
		int nbFailledThreatedDocs = 0;
		ReportCollector reportCollector = new ReportCollector();
		// Instances are read 100 at a time, starting at page * count. With 250 instances the
		// starts are 0, 100 and 200; the third call returns 50 and the loop ends. With exactly 200
		// instances, a third call returns 0 items before the loop stops.
		int count = 100;
		int page = 0;

		IBaseWorkflowModule workflowModule = ModulesFactory.getWorkflowModule();
		try {
			IViewController viewController = workflowModule.getViewController(workflowModule.getLoggedOnUserContext(),
					IWorkflowInstance.class);
			viewController.setCount(count);
			Collection<IWorkflowInstance> list;
			do {
				viewController.setStart(page * count);
				list = viewController.evaluate(catalog);
				for (IWorkflowInstance workflowInstance : list) {
					WorkflowInstance wi = (WorkflowInstance) workflowInstance;
					// Each instance gets its own collector. Only the success or failure count
					// reaches the returned report; the per-instance messages go to the log.
					ReportCollector localCollector = new ReportCollector();
					if (replaceInWorkflowInstance(localCollector, wi, users, user, replaced, substitute, language)) {
						nbSuccessFullyThreatedDocs++;
					}
					else {
						nbFailledThreatedDocs++;
					}
				}
				++page;
			} while (list.size() == count);
		}
		catch (WorkflowModuleException e) {
			reportCollector.addError(e.getMessage());
			LOG.error(e);
		}
		finally {
			// Gives back the module obtained from ModulesFactory whatever the outcome.
			ModulesFactory.releaseModule(workflowModule);
		}

		// Builds quoted, comma-separated lists for the messages, e.g. "Ann", "Bob".
		StringBuffer replacedNames = new StringBuffer();
		if (CollectionUtils.isNotEmpty(replaced)) {
			for (IUser aReplaced : replaced) {
				if (replacedNames.length() > 0) {
					replacedNames.append(", ");
				}
				replacedNames.append("\"").append(aReplaced.getFullName()).append("\"");
			}
		}

		StringBuffer usersNames = new StringBuffer();
		if (CollectionUtils.isNotEmpty(users)) {
			for (IProperty multipleUser : users) {
				if (usersNames.length() > 0) {
					usersNames.append(", ");
				}
				usersNames.append("\"").append(multipleUser.getName()).append("\"");
			}
		}

		StringBuffer userNames = new StringBuffer();
		if (CollectionUtils.isNotEmpty(user)) {
			for (IProperty singleUser : user) {
				if (userNames.length() > 0) {
					userNames.append(", ");
				}
				userNames.append("\"").append(singleUser.getName()).append("\"");
			}
		}

		// Message arguments in order: replaced names, quoted substitute name, single properties,
		// multiple properties, success count.
		if (nbSuccessFullyThreatedDocs > 0) {
			reportCollector
					.addInfo(LocalizationMap.getString("LG_USERS_REPLACEMENT_REPORT_DETAIL_FOR_DOCS_SUCCESSES", language,
							new String[] { replacedNames.toString(), "\"" + substitute.getFullName() + "\"", userNames.toString(),
									usersNames.toString(), Integer.toString(nbSuccessFullyThreatedDocs) }));
		}

		// The failure message names only the properties and the number of instances that failed.
		if (nbFailledThreatedDocs > 0) {
			reportCollector
					.addError(LocalizationMap.getString("LG_USERS_REPLACEMENT_REPORT_DETAIL_FOR_ROLES_FAILURES",
							language, new String[] { userNames.toString(), usersNames.toString(), Integer.toString(nbFailledThreatedDocs) }));
		}

		return reportCollector;
	}

	/**
	 * Processes one instance in its own transaction. It commits after both helpers succeed; on any
	 * exception it rolls back, logs, and returns false, which the caller counts as a failure.
	 */
	@SuppressWarnings({ "unchecked" })
	public boolean replaceInWorkflowInstance(ReportCollector localCollector, IWorkflowInstance wi, final Collection<IProperty> users,
			final Collection<IProperty> user, final Collection<IUser> replaced, final IUser substitute, String language) {
		try {
			TransactionHelper.beginTransaction();
			localCollector.addReport(replaceMultiplePropertyUser(wi, users, replaced, substitute));
			localCollector.addReport(replaceSinglePropertyUser(wi, user, replaced, substitute));

			// Logs every success under the instance's name and label.
			if (localCollector.getSuccesses().size() > 0) {
				LOG.info("WorkflowInstance '" + wi.getName() + "'/'" + ((WorkflowInstance) wi).getLabel() + "'");
				for (Iterator<String> iterSuccesses = localCollector.getSuccesses().iterator(); iterSuccesses.hasNext();) {
					String success = iterSuccesses.next();
					LOG.info(success);
				}
			}
			TransactionHelper.commitTransaction();
			return true;
		}
		catch (Exception e) {
			TransactionHelper.rollbackTransaction();
			LOG.error("Error during processing replacement on WorkflowInstance '" + wi.getId() + "/"
					+ wi.getName() + "/" + ((WorkflowInstance) wi).getLabel() + "'", e);
			return false;
		}
	}

	/**
	 * Processes each multi-valued property holding any replaced user. It removes that user and
	 * adds the substitute once. Example: value [A, B], replaced {A, B}, substitute S: after A the
	 * value is [B, S], after B it is [S]. The contains check keeps S from being added twice.
	 */
	@SuppressWarnings("unchecked")
	private ReportCollector replaceMultiplePropertyUser(IWorkflowInstance workflowInstance, final Collection<IProperty> users,
			final Collection<IUser> replaced, final IUser substitute) {
		ReportCollector reportCollector = new ReportCollector();
		String substituteFullName = substitute.getFullName();
		boolean modified = false;
		if (CollectionUtils.isNotEmpty(users) && CollectionUtils.isNotEmpty(replaced) && substitute != null) {
			for (IProperty user : users) {
				Collection<IUser> value = CollectionUtils.cast(workflowInstance.getValue(user.getName()),
						IUser.class);
				if (CollectionUtils.isNotEmpty(value)) {
					for (IUser aReplaced : replaced) {
						if (value.contains(aReplaced)) {
							// The removal is done on a new ArrayList, and that list is what gets
							// set.
							value = new ArrayList<>(value);
							value.remove(aReplaced);
							if (!value.contains(substitute)) {
								value.add(substitute);
							}
							workflowInstance.setValue(user.getName(), value);
							modified = true;
							StringBuffer stringBuffer = new StringBuffer();
							stringBuffer.append("'").append(aReplaced.getFullName()).append("' replaced by '")
									.append(substituteFullName).append("'");
							stringBuffer.append(" on property '").append(user.getName()).append("' by setting the value");
							reportCollector.addSuccess(stringBuffer.toString());
						}
					}
				}
			}
		}
		// The instance is saved once, and only if some property changed.
		if (modified) {
			workflowInstance.save();
		}
		return reportCollector;
	}
	
	/**
	 * Sets the substitute on each single-valued property whose current value equals one of the
	 * replaced users.
	 */
	private ReportCollector replaceSinglePropertyUser(IWorkflowInstance workflowInstance, final Collection<IProperty> users,
			final Collection<IUser> replaced, final IUser substitute) {
		ReportCollector reportCollector = new ReportCollector();
		String substituteFullName = substitute.getFullName();
		boolean modified = false;
		if (CollectionUtils.isNotEmpty(users) && CollectionUtils.isNotEmpty(replaced) && substitute != null) {
			for (IProperty user : users) {
				Object value = workflowInstance.getValue(user.getName());
				// Null or non-user values are left untouched.
				if (value != null && value instanceof IUser) {
					for  (IUser aReplaced : replaced) {
						if (value.equals(aReplaced)) {
							workflowInstance.setValue(user.getName(), substitute);
							modified = true;
							StringBuffer stringBuffer = new StringBuffer();
							stringBuffer.append("'").append(aReplaced.getFullName()).append("' replaced by '")
									.append(substituteFullName).append("'");
							stringBuffer.append(" on property '").append(user.getName()).append("' by setting the value");
							reportCollector.addSuccess(stringBuffer.toString());
						}
					}
				}
			}
		}
		// As with the multi-valued helper, a save happens only after a change.
		if (modified) {
			workflowInstance.save();
		}
		return reportCollector;
	}
}
