package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * LZW compression is not allowed.
 * 
 * LZW Decode Filters must not be used.
 */
public class PDFA2FileStructureErrorLZWDecodeFilterPresent extends
         PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // Only the location of the stream using LZW is stored; the filter entry itself is not.
        return "LZW compression used.";
    }

    public PDFA2FileStructureErrorLZWDecodeFilterPresent(int objectNumber,
                                                         int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
