// Stand-in for com.adobe.xfa.Node (the XFA forms engine of Adobe, not served by any registry):
// a node of the XFA DOM with parent, child and sibling links, a name, a dirty flag and peers.
// SOM resolution, permissions and version comparison are not modelled: they give neutral answers.
package com.adobe.xfa;

import com.adobe.xfa.ut.Peer;
import com.adobe.xfa.ut.PeerImpl;

public abstract class Node extends Obj implements Peer {

    /** Receives the differences found by compareVersions. */
    public interface ChangeLogger {
        void logChildChange(Node parent, Node child, Object addProp);

        void logDataChange(Node newNode, Node oldNode, boolean oldBound, boolean newBound, String prop, Object newValue);

        void logPropChange(Node node, String newProp, String oldVal, Object newVal);

        void logValueChange(Node node, String oldVal, Object newVal);
    }

    private Element parent;
    private Node firstChild;
    private Node nextSibling;
    private String name;
    private boolean dirty;
    private boolean permsLock;
    private PeerImpl peerImpl;

    protected Node() {
    }

    protected Node(Element parent, Node prevSibling) {
        if (parent != null)
            parent.insertChild(this, prevSibling == null ? parent.getFirstXMLChild() : prevSibling.getNextXMLSibling(), false);
    }

    // --- tree ---

    public Element getXFAParent() {
        return parent;
    }

    public Element getXMLParent() {
        return parent;
    }

    void setParent(Element parent) {
        this.parent = parent;
    }

    public Node getFirstXMLChild() {
        return firstChild;
    }

    void setFirstChild(Node child) {
        this.firstChild = child;
    }

    public Node getNextXMLSibling() {
        return nextSibling;
    }

    void setNextSibling(Node next) {
        this.nextSibling = next;
    }

    public Node getFirstXFAChild() {
        return firstChild;
    }

    public Node getNextXFASibling() {
        return nextSibling;
    }

    public int getXFAChildCount() {
        return getXMLChildCount();
    }

    public int getXMLChildCount() {
        int n = 0;
        for (Node c = firstChild; c != null; c = c.nextSibling)
            n++;
        return n;
    }

    /** The occurrence-th child with the given name, or null. */
    public Node locateChildByName(String childName, int occurrence) {
        int n = 0;
        for (Node c = firstChild; c != null; c = c.nextSibling) {
            if (childName != null && childName.equals(c.getName()) && n++ == occurrence)
                return c;
        }
        return null;
    }

    /** Takes this node out of its parent. */
    public void remove() {
        if (parent != null)
            parent.removeChild(this);
    }

    public Model getModel() {
        for (Node n = this; n != null; n = n.getXFAParent()) {
            if (n instanceof Model)
                return (Model) n;
        }
        return null;
    }

    /** The AppModel at the root of this node's tree, or null. */
    public AppModel getAppModel() {
        Node n = this;
        while (n.getXFAParent() != null)
            n = n.getXFAParent();
        return n instanceof AppModel ? (AppModel) n : null;
    }

    public Document getOwnerDocument() {
        AppModel app = getAppModel();
        return app != null ? app.getDocument() : null;
    }

    public NodeList getNodes() {
        NodeList list = new NodeList();
        for (Node c = firstChild; c != null; c = c.nextSibling)
            list.append(c);
        return list;
    }

