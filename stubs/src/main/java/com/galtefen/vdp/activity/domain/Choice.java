/* Stand-in for the host platform, which is not available here: a choice of a decision task instance: whom it is addressed to and who made it. */
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.sdk.interfaces.IUser;

public class Choice {

	private final IUser addressee;
	private final IUser fulfiller;

	/** The fulfiller is null while nobody has made the choice. */
	public Choice(IUser addressee, IUser fulfiller) {
		this.addressee = addressee;
		this.fulfiller = fulfiller;
	}

	public IUser getAddressee() {
		return addressee;
	}

	public IUser getFulfiller() {
		return fulfiller;
	}
}
