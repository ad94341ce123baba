/*
 * Wraps a text field dictionary. The two newInstance methods check their arguments, create a new
 * dictionary and run setUpTextField, which initialises the field under its parent, adds a widget
 * on the page and sets FT to Tx. The flag getters and setters go through isFlagSet and setFlag,
 * which read and rewrite the whole Ff value through getFlags and setFlags. MaxLen is read through
 * the inherited field nodes but written on this field only. RV is read as either a text string or
 * a stream.
 */
package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * A text field (FT Tx): its flags (multiline, password, file select, spell checking, scrolling,
 * comb, rich text), the maximum length and the rich text value.
 */
public class PDFFieldText extends PDFField
{
    /**
     * Flag values use 0-based shifts: 1 << 12 is 4096, the field flags' bit 13 counted from 1, and
     * the other constants follow the same rule.
     */
    public static final int kMultiline = 1 << 12;
    public static final int kPassword = 1 << 13;
    public static final int kFileSelect = 1 << 20;
    public static final int kDoNotSpellCheck = 1 << 22;
    public static final int kDoNotScroll = 1 << 23;
    public static final int kComb = 1 << 24;
    public static final int kRichText = 1 << 25;

    /**
     * Protected rather than private, unlike the other wrappers here, so that subclasses can call
     * it.
     */
    protected PDFFieldText(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFFieldText getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A cached wrapper for the same object is returned instead of a second one.
        PDFFieldText field = PDFCosObject.getCachedInstance(cosObject, PDFFieldText.class);
        if (field == null)
        {
            field = new PDFFieldText(cosObject);
        }
        return field;
    }

    /**
     * A new text field under the nodes named by the fully qualified name (created as needed),
     * with a widget on the page and, when given, the value.
     */
    public static PDFFieldText newInstance(String fqFieldName, PDFPage page, PDFRectangle bbox, PDFText value,
        boolean usePageDimensions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Checked before page.getPDFDocument is called, so a null page gives a parameter exception
        // instead of a NullPointerException.
        if (page == null)
        {
            throw new PDFInvalidParameterException("A page must be provided for the annotation when creating fields.");
        }
        if (bbox == null)
        {
            throw new PDFInvalidParameterException("An annotation rectangle must be specified when creating fields.");
        }
        // A new dictionary in the page's document; the field is typed only when setUpTextField
        // runs.
        CosDictionary dict = PDFCosObject.newCosDictionary(page.getPDFDocument());
        PDFFieldText field = new PDFFieldText(dict);
        // procureIntermediateFieldNodes supplies the parent from the full name. The field's own
        // name is what PDFFieldUtils.getLastNonEmptyPart returns for that name. No default
        // appearance is passed on this path.
        field.setUpTextField(
            page.getPDFDocument().requireCatalog().procureInteractiveForm().procureIntermediateFieldNodes(fqFieldName),
            PDFFieldUtils.getLastNonEmptyPart(fqFieldName), page, bbox, usePageDimensions, null);
        // The value is written only after the field is set up with its widget; a null value leaves
        // it unset.
        if (value != null)
        {
            field.setTextValue(value);
        }
        return field;
    }

    /**
     * A new unnamed text field under the parent, with a widget on the page.
     */
    public static PDFFieldText newInstance(PDFFieldNode parentNode, PDFPage page, PDFRectangle bbox,
        PDFDefaultAppearance defaultAppearance, boolean usePageDimensions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // All three arguments are checked before anything is created in the document.
        if (parentNode == null)
        {
            throw new PDFInvalidParameterException("A parent field node must be specified when creating fields.");
        }
        if (page == null)
        {
            throw new PDFInvalidParameterException("A page must be provided for the annotation when creating fields.");
        }
        if (bbox == null)
        {
            throw new PDFInvalidParameterException("An annotation rectangle must be specified when creating fields.");
        }
        CosDictionary dict = PDFCosObject.newCosDictionary(page.getPDFDocument());
        PDFFieldText field = new PDFFieldText(dict);
        // A null name is passed here, so the field gets no name of its own.
        field.setUpTextField(parentNode, null, page, bbox, usePageDimensions, defaultAppearance);
        return field;
    }

