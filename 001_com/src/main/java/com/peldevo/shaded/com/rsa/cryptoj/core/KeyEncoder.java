/*
 * Converts module keys to and from their DER structures for RSA, DSA, DH and EC. Each encoder
 * builds a SubjectPublicKeyInfo or PrivateKeyInfo from INTEGER, OCTET STRING and BIT STRING pieces
 * joined by the Pbes2Params helpers, and picks the algorithm identifier by key type. Decoding runs
 * the other way. parse splits an encoding into the identifier OID, the raw parameters element and
 * the key bytes, and name maps the OID to one of four algorithm names. Small readers (sequence,
 * single, pqg, dh, ec) then turn those pieces into unsigned byte arrays, which a module's
 * KeyBuilder makes into keys. All methods are static and share no state.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes module keys as X.509 SubjectPublicKeyInfo and PKCS #8 PrivateKeyInfo, and decodes
 * them into keys of a module, for RSA, DSA, Diffie-Hellman (X9.42, or PKCS #3 for parameters
 * without q) and EC keys. EC domain parameters are written and read as named curves only.
 */
public final class KeyEncoder
{
    /**
     * These OIDs are written into the AlgorithmIdentifier and matched against it when reading.
     * Both DH_OID and PKCS3_DH_OID decode as "DH". Which of the two is written depends only on
     * whether the parameters carry q.
     */
    static final String RSA_OID = "1.2.840.113549.1.1.1";
    static final String DSA_OID = "1.2.840.10040.4.1";
    static final String DH_OID = "1.2.840.10046.2.1";
    static final String PKCS3_DH_OID = "1.2.840.113549.1.3.1";
    static final String EC_OID = "1.2.840.10045.2.1";

    /**
     * The DER encoding of ASN.1 NULL (tag 0x05, length 0), used as the parameters of the RSA
     * AlgorithmIdentifier.
     */
    private static final byte[] NULL = { 0x05, 0x00 };

    private KeyEncoder()
    {
    }

    // ---- encoding ----

    /**
     * @return the SubjectPublicKeyInfo of an RSA key
     */
    public static byte[] encodeRsaPublicKey(RSAPublicKey key)
    {
        // RSAPublicKey is SEQUENCE { n, e }. The result becomes the BIT STRING content of the
        // SubjectPublicKeyInfo.
        byte[] rsaKey = Pbes2Params.seq(Pbes2Params.cat(integer(key.getN()), integer(key.getE())));
        return publicKeyInfo(algorithmId(RSA_OID, NULL), rsaKey);
    }

    /**
     * @return the PrivateKeyInfo of an RSA key; a key without CRT values gets zeros for them
     */
    public static byte[] encodeRsaPrivateKey(RSAPrivateKey key)
    {
        boolean crt = key.hasCRTInfo();
        // One zero INTEGER serves as version 0 and as every missing field. This keeps the
        // structure at nine INTEGERs, which decodePrivateKey requires.
        byte[] zero = integer(new byte[1]);
        // The field order is fixed as version, n, e, d, p, q, dP, dQ, qInv. decodePrivateKey reads
        // these fields back by index 1 to 8.
        byte[] rsaKey = Pbes2Params.seq(Pbes2Params.cat(zero, integer(key.getN()),
            key.getE() == null ? zero : integer(key.getE()), integer(key.getD()),
            crt ? integer(key.getP()) : zero, crt ? integer(key.getQ()) : zero,
            crt ? integer(key.getExpP()) : zero, crt ? integer(key.getExpQ()) : zero,
            crt ? integer(key.getCoeff()) : zero));
        return privateKeyInfo(algorithmId(RSA_OID, NULL), rsaKey);
    }

    /**
     * @param algorithm the DSA name, such as {@code "DSAX957"}; the X9.57 identifier is written
     * @return the SubjectPublicKeyInfo of a DSA key
     */
    public static byte[] encode(String algorithm, DSAPublicKey key)
    {
        // The DSA parameters go into the identifier as Dss-Parms {p, q, g}. The public value y
        // goes alone as an INTEGER inside the BIT STRING.
        return publicKeyInfo(algorithmId(DSA_OID, dssParms(key.getParams())), integer(key.getY()));
    }

