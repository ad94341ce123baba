/*
 * The static process entry creates one Scanner per stream, which reads the instructions in order
 * through a ContentReader and keeps a stack of graphics State copies for q and Q. Along the way
 * the Scanner reports each kind of error at most once into a shared error set, and records every
 * resource use in a ReferencedResources. The calls run in a fixed order: beginContentScan, then
 * the scan, then the write-back of a changed stream, then contentError, then the resource check,
 * and last endContentScan. A false answer from any handler, carried inside the scan by the STOP
 * sentinel, ends the whole sequence early.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASBoolean;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFExtGStateMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractContentStreamErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorInlineImageUsesCryptFilter;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorInlineImageUsesLZWDecodeFilter;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorInlineImageUsesNonStandardFilter;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorIntegerNumberValueTooHigh;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorIntegerNumberValueTooLow;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorInvalidRenderingIntent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorMoreThan28NestingLevelsUsed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorNameLengthIncorrect;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorNegativeValueTooCloseToZero;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorOperatorPSUsed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorPositiveValueTooCloseToZero;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorRealNumberValueTooHigh;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorRealNumberValueTooLow;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorStringLengthIncorrect;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorUnknownOperator;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorUsesDeviceDependentColorSpace;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ContentStreamErrorUsesInterpolation;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * PDF/A-2 (and -3) check of one content stream: a page, form XObject, tiling pattern or Type 3
 * glyph procedure.
 * <p>
 * The instructions are checked for unknown operators (also inside BX/EX) and the PS operator,
 * the implementation limits of ISO 19005-2 6.1.13 (numbers, names, strings, q/Q nesting), invalid
 * rendering intents, device dependent colour without a matching output intent or default colour
 * space, and inline image filters and interpolation. The resources used are collected into a
 * {@link ReferencedResources}, each use with the {@link GState} in effect (ExtGState name and
 * overprint settings), and then checked by {@link ResourceProcessor}.
 * <p>
 * With a conversion handler, unknown operators are dropped, invalid rendering intents become
 * RelativeColorimetric and inline image interpolation is switched off; a changed stream is written
 * back into its {@link PDFContents}.
 */
public final class ContentProcessor
{
    /** Operators defined by PDF 1.7 (ISO 32000-1), PS excluded. */
    private static final Set<ASName> knownOperators = new HashSet<ASName>();
    /**
     * Builds the union of the versioned operator lists and explicitly adds sh, d0 and d1. PS is
     * removed last, so it stays excluded even if one of those lists contains it.
     */
    static
    {
        knownOperators.addAll(Instruction.operators_v10);
        knownOperators.addAll(Instruction.operators_v11);
        knownOperators.addAll(Instruction.operators_v12);
        knownOperators.addAll(Instruction.operators_v13);
        knownOperators.add(ASName.k_sh);
        knownOperators.add(ASName.k_d0);
        knownOperators.add(ASName.k_d1);
        knownOperators.remove(ASName.k_PS);
    }

    /** Filters an inline image may use (abbreviated and full names), LZW and Crypt excepted. */
    private static final Set<ASName> inlineFilters = new HashSet<ASName>();
    /**
     * Holds only names. checkInlineFilters handles LZW and Crypt first and then reports any other
     * filter name missing from this set as nonstandard.
     */
    static
    {
        inlineFilters.add(ASName.k_AHx);
        inlineFilters.add(ASName.k_ASCIIHexDecode);
        inlineFilters.add(ASName.k_A85);
        inlineFilters.add(ASName.k_ASCII85Decode);
        inlineFilters.add(ASName.k_Fl);
        inlineFilters.add(ASName.k_FlateDecode);
        inlineFilters.add(ASName.k_RL);
        inlineFilters.add(ASName.k_RunLengthDecode);
        inlineFilters.add(ASName.k_CCF);
        inlineFilters.add(ASName.k_CCITTFaxDecode);
        inlineFilters.add(ASName.k_DCT);
        inlineFilters.add(ASName.k_DCTDecode);
    }

