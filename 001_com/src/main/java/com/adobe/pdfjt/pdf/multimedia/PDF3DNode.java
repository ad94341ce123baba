/*
 * Wraps a PDF dictionary for one node of a 3D scene and reads and writes its entries: name N,
 * opacity O, visibility V, matrix M, Type, Instance, Data and render mode RM. Objects come only
 * from newInstance, which creates a fresh dictionary in a document and fills its required entries,
 * or from getInstance, which wraps an existing dictionary and reuses a cached wrapper when there
 * is one. Each entry has a getter, a setter and a has-check over the same key. Some entries also
 * have a require method that throws when the entry is missing, and setters for required keys
 * reject null.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFText;

/** 3D Node Dictionary */
public class PDF3DNode extends PDFCosDictionary
{
    /**
     * Private so that wrappers are made only through newInstance and getInstance, where the cache
     * lookup and the required entries are handled.
     */
    private PDF3DNode(CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        super(cosObject);

    }

    /**
     * Creating new node object with data set like name, opacity,
     * visibility and matrix.
     */
    public static PDF3DNode newInstance(PDFDocument document,
                                        ASString name,
                                        double opacity,
                                        boolean visibility,
                                        double[] matrix)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Name and matrix are checked before the dictionary is allocated, so a call missing either
        // one fails without creating a dictionary in the document; setName and setMatrix would
        // also throw, but only after creation.
        if (name == null) {
            throw new PDFInvalidParameterException("Name is required when creating newInstance of PDF3DNode.");
        }

        if (matrix == null) {
            throw new PDFInvalidParameterException("Matrix is required when creating newInstance of PDF3DNode.");
        }

        CosDictionary cosDictionary = PDFCosObject.newCosDictionary(document);

        PDF3DNode newNode = new PDF3DNode(cosDictionary);

        // Opacity and visibility are primitives, so O and V are always written on a new node along
        // with N and M; Type is not set here and stays absent until setType is called.
        newNode.setName(name);
        newNode.setOpacity(opacity);
        newNode.setVisibility(visibility);
        newNode.setMatrix(matrix);

