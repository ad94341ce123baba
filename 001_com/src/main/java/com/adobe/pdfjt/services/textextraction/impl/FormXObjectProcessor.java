package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.pdf.content.XObjectProcessingFunction;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.content.processor.ProcessingState;
import com.adobe.pdfjt.pdf.content.processor.TextObjectList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;

import java.util.Stack;

/**
 * Only form XObjects are processed; any other XObject is ignored.
 */
class FormXObjectProcessor implements XObjectProcessingFunction
{
    private TEContentStreamHandler handler = null;

    private Stack<PDFOCObject> ocStack = null;

    /**
     * Constructor.
     *
     * @param handler TEContentStreamHandler instance.
     * @param ocStack stack of the optional content objects in effect.
     *
     */
    public FormXObjectProcessor(TEContentStreamHandler handler,
                                Stack<PDFOCObject> ocStack)
    {
        this.handler = handler;
        this.ocStack = ocStack;
    }

    @Override
    public void process(PDFXObject xobject)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        /**
         * If it is a form XObject recursively extract all the text objects under
         * this XObject.
         */
        if (xobject instanceof PDFXObjectForm)
        {
            PDFXObjectForm formXObject = (PDFXObjectForm) xobject;
            PDFOCObject ocObject = formXObject.getOCObject();
            // Records whether an entry was pushed, so that each exit path pops only what this call
            // added.
            boolean containedOCObjects = false;
            if (ocObject != null)
            {
                ocStack.push(ocObject);
                containedOCObjects = true;
            }
            double[] formMatrixValues = formXObject.getMatrix();
            ASMatrix formMatrix = formMatrixValues == null ? null : new ASMatrix(formMatrixValues);

            if (formMatrix != null)
            {
                /**
                 * Calculate the new transformation matrix by concatenating the
                 * form matrix with the current transformation matrix. Set the new
                 * transformation matrix on the graphics state.
                 */
                ASMatrix matrix = new ASMatrix(formMatrix);
                GState gstate = handler.getGState();
                ASMatrix newMatrix = matrix.concat(gstate.getCTM());

                // The form matrix is applied before the current CTM, which is replaced on the
                // shared graphics state and not restored here.
                gstate.setCTM(newMatrix);
            }

            // If structure content is to be extracted and the control
            // is inside a marked content region, take care of logic
            // dealing with structure.

            if (handler.structuredPDF &&
                    handler.processingState == ProcessingState.MARKED_CONTENT_OBJECT)
            {
                // On this path the form's text goes to the marked-content handling and is not
                // added to collectedTextObjects.
                handler.extractMarkedContentFromForm(formXObject);
                if (containedOCObjects)
                {
                    ocStack.pop();
                }
                return;
            }

            /**
             * Extract the text objects from the form XObject and add them to
             * the collection.
             */
            TextObjectList formTextObjects =
                handler.extractTextObjectsFromForm(formXObject);

            // Add the TextObjectList at the end of the collections list.
            handler.collectedTextObjects.add(formTextObjects);
            // The form's text list is appended after those already collected, which keeps
            // content-stream order.
            if (containedOCObjects)
            {
                ocStack.pop();
            }
        }
    }
}
