/*
 * Turns each content stream operator the writers need into an Instruction, an OperandStack plus an
 * operator name. Every public method is a short call to make, makeNumbers or colorWithName, which
 * push operands in the order given and then attach the operator. The class holds no state, so
 * calls are independent, but callers must themselves emit paired instructions such as q and Q, BT
 * and ET, BMC or BDC and EMC, and BI, ID, EI in order.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;

import java.util.Map;

/**
 * Builds the content stream instructions the writers emit: each method pushes its operands in
 * content stream order and names the operator, so that Instruction.write gives the PDF syntax.
 */
public final class InstructionFactory
{
    private InstructionFactory()
    {
    }

    /**
     * Operands are pushed in argument order; with none the stack stays empty, as for q, Q or BT.
     */
    private static Instruction make(ASName operator, Object... operands)
    {
        OperandStack stack = new OperandStack();
        for (Object operand : operands)
        {
            stack.push(operand);
        }
        return new Instruction(stack, operator);
    }

    private static ASNumber num(double value)
    {
        return new ASNumber(value);
    }

    /**
     * An empty values array gives an empty PDF array operand.
     */
    private static ASArray numArray(double[] values)
    {
        ASArray array = new ASArray();
        for (double value : values)
        {
            array.add(num(value));
        }
        return array;
    }

    /**
     * Kept apart from make because double varargs there would box to Double; this wraps each value
     * in ASNumber first, and an array passes straight through, as in newColorFill.
     */
    private static Instruction makeNumbers(ASName operator, double... values)
    {
        OperandStack stack = new OperandStack();
        for (double value : values)
        {
            stack.push(num(value));
        }
        return new Instruction(stack, operator);
    }

    // general graphics state

    public static Instruction newGSave()
    {
        return make(ASName.k_q);
    }

    public static Instruction newGRestore()
    {
        return make(ASName.k_Q);
    }

    public static Instruction newConcatMatrix(double a, double b, double c, double d, double e, double f)
    {
        return makeNumbers(ASName.k_cm, a, b, c, d, e, f);
    }

    public static Instruction newLineWidth(double width)
    {
        return makeNumbers(ASName.k_w, width);
    }

    public static Instruction newLineCapStyle(int style)
    {
        // The int goes through ASNumber's int constructor, unlike num's double; LineCap.getValue
        // and LineJoint.getValue give matching values.
        return make(ASName.k_J, new ASNumber(style));
    }

    public static Instruction newLineJoin(int style)
    {
        return make(ASName.k_j, new ASNumber(style));
    }

    public static Instruction newMiterLimit(double limit)
    {
        return makeNumbers(ASName.k_M, limit);
    }

    public static Instruction newFlatness(double flatness)
    {
        return makeNumbers(ASName.k_i, flatness);
    }

    /**
     * The dash array followed by the dash phase.
     */
    public static Instruction newLineDashPattern(double[] dashArray, double phase)
    {
        // Dash {3, 2} with phase 0 gives operands [3 2] and 0; an empty array gives a solid line.
        return make(ASName.k_d, numArray(dashArray), num(phase));
    }

    public static Instruction newRelativeColorimetric()
    {
        // Always the RelativeColorimetric intent; a new name object is created on every call.
        return make(ASName.k_ri, ASName.create("RelativeColorimetric"));
    }

    public static Instruction newInvokeNamedExtGState(ASName name)
    {
        return make(ASName.k_gs, name);
    }

    // path construction and painting

    public static Instruction newMoveTo(double x, double y)
    {
        return makeNumbers(ASName.k_m, x, y);
    }

    public static Instruction newLineTo(double x, double y)
    {
        return makeNumbers(ASName.k_l, x, y);
    }

    public static Instruction newCurveTo(double x1, double y1, double x2, double y2, double x3, double y3)
    {
        return makeNumbers(ASName.k_c, x1, y1, x2, y2, x3, y3);
    }

    public static Instruction newRectangle(double x, double y, double width, double height)
    {
        return makeNumbers(ASName.k_re, x, y, width, height);
    }

    public static Instruction newClosePath()
    {
        return make(ASName.k_h);
    }

    public static Instruction newStrokePath()
    {
        return make(ASName.k_S);
    }

