/*
 * Dispatches marked-content instructions by operator type. Types 1 and 3 pop one name and type 5
 * pops nothing. Types 2 and 4 pop a tag name plus a property operand that is either a dictionary
 * or a name, and choose the matching handler overload.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;

class MarkedContentOperator extends ContentOperator {
    MarkedContentOperator(int opnum, ASName opname) {
        super(opnum, opname);
    }

    @Override
    public void process(Instruction instr, IOperatorHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        OperandStack args = instr.getReadonlyOperands();
        switch (getType()) {
        case 1:
            handler.MP(args.popName(), instr);
            break;
        case 2: {
             // The property operand sits above the tag, so its type is peeked to choose the DP
             // overload; it is popped into a local first so that the inline popName afterwards
             // yields the tag.
             if (args.peekTypeIsDictionary()) {
                 final ASDictionary dict = args.popDictionary();
                 handler.DP(args.popName(), dict, instr);
             } else {
                 final ASName name = args.popName();
                 // In the name form two names are popped: the first is the property, the second
                 // the tag passed as DP's first argument.
                 handler.DP(args.popName(), name, instr);
             }
             break;
        }
        case 3:
            handler.BMC(args.popName(), instr);
            break;
        case 4: {
             // Follows the same peek-then-pop order as case 2, for the two BDC overloads.
             if (args.peekTypeIsDictionary()) {
                 final ASDictionary dict = args.popDictionary();
                 handler.BDC(args.popName(), dict, instr);
             } else {
                 final ASName name = args.popName();
                 handler.BDC(args.popName(), name, instr);
             }
            break;
         }
        case 5:
            handler.EMC(instr);
            break;
        default:
        }
    }
}
