// Stand-in for com.adobe.xfa.configuration.ConfigurationValue (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.configuration;

import com.adobe.xfa.ProtoableNode;

public class ConfigurationValue extends ProtoableNode {

    public ConfigurationValue() {
        this(null, null, "configurationValue");
    }

    public ConfigurationValue(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    public com.adobe.xfa.Attribute getValue() {
        com.adobe.xfa.TextNode t = getText(true, false, false);
        return new com.adobe.xfa.StringAttr(getClassName(), t != null ? t.getValue().trim() : "");
    }
}
