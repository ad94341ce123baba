/*
 * Forwards graphics-stack instructions to an IOperatorHandler. Types 1 and 2 take no operands and
 * call handler.q and handler.Q, and type 3 pops six numbers for handler.cm. Any other type makes
 * no call.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class GraphicsStackOperator extends ContentOperator {
    GraphicsStackOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        OperandStack args = instr.getReadonlyOperands();
        switch (getType()) {
        case 1:
            handler.q(instr);
            break;
        case 2:
            handler.Q(instr);
            break;
        case 3: {
            // f is popped first and a last, so the value popped last becomes cm's first argument;
            // if a pop fails partway, no handler call is made and nothing here catches the
            // failure.
            double f = args.popNumber().doubleValue();
            double e = args.popNumber().doubleValue();
            double d = args.popNumber().doubleValue();
            double c = args.popNumber().doubleValue();
            double b = args.popNumber().doubleValue();
            double a = args.popNumber().doubleValue();
            handler.cm(a, b, c, d, e, f, instr);
            break;
        }
        default:
        }
    }
}
