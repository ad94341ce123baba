// Stand-in for com.adobe.xfa.service.storage.XMLStorage (the XFA forms engine of Adobe, not served by
// any registry): reads XDP/XFA XML into the XFA DOM below an AppModel. Each packet becomes the model
// its factory makes (or a Packet when no factory is registered for its name).
package com.adobe.xfa.service.storage;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Element;
import com.adobe.xfa.Model;
import com.adobe.xfa.ModelFactory;
import com.adobe.xfa.Node;
import com.adobe.xfa.Packet;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.ut.ExFull;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

public class XMLStorage {

    /** Loads the packets of the XML stream below appModel, calling handler for each packet. */
    public void loadXDP(AppModel appModel, InputStream in, PacketHandler handler, Object userParam, boolean ignoreAggregating) {
        org.w3c.dom.Element root = parse(in).getDocumentElement();
        String rootName = localName(root);
        if ("xdp".equals(rootName) || "xfa".equals(rootName)) {
            for (org.w3c.dom.Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof org.w3c.dom.Element)
                    loadPacket(appModel, (org.w3c.dom.Element) c, handler, userParam);
            }
        } else {
            loadPacket(appModel, root, handler, userParam);
        }
    }

    /** Loads the XML of the stream below target, making the elements with target's model. */
    public static void loadInto(Model target, InputStream in) {
        org.w3c.dom.Element root = parse(in).getDocumentElement();
        Element e = target.createElement(target, target.getLastXMLChild(), root.getNamespaceURI(), localName(root));
        copyAttributes(root, e);
        copyChildren(root, e, target);
    }

    /** Hands the packets already loaded into the document's AppModel to handler again. */
    public void loadXDP(AppModel appModel, com.adobe.xfa.Document document, PacketHandler handler, Object userParam,
            boolean ignoreAggregating) {
        for (Node c = appModel.getFirstXMLChild(); c != null; ) {
            Node next = c.getNextXMLSibling();
            if (handler != null)
                handler.filterPackets(c, userParam);
            c = next;
        }
    }

    private static org.w3c.dom.Document parse(InputStream in) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new ExFull(e);
        }
    }

    private static String localName(org.w3c.dom.Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static void loadPacket(AppModel appModel, org.w3c.dom.Element packet, PacketHandler handler, Object userParam) {
        String name = localName(packet);
        Element model;
        ModelFactory factory = null;
        for (ModelFactory f : appModel.factories()) {
            if (f.getRootName().equals(name))
                factory = f;
        }
        if (factory != null) {
            Model m = factory.createModel(appModel);
            if (m.getXFAParent() != appModel)
                appModel.appendChild(m, false);
            m.setNS(packet.getNamespaceURI());
            model = m;
        } else {
            model = new Packet(appModel, appModel.getLastXMLChild(), name);
        }
        copyAttributes(packet, model);
        copyChildren(packet, model, model instanceof Model ? (Model) model : null);
        if (handler != null)
            handler.filterPackets(model, userParam);
    }

    private static void copyAttributes(org.w3c.dom.Element from, Element to) {
        org.w3c.dom.NamedNodeMap attrs = from.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            org.w3c.dom.Node a = attrs.item(i);
            if ("name".equals(localName(a)))
                to.setName(a.getNodeValue());
            else if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getNodeName()))
                to.setAttribute(null, a.getNamespaceURI(), localName(a), a.getNodeValue());
        }
    }

    private static void copyChildren(org.w3c.dom.Node from, Element to, Model model) {
        for (org.w3c.dom.Node c = from.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof org.w3c.dom.Element) {
                Element e = model != null
                        ? model.createElement(to, to.getLastXMLChild(), c.getNamespaceURI(), localName(c))
                        : new Packet(to, to.getLastXMLChild(), localName(c));
                copyAttributes((org.w3c.dom.Element) c, e);
                copyChildren(c, e, model);
            } else if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE || c.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                if (c.getNodeValue().trim().length() > 0 || to.getFirstXMLChild() == null && c.getNextSibling() == null)
                    new TextNode(to, to.getLastXMLChild(), c.getNodeValue());
            }
        }
    }
}
