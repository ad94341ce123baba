// Stand-in for com.adobe.xfa.service.storage.PacketHandler (the XFA forms engine of Adobe, not served by
// any registry): called by XMLStorage.loadXDP once for every packet loaded.
package com.adobe.xfa.service.storage;

import com.adobe.xfa.Node;

public interface PacketHandler {
    void filterPackets(Node packet, Object userParam);
}
