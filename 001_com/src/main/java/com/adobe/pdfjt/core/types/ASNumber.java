package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.DoubleToStringFormatter;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * This class is a lightweight wrapper of a <code>java.lang.Number</code>
 * value together with its PDF string form. There are constructors
 * for the various 'box' classes that inherit from <code>Number</code>
 * as well as for the primitive types and for string input.
 * 
 */
public class ASNumber extends com.adobe.pdfjt.core.types.ASObject
{    
    /**
     * text is what write emits; value is the number the accessors return. Every constructor sets
     * both.
     */
    private com.adobe.pdfjt.core.types.ASString text;
    private Number        value;

    /**
     * The symbols are fixed to US, so the output uses '.' and '-' whatever the default locale.
     */
    private final static DecimalFormat decimalFormat;

    static 
    {
        final DecimalFormatSymbols dfSymbols= 
            new DecimalFormatSymbols(Locale.US);
        dfSymbols.setZeroDigit('0');
        dfSymbols.setDecimalSeparator('.');
        dfSymbols.setMinusSign('-');

        // Gives at least one digit on each side of the point and at most five decimals. 2 becomes
        // "2.0", and 0.123456 becomes "0.12346".
        decimalFormat= new DecimalFormat("#0.0####", dfSymbols);
        decimalFormat.setGroupingUsed(false);
    } 

    private static final DoubleToStringFormatter formatter = 
                new DoubleToStringFormatter(5, '.', '-', true);

    public ASNumber(final com.adobe.pdfjt.core.types.ASString val)
        throws PDFParseException
    {   
        super();
        this.text= val;
        // Throws PDFParseException on a non-digit character.
        this.value= parse(val);
    }

    public ASNumber(String valStr)
        throws PDFParseException
    {   
        super();
        this.text= new com.adobe.pdfjt.core.types.ASString(valStr);
        this.value= parse(this.text);
    }
    
    public ASNumber(final com.adobe.pdfjt.core.types.ASNumber val)
    {   
        super();
        // Shares the other instance's ASString and Number objects rather than copying them.
        this.text= val.strValue();
        this.value= val.numberValue();
    }

    public ASNumber(final java.lang.Number val)
    {   
        super();
        // A whole value is written in the long form; a value with a fraction is formatted with
        // doubleToString, so a Number holding 2.5 writes "2.5".
        this.text= new com.adobe.pdfjt.core.types.ASString(val.doubleValue() == val.longValue()
            ? String.valueOf(val.longValue()) : doubleToString(val.doubleValue()));
        this.value= val;
    }
    
    /**
     * Floats, doubles are formatted using doubleToString
     * @param val
     */
    public ASNumber(final Float val)
    { 
        super();
        // The Float is widened to double before formatting.
        String strValue = doubleToString(val.doubleValue());
        this.text = new com.adobe.pdfjt.core.types.ASString(strValue);
        this.value= val;
    }
    /**
     * @see ASNumber#ASNumber(Float)
     * @param val
     */
    public ASNumber(final Double val)
    { 
        super();
        String strValue = doubleToString(val.doubleValue());
        this.text = new com.adobe.pdfjt.core.types.ASString(strValue);
        this.value= val;
    }

    /**
     * int and long are converted straight to string
     * @param val
     */
    public ASNumber(int val)
    {
        super();
        this.text = new com.adobe.pdfjt.core.types.ASString(String.valueOf(val));
        this.value= val;
    }

    /**
     * @see ASNumber#ASNumber(int)
     * @param val
     */
    public ASNumber(final long val)
    {
        super();
        this.text= new com.adobe.pdfjt.core.types.ASString(String.valueOf(val));
        this.value= val;
    }
    
    /**
     * @see ASNumber#ASNumber(Float)
     * @param val
     */
    public ASNumber(final float val)
    {
        super();
        String strValue = doubleToString(val);
        this.text = new com.adobe.pdfjt.core.types.ASString(strValue);
        this.value= val;
    }

    /**
     * @see ASNumber#ASNumber(Float)
     * @param val
     */
    public ASNumber(final double val)
    {   
        super();
        String strValue = doubleToString(val);
        this.text = new com.adobe.pdfjt.core.types.ASString(strValue);
        this.value= val;
    }         

    public ASString strValue()
    {
        return this.text;
    }

    @Override
    public String toString()
    {
        return this.text.asString();
    }

    public int intValue()
    {
        return this.value.intValue();
    }

    public long longValue()
    {
        return this.value.longValue();
    }

    public float floatValue()
    {
        return this.value.floatValue();
    }

    public double doubleValue()
    {
        return this.value.doubleValue();
    }

    public java.lang.Number numberValue()
    {
        return this.value;
    }
    
