/*
 * A hook that maps one Instruction to the Instruction it returns.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.pdf.content.Instruction;

interface InstructionFilter
{
    Instruction filterInstruction(Instruction instruction);
}
