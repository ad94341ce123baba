package com.adobe.pdfjt.services.ap.annot;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontException;
import com.adobe.fontengine.inlineformatting.FormattingException;
import com.adobe.internal.afml.AFMLExceptionInvalidParameter;
import com.adobe.internal.afml.AFMLExceptionUnsupportedFeature;
import com.adobe.pdfjt.agm.AGMException;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderEffects;
import com.adobe.pdfjt.pdf.interactive.forms.impl.PDFDefaultAppearanceWrapper;
import com.adobe.pdfjt.services.ap.StyleAttributes;
import com.adobe.pdfjt.services.ap.impl.AppearanceUtils;
import com.adobe.pdfjt.services.ap.impl.DefaultFont;
import com.adobe.pdfjt.services.fontresources.FontResources;
import com.adobe.pdfjt.services.fontresources.PDFFontSetUtil;
import com.adobe.pdfjt.services.pdfport.PDFPort;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGTargetRegion;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.services.xfatext.FormatXFAText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Builds the appearance stream for a free-text annotation. The annotation is drawn through the
 * inherited writer in three parts: a border, which can be plain or cloudy; an optional callout
 * line with a line ending; and the annotation's text, clipped to an inset box. The result is then
 * stored as the annotation's appearance.
 */
class FreeTextAppearanceGenerator extends AnnotationAppearanceGenerator {
	/**
	 * Font set supplied by the caller. formatText uses it to build the working set for rich text
	 * and to get the fallback set for plain text, and drawText casts it to PDFFontSetImpl for the
	 * font lookup.
	 */
	private PDFFontSet fontSet = null;
	/**
	 * Wrapper over the annotation's default appearance string, created lazily by drawBorder or
	 * drawCalloutLine. Once it is set, it is never reset, so a generator reused for another
	 * annotation keeps the first annotation's wrapper.
	 */
	private PDFDefaultAppearanceWrapper defaultAppearance = null;

	protected FreeTextAppearanceGenerator(PDFFontSet fontSet) {
		this.fontSet = fontSet;
	}

	/**
	 * Runs the base class setup first. It then picks the callout or plain path from the
	 * annotation's intent. Three checked exception types from those paths are rethrown as
	 * PDFInvalidDocumentException, so callers see only the declared list.
	 */
	protected void generateFreeTextAppearance(PDFAnnotationFreeText annot) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
		super.generateAppearanceInternal(annot);
		ASName intent = ASName.create(annot.getIntent());

