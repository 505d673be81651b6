/* Stand-in for the host platform, which is not available here: makes a system name from a label: letters without accents, digits and underscores. */
package com.galtefen.commons.utils.sysname;

import java.text.Normalizer;

public class SystemNameGenerator {

	/** "Send a mail (été)" gives "Send_a_mail_ete": accents dropped, each run of other characters an underscore, none at the ends; a leading digit gets an underscore before it. */
	public static String generateSysName(String label) {
		String plain = Normalizer.normalize(label, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		String name = plain.replaceAll("[^A-Za-z0-9_]+", "_").replaceAll("^_+|_+$", "");
		return !name.isEmpty() && Character.isDigit(name.charAt(0)) ? "_" + name : name;
	}
}
