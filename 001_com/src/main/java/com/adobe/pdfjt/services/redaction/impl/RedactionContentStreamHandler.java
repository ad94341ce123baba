/*
 * Rewrites a parsed PDF content stream so that what is drawn inside a redaction area is removed.
 * StatefulOperatorHandler calls one method per operator, and the instructions that survive go to a
 * RedactionContentWriter. Path operators build a GeneralPath already transformed by the tracked
 * CTM. Painting operators then compare its bounds with the area: paths inside it are dropped,
 * paths clear of it are copied, and paths that cross it are written as trimmed geometry. Text show
 * operators go to TextRedactor, which returns the advanced text matrix. Do and inline images are
 * handled here with ImageRedactor, and form XObjects that cross the area are redacted by a nested
 * ContentRedactor. The CTM, the text matrix and the clipEmpty flag are saved by q and restored by
 * Q, and each path-painting operator and n clears the path and the pending clip when done.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.content.StatefulOperatorHandler;
import com.adobe.pdfjt.pdf.content.XObjectsCycleDetector;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImageMask;
import com.adobe.pdfjt.pdf.inlineimage.InlineImage;
import com.adobe.pdfjt.services.redaction.RedactionHandler;
import com.adobe.pdfjt.services.redaction.RedactionOptions;
import com.adobe.pdfjt.services.redaction.handler.RedactedResourceXObjectInfo;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Each instance holds the state for one content stream: the initial CTM, its writer and, for a
 * form, that form's resources. A nested form is processed by a new ContentRedactor, not by this
 * instance.
 */
public class RedactionContentStreamHandler extends StatefulOperatorHandler
{
    /**
     * Even-odd painting instructions with empty operand stacks. redactFillStrokePath writes them
     * in place of RedactionUtils.k_fill and k_fill_stroke when the caller selects the even-odd
     * rule.
     */
    private static final Instruction k_fill_star = new Instruction(new OperandStack(), ASName.k_fStar);
    private static final Instruction k_fill_stroke_star = new Instruction(new OperandStack(), ASName.k_BStar);
    private PDFDocument document;
    /**
     * Region to remove. It is compared directly with paths whose points were already transformed
     * by the CTM, so it is expressed in the space the CTM maps user coordinates into.
     */
    private Area redactionArea;
    private RedactionOptions options;
    private TextRedactor textRedactor;
    private ImageRedactor imageRedactor;
    /**
     * Output for this stream. Paths, clips and painting operators reach it only after the
     * redaction test; graphics and text state operators are passed through its update methods.
     */
    private RedactionContentWriter contentWriter;
    private ResourcesState resourcesState;
    private RedactionState redactionState;
    /**
     * Used only when an inline image is wrapped as an InlineImage and when redacted inline image
     * data is encoded again.
     */
    private Content content;
    /**
     * Starts at the matrix passed to the constructor. cm concatenates onto it, and Q restores it
     * from the snapshot taken at the matching q.
     */
    private ASMatrix ctm;
    private int pageIndex;
    private RedactionHandler redactionHandler;
    /**
     * Holds the pending W/W* flags for the path being built and clipEmpty. While clipEmpty is set,
     * stroke, fill, shading, XObject and inline image operators write nothing.
     */
    private ClipState clipState;
    /**
     * One snapshot per q, holding the ctm, the text matrix and clipEmpty. Q throws
     * IllegalStateException when the stack is empty.
     */
    private Stack<GraphicsStateSnapshot> graphicsStack;
    /**
     * Obtained for the document through getInstance. It holds the chain of forms being redacted,
     * so a form that reaches itself again through nested Do operators is rejected.
     */
    private XObjectsCycleDetector cycleDetector;
    /**
     * textMatrix advances as text is shown. textLineMatrix is the start of the current line, and
     * the line-moving operators compute from it.
     */
    private ASMatrix textMatrix;
    private ASMatrix textLineMatrix;
    /**
     * Scratch points overwritten by every transform, so the path operators allocate no point
     * objects of their own.
     */
    private Point2D.Double pointA;
    private Point2D.Double pointB;
    private Point2D.Double pointC;
    private GeneralPath path;
    private OCRedactor ocRedactor;
    /**
     * Set by moveToPoint and cleared by resetPath. Line and curve segments and h are ignored while
     * it is false.
     */
    private boolean pathOpen;
    /**
     * Resources of the form being redacted, or null on a page. When non-null it takes precedence
     * over resourcesState for shadings, XObjects, inline image color spaces and DP handling, and
     * it is passed to each text show call.
     */
    private ResourcesState formResources;
    /**
     * Counters for the names of new XObjects. The same wrapper is passed to nested form redaction,
     * so every nesting level draws from the same counters.
     */
    private XObjectsNumberWrapper xObjectNumberWrapper;
    /**
     * For each form, the matrices it was drawn with, mapped to its transformed bounding box.
     * Entries are added only when all occurrences are redacted and marks are requested, and the
     * map is passed on to nested form redaction.
     */
    private Map<PDFXObjectForm, Map<ASMatrix, ASRectangle>> formRedactions;

