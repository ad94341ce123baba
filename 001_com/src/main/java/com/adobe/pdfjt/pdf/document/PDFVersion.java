/*
 * Represents a PDF version as a major and a minor number, plus an optional map of extensions keyed
 * by namespace prefix. Instances come from the predefined constants or from static factories that
 * parse "major.minor" strings or take the numbers directly. Ordering and equality compare major,
 * then minor, then the extension level found under a namespace prefix, which defaults to the Adobe
 * prefix. hashCode mixes the same three numbers. The getSupportedInstance methods return shared
 * constants only for the combinations they list, and null otherwise.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;
import java.util.Map;

/**
 * This class defines a PDFVersion object, representing a PDF file's version.
 */
public final class PDFVersion
{
    public static final PDFVersion v1_0 = new PDFVersion(1, 0);
    public static final PDFVersion v1_1 = new PDFVersion(1, 1);
    public static final PDFVersion v1_2 = new PDFVersion(1, 2);
    public static final PDFVersion v1_3 = new PDFVersion(1, 3);
    public static final PDFVersion v1_4 = new PDFVersion(1, 4);
    public static final PDFVersion v1_5 = new PDFVersion(1, 5);
    public static final PDFVersion v1_6 = new PDFVersion(1, 6);
    public static final PDFVersion v1_7 = new PDFVersion(1, 7);
    /**
     * Each extension constant builds its map through the three-int constructor, which itself
     * creates a plain version through newInstance while the class is being initialised.
     */
    public static final PDFVersion v1_7_e3 = new PDFVersion(1, 7, 3);
    public static final PDFVersion v1_7_e5 = new PDFVersion(1, 7, 5);
    public static final PDFVersion v1_7_e7 = new PDFVersion(1, 7, 7);
    public static final PDFVersion v1_7_e8 = new PDFVersion(1, 7, 8);
    public static final PDFVersion v1_7_e10 = new PDFVersion(1, 7, 10);
    public static final PDFVersion v1_7_e11 = new PDFVersion(1, 7, 11);

    public static final PDFVersion v2_0 = new PDFVersion(2, 0);
    /**
     * Shares the v1_7_e10 instance, so vLatest == v1_7_e10 holds, and compareVersion
     * short-circuits when either is compared with the other.
     */
    public static final PDFVersion vLatest = v1_7_e10;

    private final int major;
    
    private final int minor;
    
    /**
     * Maps a namespace prefix to a per-prefix map, or is null when the version has no extensions.
     * getExtensionLevel reads levels from here and treats null as level 0.
     */
    private final Map extensions;

    /**
     * This creates a client instance representing a PDFVersion
     * object from a String in the form of "V.v" (i.e. "1.7").
     * 
     * @param pstrVersionValue
     */
    private PDFVersion(String pstrVersionValue)
    {
        // Splitting "1.7" gives ["1","7"]. A string with no dot throws
        // ArrayIndexOutOfBoundsException on the minor lookup, and non-numeric parts throw
        // NumberFormatException. Parts after the second are ignored, so "1.7.3" reads as 1.7.
        String[] lstrSplit = (pstrVersionValue.split("\\.")); //$NON-NLS-1$

        major = Integer.parseInt(lstrSplit[0]);
        minor = Integer.parseInt(lstrSplit[1]);
        extensions = null;
    }

    /**
     * Parses the string the same way as the one-argument constructor, and keeps the given map by
     * reference as the extension set.
     */
    private PDFVersion(String pstrVersionValue, Map pmExtensions)
    {
        String[] lstrSplit = (pstrVersionValue.split("\\.")); //$NON-NLS-1$

        major = Integer.parseInt(lstrSplit[0]);
        minor = Integer.parseInt(lstrSplit[1]);
        extensions = pmExtensions;
    }

    /**
     * This is the default constructor.
     */
    private PDFVersion()
    {
        major = 1;
        minor = 0;
        extensions = null;
    }

