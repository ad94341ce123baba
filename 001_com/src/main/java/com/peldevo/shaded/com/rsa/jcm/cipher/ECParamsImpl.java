/*
 * Represents elliptic curve domain parameters in two ways. Explicit parameters have their Curve
 * built at once from the field and byte-encoded values. Named NIST curves have their name checked
 * at construction and their Curve built from the NAMED_CURVES table on the first getCurve call.
 * Every curve getter goes through the synchronized getCurve, so the lazy build happens at most
 * once and callers always see the finished curve. Prime fields come from CurveParams, binary
 * fields from EllipticCurve2, and getFieldType tells them apart by the field's type number.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPoint;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;

import java.math.BigInteger;

/**
 * Elliptic curve domain parameters of the module: a {@link Curve} with its seeds and version. The
 * NIST curves are known by name (P192 to P521, B163 to B571, K163 to K571) and built on first use.
 */
public class ECParamsImpl implements ECParams {

    private static final long serialVersionUID = 1L;

    /**
     * The NIST curves of FIPS 186-4 appendix D: name, field (the prime, or "m:k1,k2,k3" with the
     * middle terms of the reduction polynomial), a, b, base point x and y, order, cofactor; hex.
     */
    private static final String[][] NAMED_CURVES = {
        {"P192",
            "fffffffffffffffffffffffffffffffeffffffffffffffff",
            "fffffffffffffffffffffffffffffffefffffffffffffffc",
            "64210519e59c80e70fa7e9ab72243049feb8deecc146b9b1",
            "188da80eb03090f67cbf20eb43a18800f4ff0afd82ff1012",
            "7192b95ffc8da78631011ed6b24cdd573f977a11e794811",
            "ffffffffffffffffffffffff99def836146bc9b1b4d22831", "1"},
        {"P224",
            "ffffffffffffffffffffffffffffffff000000000000000000000001",
            "fffffffffffffffffffffffffffffffefffffffffffffffffffffffe",
            "b4050a850c04b3abf54132565044b0b7d7bfd8ba270b39432355ffb4",
            "b70e0cbd6bb4bf7f321390b94a03c1d356c21122343280d6115c1d21",
            "bd376388b5f723fb4c22dfe6cd4375a05a07476444d5819985007e34",
            "ffffffffffffffffffffffffffff16a2e0b8f03e13dd29455c5c2a3d", "1"},
        {"P256",
            "ffffffff00000001000000000000000000000000ffffffffffffffffffffffff",
            "ffffffff00000001000000000000000000000000fffffffffffffffffffffffc",
            "5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b",
            "6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296",
            "4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5",
            "ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551", "1"},
        {"P384",
            "fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000ffffffff",
            "fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000fffffffc",
            "b3312fa7e23ee7e4988e056be3f82d19181d9c6efe8141120314088f5013875ac656398d8a2ed19d2a85c8edd3ec2aef",
            "aa87ca22be8b05378eb1c71ef320ad746e1d3b628ba79b9859f741e082542a385502f25dbf55296c3a545e3872760ab7",
            "3617de4a96262c6f5d9e98bf9292dc29f8f41dbd289a147ce9da3113b5f0b8c00a60b1ce1d7e819d7a431d7c90ea0e5f",
            "ffffffffffffffffffffffffffffffffffffffffffffffffc7634d81f4372ddf581a0db248b0a77aecec196accc52973", "1"},
        {"P521",
            "1ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff",
            "1fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffc",
            "51953eb9618e1c9a1f929a21a0b68540eea2da725b99b315f3b8b489918ef109e156193951ec7e937b1652c0bd3bb1bf073573df883d2c34f1ef451fd46b503f00",
            "c6858e06b70404e9cd9e3ecb662395b4429c648139053fb521f828af606b4d3dbaa14b5e77efe75928fe1dc127a2ffa8de3348b3c1856a429bf97e7e31c2e5bd66",
            "11839296a789a3bc0045c8a5fb42c7d1bd998f54449579b446817afbd17273e662c97ee72995ef42640c550b9013fad0761353c7086a272c24088be94769fd16650",
            "1fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffa51868783bf2f966b7fcc0148f709a5d03bb5c9b8899c47aebb6fb71e91386409", "1"},
        {"B163",
            "163:3,6,7",
            "1",
            "20a601907b8c953ca1481eb10512f78744a3205fd",
            "3f0eba16286a2d57ea0991168d4994637e8343e36",
            "d51fbc6c71a0094fa2cdd545b11c5c0c797324f1",
            "40000000000000000000292fe77e70c12a4234c33", "2"},
        {"B233",
            "233:74",
            "1",
            "66647ede6c332c7f8c0923bb58213b333b20e9ce4281fe115f7d8f90ad",
            "fac9dfcbac8313bb2139f1bb755fef65bc391f8b36f8f8eb7371fd558b",
            "1006a08a41903350678e58528bebf8a0beff867a7ca36716f7e01f81052",
            "1000000000000000000000000000013e974e72f8a6922031d2603cfe0d7", "2"},
        {"B283",
            "283:5,7,12",
            "1",
            "27b680ac8b8596da5a4af8a19a0303fca97fd7645309fa2a581485af6263e313b79a2f5",
            "5f939258db7dd90e1934f8c70b0dfec2eed25b8557eac9c80e2e198f8cdbecd86b12053",
            "3676854fe24141cb98fe6d4b20d02b4516ff702350eddb0826779c813f0df45be8112f4",
            "3ffffffffffffffffffffffffffffffffffef90399660fc938a90165b042a7cefadb307", "2"},
        {"B409",
            "409:87",
            "1",
            "21a5c2c8ee9feb5c4b9a753b7b476b7fd6422ef1f3dd674761fa99d6ac27c8a9a197b272822f6cd57a55aa4f50ae317b13545f",
            "15d4860d088ddb3496b0c6064756260441cde4af1771d4db01ffe5b34e59703dc255a868a1180515603aeab60794e54bb7996a7",
            "61b1cfab6be5f32bbfa78324ed106a7636b9c5a7bd198d0158aa4f5488d08f38514f1fdf4b4f40d2181b3681c364ba0273c706",
            "10000000000000000000000000000000000000000000000000001e2aad6a612f33307be5fa47c3c9e052f838164cd37d9a21173", "2"},
        {"B571",
            "571:2,5,10",
            "1",
            "2f40e7e2221f295de297117b7f3d62f5c6a97ffcb8ceff1cd6ba8ce4a9a18ad84ffabbd8efa59332be7ad6756a66e294afd185a78ff12aa520e4de739baca0c7ffeff7f2955727a",
            "303001d34b856296c16c0d40d3cd7750a93d1d2955fa80aa5f40fc8db7b2abdbde53950f4c0d293cdd711a35b67fb1499ae60038614f1394abfa3b4c850d927e1e7769c8eec2d19",
            "37bf27342da639b6dccfffeb73d69d78c6c27a6009cbbca1980f8533921e8a684423e43bab08a576291af8f461bb2a8b3531d2f0485c19b16e2f1516e23dd3c1a4827af1b8ac15b",
            "3ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffe661ce18ff55987308059b186823851ec7dd9ca1161de93d5174d66e8382e9bb2fe84e47", "2"},
        {"K163",
            "163:3,6,7",
            "1",
            "1",
            "2fe13c0537bbc11acaa07d793de4e6d5e5c94eee8",
            "289070fb05d38ff58321f2e800536d538ccdaa3d9",
            "4000000000000000000020108a2e0cc0d99f8a5ef", "2"},
        {"K233",
            "233:74",
            "0",
            "1",
            "17232ba853a7e731af129f22ff4149563a419c26bf50a4c9d6eefad6126",
            "1db537dece819b7f70f555a67c427a8cd9bf18aeb9b56e0c11056fae6a3",
            "8000000000000000000000000000069d5bb915bcd46efb1ad5f173abdf", "4"},
        {"K283",
            "283:5,7,12",
            "0",
            "1",
            "503213f78ca44883f1a3b8162f188e553cd265f23c1567a16876913b0c2ac2458492836",
            "1ccda380f1c9e318d90f95d07e5426fe87e45c0e8184698e45962364e34116177dd2259",
            "1ffffffffffffffffffffffffffffffffffe9ae2ed07577265dff7f94451e061e163c61", "4"},
        {"K409",
            "409:87",
            "0",
            "1",
            "60f05f658f49c1ad3ab1890f7184210efd0987e307c84c27accfb8f9f67cc2c460189eb5aaaa62ee222eb1b35540cfe9023746",
            "1e369050b7c4e42acba1dacbf04299c3460782f918ea427e6325165e9ea10e3da5f6c42e9c55215aa9ca27a5863ec48d8e0286b",
            "7ffffffffffffffffffffffffffffffffffffffffffffffffffe5f83b2d4ea20400ec4557d5ed3e3e7ca5b4b5c83b8e01e5fcf", "4"},
        {"K571",
            "571:2,5,10",
            "0",
            "1",
            "26eb7a859923fbc82189631f8103fe4ac9ca2970012d5d46024804801841ca44370958493b205e647da304db4ceb08cbbd1ba39494776fb988b47174dca88c7e2945283a01c8972",
            "349dc807f4fbf374f4aeade3bca95314dd58cec9f307a54ffc61efc006d8a2c9d4979c0ac44aea74fbebbb9f772aedcb620b01a7ba7af1b320430c8591984f601cd4c143ef1c7a3",
            "20000000000000000000000000000000000000000000000000000000000000000000000131850e1f19a63e4b391a8db917f4138b630d84be5d639381e91deb45cfe778f637c1001", "4"}
    };

