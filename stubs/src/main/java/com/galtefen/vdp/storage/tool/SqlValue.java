/* Stand-in for the host platform, which is not available here: a value bound to an SQL parameter, with its java.sql.Types type (0: as the value is). */
package com.galtefen.vdp.storage.tool;

public class SqlValue {

	private final int type;
	public final Object value;

	public SqlValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
