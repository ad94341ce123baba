/*
 * Forwards the two text-object operator types, 1 to handler.BT and 2 to handler.ET, passing only
 * the instruction; no operands are read and any other type is ignored.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;

class TextObjectOperator extends ContentOperator {
    TextObjectOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Matching of BT with ET is not checked here; each instruction is forwarded on its own.
        switch (getType()) {
        case 1:
            handler.BT(instr);
            break;
        case 2:
            handler.ET(instr);
            break;
        default:
        }
    }
}
