package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * Class representing a "Button" field type. Because this logically defines
 * three different field types, we use the "flags" property to differentiate
 * them.
 */
public class PDFFieldButton extends PDFFieldWithOptions
{
    /**
     * Appearance state given to widgets that are not on; setStateFromValue writes it.
     */
    public static final ASName offState = ASName.create("Off");
    public static final ASName neutralState = ASName.create("Neutral");
    /**
     * On-state name written as the field value when a button is created.
     */
    public static final ASName DEFAULT_ON_STATE_NAME = ASName.create("Yes");

    private PDFFieldButton(CosObject obj) throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * Creates a new field button with its associated widget annotation from
     * the specified name; if this name contains parts separated by '.' then
     * intermediates parents are created, if appropriate.
     * You can describe the specified field with a default appearance string.
     *
     * @param name                      The fully qualified field name
     * to create or an intermediate node name
     * @param page                      The page to add the button to.
     * @param rect                      The button annotation rectangle.
     * @param defaultAppearance         The default appearance string or null.
     * @param asTopKid                  If @c parent is specified,
     * set to true to include the widget below
     *                                  (i.e. as a child of) that node in the
     * field hierarchy by creating a two-level
     *                                  or @c false (this is the default) to
     * just create an annotation and associate it with
     *                                  the field identified by @c parent
     *
     * @return                          The created new form field node
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException if 'page' or 'rect' are null
     */
    public static PDFFieldButton newInstance(String name,
                                             PDFPage page,
                                             PDFRectangle rect,
                                             PDFDefaultAppearance
                                             defaultAppearance,
                                             boolean asTopKid)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        // Both checks run before any dictionary is created, so rejected input adds nothing to the
        // document.
        if (page == null)
        {
            throw new PDFInvalidParameterException(
                "A page must be provided for the annotation when creating fields.");
        }
        if (rect == null)
        {
            throw new PDFInvalidParameterException(
                "An annotation rectangle must be specified when creating " +
                "fields.");
        }

