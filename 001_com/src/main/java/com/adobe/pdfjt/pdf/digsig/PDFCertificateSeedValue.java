package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.List;

/**
 * The <code>PDFCertificateSeedValue</code> class represents the certificate
 * seed value dictionary (<code>SVCert</code>), which can be used to further
 * customize certificate selection.
 * <p>
 * <code>SV/SVCert</code> is a dictionary of suggested certificate attributes:
 * subject, subject DN, issuer, key usage and OIDs.
 * </p>
 */
public class PDFCertificateSeedValue extends PDFCosDictionary
{
	/**
	 * The PDFSeedValueFlags enum type.
	 */
	public static final int kSubject = 1;

	/**
	 * Flag values are single bits so they can be OR-ed into the Ff entry. For example, kSubject |
	 * kIssuer | kURL gives 1 + 2 + 64 = 67.
	 */
	public static final int kIssuer = 2;

	public static final int kOID = 4;

	public static final int kSubjectDN = 8;

	/**
	 * No constant in this class has the bit value 16; kKeyUsage is 32.
	 */
	public static final int kKeyUsage = 32;

	public static final int kURL = 64;

	/**
	 * Written as the Type entry by newInstance.
	 */
	public static final ASName k_SVCert = ASName.create("SVCert");

	public static final ASName k_Subject = ASName.create("Subject");

	public static final ASName k_Issuer = ASName.create("Issuer");

	public static final ASName k_OID = ASName.create("OID");

	public static final ASName k_URL = ASName.create("URL");

	/**
	 * Key of the integer read by getFlags and written by setFlags.
	 */
	public static final ASName k_Ff = ASName.create("Ff");

	public static final ASName k_SubjectDN = ASName.create("SubjectDN");

	public static final ASName k_KeyUsage = ASName.create("KeyUsage");

	/**
	 * Legal values are k_Browser and k_ASSP. getURLType reports k_Browser when no URLType entry is
	 * present.
	 */
	public static final ASName k_URLType = ASName.create("URLType");

	public static final ASName k_Browser = ASName.create("Browser");

	public static final ASName k_ASSP = ASName.create("ASSP");

	/**
	 * Private, so instances come only from getInstance or newInstance.
	 */
	private PDFCertificateSeedValue(CosObject cos)
			throws PDFInvalidDocumentException
	{
		super(cos);
	}

	public static PDFCertificateSeedValue getInstance(CosObject cos)
			throws PDFInvalidDocumentException
	{
		// Returns null when checkNullCosObject yields null, so callers must handle a missing
		// SVCert dictionary.
		if (checkNullCosObject(cos) == null)
		{
			return null;
		}
		PDFCertificateSeedValue svInstance = getCachedInstance(cos,
				PDFCertificateSeedValue.class);
		// A wrapper found by getCachedInstance is returned in preference to building a new one.
		if (svInstance == null)
		{
			svInstance = new PDFCertificateSeedValue(cos);
		}
		return svInstance;
	}

