package com.adobe.pdfjt.services.forms;

import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;

/**
 * Base class for Field options that define field attributes such as required,
 * border style, appearance characteristics, font size, font color and read only.
 */
public abstract class FieldOptions
{
    /**
     * Null until set, which is why getAppearanceCharacteristics may return null.
     */
    private PDFAppearanceCharacteristics appearanceCharacteristics;

    /**
     * Null until setBorderStyle is called.
     */
    private PDFBorderStyle borderStyle;

    private boolean readOnly;

    /**
     * Null until setFontColor is called; unlike fontSize, it has no default value. Its length and
     * the 0.0 to 1.0 range are not checked here.
     */
    private double[] fontColor;

    /**
     * Defaults to 12 point, so a field gets a 12 point font unless setFontSize is called.
     */
    private double fontSize = 12d;

    private boolean required;

    /**
     * Package-private, so only classes in this package can extend FieldOptions, such as the check
     * box, list box, push button, radio button and text field options.
     */
    FieldOptions()
    {
    }

    /**
     * If true, the field is required in the form, if false, the field is not required
     * @return If true, the field is required in the form, if false, the field is not required
     */
    public boolean isRequired()
    {
        return this.required;
    }

    /**
     * Gets the size of the font in points (defaults to 12 point font)
     * @return the size of the font in points
     */
    public double getFontSize()
    {
        return this.fontSize;
    }

    /**
     * Is this field read only
     * @return if true, read only, otherwise false
     */
    public boolean isReadOnly()
    {
        return this.readOnly;
    }

    /**
     * the PDFBorderStyle of this field (e.g. width, style, etc.)
     * @return the PDFBorderStyle of this field
     */
    public PDFBorderStyle getBorderStyle()
    {
        return this.borderStyle;
    }

    /**
     * Get the PDFAppearanceCharacteristics object for this field.
     * @return the appearance characteristics or <code>null</code>
     */
    public PDFAppearanceCharacteristics getAppearanceCharacteristics()
    {
        return this.appearanceCharacteristics;
    }

    /**
     * Gets the font color in RGB where <code>double[0] = red</code>
     *                                  <code>double[1] = green</code>
     *                                  <code>double[2] = blue</code>
     *                                  <code>value [0.0d, 1.0d]</code>
     * @return the font color in RGB
     */
    public double[] getFontColor()
    {
        // Returns the stored array itself, so changing its elements changes these options.
        return this.fontColor;
    }

    /**
     * If required is set to <code>true</code>, the form field must be completed prior to submission
     * @param required set to true to require a form field value, otherwise set to false
     */
    public void setRequired(boolean required)
    {
        this.required = required;
    }

    /**
     * Sets the font size in points.  The default is 12 point font.
     * @param fontSize the font size
     */
    public void setFontSize(double fontSize)
    {
        // Zero and negative sizes are stored without a check.
        this.fontSize = fontSize;
    }

    /**
     * Sets the font color.  The font color in RGB where <code>double[0] = red</code>
     *                                               <code>double[1] = green</code>
     *                                               <code>double[2] = blue</code>
     *                                               <code>values [0.0d, 1.0d]</code>
     * @param fontColor the font color in RGB where <code>double[0] = red</code>
     *                                              <code>double[1] = green</code>
     *                                              <code>double[2] = blue</code>
     *                                              <code>values [0.0d, 1.0d]</code>
     */
    public void setFontColor(double[] fontColor)
    {
        // Keeps the caller's array rather than a copy, so later edits to that array show through.
        // Passing null clears the color.
        this.fontColor = fontColor;
    }

    /**
     * Sets the field to have read-only attribute if set to <code>true</code>.
     * @param readOnly set to true to make this field read-only
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Sets the PDFBorderStyle on this field (e.g. width, style, etc.)
     * @param borderStyle the PDFBorderStyle of this field
     */
    public void setBorderStyle(PDFBorderStyle borderStyle)
    {
        this.borderStyle = borderStyle;
    }

    /**
     * Sets the PDFAppearanceCharacteristics for the field (e.g. background color, border
     * color, etc.)
     * @param appearanceCharacteristics the appearance characteristics for the field
     */
    public void setAppearanceCharacteristics(PDFAppearanceCharacteristics appearanceCharacteristics)
    {
        this.appearanceCharacteristics = appearanceCharacteristics;
    }

}
