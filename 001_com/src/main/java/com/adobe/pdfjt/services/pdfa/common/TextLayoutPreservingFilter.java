package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.content.XObjectsCycleDetector;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamFilterImpl;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamTransformer;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Auxiliary class for low level processing. When the {@link ContentStreamTransformer} is used with this filter,
 * it compensates glyphs whose width changed in the font subsets. This is achieved by adding
 * compensating width value in the TJ operator arrays after the corresponding character.
 */
public class TextLayoutPreservingFilter extends ContentStreamFilterImpl {

    /**
     * This map is shared with the nested filters created for form XObjects, so all levels read the
     * same width data.
     */
    private Map<PDFFont, CharacterWidthHolder> fontWidthHolders; // Contains the widtholder values for the initial font
    /**
     * The top entry holds the resources in scope for the stream being filtered, and Tf looks up
     * fonts only there.
     */
    private Stack<PDFResources> resourcesStack;
    private PDFResources xObjectResources;
    private XObjectsCycleDetector xObjectCycleDetector;
    /**
     * Follows the q/Q graphics state nesting, so a font selected inside q ... Q does not outlive
     * the Q.
     */
    private Stack<PDFFont> fontStack;

    private PDFFont currentFont;

    /**
     * Initializes a TextLayout preserving filter from the passed arguments.
     *
     * @param fontWidthHolders
     *            map of font to widthholders for the fonts.
     * @param topLevelContent
     *            Content being processed
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     * @throws PDFIOException
     */
    public TextLayoutPreservingFilter(Map<PDFFont, CharacterWidthHolder> fontWidthHolders, Content topLevelContent) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // topLevelContent must have resources, because they are dereferenced to reach the
        // document.
        this.fontWidthHolders = fontWidthHolders;
        this.resourcesStack = new Stack<PDFResources>();
        this.resourcesStack.push(topLevelContent.getResources());
        this.xObjectCycleDetector = XObjectsCycleDetector.getInstance(topLevelContent.getResources().getPDFDocument());
        this.fontStack = new Stack<PDFFont>();
    }

    @Override
    public void Tf(ASName fontName, double size, Instruction instruction)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // A name missing from the font map leaves currentFont null, which turns off compensation
        // until the next Tf.
        currentFont = resourcesStack.peek().getFontMap().get(fontName);
        super.Tf(fontName, size, instruction);
    }

    @Override
    public void TJ(ASArray TJArray, Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // Null or empty arrays are dropped: nothing is passed on to the next filter.
        if (TJArray == null) return;
        if (TJArray.isEmpty()) return;

        boolean hasToBeChanged = false;
        OperandStack TjStack;
        ASArray TjAdjustedArray = new ASArray();

        // Number adjustments are kept as they are; only strings are expanded into per-character
        // strings with compensating numbers.
        for (Object TjItem : TJArray) {
            ASObject operand = (ASObject) TjItem;

            if (operand instanceof ASNumber) { // keep the adjustments in TJ array
                TjAdjustedArray.add(operand);
            } else if (operand instanceof ASString) {
                TjStack = widthAdjustedOperands((ASString) operand);
                if (TjStack == null) { // no change required
                    TjAdjustedArray.add(operand);
                    continue;
                }
                hasToBeChanged = true;
                TjAdjustedArray.addAll(TjStack.popArray());
            }
        }

        TjStack = new OperandStack();
        TjStack.pushArray(TjAdjustedArray);

        // The original instruction is reused when nothing changed, so unaffected operators are
        // written out unaltered.
        if (hasToBeChanged) {
            super.TJ(TjAdjustedArray, new Instruction(TjStack, ASName.k_TJ));

        } else {
            super.TJ(TJArray, instruction);
        }
    }

    @Override
    public void Tj(ASString v, Instruction instruction)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Empty or missing strings are dropped without forwarding Tj.
        if (v == null) return;
        if (v.getBytes() == null) return;
        if (v.getBytes().length == 0) return;

        OperandStack Tj_Stack = widthAdjustedOperands(v);
        if (Tj_Stack != null) {
            // A changed string is written as TJ, because only TJ can carry the per-glyph position
            // adjustments.
            super.TJ(Tj_Stack.peekArray(), new Instruction(Tj_Stack, ASName.k_TJ));
        } else {
            super.Tj(v, instruction);
        }
    }

    @Override
    public void q(Instruction instr) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        fontStack.push(currentFont);
        super.q(instr);
    }

    @Override
    public void Q(Instruction instr) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // A Q with no matching q throws EmptyStackException from java.util.Stack.
        currentFont = fontStack.pop();
        super.Q(instr);
    }

    @Override
    public void SingleQuote(ASString v, Instruction instr)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        if (v == null) return;
        if (v.getBytes() == null) return;
        if (v.getBytes().length == 0) return;
        // The move to the next line goes out as T*, and the string is routed through Tj so that it
        // gets the same width compensation.
        TStar(InstructionFactory.newTextNextLine());
        Tj(v, InstructionFactory.newShowText(v));
    }

    @Override
    public void DoubleQuote(double aw, double ac, ASString v,
            Instruction instr) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        if (v == null) return;
        if (v.getBytes() == null) return;
        if (v.getBytes().length == 0) return;
        // The spacing operators are emitted before the text, so the new word and character spacing
        // apply to it.
        Tw(aw, InstructionFactory.newWordSpacing(aw));
        Tc(ac, InstructionFactory.newCharactorSpacing(ac));
        TStar(InstructionFactory.newTextNextLine());
        Tj(v, InstructionFactory.newShowText(v));
    }

    @Override
    public void Do(ASName xObjectName, Instruction instr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFXObjectMap xObjectMap;
        PDFXObject xObject = null;

        PDFResources formResource = resourcesStack.peek();
        PDFResources r = xObjectResources;
        if (r == null) {
            super.Do(xObjectName, instr);
            return;
        }

        if (formResource == null) {
            xObjectMap = r.getXObjectMap();
            xObject = xObjectMap.get(xObjectName);
        } else {
            xObjectMap = formResource.getXObjectMap();
            if (xObjectMap == null) {
                if (r.getXObjectMap() == null) {
                    super.Do(xObjectName, instr);
                }
                xObject = r.getXObjectMap().get(xObjectName);
            } else {
                xObject=xObjectMap.get(xObjectName);
                if (xObject == null) {
                    if (r.getXObjectMap() == null) {
                        super.Do(xObjectName, instr);
                    }
                    xObject = r.getXObjectMap().get(xObjectName);
                }
            }
        }

        if (xObject instanceof PDFXObjectForm) {

            PDFXObjectForm xObjectForm = (PDFXObjectForm) xObject;
            resourcesStack.push(xObjectForm.getResources());

            // The form stays on the detector while its content is processed and is popped in
            // finally. A form reached again through its own content is therefore reported as a
            // cycle.
            if (xObjectCycleDetector.cycleDetected(xObject)) {
                throw new PDFInvalidDocumentException("Cyclic dependency found while processing xobjects.");
            } else {
                xObjectCycleDetector.push(xObject);
            }

            try {
                Content xObjectContent = Content.newInstance(xObjectForm.getContents(), xObjectForm.getResources());
                // The nested filter starts with the form's own resources and no current font. Text
                // in the form is compensated only after a Tf inside it.
                TextLayoutPreservingFilter txf = new TextLayoutPreservingFilter(fontWidthHolders, xObjectContent);

                try {
                    ContentStreamTransformer.transformContent(xObjectContent, txf);
                } catch (PDFFontException e) {
                    throw new PDFInvalidDocumentException(e);
                }

            } finally {
                xObjectCycleDetector.pop();
            }
            resourcesStack.pop();
        }
        // The Do operator itself is always forwarded, whether or not the XObject was a form.
        super.Do(xObjectName, instr);
    }

    /**
     * Creates the {@link OperandStack} with correct adjustment values. In the operand stack, each character from passed string
     * is followed by a compensating adjustment when its width differs.
     *
     * A text showing operator such as Tj or TJ operator should be passed with currentFont set as the font to be drawn with.
     * @param strArr array of bytes to be shown
     * @return Operand stack with TJ array. If no change, it returns null.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    private OperandStack widthAdjustedOperands(ASString strArr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Without a current font the bytes cannot be split into charcodes, so the string is left
        // unchanged.
        if (currentFont == null) return null;
        if (strArr == null) return null;

        boolean fontChanged = false;
        OperandStack TjStack = new OperandStack();
        // Only the first byte array of each parsed entry is used as the charcode bytes.
        List<List<byte[]>> parsedStrings = currentFont.getCharCodes(strArr.getBytes(), false);
        CharacterWidthHolder charWidthHolder = fontWidthHolders.get(currentFont);
        if (charWidthHolder == null) { // No width information for this font. Return.
            return null;
        }

        byte[] codeBts;
        int widthDiff;
        ASArray TJArray = new ASArray();
        for (List<byte[]> charcode : parsedStrings) {
            codeBts = charcode.get(0);
            widthDiff = charWidthHolder.getWidthDifference((int) PDFCMapUtils.getCharCode(codeBts));
            if (widthDiff != 0) {
                fontChanged = true;
                TJArray.add(new ASString(codeBts));
                // TJ numbers are in thousandths of text space and are subtracted from the advance.
                // A difference of 20 (the subset glyph is 20 narrower) adds -20, moving the next
                // glyph right by 20/1000 and restoring the original position.
                TJArray.add(new ASNumber(-1 * widthDiff));
            } else {
                TJArray.add(new ASString(codeBts));
            }
        }

        TjStack.pushArray(TJArray);
        // Null tells callers that no glyph changed, so they keep the original operator.
        if (!fontChanged) {
            TjStack = null;
        }
        return TjStack;
    }
}
