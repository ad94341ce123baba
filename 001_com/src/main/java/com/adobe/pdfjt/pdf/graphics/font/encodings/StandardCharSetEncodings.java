/*
 * Keeps a static table from encoding name to encoding instance, holding five entries filled once
 * when the class loads. get looks a name up and returns the shared instance cast to
 * CharSetEncoding, so every registered entry has to be one. getDefaultCharsetForFont chooses among
 * three of those entries by font name.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;

public class StandardCharSetEncodings
{
    /**
     * Package-private and empty, since every member of the class is static.
     */
    StandardCharSetEncodings()
    {
    }

    // Data

    private static final HashMap<ASName, Encoding> encodingTable = new HashMap<ASName, Encoding>();

    static
    {
        encodingTable.put(ASName.k_MacRomanEncoding, MacRomanEncoding
                .getEncoding());
        encodingTable.put(ASName.k_WinAnsiEncoding, WinAnsiEncoding
                .getEncoding());
        encodingTable.put(ASName.k_StandardEncoding, StandardEncoding
                .getEncoding());
        encodingTable.put(ASName.k_SymbolEncoding, SymbolEncoding
                .getEncoding());
        encodingTable.put(ASName.k_ZapfDingbatsEncoding, ZapfDingbatsEncoding
                .getEncoding());
    }

    /**
     * Please don't modify the returned value to not affect internal tables
     * 
     * @param encodingName
     * @return the Encoding
     * @throws PDFInvalidParameterException
     */
    public static CharSetEncoding get(final ASName encodingName)
            throws PDFInvalidParameterException
    {
        // Any name other than the five registered ones, null included, finds nothing and ends in
        // the exception.
        final Encoding e = encodingTable.get(encodingName);
        if (e != null)
        {
            return (CharSetEncoding) e;
        }
        else
        {
            throw new PDFInvalidParameterException(
                    "no encoding table for the specified encoding exists internally"); //$NON-NLS-1$
        }
    }

    /**
     * Return charset for encoding for given font name (if feasible)
     * 
     * @param fontName
     * @return font specific Encoding
     */
    public static CharSetEncoding getDefaultCharsetForFont(
            final ASName fontName)
    {
        // All three names requested below are put into the table by the static block, so the
        // checked exception is only rewrapped as an unchecked one.
        try
        {
            // Compares by reference, so only the exact ASName instances in ASName.k_Symbol and
            // ASName.k_ZapfDingbats select those encodings; any other name, null included, falls
            // through to StandardEncoding.
            if (fontName == ASName.k_Symbol)
            {
                return StandardCharSetEncodings.get(ASName.k_SymbolEncoding);
            }
            else if (fontName == ASName.k_ZapfDingbats)
            {
                return StandardCharSetEncodings
                        .get(ASName.k_ZapfDingbatsEncoding);
            }
            return StandardCharSetEncodings.get(ASName.k_StandardEncoding);
        }
        catch (final PDFInvalidParameterException e)
        {
            // should never happen..
            throw new RuntimeException("Couldn't fetch default encoding", e);
        }
    }
}
