/*
 * Verifies a detached CAdES-style CMS signature with Bouncy Castle. verify buffers the signed
 * content, pairs it with the signature bytes, and for each signer tries every embedded certificate
 * that matches the signer's issuer and serial number. A signer and certificate pair is accepted
 * only when the cryptographic check passes, the signed attributes carry the data content type, a
 * message digest and a matching signing-certificate attribute, and any signature time stamp covers
 * the signer's signature value. The first accepted pair makes verify return true.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.SignatureUtils;
import com.adobe.pdfjt.services.digsig.spi.Verifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder;
import org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import org.bouncycastle.cert.selector.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.bc.BcRSASignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;

public class CADESDetachedVerifier extends Verifier {

    /**
     * DER bytes of the PKCS#7 data content-type OID, encoded once and compared byte for byte by
     * verifyContentType; the value stays null if encoding throws.
     */
    private static byte[] dataOidDer = null;
    
    static {
        try {
	    dataOidDer = PKCSObjectIdentifiers.data.getEncoded("DER");
	}
	catch(IOException ex) {
	    // ignore
	}
    }


	@Override
	@SuppressWarnings("unchecked")
	public boolean verify(InputStream inputStream, byte[] signature)
			
			throws PDFSignatureException {

		try {

	        // The content is read fully into memory in 8192-byte chunks, because
	        // CMSProcessableByteArray needs the whole array.
	        ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
	        byte[] readBuffer = new byte[8192];
	        int bytesRead;
	        while ((bytesRead = inputStream.read(readBuffer)) != -1) {
	            contentBuffer.write(readBuffer, 0, bytesRead);
	        }
	        byte[] signedContent = contentBuffer.toByteArray(); // this will contain signed bytes

	        // The content is detached, so it is supplied separately and the signature argument
	        // holds only the CMS structure.
	        CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(signedContent), signature);

	        JcaCertStoreBuilder storeBuilder = new JcaCertStoreBuilder();

	        // Only certificates and CRLs embedded in the signature are searched; no outside store
	        // is consulted.
	        storeBuilder.addCertificates(signedData.getCertificates());
	        storeBuilder.addCRLs(signedData.getCRLs());

	        CertStore store = storeBuilder.build();
	        SignerInformationStore signerInfoStore = signedData.getSignerInfos(); 
	        for(SignerInformation signerInfo : signerInfoStore.getSigners()) {
	                SignerId sid = signerInfo.getSID();
	                // Selects the embedded certificates whose issuer and serial match the
	                // SignerId; an empty result means this signer cannot pass.
	                Collection<? extends Certificate> certCollection = store.getCertificates(new JcaX509CertSelectorConverter().getCertSelector(new X509CertificateHolderSelector(sid.getIssuer(), sid.getSerialNumber())));
	                BcRSASignerInfoVerifierBuilder signerVerifierBuilder = new BcRSASignerInfoVerifierBuilder(
	                new DefaultCMSSignatureAlgorithmNameGenerator(),
	                new DefaultSignatureAlgorithmIdentifierFinder(),
	                new DefaultDigestAlgorithmIdentifierFinder(),
	                new BcDigestCalculatorProvider());
	                for(X509Certificate cert:(Collection<X509Certificate>)certCollection) {
	                        // Each candidate certificate is re-encoded into a holder so that
	                        // Bouncy Castle can build a verifier from it.
	                        SignerInformationVerifier signerVerifier = signerVerifierBuilder.build(new X509CertificateHolder(cert.getEncoded()));
	                        // Checks run in a fixed order: the cryptographic signature, then the
	                        // signed attributes, then the time stamp. Any failure moves on to the
	                        // next certificate or signer.
	                        if(signerInfo.verify(signerVerifier)) {
	                            if (verifySignedAttributes(signerInfo, cert) == true) {
	                                if(verifyTimeStampAttribute(signerInfo)) return true;
	                            }
	                        }
	                }
	            }

	            // No signer and certificate pair passed every check.
	            return false;

	        }
	        catch (CMSException e) {
	            // fail quietly
	            return false;
	        } catch (Exception e) {

			// Every other failure, including stream errors and attribute-check exceptions, is
			// wrapped.
			throw new PDFSignatureException(
					"Error Verifying CADES Detached Signature", e);
		}

	}

    /**
     * Verify the signed attributes: content type, message digest and the
     * signing certificate attributes (v1 and v2).
     */
    private boolean verifySignedAttributes(SignerInformation signerInfo, X509Certificate cert) throws PDFSignatureException
    {
        AttributeTable attrTable = signerInfo.getSignedAttributes();

        // A signer without signed attributes is rejected, because all three attribute checks
        // depend on them.
        if (attrTable == null) return false;

        if (verifyContentType(attrTable) == false) {
            return false;
        }

        if (verifyMessageDigest(attrTable) == false) {
            return false;
        }
        if (verifySigningCertificate(attrTable, cert) == false) {
            return false;
        }

        return true;
    }

    /**
     * Verify time stamp attribute by comparing against message imprint digest of time stamp token present.
     */
    private boolean verifyTimeStampAttribute(SignerInformation signerInfo) throws PDFSignatureException
    {
        // No unsigned attributes, or no time-stamp attribute among them, counts as success, so a
        // time stamp is optional.
        AttributeTable unsignedAttrTable = signerInfo.getUnsignedAttributes();

        if (unsignedAttrTable == null) return true;

        Attribute attr = unsignedAttrTable.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        if (attr != null) {

	        // A time-stamp attribute that is present but has no value is an error, not a simple
	        // false.
	        byte[] tsattr = SignatureSupport.getFirstAttrBytes(attr);
	        if (tsattr == null )
	            throw new PDFSignatureException("Time stamp attribute is present in the signature but the value corresponding to it is not.");
	
	        try {
	
	            CMSSignedData cmsSignedData = new CMSSignedData(tsattr);
				TimeStampToken timeStampToken = new TimeStampToken(cmsSignedData);
				
				// If SignatureSupport rejects the token, verification fails before the imprint is
				// compared.
				if(!SignatureSupport.validateTimeStamp(timeStampToken)) {
					return false;
				}
				
				TimeStampTokenInfo tstInfo = timeStampToken.getTimeStampInfo();
				byte[] messageImprintDigest = tstInfo.getMessageImprintDigest();
				// The imprint algorithm OID selects the digest, which is computed over the
				// signer's raw signature value; with a SHA-256 imprint, for example, the 32-byte
				// digest must equal the 32-byte imprint.
				String digestName = SignatureUtils.getAlgorithmName(tstInfo.getMessageImprintAlgOID());
				MessageDigest digester = MessageDigest.getInstance(digestName, SignatureSupport.provider);
				digester.update(signerInfo.getSignature());
				byte[] tmpDigest = digester.digest();
				return Arrays.equals(tmpDigest, messageImprintDigest);
	        } catch (Exception e) {
	            // Parsing errors and unknown digest names end up here too.
	            throw new PDFSignatureException("Error validating time stamp token attribute", e);
	        }
		} else
			return true;
    }

    /**
     * Verify content type of the message
     */
    private boolean verifyContentType(AttributeTable attrTable)
    {
        Attribute attr = attrTable.get(CMSAttributes.contentType);
        if (attr == null) {
            return false;
        }
        // Only the first attribute value is compared, and it must equal the encoded data OID; any
        // other content type fails.
        byte[] contentType = SignatureSupport.getFirstAttrBytes(attr);
        return Arrays.equals(contentType, dataOidDer);
    }

    /**
     * Check that the signed attributes carry a message digest value
     */
    private boolean verifyMessageDigest(AttributeTable attrTable) {
        Attribute attr = attrTable.get(CMSAttributes.messageDigest);
        if (attr != null) {
            // The digest value itself is compared with the content by signerInfo.verify, which
            // runs earlier in verify; here only a non-null first value is required.
            byte[] digestStr = SignatureSupport.getFirstAttrBytes(attr);
            if (digestStr != null)
                return true;
        }

        return false;
    }

    /**
     *  Verify signing certificate attribute V2 (OID: 1.2.840.113549.1.9.16.2.47) present as a signed attribute inside a CMS against the underlying signing cert
     *  Verify signing certificate V1 (OID : 1.2.840.113549.1.9.16.2.12) 
     */
    private boolean verifySigningCertificate(AttributeTable attrTable, X509Certificate cert) throws PDFSignatureException
    {
		// Records whether either signing-certificate attribute was parsed; if both are absent the
		// result is false, so at least one is required.
		boolean attrVerified = false;
        Attribute attr = attrTable.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
        if (attr != null) {
            // The V2 attribute is checked first and a failure returns at once; when both versions
            // are present, both must pass.
            SigningCertificateV2 signingCertificateAttr = SigningCertificateV2.getInstance(SignatureSupport.getFirstAttrValue(attr));
            if (signingCertificateAttr != null) {
                attrVerified = true;
                boolean v2Success = verifySigningCertificateV2(signingCertificateAttr, cert);
                if (v2Success == false)
                    return false;
            }
        }

        //now check v1
        attr = attrTable.get(PKCSObjectIdentifiers.id_aa_signingCertificate);
        if (attr != null) {
            SigningCertificate signingCertificateAttr = SigningCertificate.getInstance(SignatureSupport.getFirstAttrValue(attr));
            if (signingCertificateAttr != null) {
                attrVerified = true;
                boolean v1Success = verifySigningCertificateV1(signingCertificateAttr, cert);
                if (v1Success == false)
                    return false;
            }
        }
        return attrVerified;
    }

    private boolean verifySigningCertificateV2(SigningCertificateV2 signingCertificateAttr, X509Certificate cert) throws PDFSignatureException
    {
        // Only the first ESSCertIDv2 is used, as it identifies the signing certificate; an empty
        // list fails.
        ESSCertIDv2[] essCertIDv2 = signingCertificateAttr.getCerts();
        if (essCertIDv2 == null || essCertIDv2.length == 0)
            return false;

        ESSCertIDv2 commonCertId = essCertIDv2[0];

	try {

	String hashAlgorithm = null;

	// When the attribute names no hash algorithm, hashAlgorithm stays null and verifyCertHash
	// falls back to SHA256.
	if(commonCertId.getHashAlgorithm() != null) {
	     hashAlgorithm = SignatureUtils.getAlgorithmName(commonCertId.getHashAlgorithm().getAlgorithm());
	}

        boolean verified = verifyCertHash(cert, commonCertId.getCertHash(), hashAlgorithm);
        if (verified != true)
            return false;

        // The issuer and serial check is skipped when the attribute carries no IssuerSerial.
        verified = verifyIssuerSerial(cert, commonCertId.getIssuerSerial());
        if (verified != true)
            return false;

        // Policies are checked only when the attribute lists some.
        PolicyInformation[] policies = signingCertificateAttr.getPolicies();
        if (policies != null) {
            verified = verifyPolicies(cert, policies);
            if (verified != true)
                return false;
        }
        return true;

	} catch (CertificateEncodingException e) {
		throw new PDFSignatureException("Error verifying Certifcate Hash Value in SigningCertificateV2 attribute", e);
    } catch (IOException e) {
		throw new PDFSignatureException("Error verifying Certifcate Hash Value in SigningCertificateV2 attribute", e);
	}
    }

    private boolean verifySigningCertificateV1(SigningCertificate signingCertificateAttr, X509Certificate cert) throws PDFSignatureException
    {
        // Same steps as the V2 check, but the V1 attribute carries no algorithm, so the
        // certificate hash is always computed with "SHA".
        ESSCertID[] essCertIDv2 = signingCertificateAttr.getCerts();
        if (essCertIDv2 == null || essCertIDv2.length == 0)
            return false;

        ESSCertID commonCertId = essCertIDv2[0];

	try {

        boolean verified = verifyCertHash(cert, commonCertId.getCertHash(), "SHA");
        if (verified != true)
            return false;

        verified = verifyIssuerSerial(cert, commonCertId.getIssuerSerial());
        if (verified != true)
            return false;

        PolicyInformation[] policies = signingCertificateAttr.getPolicies();
        if (policies != null) {
            verified = verifyPolicies(cert, policies);
            if (verified != true)
                return false;
        }
        return true;

	} catch (CertificateEncodingException e) {
		throw new PDFSignatureException("Error verifying Certifcate Hash Value in SigningCertificateV2 attribute", e);
    } catch (IOException e) {
		throw new PDFSignatureException("Error verifying Certifcate Hash Value in SigningCertificateV2 attribute", e);
	}
    }

