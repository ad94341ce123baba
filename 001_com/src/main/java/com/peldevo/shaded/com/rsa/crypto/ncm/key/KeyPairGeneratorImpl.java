/*
 * Builds native key pairs for RSA, DSA, EC and DH through the module's native layer. initialize
 * checks the parameters, picks or wraps a random source, and creates the native generator object.
 * RSA goes through initRsa with a key size, an exponent and a mode; the other algorithms pass
 * domain parameters to createObject. generateInternal then fills a fresh KeyPairImpl through
 * generateNative. After each generation initState is reset, so the next generation calls reInit on
 * the native object first. The PKCS#11 path keeps the caller's SecureRandom and can feed 20 random
 * bytes from it into each generation.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.SecureRandomWrapper;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;
import com.peldevo.shaded.com.rsa.crypto.ncm.log.NativeCryptoObjectEvent;
import com.peldevo.shaded.com.rsa.cryptoj.core.BigIntegerConverter;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;

public class KeyPairGeneratorImpl extends CCMECryptoObject implements
        DeviceKeyPairGenerator {
    private static final String unsupportedParamsMessage = "Unsupported parameters";

    /**
     * Appended to the algorithm name to build the native algorithm id lookup key; for example "EC"
     * becomes "EC_KEY_GENERATION".
     */
    private static final String keyGenerationSuffix = "_KEY_GENERATION";

    /**
     * Public exponent used for RSA when the parameters carry no "pubExp" value.
     */
    private static final int defaultPublicExponent = 65537;

    private static final int keyTypeStrong = 0;
    private static final int keyTypeNormal = 1;

    private static final int modeNone = 0;
    private static final int modeEnabled = 1;

    private final String algorithm;
    private int algId;
    /**
     * Set to modeEnabled by initialize and set back to modeNone after every generation, which
     * makes the next generation call reInit first.
     */
    private int initState = modeNone;

    /**
     * Holds the caller's params object as given, not the converted copy; only the non-RSA path of
     * initialize assigns it, and generateInternal passes it to each new KeyPairImpl.
     */
    private DomainParams domainParams;


    /**
     * Native random source handed to createObject and createRSAObject; it is either the caller's
     * SecureRandom, when that already is a CCMECryptoObject, or a SecureRandomWrapper around it.
     */
    private CCMECryptoObject randomObject;

    /**
     * Only set on the PKCS#11 path, where generateInternal draws bytes from it directly instead of
     * using randomObject.
     */
    private SecureRandom random;
    /**
     * Changed through setAttribute with attribute 1; while false, no random bytes are drawn for a
     * PKCS#11 generation.
     */
    private boolean pkcs11RandomEnabled = true;



    public KeyPairGeneratorImpl(CryptoModuleImpl cryptoModule, String algorithm) {
        super(cryptoModule);
        this.algorithm = algorithm;
        // Resolved again by initRsa, which may switch to the "_X931" variant.
        algId = CCMEAlgorithmIdentifier.getAlgId(algorithm
                + keyGenerationSuffix);
    }

    /**
     * Keeps the current native random object when the same SecureRandom is passed again, whether
     * it was used directly or wrapped. Otherwise it clears any wrapper this object created and
     * installs the new source, so repeated initialize calls with one random do not build a new
     * wrapper each time.
     */
    private void setRandom(SecureRandom random) {
        SecureRandomWrapper randomWrapper = null;

        if (randomObject != null && randomObject instanceof SecureRandomWrapper) {
            randomWrapper = (SecureRandomWrapper) randomObject;
        }

        if (random != randomObject
                && (randomWrapper == null || random != randomWrapper.getRandom())) {
            randomObject = null;
            if (randomWrapper != null)
                randomWrapper.clearSensitiveData();
            if (random instanceof CCMECryptoObject) {
                randomObject = (CCMECryptoObject) random;
            } else {
                randomObject = new SecureRandomWrapper(cryptoModule, random);
            }
        }

    }

    @Override
    public void initialize(AlgorithmParams params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Releases any native generator left over from an earlier initialize, before any check can
        // fail.
        freeObject();
        validateParams(params);
        if (random == null) {
            throw new InvalidAlgorithmParameterException(
                    "Random cannot be null.");
        }

        // PKCS#11 objects keep the Java SecureRandom itself; other objects need a native random
        // object for createObject.
        if (isPKCS11Object()) {
            this.random = random;
        } else {
            setRandom(random);
        }

        if (algorithm.equals("RSA")) {
            initRsa(params);
        } else {
            // Locked because recreateParams and destroy change the shared parameters object; two
            // generators sharing one params instance must not interleave those calls.
            synchronized (params) {
                DomainParams domainParams;
                if (params instanceof CCMEParameters && !(params instanceof DHParamsImpl)) {
                    CCMEParameters ccmeParams = (CCMEParameters) params;
                    ccmeParams.recreateParams();
                    domainParams = ccmeParams;
                } else {
                    domainParams = toDomainParams(params);
                }
                try {
                    this.domainParams = (DomainParams) params;
                    createObject(cryptoModule.getCryptoContext(),
                            cryptoModule.getConfigBytes(), randomObject, algId,
                            domainParams);
                    if (CryptoEventListenerHolder.hasListener()) {
                        CryptoEventListenerHolder
                                .getListener()
                                .objectCreated(
                                        new NativeCryptoObjectEvent(
                                                "Native", "Asymmetric KeyPair Generator",
                                                algorithm, getImplementationName()));
                    }
                }
                finally {
                    // Whichever parameter object was given to the native layer is destroyed once
                    // createObject has returned or thrown, if it is a CCMEParameters.
                    if (domainParams instanceof CCMEParameters) {
                        ((CCMEParameters) domainParams).destroy();
                    }
                }
            }
        }

        initState = modeEnabled;
    }

    /**
     * Reads keyBits, pubExp and keyType from the input parameters, chooses the native algorithm id
     * and mode, and creates the native RSA generator.
     */
    private void initRsa(AlgorithmParams params) {
        int keySize;
        Integer keyType;
        boolean strongKeyGen = false;
        long exponent = defaultPublicExponent;
        algId = CCMEAlgorithmIdentifier.getAlgId("RSA"
                + KeyPairGeneratorImpl.keyGenerationSuffix);
        // A missing keyBits becomes -1 and fails the range check, though validateParams has
        // already rejected that case.
        keySize = (((AlgInputParams) params).get("keyBits") == null) ? -1
                : ((Integer) ((AlgInputParams) params).get("keyBits")).intValue();
        // The key size accepted here is 256 to 2147483647 bits inclusive.
        if (keySize < 256 || keySize > Integer.MAX_VALUE) {
            throw new InvalidAlgorithmParameterException(
                    "RSA key size must be at least 256 bits and at most 2147483647 bits");
        }
        if (((AlgInputParams) params).get("pubExp") != null) {
            exponent = BigIntegerConverter
                    .toLong((byte[]) ((AlgInputParams) params)
                            .get("pubExp"));
        }
        // Rejects even exponents and 1; for example 3 and the default 65537 pass, while 4 throws.
        if (exponent % 2 == 0 || exponent == 1) {
            throw new InvalidAlgorithmParameterException(
                    "Invalid Public Exponent.");
        }

        // With no keyType, PKCS#11 objects default to 1 and others to 0. That default is applied
        // only here, after validateParams has returned early for a missing keyType.
        keyType = (((AlgInputParams) params).get("keyType") == null) ? (isPKCS11Object() ? 1
                : 0)
                : ((Integer) ((AlgInputParams) params).get("keyType")).intValue();
        // keyType 0 with at least 1024 bits selects the "_X931" algorithm id and sets the strong
        // flag; smaller keys keep the plain id.
        if (keyType == 0 && keySize >= 1024) {
            algId = CCMEAlgorithmIdentifier.getAlgId("RSA"
                    + KeyPairGeneratorImpl.keyGenerationSuffix + "_X931");
            strongKeyGen = true;
        }
        // The mode is 2 unless keyType is 2, which sets mode 3, restores the plain algorithm id
        // and clears the strong flag.
        int mode = 2;
        if (keyType != null && keyType == 2) {
            mode = 3;
            algId = CCMEAlgorithmIdentifier.getAlgId("RSA"
                    + KeyPairGeneratorImpl.keyGenerationSuffix);
            strongKeyGen = false;

        }
        // Catches sizes that validateParams let through because keyType was absent. For example,
        // 1100 bits with no keyType on a non-PKCS#11 object defaults to type 0 and becomes strong;
        // 1100 % 256 is 76, so it throws here.
        if (strongKeyGen && keySize % 256 != 0) {
            throw new InvalidAlgorithmParameterException(
                    "Strong key gen and multiprime gen require "
                            + "at least 1024-bit keysize.");
        }
        try {
            createRSAObject(cryptoModule.getCryptoContext(),
                    cryptoModule.getConfigBytes(), randomObject, algId, keySize,
                    exponent, mode);
        } catch (CCMEException e) {
            // Only native error code 10018 is turned into an InvalidAlgorithmParameterException;
            // any other native failure is rethrown unchanged.
            if (e.getErrorCode() == 10018) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            } else {
                throw e;
            }
        }
    }

    /**
     * Converts a foreign parameter object into the module's own domain parameters by its type.
     * PQGParams become DSA parameters only when this generator is for DSA, and DH parameters
     * otherwise.
     */
    private DomainParams toDomainParams(AlgorithmParams params) {
        DomainParams domainParams;

        if (params instanceof DHParams) {
            domainParams = ParamsConverter.toDHParams(cryptoModule,
                    (DHParams) params);
        } else if (params instanceof ECParams) {
            domainParams = ParamsConverter.toECParams(cryptoModule,
                    (ECParams) params);
        } else if (params instanceof DSAParams) {
            domainParams = ParamsConverter.toDSAParams(cryptoModule,
                    (DSAParams) params);
        } else if (params instanceof PQGParams){
            if (algorithm.equals("DSA")) {
                domainParams = ParamsConverter.toDSAParamsFromPQG(cryptoModule,
                    (PQGParams) params);
            } else {
                domainParams = ParamsConverter.toDHParamsFromPQG(cryptoModule,
                    (PQGParams) params);
            }
        } else {
            throw new InvalidAlgorithmParameterException(
                    "Invalid Parameter type for KeyPairGeneration.");
        }
        return domainParams;
    }

    /**
     * Checks that the parameter type matches the algorithm before any native work. For RSA it also
     * checks keyBits and, when keyType is present, the size rules for that type. Algorithms
     * outside RSA, DSA, EC and DH pass without checks.
     */
    private void validateParams(AlgorithmParams params)
            throws InvalidAlgorithmParameterException {
        int keySize;
        int keyType;
        if (algorithm.equals("RSA")) {
            if (!(params instanceof AlgInputParams)) {
                throw new InvalidAlgorithmParameterException(
                        unsupportedParamsMessage);
            }
            Integer keyBits = (Integer) ((AlgInputParams) params).get("keyBits");
            if (keyBits == null) {
                throw new InvalidAlgorithmParameterException(
                        "Expected keyBits parameter not present.");
            }
            keySize = keyBits.intValue();
            if (keySize < 256 || keySize > Integer.MAX_VALUE) {
                throw new InvalidAlgorithmParameterException(
                        "RSA key size must be at least 256 bits and at most 2147483647 bits");
            }
            Integer prop = ((Integer) ((AlgInputParams) params)
                    .get("keyType"));
            // With no keyType the remaining size rules are left to initRsa, once the default type
            // is known.
            if (prop == null) {
                return;
            }
            keyType = prop.intValue();
            // Any keyType other than 1 needs at least 1024 bits; for example type 0 or 2 with 512
            // bits throws.
            if (keyType != 1 && keySize < 1024) {
                throw new InvalidAlgorithmParameterException(
                        "Strong key gen and multiprime gen require "
                                + "at least 1024-bit keysize.");
            }
            // For keyType 0 the size must be a multiple of 256; 2048 passes, while 1100 throws.
            if (keyType == 0 && keySize % 256 != 0) {
                throw new InvalidAlgorithmParameterException(
                        "RSA key sizes greater than 1024 must be a multiple of 256 "
                                + "for strong gen.");
            }
        } else if (algorithm.equals("DSA")) {
            if (!(params instanceof DSAParams) && !(params instanceof PQGParams)) {
                throw new InvalidAlgorithmParameterException(
                        unsupportedParamsMessage);
            }
            // Requires p to have at least 512 bits and q at least 160 bits.
            if (((PQGParams)params).getP().getBitLength() < 512
                    || ((PQGParams)params).getQ().getBitLength() < 160) {
                throw new InvalidAlgorithmParameterException(
                        "Key size too small.");
            }
        } else if (algorithm.equals("EC")) {
            if (!(params instanceof ECParams)) {
                throw new InvalidAlgorithmParameterException(
                        unsupportedParamsMessage);
            }
        } else if (algorithm.equals("DH")) {
            if (!(params instanceof DHParams) && !(params instanceof PQGParams)) {
                throw new InvalidAlgorithmParameterException(
                        unsupportedParamsMessage);
            }
        }
    }

    @Override
    public KeyPair generate() {
        // The sensitive flag follows whether the FIPS environment reports compliance.
        return generate(FipsEnvironment.isFips140Compliant());
    }

    @Override
    public KeyPair generate(boolean sensitive) {
        return generateInternal(null, sensitive);
    }

    @Override
    public KeyPair generateKeyPair(String keyLabel) {
        // Labelled generation always produces non-sensitive keys.
        return generateInternal(keyLabel, false);
    }

    /**
     * Shared by every public generate method. A label names the key on a device, and the sensitive
     * flag is passed through to generateNative.
     */
    private KeyPair generateInternal(String keyLabel, boolean sensitive) {
        // Neither initialize path has run if both random fields are still null.
        if (randomObject == null && random == null) {
            throw new IllegalStateException("Random not set.");
        }
        // Resets the native generator after an earlier generation, so one initialize can serve
        // several key pairs.
        if (initState == modeNone) {
            reInit();
        }

        byte[] randomBytes = null;
        // Twenty bytes are drawn from the Java SecureRandom and passed to the native call;
        // otherwise null is passed.
        if (isPKCS11Object() && pkcs11RandomEnabled) {
            randomBytes = new byte[20];
            random.nextBytes(randomBytes);
        }

        // The native private and public key objects are created first and then filled by
        // generateNative.
        KeyPair keyPair = new KeyPairImpl(cryptoModule, algorithm, domainParams);

        generateNative(keyPair, keyPair.getPrivate(), keyPair.getPublic(),
                isPKCS11Object(), randomBytes, keyLabel, sensitive);

        initState = modeNone;
        return keyPair;
    }

    @Override
    public Object clone() {
        throw new CryptoException(
                "This functionality is not supported by the native module.");
    }

    private native void generateNative(KeyPair keyPair,
            PrivateKey privateKey, PublicKey publicKey, boolean isPKCS11,
            byte[] randomBytes, String keyLabel, boolean isSensitive);

    private native void createObject(CCMECryptoContext ccmeCryptoContext,
            byte[] configBytes, CCMECryptoObject ccmeRandomObject, int algIn,
            DomainParams domainParams);

    private native void createRSAObject(CCMECryptoContext ccmeCryptoContext,
            byte[] configBytes, CCMECryptoObject ccmeRandomObject, int algIn,
            int keySize, long publicExponent, int mode);

    private native void reInit();

    /**
     * Sets the attribute natively first; attribute 1 also turns the PKCS#11 random bytes in
     * generateInternal on or off, and if the native call throws, the flag is left as it was.
     */
    @Override
    public void setAttribute(int attr, boolean value) throws CryptoException {
        setPKCS11AttributeNative(attr, value);
        if (attr == 1) {
            pkcs11RandomEnabled = value;
        }
    }

    private native void setPKCS11AttributeNative(int attrId, boolean value)
            throws CryptoException;

}
