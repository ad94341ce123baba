package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

/**
 * This class represents the structure type "Version".
 */
class XMPVersion extends XMPStructType {
    /**
     * Returns an instance of XMPVersion.
     *
     * @return instance of XMPVersion
     */
    public static XMPVersion getInstance() {
        return instance;
    }

    /**
     * Returns a map of fields of XMPVersion.
     *
     * @return map of fields of XMPVersion
     */
    @Override
    HashMap<String, XMPField> getFields() {
        return fields;
    }

    /**
     * Returns the namespace of XMPVersion.
     *
     * @return the namespace of XMPVersion
     */
    @Override
    protected String getNamespace() {
        // Every field child must carry exactly this namespace URI.
        return "http://ns.adobe.com/xap/1.0/sType/Version#";
    }

    private XMPVersion() {
    }

    private static XMPVersion instance = new XMPVersion();

    private static final HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
    static {
        fields.put("comments", new XMPField("comments", XMPText.getInstance()));
        fields.put("event", new XMPField("event", XMPResourceEvent.getInstance()));
        fields.put("modifyDate", new XMPField("modifyDate", XMPDate.getInstance()));
        fields.put("modifier", new XMPField("modifier", XMPProperName.getInstance()));
        // The version field holds a plain text value.
        fields.put("version", new XMPField("version", XMPText.getInstance()));
    }
}
