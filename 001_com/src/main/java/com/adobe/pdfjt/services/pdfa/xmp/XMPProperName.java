package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * This class represents a value type "Proper Name".
 */
class XMPProperName extends XMPSimpleType {
    /**
     * Returns an instance of XMPProperName.
     *
     * @return instance of XMPProperName
     */
    public static XMPProperName getInstance() {
        // Validation is only the inherited check: one non-array value without child nodes.
        return instance;
    }

    private XMPProperName() {
    }

    private static XMPProperName instance = new XMPProperName();

}
