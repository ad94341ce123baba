/*
 * Holds a fixed table of elliptic-curve domain parameters, each tagged with a name and an object
 * identifier, and maps an ECParams description back to the identifier of a matching table entry.
 * The static initializer runs once at class load and calls addCurve for each curve. addCurve
 * parses hex strings into a java.security curve, generator point and order, then appends a
 * NamedCurve to the shared curves list. findOid walks that list in insertion order and compares
 * field size, cofactor, coefficients, generator and order. Before each comparison it converts the
 * unsigned byte forms from ECParams into BigInteger values.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ECParams;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends ECParameterSpec so each table entry can be passed wherever a standard curve, generator,
 * order and cofactor are expected, with the name and identifier carried alongside. The constructor
 * is private, so instances come only from addCurve during class initialization.
 */
public final class NamedCurve extends ECParameterSpec {

    /**
     * Filled only by the static initializer. findOid depends on its order because the first
     * matching entry wins.
     */
    public static final List<NamedCurve> curves;
    /**
     * Dotted identifier string that findOid and getOid return; set once in the constructor.
     */
    String oid;
    String name;

    static {
        // The list must exist before the first addCurve call, since addCurve appends to it.
        curves = new ArrayList<NamedCurve>();
        // Arguments are, in order: name, identifier, prime-field flag, then hex strings for the
        // field value, coefficients a and b, generator x and y, and order, with the cofactor as a
        // plain int. Entries flagged true build a prime field from the first hex value.
        addCurve("P-192", "1.2.840.10045.3.1.1", true, "fffffffffffffffffffffffffffffffeffffffffffffffff",
                "fffffffffffffffffffffffffffffffefffffffffffffffc", "64210519e59c80e70fa7e9ab72243049feb8deecc146b9b1",
                "188da80eb03090f67cbf20eb43a18800f4ff0afd82ff1012", "07192b95ffc8da78631011ed6b24cdd573f977a11e794811",
                "ffffffffffffffffffffffff99def836146bc9b1b4d22831", 1);
        addCurve("P-224", "1.3.132.0.33", true,
                "ffffffffffffffffffffffffffffffff000000000000000000000001",
                "fffffffffffffffffffffffffffffffefffffffffffffffffffffffe",
                "b4050a850c04b3abf54132565044b0b7d7bfd8ba270b39432355ffb4",
                "b70e0cbd6bb4bf7f321390b94a03c1d356c21122343280d6115c1d21",
                "bd376388b5f723fb4c22dfe6cd4375a05a07476444d5819985007e34",
                "ffffffffffffffffffffffffffff16a2e0b8f03e13dd29455c5c2a3d", 1);
        addCurve("P-256", "1.2.840.10045.3.1.7", true,
                "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF",
                "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC",
                "5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B",
                "6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296",
                "4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5",
                "FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551", 1);
        addCurve("P-384", "1.3.132.0.34", true, "fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000ffffffff",
                "fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000fffffffc",
                "b3312fa7e23ee7e4988e056be3f82d19181d9c6efe8141120314088f5013875ac656398d8a2ed19d2a85c8edd3ec2aef",
                "aa87ca22be8b05378eb1c71ef320ad746e1d3b628ba79b9859f741e082542a385502f25dbf55296c3a545e3872760ab7",
                "3617de4a96262c6f5d9e98bf9292dc29f8f41dbd289a147ce9da3113b5f0b8c00a60b1ce1d7e819d7a431d7c90ea0e5f",
                "ffffffffffffffffffffffffffffffffffffffffffffffffc7634d81f4372ddf581a0db248b0a77aecec196accc52973", 1);
        addCurve("P-521", "1.3.132.0.35", true,
                "01ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff",
                "01fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffc",
                "0051953eb9618e1c9a1f929a21a0b68540eea2da725b99b315f3b8b489918ef109e156193951ec7e937b1652c0bd3bb1bf073573df883d2c34f1ef451fd46b503f00",
                "00c6858e06b70404e9cd9e3ecb662395b4429c648139053fb521f828af606b4d3dbaa14b5e77efe75928fe1dc127a2ffa8de3348b3c1856a429bf97e7e31c2e5bd66",
                "011839296a789a3bc0045c8a5fb42c7d1bd998f54449579b446817afbd17273e662c97ee72995ef42640c550b9013fad0761353c7086a272c24088be94769fd16650",
                "01fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffa51868783bf2f966b7fcc0148f709a5d03bb5c9b8899c47aebb6fb71e91386409", 1);

        // Entries from here on pass false, so buildCurve treats the first hex value as a
        // binary-field reduction polynomial rather than a prime.
        addCurve("B-163", "1.3.132.0.15", false, "0800000000000000000000000000000000000000c9",
                "000000000000000000000000000000000000000001", "020a601907b8c953ca1481eb10512f78744a3205fd",
                "03f0eba16286a2d57ea0991168d4994637e8343e36", "00d51fbc6c71a0094fa2cdd545b11c5c0c797324f1",
                "040000000000000000000292fe77e70c12a4234c33", 2);
        addCurve("B-233", "1.3.132.0.27", false, "020000000000000000000000000000000000000004000000000000000001",
                "000000000000000000000000000000000000000000000000000000000001",
                "0066647ede6c332c7f8c0923bb58213b333b20e9ce4281fe115f7d8f90ad",
                "00fac9dfcbac8313bb2139f1bb755fef65bc391f8b36f8f8eb7371fd558b",
                "01006a08a41903350678e58528bebf8a0beff867a7ca36716f7e01f81052",
                "01000000000000000000000000000013e974e72f8a6922031d2603cfe0d7", 2);
        addCurve("B-283", "1.3.132.0.17", false,
                "0800000000000000000000000000000000000000000000000000000000000000000010a1",
                "000000000000000000000000000000000000000000000000000000000000000000000001",
                "027b680ac8b8596da5a4af8a19a0303fca97fd7645309fa2a581485af6263e313b79a2f5",
                "05f939258db7dd90e1934f8c70b0dfec2eed25b8557eac9c80e2e198f8cdbecd86b12053",
                "03676854fe24141cb98fe6d4b20d02b4516ff702350eddb0826779c813f0df45be8112f4",
                "03ffffffffffffffffffffffffffffffffffef90399660fc938a90165b042a7cefadb307", 2);
        addCurve("B-409", "1.3.132.0.37", false,
                "02000000000000000000000000000000000000000000000000000000000000000000000000000000008000000000000000000001",
                "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001",
                "0021a5c2c8ee9feb5c4b9a753b7b476b7fd6422ef1f3dd674761fa99d6ac27c8a9a197b272822f6cd57a55aa4f50ae317b13545f",
                "015d4860d088ddb3496b0c6064756260441cde4af1771d4db01ffe5b34e59703dc255a868a1180515603aeab60794e54bb7996a7",
                "0061b1cfab6be5f32bbfa78324ed106a7636b9c5a7bd198d0158aa4f5488d08f38514f1fdf4b4f40d2181b3681c364ba0273c706",
                "010000000000000000000000000000000000000000000000000001e2aad6a612f33307be5fa47c3c9e052f838164cd37d9a21173",
                2);
        addCurve("B-571",
                "1.3.132.0.39",
                false,
                "080000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000425",
                "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001",
                "02f40e7e2221f295de297117b7f3d62f5c6a97ffcb8ceff1cd6ba8ce4a9a18ad84ffabbd8efa59332be7ad6756a66e294afd185a78ff12aa520e4de739baca0c7ffeff7f2955727a",
                "0303001d34b856296c16c0d40d3cd7750a93d1d2955fa80aa5f40fc8db7b2abdbde53950f4c0d293cdd711a35b67fb1499ae60038614f1394abfa3b4c850d927e1e7769c8eec2d19",
                "037bf27342da639b6dccfffeb73d69d78c6c27a6009cbbca1980f8533921e8a684423e43bab08a576291af8f461bb2a8b3531d2f0485c19b16e2f1516e23dd3c1a4827af1b8ac15b",
                "03ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffe661ce18ff55987308059b186823851ec7dd9ca1161de93d5174d66e8382e9bb2fe84e47", 2);

        // The first of these entries passes cofactor 2 and the rest pass 4. hasCofactor compares
        // this exactly, so it must equal what ECParams reports for findOid to match the entry.
        addCurve("K-163", "1.3.132.0.1", false, "0800000000000000000000000000000000000000c9",
                "000000000000000000000000000000000000000001", "000000000000000000000000000000000000000001",
                "02fe13c0537bbc11acaa07d793de4e6d5e5c94eee8", "0289070fb05d38ff58321f2e800536d538ccdaa3d9",
                "04000000000000000000020108a2e0cc0d99f8a5ef", 2);
        addCurve("K-233", "1.3.132.0.26", false, "020000000000000000000000000000000000000004000000000000000001",
                "000000000000000000000000000000000000000000000000000000000000",
                "000000000000000000000000000000000000000000000000000000000001",
                "017232ba853a7e731af129f22ff4149563a419c26bf50a4c9d6eefad6126",
                "01db537dece819b7f70f555a67c427a8cd9bf18aeb9b56e0c11056fae6a3",
                "008000000000000000000000000000069d5bb915bcd46efb1ad5f173abdf", 4);
        addCurve("K-283", "1.3.132.0.16", false,
                "0800000000000000000000000000000000000000000000000000000000000000000010a1",
                "000000000000000000000000000000000000000000000000000000000000000000000000",
                "000000000000000000000000000000000000000000000000000000000000000000000001",
                "0503213f78ca44883f1a3b8162f188e553cd265f23c1567a16876913b0c2ac2458492836",
                "01ccda380f1c9e318d90f95d07e5426fe87e45c0e8184698e45962364e34116177dd2259",
                "01ffffffffffffffffffffffffffffffffffe9ae2ed07577265dff7f94451e061e163c61", 4);

        addCurve("K-409", "1.3.132.0.36", false,
                "02000000000000000000000000000000000000000000000000000000000000000000000000000000008000000000000000000001",
                "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000",
                "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001",
                "0060f05f658f49c1ad3ab1890f7184210efd0987e307c84c27accfb8f9f67cc2c460189eb5aaaa62ee222eb1b35540cfe9023746",
                "01e369050b7c4e42acba1dacbf04299c3460782f918ea427e6325165e9ea10e3da5f6c42e9c55215aa9ca27a5863ec48d8e0286b",
                "007ffffffffffffffffffffffffffffffffffffffffffffffffffe5f83b2d4ea20400ec4557d5ed3e3e7ca5b4b5c83b8e01e5fcf",
                4);
        addCurve("K-571", "1.3.132.0.38", false,
                "080000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000425",
                "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000",
                "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001",
                "026eb7a859923fbc82189631f8103fe4ac9ca2970012d5d46024804801841ca44370958493b205e647da304db4ceb08cbbd1ba39494776fb988b47174dca88c7e2945283a01c8972",
                "0349dc807f4fbf374f4aeade3bca95314dd58cec9f307a54ffc61efc006d8a2c9d4979c0ac44aea74fbebbb9f772aedcb620b01a7ba7af1b320430c8591984f601cd4c143ef1c7a3",
                "020000000000000000000000000000000000000000000000000000000000000000000000131850e1f19a63e4b391a8db917f4138b630d84be5d639381e91deb45cfe778f637c1001", 4);
    }

