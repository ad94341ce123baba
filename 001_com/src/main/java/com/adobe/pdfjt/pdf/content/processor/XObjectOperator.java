/*
 * Handles the single XObject-invoking instruction type by popping its name operand and passing it,
 * with the instruction, to the handler's Do method. This class does no resource lookup, and other
 * types are ignored.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class XObjectOperator  extends  ContentOperator
{
//-- construction
XObjectOperator (final int iMnemonic, final ASName nameMnemonic)
{ super (iMnemonic, nameMnemonic); }

//-- processing
@Override
public void process (final Instruction ins, final IOperatorHandler hndlr)
  throws  PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final OperandStack opds = ins.getReadonlyOperands();
  switch (getType ())
  {
    case 1 : final ASName nameXobject = opds.popName(); hndlr.Do (nameXobject, ins); break;
    default : break;
  }
}
}
