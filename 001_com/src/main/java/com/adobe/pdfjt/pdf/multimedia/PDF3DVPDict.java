package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Dictionary containing additional information used to create the orthographic
 * and perspective projection to map from camera space to normalized box space.
 * 
 */
public class PDF3DVPDict extends PDFCosDictionary
{

    /**
     * Default constructor
     * 
     * @param cosobj The underlying {@link com.adobe.pdfjt.core.cos.CosObject}
     * @throws PDFInvalidDocumentException if the PDF dictionary is invalid
     * 
     */
    private PDF3DVPDict( final CosObject cosobj ) throws PDFInvalidDocumentException
    {
        // The constructor is private, so instances come only from newInstance, which always sets
        // Subtype, or from getInstance, which reuses a cached wrapper.
        super( cosobj );
    }

    /**
     * Static factory method for Creating new PDF 3DV dictionary object, <p/> This dictionary contains
     * additional information used to create the orthographic and perspective projection to map from
     * camera space to normalized box space.
     * 
     * @param pdfdocument The owning {@link com.adobe.pdfjt.pdf.document.PDFDocument}
     * @param subtype The subtype either O or P. The projection method used to create the additional
     *            data to render the 3D artwork.
     * @return A new instance of a PDF3DV dictionary
     * @throws PDFInvalidDocumentException when the PDFDocument is invalid.
     * @throws PDFIOException when an I/O error occurs.
     * @throws PDFSecurityException when access to the PDF document is disallowed.
     * @throws PDFInvalidParameterException when the subtype is either null or not {@link ASName#k_O}
     *             or {@link ASName#k_P}
     */
    public static PDF3DVPDict newInstance( final PDFDocument pdfdocument, final ASName subtype )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        // Null is rejected before the dictionary is created in the document; a non-null subtype is
        // checked by setSubtype.
        if ( subtype == null )
        {
            throw new PDFInvalidParameterException(
                    "Subtype is required when creating newInstance of PDF3DVPDict." );
        }
        CosDictionary dict = PDFCosObject.newCosDictionary( pdfdocument );
        PDF3DVPDict pdf3dp = new PDF3DVPDict( dict );
        // setSubtype throws for anything but k_O or k_P, so a returned instance always holds a
        // valid Subtype.
        pdf3dp.setSubtype( subtype );

