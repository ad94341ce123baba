/*
 * Gathers the static helpers that the CMS encoders and decoders share. These turn a public FIPS
 * 140 context into a core one, pick a decoder by content type, read streams and BER OCTET STRINGs
 * to their end, and map algorithm identifiers to JCA names and back. The three lookup tables are
 * private constant arrays scanned top to bottom, so the first matching row wins unless a method
 * says otherwise. hmacOid is the exception and may prefer a later row. Nothing here keeps state
 * between calls apart from those tables.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.Decoder;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Helpers of the CMS classes.
 */
public final class CmsSupport
{
    private CmsSupport()
    {
    }

    /**
     * The core context for a public FIPS 140 context: the current global context for
     * {@code null}, otherwise a context of the same mode and role.
     *
     * @param context the public context, or {@code null}
     * @return the core context
     */
    public static FipsContext toCryptoContext(FIPS140Context context)
    {
        // A null context means the caller named none, so the process-wide current context applies.
        // Each non-null call builds a new core context from the mode and role values.
        if (context == null) {
            return GlobalFipsContext.getCurrentContext();
        }
        return FipsContext.createContext(context.getModeValue(), context.getRoleValue());
    }

    /**
     * A decoder for content of the given type, such as the content of a ContentInfo.
     *
     * @param content the encoding of the content
     * @param contentType its type
     * @param detachedContentStream the detached content, or {@code null}
     * @param context the crypto context
     * @return the decoder
     * @throws IOException if there is no decoder for the type or the content cannot be read
     */
    public static Decoder createContentDecoder(InputStream content, ContentType contentType,
                                               InputStream detachedContentStream, FipsContext context)
        throws IOException
    {
        // Checked before the type, so a missing stream fails the same way for every type, even an
        // unsupported one.
        if (content == null) {
            throw new IOException("There is no content to decode.");
        }
        // The types are tried in a fixed order, with equals called on the constant. A null
        // contentType therefore matches none and reaches the final exception, whose message then
        // reads "No decoder for content type null.".
        if (ContentType.CONTENT_INFO.equals(contentType)) {
            return new ContentInfoDecoderImpl(content, detachedContentStream, context);
        }
        if (ContentType.DIGESTED_DATA.equals(contentType)) {
            return new DigestedDataDecoder(content, detachedContentStream, context);
        }
        if (ContentType.SIGNED_DATA.equals(contentType)) {
            return new SignedDataDecoder(content, detachedContentStream, context);
        }
        if (ContentType.TIMESTAMP_INFO.equals(contentType)) {
            return new TimeStampInfoDecoder(content, detachedContentStream, context);
        }
        if (ContentType.ENVELOPED_DATA.equals(contentType)) {
            return new EnvelopedDataDecoderImpl(content, detachedContentStream, context);
        }
        if (ContentType.AUTHENTICATED_DATA.equals(contentType)) {
            return new AuthenticatedDataDecoderImpl(content, detachedContentStream, context);
        }
        if (ContentType.AUTH_ENVELOPED_DATA.equals(contentType)) {
            return new AuthEnvelopedDataDecoderImpl(content, detachedContentStream, context);
        }
        if (ContentType.ENCRYPTED_DATA.equals(contentType)) {
            return new EncryptedDataDecoder(content, detachedContentStream, context);
        }
        throw new IOException("No decoder for content type " + contentType + ".");
    }

