/*
 * Abstract field-component base with final helpers for its subclasses. One helper builds a
 * template writer for a template stored under the custom controls folder. The other two register
 * script and stylesheet dependencies on the current navigation.
 */
package com.jallera.kit.ui.form.components.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.template.Template;
import com.galtefen.vdp.ui.framework.template.TemplateFactory;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.utils.PathUtils;

public abstract class ExtendedFieldComponent extends BaseFieldComponent
{
    private static final Logger LOG = Logger.getLogger( ExtendedFieldComponent.class );

    protected final TemplateWriter getTemplateWriter( String relativePath ) throws RenderException
    {
        // The path is DEFAULT_STORAGE + "/custom/controls/" + relativePath, passed through
        // PathUtils.normalize, so relativePath is resolved under that folder; "x/y.html", for
        // example, points inside custom/controls/x.
        Template template = TemplateFactory.create( PathUtils.normalize( Constants.DEFAULT_STORAGE + "/custom/controls/" + relativePath ) );
        return new TemplateWriter( template );
    }

    protected final void addScriptDependency( String script )
    {
        // The current navigation must be a CtlAbstractNavigation or this cast throws a
        // ClassCastException; addCssDependency has the same requirement.
        CtlAbstractNavigation navigation = ( CtlAbstractNavigation )getNavigator().getCurrentNavigation();
        navigation.addScriptDependency( script );
    }

    protected final void addCssDependency( String css )
    {
        CtlAbstractNavigation navigation = ( CtlAbstractNavigation )getNavigator().getCurrentNavigation();
        navigation.addCssDependency( css );
    }
}