	public static PDFCertificateSeedValue newInstance(PDFDocument doc)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// The new dictionary gets only the Type entry. Until other entries are set, getFlags
		// returns 0 and getURLType returns Browser.
		CosDictionary cd = PDFCosObject.newCosDictionary(doc);
		PDFCertificateSeedValue sv = new PDFCertificateSeedValue(cd);
		sv.setDictionaryNameValue(ASName.k_Type, k_SVCert);
		return sv;
	}

	/**
	 * Gets the intended signer's subject or unqualified names, which can appear
	 * in the subject DN or alternative name extensions of the certificate. The
	 * eExchange Client must recognize this name in order to use the certificate
	 * for signing. Note that the subject property must be used to match both
	 * for the Subject and SubjectDN properties.
	 * 
	 * @return The subject information.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public byte[][] getSubjects() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		byte[][] ret = null;
		CosArray array = this.getDictionaryArrayValue(ASName.k_Subject);
		// A missing Subject entry gives null rather than an empty array.
		if (array == null)
		{
			return null;
		}

		// A stored empty array gives a zero-length result. The setters never write one, so it can
		// only come from a loaded document. Values are returned as raw string bytes, with no text
		// decoding.
		ret = new byte[array.size()][];
		for (int i = 0; i < ret.length; i++)
		{
			ASString str = array.getString(i);
			ret[i] = str.getBytes();
		}

		return ret;
	}

	/**
	 * Sets the intended signer's subject or unqualified names, which can appear
	 * in the subject DN or alternative name extensions of the certificate. The
	 * eExchange Client must recognize this name in order to use the certificate
	 * for signing. Note that the subject property must be used to match both
	 * for the Subject and SubjectDN properties.
	 * 
	 * @param subjects
	 *            An array of subject information. Null or empty entries are
	 *            skipped.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setSubjects(byte[][] subjects)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Null removes the entry; it does not store an empty array.
		if (subjects == null)
		{
			removeValue(k_Subject);
		}
		else
		{
			CosArray array = PDFCosObject.newCosArray(getPDFDocument());
			for (int i = 0; i < subjects.length; i++)
			{
				// Null and zero-length entries are dropped. The stored array may therefore be
				// shorter than the input, and its indexes need not match the input's.
				if (subjects[i] == null || subjects[i].length <= 0)
				{
					continue;
				}

				ASString str = new ASString(subjects[i]);
				array.addString(str);
			}
			// If every entry was dropped, Subject is removed rather than stored as an empty array.
			if (array.size() > 0)
			{
				setDictionaryArrayValue(k_Subject, array);
			}
			else
			{
				removeValue(k_Subject);
			}
		}
	}

	/**
	 * Gets subject distinguished names.
	 * 
	 * @return the subject distinguished names.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public PDFSubjectDNList getSubjectDN() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		return PDFSubjectDNList.getInstance(this
				.getDictionaryCosObjectValue(k_SubjectDN));
	}

	/**
	 * Sets subject distinguished names.
	 * 
	 * @param subjectDNs
	 *            the subject distinguished names.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 * @throws PDFInvalidParameterException
	 *             If a parameter is invalid.
	 */
	public void setSubjectDN(List subjectDNs)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidParameterException
	{
		// An empty resulting list clears SubjectDN instead of storing an empty array.
		PDFSubjectDNList dn = PDFSubjectDNList.newInstance(this.getPDFDocument(),
				subjectDNs);
		if (dn.size() > 0)
		{
			setDictionaryArrayValue(k_SubjectDN, dn.getCosArray());
		}
		else
		{
			removeValue(k_SubjectDN);
		}
	}

	/**
	 * Gets the key usage bits that must match those in the certificate. See
	 * Certificate Key Usage Bits for a list of possible bits.
	 * 
	 * @return The key usage bits.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public String[] getKeyUsage() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// Returns null when KeyUsage is absent. Elements are read back as text, matching the
		// addText calls in setKeyUsage.
		CosArray array = getDictionaryArrayValue(k_KeyUsage);
		if (array == null)
		{
			return null;
		}
		else
		{
			// get the key usage bits
			String[] keyUsage = new String[array.size()];
			for (int i = 0; i < keyUsage.length; i++)
			{
				keyUsage[i] = array.getString(i).asString();
			}
			return keyUsage;
		}
	}

	/**
	 * Sets the key usage bits that must match those in the certificate. See
	 * Certificate Key Usage Bits for a list of possible bits.
	 * 
	 * @param keyUsage
	 *            The key usage bits.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 * @throws PDFInvalidParameterException
	 *             If a key usage bit string has more than 9 bits.
	 */
	public void setKeyUsage(String[] keyUsage)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidParameterException
	{
		if (keyUsage == null)
		{
			removeValue(k_KeyUsage);
		}
		else
		{
			CosArray array = PDFCosObject.newCosArray(getPDFDocument());
			for (int i = 0; i < keyUsage.length; i++)
			{
				// Null and empty strings are skipped, as in the other list setters.
				if (keyUsage[i] == null || keyUsage[i].length() <= 0)
				{
					continue;
				}

				// Each entry may have at most 9 characters; for example, a 10-character string
				// throws. The new array is attached only after the loop, so a throw leaves any
				// stored KeyUsage unchanged.
				if (keyUsage[i].length() > 9)
				{
					throw new PDFInvalidParameterException(
							"The key usage bit string has more than 9 bits.");
				}

				array.addText(keyUsage[i]);
			}
			// No usable entries means removal, never an empty array.
			if (array.size() > 0)
			{
				setDictionaryArrayValue(k_KeyUsage, array);
			}
			else
			{
				removeValue(k_KeyUsage);
			}
		}
	}

	/**
	 * Gets the intended signer's issuer or unqualified names. The issuer name
	 * must be recognized by the eExchange Client in order to use the
	 * certificate for signing.
	 * 
	 * @return The issuer names.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public byte[][] getIssuers() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		byte[][] ret = null;
		CosArray array = this.getDictionaryArrayValue(k_Issuer);
		// Same contract as getSubjects: null when absent, raw bytes per entry.
		if (array == null)
		{
			return null;
		}

		ret = new byte[array.size()][];
		for (int i = 0; i < ret.length; i++)
		{
			ASString str = array.getString(i);
			ret[i] = str.getBytes();
		}

		return ret;
	}

	/**
	 * Sets the intended signer's issuer or unqualified names. The issuer name
	 * must be recognized by the eExchange Client in order to use the
	 * certificate for signing.
	 * 
	 * @param issuers
	 *            The issuer names. Null or empty entries are skipped.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setIssuers(byte[][] issuers) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		if (issuers == null)
		{
			removeValue(k_Issuer);
		}
		else
		{
			CosArray array = PDFCosObject.newCosArray(getPDFDocument());
			for (int i = 0; i < issuers.length; i++)
			{
				// Null and zero-length issuers are skipped, so the output may have fewer entries
				// than the input.
				if (issuers[i] == null || issuers[i].length <= 0)
				{
					continue;
				}

				ASString str = new ASString(issuers[i]);
				array.addString(str);
			}
			if (array.size() > 0)
			{
				setDictionaryArrayValue(k_Issuer, array);
			}
			else
			{
				removeValue(k_Issuer);
			}
		}
	}

	/**
	 * Gets the intended signer's OIDs that must appear in the certificate
	 * certificatePolicies extensions.
	 * 
	 * @return The OIDs.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public String[] getOIDs() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		CosArray array = getDictionaryArrayValue(k_OID);
		// Null when OID is absent. A stored empty array yields a zero-length result.
		if (array == null)
		{
			return null;
		}
		else
		{
			String[] ret = new String[array.size()];
			for (int i = 0; i < ret.length; i++)
			{
				ret[i] = array.getString(i).asString();
			}
			return ret;
		}
	}

	/**
	 * Sets the intended signer's OIDs that must appear in the certificate
	 * certificatePolicies extensions.
	 * 
	 * @param oids
	 *            The OIDs.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setOIDs(String[] oids) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		if (oids == null)
		{
			removeValue(k_OID);
		}
		else
		{
			CosArray array = PDFCosObject.newCosArray(getPDFDocument());
			for (int i = 0; i < oids.length; i++)
			{
				// Null and empty OIDs are skipped. No format check is made on the remaining
				// strings.
				if (oids[i] == null || oids[i].length() <= 0)
				{
					continue;
				}

				array.addText(oids[i]);
			}
			if (array.size() > 0)
			{
				setDictionaryArrayValue(k_OID, array);
			}
			else
			{
				removeValue(k_OID);
			}
		}
	}

	/**
	 * Gets the current URL to be used for validating the certificate to be used
	 * for signing, if SV/Ff specifies the URL flag.
	 * 
	 * @return The URL or null if there is no such URL.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public String getURL() throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		ASString str = getDictionaryStringValue(k_URL);
		// Null means the URL entry is absent.
		if (str != null)
		{
			return str.asString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Sets the current URL to be used for validating the certificate to be used
	 * for signing, if SV/Ff specifies the URL flag.
	 * 
	 * @param url
	 *            The URL.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setURL(String url) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// Stored without regard to the URL bit in Ff. A reader applies the URL only when that flag
		// is set.
		setDictionaryStringValue(k_URL, url);
	}

	/**
	 * Gets the current URL type. Must be one of the following values: <li>
	 * <code>ASSP</code> the viewer will append the raw ASSP BER encoding of the
	 * signature handler's signature path to the URL request (that is, the raw
	 * DER contents without the base-64 encoding used in the xrefPost action).
	 * <li><code>Browser</code> the URL will be treated as a browser script and
	 * will be opened in a new window.
	 * 
	 * @return the current URL type, <code>Browser</code> if none is set.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public ASName getURLType() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// Presence is checked first so that a missing entry yields the Browser default. The value
		// is not otherwise checked against ASSP or Browser.
		if (getCosDictionary().containsKey(k_URLType))
		{
			return getDictionaryNameValue(k_URLType);
		}
		else
		{
			return k_Browser; /* default value */
		}
	}

	/**
	 * Sets the current URL type. Must be one of the followings: <li>
	 * <code>ASSP</code> the viewer will append the raw ASSP BER encoding of the
	 * signature handler's signature path to the URL request (that is, the raw
	 * DER contents without the base-64 encoding used in the xrefPost action).
	 * <li><code>Browser</code> the URL will be treated as a browser script and
	 * will be opened in a new window.
	 * 
	 * @param urlType
	 *            The URL type.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setURLType(ASName urlType) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		setDictionaryNameValue(k_URLType, urlType);
	}

	/**
	 * Gets the flags field. Each flag is a bit with the defined meanings shown
	 * in Seed Value Flags. Some flags are relevant only if SV/Ff specifies the
	 * corresponding bit; otherwise they are not used and corresponding
	 * properties must be ignored.
	 * 
	 * @return The flags field if it has. Otherwise, 0 is returned by default.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public int getFlags() throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// A missing Ff entry reads as 0, the same as an explicit 0.
		if (getCosDictionary().containsKey(k_Ff))
		{
			return getDictionaryIntValue(k_Ff);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Sets the flags field. Each flag is a bit with the defined meanings shown
	 * in Seed Value Flags. Some flags are relevant only if SV/Ff specifies the
	 * corresponding bit; otherwise they are not used and corresponding
	 * properties must be ignored.
	 * 
	 * @param flags
	 *            The flags field. If null, removes the flags.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setFlags(Integer flags) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// Null removes Ff. An explicit 0 is stored as an entry, but getFlags cannot tell it apart
		// from absence.
		if (flags == null)
		{
			removeValue(k_Ff);
		}
		else
		{
			setDictionaryIntValue(k_Ff, flags.intValue());
		}
	}

	/**
	 * Gets the SignaturePolicyOID's string representation.
	 * 
	 * @return String representation of SignaturePolicyOID.
	 * @throws PDFInvalidDocumentException
	 *             If the PDFDocument is invalid.
	 * @throws PDFIOException
	 *             If the PDFDocument cannot conduct IO accesses.
	 * @throws PDFSecurityException
	 *             If the PDFDocument cannot conduct security accesses.
	 */
	public String getSignaturePolicyOID() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		String str = null;

		ASString oid = getDictionaryStringValue(ASName.k_SignaturePolicyOID);
		// Null when SignaturePolicyOID is absent.
		if (oid != null)
		{
			str = oid.asString();
		}

		return str;
	}

	/**
	 * Sets the SignaturePolicyOID's string representation.
	 * 
	 * @param str
	 *            the OID.
	 * @throws PDFInvalidDocumentException
	 *             If the PDFDocument is invalid.
	 * @throws PDFIOException
	 *             If the PDFDocument cannot conduct IO accesses.
	 * @throws PDFSecurityException
	 *             If the PDFDocument cannot conduct security accesses.
	 */
	public void setSignaturePolicyOID(String str)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		setDictionaryStringValue(ASName.k_SignaturePolicyOID, str);
	}

	/**
	 * Gets the SignaturePolicyHashValue's string representation.
	 * 
	 * @return String representation of SignaturePolicyHashValue if it has.
	 *         Otherwise, null is returned by default.
	 * @throws PDFInvalidDocumentException
	 *             If the PDFDocument is invalid.
	 * @throws PDFIOException
	 *             If the PDFDocument cannot conduct IO accesses.
	 * @throws PDFSecurityException
	 *             If the PDFDocument cannot conduct security accesses.
	 */
	public String getSignaturePolicyHashValue()
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		String str = null;

		ASString hash = getDictionaryStringValue(ASName.k_SignaturePolicyHashValue);
		// Null when SignaturePolicyHashValue is absent.
		if (hash != null)
		{
			str = hash.asString();
		}

		return str;
	}

	/**
	 * Sets the SignaturePolicyHashValue's string representation.
	 * 
	 * @param str
	 *            the Signature Policy Hash value.
	 * @throws PDFInvalidDocumentException
	 *             If the PDFDocument is invalid.
	 * @throws PDFIOException
	 *             If the PDFDocument cannot conduct IO accesses.
	 * @throws PDFSecurityException
	 *             If the PDFDocument cannot conduct security accesses.
	 */
	public void setSignaturePolicyHashValue(String str)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		setDictionaryStringValue(ASName.k_SignaturePolicyHashValue, str);
	}

	/**
	 * Gets the SignaturePolicyHashValue's hash algorithm type.
	 * 
	 * @return the SignaturePolicyHashValue's hash algorithm type.
	 * @throws PDFInvalidDocumentException
	 *             If the Cos Dictionary is not available.
	 * @throws PDFIOException
	 *             If the underlying RandomAccess Cos Dictionary reports an IO
	 *             error.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public ASName getSignaturePolicyHashAlgorithm()
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// No default is substituted here, unlike getURLType and getFlags.
		return getDictionaryNameValue(ASName.k_SignaturePolicyHashAlgorithm);
	}

	/**
	 * Sets the SignaturePolicyHashValue's hash algorithm type.
	 * 
	 * @param algorithm
	 *            the hash algorithm type.
	 * @throws PDFInvalidDocumentException
	 *             If the Cos Dictionary is not available.
	 * @throws PDFIOException
	 *             If the underlying RandomAccess Cos Dictionary reports an IO
	 *             error.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setSignaturePolicyHashAlgorithm(ASName algorithm)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		setDictionaryNameValue(ASName.k_SignaturePolicyHashAlgorithm,
				algorithm);
	}

	/**
	 * Gets SignaturePolicyCommitmentTypeIdentifier string representations.
	 * 
	 * @return string representations of SignaturePolicyCommitmentTypeIdentifier
	 *         identifier if it has. Otherwise, null is returned by default.
	 * @throws PDFInvalidDocumentException
	 *             If the PDFDocument is invalid.
	 * @throws PDFIOException
	 *             If the PDFDocument cannot conduct IO accesses.
	 * @throws PDFSecurityException
	 *             If the PDFDocument cannot conduct security accesses.
	 */
	public String[] getSignaturePolicyCommitmentType()
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		CosArray ca = getDictionaryArrayValue(ASName.k_SignaturePolicyCommitmentType);
		// Null when the commitment type entry is absent.
		if (ca == null)
		{
			return null;
		}
		String[] sts = new String[ca.size()];
		for (int i = 0; i < sts.length; i++)
		{
			sts[i] = ca.getString(i).asString();
		}
		return sts;
	}

	/**
	 * Sets SignaturePolicyCommitmentTypeIdentifier string representations.
	 * 
	 * @param signaturePolicyCommitmentType
	 *            , If null, removes the commitment types.
	 * @throws PDFInvalidDocumentException
	 *             If the PDFDocument is invalid.
	 * @throws PDFIOException
	 *             If the PDFDocument cannot conduct IO accesses.
	 * @throws PDFSecurityException
	 *             If the PDFDocument cannot conduct security accesses.
	 * @throws PDFInvalidParameterException
	 */
	public void setSignaturePolicyCommitmentType(
			String[] signaturePolicyCommitmentType)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidParameterException
	{
		if (signaturePolicyCommitmentType == null)
		{
			removeValue(ASName.k_SignaturePolicyCommitmentType);
		}
		else
		{
			CosArray array = PDFCosObject.newCosArray(getPDFDocument());
			for (int i = 0; i < signaturePolicyCommitmentType.length; i++)
			{
				// Null entries are skipped; empty strings are filtered by the length check below.
				if (signaturePolicyCommitmentType[i] == null)
				{
					continue;
				}

				if (signaturePolicyCommitmentType[i].length() > 0)
				{
					array.addText(signaturePolicyCommitmentType[i]);
				}
			}
			// If nothing usable remains, the entry is removed instead of being stored empty.
			if (array.size() > 0)
			{
				setDictionaryArrayValue(ASName.k_SignaturePolicyCommitmentType,
						array);
			}
			else
			{
				removeValue(ASName.k_SignaturePolicyCommitmentType);
			}
		}
	}
}
