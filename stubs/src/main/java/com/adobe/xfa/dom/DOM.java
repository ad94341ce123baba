// Stand-in for com.adobe.xfa.dom.DOM (the XFA forms engine of Adobe, not served by any registry):
// gives a W3C DOM view of an XFA subtree. The view is a copy: each W3C element carries its XFA node
// as user data under the key "xfaNode".
package com.adobe.xfa.dom;

import com.adobe.xfa.Attribute;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.ut.ExFull;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class DOM {
    public static final String XFA_NODE_KEY = "xfaNode";

    /** A W3C document whose root element mirrors node and its subtree. */
    public static org.w3c.dom.Node attach(Node node) {
        try {
            org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            org.w3c.dom.Node copy = copy(doc, node);
            if (copy != null)
                doc.appendChild(copy);
            return doc.getDocumentElement() != null ? doc.getDocumentElement() : doc;
        } catch (ParserConfigurationException e) {
            throw new ExFull(e);
        }
    }

    private static org.w3c.dom.Node copy(org.w3c.dom.Document doc, Node node) {
        if (node instanceof TextNode)
            return doc.createTextNode(((TextNode) node).getValue());
        if (node == null)
            return null;
        String tag = node.getName().length() > 0 ? node.getName() : node.getClassName();
        org.w3c.dom.Element e = doc.createElement(safe(tag));
        e.setUserData(XFA_NODE_KEY, node, null);
        if (node instanceof Element) {
            Element el = (Element) node;
            for (int i = 0; i < el.getNumAttrs(); i++) {
                Attribute a = el.getAttr(i);
                e.setAttribute(safe(a.getLocalName()), a.toString());
            }
        }
        for (Node c = node.getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            org.w3c.dom.Node cc = copy(doc, c);
            if (cc != null)
                e.appendChild(cc);
        }
        return e;
    }

    private static String safe(String name) {
        return name.matches("[A-Za-z_][\\w.-]*") ? name : "node";
    }
}