    // --- identity ---

    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return "node";
    }

    public int getClassTag() {
        return XFA.getTag(getClassName());
    }

    public boolean isSameClass(String className) {
        return getClassName().equals(className);
    }

    @Override
    public boolean isSameClass(int classTag) {
        return getClassTag() == classTag;
    }

    public boolean isContainer() {
        return false;
    }

    public Element getXfaPeer() {
        return this instanceof Element ? (Element) this : null;
    }

    // --- state ---

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty() {
        dirty = true;
    }

    void cleanDirty() {
        dirty = false;
        for (Node c = firstChild; c != null; c = c.nextSibling)
            c.cleanDirty();
    }

    public void setPermsLock(boolean lock) {
        permsLock = lock;
    }

    public boolean isPermsLockSet() {
        return permsLock;
    }

    public boolean checkAncestorPerms() {
        for (Node n = getXFAParent(); n != null; n = n.getXFAParent()) {
            if (n.isPermsLockSet())
                return false;
        }
        return true;
    }

    public boolean checkDescendentPerms() {
        for (Node c = firstChild; c != null; c = c.nextSibling) {
            if (c.isPermsLockSet() || !c.checkDescendentPerms())
                return false;
        }
        return true;
    }

    public boolean isPropertySpecified(int propertyTag, boolean checkProtos, int occurrence) {
        return false;
    }

    // --- SOM ---

    /** The path of names from the root to this node, e.g. "xfa[0].form[0].form1[0].field1[0]". */
    public String getSOMExpression() {
        return getSOMExpression(null, false);
    }

    public String getSOMExpression(Node relativeTo, boolean ignoreAlias) {
        StringBuilder sb = new StringBuilder();
        for (Node n = this; n != null && n != relativeTo; n = n.getXFAParent()) {
            // Here an unnamed node is written with its bare class name, as in "subform[0]". SOM as
            // defined by the XFA specification marks a class name with a leading '#', so the
            // library writes it as "#subform[0]".
            String part = n.getName().length() > 0 ? n.getName() : n.getClassName();
            int index = 0;
            Element p = n.getXFAParent();
            if (p != null) {
                for (Node s = p.getFirstXMLChild(); s != null && s != n; s = s.getNextXMLSibling()) {
                    if (s.getName().equals(n.getName()) && s.getClassName().equals(n.getClassName()))
                        index++;
                }
            }
            part = part + "[" + index + "]";
            sb.insert(0, sb.length() > 0 ? part + "." : part);
        }
        return sb.toString();
    }

    /**
     * Resolves a dotted path of child names (or class names of unnamed children), each with an
     * optional [index], below this node; "$" parts are skipped. SOM syntax beyond that is not
     * modelled.
     */
    public Node resolveNode(String somExpression) {
        return resolveNode(somExpression, false, false, false);
    }

    public Node resolveNode(String somExpression, boolean peek, boolean lastInstance, boolean noProperties) {
        if (somExpression == null)
            return null;
        Node n = this;
        for (String part : somExpression.split("\\.")) {
            int occurrence = 0;
            int b = part.indexOf('[');
            if (b > 0 && part.endsWith("]")) {
                try {
                    occurrence = Integer.parseInt(part.substring(b + 1, part.length() - 1).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
                part = part.substring(0, b);
            }
            if (part.startsWith("$"))
                continue;
            Node next = n.locateChildByName(part, occurrence);
            if (next == null)
                next = n.locateChildByClass(part, occurrence);
            if (next == null && n == this && part.equals(getClassName()) && getXFAParent() == null)
                continue;
            if (next == null)
                return null;
            n = next;
        }
        return n;
    }

    /** The occurrence-th unnamed child of the given class (such as a model below "xfa"), or null. */
    private Node locateChildByClass(String className, int occurrence) {
        int n = 0;
        for (Node c = firstChild; c != null; c = c.nextSibling) {
            if (c.getName().length() == 0 && className.equals(c.getClassName()) && n++ == occurrence)
                return c;
        }
        return null;
    }

    public boolean compareVersions(Node rollback, ChangeLogger logger, Object userData) {
        return true;
    }

    // --- peers ---

    private PeerImpl peers() {
        if (peerImpl == null)
            peerImpl = new PeerImpl(this);
        return peerImpl;
    }

    public void addPeer(Peer peer) {
        peers().addPeer(peer);
    }

    public void addPeeredNode(Peer peer) {
        peers().addPeeredNode(peer);
    }

    public void clearPeers() {
        if (peerImpl != null)
            peerImpl.clearPeers();
    }

    public void deafen() {
        peers().deafen();
    }

    public Peer getPeer(int index) {
        return peerImpl == null ? null : peerImpl.getPeer(index);
    }

    public boolean isDeaf() {
        return peerImpl != null && peerImpl.isDeaf();
    }

    public boolean isMute() {
        return peerImpl != null && peerImpl.isMute();
    }

    public void mute() {
        peers().mute();
    }

    public void notifyPeers(int eventType, String arg1, Object arg2) {
        if (peerImpl != null)
            peerImpl.notifyPeers(eventType, arg1, arg2);
    }

    public void peerRemoved(Peer peer) {
    }

    public void removePeer(Peer peer) {
        if (peerImpl != null)
            peerImpl.removePeer(peer);
    }

    public void removePeeredNode(Peer peer) {
        if (peerImpl != null)
            peerImpl.removePeeredNode(peer);
    }

    public void unDeafen() {
        peers().unDeafen();
    }

    public void unMute() {
        peers().unMute();
    }

    public void updateFromPeer(Object source, int eventType, String arg1, Object arg2) {
    }
}
