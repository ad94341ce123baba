/*
 * Marks the end of a level in a flat template; it is always present and untagged.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * Closes the level opened by the last unclosed <code>SequenceContainer</code>,
 * <code>SetContainer</code> or <code>ChoiceContainer</code> of a template.
 */
public class EndContainer extends ASN1Container {

    public EndContainer() {
        super(0, true, -1);
    }
}
