package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * This class represents a Document Timestamp signature.
 * Certificates, references, changes and authentication properties
 * cannot be set on it.
 * 
 */
public class PDFDocumentTimeStampSignature extends PDFSignature
{

	/**
	 * Construct a Document Time Stamp Signature
	 * 
	 * @param fileObject
	 *            - A pointer to the document time stamp signature CosObject.
	 * @throws PDFInvalidDocumentException
	 */
	protected PDFDocumentTimeStampSignature(CosObject fileObject)
			throws PDFInvalidDocumentException
	{
		// Protected; instances come from getInstance or the newInstance overloads.
		super(fileObject);
	}

	/**
	 * Gets the PDFDocumentTimeStampSignature instance for the input CosObject.
	 * 
	 * @param fileObject
	 *            - A pointer to the DocumentTimeStampSignature CosObject.
	 * @return The instance of the DocumentTimeStampSignature Signature.
	 * @throws PDFInvalidDocumentException
	 */
	public static PDFDocumentTimeStampSignature getInstance(CosObject fileObject)
			throws PDFInvalidDocumentException
	{
		// Returns null when checkNullCosObject yields null.
		if (checkNullCosObject(fileObject) == null)
		{
			return null;
		}

		// A wrapper found by getCachedInstance is reused; otherwise one is built.
		PDFDocumentTimeStampSignature pdfSignature = getCachedInstance(
				fileObject, PDFDocumentTimeStampSignature.class);
		if (pdfSignature == null)
		{
			pdfSignature = new PDFDocumentTimeStampSignature(fileObject);
		}

		return pdfSignature;
	}

	/**
	 * Gets the newly created instance of PDFDocumentTimeStampSignature.
	 * This instance is created with a CosDictionary object that belongs to the
	 * specified document.
	 * 
	 * @param pdfDoc
	 *            ,the PDFDocument to which the new DocumentTimeStampSignature
	 *            instance belongs.
	 * @return the newly created instance of PDFDocumentTimeStampSignature.
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public static PDFDocumentTimeStampSignature newInstance(PDFDocument pdfDoc)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Uses the AdobePPKLite filter.
		return newInstance(pdfDoc, PDFSignatureFilter.AdobePPKLite);
	}

	/**
	 * Gets the newly created instance of PDFDocumentTimeStampSignature.
	 * This instance is created with a CosDictionary object that belongs to the
	 * specified document.
	 * 
	 * @param pdfDoc
	 *            , The PDFDocument to which the new DocumentTimeStampSignature
	 *            instance belongs.
	 * @param filter
	 *            , The Signature Filter. AdobePPKLite is used if null.
	 * @return the newly created instance of PDFDocumentTimeStampSignature.
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public static PDFDocumentTimeStampSignature newInstance(PDFDocument pdfDoc,
			PDFSignatureFilter filter) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// A null filter falls back to AdobePPKLite rather than failing.
		if (filter == null)
		{
			filter = PDFSignatureFilter.AdobePPKLite;
		}
		return newInstance(pdfDoc, ASName.create(filter.getValue()));
	}

	/**
	 * Package-private overload that accepts any filter name, not only the values of
	 * PDFSignatureFilter.
	 */
	static PDFDocumentTimeStampSignature newInstance(PDFDocument pdfDoc,
			ASName filterName) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		CosDictionary pdfDictionaryObject = PDFCosObject
				.newCosDictionary(pdfDoc);
		PDFDocumentTimeStampSignature sig = new PDFDocumentTimeStampSignature(
				pdfDictionaryObject);
		// Type DocTimeStamp and SubFilter k_ETSI_RFC3161 are always set, whichever filter was
		// chosen.
		sig.setType(ASName.k_DocTimeStamp);
		sig.setFilterName(filterName);
		sig.setSubFilterName(k_ETSI_RFC3161);
		return sig;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#getCertificates()
	 */
	@Override
	public byte[][] getCertificates() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// Returns null without reading the dictionary, so certificates in a loaded file are not
		// exposed through this type.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#setCertificate(byte[])
	 */
	@Override
	public void setCertificate(byte[] certs)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// UnsupportedOperationException is unchecked, so it passes callers that catch only the
		// declared PDF exceptions.
		throw new UnsupportedOperationException(
				"Cert can not be set for a Document TimeStamp Signature");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#setCertificates(byte[][])
	 */
	@Override
	public void setCertificates(byte[][] certs)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		throw new UnsupportedOperationException(
				"Cert can not be set for a Document TimeStamp Signature");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#getSignatureReferences()
	 */
	@Override
	public PDFSignatureReferenceList getSignatureReferences()
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		// Always null, whatever the dictionary holds.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#setReferences(com.adobe.pdfjt.pdf.digsig.PDFSignatureReferenceList)
	 */
	@Override
	public void setReferences(PDFSignatureReferenceList references)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		throw new UnsupportedOperationException(
				"Reference can not be set for a Document TimeStamp Signature");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#setChanges(long[])
	 */
	@Override
	public void setChanges(long[] changes) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		throw new UnsupportedOperationException(
				"Changes can not be set for a Document TimeStamp Signature");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#getChanges()
	 */
	@Override
	public long[] getChanges() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// Always null, whatever the dictionary holds.
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#getAuthenticationTime()
	 */
	@Override
	public long getAuthenticationTime() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// Always 0, whatever the dictionary holds.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#setAuthenticationTime(java.lang.Long)
	 */
	@Override
	public void setAuthenticationTime(Long authenticationTime)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		throw new UnsupportedOperationException(
				"Prop_AuthTime can not be set for a Document TimeStamp Signature");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#getAuthenticationType()
	 */
	@Override
	public ASName getAuthenticationType() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException
	{
		// Always null, whatever the dictionary holds.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.pdfjt.pdf.digsig.PDFSignature#setAuthenticationType(com.adobe.pdfjt.core.types.ASName)
	 */
	@Override
	public void setAuthenticationType(ASName authenticationType)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException
	{
		throw new UnsupportedOperationException(
				"Prop_AuthType can not be set for a Document TimeStamp Signature");
	}
}
