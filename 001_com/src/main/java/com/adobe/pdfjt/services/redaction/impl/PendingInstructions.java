package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.services.redaction.RedactionHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds pending graphics state changes, clip path changes, and text state changes
 *
 */
class PendingInstructions implements Cloneable
{
    /**
     * Keyed by operator, so at most one instruction per operator is pending. Insertion order is
     * kept so that flush writes them in the order they were last added.
     */
    public Map<ASName,Instruction> pendingInstructions = new LinkedHashMap<ASName,Instruction>();
    /**
     * Holds the latest instruction for each operator seen. Unlike the pending map, it is not
     * cleared by flush.
     */
    public Map<ASName,Instruction> lastInstructions = new HashMap<ASName,Instruction>();
    private int resourceId;

    PendingInstructions(int id)
    {
        this.resourceId = id;
    }

    /**
     * Both maps are copied, so adding to the copy does not change this object. The Instruction
     * values themselves are shared.
     */
    public PendingInstructions copy()
    {
        PendingInstructions pending = new PendingInstructions(this.resourceId);
        pending.lastInstructions = new HashMap<ASName,Instruction>(this.lastInstructions);
        pending.pendingInstructions = new LinkedHashMap<ASName,Instruction>(this.pendingInstructions);
        return pending;
    }

    /**
     * Writes out all pending instruction to the right destination
     * @param writer is used to write the instruction
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     * @throws PDFFontException
     * @throws PDFInvalidParameterException
     */
    void flush(RedactionContentWriter writer, RedactionHandler handler)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException,
                   PDFFontException, PDFInvalidParameterException {
        // Writes in insertion order, which addInstruction keeps as the order of each operator's
        // latest addition.
        for (Instruction ins : pendingInstructions.values())
        {
            writer.write(ins);

            // After a Tf is written, the writer's text state and font map are updated so later
            // text uses the new font.
            if(ins.getOperator() == ASName.k_Tf)
            {
                RedactionUtils.processTextFont(
                        writer.resourcesState,
                        writer.pageResourcesState,
                        writer.redactionState,
                        ins,
                        resourceId,
                        handler, false);
            }
        }
        // Only the pending map is emptied; lastInstructions still reflects what was written.
        pendingInstructions.clear();
    }

    /**
     * Adds latest instruction for the pending instruction map, overrides last instruction if necessary
     * @param ins is the instruction that need to be executed
     */
    void addInstruction(Instruction ins)
    {
        ASName operator = ins.getOperator();
        this.lastInstructions.put(operator,ins);
        // Removing first moves a repeated operator to the end. A plain put on an existing key
        // would keep its old position in the LinkedHashMap.
        pendingInstructions.remove(operator);
        pendingInstructions.put(operator,ins);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy() rather than super.clone(), so the maps are not shared with the clone.
        return copy();
    }

}
