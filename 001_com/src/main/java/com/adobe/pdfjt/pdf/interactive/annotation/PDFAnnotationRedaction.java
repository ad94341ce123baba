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
import com.adobe.pdfjt.core.types.ASQuad;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class PDFAnnotationRedaction extends PDFAnnotationMarkup implements
    PDFAnnotationWithQuadPoints
{
    public static final ASName k_OVERLAYTEXT = ASName.create("OverlayText");

    public static final ASName k_RA = ASName.create("RA");

    public static final ASName k_REPEAT = ASName.create("Repeat");

    public static final ASName k_RO = ASName.create("RO");

    private PDFAnnotationRedaction(CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(obj);
    }

    /**
     * Returns null for a null object and reuses a cached wrapper for the same CosObject when one
     * exists; a new wrapper is built only otherwise.
     */
    public static PDFAnnotationRedaction getInstance(CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Check if the object is null utility check
        CosObject retVal = PDFCosObject.checkNullCosObject(obj);
        if (retVal == null)
        {
            return null;
        }
        // checking if it is in cache
        PDFAnnotationRedaction annot = PDFCosObject.getCachedInstance(obj,
            PDFAnnotationRedaction.class);
        if (annot == null)
        {
            annot = new PDFAnnotationRedaction(obj);
        }
        return annot;
    }

    private PDFAnnotationRedaction(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(doc);

        // Marks the new dictionary as a Redact annotation.
        this.setSubtype(ASName.k_Redact);
    }

    public static PDFAnnotationRedaction newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationRedaction(doc);
    }

    /**
     * [Required if the annotation is attached to text, otherwise optional] An
     * array of 8 * n numbers specifying the coordinates of quadrilaterals
     * defining the areas that comprise the redaction. For textual content,
     * areas are ordered by line except in writing systems that use vertical
     * text. Lines are ordered to follow the normal writing order, and words are
     * ordered horizontally within lines.
     * 
     * @return true or false
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @Override
    public boolean hasQuadPoints() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_QuadPoints);
    }

    /**
     * [Required if the annotation is attached to text, otherwise optional] An
     * array of 8 * n numbers specifying the coordinates of quadrilaterals
     * defining the areas that comprise the redaction. For textual content,
     * areas are ordered by line except in writing systems that use vertical
     * text. Lines are ordered to follow the normal writing order, and words are
     * ordered horizontally within lines.
     * 
     * @return An array of numbers specifying the coordinates of quadrilaterals
     *         defining the areas that comprise the redaction.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @Override
    public double[] getQuadPoints() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosArray retCosArray = getDictionaryArrayValue(ASName.k_QuadPoints);
        // Null when QuadPoints is absent, so a missing entry can be told apart from an empty
        // array.
        if (retCosArray == null)
        {
            return null;
        }
        else
        {
            return retCosArray.getArrayDouble();
        }
    }

    /**
     * Return a List of ASQuad objects that define the rectangles defining the
     * areas that comprise the redaction.
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public List<ASQuad> getQuads() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // QuadPoints must be present here; unlike getQuadPoints this has no null path, so check
        // hasQuadPoints first.
        double[] qpts = getDictionaryArrayValue(ASName.k_QuadPoints).getArrayDouble();

        int i = 0;

        List<ASQuad> quads = new ArrayList<ASQuad>();
        // Consumes eight numbers per quad. Java evaluates arguments left to right, so each
        // coordinate takes the next x and then the next y. A length that is not a multiple of 8
        // runs past the end of the array.
        while (i < qpts.length)
            quads.add(new ASQuad(new ASCoordinate(qpts[i++], qpts[i++]),
                    new ASCoordinate(qpts[i++], qpts[i++]),
                    new ASCoordinate(qpts[i++], qpts[i++]),
                    new ASCoordinate(qpts[i++], qpts[i++])));
        return quads;
    }

    /**
     * Set the quads defining the area to be redacted. A null or empty list
     * removes the quad points.
     * 
     * @param quads
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setQuads(List<ASQuad> quads)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null or empty list removes the entry rather than storing an empty array.
        if (quads == null || quads.isEmpty())
            removeValue(ASName.k_QuadPoints);
        else
        {
            CosArray qparray = PDFCosObject.newCosArray(getPDFDocument());
            // Each quad's values are appended in list order, so the stored array is their
            // concatenation.
            for (ASQuad q : quads)
            {
                double[] values = q.getValues();
                for (int i = 0; i < values.length; i++)
                {
                    qparray.addDouble(values[i]);
                }
            }
            setDictionaryArrayValue(ASName.k_QuadPoints, qparray);
        }
    }

    /**
     * Set the coordinates of quadrilaterals defining the areas that comprise
     * the redaction. A null array removes the quad points.
     * 
     * @param quadpts
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @Override
    public void setQuadPoints(double[] quadpts)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Only null removes the entry. An empty array is stored as an empty QuadPoints array, and
        // the length is not checked against multiples of 8.
        if (quadpts == null)
        {
            removeValue(ASName.k_QuadPoints);
        }
        else
        {
            CosArray qparray = PDFCosObject.newCosArray(getPDFDocument());
            for (int ind = 0; ind < quadpts.length; ind++)
            {
                qparray.addDouble(quadpts[ind]);
            }
            setDictionaryArrayValue(ASName.k_QuadPoints, qparray);
        }
    }

    /**
     * Set the coordinates of quadrilaterals defining the areas that comprise
     * the redaction, parsed from a string.
     * 
     * @param quadptstr
     *            String
     * @param delimiters
     *            String
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     */
    @Override
    public void setQuadPoints(String quadptstr, String delimiters) throws PDFInvalidDocumentException,
            PDFIOException, PDFInvalidParameterException, PDFSecurityException
    {
        // The parsed numbers are stored as given, and their count is not checked here.
        setDictionaryArrayValue(ASName.k_QuadPoints, PDFUtil
                .parseNumbers(quadptstr, delimiters));
    }

    @Override 
    public void transformQuadPoints(ASMatrix matrix) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // Without QuadPoints nothing is written, so no empty entry is created.
        if (this.hasQuadPoints())
        {
            this.setQuadPoints(transformPoints(matrix, this.getQuadPoints()));
        }
    }

    /**
     * Returns a new array and leaves the input unchanged. Expects an even length of x, y pairs; an
     * odd length reads past the end at points[i+1].
     */
    private double[] transformPoints(ASMatrix matrix, double[] points) 
    {
        double[] newPoints = new double[points.length];

        for (int i=0;i<points.length;i+=2)
        {
            ASCoordinate coord = new ASCoordinate(points[i], points[i+1]).transform(matrix);
            newPoints[i] = coord.x();
            newPoints[i+1] = coord.y();
        }
        return newPoints;
    }
  
    /**
     * [Optional] Has an interior color which is used as the background color of 
     * the annotation.
     */
    public boolean hasInteriorColor() throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_IC);
    }

    /**
     * [Optional] An array of three numbers in the range 0.0 to 1.0 
     * specifying the interior color of the annotation.
     * 
     * @return Color Array            
     */
    public double[] getInteriorColor() throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        CosArray cosArrIC = this.getDictionaryArrayValue(ASName.k_IC);
        return (cosArrIC==null)? null: cosArrIC.getArrayDouble();
    }

    /**
     * Set the interior color
     * 
     * @param red
     *            double
     * @param green
     *            double
     * @param blue
     *            double
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * 
     * @deprecated Use {@link #setInteriorColor(double... components)} or 
     * use {@link #setInteriorColor(Color color)}
     */
    @Deprecated
    public void setInteriorColor(double red, double green, double blue)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray carray = PDFCosObject.newCosArray(getPDFDocument());
        carray.addDouble(red);
        carray.addDouble(green);
        carray.addDouble(blue);
        this.setDictionaryArrayValue(ASName.k_IC, carray);
    }

    /**
     * Sets the interior color from a java.awt.Color; its RGB components are
     * stored in the range 0.0 to 1.0.
     * 
     * @param color java.awt.Color
     */
    public void setInteriorColor(Color color) throws PDFInvalidDocumentException, 
        PDFIOException, PDFSecurityException
    {
        CosArray carray = PDFCosObject.newCosArray(getPDFDocument());
        // Scales 0 to 255 components to 0.0 to 1.0; for example, 128 becomes about 0.50196. Alpha
        // is dropped.
        carray.addDouble(color.getRed() / 255.0D);
        carray.addDouble(color.getGreen() / 255.0D);
        carray.addDouble(color.getBlue() / 255.0D);
        this.setDictionaryArrayValue(ASName.k_IC, carray);
    }

    /**
     * Sets the interior color from three DeviceRGB components.
     *
     * @param components double...
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setInteriorColor(double... components) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Exactly three components are required, and their range is not checked.
        if(components.length != 3)
        {
            throw new IllegalArgumentException(
                "The method should take 3 doubles for (DeviceRGB).");
        }
        CosArray carray = PDFCosObject.newCosArray(getPDFDocument());
        for(int i=0; i<3;i++)
            carray.addDouble(components[i]);
        this.setDictionaryArrayValue(ASName.k_IC, carray);
    }

    /**
     * [Optional] A text string to be displayed as an overlay on the redacted area of 
     * the page upon application of the redaction; if no value is specified, no text 
     * is displayed.
     */
    public boolean hasOverlayText() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains(k_OVERLAYTEXT);
    }

    /**
     * Get the overlay text.
     * @return String
     */
    public String getOverlayText() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return getDictionaryTextStringOrStreamValue(k_OVERLAYTEXT);
    }

    /**
     * Set the overlay text.
     * @param str  String
     */
    public void setOverlayText(String str) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryStringOrStreamValue(k_OVERLAYTEXT, str);      
    }


    /**
     * [Optional] A Boolean value that shall indicate whether the overlay text is repeated 
     * to fill the area of the redaction.
     */
    public boolean hasRepeat() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains(k_REPEAT);
    }

    /**
     * Get the Repeat value.
     * @return boolean
     */
    public boolean getRepeat() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return getDictionaryBooleanValue(k_REPEAT);
    }

    /**
     * Set the Repeat value.
     * @param b  boolean
     */
    public void setRepeat(boolean b) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryBooleanValue(k_REPEAT, b);
    }

    
    /**
     * Returns whether a default appearance string is present.
     */
    public boolean hasDA() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_DA);
    }

    /**
     * Returns the default appearance string, or null if absent.
     */
    public String getDA() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        ASString str = getDictionaryStringValue(ASName.k_DA);
        
        // Null when DA is absent.
        return (str != null) ? str.asString() : null;
    }

    /**
     * Sets the default appearance string.
     */
    public void setDA(String text) throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_DA, text);
    }

    /**
     * A flag indicating if the PDFAnnotationRedaction has a PDFXObjectForm as appearance.
     * @return true or false
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasRO() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(PDFAnnotationRedaction.k_RO);
    }

    /**
     * Getter's method returns a PDFXObjectForm as RO (replacement appearance) of this Redaction object.
     * @return PDFXObjectForm
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFXObjectForm getRO() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFXObjectForm.getInstance(getCosDictionary().get(PDFAnnotationRedaction.k_RO));
    }
    
    /**
     * Setter's method  sets a PDFXObjectForm as RO (replacement appearance) of this redaction object.
     * @param form - PDFXObjectForm
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setRO(PDFXObjectForm form) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(PDFAnnotationRedaction.k_RO, form);
    }

    /**
     * Procures a PDFXObjectForm as RO (replacement appearance) of this Redaction object.
     * @return PDFXObjectForm
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public PDFXObjectForm procureRO() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        // An existing RO is returned as is and is never rebuilt, even if the quads or the color
        // changed later.
        if (hasRO())
        {
            return getRO();
        }

        // Without QuadPoints no form is created and nothing is stored.
        if (!hasQuadPoints())
        {
            return null;
        }

        // The form's BBox is the quad bounds in page space, and its Matrix shifts by -left,
        // -bottom. For example, a box with left 100 and bottom 200 has that corner moved to 0,0.
        PDFDocument doc = getPDFDocument();

        // The bounding box of the PDFXObjectForm
        // set to the bounding box of the redaction area.
        PDFRectangle bbox = this.getRedactionAreaBBox();

        // Create a form with the bounding box
        PDFXObjectForm xObjectForm = PDFXObjectForm.newInstance(doc,
            bbox,
            PDFResources.newInstance(doc),
            null);

        // Prepare the BBox so it is at the 0,0 origin of the page.
        xObjectForm.setMatrix(new double[] {1.0D, 0.0D, 0.0D, 1.0D,
            -bbox.left(),
            -bbox.bottom()});

        // Prepare the content
        ContentWriter contentWriter = ContentWriter.newInstance(doc);

        // Writes an identity matrix, which leaves the coordinate space unchanged.
        contentWriter.write(InstructionFactory.newConcatMatrix(1.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D));

        // Without an interior color the form holds only that matrix and draws nothing, yet it is
        // still stored as RO.
        if (hasInteriorColor())
        {
            // Render the fill area with a small gap.
            contentWriter.write(InstructionFactory.newColorFill(getInteriorColor()));
            // Each quad is eight numbers; a trailing partial quad would index past the end of q.
            double[] q = getQuadPoints();
            double margin = 0.5D;
            double side1;
            double side2;
            double side3;
            double side4;
            int j;
            for (int i = 0; i < q.length; i += 8)
            {
                // Apply a margin for the coordinate with the centering redaction area.
                side1 = (q[(i + 0)] + q[(i + 2)] + q[(i + 4)] + q[(i + 6)]) * 0.25D;
                // side1 and side2 are the quad's centroid x and y, the mean of its four corners.
                side2 = (q[(i + 1)] + q[(i + 3)] + q[(i + 5)] + q[(i + 7)]) * 0.25D;
                // j walks the corners in stored order, x then y, so the path follows the quad's
                // own vertex order.
                j = 0;
                // Each coordinate is moved 0.5 away from the centroid. For example, x corners 100
                // and 200 with centroid 150 become 99.5 and 200.5, so the fill slightly overlaps
                // the quad edges.
                side3 = adjustCorner(q[(i + j++)], side1, margin);
                side4 = adjustCorner(q[(i + j++)], side2, margin);
                contentWriter.write(InstructionFactory.newMoveTo(side3, side4));
                side3 = adjustCorner(q[(i + j++)], side1, margin);
                side4 = adjustCorner(q[(i + j++)], side2, margin);
                contentWriter.write(InstructionFactory.newLineTo(side3, side4));
                side3 = adjustCorner(q[(i + j++)], side1, margin);
                side4 = adjustCorner(q[(i + j++)], side2, margin);
                contentWriter.write(InstructionFactory.newLineTo(side3, side4));
                side3 = adjustCorner(q[(i + j++)], side1, margin);
                side4 = adjustCorner(q[(i + j++)], side2, margin);
                contentWriter.write(InstructionFactory.newLineTo(side3, side4));
                // Each quad is closed and filled as its own path.
                contentWriter.write(InstructionFactory.newClosePath());

                contentWriter.write(InstructionFactory.newFillPath());
            }
        }
        
        // Closing the writer yields the content stream that becomes the form's contents.
        xObjectForm.setContents(contentWriter.close().getContents());

        // Storing the form makes later calls return it through the hasRO branch.
        this.setRO(xObjectForm);
        return xObjectForm;
    }

    // Private method, is used to
    // add a margin to a coordinate of a point if it is far from another point with an accuracy 
    private double adjustCorner(double corner1, double corner2, double margin)
    {
        // A coordinate within 0.1 of the centroid on an axis stays put, so a quad that is flat
        // along that axis is not widened.
        double accuracy = 0.1D;

        double gap = corner2 - corner1;
        if ((gap > -accuracy) && (gap < accuracy))
            return corner1;

        // A negative gap means the corner lies above the centroid, so it is pushed up by the
        // margin; a positive gap pushes it down.
        if (gap < 0.0D)
        {
            return corner1 + margin;
        }
        return corner1 - margin;
    }

    
    /**
     * [Optional] An integer that specifies the quadding (justification) to be used in 
     * displaying the annotation's text
     */
    public boolean hasJustification() throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_Q);
    }

    /**
     * An integer that specifies the quadding (justification) to be used in 
     * displaying the annotation's text
     */
    public int getJustification() throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        return this.getDictionaryIntValue(ASName.k_Q);
    }

    public void setJustification(int justification) throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        this.setDictionaryIntValue(ASName.k_Q, justification);
    }

    /**
     * Transforms the Annotation's appearance(s) using the provided transformation
     * 
     * @param matrix the matrix representing the transformation.
     * @param currentRotation the current rotation of the document in degrees.
     *        This is used to render any default appearances correctly.
     */
    @Override
    public void transform(ASMatrix matrix, double currentRotation) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Quad points, Rect and appearances are transformed with the same matrix so all three stay
        // aligned.
        transformQuadPoints(matrix);
        transformRect(matrix);
        transformAppearances(matrix, currentRotation);
    }

    /**
     * Creates a bounding PDFRectangle for the provided double array of points
     * 
     * @param points
     * @return
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private PDFRectangle toBoundingRectangle(double[] points)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Needs at least one x, y pair and an even length; the only caller passes a non-empty
        // multiple of 8. The else-if is enough because min never exceeds max.
        double points_min_x = points[0];
        double points_max_x = points[0];
        double points_min_y = points[1];
        double points_max_y = points[1];
        for (int i=2; i<points.length; i+=2)
        {
            if (points[i] > points_max_x)
            {
                points_max_x = points[i];
            }
            else if (points[i] < points_min_x)
            {
                points_min_x = points[i];
            }

            if (points[i+1] > points_max_y)
            {
                points_max_y = points[i+1];
            }
            else if (points[i+1] < points_min_y)
            {
                points_min_y = points[i+1];
            }
        }

        return PDFRectangle.newInstance(this.getPDFDocument(), 
            points_min_x, points_min_y, points_max_x, points_max_y);
    }

    /**
     * Returns the bounding box for the redaction area, may not be the same as
     * the annotation's rectangle
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     *
     * @return PDFRectangle containing the bounds for the redaction area, not
     *         necessarily the same as the annotation's rectangle
     */
    public PDFRectangle getRedactionAreaBBox()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.computeQuadBBox(ASMatrix.createIdentityMatrix());
    }

    /**
     * Returns the bounding box for the redaction area, may not be the same
     * as the redaction rectangle.
     *
     * @param matrix the matrix to be used to transform (rotate) the quad
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     *
     * @return PDFRectangle with the bounds for the possibly rotated QuadPoints
     */
    private PDFRectangle computeQuadBBox(ASMatrix matrix)
        throws PDFInvalidDocumentException, PDFIOException, 
            PDFSecurityException
    {
        PDFRectangle boundsOfPoints = null;

        if (this.hasQuadPoints())
        {
            double[] quadPoints = this.getQuadPoints();

            // Only use quad points made of complete quads
            if (quadPoints != null && quadPoints.length > 0 && (quadPoints.length % 8) == 0)
            {
                // Points are transformed before bounding, so under a rotation the box bounds the
                // rotated quads.
                boundsOfPoints = 
                    toBoundingRectangle(transformPoints(matrix, quadPoints));
            }
        }

        // Otherwise fall back to the annotation's rectangle
        if (boundsOfPoints == null)
        {
            // Absent, empty or incomplete QuadPoints fall back to Rect, which is returned without
            // applying matrix.
            boundsOfPoints = this.getRect();
        }

        return boundsOfPoints;
    }

    /**
     * Returns the average of the rotation angle of the redaction quads
     *
     * @return the average of the rotation angle of the quads
     *
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public Double getAverageQuadRotationAngle() throws PDFSecurityException, 
        PDFIOException, PDFInvalidDocumentException
    {
        // Missing QuadPoints counts as no rotation.
        if (!hasQuadPoints())
        {
            return Double.valueOf(0);
        }

        double[] points = this.getQuadPoints();
        // Only a multiple of 8 is accepted. An empty array passes this check and then gives 0.0 /
        // 0, which is NaN.
        if ((points.length % 8) != 0)
        {
            throw new PDFInvalidDocumentException(
                "there must be a multiple of 8 points in redaction quads");
        }

        double aveAngle = 0;
        for (int i = 0; i < points.length; i+=8)
        {
            // Gives the angle in radians of each quad's first edge, from its first point to its
            // second. For example, (0,0) to (10,10) gives about 0.785.
            aveAngle += Math.atan2(points[i+3] - points[i+1],
                points[i+2] - points[i]);
        }

        // Exact division, since the length was checked to be a multiple of 8.
        aveAngle /= (points.length / 8);
        return aveAngle;
    }

    /**
     * Rotates by the negative average angle, then translates by the lower-left corner of the quad
     * bounds under that rotation.
     */
    private ASMatrix createUnrotateMatrix() throws PDFInvalidDocumentException, 
        PDFIOException, PDFSecurityException
    {
        // compute the average angle of rotation over the quad points
        final double aveAngle = this.getAverageQuadRotationAngle();

        // create a new un-rotate matrix that is used to un-rotate the annotation
        ASMatrix newMatrix = ASMatrix.createIdentityMatrix().rotate(-aveAngle);

        // Compute unrotated quad's bounding box, the rectangle's origin will be translated to be the same as the
        // unrotated quad's lower left origin so that the rectangle matches the unrotated quad's bounding box.
        PDFRectangle unrotatedQuadBBox = this.computeQuadBBox(newMatrix);

        return new ASMatrix(newMatrix).translate(-unrotatedQuadBBox.llx(), -unrotatedQuadBBox.lly());
    }

    /**
     * Returns the bounding box of the redaction area with the average
     * rotation of the quads removed.
     * 
     * @return PDFRectangle with the bounds of the unrotated redaction area
     */
    public PDFRectangle getUnrotatedRedactionAreaBBox()
        throws PDFInvalidDocumentException, PDFIOException, 
            PDFSecurityException
    {
        // The result is discarded; the call throws PDFInvalidDocumentException when the quad count
        // is not a multiple of 8.
        this.getAverageQuadRotationAngle();

        return this.computeQuadBBox(createUnrotateMatrix());
    }
    
    /* (non-Javadoc)
     * @see com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation#applyRotation(com.adobe.pdfjt.pdf.graphics.
     * PDFRectangle, int)
     */
    @Override
    public void applyRotation (PDFRectangle cropBox, int pageRotationAngle) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
        PDFInvalidParameterException
    {
        // A page rotation of 0 falls back to the annotation's own rotation.
        if (pageRotationAngle == 0)
        {
            pageRotationAngle = this.getRotation();
        }

        double cropBoxWidth   = cropBox.width();
        double cropBoxHeight  = cropBox.height();

        // declare arrays for new rect and quadPoints -- must initially be set to null
        double[] newRect = null;
        double[] newQuadPoints = null;
        double[] newPopupRect = null;
        double[] newPopupLoc = null;

        // The popup is fetched once; without one, only Rect and QuadPoints are rotated.
        PDFAnnotationPopup popup = this.getPopup();
        
        // now rotate the quad points and rects provided they exist
        newRect = AnnotationRotationUtils.rotatePoints(getRect().getValues(), 
            cropBoxWidth, cropBoxHeight, pageRotationAngle);
        
        newQuadPoints = AnnotationRotationUtils.rotatePoints(this.getQuadPoints(), 
            cropBoxWidth, cropBoxHeight, pageRotationAngle);

        if (popup != null)
        {
            newPopupRect = AnnotationRotationUtils.rotatePoints(this.getPopup().getRect().getValues(), 
                cropBoxWidth, cropBoxHeight, pageRotationAngle);
        }

        // All new coordinates are computed before any of them is written back.
        this.setRect(PDFRectangle.newInstance(this.getPDFDocument(),
            newRect[0], newRect[1], newRect[2], newRect[3]));

        this.setQuadPoints(newQuadPoints);

        // Set the popup rectangle to the new rotated positions if it has
        // a popup
        if (popup != null)
        {
            this.getPopup().setRect(PDFRectangle.newInstance(this.getPDFDocument(),
                newPopupRect[0], newPopupRect[1], newPopupRect[2], newPopupRect[3]));
        }
    }
}