    /**
     * Hex digits may be upper or lower case and may carry leading zeros. BigInteger with radix 16
     * accepts both and yields a non-negative value because no sign character is present. A
     * malformed string would throw NumberFormatException inside the static initializer, which
     * would leave the whole class unusable.
     */
    private static void addCurve(String name, String oid, boolean isPrimeField, String p, String a, String b, String x,
            String y, String n, int h) {
        EllipticCurve curve = buildCurve(isPrimeField, p, a, b);
        ECPoint generator = new ECPoint(new BigInteger(x, 16), new BigInteger(y, 16));

        // n and h go straight to the ECParameterSpec constructor, which throws
        // IllegalArgumentException for a non-positive order or cofactor.
        NamedCurve namedCurve = new NamedCurve(name, oid, curve, generator, new BigInteger(n, 16), h);
        curves.add(namedCurve);
    }

    private NamedCurve(String name, String oid, EllipticCurve curve, ECPoint g, BigInteger n, int h) {
        super(curve, g, n, h);
        this.oid = oid;
        this.name = name;
    }

    /**
     * Picks the field kind from the flag. a and b are parsed the same way in both branches and are
     * not reduced or validated here.
     */
    private static EllipticCurve buildCurve(boolean isPrimeField, String p, String a, String b) {
        ECField field;
        // Example for the binary branch: a polynomial written as hex b is binary 1011 with
        // bitLength 4, so ECFieldF2m receives degree 3 and reduction polynomial 11.
        BigInteger bip = new BigInteger(p, 16);
        if (isPrimeField) {
            // For this field kind getFieldSize later reports the bit length of p, which is what
            // hasFieldSize compares against.
            field = new ECFieldFp(bip);
        } else {
            // For binary fields p is the reduction polynomial; its degree is the field size
            field = new ECFieldF2m(bip.bitLength() - 1, bip);
        }
        // EllipticCurve throws IllegalArgumentException if a or b does not lie in the field, so a
        // bad coefficient fails at class load.
        return new EllipticCurve(field, new BigInteger(a, 16), new BigInteger(b, 16));
    }