    private final CryptoContext module;
    /**
     * Set only by the name constructor, where it is the lookup key for the lazy build; null for
     * explicit curves.
     */
    private final String curveName;
    /**
     * 1 for the curve and name constructors; for explicit parameters, the caller's value.
     */
    private final int version;
    /**
     * Comes from curve.getSeed() in the Curve constructor and through Cloner.cloneBytes in the
     * explicit constructors; null for named curves.
     */
    private final byte[] baseSeed;
    private final String baseDigest;
    /**
     * Null only for a named curve that getCurve has not built yet, and then written inside
     * getCurve under the lock.
     */
    private Curve curve;

    /**
     * Creates parameters for the given curve.
     */
    public ECParamsImpl(CryptoContext module, Curve curve) {
        this.module = module;
        this.curve = curve;
        this.curveName = null;
        this.version = 1;
        // The base seed and digest are taken from the curve's own seed and digest.
        this.baseSeed = curve.getSeed();
        this.baseDigest = curve.getDigest();
    }

    /**
     * Creates parameters for a NIST curve, for example "P256" or "B233".
     */
    public ECParamsImpl(CryptoContext module, String curveName) {
        // Checking the name now means the later lookup in getCurve always finds an entry, so
        // buildNamedCurve never receives null.
        if (findCurve(curveName) == null) {
            throw new InvalidAlgorithmParameterException("Unsupported curve " + curveName);
        }
        this.module = module;
        this.curveName = curveName;
        this.version = 1;
        // A named curve keeps no seeds, and curve stays null until first use.
        this.baseSeed = null;
        this.baseDigest = null;
    }

