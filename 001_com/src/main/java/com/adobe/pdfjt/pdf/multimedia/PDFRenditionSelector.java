/*
 * Reads the R entry of a selector rendition and hands out its renditions one at a time. iterator()
 * fetches R when it is called. The Iterator keeps that object and a position. hasNext compares the
 * position with a count that treats an array as its elements and any other object as one
 * rendition. next wraps the current element through PDFRendition.getInstance, so each rendition is
 * only turned into a wrapper when it is reached.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

import java.util.NoSuchElementException;

/**
 * A selector rendition (S SR): the renditions to choose from (R), in order of preference; the
 * first one a viewer can play is used.
 */
public class PDFRenditionSelector extends PDFRendition
{
    private PDFRenditionSelector(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFRenditionSelector getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFRenditionSelector selector = PDFCosObject.getCachedInstance(cosObject, PDFRenditionSelector.class);
        if (selector == null)
        {
            selector = new PDFRenditionSelector(cosObject);
        }
        return selector;
    }

    /**
     * The renditions of R, in order; one rendition when R is a dictionary, none when absent.
     */
    public Iterator iterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // R is fetched once here; the Iterator works on that object from then on.
        return new Iterator(getDictionaryCosObjectValue(ASName.k_R));
    }

    /**
     * Walks the renditions of a selector, reading each when it is reached.
     */
    public static class Iterator
    {
        private final CosObject renditions;
        /**
         * Position of the next rendition, starting at 0; only next advances it.
         */
        private int index;

        private Iterator(CosObject renditions)
        {
            this.renditions = renditions;
        }

        private int count()
        {
            if (this.renditions == null)
            {
                return 0;
            }
            // Example: R as an array of three dictionaries counts 3. R as a single dictionary
            // counts 1, and next returns that dictionary itself at position 0.
            return this.renditions instanceof CosArray ? ((CosArray)this.renditions).size() : 1;
        }

        public boolean hasNext()
        {
            return this.index < count();
        }

        /**
         * The next rendition (a PDFRendition).
         */
        public Object next() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            if (!hasNext())
            {
                // Unchecked, so a loop guarded by hasNext never meets it; calling next a fourth
                // time over three renditions does.
                throw new NoSuchElementException();
            }
            CosObject rendition = this.renditions instanceof CosArray
                ? ((CosArray)this.renditions).get(this.index) : this.renditions;
            // The position moves before wrapping, so if getInstance throws, the next call goes on
            // to the following entry.
            this.index++;
            return PDFRendition.getInstance(rendition);
        }
    }
}
