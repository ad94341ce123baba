/*
 * Flags a graphics state that uses a transfer function, carrying only the object and generation
 * numbers of that state and a fixed message with no further detail.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* 
* A transfer function is used in a graphics state.
*/
public class PDFA2ExtGStateErrorTransferFunctionUsed extends
PDFA2AbstractExtGStateErrorCode {

    @Override
    public String toString() {
        return "Transfer curve used.";
    }

    public PDFA2ExtGStateErrorTransferFunctionUsed(int objectNumber,
                                                   int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