    /**
     * Reads a stream to its end.
     *
     * @param content the stream, or {@code null}
     * @return its bytes; {@code null} for a {@code null} stream
     * @throws IOException if reading fails
     */
    public static byte[] readContentBytes(InputStream content) throws IOException
    {
        // Null is passed through instead of becoming an empty array, so callers can tell absent
        // content from content of zero octets. An empty stream gives a zero-length array.
        if (content == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(content, out);
        return out.toByteArray();
    }

    /**
     * Copies a stream to its end into another; neither is closed.
     *
     * @param in the source
     * @param out the destination
     * @throws IOException if reading or writing fails
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Reads in 4096-octet chunks until read reports -1. A read of 0 octets writes nothing and
        // loops again, and neither stream is flushed or closed here.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Reads the OCTET STRING the reader stands on, primitive or constructed (BER segments), and
     * leaves the reader after it.
     *
     * @param reader the reader
     * @return the octets
     * @throws IOException if reading fails or the element is not an OCTET STRING
     */
    static byte[] readOctetString(Asn1InputStream reader) throws IOException
    {
        // Only a universal-class tag other than OCTET STRING is rejected. A tag of another class
        // passes, so an implicitly tagged OCTET STRING, such as one under a context tag [0], is
        // read the same way.
        if (reader.getTag() != Asn1Codec.TAG_OCTET_STRING && Asn1Codec.getTagClass(reader.getTag()) == 0) {
            throw new Asn1DecodeException("Expected an OCTET STRING.");
        }
        // A primitive encoding holds the octets directly.
        if (!reader.isConstructed()) {
            return reader.getContent();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A constructed BER encoding is a series of segments, each an OCTET STRING that may itself
        // be constructed, so the recursion flattens any depth. For example, segments of 3 and 5
        // octets give one array of 8.
        while (reader.hasNext()) {
            byte[] segment = readOctetString(reader);
            out.write(segment, 0, segment.length);
        }
        return out.toByteArray();
    }

    /**
     * Content-encryption algorithms (CBC mode, the IV as parameters): identifier, transformation
     * and key length in bits.
     */
    private static final String[][] CONTENT_CIPHERS = {
        { "2.16.840.1.101.3.4.1.2", "AES/CBC/PKCS5Padding", "128" },
        { "2.16.840.1.101.3.4.1.22", "AES/CBC/PKCS5Padding", "192" },
        { "2.16.840.1.101.3.4.1.42", "AES/CBC/PKCS5Padding", "256" },
        { "1.2.840.113549.3.7", "DESede/CBC/PKCS5Padding", "192" },
    };

    /**
     * @param oid the identifier of a content-encryption algorithm
     * @return its transformation, or {@code null} if it is not supported
     */
    static String contentCipherTransformation(String oid)
    {
        // Linear scan by exact identifier match. An identifier that is not in the table, or null,
        // gives null, which contentCipher turns into a NoSuchAlgorithmException.
        for (String[] row : CONTENT_CIPHERS) {
            if (row[0].equals(oid)) {
                return row[1];
            }
        }
        return null;
    }

    /**
     * @param oid the identifier of a content-encryption algorithm
     * @return its key length in bits, or 0 if it is not supported
     */
    static int contentCipherKeyBits(String oid)
    {
        for (String[] row : CONTENT_CIPHERS) {
            if (row[0].equals(oid)) {
                // The bit length is stored as a string in the table and parsed on each call; for
                // the DESede row this gives 192.
                return Integer.parseInt(row[2]);
            }
        }
        return 0;
    }

    /**
     * @param transformation a transformation such as {@code "AES/CBC/PKCS5Padding"} (the mode
     *        and padding may be left out)
     * @param keyBits the key length in bits
     * @return the identifier of the content-encryption algorithm, or {@code null} if it is not
     *         supported
     */
    static String contentCipherOid(String transformation, int keyBits)
    {
        // Only the part before the first slash is compared, case-insensitively, so "aes", "AES"
        // and "AES/CBC/PKCS5Padding" all select the AES rows. The mode and padding, if given, play
        // no part in the match.
        String algorithm = transformation.split("/")[0].trim();
        for (String[] row : CONTENT_CIPHERS) {
            // An AES row must also match the key length, while the DESede row matches any length.
            // ("AES", 256) skips the 128 and 192 rows and returns 2.16.840.1.101.3.4.1.42, ("AES",
            // 64) returns null, and ("DESede", 0) returns the DESede identifier.
            if (row[1].split("/")[0].equalsIgnoreCase(algorithm)
                && (row[1].startsWith("DESede") || Integer.parseInt(row[2]) == keyBits)) {
                return row[0];
            }
        }
        return null;
    }

    /**
     * A content-encryption cipher set up for one direction.
     *
     * @param oid the identifier of the algorithm
     * @param key the content-encryption key
     * @param iv the IV, or {@code null} to make a random one (encryption)
     * @param encrypt whether to encrypt
     * @return the cipher
     * @throws GeneralSecurityException if the algorithm is not supported or the key is wrong
     */
    static Cipher contentCipher(String oid, Key key, byte[] iv, boolean encrypt) throws GeneralSecurityException
    {
        String transformation = contentCipherTransformation(oid);
        if (transformation == null) {
            throw new java.security.NoSuchAlgorithmException("Unsupported content-encryption algorithm: " + oid);
        }
        // Every transformation in the table is CBC with PKCS5 padding, so the IV must be one block
        // long: 16 octets for AES, 8 for DESede.
        Cipher cipher = Cipher.getInstance(transformation);
        byte[] vector = iv;
        // With no IV given, a random one-block IV is made here. It is not returned, so it can only
        // be recovered through Cipher.getIV().
        if (vector == null) {
            vector = new byte[cipher.getBlockSize()];
            new SecureRandom().nextBytes(vector);
        }
        // Cipher.init rejects a key of the wrong algorithm or length with an InvalidKeyException,
        // which is a GeneralSecurityException. The key length in the table is not checked against
        // the key.
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(vector));
        return cipher;
    }

    /** HMAC algorithm identifiers and their digests. */
    private static final String[][] HMACS = {
        { "1.3.6.1.5.5.8.1.1", "MD5" }, { "1.3.6.1.5.5.8.1.2", "SHA1" },
        { "1.2.840.113549.2.7", "SHA1" }, { "1.2.840.113549.2.8", "SHA224" },
        { "1.2.840.113549.2.9", "SHA256" }, { "1.2.840.113549.2.10", "SHA384" },
        { "1.2.840.113549.2.11", "SHA512" },
    };

    /**
     * @param oid an HMAC algorithm identifier
     * @return the JCA name of the HMAC, such as {@code "HmacSHA256"}, or {@code null} if
     *         unknown
     */
    static String hmacName(String oid)
    {
        // The JCA name is "Hmac" plus the digest column, so both SHA1 rows give "HmacSHA1". An
        // unknown identifier gives null.
        for (String[] row : HMACS) {
            if (row[0].equals(oid)) {
                return "Hmac" + row[1];
            }
        }
        return null;
    }

    /**
     * @param macAlgorithm an HMAC name such as {@code "HmacSHA256"}, {@code "HMAC/SHA256"} or a
     *        digest name
     * @return the HMAC algorithm identifier (hmacWithSHA* where there is one), or {@code null}
     *         if unknown
     */
    static String hmacOid(String macAlgorithm)
    {
        // Normalizes the name to the bare digest: "HMAC-SHA256" becomes "HMACSHA256" and then
        // "SHA256", "HMAC/SHA256" becomes "SHA256", and "sha-1" becomes "SHA1". "HMAC/" is removed
        // before the bare "HMAC", so no stray slash is left.
        String name = macAlgorithm.toUpperCase().replace("-", "").replace("HMAC/", "").replace("HMAC", "");
        String oid = null;
        for (String[] row : HMACS) {
            // The first matching row is taken, and a later one replaces it only if it starts with
            // 1.2.840. For "SHA1", the scan first takes 1.3.6.1.5.5.8.1.2 and then replaces it
            // with 1.2.840.113549.2.7.
            if (row[1].equals(name) && (oid == null || row[0].startsWith("1.2.840"))) {
                oid = row[0];
            }
        }
        return oid;
    }

    /** AES-GCM identifiers (RFC 5084) and key lengths in bits. */
    private static final String[][] GCM_CIPHERS = {
        { "2.16.840.1.101.3.4.1.6", "128" }, { "2.16.840.1.101.3.4.1.26", "192" },
        { "2.16.840.1.101.3.4.1.46", "256" },
    };

    /**
     * @param oid an authenticated-encryption algorithm identifier
     * @return whether it is AES-GCM
     */
    static boolean isGcm(String oid)
    {
        // Passing 0 as the key length makes gcmOid compare identifiers, so this is true exactly
        // when oid is one of the three AES-GCM rows.
        return gcmOid(0, oid) != null;
    }

    /**
     * @param keyBits an AES key length, or 0 to look up {@code oid} instead
     * @param oid an identifier, when {@code keyBits} is 0
     * @return the AES-GCM identifier for the key length, or {@code oid} if it is one; else
     *         {@code null}
     */
    static String gcmOid(int keyBits, String oid)
    {
        for (String[] row : GCM_CIPHERS) {
            // A key length of 0 switches the test to the identifier. gcmOid(256, anything) gives
            // 2.16.840.1.101.3.4.1.46, while gcmOid(0, that identifier) gives it back; a length
            // such as 64, or an identifier not in the table, gives null.
            if (keyBits == 0 ? row[0].equals(oid) : Integer.parseInt(row[1]) == keyBits) {
                return row[0];
            }
        }
        return null;
    }
}
