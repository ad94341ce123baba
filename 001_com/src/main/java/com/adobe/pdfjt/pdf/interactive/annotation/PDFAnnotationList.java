/*
 * Wraps a COS array of annotation dictionaries as a typed list of PDFAnnotation objects.
 * getInstance reuses a cached wrapper for the same COS object or builds one, and newInstance
 * creates a fresh COS array in the given document and wraps it. The constructor builds an inner
 * AnnotationArrayList over the same COS object, and the list-style public methods delegate to it.
 * That inner list converts each element through PDFAnnotationFactory. The iterator wraps the inner
 * list's iterator, so a removal through it changes the same list.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;
import java.util.List;

public class PDFAnnotationList extends PDFCosObject
{

    /**
     * Supplies itemInstantiator, which turns a COS element into a PDFAnnotation through the
     * factory, so elements come back as annotation objects.
     */
    static class AnnotationArrayList extends PDFCosArrayList
    {
        @Override
        protected PDFCosObjectContainer itemInstantiator(CosObject cosObj) throws PDFCosParseException,
                PDFIOException, PDFInvalidDocumentException, PDFSecurityException
        {
            return addToCache(cosObj);
        }

        private AnnotationArrayList(CosObject cosObj) throws PDFInvalidDocumentException
        {
            super(cosObj);
        }

        /**
         * Returns whatever PDFAnnotationFactory.getInstance yields for the element; nothing is
         * stored in this class.
         */
        protected PDFAnnotation addToCache(CosObject cosObj) throws PDFCosParseException,
                PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            PDFAnnotation pdfAnn = PDFAnnotationFactory.getInstance(cosObj);
            return pdfAnn;
        }
    }

    /**
     * Adapts the inner list's iterator to PDFAnnotationIterator; each call is passed straight
     * through, so remove deletes from the inner list.
     */
    static class AnnotationListIterator implements PDFAnnotationIterator
    {

        @Override
        public boolean hasNext()
        {
            return iter.hasNext();
        }

        @Override
        public PDFAnnotation next()
        {
            return iter.next();
        }

        @Override
        public void remove()
        {
            iter.remove();
        }

        /**
         * Taken once, when the iterator is built, from the list passed to the constructor.
         */
        Iterator<PDFAnnotation>     iter;

        AnnotationListIterator(AnnotationArrayList list)
        {
            iter = list.iterator();
        }
    }

    public static PDFAnnotationList getInstance(CosObject cosObj) throws PDFInvalidDocumentException
    {

        // When checkNullCosObject yields null, no wrapper is built and the caller gets null.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }

        // A cached wrapper for the same COS object is reused; a new one is built only when none is
        // found.
        PDFAnnotationList annList = PDFCosObject.getCachedInstance(cosObj, PDFAnnotationList.class);
        if (annList == null)
        {
            annList = new PDFAnnotationList(cosObj);
        }

        return annList;
    }

    public static PDFAnnotationList newInstance(PDFDocument pdfDoc) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosArray cosArr = PDFCosObject.newCosArray(pdfDoc);
        return new PDFAnnotationList(cosArr);
    }

    /**
     * The typed list behind every list operation of this class; it sits over the same COS object
     * as this wrapper.
     */
    AnnotationArrayList annotations;

    /**
     * Linear scan by index that returns the first annotation whose getName equals annotName, or
     * null if none matches. Null entries are skipped, and annotName must not be null because
     * equals is called on it. For example, with [A named "x", null, B named "y"], searching "y"
     * checks index 0, skips index 1 and returns B at index 2.
     */
    public PDFAnnotation findAnnotation(String annotName) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFAnnotation foundAnnot = null;
        PDFAnnotation annot;

        int numAnnots = size();
        for (int i = 0; i < numAnnots; ++i)
        {
            annot = get(i);
            if (annot != null)
            {
                if (annotName.equals(annot.getName()))
                {
                    foundAnnot = annot;
                    break;
                }

            }
        }
        return foundAnnot;
    }

    /**
     * Returns the inner list itself rather than a copy, so changes made through it change this
     * annotation list.
     */
    public List getArrayList()
    {
        return annotations;
    }

    public void add(int index, PDFAnnotation o)
    {
        annotations.add(index, o);
    }

    public boolean add(PDFAnnotation o)
    {
        return annotations.add(o);
    }

    /**
     * The cast holds because getArrayList always returns the other list's inner
     * AnnotationArrayList.
     */
    public void addAnnotations(PDFAnnotationList addList)
    {
        annotations.addList((PDFCosArrayList) addList.getArrayList());
    }

    public void clear()
    {
        annotations.clear();
    }

    public boolean contains(PDFAnnotation o)
    {
        return annotations.contains(o);
    }

    /**
     * The inner list returns a container type, which is cast to the annotation produced for that
     * element.
     */
    public PDFAnnotation get(int index)
    {
        return (PDFAnnotation) annotations.get(index);
    }

    public int indexOf(PDFAnnotation o)
    {
        return annotations.indexOf(o);
    }

    public boolean isEmpty()
    {
        return annotations.isEmpty();
    }

    public PDFAnnotationIterator iterator()
    {
        return new AnnotationListIterator(annotations);
    }

    public int lastIndexOf(PDFAnnotation o)
    {
        return annotations.lastIndexOf(o);
    }

    public PDFAnnotation remove(int index)
    {
        return (PDFAnnotation) annotations.remove(index);
    }

    public boolean remove(PDFAnnotation o)
    {
        return annotations.remove(o);
    }

    public PDFAnnotation set(int index, PDFAnnotation element)
    {
        return (PDFAnnotation) annotations.set(index, element);
    }

    public int size()
    {
        return annotations.size();
    }

    public PDFAnnotation[] toArray()
    {
        // The array is sized to the current count so toArray can fill it in place.
        PDFAnnotation dummy[] = new PDFAnnotation[annotations.size()];
        return (PDFAnnotation[]) annotations.toArray(dummy);
    }

    public PDFAnnotation[] toArray(PDFAnnotation dest[])
    {
        return (PDFAnnotation[]) annotations.toArray(dest);
    }

    /**
     * The wrapper and the inner list are built over one COS object.
     */
    private PDFAnnotationList(CosObject cosObj) throws PDFInvalidDocumentException
    {
        super(cosObj);
        annotations = new AnnotationArrayList(cosObj);
    }

}