    // Implementation limits, ISO 19005-2 6.1.13.
    private static final long MAX_INTEGER = 2147483647L;
    private static final long MIN_INTEGER = -2147483648L;
    /**
     * Real checks compare against plus and minus MAX_REAL and reject nonzero magnitudes below
     * MIN_REAL_MAGNITUDE; exactly 0.0 passes. Integers are compared as long, so 2147483648 is
     * reported as too high.
     */
    private static final double MAX_REAL = 3.403e38;
    private static final double MIN_REAL_MAGNITUDE = 1.175e-38;
    /**
     * Name and string lengths are counted in bytes from getBytes. A name of 128 bytes or a string
     * of 32768 bytes is the first to fail.
     */
    private static final int MAX_NAME_LENGTH = 127;
    private static final int MAX_STRING_LENGTH = 32767;
    /**
     * Compared with the stack depth right after a push. The 29th nested q gives a depth of 29,
     * which is greater than 28, so it is the first one reported.
     */
    private static final int MAX_NESTING = 28;

    /**
     * Not instantiable; all work goes through the static process method.
     */
    private ContentProcessor()
    {
    }

    /**
     * Validates (and, with a conversion handler, converts) one content stream.
     *
     * @param content the content; names resolve against its resources
     * @param owner the page, form XObject, tiling pattern or CharProcs owning the content
     * @param name the glyph name for Type 3 glyph procedures, otherwise null; passed to
     *        contentError
     * @param inherited the graphics state the content is painted with (for forms and patterns
     *        painted under a recorded state), or null
     * @param transparencyState shared transparency bookkeeping of the page being scanned
     * @return false when a handler asked to stop
     */
    public static boolean process(Content content,
                                  Object owner,
                                  ASName name,
                                  DocumentProcessor documentProcessor,
                                  PDFA2ConformanceLevel conformanceLevel,
                                  PDFA2ConversionOptions conversionOptions,
                                  TrackingConversionHandler conversionHandler,
                                  PDFA2ValidationOptions validationOptions,
                                  TrackingValidationHandler validationHandler,
                                  GState inherited,
                                  TransparencyState transparencyState)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null content succeeds without calling any handler, so neither beginContentScan nor
        // endContentScan is sent for it.
        if (content == null)
        {
            return true;
        }

        PDFResources resources = content.getResources();
        // beginContentScan must come first. A false answer skips every check, including
        // endContentScan.
        if (!validationHandler.beginContentScan(content.getContents(), resources))
        {
            return false;
        }

        // A fresh error set and resource record are made for each stream, so nothing found here
        // leaks into the checks of another page or form.
        PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode> errors =
            new PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode>();
        ReferencedResources referenced = new ReferencedResources();
        // The Scanner is built outside the try, so a PDFInvalidDocumentException raised while it
        // reads the resource maps propagates instead of being reported as a general failure.
        Scanner scanner = new Scanner(content, resources, documentProcessor, conversionHandler,
                                      errors, referenced, inherited);
        try
        {
            if (!scanner.scan())
            {
                return false;
            }
            // modified can only become true while converting. The write-back happens before the
            // errors are handed over and before the resources are checked.
            if (scanner.modified)
            {
                scanner.writeBack();
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // A document error during the scan or the write-back becomes one general-failure code.
            // Processing continues, and the resources referenced so far are still checked below.
            scanner.report(new PDFA2ContentStreamErrorPDFGeneralFailure(scanner.objNum, scanner.objGen));
        }

        // contentError is called only when at least one code was recorded, and it receives the
        // glyph name, which is null outside Type 3 glyph procedures.
        if (errors.hasErrors() && !validationHandler.contentError(name, errors))
        {
            return false;
        }

        // Without resources the recorded names cannot be resolved, so the resource check is
        // skipped entirely even if names were collected.
        if (resources != null)
        {
            if (!ResourceProcessor.processResources(resources, referenced, documentProcessor,
                                                    conformanceLevel, conversionOptions,
                                                    conversionHandler, validationOptions,
                                                    validationHandler, transparencyState))
            {
                return false;
            }
        }

        // The answer of endContentScan becomes the result of the whole call.
        return validationHandler.endContentScan();
    }

