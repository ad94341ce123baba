/*
 * Base for content-stream operators. Each operator pairs a type number with the operator's name
 * and prints as that name. A subclass implements process to hand an instruction to the matching
 * method of the given operator handler.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;

public abstract class ContentOperator
{
    /**
     * Tells apart operators that share one subclass; ContentOperators numbers them from 1 within
     * each subclass.
     */
    private int type;
    private ASName operatorName;

    /**
     * Construct an operator
     */
    public ContentOperator(final int type, final ASName operatorName )
    {
        this.type = type;
        this.operatorName = operatorName;
    }
    
    /**
     * To String
     */
    @Override
    public String toString()
    {
        // Output comes from the name rather than the type, so operators with equal type numbers in
        // different subclasses still print differently.
        return operatorName.asString(true);
    }

    
    /**
     * Return the type of the operator
     */
    public int getType()
    {
        return type;
    }
    
    /* 
     * calls the concerning callback method, for the operator
     */
    public abstract void process(Instruction instruction,
                                 IOperatorHandler callbackBinder)
        throws PDFInvalidDocumentException, PDFIOException, 
               PDFSecurityException, PDFInvalidParameterException;    
}
