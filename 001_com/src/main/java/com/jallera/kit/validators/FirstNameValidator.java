/*
 * Accepts a first name whose first character is an ASCII capital and whose remaining characters
 * are letters, apostrophes, underscores, spaces or the listed accented lowercase letters.
 */
package com.jallera.kit.validators;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.validators.BaseValidator;

import java.util.List;

public class FirstNameValidator extends BaseValidator<String> {

    private static final Logger LOG = Logger.getLogger(FirstNameValidator.class);

    @Override
    public boolean validate(String value, List param) {
        if (StringUtils.isEmpty(value)) {
            return false;
        }

        // "Jean" passes, but "J" fails because the + needs at least one character after the
        // capital.
        if (value.substring(0, 1).matches("[A-Z]")
                && value.substring(1).matches("[a-zA-Z'_ âäàãçéëèêìïîöôòõùûùüÿ]+")) {
            return true;
        }

        return false;
    }
}