    private PDFVersion(int pnMajor, int pnMinor)
    {
        major = pnMajor;
        minor = pnMinor;
        extensions = null;
    }

    private PDFVersion(int pnMajor, int pnMinor, int pnADBE)
    {
        major = pnMajor;
        minor = pnMinor;
        // Stores the map built by PDFExtension.asMap under the Adobe prefix, which is where
        // getAdobeExtensionLevel and the one-argument comparisons look.
        extensions = new HashMap();

        Map mADBE = PDFExtension.asMap(PDFVersion.newInstance(pnMajor, pnMinor), pnADBE);
        extensions.put(ASName.k_ADBE, mADBE);
    }
    
    private PDFVersion(int pnMajor, int pnMinor, Map pmExtensions)
    {
        major = pnMajor;
        minor = pnMinor;
        extensions = pmExtensions;
    }

    public static PDFVersion newInstance(int pnMajor, int pnMinor)
    {
        return new PDFVersion(pnMajor, pnMinor);
    }

    public static PDFVersion newInstance(int pnMajor, int pnMinor, int pnADBE)
    {
        return new PDFVersion(pnMajor, pnMinor, pnADBE);
    }

    public static PDFVersion newInstance(int pnMajor, int pnMinor, Map pmExtensions)
    {
        return new PDFVersion(pnMajor, pnMinor, pmExtensions);
    }

    static PDFVersion getInstance(String pstrVersionValue)
    {
        return new PDFVersion(pstrVersionValue);
    }

    static PDFVersion getInstance(String pstrVersionValue, Map pmExtensions)
    {
        return new PDFVersion(pstrVersionValue, pmExtensions);
    }

    /**
     * @param pnMajor
     * @param pnMinor
     * @return Null if pnMajor is not among 1, 2.
     * pnMinor is not among 0, 1, 2, ... 7, 
     */
    public static PDFVersion getSupportedInstance(int pnMajor, int pnMinor)
    {
        // Only 1.0 through 1.7 and 2.0 map to constants; any other pair, such as 1.8 or 3.0, falls
        // through to null.
        if (pnMajor == 1)
        {
            if (pnMinor == 0)
                return v1_0;
            if (pnMinor == 1)
                return v1_1;
            if (pnMinor == 2)
                return v1_2;
            if (pnMinor == 3)
                return v1_3;
            if (pnMinor == 4)
                return v1_4;
            if (pnMinor == 5)
                return v1_5;
            if (pnMinor == 6)
                return v1_6;
            if (pnMinor == 7)
                return v1_7;

        } else if (pnMajor == 2)
        {
            if (pnMinor == 0)
                return v2_0;
        }

        return null;
    }

    /**
     * @param pnMajor
     * @param pnMinor
     * @return Null if pnMajor is not among 1, 2.
     * pnMinor is not among 0, 1, 2, ... 7,
     * pnADBE is not among 0, 3, ...     
     */
    public static PDFVersion getSupportedInstance(int pnMajor, int pnMinor, int pnADBE)
    {
        // A level of 0 selects the plain constants for 1.0 through 1.7. A nonzero level returns
        // v1_7_e3 only for 1.7 with level 3; for example, 1.7 with level 5 yields null.
        if (pnADBE == 0)
        {
            if (pnMajor == 1)
            {
                if (pnMinor == 0)
                    return v1_0;
                if (pnMinor == 1)
                    return v1_1;
                if (pnMinor == 2)
                    return v1_2;
                if (pnMinor == 3)
                    return v1_3;
                if (pnMinor == 4)
                    return v1_4;
                if (pnMinor == 5)
                    return v1_5;
                if (pnMinor == 6)
                    return v1_6;
                if (pnMinor == 7)
                    return v1_7;
            }
        }
        else if (pnMajor == 1)
        {
            if (pnMinor == 7)
            {
                if (pnADBE == 3)
                    return v1_7_e3;
            }
        }

        return null;
    }

