package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

/**
 * This class represents the structure type "Thumbnail".
 */
class XMPThumbnail extends XMPStructType {
    /**
     * Returns an instance of XMPThumbnail.
     *
     * @return instance of XMPThumbnail
     */
    public static XMPThumbnail getInstance() {
        return instance;
    }

    /**
     * Returns the map of fields of XMPThumbnail.
     *
     * @return the map of fields of XMPThumbnail
     */
    @Override
    HashMap<String, XMPField> getFields() {
        return fields;
    }

    /**
     * Returns the namespace of XMPThumbnail.
     *
     * @return the namespace of XMPThumbnail
     */
    @Override
    protected String getNamespace() {
        // Thumbnail fields must use exactly this namespace URI. A field in any other namespace
        // invalidates the thumbnail.
        return "http://ns.adobe.com/xap/1.0/g/img/";
    }

    private XMPThumbnail() {
    }

    private static XMPThumbnail instance = new XMPThumbnail();

    private static final HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
    static {
        fields.put("height", new XMPField("height", XMPInteger.getInstance()));
        fields.put("width", new XMPField("width", XMPInteger.getInstance()));
        // Only "JPEG" is accepted, compared trimmed and ignoring case, so " jpeg " passes.
        fields.put("format", new XMPField("format", new XMPEnumValue(new String[] { "JPEG" })));
        fields.put("image", new XMPField("image", XMPText.getInstance()));
    }
}
