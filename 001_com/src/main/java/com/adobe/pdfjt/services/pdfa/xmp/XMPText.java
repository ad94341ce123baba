package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * This class represents a value type "Text".
 */
class XMPText extends XMPSimpleType {
    /**
     * Returns an instance of XMPText.
     *
     * @return instance of XMPText
     */
    public static XMPText getInstance() {
        return instance;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "Text".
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
        String v = valueNode.getValue();

        // Only photoshop:Category is restricted. Every other Text property passes once it is a
        // simple value.
        if (valueNode.getUri() == null || !valueNode.getUri().equalsIgnoreCase("http://ns.adobe.com/photoshop/1.0/") || valueNode.getName() == null
                || !valueNode.getName().equals("Category"))
            return true;

        char[] chars = v.toCharArray();
        // At most three ASCII characters: "ABC" and an empty value pass, while "ABCD" or a
        // non-ASCII letter fails.
        if (chars.length > 3)
            return false;

        for (char ch : chars) {
            if (ch > 127 || ch < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "Text".
     *
     * @param valueNode
     *            node for check
     * @param isConformanceLevelB
     *            <b>true</b> - conformance level B, <b>false</b> -
     *            conformance level A
     * @return is valid node
     */
    @Override
    public boolean isValid(MetadataUsageTreeNode valueNode, boolean isConformanceLevelB) {
        // Level A uses the checks above. At level B only the PDF/A identification conformance
        // property is checked, and it must be exactly "A" or "B".
        if (!isConformanceLevelB) {
            return isValid(valueNode);
        }

        String v = valueNode.getValue();

        if (valueNode.getUri() == null || !valueNode.getUri().equalsIgnoreCase("http://www.aiim.org/pdfa/ns/id/") || valueNode.getName() == null
                || !valueNode.getName().equals("conformance"))
            return true;

        if ("A".equals(v) || "B".equals(v))
            return true;

        return false;
    }


    private XMPText() {
    }

    private static XMPText instance = new XMPText();

}
