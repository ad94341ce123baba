// Stand-in for com.adobe.xfa.NodeList (the XFA forms engine of Adobe, not served by any registry):
// an ordered list of nodes.
package com.adobe.xfa;

import java.util.ArrayList;
import java.util.List;

public class NodeList extends Obj {
    private final List<Node> nodes = new ArrayList<Node>();

    public NodeList() {
    }

    public NodeList(List<? extends Node> nodes) {
        this.nodes.addAll(nodes);
    }

    public int length() {
        return nodes.size();
    }

    public Node item(int index) {
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }

    public void append(Node node) {
        nodes.add(node);
    }

    /** Inserts node before refNode, or at the end when refNode is not in the list. */
    public void insert(Node node, Node refNode) {
        int i = nodes.indexOf(refNode);
        nodes.add(i >= 0 ? i : nodes.size(), node);
    }

    public void remove(Obj node) {
        nodes.remove(node);
    }
}
