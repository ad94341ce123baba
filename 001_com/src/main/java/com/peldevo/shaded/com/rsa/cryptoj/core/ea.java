/*
 * Describes the supported message digests and builds or reads the DER structures that PKCS #1
 * signatures wrap around a digest value. A constant table holds one instance per digest, and each
 * instance encodes its AlgorithmIdentifier once, at construction. Lookups go either by normalized
 * name or by matching the OID bytes of an encoding. The static readers share a small BER header
 * parser that accepts only single-byte tags and definite lengths of up to three length octets.
 * They turn its index errors into JSAFE exceptions.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InputException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.util.Arrays;

/**
 * A message digest algorithm: its module name, its object identifier, and the DER encodings
 * built on it, the AlgorithmIdentifier (with NULL parameters) and the DigestInfo of PKCS #1:
 * <pre>
 * DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }
 * </pre>
 */
public final class ea
{
    private static final ea[] DIGESTS = {
        new ea("MD2", "1.2.840.113549.2.2"),
        new ea("MD5", "1.2.840.113549.2.5"),
        new ea("SHA1", "1.3.14.3.2.26"),
        new ea("SHA224", "2.16.840.1.101.3.4.2.4"),
        new ea("SHA256", "2.16.840.1.101.3.4.2.1"),
        new ea("SHA384", "2.16.840.1.101.3.4.2.2"),
        new ea("SHA512", "2.16.840.1.101.3.4.2.3"),
        new ea("SHA512-224", "2.16.840.1.101.3.4.2.5"),
        new ea("SHA512-256", "2.16.840.1.101.3.4.2.6"),
    };

    private final String name;

    /** DER AlgorithmIdentifier: SEQUENCE { OID, NULL }. */
    private final byte[] derAlgorithmId;

    private ea(String name, String oid)
    {
        this.name = name;
        byte[] oidTlv = Asn1Codec.encodeDer(new AlgorithmId(oid));
        // copyOf pads the array with two zero bytes. The first becomes the NULL tag and the second
        // stays as its zero length, giving the OID TLV followed by 05 00.
        byte[] content = Arrays.copyOf(oidTlv, oidTlv.length + 2);
        content[oidTlv.length] = 0x05;
        // For SHA256 the OID TLV is 11 bytes and the content is 13, so the wrapped
        // AlgorithmIdentifier is 15 bytes with a one-byte length.
        this.derAlgorithmId = tlv(0x30, content);
    }

    /**
     * The digest of the given name. The name is the first element of a transformation such as
     * {@code "SHA256"}; {@code "SHA-256"} and {@code "SHA512/224"} spellings are accepted.
     *
     * @param transformation the name
     * @return the digest
     * @throws JSAFE_UnimplementedException if the digest is not known
     */
    public static ea a(String transformation) throws JSAFE_UnimplementedException
    {
        // For example, "sha-512/224" becomes "SHA-512-224" and then "SHA512-224". A null name
        // becomes empty, matches nothing and ends in the exception.
        String n = transformation == null ? "" : transformation.trim().toUpperCase(java.util.Locale.ROOT);
        n = n.replace("/", "-");
        if (n.startsWith("SHA-")) {
            n = "SHA" + n.substring(4);
        }
        for (ea d : DIGESTS) {
            if (d.name.equals(n)) {
                return d;
            }
        }
        throw new JSAFE_UnimplementedException("Digest algorithm not supported: " + transformation);
    }

