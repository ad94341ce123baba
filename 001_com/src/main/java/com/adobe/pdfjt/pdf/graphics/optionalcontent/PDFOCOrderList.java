/*
 * Wraps a COS array as a list whose elements itemInstantiator builds from each stored object, so
 * one array can mix groups, labels and nested lists. Editing goes through the inherited list
 * methods. setLabel keeps a label only at index 0, addOrderList and addOCGList append, and
 * remove(PDFOCGroup) walks nested lists recursively.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;

/**
 * The order in which a viewer shows the groups (a configuration's Order): an array of groups
 * and nested order lists, a nested list optionally starting with a text label.
 */
public class PDFOCOrderList extends PDFCosArrayList<PDFCosObjectContainer> implements PDFOCOrderListContent
{
    /**
     * Private, so instances come only from getInstance, which returns cached wrappers first, or
     * from newInstance.
     */
    private PDFOCOrderList(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFOCOrderList getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFOCOrderList instance = PDFCosObject.getCachedInstance(cosObject, PDFOCOrderList.class);
        if (instance == null)
        {
            instance = new PDFOCOrderList(cosObject);
        }
        return instance;
    }

    public static PDFOCOrderList newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new array starts empty and is not placed in any dictionary by this method.
        return new PDFOCOrderList(PDFCosObject.newCosArray(pdfDocument));
    }

    /**
     * A dictionary is a group, a string a label and an array a nested order list.
     */
    @Override
    protected PDFCosObjectContainer itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Dictionaries are tested first, so any dictionary becomes a group, whatever its Type.
        if (cosObject instanceof CosDictionary)
        {
            return PDFOCGroup.getInstance(cosObject);
        }
        if (cosObject instanceof CosArray)
        {
            return PDFOCOrderList.getInstance(cosObject);
        }
        // Any other object, such as a number, name or null, gives a null element.
        if (cosObject.getType() == CosObject.t_String)
        {
            return PDFOCOrderLabel.getInstance(cosObject);
        }
        return null;
    }

    /**
     * Makes the label the first element, replacing a label already there.
     */
    public void setLabel(PDFOCOrderLabel label) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // size is checked first, so an empty list takes the label by insertion instead of reaching
        // get(0).
        if (size() > 0 && get(0) instanceof PDFOCOrderLabel)
        {
            set(0, label);
        }
        else
        {
            // Insertion shifts the existing elements one place to the right, so [g1 g2] becomes
            // [label g1 g2].
            add(0, label);
        }
    }

    /**
     * Appends the elements of the other list.
     */
    public void addOrderList(PDFOCOrderList other) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Elements are appended in the order of other, after those already in this list, and other
        // itself is left unchanged.
        for (PDFCosObjectContainer element : other)
        {
            add(element);
        }
    }

    /**
     * Appends the groups of the list.
     */
    public void addOCGList(PDFOCGroupList groups) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        for (Iterator it = groups.iterator(); it.hasNext();)
        {
            // Every element of groups is cast to PDFOCGroup, so a list holding anything else
            // throws ClassCastException.
            add((PDFOCGroup)it.next());
        }
    }

    /**
     * Removes the group from this list and from the nested lists.
     */
    public void remove(PDFOCGroup group) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Walking from the end keeps the indices still to visit valid after remove(i) shifts later
        // elements left.
        for (int i = size() - 1; i >= 0; i--)
        {
            PDFCosObjectContainer element = get(i);
            // Nested lists are searched but never removed themselves, even when they end up empty.
            if (element instanceof PDFOCOrderList)
            {
                ((PDFOCOrderList)element).remove(group);
            }
            else if (element != null && PDFCosObject.sameCosObject(element.getPDFCosObject(), group))
            {
                // Null elements, from objects itemInstantiator could not wrap, are skipped by the
                // check above. Every matching group is removed, so a group listed twice goes from
                // both places.
                remove(i);
            }
        }
    }
}