    /**
     * @param algorithm the DSA name, such as {@code "DSAX957"}; the X9.57 identifier is written
     * @return the PrivateKeyInfo of a DSA key
     */
    public static byte[] encode(String algorithm, DSAPrivateKey key)
    {
        // The private value x is an INTEGER placed in the PrivateKeyInfo OCTET STRING. The
        // parameters are written the same way as for the public key.
        return privateKeyInfo(algorithmId(DSA_OID, dssParms(key.getParams())), integer(key.getX()));
    }

    /**
     * @return the SubjectPublicKeyInfo of a Diffie-Hellman key
     */
    public static byte[] encode(DHPublicKey key)
    {
        return publicKeyInfo(dhAlgorithmId(key.getParams()), integer(key.getY()));
    }

    /**
     * @return the PrivateKeyInfo of a Diffie-Hellman key
     */
    public static byte[] encode(DHPrivateKey key)
    {
        return privateKeyInfo(dhAlgorithmId(key.getParams()), integer(key.getX()));
    }

    /**
     * X9.42 DomainParameters, or for parameters without q the PKCS #3 DHParameter
     * {p, g, privateValueLength}.
     */
    private static byte[] dhAlgorithmId(PQGParams params)
    {
        // Having q selects the X9.42 form. Without q, only p, g and an optional length can be
        // expressed, so the PKCS #3 identifier is used.
        if (params.getQ() != null) {
            return algorithmId(DH_OID, domainParameters(params));
        }
        // The private value length is known only for DHParams. A value of zero or less leaves the
        // optional field out entirely.
        int l = params instanceof DHParams ? ((DHParams) params).getMaxExponentLen() : 0;
        // Example: l = 160 gives toByteArray {0x00, 0xA0}. integer strips this to A0, and because
        // its top bit is set, pads it back to 02 02 00 A0.
        byte[] length = l > 0 ? integer(BigInteger.valueOf(l).toByteArray()) : new byte[0];
        return algorithmId(PKCS3_DH_OID,
            Pbes2Params.seq(Pbes2Params.cat(integer(params.getP()), integer(params.getG()), length)));
    }

    /**
     * @return the SubjectPublicKeyInfo of an EC key on a named curve
     * @throws InvalidAlgorithmParameterException if the curve has no known name
     */
    public static byte[] encodeEcPublicKey(ECPublicKey key)
    {
        // Whatever getEncoded returns is placed after the BIT STRING's unused-bits byte.
        // decodePublicKey reads back only the form that starts with 0x04.
        return publicKeyInfo(algorithmId(EC_OID, curveOid(key.getParams())), key.getPublicPoint().getEncoded());
    }

    /**
     * @param algorithm the algorithm name, {@code "EC"}
     * @return the PrivateKeyInfo of an EC key on a named curve
     * @throws InvalidAlgorithmParameterException if the curve has no known name
     */
    public static byte[] encodeEcPrivateKey(String algorithm, ECPrivateKey key)
    {
        ECParams params = key.getParams();
        // The private scalar is written at the byte length of the curve order, rounded up. A
        // 256-bit order gives 32 bytes; a 521-bit order gives (521 + 7) / 8 = 66.
        int length = (params.getOrder().getBitLength() + 7) / 8;
        byte[] d = ValueClassSupport.padUnsigned(key.getD().toOctetString(), length);
        // This is ECPrivateKey version 1 followed by the scalar as an OCTET STRING. No curve or
        // public key is included, because the curve travels in the algorithm identifier.
        byte[] ecKey = Pbes2Params.seq(Pbes2Params.cat(integer(new byte[] { 1 }), Pbes2Params.tlv(0x04, d)));
        return privateKeyInfo(algorithmId(EC_OID, curveOid(params)), ecKey);
    }

    private static byte[] publicKeyInfo(byte[] algorithmId, byte[] key)
    {
        // The extra leading byte stays zero. It is the BIT STRING count of unused bits, which
        // decodePublicKey requires to be 0.
        byte[] bits = new byte[key.length + 1];
        System.arraycopy(key, 0, bits, 1, key.length);
        return Pbes2Params.seq(Pbes2Params.cat(algorithmId, Pbes2Params.tlv(0x03, bits)));
    }

