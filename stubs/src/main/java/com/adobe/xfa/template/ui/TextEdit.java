// Stand-in for com.adobe.xfa.template.ui.TextEdit (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.ui;

import com.adobe.xfa.ProtoableNode;

public class TextEdit extends ProtoableNode {

    public TextEdit() {
        this(null, null, "textEdit");
    }

    public TextEdit(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
