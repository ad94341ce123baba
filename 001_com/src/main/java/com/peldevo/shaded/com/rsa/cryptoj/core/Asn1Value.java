/*
 * Base of all ASN.1 values. Each holds its type, its content length and whether it is constructed,
 * and these three decide the header it writes before its content. The public DER, BER and CER
 * writers all end in writeDer, which writes the optional explicit wrapper, then the value's own
 * header, then the subclass's writeContent. Tagging methods never change this value: they derive a
 * new type from anyType and hand it to the subclass's retag. Here the component accessors always
 * throw; only overrides can return components.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * An ASN.1 value of a given {@link Asn1Type}. A value knows its content length and writes its
 * header (the explicit tag, if its type has one, then its own tag) and content. Values are
 * immutable: retagging gives a new value.
 *
 * <p>The component accessors belong to constructed values; a value without components throws
 * {@link Asn1DecodeException} from them.
 */
public abstract class Asn1Value
{
    /** The type of this value. */
    final Asn1Type anyType;

    /**
     * Used both for this value's own length octets and, through Asn1Writer.encodedLength, for the
     * length of an explicit wrapper.
     */
    private final long contentLength;

    /**
     * Sets the constructed bit of the value's own header; the explicit wrapper is always written
     * as constructed.
     */
    private final boolean constructed;

    Asn1Value(Asn1Type type, long contentLength, boolean constructed)
    {
        if (type == null) {
            throw new IllegalArgumentException("The type parameter is null.");
        }
        this.anyType = type;
        this.contentLength = contentLength;
        this.constructed = constructed;
    }

    /**
     * @return the type of this value
     */
    public Asn1Type getType()
    {
        return anyType;
    }

    /**
     * @return the outermost tag of this value
     */
    public int getTag()
    {
        return anyType.getEffectiveTag();
    }

    /**
     * @return the length of the content octets
     */
    public long getContentLength()
    {
        return contentLength;
    }

    /**
     * The same value under another type with the same content.
     */
    abstract Asn1Value retag(Asn1Type newType);

    /**
     * Writes the content octets.
     */
    abstract void writeContent(DerWriter out);

    /**
     * Writes the whole encoding: explicit tag header if any, own header, content.
     */
    void writeDer(DerWriter out)
    {
        int implicitTag = anyType.getImplicitTag();
        if (anyType.hasExplicitTag()) {
            // The wrapper's length is the whole inner element. For 3 content octets and a tag
            // number below 31, the inner header is 2 octets, so the wrapper gets length 5.
            out.writeHeader(true, anyType.getExplicitTag(), Asn1Writer.encodedLength(implicitTag, contentLength));
        }
        // The own header must follow the wrapper and precede the content, since this order is what
        // gives the nesting.
        out.writeHeader(constructed, implicitTag, contentLength);
        writeContent(out);
    }

    /**
     * BER encoding; this implementation writes definite lengths, as in DER.
     */
    void writeBer(DerWriter out)
    {
        writeDer(out);
    }

    /**
     * Encodes this value with the Distinguished Encoding Rules.
     *
     * @param writer the writer
     */
    public void writeDer(Asn1Writer writer)
    {
        // The cast holds for any Asn1Writer, because Asn1Writer is a DerWriter subclass.
        writeDer((DerWriter) writer);
    }

    /**
     * Encodes this value with the Basic Encoding Rules.
     *
     * @param writer the writer
     */
    public void writeBer(Asn1Writer writer)
    {
        writeBer((DerWriter) writer);
    }

    /**
     * Encodes this value with the Canonical Encoding Rules; for the definite-length values
     * written here the same octets as DER.
     *
     * @param writer the writer
     */
    public void writeCer(Asn1Writer writer)
    {
        writeDer((DerWriter) writer);
    }

    /**
     * The same value with its own tag replaced (IMPLICIT tagging).
     *
     * @param tag the new tag
     * @return the retagged value
     */
    public Asn1Value retag(int tag)
    {
        // The type change is done by anyType; the subclass's retag then puts the same content
        // under the new type.
        return retag(anyType.withImplicitTag(tag));
    }

    /**
     * Same as {@link #retag(int)}.
     */
    public Asn1Value tag(int tag)
    {
        return retag(tag);
    }

    /**
     * Same as {@link #retag(int)}.
     */
    public Asn1Value withTag(int tag)
    {
        return retag(tag);
    }

    /**
     * Same as {@link #retag(int)}.
     */
    public Asn1Value withImplicitTag(int tag)
    {
        return retag(tag);
    }

    /**
     * Same as {@link #retag(int)}.
     */
    public Asn1Value tagImplicitly(int tag)
    {
        return retag(tag);
    }

    /**
     * The same value wrapped in an explicit tag (EXPLICIT tagging).
     *
     * @param tag the explicit tag
     * @return the wrapped value
     * @throws Asn1DecodeException if the value already has an explicit tag
     */
    public Asn1Value withExplicitTag(int tag)
    {
        return retag(anyType.withExplicitTag(tag));
    }

    /**
     * Same as {@link #withExplicitTag(int)}.
     */
    public Asn1Value tagExplicitly(int tag)
    {
        return withExplicitTag(tag);
    }

    /**
     * Same as {@link #withExplicitTag(int)}.
     */
    public Asn1Value withContextTag(int tag)
    {
        return withExplicitTag(tag);
    }

    /**
     * Same as {@link #withExplicitTag(int)}.
     */
    public Asn1Value wrapInContextTag(int tag)
    {
        return withExplicitTag(tag);
    }

    /**
     * @return the number of components of a constructed value
     */
    public int size()
    {
        // Always throws here, so componentCount and every getComponent form throw too unless they
        // are overridden.
        throw new Asn1DecodeException("Not a constructed value: " + anyType);
    }

    /**
     * Same as {@link #size()}.
     */
    public int componentCount()
    {
        return size();
    }

    /**
     * @param index the position of the component
     * @return the component, or {@code null} for an absent optional one
     */
    public Asn1Value getComponent(int index)
    {
        throw new Asn1DecodeException("Not a constructed value: " + anyType);
    }

    /**
     * Same as {@link #getComponent(int)}.
     */
    public Asn1Value getChild(int index)
    {
        return getComponent(index);
    }

    /**
     * @param name the name of the component in the type definition
     * @return the component, or {@code null} for an absent optional one
     */
    public Asn1Value getComponent(String name)
    {
        // Resolves the name to a position through the type, then takes the index path. On this
        // base class that path ends in the same exception.
        return getComponent(anyType.indexOf(name));
    }

    /**
     * Same as {@link #getComponent(String)}.
     */
    public Asn1Value get(String name)
    {
        return getComponent(name);
    }
}