    /** Graphics state values followed across q/Q. */
    private static final class State implements Cloneable
    {
        ASName extGStateName;
        boolean fillOverprint;
        boolean strokeOverprint;
        int overprintMode;
        int textRenderMode;
        boolean hidden;
        /**
         * Kept here so that Q can restore currentFont to its value at the matching q; Tf sets both
         * this field and currentFont.
         */
        ASName font;

        State copy()
        {
            try
            {
                return (State) clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Single use: the state, the stack, the output list and the reported set all accumulate over
     * one pass over one stream.
     */
    private static final class Scanner
    {
        private final Content content;
        private final PDFResources resources;
        private final DocumentProcessor documentProcessor;
        private final TrackingConversionHandler conversionHandler;
        private final PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode> errors;
        private final ReferencedResources referenced;
        /**
         * True whenever a conversion handler exists. In that mode repairable violations are
         * repaired instead of reported, and every kept instruction is copied to output.
         */
        private final boolean converting;
        /**
         * Looked up once in this stream's own colour space resources. A Default space present here
         * allows the matching device colour space without any flag from the document processor.
         */
        private final boolean hasDefaultRGB;
        private final boolean hasDefaultCMYK;
        private final boolean hasDefaultGray;
        private final PDFExtGStateMap extGStates;
        /**
         * Object and generation number of the contents stream, or 0 and 0 when it has no COS
         * object; every error code created here carries them.
         */
        final int objNum;
        final int objGen;

        /**
         * The instructions to write back, in their original order. The list is filled only when
         * converting.
         */
        private final List<Instruction> output = new ArrayList<Instruction>();
        boolean modified = false;

        /**
         * States saved by q. A Q on an empty stack is ignored, so unbalanced Q operators do not
         * throw.
         */
        private final Deque<State> stack = new ArrayDeque<State>();
        private State state = new State();
        private ASName currentFont = null;
        /**
         * Incremented on every currentGState call, so each recorded use within this stream gets a
         * distinct index.
         */
        private int gstateIndex = 0;
        /** One report per error kind is enough. */
        private final Set<Class<?>> reported = new HashSet<Class<?>>();

        Scanner(Content content,
                PDFResources resources,
                DocumentProcessor documentProcessor,
                TrackingConversionHandler conversionHandler,
                PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode> errors,
                ReferencedResources referenced,
                GState inherited)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            this.content = content;
            this.resources = resources;
            this.documentProcessor = documentProcessor;
            this.conversionHandler = conversionHandler;
            this.errors = errors;
            this.referenced = referenced;
            this.converting = conversionHandler != null;

            PDFColorSpaceMap csMap = resources == null ? null : resources.getColorSpaceMap();
            this.hasDefaultRGB = csMap != null && csMap.get(ASName.k_DefaultRGB) != null;
            this.hasDefaultCMYK = csMap != null && csMap.get(ASName.k_DefaultCMYK) != null;
            this.hasDefaultGray = csMap != null && csMap.get(ASName.k_DefaultGray) != null;
            this.extGStates = resources == null ? null : resources.getExtGStateMap();

            PDFContents contents = content.getContents();
            if (contents != null && contents.getCosObject() != null)
            {
                this.objNum = contents.getCosObject().getObjNum();
                this.objGen = contents.getCosObject().getObjGen();
            }
            else
            {
                this.objNum = 0;
                this.objGen = 0;
            }

            // Only the ExtGState name, the overprint values and the hidden flag come from the
            // inherited state. The single overprint value seeds both fill and stroke, while the
            // text render mode and the font start fresh.
            if (inherited != null)
            {
                state.extGStateName = inherited.getName();
                state.fillOverprint = inherited.isOverprint();
                state.strokeOverprint = inherited.isOverprint();
                state.overprintMode = inherited.getOverprintMode();
                state.hidden = inherited.isHidden();
            }
        }

        /**
         * Deduplicates by concrete class, so the first instance wins. A second unknown operator
         * with a different name is dropped together with its details.
         */
        void report(PDFA2AbstractContentStreamErrorCode code)
        {
            if (reported.add(code.getClass()))
            {
                errors.addErrorCode(code);
            }
        }

        boolean scan() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // The reader is closed in the finally block even when a handler stops the scan or an
            // exception escapes; a failure to close is swallowed.
            ContentReader reader = ContentReader.newInstance(content);
            try
            {
                while (reader.hasNext())
                {
                    Instruction instruction = reader.next();
                    Instruction result = processInstruction(instruction);
                    // STOP is compared by identity. Because scan returns at this point, the
                    // sentinel never reaches output.
                    if (result == STOP)
                    {
                        return false;
                    }
                    if (converting)
                    {
                        // A removal or a replacement, meaning any result that is not the same
                        // object, marks the stream as modified. In validation mode output stays
                        // empty.
                        if (result != instruction)
                        {
                            modified = true;
                        }
                        if (result != null)
                        {
                            output.add(result);
                        }
                    }
                }
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // nothing left to release
                }
            }
            return true;
        }

