package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.CmsSignerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertStore;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Decoder for signed data, allowing verification of the signatures.
 */

public abstract class SignedDataDecoder extends Decoder{
    
    /**
     * The three lists are final and start empty. Subclasses fill them, and the getters copy them
     * into new arrays.
     */
    protected final List<CmsSignerInfo> signerInfos;
    protected final List<X509Certificate> certificates;
    protected final List<X509CRL> crls;

    /**
     * The lists are assigned only after the Decoder constructor returns.
     */
    protected SignedDataDecoder(InputStream asn1InputStream, InputStream decryptInputStream, FipsContext context) throws IOException {
        super(asn1InputStream, decryptInputStream, context);
        
        signerInfos = new ArrayList<CmsSignerInfo>();
        certificates = new ArrayList<X509Certificate>();
        crls = new ArrayList<X509CRL>();
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public final ContentType getType() {
        // Final, so no subclass can report another type.
        return ContentType.SIGNED_DATA;
    }
    
    /**
     * Returns an array that contains the X509Certificates. Returns an array of length 0 if there are no
     * X509Certificates.
     * 
     * @return A copy of the X509Certificate array.
     */
    public X509Certificate[] getCertificates() {
        // toArray with a presized array returns a new array of exactly the list size. An empty
        // list gives length 0, and later list changes do not affect the returned array.
        return certificates.toArray(new X509Certificate[certificates.size()]);
    }

    /**
     * Returns an array that contains the X509CRLs. Returns an array of length 0 if there are no X509CRLs.
     * 
     * @return A copy of the X509CRL array.
     */
    public X509CRL[] getCRLs() {
        return crls.toArray(new X509CRL[crls.size()]);
    }

    /**
     * Used to get the SignerInfo objects from a SignedDataDecoder.
     * 
     * @return SignerInfo objects or an empty array if there aren't any.
     */
    public SignerInfo[] getSignerInfos() {

        // The list holds CmsSignerInfo objects, which are SignerInfos, copied into a new array.
        return signerInfos.toArray(new SignerInfo[signerInfos.size()]);
    }
    
    /**
     * Verify integrity of signed data with content stream.
     * 
     * @param signer     SignerInfo corresponding to the signer signature to verify.
     * @param certs     Certificate store containing the X509Certificates for the Signers that are to be validated.
     * 
     * @return true for verification is successful, false otherwise.
     *
     * @throws CMSException
     *             if verification cannot be performed.
     */
    public abstract boolean verify(SignerInfo signer, CertStore certs) throws CMSException;

    /**
     * Verify integrity of signed data with content stream.
     * 
     * @param signer     SignerInfo corresponding to the signer signature to verify.
     * @param certs     Certificate store containing the X509Certificates for the Signers that are to be validated.
     * @param crls      Certificate store containing the CRLs for the Signers that are to be validated.
     * @param ocspRequired     Indication whether OCSP is required
     * 
     * @return true for verification is successful, false otherwise.
     *
     * @throws CMSException
     *             if verification cannot be performed.
     */
    public abstract boolean verify(SignerInfo signer, CertStore certs, CertStore crls, boolean ocspRequired) throws CMSException;
    
    /**
     * Gets the reason for a verification failure.
     * 
     * @return reason for the failure.
     */
    public abstract String getReason();

}
