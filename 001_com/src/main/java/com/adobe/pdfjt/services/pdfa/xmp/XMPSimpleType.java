package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * This abstract class represents the RDF simple type.
 *
 */
abstract class XMPSimpleType implements XMPValueType {

    /**
     * This method returns <b>true</b> if node contains valid content for the
     * required type.
     *
     * @param valueNode
     *            node for check
     * @return is valid node
     */
    @Override
    public boolean isValid(MetadataUsageTreeNode valueNode) {
        if (valueNode == null) {
            return false;
        }
        // A single rdf:Description child is unwrapped before checking, the same way as for
        // structures.
        if (valueNode.getChildren() != null && valueNode.getChildren().size() == 1 && valueNode.getChildren().get(0).getName() != null
                && valueNode.getChildren().get(0).getName().equalsIgnoreCase("description") && valueNode.getChildren().get(0).getNamespace() != null
                && valueNode.getChildren().get(0).getNamespace().equalsIgnoreCase("rdf"))
            return isValid(valueNode.getChildren().get(0));

        // A simple value must be neither an array nor have child nodes. Subclasses call this
        // first, then check the text.
        if (valueNode.getArrayType() != RDFArrayTypes.NONE || valueNode.getChildren() != null) {
            return false;
        }
        return true;
    }

    /**
     * This method returns <b>true</b> if node contains valid content for the
     * required type.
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
        // The conformance level is ignored unless a subclass overrides this method.
        return isValid(valueNode);
    }

}
