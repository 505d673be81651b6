/*
 * Narrows the organizations listed by an organization selector and optionally customises its
 * columns and lines. init and fetchLine load a custom node through ExtendedUserSelectorProvider.
 * When one exists, they hand it to that class's helpers to shape the view model's columns and each
 * fetched line. getQueryResult resolves a scope organization from a protocol URI, an organization
 * name or another document field, and queries the directory service for organizations under it. A
 * scope that cannot be resolved gives a query limited to id -1, and an absent or unmatched scope
 * type keeps the inherited query.
 */
package com.jallera.kit.ui.providers.selectors;

import com.galtefen.directory.ui.providers.OrganizationSelectorProvider;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.QueryResultViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import org.w3c.dom.Node;

public class ExtendedOrganizationSelectorProvider extends OrganizationSelectorProvider {

	/**
	 * Context parameter names; the value of SCOPE_TYPE chooses which of SCOPE_URI,
	 * ORGANIZATION_NAME or ORGANIZATION_FIELD supplies the scope.
	 */
	public static final String SCOPE_TYPE = "scope-type";
	public static final String SCOPE_URI = "protocol-uri";
	public static final String ORGANIZATION_NAME = "organization-name";
	public static final String ORGANIZATION_FIELD = "organization-field";
	public static final String RESET = "reset";

	/**
	 * Read by the field change listener when the change happens, so it reflects the reset
	 * parameter seen by the most recent getQueryResult call.
	 */
	protected boolean reset;

	/**
	 * Organization field that already carries this selector's change listener.
	 */
	private AbstractField watchedField;

	public ExtendedOrganizationSelectorProvider(INavigateContext context, CtlAbstractView item) {
		super(context, item);
	}

	/** {@inheritDoc} */
	@Override
	public void init() {
		super.init();

		final Node rootNode = ExtendedUserSelectorProvider.loadCustomNode(this);
		// Without a custom node, the columns set up by super.init are left unchanged.
		if (rootNode == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		final QueryResultViewModel<Organization> viewModel = (QueryResultViewModel<Organization>) getModel();
		ExtendedUserSelectorProvider.buildColumns(viewModel, rootNode);
	}

	/** {@inheritDoc} */
	@Override
	public ViewModelItem fetchLine(final Organization item) {
		// The superclass builds the line first; the custom node, loaded again for every line, only
		// adds to it.
		final ViewModelItem viewModelItem = super.fetchLine(item);

		final Node rootNode = ExtendedUserSelectorProvider.loadCustomNode(this);
		if (rootNode == null) {
			return viewModelItem;
		}

		ExtendedUserSelectorProvider.buildItems(viewModelItem, rootNode, item);
		return viewModelItem;
	}

	/** {@inheritDoc} */
	@Override
	public QueryResult<Organization> getQueryResult() {

		final String scopeType = getContext().getParameterString(SCOPE_TYPE);
		if (StringUtils.isEmpty(scopeType)) {
			return super.getQueryResult();
		}

		final String protocolURI = getContext().getParameterString(SCOPE_URI);
		final String organizationName = getContext().getParameterString(ORGANIZATION_NAME);
		final String organizationField = getContext().getParameterString(ORGANIZATION_FIELD);
		final String reset = getContext().getParameterString(RESET);
		// A missing reset parameter means true; parseBoolean yields true only for "true" in any
		// letter case, so "yes" gives false.
		this.reset = StringUtils.isEmpty(reset) ? true : Boolean.parseBoolean(reset);

		if (SCOPE_URI.equals(scopeType) && StringUtils.isNotEmpty(protocolURI)) {
			final IProtocolSupport scope = (IProtocolSupport) ProtocolURIHelper.getResource(protocolURI);
			if (scope == null) {
				return buildEmptyQueryResult();
			}
			if (scope instanceof Organization) {
				// Unlike the browsable variant, the scope is passed straight to the directory
				// service and no browse position is kept.
				return VDocServices.getDirectoryService().getOrganizations(getRootNavigator().getContext(),
						(Organization) scope);
			} else {
				throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_NOT_SUPPORTED_URI",
						protocolURI));
			}
		} else if (ORGANIZATION_NAME.equals(scopeType) && StringUtils.isNotEmpty(organizationName)) {
			final Organization scope = VDocServices.getDirectoryService()
					.getOrganizationByName(getRootNavigator().getContext(), organizationName);
			if (scope == null) {
				return buildEmptyQueryResult();
			}
			return VDocServices.getDirectoryService().getOrganizations(getRootNavigator().getContext(), scope);
		} else if (ORGANIZATION_FIELD.equals(scopeType) && StringUtils.isNotEmpty(organizationField)) {
			final AbstractDocument abstractDocument = getParentSelector().getSelectorField().getAbstractField()
					.getAbstractDocument();
			// The organization field must live on the same document as this selector's field;
			// otherwise a localized design error names both.
			if (abstractDocument.hasField(organizationField) == false) {
				throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_FIELD",
						getParentSelector().getSelectorField().getAbstractField().getName(), organizationField));
			}
			final AbstractField abstractField = abstractDocument.getAbstractFieldByName(organizationField);
			// watchedField is updated before the listener is attached, and the identity comparison
			// limits each field object to one listener from this provider.
			if (abstractField != watchedField) {
				watchedField = abstractField;
				abstractField.addChangeListener(new ChangeListener() {
					@Override
					public void onChange(final ChangeEvent event) {
						// Each change refreshes the selector list and, when reset is true, clears
						// this selector's own field, dropping a choice made under the previous
						// scope.
						getParentSelector().getSelectorField().refreshSelectorPart();
						if (ExtendedOrganizationSelectorProvider.this.reset) {
							getParentSelector().getSelectorField().getAbstractField().setValue(null);
						}
					}
				});
			}
			final Object value = abstractField.getValue();
			// A value that is not an Organization makes this cast throw; null gives the empty
			// result below.
			final Organization scope = (Organization) value;
			if (scope == null) {
				return buildEmptyQueryResult();
			}
			return VDocServices.getDirectoryService().getOrganizations(getRootNavigator().getContext(), scope);
		}

		// Fallback for an unknown scope type or an empty companion parameter.
		return super.getQueryResult();

	}

	/**
	 * Retourne un queryResult vide
	 * 
	 * @return queryResult vide
	 */
	private QueryResult<Organization> buildEmptyQueryResult() {
		// The id -1 filter gives an empty list rather than the unrestricted inherited list when
		// the scope cannot be resolved.
		return new QueryResult<Organization>("VDocPersistence",
				"SELECT table FROM OrganizationEntity AS table WHERE table.id=-1", "table");
	}

}
