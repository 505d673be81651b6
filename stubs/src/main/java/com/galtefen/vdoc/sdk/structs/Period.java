/* Stand-in for the host platform, which is not available here: a period: a start and an end date. */
package com.galtefen.vdoc.sdk.structs;

import java.util.Date;

public class Period {

	private final Date startDate;
	private final Date endDate;

	public Period(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	@Override
	public String toString() {
		return startDate + " - " + endDate;
	}
}
