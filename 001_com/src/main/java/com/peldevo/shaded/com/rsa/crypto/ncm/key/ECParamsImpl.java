/*
 * Holds elliptic-curve domain parameters in a native object and exposes them through the ECParams
 * getters. The constructors build that object from a curve name, from an encoding, from explicit
 * prime-field values or from explicit binary-field values; the protected one-argument constructor
 * builds no curve. The synchronized getters read each value from the native object on first use,
 * strip leading zero bytes and cache it. Seed, digest, version and base values live only in Java
 * fields. getFieldType and getFieldMidTerms share rawFieldType to tell explicit mid-terms apart
 * from the plain binary type, and cache() forces every lazy read at once.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPoint;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.NativeByteConverter;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;

import java.math.BigInteger;

/**
 * Implements the ECParams interface using the native module.
 */
public class ECParamsImpl extends CCMEParameters implements ECParams {

    /**
     * The EC parameter generation name.
     */
    protected static final String PARAMETER_GENERATION_NAME = "EC_PARAMETER_GENERATION";

    /**
     * Field type reported to callers, either FIELD_TYPE_PRIME or FIELD_TYPE_BINARY, with the
     * native explicit-binary value folded into binary; -1 means it has not been read from the
     * native object yet.
     */
    private int fieldType;

    /**
     * Set only by the named-curve constructor, in upper case; recreateParams rebuilds by name
     * whenever this is non-null.
     */
    private String curveName;

    /**
     * Field size in bits; -1 means unknown, and getFieldSize then asks the native object.
     */
    private int fieldSize = -1;

    /**
     * Binary-field mid-term exponents; null for prime fields, for a polynomial without mid-terms,
     * or until parsed from the native reduction polynomial.
     */
    private int[] midTerms = null;

    /**
     * Native curve name built from curveName, e.g. "p256" becomes "NIST_P256_WITH_ACCEL"; null for
     * parameters not built by name.
     */
    String acceleratedName;

    /**
     * The prime field type.
     */
    protected static final int FIELD_TYPE_PRIME = 0;

    /**
     * The binary field type.
     */
    protected static final int FIELD_TYPE_BINARY = 1;

    /**
     * The binary field type with explicit mid-terms.
     */
    protected static final int FIELD_TYPE_BINARY_EXPLICIT = 2;

    /**
     * Marks a type that has not yet been fetched from the native object.
     */
    private static final int FIELD_TYPE_UNSPECIFIED = -1;

    /**
     * Lazy caches for native values; null means the native object has not been asked yet or
     * returned nothing.
     */
    private BigNum order;

    private BigNum coefficientA;

    private BigNum coefficientB;

    private BigNum fieldPrime;

    private ECPoint basePoint;

    /**
     * Cofactor cache; -1 means not yet fetched.
     */
    private int cofactor = -1;

    /**
     * These values are never read back from the native object, so they stay null (and version
     * stays 1) for named, encoded and empty parameters.
     */
    private final byte[] seed;

    private final String digest;

    private final byte[] baseSeed;

    private final String baseDigest;

    private final int version;

    /**
     * Native field type before folding; it separates FIELD_TYPE_BINARY from
     * FIELD_TYPE_BINARY_EXPLICIT, which getFieldMidTerms uses to decide whether mid-terms exist.
     */
    private int rawFieldType;

