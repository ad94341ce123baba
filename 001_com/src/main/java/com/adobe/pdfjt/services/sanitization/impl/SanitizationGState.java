/*
 * recordOperator puts each state operator into pending, first dropping the entries it overrides,
 * and also remembers it in last, while markOperator asks flushState to replay the last one even
 * when pending no longer holds it. flushState writes pending in order before a kept painting
 * instruction, holds text positioning back unless that instruction shows text, and records the
 * font and ExtGState names it writes. The copy constructor gives a state opened at q its own list,
 * set and map, so changes inside a q...Q pair leave the parent's held operators as they were.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFResources;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * The graphics state of the content being sanitized, together with the state
 * setting operators seen since the state was last written out. Those operators are
 * held back and written just before content that is kept is painted, so state set
 * for content that is removed never reaches the output. A state made at q starts
 * with the operators its parent still holds.
 */
class SanitizationGState extends GState
{
    /**
     * The graphics and text state operators that are held back.
     */
    enum GraphicsOperator
    {
        /**
         * TStar stands for the T* operator, since an asterisk cannot appear in a Java name.
         */
        cm, w, J, j, M, d, ri, i, gs,
        CS, cs, SC, SCN, sc, scn, G, g, RG, rg, K, k,
        Tc, Tw, Tz, TL, Tf, Tr, Ts,
        Td, TD, Tm, TStar, z
    }

    /** Operators whose effect adds to the one before, so each of them is kept. */
    private static final EnumSet<GraphicsOperator> CUMULATIVE =
        EnumSet.of(GraphicsOperator.cm, GraphicsOperator.Td, GraphicsOperator.TD, GraphicsOperator.TStar);

    /** Operators that only have meaning inside a text object. */
    private static final EnumSet<GraphicsOperator> TEXT_POSITIONING =
        EnumSet.of(GraphicsOperator.Td, GraphicsOperator.TD, GraphicsOperator.Tm, GraphicsOperator.TStar);

    /** Operators setting the stroking and the non-stroking colour. */
    private static final EnumSet<GraphicsOperator> STROKE_COLOR =
        EnumSet.of(GraphicsOperator.CS, GraphicsOperator.SC, GraphicsOperator.SCN, GraphicsOperator.G,
            GraphicsOperator.RG, GraphicsOperator.K);
    /**
     * Only cs, g, rg and k clear the whole fill group in recordOperator; sc and scn replace just
     * their own kind, and the stroke group works the same way.
     */
    private static final EnumSet<GraphicsOperator> FILL_COLOR =
        EnumSet.of(GraphicsOperator.cs, GraphicsOperator.sc, GraphicsOperator.scn, GraphicsOperator.g,
            GraphicsOperator.rg, GraphicsOperator.k);

    /** The held-back operators in the order they were seen. */
    private final List<Object[]> pending;
    /** The last instruction seen for each operator, kept after writing. */
    private final EnumMap<GraphicsOperator, Instruction> last;
    /**
     * Kinds whose last instruction is to be replayed at the next flush; emptied by every flush
     * whether or not anything was replayed.
     */
    private final EnumSet<GraphicsOperator> marked;