        /**
         * Returns the instruction unchanged, a replacement, null to drop it, or STOP. Only
         * operators that pass the known-operator test get their operands limit-checked and their
         * effects on the state tracked.
         */
        private Instruction processInstruction(Instruction instruction)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            ASName op = instruction.getOperator();
            List<Object> operands = operandList(instruction);

            // PS is tested before the known-operator test so that it gets its own error code. When
            // converting, both PS and unknown operators are removed if the handler agrees;
            // otherwise the scan stops.
            if (op == ASName.k_PS)
            {
                if (converting)
                {
                    return conversionHandler.illegalInstructionRemoved(op) ? null : STOP;
                }
                report(new PDFA2ContentStreamErrorOperatorPSUsed(objNum, objGen));
                return instruction;
            }
            if (!knownOperators.contains(op))
            {
                if (converting)
                {
                    return conversionHandler.illegalInstructionRemoved(op) ? null : STOP;
                }
                report(new PDFA2ContentStreamErrorUnknownOperator(op.asString(true), objNum, objGen));
                return instruction;
            }

            // Every operand is checked, including the key and value operands of ID, and the check
            // recurses into arrays and dictionaries.
            for (Object operand : operands)
            {
                checkLimits(operand);
            }

            if (op == ASName.k_q)
            {
                // The current State object is saved as it is, and work continues on a copy, so
                // later changes never alter the saved values.
                stack.push(state);
                state = state.copy();
                if (stack.size() > MAX_NESTING)
                {
                    report(new PDFA2ContentStreamErrorMoreThan28NestingLevelsUsed(stack.size(), objNum, objGen));
                }
            }
            else if (op == ASName.k_Q)
            {
                // Restores the state and the current font to what they were at the matching q.
                if (!stack.isEmpty())
                {
                    state = stack.pop();
                    currentFont = state.font;
                }
            }
            else if (op == ASName.k_gs)
            {
                // The name is recorded even when no ExtGState of that name exists in these
                // resources.
                ASName gs = firstName(operands);
                if (gs != null)
                {
                    referenced.addGraphicsStateName(gs);
                    applyExtGState(gs);
                }
            }
            else if (op == ASName.k_Tr)
            {
                if (!operands.isEmpty() && operands.get(0) instanceof ASNumber)
                {
                    // Only the render mode is tracked, because recordText only distinguishes mode
                    // 3.
                    state.textRenderMode = ((ASNumber) operands.get(0)).intValue();
                }
            }
            else if (op == ASName.k_Tf)
            {
                // The first name operand is the font; the size operand is ignored.
                ASName font = firstName(operands);
                if (font != null)
                {
                    currentFont = font;
                    state.font = font;
                }
            }
            else if (op == ASName.k_Tj || op == ASName.k_SingleQuote || op == ASName.k_DoubleQuote)
            {
                // For the quote operators the string is the last operand. Scanning all operands
                // finds it, because the spacing operands of the double quote are numbers and never
                // strings.
                for (Object operand : operands)
                {
                    if (operand instanceof ASString)
                    {
                        recordText((ASString) operand);
                    }
                }
            }
            else if (op == ASName.k_TJ)
            {
                // Numeric positioning entries inside the TJ array are skipped; only string
                // elements are recorded.
                for (Object operand : operands)
                {
                    if (operand instanceof ASArray)
                    {
                        for (ASObject element : (ASArray) operand)
                        {
                            if (element instanceof ASString)
                            {
                                recordText((ASString) element);
                            }
                        }
                    }
                }
            }
            else if (op == ASName.k_cs || op == ASName.k_CS)
            {
                ASName cs = firstName(operands);
                if (cs != null)
                {
                    // Device spaces are checked at once, and Pattern is neither checked nor
                    // recorded. Any other name is a resource name, recorded with the fill state
                    // for cs or the stroke state for CS.
                    if (cs == ASName.k_DeviceRGB)
                    {
                        checkDeviceRGB();
                    }
                    else if (cs == ASName.k_DeviceCMYK)
                    {
                        checkDeviceCMYK();
                    }
                    else if (cs == ASName.k_DeviceGray)
                    {
                        checkDeviceGray();
                    }
                    else if (cs != ASName.k_Pattern)
                    {
                        referenced.addColorSpaceName(cs);
                        referenced.addGraphicsState(cs, currentGState(op == ASName.k_cs));
                    }
                }
            }
            else if (op == ASName.k_rg || op == ASName.k_RG)
            {
                // Setting a device colour checks its space even when no cs was used; the colour
                // values themselves are only limit-checked.
                checkDeviceRGB();
            }
            else if (op == ASName.k_k || op == ASName.k_K)
            {
                checkDeviceCMYK();
            }
            else if (op == ASName.k_g || op == ASName.k_G)
            {
                checkDeviceGray();
            }
            else if (op == ASName.k_scn || op == ASName.k_SCN)
            {
                // Only a trailing name marks a pattern. scn with numbers alone records nothing.
                if (!operands.isEmpty() && operands.get(operands.size() - 1) instanceof ASName)
                {
                    referenced.addPattern((ASName) operands.get(operands.size() - 1),
                                          currentGState(op == ASName.k_scn));
                }
            }
            else if (op == ASName.k_sh)
            {
                ASName sh = firstName(operands);
                if (sh != null)
                {
                    // Shadings are recorded without a graphics state, unlike patterns and
                    // XObjects.
                    referenced.addShadingName(sh);
                }
            }
            else if (op == ASName.k_Do)
            {
                ASName xobject = firstName(operands);
                if (xobject != null)
                {
                    // XObjects are always recorded with the fill-side overprint state.
                    referenced.addXObject(xobject, currentGState(true));
                }
            }
            else if (op == ASName.k_ri)
            {
                ASName intent = firstName(operands);
                // A missing name (null) also counts as invalid. When converting, the whole ri is
                // replaced by one that has RelativeColorimetric as its only operand; when
                // validating, a missing name is reported with an empty string.
                if (!isValidRenderingIntent(intent))
                {
                    if (converting)
                    {
                        if (!conversionHandler.renderingIntentOverridden(intent, ASName.k_RelativeColorimetric))
                        {
                            return STOP;
                        }
                        OperandStack replacement = new OperandStack();
                        replacement.pushName(ASName.k_RelativeColorimetric);
                        return new Instruction(replacement, ASName.k_ri);
                    }
                    report(new PDFA2ContentStreamErrorInvalidRenderingIntent(
                        intent == null ? "" : intent.asString(true), objNum, objGen));
                }
            }
            else if (op == ASName.k_ID)
            {
                // For ID the operands are the entries of the inline image dictionary.
                return processInlineImage(instruction, operands);
            }
            // All other known operators pass through unchanged.
            return instruction;
        }

