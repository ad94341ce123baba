// Stand-in for com.adobe.xfa.connectionset.ConnectionSetModelFactory (the XFA forms engine of Adobe, not served by any registry):
// makes the ConnectionSetModel for the "connectionSet" packet.
package com.adobe.xfa.connectionset;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Model;
import com.adobe.xfa.ModelFactory;
import com.adobe.xfa.connectionset.proxies.ConnectionSetProxy;

public class ConnectionSetModelFactory extends ModelFactory {

    public ConnectionSetModelFactory() {
        super("connectionSet");
    }

    @Override
    public Model createModel(AppModel appModel) {
        ConnectionSetModel model = new ConnectionSetModel(appModel);
        for (ConnectionSetProxy proxy : proxies)
            model.registerProxy(proxy);
        return model;
    }


    private final java.util.List<ConnectionSetProxy> proxies = new java.util.ArrayList<ConnectionSetProxy>();

    /** A proxy given to every connection set model this factory makes. */
    public void registerProxy(ConnectionSetProxy proxy) {
        proxies.add(proxy);
    }
}
