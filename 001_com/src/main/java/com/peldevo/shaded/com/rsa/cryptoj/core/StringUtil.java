package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;

import java.util.StringTokenizer;

/**
 * Provides some utility methods for working with strings.
 *
 */
public class StringUtil
{
    /**
     * Splits the path specified by {@code path} into component segments. Path components are separated by {@code /}.
     *
     * @param path
     *            the path
     * @return the components of the path
     */
    public static String[] splitPath(String path)
    {
        // The pattern is a regular expression, but '/' has no special meaning in one, so it
        // matches literally.
        return split(path, "/");
    }

    /**
     * Splits the path specified by {@code path} into component segments separated with a regular expression
     * {@code regex}.
     *
     * @param path
     *            the path
     * @param regex
     *            the regular expression that splits the path
     * @return the components of the path
     */
    public static String[] split(
                                 String path,
                                 String regex)
    {
        // String.split keeps inner and leading empty strings but drops trailing ones: "a//b/"
        // gives ["a", "", "b"].
        return path.split(regex);
    }

    /**
     * Parses the integers that follow the first {@code -} separated token of the supplied string, such as
     * {@code "slot-1-0x2"}. Hex values are supported if they are preceded with "0x" or "0X".
     *
     * @param str
     *            string that represents the array of integers.
     * @return an array of ints parsed from the supplied string.
     * @throws JSAFE_InvalidParameterException
     *             if the string is not a valid representation
     */
    public static int[] parseIntsChecked(String str)
        throws JSAFE_InvalidParameterException
    {
        try
        {
            // The unchecked InvalidDeviceException is turned into a checked one; only its message
            // is kept.
            return parseInts(str);
        }
        catch (InvalidDeviceException ide)
        {
            throw new JSAFE_InvalidParameterException(ide.getMessage());
        }
    }

    /**
     * Parses the integers that follow the first {@code -} separated token of the supplied string, such as
     * {@code "slot-1-0x2"}. Hex values are supported if they are preceded with "0x" or "0X".
     *
     * @param s
     *            string that represents the array of integers.
     * @return an array of ints parsed from the supplied string.
     * @throws InvalidDeviceException
     *             if the string is not a valid representation
     */
    public static int[] parseInts(String s)
    {
        StringTokenizer st;
        // Runs of '-' count as one separator and empty tokens are dropped, so "slot--1" parses
        // like "slot-1". A minus sign can never reach parseInt.
        st = new StringTokenizer(s, "-");
        // The first token is a name, not a number. An empty string has no tokens, so the size is
        // -1 and NegativeArraySizeException is thrown.
        int[] ret = new int[st.countTokens() - 1];
        // the first token is not a number and is skipped
        st.nextToken();

        for (int i = 0; i < ret.length; i++)
        {
            int cardinalBase = 10;
            String tok = st.nextToken();
            // For example, "slot-1-0x2" gives {1, 2}, and "0xFF" parses as 255.
            if (tok.startsWith("0x") || tok.startsWith("0X"))
            {
                cardinalBase = 16;
                tok = tok.substring(2, tok.length());
            }
            try
            {
                ret[i] = Integer.parseInt(tok, cardinalBase);
            }
            catch (NumberFormatException nfe)
            {
                // Bad digits, or a bare "0x" that leaves an empty string, end up here with the
                // parser's message.
                throw new InvalidDeviceException(nfe.getMessage());
            }
        }
        return ret;
    }
}
