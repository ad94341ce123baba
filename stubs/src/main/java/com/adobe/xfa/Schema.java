// Stand-in for com.adobe.xfa.Schema (the XFA forms engine of Adobe, not served by any registry):
// names of tags; the schema's default attribute values are not shipped.
package com.adobe.xfa;

public class Schema {
    static final Schema INSTANCE = new Schema();

    /** The name of an element or attribute tag. */
    public String getAtom(int tag) {
        String s = XFA.getString(tag);
        return s != null ? s : "";
    }

    /** The default of an attribute of an element: not known to this stand-in, so empty. */
    public Attribute defaultAttribute(int attrTag, int elementTag) {
        return new StringAttr(XFA.getString(attrTag), "");
    }
}
