package com.adobe.pdfjt.pdf.interactive.geospatial;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * PDFPointData specifies point features, which are represented by a cloud (a collection of points), 
 * in the measurement coordinate system of geospatial measure dictionary. In a cloud, each vertex 
 * is represented by a sequence of n components in an array. The size of this array depends on the 
 * number of measurement information to be stored with each point.
 */
public class PDFPointData extends PDFCosDictionary
{
    private PDFPointData(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * 
     * @param pdfDoc PDF document
     * @param names
     *            The names of the measurement information contained. Must not be null.
     * @param xpts
     *            The point data in the measurement coordinate system. Must not be null.
     * @return new instance of PDFPointData
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     *             If names or xpts is null.
     */
    public static PDFPointData newInstance(final PDFDocument pdfDoc,
            final List<ASName> names,
            final List<List<PDFCosObjectContainer>> xpts)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        // Both lists are checked before the dictionary is created, so a rejected call adds nothing
        // to the document.
        if (null == names)
        {
            throw new PDFInvalidParameterException(
                    "names is required when creating newInstance of PDFPointData.");
        }

        if (null == xpts)
        {
            throw new PDFInvalidParameterException(
                    "xpts is required when creating newInstance of PDFPointData.");
        }

        PDFPointData result = new PDFPointData(PDFCosObject.newCosDictionary(pdfDoc));
        // Type and Subtype are fixed to PtData and Cloud, the only kind of point data built here.
        result.setDictionaryNameValue(ASName.k_Type, ASName.k_PtData);
        result.setDictionaryNameValue(ASName.k_Subtype, ASName.k_Cloud);
        // Names is written before XPTS. Neither setter checks that each point has one value per
        // name.
        result.setNames(names);
        result.setXPTS(xpts);

        return result;
    }

    /**
     * 
     * @param cosObject CosObject
     * @return PDFPointData
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFPointData getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        // A null result means there is nothing to wrap, so the caller gets null.
        if (null == PDFCosObject.checkNullCosObject(cosObject))
        {
            return null;
        }

        // Reuse the wrapper already cached for this object and class, if there is one.
        PDFPointData pointDataInstance = PDFCosObject.getCachedInstance(cosObject, PDFPointData.class);
        if (pointDataInstance != null)
        {
            return pointDataInstance;
        }

        pointDataInstance = new PDFPointData(cosObject);

        return pointDataInstance;
    }

    /**
     * 
     * @return Type value or null
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getType()
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * 
     * @return Subtype value or null
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getSubType()
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Subtype);
    }

    /**
     * A sequence of names. The sequence can be viewed as a list of field identifiers,
     * which describe the array of fields in the sequence of points. Each name identifies a 
     * particular measurement of the features.
     * 
     * @return list of names or null
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ArrayList<ASName> getNames()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        ArrayList<ASName> result = null;
        // Null when Names is absent; an empty Names array gives an empty list.
        CosArray names = getDictionaryArrayValue(ASName.k_Names);
        if (names != null)
        {
            int length = names.size();
            // Presized to the array length. Names keep their array order, which is the field order
            // of every point.
            result = new ArrayList<ASName>(length);
            for (int i = 0; i < length; i++)
            {
                result.add(names.getName(i));
            }
        }

        return result;
    }

    /**
     * A sequence of names. The sequence can be viewed as a list of field identifiers,
     * which describe the array of fields in the sequence of points. Each name identifies a 
     * particular measurement of the features.
     * 
     * @param names
     *            The names of the measurement information contained. Must not be null.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     *             If names is null.
     */
    public void setNames(final List<ASName> names)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        if (null == names)
        {
            throw new PDFInvalidParameterException(
                    "names is required when creating newInstance of PDFPointData.");
        }

        setDictionaryArrayValue(ASName.k_Names, names);
    }

    /**
     * An array of measurement values. Each element of the array is an array of the actual vertex 
     * data. The size of the array depends on the number of measurement values in that vertex.
     * 
     * @return list of arrays of data or null
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public List<List<PDFCosObjectContainer>> getXPTS()
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        List<List<PDFCosObjectContainer>> result = null;
        CosArray xpts = getDictionaryArrayValue(ASName.k_XPTS);
        if (xpts != null)
        {
            int length = xpts.size();
            // One inner list per point, in array order. An empty XPTS array gives an empty list
            // rather than null.
            result = new ArrayList<List<PDFCosObjectContainer>>();
            for (int i = 0; i < length; i++)
            {
                // Every XPTS entry is read as a nested array holding the values of one point.
                CosArray cosArray = xpts.getCosArray(i);
                List<PDFCosObjectContainer> list = new ArrayList<PDFCosObjectContainer>();
                for (int j = 0; j < cosArray.size(); j++)
                {
                    list.add((PDFCosObjectContainer) cosArray.get(j));
                }
                result.add(list);
            }
        }

        return result;
    }

    /**
     * An array of measurement values. Each element of the array is an array of the actual vertex 
     * data. The size of the array depends on the number of measurement values in that vertex.
     * 
     * @param xpts
     *            The point data in the measurement coordinate system. Must not be null.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     *             If xpts is null.
     */
    public void setXPTS(final List<List<PDFCosObjectContainer>> xpts)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (null == xpts)
        {
            throw new PDFInvalidParameterException(
                    "xpts is required when creating newInstance of PDFPointData.");
        }

        // Builds a new array of arrays. For example, two points of three values each become [[a b
        // c] [d e f]].
        CosArray result = PDFCosObject.newCosArray(getPDFDocument());
        // A null inner list or null element throws NullPointerException before XPTS is written, so
        // the previous entry stays unchanged.
        for (List<PDFCosObjectContainer> inner : xpts)
        {
            CosArray cosArray = PDFCosObject.newCosArray(getPDFDocument());

            for (final PDFCosObjectContainer o : inner)
            {
                // Stores each element's underlying COS object, keeping the order of the list.
                cosArray.add(o.getPDFCosObject().getCosObject());
            }
            result.add(cosArray);
        }

        // Replaces any previous XPTS entry as a whole.
        setDictionaryArrayValue(ASName.k_XPTS, result);
    }

}