    /**
     * Stores the collaborators and starts with an empty path, no pending clip, an empty snapshot
     * stack and identity text matrices. The text redactor is built with the page-level pState,
     * while the show operators pass formResources to it on each call.
     */
    public RedactionContentStreamHandler(PDFDocument pdfDocument, Area aRedactArea, ResourcesState pState, RedactionOptions options, 
            RedactionHandler pRedactHandler, RedactionState pRedactionState, int pageIndex, OCRedactor ocRedactor, 
            Content content, RedactionContentWriter contentWriter, ASMatrix inictm, 
            ResourcesState formResources, RedactionAdditionalInfo pRAdditionalInfo, 
            Map<PDFXObjectForm, Map<ASMatrix, ASRectangle>> formRedactions, 
            XObjectsNumberWrapper xObjectNumberWrapper) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.pointA = new Point2D.Double();
        this.pointB = new Point2D.Double();
        this.pointC = new Point2D.Double();
        this.document = pdfDocument;
        this.redactionArea = aRedactArea;
        this.resourcesState = pState;
        this.options = options;
        this.cycleDetector = XObjectsCycleDetector.getInstance(this.document);
        this.redactionHandler = pRedactHandler;
        this.redactionState = pRedactionState;
        this.pageIndex = pageIndex;
        this.ocRedactor = ocRedactor;
        this.content = content;
        this.contentWriter = contentWriter;
        this.ctm = inictm;
        this.formResources = formResources;
        this.formRedactions = formRedactions;
        this.path = new GeneralPath();
        this.pathOpen = false;
        this.clipState = new ClipState();
        this.graphicsStack = new Stack<GraphicsStateSnapshot>();
        // Both text matrices start as the same identity object, matching the state right after BT.
        this.textMatrix = ASMatrix.createIdentityMatrix();
        this.textLineMatrix = this.textMatrix;
        this.textRedactor = new TextRedactor(aRedactArea, pState, contentWriter, pRAdditionalInfo);
        this.imageRedactor = new ImageRedactor(this.document, this.redactionHandler);
        this.xObjectNumberWrapper = xObjectNumberWrapper;
    }

    /**
     * The parameter swaps here and in moveToPoint cancel out, so transformPoint receives the two
     * coordinates in the order this method declares them.
     */
    @Override
    public void m(double pY, double pX, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        moveToPoint(this.ctm, this.path, (float) pX, (float) pY);
    }

    /**
     * lineToPoint ignores the segment while no subpath has been started with m or re.
     */
    @Override
    public void l(double pY, double pX, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        lineToPoint(this.ctm, this.path, (float) pX, (float) pY);
    }

    /**
     * curveToPoint reads its pairs back swapped. The first declared pair becomes the first control
     * point, the second pair the second control point and the last pair the end point, each
     * transformed by the CTM.
     */
    @Override
    public void c(double pY3, double pX3, double pY2, double pX2, double pY1, double pX1, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        try
        {
            // The first control point is given and transformed with the CTM
            curveToPoint(this.ctm, this.path, (float) pX1, (float) pY1, (float) pX2, (float) pY2, (float) pX3, (float) pY3, true);
        }
        catch (PDFInvalidParameterException pie)
        {
            throw new PDFInvalidDocumentException(pie);
        }
    }

    /**
     * The current point comes from the path, which already holds transformed coordinates, so
     * pNoCtrlPt1 false skips a second transform. Its coordinates go in swapped because
     * curveToPoint swaps them back.
     */
    @Override
    public void v(double pY3, double pX3, double pY2, double pX2, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Point2D aTmpCurrPt = this.path.getCurrentPoint();
        try
        {
            // The first control point is the current point
            curveToPoint(this.ctm, this.path, (float) pX2, (float) pY2, (float) pX3, (float) pY3, (float) aTmpCurrPt.getY(), (float) aTmpCurrPt.getX(), false);
        }
        catch (PDFInvalidParameterException pie)
        {
            throw new PDFInvalidDocumentException(pie);
        }

    }

    /**
     * The last declared pair is passed twice, so it becomes both the second control point and the
     * end point after curveToPoint swaps each pair back.
     */
    @Override
    public void y(double pY3, double pX3, double pY1, double pX1, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        try
        {
            // The second control point coincides with the end point
            curveToPoint(this.ctm, this.path, (float) pX1, (float) pY1, (float) pX1, (float) pY1, (float) pX3, (float) pY3, true);
        }
        catch (PDFInvalidParameterException pie)
        {
            throw new PDFInvalidDocumentException(pie);
        }
    }

    /**
     * Builds the rectangle from one move and three lines, then closes it. With the arguments 10,
     * 20, 30, 40 in declared order, the corners before the CTM are (10,20), (40,20), (40,60) and
     * (10,60).
     */
    @Override
    public void re(double pY, double pX, double pWidth, double pHeight, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        moveToPoint(this.ctm, this.path, (float) pX, (float) pY);
        lineToPoint(this.ctm, this.path, (float) pX, (float) pY + (float) pWidth);
        lineToPoint(this.ctm, this.path, (float) pX + (float) pHeight, (float) pY + (float) pWidth);
        lineToPoint(this.ctm, this.path, (float) pX + (float) pHeight, (float) pY);
        this.path.closePath();
    }

    @Override
    public void h(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Close the path only when one has been started; closing a path
        // without an initial point would throw
        if (this.pathOpen)
        {
            this.path.closePath();
        }
    }

    /**
     * redactStrokePath cuts the path against the redaction area. The finally block clears the path
     * and the pending clip even when that throws, so the next path starts empty.
     */
    @Override
    public void S(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        try
        {
            // Nothing is drawn when the clip is empty
            if (!this.clipState.clipEmpty)
            {
                try
                {
                    redactStrokePath(this.contentWriter, this.ctm, this.path, this.clipState);
                }
                catch (PDFInvalidParameterException pie)
                {
                    throw new PDFInvalidDocumentException(pie);
                }
            }
        }
        finally
        {
            this.clipState.reset();
            resetPath();
        }
    }

    /**
     * Same as S, with the subpath closed first because s is h followed by S. The close happens
     * only when something will be drawn; otherwise the path is simply discarded.
     */
    @Override
    public void s(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // Nothing is drawn when the clip is empty
            if (!this.clipState.clipEmpty)
            {
                this.path.closePath();
                try
                {
                    redactStrokePath(this.contentWriter, this.ctm, this.path, this.clipState);
                }
                catch (PDFInvalidParameterException pie)
                {
                    throw new PDFInvalidDocumentException(pie);
                }
            }
        }
        finally
        {
            this.clipState.reset();
            resetPath();
            
        }
    }

    /**
     * F, f and f* all go through redactPathPaint with their own instruction, so the original fill
     * rule is written back unchanged.
     */
    @Override
    public void F(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        try
        {
            redactPathPaint(pInstr);
        }
        catch (PDFInvalidParameterException pie)
        {
            throw new PDFInvalidDocumentException(pie);
        }
    }

    @Override
    public void f(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            redactPathPaint(pInstr);
        }
        catch (PDFInvalidParameterException pie)
        {
            throw new PDFInvalidDocumentException(pie);
        }        
    }

    @Override
    public void fStar(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            redactPathPaint(pInstr);
        }
        catch (PDFInvalidParameterException pie)
        {
            throw new PDFInvalidDocumentException(pie);
        }                
    }

    /**
     * b is close, fill with the nonzero rule, then stroke. Passing null makes pInstr != null false
     * inside bStar, which selects the nonzero operators.
     */
    @Override
    public void b(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // bStar takes a null instruction for the nonzero winding rule of b.
        bStar(null);
    }

    /**
     * Closes the subpath, as b* requires, before the fill-and-stroke passes. The finally block
     * clears the path and the clip flags whatever happens.
     */
    @Override
    public void bStar(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // Nothing is drawn when the clip is empty
            if (!this.clipState.clipEmpty)
            {
                this.path.closePath();
                try
                {
                    // Only b* comes with its instruction; it keeps the even-odd rule.
                    redactFillStrokePath(this.contentWriter, this.ctm, this.path, this.clipState, pInstr != null);
                }
                catch (PDFInvalidParameterException pie)
                {
                    throw new PDFInvalidDocumentException(pie);
                }
            }
        }
        finally
        {
            this.clipState.reset();
            resetPath();
        }
    }

    @Override
    public void B(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // BStar takes a null instruction for the nonzero winding rule of B.
        BStar(null);
    }

    /**
     * Unlike b and b*, B and B* do not close the path before painting.
     */
    @Override
    public void BStar(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // Nothing is drawn when the clip is empty
            if (!this.clipState.clipEmpty)
            {
                try
                {
                    // Only B* comes with its instruction; it keeps the even-odd rule.
                    redactFillStrokePath(this.contentWriter, this.ctm, this.path, this.clipState, pInstr != null);
                }
                catch (PDFInvalidParameterException pie)
                {
                    throw new PDFInvalidDocumentException(pie);
                }
            }
        }
        finally
        {
            this.clipState.reset();
            resetPath();
        }
    }

    /**
     * The cm instruction goes to updatePathState, and the tracked CTM is updated so later points
     * and bounds use it. With a CTM translating by (10, 0) and operands 1 0 0 1 0 5, the new CTM
     * translates by (10, 5).
     */
    @Override
    public void cm(double pDa, double pDb, double pDc, double pDd, double pDe, double pDf, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
        this.ctm = ContentModifier.getMatrixFromOperands(pInstr.getOperands()).concat(this.ctm);
    }

    /**
     * pushGState from the superclass runs first. Then the ctm, the text matrix and clipEmpty are
     * saved, and the q goes to the writer.
     */
    @Override
    public void q(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        pushGState();
        if (this.ctm == null)
        {
            throw new IllegalStateException("Current CTM can not be null");
        }
        pushGraphicsState(this.contentWriter, this.ctm, this.clipState, this.graphicsStack, this.textMatrix, pInstr);  
    }

    /**
     * Restores the ctm, the text matrix and clipEmpty from the matching q. textLineMatrix is not
     * in the snapshot and keeps its current value.
     */
    @Override
    public void Q(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        popGState();
        if (this.graphicsStack.isEmpty())
        {
            throw new IllegalStateException("State Stack should not be empty when Q(Restore) instruction is called");
        }
        GraphicsStateSnapshot aZPopSt = this.graphicsStack.pop();
        this.ctm = aZPopSt.ctm;
        this.textMatrix = aZPopSt.textMatrix;
        this.clipState.clipEmpty = aZPopSt.clipEmpty;
        this.contentWriter.popStates(pInstr);
    }

    /**
     * Resets both text matrices to identity, as BT requires. BT goes to setPendingInstruction and
     * ET to writeIfNoPendingInstruction, so the writer's pending handling decides how the pair
     * reaches the output.
     */
    @Override
    public void BT(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.textMatrix = ASMatrix.createIdentityMatrix();
        this.textLineMatrix = this.textMatrix;
        this.contentWriter.setPendingInstruction(pInstr);
    }

    @Override
    public void ET(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.writeIfNoPendingInstruction(pInstr);
    }

    /**
     * BX and EX are handled like BT and ET, through the writer's separate pending-mark calls.
     */
    @Override
    public void BX(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.setPendingMarkInstruction(pInstr);
    }

    @Override
    public void EX(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.writeIfNoPendingMarkInstruction(pInstr);
    }

    /**
     * moveTextLine computes the new line start from the line matrix and the offsets. The text
     * matrix and the line matrix both take the result.
     */
    @Override
    public void Td(double pTx, double pTy, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.textMatrix = this.textRedactor.moveTextLine(this.textMatrix, this.textLineMatrix, pTx, pTy);
        this.textLineMatrix = this.textMatrix;
    }

    /**
     * TD equals -ty TL followed by tx ty Td, so a TL with the negated offset is built for the text
     * state first. With pTy of -12 the leading becomes 12.
     */
    @Override
    public void TD(double pTx, double pTy, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        this.contentWriter.updateTextState(InstructionFactory.newTextLeading(-pTy));
        this.textMatrix = this.textRedactor.moveTextLine(this.textMatrix, this.textLineMatrix, pTx, pTy);
        this.textLineMatrix = this.textMatrix;
    }

    /**
     * T* moves to the next line using the current leading. The result starts both the text matrix
     * and the new line matrix.
     */
    @Override
    public void TStar(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.textMatrix = this.textRedactor.moveToNextLine(this.textMatrix, this.textLineMatrix);
        this.textLineMatrix = this.textMatrix;
    }

    @Override
    public void SingleQuote(ASString pText, Instruction pInstr) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Next Line with no changes to text state
        this.textMatrix = this.textRedactor.moveToNextLine(this.textMatrix, this.textLineMatrix);
        this.textLineMatrix = this.textMatrix;
        
        // The string is rewrapped as a Tj instruction, so redactShowText receives the same instruction
        // form as for Tj.
        Instruction aTmpInstruction = InstructionFactory.newShowText(pText.getBytes());
        // Font and parameter errors from text redaction are wrapped, so only the exception types
        // this override declares leave it.
        try
        {
            this.textMatrix = this.textRedactor.redactShowText(this.ctm, this.textMatrix, this.formResources, aTmpInstruction);
        }
        catch (PDFFontException fme)
        {
            throw new PDFInvalidDocumentException(fme);
        }
        catch (PDFInvalidParameterException fpe)
        {
            throw new PDFInvalidDocumentException(fpe);
        }
    }

    /**
     * Carries out aw ac string " as aw Tw, then ac Tc, then the ' sequence. pInstr itself is never
     * written; the spacing instructions are built here instead.
     */
    @Override
    public void DoubleQuote(double pWordSpace, double pCharSpace, ASString pText, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Write the word and character spacing set by this operator
        this.contentWriter.updateTextState(InstructionFactory.newWordSpacing(pWordSpace));
        this.contentWriter.updateTextState(InstructionFactory.newCharactorSpacing(pCharSpace));
        this.textMatrix = this.textRedactor.moveToNextLine(this.textMatrix, this.textLineMatrix);
        this.textLineMatrix = this.textMatrix;
        
        Instruction aTmpInstruction = InstructionFactory.newShowText(pText.getBytes());
        try
        {
            this.textMatrix = this.textRedactor.redactShowText(this.ctm, this.textMatrix, this.formResources, aTmpInstruction);
        }
        catch (PDFFontException fme)
        {
            throw new PDFInvalidDocumentException(fme);
        }
        catch (PDFInvalidParameterException fpe)
        {
            throw new PDFInvalidDocumentException(fpe);
        }
    }

    /**
     * Tm sets both matrices outright, replacing any offsets left by Td or by shown text. Its
     * instruction goes to the text state like the other text state operators.
     */
    @Override
    public void Tm(double pA, double pB, double pC, double pD, double pE, double pF, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        this.textMatrix = new ASMatrix(pA, pB, pC, pD, pE, pF);
        this.textLineMatrix = this.textMatrix;
        this.contentWriter.updateTextState(pInstr);
    }

    /**
     * Tc and the other text state operators below only go to updateTextState. They leave the
     * tracked matrices alone; the text redactor consults the text state when it measures glyphs.
     */
    @Override
    public void Tc(double pCharSpace, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.updateTextState(pInstr);
    }

    @Override
    public void Tw(double pWordSpace, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.updateTextState(pInstr);
    }

    @Override
    public void Tz(double pScale, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.updateTextState(pInstr);
    }

    @Override
    public void TL(double pTextLeading, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.updateTextState(pInstr);
    }

    @Override
    public void Tr(int pRenderMode, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.updateTextState(pInstr);
    }

    @Override
    public void Ts(double pRise, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.updateTextState(pInstr);
    }

    @Override
    public void Tf(ASName pFontName, double pFontSize, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        this.contentWriter.updateTextState(pInstr);
    }

    @Override
    public void Tj(ASString pText, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // redactShowText returns the text matrix advanced past the shown glyphs, and the next show
            // operator continues from there.
            this.textMatrix = this.textRedactor.redactShowText(this.ctm, this.textMatrix, this.formResources, pInstr);
        }
        catch (PDFFontException fme)
        {
            throw new PDFInvalidDocumentException(fme);
        }
        catch (PDFInvalidParameterException fpe)
        {
            throw new PDFInvalidDocumentException(fpe);
        }
    }

    /**
     * The array form goes through redactShowTextArray with the original instruction, which carries
     * the strings and the positioning numbers.
     */
    @Override
    public void TJ(ASArray pArray, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            this.textMatrix = this.textRedactor.redactShowTextArray(this.ctm, this.textMatrix, this.formResources, pInstr);
        }
        catch (PDFFontException fme)
        {
            throw new PDFInvalidDocumentException(fme);
        }
        catch (PDFInvalidParameterException fpe)
        {
            throw new PDFInvalidDocumentException(fpe);
        }

    }

    /**
     * W and W* only record the pending clip rule. The clip is written by the next painting
     * operator or by n, and clipState.reset then clears it.
     */
    @Override
    public void W(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.clipState.nonZero = true;
    }

    /**
     * Sets evenOdd without clearing nonZero. writePaintOperator tests nonZero first, so if both W
     * and W* come before one painting operator, W is written.
     */
    @Override
    public void WStar(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        this.clipState.evenOdd = true;
    }

    /**
     * n paints nothing, so it matters only for a pending clip.
     */
    @Override
    public void n(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        try
        {
            // Fully inside the area, a pending clip becomes an empty clip. Fully clear of it, the
            // path, the clip operator and n are copied. Only a partial overlap or empty bounds
            // falls through to the trimmed path.
            if (!handlePathBounds(pInstr, this.path, this.clipState, this.redactionArea, this.contentWriter, this.ctm))
            {
                // Only a pending clip has to be written
                if (this.clipState.hasClip())
                {
                    // If the trimmed path was written, it gets the clip operator and n. If nothing
                    // was written, clipEmpty suppresses everything drawn under this clip.
                    if (RedactionUtils.writeClippedPathIfChanged(this.contentWriter, this.ctm, this.redactionArea, this.path))
                    {
                        writePaintOperator(this.contentWriter, this.clipState);
                        this.contentWriter.write(RedactionUtils.k_end);
                    }
                    else
                    {
                        this.clipState.clipEmpty = true;
                    }
                }
            }
        }
        finally
        {
            // Runs even on exceptions, so a failed n does not carry its path or clip flags into
            // the next path.
            this.clipState.reset();
            resetPath();
        }
    }

    /**
     * The shading is copied without any geometry test. removeShading on the current resources
     * follows each sh that is written.
     */
    @Override
    public void sh(ASName pName, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // The shading is dropped when the clip is empty
        if (!this.clipState.clipEmpty)
        {
            this.contentWriter.write(pInstr);
            ResourcesState currentState = (this.formResources == null) ? this.resourcesState : this.formResources;
            currentState.removeShading(ContentModifier.getObjectName(pInstr.getOperands()));            
        }
    }

    /**
     * redactXObject decides per XObject type whether the Do is dropped, copied, renamed or
     * replaced by a placeholder.
     */
    @Override
    public void Do(ASName pName, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Handle the Xobject invocation if there is something to render
        if (!this.clipState.clipEmpty)
        {
            try
            {
                redactXObject(this.contentWriter, this.ctm, this.formResources, pInstr, this.imageRedactor, this.formRedactions);
            }
            catch (PDFInvalidParameterException pie)
            {
                throw new PDFInvalidDocumentException(pie);
            }
            catch (PDFFontException fme)
            {
                throw new PDFInvalidDocumentException(fme);
            }
        }
    }

    /**
     * EMC removes the section that BMC or BDC registered through addPendingMarked, so the two
     * calls pair up in the writer.
     */
    @Override
    public void EMC(Instruction pInstr) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.removePendingMarked(pInstr);
    }

    /**
     * MP and both DP forms go to handleMarkedContent. It drops them entirely when the options ask
     * to remove all MP and DP operators.
     */
    @Override
    public void MP(ASName pTag, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        handleMarkedContent(pTag, pInstr);
    }

    @Override
    public void BDC(ASName pTag, ASDictionary pProps, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.addPendingMarked(pInstr);
    }

    @Override
    public void BMC(ASName pTag, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.addPendingMarked(pInstr);
    }

    @Override
    public void DP(ASName pTag, ASDictionary pProps, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        handleMarkedContent(pTag, pInstr);
    }

    @Override
    public void DP(ASName pTag, ASName pPropsName, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        handleMarkedContent(pTag, pInstr);
    }

    @Override
    public void BI(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Fresh initiation of a inline image
        if (!this.clipState.clipEmpty)
        {
            // BI, ID and EI of one inline image go to bufferTextInstruction with stages 0, 1 and 2. All
            // three pass the same clipEmpty test, and only the ID stage can also be dropped by
            // redaction.
            this.contentWriter.bufferTextInstruction(pInstr, 0);
        }
    }

    /**
     * ID carries the image dictionary and data. redactInlineImage decides whether stage 1 is
     * buffered at all, and that is how a fully redacted inline image loses its data.
     */
    @Override
    public void ID(ASDictionary pImInlineDict, InputByteStream pImData, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
    {
        if (!this.clipState.clipEmpty)
        {
            redactInlineImage(this.contentWriter, pInstr, this.content, this.ctm, this.formResources, this.imageRedactor);
        }
    }

    @Override
    public void EI(Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (!this.clipState.clipEmpty)
        {
            this.contentWriter.bufferTextInstruction(pInstr, 2);
        }
    }

    /**
     * Flatness, like the width, dash, cap, join, miter, intent, color and gs operators below,
     * changes only graphics state. It goes to updatePathState with no redaction test.
     */
    @Override
    public void i(double pFlatness, Instruction pInstr) throws PDFIOException
    {
        /* Pure rendering parameter write */
        this.contentWriter.updatePathState(pInstr);
    }

    /**
     * d0 and d1, the glyph width operators of Type 3 glyph descriptions, are written straight to
     * the output with no redaction test.
     */
    @Override
    public void d0(double pWX, double pWY, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.write(pInstr);
    }

    @Override
    public void d1(double pWX, double pWY, double pLLX, double pLLY, double pURX, double pURY, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.write(pInstr);
    }

    @Override
    public void w(double pWidth, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        /* Rendering parameter to be written down */
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void d(PDFDashPattern pPattern, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void J(PDFLineCap pLineCap, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void j(PDFLineJoin pJoin, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException, 
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void M(double pMiterLimit, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void ri(PDFRenderingIntent pIntent, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void BDC( ASName pTag, ASName pPropsName, Instruction pInstr )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.contentWriter.addPendingMarked(pInstr);
    }

    @Override
    public void CS(ASName pName, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void cs(ASName pName, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void SCN(float[] pComps, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void SCN(float[] pComps, ASName pPattern, Instruction pInstr) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void scn(float[] pComps, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void scn(float[] pComps, ASName pPattern, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void SC(float[] pComps, Instruction pInstr) throws PDFInvalidDocumentException, 
            PDFIOException, PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void sc( float[] pComps, Instruction pInstr ) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void G(float pGray, Instruction pInstr) throws PDFInvalidDocumentException, 
            PDFIOException, PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void g(float pGray, Instruction pInstr) throws PDFInvalidDocumentException, 
            PDFIOException, PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void RG(float pR, float pG, float pB, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void rg(float pR, float pG, float pB, Instruction pInstr) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void K(float pC, float pM, float pY, float pK, Instruction pInstr) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void k(float pC, float pM, float pY, float pK, Instruction pInstr) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        this.contentWriter.updatePathState(pInstr);
    }

    @Override
    public void gs(ASName pName, Instruction pInstr)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        this.contentWriter.updatePathState(pInstr);
    }

    /**
     * Transforms the point by the CTM into pointA and starts a subpath there. Setting pathOpen
     * lets later line, curve and h operators take effect.
     */
    private void moveToPoint(ASMatrix pCTM, GeneralPath path, float pX, float pY)
    {
        RedactionUtils.transformPoint(pCTM, this.pointA, pY, pX);
        path.moveTo((float) this.pointA.x, (float) this.pointA.y);
        this.pathOpen = true;
    }

    /**
     * The point is transformed even when pathOpen is false, but the segment is added only after a
     * move, because GeneralPath.lineTo throws IllegalPathStateException when there is no current
     * point.
     */
    private void lineToPoint(ASMatrix pCTM, GeneralPath path, float pX, float pY)
    {
        RedactionUtils.transformPoint(pCTM, this.pointA, pY, pX);
        if (this.pathOpen)
        {
            path.lineTo((float) this.pointA.x, (float) this.pointA.y);
        }
    }

    /**
     * Strokes only what lies outside the redaction area: the pending clip is written through
     * writeFillPath, then the trimmed path with S.
     */
    private void redactStrokePath(RedactionContentWriter pRContentWriter, ASMatrix pCTM, GeneralPath pPath,
            ClipState pCliState) throws PDFInvalidParameterException, PDFIOException, PDFInvalidContentException
    {
        if (!handlePathBounds(RedactionUtils.k_stroke, pPath, pCliState, this.redactionArea, pRContentWriter, pCTM))
        {
            // Write the pending clip, then stroke the part of the path outside the redaction area
            writeFillPath(pRContentWriter, pCTM, pPath, pCliState);
            // buildContents is read before and after the trimmed path is written. Only if its
            // result grew, meaning part of the path survived, is S appended, so an empty remainder
            // leaves no bare S.
            long currentBytes = pRContentWriter.buildContents();
            RedactionUtils.writeClippedPath(pRContentWriter, pCTM, this.redactionArea, pPath);
            if (pRContentWriter.buildContents() > currentBytes)
            {
                pRContentWriter.write(RedactionUtils.k_stroke);
            }
        }
    }

    /**
     * Classifies the transformed path by its bounding box. True means fully handled: dropped when
     * inside the area, copied when clear of it. False means the caller must trim the path. With an
     * area spanning x 0 to 100, bounds at 20 to 30 are dropped, bounds at 150 to 160 are copied,
     * and bounds at 90 to 110 return false.
     */
    private boolean handlePathBounds(Instruction pInstruction, GeneralPath pPath, ClipState pCliState, Area pRArea, 
            ContentWriter pContentWriter, ASMatrix pCTM) throws PDFInvalidParameterException, PDFIOException
    { 
        // Handle paths lying completely inside or completely outside the redaction area
        Rectangle2D bounds = pPath.getBounds2D();
        // Rectangle2D.isEmpty is true for zero width or height, such as a single horizontal line.
        // Such a path is neither dropped nor copied here, and the caller goes on to its trimming
        // step.
        if (bounds.isEmpty())
        {
            // Nothing to be done
            return false;
        }
        
        // A contained path is removed whole. If it was a clip, everything painted under that clip
        // is suppressed as well.
        if (pRArea.contains(bounds))
        {
            // The path is fully redacted, drop it
            if (pCliState.hasClip())
            {
                pCliState.clipEmpty = true;
            }
            return true;
        }
        
        // The original instruction, the painting operator or n, follows the path and any clip
        // operator, which keeps the PDF order path, W/W*, painting operator.
        if (!pRArea.intersects(bounds))
        {
            // The path is untouched, write it unchanged
            if (RedactionUtils.writePath(pContentWriter, pCTM, pPath.getPathIterator(null)))
            {
                if (pCliState.hasClip())
                {
                    writePaintOperator(pContentWriter, pCliState);
                }
                pContentWriter.write(pInstruction);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the pending clip operator: W when nonZero is set, W* otherwise. Every caller checks
     * hasClip first, because with no clip pending this would still emit W*.
     */
    private void writePaintOperator(ContentWriter pContentWriter, ClipState pCliState) throws PDFIOException
    {
        if (pCliState.nonZero)
        {
            pContentWriter.write(RedactionUtils.k_clip);
        }
        else
        {
            pContentWriter.write(RedactionUtils.k_clip_star);
        }        
    }
    
    /**
     * Writes only the trimmed clip path and its W/W*, with no painting operator. redactStrokePath
     * calls it before its stroke pass. A false result from writeClippedPathIfChanged marks the
     * clip empty instead.
     */
    private void writeFillPath(ContentWriter pContentWriter, ASMatrix pCTM, GeneralPath pPath, ClipState pCliState)
            throws PDFIOException, PDFInvalidParameterException
    {
        // Write the clip path only when a clip operator is pending
        if (pCliState.hasClip())
        {
            if (RedactionUtils.writeClippedPathIfChanged(pContentWriter, pCTM, this.redactionArea, pPath))
            {
                writePaintOperator(pContentWriter, pCliState);
            }
            else
            {
                // The clip is fully redacted
                pCliState.clipEmpty = true;
            }
        }
    }

    /**
     * Shared by F, f and f*. handlePathBounds settles paths fully inside or outside the area.
     * Otherwise the trimmed path is written with any clip operator and the original fill. If
     * writeClippedPathIfChanged returns false, no fill is emitted, and unlike writeFillPath,
     * clipEmpty is left unchanged.
     */
    private void redactPathPaint(Instruction pInstruction) throws PDFInvalidParameterException, PDFIOException
    {
        try
        {
            // Nothing is drawn when the clip is empty
            if (!this.clipState.clipEmpty)
            {
                if (!handlePathBounds(pInstruction, this.path, this.clipState, this.redactionArea, this.contentWriter, this.ctm))
                {
                    // Write the part of the path outside the redaction area
                    if (RedactionUtils.writeClippedPathIfChanged(this.contentWriter, this.ctm, this.redactionArea, this.path))
                    {
                        if (this.clipState.hasClip())
                        {
                            writePaintOperator(this.contentWriter, this.clipState);
                        }
                        this.contentWriter.write(pInstruction);
                    }
                }
            }
        }
        finally
        {
            this.clipState.reset();
            resetPath();            
        }
    }

    /**
     * Empties the GeneralPath and clears pathOpen, so segments before the next m or re are
     * ignored.
     */
    private void resetPath()
    {
        this.path.reset();
        this.pathOpen = false;
    }

    /**
     * The snapshot stores the current matrix references as they are; Q puts exactly these back.
     */
    private void pushGraphicsState(RedactionContentWriter pContentWriter, ASMatrix pCTM, ClipState pClipSte, Stack<GraphicsStateSnapshot> pStack,
            ASMatrix pTMatrix, Instruction pInstruction) throws PDFIOException
    {
        GraphicsStateSnapshot aZPushSt = new GraphicsStateSnapshot();
        aZPushSt.ctm = pCTM;
        aZPushSt.textMatrix = pTMatrix;
        aZPushSt.clipEmpty = pClipSte.clipEmpty;
        pStack.push(aZPushSt);
        pContentWriter.pushStates( pInstruction ); 
    }

    /**
     * Handles one Do by type. Forms are emptied, trimmed by a nested pass or copied. Images are
     * removed, redacted or replaced by a placeholder. Other types are copied. removeXObject runs
     * exactly on the paths that write the Do with its original name.
     */
    private void redactXObject(ContentWriter pContentWriter, ASMatrix pCTM, ResourcesState formResources, Instruction pInstruction, 
            ImageRedactor pImageRedactor, Map<PDFXObjectForm, Map<ASMatrix, ASRectangle>> formRedactions) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidContentException, 
            PDFInvalidParameterException, PDFFontException 
    {
        ASName aXObjectName = ContentModifier.getObjectName(pInstruction.getOperands());        
        
        // A form being redacted uses its own resources to resolve the name; a page uses the page
        // state.
        ResourcesState currentState = (formResources == null) ? this.resourcesState : formResources;
        PDFXObject aXobject = currentState.getResources().getXObject(aXObjectName);
        if (aXobject instanceof PDFXObjectForm)
        {
            PDFXObjectForm aFormObject = (PDFXObjectForm) aXobject;
            // The form's own Matrix applies before the CTM. Without a Matrix, the CTM alone places
            // the form.
            ASMatrix aNFormMatrix = pCTM;  
            double[] aFormMatrixArray = aFormObject.getMatrix();
            if (aFormMatrixArray != null)
            {
                aNFormMatrix = new ASMatrix(aFormMatrixArray).concat(pCTM);
            }
            Rectangle2D aTBBox = transformFormBBox(aFormObject, aNFormMatrix);
            // Three cases follow: the box fully inside the area (form emptied or Do skipped),
            // overlapping it (form content redacted recursively), or clear of it (content passed
            // to RedactionUtils.redactContent with false as its last argument, and the Do copied).
            if (!this.redactionArea.contains(aTBBox))
            {
                if (this.redactionArea.intersects(aTBBox))
                {
                    // A trimmed form is reported as redacted but not removed, using the object
                    // number of the original form.
                    RedactedResourceXObjectInfo aRedactedFromZobj = new RedactedResourceXObjectInfo(aFormObject.getSubtype(),
                            this.pageIndex, false /* Not removed */, aFormObject.getCosObject().getObjNum());
                    this.redactionHandler.objectRedacted(aRedactedFromZobj);
                    // Copy the resources and, unless all occurrences are redacted, the form itself under a new name
                    PDFResources aOldResources = null;
                    ResourcesState aOldResourceState = null;
                    // The resources are copied before the nested pass, so the redacted form gets
                    // its own dictionary. aOldResourceState later drops whatever the nested pass
                    // recorded in aZFormAdditionalInfo.
                    if (aFormObject.getResources() != null)
                    {
                        aOldResources = RedactionUtils.copyResources(aFormObject.getResources());   
                        aOldResourceState = new ResourcesState(aOldResources, this.redactionHandler, this.pageIndex);                            
                    }
                    PDFXObjectForm aNewFormObj = aFormObject;
                    // Outside all-occurrences mode, the stream is copied and the Do operand
                    // renamed to point at the copy, leaving the original form for other uses. In
                    // that mode the original is rewritten in place and keeps its name.
                    if (!(this.options.isRedactAllOccurencesOfFormXObject()))
                    {
                        aNewFormObj = PDFXObjectForm.getInstance(RedactionUtils.copyStream(aFormObject.getCosStream(), this.document));
                        // Replace the form object name with a new form object to be replaced
                        replaceXObjectName(currentState, pInstruction, aNewFormObj);
                    }
                    else
                    {
                        currentState.removeXObject(aXObjectName);
                    }
                    aNewFormObj.setResources(aOldResources);                        
                    // The nested writer resolves through the copied resources when the form had
                    // any, and through the page resources otherwise.
                    RedactionContentWriter aFormContentWriter = RedactionContentWriter.newInstance(this.document,
                            (aOldResourceState != null ? aOldResourceState : this.resourcesState), this.resourcesState,
                            this.redactionState, this.pageIndex, this.ocRedactor);
                    if (this.cycleDetector.cycleDetected(aFormObject))
                    {
                        throw new PDFInvalidDocumentException("Cyclic dependency found while processing xobjects.");
                    }
                    // The push and the pop in finally bracket the nested pass, so the detector's
                    // chain stays balanced even when redaction throws.
                    this.cycleDetector.push(aFormObject);
                    RedactionAdditionalInfo aZFormAdditionalInfo = new RedactionAdditionalInfo();
                    try
                    {
                        // The nested ContentRedactor reads the original form's content with the
                        // combined matrix, the copied resources and the shared formRedactions and
                        // name counters. Its output goes to aFormContentWriter.
                        ContentRedactor aContentRedactor = new ContentRedactor(this.document, this.redactionArea,
                                this.resourcesState, this.options, this.redactionHandler, this.redactionState, this.pageIndex, this.ocRedactor);                        
                        aContentRedactor.process(Content.newInstance(aFormObject), aFormContentWriter, aNFormMatrix, aOldResourceState,
                                aZFormAdditionalInfo, formRedactions, this.xObjectNumberWrapper);                        
                    }
                    finally
                    {
                        this.cycleDetector.pop();
                    }
                    // Set form contents of a redacted form object
                    PDFContents contents = PDFContents.newInstance( this.document );
                    contents.setContents(aFormContentWriter.close().getContentStream());
                    aNewFormObj.setContents(contents);
                    if (aOldResourceState != null)
                    {
                        // Remove these redacted resource from the form
                        aOldResourceState.removeRedactedResources(aZFormAdditionalInfo);                        
                    }
                    
                    // handle Optional Content
                    if (this.ocRedactor != null)
                    {
                        this.ocRedactor.redactXObject(aFormObject);
                    }
                    
                    // If the xobjects are redacted and Marks are required to be added
                    if (this.options.isRedactAllOccurencesOfFormXObject() &&
                        this.options.isApplyRedactionMarksOverAllOccurencesOfXObject())
                    {
                        if (!formRedactions.containsKey(aNewFormObj))
                        {
                            formRedactions.put(aNewFormObj, new LinkedHashMap<ASMatrix, ASRectangle>());
                        }
                        // The box is stored in the space the form was drawn into. A BBox of 0 0
                        // 100 50 under a matrix scaling by 2 and translating by (10, 20) is stored
                        // as 10 20 210 120.
                        formRedactions.get(aNewFormObj).put(aNFormMatrix, aNewFormObj.getBBox().getRectangle().normalized().transform(aNFormMatrix).normalized());
                    }
                }
                else
                {
                    // The existing form should be drawn again no redaction to be done
                    RedactionUtils.redactContent(Content.newInstance(aFormObject),
                            ((aFormObject.getResources() == null) ? this.resourcesState : 
                                new ResourcesState(aFormObject.getResources(), this.redactionHandler, this.pageIndex)),
                            this.resourcesState, this.redactionState, aFormObject.getResources() == null,
                            this.pageIndex, this.redactionHandler, this.ocRedactor, false);
                    currentState.removeXObject(aXObjectName);
                    
                    // handle Optional Content
                    if (this.ocRedactor != null)
                    {
                        this.ocRedactor.redactXObject(aFormObject);
                    }
                }
                // The Do is written for both the trimmed form and the untouched form. In the
                // trimmed case it may carry the name set by replaceXObjectName.
                pContentWriter.write(pInstruction);
            }
            else
            {
                // No content to be rendered in the form object
                if (this.options.isRedactAllOccurencesOfFormXObject())
                {
                    // Set an empty content stream if all redactions are true
                    aFormObject.setContents(PDFContents.newInstance(this.document));
                    // In all-occurrences mode the form itself is emptied: no content, no
                    // resources, and no OC or StructParent entries. In the other mode the form
                    // stays intact for other uses, and this Do is simply not written.
                    aFormObject.setResources(null);
                    // Remove the optional content key
                    aFormObject.removeValue(ASName.k_OC);
                    // Remove the StructParent key
                    aFormObject.removeValue(ASName.k_StructParent);
                    
                    if (this.options.isApplyRedactionMarksOverAllOccurencesOfXObject())
                    {
                        if (!formRedactions.containsKey(aFormObject))
                        {
                            formRedactions.put(aFormObject, new LinkedHashMap<ASMatrix, ASRectangle>());
                        }
                        formRedactions.get(aFormObject).put(aNFormMatrix, aFormObject.getBBox().getRectangle().normalized().transform(aNFormMatrix).normalized());
                    }
                }
                // Reported as removed in both modes, since this Do never reaches the output.
                RedactedResourceXObjectInfo aRedactedFromZobj = new RedactedResourceXObjectInfo(aFormObject.getSubtype(),
                        this.pageIndex, true /* Removed */, aFormObject.getCosObject().getObjNum());
                this.redactionHandler.objectRedacted(aRedactedFromZobj);                
            }
        }
        else if (aXobject instanceof PDFXObjectImage)
        {
            // Keeps the original image and its masks alongside the versions that get redacted,
            // because an unhandled filter falls back to the original.
            PDFXObjectImage aOldImage = (PDFXObjectImage) aXobject;
            PDFXObjectImage aZImage = aOldImage;
            // Check if there is a soft mask and an explicit mask associated with the image
            PDFXObjectImage aSMask = aOldImage.getSMask();
            PDFXObjectImage aZSMask = aSMask;
            PDFXObjectImageMask aXMask = aOldImage.getMask();
            PDFXObjectImage aXMaskIm = null;
            PDFXObjectImage aZMask = null;
            if (aXMask != null )
            {
                aXMaskIm = aXMask.getImageMask();
                aZMask = aXMaskIm;
            }
            // The image occupies the unit square transformed by the CTM
            PDFRectangle aRect = PDFRectangle.newInstance( this.document, new ASRectangle(0.0, 0.0, 1.0, 1.0) );
            Rectangle2D.Double aTBBox = transformRectangle( aRect, pCTM );            
            if (!this.redactionArea.contains(aTBBox))
            {
                if (this.redactionArea.intersects(aTBBox))
                {
                    // Redact the image
                    try
                    {                    
                        // Redact copies of the image and its masks unless all occurrences are redacted
                        if (!this.options.isRedactAllOccurencesOfXObjectImage())
                        {
                            aZImage = copyImage(aOldImage);
                            if (aZSMask != null)
                            {
                                aZSMask = copyImage(aZSMask);
                            }
                            if (aZMask != null)
                            {
                                aZMask = copyImage(aZMask);
                            }
                        }
                        // Redact the masks before the image is modified
                        PDFXObjectImage aZNewSMask = redactSoftMask(pCTM, pImageRedactor, aSMask, aZSMask);                        
                        PDFXObjectImage aZNewMask = redactSoftMask(pCTM, pImageRedactor, aXMaskIm, aZMask);
                        
                        // A true result means the image uses a filter the redactor cannot handle.
                        // The working copy is abandoned, and the original image is used from here
                        // on.
                        boolean aUnknownFilterFound = pImageRedactor.redactXObjectImage(pCTM, aZImage, this.redactionArea);
                        if (aUnknownFilterFound)
                        {
                            // The image could not be redacted, fall back to the original image
                            aZImage = aOldImage;
                            // With the whole-image option the original is blanked, but only in
                            // all-occurrences mode. Without the option the filter is an error, and
                            // the exception ends the processing of this Do.
                            if (this.options.getRedactWholeImageForUnsupportedFilter())
                            {
                                if (this.options.isRedactAllOccurencesOfXObjectImage())
                                {
                                    // Blank out the whole image
                                    ImageRedactor.blankImage(aZImage);
                                    // Report the image as removed
                                    RedactedResourceXObjectInfo aRedactedFromZobj = new RedactedResourceXObjectInfo(
                                            aZImage.getSubType(), this.pageIndex, true,
                                            aZImage.getCosObject().getObjNum());
                                    this.redactionHandler.objectRedacted(aRedactedFromZobj);
                                }
                            }
                            else
                            {
                                throw new PDFUnsupportedFeatureException("Unsupported filter found in ImageXObject, Object Number: " + aOldImage.getCosObject().getObjNum());                                
                            }
                        }
                        else
                        {
                            RedactedResourceXObjectInfo aRedactedFromZobj = new RedactedResourceXObjectInfo(aZImage.getSubType(),
                                                            pageIndex, false, aZImage.getCosObject().getObjNum());
                            this.redactionHandler.objectRedacted(aRedactedFromZobj);
                            if (this.options.isRedactAllOccurencesOfXObjectImage())
                            {
                                // The image was redacted in place, keep its name
                                currentState.removeXObject(aXObjectName);
                            }
                            else
                            {
                                // Replace the name before rendering operators adds the object
                                replaceXObjectName(currentState, pInstruction, aZImage);                            
                            }
                            // The Do is written only when the image was redacted. With an
                            // unhandled filter, the image is covered instead by the rectangle from
                            // writeImagePlaceholder.
                            pContentWriter.write(pInstruction);
                            // handle Optional Content
                            if (this.ocRedactor != null)
                            {
                                this.ocRedactor.redactXObject(aZImage);
                            }
                        }
                        // Replace the softmask and image mask from the Image maybe null
                        aZImage.setSMask(aZNewSMask);
                        if (aZNewMask != null)
                        {
                            aZImage.setMaskImage(aZNewMask);
                        }
                        else
                        {
                            aZImage.setMask(null);
                        }
                        // Converting the original image into a form lets formRedactions record it,
                        // so marks can be applied wherever it is drawn.
                        if (this.options.isRedactAllOccurencesOfXObjectImage() &&
                            this.options.isApplyRedactionMarksOverAllOccurencesOfXObject())
                        {
                            // Convert the original image to a form so redaction marks can be applied to it
                            RedactionUtils.convertImageToForm(aOldImage, aXObjectName);
                            PDFXObjectForm aTmpForm = PDFXObjectForm.getInstance(aOldImage.getCosObject());
                            if (aUnknownFilterFound)
                            {
                                // Fill whole form with selected color
                                fillFormPlaceholder(pInstruction, aTmpForm);

                                // Add image placeholder for conditional redaction
                                writeImagePlaceholder(pContentWriter, pCTM, aTBBox);
                            }
                            else
                            {
                                if (!formRedactions.containsKey(aTmpForm))
                                {
                                    formRedactions.put(aTmpForm, new LinkedHashMap<ASMatrix, ASRectangle>());
                                }
                                formRedactions.get(aTmpForm).put(pCTM, aTmpForm.getBBox().getRectangle().normalized().transform(pCTM).normalized());
                            }
                        }
                        else
                        {
                            if (aUnknownFilterFound)
                            {
                                writeImagePlaceholder(pContentWriter, pCTM, aTBBox);
                            }
                        }
                    }
                    catch (IOException pIe)
                    {
                        throw new PDFIOException("exception occured while redacting " + aXObjectName + " image", pIe);
                    }
                }
                else
                {
                    // No redaction required just write the operator
                    pContentWriter.write(pInstruction);
                    currentState.removeXObject(aXObjectName);
                    // handle Optional Content
                    if (this.ocRedactor != null)
                    {
                        this.ocRedactor.redactXObject(aZImage);
                    }
                }
            }
            else
            {
                // Remove the image don't write anything to the output
                RedactedResourceXObjectInfo aRedactedFromZobj = new RedactedResourceXObjectInfo(aZImage.getSubType(),
                        this.pageIndex, true /* removed*/, aZImage.getCosObject().getObjNum());
                this.redactionHandler.objectRedacted(aRedactedFromZobj);
                if (this.options.isRedactAllOccurencesOfXObjectImage())
                {
                    // Blank the image and its masks
                    try
                    {
                        ImageRedactor.blankImage(aZImage);
                        if (aZSMask != null)
                        {
                            ImageRedactor.blankImage(aZSMask);
                        }
                        if (aZMask != null)
                        {
                            ImageRedactor.blankImage(aZMask);
                        }
                        if (this.options.isApplyRedactionMarksOverAllOccurencesOfXObject())
                        {
                            RedactionUtils.convertImageToForm(aOldImage, aXObjectName);
                            PDFXObjectForm aNewFormTBlanked = PDFXObjectForm.getInstance(aOldImage.getCosObject());
                            if (!formRedactions.containsKey(aNewFormTBlanked))
                            {
                                formRedactions.put(aNewFormTBlanked, new LinkedHashMap<ASMatrix, ASRectangle>());
                            }
                            formRedactions.get(aNewFormTBlanked).put(pCTM, aNewFormTBlanked.getBBox().getRectangle().normalized().transform(pCTM).normalized());
                        }
                    }
                    catch (IOException pIe)
                    {
                        throw new PDFIOException("exception occured while redacting " + aXObjectName + " image", pIe);
                    }
                }
            }
        }
        else
        {
            // Other XObject types are kept as they are
            currentState.removeXObject(aXObjectName);
            pContentWriter.write(pInstruction);
        }
    }
    
    /**
     * Draws a filled rectangle over the image bounds inside q/Q. Concatenating the inverse CTM
     * cancels the current CTM, so aTBBox, already in the CTM's output space, lands where the image
     * was. For a CTM of [200 0 0 100 50 60] the inverse is [0.005 0 0 0.01 -0.25 -0.6]. The color
     * is read from the first three entries of the configured array as RGB.
     */
    private void writeImagePlaceholder(ContentWriter pContentWriter, ASMatrix pCTM, Rectangle2D.Double aTBBox)
            throws PDFIOException, PDFInvalidParameterException
    {
        double[] color = this.options.getUnsupportedFilterImageRedactedColor();
        pContentWriter.write(RedactionUtils.k_gsave);
        // Undo the CTM so the transformed bounds are drawn as they are
        ASMatrix imageUnTransform = pCTM.getInverse();
        pContentWriter.write(InstructionFactory.newConcatMatrix(imageUnTransform.geta(), imageUnTransform.getb(),
                imageUnTransform.getc(), imageUnTransform.getd(), imageUnTransform.getx(), imageUnTransform.gety()));
        pContentWriter.write(InstructionFactory.newDeviceRGBFill(color[0], color[1], color[2]));
        pContentWriter.write(InstructionFactory.newRectangle(aTBBox.getMinX(), aTBBox.getMinY(), aTBBox.width, aTBBox.height));
        pContentWriter.write(RedactionUtils.k_fill);
        pContentWriter.write(RedactionUtils.k_grestore);
    }

    /**
     * Replaces the form's content with a fill of the unit square in the configured RGB color. The
     * form made from the image then shows a solid area where the image data was.
     */
    private void fillFormPlaceholder(Instruction pInstruction, PDFXObjectForm aTmpForm)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        double[] color = this.options.getUnsupportedFilterImageRedactedColor();
        ModifiableContent tempContent = ModifiableContent.newInstance(aTmpForm);
        // re-write form content
        ContentWriter writer = ContentWriter.newInstance(tempContent);
        writer.write(InstructionFactory.newDeviceRGBFill(color[0], color[1], color[2]));
        // create rectangle on form then fill
        writer.write(InstructionFactory.newRectangle(0.0, 0.0, 1.0, 1.0));
        writer.write(RedactionUtils.k_fill);
        // Set form contents of a placeholder form object
        aTmpForm.setContents(writer.close().getContents());
    }

    /**
     * Redacts the working mask. If the redactor reports an unhandled filter and the whole-image
     * option is set, the original mask is blanked in all-occurrences mode, and the mask is dropped
     * otherwise. Without that option, or when the redaction succeeds, the working mask is
     * returned, possibly still null.
     */
    private PDFXObjectImage redactSoftMask(ASMatrix pCTM, ImageRedactor pImageRedactor,
                                           PDFXObjectImage aSMask, PDFXObjectImage aZSMask)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, IOException
    {
        if (aZSMask != null && pImageRedactor.redactXObjectImage(pCTM, aZSMask, this.redactionArea)
                && this.options.getRedactWholeImageForUnsupportedFilter())
        {
            if (this.options.isRedactAllOccurencesOfXObjectImage())
            {
                // Blank out the original mask
                aZSMask = aSMask;
                ImageRedactor.blankImage(aZSMask);
            }
            else
            {
                // Drop the mask from the copied image
                aZSMask = null;
            }
        }
        return aZSMask;
    }
    
    /**
     * Copies the image stream into the document. The copy then receives the original's
     * still-encoded bytes through newDataEncoded, so no decode and encode step happens here.
     */
    private PDFXObjectImage copyImage(PDFXObjectImage pOldImage) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFCosParseException
    {
        PDFXObjectImage aZImage = PDFXObjectImage.getInstance(RedactionUtils.copyStream(pOldImage.getCosStream(),
                this.document));
        aZImage.getCosStream().newDataEncoded(pOldImage.getCosStream().getStreamEncoded());
        return aZImage;
    }

    /**
     * The BBox is normalized before and after the transform. Its left, bottom, width and height
     * become the Rectangle2D compared with the redaction area.
     */
    private Rectangle2D.Double transformFormBBox(PDFXObjectForm pFormObject, ASMatrix pCTM) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASRectangle aBBoX = pFormObject.getBBox().getRectangle().normalized().transform(pCTM).normalized();       
       return new Rectangle2D.Double(aBBoX.left(), aBBoX.bottom(), aBBoX.width(), aBBoX.height());        
    }

    /**
     * Gives a copied XObject a fresh name. Images take ImXObj plus nextFirst and forms take FmXObj
     * plus nextSecond, so a nextFirst of 3 yields ImXObj3.
     */
    private void replaceXObjectName(ResourcesState pResStatus, Instruction pInstruction, PDFXObject pXObject)
            throws PDFInvalidContentException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        ASName aNNName = null;
        if (pXObject instanceof PDFXObjectImage)
        {
            aNNName = ASName.create("ImXObj" + this.xObjectNumberWrapper.nextFirst());
        }
        else
        {
            aNNName = ASName.create("FmXObj" + this.xObjectNumberWrapper.nextSecond());
        }
        // replace the name
        OperandStack aOpStack = pInstruction.getOperands();
        // The Do instruction is changed in place, so the caller's later write of the same
        // instruction uses the new name.
        aOpStack.popName();
        aOpStack.pushName(aNNName);
        // A Name entry, when the dictionary has one, is kept equal to the new resource name.
        if (pXObject.dictionaryContains(ASName.k_Name))
        {
            pXObject.setDictionaryNameValue(ASName.k_Name, aNNName);
        }
        PDFResources aResource = pResStatus.getResources();
        // Registers the copy under the new name in the resources that resolve this Do.
        aResource.getXObjectMap().put(aNNName, pXObject);
    }

    /**
     * A fill-and-stroke crossing the redaction area is written as two passes over the clipped
     * path: a fill, then a stroke. pEvenOdd selects B* and f* over B and f.
     */
    private void redactFillStrokePath(RedactionContentWriter pRContentWriter, ASMatrix pCTM, GeneralPath pPath,
            ClipState pCliState, boolean pEvenOdd) throws PDFInvalidParameterException, PDFIOException, PDFInvalidContentException
    {
        // Either B* or B is the instruction handlePathBounds copies after an untouched path.
        if (!handlePathBounds(pEvenOdd ? k_fill_stroke_star : RedactionUtils.k_fill_stroke, pPath, pCliState, this.redactionArea, pRContentWriter, pCTM))
        {
            // Fill the part of the path outside the redaction area
            if (RedactionUtils.writeClippedPathIfChanged(pRContentWriter, pCTM, this.redactionArea, pPath))
            {
                if (pCliState.hasClip())
                {
                    writePaintOperator(pRContentWriter, pCliState);
                }
                pRContentWriter.write(pEvenOdd ? k_fill_star : RedactionUtils.k_fill);                    
            }
            // Then stroke it without the clip
            pCliState.reset();
            long currentBytes = pRContentWriter.buildContents();
            RedactionUtils.writeClippedPath(pRContentWriter, pCTM, this.redactionArea, pPath);
            if (pRContentWriter.buildContents() > currentBytes)
            {
                pRContentWriter.write(RedactionUtils.k_stroke);
            }
        }
    }

    /**
     * Adds a curve in transformed space, or nothing while no subpath is open. Each point pair is
     * read back swapped, matching the order the callers pass it in.
     */
    private void curveToPoint(ASMatrix pCTM, GeneralPath pPath, float pX1, float pY1, float pX2, float pY2, float pX3, float pY3,
            boolean pNoCtrlPt1) throws PDFInvalidParameterException
    {
        if (this.pathOpen)
        {
            if (pNoCtrlPt1)
            {
                RedactionUtils.transformPoint(pCTM, this.pointA, pY3, pX3);
            }
            else
            {
                // The first control point is the current point, which is already transformed
                this.pointA.setLocation(pY3, pX3);
            }
            RedactionUtils.transformPoint(pCTM, this.pointB, pY2, pX2);
            RedactionUtils.transformPoint(pCTM, this.pointC, pY1, pX1);
            // A curve whose first control point is the current point and whose second control
            // point is its end point is a straight segment. With the current point (0,0), first
            // control (0,0), and second control and end (10,10), a lineTo (10,10) is added
            // instead.
            if (RedactionUtils.pointsEqual(pPath.getCurrentPoint(), this.pointA))
            {
                if (RedactionUtils.pointsEqual(this.pointB, this.pointC))
                {
                    pPath.lineTo((float) this.pointB.x, (float) this.pointB.y);
                    return;
                }
            }
            pPath.curveTo((float) this.pointA.x, (float) this.pointA.y, (float) this.pointB.x, (float) this.pointB.y,
                    (float) this.pointC.x, (float) this.pointC.y);
        }
    }
    
    /**
     * Same transform and normalization as transformFormBBox, applied to an arbitrary rectangle;
     * the image code uses it for the unit square.
     */
    private Rectangle2D.Double transformRectangle(PDFRectangle pRect, ASMatrix cTM) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASRectangle aDSBBoX = pRect.getRectangle().normalized().transform(cTM).normalized();
        return new Rectangle2D.Double(aDSBBoX.left(), aDSBBoX.bottom(), aDSBBoX.width(), aDSBBoX.height());                
    }

    /**
     * Handles the ID stage of an inline image. It returns without buffering when the image is
     * fully inside the area, buffers the redacted dictionary and data when the image crosses the
     * area, and buffers the parsed instruction when it is clear of the area.
     */
    private void redactInlineImage(RedactionContentWriter pRedactionContentWriter, Instruction pInstruction,
            Content pContent, ASMatrix pCTM, ResourcesState pFormResources, ImageRedactor pImageRedactor) 
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        OperandStack aOperands = pInstruction.getOperands();
        ResourcesState currentState = (pFormResources == null) ? this.resourcesState : pFormResources;
        
        PDFRectangle aRect = PDFRectangle.newInstance( this.document, new ASRectangle(0.0, 0.0, 1.0, 1.0) );
        Rectangle2D aTBBox = transformRectangle( aRect, pCTM );        
        // Fully inside: nothing is buffered for stage 1, so the dictionary and data disappear. BI
        // and EI were buffered by their own handlers.
        if (!this.redactionArea.contains(aTBBox))
        {
            boolean aImageFilteredAway = false;
            // Get the dictionary and the image
            InputByteStream aIBS = aOperands.peekInputByteStream();
            ASDictionary aIDict = aOperands.stackToImageDictionary();
            InlineImage aInLineImg = InlineImage.newInstance(pContent, aIDict, aIBS);
            if (this.redactionArea.intersects(aTBBox))
            {
                // Redact the image
                PDFResources currentResource = currentState.getResources();
                PDFColorSpaceMap aColorSpaceMap = null;
                if (currentResource != null)
                {
                    // Get color space resources
                    aColorSpaceMap = currentResource.getColorSpaceMap();
                }
                try
                {
                    ImageRedactor.InlineImageResult aInLineImageResult = pImageRedactor.redactInlineImage(aInLineImg,
                            pCTM, this.redactionArea, aColorSpaceMap, aIDict, aIBS);
                    // pInstruction is replaced by one built from the redacted dictionary and the
                    // encoded data. An image clear of the area keeps the parsed instruction.
                    pInstruction = InstructionFactory.newInlineImageDict(aInLineImageResult.getDictionary(), 
                            (aInLineImageResult.getInlineImage()).getEncodedImageData(pContent));
                    aImageFilteredAway = aInLineImageResult.isFiltered();
                }
                catch (IOException ioe)
                {
                    throw new PDFIOException("exception occured while redacting inline image", ioe);
                }
            }
            // The image is dropped only when the redactor reports it filtered and the whole-image
            // option is set. A filtered image without that option is still buffered.
            if (!(aImageFilteredAway && this.options.getRedactWholeImageForUnsupportedFilter()))
            {
                pRedactionContentWriter.bufferTextInstruction(pInstruction, 1);
                // Remove a color space from resource if present
                if (aInLineImg.getColorSpace() != null)
                {
                    // A buffered inline image that uses a named color space calls removeColorSpace
                    // on the current resources.
                    currentState.removeColorSpace(aInLineImg.getColorSpace().getExistingResourceColorSpaceName());
                }
            }
        }
    }
    
    /**
     * When MP and DP are kept, only a tag that is the same object as ASName.k_DP gets its
     * resources and optional content processed before being written. Other tags are copied as they
     * are.
     */
    private void handleMarkedContent(ASName pTag, Instruction pInstruction) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (!this.options.isRemoveAllMPDP())
        {
            // If it is a DP handle it
            if (pTag == ASName.k_DP)
            {
                ResourcesState aCurrState = (this.formResources == null) ? this.resourcesState : this.formResources;
                // Process a marked content DP for handling proper resources or Optional content nesting
                RedactionUtils.processMarkedContent(aCurrState, this.redactionState, pInstruction,
                        this.pageIndex, this.ocRedactor);
            }

            this.contentWriter.write(pInstruction);
        }
    }

}
