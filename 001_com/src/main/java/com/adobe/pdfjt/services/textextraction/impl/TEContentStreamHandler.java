package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.StatefulOperatorHandler;
import com.adobe.pdfjt.pdf.content.XObjectsCycleDetector;
import com.adobe.pdfjt.pdf.content.processor.ActualText;
import com.adobe.pdfjt.pdf.content.processor.CharacterIDGenerator;
import com.adobe.pdfjt.pdf.content.processor.ContentStreamProcessor;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.content.processor.GStateStack;
import com.adobe.pdfjt.pdf.content.processor.MarkedContentObject;
import com.adobe.pdfjt.pdf.content.processor.ProcessingState;
import com.adobe.pdfjt.pdf.content.processor.StatefulContentStreamProcessor;
import com.adobe.pdfjt.pdf.content.processor.TextObject;
import com.adobe.pdfjt.pdf.content.processor.TextObjectList;
import com.adobe.pdfjt.pdf.content.processor.TextState;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.ContentUtil;

import java.awt.geom.IllegalPathStateException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * This class implements content processor and gets callback from content
 * stream associated with a page. It creates text objects from the elements and
 * collects them.
 */
public class TEContentStreamHandler extends StatefulOperatorHandler
{
    ArrayList collectedTextObjects ;
    ProcessingState processingState = ProcessingState .PAGE_DESCRIPTION_LEVEL ;
    /**
     * Field currentMarkedContent.
     */
    private MarkedContentObject currentMarkedContent ;
    /**
     * Field markedContentDepth. (value is 0)
     */
    private int markedContentDepth = 0 ;
    /**
     * Field mcObjectsById.
     */
    private HashMap<Integer , MarkedContentObject> mcObjectsById ;
    /**
     * When true, text inside marked content with an MCID is collected per MCID.
     */
    boolean structuredPDF = false ;
    /**
     * Field ocGroupStack.
     */
    private Stack<PDFOCObject> ocGroupStack ;
    /**
     * Field markedContentTypeStack.
     */
    private Stack<String> markedContentTypeStack ;

    /**
     * Field ignoreErrors.
     */
    private boolean ignoreErrors ;

    /**
     * Field referenceOCGroups.
     */
    private List<PDFOCObject> referenceOCGroups ;

    /**
     * Field ignoreBackgroundContent.
     */
    private boolean ignoreBackgroundContent ;
    /**
     * Field excludeUnmarkedText.
     */
    private boolean excludeUnmarkedText ;

    /**
     * Field initializers run before the constructor body, so this list is created while
     * ignoreErrors is still false. initState never resets it, so it accumulates text objects
     * across every page processed by this handler.
     */
    private TextObjectList textObjects = new TextObjectList (ignoreErrors);

    /**
     * Method setHonourClipPath.
     *
     * @param honourClipPath the honourClipPath to set
     */
    public void setHonourClipPath (boolean honourClipPath)
    {
        this.honourClipPath = honourClipPath;
    }

    /**
     * Method setReferenceOCGroups.
     *
     * @param referenceOCGroups the referenceOCGroups to set
     */
    public void setReferenceOCGroups (List<PDFOCObject> referenceOCGroups)
    {
        this.referenceOCGroups = referenceOCGroups;
    }

    /**
     * Method setIgnoreBackgroundContent.
     *
     * @param ignoreBackgroundContent the ignoreBackgroundContent to set
     */
    public void setIgnoreBackgroundContent (boolean ignoreBackgroundContent)
    {
        this.ignoreBackgroundContent = ignoreBackgroundContent;
    }

    private boolean ignoreArtifact = false ;

    public boolean isIgnoreArtifact()
    {
        return ignoreArtifact;
    }

    public void setIgnoreArtifact (boolean ignoreArtifact)
    {
        this.ignoreArtifact = ignoreArtifact;
    }

