package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wraps either an array of groups or a single group dictionary. kind records which form it is: 1
 * for an array, 2 for a dictionary. The constructor rejects any other object, so kind never holds
 * another value.
 */
public class PDFOCGroupList extends PDFCosObject
{
    private final int kind;

    /**
     * Iterator over the dictionary form. It yields the one group exactly once, after which hasNext
     * is false.
     */
    class SingleGroupIterator implements Iterator
    {
        private CosObject obj = null;

        SingleGroupIterator()
        {
            obj = PDFOCGroupList.this.getCosObject();
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean hasNext()
        {
            return obj != null;
        }

        @Override
        public Object next()
        {
            if (obj == null)
            {
                throw new NoSuchElementException();
            }
            // obj is cleared before the group is built, so a second call throws
            // NoSuchElementException even if this call fails.
            CosObject tmp = obj;
            obj = null;
            try
            {
                return PDFOCGroup.getInstance(tmp);
            }
            catch (PDFInvalidDocumentException pe)
            {
            }
            // When the group cannot be built, next yields null instead of throwing, so callers
            // must check each element for null.
            return null;
        }

    }

    /**
     * Private constructor to control instantiation.
     *
     * @param obj
     *            The CosObject to be represented by the PDFOCGroupList
     */
    private PDFOCGroupList(CosObject obj) throws PDFInvalidDocumentException
    {
        super(obj);
        if (obj instanceof CosArray)
        {
            kind = 1;
        }
        else if (obj instanceof CosDictionary)
        {
            kind = 2;
        }
        else
        {
            throw new PDFInvalidDocumentException(
                          "Array or dictionary expected");
        }
    }

    /**
     * @param obj
     *            The CosObject to be represented by the PDFOCGroupList
     * @return the PDFOCGroupList cached object instance
     */
    public static PDFOCGroupList getInstance(CosObject obj)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFOCGroupList gl = PDFCosObject.getCachedInstance(obj,
                            PDFOCGroupList.class);
        if (gl == null)
        {
            gl = new PDFOCGroupList(obj);
        }
        return gl;
    }

    /**
     * @param doc
     *            The PDFDocument to which the PDFOCGroupList will be added.
     * @return a new, empty PDFOCGroupList.
     */
    public static PDFOCGroupList newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // New lists are always the array form (kind 1), so add works on them.
        CosArray a = PDFCosObject.newCosArray(doc);
        return new PDFOCGroupList(a);
    }

    /**
     * @param doc
     *            The PDFDocument to which the PDFOCGroupList will be added.
     * @return a new PDFOCGroupList containing the PDFOCGroup specified.
     */
    public static PDFOCGroupList newInstance(PDFDocument doc, PDFOCGroup group)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        PDFOCGroupList groupList = PDFOCGroupList.newInstance(doc);
        groupList.add(group);
        return groupList;
    }

    /**
     * The array form delegates to the group array's iterator. The dictionary form yields a single
     * element.
     */
    public Iterator iterator() throws PDFInvalidDocumentException
    {
        if (kind == 1)
        {
            return getOCGroupArray().iterator();
        }
        else
        {
            return new SingleGroupIterator();
        }
    }

    /**
     * @param group the PDFOCGroup to check for.
     * @return true if the PDFOCGroup is found; otherwise, false.
     */
    public boolean contains(PDFOCGroup group) throws
                          PDFInvalidDocumentException
    {
        if (kind == 1)
        {
            return getOCGroupArray().contains(group);
        }
        else
        {
            // This is an identity comparison. It holds only when group is the same wrapper
            // instance that getInstance returns for this dictionary.
            return (getSingleOCGroup() == group);
        }

    }

    /**
     * Finds the PDFOCGroup whose name matches the name specified.
     * @param name the name of the PDFOCGroup to find.
     * @return the found PDFOCGroup; otherwise, null if not found.
     */
    public PDFOCGroup getOCGByName(String name)
                            throws PDFInvalidDocumentException, PDFIOException,
                            PDFSecurityException
    {
        PDFOCGroup capturedGroup = null;

        // Works for both forms because iterator hides the difference. The first exact name match
        // wins, and null is returned when none match.
        Iterator itr = this.iterator();

        while (itr.hasNext())
        {
            PDFOCGroup ocg = (PDFOCGroup) itr.next();
            if (ocg != null && ocg.getName().equals(name))
            {
                capturedGroup = ocg;
                break;
            }
        }
        return capturedGroup;
    }

    /**
     * @return the PDFOCGroupArray represented; otherwise, null if the
     * represented CosObject is a CosDictionary.
     */
    public PDFOCGroupArray getOCGroupArray() throws PDFInvalidDocumentException
    {
        if (kind == 1)
        {
            return PDFOCGroupArray.getInstance(getCosObject());
        }
        return null;
    }

    /**
     * @return the PDFOCGroup represented; otherwise, null if the represented
     * CosObject is a CosArray.
     */
    public PDFOCGroup getSingleOCGroup()
    {
        // Also returns null when the dictionary cannot be wrapped as a group, because that
        // exception is not passed on.
        if (kind == 2)
        {
            try
            {
                return PDFOCGroup.getInstance(getCosObject());
            }
            catch (PDFInvalidDocumentException pe)
            {
            }
        }
        return null;
    }

    /**
     * Appends the specified PDFOCGroup to the end of the PDFOCGroupArray.
     * @param group the PDFOCGroup to be appended.
     */
    public void add(PDFOCGroup group) throws PDFIOException,
                PDFSecurityException, PDFInvalidParameterException,
                PDFInvalidDocumentException
    {
        // The dictionary form holds exactly one group and cannot grow. Only the array form accepts
        // additions.
        if (kind == 1)
        {
            getOCGroupArray().add(group);
        }
        else
        {
            throw new PDFInvalidParameterException(
                          "Illegal attempt to add an OCG to an OCG dictionary rather than an OCG array.");
        }
    }

    /**
     * @return true if this list contains no elements; otherwise, false.
     */
    public boolean isEmpty() throws PDFInvalidDocumentException
    {
        if (kind == 1)
        {
            return getOCGroupArray().isEmpty();
        }
        // the number of items in the list is 1, since it's not an array but a dict
        // (the case where it's neither array nor dict will throw in the constructor).
        return false;
    }

    /**
     * Finds and returns the number of PDFOCGroup objects in the PDFOCGroupArray.
     * @return the number PDFOCGroup objects.
     */
    public int size() throws PDFInvalidDocumentException
    {
        if (kind == 1)
        {
            return getOCGroupArray().size();
        }
        // the number of items in the list is 1, since it's not an array but a dict
        // (the case where it's neither array nor dict will throw in the constructor).
        return 1;
    }
}