    /**
     * Creates parameters for a curve over the prime field of fieldPrime.
     */
    public ECParamsImpl(CryptoContext module, byte[] fieldPrime, byte[] a, byte[] b, byte[] baseX,
                        byte[] baseY, byte[] order, int cofactor, byte[] seed, String digestAlg,
                        int version, byte[] baseSeed, String baseDigest) {
        // Turns the prime's bytes into a prime field, then shares the explicit path with the
        // binary constructor.
        this(module, CurveParams.create(new BigNumber(fieldPrime)), a, b, baseX, baseY, order, cofactor,
                seed, digestAlg, version, baseSeed, baseDigest);
    }

    /**
     * Creates parameters for a curve over the binary field of the given size, reduced by
     * x^fieldSize + the middle terms + 1.
     */
    public ECParamsImpl(CryptoContext module, int fieldSize, int[] fieldMidTerms, byte[] a, byte[] b,
                        byte[] baseX, byte[] baseY, byte[] order, int cofactor, byte[] seed,
                        String digestAlg, int version, byte[] baseSeed, String baseDigest) {
        // Builds a binary field of degree fieldSize from the middle terms and takes the same
        // explicit path.
        this(module, EllipticCurve2.create(fieldSize, fieldMidTerms), a, b, baseX, baseY, order, cofactor,
                seed, digestAlg, version, baseSeed, baseDigest);
    }

    private ECParamsImpl(CryptoContext module, BinaryField field, byte[] a, byte[] b, byte[] baseX,
                         byte[] baseY, byte[] order, int cofactor, byte[] seed, String digestAlg,
                         int version, byte[] baseSeed, String baseDigest) {
        this.module = module;
        this.curveName = null;
        this.version = version;
        // The base seed passes through Cloner.cloneBytes; the curve seed and digest name go
        // straight to the curve.
        this.baseSeed = Cloner.cloneBytes(baseSeed);
        this.baseDigest = baseDigest;
        this.curve = buildCurve(field, a, b, baseX, baseY, order, cofactor, seed, digestAlg,
                baseSeed, baseDigest);
    }

