/*
 * Holds and builds the pkcs-12PbeParams of PKCS #12 password-based encryption, a salt and an
 * iteration count. The parameters are made either from raw values or by walking the DER encoding
 * of a decoded value, and the static encode builds the whole AlgorithmIdentifier from the same two
 * values. Salt arrays are copied on the way in and out, so an instance never shares its salt with
 * a caller.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;
import java.math.BigInteger;

/**
 * The parameters of PKCS #12 password-based encryption:
 * <pre>
 * pkcs-12PbeParams ::= SEQUENCE { salt OCTET STRING, iterations INTEGER }
 * </pre>
 */
public final class Pkcs12PbeParams implements PrivateKeyEntry.PbeParams
{
    private final byte[] salt;
    private final int iterationCount;

    public Pkcs12PbeParams(byte[] salt, int iterationCount)
    {
        this.salt = salt.clone();
        this.iterationCount = iterationCount;
    }

    /**
     * Reads the parameters from their value.
     *
     * @param value a pkcs-12PbeParams value
     * @throws Asn1DecodeException if it is not one
     */
    public Pkcs12PbeParams(Asn1Value value)
    {
        try {
            // The value is re-encoded as DER and read in order: the outer tag must be SEQUENCE,
            // then its first element must be an OCTET STRING, which becomes the salt.
            Asn1InputStream in = Asn1InputStream.open(Asn1Codec.encodeDer(value));
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext() || in.getTag() != Asn1Codec.TAG_OCTET_STRING) {
                throw new Asn1DecodeException("Not pkcs-12PbeParams.");
            }
            this.salt = in.getContent();
            if (!in.hasNext() || in.getTag() != Asn1Codec.TAG_INTEGER) {
                throw new Asn1DecodeException("Not pkcs-12PbeParams.");
            }
            // The INTEGER content is read as two's complement; intValueExact throws for anything
            // outside the int range, for example 2^31, and that throw is reported by the handler
            // below.
            this.iterationCount = new BigInteger(in.getContent()).intValueExact();
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        } catch (ArithmeticException e) {
            throw new Asn1DecodeException("Iteration count out of range.");
        }
    }

    /**
     * The AlgorithmIdentifier of PKCS #12 pbeWithSHAAnd3-KeyTripleDES-CBC with these parameters.
     *
     * @return the DER AlgorithmIdentifier, as a value
     */
    public static Asn1Value encode(byte[] salt, int iterationCount)
    {
        // The parameters are SEQUENCE { OCTET STRING salt, INTEGER count }. toByteArray gives the
        // shortest two's complement form, so a count of 2048 becomes the two content bytes 0x08
        // 0x00.
        byte[] params = Pbes2Params.seq(Pbes2Params.cat(Pbes2Params.tlv(0x04, salt),
            Pbes2Params.tlv(0x02, BigInteger.valueOf(iterationCount).toByteArray())));
        // The outer SEQUENCE puts the PKCS12_PBE object identifier first and the parameter
        // SEQUENCE after it.
        return new AnyValue(Pbes2Params.seq(Pbes2Params.cat(
            Pbes2Params.oidTlv(ControlType.PKCS12_PBE.getOid().getOid()), params)));
    }

    @Override
    public byte[] getSalt()
    {
        return salt.clone();
    }

    @Override
    public int getIterationCount()
    {
        return iterationCount;
    }

    /**
     * @return {@code null}: the IV of PKCS #12 encryption is derived from the password
     */
    @Override
    public byte[] getIv()
    {
        return null;
    }
}
