/*
 * Supplies empty bodies for the content-operator callbacks, so a subclass overrides only the
 * operators it needs and gets do-nothing behavior for the rest. Each callback shown takes its
 * decoded operands plus the Instruction and returns without reading either. None of them keeps a
 * field or throws any of its declared exceptions. The class is abstract even though every method
 * shown has a body, so it is used through a subclass, which may be anonymous. The one non-void
 * method, continueProcesing, always answers true, so any condition for stopping has to come from
 * an override.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.processor.IConditionalOperatorHandler;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;

/**
 * Noop implementation of {@link IConditionalOperatorHandler}.
 */

public abstract class NoopOperatorHandler implements IConditionalOperatorHandler
{
    /**
     * @return Always returns <code>true</code>.
     */
    public boolean continueProcesing()
    {
        // Returns true unconditionally because the class holds no state to decide otherwise; a
        // subclass that overrides only operator callbacks still answers true here.
        return true;
    }

    /**
     * The operand is dropped. The throws clause stays so an override can throw these checked
     * exceptions, since an overriding method may not declare checked exceptions beyond those of
     * the method it overrides.
     */
    public void w(double inLineWidth, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void J(PDFLineCap inLineCap, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void j(PDFLineJoin inLineJoin, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void M(double inMiterLimit, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void d(PDFDashPattern inDashPattern, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void ri(PDFRenderingIntent inRenderingIntent, Instruction inInst) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
    }

    public void i(double inFlatness, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void gs(ASName inDictName, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    /**
     * Empty like Q below, so no save and restore nesting is tracked here; a subclass that
     * overrides only one of q and Q gets no matching action for the other.
     */
    public void q(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void Q(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * The six operands arrive as separate doubles in their content-stream order and are ignored;
     * an override that builds a matrix from them has to keep that order.
     */
    public void cm(double in1, double in2, double in3, double in4, double in5, double in6, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * This callback, like l, c, v, y, f, F, n and ID, also declares PDFInvalidParameterException,
     * so overrides of these may throw it while overrides of callbacks without it in their throws
     * clause may not.
     */
    public void m(double inX, double inY, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
    }

    public void l(double inX, double inY, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
    }

    public void c(double in1, double in2, double in3, double in4, double in5, double in6, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    }

    public void v(double in1, double in2, double in3, double in4, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    }

    public void y(double in1, double in2, double in3, double in4, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    }

    public void h(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void re(double inX, double inY, double inWidth, double inHeight, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void S(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void s(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void f(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
    }

    public void F(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
    }

    /**
     * Operators containing a star cannot be Java identifiers, so the star is spelled out in the
     * name; fStar, like the other callbacks, does nothing.
     */
    public void fStar(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void B(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void BStar(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void b(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void bStar(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void n(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
    }

    /**
     * Empty, so no clipping state is recorded; overriding W without WStar leaves the other clip
     * rule ignored.
     */
    public void W(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void WStar(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void BT(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void ET(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void Tc(double inCharSpacing, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void Tw(double inWordSpacing, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void Tz(double inHorizontalScaling, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void TL(double inLeading, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    /**
     * The font name and size are dropped without resolving the name, so an unknown font raises
     * nothing here.
     */
    public void Tf(ASName inFontDictName, double inFontSize, Instruction inInst) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
    }

    /**
     * The render mode arrives as an int and is not range-checked here, so an override sees
     * whatever value the caller passed.
     */
    public void Tr(int inRenderMode, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void Ts(double inTextRise, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void Td(double in1, double in2, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void TD(double in1, double in2, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void Tm(double in1, double in2, double in3, double in4, double in5, double in6, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void TStar(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void Tj(ASString inString, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    /**
     * SingleQuote and DoubleQuote carry Java-legal names for the quote operators; DoubleQuote
     * receives its two numbers ahead of the string, and both discard their operands.
     */
    public void SingleQuote(ASString inString, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void DoubleQuote(double in1, double in2, ASString inString, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * The array's elements are not inspected, so no element type is enforced at this level.
     */
    public void TJ(ASArray inArray, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void d0(double in1, double in2, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void d1(double in1, double in2, double in3, double in4, double in5, double in6,
            Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void CS(ASName inColorSpaceName, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void cs(ASName inColorSpaceName, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    /**
     * SC and sc take the color components as one float array of any length, including empty, and
     * no count is checked against a color space here.
     */
    public void SC(float[] inValues, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    /**
     * SCN and scn each have two overloads, one with a pattern name. Java picks the overload by
     * argument list, so a subclass handling both plain and pattern colors has to override both, or
     * one path stays a no-op.
     */
    public void SCN(float[] inValues, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void SCN(float[] inValues, ASName inPatternName, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void sc(float[] inValues, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void scn(float[] inValues, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void scn(float[] inValues, ASName inPatternName, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * The gray, RGB and CMYK callbacks receive floats rather than the doubles used by the geometry
     * callbacks, and no range check is done on them here.
     */
    public void G(float inGray, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void g(float inGray, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void RG(float inR, float inG, float inB, Instruction inInst) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
    }

    public void rg(float inR, float inG, float inB, Instruction inInst) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
    }

    public void K(float inC, float inM, float inY, float inK, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void k(float inC, float inM, float inY, float inK, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void sh(ASName inPatternName, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    /**
     * BI, ID and EI arrive as three separate callbacks. With all three empty, no inline-image
     * state is carried between them, so an override that needs such state has to keep its own
     * fields.
     */
    public void BI(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * The image dictionary and byte stream are neither read nor closed here; an override that
     * needs the image data has to read it from inByteStream itself.
     */
    public void ID(ASDictionary inImageDictionary, InputByteStream inByteStream,
            Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
    }

    public void EI(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * The XObject name is not looked up, so a missing resource produces no error from this class.
     */
    public void Do(ASName inXObjectName, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void MP(ASName inTag, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    /**
     * DP and BDC each come in two overloads, one taking a property-list name and one an inline
     * dictionary; as with SCN, overriding only one leaves the other form doing nothing.
     */
    public void DP(ASName inTag, ASName inDictName, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void DP(ASName inTag, ASDictionary inProps, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void BMC(ASName inTag, Instruction inInst) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
    }

    public void BDC(ASName inTag, ASName inDictName, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void BDC(ASName inTag, ASDictionary inProps, Instruction inInst)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * Nothing is checked against earlier BMC or BDC calls, so unbalanced marked-content ends pass
     * silently here.
     */
    public void EMC(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * BX and EX are empty, so no compatibility-section depth is kept here.
     */
    public void BX(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    public void EX(Instruction inInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }
}
