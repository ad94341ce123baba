// Stand-in for com.adobe.xfa.dom.XFANodeHolder (the XFA forms engine of Adobe, not served by any
// registry): a W3C DOM node that stands for an XFA node.
package com.adobe.xfa.dom;

public interface XFANodeHolder {
    com.adobe.xfa.Node getmXFANode();
}
