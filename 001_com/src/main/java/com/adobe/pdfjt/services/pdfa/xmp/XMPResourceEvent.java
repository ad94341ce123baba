package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

/**
 * This class represents a structure type "Resource Event".
 */
class XMPResourceEvent extends XMPStructType {
    /**
     * Returns the instance of XMPResourceEvent.
     *
     * @return the instance of XMPResourceEvent
     */
    public static XMPResourceEvent getInstance() {
        return instance;
    }

    /**
     * Returns the map of fields of XMPResourceEvent.
     *
     * @return the map of fields of XMPResourceEvent
     */
    @Override
    HashMap<String, XMPField> getFields() {
        return fields;
    }

    /**
     * Returns the namespace of XMPResourceEvent.
     *
     * @return the namespace of XMPResourceEvent
     */
    @Override
    protected String getNamespace() {
        // Every struct child must carry exactly this namespace URI, or XMPStructType rejects the
        // event.
        return "http://ns.adobe.com/xap/1.0/sType/ResourceEvent#";
    }

    private XMPResourceEvent() {
    }

    private static XMPResourceEvent instance = new XMPResourceEvent();

    /**
     * Keys must equal the child's local name. A name missing from this map makes the whole struct
     * invalid.
     */
    private static final HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
    static {
        fields.put("action", new XMPField("action", XMPOpenChoice.getInstance()));
        fields.put("instanceID", new XMPField("instanceID", XMPURI.getInstance()));
        fields.put("parameters", new XMPField("parameters", XMPText.getInstance()));
        fields.put("softwareAgent", new XMPField("softwareAgent", XMPAgentName.getInstance()));
        fields.put("when", new XMPField("when", XMPDate.getInstance()));

    }
}