    private static Curve buildCurve(BinaryField field, byte[] a, byte[] b, byte[] baseX, byte[] baseY,
                                    byte[] order, int cofactor, byte[] seed, String digestAlg,
                                    byte[] baseSeed, String baseDigest) {
        PointFactory factory = field.getElementFactory();
        // a and b become elements of this field first. The Curve then joins them with the base
        // point coordinates, the order and the cofactor.
        CurveParams2 params = new CurveParams2(field, factory.createElement(new BigNumber(a)),
                factory.createElement(new BigNumber(b)), seed, digestAlg);
        return new Curve(params, factory.createElement(new BigNumber(baseX)),
                factory.createElement(new BigNumber(baseY)), new BigNumber(order), cofactor,
                baseSeed, baseDigest);
    }

    private static String[] findCurve(String name) {
        // Linear search by exact, case-sensitive name, so "p256" finds nothing.
        for (int i = 0; i < NAMED_CURVES.length; i++) {
            if (NAMED_CURVES[i][0].equals(name)) {
                return NAMED_CURVES[i];
            }
        }
        return null;
    }

    private static byte[] hex(String value) {
        // BigInteger.toByteArray uses two's complement, so a value with its top bit set gains a
        // leading zero byte: "ff" gives {0, ff}, while "1" gives {1}.
        return new BigInteger(value, 16).toByteArray();
    }

    private static Curve buildNamedCurve(String[] entry) {
        String fieldSpec = entry[1];
        BinaryField field;
        int colon = fieldSpec.indexOf(':');
        // No colon means the entry is a prime field and the hex string is its modulus.
        if (colon < 0) {
            field = CurveParams.create(new BigNumber(hex(fieldSpec)));
        } else {
            // The text after the colon lists the middle exponents: "163:3,6,7" gives m = 163 with
            // {3, 6, 7}, and "233:74" gives m = 233 with {74}.
            String[] terms = fieldSpec.substring(colon + 1).split(",");
            int[] midTerms = new int[terms.length];
            for (int i = 0; i < terms.length; i++) {
                midTerms[i] = Integer.parseInt(terms[i]);
            }
            field = EllipticCurve2.create(Integer.parseInt(fieldSpec.substring(0, colon)), midTerms);
        }
        // The cofactor column is hex, so "4" gives 4. Named curves get no seed, digest, base seed
        // or base digest.
        return buildCurve(field, hex(entry[2]), hex(entry[3]), hex(entry[4]), hex(entry[5]),
                hex(entry[6]), Integer.parseInt(entry[7], 16), null, null, null, null);
    }

    /**
     * Returns the curve, building a named curve on first use.
     */
    public synchronized Curve getCurve() {
        // Only a named curve reaches this point with curve null; the lock ensures the table entry
        // is parsed once, even under concurrent calls.
        if (curve == null) {
            curve = buildNamedCurve(findCurve(curveName));
        }
        return curve;
    }

    /**
     * Alias of getCurve, with the same lazy build.
     */
    public Curve getEcCurve() {
        return getCurve();
    }

    @Override
    public CryptoModule getCryptoModule() {
        return module;
    }

    @Override
    public BigNum getOrder() {
        // Each call wraps the order in a new BigNumber.
        return new BigNumber(getCurve().getOrder());
    }

    @Override
    public BigNum getA() {
        return getCurve().getA().toBigNum();
    }

    @Override
    public BigNum getB() {
        return getCurve().getB().toBigNum();
    }

    @Override
    public byte[] getSeed() {
        return getCurve().getParams().getSeed();
    }

    @Override
    public int getCofactor() {
        return getCurve().getCofactor();
    }

    @Override
    public BigNum getFieldPrime() {
        return getCurve().getParams().getFieldPrime();
    }

    @Override
    public int getFieldSize() {
        // Bit size of the field, which for a CurveParams field is the prime's bit length.
        return getCurve().getField().getFieldSize();
    }

    @Override
    public int[] getFieldMidTerms() {
        return getCurve().getParams().getFieldMidTerms();
    }

    @Override
    public ECPoint getBase() {
        // Wraps the curve's base point in a new GroupElement on each call.
        return new GroupElement(getCurve().getBasePoint());
    }

    @Override
    public int getFieldType() {
        // CurveParams reports type 0, so prime fields map to FIELD_FP and every other type maps to
        // FIELD_F2M.
        return getCurve().getField().getType() == 0 ? FIELD_FP : FIELD_F2M;
    }

    @Override
    public String getDigest() {
        return getCurve().getParams().getDigest();
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getCurveName() {
        // Null unless the parameters were built from a name.
        return curveName;
    }

    @Override
    public byte[] getBaseSeed() {
        // Passes the stored seed through Cloner.cloneBytes instead of returning the field itself.
        return Cloner.cloneBytes(baseSeed);
    }

    @Override
    public String getBaseDigest() {
        return baseDigest;
    }
}
