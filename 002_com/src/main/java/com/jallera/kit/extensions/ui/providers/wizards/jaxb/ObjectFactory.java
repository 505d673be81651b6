/*
 * JAXB registry that creates empty Res, Res.Id and Res.Id.Lang instances for building or
 * unmarshalling the model.
 */
package com.jallera.kit.extensions.ui.providers.wizards.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public Res createRes() {
		return new Res();
	}

	public Res.Id createResId() {
		return new Res.Id();
	}

	public Res.Id.Lang createResIdLang() {
		return new Res.Id.Lang();
	}
}
