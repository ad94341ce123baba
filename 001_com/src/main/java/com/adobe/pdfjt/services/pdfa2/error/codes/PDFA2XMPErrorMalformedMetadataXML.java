/*
 * Error code for malformed dictionary-level metadata XML that exposes two texts: a descriptive one
 * from toString and a shorter complaint message.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorMalformedMetadataXML extends PDFA2AbstractXMPErrorCode {

    @Override
    public String toString() {
        return "Dictionary level metadata-XML is malformed.";
    }

    /**
     * Overrides the base class wording, so callers that ask for the complaint text get this string
     * instead of the toString text.
     */
    @Override
    public String getAcrobatComplaintMessage() {
      return "Metadata does not conform to XMP .";
    }

    public PDFA2XMPErrorMalformedMetadataXML(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
