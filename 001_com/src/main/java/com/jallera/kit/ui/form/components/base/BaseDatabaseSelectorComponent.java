/*
 * Holds the settings of an abstract selector whose choices are records returned by an SQL query:
 * an external connection, the SQL text, byte-array blocks for input parameters, output parameters,
 * output types and affect values, and query-management settings. Callers and subclasses write
 * these through the setters and read them back through the getters. The class runs no query
 * itself. Its only added behaviour is in init.
 */
package com.jallera.kit.ui.form.components.base;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;

import org.w3c.dom.Element;

/**
 *
 * A query selector which allows the choice from a list of records returned by SQL query
 *
 */
public abstract class BaseDatabaseSelectorComponent extends SelectorInputComponent
{
	private static final Logger LOG = Logger.getLogger( BaseDatabaseSelectorComponent.class );
	
	private IProtocolSupport externalConnection;
    private String  sqlOrder;
    /**
     * The getters and setters for the byte-array fields pass the array reference itself, with no
     * copy, so a change a caller makes to an array after setting or getting it is seen by the
     * component.
     */
    private byte[] sqlInputParameters;
    private byte[] sqlOutputParameters;
    private byte[] sqlOutputTypes;
    private byte[] affectValues;
    /**
     * Boxed Boolean: it stays null until setUseQueryManagement is called, so a caller that unboxes
     * it must handle the unset case.
     */
    private Boolean useQueryManagement;
    private String queryManagementData;
	
	@Override
	public void init( IAbstractField field, Element element )
	{
		super.init( field, element );
		// Called after super.init, so the inherited initialisation finishes before event throwing
		// is switched on; the flag is set again on every init.
		setThrowEvents( true );
	}
	
	public Boolean getUseQueryManagement() {
		return useQueryManagement;
	}

	public void setUseQueryManagement(Boolean useQueryManagement) {
		this.useQueryManagement = useQueryManagement;
	}

	public IProtocolSupport getExternalConnection() {
		return externalConnection;
	}


	public void setExternalConnection(IProtocolSupport externalConnection) {
		this.externalConnection = externalConnection;
	}


	public String getSqlOrder() {
		return sqlOrder;
	}


	public void setSqlOrder(String sqlOrder) {
		this.sqlOrder = sqlOrder;
	}


	public byte[] getSqlInputParameters() {
		return sqlInputParameters;
	}


	public void setSqlInputParameters(byte[] sqlInputParameters) {
		this.sqlInputParameters = sqlInputParameters;
	}



	public byte[] getSqlOutputTypes() {
		return sqlOutputTypes;
	}


	public void setSqlOutputTypes(byte[] sqlOutputTypes) {
		this.sqlOutputTypes = sqlOutputTypes;
	}


	public byte[] getSqlOutputParameters() {
		return sqlOutputParameters;
	}


	public void setSqlOutputParameters(byte[] sqlOutputParameters) {
		this.sqlOutputParameters = sqlOutputParameters;
	}

	public String getQueryManagementData() {
		return queryManagementData;
	}


	public void setQueryManagementData(String queryManagementData) {
		this.queryManagementData = queryManagementData;
	}


	public byte[] getAffectValues() {
		return affectValues;
	}


	public void setAffectValues(byte[] affectValues) {
		this.affectValues = affectValues;
	}


	
}
