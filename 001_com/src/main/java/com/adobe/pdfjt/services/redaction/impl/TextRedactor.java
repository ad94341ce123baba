/*
 * Rewrites show-text and show-text-array instructions so that glyphs in the redaction area are
 * left out of the output while the remaining glyphs keep their positions. For each instruction it
 * builds a RedactionTextRun and maps the run's text-space rectangle to device space. It then drops
 * the whole run, writes it unchanged, or splits it glyph by glyph in redactCharCodes. Kept glyph
 * bytes are regrouped into new hex-string show-text instructions, separated by text matrices that
 * jump over removed glyphs. Text matrices go to writer.updateTextState and all other instructions
 * to writer.write. The public entry points return the text matrix at the end of the run, to be
 * used as the next text matrix.
 */
package com.adobe.pdfjt.services.redaction.impl;

import static com.adobe.pdfjt.core.types.ASName.k_TL;
import static com.adobe.pdfjt.core.types.ASName.k_Tm;
import static com.adobe.pdfjt.pdf.content.InstructionFactory.newShowText;
import static com.adobe.pdfjt.pdf.content.InstructionFactory.newTextMatrix;
import static com.adobe.pdfjt.services.fontresources.FontResources.isSubSetFont;
import static com.adobe.pdfjt.services.redaction.impl.RedactionUtils.pathIntersectsArea;

