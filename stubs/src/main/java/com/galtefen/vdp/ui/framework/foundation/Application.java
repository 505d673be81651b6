/* Stand-in for the host platform, which is not available here: the portal application: the definitions of its screens, from the data file's screens section. */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.commons.xml.DomReader;

import java.nio.charset.StandardCharsets;

import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.w3c.dom.Element;

public class Application {

	/** The element that defines the screen of that class and method: the XML text the data file's screens give under "class/method". */
	public Element getScreenElement(String className, String methodName) {
		Object screens = standin.Store.get().getSections().get("screens");
		JsonValue definition = screens instanceof JsonObject ? ((JsonObject) screens).get(className + "/" + methodName) : null;
		if (!(definition instanceof JsonString)) {
			throw new IllegalArgumentException("The data file's screens define no screen " + className + "/" + methodName);
		}
		return DomReader.stdRead(((JsonString) definition).getString().getBytes(StandardCharsets.UTF_8)).getDocumentElement();
	}
}
