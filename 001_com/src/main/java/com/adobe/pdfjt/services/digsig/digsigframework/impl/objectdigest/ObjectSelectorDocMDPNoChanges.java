package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

/**
 * Strictest DocMDP selector. Unchanged field values and template-spawned pages are digested on top
 * of everything the base class selects.
 */
public final class ObjectSelectorDocMDPNoChanges extends ObjectSelectorDocMDP
{
	/**
	 * Digest field annotation values only when they are unchanged.
	 * @see ObjectSelector#shouldDigestFieldAnnotValue(PDFField, boolean)
	 */
	public boolean shouldDigestFieldAnnotValue(PDFField field, boolean changed)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return !changed;
	}

	/**
	 * Pages created from templates are digested too when the PDF is signed
	 * with a DocMDP signature with no changes allowed.
	 * @see ObjectSelectorDocMDP#shouldDigestPageFromTemplate(boolean)
	 */	
	public boolean shouldDigestPageFromTemplate(boolean insideTemplate)
	{
		return true;
	}

}
