/*
 * Wraps a trap network annotation and manages its LastModified, Version, AnnotStates and
 * FontFauxing entries. LastModified is kept apart from Version and AnnotStates: setting a date
 * removes both of those, and setting either of those removes the date, so whichever kind was set
 * last is the one present. Each getter wraps the array entry through the matching type's
 * getInstance. FontFauxing takes no part in this rule. transform moves only the Rect and the
 * appearance streams.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFTrapNetAnnotStates;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFTrapNetFontFauxingList;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFTrapNetVersion;

public class PDFAnnotationTrapNet extends PDFAnnotation
{
    private PDFAnnotationTrapNet( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( cosObject );
    }

    public static PDFAnnotationTrapNet getInstance( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFAnnotationTrapNet annot;

        // When checkNullCosObject yields null, no wrapper is built and null is returned.
        if( PDFCosObject.checkNullCosObject( cosObject ) == null )
            return null;

        // A cached wrapper for this CosObject is reused; a new one is constructed only when none
        // is found.
        annot = PDFCosObject.getCachedInstance( cosObject, PDFAnnotationTrapNet.class );
        if( annot == null )
            annot = new PDFAnnotationTrapNet( cosObject );

        return annot;
    }

    private PDFAnnotationTrapNet( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( pdfDoc );

        // Subtype is set to TrapNet only when a new annotation is built for a document.
        setSubtype( ASName.k_TrapNet );
    }

    public static PDFAnnotationTrapNet newInstance( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationTrapNet( pdfDoc );
    }

    public boolean hasLastModified() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return dictionaryContains( ASName.k_LastModified );
    }

    public ASDate getLastModified() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // The date is stored as the string from ASDate.asString in setLastModified and read back
        // here through the date getter.
        return getDictionaryDateValue( ASName.k_LastModified );
    }

    /**
     * Set last modified date of this trap network annotation. If this routine
     * is called with a <code>null</code> value, then the dictionary entry
     * <code>LastModified</code> is removed altogether. Otherwise this routine
     * also removes the <code>Version</code> and <code>AnnotStates</code>
     * entries if found.
     */
    public void setLastModified( ASDate modTime ) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // A null date removes only LastModified; any Version or AnnotStates entry stays as it was.
        if( modTime == null )
        {
            removeValue( ASName.k_LastModified );
        }
        else
        {
            // The date is written in its string form, and the two conflicting entries are removed
            // afterwards.
            setDictionaryStringValue( ASName.k_LastModified, modTime.asString() );

            // Each removal is guarded by a presence check, so only entries that exist are removed.
            if( dictionaryContains( ASName.k_Version ) )
            {
                removeValue( ASName.k_Version );
            }

            if( dictionaryContains( ASName.k_AnnotStates ) )
            {
                removeValue( ASName.k_AnnotStates );
            }
        }
    }

    public boolean hasVersion() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return dictionaryContains( ASName.k_Version );
    }

    public PDFTrapNetVersion getVersion() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // The Version array entry is wrapped through PDFTrapNetVersion.getInstance.
        return PDFTrapNetVersion.getInstance( getDictionaryArrayValue( ASName.k_Version ) );
    }

    /**
     * Set the version entry of this trap network annotation. The
     * <code>LastModified</code> entry is removed if found.
     *
     * @param version - the version of the trapping software used
     */
    public void setVersion( PDFTrapNetVersion version )
        throws PDFInvalidDocumentException, PDFIOException,
               PDFInvalidParameterException, PDFSecurityException
    {
        // The array is stored first and LastModified is dropped afterwards; a net that had
        // LastModified and no Version ends up with only Version after this call.
        setDictionaryArrayValue( ASName.k_Version, version );

        if( dictionaryContains( ASName.k_LastModified ) )
        {
            removeValue( ASName.k_LastModified );
        }
    }

    public boolean hasAnnotStates() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return dictionaryContains( ASName.k_AnnotStates );
    }

    public PDFTrapNetAnnotStates getAnnotStates() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // The AnnotStates array entry is wrapped through PDFTrapNetAnnotStates.getInstance.
        return PDFTrapNetAnnotStates.getInstance( getDictionaryArrayValue( ASName.k_AnnotStates ) );
    }

    /**
     * Set the annotation identifiers of all of the annotations that were actually
     * involved in the trapping process (for this trap network annotation).
     * The <code>LastModified</code> entry is removed if found.
     *
     * @param annotStates the annotation identifiers for the above
     */
    public void setAnnotStates( PDFTrapNetAnnotStates annotStates )
        throws PDFInvalidDocumentException, PDFIOException,
               PDFInvalidParameterException, PDFSecurityException
    {
        // LastModified is dropped after the store, while any Version entry is left in place.
        setDictionaryArrayValue( ASName.k_AnnotStates, annotStates );

        if( dictionaryContains( ASName.k_LastModified ) )
        {
            removeValue( ASName.k_LastModified );
        }
    }

    public boolean hasFontFauxingList() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return dictionaryContains( ASName.k_FontFauxing );
    }

    public PDFTrapNetFontFauxingList getFontFauxingList() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // The FontFauxing array entry is wrapped through PDFTrapNetFontFauxingList.getInstance.
        return PDFTrapNetFontFauxingList.getInstance( getDictionaryArrayValue( ASName.k_FontFauxing ) );
    }

    /**
     * Set the font fauxing list of this trap network annotation.
     *
     * @param fauxingList the list of fonts that were fauxed
     */
    public void setFontFauxingList( PDFTrapNetFontFauxingList fauxingList )
        throws PDFInvalidDocumentException, PDFIOException,
               PDFInvalidParameterException, PDFSecurityException
    {
        // Unlike Version and AnnotStates, storing FontFauxing leaves LastModified untouched.
        setDictionaryArrayValue( ASName.k_FontFauxing, fauxingList );
    }

    @Override
    public void transform( ASMatrix matrix, double flatness )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Only the Rect and the appearance streams are moved, and flatness applies to the
        // appearances only.
        transformRect( matrix );
        transformAppearances( matrix, flatness );
    }
}
