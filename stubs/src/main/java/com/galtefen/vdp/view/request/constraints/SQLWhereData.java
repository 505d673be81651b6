/* Stand-in for the host platform, which is not available here: an SQL where clause and its parameters, in order. */
package com.galtefen.vdp.view.request.constraints;

import com.galtefen.commons.filters.Operator;
import com.galtefen.vdp.storage.tool.SqlValue;

import java.util.ArrayList;
import java.util.List;

public class SQLWhereData {

	private String sqlWhere = "";
	private List<SqlValue> parameters = new ArrayList<>();

	public SQLWhereData() {
	}

	/** A comparison of two columns. */
	public SQLWhereData(String column1, int operator, String column2) {
		sqlWhere = column1 + " " + Operator.getSqlOp(operator) + " " + column2;
	}

	public String getSqlWhere() {
		return sqlWhere;
	}

	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

	public List<SqlValue> getParameters() {
		return parameters;
	}

	public void setParameters(List<SqlValue> parameters) {
		this.parameters = parameters;
	}

	public void addParameter(SqlValue parameter) {
		parameters.add(parameter);
	}

	/** Appends "column operator ?" (joined by AND to what is there) with the value as its parameter. */
	public void addSqlConstraint(String column, int operator, Object value, int type) {
		sqlWhere = (sqlWhere.isEmpty() ? "" : sqlWhere + " AND ") + column + " " + Operator.getSqlOp(operator) + " ?";
		parameters.add(new SqlValue(type, value));
	}
}