    private static byte[] privateKeyInfo(byte[] algorithmId, byte[] key)
    {
        // PrivateKeyInfo holds version INTEGER 0, then the AlgorithmIdentifier, then the key
        // structure wrapped in an OCTET STRING (tag 0x04).
        return Pbes2Params.seq(Pbes2Params.cat(integer(new byte[1]), algorithmId, Pbes2Params.tlv(0x04, key)));
    }

    private static byte[] algorithmId(String oid, byte[] params)
    {
        // The parameters are appended as bytes that are already encoded, so callers pass complete
        // elements such as NULL, a SEQUENCE or a curve OID.
        return Pbes2Params.seq(Pbes2Params.cat(Pbes2Params.oidTlv(oid), params));
    }

    private static byte[] dssParms(PQGParams params)
    {
        // Dss-Parms uses the order p, q, g, which differs from the X9.42 order in
        // domainParameters. pqg reads the values back in this order.
        return Pbes2Params.seq(Pbes2Params.cat(integer(params.getP()), integer(params.getQ()), integer(params.getG())));
    }

    private static byte[] domainParameters(PQGParams params)
    {
        // The optional X9.42 j is written only for DHParams that carry one. No further optional
        // fields are written.
        byte[] j = params instanceof DHParams && ((DHParams) params).getJ() != null
                   ? integer(((DHParams) params).getJ()) : new byte[0];
        // X9.42 DomainParameters uses the order p, g, q, j. dh reads q back as the third element.
        return Pbes2Params.seq(Pbes2Params.cat(integer(params.getP()), integer(params.getG()),
                                               integer(params.getQ()), j));
    }

    private static byte[] curveOid(ECParams params)
    {
        // Only the curve name is consulted, so parameters whose name CurveNameMapper cannot map
        // are rejected here.
        String oid = CurveNameMapper.oidFor(params.getCurveName());
        if (oid == null) {
            throw new InvalidAlgorithmParameterException("Only named EC curves can be encoded.");
        }
        return Pbes2Params.oidTlv(oid);
    }

    private static byte[] integer(BigNum value)
    {
        return integer(value.toOctetString());
    }

    /** An INTEGER from unsigned big-endian bytes. */
    private static byte[] integer(byte[] unsigned)
    {
        byte[] v = ValueClassSupport.stripLeadingZeros(unsigned, 0, unsigned.length);
        // A DER INTEGER is signed, so a 0x00 is prepended whenever the top bit is set. For
        // example, the unsigned byte 0x80 becomes 02 02 00 80 rather than a negative number.
        if ((v[0] & 0x80) != 0) {
            byte[] w = new byte[v.length + 1];
            System.arraycopy(v, 0, w, 1, v.length);
            v = w;
        }
        return Pbes2Params.tlv(0x02, v);
    }

    // ---- decoding ----

    /**
     * The algorithm of an encoded key.
     *
     * @param encoding the buffer
     * @param offset where the SubjectPublicKeyInfo or PrivateKeyInfo starts
     * @param isPublic whether it is a SubjectPublicKeyInfo
     * @return {@code "RSA"}, {@code "DSA"}, {@code "DH"} or {@code "EC"}, or the identifier in
     *         dotted form for other algorithms
     * @throws InvalidAlgorithmParameterException if the encoding cannot be read
     */
    public static String readAlgorithmName(byte[] encoding, int offset, boolean isPublic)
    {
        // The key itself is not decoded, so a key of an unsupported algorithm still yields a name,
        // namely its OID.
        return name(parse(encoding, offset, isPublic).oid);
    }

    /**
     * Same as {@link #decodePublicKey(byte[], int, CryptoModule)}.
     */
    public static PublicKey decode(byte[] encoding, int offset, CryptoModule module)
    {
        return decodePublicKey(encoding, offset, module);
    }

