/*
 * Carries the outcome of checking one signature: whether its byte range verified, the
 * document-modification analysis result, and optionally an XFA change log and a form-modified
 * flag. The constructor binds the signature and creates its DocModAnalysisStatus; the byte-range
 * flag starts false and the logger null until set. isValid combines the byte-range flag with the
 * analysis result, and toString formats all of it for display.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Container Class to hold the validation Status of a specific signature
 */
public class SignatureValidationStatus {
    /**
     * Package-private, like the next three fields, so code in this package may assign them
     * directly instead of through setters.
     */
    PDFSignature pdfSignature;
    boolean byteRangeValid = false;
    DocModAnalysisStatus docModAnalysisStatus = null;
	XFAChangeLogger xfaChangeLogger = null;
    private boolean xfaFormModified;
    
    public boolean isByteRangeValid() {
        return byteRangeValid;
    }

    public void setByteRangeValid(boolean byteRangeValid) {
       this.byteRangeValid = byteRangeValid;
    }

    public void setXFAFormModified(boolean isXfaFormModified) {
    	this.xfaFormModified = isXfaFormModified;
    }
    
    public boolean isXFAFormModified() {
        return xfaFormModified;
    }
    
    public DocModAnalysisStatus getDocModAnalysisStatus() {
        return docModAnalysisStatus;
    }
    
    public PDFSignature getPDFSignature() {
        return pdfSignature;
    }
    
    public boolean isValid() {
        // Both parts must pass; e.g. a verified byte range with an analysis whose valid() is false
        // still yields false.
        return isByteRangeValid() && docModAnalysisStatus.valid();
    }


    /**
     * Constructor
     */
    public SignatureValidationStatus(PDFSignature sig) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        this.pdfSignature = sig;
        docModAnalysisStatus = new DocModAnalysisStatus(0, sig);
    }


	public void setXFAChangeLogger(XFAChangeLogger logger) {
		this.xfaChangeLogger = logger;
	}
		 
	/**
	 * Returns the logger's own map, not a copy, or null when no logger was attached.
	 */
	public HashMap getXFAChanges() {
		return (xfaChangeLogger != null) ? xfaChangeLogger.getChanges() : null;
	}

    
    /**
     * Creates detailed information about the status
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // A null signature yields just the short message and skips isValid.
        if(pdfSignature == null) {
            sb.append("No signature present");
        }
        else {
            sb.append("Validation results \n");
            sb.append("\tOverall Status - ").append(isValid() ? " valid " : " invalid ");
            sb.append("\n \tByteRange  - ").append(isByteRangeValid()? " valid " : " invalid ");
       		sb.append("\n \tXFA Form Modified  - ").append((isXFAFormModified() == true)? " yes " : " no " );
			sb.append("\t").append(getDocModAnalysisStatus().toString());
			if (xfaChangeLogger != null) {
				sb.append("\nXFAChangeLogs - ");
				// Each logged entry prints its key as the change type and its value as the new
				// value.
				Set<Map.Entry<String, String>> logItems = xfaChangeLogger.getChanges().entrySet();
				for (Map.Entry<String, String> changeItem : logItems) {
					String changeKey = changeItem.getKey();
					String changeValue = changeItem.getValue();
					sb.append("\n \t Change Type : ").append(changeKey).append("\n \t New Value : ").append(changeValue).append("\n");
				}
			}
        }
        
        return sb.toString();
    }
}
