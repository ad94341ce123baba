// Stand-in for com.adobe.xfa.ut.PeerImpl (the XFA forms engine of Adobe, not served by any registry):
// keeps the peers of one owner and passes change notices to them.
package com.adobe.xfa.ut;

import java.util.ArrayList;
import java.util.List;

public class PeerImpl {
    private final Peer owner;
    private final List<Peer> peers = new ArrayList<Peer>();
    private final List<Peer> peeredNodes = new ArrayList<Peer>();
    private boolean mute;
    private boolean deaf;

    public PeerImpl(Peer owner) {
        this.owner = owner;
    }

    /** Adds a peer that hears this owner's notices, and tells the peer it is peered to the owner. */
    public void addPeer(Peer peer) {
        if (peer == null || peers.contains(peer))
            return;
        peers.add(peer);
        peer.addPeeredNode(owner);
    }

    public void addPeeredNode(Peer peer) {
        if (peer != null && !peeredNodes.contains(peer))
            peeredNodes.add(peer);
    }

    public void clearPeers() {
        for (Peer peer : new ArrayList<Peer>(peers)) {
            peer.removePeeredNode(owner);
            peer.peerRemoved(owner);
        }
        peers.clear();
        for (Peer node : new ArrayList<Peer>(peeredNodes))
            node.removePeer(owner);
        peeredNodes.clear();
    }

    public void deafen() {
        deaf = true;
    }

    public void unDeafen() {
        deaf = false;
    }

    public void mute() {
        mute = true;
    }

    public void unMute() {
        mute = false;
    }

    public boolean isDeaf() {
        return deaf;
    }

    public boolean isMute() {
        return mute;
    }

    /** The peer at index, or null past the last one. */
    public Peer getPeer(int index) {
        return index >= 0 && index < peers.size() ? peers.get(index) : null;
    }

    /** Tells every peer that is not deaf about a change of the owner, unless the owner is muted. */
    public void notifyPeers(int eventType, String arg1, Object arg2) {
        if (mute)
            return;
        for (Peer peer : new ArrayList<Peer>(peers)) {
            if (!peer.isDeaf())
                peer.updateFromPeer(owner, eventType, arg1, arg2);
        }
    }

    public void removePeer(Peer peer) {
        if (peers.remove(peer)) {
            peer.removePeeredNode(owner);
            peer.peerRemoved(owner);
        }
    }

    public void removePeeredNode(Peer peer) {
        peeredNodes.remove(peer);
    }
}
