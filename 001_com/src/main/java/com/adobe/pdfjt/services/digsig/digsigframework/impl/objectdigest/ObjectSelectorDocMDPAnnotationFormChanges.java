/*
 * DocMDP selector that leaves out every field value and every annotation not tied to a field,
 * whatever the changed flag says; all other queries keep the inherited DocMDP answers.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public final class ObjectSelectorDocMDPAnnotationFormChanges extends ObjectSelectorDocMDP
{
	public boolean shouldDigestFieldAnnotValue(PDFField field, boolean changed)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return false;
	}

	public boolean shouldDigestNonFieldAnnot()
	{
		return false;
	}
}
