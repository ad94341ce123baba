// Stand-in for com.adobe.xfa.template.containers.Field (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.containers;

public class Field extends Container {

    public Field() {
        this(null, null, "field");
    }

    public Field(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    /** The display and save item lists of a choice field. */
    public static class ItemPair {
        public com.adobe.xfa.template.Items mDisplayItems;
        public com.adobe.xfa.template.Items mSaveItems;
    }

    /** The value of the field: the text of the content element of its value. */
    public String getRawValue() {
        com.adobe.xfa.Element value = peekElement(com.adobe.xfa.XFA.VALUETAG, false, 0);
        com.adobe.xfa.Node content = value != null ? value.getOneOfChild() : null;
        if (content instanceof com.adobe.xfa.Element) {
            com.adobe.xfa.TextNode t = ((com.adobe.xfa.Element) content).getText(true, false, false);
            return t != null ? t.getValue() : "";
        }
        return "";
    }

    /** Sets the text of the content element of the value (a text element when there is none). */
    public void setRawValue(String text) {
        com.adobe.xfa.Element value = getElement(com.adobe.xfa.XFA.VALUETAG, 0);
        com.adobe.xfa.Node content = value.getOneOfChild();
        if (!(content instanceof com.adobe.xfa.Element)) {
            content = new com.adobe.xfa.Element(null, null, "text");
            value.appendChild(content, false);
        }
        ((com.adobe.xfa.Element) content).getText(false, false, true).setValue(text, true, true);
    }

    private String itemValue(int index) {
        com.adobe.xfa.Element items = peekElement(com.adobe.xfa.XFA.ITEMSTAG, false, 0);
        com.adobe.xfa.Node item = items != null ? items.getXFAChild(index) : null;
        if (item instanceof com.adobe.xfa.Element) {
            com.adobe.xfa.TextNode t = ((com.adobe.xfa.Element) item).getText(true, false, false);
            return t != null ? t.getValue() : null;
        }
        return null;
    }

    /** The on value of a check button: the first item. */
    public String getOnValue() {
        return itemValue(0);
    }

    /** The off value of a check button: the second item. */
    public String getOffValue() {
        return itemValue(1);
    }

    /** The neutral value of a check button: the third item. */
    public String getNeutralValue() {
        return itemValue(2);
    }

    /**
     * Fills pair with the item lists: the first items element is shown; the one marked save="1"
     * (else the first) gives the saved values. With create set, a missing items element is made.
     */
    public void getItemLists(boolean create, ItemPair pair, boolean peek) {
        com.adobe.xfa.template.Items first = null;
        com.adobe.xfa.template.Items save = null;
        for (com.adobe.xfa.Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (c instanceof com.adobe.xfa.template.Items) {
                com.adobe.xfa.template.Items items = (com.adobe.xfa.template.Items) c;
                if (first == null)
                    first = items;
                com.adobe.xfa.Attribute s = items.getAttribute(com.adobe.xfa.XFA.getTag("save"));
                if (s != null && "1".equals(s.toString()))
                    save = items;
            }
        }
        if (first == null && create) {
            first = new com.adobe.xfa.template.Items(null, null, "items");
            appendChild(first, false);
        }
        pair.mDisplayItems = first;
        pair.mSaveItems = save != null ? save : first;
        if (save != null && first == save) {
            for (com.adobe.xfa.Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
                if (c instanceof com.adobe.xfa.template.Items && c != save) {
                    pair.mDisplayItems = (com.adobe.xfa.template.Items) c;
                    break;
                }
            }
        }
    }
    private String localeName() {
        for (com.adobe.xfa.Node n = this; n instanceof com.adobe.xfa.Element; n = n.getXFAParent()) {
            com.adobe.xfa.Element e = (com.adobe.xfa.Element) n;
            int i = e.findAttr(null, "locale");
            if (i >= 0)
                return e.getAttrVal(i);
        }
        return null;
    }

    /** True when neither the field nor a container above it names a locale, or it is "ambient". */
    public boolean isInstalledLocaleAmbient() {
        String name = localeName();
        return name == null || "ambient".equals(name);
    }

    /** The locale named by the field or the nearest container above it, else the process's locale. */
    public String getInstalledLocale() {
        return isInstalledLocaleAmbient() ? com.adobe.xfa.ut.LcLocale.getLocale() : localeName();
    }
}
