/*
 * An immutable triple: the three flags are fixed in the constructor and only read afterwards. The
 * flags are independent, so any combination can be reported, such as permitted changes together
 * with a modified form.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis;

/**
 * The outcome of a document modification analysis: whether the changes made
 * after signing are permitted, and whether they changed the form or the XFA form.
 */
public class DocModAnalyzerResult
{
	private final boolean formModified;
	private final boolean xfaFormModified;
	private final boolean docModsValid;

	/**
	 * @param formModified the form was changed after signing
	 * @param xfaFormModified the XFA form was changed after signing
	 * @param docModsValid the changes after signing are permitted
	 */
	public DocModAnalyzerResult(boolean formModified, boolean xfaFormModified, boolean docModsValid)
	{
		this.formModified = formModified;
		this.xfaFormModified = xfaFormModified;
		this.docModsValid = docModsValid;
	}

	/**
	 * This getter lacks the is prefix that the other two use.
	 */
	public boolean docModsValid()
	{
		return docModsValid;
	}

	public boolean isFormModified()
	{
		return formModified;
	}

	public boolean isXFAFormModified()
	{
		return xfaFormModified;
	}
}
