/*
 * Passes every content-stream operator through to a ContentWriter while keeping the normal filter
 * processing. ContentStreamWriter extends ContentStreamFilterImpl and overrides each operator
 * callback with the same two steps. First it hands the received Instruction object to the shared
 * ContentWriter, then it calls the superclass override with the unchanged arguments. The writer
 * therefore receives instructions in exactly the order the callbacks are invoked. Each one is
 * written before the superclass sees it, so whatever the superclass does afterwards cannot
 * suppress or change what was already written.
 */
package com.adobe.pdfjt.pdf.contentmodify.impl;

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
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;

/**
 * A filter whose overrides all follow one pattern: write the Instruction, then delegate. To leave
 * an operator out of the output or rewrite it, override the method in a subclass and act before
 * calling this class's version, because once this version runs the instruction is already written.
 */
public class ContentStreamWriter extends ContentStreamFilterImpl {

    /**
     * Set only by the constructor and never replaced, since the class has no setter. It is not
     * checked for null, so a null writer surfaces as a NullPointerException on the first operator
     * callback rather than at construction.
     */
    private ContentWriter contentWriter;

    /**
     * Stores the caller's writer as is; no copy or wrapper is made, so the caller and this filter
     * share one ContentWriter.
     */
    public ContentStreamWriter(ContentWriter contentWriter) {
        this.contentWriter = contentWriter;
    }

    /**
     * Returns the same instance the filter writes to, so a caller can inspect or finish the
     * accumulated output after the stream has been processed.
     */
    public ContentWriter getContentWriter() {
        return contentWriter;
    }

    @Override
    public void w(double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The write comes before the super call, so if the writer throws, the superclass never
        // sees this operator. If the superclass throws instead, the instruction has already been
        // written.
        contentWriter.write(instruction);
        // Delegation keeps whatever processing ContentStreamFilterImpl performs for this operator.
        // Dropping the super call would still produce output but would skip that processing for
        // every following instruction too.
        super.w(d, instruction);
    }

    @Override
    public void J(PDFLineCap pdfLineCap, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Only the Instruction reaches the writer; the already decoded PDFLineCap is not used for
        // output. Changing that argument here would not change what is written.
        contentWriter.write(instruction);
        super.J(pdfLineCap, instruction);
    }

    @Override
    public void j(PDFLineJoin pdfLineJoin, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.j(pdfLineJoin, instruction);
    }

    @Override
    public void M(double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.M(d, instruction);
    }

    @Override
    public void d(PDFDashPattern pdfDashPattern, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // As with the other typed operands, the PDFDashPattern object is not serialised by this
        // method; the writer gets the original instruction.
        contentWriter.write(instruction);
        super.d(pdfDashPattern, instruction);
    }

    @Override
    public void ri(PDFRenderingIntent pdfRenderingIntent, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.ri(pdfRenderingIntent, instruction);
    }

    @Override
    public void i(double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.i(d, instruction);
    }

    @Override
    public void gs(ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.gs(asName, instruction);
    }

    @Override
    public void q(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Operators without operands still carry their Instruction, so the same
        // write-then-delegate step applies with no arguments to forward.
        contentWriter.write(instruction);
        super.q(instruction);
    }

    @Override
    public void Q(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Q(instruction);
    }

    @Override
    public void cm(double d, double d1, double d2, double d3, double d4, double d5, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The six doubles are passed to the superclass in their received order. The writer gets
        // only the instruction, whatever values the doubles hold.
        contentWriter.write(instruction);
        super.cm(d, d1, d2, d3, d4, d5, instruction);
    }

    @Override
    public void m(double d, double d1, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // This override and the other path-building and path-painting overrides that declare
        // PDFInvalidParameterException let it propagate from either step. That exception is not
        // caught here, so an error aborts processing after the instruction has been written.
        contentWriter.write(instruction);
        super.m(d, d1, instruction);
    }

    @Override
    public void l(double d, double d1, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        contentWriter.write(instruction);
        super.l(d, d1, instruction);
    }

    @Override
    public void c(double d, double d1, double d2, double d3, double d4, double d5, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        contentWriter.write(instruction);
        super.c(d, d1, d2, d3, d4, d5, instruction);
    }

