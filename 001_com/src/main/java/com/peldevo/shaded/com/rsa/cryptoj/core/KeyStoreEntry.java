/*
 * Holds the fields every PKCS #12 key store entry shares, fixed at construction: the alias, a
 * creation date and the local key ID wrapped as an Asn1ByteArray. The constructor is
 * package-private, so only classes in this package construct entries.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Date;

/**
 * An entry of the PKCS #12 key store: its alias, the date it was made, and its local key ID,
 * the attribute that ties a key to its certificate.
 */
public abstract class KeyStoreEntry
{
    private final String alias;

    private final Date creationDate;

    private final Asn1ByteArray localKeyId;

    KeyStoreEntry(String alias, Date creationDate, byte[] localKeyId)
    {
        this.alias = alias;
        // Date is mutable, so a copy is stored here and another copy is returned by
        // getCreationDate, and changes to the caller's Date never reach the entry.
        this.creationDate = creationDate == null ? null : new Date(creationDate.getTime());
        // The raw key ID bytes are wrapped once here, and null stays null.
        this.localKeyId = localKeyId == null ? null : new Asn1ByteArray(localKeyId);
    }

    /**
     * @return the alias
     */
    public String getAlias()
    {
        return alias;
    }

    /**
     * @return the date the entry was made, or {@code null} for an entry read from a store
     */
    public Date getCreationDate()
    {
        return creationDate == null ? null : new Date(creationDate.getTime());
    }

    /**
     * @return the local key ID, or {@code null} if the entry has none
     */
    public Asn1ByteArray getLocalKeyId()
    {
        return localKeyId;
    }
}
