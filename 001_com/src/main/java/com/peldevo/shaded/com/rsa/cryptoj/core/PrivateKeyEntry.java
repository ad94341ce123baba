/*
 * Holds one encrypted private key of a PKCS #12 store together with the encryption scheme, the
 * scheme's parameters and the certificate chain. A newly created entry takes its local key ID from
 * its creation date, and an entry read from a store takes the ID it was given. The scheme and
 * parameters are set through one of three paths. setParams picks the scheme from the parameter
 * class, protectKey builds the parameters from raw values, and setAlgorithmId parses them from an
 * encoded AlgorithmIdentifier. Certificates are appended in order, and the first one is treated as
 * the entry's own certificate.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A private key of the PKCS #12 key store, held encrypted, with the scheme and parameters it is
 * encrypted with and its certificate chain.
 */
public final class PrivateKeyEntry extends KeyStoreEntry
{
    /**
     * The parameters of a password-based encryption scheme.
     */
    public interface PbeParams
    {
        /** @return a copy of the salt */
        byte[] getSalt();

        /** @return the iteration count */
        int getIterationCount();

        /** @return a copy of the IV, or {@code null} if the scheme derives it */
        byte[] getIv();
    }

    /**
     * The key bytes are stored as a private copy; the constructors, the getter and the setter all
     * clone.
     */
    private byte[] encryptedKey;

    /**
     * The scheme stays null until one of setParams, protectKey or setAlgorithmId is called.
     */
    private ControlType algorithm;

    private PbeParams params;

    /**
     * The list keeps insertion order, and index 0 is returned by getCertificate.
     */
    private final List<Certificate> chain = new ArrayList<Certificate>();

    /**
     * A new entry. Its local key ID is made from the date, as {@code "Time <milliseconds>"}, so
     * entries made at different dates have different IDs.
     *
     * @param alias the alias
     * @param encryptedKey the encrypted key
     * @param creationDate the date
     * @param chain the certificate chain, or {@code null}
     */
    public PrivateKeyEntry(String alias, byte[] encryptedKey, Date creationDate, Certificate[] chain)
    {
        // creationDate must not be null. A date 1000 milliseconds after the epoch gives the UTF-8
        // bytes of "Time 1000".
        super(alias, creationDate, ("Time " + creationDate.getTime()).getBytes(StandardCharsets.UTF_8));
        this.encryptedKey = encryptedKey.clone();
        if (chain != null) {
            // Only the elements are copied, so a later change to the caller's array does not reach
            // the chain; null elements are added as they are.
            for (Certificate c : chain) {
                this.chain.add(c);
            }
        }
    }

    /**
     * An entry read from a store; its chain is attached later.
     *
     * @param alias the alias
     * @param encryptedKey the encrypted key
     * @param localKeyId the local key ID, or {@code null}
     */
    public PrivateKeyEntry(String alias, byte[] encryptedKey, byte[] localKeyId)
    {
        // An entry read from a store has no creation date.
        super(alias, null, localKeyId);
        this.encryptedKey = encryptedKey.clone();
    }

    /**
     * @return a copy of the encrypted key
     */
    public byte[] getEncryptedBytes()
    {
        return encryptedKey.clone();
    }

    /**
     * @param encryptedKey the key encrypted anew
     */
    public void setEncryptedKey(byte[] encryptedKey)
    {
        this.encryptedKey = encryptedKey.clone();
    }

    /**
     * @return the encryption scheme, {@link ControlType#PBES2} or a PKCS #12 scheme
     */
    public ControlType getAlgorithm()
    {
        return algorithm;
    }

    /**
     * @return the parameters of the encryption scheme
     */
    public PbeParams getAlgorithmParams()
    {
        return params;
    }

    /**
     * Sets the parameters and, from their kind, the scheme.
     *
     * @param params {@link Pbes2Params} or {@link Pkcs12PbeParams}
     */
    public void setParams(PbeParams params)
    {
        this.params = params;
        // Any PbeParams other than Pbes2Params, including other implementations of the interface,
        // is recorded as PKCS12_PBE.
        this.algorithm = params instanceof Pbes2Params ? ControlType.PBES2 : ControlType.PKCS12_PBE;
    }

    /**
     * Records how the key was encrypted.
     *
     * @param scheme {@link ControlType#PBES2} or {@link ControlType#PKCS12_PBE}
     * @param salt the salt
     * @param iterationCount the iteration count
     * @param iv the IV of PBES2
     */
    public void protectKey(ControlType scheme, byte[] salt, int iterationCount, byte[] iv)
    {
        this.algorithm = scheme;
        // Any scheme other than PBES2 gets Pkcs12PbeParams and the iv is dropped. The scheme field
        // still holds the value passed in.
        this.params = scheme == ControlType.PBES2 ? new Pbes2Params(salt, iterationCount, iv)
                                                  : new Pkcs12PbeParams(salt, iterationCount);
    }

    /**
     * Records the scheme and parameters of a key read in encrypted form.
     *
     * @param algorithmId the encryption algorithm of the EncryptedPrivateKeyInfo
     */
    public void setAlgorithmId(AlgorithmIdentifier algorithmId)
    {
        // The scheme is set before the parameters are parsed, so a parse that throws leaves the
        // new scheme paired with the previous parameters.
        this.algorithm = algorithmId.getAlgorithmOid();
        byte[] encodedParams = algorithmId.getParameters();
        // Every scheme other than PBES2 is parsed as pkcs-12PbeParams, which throws
        // Asn1DecodeException if the encoding does not fit that form.
        if (ControlType.PBES2.equals(this.algorithm)) {
            this.params = new Pbes2Params(encodedParams);
        } else {
            this.params = new Pkcs12PbeParams(new AnyValue(encodedParams));
        }
    }

    /**
     * @param certificate the next certificate of the chain
     */
    public void addCertificate(Certificate certificate)
    {
        chain.add(certificate);
    }

    /**
     * @return the chain, or {@code null} if it is empty
     */
    public Certificate[] getCertificateChain()
    {
        // Each call returns a new array, so callers cannot change the stored chain through it.
        return chain.isEmpty() ? null : chain.toArray(new Certificate[chain.size()]);
    }

    /**
     * @return the first certificate of the chain, or {@code null}
     */
    public Certificate getCertificate()
    {
        return chain.isEmpty() ? null : chain.get(0);
    }
}
