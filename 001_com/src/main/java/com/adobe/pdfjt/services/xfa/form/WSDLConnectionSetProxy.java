/*
 * Extends the library's WSDL connection proxy so that web-service execution depends on a document
 * context: a rollback document never runs the connection, and otherwise the call passes to the
 * superclass. For each execute call, a protocol context is built from the document's protocol and
 * destroyed in a finally block, so it lasts only for that call. The copy constructor and clone
 * share the same context reference.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.xfa.Element;

public class WSDLConnectionSetProxy extends com.adobe.xfa.connectionset.proxies.WSDLConnectionSetProxy
{

    private DocumentContext documentContext;

    public WSDLConnectionSetProxy(DocumentContext documentContext)
    {
        this.documentContext = documentContext;
    }

    public WSDLConnectionSetProxy(DocumentContext documentContext,com.adobe.xfa.connectionset.proxies.WSDLConnectionSetProxy.ConnectionSetProxyHandler handler, Object handlerContext)
    {
        super(handler, handlerContext);
        this.documentContext = documentContext;
    }

    public WSDLConnectionSetProxy(WSDLConnectionSetProxy source)
    {
        super(source);
        this.documentContext = source.documentContext;
    }

    @Override
    public WSDLConnectionSetProxy clone()
    {
        return new WSDLConnectionSetProxy(this);
    }

    @Override
    public boolean execute(Element model, boolean ignoreDataAccerance)
    {
        ProtocolContext protocolContext = null;
        Protocol transport = null;

        try
        {
            // With a null context, no protocol or protocol context is made, and execution goes
            // straight to the superclass.
            transport = documentContext != null ?
                XFAPlugin.getProtocol(documentContext.mpdDoc) :
                null;

            protocolContext = documentContext != null ?
                new ProtocolContext(transport, documentContext.mpdDoc) :
                null;

            // Checked after the protocol context is built, so even a rollback document creates one
            // and then destroys it.
            if (documentContext != null && documentContext.isRollbackDoc())
            {
                return false;
            }
            else
            {
                return super.execute(model, ignoreDataAccerance);
            }
        }
        finally
        {
            if (protocolContext != null)
            {
                protocolContext.destroy();
            }
        }
    }
}
