/*
 * Turns one color-setting instruction into a call on an IOperatorHandler, with the handler method
 * chosen by the operator type from getType(). Operands are popped from the instruction's operand
 * stack, and in the fixed-count cases the first value popped becomes the last argument. Several
 * cases accept either separate numbers or one array operand holding every component. Stack
 * underflow and out-of-range indexing are both rethrown as PDFInvalidDocumentException.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFOperandStackUnderflowException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class ColorOperator extends ContentOperator {
    ColorOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    /**
     * A type outside 1 to 12 reaches default and makes no handler call.
     */
    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        OperandStack args = instr.getReadonlyOperands();
        try {
            switch (getType()) {
            case 1: {
                handler.CS(args.popName(), instr);
                break;
            }
            case 2: {
                handler.cs(args.popName(), instr);
                break;
            }
            case 3: {
                int count = 0;
                // The array is sized from the whole remaining stack, and the loop drains it in pop
                // order, so colors[0] is the first value popped; an empty stack yields an empty
                // array.
                float[] colors = new float[args.getSize()];
                while (!args.isEmpty())
                    colors[count++] = args.popNumber().floatValue();
                handler.SC(colors, instr);
                break;
            }
            case 4: {
                ASName pattern = null;
                // The top operand is peeked without being removed; a name there is taken as the
                // pattern and popped before the numbers are counted.
                final boolean isName = args.peekTypeIsName();
                if (isName)
                    pattern = args.popName();
                int count = 0;
                // getSize() is read after the name is gone, so the array holds only the numeric
                // components.
                float[] colors = new float[args.getSize()];
                while (!args.isEmpty())
                    colors[count++] = args.popNumber().floatValue();
                if (!isName)
                        handler.SCN(colors, instr);
                else {
                        handler.SCN(colors, pattern, instr);
                }
                break;
            }
            case 5: {
                int count = 0;
                // Drains the stack the same way as case 3 and forwards to handler.sc.
                float[] colors = new float[args.getSize()];
                while (!args.isEmpty())
                    colors[count++] = args.popNumber().floatValue();
                handler.sc(colors, instr);
                break;
            }
            case 6: {
                ASName pattern = null;
                // Mirrors case 4, choosing between the two scn overloads.
                final boolean isName = args.peekTypeIsName();
                if (isName)
                    pattern = args.popName();
                int count = 0;
                float[] colors = new float[args.getSize()];
                while (!args.isEmpty())
                    colors[count++] = args.popNumber().floatValue();
                if (!isName)
                        handler.scn(colors, instr);
                else {
                        handler.scn(colors, pattern, instr);
                }
                break;
            }
            case 7: {
                // toFloat accepts either a lone number or an array, whose element 0 is then used.
                handler.G(toFloat(args.pop(), 0), instr);
                break;
            }
            case 8: {
                handler.g(toFloat(args.pop(), 0), instr);
                break;
            }
            case 9: {
                Object o = args.pop();
                // o is popped once; toFloat(o, 2) reads element 2 if o is an array and o itself
                // otherwise, so b is correct for both forms.
                float b = toFloat(o, 2);
                // An array supplies all three components and nothing more is popped; otherwise,
                // with 0.3 on top of 0.2 and 0.1, the pops give b=0.3, g=0.2, r=0.1, which reach
                // RG as (0.1, 0.2, 0.3).
                if (o instanceof ASArray) {
                    handler.RG(toFloat(o, 0), toFloat(o, 1), b, instr);
                } else {
                    float g = args.popNumber().floatValue();
                    // g goes into a local first because Java evaluates arguments left to right, so
                    // the inline pop here yields r.
                    handler.RG(args.popNumber().floatValue(), g, b, instr);
                }
                break;
            }
            case 10: {
                // Handles the same two forms as case 9, for handler.rg.
                Object o = args.pop();
                float b = toFloat(o, 2);
                if (o instanceof ASArray) {
                    handler.rg(toFloat(o, 0), toFloat(o, 1), b, instr);
                } else {
                    float g = args.popNumber().floatValue();
                    handler.rg(args.popNumber().floatValue(), g, b, instr);
                }
                break;
            }
            case 11: {
                Object o = args.pop();
                // kv is element 3 of an array or else the top number; the number form then pops y,
                // m and the first component, four operands in all.
                float kv = toFloat(o, 3);
                if (o instanceof ASArray) {
                    handler.K(toFloat(o, 0), toFloat(o, 1), toFloat(o, 2), kv, instr);
                } else {
                    float y = args.popNumber().floatValue();
                    float m = args.popNumber().floatValue();
                    handler.K(args.popNumber().floatValue(), m, y, kv, instr);
                }
                break;
            }
            case 12: {
                Object o = args.pop();
                // Handles the same two forms as case 11, for handler.k.
                float kv = toFloat(o, 3);
                if (o instanceof ASArray) {
                    handler.k(toFloat(o, 0), toFloat(o, 1), toFloat(o, 2), kv, instr);
                } else {
                    float y = args.popNumber().floatValue();
                    float m = args.popNumber().floatValue();
                    handler.k(args.popNumber().floatValue(), m, y, kv, instr);
                }
                break;
            }
            default:
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
		// Both exceptions get the same message with the original as cause, so callers see one
		// document error for a short operand list.
		throw new PDFInvalidDocumentException("Content stream missing operands", e);
        }
        catch (PDFOperandStackUnderflowException e)
        {
		throw new PDFInvalidDocumentException("Content stream missing operands", e);
        }
    }

    // Reads a color component either from an array operand or from a single number operand.
    private float toFloat(Object obj, int index) {
      // For a non-array the index is ignored; the cast below throws ClassCastException unless obj
      // is an ASNumber, and process does not catch that.
      if (obj instanceof ASArray) {
          obj = ((ASArray) obj).get(index);
      }
      ASNumber component = (ASNumber) obj;
      return component.floatValue();
    }
}
