/*
 * Checks strings against XML name syntax one char at a time: isValidName tests the first char with
 * isNameStartChar and the rest with isNameChar, which accepts every start char plus a few more.
 */
package com.adobe.pdfjt.pdf.document;

/**
 * The XML 1.0 rules for names: which characters may start a name and which may follow.
 */
public final class XMLNameUtil
{
    /**
     * No instances; all methods are static.
     */
    private XMLNameUtil()
    {
    }

    public static boolean isNameStartChar(char c)
    {
        return c == ':' || c == '_' || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
            || (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF)
            || (c >= 0x370 && c <= 0x37D) || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
            || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF)
            || (c >= 0xF900 && c <= 0xFDCF) || (c >= 0xFDF0 && c <= 0xFFFD);
    }

    public static boolean isNameChar(char c)
    {
        // Adds hyphen, dot, digits, the middle dot and two combining ranges to the start chars, so
        // "a-1" is valid while "-a" and "1a" are not.
        return isNameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7
            || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }

    /**
     * A non-empty string whose first character may start a name and whose others may be in one.
     */
    public static boolean isValidName(String name)
    {
        if (name == null || name.isEmpty() || !isNameStartChar(name.charAt(0)))
        {
            return false;
        }
        for (int i = 1; i < name.length(); i++)
        {
            if (!isNameChar(name.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }
}
