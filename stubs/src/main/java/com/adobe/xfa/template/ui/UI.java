// Stand-in for com.adobe.xfa.template.ui.UI (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.ui;

import com.adobe.xfa.ProtoableNode;

public class UI extends ProtoableNode {

    public UI() {
        this(null, null, "ui");
    }

    public UI(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    /** The widget element of the ui (textEdit, checkButton, ...), or null when there is none. */
    public com.adobe.xfa.Element getUIElement(boolean create) {
        com.adobe.xfa.Node widget = getOneOfChild();
        if (widget == null && create) {
            widget = new com.adobe.xfa.Element(null, null, "textEdit");
            appendChild(widget, false);
        }
        return (com.adobe.xfa.Element) widget;
    }
}
