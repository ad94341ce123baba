package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Integer value out of range (too low).
*/
public class PDFA2FileStructureErrorIntegerNumberValueTooLow extends PDFA2AbstractFileStructureErrorCode {
    
    /**
     * Exceeding number
     */
    private Number number;
    
    public String toString() {
        return "Implementation limit: Integer value out of range (too low).";
    }

    /**
     * @return the number
     */
    public Number getNumber() {
        // Number rather than int, so a value below the int range can still be stored, for example
        // as a Long.
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(Number number) {
        this.number = number;
    }

    public PDFA2FileStructureErrorIntegerNumberValueTooLow(Number number,
                                                           int objectNumber, int genNumber) {
        super();
        // Stored as given, null included; toString never reads it.
        this.number = number;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