    /**
     * Builds a key of {@code module} from a SubjectPublicKeyInfo.
     *
     * @throws InvalidAlgorithmParameterException if the encoding cannot be read or its algorithm
     *         or parameters are not supported
     */
    public static PublicKey decodePublicKey(byte[] encoding, int offset, CryptoModule module)
    {
        KeyInfo info = parse(encoding, offset, true);
        KeyBuilder builder = module.getKeyBuilder();
        byte[] key = info.key;
        // The first BIT STRING byte is the unused-bit count. Only 0 is accepted, and that byte is
        // dropped before the key bytes are interpreted.
        if (key.length == 0 || key[0] != 0) {
            throw new InvalidAlgorithmParameterException("Unsupported BIT STRING padding in public key.");
        }
        key = Arrays.copyOfRange(key, 1, key.length);
        String name = name(info.oid);
        if (name.equals("RSA")) {
            // Elements 0 and 1 are n and e as unsigned bytes. Any further elements are ignored.
            List<byte[]> v = sequence(key);
            return builder.newRSAPublicKey(v.get(0), v.get(1));
        }
        if (name.equals("DSA")) {
            // The DSA parameters must be present in the identifier; pqg rejects a key that has
            // none.
            return builder.newDSAPublicKey(single(key), pqg(builder, info.params));
        }
        if (name.equals("DH")) {
            // The OID is passed on because the same parameter SEQUENCE is read differently for
            // PKCS #3 and for X9.42.
            return builder.newDHPublicKey(single(key), dh(builder, info.oid, info.params));
        }
        if (name.equals("EC")) {
            // The curve is resolved before the point is checked, so an unknown curve is reported
            // first.
            ECParams params = ec(builder, info.params);
            // Only 0x04 || X || Y with X and Y of equal length is accepted. For example, a 65-byte
            // P-256 point gives half = 32, with X at bytes 1..32 and Y at bytes 33..64.
            if (key[0] != 0x04 || (key.length - 1) % 2 != 0) {
                throw new InvalidAlgorithmParameterException("Only uncompressed EC points are supported.");
            }
            int half = (key.length - 1) / 2;
            return builder.newECPublicKey(Arrays.copyOfRange(key, 1, 1 + half),
                                          Arrays.copyOfRange(key, 1 + half, key.length), params);
        }
        // This line is reached for OIDs that name returns unchanged.
        throw new InvalidAlgorithmParameterException("Unsupported key algorithm " + info.oid);
    }

