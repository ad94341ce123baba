/*
 * Maps ten path-painting operator types to handler calls that take only the instruction, so no
 * operands are ever read. Types 5, 7 and 9 go to fStar, BStar and bStar. Types 3 and 4 reach the
 * separate methods f and F. A type outside 1 to 10 makes no call.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;

class PathPaintingOperator extends ContentOperator {
    PathPaintingOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Each case forwards the same Instruction unchanged, so any effect of the painting step
        // lives in the handler.
        switch (getType()) {
        case 1:
            handler.S(instr);
            break;
        case 2:
            handler.s(instr);
            break;
        case 3:
            handler.f(instr);
            break;
        case 4:
            handler.F(instr);
            break;
        case 5:
            handler.fStar(instr);
            break;
        case 6:
            handler.B(instr);
            break;
        case 7:
            handler.BStar(instr);
            break;
        case 8:
            handler.b(instr);
            break;
        case 9:
            handler.bStar(instr);
            break;
        case 10:
            handler.n(instr);
            break;
        default:
        }
    }
}
