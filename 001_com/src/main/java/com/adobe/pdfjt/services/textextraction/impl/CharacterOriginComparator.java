package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

import java.util.Comparator;

/**
 * Orders by origin only: smaller x first, then larger y, then unicode value. Sort coordinates are
 * ignored.
 */
class CharacterOriginComparator implements Comparator
{

    @Override
    public int compare(Object o1, Object o2)
    {
        // identical characters compare as equal
        if (o1 == o2)
        {
            // The same instance returns 0 without reading origins.
            return 0;
        }

        // get the first char
        PDFCharacter c1 = (PDFCharacter) o1;

        // get the second char
        PDFCharacter c2 = (PDFCharacter) o2;

        // get character origin
        ASCoordinate origin1 = c1.getOrigin();

        // get the character b's
        // origin coordinate
        ASCoordinate origin2 = c2.getOrigin();

        double x1 = origin1.x();
        double y1 = origin1.y();

        double x2 = origin2.x();
        double y2 = origin2.y();

        // if xPt1 < xPt2 return -1 because char1 is on left of char2
        if (x1 < x2)
        {
            return -1;
        }

        // if xPt2 < xPt1 return 1 because char2 is on left of char1
        if (x1 > x2)
        {
            return 1;
        }

        // else x coordinates of char1 and char2 are equal
        else
        {
            // if yPt2 < yPt1 return -1 because char1 is above char2
            if (y2 < y1)
            {
                // On the same x, a larger y sorts first.
                return -1;
            }

            // if yPt1 < yPt2 return 1 because char2 is above char1
            else if (y2 > y1)
            {
                return 1;
            }
            // all y and x coordinates are equal
            else
            {
                try
                {
                    return UnicodeStringComparator.compareUnicode(c1,c2);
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
}
