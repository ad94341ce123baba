/*
 * Catalog error record whose description reports a Launch action, holding only object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorActionLaunchNotAllowed extends PDFA2AbstractCatalogErrorCode {
    @Override
    public String toString() {
        return "Contains action of type Launch.";
    }

    /**
     * Sets the inherited object and generation numbers; the launch target is not recorded.
     */
    public PDFA2CatalogErrorActionLaunchNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
