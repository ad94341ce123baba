/*
 * Holds the per-document state that concrete XFA script handlers share. The document context
 * supplies the AppModel. The Acrobat JavaScript handler is set after construction. The last script
 * error sits in a single slot: setError overwrites it, clearError empties it, and getError returns
 * null when there is none.
 */
package com.adobe.pdfjt.services.xfa.form.scripthandler;

import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.ScriptHandler;

/**
 * Base of the XFA script handlers of a document: it ties the handler to its DocumentContext and
 * to the document's Acrobat JavaScript handler, and keeps the last error a script raised.
 */
public abstract class XFAScriptHandler extends ScriptHandler
{
    protected DocumentContext moDocContext;

    /**
     * Stays null until setAcrobatJSHandler is called.
     */
    protected JavaScriptHandler acrobatJSHandler;

    private Exception error;

    public XFAScriptHandler(DocumentContext context)
    {
        this.moDocContext = context;
    }

    /** The AppModel of the document this handler runs scripts for. */
    public AppModel getAppModel()
    {
        // Read through the context on every call, so a replaced AppModel in the context is seen at
        // once.
        return moDocContext.moAppModel;
    }

    public JavaScriptHandler getAcrobatJSHandler()
    {
        return acrobatJSHandler;
    }

    public void setAcrobatJSHandler(JavaScriptHandler handler)
    {
        this.acrobatJSHandler = handler;
    }

    public Exception getError()
    {
        return error;
    }

    public void setError(Exception e)
    {
        this.error = e;
    }

    public void clearError()
    {
        this.error = null;
    }
}
