/* Stand-in for the host platform, which is not available here: a view provider that a field's selector opens to pick its value. */
package com.galtefen.vdp.ui.core.providers;

public interface ISelectorViewProvider {
}
