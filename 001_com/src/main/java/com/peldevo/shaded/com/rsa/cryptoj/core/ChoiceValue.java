/*
 * Wraps a CHOICE's chosen value together with that value's DER, which is computed once. Re-tagging
 * reuses the same bytes and value, and writing puts at most the CHOICE's explicit tag header in
 * front of them.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * The value of a CHOICE kept with its chosen alternative: it has no header of its own, only the
 * explicit tag the CHOICE may be given, around the encoding of the alternative.
 */
final class ChoiceValue extends Asn1Value
{
    private final Asn1Value chosen;

    private final byte[] encoding;

    ChoiceValue(Asn1Type type, Asn1Value chosen)
    {
        // The alternative is encoded once here. Later changes of tag go through retag and never
        // encode the alternative again.
        this(type, chosen, Asn1Codec.encodeDer(chosen));
    }

    private ChoiceValue(Asn1Type type, Asn1Value chosen, byte[] encoding)
    {
        super(type, encoding.length, true);
        this.chosen = chosen;
        this.encoding = encoding;
    }

    @Override
    public int getTag()
    {
        // Reports the CHOICE's explicit tag when there is one, and otherwise the alternative's own
        // tag, so tag lookups still find the alternative.
        return anyType.hasExplicitTag() ? anyType.getExplicitTag() : chosen.getTag();
    }

    @Override
    Asn1Value retag(Asn1Type newType)
    {
        return new ChoiceValue(newType, chosen, encoding);
    }

    @Override
    void writeContent(DerWriter out)
    {
        out.write(encoding, 0, encoding.length);
    }

    @Override
    void writeDer(DerWriter out)
    {
        // For example, a chosen INTEGER 5 writes 02 01 05 when untagged, and A1 03 02 01 05 under
        // explicit tag [1].
        if (anyType.hasExplicitTag()) {
            out.writeHeader(true, anyType.getExplicitTag(), encoding.length);
        }
        writeContent(out);
    }

    @Override
    public int size()
    {
        return 1;
    }

    /**
     * @return the value of the chosen alternative (index 0)
     */
    @Override
    public Asn1Value getComponent(int index)
    {
        if (index != 0) {
            throw new Asn1DecodeException("No component at index " + index + " of a CHOICE value.");
        }
        return chosen;
    }
}
