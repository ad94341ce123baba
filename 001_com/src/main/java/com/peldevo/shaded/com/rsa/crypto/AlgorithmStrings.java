package com.peldevo.shaded.com.rsa.crypto;

/**
 * Constants representing a subset of algorithm strings.
 */
public interface AlgorithmStrings {

    // Message digests
    public static final String MD2          = "MD2";
    /**
     * Each name here is passed as the alg string to a CryptoModule factory such as
     * newMessageDigest. A name the module does not support gives NoSuchAlgorithmException, so use
     * the constant rather than retyping the literal.
     */
    public static final String MD5          = "MD5";

    /** SHA-1 message digest algorithm. */
    public static final String SHA1         = "SHA1";
    /** SHA-224 message digest algorithm. */
    public static final String SHA224       = "SHA224";

    /** SHA-256 message digest algorithm. */
    public static final String SHA256       = "SHA256";
    /** SHA-384 message digest algorithm. */
    public static final String SHA384       = "SHA384";
    /** SHA-512 message digest algorithm. */
    public static final String SHA512       = "SHA512";
    /** SHA-512/224 message digest algorithm. */
    public static final String SHA512_224   = "SHA512-224";
    /** SHA-512/256 message digest algorithm. */
    public static final String SHA512_256   = "SHA512-256";
    /** RIPEMD-160 message digest algorithm. */
    public static final String RIPEMD160    = "RIPEMD160";

    // Symmetric Key Algorithms
    
    /** AES Symmetric Key algorithm. */
    public static final String AES          = "AES";
    /** 3DES Symmetric Key algorithm. */
    public static final String DESEDE      = "DESede";
    /** DES Symmetric Key algorithm. */
    public static final String DES          = "DES";
    /** DESX Symmetric Key algorithm. */
    public static final String DESX         = "DESX";
    /** RC4 stream cipher. */
    public static final String RC4          = "RC4";
    /** RC2 Symmetric Key algorithm. */
    public static final String RC2          = "RC2";
    /** RC5 Symmetric Key algorithm. */
    public static final String RC5          = "RC5";
    /** AES key wrap algorithm. */
    public static final String AES3394      = "AESKeyWrapRFC3394";
    /** AES key wrap algorithm with padding. */
    public static final String AES5649      = "AESKeyWrapRFC5649";
    /** XOR algorithm. */
    public static final String XOR          = "XOR";

    // Asymmetric Key Algorithms
    
    /** Elliptic Curve algorithm. */
    public static final String EC           = "EC";
    /** Diffie-Hellman algorithm. */
    public static final String DH           = "DH";

    /** Elliptic Curve DH algorithm. */
    public static final String ECDH         = "ECDH";
    /** Elliptic Curve DH CoFactor algorithm. */
    public static final String ECDHC        = "ECDHC";

    /** RSA algorithm. */
    public static final String RSA          = "RSA";
    /** RawRSA algorithm. */
    public static final String RAWRSA       = "RawRSA";
    /** RSA X.931 algorithm padding. */
    public static final String X931RSA      = "X931RSA";
    /** RSA PSS padding. */
    public static final String RSAPSS       = "RSAPSS";
    /** DSA algorithm. */
    public static final String DSA          = "DSA";
    /** Elliptic Curve DSA algorithm. */
    public static final String ECDSA        = "ECDSA";
    /** Elliptic Curve Integrated Encryption Scheme algorithm. */
    public static final String ECIES        = "ECIES";
    /** PQG parameter generator. */
    public static final String PQG          = "PQG";

    // Symmetric Mode
    /** ECB block cipher mode. */
    public static final String ECB          = "ECB";
    /** CBC block cipher mode. */
    public static final String CBC          = "CBC";
    /** GCM block cipher mode. */
    public static final String GCM          = "GCM";
    /** CCM block cipher mode. */
    public static final String CCM          = "CCM";
    /** OFB block cipher mode. */
    public static final String OFB          = "OFB";
    /** CFB block cipher mode. */
    public static final String CFB          = "CFB";
    /** CTR block cipher mode. */
    public static final String CTR          = "CTR";
    /** CBC with Cyphertext Stealing block CS1  block cipher mode. */
    public static final String CS1          = "CBC_CS1";
    /** CBC with Cyphertext Stealing block CS2  block cipher mode. */
    public static final String CS2          = "CBC_CS2";
    /** CBC with Cyphertext Stealing block CS3  block cipher mode. */
    public static final String CS3          = "CBC_CS3";
    /** XTS block cipher mode. */
    public static final String XTS          = "XTS";
    /** BPS block cipher mode. */
    public static final String BPS          = "BPS";

    // Padding
    /** PKCS #5 padding scheme. */
    public static final String PKCS5PAD       = "PKCS5Pad";
    /** ISO 10126 padding scheme. */
    public static final String ISO10126PAD    = "ISO10126Pad";
    /** No padding scheme. */
    public static final String NOPAD          = "NoPad";

    // Random Number Generators

    /** HMAC_DRBG digest-based random number generator. */
    public static final String HMACDRBG        = "HMACDRBG";
    /** HASH_DRBG digest-based random number generator. */
    public static final String HASHDRBG        = "HASHDRBG";
    /** CTR_DRBG block cipher-based random number generator. */
    public static final String CTRDRBG         = "CTRDRBG";
    /** FIPS 186 Random number generator. */
    public static final String FIPS186RANDOM   = "FIPS186Random";

    // Misc
    /** HMAC algorithm. */
    public static final String HMAC            = "HMAC";

    // PBE
    public static final String PBHMAC        = "PBHMAC";
    /**
     * Listed with the password-based entries. "NoDigest" is distinct from every digest name above.
     */
    public static final String NODIGEST      = "NoDigest";
    
    // KDFs
    public static final String PBKDF2        = "PBKDF2";
    /**
     * This value is lower case, unlike the other names. Copy the constant rather than writing the
     * string by hand.
     */
    public static final String SCRYPT        = "scrypt";
    /**
     * The TLS 1.0 and TLS 1.2 derivations are separate names, not one name with a version
     * parameter.
     */
    public static final String KDFTLS10      = "KDFTLS10";
    public static final String KDFTLS12      = "KDFTLS12";

    // PBE
    public static final String PKCS12PBE     = "PKCS12";
    /**
     * The constant names end in PBE but most of the strings do not; PKIXPBE is just "PKIX".
     */
    public static final String PKIXPBE       = "PKIX";
    public static final String PKCS5V2PBE    = "PKCS5V2";
    /**
     * "PKCS5" is a different string from PKCS5PAD ("PKCS5Pad") and PKCS5V2PBE ("PKCS5V2"). The
     * three are not interchangeable.
     */
    public static final String PKCS5PBE      = "PKCS5";
    /**
     * Unlike its neighbours, this value keeps the PBE suffix inside the string itself.
     */
    public static final String SSLCPBE       = "SSLCPBE";
    /**
     * The generic "PBE" name is separate from each scheme-specific value above.
     */
    public static final String PBE           = "PBE";
    
    // Asymmetric Padding
    /** PKCS #1 RSA padding. */
    public static final String PKCS1        =  "PKCS1";
    /**  PKCS #1 block RSA padding for SSL. */
    public static final String PKCS1SSL     =  "PKCS1BlockSSLPad";
    /** OAEP RSA padding. */
    public static final String OAEP         =  "OAEP";

    /** Mask Generation Function 1 (MGF1). */
    public static final String MGF1         =  "MGF1";
    
    // Misc
    /** Shamir secret sharing algorithm. */
    public static final String SSS         =  "SSS";
    
}
