package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.List;

/**
 * This class represents a value type "Seq Integer".
 */
class XMPSeqInteger extends XMPSimpleType {
    /**
     * Returns an instance of XMPSeqInteger.
     *
     * @return instance of XMPSeqInteger
     */
    public static XMPSeqInteger getInstance() {
        return instance;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "Seq Integer".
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
        // Calls the one-argument check, so the conformance level has no effect on this type.
        if (!isValid(valueNode)) {
            return false;
        }
        MetadataUsageTreeNode parentNode = valueNode.getParentNode();
        // Only the items of tiff:YCbCrSubSampling are accepted. The test runs on the parent array,
        // so each item re-validates the whole sequence.
        if (parentNode.getUri() == null || !parentNode.getUri().equalsIgnoreCase("http://ns.adobe.com/tiff/1.0/") || parentNode.getName() == null
                || !parentNode.getName().equals("YCbCrSubSampling"))
            return false;

        if (parentNode.getArrayType() != RDFArrayTypes.SEQ)
            return false;
        List<MetadataUsageTreeNode> children = parentNode.getChildren();
        // Needs exactly two items that parse as decimal integers. A non-number makes the check
        // fail rather than throw.
        if (children.size() != 2)
            return false;

        Integer i0 = null;
        Integer i1 = null;
        try {
            i0 = Integer.valueOf(children.get(0).getValue());
        } catch (NumberFormatException ex) {
            return false;
        }
        try {
            i1 = Integer.valueOf(children.get(1).getValue());
        } catch (NumberFormatException ex) {
            return false;
        }

        // Accepted pairs are (1,2), (2,1) and (2,2); (1,1) or (4,2) fail.
        return (i0 == 1 && i1 == 2) || (i0 == 2 && i1 == 1) || (i0 == 2 && i1 == 2);
    }

    private XMPSeqInteger() {
    }

    private static XMPSeqInteger instance = new XMPSeqInteger();

}
