// Stand-in for com.adobe.xfa.service.canonicalize.Canonicalize (the XFA forms engine of Adobe, not served
// by any registry): writes nodes of the XFA DOM in one fixed textual form (the XML of each node with
// its attributes in name order), so equal content gives equal bytes.
package com.adobe.xfa.service.canonicalize;

import com.adobe.xfa.Attribute;
import com.adobe.xfa.Document;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.ut.ExFull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Canonicalize {
    private final List<Node> roots = new ArrayList<Node>();
    private final boolean legacy;

    /** @param legacy whether the legacy (pre-V32) form is asked for */
    public Canonicalize(boolean legacy) {
        this.legacy = legacy;
    }

    public Canonicalize(Node root, boolean legacy, boolean withComments) {
        this.legacy = legacy;
        roots.add(root);
    }

    public Canonicalize(Document document, boolean legacy, boolean withComments) {
        this.legacy = legacy;
        roots.add(document.getAppModel());
    }

    /** The canonical form of the given nodes; flags and options are not interpreted. */
    public byte[] canonicalize(List<? extends Node> nodes, int flags, Object options) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Node n : nodes)
            write(n, out);
        return out.toByteArray();
    }

    /** The canonical form of the root given at construction. */
    public byte[] canonicalize(int flags, Object options) {
        return canonicalize(roots, flags, options);
    }

    /** Writes the canonical form of the root given at construction. */
    public void canonicalize(OutputStream out, int flags, Object options) {
        try {
            out.write(canonicalize(flags, options));
        } catch (IOException e) {
            throw new ExFull(e);
        }
    }

    private static void write(Node n, ByteArrayOutputStream out) {
        byte[] b = form(n).getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
    }

    private static String form(Node n) {
        if (n == null)
            return "";
        if (n instanceof TextNode)
            return escape(((TextNode) n).getValue());
        StringBuilder sb = new StringBuilder("<").append(n.getClassName());
        TreeMap<String, String> attrs = new TreeMap<String, String>();
        if (n.getName().length() > 0)
            attrs.put("name", n.getName());
        if (n instanceof Element) {
            Element e = (Element) n;
            for (int i = 0; i < e.getNumAttrs(); i++) {
                Attribute a = e.getAttr(i);
                attrs.put(a.getLocalName(), a.toString());
            }
        }
        for (java.util.Map.Entry<String, String> a : attrs.entrySet())
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        sb.append('>');
        for (Node c = n.getFirstXMLChild(); c != null; c = c.getNextXMLSibling())
            sb.append(form(c));
        return sb.append("</").append(n.getClassName()).append('>').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public Canonicalize(List<? extends Node> nodes, boolean legacy, boolean withComments) {
        this.legacy = legacy;
        roots.addAll(nodes);
    }
}