        CosDictionary obj = PDFCosObject.newCosDictionary(page.
                getPDFDocument());
        PDFFieldButton fieldButton = new PDFFieldButton(obj);
        // The intermediate nodes named in the dotted name become the parent. The last non-empty
        // part of the name becomes this field's partial name.
        fieldButton.initButton(
            page.getPDFDocument().
                    requireCatalog().
                    procureInteractiveForm().
                    procureIntermediateFieldNodes(name),
            PDFFieldUtils.getLastNonEmptyPart(name),
            page, rect, asTopKid,
            defaultAppearance);
        return fieldButton;
    }

    /**
     * Creates a new form field with its associated widget annotation.
     * Specify an intermediate field node as @c parent to place the new widget
     * in the hierarchical
     * field structure.
     *
     * @param parent                    The field node above the widget.
     * @param page                      The page to add the button to.
     * @param rect                      The button annotation rectangle.
     * @param defaultAppearance         The default appearance string or null.
     * @param asTopKid                  If @c parent is specified,
     * set to true to include the widget below
     *                                  (i.e. as a child of) that node in the
     * field hierarchy by creating a two-level
     *                                  or @c false (this is the default) to
     * just create an annotation and associate it with
     *                                  the field identified by @c parent
     *
     * @return                          the newly created node.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException if 'parent', 'page' or 'rect' are null
     */
    public static PDFFieldButton newInstance(PDFFieldNode parent,
                                             PDFPage page,
                                             PDFRectangle rect,
                                             PDFDefaultAppearance defaultAppearance,
                                             boolean asTopKid)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        if (parent == null)
        {
            throw new PDFInvalidParameterException(
                "A parent field node must be specified when creating fields.");
        }
        if (page == null)
        {
            throw new PDFInvalidParameterException(
                "A page must be provided for the annotation when creating fields.");
        }
        if (rect == null)
        {
            throw new PDFInvalidParameterException(
                "An annotation rectangle must be specified when creating " +
                "fields.");
        }

        CosDictionary obj = PDFCosObject.newCosDictionary(page.
                getPDFDocument());
        PDFFieldButton fieldButton = new PDFFieldButton(obj);
        // No partial name is passed, because the parent supplies the position in the hierarchy.
        fieldButton.initButton(parent, null, page, rect, asTopKid,
                               defaultAppearance);
        return fieldButton;
    }

    private void initButton(PDFFieldNode parent,
                            String name,
                            PDFPage page,
                            PDFRectangle rect,
                            boolean asTopKid,
                            PDFDefaultAppearance defaultAppearance)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        init(parent, name, "Button", defaultAppearance, false);
        // The widget has to exist before its appearance state can be switched on.
        setOnStateAppearance((PDFAnnotationWidget) createWidgetAnnotation(page, rect, asTopKid));
    }

    private void
        setOnStateAppearance(PDFAnnotationWidget newAnnot) throws
                        PDFInvalidDocumentException, PDFIOException,
                                PDFSecurityException
    {
        // Every new button starts as type /Btn with value /Yes and its widget on. No flag bits are
        // set, so it reads as a check box.
        setDictionaryNameValue(ASName.k_FT, ASName.k_Btn);
        setNameValue(DEFAULT_ON_STATE_NAME);
        newAnnot.setAppearanceState(true);
    }

    public static PDFFieldButton
        getInstance(CosObject obj) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFFieldButton result =
            PDFCosObject.getCachedInstance(obj,
                                    PDFFieldButton.class);

        if (result == null)
        {
            result = new PDFFieldButton(obj);
        }

        return result;
    }

    /**
     * An alternative method for determining if a button type is Push Button.
     *
     * @return  True if a given Button field has a "Push Button" attribute,
     *          false (is either a checkbox or a radiobutton).
     */
    public boolean
    isPushButton() throws PDFInvalidDocumentException, PDFIOException,
                          PDFSecurityException
    {
        // Flag 1<<16 is the Pushbutton bit, bit 17 in the 1-based numbering the PDF field flags
        // use.
        return (super.getFlags() & (1 << 16)) != 0;
    }

    /**
     * An alternative method for determining if a button type is Check Box.
     *
     * @return  True if a given Button field has a "CheckBox"
     * attribute false if "Radio Button" or "Pushbutton".
     */
    public boolean isCheckBox()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // A check box is identified only by the absence of both the pushbutton and radio bits.
        return (!isPushButton() && !isRadioButton());
    }

    /**
     * An alternative method for determining if a button type is Radio Button.
     *
     * @return  True if a given Button field has a "Radio Button"
     * attribute false if "CheckBox" or "Pushbutton".
     */
    public boolean
    isRadioButton() throws PDFInvalidDocumentException, PDFIOException,
                           PDFSecurityException
    {
        // Flag 1<<15 is the Radio bit, bit 16 in the 1-based numbering.
        return (super.getFlags() & (1 << 15)) != 0;
    }

    /**
     * Mark the current field button as a radio button.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void
    setRadioButton() throws PDFInvalidDocumentException, PDFIOException,
                            PDFSecurityException
    {
        // Only the radio bit is added. A pushbutton bit that is already set stays set, and
        // isPushButton still reports true.
        setFlags(getFlags() | (1 << 15));
    }

    /**
     * Mark the current field button as a push button.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void
    setPushButon() throws PDFInvalidDocumentException, PDFIOException,
                              PDFSecurityException
    {
        // Only the pushbutton bit is added. The radio bit is left as it is.
        setFlags(getFlags() | (1 << 16));
    }

    /**
     * Mark the current field button as a check box.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void
    setCheckBox() throws PDFInvalidDocumentException, PDFIOException,
                            PDFSecurityException
    {
        // Clears both the radio and pushbutton bits and keeps every other flag.
        setFlags((getFlags() & ~(1 << 15)) & (~(1 << 16)));
    }

    /**
     * Whether radios are in unison or not.
     * @return
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean isRadiosInUnison()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // Flag 1<<25 is RadiosInUnison, bit 26 in the 1-based numbering.
        return (getFlags() & (1 << 25)) != 0;
    }

    /**
     * Specify whether radio buttons are allowed to be in unison.
     *
     * @param inUnison
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setRadiosInUnison(boolean inUnison)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        if (inUnison)
        {
            setFlags(getFlags() | (1 << 25));
        }
        else
        {
            setFlags(getFlags() & (~(1 << 25)));
        }
    }

    public Object
    getValue() throws PDFUnableToCompleteOperationException,
                      PDFInvalidDocumentException, PDFIOException,
                      PDFSecurityException
    {
        // Reads the field value /V of this dictionary.
        ASName value = getDictionaryNameValue(ASName.k_V);

        return (value == null) ? null : value.asString();
    }

    /**
     * Copies /V into each widget's /AS. Nothing changes when /V is missing, is not a name, or the
     * field is a pushbutton. Widgets without a dictionary appearance are skipped and keep their
     * /AS.
     */
    public void setStateFromValue()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        CosObject valueObj = getCosDictionary().get(ASName.k_V);

        if ((valueObj == null) || (!(valueObj instanceof CosName)) ||
            isPushButton())
        {
            return;
        }
        PDFAnnotationIterator kids = getAnnotationsIterator();
        ASName value;

        value = ((CosName) valueObj).nameValue();

        boolean hitTrueState = false;

        if (kids != null)
        {
            while (kids.hasNext())
            {
                PDFAnnotationWidget widget =
                    (PDFAnnotationWidget) kids.next();
                PDFAppearance appearance = widget.getAppearance();
                if (appearance == null)
                {
                    continue;
                }
                // The normal appearance /N is used, and the down appearance /D only when /N is
                // absent. The keys of this dictionary are the widget's state names.
                CosObject onState =
                    appearance.getCosDictionary().get(ASName.k_N);

                if (onState == null)
                {
                    onState =
                        appearance.getCosDictionary().
                                get(ASName.k_D);
                }
                // type 6 is a COS dictionary
                if ((onState == null) ||
                    onState.getType() != CosObject.t_Dictionary)
                {
                    continue;
                }
                // Each widget is set Off first, so a widget that was on but no longer matches /V
                // is cleared.
                widget.setDictionaryNameValue(ASName.k_AS, offState);
                if (((CosDictionary) onState).containsKey(value))
                {
                    // A radio group not in unison turns on only the first matching widget, and
                    // later matches stay Off. Check boxes and radio buttons in unison turn on
                    // every matching widget, because the flag stays false for them.
                    if (!hitTrueState)
                    {
                        widget.setDictionaryNameValue(ASName.k_AS, value);
                        hitTrueState = (isRadioButton() &&
                                        !isRadiosInUnison());
                    }
                }
            }
        }
    }
}
