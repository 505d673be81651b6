/*
 * Holds a static argument check used by the IsMemberOf functions. It throws
 * IllegalArgumentException when the user is null.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.interfaces.IUser;

public class CheckDirectoryFunction {

    /**
     * A private constructor so the class is used only through its static method.
     */
    private CheckDirectoryFunction() {
    }

    public static void checkUserValidity(IUser user) {

        if (user == null) {

            throw new IllegalArgumentException("The 'user' argument should not be null or empty!");
        }

        if (!(user instanceof IUser)) {

            throw new IllegalArgumentException("The first argument should be of user type!");
        }
    }
}
