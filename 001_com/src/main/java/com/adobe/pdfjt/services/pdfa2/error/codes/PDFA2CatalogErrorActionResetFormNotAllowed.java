/*
 * Catalog error record whose description reports a ResetForm action, holding only object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorActionResetFormNotAllowed extends PDFA2AbstractCatalogErrorCode {
    @Override
    public String toString() {
        return "Contains action of type ResetForm.";
    }

    /**
     * Sets the inherited object and generation numbers; the affected form fields are not recorded.
     */
    public PDFA2CatalogErrorActionResetFormNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
