package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents an array of PDFSubjectDN possible values.
 *
 */
public final class PDFSubjectDNList extends PDFCosArrayList<PDFSubjectDN>
{
    /**
     * Accessed through PDFSubjectDNList#getInstance(CosObject)
     *
     */
    private PDFSubjectDNList(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns the cached instance for the given CosObject, or a new one.
     */
    public static PDFSubjectDNList getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        // A null or null-like CosObject yields null rather than an empty list.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // Reuse the cached wrapper for this array when there is one; otherwise wrap it anew.
        PDFSubjectDNList cachedObject = PDFCosObject.getCachedInstance(cosObject,
                                               PDFSubjectDNList.class);
        if (cachedObject == null)
        {
            cachedObject = new PDFSubjectDNList(cosObject);
        }
        return cachedObject;
    }

    public static PDFSubjectDNList newInstance(PDFDocument pDoc,
                                               List<Map> dnList) throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // The array is created even when dnList is null or empty, so the caller always gets a
        // list.
        CosArray cosArray = PDFCosObject.newCosArray(pDoc);
        PDFSubjectDNList retVal = new PDFSubjectDNList(cosArray);

        if (dnList != null)
        {
            // Each map holds String keys (attributes) and String values.
            Iterator iterator;
            Map map;
            // Each map becomes one PDFSubjectDN, in list order. Keys and values are cast to
            // String, so other types fail with ClassCastException. A rejected attribute throws out
            // of the loop after earlier DNs were already appended to the array.
            for (Object aDnList : dnList) {
                map = (Map) aDnList;
                iterator = map.entrySet().iterator();

                PDFSubjectDN subjectDN = PDFSubjectDN.newInstance(pDoc);

                while (iterator.hasNext())
                {
                    Map.Entry currentEntry = (Map.Entry) iterator.next();
                    //this check is for Attribute pair strings
                    subjectDN.setAttributeValue((String) currentEntry.getKey(),
                                                (String) currentEntry.getValue());
                }
                // if there are no elements, we still need to create a PDFSubjectDN
                retVal.add(subjectDN);
            }
        }
        return retVal;
    }

    @Override
    public PDFSubjectDN itemInstantiator(CosObject cosObject)
        throws  PDFCosParseException, PDFIOException, PDFInvalidDocumentException,
                PDFSecurityException
    {
        // Elements are wrapped through the cache, so repeated reads of the same element share one
        // PDFSubjectDN.
        return PDFSubjectDN.getInstance(cosObject);
    }

    /**
     * Returns an Iterator over array elements of type PDFSubjectDN.
     */
    public SubjectDNArrayListIterator getIterator()
    {
        return new SubjectDNArrayListIterator(this);
    }

    /**
     * Read-only view over the list; remove() always throws.
     */
    public class SubjectDNArrayListIterator
    {
        /**
         * An iterator for the array elements.
         */
        Iterator<PDFSubjectDN> iterator;

        /**
         * Constructor.
         *
         * @param  array  The wrapped array that is used for the purpose of iteration.
         */
        SubjectDNArrayListIterator(PDFSubjectDNList array)
        {
            iterator = array.iterator();
        }

        /**
         * Determines if a set has more elements.
         */
        public boolean hasNext()
        {
            return iterator.hasNext();
        }

        /**
         * Returns the next element from the set, wrapped by it's Cos wrapper.
         */
        public PDFSubjectDN next()
        {
            return iterator.next();
        }

        public void remove() throws PDFUnsupportedFeatureException
        {
            throw new PDFUnsupportedFeatureException("Cannot remove subjectDN entries");
        }
    }
    /**
     * Converts the PDFCosArrayList to an array of type PDFSubjectDN.
     *
     * @return Returns a PDFSubjectDN[] representing the array.
     */
    @Override
    public PDFSubjectDN[] toArray()
    {
        // The zero-length array lets toArray allocate a PDFSubjectDN[] of the right size, which
        // makes the cast valid.
        PDFSubjectDN[] returnedValue = (PDFSubjectDN[])toArray(new PDFSubjectDN[0]);
        return returnedValue;
    }
}
