/*
 * Checks that a file-center node name contains none of the characters in forbiddenChars and builds
 * a localized error message that lists them. validate scans those characters one by one, while
 * getErrorMessage reads two static strings by key and passes the second as the parameter of the
 * first.
 */
package com.jallera.kit.validators;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.validators.BaseValidator;

import java.util.List;

public class FileCenterNodeNameValidator extends BaseValidator<String> {

    private static final Logger LOG = Logger.getLogger(FileCenterNodeNameValidator.class);
    public static final String forbiddenChars = "\\/:*<>|\"?";

    @Override
    public boolean validate(final String value, final List<String> params) {
        // Returns false at the first forbidden character found, so "a:b" fails on the colon; the
        // params list is not consulted.
        for (int i = 0; i < forbiddenChars.length(); i++) {
            final char iChar = forbiddenChars.charAt(i);
            if (value.indexOf(iChar) != -1) {
                return false;
            }
        }
        return true;

    }

    public String getErrorMessage(final List<String> params, final String language) {
        return getStaticString("sys.validator." + FileCenterNodeNameValidator.class.getSimpleName() + ".error", language, new String[]{getStaticString("sys.validator.FileCenterNodeNameValidator.forbiddenChars", language, new String[0])});
    }
}
