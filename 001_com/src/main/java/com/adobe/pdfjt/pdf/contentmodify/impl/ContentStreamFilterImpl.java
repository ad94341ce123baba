/*
 * Forms one link in a chain of content stream handlers. parse first makes this object the operator
 * handler of its parent and then asks the parent to parse, so the operators the parent dispatches
 * arrive at the operator methods here. Each operator method passes its arguments and Instruction,
 * unchanged, to the downstream handler set by setContentStreamHandler, or drops the call when that
 * handler is null. setParent must be called before parse, because parse throws
 * NullPointerException without a parent. Since the parent may itself be a filter, filters can be
 * stacked over one base reader, each handing operators on to the next.
 */
package com.adobe.pdfjt.pdf.contentmodify.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.processor.IOperatorHandler;
import com.adobe.pdfjt.pdf.contentmodify.IContentStreamFilter;
import com.adobe.pdfjt.pdf.contentmodify.IContentStreamReader;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;

/**
 * The implementation of {@link IContentStreamFilter}.
 * 
 * <p>
 * Instances of this class are delegates for other
 * {@link IOperatorHandler IOperatorHandlers}
 * in the {@link com.adobe.pdfjt.pdf.contentmodify content modification}
 * execution framework.
 * </p>
 * 
 */
public class ContentStreamFilterImpl implements
        IOperatorHandler,
        IContentStreamFilter
{
    /**
     * The content stream operator handler used by this filter
     */
    protected IOperatorHandler operatorHandler = null;

    /**
     * The parent content stream reader
     */
    private IContentStreamReader parent = null;

    /**
     * Constructor
     */
    public ContentStreamFilterImpl()
    {
    }

    /**
     * Sets the downstream handler that receives every forwarded operator. Until it is set, or
     * after it is set to null, each operator method returns without doing anything, so the filter
     * discards the whole stream.
     */
    @Override
    public void setContentStreamHandler(IOperatorHandler handler)
    {
        // Each operator method reads this field at call time, so replacing the handler during a
        // parse takes effect from the next operator on.
        this.operatorHandler = handler;
    }

    /**
     * Stores the upstream reader or filter that parse will attach to. It must be set before parse,
     * which throws NullPointerException when the parent is null.
     */
    @Override
    public void setParent(IContentStreamReader parent)
    {
        // Registration with the parent is deferred to parse; setting the parent alone changes
        // nothing on the parent object.
        this.parent = parent;
    }

    /**
     * Returns the parent as last set, or null when setParent has not been called.
     */
    @Override
    public IContentStreamReader getParent()
    {
        return this.parent;
    }

    /**
     * Create contentStreamHandler chaining - not part of the IContentStreamFilter 
     */
    private void attachToParent () {
        /*
         * Chain the operator handler through the parent.
         */
        if(this.parent == null) throw new NullPointerException("No parent for filter");
        // Overwrites whatever handler the parent had, so from now on the parent sends its
        // operators here. When the parent is another filter, this object becomes that filter's
        // downstream handler.
        this.parent.setContentStreamHandler(this);
    }

    /**
     * Drives the whole chain from this end. For a reader R, filter A with parent R, and filter B
     * with parent A whose handler is H, B.parse makes B the handler of A, and A.parse makes A the
     * handler of R. R then parses, and each operator flows R to A to B to H.
     */
    @Override
    public void parse(ContentReader in)
    throws PDFInvalidContentException,
           PDFIOException, 
           PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {
        // Attaching must come before the parent parses; otherwise the parent would dispatch to its
        // previous handler and this filter would see no operators.
        this.attachToParent();
        // Any exception the parent throws while parsing propagates out of this method unchanged.
        this.parent.parse(in);
    }

    /**
     * Line width operator w. Like every operator method below, it lets any exception thrown by the
     * downstream handler propagate to its caller.
     */
    @Override
    public void w(double width, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        // This null check is what lets the filter run without a downstream handler: operators are
        // then dropped instead of raising NullPointerException.
        if(this.operatorHandler != null)
        {
            this.operatorHandler.w(width, instruction);
        }
    }

    /**
     * Line cap operator J, which arrives as a PDFLineCap rather than as the raw operand.
     */
    @Override
    public void J(PDFLineCap cap, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.J(cap, instruction);
        }
    }

    /**
     * Line join operator j; the same object and instruction are handed on, so the downstream
     * handler sees exactly what the parent dispatched.
     */
    @Override
    public void j(PDFLineJoin join, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.j(join, instruction);
        }
    }

    /**
     * Miter limit operator M. No range check is made here, so any value the parent passes reaches
     * the downstream handler.
     */
    @Override
    public void M(double miterLimit, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.M(miterLimit, instruction);
        }
    }

    /**
     * Dash pattern operator d; the PDFDashPattern reference itself is handed on, so the downstream
     * handler shares the caller's object.
     */
    @Override
    public void d(PDFDashPattern pdfDashPattern, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.d(pdfDashPattern, instruction);
        }
    }

    /**
     * Rendering intent operator ri, forwarded as the decoded PDFRenderingIntent.
     */
    @Override
    public void ri(PDFRenderingIntent renderingIntent, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.ri(renderingIntent, instruction);
        }
    }

    /**
     * Flatness tolerance operator i, forwarded unchanged.
     */
    @Override
    public void i(double flatness, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.i(flatness, instruction);
        }
    }

    /**
     * Graphics state operator gs. Only the resource name is passed; no lookup in the resources is
     * done here.
     */
    @Override
    public void gs(ASName graphicsStateName, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.gs(graphicsStateName, instruction);
        }
    }

    /**
     * Save graphics state operator q. q and Q are forwarded independently, so an override that
     * drops one without the other leaves unbalanced save and restore calls downstream.
     */
    @Override
    public void q(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.q(instruction);
        }
    }

    /**
     * Restore graphics state operator Q, the partner of q above.
     */
    @Override
    public void Q(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Q(instruction);
        }
    }

    /**
     * Concatenate matrix operator cm, with the six entries in operand order a to f. For example, 1
     * 0 0 1 72 72 cm translates by 72 units in x and y, and these values reach the downstream
     * handler untouched.
     */
    @Override
    public void cm(double a, double b, double c, double d, double e, double f, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.cm(a, b, c, d, e, f, instruction);
        }
    }

    /**
     * Begin subpath operator m at (x, y). The path construction operators also declare
     * PDFInvalidParameterException, which this method lets through from the downstream handler.
     */
    @Override
    public void m(double x, double y, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.m(x, y, instruction);
        }
    }

    /**
     * Straight line segment operator l, ending at (x, y).
     */
    @Override
    public void l(double x, double y, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.l(x, y, instruction);
        }
    }

    /**
     * Cubic curve operator c, with control points (x1, y1) and (x2, y2) and end point (x3, y3).
     */
    @Override
    public void c(double x1, double y1, double x2, double y2, double x3, double y3, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.c(x1, y1, x2, y2, x3, y3, instruction);
        }
    }

    /**
     * Curve operator v, whose first control point is the current point, so only the second control
     * point and the end point are passed.
     */
    @Override
    public void v(double x2, double y2, double x3, double y3, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.v(x2, y2, x3, y3, instruction);
        }
    }

    /**
     * Curve operator y, whose second control point coincides with the end point, so only (x1, y1)
     * and (x3, y3) are passed.
     */
    @Override
    public void y(double x1, double y1, double x3, double y3, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.y(x1, y1, x3, y3, instruction);
        }
    }

    /**
     * Close subpath operator h.
     */
    @Override
    public void h(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.h(instruction);
        }
    }

    /**
     * Rectangle operator re, from corner (x, y) with the given width and height; negative sizes
     * are not rejected here.
     */
    @Override
    public void re(double x, double y, double width, double height, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.re(x, y, width, height, instruction);
        }
    }

    /**
     * Stroke path operator S.
     */
    @Override
    public void S(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.S(instruction);
        }
    }

    /**
     * Close and stroke operator s.
     */
    @Override
    public void s(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.s(instruction);
        }
    }

    /**
     * Fill operator f, using the nonzero winding rule.
     */
    @Override
    public void f(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.f(instruction);
        }
    }

    /**
     * Operator F, which PDF treats like f. It is forwarded as its own call, so the downstream
     * handler can still tell which spelling appeared.
     */
    @Override
    public void F(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.F(instruction);
        }
    }

    /**
     * Even-odd fill operator f*, spelled fStar because an asterisk cannot appear in a Java
     * identifier.
     */
    @Override
    public void fStar(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.fStar(instruction);
        }
    }

    /**
     * Fill then stroke operator B, using the nonzero rule.
     */
    @Override
    public void B(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.B(instruction);
        }
    }

    /**
     * Operator B*, the even-odd form of B.
     */
    @Override
    public void BStar(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.BStar(instruction);
        }
    }

    /**
     * Close, fill and stroke operator b.
     */
    @Override
    public void b(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.b(instruction);
        }
    }

    /**
     * Operator b*, the even-odd form of b.
     */
    @Override
    public void bStar(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.bStar(instruction);
        }
    }

    /**
     * End path without painting operator n, typically following W or W* so that a clip takes
     * effect.
     */
    @Override
    public void n(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.n(instruction);
        }
    }

    /**
     * Clip operator W, using the nonzero rule.
     */
    @Override
    public void W(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.W(instruction);
        }
    }

    /**
     * Clip operator W*, using the even-odd rule.
     */
    @Override
    public void WStar(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.WStar(instruction);
        }
    }

    /**
     * Begin text object operator BT. Like q and Q, BT and ET are forwarded separately and must
     * stay paired downstream.
     */
    @Override
    public void BT(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.BT(instruction);
        }
    }

    /**
     * End text object operator ET.
     */
    @Override
    public void ET(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.ET(instruction);
        }
    }

    /**
     * Character spacing operator Tc, in unscaled text space units.
     */
    @Override
    public void Tc(double charSpacing, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Tc(charSpacing, instruction);
        }
    }

    /**
     * Word spacing operator Tw.
     */
    @Override
    public void Tw(double wordSpacing, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Tw(wordSpacing, instruction);
        }
    }

    /**
     * Horizontal scaling operator Tz, given as a percentage, so 100 means normal width and 50 half
     * width.
     */
    @Override
    public void Tz(double scale, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Tz(scale, instruction);
        }
    }

    /**
     * Text leading operator TL.
     */
    @Override
    public void TL(double leading, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.TL(leading, instruction);
        }
    }

    /**
     * Font and size operator Tf; the font resource name is passed on unresolved.
     */
    @Override
    public void Tf(ASName fontName, double fontSize, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Tf(fontName, fontSize, instruction);
        }
    }

    /**
     * Text rendering mode operator Tr, passed as an int; the mode number is not range checked
     * here.
     */
    @Override
    public void Tr(int renderMode, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Tr(renderMode, instruction);
        }
    }

    /**
     * Text rise operator Ts.
     */
    @Override
    public void Ts(double rise, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Ts(rise, instruction);
        }
    }

    /**
     * Move to next line operator Td, by the offset (tx, ty).
     */
    @Override
    public void Td(double tx, double ty, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Td(tx, ty, instruction);
        }
    }

    /**
     * Operator TD, which in PDF also sets the leading to minus ty, so a ty of -14 makes the
     * leading 14. That effect is left to the downstream handler, since this method only forwards
     * the call.
     */
    @Override
    public void TD(double tx, double ty, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.TD(tx, ty, instruction);
        }
    }

    /**
     * Set text matrix operator Tm. Unlike cm it replaces the matrix rather than concatenating, and
     * its six entries are forwarded in order.
     */
    @Override
    public void Tm(double a, double b, double c, double d, double e, double f, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Tm(a, b, c, d, e, f, instruction);
        }
    }

    /**
     * Move to start of next line operator T*.
     */
    @Override
    public void TStar(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.TStar(instruction);
        }
    }

    /**
     * Show string operator Tj; the ASString is passed by reference and its bytes are not decoded
     * here.
     */
    @Override
    public void Tj(ASString str, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Tj(str, instruction);
        }
    }

    /**
     * The ' operator (next line, then show string), named SingleQuote because the operator
     * character is not a legal identifier.
     */
    @Override
    public void SingleQuote(ASString str, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.SingleQuote(str, instruction);
        }
    }

    /**
     * The " operator, which sets word and character spacing and then behaves like '. Operands are
     * forwarded in the same order as the parameters.
     */
    @Override
    public void DoubleQuote(double wordSpacing, double charSpacing, ASString str, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.DoubleQuote(wordSpacing, charSpacing, str, instruction);
        }
    }

    /**
     * Show text with positioning operator TJ. Its strings and numeric adjustments are handed on
     * together as one ASArray.
     */
    @Override
    public void TJ(ASArray array, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.TJ(array, instruction);
        }
    }

    /**
     * Type 3 glyph width operator d0.
     */
    @Override
    public void d0(double wx, double wy, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.d0(wx, wy, instruction);
        }
    }

    /**
     * Type 3 glyph width and bounding box operator d1, with the box given as lower-left (llx, lly)
     * and upper-right (urx, ury).
     */
    @Override
    public void d1(double wx, double wy, double llx, double lly, double urx, double ury, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.d1(wx, wy, llx, lly, urx, ury, instruction);
        }
    }

    /**
     * Stroking color space operator CS, named by resource.
     */
    @Override
    public void CS(ASName colorSpaceName, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.CS(colorSpaceName, instruction);
        }
    }

    /**
     * Nonstroking color space operator cs. Among the color operators down to k, upper case means
     * stroking and lower case nonstroking.
     */
    @Override
    public void cs(ASName colorSpaceName, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.cs(colorSpaceName, instruction);
        }
    }

    /**
     * Stroking color operator SC. The components array is passed as the same reference, so any
     * change the downstream handler makes to it is visible to the caller.
     */
    @Override
    public void SC(float components[], Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.SC(components, instruction);
        }
    }

    /**
     * Stroking color operator SCN, with numeric components only.
     */
    @Override
    public void SCN(float components[], Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.SCN(components, instruction);
        }
    }

    /**
     * The SCN overload that names a pattern. The caller picks the overload, and the filter
     * forwards to the matching one.
     */
    @Override
    public void SCN(float components[], ASName patternName, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.SCN(components, patternName, instruction);
        }
    }

    /**
     * Nonstroking color operator sc.
     */
    @Override
    public void sc(float components[], Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.sc(components, instruction);
        }
    }

    /**
     * Nonstroking color operator scn, without a pattern.
     */
    @Override
    public void scn(float components[], Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.scn(components, instruction);
        }
    }

    /**
     * Nonstroking color operator scn, with a pattern name.
     */
    @Override
    public void scn(float components[], ASName patternName, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.scn(components, patternName, instruction);
        }
    }

    /**
     * Stroking gray operator G, where 0 is black and 1 is white.
     */
    @Override
    public void G(float gray, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.G(gray, instruction);
        }
    }

    /**
     * Nonstroking gray operator g.
     */
    @Override
    public void g(float gray, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.g(gray, instruction);
        }
    }

    /**
     * Stroking RGB color operator RG.
     */
    @Override
    public void RG(float r, float g, float b, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.RG(r, g, b, instruction);
        }
    }

    /**
     * Nonstroking RGB color operator rg.
     */
    @Override
    public void rg(float r, float g, float b, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.rg(r, g, b, instruction);
        }
    }

    /**
     * Stroking CMYK color operator K.
     */
    @Override
    public void K(float c, float m, float y, float k, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.K(c, m, y, k, instruction);
        }
    }

    /**
     * Nonstroking CMYK color operator k.
     */
    @Override
    public void k(float c, float m, float y, float k, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.k(c, m, y, k, instruction);
        }
    }

    /**
     * Paint shading operator sh, named by resource.
     */
    @Override
    public void sh(ASName name, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.sh(name, instruction);
        }
    }

    /**
     * Begin inline image operator BI. An inline image arrives as BI, ID and EI in that order, and
     * each call is forwarded separately.
     */
    @Override
    public void BI(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.BI(instruction);
        }
    }

    /**
     * Inline image data operator ID, with its parameter dictionary. The data stream object is
     * passed on without being read or closed here, so consuming it is left to the downstream
     * handler.
     */
    @Override
    public void ID(ASDictionary parameters, InputByteStream data, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFInvalidParameterException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.ID(parameters, data, instruction);
        }
    }

    /**
     * End inline image operator EI.
     */
    @Override
    public void EI(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.EI(instruction);
        }
    }

    /**
     * Paint XObject operator Do; the named object is not resolved here.
     */
    @Override
    public void Do(ASName xobjectName, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.Do(xobjectName, instruction);
        }
    }

    /**
     * Marked content point operator MP.
     */
    @Override
    public void MP(ASName tag, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.MP(tag, instruction);
        }
    }

    /**
     * Operator DP, with its properties given as a resource name.
     */
    @Override
    public void DP(ASName tag, ASName dictionaryName, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.DP(tag, dictionaryName, instruction);
        }
    }

    /**
     * Operator DP, with an inline properties dictionary; the two DP overloads mirror the two forms
     * of the operand.
     */
    @Override
    public void DP(ASName tag, ASDictionary dictionary, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.DP(tag, dictionary, instruction);
        }
    }

    /**
     * Begin marked content operator BMC.
     */
    @Override
    public void BMC(ASName tag, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.BMC(tag, instruction);
        }
    }

    /**
     * Operator BDC, with a named property list.
     */
    @Override
    public void BDC(ASName tag, ASName dictionaryName, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.BDC(tag, dictionaryName, instruction);
        }
    }

    /**
     * Operator BDC, with an inline properties dictionary.
     */
    @Override
    public void BDC(ASName tag, ASDictionary dictionary, Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.BDC(tag, dictionary, instruction);
        }
    }

    /**
     * End marked content operator EMC, which closes the most recent BMC or BDC; these pairs must
     * stay balanced downstream.
     */
    @Override
    public void EMC(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.EMC(instruction);
        }
    }

    /**
     * Begin compatibility section operator BX, inside which consumers are meant to ignore
     * operators they do not know.
     */
    @Override
    public void BX(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.BX(instruction);
        }
    }

    /**
     * End compatibility section operator EX.
     */
    @Override
    public void EX(Instruction instruction)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        if(this.operatorHandler != null)
        {
            this.operatorHandler.EX(instruction);
        }
    }
}
