/*
 * Converts text-positioning instructions into handler calls with double values. Types 1 and 2 pop
 * two numbers each for Td and TD, and type 3 pops six for Tm. Type 4 calls TStar with no operands,
 * and any other type makes no call.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class TextPositionOperator extends ContentOperator {
    TextPositionOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        OperandStack args = instr.getReadonlyOperands();
        switch (getType()) {
        case 1: {
            // ty pops before tx, so operands 5 -12 give tx=5 and ty=-12.
            double ty = args.popNumber().doubleValue();
            double tx = args.popNumber().doubleValue();
            handler.Td(tx, ty, instr);
            break;
        }
        case 2: {
            // Uses the same two-number order as case 1, for handler.TD.
            double ty = args.popNumber().doubleValue();
            double tx = args.popNumber().doubleValue();
            handler.TD(tx, ty, instr);
            break;
        }
        case 3: {
            // Follows the same six-number order as the cm case: f pops first and a last, and they
            // reach Tm as a through f.
            double f = args.popNumber().doubleValue();
            double e = args.popNumber().doubleValue();
            double d = args.popNumber().doubleValue();
            double c = args.popNumber().doubleValue();
            double b = args.popNumber().doubleValue();
            double a = args.popNumber().doubleValue();
            handler.Tm(a, b, c, d, e, f, instr);
            break;
        }
        case 4:
            handler.TStar(instr);
            break;
        default:
        }
    }
}