        return pdf3dp;
    }

    /**
     * Static factory method for creating a PDF3DVP object from an underlying COS Object. If the
     * underlying COS object is null a null will be returned.
     * 
     * @param cosobj A valid {@link com.adobe.pdfjt.core.cos.CosObject}
     * @return An instance of PDF3DVPDict wrapping the COS Object or null.
     * @throws PDFInvalidDocumentException when the PDFDocument is invalid.
     * @throws PDFIOException when an I/O error occurs.
     * @throws PDFSecurityException when access to the PDF document is disallowed.
     */
    public static PDF3DVPDict getInstance( final CosObject cosobj )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null COS object gives null; otherwise the cached wrapper is reused, and a new
        // PDF3DVPDict is built only when none is cached.
        if ( PDFCosObject.checkNullCosObject( cosobj ) == null ) return null;
        PDF3DVPDict result = PDFCosObject.getCachedInstance( cosobj, PDF3DVPDict.class );
        if ( result == null )
        {
            result = new PDF3DVPDict( cosobj );
        }
        return result;
    }

    /**
     * Determines whether to use the external near and far clipping values for the view, or whether
     * to automatically fit the near/far clipping planes such that the objects in the PDF 3D artwork
     * span the entire clip space when the 3D artwork is created. Valid values are {@link ASName#k_XNF} (external near and far)
     * or {@link ASName#k_ANF} (automatic near and far).
     * 
     * @return {@link com.adobe.pdfjt.core.types.ASName}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public ASName getClippingStyle() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // The stored name is returned unchecked; only setClippingStyle limits it to k_XNF or
        // k_ANF.
        return getDictionaryNameValue( ASName.k_CS );
    }

    /**
     * Sets the Clipping Style (CS) property for the associated View Projection dictionary.
     * A null value removes the key.
     * 
     * @param clippingStyle either {@link ASName#k_XNF} or {@link ASName#k_ANF}
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException while changing the value of the dictionary
     * @throws PDFSecurityException if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the clipping style is invalid
     */
    public void setClippingStyle( final ASName clippingStyle )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Null removes CS. Any name other than k_XNF or k_ANF throws before the write, so the
        // previous value is kept.
        if ( clippingStyle == null )
        {
            this.removeValue( ASName.k_CS );
        }
        else
        {
            if ( clippingStyle.equals( ASName.k_XNF )
                    || clippingStyle.equals( ASName.k_ANF ) )
            {
                this.setDictionaryNameValue( ASName.k_CS, clippingStyle );
            }
            else
            {
                throw new PDFInvalidParameterException( "Value " + clippingStyle
                        + " is outside of bound for ClippingStyle." );
            }
        }
    }

    /**
     * Indicates whether the dictionary contains the CS (clipping style) key.
     * 
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public boolean hasClippingStyle() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_CS );
    }

    /**
     * Gets the subtype - the projection method used to create the additional
     * data to render the 3D artwork.
     * 
     * @return ASName either {@link ASName#k_O} or
     *         {@link ASName#k_P}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public ASName getSubtype() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // The stored name is returned unchecked; use requireSubtype where a missing Subtype must
        // be treated as an error.
        return getDictionaryNameValue( ASName.k_Subtype );
    }

    /**
     * Sets the subtype for this View Projection dictionary.
     * 
     * @param subtypeName Either {@link ASName#k_O} or
     *            {@link ASName#k_P}
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException while changing the value of the dictionary
     * @throws PDFSecurityException if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the name is null or not equal to
     *             {@link ASName#k_O} or {@link ASName#k_P}
     */
    public void setSubtype( final ASName subtypeName )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Subtype is required, so null throws instead of removing the key. This differs from the
        // optional CS and OB setters, which remove on null.
        if ( subtypeName == null )
        {
            throw new PDFInvalidParameterException(
                    "Subtype is a required key therefore cannot be removed." );
        }
        // Only k_O and k_P are accepted. The check precedes the write, so a rejected name leaves
        // the stored Subtype unchanged.
        if ( subtypeName.equals( ASName.k_O )
                || subtypeName.equals( ASName.k_P ) )
        {
            this.setDictionaryNameValue( ASName.k_Subtype, subtypeName );
        }
        else
        {
            throw new PDFInvalidParameterException( "Value " + subtypeName
                    + " is outside of bound for Subtype." );
        }
    }

    /**
     * Get the subtype, which must be present.
     * 
     * @return {@link com.adobe.pdfjt.core.types.ASName} subtype
     * @throws PDFInvalidDocumentException if the dictionary is invalid or
     *             the subtype is missing
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public ASName requireSubtype() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // A missing Subtype is reported as an invalid document rather than returned as null.
        ASName tmpValue = this.getDictionaryNameValue( ASName.k_Subtype );

        if ( tmpValue == null )
        {
            throw new PDFInvalidDocumentException( "Unable to get Subtype." );
        }

        return tmpValue;
    }

    /**
     * Returns whether or not this dictionary contains the key &quot;subtype&quot;
     * 
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public boolean hasSubtype() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_Subtype );
    }

    /**
     * Gets the fixed distances from the camera at which the near clipping plane is located.
     * 
     * @return {@code double} the distance from the camera to the near clipping plane
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public double getNearClipping() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // A double return cannot signal absence; use hasNearClipping to tell a stored N value from
        // a missing key.
        return getDictionaryDoubleValue( ASName.k_N );
    }

    /**
     * Set the fixed distance from the camera at which the near clipping plane is located.
     * 
     * @param distance {@code double} the distance from the camera to the near clipping plane
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException while changing the value of the dictionary
     * @throws PDFSecurityException if we read only access to the dictionary
     */
    public void setNearClipping( double distance )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.setDictionaryDoubleValue( ASName.k_N, distance );
    }

    /**
     * Indicates whether this dictionary contains the Near Clipping key.
     * 
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public boolean hasNearClipping() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_N );
    }

    /**
     * Indicates whether the perspective scale (PS) value is stored as a name.
     * 
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public boolean isPerspactiveASName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // PS may be stored as a name, an integer or a real number. This tests the type of the
        // stored object, so callers can choose between getPerspactiveScaleAsName and the numeric
        // getters.
        if ( getDictionaryCosObjectValue( ASName.k_PS ) instanceof CosName )
        {
            return true;
        }

        return false;
    }

    /**
     * Gets the perspective scale (PS) as an integer.
     * 
     * @return {@code int} the scale
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public int getPerspactiveScaleAsInteger()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Check isPerspactiveASName first when PS may hold a name, since this getter reads PS as
        // an integer.
        return getDictionaryIntValue( ASName.k_PS );
    }

    /**
     * Set the perspective scale.
     * 
     * @param scale int the scale
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public void setPerspactiveScale( int scale )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // All three setPerspactiveScale overloads write the same PS key, so each one replaces
        // whatever form was stored before.
        this.setDictionaryIntValue( ASName.k_PS, scale );
    }

    /**
     * Gets the perspective scale (PS) as a double number.
     * @return the scale
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public double getPerspactiveScaleAsFixed() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // This reads the same PS key as getPerspactiveScaleAsInteger and
        // getPerspactiveScaleAsName, as a double.
        return getDictionaryDoubleValue( ASName.k_PS );
    }

    /**
     * Set the perspective scale.
     * 
     * @param scale double the scale
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public void setPerspactiveScale( double scale )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.setDictionaryDoubleValue( ASName.k_PS, scale );
    }

    /**
     * Gets the perspective scale (PS) as a name.
     * 
     * @return ASName   scale
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public ASName getPerspactiveScaleAsName() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue( ASName.k_PS );
    }

    /**
     * Set the perspective scale.
     * 
     * @param scale ASName
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     * @throws PDFInvalidParameterException if the scale value is invalid
     */
    public void setPerspactiveScale( ASName scale )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // The name is written as given. Unlike the CS and OB setters, no list of allowed values is
        // checked here.
        this.setDictionaryNameValue( ASName.k_PS, scale );
    }

    /**
     * Indicates whether Perspective Scale key is present in this dictionary.
     * 
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public boolean hasPerspactiveScale()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_PS );
    }

    /**
     * Gets the fixed distance from the camera at which the far clipping plane is located.
     * 
     * @return {@code double} the distance from the camera to the far clipping plane
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public double getFarClipping() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // A double return cannot signal absence; use hasFarClipping to tell a stored F value from
        // a missing key.
        return getDictionaryDoubleValue( ASName.k_F );
    }

    /**
     * Set the fixed distance from the camera at which the far clipping plane is located.
     * 
     * @param distance {@code double} the distance from the camera to the far clipping plane
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException while changing the value of the dictionary
     * @throws PDFSecurityException if we read only access to the dictionary
     */
    public void setFarClipping( double distance )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.setDictionaryDoubleValue( ASName.k_F, distance );
    }

    /**
     * Returns whether or not this dictionary contains the Far Clipping key.
     * 
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException while reading the dictionary
     * @throws PDFSecurityException if we did not have access to read the
     *             dictionary
     */
    public boolean hasFarClipping() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_F );
    }

    /**
     * A binding value where the orthographic scale is bound to within the camera box if the camera window isn't square.
     *
     * @return ASName either {@link ASName#k_W}, {@link ASName#k_H}, {@link ASName#k_Min},
     * {@link ASName#k_Max}, {@link ASName#k_Absolute}.
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public ASName getOrthographicBinding() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // The stored name is returned unchecked; only setOrthographicBinding limits it to the five
        // allowed values.
        return this.getDictionaryNameValue( ASName.k_OB );
    }

    /**
     * Sets the orthographic binding (OB). Values allows are {@link ASName#k_W} 
     * {@link ASName#k_H} {@link ASName#k_Max} {@link ASName#k_Min} {@link ASName#k_Absolute}.
     * A null value removes the key.
     * 
     * @param binding the desired binding for the orthographic scale
     * @throws PDFInvalidDocumentException if the cos dictionary is invalid
     * @throws PDFIOException              while changing the value of the dictionary
     * @throws PDFSecurityException        if we read only access to the dictionary
     * @throws PDFInvalidParameterException if the binding is outside the
     *      allowable values.
     */
    public void setOrthographicBinding( ASName binding ) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null removes OB. Otherwise only the five names listed below are accepted, and any other
        // name throws before the key is touched.
        if( binding == null )
        {
            this.removeValue( ASName.k_OB );
        }
        else
        {
            if( binding.equals( ASName.k_W)
                    ||  binding.equals(ASName.k_H)
                    ||  binding.equals(ASName.k_Min)
                    ||  binding.equals(ASName.k_Max)
                    ||  binding.equals(ASName.k_Absolute))
            {
            this.setDictionaryNameValue( ASName.k_OB, binding);
            }
            else
            {
                throw new PDFInvalidParameterException("Value " + binding + " is outside of bound for OrthographicBinding.");
            }
        }
    }


    /**
     * Indicates whether this dictionary contains the OrthographicBinding key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasOrthographicBinding() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_OB );
    }

    /**
     * Gets the perspective camera field of view (FOV), in degrees.
     * @return the number of degrees in the field of view

     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public double getFieldOfView() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The value is in degrees. A double return cannot signal absence, so use hasFieldOfView to
        // test for the FOV key.
        return getDictionaryDoubleValue(ASName.k_FOV);
    }
    /**
     * Sets the field of view in degrees.
     * @param fieldOfView
     *
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public void setFieldOfView( double fieldOfView ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The value is written as given; no range check on the degrees is made here.
        this.setDictionaryDoubleValue( ASName.k_FOV, fieldOfView );
    }

    /**
     * Indicates whether or not this View Projection dictionary contains a field of view key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasFieldOfView() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_FOV );
    }

    /**
     * Gets the scale of the orthographic camera (OS).
     *
     * @return the scale

     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public double getOrthographicScale() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A double return cannot signal absence; use hasOrthographicScale to tell a stored OS
        // value from a missing key.
        return getDictionaryDoubleValue(ASName.k_OS);
    }
    /**
     * Sets the orthographic scale
     * 
     * @param orthographicScale the scale
     * 
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public void setOrthographicScale( double orthographicScale ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       this.setDictionaryDoubleValue( ASName.k_OS, orthographicScale );
    }

    /**
     * Indicates whether or not this View Projection dictionary contains the orthographic scale key.
     *
     * @return {@code boolean}
     * @throws PDFInvalidDocumentException if the dictionary is invalid
     * @throws PDFIOException              while reading the dictionary
     * @throws PDFSecurityException        if we did not have access to read the dictionary
     */
    public boolean hasOrthographicScale() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains( ASName.k_OS );
    }
}
