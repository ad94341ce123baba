/*
 * Catalog error record whose description reports an AF entry of invalid type, holding only object
 * and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorAFEntryInCatalogNotValid extends PDFA2AbstractCatalogErrorCode {
    @Override
    public String toString() {
        return "AF entry in document's Catalog dictionary has invalid type.";
    }

    /**
     * Sets the inherited object and generation numbers, which together name the Catalog's indirect
     * object.
     */
    public PDFA2CatalogErrorAFEntryInCatalogNotValid(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