    public static Instruction newCloseAndStrokePath()
    {
        return make(ASName.k_s);
    }

    public static Instruction newFillPath()
    {
        return make(ASName.k_f);
    }

    public static Instruction newFillAndStrokePath()
    {
        return make(ASName.k_B);
    }

    public static Instruction newCloseFillAndStrokePath()
    {
        return make(ASName.k_b);
    }

    public static Instruction newEndPathNoOp()
    {
        return make(ASName.k_n);
    }

    public static Instruction newClipPath()
    {
        // W only marks the path; it takes effect at the next painting or n operator, so the caller
        // must follow it with one.
        return make(ASName.k_W);
    }

    public static Instruction newClipPathStar()
    {
        return make(ASName.k_WStar);
    }

    // colour

    public static Instruction newDeviceGrayFill(double gray)
    {
        return makeNumbers(ASName.k_g, gray);
    }

    public static Instruction newDeviceGrayStroke(double gray)
    {
        return makeNumbers(ASName.k_G, gray);
    }

    public static Instruction newDeviceRGBFill(double r, double g, double b)
    {
        return makeNumbers(ASName.k_rg, r, g, b);
    }

    public static Instruction newDeviceRGBStroke(double r, double g, double b)
    {
        return makeNumbers(ASName.k_RG, r, g, b);
    }

    public static Instruction newDeviceCMYKFill(double c, double m, double y, double k)
    {
        return makeNumbers(ASName.k_k, c, m, y, k);
    }

    public static Instruction newDeviceCMYKStroke(double c, double m, double y, double k)
    {
        return makeNumbers(ASName.k_K, c, m, y, k);
    }

    /**
     * Components in the current fill colour space.
     */
    public static Instruction newColorFill(double[] components)
    {
        // The number of components is not matched against the colour space; whatever is given is
        // written.
        return makeNumbers(ASName.k_sc, components);
    }

    public static Instruction newColorStroke(double[] components)
    {
        return makeNumbers(ASName.k_SC, components);
    }

    public static Instruction newFillColorSpace(ASName name)
    {
        return make(ASName.k_cs, name);
    }

    public static Instruction newStrokeColorSpace(ASName name)
    {
        return make(ASName.k_CS, name);
    }

    /**
     * Components (may be null) followed by a pattern name, as scn.
     */
    public static Instruction newFillColorSpace(double[] components, ASName name)
    {
        // Shares the cs method name but emits scn. Components {0.2, 0.4} with name P1 give 0.2 0.4
        // P1 scn; null components leave only the name.
        return colorWithName(ASName.k_scn, components, name);
    }

    public static Instruction newStrokeColorSpace(double[] components, ASName name)
    {
        return colorWithName(ASName.k_SCN, components, name);
    }

    private static Instruction colorWithName(ASName operator, double[] components, ASName name)
    {
        OperandStack stack = new OperandStack();
        if (components != null)
        {
            for (double value : components)
            {
                stack.push(num(value));
            }
        }
        // The name goes last because scn and SCN take it as the final operand.
        stack.push(name);
        return new Instruction(stack, operator);
    }

    // XObjects, shadings, inline images

    public static Instruction newInvokeNamedXObject(ASName name)
    {
        return make(ASName.k_Do, name);
    }

    public static Instruction newShading(ASName name)
    {
        return make(ASName.k_sh, name);
    }

    public static Instruction newInlineImageBegin()
    {
        return make(ASName.k_BI);
    }

    /**
     * The image dictionary as key/value operands, then the image data, under the ID operator.
     */
    public static Instruction newInlineImageDict(ASDictionary dict, InputByteStream data)
    {
        OperandStack stack = new OperandStack();
        // Entries are pushed key then value in the dictionary's iteration order, with the data
        // last, so one ID instruction holds the whole image; BI and EI are separate instructions
        // around it.
        for (Map.Entry<ASName, ASObject> entry : dict.entrySet())
        {
            stack.push(entry.getKey());
            stack.push(entry.getValue());
        }
        stack.push(data);
        return new Instruction(stack, ASName.k_ID);
    }

    public static Instruction newInlineImageEnd()
    {
        return make(ASName.k_EI);
    }

