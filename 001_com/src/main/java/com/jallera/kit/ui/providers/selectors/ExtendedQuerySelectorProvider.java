/*
 * Builds a database query result for a list view, taking its SQL either from an inline sql element
 * in the view XML or from settings on the parent selector field, then turns each fetched row into
 * a view item. init must run first: it caches the sql element and the column definitions that
 * getQueryResult and fetchLine later read. getQueryResult resolves the connection, the SQL text
 * and the marshalled input/output mappings, flattens line breaks, substitutes ${...} context
 * values, wraps it all in an ExtendedQueryResult, and then buildParameters registers named query
 * parameters on that result. afterFetch restores the query result once a fetch ends.
 */
package com.jallera.kit.ui.providers.selectors;

import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Expressions;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.connector.classes.MappingObject;
import com.galtefen.vdoc.connector.ui.providers.mapping.QueryMappingProvider;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.MappingHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.GenericResource;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IMappingProvider;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.GenericDocument;
import com.galtefen.vdp.ui.core.providers.IQueryResultViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ICollectionViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.jallera.kit.ui.form.components.base.BaseDatabaseSelectorComponent;
import com.jallera.kit.ui.providers.mappings.DatabaseInputParametersMappingProvider;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputParametersMappingProvider;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputTypesMappingProvider;
import com.jallera.kit.ui.providers.mappings.TableCreationMappingProvider;
import com.jallera.kit.ui.providers.selectors.system.ExtendedQueryResult;
import com.jallera.kit.utils.SqlUtils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ExtendedQuerySelectorProvider extends BaseViewProvider implements IQueryResultViewProvider<IResource> {
	private static final Logger LOG = Logger.getLogger(ExtendedQuerySelectorProvider.class);

	/**
	 * Created by getQueryResult and read by buildParameters and afterFetch, so afterFetch needs
	 * getQueryResult to have run first.
	 */
	protected ExtendedQueryResult extendedQueryResult = null;
	/**
	 * SQL as read, before line breaks are flattened and ${...} values substituted; buildParameters
	 * takes parameter names from this copy.
	 */
	protected String originalSqlOrder = null;
	protected String sqlOrder = null;
	/**
	 * Marshalled mapping expression, or null when no inputs are defined; null makes
	 * buildParameters do nothing.
	 */
	protected byte[] sqlInputParameters = null;
	protected IResource resource = null;
	/**
	 * Built lazily by buildParameters on first need and then reused on later calls.
	 */
	protected MappingObject<IResource, Object> inputParametersMappingObject = null;
	/**
	 * Null when the view XML has no sql child, which sends getQueryResult to the selector-field
	 * settings instead.
	 */
	protected Element sqlElement;
	/**
	 * Keyed by each column element's name attribute; with duplicate names the later element wins.
	 */
	protected Map<String, Element> columnDefinitions = new HashMap<String, Element>();

	public ExtendedQuerySelectorProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
	}

	@Override
	public void init() {
		super.init();
		ICollectionViewModel model = (ICollectionViewModel) this.getModel();
		Element viewElement = ((XMLView) this.getView()).getElement();
		// Cached here so getQueryResult can choose between the view's own SQL and the selector's
		// settings.
		sqlElement = XMLUtils.selectChildElement(viewElement, new String[] {"sql"});

		List<Element> columnElements = XMLUtils.selectChildNodes(viewElement, "column");
		for (Element columnElemnt : columnElements) {
			// Every column element is registered, hidden or not, because fetchLine only fills
			// columns found in this map.
			columnDefinitions.put(columnElemnt.getAttribute("name"), columnElemnt);

			// The hidden flag is matched case-insensitively against "true"; a name with no
			// matching model column is silently ignored.
			if (columnElemnt.hasAttribute("hidden") && columnElemnt.hasAttribute("name")
					&& StringUtils.equalsIgnoreCase(columnElemnt.getAttribute("hidden"), "true")) {
				ViewModelColumn column = model.getColumnByName(columnElemnt.getAttribute("name"));
				if (column != null) {
					column.setHidden(true);
				}
			}
		}
	}

	public QueryResult getQueryResult() {
		Object externalConnection = null;
		byte[] sqlOutputTypes = null;
		byte[] sqlOutputParameters = null;
		String connectionName;

		initializeResource();

		// View-defined SQL takes precedence over anything configured on the selector field.
		boolean useView = sqlElement != null;
		if (useView) {
			connectionName = sqlElement.getAttribute("connection");
			try {
				// The connection is optional; an empty attribute leaves it null, and null is
				// passed to ExtendedQueryResult as is.
				if (StringUtils.isNotEmpty(connectionName)) {
					externalConnection = this.getPortalModule().getConnectionDefinition(this.getRootNavigator().getContext(),
							connectionName);
				}
			} catch (PortalModuleException e) {
				throw new SDKException(e);
			}

			// The sql element is expected to hold a request child, whose text becomes the SQL.
			Element requestElement = XMLUtils.selectChildElement(sqlElement, new String[] {"request"});
			sqlOrder = requestElement.getTextContent();

			Element inputsElement = XMLUtils.selectChildElement(sqlElement, new String[] {"inputs"});
			// A missing or empty inputs element yields null, so no parameters are bound later.
			if (inputsElement == null || StringUtils.isEmpty(inputsElement.getTextContent())) {
				sqlInputParameters = null;
			} else {
				sqlInputParameters = convertToMappingexpression(inputsElement.getTextContent(),
						TableCreationMappingProvider.class.getSimpleName(),
						DatabaseInputParametersMappingProvider.class.getSimpleName(), null);
			}

			Element outputsElement = XMLUtils.selectChildElement(sqlElement, new String[] {"outputs"});
			if (outputsElement == null || StringUtils.isEmpty(outputsElement.getTextContent())) {
				sqlOutputParameters = null;
			} else {
				String outputs = outputsElement.getTextContent();
				// Outputs are parsed twice: this pass forces every right operand to the constant
				// "java.lang.String", giving the column types, while the next pass keeps the
				// formulas. With no outputs, both stay null.
				sqlOutputTypes = convertToMappingexpression(outputs,
						DatabaseOutputTypesMappingProvider.class.getSimpleName(),
						DatabaseOutputParametersMappingProvider.class.getName(), "java.lang.String");
				sqlOutputParameters = convertToMappingexpression(outputs,
						DatabaseOutputParametersMappingProvider.class.getSimpleName(),
						DatabaseOutputParametersMappingProvider.class.getSimpleName(), null);
			}
		} else {
			// Without a view sql element, the parent selector field must be a
			// BaseDatabaseSelectorComponent; its query-management flag picks a stored query or
			// inline settings.
			Boolean useQueryManagement = ((BaseDatabaseSelectorComponent) this.getParentSelector().getSelectorField())
					.getUseQueryManagement();
			if (Boolean.TRUE.equals(useQueryManagement)) {
				String protocolUri = ((BaseDatabaseSelectorComponent) this.getParentSelector().getSelectorField())
						.getQueryManagementData();
				IProtocolSupport protocolSupport = null;
				try {
					protocolSupport = this.getWorkflowModule().getElementByProtocolURI(protocolUri);
				} catch (ModuleException e) {
					LOG.error(e);
					throw new SDKException(e);
				}
				// Connection, query text and column types come from the stored resource's
				// ExternalConnection, Query and ColumnsType values; output parameters still come
				// from the selector field.
				if (protocolSupport != null && protocolSupport instanceof IStorageResource) {
					IStorageResource storageResource = (IStorageResource) protocolSupport;
					externalConnection = (IProtocolSupport) storageResource.getValue("ExternalConnection");
					sqlOrder = (String) storageResource.getValue("Query");
					sqlOutputTypes = ((byte[]) storageResource.getValue("ColumnsType"));
					sqlOutputParameters = ((BaseDatabaseSelectorComponent) this.getParentSelector().getSelectorField())
							.getSqlOutputParameters();
				}
			} else {
				externalConnection = ((BaseDatabaseSelectorComponent) this.getParentSelector().getSelectorField())
						.getExternalConnection();
				sqlOrder = ((BaseDatabaseSelectorComponent) this.getParentSelector().getSelectorField()).getSqlOrder();
				sqlOutputTypes = ((BaseDatabaseSelectorComponent) this.getParentSelector().getSelectorField()).getSqlOutputTypes();
				sqlOutputParameters = ((BaseDatabaseSelectorComponent) this.getParentSelector().getSelectorField())
						.getSqlOutputParameters();
			}
			// In both selector branches the input mapping always comes from the selector field.
			sqlInputParameters = ((BaseDatabaseSelectorComponent) this.getParentSelector().getSelectorField()).getSqlInputParameters();
		}

		originalSqlOrder = sqlOrder;
		// Carriage returns and line feeds each become a space, so "SELECT a\r\nFROM t" turns into
		// "SELECT a  FROM t".
		sqlOrder = StringUtils.replaceAll(sqlOrder, "\r", " ");
		sqlOrder = StringUtils.replaceAll(sqlOrder, "\n", " ");
		// Substitution runs on the flattened text, and its output is what parseTable and
		// ExtendedQueryResult receive.
		evaluateExpressions();

		extendedQueryResult = new ExtendedQueryResult((IConnectionDefinition) externalConnection, resource, sqlOrder,
				sqlInputParameters, sqlOutputTypes, sqlOutputParameters, SqlUtils.parseTable(sqlOrder), null);

		// Must follow construction of extendedQueryResult, since buildParameters calls
		// addParameter on it.
		buildParameters();

		return extendedQueryResult;
	}

	public void evaluateExpressions() {
		// Each match includes its delimiters, so "${userId}" yields variable "userId" once the
		// first two and last characters are stripped. Every occurrence is replaced by
		// String.valueOf of the context parameter, so a null value is written as the text null.
		List<String> expressions = StringUtils.findNoRegEx(sqlOrder, "${", "}");
		for (String expression : expressions) {
			String variable = expression.substring(2, expression.length() - 1);
			sqlOrder = StringUtils.replaceAll(sqlOrder, expression, String.valueOf(getContext().getParameterObject(variable)));
		}
	}

	/**
	 * Chooses the resource in priority order: the document's workflow instance, then its resource,
	 * then a wrapper around a GenericDocument, and only if none applied, the same lookups on the
	 * current field. A WorkflowModuleException is logged and leaves resource as it was.
	 */
	public void initializeResource() {
		try {
			Object currentDocument = context.getParameterObject("CURRENT_DOCUMENT");

			if (currentDocument instanceof CoreDocument && ((CoreDocument) currentDocument).getWorkflowInstance() != null) {
				resource = Modules.getWorkflowModule().getWorkflowInstance(currentDocument);
			} else if (currentDocument instanceof CoreDocument && ((CoreDocument) currentDocument).getResource() != null) {
				resource = Modules.getWorkflowModule().getResource(currentDocument);
			} else if (currentDocument instanceof GenericDocument) {
				resource = new GenericResource(this.getWorkflowModule(), (GenericDocument) currentDocument);
			}

			if (resource == null) {
				Object currentField = context.getParameterObject("CURRENT_FIELD");
				if (currentField != null && currentField instanceof CoreField) {
					resource = Modules.getWorkflowModule().getWorkflowInstance(((CoreField) currentField).getDocument());
				} else if (currentField != null && currentField instanceof AbstractField) {
					resource = new GenericResource(this.getWorkflowModule(),
							(GenericDocument) ((AbstractField) currentField).getAbstractDocument());
				}
			}
		} catch (WorkflowModuleException e) {
			LOG.error(e);
		}
	}

	protected void buildParameters() {
		// Both a resource and an input mapping are required; otherwise the SQL keeps its named
		// parameters.
		if (resource != null && sqlInputParameters != null) {

			if (inputParametersMappingObject == null) {
				// Only non-generic resources get the mapping object, built from the resource
				// definition and the SQL text at this moment; generic resources supply values
				// directly below.
				if (!(resource instanceof GenericResource) && resource instanceof IResource) {
					inputParametersMappingObject = new MappingObject(
							(IMappingProvider) new com.galtefen.vdoc.connector.ui.providers.mapping.TableCreationMappingProvider(
									resource.getDefinition()),
							new DatabaseInputParametersMappingProvider(sqlOrder));
				}
			}
			if (StringUtils.isNotEmpty(sqlOrder)) {
				List<String> parameters = QueryMappingProvider.getQueryParameters(originalSqlOrder);
				for (String parameter : parameters) {
					// A name is replaced only when bounded by non-word characters, which are kept
					// through $1 and $2; for parameter id, "x = id AND" becomes "x = ? AND", while
					// a name at the very start of the SQL is left alone.
					sqlOrder = sqlOrder.replaceAll("(\\W)" + parameter + "(\\W|$)", "$1?$2");
					if (resource instanceof GenericResource) {
						// Generic resources bind the current field value under the parameter name;
						// others bind the shared mapping object for every parameter.
						extendedQueryResult.addParameter(parameter, resource.getValue(parameter));
					} else if (resource instanceof IResource) {
						extendedQueryResult.addParameter(parameter, inputParametersMappingObject);
					}
				}
			}
		}
	}

	@Override
	public void beforeFetch() {
		super.beforeFetch();
	}

	@Override
	public void afterFetch() {
		extendedQueryResult.restoreQueryResult();
		super.afterFetch();
	}

	@Override
	public ViewModelItem fetchLine(IResource resource) {
		ViewModelItem viewModelItem = new ViewModelItem(resource);
		List<CtlListView.Column> columns = this.getView().getListView().getColumns();
		for (CtlListView.Column column : columns) {
			if (column.isSystemColumn()) {
				continue;
			}

			Element columnElement = columnDefinitions.get(column.getName());

			if (columnElement == null) {
				continue;
			}

			// linkColumn names another row value whose content decides whether this cell becomes a
			// link.
			if (columnElement.hasAttribute("linkColumn") && StringUtils.isNotEmpty(columnElement.getAttribute("linkColumn"))) {
				String linkColumnValue = (String) resource.getValue(columnElement.getAttribute("linkColumn"));
				if (StringUtils.isNotEmpty(linkColumnValue)) {
					String href = null;
					// Stays "_blank" for http links; the column's target attribute is honoured
					// only for protocol links.
					String target = "_blank";
					// uri or uril protocol link
					if (linkColumnValue.startsWith("uri") || linkColumnValue.startsWith("uril")) {
						try {
							if (columnElement.hasAttribute("target") && StringUtils.isNotEmpty(columnElement.getAttribute("target"))) {
								target = columnElement.getAttribute("target");
							}

							// Only workflow instances and storage resources produce an href, built
							// as the request context path plus the element URI; other results
							// leave href null.
							IProtocolSupport protocolSupport = Modules.getPortalModule().getElementByProtocolURI(linkColumnValue);
							if (protocolSupport instanceof IWorkflowInstance) {
								href = Navigator.getNavigator().getExecutionContext().getRequest().getContextPath()
										+ ((IWorkflowInstance) protocolSupport).getURI();
							} else if (protocolSupport instanceof IStorageResource) {
								href = Navigator.getNavigator().getExecutionContext().getRequest().getContextPath()
										+ ((IStorageResource) protocolSupport).getURI();
							}
						} catch (Exception e) {
							// Do nothing, column value is not a resolvable protocol link
						}
					} else if (linkColumnValue.startsWith("http") || linkColumnValue.startsWith("https")) {
						href = linkColumnValue;
					}

					// href is set only if it's a link
					if (StringUtils.isNotEmpty(href)) {
						viewModelItem.setLinkUrl(href);
						viewModelItem.setLinkTarget(target);
						// The link text is the cell's own value, not the link column's value.
						viewModelItem.setLinkTitle((String) resource.getValue(column.getName()));
					}
				}
			}
			// The cell value is set whether or not a link was attached.
			viewModelItem.setValue(column.getName(), resource.getValue(column.getName()));
		}
		return viewModelItem;
	}

	private byte[] convertToMappingexpression(String filter, String sourceMappingProviderClassName,
			String targetMappingProviderClassName, String forceRightOperandValue) {

		Mappingexpression mappingexpression = new Mappingexpression();
		Expressions expressions = new Expressions();
		mappingexpression.setExpressions(expressions);

		mappingexpression.setSourceMappingProviderClassName(sourceMappingProviderClassName);
		mappingexpression.setTargetMappingProviderClassName(targetMappingProviderClassName);

		if (StringUtils.isNotEmpty(filter)) {
			List<String> sqlParameterExpressions = Arrays.asList(filter.split(";"));

			for (String sqlExpression : sqlParameterExpressions) {
				// Line breaks are stripped before trimming, so multi-line entries collapse;
				// entries then starting with // are treated as comments.
				sqlExpression = sqlExpression.replaceAll("\\n", "");
				sqlExpression = sqlExpression.replaceAll("\\r", "");
				sqlExpression = sqlExpression.trim();
				if (StringUtils.isEmpty(sqlExpression) || sqlExpression.startsWith("//")) {
					continue;
				}
				Expression expression = new Expression();
				// A formula containing "=" or an entry ending in "=" fails this check, because
				// split gives more than two parts or drops the trailing empty one.
				String[] parts = sqlExpression.split("=");
				if (parts.length != 2) {
					throw new SDKException("The following expression '" + sqlExpression
							+ "' is not valid. The expression format should be written as follows: @Px=${any-expression}",
							new String[0]);
				}
				String leftPart = parts[0];
				String formula = parts[1];

				String[] leftParts = leftPart.split(",");
				// Name and type are not trimmed individually, so "@P1 , int" keeps the spaces and
				// the type matches none of the known types.
				String name = leftParts[0];
				String type = "STRING";
				if (leftParts.length == 2) {
					type = leftParts[1];
				}

				expression.setLeftOperandValue(name);

				// With a forced value every entry gets that same String constant, ignoring its
				// formula and declared type.
				if (StringUtils.isNotEmpty(forceRightOperandValue)) {
					expression.setRightOperandType(BigInteger.valueOf(2));
					expression.setRightOperandValueType("String");
					expression.setRightOperandValue(forceRightOperandValue);
				} else {
					// Every "${" and "}" is removed, so "${a}${b}" becomes "ab".
					formula = StringUtils.replaceAll(formula, "${", "");
					formula = StringUtils.replaceAll(formula, "}", "");
					expression.setRightOperandValue(formula);
					expression.setRightOperandType(BigInteger.valueOf(4));

					// Types other than string, boolean, date, int and BigDecimal leave the value
					// type unset.
					if (StringUtils.equalsIgnoreCase(type, "string")) {
						expression.setRightOperandValueType("String");
					} else if (StringUtils.equalsIgnoreCase(type, "boolean")) {
						expression.setRightOperandValueType("Boolean");
					} else if (StringUtils.equalsIgnoreCase(type, "date")) {
						expression.setRightOperandValueType("Date");
					} else if (StringUtils.equalsIgnoreCase(type, "int")) {
						expression.setRightOperandValueType("Number");
					} else if (StringUtils.equalsIgnoreCase(type, "BigDecimal")) {
						expression.setRightOperandValueType("BigDecimal");
					}
				}

				expressions.getExpression().add(expression);
			}
		}

		return MappingHelper.marshall(mappingexpression);
	}
}
