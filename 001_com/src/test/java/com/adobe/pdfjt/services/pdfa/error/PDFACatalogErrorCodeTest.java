/*
 * Checks both ends of getErrorCode: Hide is neither one of the named forbidden action types nor on
 * the permitted list, so it reaches the openActionNotAllowed fallback, while GoTo is permitted and
 * gives null.
 */
package com.adobe.pdfjt.services.pdfa.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adobe.pdfjt.core.types.ASName;

import org.junit.jupiter.api.Test;

class PDFACatalogErrorCodeTest
{
    @Test
    void openActionOutsideThePdfA1ListIsNotAllowed()
    {
        assertEquals(PDFACatalogErrorCode.openActionNotAllowed, PDFACatalogErrorCode.getErrorCode(ASName.k_Hide));
        assertNull(PDFACatalogErrorCode.getErrorCode(ASName.k_GoTo));
    }
}
