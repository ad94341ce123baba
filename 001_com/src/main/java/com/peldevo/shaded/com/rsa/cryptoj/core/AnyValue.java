package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A value that holds any single ASN.1 encoded object, stored as its complete encoding.
 */
public final class AnyValue
    extends Asn1Value
{
    /**
     * The complete encoding (header and contents) is the only state this class keeps. Output,
     * equality, hash and string form all come from it. The array passed to the constructor is
     * stored as it is, so later changes the caller makes to it show through here.
     */
    private final byte[] encodedBytes;

    /**
     * Creates an AnyValue of the specified tag class from an encoding held in a ByteBuffer.
     *
     * @param c
     *            the tag class desired; the implicit tag is taken from the encoding.
     * @param bytes
     *            a ByteBuffer containing a valid ASN.1 encoding of a single object.
     */
    public AnyValue(Asn1Class c,
                    ByteBuffer bytes)
    {
        this(c, ByteUtil.readBuffer(bytes));
    }

    /**
     * Creates an AnyValue containing any valid ASN.1 encoding at the default tag class.
     * <p>
     * Equivalent to {@code AnyValue( Asn1Class.DEFAULT_CLASS, src )}.
     *
     * @param src
     *            a byte array containing a valid ASN.1 encoding of a single object.
     */
    public AnyValue(byte[] src)
    {
        this(Asn1Class.DEFAULT_CLASS, src);
    }

    /**
     * Creates an AnyValue containing any valid ASN.1 object of the specified tag class.
     *
     * @param c
     *            the tag class desired; the implicit tag is taken from the encoding.
     * @param src
     *            a byte array containing a valid ASN.1 encoding of a single object.
     */
    public AnyValue(Asn1Class c,
                    byte[] src)
    {
        this(c, true, src);
    }

    /**
     * Creates an AnyValue by reading tag information from the bytes or not.
     *
     * @param c
     *            the tag class desired.
     * @param readTag
     *            whether to read tag information from the bytes
     * @param src
     *            a byte array containing a valid ASN.1 encoding of a single object.
     */
    AnyValue(Asn1Class c,
             boolean readTag,
             byte[] src)
    {
        // With readTag true, the tag parsed from src becomes the implicit tag of c. With readTag
        // false, c is used unchanged; retag relies on this after checking that the tag still
        // matches.
        super(readTag ? c.withImplicitTag(readTag(src)) : c, src.length, false);
        encodedBytes = src;
    }

    /**
     * Only the outer header is parsed. An IOException becomes the unchecked Asn1DecodeException,
     * so the public constructors declare no checked exception.
     */
    private static int readTag(byte[] src)
    {
        try
        {
            Asn1InputStream is = Asn1InputStream.open(src);
            is.parse();
            return is.getTag();
        }
        catch (IOException ignored)
        {
            // the input bytes are not a valid encoding
            throw new Asn1DecodeException("Invalid encoding");
        }
    }

    @Override
    Asn1Value retag(Asn1Type newType)
    {
        // Only the tag class may change. The tag is part of the stored bytes, which are written
        // out unchanged, so a different implicit tag could not appear in the output.
        if (newType.getImplicitTag() != anyType.getImplicitTag())
        {
            throw new Asn1DecodeException("The implicit tag of an AnyValue cannot be changed.");
        }

        // The new instance shares this array and skips parsing it again.
        return new AnyValue((Asn1Class) newType, false, encodedBytes);
    }

    @Override
    void writeContent(DerWriter out)
    {
        // This writes the whole stored encoding, header included, not just the contents.
        out.write(encodedBytes, 0, encodedBytes.length);
    }

    @Override
    void writeDer(DerWriter out)
    {
        // the stored bytes are already a complete encoding
        writeContent(out);
    }

    /**
     * BER output is byte for byte the same as DER output; nothing is re-encoded.
     */
    @Override
    void writeBer(DerWriter out)
    {
        writeContent(out);
    }

    /**
     * Parses the associated bytes and returns whether the outer element is constructed.
     *
     * @return whether the ASN.1 object is constructed
     * @throws Asn1DecodeException
     *             if the encoding is invalid.
     */
    public boolean isConstructed()
    {
        // The bytes are parsed again on every call; the result is not cached.
        try
        {
            Asn1InputStream is = Asn1InputStream.open(encodedBytes);
            is.parse();
            return is.isConstructed();
        }
        catch (IOException ignored)
        {
            throw new Asn1DecodeException();
        }
    }

    /**
     * Returns a copy of the ASN.1 bytes.
     *
     * @return a copy of the ASN.1 bytes.
     */
    public byte[] copyBytes()
    {
        // This returns an independent array, unlike getBytes, which exposes the stored one.
        return encodedBytes.clone();
    }

    /**
     * Returns the array of ASN.1 bytes. The bytes should not be modified by the caller. Future changes by the caller to
     * the bytes will cause future use of this instance to behave in undefined ways.
     *
     * @return the array of ASN.1 bytes.
     */
    public byte[] getBytes()
    {
        return encodedBytes;
    }

    /**
     * Returns a ByteBuffer wrapping the ASN.1 bytes. The underlying array is the one returned by
     * {@code getBytes()} and so must not be modified.
     *
     * @return A ByteBuffer containing the contents of the ASN.1.
     */
    public ByteBuffer asByteBuffer()
    {
        return ByteBuffer.wrap(encodedBytes);
    }

    @Override
    public int hashCode()
    {
        // The hash covers only the bytes, to match equals.
        return ByteUtil.hash(encodedBytes);
    }

    @Override
    public boolean equals(Object other)
    {
        // The tag class is ignored, so two values with the same bytes but different classes are
        // equal.
        if (other == null || !(other instanceof AnyValue))
        {
            return false; // not an AnyValue
        }
        if (other == this)
        {
            return true; // these are the same instance
        }

        AnyValue o = (AnyValue) other;
        return Arrays.equals(encodedBytes, o.encodedBytes);
    }

    @Override
    public String toString()
    {
        return ByteUtil.toHex(copyBytes());
    }
}
