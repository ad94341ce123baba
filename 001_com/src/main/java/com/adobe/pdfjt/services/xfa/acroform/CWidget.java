/*
 * Wraps the COS object of one form widget and edits entries of its dictionary directly. Every
 * method obtains the annotation through getPDAnnot(), which calls PDFAnnotationWidget.getInstance
 * each time rather than holding a wrapper. Flags, /DA, /BS and /MK are written in place.
 * Appearances are rebuilt by the appearance service for the whole field, using the field's value
 * and /DA as they stand when it runs. setState and applyValue do nothing here and exist for typed
 * widgets to override.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.services.ap.AppearanceService;

import java.util.Locale;

/**
 * One widget annotation of a form field. It edits the widget's flags, default appearance, border
 * and colours; subclasses add the state and value handling of their field type.
 */
public abstract class CWidget
{
    /**
     * The widget's COS object; every edit made by this class lands in its dictionary.
     */
    protected final CosObject m_cosPDWidget;
    /**
     * Position of this widget among the field's widgets. In this class only getIndex reads it.
     */
    protected final int m_nPDWidgetIndex;

    public CWidget(final CosObject m_cosPDWidget, final int m_nPDWidgetIndex)
    {
        this.m_cosPDWidget = m_cosPDWidget;
        this.m_nPDWidgetIndex = m_nPDWidgetIndex;
    }

    public abstract CPDField getField();

    public int getIndex()
    {
        return m_nPDWidgetIndex;
    }

