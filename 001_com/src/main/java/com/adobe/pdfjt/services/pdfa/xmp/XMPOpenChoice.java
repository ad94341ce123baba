package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * This class represents a value type "Open Choice of String".
 */
class XMPOpenChoice extends XMPSimpleType {
    /**
     * Returns an instance of XMPOpenChoice.
     *
     * @return instance of XMPOpenChoice
     */
    public static XMPOpenChoice getInstance() {
        return instance;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "Open Choice of String".
     *
     * @param valueNode
     *            node for check
     * @return is valid node
     */
    @Override
    public boolean isValid(MetadataUsageTreeNode valueNode) {
        // Adds no check of its own. Any plain value passes, since an open choice allows strings
        // outside the suggested list.
        return super.isValid(valueNode);
    }

    private XMPOpenChoice() {
    }

    private static XMPOpenChoice instance = new XMPOpenChoice();

}