    @Override
    public void v(double d, double d1, double d2, double d3, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        contentWriter.write(instruction);
        super.v(d, d1, d2, d3, instruction);
    }

    @Override
    public void y(double d, double d1, double d2, double d3, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        contentWriter.write(instruction);
        super.y(d, d1, d2, d3, instruction);
    }

    @Override
    public void h(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.h(instruction);
    }

    @Override
    public void re(double d, double d1, double d2, double d3, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.re(d, d1, d2, d3, instruction);
    }

    @Override
    public void S(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.S(instruction);
    }

    @Override
    public void s(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.s(instruction);
    }

    @Override
    public void f(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        contentWriter.write(instruction);
        super.f(instruction);
    }

    @Override
    public void F(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        contentWriter.write(instruction);
        super.F(instruction);
    }

    @Override
    public void fStar(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Starred operators use Star-suffixed method names because the asterisk cannot appear in a
        // Java identifier. The write-then-delegate order is identical.
        contentWriter.write(instruction);
        super.fStar(instruction);
    }

    @Override
    public void B(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.B(instruction);
    }

    @Override
    public void BStar(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.BStar(instruction);
    }

    @Override
    public void b(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.b(instruction);
    }

    @Override
    public void bStar(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.bStar(instruction);
    }

    @Override
    public void n(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        contentWriter.write(instruction);
        super.n(instruction);
    }

    @Override
    public void W(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.W(instruction);
    }

    @Override
    public void WStar(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.WStar(instruction);
    }

    @Override
    public void BT(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Written before delegation like every other operator, so the output keeps the order in
        // which these calls arrive.
        contentWriter.write(instruction);
        super.BT(instruction);
    }

    @Override
    public void ET(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.ET(instruction);
    }

    @Override
    public void Tc(double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Tc(d, instruction);
    }

    @Override
    public void Tw(double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Tw(d, instruction);
    }

    @Override
    public void Tz(double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Tz(d, instruction);
    }

    @Override
    public void TL(double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.TL(d, instruction);
    }

    @Override
    public void Tf(ASName asName, double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Tf(asName, d, instruction);
    }

    @Override
    public void Tr(int i, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The operand arrives as an int, unlike the double and float operands elsewhere. It is
        // forwarded unchanged to the superclass; the written output comes from the instruction
        // alone.
        contentWriter.write(instruction);
        super.Tr(i, instruction);
    }

    @Override
    public void Ts(double d, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Ts(d, instruction);
    }

    @Override
    public void Td(double d, double d1, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Td(d, d1, instruction);
    }

    @Override
    public void TD(double d, double d1, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.TD(d, d1, instruction);
    }

    @Override
    public void Tm(double d, double d1, double d2, double d3, double d4, double d5, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Tm(d, d1, d2, d3, d4, d5, instruction);
    }

    @Override
    public void TStar(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.TStar(instruction);
    }

    @Override
    public void Tj(ASString asString, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The ASString operand is forwarded by reference to the superclass. The text written out
        // is whatever the instruction carries, not a re-encoding of this string.
        contentWriter.write(instruction);
        super.Tj(asString, instruction);
    }

    @Override
    public void SingleQuote(ASString asString, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.SingleQuote(asString, instruction);
    }

    @Override
    public void DoubleQuote(double d, double d1, ASString asString, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Takes two doubles and a string, and passes them to the superclass in the order received
        // after the instruction is written.
        contentWriter.write(instruction);
        super.DoubleQuote(d, d1, asString, instruction);
    }

    @Override
    public void TJ(ASArray asArray, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The ASArray is handed to the superclass as the same object; nothing here reads or copies
        // its elements.
        contentWriter.write(instruction);
        super.TJ(asArray, instruction);
    }

    @Override
    public void d0(double d, double d1, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.d0(d, d1, instruction);
    }

    @Override
    public void d1(double d, double d1, double d2, double d3, double d4, double d5, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The parameter named d1 shares its name with this method, which Java allows because
        // methods and variables live in separate namespaces. Inside the body, d1 always means the
        // second double.
        contentWriter.write(instruction);
        super.d1(d, d1, d2, d3, d4, d5, instruction);
    }

    @Override
    public void CS(ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.CS(asName, instruction);
    }

    @Override
    public void cs(ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.cs(asName, instruction);
    }

