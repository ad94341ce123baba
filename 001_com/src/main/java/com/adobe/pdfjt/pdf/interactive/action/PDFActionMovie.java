/*
 * Wraps a PDF action dictionary of subtype Movie and exposes its Annotation, T (title) and
 * Operation entries. getInstance returns the cached wrapper for an existing dictionary or builds
 * one on a miss. newInstance creates a fresh dictionary in the document and tags it with the Movie
 * subtype. Operation is read with a default of Play and written only from a fixed set of four
 * names.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;

public class PDFActionMovie
    extends PDFAction
{


    /**
      Get a pointer to the PDFActionMovie object
      associated with the given PDF COS instance.
     */
    public static PDFActionMovie getInstance(CosObject baseObject)  throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(baseObject) == null)
        {
            return null;
        }


        PDFActionMovie thisObj = PDFCosObject.getCachedInstance(baseObject, PDFActionMovie.class);
        if (thisObj == null)
        {
            thisObj = new PDFActionMovie(baseObject);
        }

        return thisObj;
    }

    /*********************************
     * Private Constructors.
     *********************************/
    /** Private constructor */
    private PDFActionMovie(CosObject cos)  throws PDFInvalidDocumentException
    {
        super(cos);
    }

    /**
     * super(doc) creates the dictionary and setSubtype marks it as Movie. Annotation, T and
     * Operation are left unset, so newInstance returns an action with no target annotation yet.
     */
    private PDFActionMovie(PDFDocument doc)  throws PDFInvalidDocumentException,
                                                    PDFIOException,
                                                    PDFSecurityException
    {
        super(doc);

        setSubtype(ASName.k_Movie);

    }

    /**
     *  Create a new MOVIE action in the given document.
     */
    public static PDFActionMovie newInstance(PDFDocument pdfDoc)  throws PDFIOException,
                                                                         PDFInvalidDocumentException,
                                                                         PDFSecurityException
    {
        return new PDFActionMovie(pdfDoc);
    }



    /**
     *  Get the annotation associated with the MOVIE
     *  action. See PDFAnnotation
     */
    public  PDFAnnotation getAnnotation()  throws PDFInvalidDocumentException,
                                                  PDFIOException,
                                                  PDFSecurityException
    {

        // Reads the entry stored under the same Annotation key that setAnnotation writes and
        // passes it through PDFAnnotationFactory.
        return PDFAnnotationFactory.getInstance(getDictionaryCosObjectValue(ASName.k_Annotation));
    }

    public void setAnnotation(PDFAnnotation annot)  throws PDFInvalidDocumentException,
                                                     PDFIOException,
                                                     PDFSecurityException
    {
        setDictionaryValue(ASName.k_Annotation, annot);
    }


    /**
      * return the title associated with the action.
      */
    public String  getTitle()  throws PDFInvalidDocumentException,
                                       PDFIOException,
                                       PDFSecurityException
    {
        // Here the T entry is read as a text string holding the title; setTitle writes it back as
        // a plain string value.
        return getDictionaryTextStringValue(ASName.k_T);
    }


    public void  setTitle(String t)  throws PDFIOException,
                                         PDFInvalidDocumentException,
                                         PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_T,
                                 t);
    }

    /**
     * Returns the operation; Play when none is set.
     */
    public ASName getOperation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       // Example: with no Operation entry this lookup yields null, so the method returns Play; a
       // stored Pause is returned unchanged.
       ASName operation =  getDictionaryNameValue(ASName.k_Operation);
       if (operation == null)
       {
         return ASName.k_Play;
       }
       else
       {
         return operation;
       }
    }

    public void setOperation(ASName operation) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
         // Names are compared by reference against the four constants Stop, Pause, Resume and
         // Play. Any other name, including null, skips the write and throws, so an invalid call
         // leaves the existing Operation entry untouched.
         if ( (operation == ASName.k_Stop)  ||
                    (operation == ASName.k_Pause) ||
                    (operation == ASName.k_Resume) ||
                    (operation == ASName.k_Play) )
         {
           setDictionaryNameValue(ASName.k_Operation, operation);
           return;
         }
         else
         {
            // For null the message reads "Value null is outside of bound for Operation.", since
            // string concatenation prints null.
            throw new PDFInvalidParameterException("Value " + operation + " is outside of bound for Operation.");
         }
    }



}
