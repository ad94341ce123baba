/*
 * Handles the three inline-image operator types. Types 1 and 3 call handler.BI and handler.EI with
 * no operands. Type 2 pops the image data stream and gives it to handler.ID together with a
 * dictionary built from the operands left below it.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class InlineImageOperator extends ContentOperator {
    InlineImageOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        OperandStack args = instr.getReadonlyOperands();
        switch (getType()) {
        case 1:
            handler.BI(instr);
            break;
        case 2:
        {
            // The stream is popped into a local before stackToImageDictionary runs, so the
            // dictionary is built only from the remaining entries.
            InputByteStream iData = args.popInputByteStream();
            handler.ID(args.stackToImageDictionary(), iData, instr);
            break;
        }
        case 3:
            handler.EI(instr);
            break;
        default:
        }
    }
}
