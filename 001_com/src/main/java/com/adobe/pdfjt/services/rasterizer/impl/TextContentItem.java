/*
 * Rasterizes a run of text by turning each glyph into a path and painting it through a
 * PathContentItem of type Text. Type 3 glyphs carry their own content items and are replayed as
 * they are. Other glyphs take their outline from the glyph itself or from the page's outline
 * cache, keyed by glyph ID and font name and filled from the font on a miss, then placed with the
 * text matrix, font size, glyph position and text rise. The text rendering mode picks fill,
 * stroke, both or nothing, and errors go to the page's handleError per glyph, so one bad glyph
 * does not stop the rest.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontException;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.InvalidGlyphException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.ContentType;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.Glyph;
import com.adobe.pdfjt.graphicsDOM.PathPainting;
import com.adobe.pdfjt.graphicsDOM.Type3Glyph;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.services.rasterizer.RasterizationOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

class TextContentItem extends
		ContentTextItem<RasterTextState, RasterGraphicsState> implements
		RasterContentItem {

	public TextContentItem(final RasterGraphicsState Gstate,
			final RasterTextState state, final int id) {
		super(Gstate, state, id);
	}

	public void writeToDisplayArea(final DocumentContext doc) {
		final RasterDocumentContext rasterDoc = (RasterDocumentContext) doc;
		try {
			RasterizationOptions options = rasterDoc.getOptions();
			// A false return from processText skips the whole run.
			if (options != null && options.getCallBackManager() != null) {
				if (!options.getCallBackManager().processText(
						rasterDoc.getGraphics2d(), this)) {
					return;
				}
			}
			// Type 3 runs skip the superclass call and the font lookup.
			if (isFontType3()) {
				writeType3Glyphs(doc);
			} else {
				super.writeToDisplayArea(doc);
				final Graphics2D g2d = rasterDoc.getGraphics2d();
				renderText(rasterDoc, g2d);
			}

		} catch (Exception e) {
			// Any exception, including the RuntimeException renderText makes from a FontException,
			// ends this run and goes to the page's error handler.
			rasterDoc.handleError(e, "Exception while rasterizing text.");
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void writeType3Glyphs(final DocumentContext doc) {
		// The text list is cast through a raw List to read the glyphs as Type3Glyph.
		for (Type3Glyph glyph : (List<Type3Glyph>) (List) getText()) {
			// Errors are handled per glyph, so the remaining glyphs still draw.
			try {
				for (Iterator<?> itor2 = glyph.getOutline().iterator(); itor2
						.hasNext();) {
					((AbstractContentItem) itor2.next()).writeToDisplayArea(doc);
				}
			} catch (Exception e) {
				((RasterDocumentContext) doc).handleError(e,
						"Exception while rasterizing Font type 3 glyph.");
			}
		}
	}

	/**
	 * A null font name draws nothing, and a font missing from the map reaches renderGlyphs as
	 * null, which also draws nothing; an InvalidGlyphException ends the run silently, and other
	 * font errors become a RuntimeException.
	 */
	private void renderText(final RasterDocumentContext page,
			final Graphics2D g2d) {
		try {
			String fontName = getTState().getFontName();
			if (fontName != null) {
				final Font ffJtFont = getTState()
						.getFontMap().get(fontName);
				final BufferedImage outputImage = page.getImage();
				final int pageheight = page.getPageHeight();
				renderGlyphs(page, ffJtFont, outputImage, pageheight);
			}
		} catch (InvalidGlyphException gx) {
			// Glyph may be missing.
			return; // We'll return so as not to fail
		} catch (FontException fx) {
			throw new RuntimeException(
					"Error while converting to the image from glyphs " + fx);
		}
	}

	private void renderGlyphs(final RasterDocumentContext page,
			final Font ff_font, final BufferedImage bufImg, 
			final int pageheight)
			throws InvalidFontException, UnsupportedFontException,
			FontLoadingException {
		// Draw glyphs
		final double dpi = 1;

		if (ff_font != null) {
			double sx = dpi;
			double sy = dpi;
			int fontExtractionMode = 0;

			final List<Glyph> outline = getText();

			// Make sure we have glyphs to extract
			if (outline != null && !outline.isEmpty()) {
				Iterator<?> itor = outline.iterator();
				final ASMatrix matrix = new ASMatrix(getTState().getMatrix());
				final double fontSize = getTState().getFontSize();
				final double Y_Position = getTState().getTextRise();
				final double a = matrix.geta();
				final double b = matrix.getb();
				final double c = matrix.getc();
				final double d = matrix.getd();

				double xscale = Math.sqrt(a * a + b * b);
				double yscale = Math.sqrt(c * c + d * d);

				ASMatrix new_matrix = null;
				if (fontExtractionMode != 0) {
					xscale *= fontSize;
					yscale *= fontSize;

					ASMatrix scale = new ASMatrix(1.0 / sx, 0.0, 0.0,
							1.0 / sy, 0.0, 0.0);
					ASMatrix nmoutput = new ASMatrix(xscale, matrix.getb(),
							matrix.getc(), yscale, 0.0, 0.0);
					nmoutput = nmoutput.concat(scale);
					new_matrix = new ASMatrix(nmoutput.geta() * sx
							/ matrix.geta(), sx * 1.0 * matrix.getb()
							/ Math.abs(matrix.geta()), sx
							* matrix.getc() / Math.abs(matrix.geta()),
							nmoutput.getd() * sy / matrix.getd(), 0.0, 0.0);
				}
				while (itor.hasNext()) {
					final Glyph glyph = (Glyph) itor
							.next();
					try {
						int gid = glyph.getGID();

						// Glyph IDs of 0 or below are skipped, as is rendering mode 3, which
						// paints nothing.
						if (gid > 0) {
							if (getTState().getTextRenderingMode() == 3) {
								continue;
							}
							// The fill color with non-stroking alpha is set on the page graphics
							// before painting.
							double[] cvalue = getGState()
									.getFillColorValues();
							if (cvalue != null) {
								int argb = GraphicsUtils.toARGB(
										cvalue,
										getGState().getNonStrokeAlpha());
								page.getGraphics2d().setColor(
										new Color(argb, true));
							}

							GeneralPath path = glyph.getGlyphOutline();

							// A glyph without its own outline gets one from the cache or, on a
							// miss, from the font, and that outline is then cached for the same ID
							// and font name.
							if (path == null) {
								GeneralPath prevPath = null;
								prevPath = page.getCachedGlyphOutline(gid,
										getTState().getFontName());
								if (prevPath == null) {
									prevPath = GraphicsUtils.getGlyphsOulines(
											gid, ff_font);
									page.cacheGlyphOutline(prevPath, gid,
											getTState().getFontName());
								}
								AffineTransform transform = null;
								ASMatrix matrix_new = null;

								if (fontExtractionMode != 0) {
									matrix_new = new ASMatrix(
											new_matrix
													.geta(),
											new_matrix
													.getb(),
											new_matrix
													.getc(),
											new_matrix
													.getd(), glyph
													.getXPos(), glyph
													.getYPos()
													+ Y_Position);

									transform = new AffineTransform(
											matrix_new.getValues());
									if (matrix.getc() < 0.0) {
										transform
												.rotate(Math.PI / 2.0);
									}

								} else {
									// Scales the text matrix by the font size and offsets to the
									// glyph position plus the text rise; e.g. an identity matrix,
									// size 12, glyph at (100,200) and rise 3 give scale 12 and
									// offset (100,203).
									matrix_new = new ASMatrix(matrix
											.geta()
											* fontSize, matrix
											.getb()
											* fontSize, matrix
											.getc()
											* fontSize, matrix
											.getd()
											* fontSize, glyph
											.getXPos(), glyph
											.getYPos()
											+ Y_Position);
									transform = new AffineTransform(
											matrix_new.getValues());
								}

								// If text scaling is adjusted, evaluate the affine.
								if (getTState()
										.getIsTextScalingAdjusted()
										&& matrix.getc() == -1.0) {
									// Applies only when text scaling is adjusted and c is exactly
									// -1; the new transform keeps just the translation of the one
									// built above.
									transform = adjustScaledTransform(
											matrix, matrix_new, fontSize);
								}
								// The cached outline is cloned before transforming, so the cache
								// entry is not moved by this glyph's placement.
								path = (GeneralPath) prevPath.clone();
								path.transform(transform);
							}
							// A glyph that carries its own outline is painted with it as given,
							// without any transform.
							writeGlyphPath(path, page, glyph.getID());
						}
					} catch (Exception e) {
						page.handleError(e,
								"Exception while rasterizing text glyph.");
					}
				}
			}
		}
	}

	private void writeGlyphPath(final GeneralPath glyphPath,
			final RasterDocumentContext page, final int gid) {
		final PathContentItem pathContent = new PathContentItem(getGState(),
				gid, ContentType.Text);

		// Modes 0 to 2 and 4 to 6 map to fill, stroke, and fill plus stroke in that order; 3 and 7
		// paint nothing.
		switch (getTState().getTextRenderingMode()) {
		case 0:
			pathContent.setPath(glyphPath, PathPainting.FILL);
			break;
		case 1:
			pathContent.setPath(glyphPath, PathPainting.STROKE);
			break;
		case 2:
			pathContent.setPath(glyphPath, PathPainting.FILLANDSTROKE);
			break;
		case 3:
			return;
		case 4:
			pathContent.setPath(glyphPath, PathPainting.FILL);
			break;
		case 5:
			pathContent.setPath(glyphPath, PathPainting.STROKE);
			break;
		case 6:
			pathContent.setPath(glyphPath, PathPainting.FILLANDSTROKE);
			break;
		case 7:
			return;
		}
		// Marks the item as text, which changes how createShadingImage picks an axial paint.
		pathContent.isTextItem = true;
		pathContent.writeToDisplayArea(page);
	}

	/**
	 * Builds the glyph transform from the text matrix (an a or d value of
	 * 0.01 is taken as 1.0), scaled by the font size, placed at the position
	 * of the new affine and rotated by 90 degrees.
	 * 
	 * @param textMatrix
	 *            text matrix for the glyph
	 * @param newAffine
	 *            New affine to be drawn
	 * @param FONT_SCALE
	 *            font size
	 * @return transformed and scaled affine
	 */
	private AffineTransform adjustScaledTransform(
			final ASMatrix textMatrix, final ASMatrix newAffine,
			final double FONT_SCALE) {
		// Only an exact 0.01 is replaced; the comparison is plain double equality.
		double a = (textMatrix.geta() == 0.01) ? 1.0 : textMatrix.geta();
		double d = (textMatrix.getd() == 0.01) ? 1.0 : textMatrix.getd();

		final ASMatrix updateTextMatrix = new ASMatrix(a, textMatrix
				.getb(), textMatrix.getc(), d, textMatrix.getx(),
				textMatrix.gety());

		// b and c are not multiplied by the font size; e.g. a = d = 0.01 with size 10 gives a = d
		// = 10 while b and c keep their text matrix values.
		a *= FONT_SCALE;
		d *= FONT_SCALE;
		final ASMatrix tempMatrix = new ASMatrix(a, updateTextMatrix.getb(),
				updateTextMatrix.getc(), d, newAffine.getx(),
				newAffine.gety());

		final AffineTransform returnAT = new AffineTransform(
				tempMatrix.getValues());
		// The rotation is appended after the scale and translation, so glyph points are rotated
		// before the matrix is applied.
		returnAT.rotate(Math.PI / 2.0);

		return returnAT;
	}

}
