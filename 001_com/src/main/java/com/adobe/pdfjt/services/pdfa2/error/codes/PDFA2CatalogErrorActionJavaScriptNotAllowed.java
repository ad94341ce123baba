/*
 * Catalog error record whose description reports a JavaScript action, holding only object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorActionJavaScriptNotAllowed extends PDFA2AbstractCatalogErrorCode {
    @Override
    public String toString() {
        return "Contains action of type JavaScript.";
    }

    /**
     * Sets the inherited object and generation numbers; the script content itself is not recorded.
     */
    public PDFA2CatalogErrorActionJavaScriptNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
