/*
 * Rebuilds a private key from the attribute structures that PrivateKeyExporter writes. importKey
 * decodes the structure if needed and decrypts its [2]-tagged first field with the password
 * through EnvelopedKeyDecoder.decryptPrivateKey. It then picks the key parameters out of the
 * second field and hands both to the algorithm's buildKey, which produces the PrivateKey through
 * KeyFactoryFinder. forAlgorithm selects one shared instance per algorithm; the DSA and EC
 * importers reuse the DH path and override only how parameters or key bytes are rebuilt.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.provider.SensitiveData;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.List;

public abstract class PrivateKeyImporter extends EnvelopedKeyDecoder
{
    private static final PrivateKeyImporter rsaImporter;
    private static final PrivateKeyImporter ecImporter;
    private static final PrivateKeyImporter dhImporter;
    private static final PrivateKeyImporter dsaImporter;
    
    /**
     * Accepts the same case-insensitive names as PrivateKeyExporter.forAlgorithm, so a key
     * exported under a name can be read back under that name.
     */
    static PrivateKeyImporter forAlgorithm(final String algorithm) throws NoSuchAlgorithmException {
        if ("dsa".equalsIgnoreCase(algorithm)) {
            return PrivateKeyImporter.dsaImporter;
        }
        if ("dh".equalsIgnoreCase(algorithm) || "diffiehellman".equalsIgnoreCase(algorithm)) {
            return PrivateKeyImporter.dhImporter;
        }
        if ("rsa".equalsIgnoreCase(algorithm)) {
            return PrivateKeyImporter.rsaImporter;
        }
        if ("ec".equalsIgnoreCase(algorithm)) {
            return PrivateKeyImporter.ecImporter;
        }
        throw new NoSuchAlgorithmException("The given key algorithm not supported, " + algorithm);
    }
    
    abstract Asn1Type attributeTemplate();
    
    abstract PrivateKey buildKey(byte[] p0, String p1, Asn1Value p2, Certificate p3, FipsContext p4, List<Device> p5) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException;
    
    /**
     * encodedKeyObject may be still-encoded bytes, which are decoded here with the algorithm's
     * template, or an already decoded sequence. Anything else is rejected with IOException.
     */
    PrivateKey importKey(final String algorithm, final Asn1Value encodedKeyObject, final char[] password, final Certificate certificate, final FipsContext provider, final List<Device> deviceList) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        final Asn1Type template = this.attributeTemplate();
        Asn1Value keyObject = null;
        if (encodedKeyObject instanceof AnyValue) {
            keyObject = Asn1Codec.decode(template, ((AnyValue)encodedKeyObject).getBytes());
        }
        else {
            if (!(encodedKeyObject instanceof AsnSequence)) {
                throw new IOException("Type attribute is not of correct type");
            }
            keyObject = encodedKeyObject;
        }
        final Asn1Value encryptedKey = keyObject.getComponent(0);
        byte[] privateKeyBytes = null;
        try {
            // Only a first field with implicit tag [2] is decrypted. Otherwise privateKeyBytes
            // stays null and every buildKey here returns null, so an unencrypted key yields a null
            // result rather than an error.
            if (encryptedKey.getType().getImplicitTag() == Asn1Codec.contextTag(2)) {
                privateKeyBytes = this.decryptPrivateKey(password, provider, encryptedKey);
            }
            // The second field is used only when it is a sequence. For OtherPrivateKeyAttributes
            // it is ParamsAndOps, whose first field is the domain parameters. For RSA it holds the
            // modulus bit length, which is not a sequence, so keyParams becomes null.
            Asn1Value keyParams = keyObject.getComponent(1);
            if (keyParams instanceof AsnSequence) {
                keyParams = keyParams.getComponent(0);
            }
            else {
                keyParams = null;
            }
            return this.buildKey(privateKeyBytes, algorithm, keyParams, certificate, provider, deviceList);
        }
        finally {
            // The decrypted bytes are handed to SensitiveData.clear whether buildKey succeeds or
            // throws, so buildKey must not keep the array.
            SensitiveData.clear(privateKeyBytes);
        }
    }
    
    static {
        rsaImporter = new RsaImporter();
        ecImporter = new EcImporter();
        dhImporter = new DhImporter();
        dsaImporter = new DsaImporter();
    }
    
    private static class DhImporter extends PrivateKeyImporter
    {
        @Override
        Asn1Type attributeTemplate() {
            return Asn1Registry.INSTANCE.getType("OtherPrivateKeyAttributes");
        }
        
        /**
         * Without stored parameters, the parameters are taken from the AlgorithmIdentifier of the
         * certificate's public key, so a certificate is required in that case.
         */
        Asn1Value defaultKeyParams(final Asn1Value keyParams, final Certificate certificate) {
            if (keyParams == null) {
                final Asn1Value subjectPublicKeyInfo = Asn1Codec.decode("SubjectPublicKeyInfo", certificate.getPublicKey().getEncoded());
                return subjectPublicKeyInfo.getComponent(0).getComponent(1);
            }
            return keyParams;
        }
        
        /**
         * Hook for reshaping the decrypted bytes before they become the PKCS#8 privateKey field;
         * DH uses them as decrypted.
         */
        byte[] encodeKeyBytes(final byte[] keyBytes) {
            return keyBytes;
        }
        
        @Override
        PrivateKey buildKey(final byte[] privateKeyBytes, final String algorithm, final Asn1Value keyParams, final Certificate certificate, final FipsContext provider, final List<Device> deviceList) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
            if (privateKeyBytes == null) {
                return null;
            }
            try {
                // Builds a PKCS#8 PrivateKeyInfo, version 0, from the registered algorithm
                // identifier, the parameters and the key bytes. It CER-encodes that structure and
                // lets the key factory found for this provider and device list generate the key.
                // ASN.1 decode errors surface as InvalidKeyException.
                final AlgorithmId algorithmId = AlgorithmRegistry.find(algorithm).getAlgorithmId();
                final Asn1Value algId = Asn1Codec.encode("PrivateKeyAlgorithmIdentifier", new Object[] { algorithmId, this.defaultKeyParams(keyParams, certificate) });
                final Asn1Value keyInfo = Asn1Codec.encode("PrivateKeyInfo", new Object[] { 0, algId, this.encodeKeyBytes(privateKeyBytes), null });
                final PKCS8EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(Asn1Codec.encodeCer(keyInfo));
                return KeyFactoryFinder.find(algorithm, provider, deviceList, null).engineGeneratePrivate(pkcs8Spec);
            }
            catch (Asn1DecodeException dex) {
                throw new InvalidKeyException("Invalid key data.");
            }
        }
    }
    
    private static class RsaImporter extends PrivateKeyImporter
    {
        @Override
        Asn1Type attributeTemplate() {
            return Asn1Registry.INSTANCE.getType("PrivateRSAKeyAttributes");
        }
        
        @Override
        PrivateKey buildKey(final byte[] privateKeyBytes, final String algorithm, final Asn1Value keyParams, final Certificate certificate, final FipsContext provider, final List<Device> deviceList) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
            if (privateKeyBytes == null) {
                return null;
            }
            try {
                // Reverses RsaExporter.encodeKey. The modulus and private exponent are required,
                // and the CRT spec is used only when all six remaining fields are present;
                // otherwise a plain modulus-and-exponent spec is built.
                final Asn1Value privateKeyObject = Asn1Codec.decode("RSAPrivateKeyObject", privateKeyBytes, 0);
                final AsnInteger modulus = (AsnInteger)privateKeyObject.getComponent(0);
                final AsnInteger publicExponent = (AsnInteger)privateKeyObject.getComponent(1);
                final AsnInteger privateExponent = (AsnInteger)privateKeyObject.getComponent(2);
                final AsnInteger primeP = (AsnInteger)privateKeyObject.getComponent(3);
                final AsnInteger primeQ = (AsnInteger)privateKeyObject.getComponent(4);
                final AsnInteger exponentP = (AsnInteger)privateKeyObject.getComponent(5);
                final AsnInteger exponentQ = (AsnInteger)privateKeyObject.getComponent(6);
                final AsnInteger coefficient = (AsnInteger)privateKeyObject.getComponent(7);
                if (modulus == null || privateExponent == null) {
                    throw new InvalidKeySpecException("Could not construct RSA key from data.");
                }
                RSAPrivateKeySpec spec = null;
                if (publicExponent != null && primeP != null && primeQ != null && exponentP != null && exponentQ != null && coefficient != null) {
                    spec = new RSAPrivateCrtKeySpec(modulus.toBigInteger(), publicExponent.toBigInteger(), privateExponent.toBigInteger(), primeP.toBigInteger(), primeQ.toBigInteger(), exponentP.toBigInteger(), exponentQ.toBigInteger(), coefficient.toBigInteger());
                }
                else {
                    spec = new RSAPrivateKeySpec(modulus.toBigInteger(), privateExponent.toBigInteger());
                }
                return KeyFactoryFinder.find(algorithm, provider, deviceList, null).engineGeneratePrivate(spec);
            }
            catch (Asn1DecodeException dex) {
                throw new InvalidKeyException("Invalid key data.");
            }
        }
    }
    
    private static class DsaImporter extends DhImporter
    {
        @Override
        Asn1Value defaultKeyParams(final Asn1Value keyParams, final Certificate certificate) {
            // A null value falls back to the certificate. Stored DomainParameters, in the p, g, q
            // order written by DsaExporter, are decoded if still raw, read by field name and
            // rewritten as Dss-Parms in p, q, g order.
            if (keyParams == null) {
                return super.defaultKeyParams(keyParams, certificate);
            }
            Asn1Value keyParamsValue = keyParams;
            if (keyParams instanceof AnyValue) {
                keyParamsValue = Asn1Codec.decode("DomainParameters", ((AnyValue)keyParams).getBytes());
            }
            return Asn1Codec.encode("Dss-Parms", new Object[] { keyParamsValue.getComponent("p"), keyParamsValue.getComponent("q"), keyParamsValue.getComponent("g") });
        }
    }
    
    private static class EcImporter extends DhImporter
    {
        @Override
        byte[] encodeKeyBytes(final byte[] keyBytes) {
            // The decrypted bytes hold the INTEGER that EcExporter stored. It is turned back into
            // bytes and wrapped in an ECPrivateKey, version 1, with the last two fields left null,
            // then BER-encoded as the PKCS#8 privateKey contents.
            final BigInteger keyInt = ((AsnInteger)Asn1Codec.decode(IntegerType.INSTANCE, keyBytes)).toBigInteger();
            final byte[] keyBytes2 = BigIntegerConverter.toBytes(keyInt);
            final Asn1Value ecKey = Asn1Codec.encode("ECPrivateKey", new Object[] { 1, keyBytes2, null, null });
            return Asn1Codec.encodeBer(ecKey);
        }
    }
}
