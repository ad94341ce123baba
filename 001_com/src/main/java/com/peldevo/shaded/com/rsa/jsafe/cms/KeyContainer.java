package com.peldevo.shaded.com.rsa.jsafe.cms;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.SecretKey;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;

/**
 * Simple container object for cryptographic keys.
 * 
 * This class is a wrapper around private keys, public keys, passwords (stored as char arrays), and symmetric keys.
 */
public final class KeyContainer
{

    /**
     * Each constructor fills only some of these fields. The rest stay null, and the getters return
     * them unchanged.
     */
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private char[] password;
    private SecretKey secretKey;
    private Provider cipherJceProvider;

    /**
     * Creates a key container that holds a private key and the provider to use.
     * 
     * @param privateKey
     *            Private key to be stored.
     * @param provider
     *            JCE provider to be stored.
     */
    public KeyContainer(PrivateKey privateKey, Provider provider)
    {
        this.privateKey = privateKey;
        cipherJceProvider = provider;
    }

    /**
     * Creates a key container that holds a private/public key pair.
     * 
     * @param privateKey
     *            Private key to be stored.
     * @param publicKey
     *            Public key to be stored.
     */
    public KeyContainer(PrivateKey privateKey, PublicKey publicKey)
    {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        // Null here is the same as the field's default. Only the provider constructor stores one.
        cipherJceProvider = null;
    }

    /**
     * Creates a key container that holds a private key.
     * 
     * @param privateKey
     *            Private key to be stored.
     */
    public KeyContainer(PrivateKey privateKey)
    {
        this.privateKey = privateKey;
        cipherJceProvider = null;
    }

    /**
     * Creates a key container that holds a password.
     * 
     * @param password
     *            Password to be stored.
     */
    public KeyContainer(char[] password)
    {
        // The same DefensiveCopier.copy call is applied here and in getPassword. Every other field is stored
        // exactly as given.
        this.password = DefensiveCopier.copy(password);
    }

    /**
     * Creates a key container that holds a single symmetric key.
     * 
     * @param secretKey
     *            Secret key to be stored.
     */
    public KeyContainer(SecretKey secretKey)
    {
        // The password and secret-key constructors leave privateKey, publicKey and the provider
        // null.
        this.secretKey = secretKey;
    }

    /**
     * Returns the private key. This might be <code>null</code> if no private key was stored.
     * 
     * @return Private key, or <code>null</code>.
     */
    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    /**
     * Returns the public key. This might be <code>null</code> if no public key was stored.
     * 
     * @return Public key, or <code>null</code>.
     */
    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    /**
     * Returns the stored password.
     * 
     * @return Password.
     */
    public char[] getPassword()
    {
        return DefensiveCopier.copy(password);
    }

    /**
     * Returns the secret key. This might be <code>null</code> if no secret key was stored.
     * 
     * @return Symmetric key (SecretKey), or <code>null</code>.
     */
    public SecretKey getSecretKey()
    {
        return secretKey;
    }

    /**
     * Returns the stored JCE provider.
     * 
     * @return JCE provider, or <code>null</code> if none was stored.
     */
    public Provider getCipherJceProvider()
    {
        // Non-null only when built with KeyContainer(PrivateKey, Provider) and a non-null
        // provider.
        return cipherJceProvider;
    }
}
