/*
 * Holds the attribute assertions of one RDN in a list that only this package fills through add;
 * callers read them by index with a bounds check.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import java.util.ArrayList;
import java.util.List;

/**
 * A relative distinguished name: the attributes of one SET of a distinguished name, in their
 * encoded order.
 */
public class RDN {

    private final List<AttributeValueAssertion> attributes = new ArrayList<AttributeValueAssertion>();

    /**
     * Package-private, so RDNs are built only within this package.
     */
    RDN() {
    }

    /**
     * Appends without any check, so the order of calls becomes the index order.
     */
    void add(AttributeValueAssertion attribute) {
        attributes.add(attribute);
    }

    /** Number of attributes in this RDN. */
    public int getAttributeCount() {
        return attributes.size();
    }

    /** The attribute at index. */
    public AttributeValueAssertion getAttributeByIndex(int index) throws NameException {
        // Out-of-range indexes raise NameException rather than IndexOutOfBoundsException.
        if (index < 0 || index >= attributes.size())
            throw new NameException("No attribute " + index + " in the RDN.");
        return attributes.get(index);
    }
}
