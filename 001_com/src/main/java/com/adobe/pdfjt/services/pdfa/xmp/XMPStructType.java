package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;
import java.util.List;

/**
 * This abstract class represents the RDF structure type.
 *
 */
abstract class XMPStructType implements XMPValueType {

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
        if (valueNode.getChildren() == null) {
            return false;
        }
        // A single rdf:Description child is unwrapped, so a struct written with or without an
        // explicit Description validates the same way.
        if (valueNode.getChildren().size() == 1 && valueNode.getChildren().get(0).getName() != null
                && valueNode.getChildren().get(0).getName().equalsIgnoreCase("description") && valueNode.getChildren().get(0).getNamespace() != null
                && valueNode.getChildren().get(0).getNamespace().equalsIgnoreCase("rdf")) {
            return isValid(valueNode.getChildren().get(0));
        }

        // Fields are matched by local name. The first child not in the map, or failing any later
        // check, makes the whole struct invalid.
        HashMap<String, XMPField> fields = getFields();

        for (MetadataUsageTreeNode n : valueNode.getChildren()) {
            XMPField field = fields.get(n.getName());
            if (field == null) {
                // unknown fields make the structure invalid
                return false;
            }
            String namespace = getNamespace();
            // An empty namespace, the default, skips this check. Subclasses that return a URI
            // require it on every field.
            if (namespace != null && namespace.length() > 0 && !namespace.equals(n.getUri())) {
                return false;
            }
            XMPValueType valueType = field.getValueType();
            // A field declared as an array must appear as the same kind of array, and a plain
            // field must not be an array.
            if (field.getArrayType() != n.getArrayType()) {
                return false;
            }
            if (n.isArray()) {
                List<MetadataUsageTreeNode> children = n.getChildren();
                // An array with no items fails. Otherwise every item must pass the field's value
                // type.
                if (children == null) {
                    return false;
                }
                for (MetadataUsageTreeNode node : children) {
                    if (!valueType.isValid(node)) {
                        return false;
                    }
                }
            } else {
                if (!valueType.isValid(n)) {
                    return false;
                }
            }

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
        // The conformance level is ignored for structures.
        return isValid(valueNode);
    }

    /**
     * Returns the map of fields.
     *
     * @return the map of fields
     */
    abstract HashMap<String, XMPField> getFields();


    /**
     * Returns a namespace.
     *
     * @return namespace
     */
    protected String getNamespace() {
        return "";
    }


}
