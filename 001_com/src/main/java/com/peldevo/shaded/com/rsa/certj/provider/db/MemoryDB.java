/*
 * Serves certificates, CRLs and private keys from lists held in memory by the provider object,
 * through an inner implementation that CertJ obtains with instantiate. Every implementation made
 * by one provider works on the same lists, and each list access is synchronized on the provider,
 * so inserts and deletes through one are seen by the others. Private keys sit in a list parallel
 * to the public keys. A lookup by certificate first takes the certificate's public key and then
 * matches it by equals against that list. Iterators run over snapshot copies taken at setup.
 */
package com.peldevo.shaded.com.rsa.certj.provider.db;

import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.InvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.NotSupportedException;
import com.peldevo.shaded.com.rsa.certj.Provider;
import com.peldevo.shaded.com.rsa.certj.ProviderImplementation;
import com.peldevo.shaded.com.rsa.certj.ProviderManagementException;
import com.peldevo.shaded.com.rsa.certj.cert.CRL;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.X509V3Extensions;
import com.peldevo.shaded.com.rsa.certj.spi.db.DatabaseException;
import com.peldevo.shaded.com.rsa.certj.spi.db.DatabaseInterface;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A database provider that keeps certificates, CRLs and private keys in memory. A private key
 * is found through its public key: the i-th private key given belongs to the i-th public key.
 */
public class MemoryDB extends Provider {

    private final List<Certificate> certs = new ArrayList<Certificate>();
    private final List<CRL> crls = new ArrayList<CRL>();
    /**
     * privateKeys and publicKeys stay the same length and index i of one pairs with index i of the
     * other; every insert and delete touches both.
     */
    private final List<JSAFE_PrivateKey> privateKeys = new ArrayList<JSAFE_PrivateKey>();
    private final List<JSAFE_PublicKey> publicKeys = new ArrayList<JSAFE_PublicKey>();

    /** An empty in-memory database. */
    public MemoryDB(String name) throws InvalidParameterException {
        super(CertJ.SPT_DATABASE, name);
    }

    /**
     * An in-memory database holding the given objects; any vector may be null. The private and
     * public key vectors are parallel.
     */
    public MemoryDB(String name, Vector certList, Vector crlList, Vector privateKeyList, Vector publicKeyList)
        throws InvalidParameterException {
        super(CertJ.SPT_DATABASE, name);
        // A null vector counts as empty, so keys can be left out only by giving null or empty
        // vectors for both.
        int privateCount = privateKeyList == null ? 0 : privateKeyList.size();
        int publicCount = publicKeyList == null ? 0 : publicKeyList.size();
        // The lengths are checked before anything is copied, so a mismatch fails before any key is
        // stored.
        if (privateCount != publicCount)
            throw new InvalidParameterException("Private and public key lists differ in length.");
        try {
            if (certList != null)
                for (Object cert : certList)
                    certs.add((Certificate) cert);
            if (crlList != null)
                for (Object crl : crlList)
                    crls.add((CRL) crl);
            for (int i = 0; i < privateCount; i++) {
                privateKeys.add((JSAFE_PrivateKey) privateKeyList.get(i));
                publicKeys.add((JSAFE_PublicKey) publicKeyList.get(i));
            }
        } catch (ClassCastException e) {
            throw new InvalidParameterException("Unexpected object in a MemoryDB list: " + e.getMessage());
        }
    }

    @Override
    public ProviderImplementation instantiate(CertJ certJ) throws ProviderManagementException {
        try {
            // Each call builds a new implementation over this provider's shared lists.
            return new Implementation(certJ, getName());
        } catch (InvalidParameterException e) {
            throw new ProviderManagementException("Could not instantiate MemoryDB: " + e.getMessage());
        }
    }

    /** The database working on the lists of this provider. */
    private final class Implementation extends ProviderImplementation implements DatabaseInterface {

