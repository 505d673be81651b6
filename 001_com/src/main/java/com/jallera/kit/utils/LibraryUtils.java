package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdoc.sdk.utils.Logger;

/**
 * Static permission checks on library elements. LibraryModuleException is always rethrown as
 * SDKException.
 */
public class LibraryUtils {

    private static final Logger LOG = Logger.getLogger(LibraryUtils.class);

    /** Constructor - Hidden */
    private LibraryUtils() {
    }

    /**
     * Is the user has permission to write on this element.
     * 
     * @param libraryModule
     *            the library module
     * @param context
     *            the user context
     * @param element
     *            ILibrary, IFolder or IFile
     * @return true if the user can write on the element
     */
    public static boolean canWriteElement(ILibraryModule libraryModule, IContext context, Object element) {
        // Checks the plain "write" permission on the element itself. Any other type, null
        // included, returns false.
        try {
            if (element instanceof ILibrary || element instanceof IFolder) {
                ISecurityController securityController = libraryModule.getSecurityController((ISecuritySupport) element);
                if (securityController.checkPermission(context.getUser(), "write")) {
                    return true;
                }
            } else if (element instanceof IFile) {

                ISecurityController securityController = libraryModule.getSecurityController((IFile) element);
                if (!securityController.checkPermission(context.getUser(), "write")) {
                    return false;
                }
                return true;
            }

        } catch (LibraryModuleException e) {
            throw new SDKException(e);
        }
        return false;
    }

    public static boolean canRead(ILibraryModule libraryModule, IContext context, Object element) {
        // element is cast to ISecuritySupport without a type check, so a non-supporting object
        // throws ClassCastException.
        ISecurityController securityController = null;
        try {
            securityController = libraryModule.getSecurityController((ISecuritySupport) element);
            if (!securityController.checkPermission(context.getUser(), "read")) {
                return false;
            }
            return true;
        } catch (LibraryModuleException e) {
            throw new SDKException(e);
        }
    }

    public static boolean canWrite(ILibraryModule libraryModule, IContext context, Object element) {
        // Unlike canWriteElement, a library or folder is writable when the user may write either
        // folders or files inside it. A file needs the plain "write" permission.
        ISecurityController securityController = null;
        try {
            if (element instanceof ILibrary || element instanceof IFolder) {

                securityController = libraryModule.getSecurityController((ISecuritySupport) element);
                // Both checks must fail to deny. One permission is enough to grant.
                if ((!securityController.checkPermission(context.getUser(), new Object[] { libraryModule.findNativeClass(IFolder.class), "write" }) && (!securityController.checkPermission(context.getUser(), new Object[] { libraryModule.findNativeClass(IFile.class), "write" })))) {
                    return false;
                }
                return true;
            }

            if (element instanceof IFile) {
                securityController = libraryModule.getSecurityController((IFile) element);
                if (!securityController.checkPermission(context.getUser(), "write")) {
                    return false;
                }
                return true;
            }

            return false;
        } catch (LibraryModuleException e) {
            throw new SDKException(e);
        }

    }

    /**
     * This method help any component in kit Solutions with the aim to helps developers to evaluate access in Libraries resources without design to complex Security SDK mechanism.
     * 
     * @param libraryModule
     * @param userContext
     * @param element
     * @return
     */
    public static boolean canWriteFile(ILibraryModule libraryModule, IContext userContext, ISecuritySupport element) {

        // Checks "write" scoped to the native file class on the element.
        return canWrite(libraryModule, userContext, element, IFile.class);
    }

    /**
     * This method help any component in kit Solutions with the aim to helps developers to evaluate access in Libraries resources without design to complex Security SDK mechanism.
     * 
     * @param libraryModule
     * @param userContext
     * @param element
     * @return
     */
    public static boolean canWriteFolder(ILibraryModule libraryModule, IContext userContext, ISecuritySupport element) {

        // Checks "write" scoped to the native folder class on the element.
        return canWrite(libraryModule, userContext, element, IFolder.class);
    }

    /**
     * elementToWrite is an SDK interface. findNativeClass maps it to the platform class that the
     * permission check expects.
     */
    @SuppressWarnings("rawtypes")
    private static boolean canWrite(ILibraryModule libraryModule, IContext userContext, ISecuritySupport element, Class elementToWrite) {
        try {
            ISecurityController securityController = libraryModule.getSecurityController(element);
            if (!securityController.checkPermission(userContext.getUser(), new Object[] { libraryModule.findNativeClass(elementToWrite), "write" })) {
                return false;
            }
            return true;
        } catch (LibraryModuleException e) {
            throw new SDKException(e);
        }
    }

}
