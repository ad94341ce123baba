/*
 * Gives access to a document's form dictionary through the helpers inherited from PDFFieldNode,
 * and overrides the child methods so the field tree hangs off Fields. A wrapper comes from
 * getInstance, which looks up a cached one first, or from newInstance, which builds a new
 * dictionary and sets Fields at once. The procure methods create Fields or DR on first use and
 * store them before returning, so a caller can add to the result directly. XFA is read by first
 * testing its stored type and then wrapping it as an array or a stream; a getter whose type does
 * not match gives null.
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
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;

/**
 * The interactive form dictionary (the catalog's AcroForm entry). It is the root of the field
 * tree: its children are the Fields array rather than Kids, so the field node iterators walk the
 * whole form. It also holds the form-wide defaults (DR, DA, Q), NeedAppearances, SigFlags, the
 * calculation order and the XFA entry, which is either one stream or an array of packets.
 */
public class PDFInteractiveForm extends PDFFieldNode
{
    private PDFInteractiveForm(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFInteractiveForm getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFInteractiveForm instance = PDFCosObject.getCachedInstance(cosObject, PDFInteractiveForm.class);
        if (instance == null)
        {
            instance = new PDFInteractiveForm(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new form with the given fields; null gives an empty Fields array.
     */
    public static PDFInteractiveForm newInstance(PDFDocument pdfDocument, PDFFieldList fields)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDocument);
        // The dictionary was just created, so the constructor is called directly, without a cache
        // lookup.
        PDFInteractiveForm form = new PDFInteractiveForm(dict);
        if (fields == null)
        {
            fields = PDFFieldList.newInstance(pdfDocument);
        }
        // Fields is set before returning, so a new form always starts with a Fields array.
        form.setChildren(fields);
        return form;
    }

    // Fields

    @Override
    public PDFFieldList getChildren(boolean recurseKids)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Fields takes the place of Kids here, and recurseKids is passed on unchanged to
        // PDFFieldList.
        return PDFFieldList.getInstance(getDictionaryCosObjectValue(ASName.k_Fields), recurseKids);
    }

