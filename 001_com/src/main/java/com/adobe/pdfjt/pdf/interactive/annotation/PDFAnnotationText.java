/*
 * Wraps a text (note) annotation. It supports creation with Subtype Text and an optional rect and
 * contents, and it reads and writes the Open flag, icon name, State, StateModel and IRT entries of
 * the annotation's own dictionary through inherited helpers. The icon name may be stored as either
 * a name or a string, and getIconName accepts both. transform moves only the Rect and the
 * appearance streams, since this type has no quad points.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

public class PDFAnnotationText extends PDFAnnotationMarkup
    implements PDFAnnotationWithIcon
{
    private PDFAnnotationText( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( cosObject );
    }

    public static PDFAnnotationText getInstance( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFAnnotationText annot;

        // When checkNullCosObject yields null, no wrapper is built and null is returned.
        if( PDFCosObject.checkNullCosObject( cosObject ) == null )
            return null;

        // An already cached wrapper for this CosObject is reused; a new one is made only on a
        // miss.
        annot = PDFCosObject.getCachedInstance( cosObject, PDFAnnotationText.class );
        if( annot == null )
            annot = new PDFAnnotationText( cosObject );

        return annot;
    }

    public static PDFAnnotationText newInstance( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationText( pdfDoc );
    }

    private PDFAnnotationText( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( pdfDoc );

        // Subtype is fixed to Text only when a new annotation is built for a document.
        setSubtype( ASName.k_Text );
    }

    /**
     * Convenience creator that builds the bare annotation first and then stores rect and contents
     * in that order, passing both unchanged to the inherited setters.
     */
    public static PDFAnnotationText newInstance( PDFDocument pdfDoc,
                                                 PDFRectangle rect,
                                                 String contents )
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        PDFAnnotationText annot;

        annot = PDFAnnotationText.newInstance( pdfDoc );
        annot.setRect( rect );
        annot.setContents( contents );
        return annot;
    }

    /**
     * @return the initial state of the annotations pop-up window
     */
    public boolean getOpen() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return getDictionaryBooleanValue( ASName.k_Open );
    }

    /**
     * @param open - the initial state of the annotations pop-up window
     */
    public void setOpen( boolean open ) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue( ASName.k_Open, open );
    }

    /**
     * @return true iff the annotation has an icon name
     */
    @Override
    public boolean hasIconName() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return dictionaryContains( ASName.k_Name );
    }

    /**
     * @return the annotations icon name
     */
    @Override
    public String getIconName() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        String s;
        CosObject nameObj;
        ASString stringObj;

        // The raw entry is fetched first so the branch can choose by its COS type: a CosName is
        // read as a name, and anything else, including a missing entry, goes through the string
        // getter.
        nameObj = getDictionaryValue( ASName.k_Name );
        if (nameObj instanceof CosName)
        {
            s = getDictionaryNameValue( ASName.k_Name ).asString( true );
        }
        else
        {
            stringObj = getDictionaryStringValue( ASName.k_Name );
            // When the string getter yields null, the method returns null instead of dereferencing
            // it.
            s = (stringObj != null) ? stringObj.asString() : null;
        }

        return s;
    }

    /**
     * @param name - the name of icon to be used in displaying the
     *               annotation
     */
    @Override
    public void setIconName( String name )
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Always writes a name object, so an icon name stored earlier as a string becomes a name
        // after the next set.
        setDictionaryNameValue( ASName.k_Name, name );
    }

    public String getState() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // Read through the text-string getter, while setState stores it with
        // setDictionaryStringValue; StateModel below uses the same pairing.
        return getDictionaryTextStringValue( ASName.k_State );
    }

    public void setState( String state ) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue( ASName.k_State, state );
    }

    public String getStateModel() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue( ASName.k_StateModel );
    }

    public void setStateModel( String stateModel )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue( ASName.k_StateModel, stateModel );
    }

    @Override
    public PDFAnnotation getInReplyTo() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // Returns whatever PDFAnnotationFactory builds for the IRT dictionary, so callers get a
        // general PDFAnnotation and not necessarily a text annotation.
        return PDFAnnotationFactory.getInstance( getDictionaryDictionaryValue( ASName.k_IRT ) );
    }

    @Override
    public void setInReplyTo( PDFAnnotation irt )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stores the given annotation object itself as the IRT value.
        setDictionaryValue( ASName.k_IRT, irt );
    }

    @Override
    public void transform( ASMatrix matrix, double flatness )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // The flatness value reaches only the appearance step; the Rect is moved by the matrix
        // alone.
        transformRect( matrix );
        transformAppearances( matrix, flatness );
    }
}
