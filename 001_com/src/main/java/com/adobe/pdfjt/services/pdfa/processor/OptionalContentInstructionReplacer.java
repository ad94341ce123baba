package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;

import java.util.HashMap;

/**
 * Handle replacement of PDF instructions that are not allowed in PDF/A content streams.
 * Each handler knows only about the operators that it handles, and has only one
 * transformation that it can perform.
 *
 */
public class OptionalContentInstructionReplacer
{
    /**
     * Keyed by operator name. Any operator not in this map passes through unchanged. The map is
     * filled only in the static block, so class initialization makes it fully visible before
     * replace can read it.
     */
    private static HashMap<ASName, InstructionFilter> handlersByOperator = new HashMap<ASName, InstructionFilter>();
    static {
        // All nine path-painting operators map to the same handler, which replaces them with "n".
        // The path is still built but is never stroked or filled.
        handlersByOperator.put(ASName.k_S, PathPaintingInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_s, PathPaintingInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_f, PathPaintingInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_F, PathPaintingInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_fStar, PathPaintingInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_B, PathPaintingInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_BStar, PathPaintingInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_b, PathPaintingInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_bStar, PathPaintingInstructionHandler.getInstance());
        // Text showing, shading, inline image, XObject and marked-content operators are removed
        // outright. BDC, BMC and EMC are all dropped, so no unmatched begin or end marker is left
        // behind.
        handlersByOperator.put(ASName.k_TJ, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_Tj, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_SingleQuote, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_DoubleQuote, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_sh, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_BI, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_ID, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_EI, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_Do, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_BDC, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_BMC, DroppedInstructionHandler.getInstance());
        handlersByOperator.put(ASName.k_EMC, DroppedInstructionHandler.getInstance());
    };

    /**
     * Check if any handling or replacement of an instruction is necessary for PDF/A.
     * @param anInstruction the instruction to handle
     * @return either a modified (replaced) instruction or the received instruction unchanged.
     */
    static Instruction replace(Instruction anInstruction)
    {
        // anInstruction must not be null, because getOperator is called without a check.
        ASName action = anInstruction.getOperator();
        InstructionFilter instructionFilter = handlersByOperator.get(action);
        // A filter may return null. That means the instruction is dropped, not that no handler
        // applied.
        if (instructionFilter != null) {
            return instructionFilter.filterInstruction(anInstruction);
        }
        return anInstruction; //No change.
    }

}