    public PDFAnnotationWidget getPDAnnot() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFAnnotationWidget.getInstance(m_cosPDWidget);
    }

    /**
     * Sets the widget's state for an export value. Widgets without states ignore it.
     */
    public void setState(final String exportValue, final boolean isChecked)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException,
               PDFInvalidParameterException
    {
    }

    /**
     * Shows a new field value on the widget. Widgets that show no value ignore it.
     */
    public void applyValue(final String value, final boolean fromNode)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException,
               PDFInvalidParameterException, PDFFontException
    {
    }

    /**
     * Changes the annotation flags (/F). Target 0 replaces them, 2 sets the given bits and 3 clears
     * them, matching the field flag targets 1, 4 and 5. Other targets change nothing.
     */
    public void setFlags(final int flags, final int target)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException,
               PDFFontException
    {
        final PDFAnnotationWidget annot = getPDAnnot();
        // Example: with old flags 6, target 2 and flags 1 give 7, while target 3 and flags 2 give
        // 6 & ~2 = 4.
        final int old = annot.getFlags();
        int value = old;
        if (target == CPDField.Flags_Annot)
            value = flags;
        else if (target == CPDField.SetFlagsAnnot)
            value = old | flags;
        else if (target == CPDField.ClrFlagsAnnot)
            value = old & ~flags;
        // The flags are written only when they changed, so a call that changes nothing leaves the
        // dictionary untouched.
        if (value != old)
            annot.setFlags(value);
    }

    /**
     * Builds the normal appearance from the field's value and /DA through the appearance service,
     * which does it for every widget of the field and stores it in their /AP.
     */
    protected void generateAppearance()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException,
               PDFFontException
    {
        // The field is rebuilt from getField()'s COS object, so a subclass must return a non-null
        // field for this to work.
        final PDFField field = PDFField.getInstance(getField().getCosObject());
        try
        {
            AppearanceService.generateFieldAppearances(field.getPDFDocument(), field, null, null);
        }
        catch (PDFConfigurationException e)
        {
            // The configuration error is wrapped so that callers only deal with the declared
            // exception types.
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * A hidden widget loses its appearance; a shown one gets its own built by generateAppearance().
     */
    public void generateAppearance(final String value, final boolean hidden)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException,
               PDFInvalidParameterException, PDFFontException
    {
        // value is not read in either branch here.
        if (hidden)
            getPDAnnot().removeAppearance();
        else
            generateAppearance();
    }

    /**
     * The entry key (N, R or D) of the appearance dictionary, or the sub-entry for state when state is
     * not null. A missing entry comes back as a CosNull.
     */
    protected CosObject getAppearanceEntry(final ASName key, final ASName state)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosDictionary widget = getPDAnnot().getCosDictionary();
        final CosDocument doc = widget.getDocument();
        final CosDictionary ap = widget.getCosDictionary(ASName.k_AP);
        // A widget without /AP yields null here, and so a CosNull at the end.
        CosObject entry = (ap != null) ? ap.get(key) : null;
        if (entry != null && state != null)
            entry = (entry.getType() == CosObject.t_Dictionary) ? ((CosDictionary) entry).get(state) : null;
        // The CosNull is created in the widget's own document, so null is never returned.
        return (entry != null) ? entry : doc.createCosNull();
    }

    /**
     * Writes the default appearance string (/DA): font resource name and size, then the fill
     * colour. asFont is the font's index in the form's resources and is not needed here.
     */
    public void setDefaultTextAppearance(final TextAppearance_t textInfo, final int asFont)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        final StringBuilder da = new StringBuilder();
        // When the font name is null or empty the font part is left out and the string starts with
        // the colour.
        if (!AFUtils.isNullOrEmpty(textInfo.nameFont))
            da.append('/').append(textInfo.nameFont).append(' ').append(number(textInfo.textSize)).append(" Tf");
        final TextAppearance_t.PDColorValueRec c = textInfo.fillColor;
        // A missing or invalid colour, or a colour space other than these three, writes no colour
        // operator.
        if (c != null && AFUtils.isValidColor(c))
        {
            if (c.colorSpace == TextAppearance_t.ColorSpace.PDDeviceGray)
                da.append(' ').append(number(c.value[0])).append(" g");
            else if (c.colorSpace == TextAppearance_t.ColorSpace.PDDeviceRGB)
                da.append(' ').append(number(c.value[0])).append(' ').append(number(c.value[1])).append(' ')
                  .append(number(c.value[2])).append(" rg");
            else if (c.colorSpace == TextAppearance_t.ColorSpace.PDDeviceCMYK)
                da.append(' ').append(number(c.value[0])).append(' ').append(number(c.value[1])).append(' ')
                  .append(number(c.value[2])).append(' ').append(number(c.value[3])).append(" k");
        }
        // Example: font Helv, size 12 and RGB 1 0 0 give "/Helv 12 Tf 1 0 0 rg". trim drops the
        // leading space when there is no font part, and with neither part an empty string is
        // written.
        getPDAnnot().getCosDictionary().put(ASName.k_DA, da.toString().trim());
    }

    private static String number(final double d)
    {
        // Whole numbers lose their fraction and others keep it: 12.0 gives "12" and 0.5 gives
        // "0.5".
        return (d == Math.rint(d)) ? Long.toString((long) d) : String.format(Locale.ROOT, "%s", d);
    }

    /**
     * Writes width and style into the border style dictionary (/BS). A negative width or a null
     * style leaves that entry as it is.
     */
    public void setBorder(final AFUtils.AFPDWidgetBorderRec border)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosDictionary widget = getPDAnnot().getCosDictionary();
        final CosDictionary bs = AFUtils.getOrCreateDictionary(widget, ASName.k_BS, false);
        // A width of 0 is written; only negative widths are skipped.
        if (border.nWidth >= 0)
            bs.put(ASName.k_W, border.nWidth);
        if (border.nStyle != null)
            bs.put(ASName.k_S, border.nStyle.getValue());
    }

    /**
     * Writes the background colour into the appearance characteristics (/MK /BG).
     */
    public void setBackgroundColor(final TextAppearance_t.PDColorValueRec color)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // BG and BC share the same /MK dictionary, so this method and setBorderColor write side by
        // side into it.
        AFUtils.putColorArray(AFUtils.getOrCreateDictionary(getPDAnnot().getCosDictionary(), ASName.k_MK, false), ASName.k_BG, color);
    }

    /**
     * Writes the border colour into the appearance characteristics (/MK /BC).
     */
    public void setBorderColor(final TextAppearance_t.PDColorValueRec color)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        AFUtils.putColorArray(AFUtils.getOrCreateDictionary(getPDAnnot().getCosDictionary(), ASName.k_MK, false), ASName.k_BC, color);
    }
}
