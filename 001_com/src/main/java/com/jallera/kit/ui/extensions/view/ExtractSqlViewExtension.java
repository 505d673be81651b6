/*
 * Lets a user download the SQL a view runs. onPrepareSQL stores the query the framework passes and
 * returns it through the base class. onReady adds an "Extract SQL" button that opens in a new
 * window and, when rendered, writes the stored query as plain UTF-8 text with no-cache download
 * headers.
 */
package com.jallera.kit.ui.extensions.view;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExtractSqlViewExtension extends BaseViewExtension
{
    private static final Logger LOG = Logger.getLogger(ExtractSqlViewExtension.class);

    /**
     * Holds the last query passed to onPrepareSQL. The renderer reads this field when it renders,
     * not when the button is created.
     */
    protected String            sqlQuery;

    @Override
    public String onPrepareSQL(String sqlQuery)
    {
        this.sqlQuery = sqlQuery;
        return super.onPrepareSQL(sqlQuery);
    }

    public void onPrepareItem(ViewItem viewItem)
    {

    }

    @Override
    public boolean onReady()
    {
        CtlButton extractSQL = new CtlButton("extractSQL", new CtlText("Extract SQL"));
        extractSQL.setTarget("_blank");
        extractSQL.setCustomRenderer(new IRenderer()
        {
            @Override
            public void doRender(IExecutionContext ec) throws IOException
            {
                ec.getResponse().setContentType("text/plain; charset=utf-8");
                // The HTTP helper works on the native servlet request and response, hence the
                // casts.
                HTTPUtils.setNoCacheDownloadResponseHeaders((HttpServletRequest) ec.getRequest().getNativeRequest(), (HttpServletResponse) ec.getResponse().getNativeResponse());

                PrintWriter writer = ec.getResponse().getWriter();
                writer.write(sqlQuery);
            }
        });
        getView().getButtonsContainer().add(extractSQL);
        return super.onReady();
    }

}
