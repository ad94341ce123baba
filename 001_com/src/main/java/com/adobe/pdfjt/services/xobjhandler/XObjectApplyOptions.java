package com.adobe.pdfjt.services.xobjhandler;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.MarkedContentOperands;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureArtifact;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentArray;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentInterface;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentIterator;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureIDTree;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureNode;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRole;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoleMap;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureType;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.interchange.structure.StructureListener;
import com.adobe.pdfjt.services.interchange.structure.StructureUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * <code>XObjectApplyOptions</code> class applies a {@link PDFXObjectForm XObjectForm},
 * {@link PDFXObjectImage PDFXObjectImage} or {@link PDFXObject XObject} to a {@link PDFPage Page}
 * or {@link PDFXObjectForm XObjectForm} as an artifact or accessible object with different options like,
 * position, rotation and scale.
 */
public class XObjectApplyOptions {

    /**
     * position x
     */
    private double positionX = 0;

    /**
     * position Y
     */
    private double positionY = 0;

    /**
     * rotation value in degree
     */
    private double rotation = 0;

    /**
     * vScale
     */
    private double vScale = 1;

    /**
     * hScale
     */
    private double hScale = 1;

    /**
     * opacity value
     */
    private double opacity = 1;

    /**
     * Set the position of the XObject to use.
     *
     * @param x Horizontal position of lower left corner.
     * @param y Vertical position of lower left corner.
     */
    public void setPosition(double x, double y)
    {
        this.positionX = x;
        this.positionY = y;
    }

    /**
     * Set the rotation of the object in degrees.
     *
     * @param r Rotation in degrees
     */
    public void setRotation(double r)
    {
        this.rotation = r;
    }

    /**
     * Set the vertical scale to use.  The default is 1.
     *
     * @param v Vertical scale factor.
     * @throws PDFInvalidParameterException if v <= 0.
     */
    public void setVScale(double v) throws PDFInvalidParameterException
    {
        // Scales must be positive. Rotation and position accept any value.
        if (v <= 0.0)
            throw new PDFInvalidParameterException("Invalid non-positive use option vscale parameter");
        this.vScale = v;
    }

    /**
     * Set the horizontal scale to use.  The default is 1.
     *
     * @param h Horizontal scale factor.
     * @throws PDFInvalidParameterException if h <= 0.
     */
    public void setHScale(double h) throws PDFInvalidParameterException
    {
        if (h <= 0.0)
            throw new PDFInvalidParameterException("Invalid non-positive use option hscale parameter");
        this.hScale = h;
    }

    /**
     * Set the opacity to use.  The default is 1 (completely opaque).
     *
     * @param op Opacity value in the range of 0 to 1, inclusive.
     * @throws PDFInvalidParameterException if th value is out of range.
     */
    public void setOpacity(double op) throws PDFInvalidParameterException
    {
        // Opacity 0 is fully transparent and 1 is fully opaque; both ends are allowed.
        if (op < 0.0 || 1.0 < op)
            throw new PDFInvalidParameterException("Invalid use option opacity parameter (must be 0=< opacity =<1)");

        this.opacity = op;
    }

    /**
     * Get the Horizontal position of lower left corner value.
     *
     * @return positionX
     */
    double getPositionX()
    {
        return positionX;
    }

    /**
     * Get the Vertical position of lower left corner value.
     *
     * @return positionY
     */
    double getPositionY()
    {
        return positionY;
    }

    /**
     * Get the rotation of the object in degrees.
     *
     * @return Rotation in degrees.
     */
    double getRotation()
    {
    	return rotation;
    }

    /**
     * Get the Vertical scale to use.
     *
     * @return vScale Vertical scale factor.
     */
    double getVScale()
    {
    	return vScale;
    }

    /**
     * Get the Horizontal scale to use.
     *
     * @return hScale Horizontal scale factor.
     */
    double getHScale()
    {
    	return hScale;
    }

    /**
     * Get the Opacity value by which this object should be drawn.
     *
     * @return Opacity value in [0..1] range, where 0 is completely transparent.
     */
    double getOpacity()
    {
        return opacity;
    }