        /**
         * Iteration state belongs to each implementation, and each field is null until its setup
         * method runs.
         */
        private Iterator<Certificate> certIterator;
        private Iterator<CRL> crlIterator;
        private Iterator<JSAFE_PrivateKey> keyIterator;

        Implementation(CertJ certJ, String name) throws InvalidParameterException {
            super(certJ, name);
        }

        /**
         * A certificate that is not X.509 gives null. That makes key selection return null, key
         * insertion throw and key deletion remove nothing.
         */
        private JSAFE_PublicKey publicKeyOf(Certificate certificate) throws DatabaseException {
            if (!(certificate instanceof X509Certificate))
                return null;
            try {
                return ((X509Certificate) certificate).getSubjectPublicKey("Java");
            } catch (CertificateException e) {
                throw new DatabaseException("Could not read the certificate's public key: " + e.getMessage());
            }
        }

        public int selectCertificateByIssuerAndSerialNumber(X500Name issuerName, byte[] serialNumber,
                                                            Vector certVec) {
            int count = 0;
            synchronized (MemoryDB.this) {
                for (Certificate cert : certs) {
                    // Both the issuer and the exact serial bytes must match; a null certVec only
                    // counts the matches.
                    if (cert.getIssuerName().equals(issuerName) && Arrays.equals(cert.getSerialNumber(), serialNumber)) {
                        if (certVec != null)
                            certVec.add(cert);
                        count++;
                    }
                }
            }
            return count;
        }

        public int selectCertificateBySubject(X500Name subjectName, Vector certVec) {
            int count = 0;
            synchronized (MemoryDB.this) {
                for (Certificate cert : certs) {
                    if (cert.getSubjectName().equals(subjectName)) {
                        if (certVec != null)
                            certVec.add(cert);
                        count++;
                    }
                }
            }
            return count;
        }

        public int selectCertificateByExtensions(X500Name subjectName, X509V3Extensions extensions, Vector certVec)
            throws NotSupportedException {
            // Always refused, so callers must handle NotSupportedException for this query.
            throw new NotSupportedException("MemoryDB does not select certificates by extensions.");
        }

        public int selectCRLByIssuerAndTime(X500Name issuerName, Date time, Vector crlVec) {
            int count = 0;
            synchronized (MemoryDB.this) {
                for (CRL crl : crls) {
                    Date next = crl.getNextUpdate();
                    // A CRL of the issuer is kept when no time is given, when it has no next
                    // update, or when its next update is not earlier than time. A next update
                    // equal to time therefore matches, and one a moment before time does not.
                    if (crl.getIssuerName().equals(issuerName) && (time == null || next == null || !next.before(time))) {
                        if (crlVec != null)
                            crlVec.add(crl);
                        count++;
                    }
                }
            }
            return count;
        }

        public JSAFE_PrivateKey selectPrivateKeyByCertificate(Certificate certificate) throws DatabaseException {
            return selectPrivateKeyByPublicKey(publicKeyOf(certificate));
        }

        public JSAFE_PrivateKey selectPrivateKeyByPublicKey(JSAFE_PublicKey publicKey) {
            if (publicKey == null)
                return null;
            synchronized (MemoryDB.this) {
                // The first match wins, so for a public key inserted twice the earliest private
                // key is returned.
                for (int i = 0; i < publicKeys.size(); i++) {
                    if (publicKey.equals(publicKeys.get(i)))
                        return privateKeys.get(i);
                }
            }
            return null;
        }

        public void insertCertificate(Certificate certificate) {
            synchronized (MemoryDB.this) {
                // Nulls and certificates equal to one already held are skipped, so inserting the
                // same certificate twice leaves one copy.
                if (certificate != null && !certs.contains(certificate))
                    certs.add(certificate);
            }
        }

        public void insertCRL(CRL crl) {
            synchronized (MemoryDB.this) {
                if (crl != null && !crls.contains(crl))
                    crls.add(crl);
            }
        }

        public void insertPrivateKeyByCertificate(Certificate certificate, JSAFE_PrivateKey privateKey)
            throws DatabaseException {
            insertPrivateKeyByPublicKey(publicKeyOf(certificate), privateKey);
        }

