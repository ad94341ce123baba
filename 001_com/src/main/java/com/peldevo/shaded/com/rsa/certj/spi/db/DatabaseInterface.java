/*
 * Defines the operations a database provider offers CertJ: selecting, inserting and deleting
 * certificates, CRLs and private keys, and walking each kind with an iterator. Every method may
 * throw NotSupportedException, so a provider can refuse an operation it does not offer. Private
 * keys are reached either through a public key or through a certificate, from which an
 * implementation derives the public key. SignedData signs by selecting the signer's certificate by
 * issuer and serial number and then asking for the key held for it.
 */
package com.peldevo.shaded.com.rsa.certj.spi.db;

import com.peldevo.shaded.com.rsa.certj.NotSupportedException;
import com.peldevo.shaded.com.rsa.certj.cert.CRL;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509V3Extensions;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;

import java.util.Date;
import java.util.Vector;

/**
 * A store of certificates, CRLs and private keys. The select methods add what they find to the
 * given vector and return the number of objects added.
 */
public interface DatabaseInterface {

    /**
     * SignedData takes the first certificate this adds to certVec, so the order in which a
     * provider adds several matches decides which key is used.
     */
    int selectCertificateByIssuerAndSerialNumber(X500Name issuerName, byte[] serialNumber, Vector certVec)
        throws NotSupportedException, DatabaseException;

    /**
     * SignedData treats a null result as no key held for the signer.
     */
    JSAFE_PrivateKey selectPrivateKeyByCertificate(Certificate certificate)
        throws NotSupportedException, DatabaseException;

    void insertCertificate(Certificate certificate) throws NotSupportedException, DatabaseException;

    void insertCRL(CRL crl) throws NotSupportedException, DatabaseException;

    void insertPrivateKeyByCertificate(Certificate certificate, JSAFE_PrivateKey privateKey)
        throws NotSupportedException, DatabaseException;

    void insertPrivateKeyByPublicKey(JSAFE_PublicKey publicKey, JSAFE_PrivateKey privateKey)
        throws NotSupportedException, DatabaseException;

    int selectCertificateBySubject(X500Name subjectName, Vector certVec)
        throws NotSupportedException, DatabaseException;

    int selectCertificateByExtensions(X500Name subjectName, X509V3Extensions extensions, Vector certVec)
        throws NotSupportedException, DatabaseException;

    /**
     * Each kind follows the same iterator protocol: setup begins a walk, next returns the
     * following object, hasMore tells whether one remains, and isSetup tells whether a walk has
     * begun; in MemoryDB, first also performs the setup.
     */
    boolean isCertificateIteratorSetup() throws NotSupportedException, DatabaseException;

    void setupCertificateIterator() throws NotSupportedException, DatabaseException;

    Certificate firstCertificate() throws NotSupportedException, DatabaseException;

    Certificate nextCertificate() throws NotSupportedException, DatabaseException;

    boolean hasMoreCertificates() throws NotSupportedException, DatabaseException;

    /**
     * In MemoryDB, time selects CRLs whose next update is not before it, and a null time selects
     * all of the issuer's CRLs.
     */
    int selectCRLByIssuerAndTime(X500Name issuerName, Date time, Vector crlVec)
        throws NotSupportedException, DatabaseException;

    boolean isCRLIteratorSetup() throws NotSupportedException, DatabaseException;

    void setupCRLIterator() throws NotSupportedException, DatabaseException;

    CRL firstCRL() throws NotSupportedException, DatabaseException;

    CRL nextCRL() throws NotSupportedException, DatabaseException;

    boolean hasMoreCRLs() throws NotSupportedException, DatabaseException;

    JSAFE_PrivateKey selectPrivateKeyByPublicKey(JSAFE_PublicKey publicKey)
        throws NotSupportedException, DatabaseException;

    boolean isPrivateKeyIteratorSetup() throws NotSupportedException, DatabaseException;

    void setupPrivateKeyIterator() throws NotSupportedException, DatabaseException;

    JSAFE_PrivateKey firstPrivateKey() throws NotSupportedException, DatabaseException;

    JSAFE_PrivateKey nextPrivateKey() throws NotSupportedException, DatabaseException;

    boolean hasMorePrivateKeys() throws NotSupportedException, DatabaseException;

    void deleteCertificate(X500Name issuerName, byte[] serialNumber) throws NotSupportedException, DatabaseException;

    void deleteCRL(X500Name issuerName, Date time) throws NotSupportedException, DatabaseException;

    void deletePrivateKeyByCertificate(Certificate certificate) throws NotSupportedException, DatabaseException;

    void deletePrivateKeyByPublicKey(JSAFE_PublicKey publicKey) throws NotSupportedException, DatabaseException;
}
