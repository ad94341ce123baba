package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Issue: Integer value out of range (too high).
 */
public class PDFA2FileStructureErrorIntegerNumberValueTooHigh extends  PDFA2AbstractFileStructureErrorCode {
    
    /**
     * Exceeding number
     */
    private Number number;
    
    public String toString() {
        return "Implementation limit: Integer value out of range (too high).";
    }

    /**
     * @return the number
     */
    public Number getNumber() {
        // Number rather than int, so a value too large for an int can still be stored, for example
        // as a Long.
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(Number number) {
        this.number = number;
    }

    public PDFA2FileStructureErrorIntegerNumberValueTooHigh(Number number,
                                                            int objectNumber, int genNumber) {
        super();
        // Stored as given, null included; toString never reads it.
        this.number = number;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