        public void insertPrivateKeyByPublicKey(JSAFE_PublicKey publicKey, JSAFE_PrivateKey privateKey)
            throws DatabaseException {
            // Keys are not checked for duplicates; a second pair for the same public key is
            // appended and shadowed by the first in selection.
            if (publicKey == null || privateKey == null)
                throw new DatabaseException("Key is null.");
            synchronized (MemoryDB.this) {
                publicKeys.add(publicKey);
                privateKeys.add(privateKey);
            }
        }

        public boolean isCertificateIteratorSetup() {
            return certIterator != null;
        }

        public void setupCertificateIterator() {
            synchronized (MemoryDB.this) {
                // The snapshot lets inserts and deletes proceed without disturbing a walk; they
                // are seen only after setup is called again.
                certIterator = new ArrayList<Certificate>(certs).iterator();
            }
        }

        public Certificate firstCertificate() {
            // Setting up again each time means firstCertificate always restarts the walk from the
            // beginning.
            setupCertificateIterator();
            return nextCertificate();
        }

        public Certificate nextCertificate() {
            // Null is returned both at the end of the walk and when no iterator was set up.
            return hasMoreCertificates() ? certIterator.next() : null;
        }

        public boolean hasMoreCertificates() {
            return certIterator != null && certIterator.hasNext();
        }

        public boolean isCRLIteratorSetup() {
            return crlIterator != null;
        }

        public void setupCRLIterator() {
            synchronized (MemoryDB.this) {
                crlIterator = new ArrayList<CRL>(crls).iterator();
            }
        }

        public CRL firstCRL() {
            setupCRLIterator();
            return nextCRL();
        }

        public CRL nextCRL() {
            return hasMoreCRLs() ? crlIterator.next() : null;
        }

        public boolean hasMoreCRLs() {
            return crlIterator != null && crlIterator.hasNext();
        }

        public boolean isPrivateKeyIteratorSetup() {
            return keyIterator != null;
        }

        public void setupPrivateKeyIterator() {
            synchronized (MemoryDB.this) {
                keyIterator = new ArrayList<JSAFE_PrivateKey>(privateKeys).iterator();
            }
        }

        public JSAFE_PrivateKey firstPrivateKey() {
            setupPrivateKeyIterator();
            return nextPrivateKey();
        }

        public JSAFE_PrivateKey nextPrivateKey() {
            return hasMorePrivateKeys() ? keyIterator.next() : null;
        }

        public boolean hasMorePrivateKeys() {
            return keyIterator != null && keyIterator.hasNext();
        }

        public void deleteCertificate(X500Name issuerName, byte[] serialNumber) {
            synchronized (MemoryDB.this) {
                certs.removeIf(cert -> cert.getIssuerName().equals(issuerName)
                    && Arrays.equals(cert.getSerialNumber(), serialNumber));
            }
        }

        public void deleteCRL(X500Name issuerName, Date time) {
            synchronized (MemoryDB.this) {
                // A null time removes every CRL of the issuer; otherwise only CRLs whose next
                // update equals time exactly are removed.
                crls.removeIf(crl -> crl.getIssuerName().equals(issuerName)
                    && (time == null || time.equals(crl.getNextUpdate())));
            }
        }

        public void deletePrivateKeyByCertificate(Certificate certificate) throws DatabaseException {
            deletePrivateKeyByPublicKey(publicKeyOf(certificate));
        }

        public void deletePrivateKeyByPublicKey(JSAFE_PublicKey publicKey) {
            synchronized (MemoryDB.this) {
                // Walking backwards keeps the indexes of unvisited entries valid while entries are
                // removed.
                for (int i = publicKeys.size() - 1; i >= 0; i--) {
                    if (publicKeys.get(i).equals(publicKey)) {
                        publicKeys.remove(i);
                        // Removing the same index from both lists keeps them parallel.
                        privateKeys.remove(i);
                    }
                }
            }
        }
    }
}
