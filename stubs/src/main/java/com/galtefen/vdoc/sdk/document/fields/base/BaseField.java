/* Stand-in for the host platform, which is not available here: a field of the SDK placed on a form by its design: a component of the document's field, built from its element, that writes its own control. */
package com.galtefen.vdoc.sdk.document.fields.base;

import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;

public abstract class BaseField extends BaseFieldComponent {
}
