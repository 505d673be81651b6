/*
 * A font selector whose selector definition is generated as XML from the CSS files in a configured
 * folder. That definition is installed before the parent selector initialises, so the parent
 * builds its links and views from it.
 */
package com.jallera.kit.ui.fields;

import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.utils.PathUtils;

import java.io.File;

public class FontSelectorField extends SelectorInputComponent {

	@Override
	protected void initAdditionalParameters() {
		// The nodes must be set before the parent's initialisation, which reads them.
		setAdditionalParametersNodes(getInitSelector());
		super.initAdditionalParameters();
	}

	/**
	 * For each subfolder, each CSS file gets a link with category "LG_<SUBFOLDER>_FONTS". A
	 * top-level "a.css" gets "LG_A.CSS_<count>_FONTS", where count rises only for top-level CSS
	 * files. A path that is not a directory becomes a single link. relativePath and the subfolder
	 * name are joined with no separator added.
	 */
	private String getInitSelector() {
		String relativePath = getParameterString("relativePath");
		String folderPath = PathUtils.normalize(Constants.DEFAULT_STORAGE + "/../.." + relativePath);

		String buffer = "<selector name=\"icons\" action=\"select\" cssClass=\"vapp-icon-selector\">";

		buffer += "	<links>";
		
		File f = new File(folderPath);
		
		if (f.isDirectory()) {
			int count = 0;
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					for (File subFile : file.listFiles()) {
						if (!(subFile.isDirectory()) && subFile.getName().endsWith(".css") ) {
							buffer += addLinks(relativePath+file.getName()+"/", "LG_" + file.getName().toUpperCase() + "_FONTS", subFile);
						}
					}
				} else if (file.getName().endsWith(".css") ) {
					buffer += addLinks(relativePath, "LG_" + file.getName().toUpperCase() + "_" + count + "_FONTS", file);
					count++;
				}
			}
		} else {
			buffer += addLinks(relativePath, "LG_" + f.getName().toUpperCase() + "_FONTS", f);			
		}

		buffer += "	</links>";
		buffer += "</selector>";

		return buffer;
	}

	/**
	 * Each link holds one view whose relativePath, category and fileName attributes tell the font
	 * view provider which stylesheet to list.
	 */
	private String addLinks(String relativePath, String category, File file) {

		String buffer =  "		<link name=\"" + category + "\" label=\"" + category + "\">";
		buffer += "			<view name=\"icon\" action=\"selectIcon\" label=\"" + file.getName() + "\" selectable=\"true\" provider=\"com.jallera.kit.ui.providers.views.FontViewProvider\" sortable=\"false\" paginable=\"true\" filterable=\"true\" relativePath=\"" + relativePath + "\" category=\"" + category + "\"  fileName=\""+file.getName()+"\" globalFilterColumns=\"label\">";
		buffer += "				<column name=\"icon\"  zone=\"reference\" displayLabel=\"false\"/>";
		buffer += "				<column name=\"label\" label=\"LG_LABEL\" displayLabel=\"false\" zone=\"title\"/>";
		buffer += "			</view>";
		buffer += "		</link>";

		return buffer;
	}
	
}
