package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;

/**
 * Wraps either an array of intent names or a single intent name, and exposes both as a sequence of
 * ASName values.
 */
public class PDFOCIntentList extends PDFCosObject
{
    /**
     * mode is 1 for an array and 2 for a single name. For any other object mode stays 0, so
     * hasNext is false and next returns null.
     */
    static class IntentNameIterator implements Iterator
    {
        private Iterator arrayIterator = null;
        private CosObject cosName = null;
        private int mode;

        IntentNameIterator(CosObject arr)
        {
            if (arr instanceof CosArray)
            {
                arrayIterator = ((CosArray) arr).iterator();
                mode = 1;
            }
            else if (arr instanceof CosName)
            {
                this.cosName = arr;
                mode = 2;
            }

        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean hasNext()
        {
            boolean hasNext = false;
            if (mode == 1)
            {
                hasNext = arrayIterator.hasNext();
            }
            else if (mode == 2)
            {
                hasNext = (cosName != null);
            }
            return hasNext;
        }

        @Override
        public Object next()
        {
            ASName nextName = null;
            if (mode == 1)
            {
                // Each array element is cast to CosName. An element of any other type ends
                // iteration with a ClassCastException.
                nextName = ((CosName) arrayIterator.next()).nameValue();
            }
            else if (mode == 2)
            {
                CosName tempCosName = (CosName)cosName;
                // Clearing the name means the single name is returned exactly once.
                cosName = null;
                nextName = tempCosName.nameValue();
            }
            return nextName;
        }

    }

    /**
     * Private constructor to control instantiation
     *
     * @param obj
     *            The CosObject to be represented by the PDFOCIntentList.
     */
    private PDFOCIntentList(CosObject obj) throws PDFInvalidDocumentException
    {
        // The object type is not checked here. Iteration and contains treat anything other than an
        // array or a name as holding no intents.
        super(obj);
    }

    /**
     * @param obj
     *            the CosObject to be represented by the PDFOCIntentList.
     * @return the PDFOCIntentList cached object instance; otherwise, null if
     * the CosObject is null.
     */
    public static PDFOCIntentList getInstance(CosObject obj)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFOCIntentList intentList = PDFCosObject.getCachedInstance(obj,
                             PDFOCIntentList.class);
        if (intentList == null)
        {
            intentList = new PDFOCIntentList(obj);
        }
        return intentList;
    }

    /**
     * @param doc
     *            the PDFDocument to which the PDFIntentList will be added.
     * @return a new, empty PDFOCIntentList.
     */
    public static PDFOCIntentList newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosArray a = PDFCosObject.newCosArray(doc);
        return new PDFOCIntentList(a);
    }

    /**
     * @param doc
     *            the PDFDocument to which the PDFIntentList will be added.
     * @param intent
     *            the ASName of a specific OCG intent.
     * @return a new PDFOCIntentList containing the OCG Intent specified.
     */
    public static PDFOCIntentList newInstance(PDFDocument doc, ASName intent)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // Always the array form, so addIntentName cannot reject it.
        CosArray a = PDFCosObject.newCosArray(doc);
        PDFOCIntentList intentList = new PDFOCIntentList(a);
        intentList.addIntentName(intent);

        return intentList;
    }

    /**
     * Adds an Intent name to an existing PDFIntentList.
     */
    private void addIntentName(ASName intent) throws PDFIOException,
                PDFSecurityException, PDFInvalidParameterException,
                PDFInvalidDocumentException
    {
        // Only the array form can grow. A list wrapping a single name throws rather than being
        // converted to an array.
        CosObject obj = getCosObject();
        if (obj instanceof CosArray)
        {
            ((CosArray) obj).addName(intent);
        }
        else
        {
            throw new PDFInvalidParameterException(
                          "Illegal attempt to add an intent name to a single Intent name rather than an Intent array.");
        }
    }

    public Iterator iterator()
    {
        return new IntentNameIterator(getCosObject());
    }

    /**
     * @param intent the Intent name to check for.
     * @return true if the specified Intent name is in the PDFOCIntentList.
     */
    public boolean contains(ASName intent)
    {
        boolean containsIntent = false;
        CosObject obj = getCosObject();
        // A single name is compared directly. A null intent gives false in both forms.
        if (obj instanceof CosName)
        {
            containsIntent = (((CosName) obj).nameValue().equals(intent));
        }
        else if (obj instanceof CosArray)
        {
            Iterator itr = this.iterator();

            while (itr.hasNext())
            {
                ASName name = (ASName) itr.next();
                if (name != null && name.equals(intent))
                {
                    containsIntent = true;
                    break;
                }
            }
        }
        return containsIntent;
    }

}
