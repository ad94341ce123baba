/*
 * Handles one operator type: type 1 pops a name from the instruction's operands and passes it,
 * with the instruction, to handler.sh. Every other type is ignored.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class ShadingOperator extends ContentOperator {
    ShadingOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        OperandStack args = instr.getReadonlyOperands();
        switch (getType()) {
        case 1:
            // Exactly one name operand is read, and it is passed without any lookup here.
            handler.sh(args.popName(), instr);
            break;
        default:
        }
    }
}
