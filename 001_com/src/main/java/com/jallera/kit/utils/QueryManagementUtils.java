/*
 * Looks up stored SQL command records in the Queries table of the DB catalog and returns their
 * text, their highest version or all records of one pool. The organization used for the lookup is
 * named in portal configuration. It also keeps a document's mapping-expression field in line with
 * the column names parsed from a SQL statement, checks that mapping, and builds the type option
 * list for a field-type selector. Every lookup repeats the same chain: organization name,
 * organization, project, catalog, resource definition, then a view or a view controller with
 * equality constraints. Workflow and directory modules are taken at entry and released in a
 * finally block. On the mapping side, initializeColumsTypeMappingComponent first sets providers on
 * the widget, then, when init is false, prunes and completes expressions; validateMappingComponent
 * later checks the stored result.
 */
package com.jallera.kit.utils;

import com.galtefen.studio.expressions.components.MappingComponent;
import com.galtefen.studio.providers.fields.FieldProviderHelper;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Expressions;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.core.helpers.MappingHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.document.fields.LightBoxField;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IMappingProvider;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CustomInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.widgets.list.OptionGroup;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputParametersMappingProvider;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputTypesMappingProvider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * All members are static and no state is kept between calls, so each lookup resolves the project
 * and catalog again.
 */
public class QueryManagementUtils {
	/**
	 * Names of the project, catalog, table and view that every lookup resolves; they must match
	 * the server-side definitions, or the matching Validate.notNull fails.
	 */
	public static final String PROJECT_NAME = "vdockitApp";
	public static final String CATALOG_NAME = "DB";
	public static final String TABLE_NAME = "Queries";
	public static final String VIEW_NAME = "DEFAULT";
	
	/**
	 * Column names of the Queries table; the lookups below filter or read Pool, CommandID, Version
	 * and Query.
	 */
	public static final String STORAGE_FIELD_EXTERNAL_CONNECTION = "ExternalConnection";
	public static final String STORAGE_FIELD_POOL = "Pool";
	public static final String STORAGE_FIELD_COMMAND_ID = "CommandID";
	public static final String STORAGE_FIELD_COMMAND_DESCRIPTION = "CommandDescription";
	public static final String STORAGE_FIELD_QUERY = "Query";
	public static final String STORAGE_FIELD_COLUMNS_TYPE = "ColumnsType";
	public static final String STORAGE_FIELD_VERSION = "Version";
	
	private static  Logger LOGGER = Logger.getLogger(QueryManagementUtils.class);
	
	/**
	 * Reads the organization name from portal configuration and falls back to
	 * "DefaultOrganization" when the property is absent; the portal module is released even if the
	 * read throws.
	 */
	private static String getOrganizationName() {
		IPortalModule portalModule = Modules.getPortalModule();
		try {
			return portalModule.getConfiguration().getStringProperty("vdoc.kit.viewer.conversion.organization.name", "DefaultOrganization");
		} finally {
			Modules.releaseModule(portalModule);
		}
	}
	
