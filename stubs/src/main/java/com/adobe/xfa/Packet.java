// Stand-in for com.adobe.xfa.Packet (the XFA forms engine of Adobe, not served by any registry):
// an XML packet (or element within one) that no model factory handles, kept as plain XML.
package com.adobe.xfa;

public class Packet extends Element {
    public Packet(Element parent, Node prevSibling, String name) {
        super(parent, prevSibling, name);
        setName(name);
    }
}
