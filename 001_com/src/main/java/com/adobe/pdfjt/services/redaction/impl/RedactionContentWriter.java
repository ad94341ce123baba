/*
 * Writes a redacted content stream by holding instructions back until a later instruction requires
 * them. Bracket instructions passed to pushStates, held marked-content instructions, one pending
 * instruction, path state and text state are each withheld. They are emitted only when a drawing,
 * text-showing or other flush operator reaches write. Text-showing operators hand the accumulated
 * text state and redactionHandler to PendingInstructions.flush. BDC instructions are passed with
 * ocRedactor to RedactionUtils.processMarkedContent before they are written. Saved path and text
 * states live on stacks, so pushStates and popStates calls must balance.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.content.processor.TextState;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.services.redaction.RedactionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * The {@code RedactionContentWriter} writes the redacted contents.
 */
class RedactionContentWriter extends ContentWriter
{
    /**
     * Operators that set graphics state parameters. The second static block adds every color
     * operator to this set, which relies on this block running first in textual order.
     */
    static Set<ASName> graphicsStateOperators;

    static
    {
        graphicsStateOperators = new HashSet<ASName>();
        graphicsStateOperators.add(ASName.k_w);
        graphicsStateOperators.add(ASName.k_j);
        graphicsStateOperators.add(ASName.k_J);
        graphicsStateOperators.add(ASName.k_i);
        graphicsStateOperators.add(ASName.k_M);
        graphicsStateOperators.add(ASName.k_d);
        graphicsStateOperators.add(ASName.k_ri);
        graphicsStateOperators.add(ASName.k_gs);
    }

    /**
     * Color-setting operators; all of them are also merged into graphicsStateOperators.
     */
    static Set<ASName> colorOperators;

    static
    {
        colorOperators = new HashSet<ASName>();
        colorOperators.add(ASName.k_rg);
        colorOperators.add(ASName.k_RG);
        colorOperators.add(ASName.k_CS);
        colorOperators.add(ASName.k_cs);
        colorOperators.add(ASName.k_SC);
        colorOperators.add(ASName.k_SCN);
        colorOperators.add(ASName.k_sc);
        colorOperators.add(ASName.k_scn);
        colorOperators.add(ASName.k_G);
        colorOperators.add(ASName.k_g);
        colorOperators.add(ASName.k_K);
        colorOperators.add(ASName.k_k);
        graphicsStateOperators.addAll(colorOperators);
    }

    ResourcesState resourcesState;
    ResourcesState pageResourcesState;
    RedactionState redactionState;
    RedactionHandler redactionHandler;
    OCRedactor ocRedactor;

    /**
     * When any of these operators reaches write, the held marked-content instructions are written
     * before it.
     */
    static boolean isFlushOperator(ASName operator)
    {
        return operator == ASName.k_m
                || operator == ASName.k_Do
                || operator == ASName.k_re
                || operator == ASName.k_sh
                || operator == ASName.k_BT
                || operator == ASName.k_MP
                || operator == ASName.k_DP
                || operator == ASName.k_BI
                || operator == ASName.k_Tj
                || operator == ASName.k_TJ;
    }

    /**
     * Operators before which the held path state is flushed. Unlike the flush set, this one
     * includes Tm and omits BT, MP and DP.
     */
    static boolean isTextAffectingOperator(ASName operator)
    {
        return operator == ASName.k_m
                || operator == ASName.k_Do
                || operator == ASName.k_re
                || operator == ASName.k_BI
                || operator == ASName.k_sh
                || operator == ASName.k_Tm
                || operator == ASName.k_Tj
                || operator == ASName.k_TJ;
    }

    /**
     * Saved copies of path and text state, pushed and popped in step with bracketInstructions.
     */
    private Stack<PendingState> pathStateStack = new Stack<PendingState>();
    private Stack<PendingInstructions> textStateStack = new Stack<PendingInstructions>();
    private PendingState pathState;
    public PendingInstructions textRedactionState;
    /**
     * A single held instruction, written just before the next Tj or TJ. While it is set,
     * writeIfNoPendingInstruction writes nothing.
     */
    private Instruction pendingInstruction;
    /**
     * A held marked-content instruction, written ahead of whatever instruction next reaches write.
     */
    private Instruction pendingMarkInstruction;
    /**
     * Marked-content instructions held until a flush operator arrives; removePendingMarked
     * discards the newest one.
     */
    private List<Instruction> pendingMarkedContent = new LinkedList<Instruction>();
    private List<Instruction> bufferedTextInstructions = new ArrayList<Instruction>();
    /**
     * Bracket openers not yet written. flushAndWrite emits them oldest first before any real
     * output, and popStates discards one whose bracket closed with nothing written inside.
     */
    private Stack<Instruction> bracketInstructions = new Stack<Instruction>();

    private int pageIndex;

