/*
 * Converts graphics-state instructions into handler calls, turning each operator's popped operands
 * into typed values first. Plain doubles go to handler.w, handler.M and handler.i. Integer codes
 * become PDFLineCap or PDFLineJoin objects, and an array plus a phase become a PDFDashPattern. A
 * name becomes a PDFRenderingIntent, and gs receives its name untouched. A cap or join lookup
 * failure is rethrown as a document error, so callers see malformed content as
 * PDFInvalidDocumentException.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;

class GraphicsStateOperator extends ContentOperator {
    GraphicsStateOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        OperandStack args = instr.getReadonlyOperands();
        switch (getType()) {
        case 1:
            handler.w(args.popNumber().doubleValue(), instr);
            break;
        case 2: {
            PDFLineCap cap = null;
            try {
                // The number goes through intValue before lookup; if getInstance throws
                // PDFInvalidParameterException, the exception is rewrapped so a bad code counts as
                // an invalid document.
                cap = PDFLineCap.getInstance(args.popNumber().intValue());
            } catch (PDFInvalidParameterException e) {
                throw new PDFInvalidDocumentException(e);
            }
            handler.J(cap, instr);
            break;
        }
        case 3: {
            PDFLineJoin join = null;
            try {
                // Uses the same conversion and rewrapping as the cap case, with PDFLineJoin.
                join = PDFLineJoin.getInstance(args.popNumber().intValue());
            } catch (PDFInvalidParameterException e) {
                throw new PDFInvalidDocumentException(e);
            }
            handler.j(join, instr);
            break;
        }
        case 4:
            handler.M(args.popNumber().doubleValue(), instr);
            break;
        case 5: {
            // The phase is popped before the array because it follows the array in the operand
            // list; it is converted with intValue.
            int phase = args.popNumber().intValue();
            ASArray array = args.popArray();
            final int n = array.size();
            final double[] a = new double[n];
            // Each element is cast to ASNumber and read as a double; an empty array gives a
            // zero-length dash array.
            for (int i = 0; i < n; i++)
                a[i] = ((ASNumber) array.get(i)).doubleValue();
            PDFDashPattern pattern = new PDFDashPattern(a, phase);
            handler.d(pattern, instr);
            break;
        }
        case 6: {
            // getIntentForValue decides the intent for the popped name, and its result is passed
            // to handler.ri as returned.
            PDFRenderingIntent intent = PDFRenderingIntent.getIntentForValue(args.popName());
            handler.ri(intent, instr);
            break;
        }
        case 7:
            handler.i(args.popNumber().doubleValue(), instr);
            break;
        case 8:
            // The name is passed as popped, with no resource lookup here.
            handler.gs(args.popName(), instr);
            break;
        default:
        }
    }
}
