/*
 * Holds static checks for the entries of function dictionaries. validateDomainORRangeArray throws
 * PDFInvalidParameterException at the first bad entry and otherwise returns normally.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

/**
 * Checks shared by the function dictionaries' entries.
 */
public final class PDFFunctionUtils
{
    private PDFFunctionUtils()
    {
    }

    /**
     * A Domain or Range array holds pairs [min max], each min not above its max.
     */
    public static void validateDomainORRangeArray(double[] values) throws PDFInvalidParameterException
    {
        // Null, empty and odd-length arrays are rejected before the loop, so values[i + 1] never
        // runs past the end.
        if (values == null || values.length == 0 || values.length % 2 != 0)
        {
            throw new PDFInvalidParameterException("A domain or range needs pairs of minimum and maximum values.");
        }
        for (int i = 0; i < values.length; i += 2)
        {
            // Equal bounds pass, so [0 0] is accepted while [1 0] throws.
            if (values[i] > values[i + 1])
            {
                throw new PDFInvalidParameterException("Minimum " + values[i] + " is greater than maximum "
                    + values[i + 1] + ".");
            }
        }
    }
}
