/*
 * Turns a private key into an encrypted attribute structure, choosing the encoder by algorithm
 * name. exportKey takes the algorithm's parameter from the key and encodes the key bytes. It then
 * seals those bytes with encryptKeyBytes into a password-based enveloped-data message, wraps the
 * result with the parameter and tags it [1]. wrapForCredential applies the same sealing to an
 * already decoded attribute structure whose key field is still in plain form. The static block
 * creates one stateless instance per algorithm and shares it; the DSA and EC exporters reuse the
 * DH logic and change only the parameter or key-parsing hook.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.ParameterFactory;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;
import com.peldevo.shaded.com.rsa.jsafe.provider.SensitiveData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.List;

public abstract class PrivateKeyExporter
{
    private static final PrivateKeyExporter rsaExporter;
    private static final PrivateKeyExporter dhExporter;
    private static final PrivateKeyExporter dsaExporter;
    private static final PrivateKeyExporter ecExporter;
    static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    static final String kdfAlgorithm = "PBKDF2WithSHA256";
    static final int keyBits = 256;
    
    /**
     * Matching ignores case, so "RSA" and "rsa" both give the RSA exporter. DH has two accepted
     * spellings, and any other name, including null, throws NoSuchAlgorithmException.
     */
    static PrivateKeyExporter forAlgorithm(final String algorithm) throws NoSuchAlgorithmException {
        if ("dsa".equalsIgnoreCase(algorithm)) {
            return PrivateKeyExporter.dsaExporter;
        }
        if ("dh".equalsIgnoreCase(algorithm) || "diffiehellman".equalsIgnoreCase(algorithm)) {
            return PrivateKeyExporter.dhExporter;
        }
        if ("rsa".equalsIgnoreCase(algorithm)) {
            return PrivateKeyExporter.rsaExporter;
        }
        if ("ec".equalsIgnoreCase(algorithm)) {
            return PrivateKeyExporter.ecExporter;
        }
        throw new NoSuchAlgorithmException("Unknown/unsupported algorithm name, " + algorithm);
    }
    
    /**
     * These are the per-algorithm hooks: the ASN.1 type name of the attribute structure, the key
     * encoding to seal, the wrapping of the sealed key with the parameter, and the parameter taken
     * from the key.
     */
    abstract String getAttributeName();
    
    abstract byte[] encodeKey(final Object p0);
    
    abstract Asn1Value wrapAttributes(final Asn1Value p0, final Object p1);
    
    abstract Object extractParameter(final Object p0);
    
    /**
     * Returns the decoded structure unchanged when its first field already carries implicit tag
     * [2], the tag that encryptKeyBytes stamps on a sealed key. Returns null when the first field
     * is neither that nor explicit [0]. Otherwise the [0] field's bytes are sealed and the
     * structure is re-encoded with the sealed value first and every later field copied in order.
     */
    Asn1Value wrapForCredential(final Asn1Value value, final char[] password, final FipsContext provider) throws IOException {
        final Asn1Value keyObject = Asn1Codec.decode(this.getAttributeName(), ((AnyValue)value).getBytes());
        if (keyObject.getComponent(0).getType().getImplicitTag() == Asn1Codec.contextTag(2)) {
            return keyObject;
        }
        if (keyObject.getComponent(0).getType().getExplicitTag() != Asn1Codec.contextTag(0)) {
            return null;
        }
        final List<Object> componentList = new ArrayList<Object>();
        final Asn1Value newValue = this.encryptKeyBytes(((AnyValue)keyObject.getComponent(0)).getBytes(), password, provider);
        componentList.add(newValue);
        for (int i = 1; i < keyObject.componentCount(); ++i) {
            componentList.add(keyObject.getComponent(i));
        }
        return Asn1Codec.encode(this.getAttributeName(), componentList);
    }
    
    /**
     * Only a java.security.Key is exported; any other object yields null. The encoded key bytes go
     * straight into encryptKeyBytes, which passes them to SensitiveData.clear, so they are not
     * reused afterward.
     */
    Asn1Value exportKey(final Object key, final char[] password, final FipsContext provider) throws CMSException, IOException {
        Asn1Value value = null;
        if (key instanceof Key) {
            final Object parameter = this.extractParameter(key);
            final byte[] privateKeyBytes = this.encodeKey(key);
            final Asn1Value encryptedKey = this.encryptKeyBytes(privateKeyBytes, password, provider);
            final Asn1Value attributeObject = this.wrapAttributes(encryptedKey, parameter);
            value = attributeObject.withContextTag(Asn1Codec.contextTag(1));
        }
        return value;
    }
    
    /**
     * Builds a single password recipient using PBKDF2WithSHA256 with the default KDF parameters.
     * It writes keyBytes as DATA content through an AES/CBC/PKCS5Padding enveloped-data encoder
     * and returns the finished message as raw bytes.
     */
    Asn1Value encryptKeyBytes(final byte[] keyBytes, final char[] password, final FipsContext provider) throws IOException {
        OutputStream unfoldedKeyEnc = null;
        try {
            final ByteArrayOutputStream unfoldedKeyBytes = new ByteArrayOutputStream();
            final PasswordRecipient recipient = new PasswordRecipient(password, "PBKDF2WithSHA256", KdfConstants.DEFAULT_PARAMS);
            final EnvelopedDataParameters params = (EnvelopedDataParameters)ParameterFactory.newEnvelopedDataParameters(new RecipientInfo[] { recipient }, "AES/CBC/PKCS5Padding", 128, null, null, null);
            final EnvelopedDataEncoder encoder = new EnvelopedDataEncoder(unfoldedKeyBytes, null, params, provider);
            unfoldedKeyEnc = encoder.getContentOutputStream(ContentType.DATA);
            unfoldedKeyEnc.write(keyBytes);
            unfoldedKeyEnc.close();
            // Only the first byte, the outer tag, is overwritten. -94 is 0xA2 (context class 0x80,
            // constructed 0x20, tag number 2), the implicit [2] tag that wrapForCredential and
            // PrivateKeyImporter test for. EnvelopedKeyDecoder writes 48 (0x30, SEQUENCE) back
            // before decoding, so these two bytes must stay in step.
            final byte[] envelopedData = unfoldedKeyBytes.toByteArray();
            // Store the envelope under a constructed context-specific [2] tag
            envelopedData[0] = -94;
            return new AnyValue(envelopedData);
        }
        finally {
            if (unfoldedKeyEnc != null) {
                try {
                    unfoldedKeyEnc.close();
                }
                catch (IOException ex) {}
            }
            SensitiveData.clear(keyBytes);
        }
    }
    
    static {
        rsaExporter = new RsaExporter();
        dhExporter = new DhExporter();
        dsaExporter = new DsaExporter();
        ecExporter = new EcExporter();
    }
    
    private static class RsaExporter extends PrivateKeyExporter
    {
        @Override
        byte[] encodeKey(final Object key) {
            // Requires an RSAPrivateCrtKey. When the key reports an empty encoding, only the
            // modulus and private exponent are written and the other six fields are null;
            // otherwise all eight values are stored. RsaImporter accepts both forms.
            final RSAPrivateCrtKey rsaPrivKey = (RSAPrivateCrtKey)key;
            Asn1Value privateKeyObject = null;
            if (rsaPrivKey.getEncoded().length == 0) {
                privateKeyObject = Asn1Codec.encode("RSAPrivateKeyObject", new Object[] { rsaPrivKey.getModulus(), null, rsaPrivKey.getPrivateExponent(), null, null, null, null, null });
            }
            else {
                privateKeyObject = Asn1Codec.encode("RSAPrivateKeyObject", new Object[] { rsaPrivKey.getModulus(), rsaPrivKey.getPublicExponent(), rsaPrivKey.getPrivateExponent(), rsaPrivKey.getPrimeP(), rsaPrivKey.getPrimeQ(), rsaPrivKey.getPrimeExponentP(), rsaPrivKey.getPrimeExponentQ(), rsaPrivKey.getCrtCoefficient() });
            }
            return Asn1Codec.encodeCer(privateKeyObject);
        }
        
        @Override
        Asn1Value wrapAttributes(final Asn1Value encryptedKey, final Object parameter) {
            return Asn1Codec.encode("PrivateRSAKeyAttributes", new Object[] { encryptedKey, parameter, null });
        }
        
        @Override
        Object extractParameter(final Object key) {
            // The parameter is the modulus size in bits, for example 2048 for a 2048-bit modulus,
            // stored as the second field of PrivateRSAKeyAttributes.
            return ((RSAPrivateKey)key).getModulus().bitLength();
        }
        
        @Override
        String getAttributeName() {
            return "PrivateRSAKeyAttributes";
        }
    }
    
    private static class DhExporter extends PrivateKeyExporter
    {
        /**
         * For DH the privateKey contents are read as an INTEGER; EcExporter overrides this to
         * parse an ECPrivateKey instead.
         */
        Object decodeKey(final byte[] decrypted) {
            return Asn1Codec.decode(IntegerType.INSTANCE, decrypted);
        }
        
        @Override
        byte[] encodeKey(final Object key) {
            byte[] decrypted = null;
            final byte[] encodedKey = ((Key)key).getEncoded();
            try {
                // Field 2 of the PKCS#8 PrivateKeyInfo is the privateKey octet string. decodeKey
                // turns its contents into the value stored in PrivateKeyObject, which is returned
                // CER-encoded.
                final Asn1Value keyInfo = Asn1Codec.decode("PrivateKeyInfo", encodedKey);
                decrypted = ((Asn1ByteArray)keyInfo.getComponent(2)).getBytes();
                return Asn1Codec.encodeCer(Asn1Codec.encode("PrivateKeyObject", this.decodeKey(decrypted)));
            }
            finally {
                // Both the inner key bytes and the full key encoding are handed to
                // SensitiveData.clear whether encoding succeeded or failed.
                SensitiveData.clear(decrypted);
                SensitiveData.clear(encodedKey);
            }
        }
        
        @Override
        Object extractParameter(final Object key) {
            // Field 1 of PrivateKeyInfo is the AlgorithmIdentifier, and its field 1 holds the
            // domain parameters, which passThrough may reshape; DH keeps them as they are.
            final Asn1Value privateKeyInfo = Asn1Codec.decode("PrivateKeyInfo", ((Key)key).getEncoded());
            return this.passThrough(privateKeyInfo.getComponent(1).getComponent(1));
        }
        
        Asn1Value passThrough(final Asn1Value param_struct) {
            return param_struct;
        }
        
        @Override
        Asn1Value wrapAttributes(final Asn1Value encryptedKey, final Object parameter) {
            // Expects the value returned by extractParameter and places it first in ParamsAndOps,
            // with the second field null. PrivateKeyImporter later reads that first field back.
            final Asn1Value keyParams = (Asn1Value)parameter;
            final Asn1Value paramsAndOps = Asn1Codec.encode("ParamsAndOps", new Object[] { keyParams, null });
            return Asn1Codec.encode("OtherPrivateKeyAttributes", new Object[] { encryptedKey, paramsAndOps });
        }
        
        @Override
        String getAttributeName() {
            return "OtherPrivateKeyAttributes";
        }
    }
    
    private static class DsaExporter extends DhExporter
    {
        @Override
        Asn1Value passThrough(final Asn1Value param_struct) {
            // Dss-Parms holds p, q, g. Taking components 0, 2, 1 puts them in p, g, q order for
            // DomainParameters, with the last two fields null; DsaImporter maps them back by name.
            final Asn1Value paramValue = Asn1Codec.decode("Dss-Parms", ((AnyValue)param_struct).getBytes());
            return Asn1Codec.encode("DomainParameters", new Object[] { paramValue.getComponent(0), paramValue.getComponent(2), paramValue.getComponent(1), null, null });
        }
    }
    
    private static class EcExporter extends DhExporter
    {
        @Override
        Object decodeKey(final byte[] encoded) {
            // Field 1 of ECPrivateKey is the private key octet string, read here as an unsigned
            // big-endian number, so PrivateKeyObject stores an INTEGER. EcImporter rebuilds the
            // ECPrivateKey from that INTEGER.
            final Asn1Value keyObject = Asn1Codec.decode("ECPrivateKey", encoded);
            return new BigInteger(1, ((Asn1ByteArray)keyObject.getComponent(1)).getBytes());
        }
    }
}
