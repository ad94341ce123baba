/*
 * ASN.1 type for an X.500 Name that keeps the raw RDNSequence content octets in an Asn1Name rather
 * than parsing the parts. decodeContent reads encodings, fromObject builds values from encodings
 * or SEQUENCE values, and withTags makes tagged copies that share the same reading rules. With a
 * context tag, both the implicit form and the form wrapped around a full Name are accepted on
 * input.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The X.500 Name type, read as its one alternative, the RDNSequence; its values are
 * {@link Asn1Name}s, which keep the encoding rather than the parts. Another tag may be put in
 * place of the SEQUENCE tag (IMPLICIT), as the CRMF certificate template is written here; such
 * a tag is also read when it is put around the Name, as the standard has it.
 */
public final class NameType extends Asn1Type
{
    /** Name. */
    public static final NameType INSTANCE = new NameType(-1, Asn1Codec.TAG_SEQUENCE, "Name");

    /**
     * The universal tag is always SEQUENCE, whatever explicit or implicit tag is layered on top.
     */
    private NameType(int explicitTag, int implicitTag, String description)
    {
        super(explicitTag, implicitTag, Asn1Codec.TAG_SEQUENCE, description);
    }

    @Override
    Asn1Value decodeContent(Asn1InputStream input) throws IOException
    {
        // A Name is a SEQUENCE, so a primitive encoding can never be valid.
        if (!input.isConstructed()) {
            throw new Asn1DecodeException("Expecting constructed type but was primitive: " + this);
        }
        // Untagged, the content octets already are the RDN SETs and are kept as they stand.
        if (getImplicitTag() == Asn1Codec.TAG_SEQUENCE) {
            return new Asn1Name(this, input.getContent());
        }
        // Under a context tag the Name is read in either form: the tag in place of the SEQUENCE
        // tag (its content then is the RDN SETs), or the tag around the whole Name (its content
        // then is one SEQUENCE).
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        while (input.hasNext()) {
            // A SEQUENCE seen before anything has been collected means the tag wraps a whole Name:
            // its content becomes the Name content, and any element after it is an error. A
            // SEQUENCE appearing later is copied like an RDN.
            if (input.getTag() == Asn1Codec.TAG_SEQUENCE && content.size() == 0) {
                byte[] inner = input.getContent();
                content.write(inner, 0, inner.length);
                if (input.hasNext()) {
                    throw new Asn1DecodeException("Invalid Name encoding.");
                }
                break;
            }
            // Each RDN is appended with its own tag and length, which rebuilds the same content
            // octets that the untagged form holds.
            byte[] rdn = input.getEncoded();
            content.write(rdn, 0, rdn.length);
        }
        return new Asn1Name(this, content.toByteArray());
    }

    /**
     * Takes the encoding of a Name, or an RDNSequence value.
     */
    @Override
    Asn1Value fromObject(Object content)
    {
        byte[] encoding = null;
        if (content instanceof byte[]) {
            encoding = (byte[]) content;
        } else if (content instanceof AsnSequence && ((Asn1Value) content).getTag() == Asn1Codec.TAG_SEQUENCE) {
            encoding = Asn1Codec.encodeDer((Asn1Value) content);
        }
        if (encoding == null) {
            // Any other input, including null, is left to the superclass.
            return super.fromObject(content);
        }
        try {
            Asn1InputStream input = Asn1InputStream.open(encoding);
            if (input.getTag() != Asn1Codec.TAG_SEQUENCE) {
                throw new Asn1DecodeException("Not a Name encoding.");
            }
            // Only the content octets are kept, so the outer SEQUENCE header is dropped here, as
            // it is in decodeContent.
            return new Asn1Name(this, input.getContent());
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        }
    }

    @Override
    Asn1Type withTags(int explicitTag, int implicitTag, String description)
    {
        // A null description keeps the current one.
        return new NameType(explicitTag, implicitTag, description != null ? description : getDescription());
    }

    @Override
    public String toString()
    {
        return super.toString() + "Name";
    }
}