    private void setUpTextField(PDFFieldNode parentNode, String name, PDFPage page, PDFRectangle bbox,
        boolean usePageDimensions, PDFDefaultAppearance defaultAppearance)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // init runs before createWidget, and FT is written last, after the widget exists.
        init(parentNode, name, "Text", defaultAppearance, false);
        createWidget(page, bbox, usePageDimensions);
        setDictionaryNameValue(ASName.k_FT, ASName.k_Tx);
    }

    private boolean isFlagSet(int flag) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // True when the flag's bit is set in the current flags, whatever the other bits hold.
        return (getFlags() & flag) != 0;
    }

    /**
     * A null value leaves the flags unchanged.
     */
    private void setFlag(int flag, Boolean on) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (on == null)
        {
            return;
        }
        // The whole flags value is rewritten with only this bit changed. For example, flags 4096
        // with setPassword(TRUE) become 4096 | 8192 = 12288, and then setMultiline(false) gives
        // 12288 & ~4096 = 8192.
        setFlags(on.booleanValue() ? (getFlags() | flag) : (getFlags() & ~flag));
    }

    public boolean getMultiline() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return isFlagSet(kMultiline);
    }

    public void setMultiline(Boolean multiline) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null leaves the multiline flag as it is.
        setFlag(kMultiline, multiline);
    }

    public void setMultiline(boolean multiline) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The primitive overload always writes the flag, on or off.
        setFlag(kMultiline, Boolean.valueOf(multiline));
    }

    public boolean isPassword() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return isFlagSet(kPassword);
    }

    public void setPassword(Boolean password) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null leaves the password flag as it is.
        setFlag(kPassword, password);
    }

    public boolean getFileSelect() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return isFlagSet(kFileSelect);
    }

    public void setFileSelect(Boolean fileSelect) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null leaves the file select flag as it is.
        setFlag(kFileSelect, fileSelect);
    }

    public boolean getDoNotSpellCheck() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return isFlagSet(kDoNotSpellCheck);
    }

    public void setdoNotSpellCheck(Boolean doNotSpellCheck)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null leaves the flag as it is.
        setFlag(kDoNotSpellCheck, doNotSpellCheck);
    }

    public boolean getDoNotScroll() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return isFlagSet(kDoNotScroll);
    }

    public void setdoNotScroll(Boolean doNotScroll) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null leaves the flag as it is.
        setFlag(kDoNotScroll, doNotScroll);
    }

    /**
     * A comb field divides its width into MaxLen cells.
     */
    public boolean isComb() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Reads only the flag; MaxLen is read separately through getMaxLen.
        return isFlagSet(kComb);
    }

    public void setComb(Boolean comb) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null leaves the comb flag as it is.
        setFlag(kComb, comb);
    }

    public boolean isRichText() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return isFlagSet(kRichText);
    }

    /**
     * Sets or clears the RichText flag. The rich text value itself (RV) is set with
     * setRichText(PDFText).
     */
    public void setRichText(boolean richText) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike the Boolean setters, this one always writes the flag.
        setFlag(kRichText, Boolean.valueOf(richText));
    }

    /**
     * The rich text value (RV), or null.
     */
    public String getRichTextForValue() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // RV may be stored as a text string or as a stream, and this call reads either form into a
        // String.
        return getDictionaryTextStringOrStreamValue(ASName.k_RV);
    }

    /**
     * The maximum length, inherited through the parents; null when none sets it.
     */
    public Integer getMaxLen() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The lookup returns the node that holds MaxLen, which may be a parent, and the value is
        // read from that node. For example, a parent with MaxLen 10 and a child without one gives
        // 10.
        PDFFieldNode node = getInheritableValueFieldNode(ASName.k_MaxLen);
        // Null when no node in the chain holds the key.
        return node == null ? null : node.getDictionaryIntValue(ASName.k_MaxLen);
    }

    /**
     * Null removes the maximum length.
     */
    public void setMaxLen(Integer maxLen) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (maxLen == null)
        {
            // Removes the key from this field only, so getMaxLen may then return a value that a
            // parent still holds.
            removeValue(ASName.k_MaxLen);
        }
        else
        {
            // The Integer is widened to long for setDictionaryIntValue, and any int fits.
            setDictionaryIntValue(ASName.k_MaxLen, maxLen.longValue());
        }
    }
}
