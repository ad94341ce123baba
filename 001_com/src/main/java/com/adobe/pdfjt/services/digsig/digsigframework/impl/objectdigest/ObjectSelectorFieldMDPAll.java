/*
 * FieldMDP selector that digests a field annotation value only when changed is false; the field
 * argument is never consulted, so every field is treated the same way.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public final class ObjectSelectorFieldMDPAll extends ObjectSelectorFieldMDP
{
	public boolean shouldDigestFieldAnnotValue(PDFField field, boolean changed)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if (changed)
			return false;

		return true;
	}
}
