/*
 * Buffers graphics-state instructions so that only the latest of each kind is written, in the
 * order in which those latest versions arrived. record files each instruction under a key: color
 * operators share a few fixed keys, and gs and cm get unique numbered keys, so each of them is
 * kept. Any other operator is keyed by its name. flush writes the buffer through a
 * RedactionContentWriter, first handing any referenced ExtGState, color space or pattern name to
 * the writer's resources state, and then empties the buffer. copy and clone give a separate buffer
 * with the same entries and counter.
 */
package com.adobe.pdfjt.services.redaction.impl;

import static com.adobe.pdfjt.core.types.ASName.k_CS;
import static com.adobe.pdfjt.core.types.ASName.k_G;
import static com.adobe.pdfjt.core.types.ASName.k_K;
import static com.adobe.pdfjt.core.types.ASName.k_RG;
import static com.adobe.pdfjt.core.types.ASName.k_SC;
import static com.adobe.pdfjt.core.types.ASName.k_SCN;
import static com.adobe.pdfjt.core.types.ASName.k_cm;
import static com.adobe.pdfjt.core.types.ASName.k_cs;
import static com.adobe.pdfjt.core.types.ASName.k_g;
import static com.adobe.pdfjt.core.types.ASName.k_gs;
import static com.adobe.pdfjt.core.types.ASName.k_k;
import static com.adobe.pdfjt.core.types.ASName.k_rg;
import static com.adobe.pdfjt.core.types.ASName.k_sc;
import static com.adobe.pdfjt.core.types.ASName.k_scn;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class PendingState
{
    /**
     * LinkedHashMap keeps insertion order; record removes a key before putting it, so a replaced
     * instruction moves to the end instead of keeping its old slot.
     */
    private Map<String, Instruction> instructions = new LinkedHashMap<String, Instruction>();
    // Keys in the instruction Map for special instructions
    private static String strokingColorSpaceKey = "CURRENT_STROKING_COLOR_SPACE";
    private static String nonStrokingColorSpaceKey = "CURRENT_NON_STROKING_COLOR_SPACE";
    private static String strokingColorKey = "CURRENT_STROKING_COLOR";
    private static String nonStrokingColorKey = "CURRENT_NON_STROKING_COLOR";

    private static String strokingColorCsKey = "CURRENT_STROKING_COLOR_CS";
    private static String nonStrokingColorCsKey = "CURRENT_NON_STROKING_COLOR_CS";

    /**
     * gs and cm share this counter and it only grows, so their keys never collide; for example,
     * cm, gs, cm are stored as cm0, gs1, cm2.
     */
    private int counter = 0;

    void flush(RedactionContentWriter writer) throws PDFIOException
    {
        for (Instruction instructionToWrite : this.instructions.values())
        {
            ASName operator = instructionToWrite.getOperator();
            if (operator == k_gs)
            {
                // Before the instruction is written, the resource name from its operands goes to
                // removeExtGState, removeColorSpace or removePattern.
                ASName gsName = ContentModifier.getObjectName(instructionToWrite.getOperands());
                writer.resourcesState.removeExtGState(gsName);
            }
            else if (operator == k_cs || operator == k_CS)
            {
                ASName csName = ContentModifier.getObjectName(instructionToWrite.getOperands());
                if (csName != null)
                {
                    writer.resourcesState.removeColorSpace(csName);
                }
            }
            else if (operator == k_scn || operator == k_SCN)
            {
                // last operand can be a pattern
                Iterator<?> operands = instructionToWrite.getOperands().iterator();
                // Only the final operand can name a pattern, so the loop keeps just the last
                // element; with no operands last stays null and nothing is removed.
                Object last = null;
                while (operands.hasNext())
                {
                    last = operands.next();
                }
                if (last instanceof ASName)
                {
                    ASName patternName = (ASName) last;
                    writer.resourcesState.removePattern(patternName);
                }

            }
            writer.write(instructionToWrite);
        }
        // After clearing, a second flush writes nothing until new instructions are recorded.
        this.instructions.clear();
    }

    public PendingState copy()
    {
        PendingState copy = new PendingState();
        // The new map holds the same Instruction objects, but the map itself is separate, so
        // recording on either side does not change the other.
        copy.instructions = new LinkedHashMap<String, Instruction>(this.instructions);
        // Copying counter keeps new gs and cm keys in the copy distinct from the keys it
        // inherited.
        copy.counter = this.counter;
        return copy;
    }

    void record(Instruction instruction)
    {
        ASName operator = instruction.getOperator();
        // A color operator that matches none of the branches below is not stored at all.
        if (RedactionContentWriter.colorOperators.contains(operator))
        {
            // G, RG and K each set the stroking color together with its color space, so they share
            // one key; RG after G leaves only the RG.
            if (operator == k_G || operator == k_RG || operator == k_K)
            {
                this.instructions.remove(strokingColorCsKey);
                this.instructions.put(strokingColorCsKey, instruction);
            }
            else if ((operator == k_g || operator == k_rg) || operator == k_k)
            {
                this.instructions.remove(nonStrokingColorCsKey);
                this.instructions.put(nonStrokingColorCsKey, instruction);
            }
            else if (operator == k_CS)
            {
                // CS is stored apart from SC and SCN, so both a color space and the color set in
                // it survive.
                this.instructions.remove(strokingColorSpaceKey);
                this.instructions.put(strokingColorSpaceKey, instruction);
            }
            else if (operator == k_cs)
            {
                this.instructions.remove(nonStrokingColorSpaceKey);
                this.instructions.put(nonStrokingColorSpaceKey, instruction);
            }
            else if (operator == k_SC || operator == k_SCN)
            {
                this.instructions.remove(strokingColorKey);
                this.instructions.put(strokingColorKey, instruction);
            }
            else if (operator == k_sc || operator == k_scn)
            {
                this.instructions.remove(nonStrokingColorKey);
                this.instructions.put(nonStrokingColorKey, instruction);
            }
        }
        else
        {
            // Other operators keep only their latest instance; a second w replaces the first and
            // moves to the end.
            String key = operator.asString();
            // if it is one of the last instructions, we should have 1 per type
            if (operator == k_gs || operator == k_cm)
            {
                // Each gs and cm is kept, because each one adds to the state before it rather than
                // replacing it.
                key += counter++;
            }
            else
            {
                this.instructions.remove(key);
            }
            this.instructions.put(key, instruction);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns copy() instead of using super.clone, so the map is not shared.
        return copy();
    }
}
