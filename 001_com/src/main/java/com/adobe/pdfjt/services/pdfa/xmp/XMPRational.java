package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * This class represents a value type "Rational".
 */
class XMPRational extends XMPSimpleType {
    /**
     * Returns an instance of XMPRational.
     *
     * @return instance of XMPRational
     */
    public static XMPRational getInstance() {
        return instance;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "Rational".
     *
     * @param valueNode
     *            node for check
     * @return is valid node
     */
    @Override
    public boolean isValid(MetadataUsageTreeNode valueNode) {
        // Only the simple-value shape is checked. The text is not parsed as a numerator and a
        // denominator.
        return super.isValid(valueNode);
    }

    private XMPRational() {
    }

    private static XMPRational instance = new XMPRational();
}