    public void setChildren(PDFFieldList fields)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Passing null deletes Fields. removeChild never does this, and procureChildren recreates
        // the array on its next call.
        if (fields == null)
        {
            removeValue(ASName.k_Fields);
        }
        else
        {
            setDictionaryValue(ASName.k_Fields, fields);
        }
    }

    /**
     * The Fields array, created empty when absent.
     */
    public PDFFieldList procureChildren()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFieldList fields = getChildren();
        if (fields == null)
        {
            // The new list is stored in the form before it is returned, so adds through the
            // returned list reach the document.
            fields = PDFFieldList.newInstance(getPDFDocument());
            setChildren(fields);
        }
        return fields;
    }

    @Override
    public void removeChildren()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        removeValue(ASName.k_Fields);
    }

    /**
     * Top-level fields have no Parent, so the child's Parent entry is removed.
     */
    @Override
    public void addChild(PDFFieldNode child)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // procureChildren comes first, so adding to a form that has no Fields entry creates one
        // rather than failing.
        procureChildren().add(child);
        child.removeValue(ASName.k_Parent);
    }

    /**
     * The Fields array stays, even when it becomes empty, since a form must have one.
     */
    @Override
    public void removeChild(PDFFieldNode child)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFieldList fields = getChildren();
        if (fields != null)
        {
            // With no Fields entry this does nothing, and the child's own entries, Parent
            // included, are left as they are.
            fields.remove(child);
        }
    }

    /**
     * Finds or creates the field nodes for all but the last part of a dotted field name and
     * returns the innermost; a name without a dot gives this form.
     */
    public PDFFieldNode procureIntermediateFieldNodes(String name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        return PDFFieldUtils.procureIntermediateFieldNodes(name, false, this);
    }

    // defaults

    public PDFResources getResources()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFResources.getInstance(getDictionaryCosObjectValue(ASName.k_DR));
    }

    public void setResources(PDFResources resources)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_DR, resources);
    }

    /**
     * The first call creates an empty DR and stores it; later calls return the stored dictionary.
     */
    public PDFResources procureResources()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFResources resources = getResources();
        if (resources == null)
        {
            resources = PDFResources.newInstance(getPDFDocument());
            setResources(resources);
        }
        return resources;
    }

    /**
     * The default appearance string (DA), or null.
     */
    public String getDefaultAppearance()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_DA);
    }

    public void setDefaultAppearance(String defaultAppearance)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_DA, defaultAppearance);
    }

    /**
     * The default quadding (Q): 0 left, 1 centred, 2 right; 0 when absent.
     */
    public int getDefaultQuadding()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Presence is checked first, so an absent Q gives 0 without reading a missing key; Q 2
        // gives 2.
        Integer quadding = dictionaryContains(ASName.k_Q) ? getDictionaryIntValue(ASName.k_Q) : null;
        return quadding == null ? 0 : quadding.intValue();
    }

    public boolean getNeedAppearances()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An absent entry reads as false, and the short-circuit skips the read in that case.
        return dictionaryContains(ASName.k_NeedAppearances)
            && getDictionaryBooleanValue(ASName.k_NeedAppearances);
    }

    public void setNeedAppearances(boolean needAppearances)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The entry is always written, even for false, so after setNeedAppearances(false) the key
        // is present.
        setDictionaryBooleanValue(ASName.k_NeedAppearances, Boolean.valueOf(needAppearances));
    }

    /**
     * The signature flags: bit 1 SignaturesExist, bit 2 AppendOnly; 0 when absent.
     */
    public int getSigFlags()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // For example, SigFlags 3 has both bits set, and an absent entry gives 0.
        Integer flags = dictionaryContains(ASName.k_SigFlags) ? getDictionaryIntValue(ASName.k_SigFlags) : null;
        return flags == null ? 0 : flags.intValue();
    }

    public void setSigFlags(int flags)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The whole value is replaced: writing 2 to set AppendOnly clears SignaturesExist unless
        // bit 1 is ORed back in from getSigFlags.
        setDictionaryIntValue(ASName.k_SigFlags, flags);
    }

    /**
     * The calculation order (CO), or null.
     */
    public PDFFieldList getCalculationOrder()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFFieldList.getInstance(getDictionaryCosObjectValue(ASName.k_CO));
    }

    /**
     * Null removes the calculation order.
     */
    public void setCalculationOrder(PDFFieldList order)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (order == null)
        {
            removeValue(ASName.k_CO);
        }
        else
        {
            setDictionaryValue(ASName.k_CO, order);
        }
    }

    // XFA

    public boolean hasXFA()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This only tests presence, so an XFA value that is neither an array nor a stream makes
        // this true while xfaIsArray and xfaIsStream are both false.
        return dictionaryContains(ASName.k_XFA);
    }

    public boolean xfaIsArray()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject xfa = getDictionaryCosObjectValue(ASName.k_XFA);
        return xfa != null && xfa.getType() == CosObject.t_Array;
    }

    public boolean xfaIsStream()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject xfa = getDictionaryCosObjectValue(ASName.k_XFA);
        return xfa != null && xfa.getType() == CosObject.t_Stream;
    }

    /**
     * The XFA packets, or null when XFA is absent or not an array.
     */
    public PDFXFAArray getXFAAsArray()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The entry is read twice, once in xfaIsArray for the type test and once here for
        // wrapping.
        return xfaIsArray() ? PDFXFAArray.getInstance(getDictionaryCosObjectValue(ASName.k_XFA)) : null;
    }

    /**
     * The XFA stream, or null when XFA is absent or not a stream.
     */
    public PDFXFAStream getXFAAsStream()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return xfaIsStream() ? PDFXFAStream.getInstance(getDictionaryCosObjectValue(ASName.k_XFA)) : null;
    }

    public void setXFA(PDFXFAArray xfa)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Either overload replaces whatever XFA held, so a stream can be swapped for an array and
        // the other way round.
        setDictionaryValue(ASName.k_XFA, xfa);
    }

    public void setXFA(PDFXFAStream xfa)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_XFA, xfa);
    }

    public void removeXFA()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        removeValue(ASName.k_XFA);
    }
}
