package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * This final class is used to specify page transformations (translation, scaling, rotation)
 * to be applied to pages.
 * <p>
 * Notes: Any transformation specified is cumulative.  Annotations are updated to match any
 * page transformations.
 *
 */

public final class PMMPageTransformations
{

	/**
	 * Starts as identity, so transform on a fresh instance changes nothing. Every call below
	 * composes onto this one matrix, and it is never reset.
	 */
	private ASMatrix matrix = ASMatrix.createIdentityMatrix();
	/**
	 * Kept beside the matrix because annotations get the rotation angle as a separate argument.
	 */
	private double rotationTotal = 0.0;

	
	/**
	*  Adds a translation to the page transformation.
	* @param dx - the pages are translated along the X-axis by the value specified by this parameter. 
	* @param dy - the pages are translated along the Y-axis by the value specified by this parameter. 
	* <ul>
	* <li>A translation corresponding to either parameter being 0 will leave that coordinate unchanged.
	* <li>Negative translation values are allowed.
	* </ul>
	* Translation, scaling and rotation are cumulative and are applied in the order in which they appear. 
	*/
	public void translate(double dx, double dy)
	{
		matrix = matrix.translate(dx, dy);
		return;
	}

	
	/**
	*  Adds a scale to the page transformation.
	* @param sx X-scale value. Values greater than 1 increase the size in the X direction, values less than 1 decrease it.
	* @param sy Y-scale value. Values greater than 1 increase the size in the Y direction, values less than 1 decrease it.
	* Translation, scaling and rotation are cumulative and are applied in the order in which they appear. 
	* 
	* @throws PDFInvalidParameterException - If either of the x or y parameters is 0 or negative
	*/
	public void scale(double sx, double sy)
			throws PDFInvalidParameterException
	{
		// A zero scale would collapse the page and make the matrix singular; negative ones would
		// mirror it.
		if (sx <= 0. || sy <= 0.)
		{
			throw new PDFInvalidParameterException(
					"Invalid non-positive page transformation scale parameter");
		}
		
		matrix = matrix.scale(sx, sy);
	}

	
	/**
	*  Adds a rotation to the page transformation.
	*Rotation, translation and scaling are cumulative and are applied in the order in which they appear. 
	*@param rotation The rotation value to be applied.
	*/
	public void rotate(PDFRotation rotation)
	{
		double angle = Math.toRadians(rotation.getValue());
		this.matrix = matrix.rotate(angle);
		
		rotationTotal += angle;
		// Reduced modulo 2π. Example: 270° then 180° gives 450°, about 7.85 rad, stored as about
		// 1.57 rad (90°).
		rotationTotal = rotationTotal % (Math.PI*2);
	}

	
	/**
	 * Applies the specified content and annotation transformations to a page.
	 * @param page - The PDFPage to be transformed.
	 * @throws PDFInvalidDocumentException - If an invalid or corrupt document is detected.
	 * @throws PDFIOException - If a general file IO exception is thrown during access of PDF content.
	 * @throws PDFSecurityException - If a security violation is detected.
	 */
	public void transform(PDFPage page)
			throws PDFInvalidDocumentException,
					PDFIOException,
							PDFSecurityException,
								PDFInvalidParameterException
	{
		// A null page is ignored rather than reported.
		if (page == null) return;
		
		// Content and annotations get the same matrix so they stay aligned.
		transformContent(page, matrix);
		transformAnnotations(page, matrix);
	}

	void transformContent(PDFPage page, ASMatrix transformMatrix)
			throws PDFInvalidDocumentException,
					PDFIOException,
							PDFSecurityException
	{
		ModifiableContent content =
				ModifiableContent.newInstance(page);
		
		ContentWriter writer =
				ContentWriter.newInstance(content);

		//do the transform
		ContentModifier.modifyCurrentTransformationMatrix(writer, content.getResources(), transformMatrix);

		Content modifiedContent = writer.close();
		// When close returns null, the page keeps its old contents and resources.
		if (modifiedContent != null)
		{
			page.setContents(modifiedContent.getContents());
			page.setResources(modifiedContent.getResources());
		}
	}

	void transformAnnotations(PDFPage page, ASMatrix transformMatrix)
			throws PDFInvalidDocumentException,
					PDFIOException,
							PDFSecurityException,
								PDFInvalidParameterException
	{
		//now the annotations
		PDFAnnotationList list =
				page.getAnnotationList();

		// A page without annotations only gets its content transformed.
		if (list == null) return;

		PDFAnnotationIterator itor =
				list.iterator();

		while (itor.hasNext())
		{
			itor.next().transform(transformMatrix, rotationTotal);
		}
	}
}
