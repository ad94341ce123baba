// Stand-in for com.adobe.xfa.ut.Peer (the XFA forms engine of Adobe, not served by any registry):
// the contract of objects that tell each other about changes (observer pairs).
package com.adobe.xfa.ut;

public interface Peer {
    /** Event kinds passed to notifyPeers/updateFromPeer. */
    int ATTR_CHANGED = 0;
    int UPDATED = 1;
    int CHILD_ADDED = 2;
    int CHILD_REMOVED = 3;
    int VALUE_CHANGED = 4;
    int DESCENDENT_ADDED = 5;
    int DESCENDENT_REMOVED = 6;
    int PARENT_CHANGED = 7;

    void addPeer(Peer peer);

    void addPeeredNode(Peer peer);

    void clearPeers();

    void deafen();

    Peer getPeer(int index);

    boolean isDeaf();

    boolean isMute();

    void mute();

    void notifyPeers(int eventType, String arg1, Object arg2);

    void peerRemoved(Peer peer);

    void removePeer(Peer peer);

    void removePeeredNode(Peer peer);

    void unDeafen();

    void unMute();

    void updateFromPeer(Object source, int eventType, String arg1, Object arg2);
}
