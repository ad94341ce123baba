/*
 * Holds the PBES2 salt, iteration count, IV, PRF digest and cipher for PrivateKeyEntry, and
 * converts them to and from DER. The byte constructor walks the encoding in order with expect and
 * enter, checking each tag, and maps OIDs to table rows with oid and lookup. The other constructor
 * chooses the algorithms from the IV length alone. toAlgorithmIdentifier writes the full
 * AlgorithmIdentifier with the small tlv, seq and cat helpers. The getters give the JCE names
 * needed to run PBKDF2 and the cipher.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * The parameters of PKCS #5 PBES2 encryption with PBKDF2 key derivation:
 * <pre>
 * PBES2-params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier, encryptionScheme AlgorithmIdentifier }
 * PBKDF2-params ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER,
 *                              keyLength INTEGER OPTIONAL, prf AlgorithmIdentifier DEFAULT hmacWithSHA1 }
 * </pre>
 * The encryption schemes read and written are AES-CBC (128, 192, 256) and DES-EDE3-CBC, whose
 * parameter is the IV.
 */
public final class Pbes2Params implements PrivateKeyEntry.PbeParams
{
    static final String PBES2_OID = "1.2.840.113549.1.5.13";
    private static final String PBKDF2_OID = "1.2.840.113549.1.5.12";

    /** PRF identifiers and their digest names; hmacWithSHA1 is the default. */
    private static final String[][] PRFS = {
        { "1.2.840.113549.2.7", "SHA1" }, { "1.2.840.113549.2.8", "SHA224" },
        { "1.2.840.113549.2.9", "SHA256" }, { "1.2.840.113549.2.10", "SHA384" },
        { "1.2.840.113549.2.11", "SHA512" },
    };

    /** Cipher identifiers, transformations and key lengths in bits. */
    private static final String[][] CIPHERS = {
        { "2.16.840.1.101.3.4.1.2", "AES/CBC/PKCS5Padding", "128" },
        { "2.16.840.1.101.3.4.1.22", "AES/CBC/PKCS5Padding", "192" },
        { "2.16.840.1.101.3.4.1.42", "AES/CBC/PKCS5Padding", "256" },
        { "1.2.840.113549.3.7", "DESede/CBC/PKCS5Padding", "192" },
    };

    private final byte[] salt;
    private final int iterationCount;
    private final byte[] iv;
    private final String prfDigest;
    /**
     * A row of CIPHERS itself, not a copy, which is what lets equals compare rows by reference.
     */
    private final String[] cipher;
    /**
     * Key size in bits: the stated keyLength times 8 when decoded with one, otherwise the size in
     * the cipher row.
     */
    private final int keyLength;

    /**
     * Parameters for encryption: PBKDF2 with HMAC-SHA1 and DES-EDE3-CBC for an 8-byte IV (as the
     * key store encrypts), PBKDF2 with HMAC-SHA256 and AES-256-CBC for a 16-byte IV.
     */
    public Pbes2Params(byte[] salt, int iterationCount, byte[] iv)
    {
        // Both arrays are cloned, so later changes by the caller do not affect the parameters. A
        // null salt or IV throws NullPointerException.
        this.salt = salt.clone();
        this.iterationCount = iterationCount;
        this.iv = iv.clone();
        // The IV length alone decides the algorithms. An 8-byte IV selects the DES-EDE3 row; any
        // other length, not only 16, selects the AES-256 row.
        this.prfDigest = iv.length == 8 ? "SHA1" : "SHA256";
        this.cipher = iv.length == 8 ? CIPHERS[3] : CIPHERS[2];
        // Parsed from the row, for example "256" for AES-256 or "192" for DES-EDE3.
        this.keyLength = Integer.parseInt(cipher[2]);
    }

