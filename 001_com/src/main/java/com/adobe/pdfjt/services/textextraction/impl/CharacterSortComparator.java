package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

import java.util.Comparator;

/**
 * Total order: larger y first, then smaller x, then unicode value. Direction and end x are not
 * consulted.
 */
class CharacterSortComparator implements Comparator
{
    /* ------------------------------------------------------
      Member variables
     ------------------------------------------------------ */

    /**
     * boolean to decide whether to ignore Y or not
     */
    private boolean ignoreY = false;

    /* ------------------------------------------------------
      Constructor
     ------------------------------------------------------ */

    /**
     * Creates a CharacterSortComparator.
     */
    public CharacterSortComparator()
    {
    }

    /* ------------------------------------------------------
      Method which implements the Comparator interface
     ------------------------------------------------------ */

    /**
     * Compares two characters in the manner of a comparator which creates a
     * total ordering: characters are ordered from top to bottom, then from
     * left to right, then by their unicode values.
     * The comparator can be further set to ignore the Y values.
     *
     * @param c1 char 1 to be compared
     * @param c2 char 2 to be compared
     * @return +ve if c1 > c2, 0 if they are identical, -ve if c1 < c2
     */
    public int compareCharacters(PDFCharacter c1, PDFCharacter c2)
    {
        // identical characters compare as equal
        if (c1 == c2)
        {
            // The same instance returns 0 without reading coordinates.
            return 0;
        }

        // get the first char
        PDFCharacter a = c1;

        // get the second char
        PDFCharacter b = c2;

        // get the character a's sort
        // coordinate
        ASCoordinate orgCS1 = a.getSortCordinate();

        // if character a doesn't
        // have a sort coordinate
        // make origin its sort coordinate
        if (orgCS1 == null)
        {
            // Each character falls back to its origin independently.
            orgCS1 = a.getOrigin();
        }

        // get the character b's
        // sort coordinate
        ASCoordinate orgCS2 = b.getSortCordinate();

        // if character b doesn't
        // have a sort coordinate
        // make origin it's sort coordinate
        if (orgCS2 == null)
        {
            orgCS2 = b.getOrigin();
        }

        double xpt1 = orgCS1.x();
        double ypt1 = orgCS1.y();

        double xpt2 = orgCS2.x();
        double ypt2 = orgCS2.y();

        // should we ignore Y coordinates
        if (ignoreY)
        {
            // make y coordinate of character a
            // equal to the y coordinate of character b
            ypt1 = ypt2;
        }

        // if ypt2 < ypt1 return -1 because char a is above char b
        if (ypt2 < ypt1)
        {
            // A larger y sorts first.
            return -1;
        }

        // if ypt1 < ypt2 return 1 because char b is above char a
        else if (ypt1 < ypt2)
        {
            return 1;
        }
        // y coordinates of a and b are equal
        else
        {
            // if xPt1 < xPt2 return -1 because char a is on left of char b
            if (xpt1 < xpt2)
            {
                return -1;
            }

            // if xPt1 > xPt2 return 1 because char b is on left of char a
            else if (xpt1 > xpt2)
            {
                return 1;
            }
            // x and y coordinates of a and b are equal
            else
            {
                // if they are on the same location,
                // compare their unicode values
                try
                {
                    return UnicodeStringComparator.compareUnicode(a,b);
                }
                catch (Exception e)
                {
                    // Checked exceptions from the unicode comparison are rethrown unchecked,
                    // because compare cannot declare them.
                    throw new PDFRuntimeException("Exception occured while " +
                            "comparing unicode strings.", e);
                }
            }
        }
    }

    /**
     * Compares two objects.
     *
     * @param o1 object 1 to be compared
     * @param o2 object 2 to be compared
     * @return +ve if o1 > o2, 0 if they are identical, -ve if o1 < o2
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        return compareCharacters((PDFCharacter) o1, (PDFCharacter) o2);
    }
}