    /**
     * getFieldSize gives the bit length of p for prime fields and the degree m for binary fields,
     * matching how buildCurve built each field.
     */
    private boolean hasFieldSize(int size) {
        return getCurve().getField().getFieldSize() == size;
    }

    private boolean hasCurveA(BigNum a) {
        // Signum 1 reads the octets as an unsigned big-endian magnitude. So {0x80} becomes 128
        // rather than -128, and leading zero octets such as {0x00, 0x01} still give 1.
        BigInteger biga = new BigInteger(1, a.toOctetString());
        // compareTo tests numeric equality, so differing byte lengths of the same value still
        // match.
        return getCurve().getA().compareTo(biga) == 0;
    }

    private boolean hasCurveB(BigNum b) {
        // Same unsigned conversion and numeric comparison as hasCurveA, applied to coefficient b.
        BigInteger bigb = new BigInteger(1, b.toOctetString());
        return getCurve().getB().compareTo(bigb) == 0;
    }

    /**
     * Takes the crypto library's point type, whose coordinates arrive as byte arrays, and converts
     * each as an unsigned value. Both affine coordinates must match, and the y check is skipped
     * once x differs.
     */
    private boolean hasGenerator(com.peldevo.shaded.com.rsa.crypto.ECPoint g) {
        BigInteger aGeneratorX = new BigInteger(1, g.getX());
        BigInteger aGeneratorY = new BigInteger(1, g.getY());
        return getGenerator().getAffineX().compareTo(aGeneratorX) == 0
                && getGenerator().getAffineY().compareTo(aGeneratorY) == 0;
    }