    /**
     * Reads the DER encoding of PBES2-params.
     *
     * @param encoded the encoding
     * @throws Asn1DecodeException if it cannot be read or names an unsupported algorithm
     */
    public Pbes2Params(byte[] encoded)
    {
        try {
            Asn1InputStream in = Asn1InputStream.open(encoded);
            expect(in, Asn1Codec.TAG_SEQUENCE);
            // Each enter checks that another element exists and carries the given tag. The order
            // of calls follows the nesting of PBES2-params, and a missing element becomes
            // Asn1DecodeException.
            enter(in, Asn1Codec.TAG_SEQUENCE);                 // keyDerivationFunc
            enter(in, Asn1Codec.TAG_OBJECT_IDENTIFIER);
            if (!oid(in).equals(PBKDF2_OID)) {
                throw new Asn1DecodeException("Key derivation function is not PBKDF2.");
            }
            enter(in, Asn1Codec.TAG_SEQUENCE);                 // PBKDF2-params
            enter(in, Asn1Codec.TAG_OCTET_STRING);
            this.salt = in.getContent();
            enter(in, Asn1Codec.TAG_INTEGER);
            // intValueExact throws ArithmeticException for counts outside int range; it is turned
            // into Asn1DecodeException below.
            this.iterationCount = new BigInteger(in.getContent()).intValueExact();
            // -1 marks an absent keyLength.
            int statedKeyLength = -1;
            String prf = "SHA1";
            // The optional fields are told apart by tag: an INTEGER is keyLength, and anything
            // else is read as the prf AlgorithmIdentifier.
            while (in.hasNext()) {
                if (in.getTag() == Asn1Codec.TAG_INTEGER) {
                    // keyLength is stated in octets, so 32 becomes 256 bits.
                    statedKeyLength = new BigInteger(in.getContent()).intValueExact() * 8;
                } else {
                    enter(in, Asn1Codec.TAG_OBJECT_IDENTIFIER);
                    // An unknown PRF OID fails decoding here, through lookup.
                    prf = lookup(PRFS, oid(in), 1);
                    // Skips the prf parameters, normally NULL, without checking them.
                    while (in.hasNext()) {
                        in.getContent();
                    }
                }
            }
            this.prfDigest = prf;
            // Anything left over at this point is an error.
            if (in.hasNext()) {                                // end of keyDerivationFunc
                throw new Asn1DecodeException("Unexpected element in keyDerivationFunc.");
            }
            enter(in, Asn1Codec.TAG_SEQUENCE);                 // encryptionScheme
            enter(in, Asn1Codec.TAG_OBJECT_IDENTIFIER);
            String cipherOid = oid(in);
            String[] found = null;
            for (String[] c : CIPHERS) {
                if (c[0].equals(cipherOid)) {
                    found = c;
                }
            }
            if (found == null) {
                throw new Asn1DecodeException("Unsupported PBES2 encryption scheme " + cipherOid);
            }
            this.cipher = found;
            enter(in, Asn1Codec.TAG_OCTET_STRING);
            // The IV is taken as given; its length is not compared with the cipher's block size.
            this.iv = in.getContent();
            // Without a stated keyLength, the row's size is used, for example 128 for the AES-128
            // OID.
            this.keyLength = statedKeyLength != -1 ? statedKeyLength : Integer.parseInt(found[2]);
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        } catch (ArithmeticException e) {
            throw new Asn1DecodeException("Integer out of range in PBES2 parameters.");
        }
    }

    private static void expect(Asn1InputStream in, int tag) throws IOException
    {
        if (in.getTag() != tag) {
            throw new Asn1DecodeException("Unexpected tag " + Asn1Codec.describeTag(in.getTag()));
        }
    }

    /**
     * Makes a missing element a decode error instead of a failed tag read.
     */
    private static void enter(Asn1InputStream in, int tag) throws IOException
    {
        if (!in.hasNext()) {
            throw new Asn1DecodeException("Missing element in PBES2 parameters.");
        }
        expect(in, tag);
    }

