/*
 * Verifies a CMS signed-data blob against the document bytes it signs, and extracts the value
 * bytes of a single BER OCTET STRING. verify hands the whole array to verifyCms, which parses it
 * with Bouncy Castle and reconciles the caller's stream with any embedded content. It then finds
 * each signer's certificate among the blob's own certificates and calls verifySigner until one
 * signer passes. verifySigner checks the signed attributes, verifies through JCA with
 * SignatureSupport.provider, retries with a second digest name, and for RSA keys inspects the
 * recovered PKCS#1 block. The stream is consumed; retries rewind it only when markSupported is
 * true.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDList;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.asn1.SetContainer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder;
import org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import org.bouncycastle.cert.selector.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public final class RSAVerifyUtils
{
	/**
	 * Returns false rather than throwing when the signature does not match; parse and crypto
	 * errors become PDFSignatureException, and a null array fails at contents.length.
	 */
	public static boolean verify(final byte[] contents,
			final InputStream origIS)
			throws PDFSignatureException
	{
		return verifyCms(contents, 0, contents.length, origIS);
	}

	/**
	 * Decodes from offset 0 as a single BER OCTET STRING and returns a copy of its value, so 04 03
	 * AA BB CC yields AA BB CC. A missing value raises PDFInvalidDocumentException; a decode error
	 * raises PDFUnableToCompleteOperationException.
	 */
	public static byte[] getSignatureBytes(final byte[] contents)
			throws PDFInvalidDocumentException,
			PDFUnableToCompleteOperationException
	{

		try
		{

			final OctetStringContainer signedData = new OctetStringContainer(0);
			final ASN1Container[] root = { signedData };
			ASN1.berDecode(contents, 0, root);

			if (!signedData.dataPresent) { throw new PDFInvalidDocumentException(
					"Signature did not contain valid a PKCS#1 packet."); }

			// The container points into a larger buffer, so only dataLen bytes starting at
			// dataOffset are copied out.
			final byte[] signedBytes = new byte[signedData.dataLen];
			System.arraycopy(signedData.data, signedData.dataOffset, signedBytes, 0,
					signedData.dataLen);

			return signedBytes;
		}
		catch (final ASN_Exception ase)
		{
			throw new PDFUnableToCompleteOperationException(
					"Could not decode the pkcs#1 object.", ase);
		}
	}

	private static boolean verifyCms(final byte[] signedCms, final int off,
			final int len, InputStream origIS)
			throws PDFSignatureException
	{
		boolean result = false;

		InputStream in = null;
		try
		{
			in = new ByteArrayInputStream(signedCms, 0, signedCms.length);
			// With detached signatures getSignedContent is null, so origIS is used unchanged as
			// the signed data.
			final CMSSignedData s = new CMSSignedData(in);

			byte[] signedContent = null;
			if (s.getSignedContent() != null)
			{
				signedContent = (byte[]) s.getSignedContent().getContent();
			}

			// compare the supplied stream with the embedded signed content
			boolean mMatch = true;
			if (signedContent != null)
			{
				if (origIS != null)
				{
					final byte[] buf = new byte[1024];
					int bufLen = 0;
					int totalLen = 0;
					// Compares only as many bytes as the embedded content holds, so longer input
					// is caught by the length check after the loop. With 5 embedded bytes and 7
					// streamed bytes whose first 5 match, totalLen ends at 7 and the match is
					// rejected.
					while (((bufLen = origIS.read(buf)) != -1))
					{
						for (int i = 0; (i < bufLen)
								&& (i < (signedContent.length - totalLen)); i++)
						{
							if (buf[i] != signedContent[totalLen + i])
							{
								mMatch = false;
								break;
							}
						}
						if (!mMatch) break;
						totalLen += bufLen;
					}
					if (mMatch && (totalLen == signedContent.length))
					{
						mMatch = true;
					}
					else
					{
						mMatch = false;
					}
					// The comparison has consumed the stream and verifySigner reads it again, so
					// matching embedded content is read instead; otherwise the stream is rewound
					// when it allows it.
					if (mMatch) origIS = new ByteArrayInputStream(signedContent);
					else if (origIS.markSupported()) origIS.reset();
				}
				else
				{
					// Instantiate with supplied contents if no stream is
					// provided
					origIS = new ByteArrayInputStream(signedContent);
				}
			}

			// Only certificates and CRLs carried inside the blob are searched, so a signer whose
			// certificate is not embedded cannot be verified here.
			final JcaCertStoreBuilder builder = new JcaCertStoreBuilder();
			builder.addCertificates(s.getCertificates());
			builder.addCRLs(s.getCRLs());

			final CertStore certStore = builder.build();
			final SignerInformationStore signers = s.getSignerInfos();
			final Collection<SignerInformation> c = signers.getSigners();
			final Iterator<SignerInformation> it = c.iterator();

			while (it.hasNext())
			{
				final SignerInformation signer = it.next();
				final SignerId sid = signer.getSID();
				final JcaX509CertSelectorConverter converter = new JcaX509CertSelectorConverter();
				// Selects the certificate by the issuer and serial number recorded in the
				// SignerId.
				final Collection<? extends Certificate> certCollection = certStore
						.getCertificates(converter
								.getCertSelector(new X509CertificateHolderSelector(sid.getIssuer(),
										sid.getSerialNumber())));
				// A signer without a matching certificate is skipped; if no signer passes, result
				// stays false.
				if (certCollection.isEmpty()) continue;
				final X509Certificate cert = (X509Certificate) certCollection
						.iterator().next();

				result = verifySigner(signer, origIS, s, cert.getPublicKey());
				if (result)
				{
					break;
				}
			}

			// Overrides a passing signer check when the blob is longer than its own DER encoding
			// and the extra bytes are not all zero. With an encoding of 1000 bytes, a 1200-byte
			// array of trailing zeros is accepted, while a non-zero byte at index 1100 makes the
			// result false.
			final int cmsLeng = s.getEncoded().length;
			if (cmsLeng > signedCms.length) result = false;
			else if (hasTrailingData(signedCms, cmsLeng)) result = false;
		}
		catch (final ASN_Exception ase)
		{
			throw new PDFSignatureException(
					"Error verifying the signature Bytes.", ase);
		}
		catch (final GeneralSecurityException gse)
		{
			throw new PDFSignatureException(
					"Error verifying the signature Bytes.", gse);
		}
		catch (final GSSException gsse)
		{
			throw new PDFSignatureException(
					"Error verifying the signature Bytes.", gsse);
		}
		catch (final CMSException cmse)
		{
			throw new PDFSignatureException(
					"Error verifying the signature Bytes.", cmse);
		}
		catch (final IOException ioe)
		{
			throw new PDFSignatureException(
					"Error verifying the signature Bytes.", ioe);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (final IOException e)
				{}
			}
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private static boolean verifySigner(final SignerInformation s,
			final InputStream origIS, final CMSSignedData data,
			final PublicKey pubKey) throws ASN_Exception,
			GeneralSecurityException, IOException, GSSException
	{
		Signature sig = null;
		byte[] msgDigest = null;
		Map<String, byte[]> amap = null;

		// form algo name
		final byte[] digestBytes = getOidBytes(s.getDigestAlgOID());
		// Two OIDList translation tables are tried in turn for the digest OID, and only the part
		// before the first '/' is kept as the JCA digest name.
		String className = OIDList.getTrans(digestBytes, 0, digestBytes.length, 11);
		if (className == null)
		{
			className = OIDList.getTrans(digestBytes, 0, digestBytes.length, 1);
		}
		String mdStr = null;
		if (className != null)
		{
			String[] tokens = className.split("/");
			mdStr = tokens[0];
		}
		// An untranslatable digest OID gives false instead of an exception.
		if (mdStr == null) { return false; }

		final byte[] encryptBytes = getOidBytes(s.getEncryptionAlgOID());
		String encryptString = OIDList.getTrans(encryptBytes, 0,
				encryptBytes.length, 1);

		amap = getSignedAttributeMap(s.getSignedAttributes());

		// The JCA name is built from the digest name and the key algorithm, for example
		// SHA256withRSA or, after the EC mapping, SHA256withECDSA.
		String keyAlgo = pubKey.getAlgorithm();
		// EC keys are verified with the ECDSA signature algorithm
		if (keyAlgo.equalsIgnoreCase("EC"))
			keyAlgo = "ECDSA";

		sig = Signature.getInstance(mdStr + "with" + keyAlgo,
				SignatureSupport.provider);
		sig.initVerify(pubKey);

		final byte[] buf = new byte[32 * 1024];
		int bufLen = 0;
		// Without signed attributes the signature covers the content bytes directly, so the stream
		// is fed straight into the Signature.
		if (amap == null)
		{
			while ((bufLen = origIS.read(buf)) != -1)
			{
				sig.update(buf, 0, bufLen);
			}
		}
		else
		{
			// With signed attributes the content is digested separately. The digest must equal the
			// messageDigest attribute and the contentType attribute must equal the CMS content
			// type. The signature itself then covers the encoded attribute set.
			MessageDigest md = MessageDigest.getInstance(mdStr,
					SignatureSupport.provider);
			while ((bufLen = origIS.read(buf)) != -1)
			{
				md.update(buf, 0, bufLen);
			}
			msgDigest = md.digest();

			byte[] byValue = amap.get(CMSAttributes.messageDigest.getId());
			OctetStringContainer messageDigest = new OctetStringContainer(0);
			// Attribute values were stored as their encoded SET, so the decoder template opens
			// that SET before reading the OCTET STRING inside.
			ASN1Container[] md1 = {
					new SetContainer(0),
					messageDigest,
					new EndContainer() };
			ASN1.berDecode(byValue, 0, md1);

			byte[] RSAEncryptedMsgDigest = new byte[messageDigest.dataLen];
			System.arraycopy(messageDigest.data, messageDigest.dataOffset,
					RSAEncryptedMsgDigest, 0, messageDigest.dataLen);
			if (!Arrays.equals(msgDigest, RSAEncryptedMsgDigest))
				return false;

			byValue = amap.get(CMSAttributes.contentType.getId());
			// The Oid byte constructor expects a DER-encoded identifier, so the full encoding
			// captured here is passed to it unchanged.
			EncodedContainer oidContainer = new EncodedContainer(1536);
			ASN1Container[] oidASN = {
					new SetContainer(0),
					oidContainer,
					new EndContainer()
			};
			ASN1.berDecode(byValue, 0, oidASN);

			byte[] oidBytes = new byte[oidContainer.dataLen];
			System.arraycopy(oidContainer.data, oidContainer.dataOffset,
					oidBytes, 0, oidBytes.length);
			Oid oidValue = new Oid(oidBytes);
			// Compared in dotted-decimal form, ignoring case.
			if (!oidValue.toString().equalsIgnoreCase(
					data.getSignedContentTypeOID())) return false;
			sig.update(s.getEncodedSignedAttributes());
		}

		byte[] signature = s.getSignature();

		// first attempt full verification
		boolean verified = sig.verify(s.getSignature());

		// On failure, the digest named in the encryption-algorithm OID's translation is tried if
		// it differs from mdStr. Without attributes this needs the stream rewound, and an
		// unmarkable stream returns false. With attributes only the attribute encoding is
		// re-signed.
		if (!verified && (encryptString != null))
		{
			Map<String, String> m = parseAlgorithmName(encryptString);

			if (!mdStr.equalsIgnoreCase(m.get("digest")))
			{
				// use RSA encrypt string & verify with digest string

				sig = Signature.getInstance(m.get("digest") + "with"
						+ pubKey.getAlgorithm(), SignatureSupport.provider);
				sig.initVerify(pubKey);

				if (amap == null)
				{
					if (origIS.markSupported())
					{
						origIS.reset();
					}
					else
						return false;
					while ((bufLen = origIS.read(buf)) != -1)
					{
						sig.update(buf, 0, bufLen);
					}
				}
				else
				{
					sig.update(s.getEncodedSignedAttributes());
				}

				verified = sig.verify(signature);
			}
		}

		// The extra PKCS#1 block check runs only after the Signature API has already accepted the
		// signature.
		if (verified)
			verified = verifyRsaSignature(pubKey, signature);

		return verified;
	}

	/**
	 * Returns the content bytes of the DER OID without tag and length, for example 1.2.840.113549
	 * gives 2A 86 48 86 F7 0D. Returns null when the dotted string cannot be parsed or decoded.
	 */
	private static byte[] getOidBytes(final String oid)
	{
		OIDContainer oidObj = null;
		byte[] oidBytes = null;
		try
		{
			final Oid obj = new Oid(oid);
			if (obj == null) return null;

			oidObj = new OIDContainer(0);
			final ASN1Container[] root = { oidObj };
			ASN1.berDecode(obj.getDER(), 0, root);

			oidBytes = new byte[oidObj.dataLen];
			System.arraycopy(oidObj.data, oidObj.dataOffset, oidBytes, 0,
					oidObj.dataLen);

		}
		catch (final GSSException e)
		{
			oidBytes = null;
		}
		catch (final ASN_Exception e)
		{
			oidBytes = null;
		}
		return oidBytes;
	}

	/**
	 * Maps each attribute type's dotted OID to the encoding of its value SET, and returns null
	 * when there is no table. verifySigner treats null as unsigned content.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, byte[]> getSignedAttributeMap(
			final AttributeTable signedAttribute)
	{
		if (signedAttribute == null) return null;

		final Hashtable<ASN1ObjectIdentifier, Vector<?>> map = signedAttribute
				.toHashtable();
		if (map == null) return null;

		final Map<String, byte[]> amap = new HashMap<String, byte[]>();
		final Enumeration<?> keys = map.keys();
		while (keys.hasMoreElements())
		{
			final ASN1ObjectIdentifier tT = (ASN1ObjectIdentifier) keys
					.nextElement();
			try
			{
				final Object t = map.get(tT);
				// When a type maps to a Vector, only its first Attribute is kept; entries that
				// fail to encode are dropped silently.
				if (t instanceof org.bouncycastle.asn1.cms.Attribute)
				{
					final Attribute aT = (Attribute) t;
					final byte[] byValue = aT.getAttrValues().toASN1Primitive().getEncoded();
					amap.put(tT.getId(), byValue);
				}
				else if (t instanceof Vector)
				{
					final Vector<?> aV = (Vector<?>) t;
					if (aV.size() > 0 && aV.get(0) instanceof org.bouncycastle.asn1.cms.Attribute)
					{
						final Attribute aT = (Attribute) aV.get(0);
						final byte[] byValue = aT.getAttrValues().toASN1Primitive().getEncoded();
						amap.put(tT.getId(), byValue);
					}
				}
			}
			catch (final IOException e)
			{}
		}
		return amap;
	}

	/**
	 * For RSA keys, recovers the PKCS#1 block with the public key and decodes it as SEQUENCE {
	 * algorithm, OCTET STRING digest }. Any exception yields false. Keys of other algorithms pass
	 * unchecked.
	 */
	private static boolean verifyRsaSignature(final PublicKey key,
			final byte[] signature)
	{
		if (key.getAlgorithm().equalsIgnoreCase("RSA"))
		{
			try
			{
				final AsymmetricBlockCipher e1 = new PKCS1Encoding(new RSABlindedEngine());
				e1.init(false, new RSAKeyParameters(false, ((RSAPublicKey) key).getModulus(), ((RSAPublicKey) key).getPublicExponent()));

				final byte[] decoded = e1.processBlock(signature, 0, signature.length);

				final ASN1Container[] root = {
						new SequenceContainer(0),
						new EncodedContainer(12288),
						new OctetStringContainer(0),
						new EndContainer() };
				final OctetStringContainer octetContainer = (OctetStringContainer) root[2];

				ASN1.berDecode(decoded, 0, root);

				/*
				 * Only zero padding may follow the digest.
				 */
				int index = octetContainer.dataOffset + octetContainer.dataLen;
				while (index < decoded.length)
				{
					if (decoded[index++] != 0) { return false; }
				}

				return true;
			}
			catch (final Exception e)
			{
				return false;
			}
		}

		// No other algorithms are currently being checked.
		return true;
	}

	/**
	 * Splits on '/' first, so "SHA1/RSA/PKCS1" gives digest SHA1, encrypt RSA and pad PKCS1. A
	 * "with" after position 0 then overrides digest and encrypt: "SHA256withRSA" gives SHA256 and
	 * RSA. Unrecognised forms yield an empty map.
	 */
	private static Map<String, String> parseAlgorithmName(final String algo)
	{
		final String[] t = algo.split("/");
		int wi = algo.indexOf("with");
		final Map<String, String> m = new HashMap<String, String>();
		if (t.length >= 2)
		{
			m.put("digest", t[0]);
			m.put("encrypt", t[1]);
			if (t.length >= 3)
			{
				m.put("pad", t[2]);
			}
		}
		if (wi > 0)
		{
			m.put("digest", algo.substring(0, wi));
			m.put("encrypt", algo.substring(wi + 4));
		}
		return m;
	}

	/**
	 * Checks if a byte array contains data after the expect length and whether or not
	 * that data is something other than the padding (0).
	 */
	private static boolean hasTrailingData(final byte[] orig, final int encodedLen)
	{
		boolean result = false;
		// An array no longer than the encoding has no trailing data, and trailing zero bytes are
		// tolerated.
		if (orig.length > encodedLen)
		{
			for (int i = encodedLen; i < orig.length; i++)
			{
				if (orig[i] != 0)
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
