/*
 * Narrows the organizations offered by a browsable organization selector according to context
 * parameters. getQueryResult reads "scope-type" and resolves a scope organization from one of
 * three sources: a protocol URI, an organization name, or another document field. It stores the
 * scope in the superclass's "parent" field through reflection when that field is still unset, then
 * asks the directory service for organizations under it. A scope that cannot be resolved yields a
 * query limited to id -1, and an absent or unmatched scope type keeps the inherited query. The
 * reset flag is refreshed on each call and read later by the change listener attached to the
 * watched field.
 */
package com.jallera.kit.ui.providers.selectors;

import com.galtefen.directory.ui.providers.OrganizationBrowsableSelectorProvider;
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
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.lang.reflect.Field;

public class ExtendedOrganizationBrowsableSelectorProvider extends OrganizationBrowsableSelectorProvider {

	public ExtendedOrganizationBrowsableSelectorProvider(INavigateContext context, CtlAbstractView parentView) {
		super(context, parentView);
	}

	/**
	 * Whether a change of the watched organization field also clears this selector's value; it is
	 * rewritten on every getQueryResult call, so the listener acts on the value from the latest
	 * call.
	 */
	protected boolean reset;

	/** Field that already carries this provider's change listener. */
	private AbstractField listenedField;

	/** {@inheritDoc} */
	@Override
	public QueryResult<Organization> getQueryResult() {

		// With no scope type configured, the class behaves exactly like its superclass.
		final String scopeType = getContext().getParameterString("scope-type");
		if (StringUtils.isEmpty(scopeType)) {
			return super.getQueryResult();
		}

		final String protocolURI = getContext().getParameterString("protocol-uri");
		final String organizationName = getContext().getParameterString("organization-name");
		final String organizationField = getContext().getParameterString("organization-field");
		final String reset = getContext().getParameterString("reset");
		// An absent or empty reset parameter means true; otherwise Boolean.parseBoolean applies,
		// so "TRUE" gives true while "yes" or "1" give false.
		this.reset = StringUtils.isEmpty(reset) ? true : Boolean.parseBoolean(reset);

		// A branch runs only when its scope type matches and its companion parameter is non-empty;
		// otherwise control falls through to the inherited query at the end.
		if ("protocol-uri".equals(scopeType) && StringUtils.isNotEmpty(protocolURI)) {
			final IProtocolSupport scope = (IProtocolSupport) ProtocolURIHelper.getResource(protocolURI);
			if (scope == null) {
				return buildEmptyQueryResult();
			}
			if (scope instanceof Organization) {
				try {
					// The superclass keeps its browse position in a private field named parent,
					// reached here by reflection. It is seeded with the scope only while null, so
					// a parent already set by browsing is kept. If parent holds a String rather
					// than an Organization, the resolved scope is queried instead. Any reflection
					// or lookup failure is rethrown as SDKException.
					final Field parentField = OrganizationBrowsableSelectorProvider.class.getDeclaredField("parent");
					parentField.setAccessible(true);
					if (parentField.get(this) == null) {
						parentField.set(this, scope);
					}
					return VDocServices.getDirectoryService().getOrganizations(getRootNavigator().getContext(),
							parentField.get(this) instanceof String ? (Organization) scope
									: (Organization) parentField.get(this));
				} catch (Exception e) {
					throw new SDKException(e);
				}
			} else {
				// A URI resolving to anything other than an organization is reported as a design
				// error with a localized message.
				throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_NOT_SUPPORTED_URI",
						protocolURI));
			}
		} else if ("organization-name".equals(scopeType) && StringUtils.isNotEmpty(organizationName)) {
			final Organization scope = VDocServices.getDirectoryService()
					.getOrganizationByName(getRootNavigator().getContext(), organizationName);
			if (scope == null) {
				return buildEmptyQueryResult();
			}
			try {
				final Field parentField = OrganizationBrowsableSelectorProvider.class.getDeclaredField("parent");
				parentField.setAccessible(true);
				if (parentField.get(this) == null) {
					parentField.set(this, scope);
				}
				return VDocServices.getDirectoryService().getOrganizations(getRootNavigator().getContext(),
						parentField.get(this) instanceof String ? scope : (Organization) parentField.get(this));
			} catch (Exception e) {
				throw new SDKException(e);
			}
		} else if ("organization-field".equals(scopeType) && StringUtils.isNotEmpty(organizationField)) {
			final AbstractDocument abstractDocument = getParentSelector().getSelectorField().getAbstractField()
					.getAbstractDocument();
			// The named field must exist on the same document as this selector's field; otherwise
			// the localized error names both fields.
			if (abstractDocument.hasField(organizationField) == false) {
				throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_FIELD",
						getParentSelector().getSelectorField().getAbstractField().getName(), organizationField));
			}
			final AbstractField abstractField = abstractDocument.getAbstractFieldByName(organizationField);
			// The identity check stops repeated queries from adding a second listener to the same
			// field object; a different field object gets its own listener.
			if (listenedField != abstractField) {
				abstractField.addChangeListener(new ChangeListener() {
					@Override
					public void onChange(final ChangeEvent event) {
						getParentSelector().getSelectorField().refreshSelectorPart();
						if (ExtendedOrganizationBrowsableSelectorProvider.this.reset) {
							getParentSelector().getSelectorField().getAbstractField().setValue(null);
						}
					}
				});
				listenedField = abstractField;
			}
			final Object value = abstractField.getValue();
			// The field is expected to hold an Organization or null; any other value type fails
			// this cast with a ClassCastException.
			final Organization scope = (Organization) value;

			if (scope == null) {
				return buildEmptyQueryResult();
			}

			try {
				final Field parentField = OrganizationBrowsableSelectorProvider.class.getDeclaredField("parent");
				parentField.setAccessible(true);
				if (parentField.get(this) == null) {
					parentField.set(this, scope);
				}
				return VDocServices.getDirectoryService().getOrganizations(getRootNavigator().getContext(),
						parentField.get(this) instanceof String ? scope : (Organization) parentField.get(this));
			} catch (Exception e) {
				throw new SDKException(e);
			}
		}

		// Reached when the scope type is unknown or its companion parameter is empty.
		return super.getQueryResult();

	}

	/**
	 * Retourne un queryResult vide
	 * 
	 * @return queryResult vide
	 */
	private QueryResult<Organization> buildEmptyQueryResult() {
		// Filtering on id -1 gives the selector an empty list when the scope resolves to nothing,
		// instead of the unrestricted inherited list.
		return new QueryResult<Organization>("VDocPersistence",
				"SELECT table FROM OrganizationEntity AS table WHERE table.id=-1", "table");
	}

}
