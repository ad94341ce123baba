/*
 * Error code for an AF entry in an XObject dictionary with an invalid type, keeping the object and
 * generation numbers from its constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorAFEntryInXobjectNoValid extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "AF entry in xobject dictionary has invalid type.";
    }

    public PDFA2XObjectErrorAFEntryInXobjectNoValid(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
