package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;

class ClippingOperator extends ContentOperator
{
    /**
     * type selects the handler method: 1 for W, 2 for W*.
     */
    ClippingOperator(final int type, final ASName name)
    {
        super(type, name);
    }

    /**
     A clipping path operation dispatcher method which hands off control to
     the appropriate method in the operator handler: type 1 for W,
     type 2 for W*.

     @param  in
     An instruction containing a clipping path operator.

     @param  handler
     Used for this method to hand off control to the
     appropriate method of the operator handler passed in.

     @exception    PDFInvalidDocumentException
     Thrown if the PDF Document object reading in the operators is
     invalid

     @exception    PDFIOException
     Thrown if an I/O error occurs while attempting to process an
     operator.

     @exception    PDFSecurityException
     Thrown if the operation fails, possibly due to permissions
     errors
     */
    public void process (final Instruction in, final IOperatorHandler handler)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        switch (getType())
        {
          case 1:
              handler.W (in);
              break;

          case 2:
              handler.WStar (in);
              break;

          // Any other type is ignored without an error, and the instruction has no clipping
          // effect.
          default:
              break;
        }
    }

}
