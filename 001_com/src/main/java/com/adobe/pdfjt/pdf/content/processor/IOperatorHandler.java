/*
 * A callback interface with one method per content stream operator. Each method receives that
 * operator's operands already turned into Java types, such as doubles, float arrays, enums, names,
 * strings and dictionaries, plus the Instruction for that operator. Method names follow the
 * operator spelling. Operators whose characters are not legal in identifiers use spelled forms,
 * such as fStar for f*, SingleQuote for ' and DoubleQuote for ". Overloads of SCN, scn, DP and BDC
 * separate the different operand shapes an operator allows.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;

public interface IOperatorHandler
{
     /**
      * Handles w, whose single operand is the new line width.
      */
     void w(final double lineWidth, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles J; the numeric cap style arrives already mapped to a PDFLineCap.
     */
    void J(final PDFLineCap lineCap, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles j; as with J, the join style arrives as a PDFLineJoin rather than a number.
     */
    void j(final PDFLineJoin lineJoin, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles M, the limit beyond which mitered joins are drawn beveled.
     */
    void M(final double miterLimit, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles d; the dash array and its phase arrive together in one PDFDashPattern.
     */
    void d(final PDFDashPattern dashPattern, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void ri(final PDFRenderingIntent renderingIntent, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void i(final double flatness, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles gs. Only the resource name is passed, not the dictionary, so applying it needs a
     * lookup in the current resources, for example before calling GState.loadExtGState.
     */
    void gs(final ASName dictionaryName, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles q, which saves the graphics state. It must be balanced by a later Q; GState's copy
     * constructor and GStateStack.push give one way to save it.
     */
    void q(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles Q, which restores the state saved by the most recent unmatched q.
     */
    void Q(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles cm; the operands a to f form a matrix that is concatenated with the current
     * transformation matrix.
     */
    void cm(final double a, final double b, final double c,
            final double d, final double e, final double f,
            final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles m, which starts a new subpath at (x, y). Path construction methods may also throw
     * PDFInvalidParameterException.
     */
    void m(final double x, final double y, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;

    /**
     * Handles l, which appends a straight segment from the current point to (x, y).
     */
    void l(final double x, final double y, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;

    /**
     * Handles c, which appends a cubic curve with control points (x1, y1) and (x2, y2) ending at
     * (x3, y3).
     */
    void c(final double x1, final double y1, final double x2, final double y2,
            final double x3, final double y3, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;

    /**
     * Handles v, a curve whose first control point is the current point, so only the second
     * control point and the end point are passed.
     */
    void v(final double x2, final double y2, final double x3, final double y3,
            final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;

    /**
     * Handles y, a curve whose second control point coincides with the end point (x3, y3).
     */
    void y(final double x1, final double y1, final double x3, final double y3,
            final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;

    /**
     * Handles h, which closes the subpath with a straight segment back to its start.
     */
    void h(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles re, which appends a closed rectangle from corner (x, y); a negative width or height
     * extends it the other way.
     */
    void re(final double x, final double y, final double width, final double height,
            final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void S(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles s, equivalent to h followed by S.
     */
    void s(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles f, which fills using the nonzero winding rule.
     */
    void f(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;

    /**
     * Handles F, an older spelling with the same effect as f.
     */
    void F(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;

    /**
     * Handles f*, which fills using the even-odd rule.
     */
    void fStar(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void B(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles B*, which fills with the even-odd rule and then strokes.
     */
    void BStar(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void b(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles b*, which closes, fills with the even-odd rule and strokes.
     */
    void bStar(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles n, which ends the path without painting. It is the usual way a W or W* clip takes
     * effect.
     */
    void n(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;

    /**
     * Handles W, which marks the path for intersection with the clip under the nonzero rule. The
     * clip changes only after the next painting operator or n, for example through
     * GState.addPathToClip.
     */
    void W(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void WStar(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles BT, which begins a text object and resets the text matrix and the text line matrix
     * to identity.
     */
    void BT(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void ET(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void Tc(final double charSpacing, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles Tw; word spacing applies to each single-byte character code 32.
     */
    void Tw(final double wordSpacing, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles Tz, a percentage where 100 means normal width.
     */
    void Tz(final double horizontalScaling, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles TL, the leading that T*, ' and " use to move down a line.
     */
    void TL(final double leading, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles Tf; the font arrives as a resource name that still has to be resolved, together with
     * its size.
     */
    void Tf(final ASName fontName, final double fontSize, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles Tr, an integer from 0 to 7 that selects fill, stroke, clip or invisible
     * combinations.
     */
    void Tr(final int renderingMode, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void Ts(final double rise, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles Td, which moves to the next line offset by (tx, ty) from the start of the current
     * line.
     */
    void Td(final double tx, final double ty, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles TD, which acts like Td and also sets the leading to -ty.
     */
    void TD(final double tx, final double ty, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles Tm, which replaces the text matrix and the text line matrix with [a b c d e f]
     * instead of concatenating.
     */
    void Tm(final double a, final double b,
                   final double c, final double d,
                   final double e, final double f,
                   final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles T*, which acts like Td with 0 and minus the current leading.
     */
    void TStar(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void Tj(final ASString stringValue, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles ', which moves to the next line and then shows the string.
     */
    void SingleQuote(final ASString stringValue, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles ", which sets word spacing and then character spacing, in the operand order, before
     * acting like '.
     */
    void DoubleQuote(final double wordSpacing, final double charSpacing,
            final ASString stringValue, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles TJ; the array mixes strings with numbers that shift the position between them in
     * thousandths of a text space unit.
     */
    void TJ(final ASArray stringArrayValue, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles d0 in a Type 3 glyph, giving the glyph width.
     */
    void d0(final double wx, final double wy, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles d1, which gives the glyph width plus its bounding box from (llx, lly) to (urx, ury).
     */
    void d1(final double wx, final double wy, final double llx, final double lly,
            final double urx, final double ury, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles CS for the stroking colour space; cs does the same for nonstroking.
     */
    void CS(final ASName colorSpaceName, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void cs(final ASName colorSpaceName, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles SC, whose components apply in the current stroking colour space; the lowercase forms
     * set the nonstroking colour.
     */
    void SC(final float[] colorComponents, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void SCN(final float[] colorComponents, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * This overload carries a pattern name as its last operand, for Pattern colour spaces.
     */
    void SCN(final float[] colorComponents, final ASName dictionaryName,
             final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void sc(final float[] colorComponents, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void scn(final float[] colorComponents, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void scn(final float[] colorComponents, final ASName dictionaryName,
              final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles G, which sets the stroking gray and selects DeviceGray; RG and K do likewise for
     * DeviceRGB and DeviceCMYK, and the lowercase forms act on nonstroking colour.
     */
    void G(final float gray, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void g(final float gray, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void RG(final float red, final float green, final float blue,
             final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void rg(final float red, final float green, final float blue,
             final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void K(final float cyan, final float magenta, final float yellow, final float black,
            final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void k(final float cyan, final float magenta, final float yellow, final float black,
            final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles sh, which paints the named shading over the current clip.
     */
    void sh(final ASName shadingName, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void BI(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles ID, which receives the inline image dictionary parsed after BI and a stream over the
     * image data that precedes EI.
     */
    void ID(final ASDictionary imageDictionary, final InputByteStream dataStream,
    		 final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException;
    
    void EI(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles Do, which paints the named XObject resource.
     */
    void Do(final ASName xObjectName, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void MP(final ASName tagName, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * DP and BDC each have two overloads, for a named property list resource or an inline
     * dictionary.
     */
    void DP(final ASName tagName, final ASName propertyDictionaryName,
            final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void DP(final ASName tagName, final ASDictionary propertyDictionary,
            final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void BMC(final ASName tagName, final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void BDC(final ASName tagName, final ASName propertyDictionaryNameValue,
    		 final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void BDC(final ASName tagName, final ASDictionary propertyDictionaryValue,
    		 final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles EMC, which closes the most recent BMC or BDC; these must nest.
     */
    void EMC(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    /**
     * Handles BX, which opens a compatibility section where unknown operators are ignored until
     * EX.
     */
    void BX(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;

    void EX(final Instruction instruction)
        throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException;    
}
