/* Stand-in for the host platform, which is not available here: an action done on a manual task instance: its name, date, who did it, for whom, the comment and the task (stage). */
package com.galtefen.vdp.activity.structures;

import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.graph.domain.Task;

import java.util.Date;

public class ManualActionDesc implements IResourceHistory.IEvent {

	private final String name;
	private final Date date;
	private final IUser fulfiller;
	private final IUser addressee;
	private final String comment;
	private final Task manualStage;

	public ManualActionDesc(String name, Date date, IUser fulfiller, IUser addressee, String comment, Task manualStage) {
		this.name = name;
		this.date = date;
		this.fulfiller = fulfiller;
		this.addressee = addressee;
		this.comment = comment;
		this.manualStage = manualStage;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public IUser getUser() {
		return fulfiller;
	}

	@Override
	public boolean isCustomized() {
		return false;
	}

	@Override
	public String getSource() {
		return manualStage.getName();
	}

	@Override
	public IUser getFulfiller() {
		return fulfiller;
	}

	@Override
	public IUser getAddressee() {
		return addressee;
	}

	@Override
	public String getDescription() {
		return comment;
	}

	/** The task the action ended. */
	public Task getManualStage() {
		return manualStage;
	}
}
