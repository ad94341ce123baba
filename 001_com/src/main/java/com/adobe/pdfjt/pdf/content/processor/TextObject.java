package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.MissingResourceException;

public class TextObject
{
    /**
     * Starts with an empty run list and identity text, line and base matrices.
     */
    public TextObject(PDFDocument document, boolean ignoreErrors)
    {
        this.document = document;
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * Runs are copied through TextRunList, which may drop runs it cannot copy. The matrices are
     * taken from the getters as they are. ignoreErrors comes from the argument, not the original,
     * and the skip flag starts false again.
     */
    public TextObject(TextObject original, boolean ignoreErrors) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.document = original.document;
        this.ignoreErrors = ignoreErrors;
        this.textRuns = new TextRunList(original.getTextRuns());
        this.textMatrix = original.getTextMatrix();
        this.textLineMatrix = original.getTextLineMatrix();
        this.baseMatrix = original.getBaseMatrix();
    }
       
    public TextRunList getTextRuns()
    {
        return textRuns;
    }    

    public void addTextRun(ASString strBytes, GState gState) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // A null or empty byte string returns before any run is built, so the text matrix does
            // not move.
            if ((strBytes.getBytes() == null) || (strBytes.getBytes().length == 0)) {
                // An empty string produces no text run.
                return;
            }
            // The run is built from the current text matrix, so it must be created before the
            // matrix is advanced.
            TextRun textRun = new TextRun(strBytes, textMatrix, gState, document, ignoreErrors);
            textRuns.add(textRun);

            // If advancing throws PDFInvalidDocumentException, the catch below swallows it; the
            // run stays added and the matrix is not moved.
            advanceTextMatrix(textRun);
        }
        catch (MissingResourceException x)
        {
            // A missing resource is ignored; no text run is added.
        }
        catch (com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException x)
        {
            // An invalid document is ignored; no text run is added.
        }
    }

    public void addTextRun(ASString strBytes, GState gState, ActualText actualText) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            if ((strBytes.getBytes() == null) || (strBytes.getBytes().length == 0)) {
                // An empty string produces no text run.
                return;
            }
            TextRun textRun = new TextRun(strBytes, textMatrix, gState, actualText, document, ignoreErrors);
            textRuns.add(textRun);

            advanceTextMatrix(textRun);
        }
        catch (MissingResourceException x)
        {
            // A missing resource is ignored; no text run is added.
        }
        catch (com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException x)
        {
            // An invalid document is ignored; no text run is added.
        }
    }

    public void addTextRun(ASArray strArray, GState gState) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // Unlike the string forms, an array is not checked for emptiness before a run is
            // built.
            TextRun textRun = new TextRun(strArray, textMatrix, gState, document, ignoreErrors);
            textRuns.add(textRun);

            advanceTextMatrix(textRun);
        }
        catch (MissingResourceException x)
        {
            // A missing resource is ignored; no text run is added.
        }
        catch (com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException x)
        {
            // An invalid document is ignored; no text run is added.
        }
    }

    public void addTextRun(ASArray strArray, GState gState, ActualText actualText) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            TextRun textRun = new TextRun(strArray, textMatrix, gState, actualText, document, ignoreErrors);
            textRuns.add(textRun);

            advanceTextMatrix(textRun);
        }
        catch (MissingResourceException x)
        {
            // A missing resource is ignored; no text run is added.
        }
        catch (com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException x)
        {
            // An invalid document is ignored; no text run is added.
        }
    }

    /**
    * Advance the textMatrix 
    */
    void advanceTextMatrix(TextRun textRun) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Shifts the text matrix by the run's total x and y advance, so the next run starts where
        // this one ended.
        textMatrix = textMatrix.preMultiply(textRun.totalXShift, textRun.totalYShift);
    }

    public ASMatrix getTextMatrix()
    {
        return textMatrix;
    }    
    
    public void setTextMatrix(ASMatrix textMatrix)
    {
        this.textMatrix = textMatrix;
    }    
    
    public ASMatrix getTextLineMatrix()
    {
        return textLineMatrix;
    }    
    
    public void setTextLineMatrix(ASMatrix textLineMatrix)
    {
        this.textLineMatrix = textLineMatrix;
    }

    /**
     * No setter exists; the base matrix stays identity unless it is copied from another
     * TextObject.
     */
    ASMatrix getBaseMatrix()
    {
        return baseMatrix;
    }

    //--------------------------------------------------
    // Visual
    //--------------------------------------------------
    
    public String toString()
    {
        return textRuns.toString();
    }
    
    //-------------------------------------------
    // ignoreErrors()
    //-------------------------------------------

    public boolean ignoreErrors()
    {
        return this.ignoreErrors;
    }

    //-----------------------------------------------------
    // Members
    //------------------------------------------------------
    
    private TextRunList textRuns = new TextRunList();
    
    private ASMatrix textMatrix = ASMatrix.createIdentityMatrix();

    private ASMatrix textLineMatrix = ASMatrix.createIdentityMatrix();
    
    private ASMatrix baseMatrix = ASMatrix.createIdentityMatrix();
    
    private PDFDocument document;

    private boolean ignoreErrors;

    /**
     * Marks whether this TextObject is to be skipped.
     */
    public void setSkipThisTextObject(boolean skip)
    {
        skipThisTextObject = skip;
    }

    /**
     * returns the current state of the skip field
     */
    public boolean skipThisTextObject()
    {
        return skipThisTextObject;
    }

    /**
     * Not copied by the copy constructor.
     */
    private boolean skipThisTextObject = false;

}