    SanitizationGState()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super();
        this.pending = new ArrayList<Object[]>();
        this.last = new EnumMap<GraphicsOperator, Instruction>(GraphicsOperator.class);
        this.marked = EnumSet.noneOf(GraphicsOperator.class);
    }

    /**
     * A copy of the state for q: the graphics state values, the text state and the
     * operators still held back.
     */
    SanitizationGState(SanitizationGState parent)
    {
        super(parent);
        // A new list over the same entries, so removals in the child leave the parent's list
        // intact when Q returns to it.
        this.pending = new ArrayList<Object[]>(parent.pending);
        this.last = new EnumMap<GraphicsOperator, Instruction>(parent.last);
        // This copyOf overload takes an EnumSet, so it also works when the parent's set is empty.
        this.marked = EnumSet.copyOf(parent.marked);
    }

    /**
     * Holds back a state operator. A setting operator replaces the earlier one of its
     * kind; a colour space operator also drops the colours set in the former space,
     * and Tm drops the text positioning before it.
     */
    void recordOperator(GraphicsOperator operator, Instruction instruction)
    {
        // Example: a second w removes the first, but a second cm is added beside the first because
        // concatenated matrices both matter.
        if (!CUMULATIVE.contains(operator))
        {
            remove(EnumSet.of(operator));
        }
        // Example: pending [g, cm, rg] followed by cs leaves [cm, cs], since g and rg are fill
        // colours and cm is not.
        if (operator == GraphicsOperator.CS || operator == GraphicsOperator.G || operator == GraphicsOperator.RG
            || operator == GraphicsOperator.K)
        {
            remove(STROKE_COLOR);
        }
        else if (operator == GraphicsOperator.cs || operator == GraphicsOperator.g || operator == GraphicsOperator.rg
            || operator == GraphicsOperator.k)
        {
            remove(FILL_COLOR);
        }
        else if (operator == GraphicsOperator.Tm)
        {
            // Tm sets the text position outright, so earlier Td, TD, T* and Tm entries are
            // dropped.
            remove(TEXT_POSITIONING);
        }
        pending.add(new Object[] {operator, instruction});
        // last is never cleared, so it outlives flushes and serves markOperator later.
        last.put(operator, instruction);
    }

    /**
     * Holds back a matrix operator; the matrix itself is already applied to the CTM.
     */
    void recordMatrixOperator(GraphicsOperator operator, Instruction instruction, ASMatrix matrix)
    {
        recordOperator(operator, instruction);
    }

    /**
     * Has the last operator of the kind written again at the next flush even when it is
     * not held back, as rewritten text needs its text matrix.
     */
    void markOperator(GraphicsOperator operator)
    {
        // Marking twice is the same as marking once, as marked is a set.
        marked.add(operator);
    }

    /**
     * Writes the held-back operators, in the order they were seen, before the given
     * painting instruction is written. Text positioning operators are written only
     * before text is shown, as they are not allowed outside a text object. The fonts and
     * graphics states the written operators use are recorded as used resources.
     *
     * @param instruction the painting instruction that follows
     * @param writer where the operators go
     * @param context records the resource names used
     * @param resources the resources the names refer to
     * @param keepPending whether the operators stay held back after writing, for content
     *        that is written again after a Q
     */
    void flushState(Instruction instruction, ContentWriter writer, SanitizationContext context, PDFResources resources,
            boolean keepPending)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Decides both whether marked text positioning is replayed and whether held text
        // positioning is written.
        boolean showsText = isTextShowing(instruction.getOperator());
        for (GraphicsOperator operator : marked)
        {
            Instruction markedInstruction = last.get(operator);
            // Example: with Tm marked, pending empty and a Tj following, the last Tm is appended
            // and written; a kind already pending is not added twice.
            if (markedInstruction != null && !contains(operator) && (showsText || !TEXT_POSITIONING.contains(operator)))
            {
                pending.add(new Object[] {operator, markedInstruction});
            }
        }
        marked.clear();
        for (Iterator<Object[]> it = pending.iterator(); it.hasNext();)
        {
            Object[] entry = it.next();
            GraphicsOperator operator = (GraphicsOperator) entry[0];
            Instruction held = (Instruction) entry[1];
            if (TEXT_POSITIONING.contains(operator) && !showsText)
            {
                // Skipped entries are not removed, so a held Td stays pending until a flush before
                // text showing.
                continue;
            }
            writer.write(held);
            // With null resources the operators are still written but no names are recorded.
            if (operator == GraphicsOperator.Tf && resources != null)
            {
                context.recordResourceName(resources.getCosObject(), ASName.k_Font,
                    ContentModifier.getObjectName(held.getOperands()));
            }
            else if (operator == GraphicsOperator.gs && resources != null)
            {
                context.recordResourceName(resources.getCosObject(), ASName.k_ExtGState,
                    ContentModifier.getObjectName(held.getOperands()));
            }
            if (!keepPending)
            {
                // Removing through the iterator keeps the loop valid; a plain List.remove here
                // would make the next call to next throw ConcurrentModificationException.
                it.remove();
            }
        }
    }

    private boolean contains(GraphicsOperator operator)
    {
        for (Object[] entry : pending)
        {
            // Compared by identity, which is exact for enum constants.
            if (entry[0] == operator)
                return true;
        }
        return false;
    }

    private void remove(EnumSet<GraphicsOperator> operators)
    {
        for (Iterator<Object[]> it = pending.iterator(); it.hasNext();)
        {
            if (operators.contains(it.next()[0]))
                it.remove();
        }
    }

    private static boolean isTextShowing(ASName operator)
    {
        // Tj, TJ, ' and " are the operators that show text.
        return operator == ASName.k_Tj || operator == ASName.k_TJ || operator == ASName.create("'")
            || operator == ASName.create("\"");
    }
}
