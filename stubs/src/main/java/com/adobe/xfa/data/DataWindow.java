// Stand-in for com.adobe.xfa.data.DataWindow (the XFA forms engine of Adobe, not served by any
// registry): the window of data records a form shows. Record-at-a-time processing is not modelled:
// the window has no records.
package com.adobe.xfa.data;

import com.adobe.xfa.Node;
import com.adobe.xfa.Obj;
import com.adobe.xfa.ut.Peer;
import com.adobe.xfa.ut.PeerImpl;

public class DataWindow extends Obj implements Peer {
    private final PeerImpl peers = new PeerImpl(this);

    public boolean isDefined() {
        return false;
    }

    /** The record at offset from the current one, or null. */
    public Node record(int offset) {
        return null;
    }

    public void moveCurrentRecord(int offset) {
    }

    public void addPeer(Peer peer) {
        peers.addPeer(peer);
    }

    public void addPeeredNode(Peer peer) {
        peers.addPeeredNode(peer);
    }

    public void clearPeers() {
        peers.clearPeers();
    }

    public void deafen() {
        peers.deafen();
    }

    public Peer getPeer(int index) {
        return peers.getPeer(index);
    }

    public boolean isDeaf() {
        return peers.isDeaf();
    }

    public boolean isMute() {
        return peers.isMute();
    }

    public void mute() {
        peers.mute();
    }

    public void notifyPeers(int eventType, String arg1, Object arg2) {
        peers.notifyPeers(eventType, arg1, arg2);
    }

    public void peerRemoved(Peer peer) {
    }

    public void removePeer(Peer peer) {
        peers.removePeer(peer);
    }

    public void removePeeredNode(Peer peer) {
        peers.removePeeredNode(peer);
    }

    public void unDeafen() {
        peers.unDeafen();
    }

    public void unMute() {
        peers.unMute();
    }

    public void updateFromPeer(Object source, int eventType, String arg1, Object arg2) {
    }
}
