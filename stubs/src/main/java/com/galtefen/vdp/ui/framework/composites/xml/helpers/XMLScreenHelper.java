/* Stand-in for the host platform, which is not available here: builds the screens an XML element declares; here a view screen filled by the view provider it names (com.galtefen.vdp.ui.core.providers.views.XMLViewProvider, given its view next). */
package com.galtefen.vdp.ui.framework.composites.xml.helpers;

import com.galtefen.vdp.ui.core.providers.views.XMLViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

import org.w3c.dom.Element;

public class XMLScreenHelper {

	/** The view screen of the element, in the navigation. */
	public static CtlAbstractView buildView(Element element, Navigator navigation) {
		String provider = element.getAttribute("provider");
		if (!XMLViewProvider.class.getName().equals(provider) && !provider.isEmpty()) {
			// A view provider of the kit: the view of the element, which makes its provider.
			return new com.galtefen.vdp.ui.framework.composites.xml.XMLView(element, navigation);
		}
		if (!XMLViewProvider.class.getName().equals(provider)) {
			throw new IllegalArgumentException("The stand-in builds no view of provider " + provider);
		}
		return new CtlAbstractView(new XMLViewProvider());
	}
}
