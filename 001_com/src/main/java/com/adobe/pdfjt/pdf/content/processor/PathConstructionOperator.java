/*
 * Turns path-construction instructions into handler calls with double coordinates. Each case pops
 * its numbers with the last coordinate first, fills the locals in reverse, then passes them in
 * operand order. Type 6 reads no operands, and any type outside 1 to 7 makes no call.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class PathConstructionOperator extends ContentOperator {
    PathConstructionOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        OperandStack args = instr.getReadonlyOperands();
        switch (getType()) {
        case 1: {
            // y pops before x, so operands 10 20 give x=10 and y=20 for handler.m.
            double y = args.popNumber().doubleValue();
            double x = args.popNumber().doubleValue();
            handler.m(x, y, instr);
            break;
        }
        case 2: {
            // Uses the same two-number order as case 1, for handler.l.
            double y = args.popNumber().doubleValue();
            double x = args.popNumber().doubleValue();
            handler.l(x, y, instr);
            break;
        }
        case 3: {
            // Six numbers are read: the x3,y3 pair pops first and x1,y1 last.
            double y3 = args.popNumber().doubleValue();
            double x3 = args.popNumber().doubleValue();
            double y2 = args.popNumber().doubleValue();
            double x2 = args.popNumber().doubleValue();
            double y1 = args.popNumber().doubleValue();
            double x1 = args.popNumber().doubleValue();
            handler.c(x1, y1, x2, y2, x3, y3, instr);
            break;
        }
        case 4: {
            // Only four numbers are read here; handler.v gets x2,y2 and x3,y3, and no x1,y1 pair
            // is popped.
            double y3 = args.popNumber().doubleValue();
            double x3 = args.popNumber().doubleValue();
            double y2 = args.popNumber().doubleValue();
            double x2 = args.popNumber().doubleValue();
            handler.v(x2, y2, x3, y3, instr);
            break;
        }
        case 5: {
            // handler.y instead gets x1,y1 and x3,y3; no middle pair is read.
            double y3 = args.popNumber().doubleValue();
            double x3 = args.popNumber().doubleValue();
            double y1 = args.popNumber().doubleValue();
            double x1 = args.popNumber().doubleValue();
            handler.y(x1, y1, x3, y3, instr);
            break;
        }
        case 6:
            // This type takes no operands, so the stack is left untouched.
            handler.h(instr);
            break;
        case 7: {
            // height pops first and x last, so operands 0 0 100 50 give x=0, y=0, width=100,
            // height=50.
            double height = args.popNumber().doubleValue();
            double width  = args.popNumber().doubleValue();
            double y = args.popNumber().doubleValue();
            double x = args.popNumber().doubleValue();
            handler.re(x, y, width, height, instr);
            break;
        }
        default:
        }
    }
}
