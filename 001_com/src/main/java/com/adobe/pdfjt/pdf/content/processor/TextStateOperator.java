/*
 * Maps each text-state instruction type from getType() onto one IOperatorHandler method, popping
 * its operand from the instruction's read-only stack. Type 5 is the only one that takes two
 * operands, and type 6 is the only one passed as an integer. Unrecognized types are ignored and
 * consume nothing.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class TextStateOperator  extends  ContentOperator
{
//-- construction
TextStateOperator (final int iMnemonic, final ASName nameMnemonic)
{ super (iMnemonic, nameMnemonic); }

//-- processing
@Override
public void process (final Instruction ins, final IOperatorHandler hndlr)
  throws  PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final OperandStack opds = ins.getReadonlyOperands();
  switch (getType ())
  {
    // The size sits above the font name on the stack, so it is popped first; for "/F1 12 Tf" the
    // handler receives F1 and 12.0.
    case 5   : final double f2 = opds.popNumber().doubleValue(); final ASName ftn = opds.popName(); hndlr.Tf (ftn, f2, ins); break;
    case 1 : final double tc = opds.popNumber().doubleValue ();  hndlr.Tc (tc, ins); break;
    case 2  : final double tw = opds.popNumber().doubleValue();   hndlr.Tw (tw, ins); break;
    case 3   : final double ts = opds.popNumber().doubleValue(); hndlr.Tz (ts,  ins); break;
    case 4  : final double tl = opds.popNumber().doubleValue();   hndlr.TL (tl, ins); break;
    case 7     : final double tr = opds.popNumber().doubleValue();   hndlr.Ts (tr, ins); break;
    // This operand is read with intValue() rather than doubleValue(), so the handler receives an
    // int.
    case 6 : final int ri = opds.popNumber().intValue(); hndlr.Tr (ri, ins); break;
    default                         : break;
  }
}
}
