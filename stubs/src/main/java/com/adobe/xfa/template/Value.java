// Stand-in for com.adobe.xfa.template.Value (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template;

import com.adobe.xfa.ProtoableNode;

public class Value extends ProtoableNode {

    public Value() {
        this(null, null, "value");
    }

    public Value(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    /** Replaces the content element of the value by a new, empty one of the given tag. */
    public com.adobe.xfa.Element replaceContent(int tag) {
        com.adobe.xfa.Element content = com.adobe.xfa.template.TemplateModel.newProperty(com.adobe.xfa.XFA.getString(tag));
        setOneOfChild(content);
        return content;
    }
}