    private RedactionContentWriter(ModifiableContent modifiableContent,
            ResourcesState resourcesState,
            ResourcesState pageResourcesState,
            RedactionState redactionState,
            int pageIndex,
            OCRedactor ocRedactor) throws PDFIOException
    {
        super(modifiableContent);
        this.pathState = new PendingState();
        this.textRedactionState = new PendingInstructions(pageIndex);
        this.resourcesState = resourcesState;
        this.pageResourcesState = pageResourcesState;
        this.redactionState = redactionState;
        this.pageIndex = pageIndex;
        this.ocRedactor = ocRedactor;
    }

    public static RedactionContentWriter newInstance(PDFDocument document,
            ResourcesState resourcesState,
            ResourcesState pageResourcesState,
            RedactionState redactionState,
            int pageIndex,
            OCRedactor ocRedactor) throws PDFInvalidDocumentException,
                    PDFIOException, PDFSecurityException
    {
        // The output goes to a fresh ModifiableContent for the document; redactionHandler is left
        // unset here.
        return new RedactionContentWriter(ModifiableContent.newInstance(document), resourcesState, pageResourcesState, redactionState, pageIndex, ocRedactor);
    }

    void setPendingInstruction(Instruction instruction) throws PDFIOException
    {
        pendingInstruction = instruction;
    }

    void setPendingMarkInstruction(Instruction instruction)
            throws PDFIOException
    {
        pendingMarkInstruction = instruction;
    }

    void writeIfNoPendingInstruction(Instruction instruction)
            throws PDFIOException
    {
        // When an instruction is pending, the given one is neither written nor queued.
        if (pendingInstruction == null)
        {
            flushAndWrite(instruction);
        }
    }

    void writeIfNoPendingMarkInstruction(Instruction instruction)
            throws PDFIOException
    {
        if (pendingMarkInstruction == null)
        {
            flushAndWrite(instruction);
        }

    }

    void addPendingMarked(Instruction instruction)
    {
        pendingMarkedContent.add(instruction);
    }

    void removePendingMarked(Instruction instruction)
            throws PDFIOException, PDFInvalidDocumentException,
                    PDFSecurityException
    {
        // A closer with no held instruction is written. Otherwise the newest held instruction is
        // discarded and the closer is dropped too. For example, an opener added with
        // addPendingMarked and then a closer passed here, with no flush operator between them,
        // leaves neither in the output.
        int size = pendingMarkedContent.size();
        if (size == 0)
        {
            flushAndWrite(instruction);
        }
        else
        {
            pendingMarkedContent.remove(size - 1);
        }
    }

    void updatePathState(Instruction instruction) throws PDFIOException
    {
        pathState.record(instruction);
    }

    void updateTextState(Instruction instruction) throws PDFIOException
    {
        textRedactionState.addInstruction(instruction);
    }

    void pushStates(Instruction instruction) throws PDFIOException
    {
        // Push the clone of current path state and text state to stack
        pathStateStack.push(pathState.copy());
        textStateStack.push(textRedactionState.copy());
        // The bracket instruction is held, not written, until flushAndWrite needs it.
        bracketInstructions.push(instruction);
    }

    void popStates(Instruction instruction) throws PDFIOException
    {
        // Restores the states saved by the matching pushStates, so calls must balance. Example:
        // push q, write re, pop Q — writing re emitted q and emptied the stack, so Q is written.
        // Push q and then pop Q with nothing written between them — q is popped unwritten and Q is
        // dropped.
        pathState = pathStateStack.pop();
        textRedactionState = textStateStack.pop();
        if (bracketInstructions.isEmpty())
        {
            super.write(instruction);
        }
        else
        {
            bracketInstructions.pop();
        }
    }