    /**
     * @param pstrVersionValue
     * @return
     */
    public static PDFVersion getSupportedInstance(String pstrVersionValue)
    {
        // Parses the string like the string constructor does, with the same exceptions for
        // malformed input, then delegates. Any extension part of the string plays no role, and
        // "1.7" returns the shared v1_7.
        String[] lstrSplit = (pstrVersionValue.split("\\.")); //$NON-NLS-1$

        int lnMajor = Integer.parseInt(lstrSplit[0]);
        int lnMinor = Integer.parseInt(lstrSplit[1]);

        return PDFVersion.getSupportedInstance(lnMajor, lnMinor);
    }

    /**
     * @return VersionValue
     */
    public String getVersionValue()
    {
        // Gives only major and minor, e.g. "1.7" for v1_7_e3; asString builds the same text.
        StringBuffer lsb = new StringBuffer();

        lsb.append(major).append(".").append(minor); //$NON-NLS-1$

        return lsb.toString();
    }

    /**
     * @return VersionValue and the extensions, if any
     */
    public String toString()
    {
        StringBuffer lsb = new StringBuffer();

        // Extensions, when present, are appended using the map's own toString, so this text
        // depends on the map's contents and implementation.
        lsb.append(major).append(".").append(minor) //$NON-NLS-1$
                .append(extensions == null ? "" : "(Extensions: " + extensions + ")");	     //$NON-NLS-1$ //$NON-NLS-2$

        return lsb.toString();
    }

    public String asString() {

        StringBuffer lsb = new StringBuffer();

        lsb.append(major).append(".").append(minor); //$NON-NLS-1$

        return lsb.toString();

    }
    
    /**
     * @param pVersion
     * @param pnmsPrefix 
     * @return
     */
    public boolean equalTo(PDFVersion pVersion, ASName pnmsPrefix)
    {
        return compareVersion(pVersion, pnmsPrefix) == 0;
    }

    /**
     * @param pVersion
     * @return
     */
    public boolean equalTo(PDFVersion pVersion)
    {
        // Compares under the Adobe prefix, so two versions that differ only in extensions under
        // another prefix count as equal.
        return equalTo(pVersion, ASName.k_ADBE);
    }
    
    /**
     * @param pObject 
     * @see java.lang.Object#equals(java.lang.Object)
     * @return
     */
    public boolean equals(Object pObject) 
    {
        // Delegates to equalTo, so equality covers major, minor and the Adobe extension level, the
        // same three values that hashCode mixes.
        if (!(pObject instanceof PDFVersion)) 
            return false;
        else 
        {
            PDFVersion lVersion = (PDFVersion) pObject;
            return equalTo(lVersion);
        }

    }

    /**
     * Integer bit-mixing function used as a hash function.
     */
    private static int mix(int in) 
    {
        // Scrambles the bits with shifts, adds and xors, so that small inputs such as 1 and 2
        // spread across the whole int before hashCode combines them.
        int key = in;
        key += ~(key << 9);
        key ^= (key >>> 14);
        key += (key << 4);
        key ^= (key >>> 10);
        return key;
    }

    /**
     * @see java.lang.Object#hashCode()
     * @return
     */
    public int hashCode()
    {
        int lnMajorHash = mix(getMajorversion());
        int lnMinorHash = mix(getMinorversion());
        int lnADBEHash = mix(getAdobeExtensionLevel());
        // Combines the three mixed values with multiply-by-31 and xor steps. Two versions that
        // equals treats as equal get the same hash, because the same three ints feed in.
        return ((lnMajorHash * 31) ^ lnMinorHash) * 31 ^ lnADBEHash;
    }

    /**
     * @param pVersion
     * @param pnmsPrefix
     * @return
     */
    public boolean greaterThan(PDFVersion pVersion, ASName pnmsPrefix)
    {
        return compareVersion(pVersion, pnmsPrefix) > 0;
    }