/**
 * Digests the certificate's full DER encoding with the named algorithm from
 * SignatureSupport.provider and compares the result with the stored hash byte for byte; any lookup
 * or encoding error is wrapped.
 */
private boolean verifyCertHash(X509Certificate cert, byte[] digest, String hashName) throws PDFSignatureException{

	try {

        byte[] certEnc = cert.getEncoded();
        if(hashName == null) hashName = "SHA256";
		
		MessageDigest digester = MessageDigest.getInstance(hashName, SignatureSupport.provider);
        digester.update(certEnc);
        byte[] tmpDigest = digester.digest();
        return Arrays.equals(tmpDigest, digest);
	} catch (Exception e) {
		throw new PDFSignatureException("Error verifying cert hash value in ESSCertV2", e);
	}

}

    private boolean verifyIssuerSerial(X509Certificate cert, IssuerSerial issuerSerial) throws PDFSignatureException, CertificateEncodingException, IOException
    {
        // An absent IssuerSerial passes, but one without a serial number fails.
        if (issuerSerial == null) return true;
        if (issuerSerial.getSerial() == null) return false;
        // Serial numbers are compared as BigInteger values, so leading zero bytes do not matter.
        if (!issuerSerial.getSerial().getValue().equals(cert.getSerialNumber()))
            return false;
        
        X509CertificateHolder certHolder = new X509CertificateHolder(cert.getEncoded());   
        // The certificate's issuer is rebuilt from its RDNs and compared in string form.
        String certIssuer = new X500Name(certHolder.getIssuer().getRDNs()).toString();
        
        GeneralNames gnames = issuerSerial.getIssuer();
        if (gnames == null) return false;
        GeneralName[] names = gnames.getNames();
        // Exactly one GeneralName is accepted, and its string form must equal the certificate
        // issuer string exactly.
        if (names == null || names.length != 1) return false;
        if (! names[0].getName().toString().equals(certIssuer)) return false;
        return true;
    }

    /**
     * Returns true as soon as any policy OID in the attribute matches any policy OID in the
     * certificate. A certificate without a CertificatePolicies extension fails whenever the
     * attribute lists policies.
     */
    private boolean verifyPolicies(X509Certificate cert, PolicyInformation[] policyInformationsCMS) throws PDFSignatureException
    {
        if (policyInformationsCMS == null) return true; 

        try {
        ASN1Sequence policiesCert = getPolicySequence(cert);
        if (policiesCert == null)
            return false;
        
        for(int i = 0; i < policiesCert.size(); i++) {
            PolicyInformation policyCertInfo = PolicyInformation.getInstance(policiesCert.getObjectAt(i));
            for(int j = 0; j < policyInformationsCMS.length; j++) {
                // Policy identifiers are compared as dotted OID strings.
                if (policyInformationsCMS[j].getPolicyIdentifier().getId().equals(policyCertInfo.getPolicyIdentifier().getId()))
                    return true;
            }
        }

        return false;

        } catch (Exception e) {
		throw new PDFSignatureException("Error validating policy information in signingcertificateV2 attribute", e);
	}
    }

    /**
     * getExtensionValue returns the extension wrapped in a DER OCTET STRING, so the first read
     * yields that wrapper and the second parses its contents as the policy sequence; null means
     * the extension is absent.
     */
    private static ASN1Sequence getPolicySequence(X509Certificate certificate) throws IOException, PDFInvalidParameterException
    {

        byte[] policiesExt = certificate.getExtensionValue(X509Extensions.CertificatePolicies.getId());
        if(policiesExt == null)
            return null;

        ASN1Primitive policiesPrimitive = new ASN1InputStream(policiesExt).readObject();
        ASN1Primitive policies = new ASN1InputStream(ASN1OctetString.getInstance(policiesPrimitive).getOctets()).readObject();
        ASN1Sequence policySequence = ASN1Sequence.getInstance(policies);
        return policySequence;
    }
}