    long buildContents() throws PDFIOException
    {
        try
        {
            // Returns the output stream's current position, rethrowing any IOException as
            // PDFIOException.
            return contentStream.getPosition();
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    void flushAndWrite(Instruction instruction) throws PDFIOException
    {
        while (!bracketInstructions.isEmpty())
        {
            // Stack.remove(0) takes the bottom element, so nested held brackets come out in the
            // order they were pushed.
            super.write(bracketInstructions.remove(0));
        }
        super.write(instruction);
    }

    @Override
    public void write(Instruction instruction) throws PDFIOException
    {
        ASName operator = instruction.getOperator();

        // The order of steps matters. The held mark instruction goes out first, then the held
        // marked content on flush operators, then the path state, then any pending instruction and
        // the text state, and only then the instruction itself.
        if (pendingMarkInstruction != null)
        {
            flushAndWrite(pendingMarkInstruction);
            pendingMarkInstruction = null;
        }

        if (isFlushOperator(operator))
        {
            while (!pendingMarkedContent.isEmpty())
            {
                Instruction markInstruction = pendingMarkedContent.remove(0);
                try
                {
                    // BDC instructions are processed with the resources, redaction state, page
                    // index and ocRedactor before they are written. Checked exceptions are
                    // rewrapped because this override may only throw PDFIOException.
                    if (markInstruction.getOperator() == ASName.k_BDC)
                    {
                        RedactionUtils.processMarkedContent(resourcesState,
                                redactionState, markInstruction, pageIndex,
                                ocRedactor);
                    }
                }
                catch (PDFInvalidDocumentException e)
                {
                    throw new PDFIOException(e);
                }
                catch (PDFSecurityException e)
                {
                    throw new PDFIOException(e);
                }

                flushAndWrite(markInstruction);
            }
        }

        if (isTextAffectingOperator(operator))
        {
            pathState.flush(this);
        }

        // Before text is shown, the pending instruction is emitted and then the accumulated text
        // state is flushed through redactionHandler. The five checked exceptions are wrapped for
        // the same signature reason.
        if (operator == ASName.k_Tj || operator == ASName.k_TJ)
        {
            if (pendingInstruction != null)
            {
                flushAndWrite(pendingInstruction);
                pendingInstruction = null;
            }

            try
            {
                textRedactionState.flush(this, redactionHandler);
            }
            catch (PDFInvalidContentException e)
            {
                throw new PDFIOException(e);
            }
            catch (PDFInvalidDocumentException e)
            {
                throw new PDFIOException(e);
            }
            catch (PDFSecurityException e)
            {
                throw new PDFIOException(e);
            }
            catch (PDFFontException e)
            {
                throw new PDFIOException(e);
            }
            catch (PDFInvalidParameterException e)
            {
                throw new PDFIOException(e);
            }

        }

        flushAndWrite(instruction);

    }

    TextState buildTextState(PDFResources resources,
            PDFResources pageResources)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        // Builds a TextState from the last recorded text-state instructions; a Tf instruction must
        // already be recorded.
        TextState textState = new TextState();
        OperandStack tfOperands = textRedactionState.lastInstructions.get(ASName.k_Tf)
                .getOperands();
        // Tf operands are a name and then a size, with the size on top. They are popped size first
        // and pushed back name first, which leaves the recorded instruction's operands as they
        // were.
        double fontSize = tfOperands.popNumber().doubleValue();
        ASName fontName = tfOperands.popName();
        tfOperands.pushName(fontName);
        tfOperands.pushASNumber(new ASNumber(fontSize));
        textState.setFontName(fontName);
        textState.setFontSize(fontSize);

        PDFFont font = null;
        PDFFontMap fontMap = null;
        // The font map comes from resources when it is present, and from pageResources only when
        // resources is null.
        if (resources != null)
        {
            fontMap = resources.getFontMap();
        }
        else if (pageResources != null)
        {
            fontMap = pageResources.getFontMap();
        }
        if (fontMap != null)
        {
            font = fontMap.get(fontName);
        }

        if (font == null)
        {
            throw new PDFInvalidDocumentException("Font with key " + fontName
                    + "not found both in current resource and page resource");
        }

        textState.setFont(font);

        // The remaining parameters are read with peekNumber, so the recorded operands stay intact;
        // a parameter with no recorded instruction keeps the TextState default.
        Instruction insn = textRedactionState.lastInstructions.get(ASName.k_Tc);
        if (insn != null)
        {
            OperandStack operands = insn.getOperands();
            textState.setCharSpacing(operands.peekNumber().doubleValue());
        }
        insn = textRedactionState.lastInstructions.get(ASName.k_Tw);
        if (insn != null)
        {
            OperandStack operands = insn.getOperands();
            textState.setWordSpacing(operands.peekNumber().doubleValue());
        }
        insn = textRedactionState.lastInstructions.get(ASName.k_TL);
        if (insn != null)
        {
            OperandStack operands = insn.getOperands();
            textState.setLeading(operands.peekNumber().doubleValue());
        }
        insn = textRedactionState.lastInstructions.get(ASName.k_Tz);
        if (insn != null)
        {
            OperandStack operands = insn.getOperands();
            textState.setHorizScaling(operands.peekNumber().doubleValue());
        }
        insn = textRedactionState.lastInstructions.get(ASName.k_Ts);
        if (insn != null)
        {
            OperandStack operands = insn.getOperands();
            textState.setRise(operands.peekNumber().doubleValue());
        }
        insn = textRedactionState.lastInstructions.get(ASName.k_Tr);
        if (insn != null)
        {
            OperandStack operands = insn.getOperands();
            textState.setRenderingMode(operands.peekNumber().intValue());
        }

        return textState;
    }

    void bufferTextInstruction(Instruction instruction, int mode)
            throws PDFIOException
    {
        // Mode 0 restarts the buffer with this instruction and mode 1 appends to it. Mode 2 writes
        // the two buffered instructions and then this one through write, but only when exactly two
        // are buffered. Example: 0 with A, 1 with B, 2 with C writes A, B, C; without B, C is not
        // written. Mode 2 does not clear the buffer, and any other mode does nothing.
        switch (mode)
        {
            case 0:
                bufferedTextInstructions.clear();
                bufferedTextInstructions.add(instruction);
                break;
            case 1:
                bufferedTextInstructions.add(instruction);
                break;
            case 2:
                if (bufferedTextInstructions.size() == 2)
                {
                    write(bufferedTextInstructions.get(0));
                    write(bufferedTextInstructions.get(1));
                    write(instruction);
                }
                break;
        }
    }
}
