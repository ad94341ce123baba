/*
 * Makes one pass over a content stream's instructions with a fresh Scanner per call, then reports
 * what it found and checks the resources the stream named. Calls to the validation handler follow
 * a fixed order: beginContentScan, an optional contentError, the resource checks, then
 * endContentScan. Any false answer ends the call at once with false. Scanner holds the per-stream
 * state: the marked-content stack, the hidden depth, the font stack used for text usage, the error
 * set, the collected resource names and, when converting, the instructions to write back. A
 * non-null conversion handler is what switches the scan from reporting to repairing.
 */
package com.adobe.pdfjt.services.pdfa.processor;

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
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCPropertyMap;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetContent;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAContentErrorCode;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * PDF/A-1 check of one content stream (page, form XObject, tiling pattern or Type 3 glyph).
 * <p>
 * The stream is read instruction by instruction. Each instruction is checked for operators
 * outside the PDF 1.4 set, the implementation limits of its operands, device dependent colour,
 * rendering intents, inline image restrictions and optional content. The resource names used by
 * the stream are collected on the way and the referenced resources are then checked through
 * {@link ResourceProcessor}. Content errors are reported once per stream to
 * {@link PDFAValidationHandler#contentError}.
 * <p>
 * With a conversion handler the stream is repaired where possible: disallowed operators are
 * dropped, invalid rendering intents are replaced by RelativeColorimetric, inline image
 * interpolation is switched off, and optional content markers are removed (content of hidden
 * optional content is removed with {@link OptionalContentInstructionReplacer}). A repaired stream
 * is written back into the same {@link PDFContents}.
 */
public final class ContentProcessor
{
    /** Operators defined up to PDF 1.4 (the base of PDF/A-1). */
    private static final Set<ASName> allowedOperators = new HashSet<ASName>();
    /**
     * sh, d0 and d1 are added by name on top of the version lists, so they pass even if those
     * lists leave them out; every other operator must appear in one of the lists.
     */
    static
    {
        allowedOperators.addAll(Instruction.operators_v10);
        allowedOperators.addAll(Instruction.operators_v11);
        allowedOperators.addAll(Instruction.operators_v12);
        allowedOperators.addAll(Instruction.operators_v13);
        allowedOperators.add(ASName.k_sh);
        allowedOperators.add(ASName.k_d0);
        allowedOperators.add(ASName.k_d1);
    }

    // Implementation limits of PDF 1.4, Appendix C, as required by ISO 19005-1, 6.1.12.
    private static final long MAX_INTEGER = 2147483647L;
    /**
     * Integer operands are compared as long values, so 3000000000 is flagged and 2147483647 is
     * not.
     */
    private static final long MIN_INTEGER = -2147483648L;
    /**
     * Reals are compared by absolute value with a strict greater-than: 32767.0 and -32767.0 pass,
     * while 32767.5 and -40000.5 are flagged.
     */
    private static final double MAX_REAL = 32767.0;
    /**
     * The length limits are also strict: a 127-byte name passes and a 128-byte name is flagged.
     * Names and strings are counted in bytes, arrays in elements and dictionaries in entries.
     */
    private static final int MAX_NAME_LENGTH = 127;
    private static final int MAX_STRING_LENGTH = 65535;
    private static final int MAX_ARRAY_LENGTH = 8191;
    private static final int MAX_DICTIONARY_SIZE = 4095;

    /**
     * Only the static process method is used; no instances are ever created.
     */
    private ContentProcessor()
    {
    }

    /**
     * Validates (and, with a conversion handler, converts) one content stream.
     *
     * @param content the content to check; its resources are the ones the names resolve against
     * @param owner the page, form XObject, tiling pattern or CharProcs map owning the content
     * @param name the glyph or pattern name the content belongs to, or null; it is passed to
     *        {@link PDFAValidationHandler#contentError}
     * @return false when a handler asked to stop
     */
    public static boolean process(Content content,
                                  Object owner,
                                  ASName name,
                                  DocumentProcessor documentProcessor,
                                  PDFAConformanceLevel conformanceLevel,
                                  PDFAConversionOptions conversionOptions,
                                  PDFAConversionHandler conversionHandler,
                                  PDFAValidationOptions validationOptions,
                                  PDFAValidationHandler validationHandler)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null content returns true without calling the handler, so no begin/end pair is
        // reported for it.
        if (content == null)
        {
            return true;
        }

        // Resources may be null; the Scanner then sees no default colour spaces and no property
        // map, and the resource check below is skipped.
        PDFResources resources = content.getResources();
        // If the handler refuses here, the method returns before any scan, and endContentScan is
        // not called.
        if (!validationHandler.beginContentScan(content.getContents(), resources))
        {
            return false;
        }

        // A new error set and a new name collection per call keep one stream's findings out of
        // another's.
        PDFAErrorSetContent errors = new PDFAErrorSetContent();
        ResourceNames usage = new ResourceNames();
        Scanner scanner = new Scanner(content, resources, documentProcessor, conversionHandler, errors, usage);

        try
        {
            // On a stop request nothing is written back, no contentError is sent and
            // endContentScan is not called.
            if (!scanner.scan())
            {
                return false;
            }
            // modified is only ever set while converting, so validation never rewrites the stream.
            if (scanner.modified)
            {
                scanner.writeBack();
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // Unparsable content is reported, the resources are still checked.
            errors.addErrorCode(PDFAContentErrorCode.pdfGeneralFailure);
        }

        // This point is also reached after a parse failure. Names collected before the failure
        // stay in usage, the error set then holds pdfGeneralFailure, and a stream that failed
        // part-way is not written back. Other exception types pass out of this method.
        if (errors.hasErrors() && !validationHandler.contentError(name, errors))
        {
            return false;
        }

        if (resources != null)
        {
            // Only the resources this stream named, as gathered in usage, are checked, with the
            // same handlers and options.
            if (!ResourceProcessor.processResources(resources, usage, documentProcessor,
                                                    conformanceLevel, conversionOptions,
                                                    conversionHandler, validationOptions,
                                                    validationHandler))
            {
                return false;
            }
        }

        // The handler's answer here becomes the result, so the handler can still stop the run
        // after a clean stream.
        return validationHandler.endContentScan();
    }

    /**
     * Per-stream state of the instruction walk.
     */
    private static final class Scanner
    {
        private final Content content;
        private final PDFResources resources;
        private final DocumentProcessor documentProcessor;
        private final PDFAConversionHandler conversionHandler;
        private final PDFAErrorSetContent errors;
        private final ResourceNames usage;
        /**
         * A conversion handler means conversion mode. Disallowed operators, bad intents, inline
         * image interpolation and optional content markers are then repaired. Limit, LZW and
         * device colour errors are still only recorded.
         */
        private final boolean converting;
        /**
         * Read once at construction. Only the presence of a DefaultRGB, DefaultCMYK or DefaultGray
         * entry counts, not what the entry holds.
         */
        private final boolean hasDefaultRGB;
        private final boolean hasDefaultCMYK;
        private final boolean hasDefaultGray;
        /**
         * Resolves the tag of an /OC BDC marker to its property; null when the content has no
         * resources or no property map.
         */
        private final PDFMCPropertyMap properties;

        /** Instructions to write when converting. */
        private final List<Instruction> output = new ArrayList<Instruction>();
        /**
         * Set once any instruction is dropped or replaced; it decides whether writeBack runs.
         */
        private boolean modified = false;

        /** Current font selected by Tf. */
        private ASName currentFont = null;

        /** Font in effect at each open q, restored at the matching Q. */
        private final List<ASName> fontStack = new ArrayList<ASName>();

        /**
         * One entry per open marked-content sequence: [0] the EMC is to be dropped (the marker was
         * an optional content marker removed by conversion), [1] the sequence is hidden optional
         * content whose contents are removed.
         */
        private final Deque<boolean[]> markedContent = new ArrayDeque<boolean[]>();
        /**
         * Counts the open hidden optional content sequences. A new one is only opened when the
         * count is 0, so the count stays at 0 or 1.
         */
        private int hiddenDepth = 0;

        Scanner(Content content,
                PDFResources resources,
                DocumentProcessor documentProcessor,
                PDFAConversionHandler conversionHandler,
                PDFAErrorSetContent errors,
                ResourceNames usage)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            this.content = content;
            this.resources = resources;
            this.documentProcessor = documentProcessor;
            this.conversionHandler = conversionHandler;
            this.errors = errors;
            this.usage = usage;
            this.converting = conversionHandler != null;

            PDFColorSpaceMap csMap = resources == null ? null : resources.getColorSpaceMap();
            this.hasDefaultRGB = csMap != null && csMap.get(ASName.k_DefaultRGB) != null;
            this.hasDefaultCMYK = csMap != null && csMap.get(ASName.k_DefaultCMYK) != null;
            this.hasDefaultGray = csMap != null && csMap.get(ASName.k_DefaultGray) != null;
            this.properties = resources == null ? null : resources.getMCPropertyMap();
        }

        /**
         * @return false when the conversion handler asked to stop
         */
        boolean scan() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // The reader is closed in the finally block on every exit, including a stop or an
            // exception; a failure to close is ignored.
            ContentReader reader = ContentReader.newInstance(content);
            try
            {
                while (reader.hasNext())
                {
                    Instruction instruction = reader.next();
                    Instruction result = processInstruction(instruction);
                    // STOP is a private sentinel compared by identity, so no instruction read from
                    // the stream can be mistaken for it.
                    if (result == STOP)
                    {
                        return false;
                    }
                    // In validation mode results are neither collected nor compared, and modified
                    // stays false.
                    if (converting)
                    {
                        // Returning the same instance means unchanged; a new instance or null
                        // marks the stream as modified.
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
         * Returns the instruction to keep (possibly a replacement), null to drop it, or STOP.
         */
        private Instruction processInstruction(Instruction instruction)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            ASName op = instruction.getOperator();
            List<Object> operands = operandList(instruction);

            // Marked content and optional content bookkeeping comes first, so the nesting is known
            // even inside removed content.
            if (op == ASName.k_BMC || op == ASName.k_BDC)
            {
                // Only a BDC whose operands start with /OC followed by a name, for example /OC
                // /oc1 BDC, is an optional content marker; a BMC never is.
                boolean ocMarker = false;
                boolean hidden = false;
                ASName tag = null;
                if (op == ASName.k_BDC && operands.size() >= 2 && operands.get(0) == ASName.k_OC
                    && operands.get(1) instanceof ASName)
                {
                    tag = (ASName) operands.get(1);
                    // An unknown tag gives a null property: the marker still counts as optional
                    // content but is never treated as hidden.
                    PDFMCProperty property = properties == null ? null : properties.get(tag);
                    ocMarker = true;
                    // Visibility is only asked for while converting and outside hidden content,
                    // the only case in which the answer is used.
                    if (property != null && converting && hiddenDepth == 0)
                    {
                        PDFOCObject ocObject = PDFOCObject.getInstance(property.getCosObject());
                        // A property that does not resolve to an optional content object counts as
                        // visible.
                        hidden = ocObject != null && !documentProcessor.isVisible(ocObject);
                    }
                }
                else if (op == ASName.k_BDC && operands.size() >= 2 && operands.get(1) instanceof ASName)
                {
                    // Other BDC property names are recorded for the resource check; the tag of an
                    // /OC marker is not added to usage.
                    usage.addPropertyName((ASName) operands.get(1));
                }

                // The marker is dropped. Its entry records that the matching EMC must be dropped
                // too, and whether the marker opened hidden content. The handler is told even when
                // the content stays visible.
                if (ocMarker && converting && hiddenDepth == 0)
                {
                    markedContent.push(new boolean[] { true, hidden });
                    if (hidden)
                    {
                        hiddenDepth++;
                    }
                    if (!conversionHandler.optionalMarkedContentRemoved(tag))
                    {
                        return STOP;
                    }
                    return null;
                }
                // Every other BMC or BDC pushes a keep-entry, so each EMC pops the entry of its
                // own opening marker. This includes an /OC marker in validation mode or inside
                // hidden content.
                markedContent.push(new boolean[] { false, false });
                if (ocMarker && !converting)
                {
                    errors.addErrorCode(PDFAContentErrorCode.optionalContentUsed);
                }
            }
            else if (op == ASName.k_EMC)
            {
                // An EMC with no open entry continues to the checks below. An EMC whose marker was
                // dropped is dropped too, and it ends hidden content when the entry says so.
                boolean[] entry = markedContent.isEmpty() ? null : markedContent.pop();
                if (entry != null && entry[0])
                {
                    if (entry[1])
                    {
                        hiddenDepth--;
                    }
                    return null;
                }
            }

            // Content of hidden optional content is neutralised when converting.
            if (hiddenDepth > 0)
            {
                // A different result from the replacer, null included, is returned as is and skips
                // every later check. The same instance continues through the usual checks while
                // still inside hidden content.
                Instruction replaced = OptionalContentInstructionReplacer.replace(instruction);
                if (replaced != instruction)
                {
                    return replaced;
                }
            }

            // Operators outside PDF 1.4 (also inside BX/EX) are not allowed.
            if (!allowedOperators.contains(op))
            {
                // While converting, the operator is dropped after asking the handler, and no error
                // is recorded. In validation mode it is kept and recorded. In both cases its
                // operands are not limit-checked.
                if (converting)
                {
                    if (!conversionHandler.illegalInstructionRemoved(op))
                    {
                        return STOP;
                    }
                    return null;
                }
                errors.addErrorCode(PDFAContentErrorCode.operatorNotAllowed);
                return instruction;
            }

            // Implementation limits of every operand.
            for (Object operand : operands)
            {
                // Runs for every allowed instruction in both modes; limit errors are recorded but
                // never repaired.
                checkLimits(operand);
            }

            // q saves the current font and Q restores it: in /F1 12 Tf q /F2 12 Tf Q (a) Tj, the
            // text is recorded for F1. A Q with nothing saved leaves the font as it is.
            if (op == ASName.k_q)
            {
                fontStack.add(currentFont);
            }
            else if (op == ASName.k_Q)
            {
                if (!fontStack.isEmpty())
                {
                    currentFont = fontStack.remove(fontStack.size() - 1);
                }
            }
            else if (op == ASName.k_Tf)
            {
                // The first name among the operands is the font. usage gets the font with no text,
                // so a font that is selected but never shown is still checked.
                ASName font = firstName(operands);
                if (font != null)
                {
                    currentFont = font;
                    usage.addFontUsage(font, null);
                }
            }
            else if (op == ASName.k_Tj || op == ASName.k_SingleQuote || op == ASName.k_DoubleQuote)
            {
                // For the double quote operator the spacing numbers are skipped; only string
                // operands count as text.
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
                for (Object operand : operands)
                {
                    if (operand instanceof ASArray)
                    {
                        // Only the strings in a TJ array are text; the kerning numbers between
                        // them are skipped.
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
                    // A device space named here is checked at once, even if no colour value
                    // follows. Pattern is skipped, and any other name is a resource entry to
                    // check.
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
                        usage.addColorSpaceName(cs);
                    }
                }
            }
            else if (op == ASName.k_rg || op == ASName.k_RG)
            {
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
                // The pattern name is the last operand, after any tint components: 0.5 0.2 0.1 /P1
                // scn records P1.
                if (!operands.isEmpty() && operands.get(operands.size() - 1) instanceof ASName)
                {
                    usage.addPatternName((ASName) operands.get(operands.size() - 1));
                }
            }
            else if (op == ASName.k_gs)
            {
                ASName gs = firstName(operands);
                if (gs != null)
                {
                    usage.addExtGStateName(gs);
                }
            }
            else if (op == ASName.k_sh)
            {
                ASName sh = firstName(operands);
                if (sh != null)
                {
                    usage.addShadingName(sh);
                }
            }
            else if (op == ASName.k_Do)
            {
                ASName xobject = firstName(operands);
                if (xobject != null)
                {
                    usage.addXObjectName(xobject);
                }
            }
            else if (op == ASName.k_ri)
            {
                // A missing or non-name operand gives null, which is not a valid intent, so /Foo
                // ri and a bare ri are handled alike.
                ASName intent = firstName(operands);
                if (!isValidRenderingIntent(intent))
                {
                    if (converting)
                    {
                        // The handler is told the old intent, which may be null; if it agrees, a
                        // new ri instruction with RelativeColorimetric replaces the old one.
                        if (!conversionHandler.renderingIntentOverridden(intent, ASName.k_RelativeColorimetric))
                        {
                            return STOP;
                        }
                        OperandStack replacement = new OperandStack();
                        replacement.pushName(ASName.k_RelativeColorimetric);
                        return new Instruction(replacement, ASName.k_ri);
                    }
                    // In validation mode the error is recorded and the original instruction is
                    // kept.
                    errors.addErrorCode(PDFAContentErrorCode.renderingIntentValueNotAllowed);
                }
            }
            else if (op == ASName.k_ID)
            {
                return processInlineImage(instruction, operands);
            }

            return instruction;
        }

        /**
         * Checks the inline image dictionary of an ID instruction (its operands are the key/value
         * pairs followed by the image data).
         */
        private Instruction processInlineImage(Instruction instruction, List<Object> operands)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            boolean interpolate = false;
            // Pairs are read from index 0 in steps of 2 while a value follows. With [/W 10 /H 10
            // /I true data], the pairs end at index 4, and the trailing data at index 6 is never
            // taken as a key.
            for (int i = 0; i + 1 < operands.size(); i += 2)
            {
                Object key = operands.get(i);
                Object value = operands.get(i + 1);
                if (!(key instanceof ASName))
                {
                    continue;
                }
                // Both the short and the long key form count; only a boolean true turns
                // interpolation on.
                if (key == ASName.k_I || key == ASName.k_Interpolate)
                {
                    if (value instanceof ASBoolean && ((ASBoolean) value).isTrue())
                    {
                        interpolate = true;
                    }
                }
                else if (key == ASName.k_F || key == ASName.k_Filter)
                {
                    if (usesLZW(value))
                    {
                        // Re-encoding the image data is not done here; the error stays.
                        errors.addErrorCode(PDFAContentErrorCode.inlineImageUsesLZWDecodeFilter);
                    }
                }
                else if (key == ASName.k_CS || key == ASName.k_ColorSpace)
                {
                    checkInlineColorSpace(value);
                }
            }

            // Without interpolation the instruction is returned unchanged, even when errors were
            // recorded above.
            if (!interpolate)
            {
                return instruction;
            }
            if (!converting)
            {
                errors.addErrorCode(PDFAContentErrorCode.interpolationNotAllowed);
                return instruction;
            }

            // Rebuild the operands with Interpolate switched off.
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
            // The handler is asked only after the replacement is built; a stop discards it.
            if (!conversionHandler.illegalInterpolationRemoved())
            {
                return STOP;
            }
            // Returning a new instance makes scan mark the stream as modified.
            return new Instruction(replacement, ASName.k_ID);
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
                // [/Indexed base hival lookup]: the base decides the device dependency.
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
            // The short forms RGB, CMYK and G count as the device spaces, so [/I /RGB 255 <...>]
            // ends in checkDeviceRGB.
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
                usage.addColorSpaceName(cs);
            }
        }

        private static boolean usesLZW(Object filter)
        {
            // A single filter name, or any entry of a filter array, in long or short form, counts.
            if (filter == ASName.k_LZW || filter == ASName.k_LZWDecode)
            {
                return true;
            }
            if (filter instanceof ASArray)
            {
                for (ASObject f : (ASArray) filter)
                {
                    if (f == ASName.k_LZW || f == ASName.k_LZWDecode)
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        private static boolean isValidRenderingIntent(ASName intent)
        {
            // Exactly these four intents pass; null and any other name fail.
            return intent == ASName.k_RelativeColorimetric
                || intent == ASName.k_AbsoluteColorimetric
                || intent == ASName.k_Perceptual
                || intent == ASName.k_Saturation;
        }

        /*
         * Device colour. The document processor records which device spaces were used and
         * whether an RGB (hasTransparency) or CMYK (hasLayers) PDF/A output intent exists; see
         * ColorSpaceValidator, which uses the same flags.
         */

        private void checkDeviceRGB()
        {
            // hasUnusedFlagE is set on every call, before and regardless of the check below.
            documentProcessor.hasUnusedFlagE = true;
            if (!documentProcessor.hasTransparency && !hasDefaultRGB)
            {
                errors.addErrorCode(PDFAContentErrorCode.deviceDependentColorUsed);
            }
        }

        private void checkDeviceCMYK()
        {
            // Likewise, hasUnusedFlagF is set on every call, whatever the check finds.
            documentProcessor.hasUnusedFlagF = true;
            if (!documentProcessor.hasLayers && !hasDefaultCMYK)
            {
                errors.addErrorCode(PDFAContentErrorCode.deviceDependentColorUsed);
            }
        }

        private void checkDeviceGray()
        {
            // No error is added when either documentProcessor flag is set or any of the three
            // default spaces exists. Unlike the other two checks, this one sets no flag.
            if (!documentProcessor.hasTransparency && !documentProcessor.hasLayers
                && !hasDefaultGray && !hasDefaultRGB && !hasDefaultCMYK)
            {
                errors.addErrorCode(PDFAContentErrorCode.deviceDependentColorUsed);
            }
        }

        private void recordText(ASString text)
        {
            // Text shown before any Tf, or after a Q restores a null font, is not recorded.
            if (currentFont != null)
            {
                usage.addFontUsage(currentFont, text);
            }
        }

        private void checkLimits(Object operand)
        {
            if (operand instanceof ASNumber)
            {
                Number n = ((ASNumber) operand).numberValue();
                // Double and Float count as reals; any other non-null Number counts as an integer.
                // So 40000.0 gives a real error and 3000000000 an integer error.
                if (n instanceof Double || n instanceof Float)
                {
                    if (Math.abs(n.doubleValue()) > MAX_REAL)
                    {
                        errors.addErrorCode(PDFAContentErrorCode.realNumberFormatIncorrect);
                    }
                }
                else if (n != null)
                {
                    long v = n.longValue();
                    if (v > MAX_INTEGER || v < MIN_INTEGER)
                    {
                        errors.addErrorCode(PDFAContentErrorCode.integerNumberFormatIncorrect);
                    }
                }
            }
            else if (operand instanceof ASName)
            {
                byte[] bytes = ((ASName) operand).getBytes();
                if (bytes != null && bytes.length > MAX_NAME_LENGTH)
                {
                    errors.addErrorCode(PDFAContentErrorCode.nameLengthIncorrect);
                }
            }
            else if (operand instanceof ASString)
            {
                byte[] bytes = ((ASString) operand).getBytes();
                if (bytes != null && bytes.length > MAX_STRING_LENGTH)
                {
                    errors.addErrorCode(PDFAContentErrorCode.stringLengthIncorrect);
                }
            }
            else if (operand instanceof ASArray)
            {
                ASArray array = (ASArray) operand;
                if (array.size() > MAX_ARRAY_LENGTH)
                {
                    errors.addErrorCode(PDFAContentErrorCode.arrayLengthIncorrect);
                }
                // Recurses into elements, and further into dictionary values, so a long string
                // nested in an array operand is still caught.
                for (ASObject element : array)
                {
                    checkLimits(element);
                }
            }
            else if (operand instanceof ASDictionary)
            {
                ASDictionary dictionary = (ASDictionary) operand;
                if (dictionary.size() > MAX_DICTIONARY_SIZE)
                {
                    errors.addErrorCode(PDFAContentErrorCode.dictionarySizeIncorrect);
                }
                for (ASObject value : dictionary.values())
                {
                    checkLimits(value);
                }
            }
        }

        /**
         * Writes the kept instructions back into the content's PDFContents.
         */
        void writeBack() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            PDFContents contents = content.getContents();
            PDFDocument document = content.getPDFDocument();
            // Without a contents object or a document, nothing is written and the stream keeps its
            // old data.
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
                    // A newline after each instruction keeps an operator from running into the
                    // operands that follow it.
                    out.write('\n');
                }
                InputByteStream data = out.closeAndConvert();
                // Replaces the stream data of the same PDFContents the content was read from.
                contents.setContents(data);
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }

        private static ASName firstName(List<Object> operands)
        {
            // Returns the first name anywhere in the operands, not only at index 0: for /F1 12 Tf
            // this is F1.
            for (Object operand : operands)
            {
                if (operand instanceof ASName)
                {
                    return (ASName) operand;
                }
            }
            return null;
        }

        /** The operands in stream order (bottom of the stack first). */
        private static List<Object> operandList(Instruction instruction)
        {
            List<Object> list = new ArrayList<Object>();
            OperandStack stack = instruction.getOperands();
            // A null operand stack gives an empty list, so callers never have to check for null.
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
