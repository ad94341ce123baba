/*
 * Checks that ASCII bytes turned into XPDF form come back unchanged from the two strings toXPDF
 * returns.
 */
package com.adobe.pdfjt.xpdf.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XPDFUtilsTest
{
    @Test
    void asciiTextReadsBackUnderItsLabel()
    {
        byte[] bytes = "Report.pdf".getBytes(StandardCharsets.US_ASCII);
        String[] xpdf = XPDFUtils.toXPDF(bytes);

        assertArrayEquals(bytes, XPDFUtils.fromXPDF(xpdf[0], xpdf[1]));
    }
}
