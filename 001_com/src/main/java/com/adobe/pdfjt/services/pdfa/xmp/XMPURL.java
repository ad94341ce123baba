package com.adobe.pdfjt.services.pdfa.xmp;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class represents a value type "URL".
 */
class XMPURL extends XMPSimpleType {
    /**
     * Returns an instance of XMPURL.
     *
     * @return instance of XMPURL
     */
    public static XMPURL getInstance() {
        return instance;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "URL".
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
            new URL(v);
        } catch (MalformedURLException ex) {
            return false;
        }
        return true;
    }

    private XMPURL() {
    }

    private static XMPURL instance = new XMPURL();

}
