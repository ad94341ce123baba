/*
 * Maps the two compatibility operator types to handler calls that take no operands: type 1 calls
 * handler.BX, type 2 calls handler.EX, and any other type does nothing.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;

class CompatibilityOperator extends ContentOperator {
    CompatibilityOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Only the instruction is passed on, so the operand stack is never read here.
        switch (getType()) {
        case 1:
            handler.BX(instr);
            break;
        case 2:
            handler.EX(instr);
            break;
        default:
        }
    }
}