    @Override
    public void SC(float[] floats, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The float array is passed to the superclass as the same array, not copied, so any change
        // the superclass makes to its elements is visible to the caller.
        contentWriter.write(instruction);
        super.SC(floats, instruction);
    }

    @Override
    public void SCN(float[] floats, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.SCN(floats, instruction);
    }

    @Override
    public void SCN(float[] floats, ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This overload adds a name operand. Both SCN overloads write only the instruction, so the
        // output does not depend on which overload the dispatcher chose.
        contentWriter.write(instruction);
        super.SCN(floats, asName, instruction);
    }

    @Override
    public void sc(float[] floats, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.sc(floats, instruction);
    }

    @Override
    public void scn(float[] floats, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.scn(floats, instruction);
    }

    @Override
    public void scn(float[] floats, ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Mirrors the named SCN overload: instruction first, then the floats and name forwarded
        // unchanged.
        contentWriter.write(instruction);
        super.scn(floats, asName, instruction);
    }

    @Override
    public void G(float v, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Colour operands here are floats, while geometric operands elsewhere are doubles. Either
        // way they go to the superclass as received and play no part in the write.
        contentWriter.write(instruction);
        super.G(v, instruction);
    }

    @Override
    public void g(float v, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.g(v, instruction);
    }

    @Override
    public void RG(float v, float v1, float v2, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Three float operands are forwarded in order after the instruction is written.
        contentWriter.write(instruction);
        super.RG(v, v1, v2, instruction);
    }

    @Override
    public void rg(float v, float v1, float v2, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.rg(v, v1, v2, instruction);
    }

    @Override
    public void K(float v, float v1, float v2, float v3, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Four float operands are forwarded in order after the instruction is written.
        contentWriter.write(instruction);
        super.K(v, v1, v2, v3, instruction);
    }

    @Override
    public void k(float v, float v1, float v2, float v3, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.k(v, v1, v2, v3, instruction);
    }

    @Override
    public void sh(ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.sh(asName, instruction);
    }

    @Override
    public void BI(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Handled by the same pattern even though it is followed by ID and EI callbacks. Each of
        // the three writes its own instruction when its callback fires.
        contentWriter.write(instruction);
        super.BI(instruction);
    }

    @Override
    public void ID(ASDictionary asDictionary, InputByteStream inputByteStream, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Only the instruction goes to the writer; the dictionary and the byte stream are not read
        // here. The stream is therefore still unconsumed when the superclass receives it.
        contentWriter.write(instruction);
        // The InputByteStream is forwarded as the same object, so any reading the superclass does
        // advances the position seen by the caller.
        super.ID(asDictionary, inputByteStream, instruction);
    }

    @Override
    public void EI(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        // Writing at this callback keeps the closing instruction in sequence after whatever the ID
        // callback wrote.
        super.EI(instruction);
    }

    @Override
    public void Do(ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.Do(asName, instruction);
    }

    @Override
    public void MP(ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.MP(asName, instruction);
    }

    @Override
    public void DP(ASName asName, ASName asName1, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        // There are two DP overloads, taking a second name or a dictionary. Both write only the
        // instruction and forward the remaining operands unchanged.
        super.DP(asName, asName1, instruction);
    }

    @Override
    public void DP(ASName asName, ASDictionary asDictionary, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.DP(asName, asDictionary, instruction);
    }

    @Override
    public void BMC(ASName asName, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.BMC(asName, instruction);
    }

    @Override
    public void BDC(ASName asName, ASName asName1, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        super.BDC(asName, asName1, instruction);
    }

    @Override
    public void BDC(ASName asName, ASDictionary asDictionary, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        // The dictionary-operand variant of BDC; the writer receives the same instruction
        // whichever BDC overload is invoked.
        super.BDC(asName, asDictionary, instruction);
    }

    @Override
    public void EMC(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        contentWriter.write(instruction);
        // Written before delegation, like the overrides that come before it.
        super.EMC(instruction);
    }

    @Override
    public void BX(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Written and delegated like every other operator; this class does nothing extra between
        // this callback and EX.
        contentWriter.write(instruction);
        super.BX(instruction);
    }

    @Override
    public void EX(Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The last override follows the same order, so no operator handled here bypasses the
        // writer or the superclass.
        contentWriter.write(instruction);
        super.EX(instruction);
    }
}
