package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.pdf.content.Instruction;

/**
 * Handler for the following operators, which are dropped from the content stream:
 *  TJ	Show text, allowing individual glyph positioning  
 *  Tj	Show text
 *  '	Move to next line and show text
 *  "	Set word and character spacing, move to next line, and show text 
 *  sh	Paint area defined by shading pattern
 *  BI	Begin inline image object 
 *  ID	Begin inline image data 
 *  EI	End inline image object
 *  Do	Invoke named XObject
 *  BDC	Begin marked-content sequence with property list
 *  BMC	Begin marked-content sequence
 *  EMC	End marked-content sequence
 */
class DroppedInstructionHandler implements InstructionFilter
{
	/**
	 * Stateless, so this one shared instance serves every operator mapped to it in
	 * OptionalContentInstructionReplacer.
	 */
	private static DroppedInstructionHandler instance = new DroppedInstructionHandler();
	private DroppedInstructionHandler()
	{
	}
	/** Return a handler for operators that need to be dropped. */
	static DroppedInstructionHandler getInstance()
	{
		return instance;
	}
	
	@Override
	public Instruction filterInstruction(Instruction anInstruction)
	{
		// Null is the drop signal. The operator and its operands are discarded whatever they
		// contain.
		return null;  // Dropped instruction
	}
}
