// Stand-in for com.adobe.xfa.connectionset.ConnectionSetModel (the XFA forms engine of Adobe, not served by any registry):
// the model of the "connectionSet" packet.
package com.adobe.xfa.connectionset;

import com.adobe.xfa.Model;

public class ConnectionSetModel extends Model {

    public ConnectionSetModel(com.adobe.xfa.AppModel appModel) {
        super(appModel, "connectionSet");
    }

    /** The ConnectionSetModel below appModel; made when create is true and there is none. */
    public static ConnectionSetModel getConnectionSetModel(com.adobe.xfa.AppModel appModel, boolean create) {
        ConnectionSetModel m = find(appModel, ConnectionSetModel.class);
        return m == null && create && appModel != null ? new ConnectionSetModel(appModel) : m;
    }
    private final java.util.List<com.adobe.xfa.connectionset.proxies.ConnectionSetProxy> proxies =
            new java.util.ArrayList<com.adobe.xfa.connectionset.proxies.ConnectionSetProxy>();

    public void registerProxy(com.adobe.xfa.connectionset.proxies.ConnectionSetProxy proxy) {
        proxies.add(proxy);
    }

    public java.util.List<com.adobe.xfa.connectionset.proxies.ConnectionSetProxy> getProxies() {
        return proxies;
    }
    /** Runs the named connection with the first proxy that handles it; true when one ran it. */
    public boolean execute(String connectionName, boolean ignoreDataAcceptance) {
        com.adobe.xfa.Node c = locateChildByName(connectionName, 0);
        if (!(c instanceof com.adobe.xfa.Element))
            return false;
        for (com.adobe.xfa.connectionset.proxies.ConnectionSetProxy proxy : proxies) {
            if (proxy.handlesConnection((com.adobe.xfa.Element) c))
                return proxy.execute((com.adobe.xfa.Element) c, ignoreDataAcceptance);
        }
        return false;
    }
}
