// Stand-in for com.adobe.xfa.Document (the XFA forms engine of Adobe, not served by any registry):
// the XFA document: loads XFA/XDP XML into the DOM of its AppModel and saves it back as XML.
package com.adobe.xfa;

import com.adobe.xfa.service.storage.XMLStorage;
import com.adobe.xfa.ut.ExFull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Document {
    private final AppModel appModel;
    private final Map<String, String> idAttributes = new HashMap<String, String>();

    public Document(AppModel appModel) {
        this.appModel = appModel;
        if (appModel != null)
            appModel.setDocument(this);
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public Node getFirstXMLChild() {
        return appModel;
    }

    public boolean isDirty() {
        return isDirty(appModel);
    }

    private static boolean isDirty(Node n) {
        if (n == null)
            return false;
        if (n.isDirty())
            return true;
        for (Node c = n.getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (isDirty(c))
                return true;
        }
        return false;
    }

    /** Loads the packets of the stream below the AppModel. */
    public void load(InputStream in, String encoding, boolean ignoreAggregating) {
        new XMLStorage().loadXDP(appModel, in, null, null, ignoreAggregating);
    }

    /** Notes the attribute that serves as id for elements of a namespace. */
    public void declareXFAId(String namespace, String attrName) {
        idAttributes.put(namespace, attrName);
    }

    public void clearIdMap() {
        idAttributes.clear();
    }

    /** Writes node (the whole DOM when null) as XML. */
    public void saveAs(OutputStream out, Node node, DOMSaveOptions options) {
        Node root = node != null ? node : appModel;
        try {
            if (root instanceof Element)
                out.write(((Element) root).toXML().getBytes(StandardCharsets.UTF_8));
            else if (root != null)
                out.write(Element.escape(root.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ExFull(e);
        }
    }
    public void indexSubtree(com.adobe.xfa.Element a0, boolean a1) { }
}
