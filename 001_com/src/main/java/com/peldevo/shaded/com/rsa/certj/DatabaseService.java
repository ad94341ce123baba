/*
 * Combines database provider implementations, in the order they were bound. Certificate selection
 * sums counts over all databases into one vector. Private key lookup stops at the first database
 * that returns a key, and listing walks each database's iterator in turn. A NotSupportedException
 * from one database only skips that database, while a DatabaseException ends the whole call.
 */
package com.peldevo.shaded.com.rsa.certj;

import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.spi.db.DatabaseException;
import com.peldevo.shaded.com.rsa.certj.spi.db.DatabaseInterface;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The database service bound to one or more database providers. Selections collect from every
 * provider; a private key comes from the first provider that has it.
 */
public class DatabaseService {

    private final List<DatabaseInterface> databases = new ArrayList<DatabaseInterface>();

    DatabaseService(List<ProviderImplementation> implementations) throws InvalidParameterException {
        for (ProviderImplementation implementation : implementations) {
            // One implementation that is not a DatabaseInterface fails the whole binding, with the
            // provider named in the message.
            if (!(implementation instanceof DatabaseInterface))
                throw new InvalidParameterException("Provider " + implementation.getName() + " is no database.");
            databases.add((DatabaseInterface) implementation);
        }
    }

    /** Adds the certificates with the issuer and serial number to certVec; returns how many. */
    public int selectCertificateByIssuerAndSerialNumber(X500Name issuerName, byte[] serialNumber, Vector certVec)
        throws NotSupportedException, DatabaseException {
        int count = 0;
        for (DatabaseInterface db : databases) {
            try {
                // Each database appends to the same certVec, so the count is the sum; if no
                // database supports the query the result is 0, not an exception.
                count += db.selectCertificateByIssuerAndSerialNumber(issuerName, serialNumber, certVec);
            } catch (NotSupportedException e) {
                // the next database may support it
            }
        }
        return count;
    }

    /** The private key of certificate, or null when no database holds it. */
    public JSAFE_PrivateKey selectPrivateKeyByCertificate(Certificate certificate)
        throws NotSupportedException, DatabaseException {
        for (DatabaseInterface db : databases) {
            try {
                // Databases are asked in bind order, so when two databases hold the key the first
                // one's key wins.
                JSAFE_PrivateKey key = db.selectPrivateKeyByCertificate(certificate);
                if (key != null)
                    return key;
            } catch (NotSupportedException e) {
                // the next database may support it
            }
        }
        // null both when no database has the key and when none supports the query.
        return null;
    }

    /** All certificates of the databases that can list theirs. */
    public List<Certificate> getAllCertificates() throws DatabaseException {
        List<Certificate> all = new ArrayList<Certificate>();
        for (DatabaseInterface db : databases) {
            try {
                // The iterator is set up again for every database before it is read.
                db.setupCertificateIterator();
                // A NotSupportedException in the middle of a database's iteration leaves the
                // certificates already read from it in the list.
                while (db.hasMoreCertificates())
                    all.add(db.nextCertificate());
            } catch (NotSupportedException e) {
                // this database cannot list its certificates
            }
        }
        return all;
    }
}
