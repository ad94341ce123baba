/*
 * Implements the script-level util object. The static scriptTable maps each callable name to a
 * Java method of this class, with its return type, parameter spec and argument count, and
 * getScriptTable hands that table to ESObject. printf, printd and printx each walk their format
 * string in one pass and build the result in local variables, so no state is kept between calls.
 * printd and the ',2'/',3' styles of printf read the document locale through the parent scope,
 * which must then be a Doc; scand likewise calls AFParseDateEx on that scope. The static helpers
 * convert script arrays to Java string arrays and join them.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.UtilParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * The util JavaScript object.
 */
public class Util extends ESObject
{
    /**
     * Each key is the name script code calls, and its Function names the Java method of the same
     * name; the count (1, 2 or 3) equals that method's parameter count. util exposes no
     * properties, so the property map is empty.
     */
    protected static final ScriptTable scriptTable = new ScriptTable("Util.class",
            new HashMap<String, Function>()
            {
                private static final long serialVersionUID = 1L;

                {
                    put("crackURL",
                            new Function(Util.class,
                                    "crackURL",
                                    Param.Type.Object,
                                    UtilParams.crackURL,
                                    1, true, false));
                    put("iconStreamFromIcon",
                            new Function(Util.class,
                                    "iconStreamFromIcon",
                                    Param.Type.Object,
                                    UtilParams.iconStreamFromIcon, 1, true, false));
                    put("printf",
                            new Function(Util.class,
                                    "printf", Param.Type.String,
                                    UtilParams.printf, 2, false, false));
                    put("printd",
                            new Function(Util.class,
                                    "printd", Param.Type.String,
                                    UtilParams.printd, 3, false, false));
                    put("printx",
                            new Function(Util.class, "printx",
                                    Param.Type.String,
                                    UtilParams.printx, 2, false, false));
                    put("scand",
                            new Function(Util.class,
                                    "scand", Param.Type.Object,
                                    UtilParams.scand, 2, false, false));
                    put("spansToXML",
                            new Function(Util.class, "spansToXML",
                                    Param.Type.Object, UtilParams.spansToXML, 1, true, false));
                    put("streamFromString",
                            new Function(Util.class, "streamFromString",
                                    Param.Type.Object, UtilParams.streamFromString, 2, false, false));
                    put("stringFromStream",
                            new Function(Util.class, "stringFromStream",
                                    Param.Type.String,
                                    UtilParams.stringFromStream, 2, false, false));
                    put("xmlToSpans",
                            new Function(Util.class,
                                    "xmlToSpans", Param.Type.Object,
                                    UtilParams.xmlToSpans, 1, true, false));
                }
            },
            new HashMap<String, Property>(0)
            {
                private static final long serialVersionUID = 1L;
            });

