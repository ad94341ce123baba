/*
 * Holds one CMS signer either as cloned inputs (key, certificate, digest algorithm name, signed
 * and unsigned attributes) or as an already-built lower-level signer info. The public getters read
 * only from that lower-level object. For an instance built from inputs, they return empty
 * attribute sets or null until getJceSignerInfo has run. getJceSignerInfo converts the inputs
 * through CMSUtils on its first call and caches the result.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

import java.math.BigInteger;
import java.security.PrivateKey;

public final class SignerInfo
{
    private final JSAFE_PrivateKey key;
    private final X509Certificate cert;
    private final String digestAlg;
    private final X501Attributes signedAttrs;
    private final X501Attributes unsignedAttrs;
    /**
     * Set by getJceSignerInfo or by the wrapping constructor; the only field the public getters
     * read.
     */
    private com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo jceSignerInfo;

    /**
     * Creates a new SignerInfo object
     */
    SignerInfo(JSAFE_PrivateKey key, X509Certificate cert, String digestAlg, X501Attributes signedAttrs,
            X501Attributes unsignedAttrs)
    {
        this.jceSignerInfo = null;
        // clone everything
        try {
            // Each non-null input is cloned; if cloning is refused, construction fails with an
            // IllegalArgumentException carrying the cause.
            this.key = (key == null) ? null : (JSAFE_PrivateKey) key.clone();
            this.cert = (cert == null) ? null : (X509Certificate) cert.clone();
            this.digestAlg = digestAlg;
            this.signedAttrs = (signedAttrs == null) ? null : (X501Attributes) signedAttrs.clone();
            this.unsignedAttrs = (unsignedAttrs == null) ? null : (X501Attributes) unsignedAttrs.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * @return returns {@link X501Attributes}the signed attributes
     * @throws CMSException
     *             
     */
    public X501Attributes getSignedAttributes() throws CMSException
    {
        // Before the lower-level object exists, the result is an empty set, not the attributes
        // given to the constructor.
        if (jceSignerInfo == null) {
            return new X501Attributes();
        }
        return CMSUtils.convertToJsafeAttributes(jceSignerInfo.getSignedAttributes());
    }

    /**
     * @return returns {@link X501Attributes} the unsigned attributes
     * @throws CMSException
     *             
     */
    public X501Attributes getUnsignedAttributes() throws CMSException
    {
        if (jceSignerInfo == null) {
            return new X501Attributes();
        }
        return CMSUtils.convertToJsafeAttributes(jceSignerInfo.getUnsignedAttributes());
    }

    /**
     * @return returns {@link X500Name}
     * @throws CMSException
     *             
     */
    public X500Name getIssuer() throws CMSException
    {
        // Returns null rather than the certificate's issuer while nothing has been built.
        if (jceSignerInfo == null) {
            return null;
        }
        return CMSUtils.convertToJsafeIssuerName(jceSignerInfo.getIssuer());
    }

    /** @return returns the serial number */
    public byte[] getSerialNumber()
    {
        if (jceSignerInfo == null) {
            return null;
        }
        BigInteger serialNumber = jceSignerInfo.getSerialNumber();
        // toByteArray gives big-endian two's-complement bytes with a sign byte when needed, e.g.
        // serial 255 becomes {0x00, 0xFF}.
        return (serialNumber == null) ? null : serialNumber.toByteArray();
    }

    /** @return returns the subject key identifier */
    public byte[] getSubjectKeyIdentifier()
    {
        if (jceSignerInfo == null) {
            return null;
        }
        return jceSignerInfo.getSubjectKeyIdentifier();
    }

    /**
     * Builds the lower-level signer info only on the first call and returns the cached one
     * afterwards, so jceProv matters only then. Conversion failures surface directly; factory
     * failures are wrapped in this package's CMSException.
     */
    com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo getJceSignerInfo(JsafeJCE jceProv) throws CMSException
    {
        if (jceSignerInfo == null) {
            X509Certificate jsafeCert = cert;
            java.security.cert.X509Certificate jceCert = CMSUtils.convertToJceCertificate(jsafeCert, jceProv);
            PrivateKey jcePrivateKey = CMSUtils.convertToJcePrivateKey(key, jceProv);
            Attribute[] jceSignedAttrs = CMSUtils.convertToJceAttributes(signedAttrs);
            Attribute[] jceUnsignedAttrs = CMSUtils.convertToJceAttributes(unsignedAttrs);
            try {
                jceSignerInfo =
                    com.peldevo.shaded.com.rsa.jsafe.cms.InfoObjectFactory.newSignerInfo(jcePrivateKey, jceCert,
                            digestAlg, jceSignedAttrs, jceUnsignedAttrs);
            } catch (com.peldevo.shaded.com.rsa.jsafe.cms.CMSException ex) {
                throw new CMSException(ex);
            }
        }
        return jceSignerInfo;
    }

    /**
     * Wraps an existing signer info; the input fields stay null because getJceSignerInfo returns
     * this object instead of building one.
     */
    SignerInfo(com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo jceSignerInfo)
    {
        this.jceSignerInfo = jceSignerInfo;
        this.key = null;
        this.cert = null;
        this.digestAlg = null;
        this.signedAttrs = null;
        this.unsignedAttrs = null;
    }
}
