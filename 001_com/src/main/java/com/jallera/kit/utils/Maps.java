package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Maps {
	
	private static final Logger LOG = Logger.getLogger(Maps.class);
	
	/**
	 * Transforms a list to its map representation.
	 * 
	 * @param mappingFields the list representation
	 * @param firstSeparator the first separator in the list between the couples
	 * @param secondSeparator the second separator in the list between the mapping values 
	 * @return list to its map representation
	 */
	public static Map<String, String> asMap(String mappingFields,
			String firstSeparator,
			String secondSeparator) {
		
		Map<String, String> map = new HashMap<String, String>();
		// Both separators are regular expressions, so characters such as '|' or '.' must be
		// escaped by the caller.
		List<String> fieldsList = Arrays.asList(mappingFields.split(firstSeparator));
		
		for (String couple : fieldsList) {
			String [] coupleValues = couple.split(secondSeparator);
			
			// A couple without the second separator throws ArrayIndexOutOfBoundsException; a
			// repeated key keeps its last value.
			map.put(coupleValues[0], coupleValues[1]);
		}
		
		return map;
	}
}
