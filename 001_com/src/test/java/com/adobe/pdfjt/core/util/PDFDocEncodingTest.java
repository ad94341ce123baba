/*
 * Decodes PDFDocEncoding bytes with toUnicodeString, checking one mapping of high bytes and the
 * exception for an undefined byte.
 */
package com.adobe.pdfjt.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.pdfjt.core.exceptions.PDFParseException;

import org.junit.jupiter.api.Test;

/**
 * Text strings in PDFDocEncoding: a byte it leaves undefined makes the text unreadable, which
 * PDFText and PDFCollectionUtil catch as PDFParseException.
 */
class PDFDocEncodingTest
{
    @Test
    void refusesBytesWithNoCharacter() throws Exception
    {
        // 0x80 becomes a bullet and 0xA0 the euro sign, far from their Latin-1 values.
        assertEquals("A\u2022\u20AC", PDFDocEncoding.toUnicodeString(new byte[] {'A', (byte) 0x80, (byte) 0xA0}));
        // 0x9F has no character, so the whole string is refused rather than the byte being
        // skipped.
        assertThrows(PDFParseException.class, () -> PDFDocEncoding.toUnicodeString(new byte[] {'A', (byte) 0x9F}));
    }
}