        return newNode;
    }

    /**
     * Return a wrapper object for the given cosObject, use a cached object if possible.
     */
    public static PDF3DNode getInstance(CosObject object)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // When checkNullCosObject gives null for the object, no wrapper is built and null is
        // returned, so callers such as PDF3DNodeArray.itemInstantiator can get null back.
        if(PDFCosObject.checkNullCosObject(object)==null) {
            return null;
        }
        // The cache is checked first, so repeated calls for the same dictionary return the same
        // wrapper; only a cache miss constructs a new one.
        PDF3DNode retPDF3DNode = PDFCosObject.getCachedInstance(
                object, PDF3DNode.class);
        if (retPDF3DNode == null) {
            retPDF3DNode = new PDF3DNode(object);
        }
        return retPDF3DNode;
    }

    public boolean getVisibility()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryBooleanValue(ASName.k_V);
    }

    public void setVisibility(boolean b)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_V, Boolean.valueOf(b));
    }

    public boolean requireVisibility()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike getVisibility, an absent V is an error here: hasVisibility gates the read and a
        // missing key throws PDFInvalidDocumentException.
        if (hasVisibility() == true)
        {
            return getDictionaryCosObjectValue(ASName.k_V).booleanValue();
        }
        else
        {
            throw new PDFInvalidDocumentException("Could not get Visibility");
        }
    }

    public boolean hasVisibility()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_V);
    }

    public double getOpacity()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_O);
    }

    public void setOpacity(double opacity)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_O, opacity);
    }

    public double requireOpacity()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The instanceof test also covers a missing entry, since null is not a CosNumeric; for
        // example, an O stored as a name or absent altogether ends in the exception, while an O of
        // 0.5 returns 0.5.
        CosObject co = getDictionaryCosObjectValue(ASName.k_O);
        if (!(co instanceof CosNumeric))
        {
            throw new PDFInvalidDocumentException("Unable to get Opacity.");
        }
        CosNumeric cosNumericOpacity = (CosNumeric) co;
        return cosNumericOpacity.doubleValue();
    }

    public boolean hasOpacity()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_O);
    }

    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    public void setType(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // Type may hold only the 3DNode name: null removes the entry, 3DNode is written, and any
        // other name, such as 3DRenderMode, throws without changing the dictionary.
        if (name == null)
        {
            removeValue(ASName.k_Type);
        }
        else if (name.equals(ASName.k_3DNode))
        {
            setDictionaryNameValue(ASName.k_Type,name);
        }
        else
        {
            throw new PDFInvalidParameterException("Value "+name+" is outside of bound for Type.");
        }
    }

    public boolean hasType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    public double[] getMatrix()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // If the array lookup yields null, null is returned instead of an empty array, so callers
        // must check before reading elements; otherwise every entry comes back as a double through
        // getArrayDouble.
        CosArray cosarr = getDictionaryArrayValue(ASName.k_M);
        if (cosarr == null)
        {
            return null;
        }
        return cosarr.getArrayDouble();
    }

    public void setMatrix(double[] values)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // M is required, so null is refused rather than removing the key; any non-null array is
        // written as given, with no check on its length.
        if (values==null)
        {
            throw new PDFInvalidParameterException("Matrix is a required key therefore cannot be removed.");
        }
        else
        {
            setDictionaryArrayValue(ASName.k_M,values);
        }
    }

    public boolean hasMatrix()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_M);
    }

    public ASString getName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_N);
    }

    public void setName(ASString name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // N is required, so null throws here instead of deleting the key, as it does in the
        // byte-array overload below.
        if (name == null)
        {
            throw new PDFInvalidParameterException("Name is a required key therefore cannot be removed.");
        }
        else
        {
            setDictionaryASStringValue(ASName.k_N,name);
        }
    }

    /**
     * Writes N from raw bytes rather than an ASString; getName and requireName read back whatever
     * this stored under the same key.
     */
    public void setName(byte[] values)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        if (values==null)
        {
            throw new PDFInvalidParameterException("Name is a required key therefore cannot be removed.");
        }
        else
        {
            setDictionaryByteArrayValue(ASName.k_N, values);
        }
    }

    public ASString requireName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An absent N is reported as a document error instead of being returned as null, as
        // getName does.
        ASString name = getDictionaryStringValue(ASName.k_N);
        if (name == null)
        {
            throw new PDFInvalidDocumentException("Could not get Name");
        }
        return name;
    }

    public boolean hasName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_N);
    }

    public PDFRichMediaInstance getRichMediaInstance()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The raw Instance object is handed to PDFRichMediaInstance.getInstance, which builds or
        // reuses the wrapper.
        return PDFRichMediaInstance.getInstance(getDictionaryCosObjectValue(ASName.k_Instance));
    }

    public void setRichMediaInstance(PDFRichMediaInstance instanceValue)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // Null is refused only while a Data entry exists; with no Data present, null is passed on
        // to setDictionaryValue for the Instance key.
        if (instanceValue == null && hasData())
        {
            throw new PDFInvalidParameterException("Instance is a required key therefore cannot be removed.");
        }
        else
        {
            setDictionaryValue(ASName.k_Instance,instanceValue);
        }
    }

    public boolean hasRichMediaInstance()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Instance);
    }

    public PDFText getDataAsTextString()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Data is one key read in two ways: this method wraps it as text and getDataAsStream wraps
        // it as a stream, while hasData reports only that the key exists, not which form it holds.
        return PDFText.getInstance(getDictionaryCosObjectValue(ASName.k_Data));
    }

    public void setData(PDFText textValue)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        // setData and setDataAsStream both write the Data key, so whichever runs last replaces the
        // other's value.
        setDictionaryTextValue(ASName.k_Data,textValue);
    }

    public PDFStream getDataAsStream()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFStream.getInstance(getDictionaryCosObjectValue(ASName.k_Data));
    }

    public void setDataAsStream(PDFStream streamValue)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Data,streamValue);
    }

    public boolean hasData()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Data);
    }

    public PDF3DRenderMode getRM()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // RM is wrapped through PDF3DRenderMode.getInstance, so repeated reads of the same render
        // mode dictionary return one cached wrapper.
        return PDF3DRenderMode.getInstance(getDictionaryCosObjectValue(ASName.k_RM));
    }

    public void setRM (PDF3DRenderMode rendermodeValue)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_RM,rendermodeValue);
    }

    public boolean hasRM()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_RM);
    }
}
