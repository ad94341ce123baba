// Stand-in for com.adobe.xfa.template.containers.ExclGroup (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.containers;

public class ExclGroup extends Container {

    public ExclGroup() {
        this(null, null, "exclGroup");
    }

    public ExclGroup(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    /** The value of the group: the raw value of the first member field that has one. */
    public String getRawValue() {
        for (com.adobe.xfa.Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (c instanceof Field) {
                String v = ((Field) c).getRawValue();
                if (v != null && v.length() > 0)
                    return v;
            }
        }
        return "";
    }
}
