package com.adobe.pdfjt.services.forms;

import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

/**
 * Text field options
 */
public class TextFieldOptions extends FieldOptions
{
    /**
     * Null until setFont is called, and getFont then returns null.
     */
    private PDFFont font;
    /**
     * Defaults to false, so new options describe a single-line text field until setMultiLine(true)
     * is called.
     */
    private boolean multiLine;

    /**
     * Get the PDFFont for the fields display text.
     * @return the PDFFont for the text, or null if none was set
     */
    public PDFFont getFont()
    {
        return this.font;
    }

    /**
     * Set the PDFFont for the fields display text.
     * @param font the PDFFont for the text
     */
    public void setFont(PDFFont font)
    {
        this.font = font;
    }

    /**
     * If false, this is a single line text form field, if true, this is a multi-line text
     * form field
     * @param multiLine set if this is a multiLine text form field
     */
    public void setMultiLine(boolean multiLine)
    {
        this.multiLine = multiLine;
    }

    /**
     * If false, this is a single line text form field, if true, this is a multi-line text
     * form field
     * @return whether this is a multi-line text form field
     */
    public boolean isMultiLine()
    {
        return this.multiLine;
    }

}
