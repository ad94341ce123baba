package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.services.textextraction.Word;

import java.util.Comparator;

class WordOrderComparator implements Comparator
{

    public WordOrderComparator()
    {
    }

    /**
     * Compares two words by their positions
     * @returns -ve if w1 comes before w2, 0 if they are at the same position,
     *          +ve if w1 comes after w2
     */
    public int compareWords(Word w1, Word w2)
    {
        // Both coordinate lookups can throw PDFException; it is rethrown unchecked so that compare
        // keeps its signature.
        try
        {
            double y1 = w1.getSortYCoordinate();
            double y2 = w2.getSortYCoordinate();

            double x1 = w1.topLeft().x();
            double x2 = w2.topLeft().x();

            // if y2 < y1 return -1 because word1 is above word2
            if (y2 < y1)
            {
                // A larger sort y comes first.
                return -1;
            }
            // if y1 < y2 return 1 because word2 is above word1
            else if (y1 < y2)
            {
                return 1;
            }
            else
            {
                // if x1 > x2 return -1 because word1 is to the right of word2
                if (x1 > x2)
                {
                    // On the same y, the word further right comes first.
                    return -1;
                }
                // if x2 > x1 return 1 because word2 is to the right of word1
                else if (x2 > x1)
                {
                    return 1;
                }
                // both x1 and x2 are equal
                else
                {
                    // this is a tie....
                    return 0;
                }
            }
        }
        catch(PDFException ex)
        {
            throw new PDFRuntimeException("Exception occured while " +
                                          "comparing position of words.", ex);
        }
    }

    /**
     * Compares two words
     * @returns -ve if o1 comes before o2, 0 if they are at the same position,
     *          +ve if o1 comes after o2
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        return compareWords((Word) o1, (Word) o2);
    }
}
