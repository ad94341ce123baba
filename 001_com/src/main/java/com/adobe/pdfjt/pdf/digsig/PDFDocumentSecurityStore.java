package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStreamList;

/**
 * The <code>PDFDocumentSecurityStore</code> class contains the arrays of
 * stream objects that contain the raw data of cert, OCSP Response, and CRL. It
 * also includes the <code>VRI</code> map which holds the validation related
 * information associated with the document's signatures.
 * 
 */
public class PDFDocumentSecurityStore extends PDFCosDictionary
{
	/**
	 * Keys of the DSS dictionary. k_DSS is the Type value written by newInstance.
	 */
	public static final ASName k_Certs = ASName.create("Certs");

	public static final ASName k_CRLs = ASName.create("CRLs");

	public static final ASName k_OCSPs = ASName.create("OCSPs");

	public static final ASName k_VRI = ASName.create("VRI");

	public static final ASName k_DSS = ASName.create("DSS");

	/**
	 * Protected Constructor.
	 * 
	 * @param fileObject
	 *            - A pointer to the SecurityStore CosObject.
	 * @throws PDFInvalidDocumentException
	 */
	protected PDFDocumentSecurityStore(CosObject fileObject)
			throws PDFInvalidDocumentException
	{
		// Protected; instances normally come from getInstance or newInstance.
		super(fileObject);
	}

	/**
	 * Get a PDFDocumentSecurityStore instance for input CosObject.
	 * 
	 * @param fileObject
	 *            - A pointer to the SecurityStore CosObject.
	 * @return A PDFDocumentSecurityStore instance.
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public static PDFDocumentSecurityStore getInstance(CosObject fileObject)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Returns null when checkNullCosObject yields null, so a document without a DSS gives null
		// here.
		if (checkNullCosObject(fileObject) == null)
		{
			return null;
		}

		// A wrapper found by getCachedInstance is reused; otherwise one is built on fileObject.
		PDFDocumentSecurityStore securityStore = getCachedInstance(
				fileObject, PDFDocumentSecurityStore.class);
		if (securityStore == null)
		{
			securityStore = new PDFDocumentSecurityStore(fileObject);
		}

		return securityStore;
	}

	public static PDFDocumentSecurityStore newInstance(PDFDocument pdfDoc)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// The new dictionary has only Type DSS. Certs, CRLs, OCSPs and VRI stay absent until set.
		CosDictionary pdfDictionaryObject = PDFCosObject
				.newCosDictionary(pdfDoc);
		PDFDocumentSecurityStore dss = new PDFDocumentSecurityStore(
				pdfDictionaryObject);
		dss.setDictionaryNameValue(ASName.k_Type, k_DSS);
		return dss;
	}

	/**
	 * Gets type name.
	 * 
	 * @return The type name. Must be <code>DSS</code>.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public ASName getType() throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Returns whatever is stored. Only newInstance guarantees the value DSS.
		return getDictionaryNameValue(ASName.k_Type);
	}

	/**
	 * Gets PDFVRI instance for VRI Map.
	 * 
	 * @return A VRIMap instance.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public PDFVRIMap getPDFVRIMap() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// VRI is read as a dictionary entry and wrapped as a PDFVRIMap.
		return PDFVRIMap.getInstance(getDictionaryDictionaryValue(k_VRI));
	}

	/**
	 * Set PDFVRI instance for VRI Map.
	 * 
	 * @param vriMap
	 *            - A PDFVRIMap instance.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setPDFVRIMap(PDFVRIMap vriMap)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Unlike the stream list setters, there is no null branch here; vriMap goes straight to
		// setDictionaryValue.
		setDictionaryValue(k_VRI, vriMap);
	}

	/**
	 * Get Certs StreamList.
	 * 
	 * @return PDF Streams for Certs
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public PDFStreamList getCerts() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		return PDFStreamList.getInstance(getDictionaryArrayValue(k_Certs));
	}

	/**
	 * Set Certs StreamList.
	 * 
	 * @param streamObjs
	 *            - PDF Streams for Certs. If null, removes the entry.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setCerts(PDFStreamList streamObjs)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Null removes Certs. There is no size check, so an empty list is stored as given.
		if (streamObjs == null)
		{
			removeValue(k_Certs);
		}
		else
		{
			setDictionaryArrayValue(k_Certs, streamObjs.getCosArray());
		}
	}

	/**
	 * Get OCSPs StreamList.
	 * 
	 * @return OCSPs Streams for OCSPs.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public PDFStreamList getOCSPs() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		return PDFStreamList.getInstance(getDictionaryArrayValue(k_OCSPs));
	}

	/**
	 * Set OCSPs StreamList.
	 * 
	 * @param streamObjs
	 *            - OCSPs Streams for OCSPs. If null, removes the entry.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setOCSPs(PDFStreamList streamObjs)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Null removes OCSPs. There is no size check, so an empty list is stored as given.
		if (streamObjs == null)
		{
			removeValue(k_OCSPs);
		}
		else
		{
			setDictionaryArrayValue(k_OCSPs, streamObjs.getCosArray());
		}
	}

	/**
	 * Get CRLs StreamList.
	 * 
	 * @return CRLs Streams for CRLs.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public PDFStreamList getCRLs() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		return PDFStreamList.getInstance(getDictionaryArrayValue(k_CRLs));
	}

	/**
	 * Set CRLs StreamList.
	 * 
	 * @param streamObjs
	 *            - CRLs Streams for CRLs. If null, removes the entry.
	 * @throws PDFInvalidDocumentException
	 *             If the PDF document type is incorrect.
	 * @throws PDFIOException
	 *             If an I/O exception has occurred.
	 * @throws PDFSecurityException
	 *             If a security exception has occurred.
	 */
	public void setCRLs(PDFStreamList streamObjs)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Null removes CRLs. There is no size check, so an empty list is stored as given.
		if (streamObjs == null)
		{
			removeValue(k_CRLs);
		}
		else
		{
			setDictionaryArrayValue(k_CRLs, streamObjs.getCosArray());
		}
	}
	
	
}
