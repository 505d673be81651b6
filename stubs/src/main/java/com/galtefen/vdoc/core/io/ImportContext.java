/* Stand-in for the host platform, which is not available here: what an import of a project works on. */
package com.galtefen.vdoc.core.io;

public class ImportContext {
}
