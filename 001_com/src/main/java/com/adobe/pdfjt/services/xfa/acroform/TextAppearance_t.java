/*
 * Mutable holder for text appearance settings: size, spacing, scaling, leading, rise, fill and
 * stroke colors, font names, render mode and quadding. The static shorts give quadding codes
 * LeftQ, CenterQ and RightQ and render-mode codes Fill_text through Invisible_text. The nested
 * types hold a color value and its color space code.
 */
package com.adobe.pdfjt.services.xfa.acroform;

public class TextAppearance_t
{
    public static short LeftQ = 0;
    public static short CenterQ = 1;
    public static short RightQ = 2;
    public static short Fill_text = 0;
    public static short Stroke_text = 1;
    public static short FnS_text = 2;
    public static short Invisible_text = 3;
    public double textSize;
    public double charSpacing;
    public double wordSpacing;
    public double horizontalScale;
    public double leading;
    public double textRise;
    public int nativeZeroDigit;
    public PDColorValueRec fillColor;
    public PDColorValueRec strokeColor;
    public String nameFont;
    public String baseFont;
    public short renderMode;
    public short quadding;
    public int options;

    public TextAppearance_t()
    {
    }

    public static class PDColorValueRec
    {
        public double[] value;
        public int colorSpace;

        public PDColorValueRec()
        {
            // The array always has four entries, enough for the largest listed device space,
            // PDDeviceCMYK.
            this.value = new double[4];
        }
    }

    public interface ColorSpace
    {
        int PDDeviceGray = 0;
        int PDDeviceRGB = 1;
        int PDDeviceCMYK = 2;
        int AFPDDeviceTransparent = 127;
    }
}
