/*
 * Supplies FieldMDP answers for every ObjectSelector query except shouldDigestFieldAnnotValue.
 * Document-level elements, embedded files, JavaScript, XFA and non-field annotations are all
 * skipped, while field annotations are kept.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

/**
 * Object selector for a form field signature. This restricts the elements
 * of a document that should be digested.
 */
public abstract class ObjectSelectorFieldMDP implements ObjectSelector
{

	public boolean shouldDigestDocument()
	{
		return false;
	}
	public boolean shouldDigestCatalog()
	{
		return false;
	}
	public boolean shouldDigestDocInfo()
	{
		return false;
	}
	public boolean shouldDigestLegalAttestation()
	{
		return false;
	}
	public boolean shouldDigestPermissions()
	{
		return false;
	}
	public boolean shouldDigestPage(boolean insideTemplate)
	{
		// Example: insideTemplate false gives true and true gives false;
		// shouldDigestPageFromTemplate below follows the same rule.
		return !insideTemplate;
	}
	public boolean shouldDigestPageFromTemplate(boolean insideTemplate)
	{
		return !insideTemplate;
	}
	public boolean shouldDigestTemplate(boolean includeContent)
	{
		// With includeContent false this returns true, so template entries are still visited; with
		// true it returns false, so their page contents are skipped.
		return !includeContent;
	}
	public boolean shouldDigestEmbeddedFile()
	{
		return false;
	}
	public boolean shouldDigestJavaScript()
	{
		return false;
	}
	public boolean shouldDigestXFA()
	{
		return false;
	}
	public boolean shouldDigestFieldAnnot(PDFField field)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return true;
	}
	public boolean shouldDigestNonFieldAnnot()
	{
		return false;
	}
	public boolean shouldDigest()
	{
		return false;
	}
}
