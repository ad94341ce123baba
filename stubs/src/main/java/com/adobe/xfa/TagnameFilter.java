// Stand-in for com.adobe.xfa.TagnameFilter (the XFA forms engine of Adobe, not served by any registry):
// picks the nodes of one class tag.
package com.adobe.xfa;

public class TagnameFilter extends NodeListFilter {
    private final int tag;

    public TagnameFilter(int tag) {
        this.tag = tag;
    }

    @Override
    public boolean accept(Node node) {
        return node.getClassTag() == tag;
    }
}