    /**
     * Set by BDC with an Artifact tag. It is cleared only in Tj, when ignoreArtifact is set.
     */
    private boolean inArtifact = false ;
    /**
     * Field contentProcessor.
     */
    private ContentStreamProcessor contentProcessor ;
    /**
     * Field honourClipPath. (value is false)
     */
    private boolean honourClipPath ;
    /**
     * Field actualText.
     */
    private ActualText actualText ;

    /**
     * Constructor TEContentStreamHandler.
     * @param fontSet 
     */
    public TEContentStreamHandler (final PDFFontSet fontSet,
            final boolean ignoreErrors) throws PDFInvalidDocumentException ,
            PDFIOException , PDFSecurityException
    {
        super ();
        this.fontSet = fontSet;
        this.fontCache = new HashMap ();
        this.cosToFontMap = new HashMap ();
        this.ocGroupStack = new Stack ();
        this.markedContentTypeStack = new Stack ();
        // The processor calls back into this handler for every operator.
        this.contentProcessor = new StatefulContentStreamProcessor (this);
        this.ignoreErrors = ignoreErrors;
        // The flag is passed up as well, so the superclass applies the same error policy.
        super.setIgnoreErrors (ignoreErrors);
    }

    private void initState (final ASRectangle cropBox ,
            final PDFDocument pdfDocument) throws
            PDFInvalidDocumentException ,
            PDFIOException , PDFSecurityException
    {
        this.collectedTextObjects = new ArrayList(1);
        this.mcObjectsById = new HashMap ();
        this.processingState = ProcessingState .PAGE_DESCRIPTION_LEVEL;
        GState graphicsState = null;
        ASMatrix pageCTM = null;
        ASRectangle box = cropBox;
        // For a rotated page, the crop box and the starting CTM both come from the same page
        // matrix, so clip box and text coordinates share one rotated space.
        PDFRotation pageRotation = this.currentPage .getRotation ();
        if (pageRotation != null && pageRotation != PDFRotation
                .ROTATE_0)
        {
            pageCTM = ContentUtil .computeMatrixFromBox (this.currentPage);
            // Generate rotated crop box
            box = box .transform (pageCTM);
        }

        // A clip box is seeded only when clip paths are honoured. Otherwise the state starts with
        // no clip.
        if (this.honourClipPath)
            graphicsState = new GState (box);
        else
            graphicsState = new GState ();
        if (pageCTM != null)
        {
            graphicsState .setCTM (pageCTM);
        }
        // Each page gets a fresh graphics state stack, so unbalanced q/Q on an earlier page does
        // not carry over.
        super.gStateStack = new GStateStack (graphicsState);
        this.xobjectsCycleDetector = XObjectsCycleDetector .getInstance
                (pdfDocument);
        // No text object is open when a page starts.
        this.currentTextObj = null;
    }

    /**
     * Method extractTextObjects.
     *
     * @param page PDFPage for which extraction needs to be done
     *
     * @return List of text object lists for the page
     *
     * @throws PDFInvalidDocumentException PDFIO and PDFSecurity exceptions
     */
    public List <TextObjectList>
            extractTextObjects (final PDFPage page) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // Character IDs restart at each page extraction. Both page entry points reset them before
        // any content is read.
        CharacterIDGenerator .getInstance (page.getPDFDocument ())
                .resetCharacterID ();
        this.currentPage = page;
        this.initState (ContentUtil .getPageCropBox (page),
                page.getPDFDocument ());
        Content content = ContentUtil.getContent (false, page);
        final TextObjectList textList =
                this .extractTextObjectsFromContent (content);
        // initState has just recreated collectedTextObjects, so the returned list holds exactly
        // this page's one TextObjectList.
        this.collectedTextObjects .add (textList);

