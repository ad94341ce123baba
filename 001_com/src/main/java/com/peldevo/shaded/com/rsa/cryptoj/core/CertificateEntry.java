/*
 * Pairs a certificate with its alias and local key ID for the PKCS #12 key store, and adds a
 * one-way used flag. The store code sets the flag once the certificate has been placed in a key's
 * chain.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.cert.X509Certificate;

/**
 * A certificate of the PKCS #12 key store. A certificate read from a store that turns out to
 * belong to a key's chain is marked as used, so it is not also kept as an entry of its own.
 */
public final class CertificateEntry extends KeyStoreEntry
{
    private final X509Certificate certificate;

    /**
     * Starts false and only turns true, since no shown code clears it. Once an entry is marked, it
     * stays marked for the life of the object.
     */
    private boolean used;

    /**
     * @param certificate the certificate
     * @param alias the alias
     * @param localKeyId the local key ID, or {@code null}
     */
    public CertificateEntry(X509Certificate certificate, String alias, byte[] localKeyId)
    {
        super(alias, null, localKeyId);
        this.certificate = certificate;
    }

    /**
     * @return the certificate
     */
    public X509Certificate getCertificate()
    {
        return certificate;
    }

    /**
     * Marks the certificate as part of a key's chain.
     */
    public void markAsUsed()
    {
        used = true;
    }

    /**
     * @return whether the certificate is part of a key's chain
     */
    public boolean isUsed()
    {
        return used;
    }
}
