/*
 * DocMDP selector that never digests field annotation values, changed or not, and otherwise keeps
 * every inherited DocMDP answer, including digesting non-field annotations.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public final class ObjectSelectorDocMDPFormChanges extends ObjectSelectorDocMDP
{
	public boolean shouldDigestFieldAnnotValue(PDFField field, boolean changed)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return false;
	}
}
