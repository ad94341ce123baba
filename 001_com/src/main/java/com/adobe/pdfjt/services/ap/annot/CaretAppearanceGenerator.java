/*
 * Builds the appearance stream for a caret annotation. drawCaret runs the base-class step and can
 * wrap the drawing in a rotation matrix. It then draws a closed two-curve caret in inverted colors
 * with the Difference blend mode, and adds either a Helvetica glyph (symbol P) or a bracket-shaped
 * stroke (symbol S) to its right. The bounds the writer gathers while drawing decide the
 * annotation's new rectangle and appearance box. findGlyphFontSize picks the glyph size by
 * bisection, and drawCenteredGlyph places that glyph centred in a box.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.impl.StandardFontUtils;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCaret;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

class CaretAppearanceGenerator extends AnnotationAppearanceGenerator
{
    protected void drawCaret(PDFAnnotationCaret caret)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        // Runs the base-class generation step first; every later drawing call goes through
        // super.writer and reads its lineWidth, color flags and bounds.
        super.generateAppearanceInternal(caret);
        ASName symbol = caret.getSymbol();
        int rotation = caret.getRotation();
        PDFRectangle rect = super.getRect(caret, caret.getFringe());
        PDFAnnotationRotationEnum rotationMode = super.writer.getRotation();
        boolean rotate = false;
        ASMatrix matrix = ASMatrix.createIdentityMatrix();
        // The caret's own angle is not checked here, so in these two modes even a rotation of 0
        // takes the rotated path.
        if(rotationMode == PDFAnnotationRotationEnum.OnlyAnnotationRotation || rotationMode == PDFAnnotationRotationEnum.WithPageRotation)
            rotate = true;
        if(rotate)
        {
            matrix = applyRotation(Math.toRadians(caret.getRotation()), rect);
            // GSave comes before the matrix so that the GRestore further down removes the
            // rotation; the two must stay paired.
            super.writer.contentWriter.write(InstructionFactory.newGSave());
            super.writer.contentWriter.write(InstructionFactory.newConcatMatrix(matrix.geta(), matrix.getb(), matrix.getc(), matrix.getd(), matrix.getx(), matrix.gety()));
        }
        double width = rect.width();
        double height = rect.height();
        // caretRect always starts at the origin, e.g. rect 20 wide and 10 high gives 0,0,20,10 at
        // rotation 0 and 0,0,10,20 at rotation 90.
        PDFRectangle caretRect;
        // Only at 90 and 270 degrees are width and height swapped; every other angle keeps the
        // order of rect.
        if(rotation % 180 != 0)
            caretRect = PDFRectangle.newInstance(caret.getPDFDocument(), 0.0D, 0.0D, height, width);
        else
            caretRect = PDFRectangle.newInstance(caret.getPDFDocument(), 0.0D, 0.0D, width, height);
        double color[] = caret.getColor();
        // Inverts each component in place, so 0.2 becomes 0.8; the inverted array serves as stroke
        // color, fill color and symbol color.
        for(int k = 0; k < color.length; k++)
        {
            color[k] = 1.0D - color[k];
        }

        super.writer.applyStyle(caret, false, color, color, caret.getOpacity(), ASName.k_Difference);
        // A tenth of the caret height, capped at 5: height 30 gives 3, height 80 gives 5.
        super.writer.lineWidth = Math.min((caretRect.top() - caretRect.bottom()) / 10.0D, 5D);
        super.writer.contentWriter.write(InstructionFactory.newLineWidth(super.writer.lineWidth));
        // From the lower-left corner the path curves up to the top middle, with control points on
        // the vertical centre line, then curves back down to the lower-right corner.
        super.writer.moveTo(caretRect.left(), caretRect.bottom());
        super.writer.curveTo((caretRect.left() + caretRect.right()) / 2D, caretRect.bottom(), (caretRect.left() + caretRect.right()) / 2D, (caretRect.top() + caretRect.bottom()) / 2D, (caretRect.right() - caretRect.left()) / 2D + caretRect.left(), caretRect.top());
        super.writer.curveTo((caretRect.left() + caretRect.right()) / 2D, (caretRect.top() + caretRect.bottom()) / 2D, (caretRect.left() + caretRect.right()) / 2D, caretRect.bottom(), caretRect.right(), caretRect.bottom());
        super.writer.contentWriter.write(InstructionFactory.newClosePath());
        // Stroke and fill are issued as two separate paintPath calls, stroke first, each gated by
        // the writer's color flag.
        super.writer.paintPath(super.writer.hasStrokeColor, false);
        super.writer.paintPath(false, super.writer.hasFillColor);
        // The symbol sits to the right of the caret; its extents swap when the annotation is turned by 90 or 270 degrees
        PDFRectangle symbolRect = PDFRectangle.newInstance(caret.getPDFDocument(), caretRect.right(), caretRect.bottom(), caretRect.right() + (rotation % 180 != 0 ? height : width), caretRect.bottom() + (rotation % 180 != 0 ? width : height));
        // Only the names P and S add a symbol, e.g. caretRect 0,0,20,10 at rotation 0 gives
        // symbolRect 20,0,40,10.
        if(symbol == ASName.k_P)
            try
            {
                // The font-engine Helvetica supplies the metrics used to size and centre the
                // glyph; the PDF font created below is the one the content stream names.
                Font font = StandardFontUtils.getBase14Font("Helvetica", true);
                super.writer.applyStyle(caret, false, null, color, null, null);
                int glyph = ((FontImpl)font).getFontData().getGlyphForChar(182);
                // Searches sizes from 0.5 to 72; a tolerance of 0 makes findGlyphFontSize use its
                // default step.
                double fontSize = findGlyphFontSize(glyph, font, symbolRect.width(), symbolRect.height(), 0.5D, 72D, 0.0D);
                PDFFontSimple pdfFont = PDFFontSimple.newInstance(caret.getPDFDocument(), ASName.k_Helvetica, ASName.k_Type1);
                super.writer.contentWriter.write(pdfFont, fontSize);
                super.writer.contentWriter.write(InstructionFactory.newBeginText());
                // Moves the text box down by 35% of the symbol height, e.g. 3.5 for a symbol 10
                // high.
                double shift = symbolRect.height() * 0.34999999999999998D;
                PDFRectangle textRect = PDFRectangle.newInstance(caret.getPDFDocument(), symbolRect.llx(), symbolRect.lly() - shift, symbolRect.urx(), symbolRect.ury() - shift);
                drawCenteredGlyph(font, fontSize, textRect, super.writer, glyph);
                super.writer.contentWriter.write(InstructionFactory.newEndText());
                // Adds the corners of both the symbol box and the lowered text box, so the bounds
                // read below cover the glyph area.
                super.writer.extendBounds(symbolRect.left(), symbolRect.top(), true);
                super.writer.extendBounds(symbolRect.right(), symbolRect.bottom(), true);
                super.writer.extendBounds(textRect.left(), textRect.top(), true);
                super.writer.extendBounds(textRect.right(), textRect.bottom(), true);
            }
            catch(FontLoadingException fontloadingexception)
            {
                // Each font-engine failure is rethrown as PDFFontException, the font exception
                // this method declares.
                throw new PDFFontException(fontloadingexception);
            }
            catch(InvalidFontException invalidfontexception)
            {
                throw new PDFFontException(invalidfontexception);
            }
            catch(UnsupportedFontException unsupportedfontexception)
            {
                throw new PDFFontException(unsupportedfontexception);
            }
        else
        if(symbol == ASName.k_S)
        {
            double left = symbolRect.left();
            double right = symbolRect.right();
            double top = symbolRect.top();
            double bottom = symbolRect.bottom();
            // A ninth of the caret height, capped at 5.
            super.writer.lineWidth = Math.min((caretRect.top() - caretRect.bottom()) / 9D, 5D);
            super.writer.contentWriter.write(InstructionFactory.newLineWidth(super.writer.lineWidth));
            double offset = 0.0D;
            // The open path goes from 30% across and 20% up, down to the bottom, along the bottom
            // and up the right edge, e.g. (26,2),(26,0),(40,0),(40,2) for symbolRect 20,0,40,10.
            super.writer.moveTo(left * 0.69999999999999996D + right * 0.29999999999999999D, bottom * 0.80000000000000004D + top * 0.20000000000000001D + offset);
            super.writer.lineTo(left * 0.69999999999999996D + right * 0.29999999999999999D, bottom + offset);
            super.writer.lineTo(right, bottom + offset);
            super.writer.lineTo(right, bottom * 0.80000000000000004D + top * 0.20000000000000001D + offset);
            super.writer.paintPath(false, super.writer.hasFillColor);
        }
        PDFRectangle bounds = super.writer.getBounds(caret.getPDFDocument());
        // Measures how far the drawn bounds reach past each caretRect edge, turned by the
        // annotation angle, e.g. bounds 0,0,40,10 against caretRect 0,0,20,10 gives 0,0,20,0 and
        // widens rect's right edge by 20.
        PDFRectangle delta = PDFRectangle.newInstance(caret.getPDFDocument(), bounds.left() - caretRect.left(), bounds.bottom() - caretRect.bottom(), bounds.right() - caretRect.right(), bounds.top() - caretRect.top()).rotate(rotation);
        PDFRectangle adjustedRect = PDFRectangle.newInstance(caret.getPDFDocument(), rect.left() + delta.left(), rect.bottom() + delta.bottom(), rect.right() + delta.right(), rect.top() + delta.top());
        if(rotate)
        {
            super.writer.contentWriter.write(InstructionFactory.newGRestore());
            if(rotationMode == PDFAnnotationRotationEnum.WithPageRotation)
                caret.setRotation(caret.getRotation() - caret.getPage().getRotation().getValue());
            // On the rotated path the rectangle becomes the page crop box, and the appearance is
            // built against it.
            super.setRect(caret, caret.getPage().getCropBox(), null);
            createAndSetAppearance(caret, bounds, caret.getPage().getCropBox());
        } else
        {
            // On the unrotated path rect is paired with the rectangle grown by the symbol's
            // overhang.
            super.setRect(caret, rect, adjustedRect);
            createAndSetAppearance(caret, bounds);
        }
    }

    private void drawCenteredGlyph(Font font, double fontSize, PDFRectangle area, AnnotAPWriter writer, int glyph)
        throws InvalidFontException, UnsupportedFontException, FontLoadingException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // Font bbox and advance are in 1000-unit glyph space, so each is divided by 1000 and
        // multiplied by fontSize.
        Rect bbox = ((FontImpl)font).getFontData().getFontBBox();
        double width = area.width();
        double lineHeight = (bbox.ymax - bbox.ymin) / 1000D * fontSize;
        double descent = (font.getLineMetrics().descender / 1000D) * fontSize;
        // Falls back to the bbox bottom when the line metrics give no descender.
        if(descent == 0.0D)
            descent = (bbox.ymin / 1000D) * fontSize;
        double top = area.top();
        // Raises the top when the box is shorter than a line, e.g. box height 10, lineHeight 12
        // and descent -2.4 give top += 4.4.
        if(area.top() - area.bottom() < lineHeight)
            top += (lineHeight - (area.top() - area.bottom())) - descent;
        writer.contentWriter.write(InstructionFactory.newTextPosition(area.left(), top - lineHeight));
        writer.contentWriter.write(InstructionFactory.newTextLeading(lineHeight));
        // Centres by the glyph advance, e.g. width 20, advance 500 at size 12 gives (20 - 6) / 2 =
        // 7.
        double offsetX = (width - (font.getPDFFontDescription().getAdvance(glyph) / 1000D) * fontSize) / 2D;
        // A second Td moves relative to the start of the current line, so this shift adds to the
        // first position.
        writer.contentWriter.write(InstructionFactory.newTextPosition(offsetX, 0.0D));
        writer.contentWriter.write(InstructionFactory.newShowText(new ASHexString(new byte[] {
            -74
        })));
    }

    // Binary search for the largest font size at which the glyph fits into the given box
    private double findGlyphFontSize(int glyph, Font font, double maxWidth, double maxHeight, double minSize, double maxSize, double tolerance)
        throws InvalidFontException, UnsupportedFontException, FontLoadingException
    {
        // A tolerance of 0 is replaced by 0.0625, which is both the stopping width and the fit
        // margin.
        if(tolerance == 0.0D)
            tolerance = 0.0625D;
        int iterations = 32;
        double low = minSize;
        double high = maxSize + tolerance;
        Rect bbox = ((FontImpl)font).getFontData().getFontBBox();
        double advance = font.getPDFFontDescription().getAdvance(glyph) / 1000D;
        // Returns maxSize at once when the glyph fits at full size; no search runs then.
        if((bbox.ymax - bbox.ymin) / 1000D * maxSize <= maxHeight && advance * maxSize <= maxWidth)
            return maxSize;
        // Returns -1 when the glyph is too wide even at minSize; height is not checked here.
        if(advance * minSize > maxWidth)
            return -1D;
        if(maxSize == 10.5D)
            high += 0.5D;
        double size;
        do
        {
            boolean tooLarge = false;
            size = (low + high) / 2D;
            double glyphHeight = (bbox.ymax - bbox.ymin) / 1000D * size;
            double glyphWidth = advance * size;
            if(glyphHeight < 0.0D || glyphHeight > maxHeight || glyphWidth < 0.0D || glyphWidth > maxWidth)
                tooLarge = true;
            if(tooLarge)
                high = size;
            else
                low = size;
            // Ends after 33 passes, or once the range is narrower than the tolerance, taking low,
            // the largest size that fitted.
            if(iterations-- <= 0 || high - low < tolerance)
            {
                size = low;
                break;
            }
            // Also ends when a fitting size is within the tolerance of either limit, e.g.
            // maxHeight 10 with a 1000-unit bbox stops once size exceeds 9.9375.
            if(!tooLarge && (glyphHeight + tolerance > maxHeight || glyphWidth + tolerance > maxWidth))
                break;
        } while(true);
        // Clamps the result to minSize..maxSize.
        if(size < minSize)
            size = minSize;
        else
        if(size > maxSize)
            size = maxSize;
        return size;
    }

    @Override
    protected void generateAppearanceInternal(PDFAnnotation pdfannotation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        // Any annotation that is not a caret fails this cast with ClassCastException.
        drawCaret((PDFAnnotationCaret)pdfannotation);
    }
}
