package com.adobe.pdfjt.services.digsig;

import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;

/**
 * The class possess the entries corresponding to SignerInfo object
 * 
 * 
 */
public final class PKCS7SignerInfo {

    /**
     * Every field starts unset: version is 0 and all the rest are null, so each getter returns
     * null until its setter has been called.
     */
    private int version = 0;
    private X500Name issuer = null;
    private byte[] serialNumber = null;
    /**
     * The digest and encryption algorithms are held both as OID bytes and as names, and each is
     * set on its own. Setting an OID does not fill in or change the matching name.
     */
    private byte[] digestOID = null;
    private X501Attributes authenticatedAttrs = null;
    private byte[] digestEncryptionOID = null;
    private X501Attributes unauthenticatedAttrs = null;
    private byte[] encryptedDigest = null;

    private String digestAlgName = null;
    private String encryptionAlgName = null;
    
    // Contains authenticated attributes in ber form as available in PKCS7
    // This has to be different from what is contained in authenticated attr
    // which are in some encoded form
    private byte[] authenAttrsOrgBer = null;
    /**
     * I find authenticated attributes as contained in PKCS7 signature
     * container.
     * @return authenticated attributes as present in PKCS7 signature
     * container
     */
    public byte[] getAuthenAttrsOrgBer() {
        // Returns the stored array itself, so changes made by the caller show up in this object.
        return authenAttrsOrgBer;
    }
    /**
     * I set authenticated attributes as contained in PKCS7 signature
     * container.
     * @param authenAttrsOrgBer authenticated attributes as present in
     * PKCS7 signature container
     */
    public void setAuthenAttrsOrgBer(byte[] authenAttrsOrgBer) {
        // Kept apart from the decoded attributes in authenticatedAttrs. Setting one never updates
        // the other, so whoever fills this object must keep the two consistent.
        this.authenAttrsOrgBer = authenAttrsOrgBer;
    }
    /**
     * I get the authenticated attributes list present in signed meta data
     * @return authenticated attributes
     */
    public X501Attributes getAuthenticatedAttrs() {
        return authenticatedAttrs;
    }
    /**
     * I set the authenticated attributes found in signed meta data
     * @param authenAttrs authenticated attributes contained in signed
     * meta data
     */
    public void setAuthentAttrs(X501Attributes authenAttrs) {
        // Stores the given object as is. getAuthenAttrsOrgBer is not changed by this call.
        this.authenticatedAttrs = authenAttrs;
    }
    /**
     * I get encrypted digest of signed meta data
     * @return encrypted digest
     */
    public byte[] getEncryptedDigest() {
        return encryptedDigest;
    }
    /**
     * I set the encrypted digest found in signed meta data
     * @param encryptedDigest encrypted digest found in signed meta data
     */
    public void setEncryptedDigest(byte[] encryptedDigest) {
        // The array is stored by reference and not copied. The other byte-array setters work the
        // same way.
        this.encryptedDigest = encryptedDigest;
    }
    /**
     * I get the digest algorithm name. For e.g "MD5"
     * @return digest algorithm name
     */
    public String getDigestAlgName() {
        return digestAlgName;
    }
    /**
     * The name of the digest algorithm to be set
     * @param digestAlgName digest algorithm name
     */
    public void setDigestAlgName(String digestAlgName) {
        this.digestAlgName = digestAlgName;
    }
    /**
     * I get the digest encryption algorithm OID
     * @return digest encryption algorithm OID.
     */
    public byte[] getDigestEncryptionOID() {
        return digestEncryptionOID;
    }
    /**
     * I set the digest encryption algorithm OID
     * @param digestEncryptionOID encryption algorithm OID
     */
    public void setDigestEncryptionOID(byte[] digestEncryptionOID) {
        this.digestEncryptionOID = digestEncryptionOID;
    }
    /**
     * I get the digest algorithm OID
     * @return digest algorithm OID
     */
    public byte[] getDigestOID() {
        return digestOID;
    }
    /**
     * I set the digest algorithm OID as byte
     * @param digestOID The digest algorithm OID
     */
    public void setDigestOID(byte[] digestOID) {
        this.digestOID = digestOID;
    }
    /**
     * I get the encryption algorithm name
     * @return encryption algorithm name
     */
    public String getEncryptionAlgName() {
        return encryptionAlgName;
    }
    /**
     * I set the encryption algorithm name
     * @param encryptionAlgName encryption algorithm name
     */
    public void setEncryptionAlgName(String encryptionAlgName) {
        this.encryptionAlgName = encryptionAlgName;
    }
    /**
     * I get the information about issuer
     * @return issuer information
     */
    public X500Name getIssuer() {
        return issuer;
    }
    /**
     * I set the information about issuer
     * @param issuer issuer information
     */
    public void setIssuer(X500Name issuer) {
        this.issuer = issuer;
    }
    /**
     * I get the serial number
     * @return serial number
     */
    public byte[] getSerialNumber() {
        return serialNumber;
    }
    /**
     * I set the serial number as a byte array
     * @param serialNumber The serial number
     */
    public void setSerialNumber(byte[] serialNumber) {
        this.serialNumber = serialNumber;
    }
    /**
     * I get the unauthenticated attributes
     * @return unauthenticated attributes
     */
    public X501Attributes getUnauthenticatedAttrs() {
        return unauthenticatedAttrs;
    }
    /**
     * I set the unauthenticated attributes
     * @param unauthenAttrs unathenticated attributes
     */
    public void setUnauthentAttrs(X501Attributes unauthenAttrs) {
        this.unauthenticatedAttrs = unauthenAttrs;
    }
    /**
     * The version of the signer info.
     * @return version
     */
    public int getVersion() {
        // Returns 0 unless setVersion has been called.
        return version;
    }
    /**
     *  I set the version of the signer info
     * @param version version
     */
    public void setVersion(int version) {
        this.version = version;
    }

}
