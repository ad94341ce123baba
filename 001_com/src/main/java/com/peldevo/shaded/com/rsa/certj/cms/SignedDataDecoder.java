package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.certj.cert.X509CRL;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathCtx;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

import java.security.cert.CertStore;

/** ***************************************************************************************
 * This class is responsible for providing access to the contents of an incoming
 * <code>SignedData</code> message.
 * <p>
 * <br>
 * This object will be used to parse, verify (if desired) and return all or only certain parts of
 * the SignedData message.
 * 
 * @see Decoder
 * @see DecoderFactory
 * 
 */

public final class SignedDataDecoder extends Decoder {

    /**
     * Constructor for SignedDataDecoder based on JSAFE_Crypto SignedDataDecoder.
     * 
     * @param decoder
     *            JSAFE_Crypto SignedDataDecoder associated with this decoder
     * @param ctx
     *            FIPS140Context associated with this decoder
     */
    /* package */SignedDataDecoder(final com.peldevo.shaded.com.rsa.jsafe.cms.Decoder decoder,
                                   final FIPS140Context ctx) {
        super(decoder, ctx);
    }

    /***********************************************************************************************
     * This method retrieves the collection of X509Certificate objects from this SignedData
     * message, if any.
     * 
     * @return An array of X509Certificates from the SignedData message
     */
    public X509Certificate[] getCertificates() {
        // The cast relies on the wrapped decoder being a JSAFE_Crypto SignedDataDecoder; any other
        // type throws ClassCastException.
        final com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder jceSignDecoder = (com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder) this.jceDecoder;
        return CMSUtils.convertToJsafeCertificates(jceSignDecoder.getCertificates());
    }

    /***********************************************************************************************
     * This method retrieves the collection of X509CRL objects from this SignedData message, if any.
     * 
     * @return An array of X509CRLs from the SignedData message
     */
    public X509CRL[] getCRLs() {
        final com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder jceSignDecoder = (com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder) this.jceDecoder;
        return CMSUtils.convertToJsafeCRLs(jceSignDecoder.getCRLs());
    }

    /***********************************************************************************************
     * This method retrieves the collection of SignerInfo objects from this SignedData message.
     * 
     * @return An array of SignerInfo objects representing the signers of this message
     */
    public SignerInfo[] getSignerInfos() {
        final com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder jceSignDecoder = (com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder) this.jceDecoder;
        return CMSUtils.convertToJsafeSignerInfo(jceSignDecoder.getSignerInfos());
    }

    /***********************************************************************************************
     * This method verifies the signature associated with the SignedData message.
     * <p>
     * The input is the <code>SignerInfo</code> to verify. The data on which the signature is made
     * is the encapsulated content (or detached content, if present), any signed attributes present,
     * and the signer information. The input CertPathContext is used to help locate the signer
     * certificate.
     * 
     * @param signerInfo
     *            The <code>SignerInfo</code> object for the signer's information
     * 
     * @param ctx
     *            The CertPathContext containing information that will be used to help verify the
     *            cert of the signer
     * @return true If the signature verifies
     * @throws CMSException
     *             If there was a verification error performing the operation
     * 
     */
    public boolean verify(final SignerInfo signerInfo, final CertPathCtx ctx) throws CMSException {
        final com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder jceSignDecoder = (com.peldevo.shaded.com.rsa.jsafe.cms.SignedDataDecoder) this.jceDecoder;
        // A new provider is created from the FIPS140Context on every verify call.
        final JsafeJCE jceProv = CMSUtils.createJceProvider(this.jceCtx);

        // Stays null when no CertPathCtx is given, so no certificate store is passed to the
        // JSAFE_Crypto verify.
        CertStore jceCertSt = null;
        if (ctx != null) {
            jceCertSt = CMSUtils.convertToJceCertStore(ctx.getDatabase(), jceProv);
        }

        // A null signerInfo is passed through as null rather than rejected here.
        com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo jceSignerInfo = null;
        if (signerInfo != null) {
            jceSignerInfo = signerInfo.getJceSignerInfo(jceProv);
        }

        // The trust-store path is taken only when trusted certificates are present and the array
        // is non-empty. Otherwise the two-argument verify below is used, with no trust store and
        // no revocation flag.
        if ((ctx != null) && (ctx.getTrustedCerts() != null) &&
            (ctx.getTrustedCerts().length != 0)) {
            final CertStore jceTrustSt = CMSUtils.convertToJceCertStore(ctx.getTrustedCerts(),
                                                                        jceProv);

            // flag 4 requests revocation checking
            final boolean jceUseRevocation = ctx.isFlagRaised(4);
            try {
                // The JSAFE_Crypto exception is wrapped so callers only see this package's
                // CMSException.
                return jceSignDecoder.verify(jceSignerInfo, jceTrustSt, jceCertSt, jceUseRevocation);
            } catch (final com.peldevo.shaded.com.rsa.jsafe.cms.CMSException e) {
                throw new CMSException(e);
            }
        }

        try {
            // Reached when ctx is null or has no trusted certificates; revocation checking is
            // never requested on this path.
            return jceSignDecoder.verify(jceSignerInfo, jceCertSt);
        } catch (final com.peldevo.shaded.com.rsa.jsafe.cms.CMSException e) {
            throw new CMSException(e);
        }
    }
}
