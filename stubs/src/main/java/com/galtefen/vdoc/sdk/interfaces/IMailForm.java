/* Stand-in for the host platform, which is not available here: the form of a mail a workflow sends. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IMailForm extends IForm {
}