        return this .collectedTextObjects;
    }

    /**
     * Method extractMarkedContentObjects.
     *
     * @param page PDFPage for which extraction needs to be done
     *
     * @return HashMap marked content objects of the page by MCID
     *
     * @throws PDFInvalidDocumentException PDFIO and PDFSecurity exceptions
     */
    public HashMap<Integer , MarkedContentObject>
            extractMarkedContentObjects (final PDFPage page) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        CharacterIDGenerator .getInstance (page.getPDFDocument ())
                .resetCharacterID ();
        this.currentPage = page;
        // The flag stays true for later calls on this handler unless setStructuredPDF clears it.
        this.structuredPDF = true;
        this.initState (ContentUtil.getPageCropBox (page),
                page.getPDFDocument ());
        Content content = ContentUtil.getContent (false, page);
        // initState has just recreated the returned map, so a later page call leaves this
        // reference with its old entries.
        return this.extractMarkedContent (content);
    }

    /**
     * Method extractTextObjectsFromForm.
     */
    TextObjectList extractTextObjectsFromForm (final PDFXObjectForm form) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // Forms skip initState. They share the caller's graphics state, marked content state and
        // mcObjectsById, so form content lands in the page's map.
        Content content = ContentUtil.getContent (false, form, null);
        return this .extractTextObjectsFromContent (content);
    }

    /**
     * Method extractMarkedContentFromForm.
     */
    HashMap <Integer , MarkedContentObject> extractMarkedContentFromForm
            (final PDFXObjectForm form) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        Content content = ContentUtil.getContent (false, form, null);
        return this .extractMarkedContent (content);
    }

    /**
     * Method extractMarkedContent.
     */
    private HashMap <Integer , MarkedContentObject> extractMarkedContent (Content
            content) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        TextObjectList textList = new TextObjectList (this.ignoreErrors);
        if (content != null)
        {
            // The content is pushed for the duration of the walk and popped in finally, even when
            // processing throws.
            this.contentStack.push (content);
            Instruction instruction = null;
            ContentReader contentReader = null;

            try
            {
                contentReader = ContentReader.newInstance (content);
                while (contentReader.hasNext ())
                {
                    try
                    {
                        instruction = contentReader.next ();
                        this.contentProcessor.process (instruction);
                        if (instruction .getOperator () == ASName.k_ET)
                        {
                            // Add this text object into textList for the page. The ET handler
                            // has already attached it to the open marked content object.
                            textList .add (this.getCurrentTextObject ());
                        }
                        if (instruction .getOperator () == ASName.k_EMC)
                        {
                            if (this .currentMarkedContent != null
                                    && this.structuredPDF)
                            {
                                this .mcObjectsById .put (this
                                        .currentMarkedContent .getMcid (), this
                                        .currentMarkedContent);
                            }
                            if (this.processingState ==
                                    ProcessingState .PAGE_DESCRIPTION_LEVEL)
                            {
                                this.currentMarkedContent = null;
                            }
                        }
                    }
                    finally
                    {
                        try
                        {
                            // The null check covers a failure on the very first read. A failure
                            // while closing an instruction is ignored so the walk can continue.
                            if (instruction != null) {
                                instruction.close();
                            }
                        }
                        catch (PDFIOException e)
                        {}
                    }
                }
            }
            catch (PDFCosParseException e)
            {
                return this .mcObjectsById;
            }
            catch (PDFInvalidContentException e)
            {
                return this .mcObjectsById;
            }
            finally
            {
                this.contentStack.pop ();
                // An IOException on close is rethrown as PDFIOException. Thrown from finally, it
                // replaces any exception already in flight.
                if (contentReader!=null){
                    try {
                        contentReader.close();
                    } catch (IOException ex){
                        throw new PDFIOException(ex);
                    }
                }
            }

        }

        return this .mcObjectsById;
    }


    /**
     * Method extractTextObjectsFromContent.
     */
    private TextObjectList extractTextObjectsFromContent (Content content) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        TextObjectList textList = new TextObjectList (this.ignoreErrors);
        if (content != null)
        {
            this.contentStack.push (content);
            Instruction instruction;
            ContentReader contentReader = null;

            try
            {
                contentReader = ContentReader.newInstance (content);
                while (contentReader.hasNext ())
                {
                    instruction = contentReader.next ();
                    this.contentProcessor.process (instruction);
                    if (instruction .getOperator () == ASName.k_ET)
                    {
                        TextObject textObj = this.getCurrentTextObject ();
                        // In structured mode with an open marked content object, the ET handler
                        // has already attached the text object to that object, so it does not go
                        // to the returned list.
                        if (this .currentMarkedContent == null
                                || !this .structuredPDF)
                        {
                            // Add this text object into textList for the page
                            textList .add (textObj);
                        }
                    }
                    if (instruction .getOperator () == ASName.k_EMC)
                    {
                        if (this .currentMarkedContent != null
                                && this.structuredPDF)
                        {
                            this .mcObjectsById .put (this
                                    .currentMarkedContent .getMcid (), this
                                    .currentMarkedContent);
                        }
                        if (this.processingState ==
                                ProcessingState .PAGE_DESCRIPTION_LEVEL)
                        {
                            this.currentMarkedContent = null;
                        }
                    }
                }
            }
            catch (IllegalPathStateException e)
            {
                return textList;
            }
            catch (PDFCosParseException e)
            {
                throw new PDFInvalidDocumentException
                    ("Cos parsing exception while extracting text", e);
            }
            catch (PDFInvalidContentException e)
            {
                throw new PDFInvalidDocumentException
                    ("Invalid content exception while extracting text", e);
            }
            catch (PDFRuntimeException e)
            {
                throw new PDFInvalidDocumentException
                    ("Runtime exception while extracting text", e);
            }
            finally
            {
                this.contentStack.pop ();
                if (contentReader!=null){
                    try {
                        contentReader.close();
                    } catch (IOException ex){
                        throw new PDFIOException(ex);
                    }
                }
            }
        }

        return textList;
    }

    /**
     * Method q.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#q(Instruction instruction)
     */
    @Override
    public void q (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        this.pushGState ();
    }

    /**
     * Method Q.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#Q(Instruction instruction)
     */
    @Override
    public void Q (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        this.popGState ();
    }

    /**
     * Method isOcVisible.
     */
    private boolean isOcVisible (PDFOCObject currentOcg)
    {
        // With ignoreBackgroundContent, text outside any OC group is hidden; without it, such text
        // is shown. Text inside a group is shown when referenceOCGroups is null or contains that
        // group.
        if (this .ignoreBackgroundContent)
        {
            if (currentOcg == null)
                return false;
            else if (this .referenceOCGroups == null)
                return true;
            else if (this .referenceOCGroups .contains (currentOcg))
                return true;
            else
                return false;
        }
        else
        {
            if (currentOcg == null)
                return true;
            else if (this .referenceOCGroups == null)
                return true;
            else if (this .referenceOCGroups .contains (currentOcg))
                return true;
            else
                return false;
        }
    }

    /**
     * Method Tj.
     *
     * @param str ASString instance
     * @param instruction Instruction instance
     *
     * @see ContentHandler#Tj(ASString str, Instruction instruction)
     */
    @Override
    public void Tj (final ASString str, final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // Once the current text object is marked to be skipped, every further run in it is
        // ignored.
        if (this.currentTextObj != null
                && this.currentTextObj .skipThisTextObject ())
        {
            return;
        }
        PDFOCObject currentOcg = this .ocGroupStack .isEmpty () ? null : ocGroupStack .peek ();
        // Outside an artifact, or inside one that is not ignored, the run is added. In an ignored
        // artifact this run is dropped and inArtifact is cleared, so later runs are added again.
        if (this .inArtifact && !this .ignoreArtifact)
        {
            // The OC group is recorded on the graphics state before the visibility check, even
            // when the run is then hidden.
            this.getGState ().setOcGroup (currentOcg);
            if (this .isOcVisible (currentOcg))
                this.currentTextObj
                    .addTextRun (str, this.getGState (), this.actualText);
        }
        else if (!this .inArtifact)
        {
            this.getGState ().setOcGroup (currentOcg);
            if (this .isOcVisible (currentOcg))
                this.currentTextObj
                    .addTextRun (str, this.getGState (), this.actualText);
        }
        else if (this .inArtifact && this .ignoreArtifact)
        {
            this .inArtifact = false;
        }
    }

    /**
     * Method SingleQuote.
     *
     * @param str ASString instance
     * @param instruction Instruction instance
     *
     * @see ContentHandler#SingleQuote(ASString str, Instruction
     *      instruction)
     */
    @Override
    public void SingleQuote (final ASString str, final Instruction instruction)
            throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (this.currentTextObj != null
                && this.currentTextObj .skipThisTextObject ())
        {
            return;
        }
        // The single-quote operator moves to the next line and then shows the string. Tj repeats
        // the skip and artifact checks.
        this.TStar (null);
        this.Tj (str, null);
    }

    /**
     * Method DoubleQuote.
     *
     * @param wordSpacing The word spacing.
     * @param charSpacing The character spacing
     * @param str ASString instance
     * @param instruction Instruction instance
     *
     * @see com.adobe.pdfjt.pdf.
     *      content .processor.ContentHandler#DoubleQuote(double wordSpacing,
     *      double charSpacing, ASString str, Instruction instruction)
     */
    @Override
    public void DoubleQuote (final double wordSpacing,
            final double charSpacing, final ASString str,
            final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (this.currentTextObj != null
                && this.currentTextObj .skipThisTextObject ())
        {
            return;
        }
        // Word spacing is set before character spacing, and both are set before the run is added,
        // so the run uses the new values.
        this.Tw (wordSpacing, null);
        this.Tc (charSpacing, null);
        this.TStar (null);
        PDFOCObject currentOcg = this .ocGroupStack .isEmpty () ? null : ocGroupStack .peek ();
        this.getGState ().setOcGroup (currentOcg);
        if (this .isOcVisible (currentOcg))
            this.currentTextObj
                .addTextRun (str, this.getGState (), this.actualText);
    }

    /**
     * Method TJ.
     *
     * @param array ASArray instance
     * @param instruction Instruction instance
     *
     * @see com.adobe.pdfjt.pdf.content.processor.ContentHandler#TJ(ASArray
     *      array, Instruction instruction)
     */
    @Override
    public void TJ (final ASArray array, final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (this.currentTextObj != null
                && this.currentTextObj .skipThisTextObject ())
        {
            return;
        }
        PDFOCObject currentOcg = this .ocGroupStack .isEmpty () ? null : ocGroupStack .peek ();
        this.getGState ().setOcGroup (currentOcg);
        if (this .isOcVisible (currentOcg))
            this.currentTextObj
                .addTextRun (array, this.getGState (), this.actualText);
    }

    /**
     * Method getTextState.
     *
     * @return com.adobe.pdfjt.pdf.content.processor.TextState textState
     */
    @Override
    public TextState getTextState ()
    {
        return this.getGState ().getTextState ();
    }

    /**
     * Method getCurrentTextObject.
     *
     * @return com.adobe.pdfjt.pdf.content.processor.TextObject
     *         currentTextObject
     */
    @Override
    public TextObject getCurrentTextObject ()
    {
        return this.currentTextObj;
    }

    /**
     * Method m.
     *
     * @param x double value
     * @param y double value
     * @param instruction Instruction instance
     *
     * @see ContentHandler#m(double x, double y, Instruction instruction)
     */
    @Override
    public void m (final double x, final double y,
            final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // Unless clip paths are honoured, path construction and painting operators are ignored and
        // no path is built.
        if (!this.honourClipPath) return;
        super.m (x, y, instruction);
    }

    /**
     * Method l.
     *
     * @param x double value
     * @param y double value
     * @param instruction Instruction instance
     *
     * @see ContentHandler#l(double x, double y, Instruction instruction)
     */
    @Override
    public void l (final double x, final double y,
            final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.l (x, y, instruction);
    }

    /**
     * Method c.
     *
     * @param x1 double value
     * @param y1 double value
     * @param x2 double value
     * @param y2 double value
     * @param x3 double value
     * @param y3 double value
     * @param instruction Instruction instance
     *
     * @see ContentHandler#c(double x1, double y1, double x2, double y2,
     *      double x3, double y3, Instruction instruction)
     */
    @Override
    public void c (final double x1, final double y1, final double x2,
            final double y2, final double x3, final double y3,
            final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.c (x1, y1, x2, y2, x3, y3, instruction);
    }

    /**
     * Method v.
     *
     * @param x2 double value
     * @param y2 double value
     * @param x3 double value
     * @param y3 double value
     * @param instruction Instruction instance
     *
     * @see ContentHandler#v(double x2, double y2, double x3, double y3,
     *      Instruction instruction)
     */
    @Override
    public void v (final double x2, final double y2, final double x3,
            final double y3, final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.v (x2, y2, x3, y3, instruction);
    }

    /**
     * Method y.
     *
     * @param x1 double value
     * @param y1 double value
     * @param x3 double value
     * @param y3 double value
     * @param instruction Instruction instance
     *
     * @see ContentHandler#y(double x1, double y1, double x3, double y3,
     *      Instruction instruction)
     */
    @Override
    public void y (final double x1, final double y1, final double x3,
            final double y3, final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.y (x1, y1, x3, y3, instruction);
    }

    /**
     * Method h.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#h(Instruction instruction)
     */
    @Override
    public void h (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.h (instruction);
    }

    /**
     * Method re.
     *
     * @param x double value
     * @param y double value
     * @param w double value
     * @param h double value
     * @param instruction Instruction instance
     *
     * @see com.adobe.pdfjt.pdf.content.processor.ContentHandler#re(double x,
     *      double y, double w, double h, Instruction instruction)
     */
    @Override
    public void re (final double x, final double y, final double w,
            final double h, final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.re (x, y, w, h, instruction);
    }

    /**
     * Method S.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#S(Instruction instruction)
     */
    @Override
    public void S (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.S (instruction);
    }

    /**
     * Method s.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#s(Instruction instruction)
     */
    @Override
    public void s (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.s (instruction);
    }

    /**
     * Method f.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#f(Instruction instruction)
     */
    @Override
    public void f (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.f (instruction);
    }

    /**
     * Method fStar.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#fStar(Instruction instruction)
     */
    @Override
    public void fStar (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.fStar (instruction);
    }

    /**
     * Method B.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#B(Instruction instruction)
     */
    @Override
    public void B (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.B (instruction);
    }

    /**
     * Method BStar.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#BStar(Instruction instruction)
     */
    @Override
    public void BStar (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.BStar (instruction);
    }

    /**
     * Method b.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#b(Instruction instruction)
     */
    @Override
    public void b (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.b (instruction);
    }

    /**
     * Method bStar.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#bStar(Instruction instruction)
     */
    @Override
    public void bStar (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.bStar (instruction);
    }

    /**
     * Method n.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#n(Instruction instruction)
     */
    @Override
    public void n (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException ,
            PDFSecurityException , PDFInvalidParameterException
    {
        if (!this.honourClipPath) return;
        super.n (instruction);
    }

    /**
     * Method W.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#W(Instruction instruction)
     */
    @Override
    public void W (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // Unless clip paths are honoured, clip operators are ignored, so text is kept whatever the
        // clip.
        if (!this.honourClipPath) return;
        super.W (instruction);
    }

    /**
     * Method WStar.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#WStar(Instruction instruction)
     */
    @Override
    public void WStar (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        if (!this.honourClipPath) return;
        super.WStar (instruction);
    }

    /**
     * Method Do.
     *
     * @param name ASName instance
     * @param instruction Instruction instance
     *
     * @see ContentHandler#Do(ASName name, Instruction instruction)
     */
    @Override
    public void Do (final ASName name, final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // The form processor receives the live OC stack, so groups opened on the page still apply
        // to text inside the form.
        this.processXObject (name, instruction, new FormXObjectProcessor (this,
                this.ocGroupStack));
    }

    /**
     * Method BDC.
     *
     * @param tag ASName instance
     * @param props ASName instance
     * @param instruction Instruction instance
     *
     * @see ContentResourceResolver#BDC(ASName tag, ASName props,
     *      Instruction instruction)
     */
    @Override
    public void BDC (final ASName tag, final ASName props,
            final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // Unlike the dictionary form, this always enters MARKED_CONTENT_OBJECT and reads neither
        // MCID nor ActualText.
        this.processingState = ProcessingState .MARKED_CONTENT_OBJECT;
        this.markedContentDepth = this.markedContentDepth + 1;
        CosDictionary pdfProperties = this .getResources ()
                .getDictionaryDictionaryValue (ASName .k_Properties);
        // "oc" is pushed alongside the group so the matching EMC knows to pop ocGroupStack.
        if (tag == ASName .k_OC)
        {
            PDFOCObject currentOcg = PDFOCObject .getInstance (pdfProperties
                    .getCosDictionary (props));
            this .ocGroupStack .push (currentOcg);
            this .markedContentTypeStack .push ("oc");
        }
        else
        {
            this .markedContentTypeStack .push ("no_oc");
        }
    }

    /**
     * Method BDC.
     *
     * @param tag ASName instance
     * @param properties ASDictionary instance
     * @param instruction Instruction instance
     *
     * @see ContentResourceResolver#BDC(ASName tag, ASDictionary
     *      properties, Instruction instruction)
     */
    @Override
    public void BDC (final ASName tag, final ASDictionary properties,
            final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // True only when properties is non-null and holds at least one entry. Every later read of
        // properties in this method is guarded by it.
        boolean propertyEmpty =
                (properties != null && !properties.isEmpty ()) ?
                true : false;

        if (propertyEmpty)
        {
            // ActualText applies to every following text run until the next EMC. If it cannot be
            // read, the previous value is kept.
            if (properties.containsKey (ASName .k_ActualText))
            {
                try
                {
                    ASString actualText = properties .getString (ASName
                            .k_ActualText);
                    if (actualText != null)
                        this .actualText = new
                                ActualText (actualText .toString ());
                }
                catch (PDFUnableToCompleteOperationException e)
                {
                    // Do nothing
                }
            }
        }

        this .markedContentTypeStack .push ("no_oc");

        // Since && binds tighter than ||, this reads as "state is neither MARKED_CONTENT_OBJECT
        // nor TEXT_OBJECT, or depth is 0". A BDC arriving inside a text object at depth 1 or more
        // keeps the TEXT_OBJECT state.
        if (this .processingState != ProcessingState .MARKED_CONTENT_OBJECT &&
                this .processingState != ProcessingState .TEXT_OBJECT ||
                    this .markedContentDepth == 0)
        {
            this.processingState = ProcessingState .MARKED_CONTENT_OBJECT;
        }

        this.markedContentDepth = this.markedContentDepth + 1;

        // The MCID is read only from a non-empty dictionary. A non-number value under MCID throws
        // ClassCastException here.
        ASNumber mcid = propertyEmpty ? (ASNumber) properties .get (ASName
                .k_MCID) : null;

        if (mcid != null)
        {
            // The new object replaces the current one. The previous object survives only if an EMC
            // has already registered it in mcObjectsById.
            this.currentMarkedContent = new MarkedContentObject (
                    this.ignoreErrors);
            this.currentMarkedContent.setMcid (mcid.intValue ());
        }
        // The first character of the name's string form is dropped before the case-insensitive
        // match. Only Tj clears inArtifact, and only while ignoreArtifact is set; EMC leaves it as
        // it is.
        if (tag != null
                && tag.toString ().substring (1).equalsIgnoreCase ("Artifact"))
        {
            this .inArtifact = true;
        }
    }

    /**
     * Method BMC.
     *
     * @param tag ASName instance
     * @param instruction Instruction instance
     *
     * @see ContentResourceResolver#BMC(ASName tag, Instruction
     *      instruction)
     */
    @Override
    public void BMC (final ASName tag, final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        // BMC pushes a marker so every EMC pops exactly one entry. It changes neither depth nor
        // processing state.
        this .markedContentTypeStack .push ("no_oc");
    }

    /**
     * Method EMC.
     *
     * @param instruction Instruction instance
     *
     * @see ContentResourceResolver#EMC(Instruction instruction)
     */
    @Override
    public void EMC (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        String type = null;
        // An EMC with no matching begin finds the stack empty and simply gets a null type.
        if (!this .markedContentTypeStack .isEmpty ())
        {
            type = this .markedContentTypeStack .pop ();
        }
        // ActualText ends at any EMC, whatever the nesting level.
        this .actualText = null;
        // The OC stack is popped only when the matching begin operator pushed "oc". BMC and the
        // dictionary form of BDC push "no_oc", so their EMC leaves ocGroupStack untouched and the
        // two stacks stay paired.
        if ("oc" .equals (type))
        {
            this .ocGroupStack .pop ();
        }
        // Depth never drops below zero, and the state returns to page level only when an EMC
        // arrives at depth 0. For example, BDC sets depth 1, the first EMC brings it to 0 with the
        // state unchanged, and only a second EMC sets PAGE_DESCRIPTION_LEVEL.
        if (this.markedContentDepth != 0)
        {
            this.markedContentDepth = this.markedContentDepth - 1;
        }
        else
        {
            this.processingState = ProcessingState .PAGE_DESCRIPTION_LEVEL;
        }

        // Registering under an MCID replaces any object already stored for the same MCID.
        if (this .currentMarkedContent != null && this.structuredPDF)
        {
            this .mcObjectsById .put (this .currentMarkedContent .getMcid (),
                    this .currentMarkedContent);
        }
        // The marked content object stays current until the state is back at page level. Text in
        // nested marked content without an MCID therefore still attaches to the enclosing object.
        if (this.processingState == ProcessingState .PAGE_DESCRIPTION_LEVEL)
        {
            this.currentMarkedContent = null;
        }
    }

    /**
     * Method ET.
     *
     * @param instruction Instruction instance
     *
     * @see ContentHandler#ET(Instruction instruction)
     */
    @Override
    public void ET (final Instruction instruction) throws
            PDFInvalidDocumentException , PDFIOException , PDFSecurityException
    {
        TextObject textObj = this.getCurrentTextObject ();
        // In structured mode with an open marked content object, the text object is attached
        // to that object.
        if (this .currentMarkedContent != null && this.structuredPDF)
        {
            this .currentMarkedContent .addTextObject (this
                    .getCurrentTextObject ());
        }
        else
        {
            if (!this .excludeUnmarkedText)
            {
                // Add this text object into the text object list
                this .textObjects .add (textObj);
            }
        }
    }

    /**
     * Returns the live map. It is null until the first page call, since only initState creates it.
     */
    public HashMap<Integer , MarkedContentObject> getMcObjects ()
    {
        return this .mcObjectsById;
    }

    /**
     * Returns the list shared across all pages processed by this handler.
     */
    public TextObjectList getTextObjects ()
    {
        return this .textObjects;
    }

    public void setStructuredPDF (boolean structuredPDF)
    {
        this .structuredPDF = structuredPDF;
    }
}
