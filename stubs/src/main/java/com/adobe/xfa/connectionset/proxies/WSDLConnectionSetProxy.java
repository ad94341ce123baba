// Stand-in for com.adobe.xfa.connectionset.proxies.WSDLConnectionSetProxy (the XFA forms engine of Adobe,
// not served by any registry): runs wsdlConnection (SOAP) connections. No SOAP transport is part of
// the stand-in: execute tells the handler before and after and sends nothing.
package com.adobe.xfa.connectionset.proxies;

import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.soap.SOAP;

public class WSDLConnectionSetProxy extends ConnectionSetProxy {

    /** The moments a handler is told about. */
    public enum Notifications { PREEXECUTE, POSTEXECUTE }

    /** Told before and after a connection runs. */
    public interface ConnectionSetProxyHandler {
        void handleProxy(ConnectionSetProxy proxy, Notifications notification, SOAP soap, Object externalRef);
    }

    private final ConnectionSetProxyHandler handler;
    private final Object handlerContext;
    private Node wsdlConnectionNode;

    /** A proxy with no handler to tell. */
    public WSDLConnectionSetProxy() {
        this(null, null);
    }

    public WSDLConnectionSetProxy(ConnectionSetProxyHandler handler, Object handlerContext) {
        this.handler = handler;
        this.handlerContext = handlerContext;
    }

    public WSDLConnectionSetProxy(WSDLConnectionSetProxy source) {
        this(source.handler, source.handlerContext);
        this.wsdlConnectionNode = source.wsdlConnectionNode;
    }

    @Override
    public boolean handlesConnection(Element connection) {
        return connection != null && connection.isSameClass("wsdlConnection");
    }

    /** The wsdlConnection node being run. */
    public Node getWSDLConnectionNode() {
        return wsdlConnectionNode;
    }

    @Override
    public boolean execute(Element connection, boolean ignoreDataAcceptance) {
        wsdlConnectionNode = connection;
        SOAP soap = new SOAP();
        if (handler != null)
            handler.handleProxy(this, Notifications.PREEXECUTE, soap, handlerContext);
        if (handler != null)
            handler.handleProxy(this, Notifications.POSTEXECUTE, soap, handlerContext);
        return false;
    }

    @Override
    public WSDLConnectionSetProxy clone() {
        return new WSDLConnectionSetProxy(this);
    }

}
