/*
 * Collects status bits for one signature's document modification check. Callers add bits as checks
 * run, then read valid or toString.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;

/**
 * The document modification status of one signature, built up from status bits:
 * 1 invalid changes after a recipient signature, 2 after a certification
 * signature, 4 to locked fields (FieldMDP), and 8 form changes.
 */
public class DocModAnalysisStatus
{
	/** Changes that a recipient signature does not permit. */
	private static final long RECIPIENT_INVALID = 1L;
	/** Changes that a certification signature does not permit. */
	private static final long CERTIFICATION_INVALID = 2L;
	/** Changes to fields a FieldMDP lock covers. */
	private static final long FIELD_MDP_INVALID = 4L;
	/** The form was changed. */
	private static final long FORM_MODIFIED = 8L;

	/**
	 * Bits only accumulate. Nothing clears one, and adding a bit twice changes nothing.
	 */
	private long status;
	private final PDFSignature signature;

	public DocModAnalysisStatus(long status, PDFSignature signature)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		this.status = status;
		this.signature = signature;
	}

	/**
	 * Adds the given status bits.
	 */
	public void appendStatus(long bits)
	{
		status |= bits;
	}

	/**
	 * True when no invalid change was found; form changes alone do not make the
	 * status invalid.
	 */
	public boolean valid()
	{
		// Only bits 1, 2 and 4 count. Status 8 is valid, while 9 or 12 is invalid.
		return (status & (RECIPIENT_INVALID | CERTIFICATION_INVALID | FIELD_MDP_INVALID)) == 0;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Bits other than 1, 2, 4 and 8 do not appear in the text.
		sb.append("\n \tDocument Modification  - ").append(valid() ? " valid " : " invalid ");
		if ((status & RECIPIENT_INVALID) != 0)
			sb.append("\n \t\tchanges not permitted by the recipient signature");
		if ((status & CERTIFICATION_INVALID) != 0)
			sb.append("\n \t\tchanges not permitted by the certification signature");
		if ((status & FIELD_MDP_INVALID) != 0)
			sb.append("\n \t\tlocked fields changed");
		sb.append("\n \tForm Modified  - ").append((status & FORM_MODIFIED) != 0 ? " yes " : " no ");
		return sb.toString();
	}
}
