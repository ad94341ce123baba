/*
 * Turns a parsed glyph-metrics instruction into a call on an IOperatorHandler. getType() picks
 * either the two-number d0 form or the six-number d1 form. Operands are popped last-first from the
 * read-only stack, so the handler gets them in content-stream order. Any other type is ignored and
 * no operands are consumed.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class GlyphMetricsOperator  extends  ContentOperator
{
//-- construction
GlyphMetricsOperator (final int iMnemonic, final ASName nameMnemonic)
{ super (iMnemonic, nameMnemonic); }

//-- processing
@Override
public void process (final Instruction ins, final IOperatorHandler hndlr)
  throws  PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final OperandStack opds = ins.getReadonlyOperands();
  switch (getType ())
  {
    case 1 :
      // The top of the stack holds the last operand, so wy is popped before wx; for "500 0 d0", wy
      // is 0 and wx is 500.
      double wy = (opds.popNumber()).doubleValue ();
      double wx = (opds.popNumber()).doubleValue ();
      hndlr.d0 (wx, wy, ins); break;
    case 2 :
      final double ury = (opds.popNumber()).doubleValue ();
      final double urx = (opds.popNumber()).doubleValue ();
      final double lly = (opds.popNumber()).doubleValue ();
      final double llx = (opds.popNumber()).doubleValue ();
       // wx and wy were declared in case 1. Java scopes them to the whole switch block, so this
       // case reuses them but must assign both before the call.
       wy = (opds.popNumber()).doubleValue ();
       wx = (opds.popNumber()).doubleValue ();
      hndlr.d1 (wx, wy, llx, lly, urx, ury, ins); break;
    default : break;
  }
}
}
