package com.adobe.pdfjt.pdf.content.processor;

/**
 * An operator handler that can stop the processing of a content stream: the processor asks it
 * before each instruction.
 */
public interface IConditionalOperatorHandler extends IOperatorHandler
{
    /**
     * False stops the processing before the next instruction.
     */
    boolean continueProcesing();
}