    /**
     * Apply {@link PDFXObjectForm XObjectForm} with default use options to a {@link PDFPage Page}
     * and draw as artifact content in BMC tag.
     *
     * @param page The PDFPage to which to apply the use options
     * @param xObjectForm The form XObject , which use options to apply to the page
     * @param xObjectUseOption used to set the use option
     * @param extgstate with opacity
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void applyXObjectForm(PDFPage page, PDFXObjectForm xObjectForm, XObjectUseOptions xObjectUseOption, PDFExtGState extgstate)
             throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	// The supplied ExtGState overrides the opacity option.
    	applyFormContent(page, xObjectForm, xObjectUseOption, null, false, null, 0, extgstate);
    }

    /**
     * Applies {@link PDFXObjectForm XObjectForm} with default use options to a {@link PDFPage Page}
     * and draw as artifact content in BMC tag.
     *
     * @param page The PDFPage to which to apply the use options
     * @param xObjectForm The form XObject , which use options to apply to the page
     * @param xObjectUseOption used to set the use option
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void applyXObjectForm(PDFPage page, PDFXObjectForm xObjectForm, XObjectUseOptions xObjectUseOption)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	applyFormContent(page, xObjectForm, xObjectUseOption, null, false, null, 0, null);
    }

    /**
     * Adds Bates number to whole document, adds each bates number embeded in the
     * {@link PDFXObjectForm xObjectForm} to a single page of the PDF. Numbers will be added
     * in the order of the array.
     *
     * @param page The PDFPage to which to apply the use options.
     * @param xObjectForm The form XObject.
     * @param xObjectUseOption Used to set the use option.
     * @param stringArray Bates number.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void applyXObjectFormBatesNumber(PDFPage page, PDFXObjectForm xObjectForm, XObjectUseOptions xObjectUseOption, String[] stringArray)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Bates numbering requires the BatesN content type. The check runs before the strings are
        // converted.
        if (!xObjectUseOption.getContentType().equals(XObjectContentType.BatesN))
            throw new PDFInvalidDocumentException("Incorrect content type for Bates Numbering. BatesN is required.");

        ASString[] asStringArray = null;

        // A null or empty array is rejected, and so is any null or empty entry below. Either case
        // aborts the call before the page is changed.
        if (stringArray == null || stringArray.length == 0)
            throw new PDFInvalidDocumentException("Bates number array is either null or empty.");
        else
        {
            asStringArray = new ASString[stringArray.length];

            for (int i = 0; i < stringArray.length; i++)
            {
                if (stringArray[i] == null || stringArray[i].length() == 0)
                    throw new PDFInvalidDocumentException("Cannot add null or empty bates number.");
                else
                {
                    // Each number is converted through PDFText for this document, so the stored
                    // bytes use the PDF text-string encoding.
                    asStringArray[i] = new ASString(PDFText.createString(page.getPDFDocument(), stringArray[i]).byteArrayValue());
                }
            }
        }
        applyFormContent(page, xObjectForm, xObjectUseOption, asStringArray, false, null, 0, null);
    }

    /**
     * Applies {@link PDFXObjectForm XObjectForm} with use options to a {@link PDFPage Page}
     * and draw as artifact content in BMC tag.
     *
     * @param page The PDFPage to which to apply the use options
     * @param xObjectForm The form XObject , which use options to apply to the page
     * @param xObjectUseOption used to set the use option
     * @param stringArray The array of string containing the bate number to be added to the page
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    private void applyFormContent(PDFPage page, PDFXObjectForm xObjectForm, XObjectUseOptions xObjectUseOption, ASString[] stringArray, boolean isAccessible, PDFStructureElement internalElement, int internalMCID, PDFExtGState inputExtgstate)
    						throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFDocument pdfDoc = page.getPDFDocument();
        PDFRectangle bBox = xObjectForm.getBBox();

        double[] matrix = xObjectForm.getMatrix();
        if (matrix != null)
        {
            ASMatrix asmatrix = new ASMatrix(matrix);
            // When the form has a /Matrix, its bbox is mapped through it, so placement and
            // centering use the bbox as the form is actually drawn, not its raw form-space bbox.
            PDFRectangle matrixBBox = PDFRectangle.newInstance(pdfDoc, bBox.getRectangle().transform(asmatrix));
            bBox = matrixBBox;
        }

        PDFRotation pageRotation = page.getRotation();
        PDFRectangle cropBox = page.getCropBox();

        double innerPageHeight = cropBox.height();
        double innerPageWidth = cropBox.width();

        // For quarter turns the displayed width and height are the crop box's height and width, so
        // they are swapped before they feed the T0 offsets below.
        if ((pageRotation == PDFRotation.ROTATE_90) || (pageRotation == PDFRotation.ROTATE_270))
        {
        	double temp = innerPageHeight;
        	innerPageHeight = innerPageWidth;
        	innerPageWidth = temp;
        }

        double vScale = getVScale();
        double hScale = getHScale();

        double pageCropLLX = cropBox.left();
        double pageCropLLY = cropBox.bottom();
        ASMatrix T0 = new ASMatrix(1.0, 0.0, 0.0, 1.0, pageCropLLX, pageCropLLY);
        // Example: bbox left 10, bottom 20 with hScale 2 and vScale 3 gives a shift of (-20, -60).
        // This puts the scaled lower-left corner at (0,0) before the position is added.
        ASMatrix T1 = new ASMatrix(1.0, 0.0, 0.0, 1.0, -(hScale * bBox.left()), -(vScale * bBox.bottom()));
        ASMatrix R = new ASMatrix(ASMatrix.createIdentityMatrix().rotate(Math.toRadians(getRotation())));
        ASMatrix S = new ASMatrix(hScale,0.0,0.0,vScale,0.0,0.0);

        // The center of the form XObject's bbox, after scaling by hScale and vScale.
        double xformBBoxLLX = hScale * ((bBox.left() + bBox.right()) / 2.0);
        double xformBBoxLLY = vScale * ((bBox.bottom() + bBox.top()) / 2.0);

        // Rotate the coordinate of this center and find out how much translation to apply to
        // locate it at the original place.
        ASCoordinate xformed = new ASCoordinate(xformBBoxLLX, xformBBoxLLY);
        ASCoordinate imageCenter = xformed.transform(R);
        double cx = xformed.x();
        double cy = xformed.y();

        // T1 moves the scaled bbox's lower-left corner to the origin. The added shift (cx -
        // imageCenter) undoes the drift of the center caused by R, so the rotation turns about the
        // center of the scaled bbox, not about the origin. Example: bbox 0,0,100,50 at scale 1
        // rotated 180 degrees has its center (50,25) sent to (-50,-25), which gives a shift of
        // (100,50).
        ASMatrix T2 = new ASMatrix(T1.translate(cx - imageCenter.x(), cy - imageCenter.y()));
        T2 = new ASMatrix(T2.translate(getPositionX(), getPositionY())); // Adjust for position from caller

        ASMatrix k_matrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);

        // k_matrix and the added T0 offset map coordinates as the rotated page is viewed back into
        // unrotated page space. This is how the caller's position stays relative to the lower-left
        // corner of the page as displayed. Example at 90 with a 612x792 crop box: viewed (x,y)
        // becomes (612 - y, x), so the viewed origin lands at (612,0).
        if (pageRotation == PDFRotation.ROTATE_90) // 90. Counter Clockwise
        {
        	k_matrix = new ASMatrix(0.0, 1.0, -1.0, 0.0, 0.0, 0.0);
        	T0 = T0.translate(innerPageHeight, 0.0);
        }
        else if (pageRotation == PDFRotation.ROTATE_180) // 180. Counter Clockwise
        {
        	k_matrix = new ASMatrix(-1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
        	// At 180 the point (x,y) becomes (width - x, height - y), so the viewed lower-left
        	// corner is the crop box's upper-right corner.
        	T0 = T0.translate(innerPageWidth, innerPageHeight);
        }
        else if (pageRotation == PDFRotation.ROTATE_270) // 270. Counter Clockwise
        {
        	k_matrix = new ASMatrix(0.0, -1.0, 1.0, 0.0, 0.0, 0.0);
        	// At 270, innerPageWidth already holds the crop box height after the swap, so (x,y)
        	// becomes (y, height - x).
        	T0 = T0.translate(0.0, innerPageWidth);
        }

        // The order of this chain matters because matrix products do not commute. It runs scale,
        // then rotation about the bbox center, then translation to the caller's position, then the
        // page-rotation mapping, then the crop box offset. Moving the position before R would
        // rotate the position vector itself.
        ASMatrix fullCTM = S.concat(R.concat(T2.concat(k_matrix.concat(T0.concat(ASMatrix.createIdentityMatrix())))));
        ModifiableContent content = ModifiableContent.newInstance(page);

        // Set the opacity value of the PDFXObject.
        PDFExtGState extgstate = inputExtgstate;
        // A caller-supplied ExtGState is used as is, and the opacity option is ignored. Only when
        // none is given are both fill and stroke alpha set from getOpacity().
        if (inputExtgstate == null)
        {
        	extgstate = PDFExtGState.newInstance(pdfDoc);
        	double opacity = getOpacity();
        	extgstate.setOpacityFill(opacity);
        	extgstate.setOpacityStroke(opacity);
        }

        ContentWriter contentWriter = ContentWriter.newInstance(content);
        MarkedContentOperands mco = null;
        // Accessible content takes priority over Bates numbers. The plain artifact tag is used
        // only when no Bates strings are passed.
        if (isAccessible)
        	mco = createStructureOperands(internalElement, internalMCID);
        else if (stringArray == null)
        	mco = createArtifactOperands(pdfDoc, xObjectUseOption);
        else
        	mco = createBatesOperands(stringArray);

        // In the foreground case the existing content is wrapped in q/Q before the XObject is
        // added after it. Graphics state left by the page then cannot change how the new object
        // draws. In the background case the object is drawn ahead of the page content, underneath
        // it.
        if (xObjectUseOption.isForeground() == true)
        {
        	contentWriter.prepend(InstructionFactory.newGSave());
        	contentWriter.write(InstructionFactory.newGRestore());
        	ContentModifier.addXObject(contentWriter, extgstate, fullCTM, xObjectForm, mco);
        }
        else
        {
        	ContentModifier.prependXObject(contentWriter, extgstate, fullCTM, xObjectForm, mco);
        }

        Content newContent = contentWriter.close();
        // The page's resources and contents are replaced with the writer's result, so the XObject
        // reference and ExtGState become part of the page.
        page.setResources(newContent.getResources());
        page.setContents(newContent.getContents());
    }

    /**
     * Applies {@link PDFXObjectImage XObjectImage} with use options to a {@link PDFPage Page}.
     *
     * @param page The PDFPage to which to apply the use options
     * @param xObjectImage The Image XObject , which use options to apply to the page
     * @param extgstate used to get the opacity value
     * @param matrix used to restore the image orientation , original size and posiiton according to the image matrix
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void applyXObjectImage(PDFPage page, PDFXObjectImage xObjectImage, PDFExtGState extgstate, ASMatrix matrix )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFDocument pdfDoc = page.getPDFDocument();
        PDFRotation pageRotation = page.getRotation();
        PDFRectangle cropBox = page.getCropBox();

        double innerPageHeight = cropBox.height();
        double innerPageWidth = cropBox.width();

        if ((pageRotation == PDFRotation.ROTATE_90) || (pageRotation == PDFRotation.ROTATE_270))
        {
        	double temp = innerPageHeight;
        	innerPageHeight = innerPageWidth;
        	innerPageWidth = temp;
        }

        // Without a matrix the image is drawn in its default unit space before scaling.
        if (matrix == null)
            matrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);

        double pageCropLLX = cropBox.left();
        double pageCropLLY = cropBox.bottom();
        ASMatrix T0 = new ASMatrix(1.0, 0.0, 0.0, 1.0, pageCropLLX, pageCropLLY);

        ASMatrix R = new ASMatrix(ASMatrix.createIdentityMatrix().rotate(Math.toRadians(getRotation())));
        ASMatrix S = new ASMatrix(hScale,0.0,0.0,vScale,0.0,0.0);

        ASMatrix k_matrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);

        if (pageRotation == PDFRotation.ROTATE_90) // 90. Counter Clockwise
        {
        	k_matrix = new ASMatrix(0.0, 1.0, -1.0, 0.0, 0.0, 0.0);
        	T0 = T0.translate(innerPageHeight, 0.0);
        }
        else if (pageRotation == PDFRotation.ROTATE_180) // 180. Counter Clockwise
        {
        	k_matrix = new ASMatrix(-1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
        	T0 = T0.translate(innerPageWidth, innerPageHeight);
        }
        else if (pageRotation == PDFRotation.ROTATE_270) // 270. Counter Clockwise
        {
        	k_matrix = new ASMatrix(0.0, -1.0, 1.0, 0.0, 0.0, 0.0);
        	T0 = T0.translate(0.0, innerPageWidth);
        }

        // The caller's matrix is applied first, ahead of scale, rotation and page mapping.
        // Position values are not used on this path.
        ASMatrix fullCTM = matrix.concat(S.concat(R.concat(k_matrix.concat(T0.concat(ASMatrix.createIdentityMatrix())))));
        ModifiableContent content = ModifiableContent.newInstance(page);

        // Set the opacity value of the PDFXObject.
        PDFExtGState extgistate = extgstate;
        if (extgstate == null)
        {
        	extgistate = PDFExtGState.newInstance(pdfDoc);
        	double opacity = getOpacity();
        	extgistate.setOpacityFill(opacity);
        	extgistate.setOpacityStroke(opacity);
        }

        ContentWriter contentWriter = ContentWriter.newInstance(content);

        // Images are always added in front, with the existing content wrapped in q/Q.
        contentWriter.prepend(InstructionFactory.newGSave());
        contentWriter.write(InstructionFactory.newGRestore());

        ContentModifier.addXObject(contentWriter, extgistate, fullCTM, xObjectImage);

        Content newContent = contentWriter.close();
        page.setResources(newContent.getResources());
        page.setContents(newContent.getContents());
    }

    /**
     * Applies a {@link PDFXObjectForm xObjectForm} with use options to {@link PDFXObjectForm xObjectForm}
     * and draw as artifact content in BMC tag.
     *
     * @param destXObjectForm The XObject form where the content is added
     * @param sourceXObject The PDFXObject , which use options to apply to the page
     * @param xObjectUseOption used to set the use option
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void applyXObjectForm(PDFXObjectForm destXObjectForm, PDFXObject sourceXObject, XObjectUseOptions xObjectUseOption)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFDocument pdfDoc = destXObjectForm.getPDFDocument();

        double sourceBBoxLLX = 0;
        double sourceBBoxURX = 0;
        double sourceBBoxLLY = 0;
        double sourceBBoxURY = 0;

        if (sourceXObject instanceof PDFXObjectForm)
        {
            PDFXObjectForm sourceXObjectForm = (PDFXObjectForm)sourceXObject;
            PDFRectangle bBox = sourceXObjectForm.getBBox();

            sourceBBoxLLX = bBox.left();
            sourceBBoxURX = bBox.right();
            sourceBBoxLLY = bBox.bottom();
            sourceBBoxURY = bBox.top();
        }
        else if (sourceXObject instanceof PDFXObjectImage)
        {
            PDFXObjectImage sourceXObjectImage = (PDFXObjectImage)sourceXObject;

            // An image has no bbox, so its width and height in samples serve as the extent used
            // for centering and scaling.
            sourceBBoxLLX = 0;
            sourceBBoxURX = sourceXObjectImage.getWidth();
            sourceBBoxLLY = 0;
            sourceBBoxURY = sourceXObjectImage.getHeight();
        }
        else
        {
            // Only form and image XObjects are accepted; any other subtype is rejected before any
            // content is changed.
            throw new PDFInvalidDocumentException("Unexpected XObject Type " + sourceXObject);
        }

        double[] matrix = destXObjectForm.getMatrix();
        ASMatrix formMatrix = null;

        // A destination form without /Matrix is treated as having the identity matrix.
        if (matrix == null)
        {
            formMatrix = new ASMatrix(ASMatrix.createIdentityMatrix());
        }
        else
        {
            formMatrix = new ASMatrix(matrix);
        }
        PDFRectangle bBox = destXObjectForm.getBBox();

        double vScale = getVScale();
        double hScale = getHScale();

        double bboxLLX = bBox.left();
        double bboxLLY = bBox.bottom();

        ASMatrix T0 = new ASMatrix(1.0, 0.0, 0.0, 1.0, bboxLLX, bboxLLY);
        ASMatrix T1 = new ASMatrix(1.0, 0.0, 0.0, 1.0, -(hScale * sourceBBoxLLX), -(vScale * sourceBBoxLLY));
        ASMatrix R = new ASMatrix(ASMatrix.createIdentityMatrix().rotate(Math.toRadians(getRotation())));
        ASMatrix S = new ASMatrix(hScale,0.0,0.0,vScale,0.0,0.0);

        // The center of the source XObject's bbox, after scaling by hScale and vScale.
        double xformBBoxLLX = hScale * ((sourceBBoxLLX + sourceBBoxURX) / 2.0);
        double xformBBoxLLY = vScale * ((sourceBBoxLLY + sourceBBoxURY) / 2.0);

        // Rotate the coordinate of this center and find out how much translation to apply to
        // locate it at the original place.
        ASCoordinate xformed = new ASCoordinate(xformBBoxLLX, xformBBoxLLY);
        ASCoordinate imageCenter = xformed.transform(R);
        double cx = xformed.x();
        double cy = xformed.y();

        ASMatrix T2 = new ASMatrix(T1.translate(cx - imageCenter.x(), cy - imageCenter.y()));
        T2 = new ASMatrix(T2.translate(getPositionX(), getPositionY())); // Adjust for position from caller

        ASMatrix formMatrixInverse = formMatrix;
        try
        {
        	// The source is placed in the destination form's bbox space. Composing with the
        	// inverse of the form's /Matrix cancels that matrix when the form is drawn. A
        	// non-invertible matrix falls back to identity.
        	formMatrixInverse = formMatrix.getInverse();
        }
        catch(PDFInvalidParameterException e)
        {
        	formMatrixInverse = new ASMatrix(ASMatrix.createIdentityMatrix());
        }

        // This is the same chain as for a page, with the destination's inverse matrix taking the
        // place of the page-rotation mapping.
        applyXObjectForm(destXObjectForm, sourceXObject, xObjectUseOption, S.concat(R.concat(T2.concat(formMatrixInverse.concat(T0.concat(ASMatrix.createIdentityMatrix()))))));
    }

    /**
     * Applies a {@link PDFXObjectForm xObjectForm} with use options to {@link PDFXObjectForm xObjectForm}
     * and draw as artifact content in BMC tag.
     *
     * @param destXObjectForm The XObject form where the content is added
     * @param sourceXObject The PDFXObject , which use options to apply to the page
     * @param xObjectUseOption used to set the use option
     * @param fullCTM the transformed matrix used to add the source xobject content
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void applyXObjectForm(PDFXObjectForm destXObjectForm, PDFXObject sourceXObject,
    		XObjectUseOptions xObjectUseOption, ASMatrix fullCTM)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFDocument pdfDoc = destXObjectForm.getPDFDocument();
        ModifiableContent content = ModifiableContent.newInstance(destXObjectForm);

        // Set the opacity value of the PDFXObject.
        PDFExtGState extgstate = PDFExtGState.newInstance(pdfDoc);
        // On this path the opacity always comes from the options; there is no ExtGState parameter.
        double opacity = getOpacity();
        extgstate.setOpacityFill(opacity);
        extgstate.setOpacityStroke(opacity);

        ContentWriter contentWriter = ContentWriter.newInstance(content);
        // Content added to a form is always tagged as an artifact, never as accessible or Bates
        // content.
        MarkedContentOperands mco = createArtifactOperands(pdfDoc, xObjectUseOption);

        if (xObjectUseOption.isForeground() == true)
        {
        	contentWriter.prepend(InstructionFactory.newGSave());
        	contentWriter.write(InstructionFactory.newGRestore());
        	ContentModifier.addXObject(contentWriter, extgstate, fullCTM, sourceXObject, mco);
        }
        else
        {
        	ContentModifier.prependXObject(contentWriter, extgstate, fullCTM, sourceXObject, mco);
        }

        Content newContent = contentWriter.close();
        destXObjectForm.setResources(newContent.getResources());
        // Forms store their content as a single stream, so the stream from the writer replaces the
        // form's stream.
        destXObjectForm.setStream(newContent.getContents().getContents());
    }

    /**
     * Applies an {@link PDFXObjectForm XObjectForm} as an accessible object with use options to
     * {@link PDFPage Page}.
     *
     * @param page The PDFPage to which to apply the use options
     * @param xObjectForm The form XObject , which use options to apply to the page
     * @param alternateText Alternative text stored under /Alt
     * @param language Language stored under /Lang
     * @param xObjectUseOption used to set the use option
     * @param customTag The custom role used for the structure element
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void applyAccessibleXObjectForm(PDFPage page, PDFXObjectForm xObjectForm,
            String alternateText, String language, XObjectUseOptions xObjectUseOption,
            ASName customTag, PDFStructureRole standardType)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // All of these are required up front. language may be null, in which case /Lang is not
        // set.
        if (page == null)
            throw new PDFInvalidParameterException("Page is required.");
        if (xObjectForm == null)
            throw new PDFInvalidParameterException("xObjectForm is required.");
        if (customTag == null)
            throw new PDFInvalidParameterException("Custom tag is required.");
        if (xObjectUseOption == null)
            throw new PDFInvalidParameterException("UseOptions is required.");
        if (alternateText == null)
            throw new PDFInvalidParameterException("Alternate text is required.");

        boolean isStandardTypeMapCreated = false;
        PDFDocument pdfDoc = page.getPDFDocument();
        PDFStructureRoot structureRoot = pdfDoc.requireCatalog().getStructureRoot();

        // Accessible content needs an existing structure tree; none is created here.
        if (structureRoot == null)
            throw new PDFInvalidDocumentException("The document doesn't have structure.");
        else
        {
            PDFStructureNode parentStructureElement = null;
            PDFStructureContentInterface structureElementInterface = null;
            int mcid = 0;
            int insertionIndex = 0;

            // Should map custom structure type to a standard structure type
            PDFStructureRoleMap structureTypeMap = structureRoot.getRoleMap();
            // A role map is created only in memory here. It is attached to the root only if a new
            // mapping is added.
            if (structureTypeMap == null)
            {
            	structureTypeMap = PDFStructureRoleMap.newInstance(pdfDoc);
            }
            // Role-map rules for the custom tag. With no type and no mapping, the type defaults to
            // Note. With a type and no mapping, the map is written at the end. With a type that
            // differs from an existing mapping, the call is rejected. Any other case leaves the
            // map unchanged.
            if (standardType == null && structureTypeMap.getRole(customTag) == null)
            	standardType = PDFStructureRole.Note;
            else if (standardType != null && structureTypeMap.getRole(customTag) == null)
            	isStandardTypeMapCreated = true;
            else if (standardType != null && !standardType.getName().equals(structureTypeMap.getRole(customTag)))
                throw new PDFInvalidParameterException("Tag " + customTag + " is already mapped to a standard structure type.");

            // Page Structure
            if (PDFStructureUtils.hasStructParent(page) == true)
                parentStructureElement = PDFStructureUtils.getStructParentElement(page);
            else if (PDFStructureUtils.hasStructParents(page) == true)
            {
                PDFStructureContentArray contentArray = PDFStructureUtils.getStructParentArray(page);
                // An empty /StructParents array gives no element to anchor to.
                if (contentArray == null || contentArray.isEmpty() == true)
                    throw new PDFInvalidDocumentException("StructParents array is either null or empty.");
                else
                {
                    if (!xObjectUseOption.isForeground())
                    {
                        // A background item is placed before the first structure element of the
                        // page and takes that element's index in its parent's /K. A null result
                        // fails the instanceof test and is reported as an error.
                        structureElementInterface = findStructureElement(page, contentArray, false);
                        if (structureElementInterface instanceof PDFStructureElement)
                        {
                            PDFStructureElement tempStructureElement = (PDFStructureElement)structureElementInterface;
                            parentStructureElement = tempStructureElement.getParent();
                            insertionIndex = parentStructureElement.getContentIndex(structureElementInterface, false);

                            // -1 means the anchor element was not found among its parent's kids.
                            if (insertionIndex == -1)
                                throw new PDFInvalidDocumentException("Cannot find the structure element in the Kids array /K.");
                        }
                        else
                            throw new PDFInvalidDocumentException("The first item in the structure array is not type of StructureElement.");
                    }
                    else
                    {
                        // A foreground item is anchored on the last structure element of the page
                        // and is inserted at the index after it.
                        structureElementInterface = findStructureElement(page, contentArray, true);
                        if (structureElementInterface instanceof PDFStructureElement)
                        {
                            PDFStructureElement tempStructureElement = (PDFStructureElement)structureElementInterface;
                            parentStructureElement = tempStructureElement.getParent();
                            insertionIndex = parentStructureElement.getContentIndex(structureElementInterface, true);

                            if (insertionIndex == -1)
                                throw new PDFInvalidDocumentException("Cannot find the structure element in the Kids array /K.");
                        }
                        else
                            throw new PDFInvalidDocumentException("The last item in the structure array is not type of StructureElement.");
                    }
                }
            }
            else
                throw new PDFInvalidDocumentException("Page doesn't contain structure.");

            // Create the struct element
            PDFStructureElement structureElement = PDFStructureElement.newInstance(pdfDoc, customTag, parentStructureElement);

            // Set Lang and Alt
            structureElement.setAlt(alternateText);
            if (language != null)
                structureElement.setLang(language);

            // Add the structure element either StructParent or StructParents
            if (PDFStructureUtils.hasStructParent(page) == true)   // StructParent
            {
                // With a single /StructParent the new element is appended as the parent's last
                // kid. mcid stays 0, and neither /K nor the parent array is touched.
                parentStructureElement.addContent(structureElement);
            }
            else if (PDFStructureUtils.hasStructParents(page) == true)  // StructParents
            {
                if (!xObjectUseOption.isForeground())
                {
                    // draw as first
                    updatePageMCID(page, 1);
                    // The shifts run before the new element is inserted. Every existing MCID, both
                    // in the page content and in the parent-tree array, moves up by 1, which frees
                    // MCID 0 for content drawn first. If they ran after the insert, the new entry
                    // would be shifted too.
                    shiftArrayMCIDs(PDFStructureUtils.getStructParentArray(page), 1);

                    // add the structure node to the StructParent[] List.
                    parentStructureElement.addContent(insertionIndex, structureElement);
                    // mcid is still 0 here. The new element goes to index 0 of the parent array,
                    // matching the MCID its marked content will carry.
                    PDFStructureUtils.getStructParentArray(page).add(mcid, structureElement);
                }
                else
                {
                    // draw as new end of all contents
                    parentStructureElement.addContent(insertionIndex + 1, structureElement);

                    // Find maximum MCID
                    HashSet<Integer> visitedKids = new HashSet<Integer>();
                    // A foreground item takes one past the page's highest MCID. The next lines
                    // raise it to at least the array size. Example: highest MCID 4 and array size
                    // 7 give mcid 7.
                    mcid = StructureUtil.getMaximumMCID(page, visitedKids) + 1;

                    if (mcid < (PDFStructureUtils.getStructParentArray(page)).size())
                       mcid = (PDFStructureUtils.getStructParentArray(page)).size();

                    // add the structure node to the StructParent[] List.
                    PDFStructureUtils.getStructParentArray(page).add(structureElement);
                }

                // set MCID to structure element
                structureElement.setDictionaryIntValue(ASName.k_K, mcid);
            }

            // Add the structure element to IDTree, page number is stored into the /ID value.
            PDFStructureIDTree idTree = structureRoot.getIdTree();
            boolean isIDTreeUpdated = false;
            StringBuilder idString = new StringBuilder();

            idString.append(customTag);
            // The ID key is tag, page number and, for /StructParents pages, the MCID. Example: tag
            // Stamp, getPageNumber() 3, mcid 7 gives Stamp.3.7.
            idString.append(".").append(page.getPageNumber());
            if (PDFStructureUtils.hasStructParents(page) == true)
            	idString.append(".").append(mcid);

            ASString key = new ASString(PDFText.createString(pdfDoc, idString.toString()).byteArrayValue());
            ASString value = null;
            if (idTree == null)
            {
                idTree = PDFStructureIDTree.newInstance(pdfDoc);
                isIDTreeUpdated = true;
            }

            idTree.addEntry(StructureUtil.checkID(key, value, idTree), structureElement);
            // The ID tree is set on the root only when it was created here.
            if (isIDTreeUpdated == true)
                structureRoot.setIDTree(idTree);

            // Assign structure element to the page
            structureElement.setPage(page);

            // If mapping of custom tag is not already mapped in RoleMap dictionary then add this new mapping
            if (isStandardTypeMapCreated)
            {
            	// The role map is written only when a new mapping was requested. Setting it on the
            	// root also attaches a map that was created above.
            	structureTypeMap.addRole(customTag, standardType.getName());
            	structureRoot.setRoleMap(structureTypeMap);
            }

            // Add application of the xObjectForm
            applyFormContent(page, xObjectForm, xObjectUseOption, null, true, structureElement, mcid, null);
        }
    }

    /**
     * Updates the MCID value in BMC tag of the content array
     *
     * @param page The PDFPage where the content is applied
     * @param offset The page object
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    static void updatePageMCID(PDFPage page, int offset) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Used to update MCID when content is added as background of the page
        StructureListener.getInstance(page.getPDFDocument()).removeCacheMaxMCID(page.getCosObject().getObjNum());

        // The cached maximum MCID for this page is cleared first, so later lookups see the shifted
        // values. The content is then rewritten with every MCID offset.
        Content content = Content.newInstance(page);
        ModifiableContent modifiableContent = ModifiableContent.newInstance(content.getPDFDocument());

        StructureUtil.updateMCID(content, modifiableContent, offset);
        page.setContents(modifiableContent.getContents());
    }

    /**
     * Increments MCID by a preset value in the array of contents created for a structure element
     *
     * @param pdfStructureContentArray The PDFStructureContentArray to be updated
     * @param offset The value used to offset the MCID value
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    static void shiftArrayMCIDs(PDFStructureContentArray pdfStructureContentArray, int offset)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFStructureContentIterator iterator = pdfStructureContentArray.contentIterator();
        // This tracks nodes already shifted, so an element reachable more than once is not offset
        // twice.
        HashSet visitedKids = new HashSet();

        while (iterator.hasNext() == true)
        {
            PDFStructureContentInterface structureContent = iterator.next();

            if (visitedKids.contains(structureContent) == true)
                continue;

            visitedKids.add(structureContent);

            // Only structure elements carry an MCID in /K here. Null entries and other content
            // kinds are skipped.
            if (structureContent != null && structureContent.getStructureType() == PDFStructureType.Element)
            {
                CosObject mcidCosObject = ((PDFStructureElement)structureContent).getDictionaryValue(ASName.k_K);
                // /K holds either a single MCID number or an array that mixes MCIDs and
                // dictionaries.
                if (mcidCosObject instanceof CosNumeric)
                {
                    ((PDFStructureNode)structureContent).setDictionaryIntValue(ASName.k_K,
                    ((PDFStructureNode)structureContent).getDictionaryIntValue(ASName.k_K).intValue() + offset);
                }
                else if (mcidCosObject instanceof CosArray)
                {
                    PDFStructureContentArray contentArray = PDFStructureContentArray.getInstance(mcidCosObject);
                    CosArray array = contentArray.getCosArray();

                    for (int index = 0; index < array.size(); index++)
                    {
                        CosObject mcArrayCosObject = contentArray.get(index).getCosObject();

                        if (visitedKids.contains(contentArray.get(index)) == true)
                            continue;

                        visitedKids.add(structureContent);

                        if (mcArrayCosObject instanceof CosNumeric)
                        {
                            array.setInt(index, ((CosNumeric)mcArrayCosObject).intValue() + offset);
                        }
                        else if (mcArrayCosObject instanceof CosDictionary)
                        {
                            // Dictionary kids are shifted recursively with the same visited set.
                            shiftStructureMCIDs(contentArray.get(index), offset, visitedKids);
                        }
                    }
                }
            }
        }
    }


    /**
     * shift the MCID on pdf structure elements recursively
     *
     * @param structContent The PDFStructureContentInterface whose mcids to be updated
     * @param offset The value used to offset the MCID value
     * @param visitedStructTableSet The list of all the pdf structure element who's mcids have been updated. This identify the pdf structure object to not update the mcids
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    static void shiftStructureMCIDs(PDFStructureContentInterface structContent, int offset, HashSet visitedStructTableSet) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Iterate content to check StructTree
        // In the first case, k_K value is a member of the structure element
        // In the second case, k_K value is an array which has multiple members of structure elements
        if (structContent.getStructureType() == PDFStructureType.Element)
        {
            CosObject mcidCosObject = ((PDFStructureElement)structContent).getDictionaryValue(ASName.k_K);

            // The visited check comes before any change, so a revisited element keeps its single
            // offset.
            if(visitedStructTableSet.contains(structContent) == true)
                return;

            visitedStructTableSet.add(structContent);

            // Only element nodes are shifted; other structure types fall through unchanged.
            if (mcidCosObject instanceof CosNumeric)
            {
                ((PDFStructureNode)structContent).setDictionaryIntValue(ASName.k_K,
                    ((PDFStructureNode)structContent).getDictionaryIntValue(ASName.k_K).intValue() + offset);
            }
            else if (mcidCosObject instanceof CosArray)
            {
                PDFStructureContentArray contentArray = PDFStructureContentArray.getInstance(mcidCosObject);
                CosArray array = contentArray.getCosArray();

                for (int index = 0; index < array.size(); index++)
                {
                    CosObject mcArrayCosObject = contentArray.get(index).getCosObject();
                    if (mcArrayCosObject instanceof CosNumeric)
                        array.setInt(index, ((CosNumeric)mcArrayCosObject).intValue() + offset);
                    else if (mcArrayCosObject instanceof CosDictionary)
                        shiftStructureMCIDs(contentArray.get(index), offset, visitedStructTableSet);
                }
            }
        }
    }

    /**
     * finds the first or last structure element of the page referred to by the struct parent array
     *
     * @param page The PDFPage whose structTree array is checked to find the structure element
     * @param pdfStructureContentArray The structure content array to be used for finding structure node
     * @param isFromEnd to check if the search should start from end or not of the array
     *
     * @return PDFStructureContentInterface The PDFStructureContentInterface
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    private PDFStructureContentInterface findStructureElement(PDFPage page, PDFStructureContentArray pdfStructureContentArray, boolean isFromEnd)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFStructureContentInterface structureElementInterface = null;
        PDFStructureElement structureElement = null;
        PDFDocument pdfDoc = page.getPDFDocument();
        PDFStructureRoot structureRoot = pdfDoc.requireCatalog().getStructureRoot();

        List<PDFStructureElement> structurePageArray = null;

        // An empty parent-tree array cannot identify any element, so it is rejected.
        if (pdfStructureContentArray.size() == 0)
            throw new PDFInvalidDocumentException("Document doesn't contain a structure parent tree /ParentTree.");
        else
        {
            // initialize the structState
            structurePageArray = new ArrayList<PDFStructureElement>();

            // get the StructElement
            if (isFromEnd)
            {
                structureElement = structureRoot.getLastElement(page, pdfStructureContentArray, structurePageArray);
                // If the root lookup finds nothing, the last element it collected is used. If that
                // list is empty too, null is returned.
                if (structureElement == null && !structurePageArray.isEmpty())
                {
                    structureElement = structurePageArray.get(structurePageArray.size() - 1);
                }
            }
            else
            {
                structureElement = structureRoot.getFirstElement(pdfStructureContentArray, structurePageArray);
                // Same fallback as above, using the first collected element.
                if (structureElement == null && !structurePageArray.isEmpty())
                {
                    structureElement = structurePageArray.get(0);
                }
            }

            structureElementInterface = structureElement;
        }

        return structureElementInterface;
    }

    /**
     * Creates Marked content operands with BMC, EMC tags for artifact use case
     *
     * @param pdfDoc The PDFDocument used to check the Structure Root value
     * @param xObjectUseOption The XObjectUseOptions instance
     *
     * @return MarkedContentOperands used for marked content with artifact tag
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    private MarkedContentOperands createArtifactOperands(PDFDocument pdfDoc, XObjectUseOptions xObjectUseOption)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        MarkedContentOperands operands = null;
        PDFStructureRoot root = pdfDoc.requireCatalog().getStructureRoot();

        // Returning operands as null here will add BMC, EMC tags into the content stream directly
        if (root == null)
            return operands;

        XObjectContentType xObjectType = null;
        xObjectType = xObjectUseOption.getContentType();

        if (xObjectType.equals(XObjectContentType.Background))
        {
            operands = null;
            PDFStructureArtifact artifact = PDFStructureArtifact.newBackgroundArtifact(pdfDoc, null, null);
            if (artifact != null)
            {
                operands = new MarkedContentOperands(artifact);
            }
            // If no Background artifact can be made, a Pagination artifact is used instead.
            if (operands == null)
            {
                PDFStructureArtifact newArtifactPagination = PDFStructureArtifact.newPaginationArtifact(pdfDoc, null, null, null);
                MarkedContentOperands newMarkedContentOperand = new MarkedContentOperands(newArtifactPagination);
                operands = newMarkedContentOperand;
            }
        }
        else
        {
            ASName subType = null;

            // The General type gets a Pagination artifact with no subtype. Every other type uses
            // its enum name as the subtype.
            if (xObjectType.equals(XObjectContentType.General) == false)
               subType = ASName.create(xObjectType.toString());

            PDFStructureArtifact newArtifactPagination = PDFStructureArtifact.newPaginationArtifact(pdfDoc, subType, null, null);
            MarkedContentOperands newMarkedContentOperand = new MarkedContentOperands(newArtifactPagination);
            operands = newMarkedContentOperand;
        }

        return operands;
    }

    /**
     * Creates Marked content operands with BMC, EMC tags for adding bates number as artifacts
     *
     * @param stringArray The array of bate number
     *
     * @return MarkedContentOperands The marked content operand used for marked content with artifact tag and bates number as array
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    private MarkedContentOperands createBatesOperands(ASString[] stringArray)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Bates numbers are always tagged as Pagination artifacts that carry the number strings.
        PDFStructureArtifact newArtifactPagination = PDFStructureArtifact.newPaginationArtifactBatesNumber(null, null, stringArray);
        MarkedContentOperands newMarkedContentOperand = new MarkedContentOperands(newArtifactPagination);
        return newMarkedContentOperand;
    }

    /**
     * Creates operands to be applied to the marked content of the content stream used for accessible xobjects
     *
     * @param structureElement The structure element which to be tagged inside the has marked content
     * @param StructParentArrayIndex The structParentArray index of the doc structure array
     *
     * @return The marked content operands referencing the structure element with the given MCID
     * throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    private MarkedContentOperands createStructureOperands(PDFStructureElement structureElement, int StructParentArrayIndex)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The MCID must equal the value stored in the element's /K, or the marked content will not
        // resolve to the element.
        MarkedContentOperands newMarkedContentOperand = new MarkedContentOperands(structureElement, StructParentArrayIndex);
        return newMarkedContentOperand;
    }
}
