/*
 * Prepares RSA signing for PDF digital signatures with the shaded CertJ toolkit. It builds empty
 * PKCS#7 SignedData objects bound to a certificate path context, either from software credentials
 * through a reflectively loaded context factory or from HSM credentials over PKCS#11 sessions. It
 * also estimates how many bytes a finished signature packet needs by adding the DER lengths of the
 * signature, certificates, revocation data and timestamp to a fixed base, plus the
 * signing-certificate and policy attributes for CAdES. Smaller helpers add or read the
 * authenticated attributes of a SignerInfo, DER-encode the signer certificate or its chain, and
 * read the key algorithm.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.credentials.impl.HSMCredentials;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.securityframework.CryptoMode;
import com.adobe.pdfjt.services.digsig.SignatureOptionsCADES;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;
import com.adobe.pdfjt.services.digsig.spi.RevocationInfoProvider;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.DatabaseService;
import com.peldevo.shaded.com.rsa.certj.InvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.InvalidUseException;
import com.peldevo.shaded.com.rsa.certj.Provider;
import com.peldevo.shaded.com.rsa.certj.ProviderManagementException;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.ContentType;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.X501Attribute;
import com.peldevo.shaded.com.rsa.certj.pkcs7.ContentInfo;
import com.peldevo.shaded.com.rsa.certj.pkcs7.PKCS7Exception;
import com.peldevo.shaded.com.rsa.certj.pkcs7.SignedData;
import com.peldevo.shaded.com.rsa.certj.pkcs7.SignerInfo;
import com.peldevo.shaded.com.rsa.certj.provider.db.MemoryDB;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathCtx;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PKCS11SessionSpec;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Session;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.cert.CertificateEncodingException;
import java.util.Date;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public final class RSASigningUtils {
    private RSASigningUtils() {
    }

    /**
     * Wraps the credentials in a one-element array to create the CertJ context through
     * PKCS7Utils.createCertJContext. It then binds a database service from that context and
     * returns a SignedData whose path context holds the credentials' chain and the current time.
     */
    public static SignedData buildRSASignedDataWithMemoryDB(RSACredentials creds, CryptoMode cryptoMode) throws CertificateEncodingException, CertificateException, JSAFE_UnimplementedException, InvalidParameterException, ProviderManagementException, InvalidUseException, PKCS7Exception, JSAFE_InvalidUseException {
        DatabaseService memDB = null;
        CertJ ctx = null;
        try {
            // Loaded reflectively since PKCS7Utils lives in the optional encryption jar
            Class PKCS7Utils = Class.forName("com.adobe.pdfjt.core.encryption.impl.PKCS7Utils");
            Method createCertJContext = PKCS7Utils.getDeclaredMethod("createCertJContext", RSACredentials[].class, CryptoMode.class);
            Object r = createCertJContext.invoke(null, new RSACredentials[]{creds}, cryptoMode);
            ctx = (CertJ) r;
        } catch (Exception e) {
            // Any failure ends here: a missing class or method, or an exception thrown inside the
            // invoked method. Because this branch always throws, ctx is never used while null.
            e.printStackTrace();
            throw new InvalidUseException("can not create certj context without encryption jar");
        }
        // The database can be bound only once the context exists, and the path context below needs
        // it.
        memDB = (DatabaseService)ctx.bindServices(1);
        // The validation time is the moment of this call.
        CertPathCtx cpc = new CertPathCtx(4, creds.getRSAX509CertChain(), null, new Date(), memDB);
        SignedData sd = (SignedData)ContentInfo.getInstance(2, ctx, cpc);
        return sd;
    }

    /**
     * Builds SignedData for a hardware token. The context is switched to the PKCS#11 device, given
     * every session the credentials hold, and given a database provider registered under the name
     * bound later. Throws a plain Exception when the credentials return no session array.
     */
    public static SignedData buildRSASignedDataForHSM(HSMCredentials creds) throws Exception {
        CertJ ctx = new CertJ();
        ctx.setDevice("PKCS11/Java");
        JSAFE_Session[] jsafe_sessions = creds.getSession();
        DatabaseService dbs = null;
        if(jsafe_sessions == null) {
            throw new Exception("There are no available JSAFE Sessions");
        } else {
            // Only the first session's spec feeds the database provider; all sessions still go to
            // the context.
            JSAFE_PKCS11SessionSpec spec = (JSAFE_PKCS11SessionSpec)jsafe_sessions[0].getSessionSpec();
            ctx.setPKCS11Sessions(jsafe_sessions);

            // The provider has to be registered before bindService can find it by name.
            Provider newProvider = createHSMDatabaseProvider(creds, spec);
            ctx.registerService(newProvider);

            Certificate[] chain;
            // Without a chain, the path holds only the signer certificate.
            if(creds.getRSAX509CertChain() == null) {
                chain = new Certificate[]{creds.getRSAX509Cert()};
            } else {
                chain = creds.getRSAX509CertChain();
            }

            // This name matches the one given to the custom provider and to PKCS11DB.
            dbs = (DatabaseService)ctx.bindService(1, "PKCS 11 Database");
            CertPathCtx cpc = new CertPathCtx(4, chain, null, new Date(), dbs);
            SignedData sd = (SignedData)ContentInfo.getInstance(2, ctx, cpc);
            return sd;
        }
    }

    /**
     * Uses the custom provider when the credentials ask for it. Otherwise it constructs PKCS11DB
     * by reflection from the name and session spec, and falls back to a MemoryDB on any Throwable,
     * including a missing class or a constructor error.
     */
    private static Provider createHSMDatabaseProvider(HSMCredentials creds, JSAFE_PKCS11SessionSpec spec) throws InvalidParameterException {
        Provider newProvider = null;
        if(creds.getCustomDBPref()) {
            newProvider = new RSAHSMCustomDBProvider("PKCS 11 Database");
            ((RSAHSMCustomDBProvider)newProvider).setCredentials(creds);
        } else {
            try {
                Class ctor = Class.forName("com.peldevo.shaded.com.rsa.certj.provider.db.pkcs11.PKCS11DB");
                Constructor c = ctor.getConstructor(new Class[]{String.class, JSAFE_PKCS11SessionSpec.class});
                newProvider = (Provider)c.newInstance(new Object[]{"PKCS 11 Database", spec});
            } catch (Throwable e) {
                // Fall back to an in-memory database when the PKCS#11 database is unavailable
                newProvider = new MemoryDB("memory Database");
            }
        }

        return newProvider;
    }

    /**
     * Returns an estimated byte count for the PKCS#7 packet by adding DER lengths to a base of
     * 1024. With createDummyDigest true, the digest length is left out and the timestamp is sized
     * from a zero-filled token, so no token is requested from the provider. Certificate and ASN.1
     * failures are rethrown as PDFSignatureException.
     */
    public static int estimatePacketSizeUsingRSA(RSACredentials creds, CryptoContext cCtx, AbstractDigester digester, boolean createDummyDigest) throws PDFSignatureException {
        int estSize = 1024;

        try {
            X509Certificate signingCert = creds.getRSAX509Cert();
            Certificate[] certList = creds.getRSAX509CertChain();
            // The key size is the byte length of the first key-data component times 8; for
            // example, 256 bytes gives 2048.
            int keySizeBits = getKeySizeInBits(signingCert.getSubjectPublicKey("Java"));
            int rawlen = keySizeBits;
            // The octet string holds keySizeBits zero bytes. A 2048-bit key therefore adds the DER
            // encoding of a 2048-byte string, with its tag and length bytes included.
            ASN1Container asn1Container = new OctetStringContainer(0, true, 0, new byte[keySizeBits], 0, rawlen);
            byte[] encryptedDigest = ASN1.derEncode(new ASN1Container[]{asn1Container});
            estSize += encryptedDigest.length;
            if(!createDummyDigest) {
                estSize += digester.getSize();
            }

            // A null chain adds nothing here, and every chain entry is cast to X509Certificate
            // before its length is read.
            estSize += signingCert.getIssuerAndSerialNumber().length;
            if(certList != null) {
                for(int i = 0; i < certList.length; ++i) {
                    estSize += ((X509Certificate)certList[i]).getDERLen(0);
                }
            }

            RevocationInfoProvider revProvider = cCtx.getRevocationInfoProvider();
            X501Attributes attrs;
            // Revocation data is counted only when a provider is set and it yields attributes.
            if(revProvider != null) {
                attrs = RSARevInfoUtil.createAdobeRevocationInfo(revProvider);
                if(attrs != null) {
                    estSize += attrs.getDERLen(0);
                }
            }

            TimeStampProvider tsProvider = cCtx.getTimeStampProvider();
            if(tsProvider != null) {
                // The digest passed is a zero array of the digester's size. The true flag makes
                // createTSAttribute build a zero-filled token of the provider's declared size
                // instead of requesting one, and that call throws when the size is zero.
                attrs = RSATimeStampingUtil.createTSAttribute(new byte[digester.getSize()], tsProvider, true);
                estSize += attrs.getDERLen(0);
            }

            return estSize;
        } catch (CertificateException e) {
            throw new PDFSignatureException("Unable to estimate PKCS7 packet size", e);
        } catch (ASN_Exception e) {
            throw new PDFSignatureException("Unable to estimate PKCS7 packet size", e);
        }
    }

    /**
     * Reads only the first component of the key data, so the result is always a multiple of 8.
     */
    private static int getKeySizeInBits(JSAFE_PublicKey pubKey) {
        return pubKey.getKeyData()[0].length * 8;
    }

    /**
     * Starts from the plain estimate with createDummyDigest true, so the digest size is not added
     * and the timestamp is sized from a zero-filled token. It then adds the signing-certificate
     * attribute and, if the options enable it, the signature-policy attribute; either is skipped
     * when its builder returns null.
     */
    public static int estimatePacketSizeUsingRSAForCADES(RSACredentials creds, CryptoContext cCtx, AbstractDigester digester, SignatureOptionsCADES sigOptions) throws PDFSignatureException {
        int estSize = estimatePacketSizeUsingRSA(creds, cCtx, digester, true);
        X501Attribute sca = RSAPKCS7SignedDataBuilder.createSigningCertificateAttribute(sigOptions.getCertificateHashAlgorithmName(), creds.getRSAX509Cert(), sigOptions.isPolicyInformationInSigningCertificateAttributeEnabled());
        if(sca != null) {
            estSize += sca.getDERLen(0);
        }

        if(sigOptions.isSignaturePolicyIdentifierAttributeEnabled()) {
            X501Attribute spia = RSAPKCS7SignedDataBuilder.createSignaturePolicyAttribute(sigOptions.getPolicyHashAlgorithmName(), creds.getRSAX509Cert(), sigOptions.getPolicyID());
            if(spia != null) {
                estSize += spia.getDERLen(0);
            }
        }

        return estSize;
    }

    /**
     * Appends to the existing authenticated attributes, or to a new set when there are none, and
     * stores the set back on the signer. Repeated calls therefore build up several attributes.
     */
    static void addAuthenticatedAttribute(SignerInfo signerInfo, X501Attribute attribute) throws PKCS7Exception {
        X501Attributes attrs = signerInfo.getAuthenticatedAttrs();
        if(attrs == null) {
            attrs = new X501Attributes();
        }

        attrs.addAttribute(attribute);
        signerInfo.setAuthenticatedAttrs(attrs);
    }

    /**
     * Returns null when the signer has no authenticated attributes or none of the requested type;
     * otherwise returns the content-type value.
     */
    static byte[] getContentTypeValue(SignerInfo signerInfo) throws PKCS7Exception {
        X501Attributes attrs = signerInfo.getAuthenticatedAttrs();
        if(attrs == null) {
            return null;
        } else {
            ContentType contentTypeAttr = (ContentType)attrs.getAttributeByType(14);
            return contentTypeAttr == null ? null : contentTypeAttr.getContentType();
        }
    }

    /**
     * Returns null when the credentials have no chain. Otherwise returns one DER array per
     * certificate, in chain order, each sized with getDERLen before it is filled.
     */
    public static byte[][] buildDERCertChainFromRSA(RSACredentials creds) throws PDFInvalidParameterException {
        try {
            byte[][] derEncodedCerts = null;
            Certificate[] certs = creds.getRSAX509CertChain();
            if(certs != null) {
                derEncodedCerts = new byte[certs.length][];

                for(int i = 0; i < certs.length; ++i) {
                    byte[] encoding = new byte[((X509Certificate)certs[i]).getDERLen(0)];
                    ((X509Certificate)certs[i]).getDEREncoding(encoding, 0, 0);
                    derEncodedCerts[i] = encoding;
                }
            }

            return derEncodedCerts;
        } catch (CertificateException e) {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
     * Sizes the buffer with getDERLen, then has the certificate write its DER encoding into it
     * from offset 0.
     */
    public static byte[] createDERCertFromRSA(RSACredentials creds) throws PDFInvalidParameterException {
        X509Certificate cert = creds.getRSAX509Cert();

        try {
            byte[] encCert = new byte[cert.getDERLen(0)];
            cert.getDEREncoding(encCert, 0, 0);
            return encCert;
        } catch (CertificateException e) {
            throw new PDFInvalidParameterException("Cannot get encoded certificate", e);
        }
    }

    /**
     * Reads the algorithm name of the subject public key in its Java form; a certificate failure
     * is rethrown as PDFInvalidParameterException.
     */
    public static String getKeyAlgorithm(X509Certificate rsaCertificate) throws PDFInvalidParameterException {
        try {
            return rsaCertificate.getSubjectPublicKey("Java").getAlgorithm();
        } catch (CertificateException e) {
            throw new PDFInvalidParameterException("Cannot obtain key algorithm from the RSA X509 Certificate", e);
        }
    }
}
