package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.pdf.content.processor.CharacterScript;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

import java.util.Comparator;

/**
 * The comparator is raw and casts both arguments, so anything other than a PDFCharacter throws
 * ClassCastException.
 */
class CharacterOrderComparator implements Comparator
{
    /* ------------------------------------------------------
      Member variables
     ------------------------------------------------------ */

    /**
     * boolean to decide whether to ignore Y or not
     */
    private boolean ignoreY;

    /* ------------------------------------------------------
      Constructor
     ------------------------------------------------------ */

    /**
     * Constructs a CharacterOrderComparator which will use origin or sort
     * coordinates as applicable (the default).
     */
    public CharacterOrderComparator()
    {
        ignoreY = false;
    }

    /**
     * Constructs a CharacterOrderComparator and controls whether to ignore
     * the Y coordinates.
     *
     * @param ignoreY boolean value indicating whether to ignore Y coordinates
     *                in the comparison.
     */
    public CharacterOrderComparator(boolean ignoreY)
    {
        this.ignoreY = ignoreY;
    }

    /* ------------------------------------------------------
      Method which implements the Comparator interface
     ------------------------------------------------------ */

    /**
     * Compares two characters by their positions on the page. Characters
     * higher on the page come first. On the same line a left-to-right
     * character comes before a right-to-left one; right-to-left characters
     * are ordered from right to left and the others from left to right, by
     * their start and then their end x coordinates. Remaining ties are broken
     * by comparing the characters' unicode values.
     *
     * @param o1        char 1 to be compared
     * @param o2        char 2 to be compared
     * @return +ve if o1 should come after o2, 0 if they are identical,
     * -ve if o1 should come before o2
     */
    public int compareCharacters(PDFCharacter o1,
                                 PDFCharacter o2)
    {
        // identical characters compare as equal
        if (o1 == o2)
        {
            // The same instance returns 0 before any coordinate lookup.
            return 0;
        }
        // compare the positions
        int retValue = 0;

        // get the first pdf character
        PDFCharacter c = o1;

        // get the second pdf character
        PDFCharacter c2 = o2;

        // get the sort coordinate
        ASCoordinate sortCord = c.getSortCordinate();
        // The fallback to the origin is made per character, so one character may be compared by
        // its sort coordinate and the other by its origin.
        if (sortCord == null)
        {
            sortCord = c.getOrigin();
        }

        ASCoordinate orgcord2 = c2.getSortCordinate();
        if (orgcord2 == null)
        {
            orgcord2 = c2.getOrigin();
        }
        double xpt1 = sortCord.x();
        double ypt1 = sortCord.y();
        double xpt2 = orgcord2.x();
        double ypt2 = orgcord2.y();

        // Copying ypt2 makes the y tests never decide, so ordering starts with direction.
        if (ignoreY) ypt1 = ypt2;

        // if ypt2 < ypt1 return -1 because char1 is above char2
        if (ypt2 < ypt1)
        {
            // A larger y sorts first.
            return -1;
        }

        // if ypt1 < ypt2 return 1 because char1 is below char2
        if (ypt1 < ypt2)
        {
            return 1;
        }

        // check whether the two characters differ in direction
        boolean bDiffLevel = false;
        CharacterScript script1 = c.getScript();
        CharacterScript script2 = c2.getScript();
        // A character with no script counts as not right-to-left.
        boolean c1RTL = (script1 != null) && script1.isRTL();
        boolean c2RTL = (script2 != null) && script2.isRTL();

        // only one of them is RTL
        if (c1RTL != c2RTL) {
            bDiffLevel = true;
        }

        if (bDiffLevel) {
            // the RTL character comes after the other one
            return c1RTL ? 1 : -1;
        }
        else if (c1RTL)
        {
            // both are RTL: if xPt1 > xPt2 return -1 because char1 is to the right of char2
            if (xpt1 > xpt2)
            {
                return -1;
            }

            // if xPt1 < xPt2 return 1 because char2 is to the right of char1
            if (xpt2 > xpt1)
            {
                return 1;
            }

            // start x is same so check for end x coords
            xpt1 = c.getEnd().x();
            xpt2 = c2.getEnd().x();
            if (xpt1 > xpt2)
            {
                return -1;
            }

            if (xpt1 < xpt2)
            {
                return 1;
            }

            try {
                // same location, so compare the unicode values
                retValue = UnicodeStringComparator.compareUnicode(c,c2);
            } catch (Exception e) {
                // Comparator cannot throw checked exceptions, so failures from the unicode
                // comparison are rethrown unchecked.
                throw new PDFRuntimeException("Exception occured while " +
                        "comparing unicode strings.", e);
            }

            return retValue;
        }

        // if xPt1 < xPt2 return -1 because char1 is to the left of char2
        if (xpt1 < xpt2)
        {
            return -1;
        }

        // if xPt1 > xPt2 return 1 because char2 is to the left of char1
        if (xpt1 > xpt2)
        {
            return 1;
        }

        // start x is same so check for end x coords
        xpt1 = c.getEnd().x();
        xpt2 = c2.getEnd().x();

        if (xpt1 < xpt2)
        {
            return -1;
        }

        if (xpt1 > xpt2)
        {
            return 1;
        }

        // with overlapping chars may end up same...
        try {
            // 0 is returned for distinct characters only when their unicode values are equal.
            retValue = UnicodeStringComparator.compareUnicode(c,c2);
        } catch (Exception e) {
            throw new PDFRuntimeException("Exception occured while " +
                    "comparing unicode strings.", e);
        }

        return retValue;
    }

    /**
     * Compares its two arguments for order.  Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     *
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first
     * argument is less than, equal to, or greater than the second.
     * @throws ClassCastException if the arguments' types prevent them from
     * being compared by this Comparator.
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        return compareCharacters((PDFCharacter) o1, (PDFCharacter) o2);
    }
}
