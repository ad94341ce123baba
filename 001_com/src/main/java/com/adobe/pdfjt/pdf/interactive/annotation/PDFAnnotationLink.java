package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionURI;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

/**
 * The <code>PDFAnnotationLink</code> class is the Java representation
 * of a PDF <i>PDFAnnotationLink</i>.
 * <p>
 * This is a <code>PDFAnnotation</code> sub type of a link type.
 * </p>
 */
public class PDFAnnotationLink extends PDFAnnotation implements PDFAnnotationWithQuadPoints {


    /**
     * Restricted constructor.
     *
     * @param obj A <code>CosObject</code> of type <code>CosDict</code>.
     *                                     into this <code>PDFAnnotationLink</code>
     * @throws PDFIOException         the input could not be read (file system
     *                                error, file no longer in same location or
     *                                state as last access, etc.)
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    private PDFAnnotationLink(final CosObject obj)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(obj);
    }

    /**
     * Creates a new instance of a <code>PDFAnnotationLink</code> for a specific
     * <code>PDFDocument</code>.
     * This instance is not part of the document yet.
     *
     * @param document an instance of a <code>PDFDocument</code> that will be considered
     *                 as root for this <code>PDFAnnotationLink</code>.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    private PDFAnnotationLink(final PDFDocument document)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(document);
        // The subtype is set only when creating a new link; the CosObject constructor keeps the
        // dictionary's existing subtype.
        setSubtype(ASName.k_Link);
    }

    /**
     * Gets an instance of a {@code PDFAnnotationLink} from a {@code CosObject} of
     * type {@code CosDict}.
     *
     * @param obj A {@code CosObject} of type {@code CosDict}.
     * @return An instance of {@code PDFAnnotationLink} represented by the CosDict.
     * @throws PDFIOException         cannot resolve the indirect object that contains
     *                                the dictionary.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public static PDFAnnotationLink getInstance(final CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A null obj, as judged by checkNullCosObject, yields null rather than an exception.
        CosObject cosObj = PDFCosObject.checkNullCosObject(obj);
        if (cosObj == null)
            return (null);
        // Reuses the wrapper cached for this dictionary, so the same CosObject always maps to the
        // same PDFAnnotationLink; a new one is built only on a cache miss.
        PDFAnnotationLink annot =
            PDFCosObject.getCachedInstance(obj, PDFAnnotationLink.class);
        if (annot == null)
            {
                annot = new PDFAnnotationLink(obj);
            }
        return (annot);
    }

    /**
     * Creates a new instance of a PDFAnnotationLink for a specific
     * <code>PDFDocument</code>.
     * This instance is not part of the document yet.
     *
     * @param document an instance of a <code>PDFDocument</code> that will be considered
     *                 as root for this <code>PDFAnnotationLink</code>.
     * @return A new instance of a <code>PDFAnnotationLink</code>.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public static PDFAnnotationLink newInstance(final PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return (new PDFAnnotationLink(document));
    }

    /**
     * Indicates whether this <code>PDFAnnotationLink</code> has a destination.
     *
     * @return {@code true} when destination exists, otherwise {@code false}.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public boolean hasDestination() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return (dictionaryContains(ASName.k_Dest));
    }
    /**
     * Returns the associated <code>PDFDestination</code> of this link.
     *
     * @return the associated <code>PDFDestination</code> or {@code null} if
     *         there is no destination.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public PDFDestination getDestination() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final CosObject destObj = getDictionaryCosObjectValue(ASName.k_Dest);
        // The raw Dest value is passed on as is, and PDFDestination.getInstance decides how to
        // interpret it.
        return (PDFDestination.getInstance(destObj));
    }
    /**
     * Sets a <code>PDFDestination</code> to this link.
     *
     * @param dest the new <code>PDFDestination</code>.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public void setDestination(final PDFDestination dest) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_Dest, dest);
    }
    /**
     * Removes the destination from this link dictionary.
     *
     * @return true if the value exists. False when there is no
     *         destination to remove.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public boolean removeDestination() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Returns whether a Dest entry existed, so false means there was nothing to remove.
        return (removeValue(ASName.k_Dest));
    }


    /**
     * Indicates whether this link has a highlighting mode.
     *
     * @return {@code true} when a highlighting mode exists, otherwise {@code false}.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public boolean hasHighlight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return (dictionaryContains(ASName.k_H));
    }



    /**
     * Returns the highlighting mode.
     *
     * @return The highlighting mode as a <code>String</code>, or {@code null}
     *         if this link has no highlighting mode.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public String getHighlight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final ASName hl = getDictionaryNameValue(ASName.k_H);
        // An absent H yields null rather than a default highlighting mode.
        return ((hl == null)? null: hl.asString(true));
    }

    /**
     * Sets a new highlighting mode for this link.
     *
     * @param highlight Indicates the new highlighting mode.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public void setHighlight(final String highlight) throws
    PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFAnnotationUtils.setHighlightMode(highlight, this);
    }
    /**
     * Indicates whether this <code>PDFAnnotationLink</code> has a previous action.
     *
     * @return {@code true} when previous action is available, otherwise
     *         {@code false}.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public boolean hasPreviousAction() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return (dictionaryContains(ASName.k_PA));
    }
    /**
     * Returns the previous <code>PDFAction</code> of this link.
     *
     * @return the previous <code>PDFAction</code>
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFInvalidParameterException Action is invalid
     */
    public PDFActionURI getPreviousAction() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException, PDFInvalidParameterException {
        // The cast assumes PA holds a URI action. Any other action type returned by
        // PDFActionFactory raises ClassCastException here.
        return ((PDFActionURI)PDFActionFactory.getInstance(getDictionaryDictionaryValue(ASName.k_PA)));
    }
    /**
     * Sets a previous <code>PDFAction</code> to this link.
     *
     * @param action the previous <code>PDFAction</code>.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public void setPreviousAction(final PDFActionURI action) throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        setDictionaryValue(ASName.k_PA, action);
    }

    /**
     * Returns a flag indicating whether this {@code PDFAnnotationLink} has quadPoints.
     *
     * @return A flag indicating whether this {@code PDFAnnotationLink} has quadPoints.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    @Override
    public boolean hasQuadPoints() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return (dictionaryContains(ASName.k_QuadPoints));
    }
    /**
     * Gets the quadPoints values from this {@code PDFAnnotationLink}.
     *
     * @return An array of double values of the quadPoints from this {@code PDFAnnotationLink}.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    @Override
    public double[] getQuadPoints() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // There is no null guard here, so QuadPoints is expected to be present; check
        // hasQuadPoints first.
        return (getDictionaryArrayValue(ASName.k_QuadPoints).getArrayDouble());
    }
    /**
     * Sets a new array of double values as the quadPoints to this {@code PDFAnnotationLink}.
     *
     * @param qpoints An array of double values which define all quadri-lateral points of this
     *                {@code PDFAnnotationLink}, or {@code null} to remove them.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    @Override
    public void setQuadPoints(final double[] qpoints) throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // null removes the entry. An empty array is not treated the same way: it stores an empty
        // QuadPoints array.
        if (qpoints == null) {
            removeValue(ASName.k_QuadPoints);
        } else {
            // Values are copied into a new CosArray in order, so later changes to qpoints do not
            // reach the dictionary.
            final CosArray qpArray = PDFCosObject.newCosArray(getPDFDocument());
            final int qplen = qpoints.length;
            for (int i = 0; i < qplen; i ++) {
                qpArray.addDouble(qpoints[i]);
            }
            setDictionaryArrayValue(ASName.k_QuadPoints, qpArray);
        }
    }
    /**
     * Sets a new set of double values as the quadPoints to this {@code PDFAnnotationLink}.
     *
     * @param numbers The set of double values which define the quadri-lateral points of
     *                this {@code PDFAnnotationLink}.
     * @param separators The separators in numbers.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFInvalidParameterException An invalid parameter is supplied.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    @Override
    public void setQuadPoints(final String numbers, final String separators)
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException,
    PDFSecurityException {
        // Parsing is delegated to PDFUtil.parseNumbers, and the parsed array replaces any existing
        // QuadPoints in full.
        setDictionaryArrayValue(ASName.k_QuadPoints, PDFUtil.parseNumbers(numbers, separators));
    }

    /**
     * Transforms the quadPoints.
     *
     * @param mtx the matrix.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    @Override
    public void transformQuadPoints(final ASMatrix mtx) throws
    PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Nothing is written when QuadPoints is absent.
        if (hasQuadPoints()) {
            final double[] vals = getQuadPoints();
            // A separate output array keeps every pair transformed from the original values.
            final double[] newVals = new double[vals.length];
            // Values are read as x,y pairs, so the count must be even. Worked example: a
            // translation by (5, 0) turns [0, 0, 10, 0, 10, 10, 0, 10] into [5, 0, 15, 0, 15, 10,
            // 5, 10].
            for (int i = 0; i < vals.length; i+=2) {
                final ASCoordinate srcCoord = new ASCoordinate(vals[i],vals[i+1]);
                final ASCoordinate destPoint = srcCoord.transform(mtx);
                newVals[i] = destPoint.x();
                newVals[i+1] = destPoint.y();
            }
            // The whole QuadPoints array is replaced in one write after every pair is transformed.
            setQuadPoints(newVals);
        }
    }

    /**
     * Transforms this link annotation.
     *
     * @param mtx the matrix.
     * @param strokeScaling the stroke scaling passed on to the appearance transformation
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    @Override
    public void transform(final ASMatrix mtx, final double strokeScaling)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
        // Transform quad points
        transformQuadPoints(mtx);
        // The quad points, the Rect and the appearances take the same matrix, so the clickable
        // regions stay inside and aligned with the rectangle.
        transformRect(mtx);
        transformAppearances(mtx, strokeScaling);
    }

    /**
     * Checks whether this annotation is contained within the specified rect.
     *
     * @param rect double[4] the rectangel
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidParameterException invalid annotation rectangle.
     * @return True if annotation is contained within rect otherwise false.
     */
    public boolean containedWithin(final double[] rect) throws PDFInvalidParameterException,
    PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The argument is the outer rectangle and this annotation's Rect is the inner one;
        // swapping them would change the test's meaning. rect must hold four values in the layout
        // ASRectangle expects.
        return (new ASRectangle(rect).contains(new ASRectangle(this.getRect().getRectangle())));
    }


    /**
     * Applies the specified rotation to this annotation.
     *
     * @param mediaBox the box whose width and height bound the rotation.
     * @param rotation the rotation that should be applied to this annotation.
     *                 Should be 90, 180 or 270. If 0 the annotation is rotated
     *                 as specified by the page that it is on.
     * @throws PDFInvalidDocumentException If the annotation is invalid and
     *                                     needs to be manually fixed.
     * @throws PDFIOException              If there is an error while attempting
     *                                     to process
     *                                     this annotation, most likely related
     *                                     to reading or writing the PDF
     *                                     document.
     * @throws PDFSecurityException        If there is a problem related to
     *                                     permission to operate on this PDF document.
     * @throws PDFInvalidParameterException if a parameter is invalid
     */
    @Override
    public void applyRotation(final PDFRectangle mediaBox, final int rotation)
    throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        int rot = rotation;
        // A rotation of 0 defers to getRotation().
        if (rot == 0) {
            rot = this.getRotation();
        }

        final double maxY = mediaBox.height();
        final double maxX = mediaBox.width();

        // The Rect and quad points are both rotated before anything is written, so an exception
        // from rotatePoints leaves the link unchanged.
        final double[] points = PDFAnnotationUtils.rotatePoints(this.getRect().getValues(),
                maxX, maxY, rot);
        // Links without quad points only get their rectangle rotated
        final double[] quadPoints = hasQuadPoints()
                ? PDFAnnotationUtils.rotatePoints(this.getQuadPoints(), maxX, maxY, rot)
                : null;

        this.setRect(PDFRectangle.newInstance(this.getPDFDocument(), points[0],
                points[1], points[2], points[3]));
        // QuadPoints is written only when it existed before, so rotation never adds the entry to a
        // link that lacked it.
        if (quadPoints != null) {
            this.setQuadPoints(quadPoints);
        }
    }

}
