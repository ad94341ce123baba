package com.adobe.pdfjt.services.pdfa.xmp;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class represents a value type "URI".
 */
class XMPURI extends XMPSimpleType {
    /**
     * Returns an instance of XMPURI.
     *
     * @return instance of XMPURI
     */
    public static XMPURI getInstance() {
        return instance;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "URI".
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
        try {
            // java.net.URI checks syntax only. Relative references such as "a/b" also pass, and
            // the parsed object is discarded.
            new URI(v);
        } catch (URISyntaxException ex) {
            return false;
        }
        return true;
    }

    private XMPURI() {
    }

    private static XMPURI instance = new XMPURI();

}