    private static String oid(Asn1InputStream in) throws IOException
    {
        byte[] content = in.getContent();
        // The decoded arcs are joined with dots into the same dotted form as the OID constants
        // they are compared with.
        long[] arcs = CbcRandom.decode(content, 0, content.length);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arcs.length; i++) {
            sb.append(i == 0 ? "" : ".").append(arcs[i]);
        }
        return sb.toString();
    }

    /**
     * Returns the given column of the first row whose OID matches. An unknown OID is a decode
     * error, never null.
     */
    private static String lookup(String[][] table, String oid, int column)
    {
        for (String[] row : table) {
            if (row[0].equals(oid)) {
                return row[column];
            }
        }
        throw new Asn1DecodeException("Unsupported algorithm " + oid);
    }

    /**
     * The AlgorithmIdentifier of PBES2 with these parameters, for an EncryptedPrivateKeyInfo or
     * EncryptedContentInfo.
     *
     * @return the DER AlgorithmIdentifier, as a value
     */
    public static Asn1Value encode(byte[] salt, int iterationCount, byte[] iv)
    {
        // Always uses the algorithm choice of the IV-length constructor.
        return new AnyValue(new Pbes2Params(salt, iterationCount, iv).toAlgorithmIdentifier());
    }

    private byte[] toAlgorithmIdentifier()
    {
        // prfDigest is always one of the PRFS names here, so a row is always found.
        String prfOid = null;
        for (String[] p : PRFS) {
            if (p[1].equals(prfDigest)) {
                prfOid = p[0];
            }
        }
        // The prf is always written, with a NULL parameter (05 00), even for SHA1. keyLength is
        // never written.
        byte[] prf = seq(cat(oidTlv(prfOid), new byte[] { 0x05, 0x00 }));
        // BigInteger.toByteArray gives minimal two's-complement bytes as DER INTEGER requires; for
        // example, 2048 gives 08 00.
        byte[] kdfParams = seq(cat(tlv(0x04, salt), tlv(0x02, BigInteger.valueOf(iterationCount).toByteArray()), prf));
        byte[] kdf = seq(cat(oidTlv(PBKDF2_OID), kdfParams));
        // The IV is the encryption scheme's only parameter.
        byte[] scheme = seq(cat(oidTlv(cipher[0]), tlv(0x04, iv)));
        // The PBES2 OID followed by PBES2-params, a SEQUENCE of the key derivation and the
        // encryption scheme.
        return seq(cat(oidTlv(PBES2_OID), seq(cat(kdf, scheme))));
    }

    static byte[] oidTlv(String oid)
    {
        return Asn1Codec.encodeDer(new AlgorithmId(oid));
    }

    static byte[] seq(byte[] content)
    {
        return tlv(0x30, content);
    }

    static byte[] tlv(int tag, byte[] content)
    {
        // The header is built for the content length, then its first byte is overwritten with the
        // real tag, so only single-byte tags are supported.
        byte[] header = Asn1Writer.header(false, 0, content.length);
        header[0] = (byte) tag;
        return cat(header, content);
    }

    static byte[] cat(byte[]... parts)
    {
        // Joins the parts in argument order into one new array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    @Override
    public byte[] getSalt()
    {
        // Returns clones so callers cannot change the stored salt; getIv does the same for the IV.
        return salt.clone();
    }

    @Override
    public int getIterationCount()
    {
        return iterationCount;
    }

    @Override
    public byte[] getIv()
    {
        return iv.clone();
    }

    /**
     * @return the JCE name of the key derivation, such as {@code "PBKDF2WithHmacSHA256"}
     */
    public String getKeyDerivationAlgorithm()
    {
        return "PBKDF2WithHmac" + prfDigest;
    }

    /**
     * @return the cipher transformation, such as {@code "AES/CBC/PKCS5Padding"}
     */
    public String getCipherAlgorithm()
    {
        return cipher[1];
    }

    /**
     * @return the key length in bits
     */
    public int getKeyLength()
    {
        return keyLength;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Pbes2Params)) {
            return false;
        }
        Pbes2Params p = (Pbes2Params) o;
        // Comparing cipher by reference works because both constructors store a row of CIPHERS
        // itself.
        return Arrays.equals(salt, p.salt) && iterationCount == p.iterationCount && Arrays.equals(iv, p.iv)
               && prfDigest.equals(p.prfDigest) && cipher == p.cipher && keyLength == p.keyLength;
    }

    @Override
    public int hashCode()
    {
        // Uses only salt and iteration count, both compared by equals, so equal objects always
        // hash alike.
        return Arrays.hashCode(salt) * 31 + iterationCount;
    }
}