    /**
     * @param pVersion
     * @return
     */
    public boolean greaterThan(PDFVersion pVersion)
    {
        return greaterThan(pVersion, ASName.k_ADBE);
    }

    /**
     * @param pVersion
     * @param pnmsPrefix
     * @return
     */
    public boolean lessThan(PDFVersion pVersion, ASName pnmsPrefix)
    {
        return compareVersion(pVersion, pnmsPrefix) < 0;
    }

    /**
     * @param pVersion
     * @return
     */
    public boolean lessThan(PDFVersion pVersion)
    {
    	return lessThan(pVersion, ASName.k_ADBE);
    }
    
    /**
     * @param pVersion
     * @param pnmsPrefix
     * @return
     */
    private int compareVersion(PDFVersion pVersion, ASName pnmsPrefix)
    {
        if (pVersion == null)
        {
            // A null argument throws instead of ordering first, so greaterThan, lessThan and
            // equalTo all throw on null; equals avoids this through its instanceof check.
            throw new RuntimeException("Cannot compare PDFVersion to a null value."); //$NON-NLS-1$
        }

        // Identical instances, such as two uses of one constant, return equal without reading the
        // extension maps.
        if (pVersion == this)
            return 0;

        int lnMajor_this = getMajorversion();
        int lnMinor_this = getMinorversion();
        int lnADBE_this = getExtensionLevel(pnmsPrefix);

        int lnMajor_Argument = pVersion.getMajorversion();
        int lnMinor_Argument = pVersion.getMinorversion();
        int lnADBE_Argument = pVersion.getExtensionLevel(pnmsPrefix);

        // Compares lexicographically: major first, then minor, then extension level. For example,
        // 1.6 against 1.7 returns -1 at the minor step, whatever the levels.
        if (lnMajor_this < lnMajor_Argument)
        {
            return -1;
        } else if (lnMajor_this > lnMajor_Argument)
        {
            return 1;
        } else
        {
            if (lnMinor_this < lnMinor_Argument)
            {
                return -1;
            } else if (lnMinor_this > lnMinor_Argument)
            {
                return 1;
            } else
            {
                // Levels are read under the caller's prefix. A version lacking that prefix counts
                // as level 0, so it ties with another version whose level there is 0.
                if (lnADBE_this < lnADBE_Argument)
                {
                    return -1;
                } else if (lnADBE_this > lnADBE_Argument)
                {
                    return 1;
                } else
                {
                    return 0;
                }
            }
        }
    }

    /**
     * @return major
     */
    public int getMajorversion()
    {
        return major;
    }

    /**
     * @return minor
     */
    public int getMinorversion()
    {
        return minor;
    }

    
    /**
     * @param pnmsPrefix
     * @return
     */
    public int getExtensionLevel(ASName pnmsPrefix)
    {
        int rnExtensionLevel = 0;
        if (extensions != null)
        {
            // The level is taken only when the prefix maps to a Map whose k_ExtensionLevel entry
            // is an Integer; any other shape yields 0.
            Object mADBE = extensions.get(pnmsPrefix);
            if (mADBE instanceof Map)
            {
                Object extensionLevel = ((Map) mADBE).get(ASName.k_ExtensionLevel);
                if (extensionLevel instanceof Integer)
                    rnExtensionLevel = ((Integer)extensionLevel).intValue();
            }
        }
        return rnExtensionLevel;
    }
    
    /**
     * @return adobeExtensionLevel
     */
    public int getAdobeExtensionLevel()
    {
        return getExtensionLevel(ASName.k_ADBE);
    }
     
    /** 
     * @return extensions
     */
    public Map getExtensions()
    {
        // Returns the stored map itself, so a caller that changes it alters this instance's
        // extension levels, comparisons and hash.
        return this.extensions;
    }
}
