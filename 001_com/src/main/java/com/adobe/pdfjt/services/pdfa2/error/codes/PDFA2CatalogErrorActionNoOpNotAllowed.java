/*
 * Catalog error record whose description reports a no-op action, holding only object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorActionNoOpNotAllowed extends PDFA2AbstractCatalogErrorCode {
    @Override
    public String toString() {
        return "Contains action of type no-op.";
    }

    /**
     * Sets the inherited object and generation numbers, which together name one indirect PDF
     * object.
     */
    public PDFA2CatalogErrorActionNoOpNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
