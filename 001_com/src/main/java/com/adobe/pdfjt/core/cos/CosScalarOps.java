package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/*
 * Utility methods for common operations on CosScalar objects.
 */

public class CosScalarOps
{

////////////////////////////////////////////////////////////////////
//
//  --- Private --- Methods
//
//
////////////////////////////////////////////////////////////////////

    private static int compareNumerics(CosNumeric s1, CosNumeric s2)
    {
        // If either value is a Double or Float, the values compare as doubles; otherwise they
        // compare as longs.
        Number o1 = (Number) s1.getValue();
        Number o2 = (Number) s2.getValue();
        if (o1 instanceof Double || o1 instanceof Float || o2 instanceof Double || o2 instanceof Float)
        {
            return Double.compare(o1.doubleValue(), o2.doubleValue());
        }
        else
        {
            return Long.compare(o1.longValue(), o2.longValue());
        }
    }

    private static int compareStrings(CosString s1, CosString s2) throws PDFSecurityException
    {
        byte[] o1 = s1.byteArrayValue();
        byte[] o2 = s2.byteArrayValue();
        int len1 = o1.length;
        int len2 = o2.length;
        int min = Math.min(len1, len2);
        for (int i = 0; i < min; i++)
        {
            if (o1[i] != o2[i])
            {
                // Bytes are compared unsigned, so 0x80 sorts after 0x7F. When one string is a
                // prefix of the other, the shorter string sorts first.
                return (o1[i] & 0377) - (o2[i] & 0377);
            }
        }
        return len1 - len2;
    }

////////////////////////////////////////////////////////////////////
//
//  --- Public --- Methods
//
//
////////////////////////////////////////////////////////////////////

    /*
     * Compares two scalar objects and return int less, 0 equal, or
     * int greater compareTo has no meaning for CosNulls, CosBooleans and CosNames.
     */
    public static int compareTo(CosScalar s1, CosScalar s2) throws PDFSecurityException
    {
        if (s1 == s2)
        {
            return 0;
        }

        if (s1 instanceof CosString && s2 instanceof CosString)
        {
            return compareStrings((CosString) s1, (CosString) s2);
        }
        else if (s1 instanceof CosNumeric && s2 instanceof CosNumeric)
        {
            return compareNumerics((CosNumeric) s1, (CosNumeric) s2);
        }
        else
        {
            // Mixed types, names, booleans and nulls all compare as 0.
            return 0;
        }
    }

    private static boolean equalStrings(CosString s1, CosString s2) throws PDFSecurityException
    {
        return compareStrings(s1, s2) == 0;
    }

    private static boolean equalNumerics(CosNumeric s1, CosNumeric s2)
    {
        // Number.equals also checks the class, so Integer 1 and Double 1.0 are not equivalent even
        // though compareTo gives 0 for them.
        return s2.numberValue().equals(s1.numberValue());
    }

    /*
     * This will compare scalars that are known to be of the same type and
     * return true if equal. For scalars not of the same type, this will return
     * false. You can get a bogus answer if two scalars that can be compared by
     * compareTo () are not of the same type. E.g., CosNames and CosStrings,
     * CosBooleans and CosStrings, etc. So this returns false if both scalars
     * are not of the same type.
     */
    public static boolean equivalent(CosScalar s1, CosScalar s2) throws PDFSecurityException
    {
        if (s1 == s2)
        {
            return true;
        }

        if (s1 instanceof CosString)
        {
            if (s2 instanceof CosString)
            {
                return equalStrings((CosString) s1, (CosString) s2);
            }
            else
            {
                return false;
            }
        }
        else if (s1 instanceof CosNumeric)
        {
            if (s2 instanceof CosNumeric)
            {
                return equalNumerics((CosNumeric) s1, (CosNumeric) s2);
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

}
