/*
 * Runs a script stored in the agent's custom configuration and gives it access to the agent's
 * report. execute takes the text of the script element and calls the script's execute function
 * with this agent, the configuration, the modules and the report. On failure it writes the error
 * and its stack frames to the report before rethrowing. The public methods forward to the agent's
 * last run dates and to the inherited report printing.
 */
package com.jallera.kit.agents;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.ScriptUtils;
import com.jallera.kit.agents.base.ExtendedAgent;

import java.util.Date;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

public class ExecuteScriptAgent extends ExtendedAgent {

    private static final Logger LOG = Logger.getLogger(ExecuteScriptAgent.class);

    @Override
    protected void execute() {
        try {

            // Retrieve script
            Element scriptElement = DomHelper.getElement(this.getCustomConfiguration(), "script");
            // A missing script tag fails here, and the catch below reports and rethrows it.
            Validate.notNull(scriptElement, "Unable to retrieve 'script' tag.");

            // Retrieve script source
            String script = DomHelper.getText(scriptElement);

            // Execute script
            ScriptUtils.fireVoidScript(script, "execute", new Object[] {
                    this, this.getConfiguration(), getProjectModule(), getWorkflowModule(), getDirectoryModule(), getPortalModule(),
                    getReport()
            });

        } catch (Exception e) {
            // Written to the report first, so the trace is visible even though the exception is
            // rethrown.
            logStackTrace(e);
            throw new SDKException(e);

        }

    }

    /**
     * Read from the underlying agent definition, which a script given this agent can query.
     */
    public Date getLastSuccessDate() {
        return super.getAgent().getLastSuccessDate();
    }

    public Date getLastFailureDate() {
        return super.getAgent().getLastFailureDate();
    }

    /**
     * Thin public wrappers over the protected report printers, callable by any holder of the
     * agent, such as the script.
     */
    public void logInfo(String message) {
        printInfo(message);
    }

    public void logError(String message) {
        printError(message);
    }

    public void logSeparator() {
        printSeparator();
    }

    public void logEmptyLine() {
        printLine();
    }

    public void logWarning(String message) {
        printWarning(message);
    }

    public void logDebug(String message) {
        printDebug(message);
    }

    /**
     * The message is written first, then one line per frame, for example "\t at a.B.run
     * (B.java:12)".
     */
    public void logStackTrace(Exception e) {
        getReport().addError(e.getMessage());
        for (StackTraceElement ste : e.getStackTrace()) {
            getReport()
                    .addError("\t at " + ste.getClassName() + "." + ste.getMethodName() + " (" + ste.getFileName() + ":" + ste.getLineNumber()
                            + ")");
        }
    }

}
