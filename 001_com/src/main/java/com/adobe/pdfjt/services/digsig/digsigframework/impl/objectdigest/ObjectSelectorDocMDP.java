/*
 * Supplies DocMDP answers for every ObjectSelector query except shouldDigestFieldAnnotValue, which
 * each concrete subclass must define. Everything is digested except permissions and pages made
 * from templates, and shouldDigestPage and shouldDigestTemplate ignore their argument.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

/**
 * Object selector for a DocMDP signature. This class handles
 * elements of the document that cannot change under any
 * circumstances during a DocMDP signature.
 */
public abstract class ObjectSelectorDocMDP implements ObjectSelector
{

	public boolean shouldDigestDocument()
	{
		return true;
	}
	public boolean shouldDigestCatalog()
	{
		return true;
	}
	public boolean shouldDigestDocInfo()
	{
		return true;
	}
	public boolean shouldDigestLegalAttestation()
	{
		return true;
	}
	/**
	 * Permissions are the only document-level element this selector leaves out.
	 */
	public boolean shouldDigestPermissions()
	{
		return false;
	}
	public boolean shouldDigestPage(boolean insideTemplate)
	{
		return true;
	}
	/**
	 * Always false; subclasses may override it, as the no-changes selector does to include such
	 * pages.
	 */
	public boolean shouldDigestPageFromTemplate(boolean insideTemplate)
	{
		return false;
	}
	/**
	 * Returning true for both arguments makes NamedTemplatesDigester include template contents as
	 * well as names and annotations.
	 */
	public boolean shouldDigestTemplate(boolean includeContent)
	{
		return true;
	}
	public boolean shouldDigestEmbeddedFile()
	{
		return true;
	}
	public boolean shouldDigestJavaScript()
	{
		return true;
	}
	public boolean shouldDigestXFA()
	{
		return true;
	}
	public boolean shouldDigestFieldAnnot(PDFField field)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return true;
	}
	public boolean shouldDigestNonFieldAnnot()
	{
		return true;
	}
	public boolean shouldDigest()
	{
		return true;
	}
}
