package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* The limit of indirect objects is 8388607
* An indirect object number exceeding this limit can not be used.
 */
public class PDFA2FileStructureErrorIndirectObjectNumberIncorrect extends PDFA2AbstractFileStructureErrorCode {

    
    /**
     * Number of indirect objects
     */
    private long numberOfIndirectObjects;
    
    public String toString() {
        // 8388607 is 2^23 - 1, so 8388608 objects is the first count over the limit; the count
        // itself is in numberOfIndirectObjects.
        return "Implementation limit: More than 8388607 indirect objects.";
    }

    /**
     * @return the numberOfIndirectObjects
     */
    public long getNumberOfIndirectObjects() {
        return numberOfIndirectObjects;
    }

    /**
     * @param numberOfIndirectObjects the numberOfIndirectObjects to set
     */
    public void setNumberOfIndirectObjects(long numberOfIndirectObjects) {
        this.numberOfIndirectObjects = numberOfIndirectObjects;
    }

    public PDFA2FileStructureErrorIndirectObjectNumberIncorrect(long numberOfIndirectObjects,
                                                                int objectNumber,
                                                                int genNumber) {
        super();
        // This is a long, so a count past the int range can still be held; objectNumber and
        // genNumber stay int.
        this.numberOfIndirectObjects = numberOfIndirectObjects;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
