/*
 * Static helpers with no state; the private constructor stops instances. isPDFCosObjectRefEqual is
 * the identity test that containsPDFCosObjectRef repeats over a list. substituteStringFromArray
 * builds on findStringInArray to map a string through two parallel arrays. parseNumbers,
 * makeRichTextFromString and toString turn strings and bytes into other forms.
 */
package com.adobe.pdfjt.pdf.utils;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Small helpers of the PDF object model: comparing wrappers by the object they wrap, parsing
 * number lists, looking strings up in parallel arrays and making rich text.
 */
public final class PDFUtil
{
    private PDFUtil()
    {
    }

    /**
     * Whether the two wrappers wrap the same object: the same CosObject, or the same indirect
     * object (number and generation) of the same document. Two nulls count as the same.
     */
    public static boolean isPDFCosObjectRefEqual(PDFCosObject first, PDFCosObject second)
    {
        if (first == null || second == null)
        {
            // Reached when at least one is null: true only if both are.
            return first == second;
        }
        CosObject a = first.getCosObject();
        CosObject b = second.getCosObject();
        // The very same object is equal at once, even when it is direct.
        if (a == b)
        {
            return true;
        }
        if (a == null || b == null)
        {
            return false;
        }
        // Distinct direct objects are never equal here, even with equal contents. Indirect ones
        // match by document, number and generation: object 5 0 equals 5 0 of the same document,
        // but not 5 1, nor 5 0 of another document.
        return a.isIndirect() && b.isIndirect()
            && a.getDocument() == b.getDocument()
            && a.getObjNum() == b.getObjNum()
            && a.getObjGen() == b.getObjGen();
    }

    /**
     * Whether the list holds a wrapper of the same object as the given one.
     */
    public static boolean containsPDFCosObjectRef(List<? extends PDFCosObject> list, PDFCosObject object)
    {
        // Linear scan in list order; a null element matches only a null object.
        for (PDFCosObject element : list)
        {
            if (isPDFCosObjectRefEqual(element, object))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The numbers in the string, split at any of the separator characters (and at white
     * space), as Doubles. A token that is not a number ends the parsing with a
     * NumberFormatException.
     */
    public static ArrayList parseNumbers(String numbers, String separators)
    {
        ArrayList<Double> result = new ArrayList<Double>();
        if (numbers == null)
        {
            return result;
        }
        // White space is always a separator, and null separators leave only white space. Example:
        // "1, 2.5;3" with ",;" gives 1.0, 2.5, 3.0.
        String delimiters = (separators == null ? "" : separators) + " \t\r\n";
        // StringTokenizer skips empty tokens, so "1,,2" gives two numbers rather than an error.
        StringTokenizer tokens = new StringTokenizer(numbers, delimiters);
        while (tokens.hasMoreTokens())
        {
            result.add(Double.valueOf(tokens.nextToken()));
        }
        return result;
    }

    /**
     * The index of the first element equal to the string, or -1.
     */
    public static int findStringInArray(String value, String[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            // Null elements are skipped, and a null value never equals anything, so it gives -1.
            if (array[i] != null && array[i].equals(value))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * The element of to at the index where from holds the string; null when from does not hold
     * it.
     */
    public static String substituteStringFromArray(String value, String[] from, String[] to)
    {
        int index = findStringInArray(value, from);
        // A match past the end of to also gives null: a match at index 4 with a to of length 3
        // returns null.
        return (index < 0 || index >= to.length) ? null : to[index];
    }

    /**
     * The text as an XHTML rich text body with one paragraph per line; null gives null.
     */
    public static String makeRichTextFromString(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\"?>");
        sb.append("<body xmlns=\"http://www.w3.org/1999/xhtml\" ");
        sb.append("xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\" xfa:spec=\"2.0.2\">");
        // CRLF is listed first so it counts as one break. The -1 limit keeps trailing empty lines,
        // so "a\n" gives two paragraphs with the second empty, and "" gives one empty paragraph.
        String[] lines = text.split("\r\n|\r|\n", -1);
        for (String line : lines)
        {
            sb.append("<p>");
            for (int i = 0; i < line.length(); i++)
            {
                char c = line.charAt(i);
                // Only these four characters are replaced by entities; every other character is
                // copied unchanged.
                switch (c)
                {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
                }
            }
            sb.append("</p>");
        }
        sb.append("</body>");
        return sb.toString();
    }

    /**
     * The bytes as characters, one per byte (0..255, as in ISO-8859-1), so that a byte array cut
     * anywhere still gives the characters of its bytes.
     */
    public static String toString(byte[] bytes)
    {
        // Example: byte 0xE9 gives the character U+00E9, and getBytes with the same charset gives
        // the original bytes back.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
