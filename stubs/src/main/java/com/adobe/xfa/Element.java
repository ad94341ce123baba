// Stand-in for com.adobe.xfa.Element (the XFA forms engine of Adobe, not served by any registry):
// an XFA DOM element with a class name, attributes by tag and by name, and child elements that
// stand for its properties. Schema defaults, protos and validation are not modelled.
package com.adobe.xfa;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Element extends Node {
    private final String className;
    private final List<Attribute> attrs = new ArrayList<Attribute>();
    private final List<Integer> attrTags = new ArrayList<Integer>();

    public Element() {
        this(null, null, "element");
    }

    public Element(Element parent, Node prevSibling, String className) {
        super(parent, prevSibling);
        this.className = className != null ? className : "element";
    }

    @Override
    public String getClassName() {
        return className;
    }

    public String getNS() {
        return "";
    }

    // --- children ---

    /** Inserts child before refNode (at the end when refNode is null). */
    public void insertChild(Node child, Node refNode, boolean notify) {
        if (child.getXFAParent() != null)
            child.getXFAParent().removeChild(child);
        child.setParent(this);
        if (getFirstXMLChild() == null || refNode == getFirstXMLChild() && refNode != null) {
            child.setNextSibling(getFirstXMLChild());
            setFirstChild(child);
        } else {
            Node prev = getFirstXMLChild();
            while (prev.getNextXMLSibling() != null && prev.getNextXMLSibling() != refNode)
                prev = prev.getNextXMLSibling();
            child.setNextSibling(prev.getNextXMLSibling());
            prev.setNextSibling(child);
        }
        setDirty();
        if (notify)
            notifyPeers(CHILD_ADDED, child.getClassName(), child);
    }

    public void appendChild(Node child) {
        appendChild(child, true);
    }

    public void appendChild(Node child, boolean notify) {
        insertChild(child, null, notify);
    }

    public void removeChild(Node child) {
        if (child == null || child.getXFAParent() != this)
            return;
        if (getFirstXMLChild() == child) {
            setFirstChild(child.getNextXMLSibling());
        } else {
            Node prev = getFirstXMLChild();
            while (prev != null && prev.getNextXMLSibling() != child)
                prev = prev.getNextXMLSibling();
            if (prev != null)
                prev.setNextSibling(child.getNextXMLSibling());
        }
        child.setParent(null);
        child.setNextSibling(null);
        setDirty();
        notifyPeers(CHILD_REMOVED, child.getClassName(), child);
    }

    public Node getLastXMLChild() {
        Node last = getFirstXMLChild();
        while (last != null && last.getNextXMLSibling() != null)
            last = last.getNextXMLSibling();
        return last;
    }

    public Node getXFAChild(int index) {
        Node c = getFirstXMLChild();
        for (int i = 0; c != null && i < index; i++)
            c = c.getNextXMLSibling();
        return c;
    }

    /** The occurrence-th child element of the given class tag, or null. */
    public Element peekElement(int tag, boolean validate, int occurrence) {
        int n = 0;
        for (Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (c instanceof Element && c.getClassTag() == tag && n++ == occurrence)
                return (Element) c;
        }
        return null;
    }

    public Element getElement(int tag, int occurrence) {
        return getElement(tag, false, occurrence, false, false);
    }

    /** The occurrence-th child element of the tag; when peek is false a missing one is created. */
    public Element getElement(int tag, boolean peek, int occurrence, boolean returnDefault, boolean validate) {
        Element e = peekElement(tag, validate, occurrence);
        if (e == null && !peek && XFA.getString(tag) != null) {
            e = new Element(null, null, XFA.getString(tag));
            appendChild(e, false);
        }
        return e;
    }

    public Node getOneOfChild() {
        return getOneOfChild(false, false);
    }

    /** The first child element (the one-of property, such as the ui widget or the value content). */
    public Node getOneOfChild(boolean peek, boolean returnDefault) {
        for (Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (c instanceof Element)
                return c;
        }
        return null;
    }

    public void setOneOfChild(Node child) {
        Node old = getOneOfChild();
        if (old != null)
            removeChild(old);
        appendChild(child, true);
    }

    public Object getProperty(int tag, int occurrence) {
        if (tag == XFA.TEXTNODETAG)
            return getText(true, false, false);
        return peekElement(tag, false, occurrence);
    }

    public void setProperty(Object property, int tag) {
        Element old = peekElement(tag, false, 0);
        if (old != null)
            removeChild(old);
        if (property instanceof Node)
            appendChild((Node) property, true);
    }

    public void setElement(Node element, int tag, int occurrence) {
        Element old = peekElement(tag, false, occurrence);
        if (old != null)
            insertChild(element, old, true);
        else
            appendChild(element, true);
        if (old != null)
            removeChild(old);
    }

    public boolean isPropertyValid(int tag) {
        return XFA.getString(tag) != null;
    }

    @Override
    public boolean isPropertySpecified(int tag, boolean checkProtos, int occurrence) {
        return getAttrIndex(tag) >= 0 || peekElement(tag, false, occurrence) != null;
    }

    public int defaultElement() {
        return XFA.INVALID_ELEMENT;
    }

    /** The first text child, created when create is true and there is none. */
    public TextNode getText(boolean peek, boolean validate, boolean create) {
        for (Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (c instanceof TextNode)
                return (TextNode) c;
        }
        if (!peek || create) {
            TextNode t = new TextNode(this, getLastXMLChild(), "");
            return t;
        }
        return null;
    }

    public void setText(String text) {
        getText(false, false, true).setValue(text, true, false);
    }

    // --- attributes ---

    private int getAttrIndex(int tag) {
        return attrTags.indexOf(tag);
    }

    public int getNumAttrs() {
        return attrs.size();
    }

    public Attribute getAttr(int index) {
        return attrs.get(index);
    }

    public String getAttrName(int index) {
        return attrs.get(index).getLocalName();
    }

    public String getAttrVal(int index) {
        return attrs.get(index).toString();
    }

    /** The index of the attribute with the given local name, or -1. */
    public int findAttr(String uri, String localName) {
        for (int i = 0; i < attrs.size(); i++) {
            if (attrs.get(i).getLocalName().equals(localName))
                return i;
        }
        return -1;
    }

    public Attribute getAttribute(int tag) {
        return getAttribute(tag, false, false);
    }

    public Attribute getAttribute(int tag, boolean peek, boolean validate) {
        int i = getAttrIndex(tag);
        return i >= 0 ? attrs.get(i) : null;
    }

    /** The enum value of an attribute; text read from XML is registered as a value of the tag's type. */
    public int getEnum(int tag) {
        Attribute a = getAttribute(tag);
        if (a instanceof EnumValue)
            return ((EnumValue) a).getInt();
        return a != null ? EnumAttr.getEnum(tag, a.toString()).getInt() : 0;
    }

    public void setAttribute(Attribute attr, int tag) {
        int i = getAttrIndex(tag);
        if (attr == null) {
            if (i >= 0) {
                attrs.remove(i);
                attrTags.remove(i);
            }
        } else if (i >= 0) {
            attrs.set(i, attr);
        } else {
            attrs.add(attr);
            attrTags.add(tag);
        }
        setDirty();
        notifyPeers(ATTR_CHANGED, XFA.getString(tag), attr);
    }

    /** Sets an enumerated attribute from its enum value. */
    public void setAttribute(int enumValue, int tag) {
        setAttribute(new EnumValue(XFA.getString(tag), enumValue), tag);
    }

    /** Sets an attribute by name: replaces one of that local name, else adds a StringAttr. */
    public void setAttribute(Attribute attr, String uri, String localName, String value) {
        int i = findAttr(uri, localName);
        Attribute a = new StringAttr(localName, value);
        if (i >= 0)
            attrs.set(i, a);
        else {
            attrs.add(a);
            attrTags.add(XFA.getTag(localName));
        }
        setDirty();
    }

    public void removeAttr(String uri, String localName) {
        int i = findAttr(uri, localName);
        if (i >= 0) {
            attrs.remove(i);
            attrTags.remove(i);
            setDirty();
        }
    }

    // --- output ---

    /** Writes the element and its subtree as XML. */
    public void saveXML(OutputStream out, DOMSaveOptions options) {
        try {
            out.write(toXML().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new com.adobe.xfa.ut.ExFull(e);
        }
    }

    /** The tag the element is written with. */
    protected String xmlTagName() {
        return getClassName();
    }

    String toXML() {
        String tag = xmlTagName();
        StringBuilder sb = new StringBuilder("<").append(tag);
        if (getName().length() > 0 && !getName().equals(tag))
            sb.append(" name=\"").append(escape(getName())).append('"');
        for (Attribute a : attrs)
            sb.append(' ').append(a.getLocalName()).append("=\"").append(escape(a.toString())).append('"');
        if (getFirstXMLChild() == null)
            return sb.append("/>").toString();
        sb.append('>');
        for (Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (c instanceof Element)
                sb.append(((Element) c).toXML());
            else if (c instanceof TextNode)
                sb.append(escape(((TextNode) c).getValue()));
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
