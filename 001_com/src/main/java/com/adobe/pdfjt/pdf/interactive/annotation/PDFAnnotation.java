package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecificationList;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.impl.AnnotationID;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsAnnotation;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of all annotation types. It wraps an annotation dictionary and reads and writes its common
 * entries. Subclasses supply transform().
 */
public abstract class PDFAnnotation extends PDFCosDictionary
{
    /**
     * Bit values of the F entry. They can be combined with |. For example, kPrint | kReadOnly is
     * 0x44.
     */
    public static final int kInvisible = 0x1;
    public static final int kHidden = 0x2;
    public static final int kPrint = 0x4;
    public static final int kNoZoom = 0x8;
    public static final int kNoRotate = 0x10;
    public static final int kNoView = 0x20;
    public static final int kReadOnly = 0x40;
    public static final int kLocked = 0x80;
    public static final int kToggleNoView = 0x100;

    protected PDFAnnotation(CosObject cosAnnotation)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        super(cosAnnotation);
    }

    protected PDFAnnotation(PDFDocument document)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // A new dictionary gets Type Annot here. Subtype is left to be set by the subclass or
        // caller, and getSubtype throws until it is set.
        super(PDFCosObject.newCosDictionary(document));
        setDictionaryNameValue(ASName.k_Type, ASName.k_Annot);
    }

    /**
     * Gets the subtype attribute of the PDFAnnotation object
     * The Subtype entry in an annotation dictionary shall be the type of
     * annotation that the dictionary describes.
     *
     * @return       The subtype value
     */
    public ASName getSubtype()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        ASName retval = getDictionaryNameValue(ASName.k_Subtype);
        // Subtype is required, so its absence is reported as an invalid document instead of
        // returning null.
        if (retval == null)
        {
            throw new PDFInvalidDocumentException("Missing required field Subtype");
        }
        return retval;
    }

    /**
     * Sets the subtype attribute of the PDFAnnotation object
     * The Subtype entry in an annotation dictionary shall be the type of
     * annotation that the dictionary describes.
     *
     * @param name
     */
    public void setSubtype(ASName name)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Subtype, name);
    }

    /**
     * True if this annotation contains an Rect entry
     *
     */
    public boolean hasRect()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_Rect);
    }

    /**
     * Gets the rect attribute of the PDFAnnotation object
     * The Rect entry in an annotation dictionary shall be the annotation
     * rectangle, defining the location of the annotation on the page in
     * default user space units.
     *
     * @return The rectangle array
     */
    public PDFRectangle getRect()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return PDFRectangle.getInstance(getDictionaryCosObjectValue(ASName.k_Rect));
    }

    /**
     * Sets the rect attribute of the PDFAnnotation object
     * The Rect entry in an annotation dictionary shall be the annotation
     * rectangle, defining the location of the annotation on the page in
     * default user space units.
     *
     * @param llx The lower left x value
     * @param lly The lower left y value
     * @param urx The upper right x value
     * @param ury The upper right y value
     */
    public void setRect(double llx, double lly, double urx, double ury)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Stored in the order lower-left x, lower-left y, upper-right x, upper-right y. No
        // reordering is done, so the caller's corners go into Rect as given.
        ArrayList list = new ArrayList(4);
        list.add(0, Double.valueOf(llx));
        list.add(1, Double.valueOf(lly));
        list.add(2, Double.valueOf(urx));
        list.add(3, Double.valueOf(ury));
        setDictionaryArrayValue(ASName.k_Rect, list);
    }

    /**
     * Sets the rect attribute of the PDFAnnotation object
     * The Rect entry in an annotation dictionary shall be the annotation
     * rectangle, defining the location of the annotation on the page in
     * default user space units.
     *
     * @param rectangle The rectangle array
     */
    public void setRect(PDFRectangle rectangle)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Stores the rectangle's own COS array under Rect.
        setDictionaryArrayValue(ASName.k_Rect, rectangle.getCosArray());
    }

    /**
     * True if this annotation contains a Contents entry
     *
     */
    public boolean hasContents()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_Contents);
    }

    /**
     * Gets the contents attribute of the PDFAnnotation object
     * The Contents entry in an annotation dictionary shall be the text to be
     * displayed for the annotation or, if it cannot be displayed, an alternate
     * description of the contents in human-readable form.
     *
     * @return The contents value
     */
    public String getContents()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Contents);
    }

    /**
     * Sets the contents attribute of the PDFAnnotation object
     * The Contents entry in an annotation dictionary shall be the text to be
     * displayed for the annotation or, if it cannot be displayed, an alternate
     * description of the contents in human-readable form.
     *
     * @param value The new text value
     */
    public void setContents(String value)
            throws PDFIOException, 
            PDFInvalidDocumentException, 
            PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Contents, value);
    }

    /**
     * True if this annotation contains a Page entry
     *
     */
    public boolean hasPage()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_P);
    }

    /**
     * Gets the page attribute of the PDFAnnotation object
     * If this annotation has a Page entry that is a dictionary, that page is
     * returned. Otherwise this method loops through all the pages and through
     * the annotations on each page to find this annotation. A Page entry that
     * is not a dictionary is repaired with the page found.
     *
     * @return The page value
     */
    public PDFPage getPage()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        PDFPage page = null;
        boolean hasPage = true;

        // A P entry that holds a dictionary is returned directly. A P entry of any other kind
        // clears hasPage, so the page found by the search below is written back over it as a
        // repaired value.
        if (dictionaryContains(ASName.k_P))
        {
            hasPage = false;
            if (getDictionaryCosObjectValue(ASName.k_P) instanceof CosDictionary)
            {
                return PDFPage.getInstance(getDictionaryCosObjectValue(ASName.k_P));
            }
        }

        // Searches every page's annotation list for this same wrapper instance. The comparison is
        // by reference, not by dictionary contents, and the search stops at the first match.
        PDFDocument document = getPDFDocument();
        Iterator pageIt = document.requirePages().iterator();
        while (pageIt.hasNext())
        {
            PDFPage testPage = (PDFPage)pageIt.next();
            PDFAnnotationList annotList = testPage.getAnnotationList();
            if (annotList != null)
            {
                PDFAnnotationIterator annotIt = annotList.iterator();
                while (annotIt.hasNext())
                {
                    PDFAnnotation testAnnot = annotIt.next();
                    if (this == testAnnot)
                    {
                        page = testPage;
                        break;
                    }
                }
            }
            if (page != null)
            {
                break;
            }
        }

        // The repair happens only when P existed but was not a dictionary. When P is absent, the
        // page is found but nothing is written to P.
        if (hasPage == false)
        {
            getCosDictionary().setRepairedValue(ASName.k_P, page.getCosObject());
        }
        return page;
    }

    /**
     * Sets the page attribute of the PDFAnnotation object
     *
     * @param page The new page value
     */
    public void setPage(PDFPage page)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryValue(ASName.k_P, page);
    }


    /**
     * Sets the name attribute of the PDFAnnotation object
     *
     * @param name The new name value
     */
    public void setName(String name)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // The name is stored as a text string in the NM entry.
        PDFText nameText = PDFText.createString(getPDFDocument(), name);
        setDictionaryTextValue(ASName.k_NM, nameText);
    }


    /**
     * Gets the name attribute of the PDFAnnotation object
     *
     * @return The name value
     */
    public String getName()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        String name = getDictionaryTextStringValue(ASName.k_NM);
        return name;
    }


    /**
     * True if this annotation contains a Name entry
     *
     */
    public boolean hasName()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_NM);
    }


    /**
     * True if this annotation contains a ModificationDate attribute of the PDFAnnotation object
     *
     */
    public boolean hasModificationDate()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_M);
    }
    /**
     * Gets the modificationDate attribute of the PDFAnnotation object
     * The M entry in an annotation dictionary shall specify the date and time when the annotation was
     * most recently modified.
     *
     * @return       The modificationDate value
     */
    public ASDate getModificationDate()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_M);
    }
    /**
     * Gets the modificationDate attribute of the PDFAnnotation object as a string
     * The M entry in an annotation dictionary shall specify the date and time when the annotation was
     * most recently modified.
     *
     * @return       The modificationDate value
     */
    public String getModificationDateAsString()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_M).toString();
    }
    /**
     * Sets the modificationDate attribute of the PDFAnnotation object
     * The M entry in an annotation dictionary shall specify the date and time when the annotation was
     * most recently modified.
     *
     * @param dateString
     */
    public void setModificationDate(String dateString)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // The date is stored as the given text string and is not parsed or checked as a date.
        PDFText dateText = PDFText.createString(getPDFDocument(), dateString);
        setDictionaryTextValue(ASName.k_M, dateText);
    }

    /**
     * True if this annotation contains a Flags entry
     *
     */
    public boolean hasFlags()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_F);
    }

    /**
     * Gets the flags attribute of the PDFAnnotation object
     * The F entry in an annotation dictionary shall be a set of bit-flags
     * specifying various characteristics of the annotation.
     *
     * @return The flags value
     */
    public int getFlags()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // An absent F reads as 0, so every flag query reports false then, and isViewable reports
        // true.
        int flags = 0;
        if (dictionaryContains(ASName.k_F))
        {
            flags = getDictionaryIntValue(ASName.k_F);
        }
        return flags;
    }

    /**
     * Sets the flags attribute of the PDFAnnotation object
     *
     * @param value The new flags value
     */
    public void setFlags(int value)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_F, value);
    }

    /**
     * True if this annotation contains a BorderStyle attribute of the PDFAnnotation object
     *
     */
    public boolean hasBorderStyle()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_BS);
    }
    /**
     * Gets the borderStyle attribute of the PDFAnnotation object
     * The BS entry in an annotation dictionary of type Square, Circle, Ink or Widget shall be a
     * border style dictionary specifying the width and dash pattern used in drawing the annotation
     * rectangle. If this entry is absent, the border shall be drawn as specified in the Border entry.
     *
     * @return       The borderStyle value
     */
    public PDFBorderStyle getBorderStyle()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return PDFBorderStyle.getInstance(getDictionaryCosObjectValue(ASName.k_BS));
    }

    /**
     * Returns the borderStyle attribute of the PDFAnnotation object.  If not found a new one
     * will be created.
     *
     * @return       The borderStyle value
     */
    public PDFBorderStyle procureBorderStyle()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // A newly created style is not stored in BS here. The caller has to pass it to
        // setBorderStyle for it to take effect.
        PDFBorderStyle style = getBorderStyle();
        if (style == null)
        {
            style = PDFBorderStyle.newInstance(getPDFDocument());
        }
        return style;
    }


    /**
     * Returns the border attribute of the PDFAnnotation object.  If not found a new one
     * will be created.
     *
     * @return       The border value
     */
    public PDFBorder procureBorder()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // As with the border style, a new border is returned without being stored in the Border
        // entry.
        PDFBorder border = getBorder();
        if (border == null)
        {
            border = PDFBorder.newInstance(getPDFDocument());
        }
        return border;
    }

    /**
     * Sets the borderStyle attribute of the PDFAnnotation object
     * The BS entry in an annotation dictionary of type Square, Circle, Ink or Widget shall be a
     * border style dictionary specifying the width and dash pattern used in drawing the annotation
     * rectangle. If this entry is absent, the border shall be drawn as specified in the Border entry.
     *
     * @param borderStyle
     */
    public void setBorderStyle(PDFBorderStyle borderStyle)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryValue(ASName.k_BS, borderStyle);
    }

    /**
     * Gets the appearance attribute of the PDFAnnotation object
     * The AP entry in an annotation dictionary shall be an appearance dictionary
     * specifying how the annotation shall be presented visually on the page
     *
     * @return The appearance value
     */
    public PDFAppearance getAppearance()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return PDFAppearance.getInstance(getDictionaryCosObjectValue(ASName.k_AP));
    }

    /**
     * Gets the appearanceState attribute of the PDFAnnotation object
     * The AS entry in an annotation dictionary shall be the annotation's
     * appearance state, which selects the applicable appearance stream from an
     * appearance subdictionary.
     *
     * @return The appearanceState value
     */
    public ASName getAppearanceState()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_AS);
    }

    /**
     * Sets the appearanceState attribute of the PDFAnnotation object
     * if this annotation is really a checkbox
     *
     * @param value Turns the appearance on and off
     */
    public void setAppearanceState(boolean value)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        if (value)
        {
            // The on state is always the name Yes here. Use the two-argument form when the
            // appearance uses another on-state name.
            setDictionaryNameValue(ASName.k_AS, ASName.create("Yes"));
        }
        else
        {
            setDictionaryNameValue(ASName.k_AS, ASName.create("Off"));
        }
    }

    /**
     * Sets the appearanceState attribute of the PDFAnnotation object
     * For buttons only
     *
     * @param value Turns the appearance on and off
     */
    public void setAppearanceState(boolean value, String onValue)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        if (value)
        {
            setDictionaryNameValue(ASName.k_AS, ASName.create(onValue));
        }
        else
        {
            // The off state is always named Off, whatever onValue is.
            setDictionaryNameValue(ASName.k_AS, ASName.create("Off"));
        }
    }

    /**
     * Gets the normal appearance form
     *
     */
    public PDFXObjectForm getNormalStateAppearance()
        throws PDFIOException,
        PDFInvalidDocumentException,
        PDFSecurityException
    {
        // Returns null when there is no AP entry. Otherwise the form is chosen by the current AS
        // value, which may itself be absent.
        PDFAppearance appearance = getAppearance();
        if (appearance == null)
        {
            return null;
        }
        return appearance.getNormalAppearance(getAppearanceState());
    }


    /**
     * Sets the appearance attribute of the PDFAnnotation object
     * The AP entry in an annotation dictionary shall be an appearance dictionary specifying the
     * annotation's visual presentation on the page.
     *
     * @param appearance
     */
    public void setAppearance(PDFAppearance appearance)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryValue(ASName.k_AP, appearance);
    }

    /**
     * Removes the appearance attribute of the PDFAnnotation object
     * The AP entry in an annotation dictionary shall be an appearance dictionary specifying the
     * annotation's visual presentation on the page.
     */
    public void removeAppearance()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Deletes AP outright. The AS entry is left as it was.
        getCosDictionary().remove(ASName.k_AP);
    }

    /**
     * True if the annotation has a Border attribute
     *
     */
    public boolean hasBorder()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_Border);
    }


    /**
     * Gets the border attribute of the PDFAnnotation object
     * A Border entry in an annotation dictionary shall be an array specifying
     * the characteristics of the annotation's border, which shall be drawn as a
     * rounded rectangle.  It may be optional for certain annotations.
     *
     * @return       An array
     */
    public PDFBorder getBorder()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return PDFBorder.getInstance(getDictionaryArrayValue(ASName.k_Border));
    }


    /**
     * Sets the border attribute of the PDFAnnotation object
     * A Border entry in an annotation dictionary shall be an array specifying
     * the characteristics of the annotation's border, which shall be drawn as a
     * rounded rectangle.  It may be optional for certain annotations.
     *
     * @param border The 3 or 4 element array
     */
    public void setBorder(PDFBorder border)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Stores the border's own COS array under Border.
        setDictionaryArrayValue(ASName.k_Border, border.getCosArray());
    }


    /**
     * Sets the border attribute of the PDFAnnotation object
     *
     * @param border The 3 or 4 element array
     */
    public void setBorder(ArrayList border)
        throws PDFInvalidParameterException,
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_Border, border);
    }


    /**
     * Gets the color attribute of the PDFAnnotation object
     * A C entry in an annotation dictionary shall be an array specifying the
     * color properties to be used in displaying the annotation.
     *
     * @return       The color value
     */
    public double[] getColor()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Returns null when there is no C entry.
        CosObject color = getDictionaryArrayValue(ASName.k_C);
        if (color == null)
        {
            return null;
        }

        CosArray colorArray = (CosArray) color;
        double[] retval = colorArray.getArrayDouble();

        return retval;
    }


    /**
     * Sets the color attribute of the PDFAnnotation object
     * The C entry in an annotation dictionary shall be an array specifying the
     * color properties to be used in displaying the annotation.
     *
     * @param color
     */
    public void setColor(double[] color)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // The C array gets one entry per element in the given order, so its length follows the
        // input, including zero.
        CosArray colorArray = PDFCosObject.newCosArray(getPDFDocument());
        for (int i = 0; i < color.length; i++)
        {
            colorArray.addDouble(color[i]);
        }
        setDictionaryArrayValue(ASName.k_C, colorArray);
    }

    /**
     * True if the annotation has an action
     *
     */
    public boolean hasAction()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_A);
    }

    /**
     * Gets the action attribute of the PDFAnnotation object
     * The A entry in a Link, Screen or Widget annotation shall specify the action to be performed
     * when the annotation is activated.
     *
     * @return The action value
     */
    public PDFAction getAction()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(ASName.k_A));
    }

    /**
     * Sets the action attribute of the PDFAnnotation object
     * The A entry in a Link, Screen or Widget annotation shall specify the action to be performed
     * when the annotation is activated.
     *
     * @param action The new action value
     */
    public void setAction(PDFAction action)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryValue(ASName.k_A, action);
    }

    /**
     * Gets the additionalActions attribute of the PDFAnnotation object
     * The AA entry in an annotation dictionary allows associating additional actions with events
     * that trigger the activation of an annotation.
     *
     * @return       The additionalActions value
     */
    public PDFAdditionalActions getAdditionalActions()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return PDFAdditionalActionsAnnotation.getInstance(getDictionaryCosObjectValue(ASName.k_AA));
    }
    /**
     * Sets the additionalActions attribute of the PDFAnnotation object
     * The AA entry in an annotation dictionary allows associating additional actions with events
     * that trigger the activation of an annotation.
     *
     * @param additionalActions       The new additionalActions value
     */
    public void setAdditionalActions(PDFAdditionalActions additionalActions)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryValue(ASName.k_AA, additionalActions);
    }

    /**
     * Gets the richTextForContent attribute of the PDFAnnotation object.  This is essentially taking the
     * content value of an annotation and storing it as rich text.
     *
     * @return       The richTextForContent value
     */
    public String getRichTextForContent()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        //only for a markup annotation is the regular string value converted to rich text
        if ((this instanceof PDFAnnotationMarkup) == false)
        {
            return null;
        }
        else
        {
            return PDFUtil.makeRichTextFromString(getDictionaryTextStringValue(ASName.k_Contents));
        }
    }

    /**
     * True if the annotation has an optional content property
     * @return true if so.
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException
     */
    public boolean hasOptionalContent()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_OC);
    }

    /**
     * Rotates the appearance form and update the matrix member.
     * @param appearanceForm The form to alter
     * @param rotation The degrees by which to alter
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException
     */
    private void rotateAppearanceForm(PDFXObjectForm appearanceForm, double rotation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A form with no Matrix starts from identity. Otherwise the rotation is composed onto the
        // form's existing matrix rather than replacing it.
        double[] dMatrix = appearanceForm.getMatrix();
        ASMatrix matrix = (dMatrix == null) ? ASMatrix.createIdentityMatrix() : new ASMatrix(dMatrix);
        matrix = matrix.rotate(rotation);
        appearanceForm.setMatrix(matrix.getValues());
    }


    /**
     * Transforms all appearance forms associated with this annotation
     * @param matrix The transformation to apply
     * @param rotation The rotation to apply
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException
     */
    void transformAppearances(ASMatrix matrix, double rotation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only the rotation is applied, through the matrix of each
        // normal, rollover and down appearance form.
        if (rotation != 0d)
        {
            PDFAppearance appearance = getAppearance();
            if (appearance != null)
            {
                List states = appearance.getNormalAppearanceStates();
                // A null state list means that appearance kind is absent and is skipped. An empty
                // list means a single form with no states. Otherwise every named state's form is
                // rotated.
                if (states != null)
                {
                    if (states.isEmpty())
                    {
                        rotateAppearanceForm(appearance.getNormalAppearance(), rotation);
                    }
                    else
                    {
                        Iterator stateIt = states.iterator();
                        while (stateIt.hasNext())
                        {
                            ASName state = (ASName) stateIt.next();
                            rotateAppearanceForm(appearance.getNormalAppearance(state), rotation);
                        }
                    }
                }

                states = appearance.getRolloverAppearanceStates();
                if (states != null)
                {
                    if (states.isEmpty())
                    {
                        rotateAppearanceForm(appearance.getRolloverAppearance(), rotation);
                    }
                    else
                    {
                        Iterator stateIt = states.iterator();
                        while (stateIt.hasNext())
                        {
                            ASName state = (ASName) stateIt.next();
                            rotateAppearanceForm(appearance.getRolloverAppearance(state), rotation);
                        }
                    }
                }

                states = appearance.getDownAppearanceStates();
                if (states != null)
                {
                    if (states.isEmpty())
                    {
                        rotateAppearanceForm(appearance.getDownAppearance(), rotation);
                    }
                    else
                    {
                        Iterator stateIt = states.iterator();
                        while (stateIt.hasNext())
                        {
                            ASName state = (ASName) stateIt.next();
                            rotateAppearanceForm(appearance.getDownAppearance(state), rotation);
                        }
                    }
                }
            }
        }
    }


    /**
     * Transforms the Rect attribute by the given matrix
     * @param matrix The affine transformation matrix to apply to the Rect
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException
     */
    void transformRect(ASMatrix matrix)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Normalized on both sides of the transform, so the stored Rect is the normalized form of
        // the transformed rectangle whatever corner order the matrix produces.
        PDFDocument doc = getPDFDocument();
        PDFRectangle rect = getRect();
        rect = rect.normalized(doc);
        ASRectangle arect = rect.getRectangle();
        arect = arect.transform(matrix);
        rect = PDFRectangle.newInstance(doc, arect);
        rect = rect.normalized(doc);
        setRect(PDFRectangle.newInstance(doc, rect.getRectangle()));
    }


    /**
     * Transforms the annotation per the given transformation matrix
     * @param matrix The matrix by which to transform.
     * @param rotation The degrees of rotation to also apply to appearance
     * states for off-horizontal transformations
     */
    public abstract void transform(ASMatrix matrix, double rotation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException;


    /**
     * Computes the affine transformation matrix between this annotation and
     * the given form xobject that will scale and translate (shift) the form
     * to the annotation's Rect attribute.  Note that any rotation specified
     * for the annotation is NOT applicable in the computed transformation,
     * as this method computes the transformation for only the /N appearance
     * which is already rotated.
     * @param newForm
     * @return A matrix representing the linear transformations needed
     */
    public ASMatrix getTransformationMatrix(PDFDocument doc, PDFXObjectForm newForm)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        //> Compute the relevant rectangle dimensions for this annotation
        PDFRectangle annR = getRect();
        // A missing Rect or BBox becomes an empty rectangle at the origin. That gives zero sizes,
        // and the zero checks below keep the scales at 0.
        ASRectangle annRect = (annR != null) ? annR.getRectangle() : new ASRectangle(0, 0, 0, 0);

        //> Compute the relevant rectangle dimensions for the new appearance
        PDFRectangle forR = newForm.getBBox();
        ASRectangle forRect = (forR != null) ? forR.getRectangle() : new ASRectangle(0, 0, 0, 0);

        int rotation = getRotation();
        // A rotated annotation measures against its own Rect rather than the form's BBox. This is
        // because the normal appearance it serves is already rotated, so the BBox dimensions would
        // not match the Rect.
        if (rotation != 0)
        {
            forR = annR;
            forRect = annRect;
        }

        //> Get the matrix of this new appearance
        ASMatrix forM;
        double[] appearance = newForm.getMatrix();
        if (appearance == null)
        {
            forM = ASMatrix.createIdentityMatrix();
        }
        else
        {
            forM = new ASMatrix(appearance);
        }

        //> Transform the computed appearance rectangle to see its current homogeneous position and size
        forRect = forRect.transform(forM);

        //> Compute the scale ratios for each dimension
        double xdiv = 0;
        double ydiv = 0;
        double annWidth = annRect.width();
        double annHeight = annRect.height();
        double forWidth = forRect.width();
        double forHeight = forRect.height();
        // A zero-width or zero-height form leaves that scale at 0 instead of dividing by zero. The
        // result then collapses that axis.
        if (forWidth != 0)
        {
            xdiv = annWidth / forWidth;
        }
        if (forHeight != 0)
        {
            ydiv = annHeight / forHeight;
        }

        //> Compute the translate values for each dimension
        double tx1 = -(Math.min(forRect.left(), forRect.right()) + forWidth / 2d);
        double ty1 = -(Math.min(forRect.top(), forRect.bottom()) + forHeight / 2d);
        double tx2 = Math.min(annRect.left(), annRect.right()) + annWidth / 2d;
        double ty2 = Math.min(annRect.top(), annRect.bottom()) + annHeight / 2d;

        ASMatrix t = ASMatrix.createIdentityMatrix();
        t = t.translate(tx1, ty1);
        t = t.scale(xdiv, ydiv);
        t = t.translate(tx2, ty2);

        return t;
    }


    // FLAGS

    public boolean isHidden()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return (getFlags() & kHidden) != 0;
    }

    public boolean isInvisible()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return (getFlags() & kInvisible) != 0;
    }

    public boolean isPrintable()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return (getFlags() & kPrint) != 0;
    }

    public boolean isViewable()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Inverted test: the annotation is viewable when the NoView bit is clear.
        return (getFlags() & kNoView) == 0;
    }

    public boolean isReadOnly()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return (getFlags() & kReadOnly) != 0;
    }


    /**
     * Read-modify-write on the whole F value, so other bits are kept. When F is absent it is read
     * as 0, so clearing a bit still creates F with the value 0.
     */
    private void setFlagBit(boolean on, int bit)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        if (on)
        {
            setFlags(getFlags() | bit);
        }
        else
        {
            setFlags(getFlags() & ~bit);
        }
    }


    public void setHidden(boolean hidden)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setFlagBit(hidden, kHidden);
    }

    public void setInvisible(boolean invisible)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setFlagBit(invisible, kInvisible);
    }

    public void setPrintable(boolean print)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setFlagBit(print, kPrint);
    }

    public void setViewable(boolean view)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // The stored bit is NoView, so viewable true clears it and viewable false sets it.
        setFlagBit(!view, kNoView);
    }

    public void setReadOnly(boolean readOnly)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setFlagBit(readOnly, kReadOnly);
    }

    public void setNoZoom(boolean noZoom)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setFlagBit(noZoom, kNoZoom);
    }

    public void setNoRotate(boolean noRotate)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setFlagBit(noRotate, kNoRotate);
    }


    /**
     * Returns the ID string of this annotation.
     *
     * @return The annotation ID
     */
    public String getID()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // A new AnnotationID is built on every call.
        return new AnnotationID(this).asString();
    }


    /**
     * Returns the ID string of this annotation.
     *
     * @return The annotation ID
     */
    @Override
    public String toString()
    {
        String tmp;
        try
        {
            // toString cannot throw checked exceptions, so a failure to build the ID is rethrown
            // unchecked.
            tmp = getID();
        }
        catch (PDFException pe)
        {
            throw new RuntimeException("Could not get or create annotation's ID", pe);
        }
        return tmp;
    }


    /**
     * Returns the 1-based position of this annotation among the annotations
     * of its page, not counting popup and widget annotations.
     *
     * @return The sequence number, or 0 if not found
     */
    public int getSeqNum()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Popup and widget annotations are left out before counting. Example: with the list Text,
        // Popup, Link, this Link gets the number 2.
        PDFAnnotationList annotList = getPage().getAnnotationList();
        ArrayList actualAnnotList = new ArrayList();
        for (int i = 0; i < annotList.size(); i++)
        {
            if ((annotList.get(i) instanceof PDFAnnotationPopup) == false &&
                (annotList.get(i) instanceof PDFAnnotationWidget) == false)
            {
                actualAnnotList.add(annotList.get(i));
            }
        }
        // indexOf gives -1 when this annotation is not among the kept ones, so the result is then
        // 0.
        return actualAnnotList.indexOf(this) + 1;
    }


    /**
     * Gets the associated files (AF entry) of this annotation.
     *
     * @return The associated files list
     */
    public PDFFileSpecificationList getAssociatedFiles()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return PDFFileSpecificationList.getInstance(getDictionaryCosObjectValue(ASName.k_AF));
    }


    /**
     * Sets the associated files (AF entry) of this annotation.
     *
     * @param val
     */
    public void setAssociatedFiles(PDFFileSpecificationList val)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryValue(ASName.k_AF, val);
    }


    /**
     * Determine the opacity value of the annotation; 1 if not set.<br/>
     *
     * @return The value of the annotation
     */
    public Integer getOpacityValue()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // An absent ca entry yields 1. The entry is read and written as an integer.
        Integer opacity = getDictionaryIntValue(ASName.k_ca);
        if (opacity != null)
        {
            return opacity;
        }
        return 1;
    }


    /**
     * set the opacity value of the annotation.<br/>
     *
     * @param opacVal - opacity value to be set
     */
    public void setOpacityValue(Integer opacVal)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_ca, opacVal.intValue());
    }


    /**
     * This method sets the blend mode to be used in the transparent model<br/>
     *
     * @param blendMode
     */
    public void setBlendMode(ASName blendMode)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_BM, blendMode);
    }


    /**
     * this method sets the blend mode array.<br/>
     *
     * @param blendMode The blend mode to be set
     */
    public void setBlendMode(ASName[] blendMode)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Writes the names as an array under BM, starting at index 0. This replaces a single-name
        // BM.
        setDictionaryArrayValue(ASName.k_BM, 0, blendMode);
    }


    /**
     * Gets the blend modes of the BM entry.<br/>
     *
     * @return the array of blend mode names present in the BM.
     */
    public ASName[] getBlendMode()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        CosArray modeArray;
        ASName[] blendModes;
        // The BM entry may be an array or a single name, so the array form is tried first. A
        // single name becomes a one-element array, and an absent BM yields Normal.
        modeArray = getDictionaryArrayValue(ASName.k_BM);
        if (modeArray != null)
        {
            blendModes = modeArray.getArrayName();
        }
        else
        {
            ASName blendName = getDictionaryNameValue(ASName.k_BM);
            if (blendName != null)
            {
                blendModes = new ASName[1];
                blendModes[0] = blendName;
            }
            else
            {
                blendModes = new ASName[1];
                blendModes[0] = ASName.k_Normal;
            }
        }
        return blendModes;
    }


    /**
     * Is there a rotation attribute set?
     */
    public boolean hasRotation()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        return dictionaryContains(ASName.k_Rotate);
    }

    /**
     * Get the rotation value of this annotation; 0 if not set.
     */
    public int getRotation()
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        int ret = 0;
        // Any numeric Rotate is accepted and truncated to int. An absent entry yields 0.
        Number rotate = getDictionaryNumericValue(ASName.k_Rotate);
        if (rotate != null)
        {
            ret = rotate.intValue();
        }
        return ret;
    }


    /**
     * Set the rotation attribute for this annotation.
     */
    public void setRotation(int rotation)
        throws PDFInvalidDocumentException,
        PDFIOException,
        PDFInvalidParameterException,
        PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_Rotate, rotation);
    }

    /**
     * This is called when a page that this annotation is located on is rotated.
     * The Rect value needs to be updated to accomplish this.
     *
     * @param pageRect
     * @param newRotation
     */
    public void applyRotation(PDFRectangle pageRect, int newRotation)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        // A rotation of 0 falls back to this annotation's own Rotate value, so passing 0 never
        // means "leave unrotated" when Rotate is set.
        if (newRotation == 0)
        {
            newRotation = getRotation();
        }
        //Calculate the new rects for the annotation;
        double pageHeight = pageRect.height();
        double pageWidth = pageRect.width();

        // Rect is read as four values, llx, lly, urx and ury. They are rotated within a page of
        // the given width and height and then written back as a new Rect.
        double[] originalPoints = getRect().getValues();
        double[] rotatedPoints = PDFAnnotationUtils.rotatePoints(originalPoints, pageWidth, pageHeight, newRotation);

        //> apply the new annotation rects
        PDFRectangle newRect = PDFRectangle.newInstance(getPDFDocument(), rotatedPoints[0], rotatedPoints[1], rotatedPoints[2], rotatedPoints[3]);
        setRect(newRect);
    }
}
