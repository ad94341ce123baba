package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a value type "Real".
 */
class XMPReal extends XMPSimpleType {
    /**
     * Returns an instance of XMPReal.
     *
     * @return instance of XMPReal
     */
    public static XMPReal getInstance() {
        return instance;
    }

    /**
     * This method returns <b>true</b> if node contains valid content of the
     * type "Real".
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
        String value = valueNode.getValue();
        Pattern realPattern = pattern;
        Matcher m = realPattern.matcher(value);
        return m.find();
    }

    /**
     * Anchored at both ends, so find() acts as a full match. It allows an optional sign, then
     * digits, then a fraction after a point or comma, e.g. "-3,5".
     */
    private static final Pattern pattern = Pattern.compile("^(\\+|-)?\\d*(|.\\d*[0-9]|,\\d*[0-9])?$");


    private XMPReal() {
    }

    private static XMPReal instance = new XMPReal();

}
