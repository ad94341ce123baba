/*
 * Describes an ASN.1 SEQUENCE OF or SET OF whose elements all share one type. It decodes every
 * element of a constructed encoding with that type and builds values from arrays or collections of
 * element objects. The universal tag alone decides whether it is a SET, and withTags keeps both
 * the element type and that universal tag while changing the tagging. SequenceType reuses items
 * here and its own convert for each element.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A SEQUENCE OF or SET OF type. Values are {@link AsnSequence}s, built from an
 * {@code Object[]} or a {@code Collection} of elements.
 */
final class SequenceOfType extends Asn1Type
{
    private final Asn1Type elementType;

    SequenceOfType(int explicitTag, int implicitTag, int universalTag, String description, Asn1Type elementType)
    {
        super(explicitTag, implicitTag, universalTag, description);
        this.elementType = elementType;
    }

    private boolean isSet()
    {
        // This flag is passed to AsnSequence by fromObject, so only built values of a SET OF carry
        // it.
        return getUniversalTag() == Asn1Codec.TAG_SET;
    }

    /**
     * The entries of an {@code Object[]} or a {@code Collection}, or {@code null} for other
     * objects.
     */
    static Object[] items(Object content)
    {
        if (content instanceof Object[]) {
            return (Object[]) content;
        }
        if (content instanceof Collection) {
            return ((Collection<?>) content).toArray();
        }
        return null;
    }

    @Override
    Asn1Value decodeContent(Asn1InputStream input) throws IOException
    {
        if (!input.isConstructed()) {
            throw new Asn1DecodeException("Expecting constructed type but was primitive: " + this);
        }
        List<Asn1Value> values = new ArrayList<Asn1Value>();
        // Elements are decoded with the same element type until none remain, so an empty
        // constructed encoding gives an empty sequence.
        while (input.hasNext()) {
            values.add(elementType.decode(input));
        }
        // Unlike fromObject, the last argument here is false even for a SET OF.
        return new AsnSequence(this, values.toArray(new Asn1Value[values.size()]), false);
    }

    @Override
    Asn1Value fromObject(Object content)
    {
        Object[] items = items(content);
        if (items == null) {
            // Anything other than an array or a Collection is left to the base conversion.
            return super.fromObject(content);
        }
        List<Asn1Value> values = new ArrayList<Asn1Value>(items.length);
        for (Object item : items) {
            // Null entries are dropped rather than rejected, so {a, null, b} gives a two-element
            // value.
            if (item != null) {
                values.add(SequenceType.convert(elementType, item));
            }
        }
        return new AsnSequence(this, values.toArray(new Asn1Value[values.size()]), isSet());
    }

    @Override
    Asn1Type withTags(int explicitTag, int implicitTag, String description)
    {
        return new SequenceOfType(explicitTag, implicitTag, getUniversalTag(),
                                  description != null ? description : getDescription(), elementType);
    }

    @Override
    public boolean isContainer()
    {
        return true;
    }

    @Override
    public Asn1Type componentAt(int index)
    {
        // Every index maps to the element type, and the index is not checked against any length.
        return elementType;
    }

    @Override
    public String toString()
    {
        return super.toString() + (isSet() ? "SET OF " : "SEQUENCE OF ") + elementType;
    }
}
