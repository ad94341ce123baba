/*
 * Wraps one field dictionary of an FDF file and gives typed access to its entries. getInstance
 * reuses a cached wrapper for a cos object when one exists, so repeated lookups of the same
 * dictionary share one FDFField. Flag getters read SetFf, ClrFf, F, SetF and ClrF, with fixed
 * defaults for missing entries. The tree and annotation overrides return null or do nothing, so a
 * field here has no parent link and no widgets. Option lists are flattened recursively from the
 * Opt entry into nested Java lists.
 */
package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

import java.util.ArrayList;
import java.util.List;

public final class FDFField
    extends PDFField
{
    /**
     * Dictionary keys read by this class; k_APRef is declared here but no method in this class
     * reads it.
     */
    public static final ASName k_ClrF  = ASName.create("ClrF");
    public static final ASName k_ClrFf = ASName.create("ClrFf");
    public static final ASName k_SetF  = ASName.create("SetF");
    public static final ASName k_SetFf = ASName.create("SetFf");
    public static final ASName k_APRef = ASName.create("APRef");
    public static final ASName k_IF    = ASName.create("IF");

    private FDFField(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static FDFField getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        FDFField fdfField = null;
        // A null cos object gives a null result instead of an exception; otherwise the cached
        // wrapper, if any, is reused before a new one is built.
        if (PDFCosObject.checkNullCosObject(cosObject) != null)
        {
            fdfField = PDFCosObject.getCachedInstance(cosObject, FDFField.class);
            if (fdfField == null)
            {
                fdfField = new FDFField(cosObject);
            }
        }
        return fdfField;
    }

    public static FDFField getInstance(PDFField pdfField)
            throws PDFInvalidDocumentException
    {
        if (pdfField == null) return null;

        // Rewraps the same underlying dictionary, so the PDFField and the returned FDFField read
        // and write the same entries.
        return getInstance(pdfField.getCosObject());
    }

    @Override
    public boolean isTerminalField()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // A field counts as terminal exactly when its own dictionary has no Kids entry, whatever
        // else the dictionary holds.
        return !dictionaryContains(ASName.k_Kids);
    }

    @Override
    public PDFFieldList getChildren()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // The Kids array is wrapped as a generic PDFFieldList;
        // FDFFieldList.getInstance(PDFFieldList) can rewrap it so that its items come back as
        // FDFField.
        return PDFFieldList.getInstance(getDictionaryCosObjectValue(ASName.k_Kids));
    }

    public boolean hasSetFlags()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Looks for SetFf in this dictionary and up the Parent chain, while getSetFlags reads only
        // this dictionary, so this can be true while getSetFlags returns 0.
        return PDFCosUtils.containsInheritableKey(k_SetFf, ASName.k_Parent, this);
    }

    public int getSetFlags()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        Number value = getDictionaryNumericValue(k_SetFf);
        // A missing SetFf gives 0, that is no bits to set.
        return value == null ? 0 : value.intValue();
    }

    public boolean hasClearFlags()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException

    {
        // Like hasSetFlags, this also finds ClrFf inherited through Parent, while getClearFlags
        // reads only the own entry.
        return PDFCosUtils.containsInheritableKey(k_ClrFf, ASName.k_Parent, this);
    }

    public int getClearFlags()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        Number value = getDictionaryNumericValue(k_ClrFf);
        // A missing ClrFf gives -1, which as an int has all 32 bits set, unlike the 0 default of
        // getSetFlags.
        return value == null ? -1 : value.intValue();
    }

    public boolean hasWidgetFlags()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Only this dictionary is checked for F; nothing is inherited.
        return dictionaryContains(ASName.k_F);
    }

    public int getWidgetFlags()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        Number value = getDictionaryNumericValue(ASName.k_F);
        return value == null ? 0 : value.intValue();
    }

    public int getSetWidgetFlags()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        Number value = getDictionaryNumericValue(k_SetF);
        return value == null ? 0 : value.intValue();
    }

    public int getClearWidgetFlags()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        Number value = getDictionaryNumericValue(k_ClrF);
        // Same default as getClearFlags: a missing ClrF gives -1, all bits set.
        return value == null ? -1 : value.intValue();
    }

    public FDFIconFit getIconFit()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return FDFIconFit.getInstance(getDictionaryCosObjectValue(k_IF));
    }

    public PDFAction getAction()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // The A dictionary is handed to PDFActionFactory, which chooses the concrete action class.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(ASName.k_A));
    }

    @Override
    public PDFFieldNode getParent()
    {
        // This class never keeps a parent, so the parent fallbacks in getAdditionalActions and
        // getOptionValue always get null here.
        return null;
    }

    @Override
    public void setParent(PDFFieldNode parent)
    {
    }

    @Override
    public void removeFieldEntries()
    {
    }

    /**
     * Creates an empty dictionary owned by the given document; it is not inserted into any Fields
     * array or Kids list here, so the caller must attach it.
     */
    public static FDFField newInstance(FDFDocumentImpl gciFDFDocument)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        CosDictionary cosDictionary = PDFCosObject.newCosDictionary(gciFDFDocument);
        return new FDFField(cosDictionary);
    }

    @Override
    public PDFAnnotationIterator getAnnotationsIterator()
    {
        return null;
    }

    @Override
    public PDFAnnotationList getAnnotations()
    {
        return null;
    }

    @Override
    public void setAnnotations(PDFAnnotationList annotationList)
    {
    }

    @Override
    public void addAnnotation(PDFAnnotation annotation)
    {
    }

    @Override
    public PDFAdditionalActions getAdditionalActions()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        PDFAdditionalActions additionalActions =
                PDFAdditionalActions.getInstance(getDictionaryDictionaryValue(ASName.k_AA), null);
        // Because getParent returns null in this class, the parent branch never returns, and the
        // result is always built from this field's own AA entry.
        if (additionalActions == null && isAcrobatAnnotation())
        {
            PDFFieldNode parent = getParent();
            if (parent != null)
            {
                return PDFAdditionalActions.getInstance(
                        parent.getDictionaryDictionaryValue(ASName.k_AA), null);
            }
        }
        additionalActions = PDFAdditionalActions.getInstance(getDictionaryDictionaryValue(ASName.k_AA), null);
        return additionalActions;
    }

    @Override
    public void setAdditionalActions(PDFAdditionalActions additionalActions)
    {
    }

    @Override
    public List getDefaultValueList()
    {
        return null;
    }

    @Override
    public String getMappingName()
    {
        return null;
    }

    public ASName getType()
    {
        return null;
    }

    public boolean hasOptionList()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Tests only the field's own Opt entry, without the parent fallback that getOptionValue
        // applies.
        return super.getCosDictionary().get(ASName.k_Opt) != null;
    }

    public ArrayList getOptionList()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Whether Opt is a string or an array decides the shape of the result; any other type
        // falls through collectOptionValues and gives null.
        CosObject cosOption = getOptionValue();
        if (cosOption == null)
        {
            return null;
        }
        return collectOptionValues(null, cosOption);
    }

    public CosObject getOptionValue()
            throws PDFCosParseException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        CosObject cosOption = getDictionaryCosObjectValue(ASName.k_Opt);
        if (cosOption == null)
        {
            // The fallback to the parent's Opt applies only to Acrobat annotations, and with
            // getParent returning null it yields null.
            if (isAcrobatAnnotation())
            {
                PDFFieldNode parent = getParent();
                if (parent != null)
                {
                    CosObject cosParentOption =
                        parent.getDictionaryCosObjectValue(ASName.k_Opt);
                    return cosParentOption;
                }
            }
        }
        return cosOption;
    }

    /**
     * Recursively turns Opt into Java lists: a string adds its text to the list, and an array
     * becomes a sublist. For Opt = [(A) [(B) (C)]] the outer array builds a sublist, (A) adds "A",
     * and the inner array builds ["B","C"] and appends it, giving ["A", ["B","C"]]. A top-level
     * string gives a one-element list. Elements of any other type are skipped.
     */
    private ArrayList collectOptionValues(ArrayList list, CosObject cosOption)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // type 4 is a string, type 5 an array
        if (cosOption.getType() == CosObject.t_String)
        {
            PDFText pdfText = PDFText.getInstance(cosOption);
            if (list == null)
            {
                list = new ArrayList();
            }
            list.add(pdfText.stringValue());
        }
        else if (cosOption.getType() == CosObject.t_Array)
        {
            CosArray cosArray = (CosArray)cosOption;
            // The sublist starts with room for two items, the usual pair size; it still grows for
            // longer arrays.
            final int k_MinArraySize = 2;
            ArrayList subList = new ArrayList(k_MinArraySize);
            for (int i = 0; i < cosArray.size(); i++)
            {
                CosObject cosElement = cosArray.get(i);
                collectOptionValues(subList, cosElement);
            }
            // At the top level the array's sublist becomes the result itself rather than being
            // nested in an outer list.
            if (list == null)
            {
                list = subList;
            }
            else
            {
                list.add(subList);
            }
        }
        return list;
    }
}