import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.content.processor.TextRun;
import com.adobe.pdfjt.pdf.content.processor.TextState;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;
import com.adobe.pdfjt.services.fontresources.PDFFontListener;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TextRedactor
{
    /**
     * Redaction region in device space; run and glyph rectangles are mapped to device space before
     * they are tested against it.
     */
    private Area redactArea;
    private ResourcesState resourcesState;
    private RedactionContentWriter writer;
    /**
     * Gets setChanged(true) whenever a text instruction is written back, rebuilt from kept bytes,
     * or dropped in the detailed path.
     */
    private RedactionAdditionalInfo info;

    TextRedactor(Area redactArea, ResourcesState resourcesState, RedactionContentWriter writer, RedactionAdditionalInfo info)
    {
        this.redactArea = redactArea;
        this.resourcesState = resourcesState;
        this.writer = writer;
        this.info = info;
    }

    /**
     * Works like a text line move: the offset (x, y) is placed ahead of textMatrix, and the result
     * goes to the writer as a text-matrix update, not as a written instruction. The result is also
     * returned as the new text matrix. Example: x 0 and y -12 on an identity matrix give a
     * translation of (0, -12).
     */
    ASMatrix moveTextLine(ASMatrix ctm, ASMatrix textMatrix, double x, double y)
        throws PDFIOException
    {
        ASMatrix matrix = new ASMatrix(1, 0, 0, 1, x, y).concat(textMatrix);
        writer.updateTextState(newTextMatrix(matrix.geta(),
            matrix.getb(),
            matrix.getc(),
            matrix.getd(),
            matrix.getx(),
            matrix.gety()));
        return matrix;
    }

    ASMatrix moveToNextLine(ASMatrix ctm, ASMatrix textMatrix)
        throws PDFInvalidContentException, PDFIOException
    {
        // The leading comes from the last TL the writer recorded; if there is none it is 0, and
        // the move leaves the position unchanged.
        Instruction i = writer.textRedactionState.lastInstructions.get(k_TL);
        double tl = 0;
        if (i != null)
        {
            tl = i.getOperands().peekNumber().doubleValue();
        }
        return moveTextLine(ctm, textMatrix, 0, -tl);
    }

    /**
     * Handles a single-string show-text. A run that is wholly covered is dropped, and only the
     * text matrix moves past it. A run with no overlap is written as is. The rest goes glyph by
     * glyph through redactCharCodes, and afterwards a text matrix to the run's end is written.
     */
    ASMatrix redactShowText(ASMatrix ctm, ASMatrix textMatrix, ResourcesState fontResourcesState, Instruction instruction)
        throws PDFInvalidContentException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException
    {
        ASMatrix retMatrix = textMatrix;
        ASObject currentOperand = instruction.getOperands().peekString();
        ASString aSString = (ASString) currentOperand;
        // An empty string has no glyphs and no advance, so nothing is written and the matrix stays
        // the same.
        if (aSString.getBytes().length == 0)
        {
            return retMatrix;
        }
        RedactionTextRun textRun = createTextRun(ctm, fontResourcesState, retMatrix, currentOperand);
        PDFFont font = textRun.getTextState().getFont();
        boolean isSubset = isSubSetFont(font);
        ASMatrix m = textRun.getTextSpaceToDeviceSpaceCTM();
        ASRectangle a = textRun.getRectangleForTextRun(true, false);
        a = a.normalized();
        GeneralPath aPath = toDevicePath(m, a);
        Area aArea = new Area(aPath);
        // The run is dropped outright only when its area is non-empty, its device bounds lie
        // wholly inside redactArea, and the font is not a subset; in every other case it is
        // checked further, so a subset font always reaches the detailed test.
        if (aArea.isEmpty() || (!redactArea.contains(aPath.getBounds2D())) || isSubset)
        {
            if (pathIntersectsArea(aPath, redactArea, aArea))
            {
                // redact
                List charCodeText = textRun.getCharCodesFromFont(aSString.getBytes(), false);
                // The matrix that redactCharCodes returns is not used here; the final text matrix
                // comes from the run's total shift. A single string starts at char index 0 with an
                // empty instruction list.
                redactCharCodes(ctm, new ArrayList<Instruction>(), textMatrix, retMatrix, textRun, m, 0, charCodeText, writer, isSubset, font);
            }
            else
            {
                // With no overlap the original instruction is kept unchanged, and a subset font
                // still has the string's codes added through updateFontSubset.
                writer.write(instruction);
                info.setChanged(true);
                if (isSubset)
                {
                    RedactionUtils.updateFontSubset(font, aSString);
                }
                // No text matrix is written because the kept instruction advances the text
                // position itself; only the returned matrix moves.
                return writeTextMatrix(null, textMatrix, textRun);
            }
        }
        // outside write ASMatrix
        return writeTextMatrix(writer, textMatrix, textRun);
    }

    /**
     * Turns a text-space rectangle into a device-space outline through m. AffineTransform takes
     * its array as m00, m10, m01, m11, m02, m12, which matches PDF's a, b, c, d, e, f, so rotated
     * or skewed text gives a rotated quadrilateral rather than an upright box.
     */
    private GeneralPath toDevicePath(ASMatrix m, ASRectangle a)
    {
        GeneralPath aPath = new GeneralPath(
            new Rectangle2D.Double(a.left(), a.bottom(), a.width(), a.height()));
        AffineTransform af = new AffineTransform(m.getValues());
        aPath.transform(af);
        return aPath;
    }

    /**
     * Handles a show-text array of strings and numeric adjustments. It makes the same three-way
     * choice as redactShowText, but in the detailed case it walks the array element by element, so
     * adjustments and strings keep their relative positions.
     */
    ASMatrix redactShowTextArray(ASMatrix ctm, ASMatrix textMatrix, ResourcesState fontResourcesState, Instruction instruction)
        throws PDFInvalidContentException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException
    {
        ASObject currentOperand = instruction.getOperands().peekArray();
        ASArray ASArray = (ASArray) currentOperand;
        ASMatrix retMatrix = textMatrix;
        RedactionTextRun textRun = createTextRun(ctm, fontResourcesState, retMatrix, currentOperand);
        boolean hasString = false;
        for (Object n : ASArray)
        {
            if (n instanceof ASString)
            {
                hasString = true;
                break;
            }
        }
        // An array made only of numbers draws nothing; it is written as is, and the returned
        // matrix carries only its total shift.
        if (!hasString)
        {
            writer.write(instruction);
            return writeTextMatrix(null, textMatrix, textRun);
        }
        // Running char-code index across all strings in the array, because the run's character
        // rectangles and spacing ends are indexed over the whole array.
        int charCode = 0;
        ASMatrix m = textRun.getTextSpaceToDeviceSpaceCTM();
        PDFFont font = textRun.getTextState().getFont();
        boolean isSubset = isSubSetFont(font);
        ASRectangle a = textRun.getRectangleForTextRun(false, false);
        a = a.normalized();
        GeneralPath aPath = toDevicePath(m, a);
        Area aArea = new Area(aPath);
        if (aArea.isEmpty() || (!redactArea.contains(aPath.getBounds2D())) || isSubset)
        {
            if (pathIntersectsArea(aPath, redactArea, aArea))
            {
                List instructions = new ArrayList<Instruction>();
                ASMatrix currentMatrix = retMatrix;
                // redact
                double fontSize = textRun.getTextState().getFontSize();
                // Adjustments are thousandths of a text-space unit scaled by font size, and in
                // horizontal mode also by horizontal scaling given as a percent; font size 10 with
                // scaling 50 gives an effective size of 5.
                if (textRun.isHorizontalWritingMode())
                {
                    fontSize = fontSize * (textRun.getTextState().getHorizScaling() / 100d);
                }

                for (int i = 0; i < ASArray.size(); i++)
                {
                    Object n = ASArray.get(i);
                    if (!(n instanceof ASString))
                    {
                        // A positive adjustment moves the position back along the writing
                        // direction; advance 200 with effective size 10 shifts it by -2.
                        double advance = ((ASNumber) n).doubleValue();
                        if (textRun.isHorizontalWritingMode())
                        {
                            currentMatrix = currentMatrix.preMultiply(-advance / 1000 * fontSize, 0);
                        }
                        else
                        {
                            currentMatrix = currentMatrix.preMultiply(0,-advance / 1000 * fontSize);
                        }
                        // Each adjustment is queued as a text matrix; the next redactCharCodes
                        // call sends it to the writer together with that string's output.
                        instructions.add(newTextMatrix( currentMatrix.geta(),
                                                        currentMatrix.getb(),
                                                        currentMatrix.getc(),
                                                        currentMatrix.getd(),
                                                        currentMatrix.getx(),
                                                        currentMatrix.gety())
                        );
                    }
                    else
                    {
                        // get the charcodes
                        List charCodes = textRun.getCharCodesFromFont(((ASString) n).getBytes(), false);
                        // The returned matrix marks the end of this string, so a following
                        // adjustment builds on it; charCode then moves past this string's codes.
                        currentMatrix = redactCharCodes(ctm, instructions, textMatrix, currentMatrix, textRun, m, charCode, charCodes, writer, isSubset, font);
                        charCode = charCode + charCodes.size();
                    }
                }
            }
            else
            {
                writer.write(instruction);
                info.setChanged(true);
                // manage font subsetting if it occurs
                if (isSubset)
                {
                    // The kept instruction still uses every string's codes, so each string is
                    // passed to updateFontSubset.
                    @SuppressWarnings("unchecked")
                    Iterator<ASObject> it = ASArray.iterator();
                    while (it.hasNext())
                    {
                        ASObject obj = it.next();
                        if (obj instanceof ASString)
                        {
                            RedactionUtils.updateFontSubset(font, (ASString) obj);
                        }
                    }
                }
                return writeTextMatrix(null, textMatrix, textRun);
            }
        }
        // Reached after a run was dropped or split; writing the end matrix makes the text that
        // follows start where it started in the original.
        return writeTextMatrix(writer, textMatrix, textRun);
    }

    /**
     * Splits one string's char codes into kept and redacted glyphs. Kept bytes pile up in bytes.
     * At each redacted glyph they are flushed into a new show-text instruction, and a text matrix
     * to the end of that glyph is queued, so the next kept glyph starts where it did before.
     * Positions come from textMatrix plus the run's spacing end at each index, not from summing
     * widths. Example: for codes A, B, C with only B redacted, the output is show A, a matrix to
     * the end of B, then show C.
     */
    private ASMatrix redactCharCodes(
        ASMatrix ctm,
        List<Instruction> instructions,
        ASMatrix textMatrix,
        ASMatrix startingMatrix,
        TextRun textRun,
        ASMatrix m,
        int charCodeStartIndex,
        List<ArrayList> charCodes,
        RedactionContentWriter writer,
        boolean isSubset,
        PDFFont font)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException
    {
        ASMatrix currentMatrix = startingMatrix;
        List<Byte> bytes = new ArrayList<Byte>();
        for (int i = 0; i < charCodes.size(); i++)
        {
            // charCodeStartIndex counts within the whole run, which is why arrays pass their
            // running offset.
            ASRectangle charRect = textRun.getRectangleForCharCodeIndex(charCodeStartIndex);
            charRect = charRect.normalized();
            GeneralPath charPath = toDevicePath(m, charRect);
            // The first element of each char-code entry holds that code's bytes.
            byte[] byteArray = ((byte[]) charCodes.get(i).get(0));

            if (isGlyphRedacted(charPath, textRun.getTextState(), currentMatrix, ctm, ((byte[]) charCodes.get(i).get(0)), textRun.isHorizontalWritingMode()))
            {
                // flush the bytes in list to indstructions
                flushBytes(instructions, bytes);
                // update currentMatrix
                if (textRun.isHorizontalWritingMode())
                {
                    // The spacing end at this index is the offset from the run's start to the end
                    // of this glyph, so the matrix lands just after it.
                    currentMatrix = textMatrix.preMultiply(textRun.getSpacingEnds().get(charCodeStartIndex), 0);
                } 
                else
                {
                    // vertical text, only do y translate at end of glyph box
                    currentMatrix = textMatrix.preMultiply(0, textRun.getSpacingEnds().get(charCodeStartIndex));
                }
                instructions.add(newTextMatrix( currentMatrix.geta(),
                                                currentMatrix.getb(),
                                                currentMatrix.getc(),
                                                currentMatrix.getd(),
                                                currentMatrix.getx(),
                                                currentMatrix.gety()));
            }
            else
            {
                if (isSubset)
                {
                    // A kept code in a subset font is recorded in the document's font listener
                    // cache with its numeric code and byte length.
                    PDFFontListener.getFontListener(font.getPDFDocument())
                        .addToFontCache(font, (int) PDFCMapUtils.getCharCode(byteArray), byteArray.length);

                }
                byteArray = ((byte[]) charCodes.get(i).get(0));
                for (int j = 0; j < byteArray.length; j++)
                {
                    bytes.add(byteArray[j]);
                }

                // update currentMatrix
                if (textRun.isHorizontalWritingMode())
                {
                    // only do a translate for horiz spacing
                    currentMatrix = textMatrix.preMultiply(textRun.getSpacingEnds().get(charCodeStartIndex), 0);
                }
                else
                {
                    // Note, not reusing ASMatrix, rather it is adding at end of glyph rect
                    currentMatrix = textMatrix.preMultiply(0, textRun.getSpacingEnds().get(charCodeStartIndex));
                }
            }
            // increment the char index.
            charCodeStartIndex++;
        }
        // Bytes after the last redacted glyph become the final show-text instruction.
        flushBytes(instructions, bytes);
        for (int i = 0; i < instructions.size(); i++)
        {
            // Text matrices, including adjustments queued by redactShowTextArray, go through
            // updateTextState; show-text instructions go through write.
            if (instructions.get(i).getOperator() == k_Tm)
            {
                writer.updateTextState(instructions.get(i));
            }
            else
            {
                writer.write(instructions.get(i));
            }
        }
        // Cleared so the array caller can reuse the same list for its next string.
        instructions.clear();
        return currentMatrix;
    }

    /**
     * Packs the pending bytes into one show-text instruction with a hex-string operand; an empty
     * list adds nothing, so consecutive redacted glyphs produce no empty show-text.
     */
    private void flushBytes(List<Instruction> instructions, List<Byte> bytes)
    {
        if (!bytes.isEmpty())
        {
            byte[] finalbyteArray = new byte[bytes.size()];
            for (int i = 0; i < finalbyteArray.length; i++)
            {
                finalbyteArray[i] = bytes.get(i).byteValue();
            }
            bytes.clear();
            instructions.add(newShowText(new ASHexString(finalbyteArray)));
            info.setChanged(true);
        }
    }

    /**
     * Builds a graphics state holding the CTM and a text state from the writer; the font resources
     * may be null, and the page resources are always passed. Anything other than a string or an
     * array raises IllegalArgumentException.
     */
    private RedactionTextRun createTextRun(ASMatrix ctm, ResourcesState fontResourcesState, ASMatrix textMatrix, ASObject textObject)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        GState gState = new GState();
        gState.setCTM(ctm);
        gState.setTextState(writer.buildTextState((fontResourcesState == null) ? null : fontResourcesState.getResources(), this.resourcesState.getResources()));
        if (textObject instanceof ASString)
        {
            return new RedactionTextRun((ASString) textObject, textMatrix, gState, this.resourcesState.getResources().getPDFDocument());
        }
        else if (textObject instanceof ASArray)
        {
            return new RedactionTextRun(((ASArray) textObject), textMatrix, gState, this.resourcesState.getResources().getPDFDocument());
        }
        else
        {
            throw new IllegalArgumentException("ASArray or ASString expected, instead found : " + textObject);
        }
    }

    /**
     * The run's end is textMatrix shifted by the run's total x and y advance, spacing included.
     * With a null writer the end is only computed, for when the original instruction is kept and
     * moves the text position itself. Otherwise the end matrix is also sent to the writer as a
     * text-matrix update.
     */
    private ASMatrix writeTextMatrix(RedactionContentWriter redactionContentWriter, ASMatrix textMatrix, TextRun textRun)
    throws PDFIOException
    {
        // account for the advance ( and spacing) at end of the text run
        ASMatrix m = textMatrix.preMultiply(textRun.getTotalXShift(), textRun.getTotalYShift());
        // update tm in the writer
        if (redactionContentWriter != null)
        {
            redactionContentWriter.updateTextState(newTextMatrix(   m.geta(),
                                                                    m.getb(),
                                                                    m.getc(),
                                                                    m.getd(),
                                                                    m.getx(),
                                                                    m.gety()));
        }
        return m;
    }

    /**
     * Decides whether one glyph is removed: yes if its bounds lie wholly inside the area, and no
     * if its rectangle does not intersect the area. For a partial overlap in horizontal mode, the
     * real glyph outline is built with GlyphPathBuilder and tested, so a glyph whose box overlaps
     * but whose outline does not is kept. Missing font data, a gid of 0 or less, or an empty
     * outline count as redacted.
     */
    private boolean isGlyphRedacted(GeneralPath g, TextState textState, ASMatrix tM, ASMatrix ctm, byte[] string, boolean isHorizontalWritingMode)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {
        // glyph rect lies entirely inside the redact area
        if (redactArea.contains(g.getBounds2D()))
        {
            return true;
        }
        Area a = new Area(g);
        // if rect intersects redactArea, then go deeper
        // get unscaled glyph and enclose in rect and test for intersection.
        if (RedactionUtils.pathIntersectsArea(g, redactArea, a))
        {
            // only text codes needed for horiz mode
            if (isHorizontalWritingMode)
            {
                // get the path outline
                PDFFont font = textState.getFont();
                FontData fontData = null;
                try
                {
                    if (font.getAFEFont() != null)
                    {
                        fontData = font.getAFEFontData();
                    }

                    if (fontData == null)
                    {
                        // can't locate font, default to true
                        return true;
                    }
                    else
                    {
                        // Font size scaling, then the text matrix, then the CTM carry glyph
                        // coordinates into device space, the same space as redactArea.
                        ASMatrix s = new ASMatrix(textState.getFontSize(), 0, 0, textState.getFontSize(), 0, 0);
                        ASMatrix fontMatrix = s.concat(tM).concat(ctm);
                        int gid = textState.getFont().charCode2gid((int) PDFCMapUtils.getCharCode(string));
                        if (gid <= 0)
                        {
                            // can't locate font, default to true
                            return true;
                        }
                        else
                        {
                            GlyphPathBuilder glyphPathBuilder = new GlyphPathBuilder(fontMatrix);
                            fontData.getGlyphOutline(gid, glyphPathBuilder);
                            GeneralPath glyphPath = glyphPathBuilder.getPath();
                            if (glyphPath.getPathIterator(null).isDone())
                            {
                                // can't locate font, default to true
                                return true;
                            }
                            Area glyphArea = new Area(glyphPath);

                            // Check to see if text is in redact area
                            if (pathIntersectsArea(glyphPath, redactArea, glyphArea))
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                    }
                }
                catch (FontLoadingException fLE)
                {
                    // Font engine failures are wrapped in PDFFontException, the font exception
                    // this method declares.
                    throw new PDFFontException(fLE);
                }
                catch (InvalidFontException iFE)
                {
                    throw new PDFFontException(iFE);
                }
                catch (UnsupportedFontException uFE)
                {
                    throw new PDFFontException(uFE);
                }
            }
            // Not sure how use a glyph other than horizontal mode, so safe efault for vertical mode
            else
            {
                return true;
            }
        } // end path truly intersect
        else
        {
            return false;
        }
    }
}
