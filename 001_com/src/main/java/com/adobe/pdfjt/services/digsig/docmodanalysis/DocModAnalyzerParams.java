/*
 * Holds the inputs for doModAnalysis as an immutable bundle. It carries the document, a signature
 * object, one of five analysis modes, a boolean flag, an XFA validation context and locked field
 * names, all fixed at construction and read back through plain getters.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.digsigframework.XFAValidationContext;

/**
 * A DocModAnalyzerParams specifies inputs for the doModAnalysis() function
 */
public final class DocModAnalyzerParams
{
	public enum DocModAnalysisMode {MDPFieldMode,MDPAllowNone,MDPAllowDefault,MDPAllowDefaultPlusComments,NoMDP};
	
	private final PDFDocument pdfDoc;
	private final CosObject sigObj;
	private final DocModAnalysisMode mode;
	private final boolean enableYT;
	private final XFAValidationContext xfaContext;
	private final String[] lockedFields;
	
	/**
	 * No argument is checked, so any reference may be null and is handed on exactly as given.
	 */
	public DocModAnalyzerParams(PDFDocument pdfDoc, CosObject sigObj, DocModAnalysisMode mode, boolean enableYT, XFAValidationContext xfaContext, String[] lockedFields)
	{
		this.pdfDoc = pdfDoc;
		this.sigObj = sigObj;
		this.mode = mode;
		this.enableYT = enableYT;
		this.xfaContext = xfaContext;
		this.lockedFields = lockedFields;
	}
	
	public PDFDocument getPdfDoc()
	{
		return pdfDoc;
	}
	
	public CosObject getSigObj()
	{
		return sigObj;
	}
	
	public DocModAnalysisMode getMode()
	{
		return mode;
	}

	public boolean isEnableYT()
	{
		return enableYT;
	}

	public XFAValidationContext getXfaContext()
	{
		return xfaContext;
	}

	/**
	 * Returns the very array passed to the constructor, not a copy, so later changes to it by
	 * either side show up here.
	 */
	public String[] getLockedFields()
	{
		return lockedFields;
	}
}