    /**
     * Formats a double as a PDF friendly string.
     * The value is formatted by the shared <code>DoubleToStringFormatter</code>;
     * if that gives no result, the US-locale decimal format "#0.0####" is used.
     * @param number the input <code>double</code> value.
     * @return the formatted value
     */
    public static String doubleToString(final double number)
    {
        String result = 
               formatter.appendFormatted(number);


        // A null result from the formatter means the fallback decimal format is used.
        if (result != null)
            return result;
        
        // No result from the formatter, default to decimalFormat            
        return decimalFormat.format(number);
    }
    
    /**
     *  Parse an ASString as a number.
     * <p>
     * One leading '+' or '-' sign character is allowed. Leading zeros are
     * skipped and, if there is a decimal point, trailing zeros are trimmed.
     * <p>
     * A number without a decimal point is returned as an Integer if it fits,
     * otherwise as a Long. A number with a decimal point is returned as a
     * Double computed as the quotient of its digits and the proper power of
     * 10, unless more than 16 characters remain after trimming, in which case
     * a US-locale NumberFormat is used. A negative zero is returned as the
     * Double -0.0.
     */
    private static java.lang.Number parse(final com.adobe.pdfjt.core.types.ASString value) 
        throws PDFParseException
    {
        // The input must have at least one byte, because svl[0] is read before any length check.
        byte[] svl = value.getBytes();
        int st = 0;
        int len = svl.length;
        boolean neg = false;
        int decimalIndex = -1;
        boolean integer = true;
        
        if (svl[0] == '-') 
        {
            neg = true;
            st++; 
        } 
        else if (svl[0] == '+') 
        {
            st++; 
        }
          
        // Skip leading zeros
        for (; st < len && svl[st] == '0'; st++); 
        
        // Search for the decimal point
        decimalIndex = -1; // assume this.
        // Only the first '.' is recorded; a second '.' later fails the digit check.
        for (int i = st; i < len; i++) 
        {
            if (svl[i] == '.') 
            {
                decimalIndex= i;
                integer= false;
                break;
            }
        }

        // Trailing zeros are trimmed only when there is a point, so "1.500" is read as "1.5" and
        // "10.0" as "10." with factor 1.
        if (!integer) 
        {
            // Trim trailing zeros
            for (; svl[len - 1] == '0'; len--);
            // If the number is really long, 
            // we can't use our simple parser.
            int lengthToParseAsDoubleOnly= (len - st);
            // The count includes the point. At most 15 digits therefore reach the long below, and
            // that value converts to double exactly.
            if ( lengthToParseAsDoubleOnly > 16 ) 
            {
                try 
                {
                    NumberFormat nf= NumberFormat.getInstance(Locale.US);
                    // the '+' sign is a PDF grammar extension...
                    if (svl[0] == '+') 
                    {
                        // ParsePosition(1) skips the '+', which NumberFormat would not accept as a
                        // sign.
                        return nf.parse(new String(svl), new ParsePosition(1));
                    }
                    else
                    {
                        return nf.parse(new String(svl));
                    }
                } 
                catch (ParseException e) 
                {
                    throw new PDFParseException(e);
                }
            }
        }

        // Digits are accumulated with the point skipped, so "12.34" yields 1234.
        long unscaledNum = 0;
        while (st < len) 
        {
            // A sign anywhere past the first byte fails here as a non-digit.
            if (st != decimalIndex)  
            {
                byte c = svl[st];              
                if (c < '0' || c > '9') 
                {
                    throw new PDFParseException( "Not a decimal number" );
                }
                unscaledNum = unscaledNum * 10 + (c - '0');
            }
            st++;
        }

        // Handle negative 0. This is treated as double -0. 
        if (unscaledNum == 0 && neg)
            return new Double(-0.0);              

        if (neg)
            unscaledNum = 0 - unscaledNum;
        
        if (decimalIndex < 0) 
        {
            // "2147483647" returns an Integer; "3000000000" returns a Long.
            if ( unscaledNum >= Integer.MIN_VALUE && unscaledNum <= Integer.MAX_VALUE ) 
            {
                int i = (int)unscaledNum;
                return i;
            }

            return unscaledNum;
        }
        
        // The factor is 10 raised to the number of kept decimals. "-12.50" gives -125 / 10 =
        // -12.5.
        double dd = unscaledNum;
        long factor = 1;
        for (int i = decimalIndex + 1; i < len; i++)  
        {
            factor *= 10;
        }
          
        dd /= factor;
          
        return new Double(dd);
    }

    @Override
    public void write(final OutputByteStream os)
        throws PDFIOException
    {
        try
        {
            // Writes the stored text verbatim, so a number parsed from "+007.50" keeps that
            // spelling.
            os.write( this.strValue().getBytes() );            
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }     
    }
}