    /**
     * Builds a key of {@code module} from a PrivateKeyInfo.
     *
     * @throws InvalidAlgorithmParameterException if the encoding cannot be read or its algorithm
     *         or parameters are not supported
     */
    public static PrivateKey decodePrivateKey(byte[] encoding, int offset, CryptoModule module)
    {
        KeyInfo info = parse(encoding, offset, false);
        KeyBuilder builder = module.getKeyBuilder();
        String name = name(info.oid);
        if (name.equals("RSA")) {
            // Element 0 is the version and is not checked. Elements 1 to 8 are n, e, d, p, q, dP,
            // dQ and qInv, and any elements beyond those are ignored.
            List<byte[]> v = sequence(info.key);
            if (v.size() < 9) {
                throw new InvalidAlgorithmParameterException("Invalid RSA private key.");
            }
            return builder.newRSAPrivateKey(v.get(1), v.get(2), v.get(3), v.get(4), v.get(5), v.get(6),
                                            v.get(7), v.get(8), null);
        }
        if (name.equals("DSA")) {
            return builder.newDSAPrivateKey(single(info.key), pqg(builder, info.params));
        }
        if (name.equals("DH")) {
            return builder.newDHPrivateKey(single(info.key), dh(builder, info.oid, info.params));
        }
        if (name.equals("EC")) {
            try {
                // The ECPrivateKey SEQUENCE is read field by field. The version INTEGER is skipped
                // without checking its value, and the following OCTET STRING is the private
                // scalar. Optional fields after it are never read.
                Asn1InputStream in = Asn1InputStream.open(info.key);
                if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext()) {
                    throw new InvalidAlgorithmParameterException("Invalid EC private key.");
                }
                in.getContent();
                if (!in.hasNext() || in.getTag() != Asn1Codec.TAG_OCTET_STRING) {
                    throw new InvalidAlgorithmParameterException("Invalid EC private key.");
                }
                // The curve comes only from the AlgorithmIdentifier parameters, never from inside
                // the ECPrivateKey.
                return builder.newECPrivateKey(in.getContent(), ec(builder, info.params));
            } catch (IOException e) {
                throw new InvalidAlgorithmParameterException("Invalid EC private key.");
            }
        }
        throw new InvalidAlgorithmParameterException("Unsupported key algorithm " + info.oid);
    }

    /**
     * The length of the BER element at {@code offset}, header and content.
     *
     * @param buffer the buffer
     * @param offset where the element starts
     * @param tag receives the tag at index 0, or {@code null}
     * @param headerLength receives the header length at index 0, or {@code null}
     * @param contentLength receives the content length at index 0, or {@code null}
     * @return the length of the element
     * @throws InvalidAlgorithmParameterException if the element cannot be read
     */
    public static int berLength(byte[] buffer, int offset, int[] tag, int[] headerLength, int[] contentLength)
    {
        try {
            // The buffer is copied from offset to its end so that the element starts at position
            // 0. Bytes after the element are allowed and do not count.
            Asn1InputStream in = Asn1InputStream.open(Arrays.copyOfRange(buffer, offset, buffer.length));
            int t = in.getTag();
            // total covers the tag, the length octets and the content of the first element only.
            int total = in.getEncoded().length;
            if (tag != null) {
                tag[0] = t;
            }
            if (headerLength != null || contentLength != null) {
                // A second stream over exactly total bytes yields the content length, and the
                // header length is the difference. For example, 30 82 01 0A gives total 270,
                // content 266 and header 4.
                Asn1InputStream again = Asn1InputStream.open(Arrays.copyOfRange(buffer, offset, offset + total));
                int content = again.getContent().length;
                if (headerLength != null) {
                    headerLength[0] = total - content;
                }
                if (contentLength != null) {
                    contentLength[0] = content;
                }
            }
            return total;
        } catch (IOException e) {
            throw new InvalidAlgorithmParameterException("Could not read BER data.");
        } catch (Asn1DecodeException | IndexOutOfBoundsException e) {
            // Malformed or truncated input may show up as either exception, and both are reported
            // as the same failure.
            throw new InvalidAlgorithmParameterException("Could not read BER data.");
        }
    }

    /** The parts of a SubjectPublicKeyInfo or PrivateKeyInfo. */
    private static final class KeyInfo
    {
        /**
         * oid is the identifier in dotted form. params is the complete encoded parameters element,
         * or null when it is absent. key is the BIT STRING or OCTET STRING content, which for a
         * public key still includes the unused-bits byte.
         */
        String oid;
        byte[] params;
        byte[] key;
    }

    private static KeyInfo parse(byte[] encoding, int offset, boolean isPublic)
    {
        try {
            Asn1InputStream in = Asn1InputStream.open(Arrays.copyOfRange(encoding, offset, encoding.length));
            // The outer SEQUENCE must be non-empty; its elements are then read in order.
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext()) {
                throw new InvalidAlgorithmParameterException("Invalid key encoding.");
            }
            // A PrivateKeyInfo starts with a version INTEGER, whose value is read past but not
            // checked.
            if (!isPublic) {
                if (in.getTag() != Asn1Codec.TAG_INTEGER) {
                    throw new InvalidAlgorithmParameterException("Invalid key encoding.");
                }
                in.getContent();
                if (!in.hasNext()) {
                    throw new InvalidAlgorithmParameterException("Invalid key encoding.");
                }
            }
            // The AlgorithmIdentifier must be a SEQUENCE whose first element is an OID.
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext()
                || in.getTag() != Asn1Codec.TAG_OBJECT_IDENTIFIER) {
                throw new InvalidAlgorithmParameterException("Invalid algorithm identifier.");
            }
            KeyInfo info = new KeyInfo();
            info.oid = ((AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(in)).getOid();
            if (in.hasNext()) {
                // The whole parameters element is kept so that pqg, dh and ec can each parse it
                // with their own reader.
                info.params = in.getEncoded();
                // Anything after the parameters is skipped up to the end of the identifier.
                while (in.hasNext()) {
                    in.getContent();
                }
            }
            // The key element must come directly after the identifier. Anything after it in a
            // PrivateKeyInfo is left unread.
            int expected = isPublic ? Asn1Codec.TAG_BIT_STRING : Asn1Codec.TAG_OCTET_STRING;
            if (!in.hasNext() || in.getTag() != expected) {
                throw new InvalidAlgorithmParameterException("Invalid key encoding.");
            }
            info.key = in.getContent();
            return info;
        } catch (IOException e) {
            throw new InvalidAlgorithmParameterException("Invalid key encoding.");
        } catch (Asn1DecodeException e) {
            throw new InvalidAlgorithmParameterException("Invalid key encoding: " + e.getMessage());
        }
    }

    private static String name(String oid)
    {
        // Unknown OIDs come back unchanged, which makes both decode methods fall through to their
        // unsupported-algorithm exception.
        if (oid.equals(RSA_OID)) {
            return "RSA";
        }
        if (oid.equals(DSA_OID)) {
            return "DSA";
        }
        if (oid.equals(DH_OID) || oid.equals(PKCS3_DH_OID)) {
            return "DH";
        }
        if (oid.equals(EC_OID)) {
            return "EC";
        }
        return oid;
    }

    /** The INTEGER contents of a SEQUENCE of INTEGERs, as unsigned values. */
    private static List<byte[]> sequence(byte[] encoding)
    {
        try {
            Asn1InputStream in = Asn1InputStream.open(encoding);
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE) {
                throw new InvalidAlgorithmParameterException("Expected a SEQUENCE.");
            }
            List<byte[]> values = new ArrayList<byte[]>();
            while (in.hasNext()) {
                if (in.getTag() != Asn1Codec.TAG_INTEGER) {
                    throw new InvalidAlgorithmParameterException("Expected an INTEGER.");
                }
                byte[] v = in.getContent();
                // Values are returned as unsigned magnitudes, so a DER sign byte is removed before
                // the value reaches KeyBuilder: 00 80 becomes 80.
                values.add(ValueClassSupport.stripLeadingZeros(v, 0, v.length));
            }
            return values;
        } catch (IOException e) {
            throw new InvalidAlgorithmParameterException("Invalid key encoding.");
        }
    }

    /**
     * Reads one INTEGER, as used for the DSA and DH public and private values, and returns it as
     * unsigned bytes like sequence does.
     */
    private static byte[] single(byte[] encoding)
    {
        try {
            Asn1InputStream in = Asn1InputStream.open(encoding);
            if (in.getTag() != Asn1Codec.TAG_INTEGER) {
                throw new InvalidAlgorithmParameterException("Expected an INTEGER.");
            }
            byte[] v = in.getContent();
            return ValueClassSupport.stripLeadingZeros(v, 0, v.length);
        } catch (IOException e) {
            throw new InvalidAlgorithmParameterException("Invalid key encoding.");
        }
    }

    private static PQGParams pqg(KeyBuilder builder, byte[] params)
    {
        if (params == null) {
            throw new InvalidAlgorithmParameterException("DSA key without parameters.");
        }
        List<byte[]> v = sequence(params);
        // The values are read in the Dss-Parms order p, q, g, as dssParms writes them.
        return builder.newPQGParams(v.get(0), v.get(1), v.get(2));
    }

    private static DHParams dh(KeyBuilder builder, String oid, byte[] params)
    {
        if (params == null) {
            throw new InvalidAlgorithmParameterException("DH key without parameters.");
        }
        List<byte[]> v = sequence(params);
        if (oid.equals(PKCS3_DH_OID)) {
            // privateValueLength, when present, is read as an unsigned number and narrowed to int.
            // A missing field becomes 0, the same value the encoder treats as absent.
            int l = v.size() > 2 ? new BigInteger(1, v.get(2)).intValue() : 0;
            return builder.newDHParams(v.get(0), v.get(1), null, l);
        }
        // For X9.42 the third element is q. j and anything after it are not passed on.
        byte[] q = v.size() > 2 ? v.get(2) : null;
        return builder.newDHParams(v.get(0), v.get(1), q, 0);
    }

    private static ECParams ec(KeyBuilder builder, byte[] params)
    {
        try {
            if (params == null) {
                throw new InvalidAlgorithmParameterException("EC key without parameters.");
            }
            Asn1InputStream in = Asn1InputStream.open(params);
            // Explicit curve parameters are rejected. Only a curve OID that
            // CurveNameMapper.mapName can resolve is accepted.
            if (in.getTag() != Asn1Codec.TAG_OBJECT_IDENTIFIER) {
                throw new InvalidAlgorithmParameterException("Only named EC curves are supported.");
            }
            String oid = ((AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(in)).getOid();
            String name = CurveNameMapper.mapName(oid);
            if (name == null) {
                throw new InvalidAlgorithmParameterException("Unsupported EC curve " + oid);
            }
            return builder.newECParams(name);
        } catch (IOException e) {
            throw new InvalidAlgorithmParameterException("Invalid EC parameters.");
        }
    }
}
