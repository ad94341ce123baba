package com.adobe.pdfjt.services.forms;

import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

/**
 * Push button field options
 */
public class PushButtonOptions extends FieldOptions
{
    /**
     * Null until set. This is the only setting this class adds to the shared FieldOptions.
     */
    private PDFFont font;

    /**
     * Get the PDFFont for the fields appearance.
     * @return the PDFFont for the text, or null if none was set
     */
    public PDFFont getFont()
    {
        return this.font;
    }

    /**
     * Set the PDFFont for the fields appearance.
     * @param font the PDFFont for the text
     */
    public void setFont(PDFFont font)
    {
        this.font = font;
    }

}
