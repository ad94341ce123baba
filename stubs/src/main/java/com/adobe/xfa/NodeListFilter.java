// Stand-in for com.adobe.xfa.NodeListFilter (the XFA forms engine of Adobe, not served by any registry):
// picks the nodes of a subtree that accept() lets through.
package com.adobe.xfa;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeListFilter {

    public abstract boolean accept(Node node);

    /** The accepted nodes of the subtree from root, in document order. */
    public List<Node> filterNodes(Node root) {
        return filterNodes(root, 0);
    }

    /** The accepted nodes of the subtree from root, at most maxCount of them (0 for all). */
    public List<Node> filterNodes(Node root, int maxCount) {
        List<Node> out = new ArrayList<Node>();
        filterNodes(root, maxCount, out);
        return out;
    }

    /** Appends the accepted nodes of the subtree from root to out, up to maxCount added (0 for all). */
    public void filterNodes(Node root, int maxCount, List<Node> out) {
        collect(root, maxCount, out, out.size());
    }

    private void collect(Node node, int maxCount, List<Node> out, int start) {
        if (node == null || maxCount > 0 && out.size() - start >= maxCount)
            return;
        if (accept(node))
            out.add(node);
        for (Node c = node.getFirstXMLChild(); c != null; c = c.getNextXMLSibling())
            collect(c, maxCount, out, start);
    }
}
