/*
 * Describes one MAC algorithm and its settings, built either from a slash-separated name or from a
 * BER AlgorithmIdentifier. It hands them back as a module transformation name, a DER identifier or
 * init parameters. A plain HMAC carries only a digest; a password-based one adds a key derivation
 * name, a positive iteration count and an optional salt, and the salt is the only state that
 * changes. Instances read from BER have no module, which does no harm because only the
 * password-based path of getParameters uses it.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.util.Arrays;
import java.util.Locale;

/**
 * The algorithm of a JSAFE_MAC and its parameters. Names are "HMAC/digest", or
 * "PBHMAC/kdf/digest/iterations" for a MAC keyed from a password (kdf PKCS12 or PKCS5V2), whose
 * key derivation also takes the salt. From BER, the HMAC identifiers hmacWithSHA1 to
 * hmacWithSHA512 (RFC 4231/8018) are read.
 */
public final class MacParameters implements Cloneable
{
    /** hmacWithSHA1 and following, 1.2.840.113549.2.7 to .11, and their digests. */
    private static final String[][] HMAC_IDS = {
        {"1.2.840.113549.2.7", "SHA1"},
        {"1.2.840.113549.2.8", "SHA224"},
        {"1.2.840.113549.2.9", "SHA256"},
        {"1.2.840.113549.2.10", "SHA384"},
        {"1.2.840.113549.2.11", "SHA512"},
    };

    /**
     * Used only by getParameters for password-based MACs; null for instances read from BER.
     */
    private final CryptoModule module;
    private final String macAlgorithm;
    private final String digestAlgorithm;
    /**
     * Null marks a plain HMAC; every method that picks between the two forms tests this field.
     */
    private final String kdf;
    private final int iterations;
    /**
     * The only field changed after construction; it is stored as a copy and cloned again when
     * read.
     */
    private byte[] salt;

    private MacParameters(CryptoModule module, String macAlgorithm, String digestAlgorithm, String kdf,
                          int iterations)
    {
        this.module = module;
        this.macAlgorithm = macAlgorithm;
        this.digestAlgorithm = digestAlgorithm;
        this.kdf = kdf;
        this.iterations = iterations;
    }

    /**
     * @throws NoSuchAlgorithmException if the name is not a MAC of the forms above
     */
    public static MacParameters fromName(CryptoModule module, String algorithm)
    {
        // A null name gives no parts, so it falls through to the exception, whose message is then
        // "null".
        String[] parts = algorithm == null ? new String[0] : SlashListSplitter.split(algorithm);
        if (parts.length == 2 && parts[0].equalsIgnoreCase("HMAC")) {
            return new MacParameters(module, "HMAC", AlgorithmNames.modeName(parts[1]), null, 0);
        }
        // Example: "PBHMAC/pkcs12/SHA1/2048" gives kdf "PKCS12" and 2048 iterations; the kdf is
        // only upper-cased and is not checked against a list.
        if (parts.length == 4 && parts[0].equalsIgnoreCase("PBHMAC")) {
            try {
                int iterations = Integer.parseInt(parts[3]);
                // A count of zero or below matches no form, just like a non-number, and so reaches
                // the exception.
                if (iterations > 0) {
                    return new MacParameters(module, "PBHMAC", AlgorithmNames.modeName(parts[2]),
                                             parts[1].toUpperCase(Locale.ROOT), iterations);
                }
            } catch (NumberFormatException e) {
                // Not a count; reported below.
            }
        }
        throw new NoSuchAlgorithmException(String.valueOf(algorithm));
    }

    /**
     * @param ber a buffer holding the BER AlgorithmIdentifier of an HMAC
     * @throws JSAFE_UnimplementedException if it cannot be read or is not an HMAC identifier
     */
    public static MacParameters fromBer(byte[] ber, int offset) throws JSAFE_UnimplementedException
    {
        try {
            int[] header = new int[1];
            int[] tag = new int[1];
            int[] length = new int[1];
            // The first call only measures the outer SEQUENCE header, so pos lands on the first
            // element, the algorithm OID.
            KeyEncoder.berLength(ber, offset, null, header, null);
            int pos = offset + header[0];
            KeyEncoder.berLength(ber, pos, tag, header, length);
            if (tag[0] == Asn1Codec.TAG_OBJECT_IDENTIFIER) {
                // Only the OID contents are compared; any parameters that follow it are not read.
                byte[] oid = Arrays.copyOfRange(ber, pos + header[0], pos + header[0] + length[0]);
                for (String[] entry : HMAC_IDS) {
                    if (Arrays.equals(oidContents(entry[0]), oid)) {
                        return new MacParameters(null, "HMAC", entry[1], null, 0);
                    }
                }
            }
        } catch (InvalidAlgorithmParameterException | ArrayIndexOutOfBoundsException e) {
            // Truncated or malformed input, whether it shows up as a parse error or as an index
            // past the buffer end, is reported as unreadable rather than as the wrong algorithm.
            throw new JSAFE_UnimplementedException("Could not read BER data.");
        }
        throw new JSAFE_UnimplementedException("Not a MAC algorithm identifier.");
    }

