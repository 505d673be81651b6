/*
 * Accepts a last name made only of ASCII capitals, apostrophes, underscores, spaces and the listed
 * accented lowercase letters.
 */
package com.jallera.kit.validators;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.validators.BaseValidator;

import java.util.List;

public class LastNameValidator extends BaseValidator<String> {

	private static final Logger LOG = Logger.getLogger(LastNameValidator.class);

	@Override
	public boolean validate(String value, List param) {
	    if (StringUtils.isEmpty(value)){
	        return false;
	    }
	    
        // "DUPONT" passes, while "Dupont" fails on its ASCII lowercase letters.
        if (value.matches("[A-Z'_ âäàãçéëèêìïîöôòõùûùüÿ]+")) {
            return true;
        }

		return false;
	}
}
