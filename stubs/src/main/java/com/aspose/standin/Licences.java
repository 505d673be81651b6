/* Stand-in for Aspose (an office renderer and converter), which is not available here: the refusal that every licence class of the stand-in gives, since no licence can be granted here. */
package com.aspose.standin;

/** The one answer of the stand-in's licence classes: a refusal. */
public final class Licences {

	private Licences() {
	}

	/**
	 * The exception a licence class throws for any licence asked: there is no licence file or key here,
	 * and nothing lets one pass.
	 */
	public static IllegalStateException refusal(final String product, final String licenceName) {
		return new IllegalStateException(product + " licence refused for \"" + licenceName + "\": this stand-in for Aspose grants no licence, so the product stays in evaluation mode.");
	}
}
