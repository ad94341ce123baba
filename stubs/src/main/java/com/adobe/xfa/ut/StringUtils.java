// Stand-in for com.adobe.xfa.ut.StringUtils (the XFA forms engine of Adobe, not served by any registry):
// string helpers.
package com.adobe.xfa.ut;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Removes leading and trailing white space in place. */
    public static void trim(StringBuilder sb) {
        int end = sb.length();
        while (end > 0 && Character.isWhitespace(sb.charAt(end - 1)))
            end--;
        sb.setLength(end);
        int start = 0;
        while (start < sb.length() && Character.isWhitespace(sb.charAt(start)))
            start++;
        sb.delete(0, start);
    }

    /** The integer the text holds, or null when it holds none. */
    public static Integer number(String s) {
        if (s == null)
            return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The integer the text holds, or 0. */
    public static int safeNumber(String s) {
        Integer n = number(s);
        return n != null ? n : 0;
    }

    /** The index of find in s from start, ignoring case, or -1. */
    public static int findNoCase(String s, String find, int start) {
        if (s == null || find == null)
            return -1;
        return s.toLowerCase(java.util.Locale.ROOT).indexOf(find.toLowerCase(java.util.Locale.ROOT), Math.max(0, start));
    }

    /** Plain text as an XHTML body: special characters escaped, lines as paragraphs when wrap is set. */
    public static String toXHTML(String text, boolean wrap) {
        String esc = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        if (!wrap)
            return esc;
        StringBuilder sb = new StringBuilder("<body xmlns=\"http://www.w3.org/1999/xhtml\">");
        for (String line : esc.split("\r\n|\r|\n", -1))
            sb.append("<p>").append(line).append("</p>");
        return sb.append("</body>").toString();
    }
}
