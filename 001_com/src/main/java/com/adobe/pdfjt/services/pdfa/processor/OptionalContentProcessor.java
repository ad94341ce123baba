package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCPropertyMap;
import com.adobe.pdfjt.services.optionalcontent.OCManager;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Groups a content stream's marked-content blocks and records how each lines up with q/Q save and
 * restore. This lets a hidden optional-content block be told apart from one whose removal would
 * unbalance the graphics state.
 */
class OptionalContentProcessor
{
    /**
      * IMPLEMENTATION NOTE
      * This class processes the structure of a content stream. 
      * The input is pre-processed content for a page or XObject.
      * The role of this class is to associate marked content blocks with optional content.
      * This allows for the removal of content tagged with optional content that is not visible,
      * as long as the structure of graphics state save/restore instructions can be preserved. 
      * The processor tracks graphics state save/restore instructions and determines which blocks of content
      * can be removed from the optional content bracket.
      * <p>
      * The input values for the process are the Instructions for the initial popped read-ahead instruction (if any),
      * the OC membership dictionary map (optional), and the starting q/Q level.
      * <p>
      * The output of the process is the tagged content block set. 
    **/
    
    MarkedContentTracker
    processOptionalContent(
        ContentReader   contentReader,
        PDFMCPropertyMap    ocmdMap,
        Instruction     tailInstruction,
        Instruction     leadInstr,
        int             level,
        OCManager       ocManager
    )
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Blocks are created in the order their B[DM]C operators appear. The tracker is returned
        // even if the stream ends before the outermost block closes.
        MarkedContentTracker    mctagr = new MarkedContentTracker();
        MarkedContentBlock      mcblk = null;
        MarkedContentBlock      tailBlk = null;
        // Counts only blocks opened during this call. Reaching zero on an EMC ends the walk.
        int                     bmcLevel = 0;       // block nesting level
        boolean                 terminate = false;  // outermost block closed
        boolean                 halt = false;       // stop after the read-ahead instruction
        
        // A pending tailInstruction is handled before anything new is read from the reader.
        while (tailInstruction != null || contentReader.hasNext())
        {
            Instruction instr;
            
            if (tailInstruction != null)
            {   // a popped-off read-ahead signal instruction
                instr = tailInstruction;
                tailInstruction = null;
            }
            else
            {
                instr = contentReader.next();
            }
            
            ASName      op = instr.getOperator();
            
            // One instruction past the outermost EMC is still read so the pair check below can see
            // an "EMC Q" ending. Its q/Q and B[DM]C/EMC effects are not applied.
            if (terminate)
            {   // outermost block closed: process this read-ahead instruction, then stop
                halt = true;
            }
            
            if (!terminate)
            {
                if (op == ASName.k_BMC || op == ASName.k_BDC)
                {
                    ++bmcLevel;
                    mcblk = mctagr.beginBlock(instr, ocmdMap, ocManager, level);
                }
                else if (op == ASName.k_EMC)
                {
                    // Keep the closing block for the end-pair check. mcblk moves to the parent, or
                    // to null once the outermost block closes.
                    tailBlk = mcblk;
                    
                    mcblk = mctagr.endBlock();
                    
                    if (--bmcLevel == 0)    // end of tag processing
                    {
                        terminate = true;
                    }
                }
                else if (op == ASName.k_q)
                {
                    ++level;
                }
                else if (op == ASName.k_Q)
                {
                    --level;
                    // minLevel records the lowest depth reached inside the block. For example, a
                    // block begun at depth 2 that contains "Q ... q" gets minLevel 1.
                    if (level < mcblk.minLevel)
                    {   // found a minimal level, remember it
                        mcblk.minLevel = level;
                    }
                }
            }
            
            // here we process contiguous operators (2-op lookahead)
            ASName  preop = leadInstr == null ? null : 
                            leadInstr.getOperator();
            
            // The pair check needs the previous instruction, so with a null leadInstr the first
            // instruction is never paired.
            if (mcblk != null && leadInstr != null)
            {
                boolean detectedQ = false;
                boolean detectedM = false;
                boolean tqLevel = false;
                
                if (op == ASName.k_BMC || op == ASName.k_BDC)
                {
                    detectedM = true;
                    if (preop == ASName.k_q)
                    {   // detected start with  'q' B[DM]C ...
                        detectedQ = true;
                    }
                }
                else if (preop == ASName.k_BMC || preop == ASName.k_BDC)
                {
                    detectedM = true;
                    if (op == ASName.k_q)
                    {   // detected start with B[DM]C 'q' ...
                        detectedQ = true;
                        tqLevel = true;
                    }
                }
            
                // detectedQ is only set together with detectedM, so this fires on "q BDC" or "BDC
                // q". Both leave startLevel at the depth inside the save. From depth 0, "q BDC"
                // builds the block at depth 1. "BDC q" builds it at 0 and then sets startLevel to
                // 1 after the q.
                if (detectedM && (detectedQ || tqLevel))
                {   // note where the block starts with 'q'
                    mcblk.startsWithSave = true;
                    if (tqLevel)
                    {   // remember the associated q/Q level
                        mcblk.startLevel = level;
                    }
                }
            }
            
            // tailBlk stays set after its EMC until the next EMC replaces it, so the instruction
            // after an EMC is checked against that block.
            if (tailBlk != null && leadInstr != null)
            {
                boolean detectedQ = false;
                boolean detectedM = false;
                boolean tqLevel = false;
                    
                if (op == ASName.k_EMC)
                {
                    detectedM = true;
                    if (preop == ASName.k_Q)
                    {   // detected end of block 'Q' EMC ...
                        detectedQ = true;
                        tqLevel = true;
                    }
                }
                else if (preop == ASName.k_EMC)
                {
                    detectedM = true;
                    if (op == ASName.k_Q)
                    {   // detected end of block EMC 'Q' ...
                        detectedQ = true;
                    }
                }
                    
                if (detectedM)
                {   // remember where the block ends
                    tailBlk.endLevel = level;
                
                    // For the outermost block, "q BDC ... EMC Q" from depth 0 ends with endLevel
                    // 1, because the trailing Q is read after termination and does not lower the
                    // depth.
                    if (detectedQ || tqLevel)
                    {   // note the block end dependency on a terminal 'Q'
                        tailBlk.endsWithRestore = true;
                            
                        if (tqLevel)
                        {   // remember the associated q/Q level
                            tailBlk.endLevel = level + 1;
                        }
                    }
                }
            }
            
            // The current instruction becomes the lead for the next pair check.
            leadInstr = instr;
                
            // The read-ahead instruction has already been taken from the reader when the loop
            // stops here.
            if (halt)
            {
                break;
            }
        }
        
