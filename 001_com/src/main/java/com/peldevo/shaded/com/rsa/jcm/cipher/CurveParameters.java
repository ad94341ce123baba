/*
 * Holds five fixed parameter sets, each made of a field degree, an octet string decoded from hex
 * when the class loads, a reduction term, a cofactor and an order bit length. forSecurityStrength
 * picks one set from a strength and a flag, and callers then read the values through plain
 * getters. The int fields are final, but the octet string array is shared by every caller of the
 * same set, so callers must not write to it.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

/**
 * This class holds predefined curve parameter tables for various security strengths.
 */
public class CurveParameters
{

    /** CONSTANTS **/

    private static final CurveParameters CURVE_80_PRIMARY = new CurveParameters(
            167,
            ByteUtil.hexStringToByteArray("02fe84ce28f98e24ab42f0d999c1c795cd49c0a6d61ffffffffffffffffffffcbb7d8154e6b462e6997f"),
            1, 1, 96);
    /**
     * Strengths 80 and 128 each have two sets, and the boolean argument of forSecurityStrength
     * chooses between them; strength 112 has only one.
     */
    private static final CurveParameters CURVE_80_SECONDARY = new CurveParameters(
            173,
            ByteUtil.hexStringToByteArray("0aac9ce2b1735d69e7116cb4eaa01c6a58f72c5986df037f72e387732cf32fdf9aac2cbcb8563c1d9bc7a2ec05e3ac3d04e94aacaa7f06dad54054983475f12d1e7103e237b1c630d58dc61a41af23015f0c6fc325357ce30a72847281ff9a05befdc05b7832661400eddece8a0c06a2a142a6836a4aa82d14268a620680efe873db8bbf07ffffffffffffffffffffef0247d2be9460f42dd3231906871d1acaaac0f5b792e94c5fbce1b565a88861c1"),
            6, 1, 162);

    private static final CurveParameters CURVE_112 = new CurveParameters(233,
            ByteUtil.hexStringToByteArray("012c9f3028db733c1afa49c07ee4c9098b733a7258de377653da702f540f0100cc8f78ad395c6ae845b8e62b5ab49da83978c5ba50751d0013bf4cb100800000000000000000000000000005ff9c5ea81e3d7bb758349e6cc7a101f0728daec1614ff43b42b8803397c33712b2a51778920071e9789b517b"),
            2, 1, 1184);

    private static final CurveParameters CURVE_128_PRIMARY = new CurveParameters(263,
            ByteUtil.hexStringToByteArray("5c016fe79bce4142910c27a4883b5148829875f7f3cea4c40c59310f96d3af79a5687f124510ee8de86cfc6a085b3884cf38aaf214e6cf4f96ba91b71792d183b08d30ca9f65ac1b08dbf806dee3b53e17ce8c082c940c9cfdaf4f35cd0dd8e162592f2ed728d39049afba31fc2ee48c02ba53f4e28d437e73b34834678fc30b76854e070094f2094f2094f2094f2094f2094f2094f2bf5c6c1d696c20a161cff124d9eb93"),
            4, 55, 1488);
    private static final CurveParameters CURVE_128_SECONDARY = new CurveParameters(281,
            ByteUtil.hexStringToByteArray("00bcf467705618bc09ff363c97a497c9134339b6504f2bdc1ab7ef0fa6c6a32909563bf200028f5c28f5c28f5c28f5c28f5c28f5c28f5c4ecb1c5119c2be5efdfe34f1033e6bb793015d85713ff71bfa589a32cedefa81d11b21246bd9f4cc45703f5fe939d1a944dc2f4c24"),
            1, 50, 1488);

    /**
     * Marks a set built without a field degree, so getFieldDegree returns -1 for such instances.
     */
    private static final int NO_FIELD_DEGREE = -1;

    /** ATTRIBUTES **/

    private final int fieldDegree;
    private final byte[] octetString;
    private final int reductionTerm;
    private final int cofactor;
    private final int orderBitLength;

    /** CONSTRUCTORS **/

    CurveParameters(byte []octetString, int reductionTerm, int cofactor, int orderBitLength)
    {
        // Delegates with NO_FIELD_DEGREE, so this constructor differs from the full one only in
        // the field degree it records.
        this(NO_FIELD_DEGREE, octetString, reductionTerm, cofactor, orderBitLength);
    }

    CurveParameters(int fieldDegree, byte []octetString, int reductionTerm, int cofactor, int orderBitLength)
    {
        this.fieldDegree = fieldDegree;
        // The array reference is stored without copying, so later changes the caller makes to the
        // passed array show through getOctetString.
        this.octetString = octetString;
        this.reductionTerm = reductionTerm;
        this.cofactor = cofactor;
        this.orderBitLength = orderBitLength;
    }

    /** METHODS **/

    /**
     * Returns the predefined parameters for the given security strength.
     *
     * @param securityStrength the desired security strength
     * @param binaryField selects the secondary table for strengths that have two
     * @return the parameters of a curve having the given security strength
     * @throws CryptoException if no table exists for the security strength
     */
    public static CurveParameters forSecurityStrength(int securityStrength, boolean binaryField)
    {
        // Only 80, 112 and 128 are accepted. For example, (128, true) returns the set built with
        // degree 281, (112, either flag) returns CURVE_112, and 192 throws CryptoException.
        switch (securityStrength)
        {
            case 80:
                return binaryField ? CURVE_80_SECONDARY : CURVE_80_PRIMARY;
            case 112:
                return CURVE_112;
            case 128:
                return binaryField ? CURVE_128_SECONDARY : CURVE_128_PRIMARY;
            default:
                throw new CryptoException("Cannot generate curve using tables for specified security strength.");
        }
    }

    public int getFieldDegree()
    {
        // Returns -1 when the instance came from the four-argument constructor.
        return fieldDegree;
    }

    public int getCofactor()
    {
        return cofactor;
    }

    public int getOrderBitLength()
    {
        return orderBitLength;
    }

    public int getReductionTerm()
    {
        return reductionTerm;
    }

    public byte[] getOctetString()
    {
        // Returns the stored array itself, not a copy, so every caller of the same set sees one
        // shared array.
        return octetString;
    }

}
