/*
 * Declares paired accessors for a signature field lock. They cover the list of locked field names,
 * the action that selects which fields the lock covers, the DocMDP permissions attached to the
 * lock, and a combined SigFieldLock view of all three. Setters may reject values with
 * PDFInvalidParameterException.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFFieldAction;
import com.adobe.pdfjt.services.digsig.SigFieldLock;

import java.util.List;

public interface SignatureFieldLockInterface
{
	public abstract List<String> getFields() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

	public abstract void setFields(List<String> pdfFieldNames) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidParameterException;

	public abstract PDFFieldAction getFieldAction() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

	public abstract void setFieldAction(PDFFieldAction pdfFieldAction) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidParameterException;

	public abstract PDFDocMDPPermissions getFieldPermissions() throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException;

	public abstract void setFieldPermissions(PDFDocMDPPermissions lockPermissions) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidParameterException;

	/**
	 * In SignatureFieldLockPDF, the combined lock is read from and written back to the three
	 * separate properties above. There, null means no lock.
	 */
	public abstract SigFieldLock getFieldLock() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

	public abstract void setFieldLock(SigFieldLock sigFieldLock) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidParameterException;

}
