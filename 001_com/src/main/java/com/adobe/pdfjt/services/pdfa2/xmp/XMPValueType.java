package com.adobe.pdfjt.services.pdfa2.xmp;

/**
 * This interface defines abstract methods of a value type.
 */
public interface XMPValueType {
    /**
     * This method returns <b>true</b> if node contains valid content for
     * required type.
     *
     * @param valueNode
     *            node for check
     * @return is valid node
     */
    public boolean isValid(MetadataUsageTreeNode valueNode);


    /**
     * This method returns <b>true</b> if node contains valid content for
     * required type.
     *
     * @param valueNode
     *            node for check
     * @param isConformanceLevelB
     *            <b>true</b> - conformance level B, <b>false</b> -
     *            conformance level A
     * @return is valid node
     */
    public boolean isValid(MetadataUsageTreeNode valueNode, boolean isConformanceLevelB);
}
