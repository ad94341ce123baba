/*
 * Holds one shared Bouncy Castle provider, which RSAVerifyUtils passes to its Signature and
 * MessageDigest lookups, along with helpers for timestamp tokens and CMS attributes.
 * validateTimeStamp registers that provider, builds a certificate store from the token's own
 * certificates and CRLs, then tries candidate certificates until one validates the token. The
 * attribute helpers return the first value of an attribute's SET, either as an object or as
 * encoded bytes.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder;
import org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import org.bouncycastle.cert.selector.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.bc.BcRSASignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;

class SignatureSupport
{
	final static Provider provider = new BouncyCastleProvider();

	static boolean validateTimeStamp(final TimeStampToken tsToken) throws NoSuchAlgorithmException,
			NoSuchProviderException, CMSException,
			CertStoreException, GeneralSecurityException, IOException
	{
		// Security.addProvider does nothing when a provider of the same name is already installed,
		// so repeated calls add no duplicates.
		Security.addProvider(provider);

		Collection<?> certColl;
		final SignerId sit = tsToken.getSID();
		final X509CertSelector signerConstraints = new JcaX509CertSelectorConverter().getCertSelector(new X509CertificateHolderSelector(sit.getIssuer(), sit.getSerialNumber()));
		final JcaCertStoreBuilder builder = new JcaCertStoreBuilder();
		builder.addCertificates(tsToken.getCertificates());
		builder.addCRLs(tsToken.getCRLs());

		final CertStore certStore = builder.build();
		certColl = certStore.getCertificates(signerConstraints);

		// A null selector makes CertStore return every certificate, so all embedded certificates
		// become candidates.
		if (certColl == null)
		{
			certColl = certStore.getCertificates(null);
		}

		final Iterator<?> certIt = certColl.iterator();

		BcRSASignerInfoVerifierBuilder bcdv = new BcRSASignerInfoVerifierBuilder(new DefaultCMSSignatureAlgorithmNameGenerator(),
				new DefaultSignatureAlgorithmIdentifierFinder(),
				new DefaultDigestAlgorithmIdentifierFinder(),
				new BcDigestCalculatorProvider());

		// Build and validation failures for one certificate are swallowed and the next is tried;
		// false means none validated. Encoding errors propagate to the caller.
		while (certIt.hasNext())
		{
			final X509Certificate cert = (X509Certificate) certIt.next();
			try
			{
				tsToken.validate(bcdv.build(new X509CertificateHolder(cert.getEncoded())));
				return true;
			}
			catch (OperatorCreationException e)
			{} catch (TSPValidationException e)
			{} catch (TSPException e)
			{}
		}

		return false;
	}

	static ASN1Encodable getFirstAttrValue(Attribute attr) {
		final ASN1Set attrValues = attr.getAttrValues(); 
		if (attrValues != null) {
			return attrValues.getObjectAt(0);
		}
		return null;
	}
	
	/**
	 * Returns null when the attribute has no value set or encoding fails; the failure is only
	 * printed, not rethrown.
	 */
	static byte[] getFirstAttrBytes(Attribute attr) {
		byte[] bytes = null;
		ASN1Encodable enc = getFirstAttrValue(attr);
		if (enc != null) {
			ASN1Object encObject = (ASN1Object) enc;
			if (encObject != null) {
				try {
					bytes = encObject.getEncoded();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		return bytes;
	}
}
