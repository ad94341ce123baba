/*
 * Holds the settings that one appearance-generation pass reads for a field: style attributes, RCG
 * options, layout flags, a password mask character, clip padding, the text value, a raw values
 * list and the field itself. Each value is set and read through plain accessors, with no checks or
 * copying.
 */
package com.adobe.pdfjt.services.ap;

import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.services.rcg.RCGOptions;

import java.util.List;

public class AppearanceAttributes
{
    private StyleAttributes  styleAttributes;    
    private RCGOptions       rcgOptions;
    private boolean          autoSize;
    private boolean          richText;
    private boolean          multiLine;
    /**
     * Defaults to '*' until setPasswordChar replaces it.
     */
    private char             passwordChar = '*';
    /**
     * Four padding values, each 1.0 unless setClipPadding stores another array.
     */
    private double []        clipPadding = {1.0,1.0,1.0,1.0};
    private String           textValue;
    
    /**
     * Raw List type, so no element type is enforced on what setRawValuesList stores.
     */
    private List             rawValuesList;
    private PDFField         pdfField; 
    
    public String getTextValue()
    {
        return textValue;
    }

    public void setTextValue(String textValue)
    {
        this.textValue = textValue;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this object's padding.
     */
    public double[] getClipPadding()
    {
        return clipPadding;
    }

    public void setClipPadding(double[] clipPadding)
    {
        this.clipPadding = clipPadding;
    }

    public char getPasswordChar()
    {
        return passwordChar;
    }

    public void setPasswordChar(char passwordChar)
    {
        this.passwordChar = passwordChar;
    }

    public boolean isMultiLine()
    {
        return multiLine;
    }

    public void setMultiLine(boolean multiLine)
    {
        this.multiLine = multiLine;
    }

    public boolean isRichText()
    {
        return richText;
    }

    public void setRichText(boolean richText)
    {
        this.richText = richText;
    }

    public boolean isAutoSize()
    {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize)
    {
        this.autoSize = autoSize;
    }

    /**
     * Only the style attributes and RCG options are set here; the three flags start false, and the
     * text value, raw values list and field start null.
     */
    public AppearanceAttributes(
            StyleAttributes styleAttributes,
            RCGOptions rcgOptions)
    {
        this.styleAttributes = styleAttributes;
        this.rcgOptions = rcgOptions;
    }
    
    public StyleAttributes getStyleAttributes()
    {
        return styleAttributes;
    }

    public void setStyleAttributes(StyleAttributes styleAttributes)
    {
        this.styleAttributes = styleAttributes;
    }

    public RCGOptions getRcgOptions()
    {
        return rcgOptions;
    }

    public void setRcgOptions(RCGOptions rcgOptions)
    {
        this.rcgOptions = rcgOptions;
    }
    
    public void setRawValuesList(List rawValuesList)
    {
        this.rawValuesList = rawValuesList;
    }
    
    public List getRawValuesList()
    {
        return rawValuesList;
    }
    
    public PDFField getField()
    {
        return pdfField;
    }

    public void setField(PDFField pdfField)
    {
        this.pdfField = pdfField;
    }
}
