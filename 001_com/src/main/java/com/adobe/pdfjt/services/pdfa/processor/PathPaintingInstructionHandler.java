package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;

/**
 * Handler for the following path painting operators:
 *    S - Stroke path
 *    s - Close and stroke path
 *    f	F	Fill path using nonzero winding number rule
 *    f*	Fill path using even-odd rule
 *    B	Fill and stroke path using nonzero winding number rule
 *    B*	Fill and stroke path using even-odd rule
 *    b	Close, fill, and stroke path using nonzero winding number rule
 *    b*	Close, fill, and stroke path using even-odd rule
 *
 * Replaces with the "no op" instruction "n".
 */
class PathPaintingInstructionHandler implements InstructionFilter
{
	/**
	 * Stateless, so this one instance is shared by every path-painting operator in the replacer's
	 * map.
	 */
	private static PathPaintingInstructionHandler instance = new PathPaintingInstructionHandler();

	private PathPaintingInstructionHandler()
	{
	}

	static PathPaintingInstructionHandler getInstance()
	{
		return instance;
	}

	/**
	 * The incoming instruction is ignored. "n" still ends the path object as the painting operator
	 * did, so any clip set just before it keeps working and the next operator starts with no
	 * current path.
	 */
	@Override
	public Instruction filterInstruction(Instruction anInstruction)
	{
		// n	End path without filling or stroking
		return InstructionFactory.newEndPathNoOp();
	}

}
