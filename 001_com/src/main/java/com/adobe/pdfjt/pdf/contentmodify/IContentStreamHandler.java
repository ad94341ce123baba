/*
 * Declares one callback for each PDF content-stream operator, and each callback receives the
 * OperandStack that holds the operands read before that operator. This lets a single walker over a
 * content stream feed its operators to different implementations. UnknownOperator receives both
 * the operands and the operator's ASName for any operator that has no method of its own. The
 * throws clauses set what each callback may raise. Most may raise only PDFIOException, or that
 * plus PDFInvalidContentException. CS, cs, gs, ID, Tf, Do, Tj, TJ, SingleQuote and DoubleQuote may
 * also raise document and security exceptions, and only Do, Tj, TJ, SingleQuote and DoubleQuote
 * may raise font-engine errors.
 */
package com.adobe.pdfjt.pdf.contentmodify;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.OperandStack;

import java.io.IOException;

/**
 * The interface does not say whether a callback consumes the operands it is handed. A caller that
 * drives several handlers over one stack must therefore rely on each implementation's own
 * behaviour.
 */
public interface IContentStreamHandler
{
    /**
     * Path-painting callbacks such as this one declare only PDFIOException, so an implementation
     * cannot report malformed operands through PDFInvalidContentException here.
     */
    void b(OperandStack operands) throws PDFIOException;

    void B(OperandStack operands) throws PDFIOException;

    void bStar(OperandStack operands) throws PDFIOException;

    void BStar(OperandStack operands) throws PDFIOException;

    /**
     * BDC and DP take a tag plus a property operand, while BMC and MP take only a tag. None of the
     * marked-content callbacks may raise a document or security exception.
     */
    void BDC(OperandStack operands) throws PDFIOException;

    /**
     * BI, ID and EI split one inline image across three calls. Of the three, only ID may raise
     * document and security exceptions, so any work needing the document must happen in that call.
     */
    void BI(OperandStack operands) throws PDFIOException;

    void BMC(OperandStack operands) throws PDFIOException;

    void BT(OperandStack operands) throws PDFIOException;

    void BX(OperandStack operands) throws PDFIOException;

    void c(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    /**
     * Under the PDF standard cm takes six numbers, and the invalid-content exception lets an
     * implementation reject a stack with the wrong count or types.
     */
    void cm(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    /**
     * CS and cs take a colour-space name, and unlike the numeric colour callbacks they may also
     * raise document, security and plain IOException errors.
     */
    void CS(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, IOException;

    void cs(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, IOException;

    void d(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void d0(OperandStack operands) throws PDFIOException;

    void d1(OperandStack operands) throws PDFIOException;

    /**
     * Do and the text-showing callbacks have the widest throws clauses in the interface, which
     * cover font loading, parameter and document errors. Any caller that invokes them must handle
     * all of these.
     */
    void Do(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException, IOException, InvalidFontException,
            UnsupportedFontException, FontLoadingException, PDFFontException;

    void DP(OperandStack operands) throws PDFIOException;

    void EI(OperandStack operands) throws PDFIOException;

    void EMC(OperandStack operands) throws PDFIOException;

    void ET(OperandStack operands) throws PDFIOException;

    void EX(OperandStack operands) throws PDFIOException;

    void f(OperandStack operands) throws PDFIOException;

    void F(OperandStack operands) throws PDFIOException;

    void fStar(OperandStack operands) throws PDFIOException;

    void G(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void g(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    /**
     * gs takes the name of a graphics-state resource. Like CS and cs it may raise document and
     * security exceptions, but it does not declare IOException.
     */
    void gs(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException;

    void h(OperandStack operands) throws PDFIOException;

    void i(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void ID(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException;

    void j(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void J(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void K(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void k(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void l(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void m(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void M(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void MP(OperandStack operands) throws PDFIOException;

    void n(OperandStack operands) throws PDFIOException;

    /**
     * Under the PDF standard q and Q take no operands, so the stack passed here is normally empty.
     */
    void q(OperandStack operands) throws PDFIOException;

    void Q(OperandStack operands) throws PDFIOException;

    void re(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void RG(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void rg(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void ri(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void s(OperandStack operands) throws PDFIOException;

    void S(OperandStack operands) throws PDFIOException;

    void SC(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void sc(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    /**
     * SCN and scn may take a pattern name as well as numbers. Unlike SC and sc, they may raise
     * only PDFIOException.
     */
    void SCN(OperandStack operands) throws PDFIOException;

    void scn(OperandStack operands) throws PDFIOException;

    void sh(OperandStack operands) throws PDFIOException;

    void TStar(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void Tc(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void Td(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void TD(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    /**
     * Tf takes a font resource name and a size. It may raise document and security errors, but not
     * the font-engine exceptions that the text-showing callbacks declare.
     */
    void Tf(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException;

    /**
     * Tj takes one string, and TJ takes an array mixing strings and numbers. Both may raise
     * FontLoadingException and the other font-engine errors, so implementations may load fonts
     * during the call.
     */
    void Tj(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFFontException, PDFSecurityException, InvalidFontException, UnsupportedFontException,
            FontLoadingException, PDFInvalidParameterException, IOException;

    void TJ(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFFontException, PDFSecurityException, InvalidFontException, UnsupportedFontException,
            FontLoadingException, PDFInvalidParameterException, IOException;

    void TL(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void Tm(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void Tr(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void Ts(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void Tw(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void Tz(OperandStack operands) throws PDFInvalidContentException, PDFIOException, PDFIOException;

    void v(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void w(OperandStack operands) throws PDFInvalidContentException, PDFIOException, PDFIOException;

    void W(OperandStack operands) throws PDFIOException;

    void WStar(OperandStack operands) throws PDFIOException;

    void y(OperandStack operands) throws PDFInvalidContentException, PDFIOException;

    void SingleQuote(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFFontException, PDFSecurityException, InvalidFontException, UnsupportedFontException,
            FontLoadingException, PDFInvalidParameterException, IOException;

    void DoubleQuote(OperandStack operands)
        throws PDFInvalidContentException, PDFIOException, PDFInvalidDocumentException, PDFIOException,
            PDFFontException, PDFSecurityException, InvalidFontException, UnsupportedFontException,
            FontLoadingException, PDFInvalidParameterException, IOException;

    /**
     * Receives any operator without a dedicated method, together with its ASName, so an
     * implementation can pass it through or record it. It may raise only PDFIOException.
     */
    void UnknownOperator(OperandStack operands, ASName operator) throws PDFIOException;
}
