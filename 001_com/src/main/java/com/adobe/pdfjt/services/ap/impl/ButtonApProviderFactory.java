/*
 * Picks the appearance provider for a button field from its kind: push button, radio button or
 * check box, tested in that order. The first match wins, and each provider comes from getInstance
 * with the shared resources and the field's document.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.services.ap.extension.ButtonApProvider;
import com.adobe.pdfjt.services.ap.spi.APResources;

public class ButtonApProviderFactory {

	public static ButtonApProvider getButtonApProvider(
			final PDFFieldButton pdfFieldButton, final APResources apResources) 
			throws PDFInvalidDocumentException,	PDFIOException,
					PDFSecurityException, PDFInvalidParameterException 
	{
		final PDFDocument pdfDocument = pdfFieldButton.getPDFDocument();

		if (pdfFieldButton.isPushButton())
			return PushButtonApProviderImpl.getInstance(apResources, pdfDocument);
		else if (pdfFieldButton.isRadioButton())
			return RadioButtonApProviderImpl.getInstance(apResources, pdfDocument);
		else if (pdfFieldButton.isCheckBox())
			return CheckBoxAPProviderImpl.getInstance(apResources, pdfDocument);

		// Reached only when none of the three checks match; the message names the field's object
		// number.
		throw new PDFInvalidParameterException("Cant determine the type of the button field (Object number: " 
					+ pdfFieldButton.getCosObject().getObjNum() + ")");
	}
}