		try {
			// This is an identity comparison, so it matches only when ASName.create returns the
			// very k_FreeTextCallout instance; any other intent takes the plain path.
			if (intent == ASName.k_FreeTextCallout) {
				generateCalloutAppearance(annot);
			} else {
				generatePlainAppearance(annot);
			}
		} catch (PDFUnsupportedFeatureException pdfusfe) {
			throw new PDFInvalidDocumentException(pdfusfe);
		} catch (PDFConfigurationException pdfce) {
			throw new PDFInvalidDocumentException(pdfce);
		} catch (PDFUnableToCompleteOperationException pdfuoe) {
			throw new PDFInvalidDocumentException(pdfuoe);
		}

	}

	/**
	 * Same flow as generatePlainAppearance, with two differences: the callout line is drawn before
	 * the border, and WithPageRotation adjusts the stored rotation afterwards. It does not seed
	 * writer.bounds from the rectangle.
	 */
	private void generateCalloutAppearance(PDFAnnotationFreeText annot) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException,
			PDFUnsupportedFeatureException, PDFConfigurationException, PDFFontException {
		PDFRectangle rect = getRect(annot, annot.getFringe());
		// The points start at the origin, so translating them by the CL values in
		// adjustCalloutPoints yields absolute coordinates. With no usable CL array they stay at
		// (0,0).
		ASCoordinate[] cp = new ASCoordinate[] { new ASCoordinate(0, 0), new ASCoordinate(0, 0), new ASCoordinate(0, 0) };
		PDFAnnotationRotationEnum rotMode = writer.getRotation();
		boolean transform = false;
		ASMatrix AStransform = ASMatrix.createIdentityMatrix();

		// Rotation is applied only in these three modes and only for a non-zero angle. Otherwise
		// everything is drawn unrotated with the identity matrix.
		if (rotMode == PDFAnnotationRotationEnum.OnlyAnnotationRotation
				|| rotMode == PDFAnnotationRotationEnum.OnlyPageRotation
				|| rotMode == PDFAnnotationRotationEnum.WithPageRotation) {
			if (annot.getRotation() != 0) {
				transform = true;
			}
		}

		if (transform) {
			// The angle is given in degrees and converted for applyRotation, so 90 becomes about
			// 1.5708 radians. The q and cm written here affect all drawing until the matching Q
			// below.
			AStransform = applyRotation(Math.toRadians(annot.getRotation()), rect);
			writer.contentWriter.write(InstructionFactory.newGSave());

			writer.contentWriter.write(InstructionFactory.newConcatMatrix(AStransform.geta(), AStransform.getb(),
					AStransform.getc(), AStransform.getd(), AStransform.getx(), AStransform.gety()));
		}

		// Must run before drawCalloutLine, because it fills cp in place.
		boolean hasCallout = adjustCalloutPoints(annot, rect, cp);
		drawCalloutLine(annot, cp, hasCallout, rect);
		drawText(annot, rect);
		maybeWrapForOpacity(annot, annot.getOpacity(), null);

		// In the rotated branch this value is replaced by a fresh getBounds after the Q has been
		// written.
		PDFRectangle bboxRectPdx = writer.getBounds(annot.getPDFDocument());

		if (transform) {
			writer.contentWriter.write(InstructionFactory.newGRestore());

			if (rotMode == PDFAnnotationRotationEnum.WithPageRotation) {
				// Done after drawing, so the content used the full angle. For example, an
				// annotation rotation of 180 on a page rotated 90 is stored as 90.
				annot.setRotation(annot.getRotation() - annot.getPage().getRotation().getValue());
			}
			bboxRectPdx = writer.getBounds(annot.getPDFDocument());
			// When rotated, the rectangle and the appearance are tied to the page crop box instead
			// of the annotation rectangle.
			setRect(annot, annot.getPage().getCropBox(), null);
			createAndSetAppearance(annot, bboxRectPdx, annot.getPage().getCropBox());
		} else {
			setRect(annot, rect, bboxRectPdx);
			createAndSetAppearance(annot, writer.getBounds(annot.getPDFDocument()));
		}
	}

	/**
	 * Draws the callout path from the first CL point through the knee to the last one, then puts
	 * the line ending at the first point. drawBorder is called at the end even when there is no
	 * callout, so the border is always drawn on the callout path.
	 */
	private void drawCalloutLine(PDFAnnotationFreeText annot, ASCoordinate[] cp, boolean hasCallout, PDFRectangle rect)
			throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFInvalidParameterException,
			PDFUnableToCompleteOperationException {
		if (hasCallout) {
			String lineEndStr = annot.getLineEnds().asString();
			PDFAnnotationLine.LineEnding ending = PDFAnnotationLine.LineEnding.getInstance(lineEndStr);

			defaultAppearance = (defaultAppearance == null) ? new PDFDefaultAppearanceWrapper(
					annot.getDefaultFreeTextAppearance()) : defaultAppearance;
			double fillColor[] = defaultAppearance.getFillColor();

			// The stroke uses the annotation color, the fill comes from the default appearance,
			// and opacity is passed in, unlike in drawBorder.
			writer.applyStyle(annot, true, fillColor, annot.getColor(), annot.getOpacity(), null);
			ASCoordinate p1 = cp[2];
			ASCoordinate p2 = cp[1];
			ASCoordinate p3 = cp[0];

			// back off line to prevent it sticking out of the arrow head
			if (backOffLineForArrowHead(ending)) {
				// Moves the start point toward the knee by one line width. With p3=(10,0),
				// p2=(0,0) and lineWidth 2: dx=10, len=10, and p3 becomes (8,0).
				double dx = p3.x() - p2.x();
				double dy = p3.y() - p2.y();
				double len = Math.sqrt((dx * dx) + (dy * dy));
				p3 = p3.translate(-(writer.lineWidth * (p3.x() - p2.x())) / len,
						-(writer.lineWidth * (p3.y() - p2.y())) / len);
			}

			writer.moveTo(p3.x(), p3.y());
			writer.lineTo(p2.x(), p2.y());
			writer.lineTo(p1.x(), p1.y());
			writer.moveTo(p3.x(), p3.y());

			// Stroke only: the callout path is never filled.
			writer.paintPath(false, writer.hasStrokeColor);

			// Uses the backed-off start point and the knee, so the ending is oriented along the
			// first segment.
			ASCoordinate[] arrowPts = new ASCoordinate[] { p3, p2 };
			writer.addLineEnding(writer.lineWidth, arrowPts, ending, false);
		}
		drawBorder(annot, rect);
	}

	/**
	 * Converts the CL array into absolute points in cpPdx. Index 0 is the start, 1 is the knee and
	 * 2 is the end. Only lengths 4 and 6 yield a callout; null or any other length returns false
	 * and leaves the points at the origin.
	 */
	private boolean adjustCalloutPoints(PDFAnnotationFreeText annot, PDFRectangle rect, ASCoordinate[] cpPdx)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		boolean hasCallout = false;
		ASCoordinate p1 = cpPdx[0];
		ASCoordinate p2 = cpPdx[1];
		ASCoordinate p3 = cpPdx[2];
		double cp[] = annot.getCalloutLine();

		if (cp != null) {
			int intArrLen = cp.length;

			if (intArrLen == 4 || intArrLen == 6) {
				p1 = p1.translate(cp[0], cp[1]);

				// With four values there is no knee, so the knee equals the end point and the path
				// has one straight segment.
				if (intArrLen == 4) {
					p3 = p3.translate(cp[2], cp[3]);
					p2 = p3;

					hasCallout = true;
				} else if (intArrLen == 6) {
					p2 = p2.translate(cp[2], cp[3]);
					p3 = p3.translate(cp[4], cp[5]);
					hasCallout = true;

					ASRectangle rectKl = rect.getRectangle();
					// If the end point lies on no edge of the rectangle but the knee does, the two
					// are swapped so the line finishes at the box. With rect 0,0,100,50 and CL
					// [200,200, 50,50, 150,100], the knee (50,50) is on the top edge and the end
					// (150,100) is on none, so the path becomes start→(150,100)→(50,50).
					if (!isOnBottomEdge(rectKl, p3, 1E-3) && !isOnLeftEdge(rectKl, p3, 1E-3)
							&& !isOnRightEdge(rectKl, p3, 1E-3) && !isOnTopEdge(rectKl, p3, 1E-3)) {
						if (isOnBottomEdge(rectKl, p2, 1E-3) || isOnLeftEdge(rectKl, p2, 1E-3)
								|| isOnRightEdge(rectKl, p2, 1E-3) || isOnTopEdge(rectKl, p2, 1E-3)) {
							ASCoordinate pTemp = p3;
							p3 = p2;
							p2 = pTemp;
						}
					}
				}
			}
		}
		cpPdx[0] = p1;
		cpPdx[1] = p2;
		cpPdx[2] = p3;

		return hasCallout;
	}

	/**
	 * Each edge test requires the point to be within epsilon of the edge line and inside the
	 * closed span of the other axis. For example, y=50.0005 against top 50 passes with epsilon
	 * 1E-3 when x lies between left and right.
	 */
	private boolean isOnBottomEdge(ASRectangle rect, ASCoordinate p, double epsilon) {
		return Math.abs(p.y() - rect.bottom()) < epsilon && (p.x() >= rect.left() && p.x() <= rect.right());
	}

	private boolean isOnLeftEdge(ASRectangle rect, ASCoordinate p, double epsilon) {
		return Math.abs(p.x() - rect.left()) < epsilon && (p.y() >= rect.bottom() && p.y() <= rect.top());
	}

	private boolean isOnRightEdge(ASRectangle rect, ASCoordinate p, double epsilon) {
		return Math.abs(p.x() - rect.right()) < epsilon && (p.y() >= rect.bottom() && p.y() <= rect.top());
	}

	private boolean isOnTopEdge(ASRectangle rect, ASCoordinate p, double epsilon) {
		return Math.abs(p.y() - rect.top()) < epsilon && (p.x() >= rect.left() && p.x() <= rect.right());
	}

	/**
	 * Border, then text, then the optional opacity wrap, with the same rotation handling as the
	 * callout path but without adjusting the stored rotation.
	 */
	private void generatePlainAppearance(PDFAnnotationFreeText annot) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnsupportedFeatureException,
			PDFConfigurationException, PDFFontException, PDFUnableToCompleteOperationException {
		PDFRectangle rect = getRect(annot, annot.getFringe());
		// Only this path seeds writer.bounds from the rectangle before drawing.
		writer.bounds = rect.getValues();
		PDFAnnotationRotationEnum rotMode = writer.getRotation();

		boolean transform = false;
		ASMatrix AStransform = ASMatrix.createIdentityMatrix();

		if (rotMode == PDFAnnotationRotationEnum.OnlyAnnotationRotation
				|| rotMode == PDFAnnotationRotationEnum.OnlyPageRotation
				|| rotMode == PDFAnnotationRotationEnum.WithPageRotation) {
			if (annot.getRotation() != 0) {
				transform = true;
			}
		}

		if (transform) {
			AStransform = applyRotation(Math.toRadians(annot.getRotation()), rect);
			writer.contentWriter.write(InstructionFactory.newGSave());

			writer.contentWriter.write(InstructionFactory.newConcatMatrix(AStransform.geta(), AStransform.getb(),
					AStransform.getc(), AStransform.getd(), AStransform.getx(), AStransform.gety()));
		}

		// Must run before drawText, because drawText reads defaultAppearance, which drawBorder
		// creates.
		drawBorder(annot, rect);
		drawText(annot, rect);
		maybeWrapForOpacity(annot, annot.getOpacity(), null);

		PDFRectangle bboxRectPdx = writer.getBounds(annot.getPDFDocument());

		if (transform) {
			writer.contentWriter.write(InstructionFactory.newGRestore());

			bboxRectPdx = writer.getBounds(annot.getPDFDocument());
			setRect(annot, annot.getPage().getCropBox(), null);
			createAndSetAppearance(annot, bboxRectPdx, annot.getPage().getCropBox());
		} else {
			setRect(annot, rect, bboxRectPdx);
			createAndSetAppearance(annot, writer.getBounds(annot.getPDFDocument()));
		}
	}

	/**
	 * Lays the text out inside the rectangle inset by twice the line width. The text is clipped to
	 * that box, and all drawing is wrapped in its own q/Q.
	 */
	private void drawText(PDFAnnotationFreeText annot, PDFRectangle rect) throws PDFInvalidDocumentException,
			PDFIOException, PDFUnsupportedFeatureException, PDFConfigurationException, PDFFontException,
			PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException {
		PDFRectangle drawRect = rect;

		if (writer.lineWidth != 0) {
			// With rect 0,0,100,50 and lineWidth 1, the text box becomes 2,2,98,48. A zero line
			// width leaves the rectangle unchanged.
			double twoBorder = (writer.lineWidth * 2);
			drawRect = PDFRectangle.newInstance(annot.getPDFDocument(), rect.left() + twoBorder, rect.bottom()
					+ twoBorder, rect.right() - twoBorder, rect.top() - twoBorder);
		}

		// matTransform is the identity, so transforming by its inverse and the cm written below
		// leave drawRect's coordinates unchanged.
		ASMatrix matTransform = ASMatrix.createIdentityMatrix();
		ASMatrix inverseMat = matTransform.getInverse();
		ASRectangle textRect = drawRect.getRectangle();
		drawRect = PDFRectangle.newInstance(annot.getPDFDocument(), textRect.transform(inverseMat));

		writer.contentWriter.write(InstructionFactory.newGSave());
		writer.contentWriter.write(InstructionFactory.newConcatMatrix(matTransform.geta(), matTransform.getb(),
				matTransform.getc(), matTransform.getd(), matTransform.getx(), matTransform.gety()));

		// Sets the clip to the text box and ends the path without painting, so text that overflows
		// the box is cut off.
		writer.addRectangle(drawRect.getRectangle());
		writer.contentWriter.write(InstructionFactory.newClipPath());
		writer.contentWriter.write(InstructionFactory.newEndPathNoOp());

		String content = annot.getRichContents();
		InputStream in = null;

		try {
			String defaultStyle = annot.getDefaultStyle();
			StyleAttributes attr = (defaultStyle != null) ? (new StyleAttributes(defaultStyle)) : null;
			boolean sizeToFit = false;

			// Shrink-to-fit applies only when there are no rich contents and there is either no
			// default style or a default style with font size 0. Rich contents always use the
			// top-aligned Auto mode.
			if ((content == null) && ((attr == null) || ((attr != null) && (attr.getFontSize() == 0.0)))) {
				sizeToFit = true;
			}

			if (attr != null) {
				// A default style keeps its own font and size, but its alignment is replaced by
				// the annotation's justification.
				attr.setTextAlignment(annot.getJustification());
			} else {
				// Without a default style, the style is built from the default appearance string,
				// the justification, the form's resources when an interactive form exists, and the
				// document locale.
				attr = AppearanceUtils.makeStyle(
						annot.getPDFDocument(),
						null,
						annot.getDefaultFreeTextAppearance().asString(),
						annot.getJustification(),
						(annot.getPDFDocument().getInteractiveForm() != null) ? annot.getPDFDocument()
								.getInteractiveForm().getResources() : null, annot.getPDFDocument().getDocumentLocale());
			}

			RCGOptions options = new RCGOptions(drawRect.width(), drawRect.height());
			if (sizeToFit) {
				// If no valid font size is defined, use the locale default.
				if (attr.getFontSize() == 0.0) {
					// A size of 0 would leave the formatter with no starting size, so the locale
					// default is used as the upper bound before shrinking.
					attr.setFontSize(DefaultFont.getDefaultSize(annot.getPDFDocument().getDocumentLocale()));
				}
				options.setOverflow(RCGOverflowMode.ShrinkToFit);
				options.setDefaultStyle(attr.getStyleString());
			} else {
				options.setVerticalAlignment(RCGAlignment.Top);
				options.setOverflow(RCGOverflowMode.Auto);
				options.setDefaultStyle(attr.getStyleString());
			}

			// Moves the origin to the text box's lower-left corner. For llx=2 and lly=2 this
			// writes 1 0 0 1 2 2 cm, so the formatter lays text out in a box of the option width
			// and height starting at (0,0).
			writer.contentWriter.write(InstructionFactory.newConcatMatrix(1, 0, 0, 1, drawRect.llx(), drawRect.lly()));

			// Rich contents take precedence over plain contents. If both are null, nothing is
			// drawn inside the clip.
			if (content != null) {
				String processedString = RichTextHandler.processRichTextString(content);
				in = new ByteArrayInputStream(processedString.getBytes("UTF-8"));
				formatText(annot.getPDFDocument(), in, options, null, true);
			} else if (annot.getContents() != null) {
				// Plain contents are wrapped as rich text and processed. They are then formatted
				// through the plain-text path with the font named in the default appearance.
				List conList = new ArrayList();
				conList.add(annot.getContents());
				String richText = RichTextHandler.convertString2RichText(conList);
				String processedString = RichTextHandler.processRichTextString(richText);
				in = new ByteArrayInputStream(processedString.getBytes("UTF-8"));
				// defaultAppearance is non-null here, because drawBorder always runs before
				// drawText on both paths.
				Font font = FontResources.findFont(defaultAppearance.getFontName(), annot.getPDFDocument(),
						(PDFFontSetImpl) fontSet, null);
				formatText(annot.getPDFDocument(), in, options, font, false);
			}
		} catch (UnsupportedEncodingException uee) {
			throw new PDFInvalidParameterException(uee);
		} finally {
			// If close throws while another exception is already propagating, the PDFIOException
			// thrown here replaces it.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe) {
				throw new PDFIOException(ioe);
			}
		}

		// Pairs the q written above, which undoes the clip and both cm operators for later
		// content.
		writer.contentWriter.write(InstructionFactory.newGRestore());
	}

	/**
	 * Wraps the writer's content stream and resources in a PDFPort, so the formatter writes
	 * directly into the appearance. Rich text uses a working font set built from the document and
	 * fontSet. Plain text uses the given font and fontSet's fallback set. Each library exception
	 * is mapped to a PDF exception type, and the port is closed in every case.
	 */
	private void formatText(PDFDocument pdfDoc, InputStream in, RCGOptions options, Font font, boolean isRichContent)
			throws PDFInvalidDocumentException, PDFIOException, PDFUnsupportedFeatureException,
			PDFConfigurationException, PDFFontException, PDFSecurityException, PDFInvalidParameterException {
		PDFPort pdfport = null;

		try {
			pdfport = new PDFPort(writer.contentWriter, writer.resources);
			RCGTargetRegion targetRegion = options.getTargetRegion();
			PDFFontSet workingSet = PDFFontSetUtil.buildWorkingFontSet(pdfDoc, fontSet, null, null);
			FormatXFAText formatter = new FormatXFAText();

			if (isRichContent) {
				formatter.processXFAText(targetRegion.toString(), options.getDefaultStyle(), in, pdfport, workingSet);
			} else {
				formatter.processPlainText(targetRegion.toString(), options.getDefaultStyle(), in, pdfport, font,
						fontSet.getFallbackFontSet());
			}

		} catch (AFMLExceptionInvalidParameter afmleip) {
			throw new PDFInvalidDocumentException("Error during text formatting, " + afmleip.getMessage() + ".", afmleip);
		} catch (AFMLExceptionUnsupportedFeature afmleuf) {
			throw new PDFUnsupportedFeatureException("Error during text formatting, " + afmleuf.getMessage() + ".",
					afmleuf);
		} catch (AGMException agme) {
			throw new PDFInvalidDocumentException("Error during text formatting, " + agme.getMessage() + ".", agme);
		} catch (FormattingException foe) {
			throw new PDFFontException("Invalid font in fontset, " + foe.getMessage() + ".", foe);
		} catch (ParserConfigurationException pce) {
			throw new PDFConfigurationException("Error during text formatting, " + pce.getMessage() + ".", pce);
		} catch (SAXException saxe) {
			throw new PDFConfigurationException("Error during text formatting, " + saxe.getMessage() + ".", saxe);
		} catch (IOException ioe) {
			throw new PDFIOException("Error during text formatting, " + ioe.getMessage() + ".", ioe);
		} catch (FontException fe) {
			throw new PDFFontException("Error during text formatting, " + fe.getMessage() + ".", fe);
		} finally {
			if (pdfport != null) {
				pdfport.closePDFPort();
			}
		}
	}

	/**
	 * Draws the border path with the fill color from the default appearance and the annotation
	 * color as the stroke, with no opacity. The path is filled and, for a positive line width,
	 * stroked.
	 */
	private void drawBorder(PDFAnnotationFreeText annot, PDFRectangle rect) throws PDFIOException,
			PDFInvalidDocumentException, PDFSecurityException, PDFInvalidParameterException,
			PDFUnableToCompleteOperationException {
		defaultAppearance = (defaultAppearance == null) ? new PDFDefaultAppearanceWrapper(
				annot.getDefaultFreeTextAppearance()) : defaultAppearance;
		double fillColor[] = defaultAppearance.getFillColor();
		writer.applyStyle(annot, true, fillColor, annot.getColor(), null, null);

		// Insetting by half the line width keeps the centered stroke inside the rectangle. With
		// rect 0..100 and lineWidth 4, the path runs 2..98 and the stroke covers 0..100.
		double offset = writer.lineWidth / 2;
		PDFRectangle inRect = PDFRectangle.newInstance(annot.getPDFDocument(), rect.left() + offset, rect.bottom()
				+ offset, rect.right() - offset, rect.top() - offset).normalized(annot.getPDFDocument());
		PDFBorderEffects borderEffect = annot.getBorderEffects();
		double intensity = (borderEffect != null) ? borderEffect.getIntensity() : 0;

		// A cloudy border needs border style C and a positive intensity. When the border effects
		// are missing, the style defaults to S with intensity 0, which gives a plain rectangle.
		if (((borderEffect != null) ? borderEffect.getStyle() : ASName.k_S) == ASName.k_C && intensity > 0) {
			// Five points trace the closed outline, upper-left, upper-right, bottom-right,
			// bottom-left and back to upper-left, for CloudBorderArcs.computeArcs.
			List coorArr = new ArrayList();
			ASCoordinate ptUL = new ASCoordinate(inRect.left(), inRect.top());
			coorArr.add(ptUL);

			ASCoordinate ptUR = new ASCoordinate(inRect.right(), ptUL.y());
			coorArr.add(ptUR);

			ASCoordinate ptBR = new ASCoordinate(ptUR.x(), inRect.bottom());
			coorArr.add(ptBR);

			ASCoordinate ptBL = new ASCoordinate(inRect.left(), ptBR.y());
			coorArr.add(ptBL);

			ASCoordinate ptUL1 = new ASCoordinate(ptBL.x(), inRect.top());
			coorArr.add(ptUL1);

			List arcs = CloudBorderArcs.computeArcs(intensity, writer.lineWidth, coorArr);
			Iterator it = arcs.iterator();
			boolean moveToDone = true;
			Arc arc = null;
			while (it.hasNext()) {
				arc = (Arc) it.next();
				// Each arc is emitted as two addArc calls, both starting 0.3927 radians (22.5
				// degrees) before t2: the first ends at t1 and the second at t2. moveToDone is
				// true only for the very first call.
				writer.addArc(arc.m_center.x(), arc.m_center.y(), arc.m_radius, arc.t2
						- 0.39269908169872414, arc.t1, true, moveToDone);

				writer.addArc(arc.m_center.x(), arc.m_center.y(), arc.m_radius, arc.t2
						- 0.39269908169872414, arc.t2, false, false);
				moveToDone = false;
			}
			writer.contentWriter.write(InstructionFactory.newClosePath());

		} else {
			writer.addRectangle(inRect.getRectangle());
		}

		// With a zero line width the path is only filled, never stroked.
		if (writer.lineWidth > 0) {
			writer.paintPath(writer.hasFillColor, writer.hasStrokeColor);
		} else {
			writer.paintPath(writer.hasFillColor, false);
		}
	}

	/**
	 * Routes the generic entry point to the free-text code. The cast fails with ClassCastException
	 * for other annotation types. generateFreeTextAppearance calls the base version, not this
	 * override, so there is no recursion.
	 */
	@Override
	protected void generateAppearanceInternal(PDFAnnotation annot) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidParameterException, PDFFontException {

		generateFreeTextAppearance((PDFAnnotationFreeText) annot);
	}

}
