// Stand-in for com.adobe.xfa.connectionset.proxies.ConnectionSetProxy (the XFA forms engine of Adobe,
// not served by any registry): runs the connections of the connection set of a form.
package com.adobe.xfa.connectionset.proxies;

import com.adobe.xfa.Element;

public abstract class ConnectionSetProxy implements Cloneable {

    /** Whether this proxy handles the connection given by a connectionSet child. */
    public boolean handlesConnection(Element connection) {
        return false;
    }

    /** Runs the connection; true when it ran. */
    public abstract boolean execute(Element connection, boolean ignoreDataAcceptance);

    @Override
    public ConnectionSetProxy clone() {
        try {
            return (ConnectionSetProxy) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