    /**
     * Reads the digest algorithm from a BER AlgorithmIdentifier at {@code offset}, or from the
     * AlgorithmIdentifier of a DigestInfo there.
     *
     * @param ber the encoding
     * @param offset where it starts
     * @return the digest
     * @throws JSAFE_UnimplementedException if the encoding is not readable or the digest not known
     */
    public static ea a(byte[] ber, int offset) throws JSAFE_UnimplementedException
    {
        try {
            // seq[0] is the content start of the outer element. If that content starts with
            // another SEQUENCE, the input is a DigestInfo, and the parser steps into its
            // AlgorithmIdentifier.
            int[] seq = header(ber, offset);
            int pos = seq[0];
            int[] first = header(ber, pos);
            if ((ber[pos] & 0xFF) == 0x30) {
                pos = first[0];
                first = header(ber, pos);
            }
            if ((ber[pos] & 0xFF) != 0x06) {
                throw new JSAFE_UnimplementedException("Not an AlgorithmIdentifier.");
            }
            // The slice keeps the OID's tag and length along with its content, so it matches the
            // OID TLV stored in each derAlgorithmId.
            byte[] oid = Arrays.copyOfRange(ber, pos, first[0] + first[1]);
            for (ea d : DIGESTS) {
                // Skipping two bytes drops the SEQUENCE tag and its one-byte length. This holds
                // for every table entry, since the stored AlgorithmIdentifiers are short.
                byte[] own = Arrays.copyOfRange(d.derAlgorithmId, 2, 2 + oid.length);
                if (Arrays.equals(own, oid)) {
                    return d;
                }
            }
            throw new JSAFE_UnimplementedException("Digest algorithm not supported.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new JSAFE_UnimplementedException("Could not read BER data.");
        }
    }

    /**
     * The offset just after the BER element (such as an AlgorithmIdentifier) at {@code offset}.
     *
     * @throws JSAFE_UnimplementedException if the encoding is not readable
     */
    public static int c(byte[] ber, int offset) throws JSAFE_UnimplementedException
    {
        try {
            int[] h = header(ber, offset);
            // For a header at offset 0 with the short length 0x0D, this returns 2 + 13 = 15.
            return h[0] + h[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new JSAFE_UnimplementedException("Could not read BER data.");
        }
    }

    /**
     * The digest value of the DigestInfo at {@code offset}.
     *
     * @throws JSAFE_InputException if the encoding is not a DigestInfo
     */
    public static byte[] b(byte[] ber, int offset) throws JSAFE_InputException
    {
        try {
            int[] seq = header(ber, offset);
            int[] alg = header(ber, seq[0]);
            // pos skips the whole AlgorithmIdentifier, whatever its parameters are, to reach the
            // element that must be the OCTET STRING.
            int pos = alg[0] + alg[1];
            if ((ber[pos] & 0xFF) != 0x04) {
                throw new JSAFE_InputException("Not a DigestInfo.");
            }
            int[] digest = header(ber, pos);
            return Arrays.copyOfRange(ber, digest[0], digest[0] + digest[1]);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new JSAFE_InputException("Could not read BER data.");
        }
    }

    /**
     * @return the module name of the digest, such as {@code "SHA256"}
     */
    public String a()
    {
        return name;
    }

    /**
     * @return the name of the digest
     */
    public String b()
    {
        return name;
    }

    /**
     * @return a copy of the DER AlgorithmIdentifier
     */
    public byte[] e()
    {
        return derAlgorithmId.clone();
    }

    /**
     * The length of the DigestInfo for a digest of {@code digestSize} bytes.
     */
    public int a(int digestSize)
    {
        // For a 32-byte digest with the 15-byte SHA256 AlgorithmIdentifier, the OCTET STRING is 2
        // + 32 = 34 bytes, the content is 49, and the DigestInfo is 51. This matches what the
        // writer below produces.
        int octets = header(digestSize).length + digestSize;
        int content = derAlgorithmId.length + octets;
        return header(content).length + content;
    }

    /**
     * Writes the DigestInfo of a digest value.
     *
     * @param digest the buffer holding the digest
     * @param offset where it starts
     * @param length its length
     * @param out the output buffer
     * @param outOffset where the DigestInfo goes
     * @return the number of bytes written
     */
    public int a(byte[] digest, int offset, int length, byte[] out, int outOffset)
    {
        // out must have room for a(length) bytes from outOffset, or arraycopy throws. The digest
        // bytes are copied into new arrays and never referenced.
        byte[] octets = tlv(0x04, Arrays.copyOfRange(digest, offset, offset + length));
        byte[] content = Arrays.copyOf(derAlgorithmId, derAlgorithmId.length + octets.length);
        System.arraycopy(octets, 0, content, derAlgorithmId.length, octets.length);
        byte[] info = tlv(0x30, content);
        System.arraycopy(info, 0, out, outOffset, info.length);
        return info.length;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /** Identifier and definite length octets for a content of the given length (tag omitted). */
    private static byte[] header(int length)
    {
        // Callers use only the length octets and the total size; tlv replaces the first byte with
        // the real tag.
        return Asn1Writer.header(false, Asn1Codec.universalTag(Asn1Codec.TAG_OCTET_STRING), length);
    }

    private static byte[] tlv(int tag, byte[] content)
    {
        byte[] h = header(content.length);
        h[0] = (byte) tag;
        byte[] out = Arrays.copyOf(h, h.length + content.length);
        System.arraycopy(content, 0, out, h.length, content.length);
        return out;
    }

    /** Reads a single-byte-tag header: {content offset, content length}. */
    private static int[] header(byte[] ber, int offset)
    {
        int pos = offset + 1;
        int len = ber[pos++] & 0xFF;
        // In the long form the low seven bits give the count of length octets, so 0x82 0x01 0x00
        // yields 256. More than three octets is refused, which keeps the length below 2^24.
        if (len > 0x80) {
            int n = len & 0x7F;
            if (n > 3) {
                throw new ArrayIndexOutOfBoundsException("Length too large.");
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (ber[pos++] & 0xFF);
            }
        } else if (len == 0x80) {
            // 0x80 marks an indefinite length, which these readers cannot size.
            throw new ArrayIndexOutOfBoundsException("Indefinite length not supported here.");
        }
        // Header errors are raised as ArrayIndexOutOfBoundsException, so callers catch a single
        // type for both short buffers and bad headers.
        if (pos + len > ber.length) {
            throw new ArrayIndexOutOfBoundsException("Element overruns the buffer.");
        }
        return new int[] { pos, len };
    }
}
