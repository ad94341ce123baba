/*
 * Keeps a PDF number either as a Number or as raw bytes read from the file. The bytes are parsed
 * through resolveNumber only when a getter, fixedValue or equals first needs the value. Integers 0
 * to 4095 are swapped for shared cached instances. writeTo emits raw bytes verbatim while they are
 * held, and otherwise the text from formatNumber, which tries a fast formatter before expanding
 * DecimalFormat scientific notation into plain decimal form.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosNumberParseRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.util.BooleanHolder;
import com.adobe.pdfjt.core.util.StringOps;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class CosNumeric extends CosScalar
{
    private static final DoubleToStringFormatter doubleFormatter;
    // Shared Integer instances for small non-negative values
    private static Integer[] integerCache = new Integer[4096];
    private static final DecimalFormat decimalFormat;
    /**
     * Null when built from a Number. The bytes are cleared once they parse to an Integer but kept
     * for any other result, so writeTo reproduces the original text.
     */
    private byte[] rawBytes;
    private Number number;
    
    CosNumeric(CosDocument document, Number number, CosObjectInfo objectInfo)
    {
        super(document, objectInfo);
        // Two objects built from Integer 7 end up holding one instance; Long, Double and Integers
        // such as 5000 or -1 are kept as given.
        if (number instanceof Integer)
        {
            final int val = number.intValue();
            if (val >= 0 && val < CosNumeric.integerCache.length)
            {
                number = (CosNumeric.integerCache[val] = ((CosNumeric.integerCache[val] == null) ? (Integer) number : CosNumeric.integerCache[val]));
            }
        }
        this.rawBytes = null;
        this.number = number;
    }
    
    CosNumeric(CosDocument document, byte[] bytes, CosObjectInfo objectInfo) throws PDFCosParseException
    {
        super(document, objectInfo);
        if (bytes != null)
        {
            // Truncate at the first zero byte
            int p;
            for (p = 0; p < bytes.length && bytes[p] != 0; ++p) {}
            // A copy is made only when a zero byte exists, so {'1','2',0,'5'} becomes {'1','2'};
            // otherwise the caller's array itself is kept.
            if (p < bytes.length)
            {
                final byte[] b2 = new byte[p];
                System.arraycopy(bytes, 0, b2, 0, p);
                bytes = b2;
            }
        }
        this.rawBytes = bytes;
    }
    
    private void resolveNumber()
    {
        if (this.number != null)
        {
            return;
        }
        Number n = null;
        try
        {
            // A holder is passed only when the document options enable repair. If parseNumber sets
            // it, the object is flagged via setRepaired, which also enables the document's repair
            // list.
            BooleanHolder repaired = null;
            if (this.getDocument().getOptions().getRepairEnabled())
            {
                repaired = new BooleanHolder(false);
            }
            n = CosToken.parseNumber(this.rawBytes, repaired);
            if (repaired != null && repaired.getValue())
            {
                this.setRepaired(true);
            }
        }
        catch (PDFCosParseException e)
        {
            // A NumberParseError is rethrown unchecked so the getters need no checked exception;
            // other parse error types are caught here and leave n null.
            if (e.hasErrorType(PDFCosParseException.CosParseErrorType.NumberParseError))
            {
                throw new PDFCosNumberParseRuntimeException(e);
            }
        }
        // Only Integer results drop the raw bytes; any other result keeps them, so writeTo emits
        // the source text unchanged.
        if (n instanceof Integer)
        {
            final int val = n.intValue();
            if (val >= 0 && val < CosNumeric.integerCache.length)
            {
                n = (CosNumeric.integerCache[val] = ((CosNumeric.integerCache[val] == null) ? (Integer) n : CosNumeric.integerCache[val]));
            }
            this.rawBytes = null;
        }
        this.number = n;
    }
    
    /**
     * Copies into the given document. An indirect source gets a freshly allocated object info that
     * is bound and marked dirty, while a direct source yields a direct copy. The raw byte array
     * and the number are shared without parsing.
     */
    CosNumeric(CosDocument document, CosNumeric copyFrom) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException
    {
        super(document, null);
        if (copyFrom.isIndirect())
        {
            final CosObjectInfo objInfo = document.allocateObjectInfo();
            this.setObjectInfo(objInfo);
            objInfo.setObject(this);
            objInfo.markDirty();
        }
        this.rawBytes = copyFrom.rawBytes;
        this.number = copyFrom.number;
    }

    @Override
    public int getType()
    {
        return t_Numeric;
    }

    @Override
    public int intValue()
    {
        this.resolveNumber();
        return this.number.intValue();
    }

    // Returns the value as a 16.16 fixed-point number
    public int fixedValue() throws PDFCosParseException
    {
        this.resolveNumber();
        // Whole numbers must lie in -32768..32767 and are shifted left 16 bits, so 3 becomes
        // 196608; an integral 32768 is rejected.
        if (this.number instanceof Integer || this.number instanceof Long)
        {
            final long i = this.number.longValue();
            if (i > 32767L || i < -32768L)
            {
                throw new PDFCosParseException("Fixed value out of range");
            }
            return (int)(i << 16);
        }
        else
        {
            final double d = this.number.doubleValue();
            // 32768.0 × 65536 would overflow int, so exactly 32768.0 is clamped to
            // Integer.MAX_VALUE instead of being rejected like larger values.
            if (d == 32768.0)
            {
                return Integer.MAX_VALUE;
            }
            if (d > 32767.0 || d < -32768.0)
            {
                throw new PDFCosParseException("Fixed value out of range");
            }
            // Adding ±0.5 before the truncating cast rounds half away from zero: 0.00001 gives
            // 0.65536 + 0.5, truncated to 1, and -0.00001 gives -1.
            final double rnd = (d >= 0.0) ? 0.5 : -0.5;
            return (int)(d * 65536.0 + rnd);
        }
    }

    @Override
    public long longValue()
    {
        this.resolveNumber();
        return this.number.longValue();
    }

    @Override
    public double doubleValue()
    {
        this.resolveNumber();
        return this.number.doubleValue();
    }

    @Override
    public Number numberValue()
    {
        this.resolveNumber();
        return this.number;
    }

    @Override
    public Object getValue()
    {
        this.resolveNumber();
        return this.numberValue();
    }

    @Override
    void writeTo(OutputByteStream stream, boolean ignoreIndirect, boolean useEncryption) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        if (this.rawBytes != null)
        {
            stream.write(this.rawBytes);
        }
        else
        {
            final String str = formatNumber(this.number);
            final byte[] bytes = StringOps.toByteArray(str);
            stream.write(bytes);
        }
    }

    /**
     * Double and Float go through the fast formatter, which returns null when it cannot handle the
     * value; any other Number is written as the text of its longValue.
     */
    public static String formatNumber(final Number number)
    {
        if (number instanceof Double || number instanceof Float)
        {
            final String fastRep = CosNumeric.doubleFormatter.appendFormatted(number.doubleValue());
            if (fastRep != null)
            {
                return fastRep;
            }
            // Fall back to scientific notation and expand it into plain decimal form
            boolean negativeNumber = false;
            boolean negativeExponent = false;
            boolean inExponent = false;
            int afterDecimal = 0;
            final StringBuilder str = new StringBuilder();
            // The pattern yields a mantissa below one plus an exponent, e.g. 1234.5 as ".12345E4"
            // and 0.00123 as ".123E-2". The loop records the sign, the exponent, and the index and
            // count of the mantissa digits.
            final String origString = CosNumeric.decimalFormat.format(number);
            int exponent = 0;
            int nDigits = 0;
            for (int i = 0, is_len = origString.length(); i < is_len; ++i)
            {
                final char v = origString.charAt(i);
                if (v == '-')
                {
                    if (inExponent)
                    {
                        negativeExponent = true;
                    }
                    else
                    {
                        negativeNumber = true;
                    }
                }
                else if (v == 'E')
                {
                    inExponent = true;
                }
                else if (v >= '0' && v <= '9')
                {
                    if (inExponent)
                    {
                        exponent = exponent * 10 + (v - '0');
                    }
                    else
                    {
                        if (afterDecimal == 0)
                        {
                            afterDecimal = i;
                        }
                        ++nDigits;
                    }
                }
            }
            // Text with no digits or no exponent, such as DecimalFormat's NaN or infinity symbol,
            // becomes "0".
            if (nDigits == 0 || !inExponent)
            {
                str.append('0');
            }
            else
            {
                if (negativeNumber)
                {
                    str.append('-');
                }
                // Zeros after "0." shift the digits right, so ".123E-2" becomes "0.00123".
                if (negativeExponent)
                {
                    str.append('0');
                    str.append('.');
                    for (int i = 0; i < exponent; ++i)
                    {
                        str.append('0');
                    }
                    for (int i = 0; i < nDigits; ++i)
                    {
                        str.append(origString.charAt(afterDecimal + i));
                    }
                }
                else if (exponent >= nDigits)
                {
                    // The digits are padded with zeros up to the exponent, so ".12E7" becomes
                    // "1200000".
                    for (int i = 0; i < nDigits; ++i)
                    {
                        str.append(origString.charAt(afterDecimal + i));
                    }
                    for (int i = nDigits; i < exponent; ++i)
                    {
                        str.append('0');
                    }
                }
                else
                {
                    // The first exponent digits form the integer part, or a lone "0" when the
                    // exponent is 0, and the rest form the fraction: ".12345E4" gives "1234.5" and
                    // ".5E0" gives "0.5".
                    if (exponent == 0)
                    {
                        str.append('0');
                    }
                    for (int i2 = 0; i2 < exponent; ++i2)
                    {
                        str.append(origString.charAt(afterDecimal + i2));
                    }
                    // The point and fraction are left out only when the single remaining digit is
                    // '0'.
                    if (nDigits != exponent + 1 || origString.charAt(afterDecimal + exponent) != '0')
                    {
                        str.append('.');
                        for (int i = exponent; i < nDigits; ++i)
                        {
                            str.append(origString.charAt(afterDecimal + i));
                        }
                    }
                }
            }
            return str.toString();
        }
        else
        {
            final long l = number.longValue();
            return String.valueOf(l);
        }
    }
    
    @Override
    public boolean equals(final CosObject obj)
    {
        if (obj instanceof CosNumeric)
        {
            if (obj.getDocument() == this.getDocument())
            {
                if (obj == this)
                {
                    return true;
                }
                final CosNumeric numericObj = (CosNumeric)obj;
                final byte[] rawBytes = numericObj.rawBytes;
                final byte[] rawBytes2 = this.rawBytes;
                // With raw bytes on both sides the comparison is textual, so "1.0" and "1.00" are
                // unequal.
                if (rawBytes != null && rawBytes2 != null)
                {
                    return Arrays.equals(rawBytes, rawBytes2);
                }
                // Otherwise both are parsed and compared with Number.equals, which is false across
                // types: Integer 1 never equals Long 1 or Double 1.0.
                this.resolveNumber();
                numericObj.resolveNumber();
                return numericObj.number.equals(this.number);
            }
        }
        return false;
    }
    
    static
    {
        // US symbols and disabled grouping keep the fallback text to digits, '.' and '-' with no
        // separators, whatever the default locale.
        doubleFormatter = new DoubleToStringFormatter(6, '.', '-', false);
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setZeroDigit('0');
        symbols.setDecimalSeparator('.');
        symbols.setMinusSign('-');
        decimalFormat = new DecimalFormat(".######E0", symbols);
        CosNumeric.decimalFormat.setGroupingUsed(false);
    }
}
