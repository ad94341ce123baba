// Stand-in for com.adobe.xfa.template.formatting.Color (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.formatting;

import com.adobe.xfa.ProtoableNode;

public class Color extends ProtoableNode {

    public Color() {
        this(null, null, "color");
    }

    public Color(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    private int component(int index) {
        com.adobe.xfa.Attribute value = getAttribute(com.adobe.xfa.XFA.VALUETAG);
        String[] parts = value != null ? value.toString().split(",") : new String[0];
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The red part (0..255) of the value "r,g,b". */
    public int getRed() {
        return component(0);
    }

    public int getGreen() {
        return component(1);
    }

    public int getBlue() {
        return component(2);
    }

    /** Sets the value to "r,g,b". */
    public void setColor(int red, int green, int blue) {
        setAttribute(new com.adobe.xfa.StringAttr("value", red + "," + green + "," + blue), com.adobe.xfa.XFA.VALUETAG);
    }
}
