package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* 
* A graphics state parameter dictionary contains the TR2 key
* with a value other than Default.
*/
public class PDFA2ExtGStateErrorTransferFunction2ValueNotAllowed extends
PDFA2AbstractExtGStateErrorCode {

    @Override
    public String toString() {
        // Default is the only TR2 value the message allows; the value actually found is held in
        // value, not in this text.
        return "TR2 entry used with value other than Default.";
    }

    private String value;

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    public PDFA2ExtGStateErrorTransferFunction2ValueNotAllowed(String value,int objectNumber,
                                                               int genNumber) {
        super();
        // Stored as given, null included.
        this.value=value;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
