// Stand-in for com.adobe.xfa.template.ui.DateTimeEdit (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.ui;

import com.adobe.xfa.ProtoableNode;

public class DateTimeEdit extends ProtoableNode {

    public DateTimeEdit() {
        this(null, null, "dateTimeEdit");
    }

    public DateTimeEdit(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