    // marked content

    public static Instruction newBeginMarkedContent(ASName tag)
    {
        return make(ASName.k_BMC, tag);
    }

    public static Instruction newBeginMarkedContent(ASName tag, ASDictionary properties)
    {
        // Properties are given inline as a dictionary; the ASName overload names a property list
        // in the resources instead.
        return make(ASName.k_BDC, tag, properties);
    }

    public static Instruction newBeginMarkedContent(ASName tag, ASName properties)
    {
        return make(ASName.k_BDC, tag, properties);
    }

    public static Instruction newEndMarkedContent()
    {
        return make(ASName.k_EMC);
    }

    /**
     * MP without properties, DP with a named property list.
     */
    public static Instruction newMarkedPoint(ASName tag, ASName properties)
    {
        if (properties == null)
        {
            return make(ASName.k_MP, tag);
        }
        return make(ASName.k_DP, tag, properties);
    }

    // text

    public static Instruction newBeginText()
    {
        return make(ASName.k_BT);
    }

    public static Instruction newEndText()
    {
        return make(ASName.k_ET);
    }

    public static Instruction newTextFont(ASName font, double size)
    {
        // The size is wrapped by num; the ASNumber overload passes a ready number unchanged.
        return make(ASName.k_Tf, font, num(size));
    }

    public static Instruction newTextFont(ASName font, ASNumber size)
    {
        return make(ASName.k_Tf, font, size);
    }

    public static Instruction newTextPosition(double tx, double ty)
    {
        return makeNumbers(ASName.k_Td, tx, ty);
    }

    public static Instruction newTextPositionAndLeading(double tx, double ty)
    {
        // Unlike Td, TD also sets the leading to -ty, which T* then uses.
        return makeNumbers(ASName.k_TD, tx, ty);
    }

    public static Instruction newTextNextLine()
    {
        // Moves down by the current leading, as last set by TL or TD.
        return make(ASName.k_TStar);
    }

    public static Instruction newTextMatrix(double a, double b, double c, double d, double e, double f)
    {
        return makeNumbers(ASName.k_Tm, a, b, c, d, e, f);
    }

    public static Instruction newTextLeading(double leading)
    {
        return makeNumbers(ASName.k_TL, leading);
    }

    public static Instruction newWordSpacing(double spacing)
    {
        return makeNumbers(ASName.k_Tw, spacing);
    }

    public static Instruction newCharactorSpacing(double spacing)
    {
        return makeNumbers(ASName.k_Tc, spacing);
    }

    public static Instruction newShowText(ASString text)
    {
        return make(ASName.k_Tj, text);
    }

    public static Instruction newShowText(byte[] text)
    {
        return make(ASName.k_Tj, new ASString(text));
    }

    /**
     * Shows count codes from start as one-byte character codes.
     */
    public static Instruction newShow1ByteCCodes(int[] codes, int start, int count)
    {
        // Only the low byte of each code survives: 0x1234 is written as 0x34.
        return make(ASName.k_Tj, new ASString(codeBytes(codes, start, count, 1)));
    }

    /**
     * Shows count codes from start as two-byte character codes.
     */
    public static Instruction newShow2ByteCCodes(int[] codes, int start, int count)
    {
        return make(ASName.k_Tj, new ASString(codeBytes(codes, start, count, 2)));
    }

    /**
     * Each code as bytesPerCode bytes, high byte first.
     */
    private static byte[] codeBytes(int[] codes, int start, int count, int bytesPerCode)
    {
        // Holds count times bytesPerCode bytes; start + count must stay within codes or an
        // ArrayIndexOutOfBoundsException follows, and a count of 0 gives an empty string.
        byte[] bytes = new byte[count * bytesPerCode];
        for (int i = 0; i < count; i++)
        {
            for (int b = 0; b < bytesPerCode; b++)
            {
                // The shift moves byte b of the code's low bytesPerCode bytes into place, high
                // first, and the cast keeps 8 bits: 0x1234 with two bytes gives 0x12 then 0x34.
                bytes[i * bytesPerCode + b] = (byte)(codes[start + i] >>> (8 * (bytesPerCode - 1 - b)));
            }
        }
        return bytes;
    }
}
