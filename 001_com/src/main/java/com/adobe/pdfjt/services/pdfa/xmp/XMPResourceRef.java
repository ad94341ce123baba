package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

/**
 * This class represents the structure type "Resource Ref".
 */
class XMPResourceRef extends XMPStructType {
    /**
     * Returns an instance of XMPResourceRef.
     *
     * @return instance of XMPResourceRef
     */
    public static XMPResourceRef getInstance() {
        return instance;
    }

    /**
     * Returns the map of fields of XMPResourceRef.
     *
     * @return the map of fields of XMPResourceRef
     */
    @Override
    HashMap<String, XMPField> getFields() {
        return fields;
    }

    /**
     * Returns the namespace of XMPResourceRef.
     *
     * @return the namespace of XMPResourceRef
     */
    @Override
    protected String getNamespace() {
        // Every child of a resource reference must use exactly this namespace URI, or the struct
        // check fails.
        return "http://ns.adobe.com/xap/1.0/sType/ResourceRef#";
    }

    private XMPResourceRef() {
    }

    private static XMPResourceRef instance = new XMPResourceRef();

    /**
     * Keyed by element local name. Lookups are case-sensitive, so "DocumentID" counts as an
     * unknown field and fails the structure.
     */
    private static final HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
    static {
        fields.put("instanceID", new XMPField("instanceID", XMPOpenChoice.getInstance()));
        fields.put("documentID", new XMPField("documentID", XMPURI.getInstance()));
        fields.put("versionID", new XMPField("versionID", XMPText.getInstance()));
        fields.put("renditionClass", new XMPField("renditionClass", XMPAgentName.getInstance()));
        fields.put("renditionClass", new XMPField("renditionClass", XMPAgentName.getInstance()));
        fields.put("manager", new XMPField("manager", XMPAgentName.getInstance()));
        fields.put("managerVariant", new XMPField("managerVariant", XMPAgentName.getInstance()));
        fields.put("manageTo", new XMPField("manageTo", XMPAgentName.getInstance()));
        fields.put("manageUI", new XMPField("manageUI", XMPAgentName.getInstance()));
    }
}
