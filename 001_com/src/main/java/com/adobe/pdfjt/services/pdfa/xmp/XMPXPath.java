package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * This class represents a value type "X-Path".
 */
class XMPXPath extends XMPSimpleType {
    /**
     * Returns an instance of XMPXPath.
     *
     * @return instance of XMPXPath
     */
    public static XMPXPath getInstance() {
        return instance;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "X-Path".
     *
     * @param valueNode
     *            node for check
     * @return is valid node
     */
    @Override
    public boolean isValid(MetadataUsageTreeNode valueNode) {
        // Only the simple-value shape is checked. The text is not parsed as a path expression.
        if (!super.isValid(valueNode)) {
            return false;
        }
        return true;
    }

    private XMPXPath() {
    }

    private static XMPXPath instance = new XMPXPath();

}