    /**
     * Constructor which creates a named curve.
     * 
     * @param module The crypto module
     * @param name The curve name to use
     */
    public ECParamsImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, String name) {
        super(module);
        // The upper-cased name picks the field type. The bit size below is parsed from the
        // caller's original name after its first character, so "p256" gives type prime and size
        // 256. Any leading letter other than P is treated as binary.
        this.curveName = name.toUpperCase();
        this.acceleratedName = "NIST_" + this.curveName + "_WITH_ACCEL";
        this.fieldType = this.curveName.startsWith("P") ? FIELD_TYPE_PRIME : FIELD_TYPE_BINARY;
        // The native object is created before the size is parsed, so a name whose remainder is not
        // a decimal number throws NumberFormatException after this call.
        this.createNamedCurveObject(
                module.getPKeyContext(),
                module.getConfigBytes(),
                acceleratedName);
        this.fieldSize = Integer.parseInt(name.substring(1));
        this.seed = null;
        this.digest = null;
        this.version = 1;
        this.baseSeed = null;
        this.baseDigest = null;
        // rawFieldType stays unspecified even though fieldType is set, so getFieldMidTerms on a
        // binary named curve goes on to read the reduction polynomial from the native object.
        this.rawFieldType = FIELD_TYPE_UNSPECIFIED;
    }

    /**
     * Constructor which creates an empty parameters object.
     * 
     * @param module The crypto module
     */
    protected ECParamsImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module) {
        super(module);

        // No curve is created here. Until a handle exists, the lazy getters return uncached
        // placeholders: empty numbers, null, 0 or -1.
        this.fieldType = FIELD_TYPE_UNSPECIFIED;
        this.fieldSize = -1;

        this.version = 1;
        this.seed = null;
        this.digest = null;

        this.baseSeed = null;
        this.baseDigest = null;
        this.rawFieldType = FIELD_TYPE_UNSPECIFIED;
    }

    public ECParamsImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, byte[] ecParamsEncoded) {
        super(module);

        // Only the encoding goes to the native object; every curve value, including field type and
        // size, is fetched from it on first use.
        this.fieldType = FIELD_TYPE_UNSPECIFIED;
        this.fieldSize = -1;

        this.version = 1;
        this.seed = null;
        this.digest = null;

        this.baseSeed = null;
        this.baseDigest = null;
        this.rawFieldType = FIELD_TYPE_UNSPECIFIED;

        this.createObjectEncoded(
                module.getPKeyContext(),
                module.getConfigBytes(),
                ecParamsEncoded);
    }

    @Override
    public CCMEParameters recreateParams() {
        // Rebuilds the native object from the curve name if there is one, otherwise from the
        // inherited cached encoding. Objects with neither are left unchanged, and this instance is
        // returned either way.
        if (curveName != null) {
            this.createNamedCurveObject(
                    cryptoModule.getPKeyContext(),
                    cryptoModule.getConfigBytes(),
                    acceleratedName);
        } else if (cachedEncoding != null) {
            this.createObjectEncoded(
                    cryptoModule.getPKeyContext(),
                    cryptoModule.getConfigBytes(),
                    cachedEncoding);
        }
        return this;
    }

    /**
     * Creates a ECParamsImpl for the specified params.
     * 
     * @param module The crypto module
     * @param primeQ The prime.
     * @param coefficientA The first coefficient.
     * @param coefficientB The second coefficient.
     * @param seed The seed for parameter generation.
     * @param basePointX The x-coordinate of the base.
     * @param basePointY The y-coordinate of the base.
     * @param cofactor The cofactor for the curve.
     * @param order The order.
     * @param digest The digest used to generate the seed.
     * @param version The version of the parameter generation routine.
     * @param baseSeed The seed used for the base.
     * @param baseDigest The digest used to generate the seed for the base.
     */
    public ECParamsImpl(
            com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module,
            byte[] primeQ,
            byte[] coefficientA,
            byte[] coefficientB,
            byte[] seed,
            byte[] basePointX,
            byte[] basePointY,
            int cofactor,
            byte[] order,
            String digest,
            int version,
            byte[] baseSeed,
            String baseDigest) {
        super(module);
        // order, seed and the digests may be null; only the prime, both coefficients and both base
        // coordinates are required.
        if (primeQ == null || coefficientA == null || coefficientB == null || basePointX == null || basePointY == null) {
            throw new IllegalArgumentException("Invalid Parameters.");
        }

        // The field size is the bit length of the prime, e.g. 256 for a 32-byte prime whose top
        // bit is set; it sizes the coefficient padding and the point encoding below.
        this.fieldSize = new OctetBigNum(primeQ).getBitLength();
        this.curveName = null;
        this.acceleratedName = null;
        this.seed = seed == null ? null : seed.clone();
        this.digest = digest;
        this.version = version;
        this.baseSeed = baseSeed == null ? null : baseSeed.clone();
        this.baseDigest = baseDigest;
        // fieldType is not assigned in this constructor; its default value 0 already equals
        // FIELD_TYPE_PRIME, so getFieldType never asks the native object.
        this.rawFieldType = FIELD_TYPE_PRIME;

        // Coordinates lose their leading zero bytes before ECPointImpl encodes them against the
        // field size.
        byte[] baseX = ValueClassSupport.stripLeadingZeros(basePointX, 0, basePointX.length);
        byte[] baseY = ValueClassSupport.stripLeadingZeros(basePointY, 0, basePointY.length);

        // Coefficients are left-padded to the field's byte length, (fieldSize + 7) / 8; for a
        // 521-bit prime that is 66 bytes.
        byte[] newA = ValueClassSupport.padUnsigned(coefficientA, (fieldSize + 7) / 8);
        byte[] newB = ValueClassSupport.padUnsigned(coefficientB, (fieldSize + 7) / 8);

        // The cofactor is sent in the byte form from NativeByteConverter, and order is passed
        // through unchanged.
        this.createPrimeObject(
                module.getPKeyContext(),
                module.getConfigBytes(),
                fieldSize,
                primeQ,
                newA,
                newB,
                new ECPointImpl(baseX, baseY, fieldSize).getEncoded(),
                NativeByteConverter.toBytes(cofactor),
                order);
    }

    /**
     * Creates a ECParamsImpl for the specified params.
     * 
     * @param module The crypto module
     * @param fieldSize The field size in bits.
     * @param midTerms The mid term reduction polynomial coefficents.
     * @param coefficientA The first coefficient.
     * @param coefficientB The second coefficient.
     * @param seed The seed for parameter generation.
     * @param basePointX The x-coordinate of the base.
     * @param basePointY The y-coordinate of the base.
     * @param cofactor The cofactor for the curve.
     * @param order The order.
     * @param digest The digest used to generate the seed.
     * @param version The version of the parameter generation routine.
     * @param baseSeed The seed used for the base.
     * @param baseDigest The digest used to generate the seed for the base.
     */
    public ECParamsImpl(
            com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module,
            int fieldSize,
            int[] midTerms,
            byte[] coefficientA,
            byte[] coefficientB,
            byte[] seed,
            byte[] basePointX,
            byte[] basePointY,
            int cofactor,
            byte[] order,
            String digest,
            int version,
            byte[] baseSeed,
            String baseDigest) {
        super(module);
        // fieldSize and midTerms are not checked; a null or empty midTerms takes the
        // pentanomialUsed path.
        if (coefficientA == null || coefficientB == null || basePointX == null || basePointY == null) {
            throw new IllegalArgumentException("Invalid Parameters.");
        }

        this.curveName = null;
        this.acceleratedName = null;
        this.fieldType = FIELD_TYPE_BINARY;
        this.fieldSize = fieldSize;
        // The caller's array is kept as given, and getFieldMidTerms returns it directly.
        this.midTerms = midTerms;
        this.seed = seed == null ? null : seed.clone();
        this.digest = digest;
        this.version = version;
        this.baseSeed = baseSeed == null ? null : baseSeed.clone();
        this.baseDigest = baseDigest;

        // Without mid-terms, only the field size is sent as the polynomial, converted by
        // NativeByteConverter, and the flag is true. Otherwise a full bit string is built and the
        // flag is false.
        boolean pentanomialUsed = this.midTerms == null || this.midTerms.length == 0;
        byte[] baseX = ValueClassSupport.stripLeadingZeros(basePointX, 0, basePointX.length);
        byte[] baseY = ValueClassSupport.stripLeadingZeros(basePointY, 0, basePointY.length);
        byte[] newA = ValueClassSupport.padUnsigned(coefficientA, (fieldSize + 7) / 8);
        byte[] newB = ValueClassSupport.padUnsigned(coefficientB, (fieldSize + 7) / 8);
        // Records whether explicit mid-terms were supplied. getFieldMidTerms still returns the
        // stored array either way, because it checks midTerms first.
        this.rawFieldType = pentanomialUsed ? FIELD_TYPE_BINARY : FIELD_TYPE_BINARY_EXPLICIT;

        byte[] reductionPolynomial = pentanomialUsed ? NativeByteConverter.toBytes(fieldSize)
                : encodeReductionPolynomial(fieldSize, this.midTerms);

        this.createBinaryObject(
                module.getPKeyContext(),
                module.getConfigBytes(),
                this.fieldSize,
                reductionPolynomial,
                pentanomialUsed,
                newA,
                newB,
                new ECPointImpl(baseX, baseY, this.fieldSize).getEncoded(),
                NativeByteConverter.toBytes(cofactor),
                order);
    }

    @Override
    public synchronized BigNum getOrder() {
        // A null handle yields a fresh empty number that is not cached. A null native result
        // leaves the cache empty, so the next call asks the native object again.
        if (this.order == null) {
            if (isHandleNull()) {
                return new OctetBigNum();
            }

            byte[] rawParameter = this.getOrderNative();

            if (rawParameter != null) {
                // Leading zero bytes are stripped so the cached number holds the minimal
                // big-endian form.
                rawParameter = ValueClassSupport.stripLeadingZeros(rawParameter, 0, rawParameter.length);
            }
            this.order = rawParameter == null ? null : new OctetBigNum(rawParameter);
        }

        return this.order;
    }

    @Override
    public synchronized BigNum getA() {
        // Same fetch, strip and cache pattern as getOrder, here for coefficient a and in getB for
        // b.
        if (this.coefficientA == null) {
            if (isHandleNull()) {
                return new OctetBigNum();
            }

            byte[] rawParameter = this.getANative();

            if (rawParameter != null) {
                rawParameter = ValueClassSupport.stripLeadingZeros(rawParameter, 0, rawParameter.length);
            }
            this.coefficientA = rawParameter == null ? null : new OctetBigNum(rawParameter);
        }

        return this.coefficientA;
    }

    @Override
    public synchronized BigNum getB() {
        if (this.coefficientB == null) {
            if (isHandleNull()) {
                return new OctetBigNum();
            }

            byte[] rawParameter = this.getBNative();

            if (rawParameter != null) {
                rawParameter = ValueClassSupport.stripLeadingZeros(rawParameter, 0, rawParameter.length);
            }
            this.coefficientB = rawParameter == null ? null : new OctetBigNum(rawParameter);
        }

        return this.coefficientB;
    }

    @Override
    public byte[] getSeed() {
        // Returns the Java-held seed, which is null unless an explicit constructor received one.
        return this.seed;
    }

    @Override
    public synchronized int getCofactor() {
        // A null handle returns 0 without caching. A null native result leaves -1, which is
        // returned and retried on the next call.
        if (this.cofactor == -1) {
            if (isHandleNull()) {
                return 0;
            }

            byte[] rawParameter = this.getCofactorNative();

            if (rawParameter != null) {
                // Native bytes are read as an unsigned big-endian integer, and intValue keeps the
                // low 32 bits; e.g. {0x00, 0x04} gives 4.
                this.cofactor = new BigInteger(1, rawParameter).intValue();
            }
        }

        return this.cofactor;
    }

    @Override
    public synchronized BigNum getFieldPrime() {
        if (this.fieldPrime == null) {
            // The type check runs first, and getFieldType returns -1 while there is no handle. So
            // with no handle this returns null unless the type was set to prime at construction,
            // and binary fields get null.
            if (this.getFieldType() != FIELD_TYPE_PRIME) {
                return null;
            }

            if (isHandleNull()) {
                return new OctetBigNum();
            }

            byte[] rawParameter = this.getFieldPrimeNative();

            if (rawParameter != null) {
                byte[] newRaw = ValueClassSupport.stripLeadingZeros(rawParameter, 0, rawParameter.length);
                this.fieldPrime = new OctetBigNum(newRaw);
            }
        }

        return this.fieldPrime;
    }

    @Override
    public synchronized int getFieldSize() {
        // A null handle leaves -1; otherwise the native bit count is cached.
        if ((this.fieldSize == -1) && !isHandleNull()) {
            this.fieldSize = this.getNumBitsNative();
        }
        return this.fieldSize;
    }

    @Override
    public synchronized int[] getFieldMidTerms() {
        // Mid-terms given to the binary constructor, or parsed earlier, are returned as they are.
        if (midTerms != null) {
            return midTerms;
        }

        // getFieldType runs before rawFieldType is tested, so an unresolved type is fetched and
        // rawFieldType filled first. A raw FIELD_TYPE_BINARY has no explicit mid-terms and yields
        // null.
        if (isHandleNull() || this.getFieldType() != ECParamsImpl.FIELD_TYPE_BINARY || rawFieldType == FIELD_TYPE_BINARY) {
            return null;
        }

        // Parsing fills midTerms in ascending order, or leaves it null if the native side returns
        // nothing or the polynomial has no mid-terms. A malformed polynomial throws
        // IllegalArgumentException.
        parseReductionPolynomial(getFieldMidTermsNative());
        return midTerms;
    }

    @Override
    public synchronized ECPoint getBase() {
        // The native point encoding is decoded once and cached; a null handle or null result gives
        // null and is retried on the next call.
        if (basePoint == null) {
            if (isHandleNull()) {
                return null;
            }

            byte[] rawParameter = this.getBaseNative();

            basePoint = rawParameter == null ? null : new ECPointImpl(rawParameter);
        }

        return basePoint;
    }

    @Override
    public synchronized int getFieldType() {
        // The raw type is read once. FIELD_TYPE_BINARY_EXPLICIT is reported as FIELD_TYPE_BINARY,
        // while the raw value stays in rawFieldType for mid-term handling.
        if ((this.fieldType == FIELD_TYPE_UNSPECIFIED) && !isHandleNull()) {
            rawFieldType = this.getFieldTypeNative();
            this.fieldType = rawFieldType == FIELD_TYPE_BINARY_EXPLICIT ? FIELD_TYPE_BINARY : rawFieldType;
        }

        return this.fieldType;
    }

    @Override
    public String getDigest() {
        return this.digest;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    @Override
    public String getCurveName() {
        return this.curveName;
    }

    @Override
    public byte[] getBaseSeed() {
        return this.baseSeed;
    }

    @Override
    public String getBaseDigest() {
        return this.baseDigest;
    }

    @Override
    public void release() {
        // Parameter objects reject release with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * Encodes the field size and mid-terms as a reduction polynomial bit string.
     */
    private static byte[] encodeReductionPolynomial(int fieldSize, int[] midTerms) {
        // Builds a big-endian bit string of (fieldSize + 7) / 8 bytes, where bit k sits in byte
        // length-1-k/8 at position k%8. For fieldSize 163 and midTerms {7,6,3} there are 21 bytes:
        // degree bit 163 sets 0x08 in byte 0, and bits 7, 6, 3 and 0 make the last byte 0xC9.
        byte[] reductionPolynomial = new byte[(fieldSize + 7) / 8];
        reductionPolynomial[reductionPolynomial.length - 1] |= 1;
        // Because % binds tighter than <<, the shift is by fieldSize % 8.
        reductionPolynomial[reductionPolynomial.length - 1 - (fieldSize / 8)] |= 1 << fieldSize % 8;
        for (int i = 0; i < midTerms.length; ++i) {
            reductionPolynomial[reductionPolynomial.length - 1 - (midTerms[i] / 8)] |= 1 << midTerms[i] % 8;
        }
        return reductionPolynomial;
    }

    /**
     * Parses the mid-terms from a reduction polynomial bit string.
     * 
     * @param reductionPolynomial The bit representation for the encoding.
     */
    private void parseReductionPolynomial(byte[] reductionPolynomial) {
        if (reductionPolynomial == null) {
            return;
        }

        // Reads the bytes as an unsigned big-endian integer, matching the layout that
        // encodeReductionPolynomial writes.
        BigInteger poly = new BigInteger(1, reductionPolynomial);
        int pos = 1;
        int midTermCount = 0;

        // The constant bit and the degree bit at getFieldSize() must both be set, or
        // IllegalArgumentException is thrown.
        if (!poly.testBit(0)) {
            throw new IllegalArgumentException(
            "The first bit of the reduction polynomial representation for a EC binary field is not set.");
        }
        if (!poly.testBit(getFieldSize())) {
            throw new IllegalArgumentException(
            "The degree bit of the reduction polynomial representation for a EC binary field is not set.");
        }

        int[] trinomialTerms = new int[3];
        // Scans from bit 1 up to but not including the top bit, collecting set bits in ascending
        // order; a fourth set bit throws. Re-parsing the 163-bit example gives {3, 6, 7}.
        while (pos < poly.bitLength() - 1) {
            if (poly.testBit(pos)) {
                if (midTermCount == 3) {
                    throw new IllegalArgumentException(
                    "The reduction polynomial representation for a EC binary field contains too many mid-terms.");
                }
                trinomialTerms[midTermCount++] = pos;
            }
            ++pos;
        }

        // With no mid-terms, midTerms is left null rather than set to an empty array.
        if (midTermCount > 0) {
            this.midTerms = new int[midTermCount];
            System.arraycopy(trinomialTerms, 0, this.midTerms, 0, midTermCount);
        } else {
            this.midTerms = null;
        }
    }

    /* natives */

    private native void createNamedCurveObject(CCMEPKeyContext context, byte[] config, String name);

    private native void createPrimeObject(
            CCMEPKeyContext context, 
            byte[] config, 
            int fieldSize, 
            byte[] fieldPrime, 
            byte[] coefficientA,
            byte[] coefficientB, 
            byte[] base, 
            byte[] cofactor, 
            byte[] order);

    private native void createBinaryObject(
            CCMEPKeyContext context, 
            byte[] config, 
            int fieldSize, 
            byte[] reductionPolynomial,
            boolean pentanomialPatternUsed, 
            byte[] coefficientA, 
            byte[] coefficientB, 
            byte[] base, 
            byte[] cofactor,
            byte[] order);

    private native void createObjectEncoded(
            CCMEPKeyContext context,
            byte[] config,
            byte[] encoded);

    private native byte[] getANative();

    private native byte[] getBNative();

    private native byte[] getBaseNative();

    private native byte[] getCofactorNative();

    private native byte[] getOrderNative();

    private native byte[] getFieldPrimeNative();

    private native byte[] getFieldMidTermsNative();

    private native int getFieldTypeNative();

    private native int getNumBitsNative();

    @Override
    public void cache() {
        // Calls each lazy getter so every value is pulled from the native object now. getFieldType
        // runs before the fieldType field is read below, so the branch sees the resolved type.
        getA();
        getB();
        getBase();
        getCofactor();
        getFieldSize();
        getFieldType();
        getOrder();
        if (fieldType == FIELD_TYPE_PRIME) {
            getFieldPrime();
        } else {
            getFieldMidTerms();
        }

        // The inherited binary encoding is also requested, except when the library context is
        // PKCS#11.
        if(!cryptoModule.getLibraryContext().isPKCS11Context()) {
            getBinaryEncoding();
        }
    }

}
