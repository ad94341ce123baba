package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * This class represents a Closed Choice of String value of predefined string
 * values.
 */
class XMPEnumValue extends XMPSimpleType {

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "Closed Choice of String".
     *
     * @param valueNode
     *            node for check
     * @return is valid node
     */
    @Override
    public boolean isValid(MetadataUsageTreeNode valueNode) {
        if (!super.isValid(valueNode)) {
            return false;
        }
        // Trimmed and compared ignoring case, so " jpeg " matches "JPEG".
        String v = valueNode.getValue().trim();
        for (String value : values) {
            if (value.equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Predefined string values.
     */
    private String[] values;

    /**
     * Constructor.
     *
     * @param values
     *            predefined string values
     */
    public XMPEnumValue(String[] values) {
        // A null or empty list is rejected up front. The array is kept as given, so later changes
        // by the caller affect validation.
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Predefined values array should not be empty. ");
        }
        this.values = values;
    }

}