        /**
         * The name is set even when the dictionary is missing, so later uses record that name
         * while the overprint values stay as they were.
         */
        private void applyExtGState(ASName name)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            state.extGStateName = name;
            PDFExtGState gs = extGStates == null ? null : extGStates.get(name);
            if (gs == null)
            {
                return;
            }
            // Order matters: OP is read first so that an explicit op below overrides the copied
            // value. With OP true and op false, stroke is true and fill is false; with OP true
            // alone, both are true.
            if (gs.hasOverprintStroke())
            {
                state.strokeOverprint = gs.getOverprintStroke();
                // op defaults to OP when absent
                if (!gs.hasOverprintFill())
                {
                    state.fillOverprint = state.strokeOverprint;
                }
            }
            if (gs.hasOverprintFill())
            {
                state.fillOverprint = gs.getOverprintFill();
            }
            if (gs.hasOverprintMode())
            {
                state.overprintMode = gs.getOverprintMode();
            }
        }

        /**
         * Takes a snapshot of the state for one use. fill selects the fill or the stroke overprint
         * and sets filled and stroked as opposites, so each recorded use is either fill or stroke.
         */
        private GState currentGState(boolean fill)
        {
            GState gstate = new GState(state.extGStateName, gstateIndex++);
            gstate.setOverprint(fill ? state.fillOverprint : state.strokeOverprint);
            gstate.setOverprintMode(state.overprintMode);
            gstate.setFilled(fill);
            gstate.setStroked(!fill);
            gstate.setHidden(state.hidden);
            return gstate;
        }

        private void recordText(ASString text)
        {
            // Text shown before any Tf, or after a Q back to a state with no font, is not
            // recorded.
            if (currentFont == null)
            {
                return;
            }
            // Render mode 3 is invisible text; such fonts need not be embedded (ISO 19005-2 6.2.11.4.1).
            if (state.textRenderMode == 3)
            {
                referenced.addInvisibleFont(currentFont, text);
            }
            else
            {
                referenced.addFont(currentFont, text);
            }
        }

        /**
         * Operands are read as alternating key and value pairs, and an unpaired last key is
         * ignored. Filters and the colour space are checked in both modes; interpolation is the
         * only thing repaired.
         */
        private Instruction processInlineImage(Instruction instruction, List<Object> operands)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            boolean interpolate = false;
            for (int i = 0; i + 1 < operands.size(); i += 2)
            {
                Object key = operands.get(i);
                Object value = operands.get(i + 1);
                if (key == ASName.k_I || key == ASName.k_Interpolate)
                {
                    if (value instanceof ASBoolean && ((ASBoolean) value).isTrue())
                    {
                        interpolate = true;
                    }
                }
                else if (key == ASName.k_F || key == ASName.k_Filter)
                {
                    checkInlineFilters(value);
                }
                else if (key == ASName.k_CS || key == ASName.k_ColorSpace)
                {
                    checkInlineColorSpace(value);
                }
            }

            if (!interpolate)
            {
                return instruction;
            }
            if (!converting)
            {
                report(new PDFA2ContentStreamErrorUsesInterpolation(objNum, objGen));
                return instruction;
            }
            OperandStack replacement = new OperandStack();
            for (int i = 0; i < operands.size(); i++)
            {
                Object operand = operands.get(i);
                if ((operand == ASName.k_I || operand == ASName.k_Interpolate) && i + 1 < operands.size())
                {
                    replacement.push(operand);
                    replacement.push(new ASBoolean(false));
                    i++;
                }
                else
                {
                    replacement.push(operand);
                }
            }
            // The handler is asked only after the replacement has been built. A false answer stops
            // the scan, and the replacement is discarded.
            if (!conversionHandler.illegalInterpolationRemoved())
            {
                return STOP;
            }
            return new Instruction(replacement, ASName.k_ID);
        }

        /**
         * Accepts a single name or an array of names, and each element is tested. Elements that
         * are not names are skipped, and report keeps only the first error of each kind.
         */
        private void checkInlineFilters(Object value)
        {
            List<ASObject> filters = new ArrayList<ASObject>();
            if (value instanceof ASArray)
            {
                for (ASObject f : (ASArray) value)
                {
                    filters.add(f);
                }
            }
            else if (value instanceof ASObject)
            {
                filters.add((ASObject) value);
            }
            for (ASObject f : filters)
            {
                if (f == ASName.k_LZW || f == ASName.k_LZWDecode)
                {
                    report(new PDFA2ContentStreamErrorInlineImageUsesLZWDecodeFilter(objNum, objGen));
                }
                else if (f == ASName.k_Crypt)
                {
                    report(new PDFA2ContentStreamErrorInlineImageUsesCryptFilter(objNum, objGen));
                }
                else if (f instanceof ASName && !inlineFilters.contains(f))
                {
                    report(new PDFA2ContentStreamErrorInlineImageUsesNonStandardFilter(
                        ((ASName) f).asString(true), objNum, objGen));
                }
            }
        }

        private void checkInlineColorSpace(Object value)
        {
            ASName cs = null;
            if (value instanceof ASName)
            {
                cs = (ASName) value;
            }
            else if (value instanceof ASArray && ((ASArray) value).size() > 1)
            {
                ASObject base = ((ASArray) value).get(1);
                if (base instanceof ASName)
                {
                    cs = (ASName) base;
                }
            }
            if (cs == null)
            {
                return;
            }
            if (cs == ASName.k_DeviceRGB || cs == ASName.k_RGB)
            {
                checkDeviceRGB();
            }
            else if (cs == ASName.k_DeviceCMYK || cs == ASName.k_CMYK)
            {
                checkDeviceCMYK();
            }
            else if (cs == ASName.k_DeviceGray || cs == ASName.k_G)
            {
                checkDeviceGray();
            }
            else if (cs != ASName.k_Indexed && cs != ASName.k_I)
            {
                referenced.addColorSpaceName(cs);
                referenced.addGraphicsState(cs, currentGState(true));
            }
        }

        /*
         * Device colour is allowed with a matching PDF/A output intent (recorded by the document
         * processor as flags on the Default names) or a Default colour space in the resources.
         */

        private void checkDeviceRGB()
        {
            // Either source is enough. For example, a DefaultRGB in this stream's resources
            // removes the error even when the name is not flagged.
            if (!hasDefaultRGB && !documentProcessor.isNameFlagged(ASName.k_DefaultRGB))
            {
                report(new PDFA2ContentStreamErrorUsesDeviceDependentColorSpace(
                    ASName.k_DeviceRGB.asString(true), objNum, objGen));
            }
        }

        private void checkDeviceCMYK()
        {
            if (!hasDefaultCMYK && !documentProcessor.isNameFlagged(ASName.k_DefaultCMYK))
            {
                report(new PDFA2ContentStreamErrorUsesDeviceDependentColorSpace(
                    ASName.k_DeviceCMYK.asString(true), objNum, objGen));
            }
        }

        private void checkDeviceGray()
        {
            if (!hasDefaultGray && !documentProcessor.isNameFlagged(ASName.k_DefaultGray))
            {
                report(new PDFA2ContentStreamErrorUsesDeviceDependentColorSpace(
                    ASName.k_DeviceGray.asString(true), objNum, objGen));
            }
        }

        /**
         * Compares the four standard intents by identity; a null intent gives false.
         */
        private static boolean isValidRenderingIntent(ASName intent)
        {
            return intent == ASName.k_RelativeColorimetric
                || intent == ASName.k_AbsoluteColorimetric
                || intent == ASName.k_Perceptual
                || intent == ASName.k_Saturation;
        }

        /**
         * Double and Float values are checked as reals, and any other Number is checked as an
         * integer through longValue; a null number is skipped. For example, 1e-40 is positive and
         * below 1.175e-38, so it is reported as too close to zero.
         */
        private void checkLimits(Object operand)
        {
            if (operand instanceof ASNumber)
            {
                Number n = ((ASNumber) operand).numberValue();
                if (n instanceof Double || n instanceof Float)
                {
                    double v = n.doubleValue();
                    if (v > MAX_REAL)
                    {
                        report(new PDFA2ContentStreamErrorRealNumberValueTooHigh(n, objNum, objGen));
                    }
                    else if (v < -MAX_REAL)
                    {
                        report(new PDFA2ContentStreamErrorRealNumberValueTooLow(n, objNum, objGen));
                    }
                    else if (v > 0 && v < MIN_REAL_MAGNITUDE)
                    {
                        report(new PDFA2ContentStreamErrorPositiveValueTooCloseToZero(n, objNum, objGen));
                    }
                    else if (v < 0 && v > -MIN_REAL_MAGNITUDE)
                    {
                        report(new PDFA2ContentStreamErrorNegativeValueTooCloseToZero(n, objNum, objGen));
                    }
                }
                else if (n != null)
                {
                    long v = n.longValue();
                    if (v > MAX_INTEGER)
                    {
                        report(new PDFA2ContentStreamErrorIntegerNumberValueTooHigh(n, objNum, objGen));
                    }
                    else if (v < MIN_INTEGER)
                    {
                        report(new PDFA2ContentStreamErrorIntegerNumberValueTooLow(n, objNum, objGen));
                    }
                }
            }
            else if (operand instanceof ASName)
            {
                byte[] bytes = ((ASName) operand).getBytes();
                if (bytes != null && bytes.length > MAX_NAME_LENGTH)
                {
                    report(new PDFA2ContentStreamErrorNameLengthIncorrect(
                        ((ASName) operand).asString(true), objNum, objGen));
                }
            }
            else if (operand instanceof ASString)
            {
                byte[] bytes = ((ASString) operand).getBytes();
                if (bytes != null && bytes.length > MAX_STRING_LENGTH)
                {
                    report(new PDFA2ContentStreamErrorStringLengthIncorrect(
                        operand.toString(), objNum, objGen));
                }
            }
            else if (operand instanceof ASArray)
            {
                // Recursion covers TJ arrays, arrays used as operands and the values of dictionary
                // operands; dictionary keys are not checked.
                for (ASObject element : (ASArray) operand)
                {
                    checkLimits(element);
                }
            }
            else if (operand instanceof ASDictionary)
            {
                for (ASObject value : ((ASDictionary) operand).values())
                {
                    checkLimits(value);
                }
            }
        }

        /**
         * Writes output into a new growable stream, one instruction per line, and replaces the
         * data of the contents. It does nothing when there is no contents object or no document.
         */
        void writeBack() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            PDFContents contents = content.getContents();
            PDFDocument document = content.getPDFDocument();
            if (contents == null || document == null)
            {
                return;
            }
            try
            {
                OutputByteStream out = document.getStreamManager().getOutputByteStreamClearDocument(
                    ByteWriterFactory.Fixed.GROWABLE, -1L);
                for (Instruction instruction : output)
                {
                    instruction.write(out);
                    out.write('\n');
                }
                InputByteStream data = out.closeAndConvert();
                contents.setContents(data);
            }
            catch (IOException e)
            {
                // process does not catch PDFIOException, so a write failure escapes to the caller
                // instead of becoming a general-failure code.
                throw new PDFIOException(e);
            }
        }

        /**
         * Returns the first name operand and skips numbers, or null when there is none. ri treats
         * null as an invalid intent, while every other caller then records nothing.
         */
        private static ASName firstName(List<Object> operands)
        {
            for (Object operand : operands)
            {
                if (operand instanceof ASName)
                {
                    return (ASName) operand;
                }
            }
            return null;
        }

        /**
         * Copies the operands into a list so they can be indexed. An instruction without an
         * operand stack yields an empty list.
         */
        private static List<Object> operandList(Instruction instruction)
        {
            List<Object> list = new ArrayList<Object>();
            OperandStack stack = instruction.getOperands();
            if (stack != null)
            {
                for (Iterator<Object> it = stack.iterator(); it.hasNext(); )
                {
                    list.add(it.next());
                }
            }
            return list;
        }
    }

    /** Marker result: a handler asked to stop. */
    private static final Instruction STOP = new Instruction(new OperandStack(), ASName.k_n);
}