    private boolean hasOrder(BigNum n) {
        // Uses the same unsigned octet conversion as the coefficient checks, so a leading zero
        // octet in the order does not prevent a match.
        BigInteger bigOrder = new BigInteger(1, n.toOctetString());
        return getOrder().compareTo(bigOrder) == 0;
    }

    private boolean hasCofactor(int cofactor) {
        // Plain int comparison against the cofactor given to the constructor; there is no
        // conversion step here.
        return getCofactor() == cofactor;
    }

    public String getOid() {
        // Identifier exactly as passed to addCurve.
        return oid;
    }

    public String getName() {
        // Label exactly as passed to addCurve; findOid does not use it.
        return name;
    }

    /**
     * Returns the identifier of the first table entry whose parameters all equal those in the
     * argument, or null when none does. The int checks on field size and cofactor run first.
     * Because && short-circuits, the byte-to-BigInteger conversions happen only for entries that
     * pass those checks.
     */
    public static String findOid(ECParams curve) {
        // Visiting entries in insertion order fixes which identifier comes back if more than one
        // entry were to match.
        for (int c = 0; c < curves.size(); c++) {
            NamedCurve namedCurve = curves.get(c);
            // Each check calls a getter on the argument, so every getter must return a non-null
            // value for any entry that reaches that check.
            if (namedCurve.hasFieldSize(curve.getFieldSize())
                    && namedCurve.hasCofactor(curve.getCofactor())
                    && namedCurve.hasCurveA(curve.getA())
                    && namedCurve.hasCurveB(curve.getB())
                    && namedCurve.hasGenerator(curve.getBase())
                    && namedCurve.hasOrder(curve.getOrder())) {
                return namedCurve.getOid();
            }
        }
        // Null means no table entry matched; callers must test for it, because no exception is
        // thrown.
        return null;
    }

}
