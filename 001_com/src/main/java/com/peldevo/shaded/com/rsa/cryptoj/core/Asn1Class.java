/*
 * An ASN.1 ANY type. When decoding it accepts an element of any tag, or only a given implicit tag
 * if one is set, and keeps the element's whole encoding as an AnyValue. The type attached to that
 * value records the explicit tag, the tag actually read, and the description, so re-encoding can
 * reproduce the element. Registry definitions such as tbsCertificate or attribute values use it to
 * defer decoding to the caller.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;

/**
 * The ANY type: it takes an element of any tag and keeps its encoding as an {@link AnyValue}.
 * Once a value is read its type carries the tag it was read with.
 */
public final class Asn1Class extends Asn1Type
{
    /** ANY. */
    public static final Asn1Class ANY = new Asn1Class(-1, -1, null);

    /** The type {@link AnyValue} uses by default, ANY. */
    public static final Asn1Class DEFAULT_CLASS = ANY;

    /** The parameters field of an AlgorithmIdentifier: ANY DEFINED BY algorithm. */
    public static final Asn1Class ALGORITHM_PARAMETERS = new Asn1Class(-1, -1, "AlgorithmParameters");

    private Asn1Class(int explicitTag, int implicitTag, String description)
    {
        super(explicitTag, implicitTag, -1, description);
    }

    @Override
    boolean matchesTag(int tag)
    {
        // With no effective tag set (-1), every tag matches. Otherwise matching falls back to the
        // normal tag comparison.
        return getEffectiveTag() == -1 || super.matchesTag(tag);
    }

    @Override
    Asn1Value decodeImplicit(Asn1InputStream input) throws IOException
    {
        // The check applies only when an implicit tag was set, for example by implicit(3, ANY) in
        // the registry. An untagged ANY skips it.
        if (getImplicitTag() != -1 && input.getTag() != getImplicitTag()) {
            throw new Asn1DecodeException("Implicit tag does not match expected, (expected "
                                          + getImplicitTag() + ", was " + input.getTag());
        }
        return decodeContent(input);
    }

    @Override
    Asn1Value decodeContent(Asn1InputStream input) throws IOException
    {
        // The tag must be read before getEncoded, because getEncoded consumes the element and
        // moves the reader past it.
        int tag = input.getTag();
        byte[] encoding = input.getEncoded();
        // The new type carries the tag just read as its implicit tag. The AnyValue's bytes include
        // the header, so for an implicitly tagged ANY they begin with the context tag, not a
        // universal one.
        return new AnyValue(new Asn1Class(getExplicitTag(), tag, getDescription()), false, encoding);
    }

    @Override
    Asn1Value fromObject(Object content)
    {
        // A byte array is taken as an encoding to wrap. An existing Asn1Value is passed through
        // unchanged with its own type. Anything else is left to the base class.
        if (content instanceof byte[]) {
            return new AnyValue(this, (byte[]) content);
        }
        if (content instanceof Asn1Value) {
            return (Asn1Value) content;
        }
        return super.fromObject(content);
    }

    @Override
    Asn1Type withTags(int explicitTag, int implicitTag, String description)
    {
        // A null description keeps this type's description, so retagging an ANY does not lose its
        // name.
        return new Asn1Class(explicitTag, implicitTag, description != null ? description : getDescription());
    }

    @Override
    public String toString()
    {
        return super.toString() + "ANY";
    }
}