    private static final long serialVersionUID = -8788357906110981300L;

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.javascript.model.ESObject#get(java.lang.String, org.mozilla.javascript.Scriptable)
     */
    @Override
    public Object get(String name, Scriptable start)
    {
        return super.get(name, start);
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.javascript.model.ESObject#getScriptTable()
     */
    @Override
    protected ScriptTable getScriptTable()
    {
        return scriptTable;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.javascript.model.ESObject#getClassName()
     */
    @Override
    public String getClassName()
    {
        return "Util";
    }

    /**
     * Not implemented.
     * @param cURL The URL to operate on.
     * @throws UnsupportedJavaScriptFeatureException always.
     */
    public void crackURL(Object cURL)
    {
        throw new UnsupportedJavaScriptFeatureException(" Unimplemented javascript execution feature # " + "crackURL" + " ");
    }

    /**
     * Not implemented.
     * @param iconName The text name of the icon.
     * @throws UnsupportedJavaScriptFeatureException always.
     */
    public void iconStreamFromIcon(Object iconName)
    {
        throw new UnsupportedJavaScriptFeatureException(" Unimplemented javascript execution feature # " + "iconStreamFromIcon" + " ");
    }

    /**
     * Formats a value according to a printf-like format specification.
     * Supported conversions are d, f, s and x; supported flags are the
     * ",0" to ",3" separator styles, '0', ' ', '+' and '#', followed by an
     * optional width and precision.
     *
     * @param cformatSpecs The format specification string.
     * @param uStr0 The value to format.
     * @return The formatted output string.
     */
    public String printf(String cformatSpecs, String uStr0)
    {
        // format starts as the raw value, so a spec with no conversion character and no ',n' style
        // returns uStr0 unchanged.
        String format = uStr0;
        boolean justifyLeft = false;
        boolean padZeros = false;
        boolean hex = false;
        boolean precisionValueFlag = false;
        boolean foundPrecision = false;
        boolean indicateWidth = false;
        boolean useLocaleDef = false;
        NumberFormat.getInstance();
        // Without a precision the format keeps no fraction digits: printf("%f", "3.7") formats 3.7
        // to "4", and that is the result.
        NumberFormat defaultFormat = new DecimalFormat("######");
        defaultFormat.setMaximumFractionDigits(0);
        defaultFormat.setMinimumFractionDigits(0);
        char[] flag = cformatSpecs.toCharArray();

        // wid is also advanced inside the body as flags are consumed, and any index past the end,
        // as in a spec ending with '%', throws ArrayIndexOutOfBoundsException. Literal text is
        // never copied: printf("Total %d", "5") returns "5". Characters outside a '%' group still
        // reach the digit and conversion checks below.
        for (int wid = 0; wid < flag.length; wid++)
        {
            char test = flag[wid];
            if (test == '%')
            {
                wid++;
                test = flag[wid];

                // A ',' followed by 0 to 3 picks a separator style and formats the value at once.
                // Style 0 groups thousands and keeps up to three decimals, 1 keeps decimals
                // without grouping, 2 uses '.' for grouping and ',' for decimals, and 3 uses a ','
                // decimal with no fraction digits. In a locale grouping with ',', "%,0d" with
                // "1234567" gives "1,234,567". Styles 0 and 1 take their symbols from the default
                // locale.
                if (test == ',')
                {
                    wid++;
                    test = flag[wid];
                    if (test == '0')
                    {
                        defaultFormat = new DecimalFormat("#,###.###");
                        // Numeric conversions parse uStr0 as a double, so non-numeric input throws
                        // NumberFormatException.
                        format = defaultFormat.format(Double.parseDouble(uStr0));
                        indicateWidth = true;
                        wid++;
                        test = flag[wid];
                    }

                    if (test == '1')
                    {
                        defaultFormat = new DecimalFormat("####.###");
                        format = defaultFormat.format(Double.parseDouble(uStr0));
                        indicateWidth = true;
                        wid++;
                        test = flag[wid];
                    }

                    if (test == '2')
                    {
                        // The parent scope is cast to Doc, so this style needs util to sit under a
                        // Doc; the document's locale supplies every symbol except the ones set
                        // below.
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols(((Doc) getParentScope()).
                                getActiveDocument().getCosDocument().getOptions().getDocLocale());
                        dfs.setDecimalSeparator(',');
                        // Setting foundPrecision here makes a later width lose one digit, and
                        // makes a later lone digit set fraction digits instead of integer digits.
                        foundPrecision = true;
                        dfs.setGroupingSeparator('.');
                        defaultFormat = new DecimalFormat("#,###.###", dfs);
                        format = defaultFormat.format(Double.parseDouble(uStr0));
                        indicateWidth = true;
                        // useLocaleDef makes replaceLeadingZeros treat ',' as the decimal
                        // separator.
                        useLocaleDef = true;
                        wid++;
                        test = flag[wid];
                    }

                    if (test == '3')
                    {
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols(((Doc) getParentScope()).
                                getActiveDocument().getCosDocument().getOptions().getDocLocale());
                        dfs.setDecimalSeparator(',');
                        foundPrecision = true;
                        defaultFormat = new DecimalFormat("#######", dfs);
                        format = defaultFormat.format(new Double(uStr0));
                        indicateWidth = true;
                        wid++;
                        test = flag[wid];
                    }
                }

                // Flags are checked in the fixed order '0', ' ', '+', '#', each at most once, so a
                // flag out of that order is not consumed. hex, set by '0', makes 'd' and 'f' skip
                // replaceLeadingZeros: "%05d" with "42" stays "00042".
                if (test == '0')
                {
                    hex = true;
                    precisionValueFlag = true;
                    wid++;
                    test = flag[wid];
                }

                // With ' ' the padding zeros become spaces: "% 5d" with "42" sets five minimum
                // integer digits, formats "00042" and returns "   42".
                if (test == ' ')
                {
                    hex = false;
                    precisionValueFlag = true;
                    wid++;
                    test = flag[wid];
                }

                // '+' prefixes a positive value with '+' and leaves zero unsigned: "%+d" with "5"
                // gives "+5". padZeros later takes one off the width for the sign.
                if (test == '+')
                {
                    padZeros = true;
                    if (new Double(uStr0).compareTo(new Double(0.0)) < 0)
                    {
                        ((DecimalFormat) defaultFormat).setPositivePrefix("-");
                    }
                    if (new Double(uStr0).compareTo(new Double(0.0)) > 0)
                    {
                        ((DecimalFormat) defaultFormat).setPositivePrefix("+");
                    }
                    precisionValueFlag = true;
                    wid++;
                    test = flag[wid];
                }

                // '#' only matters for 'f', where it forces the decimal separator to appear: "%#f"
                // with "3" gives "3.".
                if (test == '#')
                {
                    justifyLeft = true;
                    precisionValueFlag = true;
                    wid++;
                    test = flag[wid];
                }
            }


            //If a width value is given, ex: %02.2f
            if (indicateWidth || precisionValueFlag)
            {
                // The width is the text from wid up to the first '.' anywhere in the spec. For
                // "%02.2f" with "3.14159", '0' is consumed and the width is "2". Less one for the
                // '.', that gives one minimum integer digit. wid then jumps to the '.', the next
                // digit sets two fraction digits, and 'f' yields "3.14".
                String width = "";
                int precisionVal = cformatSpecs.indexOf('.');
                if (precisionVal != -1 && precisionVal > wid)
                {
                    foundPrecision = true;

                    char[] w = new char[precisionVal - wid];
                    System.arraycopy(flag, wid, w, 0, precisionVal - wid);
                    width = new String(w);
                }

                if (width != null && width.length() > 0)
                {
                    // Non-digit characters between wid and that '.' make parseInt throw
                    // NumberFormatException.
                    int len = Integer.parseInt(width);
                    if (foundPrecision)
                    {
                        --len;
                    }
                    if (padZeros)
                    {
                        --len;
                    }
                    defaultFormat.setMinimumIntegerDigits(len);
                }
                if (precisionVal != -1)
                {
                    test = flag[precisionVal];
                    wid = precisionVal;
                }
                precisionValueFlag = false;
                indicateWidth = false;
            }

            if (test == '.')
            {
                wid++;
                test = flag[wid];
                foundPrecision = true;
            }

            // Only the single character in test is read. After a '.' each digit sets the fraction
            // digits; otherwise it replaces the minimum integer digits, so in "%10d" the '1' and
            // then the '0' leave a minimum of zero.
            if (Character.isDigit(test))
            {
                int len = Integer.parseInt(Character.valueOf(test).toString());
                if (foundPrecision)
                {
                    defaultFormat.setMinimumFractionDigits(len);
                    defaultFormat.setMaximumFractionDigits(len);
                }
                else
                {
                    defaultFormat.setMinimumIntegerDigits(len);
                }
            }

            switch (test)
            {
                case 'd':
                    // intValue truncates toward zero, so "-3.9" prints as -3.
                    format = defaultFormat.format(new Double(uStr0).intValue());
                    if (!hex)
                    {
                        format = replaceLeadingZeros(format, useLocaleDef);
                    }
                    break;
                case 's':
                    // 's' discards any earlier formatting and returns the value as given.
                    format = uStr0;
                    break;
                case 'x':
                    // 'x' needs an int literal and ignores width and flags: "255" gives "ff", "-1"
                    // gives "ffffffff", and "2.5" throws NumberFormatException.
                    format = Integer.toHexString(Integer.parseInt(uStr0));
                    break;
                case 'f':
                    if (justifyLeft)
                    {
                        ((DecimalFormat) defaultFormat).setDecimalSeparatorAlwaysShown(true);
                    }
                    format = defaultFormat.format(new Double(uStr0));
                    if (!hex)
                    {
                        format = replaceLeadingZeros(format, useLocaleDef);
                    }
                    break;

            }
        }
        // Each conversion overwrites format, so with several '%' groups only the last one's result
        // is returned, and every group is applied to the same value.
        return format;
    }


    /**
     * Formats a date. The input "0" and "1" use the pattern G:yyyyMMddHHmmssZ,
     * "2" uses yyyy/MM/dd  HH:mm:ss a. Any other input is taken as a date
     * pattern: dddd and ddd become day-of-week names, m and M swap case and
     * t becomes the AM/PM marker. A single t (without tt) shortens AM/PM to a/p.
     *
     * @param cInput : Date format.
     * @param cDate : The date to be converted.
     * @param cGMT : Not currently used.
     * @return String equivalent of the date and time according to cInput format,
     * or null if cDate is null.
     * @throws PDFInvalidParameterException if the resulting pattern is invalid.
   */
    public String printd(String cInput, Object cDate, Object cGMT) throws PDFInvalidParameterException
    {
        SimpleDateFormat defaultFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        // The codes "0" and "1" share one pattern (era, ':', then date, time and a numeric zone
        // offset) built with the JVM default locale. "2" and all custom patterns use the document
        // locale from the parent Doc.
        if (cInput.length() <= 1 && ("0".equals(cInput) || "1".equals(cInput) || "2".equals(cInput)))
        {
            if (Integer.parseInt(cInput) == 0)
            {
                defaultFormat = new SimpleDateFormat("G:yyyyMMddHHmmssZ");
            }
            if (Integer.parseInt(cInput) == 1)
            {
                defaultFormat = new SimpleDateFormat("G:yyyyMMddHHmmssZ");
            }

            if (Integer.parseInt(cInput) == 2)
            {
                defaultFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss a", ((Doc) getParentScope()).
                        getActiveDocument().getCosDocument().getOptions().getDocLocale());
            }

        }
        else
        {
            // Custom patterns are translated to SimpleDateFormat letters. Only one of dddd or ddd
            // is replaced, and replace matches case-insensitively.
            final StringBuilder result = new StringBuilder();
            if (contains(cInput, "dddd"))
            {
                cInput = replace("dddd", "EEEE", cInput);
            }
            else if (contains(cInput, "ddd"))
            {
                cInput = replace("ddd", "EEE", cInput);
            }
            // 'm' and 'M' swap, so a month token m becomes M and a minute token M becomes m, and
            // each 't' becomes 'a'; other characters pass through. "h:MM tt" becomes "h:mm aa".
            for (int i = 0; i < cInput.length(); i++)
            {
                if (cInput.charAt(i) == 'm')
                {
                    result.append(Character.toUpperCase(cInput.charAt(i)));
                }
                else if (cInput.charAt(i) == 'M')
                {
                    result.append(Character.toLowerCase(cInput.charAt(i)));
                }
                else if (cInput.charAt(i) == 't')
                {
                    result.append('a');
                }
                else
                {
                    result.append(cInput.charAt(i));
                }
            }
            try
            {
                // A letter SimpleDateFormat does not define, such as an unquoted 'b', makes the
                // constructor throw IllegalArgumentException, which is rethrown with the
                // translated pattern.
                defaultFormat = new SimpleDateFormat(result.toString(), ((Doc) getParentScope()).
                        getActiveDocument().getCosDocument().getOptions().getDocLocale());
            }
            catch (IllegalArgumentException le)
            {
                throw new PDFInvalidParameterException(" The Date format " + result.toString() + " contains illegeal characters", le);
            }
        }

        if (cDate != null)
        {
            // cDate is converted with Rhino's jsToJava; cGMT is never read.
            String s = defaultFormat.format((Date) Context.jsToJava(cDate, Date.class));
            // cInput still holds the 't' letters here, since only result was translated. With a
            // single 't', as in "h:MM t", a "PM" in the output becomes "p"; "tt" keeps the full
            // marker, and codes 0 to 2 never match.
            if (contains(cInput, "t") && !contains(cInput, "tt"))
            {
                if (contains(s, "AM") || contains(s, "PM"))
                {
                    s = replace("PM", "p", replace("AM", "a", s));
                }
            }
            return s;
        }
        else
        {
            return null;
        }
    }

    /**
     * Replaces all leading zeros from the formatted value by spaces.
     * @param str {String} to be fixed
     * @param useLocaleDef true if ',' is the decimal separator
     * @return The same string but leading zeros are replaced by spaces
     */
    public String replaceLeadingZeros(String str, boolean useLocaleDef)
    {
        if (str == null)
        {
            return null;
        }
        // Characters are blanked from the left until one is not '0', '.' or ','; signs are
        // skipped. The last character is never examined, so "0" stays "0".
        char[] charArray = str.toCharArray();
        for (int i = 0; i < str.length() - 1; i++)
        {
            if (charArray[i] == '+' || charArray[i] == '-')
            {
                charArray[i] = charArray[i];
                continue;
            }

            // A zero directly before the decimal separator ('.', or ',' when useLocaleDef) is
            // kept. "000.50" becomes "  0.50", and with grouping "00,042" becomes "    42", since
            // the ',' is blanked too.
            if (!((charArray[i + 1] == '.' && !useLocaleDef) || (charArray[i + 1] == ',' && useLocaleDef))
                    && (charArray[i] == '0' || charArray[i] == '.' || charArray[i] == ','))
            {
                charArray[i] = ' ';
            }
            else
            {
                break;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(charArray);
        // A leading sign is moved next to the digits; an empty str throws
        // StringIndexOutOfBoundsException here.
        if ((sb.charAt(0) == '+') || (sb.charAt(0) == '-'))
        {
            return reorderSigns(sb);
        }
        else
        {
            return sb.toString();
        }
    }

    /**
     * In case of formatting value which is negative and has to use leading 0 or
     * spaces, place the negative or positive sign before the first character
     * that is not a space.
     * @param sb
     * @return the same but with the corresponding signs reordered.
     */
    private String reorderSigns(StringBuilder sb)
    {
        StringBuilder newString = new StringBuilder();
        boolean flag = false;
        // Every '+' and '-' is dropped, spaces are kept, and the first character's sign is
        // inserted before the first other character: "-   42" becomes "   -42". A string holding
        // only a sign and spaces loses the sign.
        if (sb.charAt(0) == '+' || sb.charAt(0) == '-')
        {
            char c = sb.charAt(0);
            for (int i = 0; i < sb.length(); i++)
            {
                if (sb.charAt(i) != '+' && sb.charAt(i) != '-')
                {
                    if (sb.charAt(i) == ' ')
                    {
                        newString.append(sb.charAt(i));
                    }
                    else
                    {
                        if (!flag)
                        {
                            newString.append(c);
                        }
                        flag = true;
                        newString.append(sb.charAt(i));
                    }
                }
            }
        }
        return newString.toString();
    }



    /**
     * This function formats values according to the parameters passed in the
     * cMask vector.
     *
     * @param cMask The mask (XXX.XXX) is used to format the name value.
     * @param cName The name to format.
     * @return The formatted name.
     */
    public String printx(String cMask, String cName)
    {
        // '9', 'A' and 'X' copy the input character only if it is a digit, a letter, or either,
        // and drop it otherwise. '?' copies it unless the output already has the input's length,
        // and '=' copies it. A backslash copies it and skips the next mask character. '<' and '>'
        // copy a run lowercased or uppercased, and '*' copies the input from index rotate onward.
        // Any other mask character is emitted literally.
        char[] parsed = cMask.toCharArray();
        boolean escape = false;
        int rotate = 0;
        int incr = 0;
        int m = 0;
        StringBuilder result = new StringBuilder();

        // m indexes cName and k the mask. The loop ends when either runs out, so literal mask
        // characters after the last input character are not emitted: mask "99)" with "12" gives
        // "12".
        for (int k = 0; k < parsed.length && m < cName.length(); m++, k++)
        {
            char c = parsed[k];
            // once a literal mask character was seen, the input index follows the mask index
            if (escape)
            {
                // Without this resync m would run one ahead after each literal. For mask
                // "999-9999" and "5551234", after '-' at k=3 incr is 1, so k=4 gives m=3 and the
                // result is "555-1234".
                m = k - incr;
            }

            switch (c)
            {
                case '\\':
                    k++;
                    result.append(cName.charAt(m));
                    break;

                case '?':
                    if (result.length() != cName.length())
                    {
                        result.append(cName.charAt(m));
                    }
                    break;

                case 'X':
                    int i;
                    // rotate accumulates across the 'X', '9' and 'A' cases and is only read by
                    // '*'. 'X' adds the length of the letter-or-digit run starting at m, 'A' adds
                    // the letter run, and '9' adds the count of non-digits before the next digit.
                    for (i = m; i < cName.length() && Character.isLetterOrDigit(cName.charAt(i)); i++)
                    {
                        rotate++;
                    }
                    if (Character.isLetterOrDigit(cName.charAt(m)))
                    {
                        result.append(cName.charAt(m));
                    }
                    break;

                case '9':
                    for (i = m; i < cName.length(); i++)
                    {
                        if (Character.isDigit(cName.charAt(i)))
                        {
                            break;
                        }
                        rotate++;
                    }
                    if (Character.isDigit(cName.charAt(m)))
                    {
                        result.append(cName.charAt(m));
                    }
                    break;

                case 'A':
                    for (i = m; i < cName.length(); i++)
                    {
                        if (!Character.isLetter(cName.charAt(i)))
                        {
                            break;
                        }
                        rotate++;
                    }
                    if (Character.isLetter(cName.charAt(m)))
                    {
                        result.append(cName.charAt(m));
                    }
                    break;

                case '=':
                    result.append(cName.charAt(m));
                    break;

                case '<':
                    // '<' appends lowercased input from m, stopping before the last input
                    // character or where the mask holds '=' at the next input index. '>' includes
                    // the last character and sets m to the index of a '=' it finds; '<' leaves m
                    // where it was.
                    for (i = m; i < cName.length(); i++)
                    {
                        if (i + 1 < cName.length())
                        {
                            if (i + 1 < cMask.length() && cMask.charAt(i + 1) == '=')
                            {
                                break;
                            }
                        }
                        else
                        {
                            break;
                        }
                        result.append(Character.toLowerCase(cName.charAt(i)));
                    }
                    break;

                case '>':
                    for (i = m; i < cName.length(); i++)
                    {
                        if (i < cMask.length() && cMask.charAt(i) == '=')
                        {
                            m = i;
                            break;
                        }
                        result.append(Character.toUpperCase(cName.charAt(i)));
                    }
                    break;
                case '*':
                    for (i = rotate; i < cName.length(); i++)
                    {
                        result.append(cName.charAt(i));
                    }
                    break;
                default:
                    // The literal is emitted and counted in incr so the input index can be
                    // resynchronised.
                    result.append(c);
                    escape = true;
                    incr++;
            }
        }
        return result.toString();

    }

    /**
     * Scans a date and time from a string using the AFParseDateEx function
     * of the parent scope.
     * @param cFormat The Date format in which the string is to be scanned.
     * @param cDate The string containing the date and time.
     * @return The date and time object.
     */
    public Object scand(String cFormat, String cDate)
    {
        final Scriptable doc = this.getParentScope();
        // AFParseDateEx must be a function on the parent scope; if it is absent, get returns
        // Scriptable.NOT_FOUND and the cast throws ClassCastException. It receives the date string
        // first and the format second, with the parent scope as this.
        final org.mozilla.javascript.Function call = (org.mozilla.javascript.Function) doc.get("AFParseDateEx", doc);
        return call.call(Context.getCurrentContext(), doc, null, new Object[]
        {
            cDate, cFormat
        });
    }

    /**
     * Not implemented.
     * @param cXMLStream The spans to convert.
     * @throws UnsupportedJavaScriptFeatureException always.
     */
    public void spansToXML(Object cXMLStream)
    {
        throw new UnsupportedJavaScriptFeatureException(" Unimplemented javascript execution feature # " + "spansToXML" + " ");
    }

    /**
     * This method converts a string to a read stream.
     *
     * @param cText The text to turn into a stream.
     * @param cCharset The character set to be used for the stream. Defaults to "UTF-8".
     *
     * @return A {@link ReadStream} derived from the String input.
     */
    public ReadStream streamFromString(String cText, String cCharset)
    {
        ReadStream rs = new ReadStream();
        if (cCharset == null)
        {
            cCharset = "UTF-8";
        }

        // Any casing of "utf-8" is normalised. Other names go to getBytes as given, and an
        // unsupported one ends as a RuntimeException wrapping UnsupportedEncodingException.
        if (cCharset.equalsIgnoreCase("utf-8"))
        {
            cCharset = "UTF-8";
        }

        try
        {
            rs.setReadstream(new ByteArrayInputStream(cText.getBytes(cCharset)));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("UTF-8 unsupported??", e);
        }

        return rs;
    }

    /**
     * This method gets a string from the read stream, decoded with the
     * platform default character set.
     *
     * @param aStream The read stream from which the string should be gotten from.
     * @param aCharset The character set of the source string. Currently unused.
     * @return A String derived from the input stream.
     *
     * @throws PDFInvalidDocumentException Thrown if reading the stream fails.
     */
    public String stringFromStream(ReadStream aStream, String aCharset) throws PDFInvalidDocumentException
    {
        try
        {
            ByteArrayInputStream is = aStream.getReadstream();
            StringBuilder sb = new StringBuilder();
            byte[] bufData = new byte[4096];
            int bytesRead;
            // Bytes are read in 4096-byte chunks, and each chunk is decoded on its own with the
            // platform default charset; aCharset is not read.
            while ((bytesRead = is.read(bufData)) != -1)
            {
                sb.append(new String(bufData, 0, bytesRead));
            }
            return sb.toString();
        }
        catch (final IOException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Not implemented.
     * @param cXMLStream A ReadStream containing the XML.
     * @throws UnsupportedJavaScriptFeatureException always.
     */
    public void xmlToSpans(Object cXMLStream)
    {
        throw new UnsupportedJavaScriptFeatureException(" Unimplemented javascript execution feature # " + "xmlToSpans" + " ");
    }

    public boolean contains(String theIncoming, CharSequence sequence)
    {
        // Case-sensitive substring test.
        return theIncoming.indexOf(sequence.toString()) > -1;
    }

    public String replace(CharSequence sequence, CharSequence toReplaced, String theIncoming)
    {
        // sequence is compiled as a case-insensitive regular expression and toReplaced is used as
        // a replacement string, so '$' or a backslash in it is special; callers here pass plain
        // letters.
        Pattern p = Pattern.compile(sequence.toString(), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(theIncoming);
        return m.replaceAll(toReplaced.toString());
    }

    public Console getConsole()
    {
        return (Console) getParentScope().get("console", getParentScope());
    }

    static String[] toStringArray(Object esValArr)
    {
        String[] jvarr = null;
        // Each element of a Scriptable array must be a String, or the cast throws
        // ClassCastException. Anything else, including null, is split into one-character strings:
        // 42 gives {"4", "2"} and null gives {"n", "u", "l", "l"}.
        if (esValArr instanceof Scriptable)
        {
            final Object[] elements = Context.getCurrentContext().getElements((Scriptable) esValArr);
            jvarr = new String[elements.length];
            for (int i = 0; i < elements.length; i++)
            {
                jvarr[i] = (String) elements[i];
            }
        }
        if (jvarr == null)
        {
            final String esVal = String.valueOf(esValArr);
            jvarr = new String[esVal.length()];
            for (int i = 0; i < esVal.length(); i++)
            {
                jvarr[i] = esVal.substring(i, i + 1);
            }
        }
        return jvarr;
    }

    static String[] setElementGrowing(String[] jvarr, int hit, Object value)
    {
        if (jvarr != null)
        {
            // A hit past the end copies into an array of length hit + 1, leaving gaps null: length
            // 2 with hit 4 yields length 5 with slots 2 and 3 null. Callers must use the returned
            // array, and a null jvarr gives null.
            if (hit >= jvarr.length)
            {
                final String[] replacement = new String[hit + 1];
                System.arraycopy(jvarr, 0, replacement, 0, jvarr.length);
                replacement[hit] = (String) value;
                return replacement;
            }
            else
            {
                jvarr[hit] = (String) value;
                return jvarr;
            }
        }
        else
        {
            return null;
        }
    }

    static String joinArrayElements(Object thisObject, JavaScriptHandler esHandler)
    {
        String m = null;
        final NativeArray jsarr = (NativeArray) thisObject;
        Object[] jvarr = null;
        try
        {
            jvarr = (Object[]) JSUtils.scriptableToJava(jsarr, Context.getCurrentContext());
        }
        catch (IllegalAccessException iae)
        {
            throw new RuntimeException(iae);
        }
        catch (NoSuchFieldException nsfe)
        {
            throw new RuntimeException(nsfe);
        }
        final StringBuilder result = new StringBuilder("");
        int i = 0;
        // Elements are joined with ',' and no spaces; an empty array gives "", and a null element
        // throws NullPointerException at toString.
        for (; i < jvarr.length - 1; i++)
        {
            result.append(jvarr[i].toString()).append(",");
        }
        if (jvarr.length > 0)
        {
            result.append(jvarr[i].toString());
        }
        m = result.toString();

        return m;
    }
}