    /**
     * @return the module's name of the MAC, such as "HMAC/SHA256" or "PBHMAC/PKCS12/SHA1"
     */
    public String getMacTransformation()
    {
        // The iteration count is never part of the name: kdf "PKCS5V2" with digest "SHA256" gives
        // "PBHMAC/PKCS5V2/SHA256".
        return kdf == null ? macAlgorithm + "/" + digestAlgorithm : macAlgorithm + "/" + kdf + "/" + digestAlgorithm;
    }

    public String getMacAlgorithm()
    {
        return macAlgorithm;
    }

    public String getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    /**
     * @return {iterations} for a password-based MAC, else empty
     */
    public int[] getAlgorithmParameters()
    {
        return kdf == null ? new int[0] : new int[] {iterations};
    }

    /**
     * @return the DER AlgorithmIdentifier of an HMAC, parameters NULL
     * @throws JSAFE_UnimplementedException for a password-based MAC, which has no identifier here
     */
    public byte[] getDerAlgorithmId() throws JSAFE_UnimplementedException
    {
        if (kdf == null) {
            for (String[] entry : HMAC_IDS) {
                // Digest names are matched exactly, so only the table spellings, such as "SHA256",
                // find an identifier.
                if (entry[1].equals(digestAlgorithm)) {
                    byte[] oid = Pbes2Params.tlv(Asn1Codec.TAG_OBJECT_IDENTIFIER, oidContents(entry[0]));
                    // The bytes 0x05 0x00 are a DER NULL, which gives SEQUENCE { OID, NULL }.
                    return Pbes2Params.seq(Pbes2Params.cat(oid, new byte[] {0x05, 0x00}));
                }
            }
        }
        throw new JSAFE_UnimplementedException("No algorithm identifier for " + getMacTransformation());
    }

    /** The contents octets of a dotted OID. */
    private static byte[] oidContents(String dotted)
    {
        String[] arcs = dotted.split("\\.");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        long[] values = new long[arcs.length - 1];
        // The first two arcs share one value, 40 times the first plus the second; for 1.2.840 that
        // is 42, so values has one entry fewer than arcs.
        values[0] = Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]);
        for (int i = 2; i < arcs.length; i++) {
            values[i - 1] = Long.parseLong(arcs[i]);
        }
        for (long v : values) {
            int n = 1;
            while ((v >>> (7 * n)) != 0) {
                n++;
            }
            for (int i = n - 1; i >= 0; i--) {
                // Higher 7-bit groups come first, with bit 0x80 set to mark that more follow: 840
                // is 6*128+72, written as 0x86 0x48.
                out.write((int) ((v >>> (7 * i)) & 0x7F) | (i == 0 ? 0 : 0x80));
            }
        }
        return out.toByteArray();
    }

    public byte[] getSalt()
    {
        return salt == null ? null : salt.clone();
    }

    public void setSalt(byte[] salt, int start, int length)
    {
        // A copy of the given range, so later changes to the caller's array do not alter the salt.
        this.salt = Arrays.copyOfRange(salt, start, start + length);
    }

    /**
     * @return the parameters given to the MAC at init: salt and iteration count for a
     *         password-based MAC, none for an HMAC
     */
    public AlgorithmParams getParameters()
    {
        if (kdf == null) {
            return null;
        }
        AlgInputParams params = module.newAlgInputParams();
        if (salt != null) {
            params.set("salt", salt.clone());
        }
        params.set("iterCount", iterations);
        return params;
    }

    @Override
    public Object clone()
    {
        try {
            MacParameters copy = (MacParameters) super.clone();
            // super.clone would share the salt array, so it is copied and the two objects never
            // hold the same one; the other fields are immutable or shared references.
            copy.salt = salt == null ? null : salt.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
