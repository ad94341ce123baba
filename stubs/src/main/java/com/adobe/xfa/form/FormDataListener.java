// Stand-in for com.adobe.xfa.form.FormDataListener (the XFA forms engine of Adobe, not served by any
// registry): the peer that ties a form node to its bound data node, so changes pass between them.
package com.adobe.xfa.form;

import com.adobe.xfa.Node;
import com.adobe.xfa.ut.Peer;
import com.adobe.xfa.ut.PeerImpl;

public class FormDataListener implements Peer {
    private final PeerImpl peers = new PeerImpl(this);
    private final Node formNode;

    public FormDataListener(Node formNode) {
        this.formNode = formNode;
    }

    public Node getFormNode() {
        return formNode;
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

    /**
     * In this stub updateFromPeer ignores every event, so a change on the bound data node never
     * reaches the form node, unlike the engine's listener, which passes such changes between them.
     */
    public void updateFromPeer(Object source, int eventType, String arg1, Object arg2) {
    }
}
