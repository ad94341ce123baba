package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * This class represents a value type "Rendition Class".
 */
class XMPRenditionClass extends XMPSimpleType {
    /**
     * Returns an instance of XMPRenditionClass.
     *
     * @return instance of XMPRenditionClass
     */
    public static XMPRenditionClass getInstance() {
        // Validation is the inherited simple-type check, so any single rendition string passes.
        return instance;
    }

    private XMPRenditionClass() {
    }

    private static XMPRenditionClass instance = new XMPRenditionClass();

}
