/*
 * Nests a whole template as one entry and encodes it by passing its own array to ASN1.derEncode.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * A ready-made piece of template (usually a SequenceContainer, its elements and the closing
 * EndContainer) that can stand as one entry of another template or of an OfContainer.
 */
public class CompositeContainer extends ASN1Container {

    private final ASN1Container[] containers;

    public CompositeContainer(ASN1Container[] containers) {
        // Always present and untagged; the wrapped containers carry all the tagging and presence.
        super(0, true, -1);
        this.containers = containers;
    }

    /** The containers of this piece, in template order. */
    public ASN1Container[] getContainers() {
        return containers;
    }

    @Override
    byte[] encode() throws ASN_Exception {
        return ASN1.derEncode(containers);
    }
}
