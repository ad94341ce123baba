/*
 * Walks the COS object graph from the document catalog's dictionary and passes each dispatched
 * value to SanitizationHelper.sanitizeObject. A GeneralTraverser drives the walk, and the private
 * dispatcher decides which entries are taken and what happens on each.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.traverser.GeneralDispatcher;
import com.adobe.pdfjt.core.traverser.GeneralTraverser;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class CosObjectsSanitizer
{
    private CosObjectsSanitizer() {}

    public static void sanitize(PDFDocument document, SanitizationContext context)
            throws PDFIOException, PDFSecurityException, PDFFontException,
            PDFInvalidParameterException, PDFInvalidDocumentException
    {
        SanitizingDispatcher dispatcher = new SanitizingDispatcher();
        GeneralTraverser traverser = new GeneralTraverser(dispatcher);
        traverser.traverseCosGraph(document.requireCatalog().getCosDictionary(), null);
    }

    private static class SanitizingDispatcher implements GeneralDispatcher
    {
        @Override
        public boolean isCandidate(CosContainerValuesIterator.Entry entry, @SuppressWarnings("rawtypes") ArrayListStack stack, boolean alreadyCycleTraversed)
        {
            // Returns true exactly when alreadyCycleTraversed is false, so an entry the traverser
            // flags as already traversed through a cycle is skipped.
            return (alreadyCycleTraversed == false) ? true : false;
        }

        @Override
        public boolean startDispatch(CosContainerValuesIterator.Entry entry, @SuppressWarnings("rawtypes") ArrayListStack stack, boolean alreadyVisited)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // Sanitizing happens when an entry starts, not when it finishes. The alreadyVisited
            // flag is ignored, so a value dispatched again is sanitized again.
            SanitizationHelper.sanitizeObject(entry.getValue());
            return true;
        }

        @Override
        public boolean finishDispatch(CosContainerValuesIterator.Entry entry, @SuppressWarnings("rawtypes") ArrayListStack stack)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
        {
            // Nothing is done when an entry finishes; returning true lets the walk go on.
            return true;
        }

        @Override
        public boolean continueTraversing(PDFInvalidDocumentException e)
        {
            // Any PDFInvalidDocumentException met during the walk is rethrown as an unchecked
            // PDFRuntimeException, so the traversal stops there instead of continuing.
            throw new PDFRuntimeException("Exception occured while traversing cos objects.", e);
        }
    }
}
