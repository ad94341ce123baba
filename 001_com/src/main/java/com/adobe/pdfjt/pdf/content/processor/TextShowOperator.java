/*
 * Sends a text-showing instruction to the IOperatorHandler method chosen by getType(). Types 1 and
 * 3 pop one string, type 4 pops a string and then two numbers, and type 2 passes the operand array
 * whole. Unknown types consume nothing.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class TextShowOperator  extends  ContentOperator
{
//-- construction
TextShowOperator (final int iMnemonic, final ASName nameMnemonic)
{ super (iMnemonic, nameMnemonic); }

//-- processing
@Override
public void process (final Instruction ins, final IOperatorHandler hndlr)
  throws  PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final OperandStack opds = ins.getReadonlyOperands();
  ASString str;
  switch (getType ())
  {
    case 1 :
      str = opds.popString();
      hndlr.Tj (str, ins); break;
    case 3 :
      str = opds.popString();
      hndlr.SingleQuote (str, ins); break;
    case 4 :
      str = opds.popString();
      double aw;
      double ac;

      // The string was on top, so this pop takes the number written just before it. aw therefore
      // holds the second number and ac the first, and the handler gets them in stream order: "1 2
      // (x)" yields DoubleQuote(1, 2, x).
      aw = (opds.popNumber()).doubleValue();
      ac = (opds.popNumber()).doubleValue();
      hndlr.DoubleQuote (ac, aw, str, ins); break;
    case 2 :
      hndlr.TJ (opds.popArray (), ins); break;
    default : break;
  }
}
}