        return mctagr;
    }
    
    /**
     * Keeps every block in creation order in blks, with opens as a stack of indices of still-open
     * blocks. i is the index of the last added block, or -1 when there is none.
     */
    static class
    MarkedContentTracker
    {
        private ArrayList<MarkedContentBlock>   blks = new ArrayList<MarkedContentBlock>();
        private LinkedList<Integer>             opens = new LinkedList<Integer>();
        private int                             i = -1;
            
        MarkedContentBlock
        beginBlock(
            Instruction     instr,
            PDFMCPropertyMap    ocmdMap,
            OCManager       ocManager,
            int             level
        )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // name is null unless this is a "/OC /Name BDC" whose property is an OCG or OCMD
            // dictionary. The map lookup below therefore only runs for names already found in
            // ocmdMap.
            ASName name = getOptionalContentName(instr, ocmdMap);
            PDFOCObject ocgocmd = null;
            
            if (name != null)
            {
                ocgocmd = PDFOCObject.getInstance(ocmdMap.get(name).getCosObject());
            }
            
            // The parent is the innermost block still open, or -1 at the top level.
            int currentParent = opens.isEmpty() ? -1 :
                                opens.getLast().intValue();
                                
            MarkedContentBlock block = 
                new MarkedContentBlock(
                    name, 
                    ocgocmd, 
                    ocManager.isVisible(ocgocmd), 
                    currentParent, 
                    level
                    );
                    
            // i always equals blks.size() - 1 before the increment, so this appends.
            blks.add(++i, block);
            opens.addLast(i);
            
            return block;
        }
            
        MarkedContentBlock
        endBlock()
        {
            // Must only be called with a block open, since LinkedList.removeLast throws
            // NoSuchElementException on an empty list. Returns the new innermost open block, or
            // null after the outermost closes.
            opens.removeLast();
            if (!opens.isEmpty())
            {
                int iParent = opens.getLast().intValue();
                return iParent > -1 ? blks.get(iParent) : null;
            }
            return null;
        }
            
        MarkedContentBlock
        getBlock(
            int i
        )
        {
            // A parentIndex of -1 yields null.
            return i < 0 ? null : blks.get(i);
        }
        
        boolean
        isTagged(
            MarkedContentBlock  blk
        )
        {
            return blk.isTagged();
        }
        
        /**
         * A block counts as hidden if it or any ancestor is not visible. The walk ends at
         * parentIndex -1.
         */
        boolean
        isEffectivelyVisible(
            MarkedContentBlock  blk
        )
        {
            // init with current block visibility
            boolean visible = blk.visible;
            
            // now traverse parents, if any
            for (int i = blk.parentIndex; i != -1; )
            {   // walk the parents
                // ... cumulate visibility
                MarkedContentBlock p = blks.get(i);
                if (!p.visible)
                {   // the child state inherits visibility from parent
                    visible = false;
                }
                
                // move up
                i = p.parentIndex;
            }
            
            return visible;
        }
        
        boolean
        isRemovable(
            MarkedContentBlock  blk
        )
        {
            // Only tagged blocks qualify, when they are hidden through themselves or an ancestor
            // and their q/Q bracketing is neutral. Untagged blocks are never removable.
            return blk.isTagged() && !isEffectivelyVisible(blk) && blk.isNeutral();
        }
    };
    
    // defines a block between B[DM]C and EMC on ops
    static class 
    MarkedContentBlock
    {
        private ASName      tag;
        private PDFOCObject ocObject;
        private boolean     visible;            // visibility, viewer state-independent
        private int         parentIndex;        // index of parent
        private boolean     startsWithSave;     // q ... B[DM]C ...
        private boolean     endsWithRestore;    // q ... B[DM]C ... EMC Q
        private int         startLevel;         // B[DM]C ... -> [0-9]+
        private int         minLevel;           // q ... B[DM]C ... Q ...q ... EMC -> [0-9]+      
        private int         endLevel;           // EMC -> [0-9]+
            
        MarkedContentBlock(
            ASName      tag,        // optional content property name, may be null
            PDFOCObject ocObject,   // OCG or OCMD catalog object, may be null
            boolean     visible,    // visibility, viewer state-independent
            int         parentIndex,// list index of parent
            int         level       // initial q/Q nesting level
        )
        {
            this.tag = tag;
            this.ocObject = ocObject;
            this.visible = visible;
            this.parentIndex = parentIndex;
            
            startsWithSave = false;
            endsWithRestore = false;
            startLevel = level;
            minLevel = level;
            // endLevel stays 0 until an EMC is seen for this block.
            endLevel = 0;
        }
            
        ASName 
        getTag()
        {
            return tag;
        }
            
        boolean
        isTagged()
        {
            return tag != null;
        }
        
        int
        getParentIndex()
        {
            return parentIndex;
        }
        
        // helps determine which OC content can be removed
        // neutral block is { startsWithSave && endsWithRestore }
        boolean
        isNeutral()
        {
            // Example: from depth 0, "q BDC ... EMC Q" with no lower Q inside gives start, min and
            // end level 1 with both flags set, so the block is neutral. A "Q ... q" inside drops
            // minLevel to 0, and then it is not.
            return startsWithSave && endsWithRestore && startLevel == endLevel && minLevel == startLevel;
        }
    };
    
    /**
     * Returns the property name only for a BDC whose operands are "/OC /Name" and whose ocmdMap
     * entry is a dictionary with /Type OCG or OCMD. Every other case, including a null ocmdMap,
     * returns null.
     */
    static ASName
    getOptionalContentName(
        Instruction     instr,
        PDFMCPropertyMap    ocmdMap
    )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // valid OC marked content reference: "/OC /OCName BDC"
        
        if (instr.getOperator() != ASName.k_BDC)
        {
            return null;
        }
        
        OperandStack    opdstk = instr.getOperands();
        
        // the property name is expected on top of the operand stack
        if (!opdstk.peekTypeIsName())
        {
            return null;
        }
        
        ASName  optOca = null;
        
        if (opdstk.peekTypeIsName())
        {   // pop the property name to look at the tag beneath it
            optOca = opdstk.popName();
        }
        
        // The name is popped to reach the tag and pushed back right after, so the instruction's
        // operands end up as they were.
        ASName  propkey = opdstk.peekName();
        
        // put the property name back
        opdstk.pushName(optOca);
        
        // "/OC" construct is relevant for PDF/A
        if (propkey == ASName.k_OC && ocmdMap != null)
        {
            PDFMCProperty   prop = ocmdMap.get(optOca);
            if (prop != null)
            {
                CosObject   obj = prop.getCosObject();
                
                if (obj.getType() == CosObject.t_Dictionary)
                {   // should be a dict
                    CosDictionary   ocmdDict = (CosDictionary)obj;
                    
                    // containsKey guards the getName call.
                    if (ocmdDict.containsKey(ASName.k_Type))
                    {
                        ASName  refc = ocmdDict.getName(ASName.k_Type);
                        if (refc == ASName.k_OCG || refc == ASName.k_OCMD)
                        {
                            return optOca;
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
}
