package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecretKey;

/**
 * Class to hold the proper key (key & password) in the sign and enveloped
 * Functions
 */
public final class KeyContainer {
    /**
     * Store Private Key.
     */
    private JSAFE_PrivateKey privateKey;
    /**
     * Store Public Key.
     */
    private JSAFE_PublicKey publicKey;

    /**
     * Store user's password.
     */
    private char[] password;

    /**
     * Store user's secret key.
     */
    private JSAFE_SecretKey secretKey;

    /**
     * Construct key container with user's private key.
     * 
     * @param pk
     *            User's private key
     */
    public KeyContainer(final JSAFE_PrivateKey pk) {
        // Each constructor fills only its own fields; the getters for the rest return null.
        this.privateKey = pk;
    }

    /**
     * Construct key container with user's private and public key.
     * 
     * @param pk
     *            User's private key
     * @param pubk
     *            User's public key
     */
    public KeyContainer(final JSAFE_PrivateKey pk, final JSAFE_PublicKey pubk) {
        this.privateKey = pk;
        this.publicKey = pubk;
    }

    /**
     * Construct key container with user's password.
     * 
     * @param pwd
     *            User's password
     */
    public KeyContainer(final char[] pwd) {
        // The array is copied so later changes to the caller's array do not alter the stored
        // password. A null password stays null.
        this.password = pwd == null ? null : pwd.clone();
    }

    /**
     * Construct key container with user's secret key.
     * 
     * @param sK
     *            User's secret key
     */
    public KeyContainer(final JSAFE_SecretKey sK) {
        this.secretKey = sK;
    }

    /**
     * Retrieve private key.
     * 
     * @return The private key installed with the <code>KeyContainer</code> object
     */
    public JSAFE_PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    /**
     * Retrieve public key.
     * 
     * @return The public key installed with the <code>KeyContainer</code> object
     */
    public JSAFE_PublicKey getPublicKey() {
        return this.publicKey;
    }

    /**
     * Retrieve password.
     * 
     * @return The password installed with the <code>KeyContainer</code> object
     */
    public char[] getPassword() {
        // Returns a fresh copy on every call, so a caller may clear or overwrite the result
        // without changing the stored password.
        return this.password == null ? null : this.password.clone();
    }

    /**
     * Retrieve secretKey.
     * 
     * @return The secretKey installed with the <code>KeyContainer</code> object
     */
    public JSAFE_SecretKey getSecretKey() {
        return this.secretKey;
    }
}