	/**
	 * Resolves the DEFAULT view of the Queries table. Each Validate.notNull throws
	 * IllegalArgumentException on a missing step, and the catch wraps that and any other failure
	 * in SDKException, so callers see a single exception type.
	 */
	public static IView getQueriesView() {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		IDirectoryModule directoryModule = Modules.getDirectoryModule();
		
		try {
			String organizationName = getOrganizationName();
			// Organization, catalog and view lookups all go through the sysadmin context, not a
			// caller context.
			IOrganization organization = directoryModule.getOrganization(directoryModule.getSysadminContext(), organizationName);;
			IProject project = VDocManagers.getProjectManager().getProjectByName(PROJECT_NAME, (Organization)organization);
			Validate.notNull(project, "Unable to retrieve the following project: '" + PROJECT_NAME + "'");
			
			ICatalog catalog = workflowModule.getCatalog(workflowModule.getSysadminContext(),
					CATALOG_NAME, 4, project);
			Validate.notNull(catalog, "Unable to retrieve the following catalog: '" + CATALOG_NAME + "'");
			
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(),
					catalog, TABLE_NAME);
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: '" + TABLE_NAME + "'");
			
			IView view = workflowModule.getView(workflowModule.getSysadminContext(), resourceDefinition, VIEW_NAME);
			Validate.notNull(view, "Unable to retrieve the following view: '" + VIEW_NAME + "'");
			return view;
			
		} catch (Exception e) {
			throw new SDKException(e);
		}
		finally{
			// Runs on both the return and the throw path, releasing the modules in reverse order
			// of acquisition.
			Modules.releaseModule(directoryModule);
			Modules.releaseModule(workflowModule);
		}
	}
	
	/**
	 * Makes two separate lookups: the highest version first, then the record with that version.
	 * Example: stored versions 1, 2 and 3 give getQuery(id, 3). With no record the version is 0,
	 * so this returns null unless a record with version 0 exists. intValue() truncates a version
	 * outside the int range.
	 */
	public static String getQuery(String commandId) {
		return getQuery(commandId, Integer.valueOf(getLastVersionNumber(commandId).intValue()));
	}

	
	/**
	 * Retourne la liste des commandes SQL disponibles dans le Pool actuel.
	 * @param scope le pool actuel.
	 * @return la liste des commandes SQL disponibles dans le Pool actuel.
	 */
	public static Collection<IStorageResource> getQueriesDefinitions(IProtocolSupport scope){
		// Same resolution chain as getQueriesView, but filters rows through a view controller
		// instead of returning the view.
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		IDirectoryModule directoryModule = Modules.getDirectoryModule();
		
		try {
			String organizationName = getOrganizationName();
			IOrganization organization = directoryModule.getOrganization(directoryModule.getSysadminContext(), organizationName);;
			IProject project = VDocManagers.getProjectManager().getProjectByName(PROJECT_NAME, (Organization)organization);
			Validate.notNull(project, "Unable to retrieve the following project: '" + PROJECT_NAME + "'");
			
			ICatalog catalog = workflowModule.getCatalog(workflowModule.getSysadminContext(),
					CATALOG_NAME, 4, project);
			Validate.notNull(catalog, "Unable to retrieve the following catalog: '" + CATALOG_NAME + "'");
			
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(),
					catalog, TABLE_NAME);
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: '" + TABLE_NAME + "'");
			
			IContext context = workflowModule.getSysadminContext();
			IViewController viewController = (IViewController)workflowModule.getViewController(context, IResource.class);
			// The pool filter compares the Pool column with the scope object itself.
			viewController.addEqualsConstraint(STORAGE_FIELD_POOL, scope); 
			// Uses the same Version ordering as getLastVersionNumber, so several versions of one
			// command appear in that order.
			viewController.setOrderBy(STORAGE_FIELD_VERSION, Long.class, false);
			// The unchecked cast trusts evaluate to return storage resources; no copy is made.
			return (Collection<IStorageResource>) viewController.evaluate(resourceDefinition);

		} catch (Exception e) {
			throw new SDKException(e);
		} finally{
			Modules.releaseModule(directoryModule);
			Modules.releaseModule(workflowModule);
		}
	}
	/**
	 * Récupère la commande SQL dont l'ID est <code>commandId</code> moyennant la version <code>version</code>.
	 * @param commandId l'ID de la commande SQL.
	 * @param version la version de la commande SQL à récupérer.
	 * @return la commande SQL correspond à l'ID <code>commandId</code> à la version <code>version</code>.
	 */
	public static String getQuery(String commandId, Integer version) {
		// Returns null when no record matches both constraints; callers must handle that.
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		IDirectoryModule directoryModule = Modules.getDirectoryModule();
		
		try {
			
			String organizationName = getOrganizationName();
			IOrganization organization = directoryModule.getOrganization(directoryModule.getSysadminContext(), organizationName);;
			IProject project = VDocManagers.getProjectManager().getProjectByName(PROJECT_NAME, (Organization)organization);
			Validate.notNull(project, "Unable to retrieve the following project: '" + PROJECT_NAME + "'");
			
			ICatalog catalog = workflowModule.getCatalog(workflowModule.getSysadminContext(), CATALOG_NAME, 4, project);
			Validate.notNull(catalog, "Unable to retrieve the following catalog: '" + CATALOG_NAME + "'");
			
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(),
					catalog, TABLE_NAME);
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: '" + TABLE_NAME + "'");
			
			IContext context = workflowModule.getSysadminContext();
			IViewController viewController = (IViewController)workflowModule.getViewController(context, IResource.class);
			// Both constraints apply together, so the match must agree on command ID and on
			// version.
			viewController.addEqualsConstraint(STORAGE_FIELD_COMMAND_ID, commandId); 
			viewController.addEqualsConstraint(STORAGE_FIELD_VERSION, version);
			Collection<IStorageResource> results = (Collection<IStorageResource>) viewController.evaluate(resourceDefinition);
			if(null==results||results.isEmpty()){
				return null;
			}

			// If several records share the ID and version, the first in the collection's iteration
			// order wins.
			IStorageResource resource = results.iterator().next();
			// A Query value that is not a String throws ClassCastException, which the catch turns
			// into SDKException.
			String query = (String) resource.getValue(STORAGE_FIELD_QUERY);
			return query;
		} catch (Exception e) {
			throw new SDKException(e);
		} finally{
			Modules.releaseModule(directoryModule);
			Modules.releaseModule(workflowModule);
		}
	}
	
	/**
	 * Retourne la dernier version correspondant au nom de commande <code>commandId </code>
	 * @return la dernier version correspondant au nom de commande <code>commandId </code>
	 */
	public static Long getLastVersionNumber(String commandId) {
		// Returns the Version of the first row after ordering by Version, or 0 when the command
		// has no record or that row's Version is null. The result is cast to List so get(0) can be
		// used; an evaluate result that is not a List fails and is wrapped in SDKException.
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		IDirectoryModule directoryModule = Modules.getDirectoryModule();
		try {
			String organizationName = getOrganizationName();
			IOrganization organization = directoryModule.getOrganization(directoryModule.getSysadminContext(), organizationName);;
			IProject project = VDocManagers.getProjectManager().getProjectByName(PROJECT_NAME, (Organization)organization);
			Validate.notNull(project, "Unable to retrieve the following project: '" + PROJECT_NAME + "'");
			
			ICatalog catalog = workflowModule.getCatalog(workflowModule.getSysadminContext(),
					CATALOG_NAME, 4, project);
			Validate.notNull(catalog, "Unable to retrieve the following catalog: '" + CATALOG_NAME + "'");
			
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(),
					catalog, TABLE_NAME);
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: '" + TABLE_NAME + "'");
			
			IContext context = workflowModule.getSysadminContext();
			IViewController viewController = (IViewController)workflowModule.getViewController(context, IResource.class);
			viewController.addEqualsConstraint(STORAGE_FIELD_COMMAND_ID, commandId); 
			viewController.setOrderBy(STORAGE_FIELD_VERSION, Long.class, false);
			List<IStorageResource>  results = (List<IStorageResource>) viewController.evaluate(resourceDefinition);
			if(null!=results&&!results.isEmpty()){
				IStorageResource queryResource = results.get(0);
				// Version must be stored as Long; another numeric type fails the cast and surfaces
				// as SDKException.
				Long version = (Long) queryResource.getValue(STORAGE_FIELD_VERSION);
				if(null !=version){
					return  version;
				}
			}
		} catch (Exception e) {
			throw new SDKException(e);
		} finally{
			Modules.releaseModule(directoryModule);
			Modules.releaseModule(workflowModule);
		}
		// Reached only when no version was returned inside the try, which covers both the no-row
		// and the null-Version cases.
		return Long.valueOf(0);
	}
	
	/**
	 * Initialise le {@link MappingComponent} des types des colones de la requête SQL.
	 * @param document le document qui contient le {@link MappingComponent}.
	 * @param sqlOrder la commande SQL.
	 * @param fieldColumsType le nom du champ qui contient le {@link MappingComponent}.
	 * @param init faut il initialiser le source de mapping!
	 */
	public static void initializeColumsTypeMappingComponent(AbstractDocument document, String sqlOrder, String fieldColumsType, boolean init) {
		
		//initialise la zone de mappage des colones [type colone / type java]
		initColumsTypeMappingComponent(document, sqlOrder, fieldColumsType, init);
		
		//Récupère le nom des colones
		List<String> columns = getColumnName(sqlOrder);
		
		//Suppression des expressions invalide
		if(!init) {
			// Only when init is false are existing expressions pruned against the parsed columns.
			// Passing the provider classes lets missing expressions be created as well. With init
			// true, only the providers are set, and the parsed column list goes unused.
			initAndDeleteInvalidExpressions(document, fieldColumsType, columns, DatabaseOutputTypesMappingProvider.class, DatabaseOutputParametersMappingProvider.class);
		}
	}
	
	/**
	 * Initialise le {@link MappingComponent} à partir de la commande SQL.
	 * @param document le document qui contient le {@link MappingComponent}.
	 * @param sqlOrder la commande SQL.
	 * @param fieldColumsType le nom du champ qui contient le {@link MappingComponent}. 
	 */
	private static void initColumsTypeMappingComponent(AbstractDocument document, String sqlOrder, String fieldColumsType, boolean init) {
		// Does nothing when the field has no default widget or the widget is neither of the two
		// handled types.
		if(document.getDefaultWidget(fieldColumsType) != null){
			if(document.getDefaultWidget(fieldColumsType) instanceof CustomInputComponent){
				// The inner input component must be a MappingComponent, otherwise this cast
				// throws.
				MappingComponent<?, ?> outputTypesMappingComponent = (MappingComponent<?, ?>) ((CustomInputComponent) document.getDefaultWidget(fieldColumsType)).getInputComponent();
				
				// Initialise le données source (types colones)
				if(init){
					// The source provider is replaced only on initialization, while the target
					// provider below is rebuilt on every call, so the target side always reflects
					// the current SQL.
					IMappingProvider<?> sourceMappingProvider = outputTypesMappingComponent.createSourceProvider(DatabaseOutputTypesMappingProvider.class.getName(), null);
					outputTypesMappingComponent.setSourceMappingProvider(sourceMappingProvider);
				}
				
				// initiaise les données cible (Entrées/sorties)
				IMappingProvider<?> targetMappingProvider = null;
				// The SQL text goes to the target provider as its parameter, so its entries follow
				// the statement's columns.
				targetMappingProvider = outputTypesMappingComponent.createTargetProvider(DatabaseOutputParametersMappingProvider.class.getName(), sqlOrder);
				outputTypesMappingComponent.setTargetMappingProvider(targetMappingProvider);
			}else if(document.getDefaultWidget(fieldColumsType) instanceof LightBoxField){
				LightBoxField lightBoxField = (LightBoxField) document.getDefaultWidget(fieldColumsType);
				// For a light box the SQL travels as a parameter keyed by the provider's simple
				// name plus "-target", instead of a provider object.
				lightBoxField.addParameter(DatabaseOutputParametersMappingProvider.class.getSimpleName()+"-target", sqlOrder);
			}
		}
	}
	
	/**
	 * Supprime les expression non valide(ayant un champ 'From' qui ne traduit pas déjà une colone).
	 * @param document le document qui contient le {@link MappingComponent}.
	 * @param fieldName le nom du champ contenant le {@link MappingComponent}
	 * @param expressionFieldNames la liste des traduction possibles (en fonction du 'Pool').
	 * @param sourceMappingProvider le Provider de données source(si vide ==> n'est pas initialisé)!
	 * @param targetMappingProvider le Provider de données cible.
	 */
	public static  void initAndDeleteInvalidExpressions(AbstractDocument document, String fieldName, List<String> expressionFieldNames, Class sourceMappingProvider, Class targetMappingProvider) {
		// Passing non-null provider classes is what enables creating expressions for columns that
		// have none; the public overload below passes nulls and only prunes.
		deleteInvalidExpressions(document, fieldName, expressionFieldNames, sourceMappingProvider, targetMappingProvider);
	}
	/**
	 * Prunes only: with null provider classes no expression is ever added and no new mapping is
	 * created.
	 */
	public static void deleteInvalidExpressions(AbstractDocument document, String fieldName, List<String> expressionFieldNames) {
		deleteInvalidExpressions(document, fieldName, expressionFieldNames, null, null);
	}
	
	private static  void deleteInvalidExpressions(AbstractDocument document, String fieldName, List<String> expressionFieldNames, Class sourceMappingProvider, Class targetMappingProvider) {
		Mappingexpression mappingexpression = null;
		// The field may hold the mapping as marshalled bytes or as an unmarshalled object; any
		// other value leaves mappingexpression null, so nothing is pruned.
		if(document.getAbstractFieldByName(fieldName) != null && document.getAbstractFieldByName(fieldName).getValue() instanceof byte[]){
			mappingexpression = (Mappingexpression) MappingHelper.unmarshall((byte[]) document.getAbstractFieldByName(fieldName).getValue());
		}else if(document.getAbstractFieldByName(fieldName) != null && document.getAbstractFieldByName(fieldName).getValue() != null && document.getAbstractFieldByName(fieldName).getValue() instanceof Mappingexpression){
			mappingexpression = (Mappingexpression) document.getAbstractFieldByName(fieldName).getValue();
		}
		
		boolean isModified = false;
		// Records the left operands that survive pruning, so the creation step does not add a
		// second expression for a column already mapped.
		Set<String> columnExpressions = new HashSet<String>();
		
		// Supprime le expressions invalides
		if (mappingexpression != null && mappingexpression.getExpressions() != null) {
			// Removes through the iterator so the expression list can shrink during the loop
			// without a ConcurrentModificationException.
			for (Iterator<Expression> iterExpression = mappingexpression.getExpressions().getExpression().iterator(); iterExpression.hasNext();) {
				Expression expression = iterExpression.next();
				
				String leftOperandValue = expression.getLeftOperandValue();
				// An expression survives only if its left operand is non-empty and is one of the
				// allowed names. Example: names [ID, NAME] with expressions for ID and AGE keeps
				// ID, removes AGE and marks the mapping modified.
				if (StringUtils.isNotEmpty(leftOperandValue) && expressionFieldNames.contains(leftOperandValue)) {
					columnExpressions.add(leftOperandValue);
				} else {
					iterExpression.remove();
					if (!isModified) {
						isModified = true;
					}
				}
			}
		}
		
		// Si demandé je créer les expression accordingly aux données source!
		if (sourceMappingProvider != null) {
			// A missing mapping is created here, carrying the simple names of both provider
			// classes; targetMappingProvider must therefore be non-null whenever
			// sourceMappingProvider is. Creating it alone does not set isModified.
			if (mappingexpression == null) {
				mappingexpression = new Mappingexpression();
				Expressions expressions = new Expressions();
				mappingexpression.setExpressions(expressions);
				mappingexpression.setSourceMappingProviderClassName(sourceMappingProvider.getSimpleName());
				mappingexpression.setTargetMappingProviderClassName(targetMappingProvider.getSimpleName());
			}
			// Expressions are added only for fields named sqlOutputTypes or sqlOutputParameters,
			// compared case-insensitively; other fields are pruned but never completed.
			if (StringUtils.equalsIgnoreCase(fieldName, "sqlOutputTypes") || StringUtils.equalsIgnoreCase(fieldName, "sqlOutputParameters")) {
				for (String currentColumn : expressionFieldNames) {
					if (!columnExpressions.contains(currentColumn)) {
						// The default right operand is "java.lang.String" for the types field and
						// the column name itself for the parameters field. Example: names [ID,
						// NAME] with only ID mapped in sqlOutputTypes adds NAME mapped to
						// "java.lang.String".
						String rightOperandValue = java.lang.String.class.getName();
						if (StringUtils.equalsIgnoreCase(fieldName, "sqlOutputParameters")) {
							rightOperandValue = currentColumn;
						}
						isModified = true;
						Expression exp = new Expression();
						exp.setLeftOperandValue(currentColumn);
						exp.setRightOperandType(BigInteger.valueOf(Integer.valueOf(2)));
						exp.setRightOperandValue(rightOperandValue);
						exp.setRightOperandValueType("String");
						if (mappingexpression != null) {
							mappingexpression.getExpressions().getExpression().add(exp);
						}
					}
				}
			}
		}
		
		// Si quel qu'un a été mis à jour dans l'expression je l'update (dans le control) a fin que cela soit reflété dans la BD
		if (isModified) {
			// Writes back only when something changed, always as marshalled bytes even if the
			// field held an object, then refreshes the widget, or the default component when there
			// is no widget, so the display matches the stored value.
			document.getAbstractFieldByName(fieldName).setValue(MappingHelper.marshall(mappingexpression));
			if (document.getAbstractFieldByName(fieldName).getDefaultWidget() != null) {
				((IFieldControl) (document.getAbstractFieldByName(fieldName).getDefaultWidget())).updateControl();
			} else {
				document.getAbstractFieldByName(fieldName).getDefaultComponent().updateControl();
			}
		}
	}
	
	/**
	 * Retourne le nom des colones de la commande SQL.
	 * @param sqlOrder la commande SQL.
	 * @return le nom des colones de la commande SQL.
	 */
	public static List<String> getColumnName(String sqlOrder) {
		// Returns the names in the order SqlUtils.parseColumns yields them. The result is a new
		// list that is never null and is empty when parsing yields null or nothing.
		List<String> columNames = new ArrayList<String>();
		
		// Analyse le Query
		List<SqlUtils.ColumnDefinition> columnDefinitions = SqlUtils.parseColumns(sqlOrder);
		
		// Récupérer le nom des colones
		if (null != columnDefinitions && !columnDefinitions.isEmpty()) {
			for (SqlUtils.ColumnDefinition columnDefinition : columnDefinitions) {
				columNames.add(columnDefinition.name);
			}
		}
		return columNames;
	}
	
	/**
	 * Permet de valider l'utilisation du le composant de mappage
	 * @param document le document contenant le {@link MappingComponent}.
	 * @param fieldName le nom du champ contenant le {@link MappingComponent}.
	 * @return <code>true</code> si le {@link MappingComponent} est bien renseigné, <code>false</code> non.
	 */
	public static boolean validateMappingComponent(AbstractDocument document, String fieldName, List<String> fieldNames) {
		// The mapping is valid when every expression has a non-empty right operand and every name
		// in fieldNames appears as a left operand. A missing mapping is valid only when fieldNames
		// is empty. Any exception, including one from a field absent from the document reaching
		// the else-if, makes the result false.
		boolean validate = true;
		try {
			Mappingexpression mappingexpression = null;
			if (document.getAbstractFieldByName(fieldName) != null
					&& document.getAbstractFieldByName(fieldName).getValue() instanceof byte[]) {
				mappingexpression = (Mappingexpression) MappingHelper
						.unmarshall((byte[]) document.getAbstractFieldByName(fieldName).getValue());
			} else if (document.getAbstractFieldByName(fieldName).getValue() != null && document
					.getAbstractFieldByName(fieldName).getValue() instanceof Mappingexpression) {
				mappingexpression = (Mappingexpression) document.getAbstractFieldByName(fieldName).getValue();
			}
			boolean isModified = false;
			if (mappingexpression != null && mappingexpression.getExpressions() != null) {
				Set<String> columsExpression = new HashSet<String>();
				for (Iterator<Expression> iterExpression = mappingexpression.getExpressions().getExpression()
						.iterator(); iterExpression.hasNext();) {
					Expression expression = (Expression) iterExpression.next();
					// The first expression with an empty right operand fails the check and stops
					// the loop, so later left operands are not collected.
					if (StringUtils.isEmpty(expression.getRightOperandValue())) {
						validate = false;
						break;
					} else {
						columsExpression.add(expression.getLeftOperandValue());
					}
				}
				// Example: fieldNames [ID, NAME] with a single expression ID mapped to "Long"
				// fails, because NAME has no expression.
				for (String currentColum : fieldNames) {
					if (!columsExpression.contains(currentColum)) {
						validate = false;
						break;
					}
				}
			} else if (CollectionUtils.isNotEmpty(fieldNames)) {
				validate = false;
			}
		} catch (Exception ex) {
			validate = false;
		}
		// On failure the mandatory-field message is shown on the widget when it is a
		// CtlInputWidget or a BaseInputComponent; other widgets get no message, though false is
		// still returned.
		if(!validate){
			Widget widget = document.getDefaultWidget(fieldName);	
			if(widget != null && widget instanceof CtlInputWidget){
				((CtlInputWidget) widget).inform(document.getStaticString("LG_MANDATORY_FIELD"));
			} else if(widget instanceof BaseInputComponent){
				((BaseInputComponent)widget).inform(document.getStaticString("LG_MANDATORY_FIELD"));
			}
		}
		return validate;
	}
	
	/**
	 * Retourne le type d'opérande java correspondant au type <code>type</code> passé en paramètre. 
	 * @param type le nom qualifié de la classe java (primitive).
	 * @return le type d'opérande java correspondant au type <code>type</code> passé en paramètre.
	 */
	public static String getSupportedOperandType(String type) {
		// Compares fully qualified class names case-insensitively. Example: "java.lang.Long" gives
		// "Number" and "java.sql.Timestamp" gives "Date". A name matching no branch, such as
		// "java.lang.Integer", is returned unchanged.
		if(StringUtils.equalsIgnoreCase(type, String.class.getName())) {
			return "String";
		} else if(StringUtils.equalsIgnoreCase(type, Boolean.class.getName())) {
			return "Boolean";
		} else if(StringUtils.equalsIgnoreCase(type, Long.class.getName())) {
			return "Number";
		} else if(StringUtils.equalsIgnoreCase(type, Float.class.getName())) {
			return "Decimal";
		} else if(StringUtils.equalsIgnoreCase(type, Timestamp.class.getName())) {
			return "Date";
		} else if(StringUtils.equalsIgnoreCase(type, IUser.class.getName())) {
			return "IUser";
		} else if(StringUtils.equalsIgnoreCase(type, IOrganization.class.getName())) {
			return "IOrganization";
		} else if(StringUtils.equalsIgnoreCase(type, String.class.getName())) {
			return "String";
		}
		return type;
	}
	
	/**
	 * Retourne la listes des types py primitives supportées.
	 * @param component le {@link Component} parent nécessaire à la langue.
	 * @param excludedTypes constitue la liste des types à exclure (si contient l'un des jeux de caractère suivant : <code>String</code>, <code>Long</code>, <code>Float</code>, <code>Boolean</code>, <code>Timestamp</code>, <code>Byte</code>).
	 * @return la listes des types py primitives supportées.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Collection<Option> getSupportedFieldType(Component component, String excludedTypes) {
		// Only the classes tested below produce options. String, Collection, Float, Boolean and
		// Timestamp become top-level options. Long, BigDecimal and Byte go into one shared
		// development group. Options keep the order of getTypeDefinitionOrdered.
		Collection<Option> options = new ArrayList<Option>();
		
		// The group is built up front but enters the list only when the first development type is
		// met. It then sits at that position, and later development types still land in it because
		// the same object is shared.
		OptionGroup developmentOptionGroup = new OptionGroup("development", component.getStaticString("LG_DEVELOPMENT"));
		boolean developmentOptionGroupAdded = false; 
		
		Map<String, FieldProviderHelper.TypeDefinition> allTypeDefinitions = FieldProviderHelper.getAllTypeDefinitions();
		
		for (String key : FieldProviderHelper.getTypeDefinitionOrdered()) {
			
			// Exclusion is a substring test on the excludedTypes string: a key is skipped if it
			// occurs anywhere in that text, so one comma-separated string can exclude several
			// keys.
			if(excludedTypes != null && excludedTypes.contains(key)){
				continue;
			}
			
			FieldProviderHelper.TypeDefinition typeDefinition = allTypeDefinitions.get(key);
			// Keys with no type definition are skipped silently.
			if (typeDefinition != null) {
				if (String.class.getName().equals(typeDefinition.getTypeDefinition().getName())) {
					options.add(FieldProviderHelper.getOptionFromTypeDefinition(typeDefinition, component));
				}
				if (Collection.class.getName().equals(typeDefinition.getTypeDefinition().getName())) {
					options.add(FieldProviderHelper.getOptionFromTypeDefinition(typeDefinition, component));
				}
				if (Long.class.getName().equals(typeDefinition.getTypeDefinition().getName())) {
					developmentOptionGroup.addOption(FieldProviderHelper.getOptionFromTypeDefinition(typeDefinition, component));
					if(!developmentOptionGroupAdded){
						((Collection) options).add(developmentOptionGroup);
						developmentOptionGroupAdded = true;
					}
				}
				if (Float.class.getName().equals(typeDefinition.getTypeDefinition().getName())) {
					options.add(FieldProviderHelper.getOptionFromTypeDefinition(typeDefinition, component));
				}
				if (BigDecimal.class.getName().equals(typeDefinition.getTypeDefinition().getName())) {
					developmentOptionGroup.addOption(FieldProviderHelper.getOptionFromTypeDefinition(typeDefinition, component));
					if(!developmentOptionGroupAdded){
						((Collection) options).add(developmentOptionGroup);
						developmentOptionGroupAdded = true;
					}
				}
				if (Boolean.class.getName().equals(typeDefinition.getTypeDefinition().getName())) {
					options.add(FieldProviderHelper.getOptionFromTypeDefinition(typeDefinition, component));
				}
				if (Timestamp.class.getName().equals(typeDefinition.getTypeDefinition().getName())) {
					options.add(FieldProviderHelper.getOptionFromTypeDefinition(typeDefinition, component));
				}
				if (Byte.class.getName().equals(typeDefinition.getTypeDefinition().getName())) {
					developmentOptionGroup.addOption(FieldProviderHelper.getOptionFromTypeDefinition(typeDefinition, component));
					if(!developmentOptionGroupAdded){
						((Collection) options).add(developmentOptionGroup);
						developmentOptionGroupAdded = true;
					}
				}
			}
		}
		
		return options;
	}

}
