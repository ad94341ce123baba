package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosBoolean;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;

/**
 * Dictionary defining a view, which are defined by their camera settings.
 * The selected view will be used to render an initial view of the node,
 * as well as serve as the destination of any &quot;GoTo3DView” actions.
 * The lighting and camera attributes are absolute and are not inherited.
 *
 */
public class PDF3DVDict extends PDFCosDictionary
{
    /**
     * Default constructor
     *
     * @param cosobj The underlying {@link com.adobe.pdfjt.core.cos.CosObject}
     * @throws PDFInvalidDocumentException if the PDF dictionary is invalid
     *
     */
    protected PDF3DVDict(final CosObject cosobj) throws PDFInvalidDocumentException
    {
        super(cosobj);
    }

    /**
     * Static factory method for creating new PDF 3DV dictionary object, <p/>
     * This dictionary defines a view, which are defined by their camera
     * settings.
     *
     * @param pdfdocument The owning {@link com.adobe.pdfjt.pdf.document.PDFDocument}
     * @param name        The external name for this view
     * @return A new instance of a PDF3DV dictionary
     * @throws PDFInvalidDocumentException when the PDFDocument is invalid.
     * @throws PDFIOException              when an I/O error occurs.
     * @throws PDFSecurityException        when access to the PDF document is disallowed.
     * @throws PDFInvalidParameterException when the name is null
     */
    public static PDF3DVDict newInstance( final PDFDocument pdfdocument, final ASString name )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // The null check runs before any dictionary is created, so a missing name leaves the
        // document untouched. setExternalName would also reject null, but only after the new
        // CosDictionary already exists.
        if( name == null )
        {
            throw new PDFInvalidParameterException("ExternalName is required when creating newInstance of PDF3DVDict.");
        }
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfdocument);
        PDF3DVDict      pdf3dv = new PDF3DVDict(dict);
        // XN is written before Type, and either setter may throw. The wrapper is returned only
        // after both keys are in place, so a new view always carries an external name and Type
        // k_3DView.
        pdf3dv.setExternalName( name );
        pdf3dv.setType( ASName.k_3DView);
        return pdf3dv;
    }

    /**
     * Static factory method for creating a PDF3DV object from an underlying
     * COS Object.  If the underlying COS object is null a null will be returned.
     *
     * @param cosobj A valid {@link com.adobe.pdfjt.core.cos.CosObject}
     * @return An instance of PDF3DV wrapping the COS Object or null.
     * @throws PDFInvalidDocumentException when the PDFDocument is invalid.
     * @throws PDFIOException              when an I/O error occurs.
     * @throws PDFSecurityException        when access to the PDF document is disallowed.
     */
    public static PDF3DVDict getInstance( final CosObject cosobj )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null COS object gives a null view rather than an exception, so callers must handle a
        // null result.
        if (PDFCosObject.checkNullCosObject(cosobj) == null)
            return null;
        // The wrapper already cached for this COS object is returned when one exists; a new
        // PDF3DVDict is built only when the cache has none.
        PDF3DVDict result = PDFCosObject.getCachedInstance(
                cosobj, PDF3DVDict.class);
        if (result == null)
        {
            result = new PDF3DVDict( cosobj );
        }
        return result;
    }

    /**
     * Gets the type of PDF Object that this dictionary describes. Should be {@link com.adobe.pdfjt.core.types.ASName#k_3DView}
     *
     * @return {@link com.adobe.pdfjt.core.types.ASName}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException,
         PDFSecurityException
    {
        // This returns whatever name is stored. The k_3DView rule is applied only by setType, so a
        // value read from an existing file is not checked.
        return this.getDictionaryNameValue(ASName.k_Type);
    }
    /**
     * Sets the type of PDF Object that this dictionary describes.
     * {@link com.adobe.pdfjt.core.types.ASName#k_3DView} will be the only valid value.
     * A null name removes the Type key.
     *
     * @param name The 3DView name {@link com.adobe.pdfjt.core.types.ASName#k_3DView}
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the name is invalid.
     */
    public void setType( final ASName name ) throws
            PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Null means remove the key, not store a null. Any non-null name other than k_3DView
        // throws before the write, so the existing Type is kept.
        if( name == null )
        {
            this.removeValue( ASName.k_Type );
        }
        else
        {
            if ( name.equals(ASName.k_3DView)){
                this.setDictionaryNameValue(ASName.k_Type, name);
            }else{
                throw new PDFInvalidParameterException("Value " + name + " is outside of bound for Type.");
            }
        }
    }

    /**
     * This reports only whether the Type key is present, not whether its value is k_3DView.
     */
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_Type );
    }

    /**
     * Get the center of orbit (CO).
     *
     * @return {@code double}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public double getCenterOfOrbit() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // A double return cannot signal absence; use hasCenterOfOrbit to tell a stored CO value
        // from a missing key.
        return getDictionaryDoubleValue(ASName.k_CO);
    }

    /**
     * Set the center of orbit (CO)
     *
     * @param value {@code double}
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     */
    public void setCenterOfOrbit(double value) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        this.setDictionaryDoubleValue(ASName.k_CO, value);
    }

    public boolean hasCenterOfOrbit() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_CO );
    }

    /**
     * Returns the form XObject stored under the "O" key of this view.
     *
     * @return PDFXObjectForm
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public PDFXObjectForm getO() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return PDFXObjectForm.getInstance(this.getDictionaryCosObjectValue(ASName.k_O));
    }

    /**
     * Sets the form XObject into the dictionary using "O" as key
     *
     * @param pdfObjectForm
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the parameter is invalid
     */
    public void setO( PDFXObjectForm pdfObjectForm ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue( ASName.k_O, pdfObjectForm );
    }

    /**
     * Indicates whether or not this 3DV dictionary contains the "O" key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasO() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_O);
    }

    /**
     * Returns the Render Mode dictionary (RM) for this 3DV object.
     * The render mode defines the style used to render the 3D artwork.
     *
     * @return PDF3DRenderMode
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public PDF3DRenderMode getRM() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return PDF3DRenderMode.getInstance(this.getDictionaryCosObjectValue(ASName.k_RM));
    }
    /**
     * Set the Render Mode Dictionary (RM)
     *
     * @param pdfRenderMode
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the parameter is invalid
     */
    public void setRM( PDF3DRenderMode pdfRenderMode ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue(ASName.k_RM, pdfRenderMode);
    }

    /**
     * Indicates whether or not this 3DV dictionary contains the "RM" key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasRM() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_RM );
    }
    /**
     * Returns the path within the PDF file to the U3D 3D artwork.
     *
     * @return ASString
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public ASString getU3DPathAsString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // U3DPath may hold a string or an array, depending on which setU3DPath overload wrote it.
        // Read it back with the getter that matches that form, and use hasU3DPath to test for the
        // key itself.
        return this.getDictionaryStringValue( ASName.k_U3DPath );
    }
    /**
     * Set the Path, within the PDF file, to the U3D artwork
     *
     * @param path {@link com.adobe.pdfjt.core.types.ASString}
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the path input is invalid
     */
    public void setU3DPath( ASString path ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryASStringValue( ASName.k_U3DPath, path);
    }

    /**
     * Set the Path, within the PDF file, to the U3D artwork
     *
     * @param path The U3D path represented as a byte[].
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the path input is invalid
     */
    public void setU3DPath( byte [] path ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The byte form goes under the same U3DPath key as the string and array forms, so it
        // replaces whatever form was stored before.
        this.setDictionaryByteArrayValue( ASName.k_U3DPath, path );       
    }

    /**
     * Return the Path, within the PDF file, to the U3D artwork
     *
     * @return CosArray
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public CosArray getU3DPathAsArray() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This is the array counterpart of getU3DPathAsString; it reads the same U3DPath key that
        // the CosArray overload of setU3DPath writes.
        return this.getDictionaryArrayValue( ASName.k_U3DPath);
    }

    /**
     * Set the Path, within the PDF file, to the U3D artwork
     *
     * @param path {@link com.adobe.pdfjt.core.cos.CosArray}
     * @throws PDFInvalidDocumentException  if the cos dictionary is invalid
     * @throws PDFIOException               while changing the value of the dictionary
     * @throws PDFSecurityException         if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the path input is an invalid array
     */
    public void setU3DPath( CosArray path ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException    {
        // This replaces any string or byte form of U3DPath already stored; read this form back
        // through getU3DPathAsArray.
        this.setDictionaryValue( ASName.k_U3DPath, path);
    }

    /**
     * Indicates whether or not this 3DV dictionary contains the "U3DPath" key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasU3DPath() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException    {
        return this.dictionaryContains( ASName.k_U3DPath );
    }

    /**
     * Returns the View Projection dictionary (P) that defines the projection of the 3D artwork.
     *
     * @return {@link com.adobe.pdfjt.pdf.multimedia.PDF3DVPDict}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public PDF3DVPDict getP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDF3DVPDict.getInstance(this.getDictionaryCosObjectValue(ASName.k_P));
    }

    /**
     * Sets the View Projection dictionary (P) to the specified pdf3dv.
     *
     * @param pdf3dv {@link com.adobe.pdfjt.pdf.multimedia.PDF3DVPDict}
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the pdf3dv is invalid
     */
    public void setP( PDF3DVPDict pdf3dv ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue( ASName.k_P, pdf3dv );
    }

    /**
     * Indicates whether or not this 3DV dictionary contains the "P" key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_P );
    }
    /**
     * Returns the Lighting Scheme (LS) Dictionary that determines how the 3D artwork is illuminated.
     * @return {@link com.adobe.pdfjt.pdf.multimedia.PDF3DLightingScheme}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public PDF3DLightingScheme getLS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDF3DLightingScheme.getInstance(this.getDictionaryCosObjectValue(ASName.k_LS));
    }

    /**
     * Sets the lighting scheme for this dictionary to pdf3dLS.
     * @param pdf3dLS {@link com.adobe.pdfjt.pdf.multimedia.PDF3DLightingScheme}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     * @throws PDFInvalidParameterException if the pdf3dLS is invalid
     */
    public void setLS( PDF3DLightingScheme pdf3dLS ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue( ASName.k_LS, pdf3dLS );
    }

    /**
     * Returns whether or not this dictionary contains the "LS" key.
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasLS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_LS);
    }

    /**
     * Returns the camera to world (C2W) array that defines how the camera is positioned,
     * or null if the key is not present.
     * @return {@code double []}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public double [] getCameraToWorld() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing C2W key gives null, not an empty array. Otherwise the stored entries are
        // converted to doubles in their stored order.
        CosArray array =  this.getDictionaryArrayValue(ASName.k_C2W);
        return array == null ? null : array.getArrayDouble();
        
    }
    /**
     * Sets the Camera to world matrix to the values in the given array.
     * See {@link PDF3DVDict#getCameraToWorld()}
     * @param matrix {@code double []} the camera to world values
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     * @throws PDFInvalidParameterException if the matrix is invalid
     */
    public void setCameraToWorld( double [] matrix ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The matrix is written as given; no length or value check is made here.
        this.setDictionaryArrayValue( ASName.k_C2W, matrix );
    }
    /**
     * Returns whether or not the dictionary contains the C2W key.
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasCameraToWorld() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_C2W );
    }

    /**
     * Returns the free-form cross-section definitions for this view.
     *
     * @return {@link com.adobe.pdfjt.pdf.multimedia.PDF3DSectionArray}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public PDF3DSectionArray getSA() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDF3DSectionArray.getInstance(this.getDictionaryCosObjectValue(ASName.k_SA));
    }
    /**
     * Sets the free-form cross section array for the object
     * @param sectionArray {@link com.adobe.pdfjt.pdf.multimedia.PDF3DSectionArray}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     * @throws PDFInvalidParameterException if the section array is invalid
     */
    public void setSA( PDF3DSectionArray sectionArray ) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Only the COS array behind the section array is stored under SA; getSA wraps it again
        // through PDF3DSectionArray.getInstance.
        this.setDictionaryArrayValue( ASName.k_SA, sectionArray.getCosArray() );
    }
    /**
     * Returns whether or not this dictionary contains the key SA
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasSA() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_SA );
    }

    /**
     * Specifies the matrix source, which defines that mapping of world space to camera space (C2W).
     *
     * @return ASName . Predefined values {@link PDF3DVDict#k_M} or {@link PDF3DVDict#k_U3D}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public ASName getMatrixSource() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The stored name is returned as is. Only setMatrixSource restricts the value to k_M or
        // k_U3D.
        return this.getDictionaryNameValue( ASName.k_MS );
    }

    /**
     * Sets the Matrix Source attribute of this dictionary.
     * Valid values are {@link PDF3DVDict#k_M} or {@link PDF3DVDict#k_U3D}.
     * A null value removes the key.
     *
     * @param matrixSource
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     * @throws PDFInvalidParameterException if the name is invalid.
     */
    public void setMatrixSource( final ASName matrixSource ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null removes MS. Any name other than k_M or k_U3D throws before the key is touched, so
        // the previous value is kept.
        if( matrixSource == null )
        {
            this.removeValue( ASName.k_MS );
        }
        else
        {
            if( matrixSource.equals( k_M )
                    ||  matrixSource.equals( k_U3D) )
            {
                this.setDictionaryNameValue( ASName.k_MS, matrixSource);
            }
            else
            {
                throw new PDFInvalidParameterException("Value " + matrixSource + " is outside of bound for MatrixSource.");
            }
        }
    }


    /**
     * Indicates whether or not this 3DV dictionary contains the Matrix Source (MS) key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasMatrixSource() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_MS );
    }
    /**
     * Indicates whether or not node associations are returned - used along with Node Association array.
     * Returns false if the NR value is missing or not a boolean.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean getNAReturned() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // NR is read as a raw COS object, so a missing key and a non-boolean value both yield
        // false instead of an exception.
        CosObject valueAsCosObject = this.getDictionaryCosObjectValue( ASName.k_NR );
        if( valueAsCosObject instanceof CosBoolean )
        {
           return ((CosBoolean) valueAsCosObject).booleanValue();
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets the Node Association Return (NR) property of this dictionary.
     * @param returnAssociations {@code boolean}
     *
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public void setNAReturned( final boolean returnAssociations ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       // The flag is always written, even when false, so hasNAReturned reports true after any call
       // to this setter.
       this.setDictionaryBooleanValue( ASName.k_NR, Boolean.valueOf( returnAssociations) );
    }

    /**
     * Returns whether or not this dictionary contains the key NR
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasNAReturned() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_NR );
    }
    /**
     * Returns the Node Association array (NA)
     * @return {@link com.adobe.pdfjt.pdf.multimedia.PDF3DNodeArray}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public PDF3DNodeArray getNA() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDF3DNodeArray.getInstance(this.getDictionaryCosObjectValue(ASName.k_NA));
    }
    /**
     * Sets the Node association Array to nodeArray.
     * @param nodeArray {@link PDF3DNodeArray}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     * @throws PDFInvalidParameterException if the node array is invalid.
     */
    public void setNA( PDF3DNodeArray nodeArray ) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Only the COS array behind the node array is stored under NA; getNA wraps it again
        // through PDF3DNodeArray.getInstance.
        this.setDictionaryArrayValue( ASName.k_NA, nodeArray.getCosArray() );
    }
    /**
     * Indicates whether or not this 3DV dictionary contains the "NA" key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasNA() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_NA );
    }

    /**
     * Returns the external name (XN) of this view.
     *
     * @return ASString
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public ASString getExternalName() throws PDFInvalidDocumentException, PDFIOException, 
            PDFSecurityException
    {
        return this.getDictionaryStringValue( ASName.k_XN );
    }
    /**
     * Sets the external name (XN) of this view.
     *
     * @param name
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the name is null
     */
    public void setExternalName( ASString name ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // XN is a required key, so null throws here. The Type and MS setters instead remove their
        // key on null.
        if( name == null )
        {
           throw new PDFInvalidParameterException("ExternalName is a required key therefore cannot be removed.");
        } 
        this.setDictionaryASStringValue( ASName.k_XN, name);
    }

    
    /**
     * Sets the external name (XN) of this view from a byte array.
     *
     * @param name - a byte array holding the "external name" of this view.
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the name is null
     */
    public void setExternalName( byte [] name ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // As with the string overload, null throws, because XN is required and must not be
        // removed.
        if( name == null )
        {
            throw new PDFInvalidParameterException("ExternalName is a required key therefore cannot be removed.");
        }
        // The bytes are stored under XN as given, the same key getExternalName and
        // requireExternalName read.
        this.setDictionaryByteArrayValue( ASName.k_XN, name );
    }
    
    /**
     * Unlike getExternalName, which passes a missing XN back as null, this treats the absence of
     * the required XN key as an invalid document and throws.
     */
    public ASString requireExternalName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASString tmpValue = this.getDictionaryStringValue( ASName.k_XN );

        if( tmpValue == null ) 
        {
            throw new PDFInvalidDocumentException( "Could not get ExternalName");
        }

        return tmpValue;
    }

    /**
     * Indicates whether or not this 3DV dictionary contains the "XN" key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasExternalName() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_XN );
    }

    /**
     * Returns an internal name for the view for use in a specific application.
     *
     * @return {@link com.adobe.pdfjt.core.types.ASString}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public ASString getInternalName() throws PDFInvalidDocumentException, PDFIOException, 
            PDFSecurityException
    {
        return this.getDictionaryStringValue( ASName.k_IN );
    }
    /**
     * Sets the internal name (IN) of this view.
     *
     * @param name
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the name is invalid.
     */
    public void setInternalName( ASString name ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // IN is optional, so unlike setExternalName there is no null check here.
        this.setDictionaryASStringValue( ASName.k_IN, name );
    }
    /**
     * Sets the internal name (IN) of this view from a byte array.
     *
     * @param name
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the name is invalid.
     */
    public void setInternalName( byte [] name ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryByteArrayValue( ASName.k_IN, name );
    }
    /**
     * Indicates whether or not this 3DV dictionary contains the internal name key .
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasInternalName() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_IN );
    }
    /**
     * Returns the background dictionary (BG) for this view
     *
     * @return {@link com.adobe.pdfjt.pdf.multimedia.PDF3DVBGDict}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public PDF3DVBGDict getBG() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDF3DVBGDict.getInstance(this.getDictionaryCosObjectValue(ASName.k_BG));
    }
    /**
     * Sets the background dictionary (BG) for this view
     *
     * @param pdfBG
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if pdfBG is invalid
     */
    public void setBG( PDF3DVBGDict pdfBG ) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue( ASName.k_BG, pdfBG );
    }
    /**
     * Indicates whether or not this 3DV dictionary contains the "BG" key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasBG() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_BG );
    }

    /**
     * Returns the measurement list stored under the "MA" key.
     *
     * @return PDF3DMeasurementList - the list of measurements
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public PDF3DMeasurementList getMA() throws PDFInvalidDocumentException, PDFIOException, 
            PDFSecurityException
    {
        // getMA, setMA and hasMA all address the MA entry through k_MA, declared at the bottom of
        // this class.
        return PDF3DMeasurementList.getInstance(this.getDictionaryValue(k_MA));
    }

    /**
     * Sets the measurement list stored under the "MA" key.
     * @param pdf3DList - the list of measurements
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if list is invalid
     */
    public void setMA( PDF3DMeasurementList pdf3DList ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue(k_MA, pdf3DList);
    }

    /**
     * Returns whether or not this dictionary contains the "MA" key.
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasMA() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( k_MA );
    }

    /**
     * k_MA is the key of the measurement list. k_M and k_U3D are the only values setMatrixSource
     * accepts for MS.
     */
    public static final ASName k_MA = ASName.create("MA");
    public static final ASName k_M = ASName.create("M");
    public static final ASName k_U3D = ASName.create("U3D");

}
