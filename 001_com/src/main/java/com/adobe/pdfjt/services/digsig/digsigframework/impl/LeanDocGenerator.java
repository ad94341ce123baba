package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.WinAnsiEncoding;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAArray;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAPacket;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAStream;
import com.adobe.pdfjt.pdf.interchange.structure.PDFMarkInfo;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentArray;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureMCID;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRole;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoleMap;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureFieldPDF;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.xfa.XFAService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * Utility class to create lean documents for dynamic generated documents. A
 * lean signed document is a document where only signature fields are kept and
 * all other contents are thrown away. This class provides static methods for
 * modifying a document to create a lean document.
 *
 * @see XFAService#getDocumentType(PDFDocument)
 * @see SignatureManager#newInstance(PDFDocument)
 * @see SignatureFieldInterface
 * @see SignatureFieldInterface#isSigned()
 */
public class LeanDocGenerator
{
    /**
     * Creates a lean version of the supplied document.
     *
     * @param document
     *            the document to process
     * @param restoreToSavedRevision
     *            if <code>true</code>, and the document contains more than one
     *            revision, then the document is first rolled back to the most
     *            recent signed revision before the lean doc is created; if
     *            <code>false</code> then the lean doc is simply created from the
     *            current state of the document.
     * @throws PDFIOException
     *             if an IO error occurs
     * @throws PDFInvalidDocumentException
     *             if the document has not been loaded
     * @throws PDFSecurityException
     *             if the document is encrypted and cannot be accessed
     * @throws PDFSignatureException
     *             if the boilerplate page cannot be created
     * @throws PDFInvalidParameterException
     *             if any parameter is invalid
     */
    public static void generateLeanDocument(
        PDFDocument document,
        boolean restoreToSavedRevision)
    throws
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFSignatureException,
        PDFInvalidParameterException
    {
        // Only dynamic XFA documents are changed; any other document is left as it is.
        if(XFAService.getDocumentType(document).isDynamic())
        {
            if (restoreToSavedRevision)
            {
                // The rollback runs before the boilerplate page is added and fields are pruned, so
                // those changes are made on top of the restored revision.
                restoreSignedRevision(document);
            }

            try
            {
                // create a new boilerplate page
                createBoilerplatePage(document);
            }
            catch (UnsupportedEncodingException ex)
            {
                // Wraps the encoding failure in the declared signature exception.
                throw new PDFSignatureException("Unsupported Encoding exception " +
                        "caught while creating boiler plate page for lean document generation.", ex);
            }

            // Get the first page of the document
            PDFPage boilerPlatePage = document.requirePages().getPage(0);

            // Remove all fields but signatures
            for (Iterator itFields = document.getInteractiveForm().iterator();itFields.hasNext();)
            {
                PDFField oField = (PDFField)itFields.next();
                if (oField instanceof PDFFieldSignature)
                {
                    SignatureFieldInterface sigField =
                        new SignatureFieldPDF((PDFFieldSignature)oField);
                    if (sigField.isSigned())
                    {
                        // Widgets of signed signature fields are moved onto the boilerplate page
                        // so the signatures still have a visible place.
                        boilerPlatePage.addAnnotation(((PDFFieldSignature)oField).getAnnotation());
                    }
                    else
                    {
                        // Unsigned signature fields are dropped. Removal goes through the iterator
                        // so the loop can go on.
                        itFields.remove();
                    }
                }
                else
                {
                    // Every non-signature field is dropped.
                    itFields.remove();
                }
            }

            // NeedsRendering tells a viewer that can process XFA to build the pages from the form
            // data. Only viewers that can't do that show the boilerplate page.
            document.requireCatalog().setNeedsRendering(true);

            //Insert the default appearance if DA is not set.
            ensureDefaultAppearance(document);
        }
    }

    /**
     * Adds one US Letter page (612 x 792 points, 8.5 x 11 inches at 72 points per inch) holding
     * the notice text.
     */
    private static void createBoilerplatePage(PDFDocument document)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException,
                    PDFSignatureException,
                    UnsupportedEncodingException,
                    PDFInvalidParameterException
    {
        // Create a new page

        // Step 1: Create Rectangle to be used in the MediaBox of the page, this is the standard Letter size page
        PDFRectangle mediaBox = PDFRectangle.newInstance(document, 0.0, 0.0, 612.0, 792.0);

        // Step 2: Create a new Blank Page with the above rectangle
        PDFPage page = PDFPage.newInstance(document, mediaBox);

        // Step 3: Add the new page using the PDFPageTree class
        PDFPageTree.newInstance(document, page);

        // Step 4: Write Page Content
        writePageContent(page);
    }

    /**
     * Write the page content. Fonts and resources are written to the document
     * by this method.
     *
     * @param page
     *            the page whose content stream must be written
     * @throws PDFSignatureException
     *             if an error occurs writing the page content
     * @throws PDFIOException
     *             if an I/O error occurs
     * @throws PDFSecurityException
     *             if the document is encrypted and the security handler fails to
     *             initialize
     * @throws PDFInvalidDocumentException
     *             if the document is invalid
     */
    private static void writePageContent(PDFPage page)
            throws  PDFSignatureException,
                    PDFIOException,
                    PDFSecurityException,
                    PDFInvalidDocumentException,
                    UnsupportedEncodingException,
                    PDFInvalidParameterException
    {
        // A null page is rejected before any resources are created in the document.
        if (page == null)
        {
            throw new PDFSignatureException("Null page. Cannot generate page content");
        }

        // Get doc
        PDFDocument doc = page.getPDFDocument();

        // Create the content array for the page
        PDFContents contents = PDFContents.newInstance(doc);

        // Create the resources for the page
        PDFResources resources = PDFResources.newInstance(doc);

        // Write a string into the page
        // Using the content writer
        // Step 1 : Font encoding
        PDFSimpleFontEncoding fontEncoding = PDFSimpleFontEncoding.newInstance(doc, WinAnsiEncoding.getEncoding());

        //Step 2: Font object
        PDFFontSimple helvetica = PDFFontSimple.newInstance(doc, ASName.k_Helvetica, ASName.k_Type1);
        // WinAnsi encoding is set so the shown bytes map to Helvetica glyphs.
        helvetica.setEncoding(fontEncoding);

        // Step 3: Assign name to font
        PDFFontMap map = PDFFontMap.newInstance(doc);

        // fontResourceName must match the name used by the Tf instruction below, or the text
        // refers to a font missing from the resources.
        map.set(fontResourceName, helvetica);
        resources.setFontMap(map);

        // Declares the PDF and Text procedure sets the content uses.
        resources.setProcSetList(new ASName[] {ASName.k_PDF, ASName.k_Text});
        // Resources are set on the page before the content that refers to them is written.
        page.setResources(resources);

        // Step 4 : Write content
        ModifiableContent content = ModifiableContent.newInstance(contents, resources);
        ContentWriter writer = ContentWriter.newInstance(content);

        //Step 5: Assign properties and position through the instruction factory
        writer.write(InstructionFactory.newBeginText());

        final ASDictionary markedContentProperties = new ASDictionary();
        // MCID 0 must match the PDFStructureMCID of 0 added in buildStructureTree; that is what
        // links this marked content to its paragraph element.
        markedContentProperties.put(ASName.k_MCID, new ASNumber(0));

        // The text is wrapped in a marked-content sequence tagged Content, so the structure tree
        // can refer to it.
        writer.write(InstructionFactory.newBeginMarkedContent(ASName.create("Content"),
                markedContentProperties));
        writer.write(InstructionFactory.newDeviceRGBFill(0.0, 0.0, 0.0));
        writer.write(InstructionFactory.newRelativeColorimetric());
        writer.write(InstructionFactory.newTextFont(fontResourceName, 1.0));
        // Font size 1 scaled by 10 gives 10-point text. The origin (72, 712.104) is one inch from
        // the left edge and about 80 points below the top of the 792-point page.
        writer.write(InstructionFactory.newTextMatrix(10, 0, 0, 10.0, 72.0, 712.104));

        // Step 6: Add text to write
        writer.write(InstructionFactory.newShowText(("To view the full contents of this document, you need a later version of " +
                " the PDF viewer. You can upgrade").getBytes("UTF-8")));
        // Leading of -1.20 in text space is 12 points under the scale-10 matrix, so each following
        // T* moves down one 12-point line.
        writer.write(InstructionFactory.newTextPositionAndLeading(0.0, -1.20));

        writer.write(InstructionFactory.newShowText(
                "to the latest version of Vendor Reader from www.vendor.example/products/acrobat/readstep2.html".getBytes("UTF-8")));
        //New line operator
        writer.write(InstructionFactory.newTextNextLine());

        writer.write(InstructionFactory.newShowText("".getBytes("UTF-8")));
        writer.write(InstructionFactory.newTextNextLine());

        writer.write(
                InstructionFactory.newShowText(
                    "For further support, go to www.vendor.example/support/products/acrreader.html".getBytes("UTF-8")));
        // The marked-content sequence is closed before the text object because it was opened
        // inside it.
        writer.write(InstructionFactory.newEndMarkedContent());
        writer.write(InstructionFactory.newEndText());

        // Step 7: Commit modified content and set the resulting content array back on the page Object
        page.setContents(writer.close().getContents());

        //Step 8: Build the Tagged PDF structure tree
        buildStructureTree(page);
    }

    /**
     * <p>
     * This utility builds the Structure tree once a blank boiler-plate document
     * page has been created.
     *
     * @param page
     *            The page already present in the document.
     * @throws PDFSignatureException
     *             if an error occurs writing the page content
     * @throws PDFIOException
     *             if an I/O error occurs
     * @throws PDFSecurityException
     *             if the document is encrypted and the security handler fails to
     *             initialize
     * @throws PDFInvalidDocumentException
     *             if the document is invalid
     */
    private static void buildStructureTree(PDFPage page)
            throws  PDFSignatureException,
                    PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException,
                    PDFInvalidParameterException
    {
        PDFDocument oDoc = page.getPDFDocument();
        PDFCatalog oCatalog = oDoc.requireCatalog();

        // Create Mark Info dictionary and add
        PDFMarkInfo oMarkInfo = PDFMarkInfo.newInstance(oDoc);
        // Marks the document as tagged, to go with the structure tree built below.
        oMarkInfo.setMarked(true);
        oCatalog.setMarkInfo(oMarkInfo);

        // Remove any existing StructTreeRoot from the catalog
        oCatalog.removeValue(ASName.k_StructTreeRoot);

        // Create the tag root
        PDFStructureRoot oRoot = PDFStructureRoot.newInstance(oDoc);

        // Create the document element and add
        PDFStructureElement oDocElement =
            PDFStructureElement.newInstance(
                    oDoc,
                    PDFStructureRole.k_Document,
                    oRoot);
        // The Document element is the single child of the structure root.
        oRoot.setDictionaryValue(ASName.k_K, oDocElement);

        //Create the paragraph and text content element and add
        PDFStructureElement oPElement =
            PDFStructureElement.newInstance(
                    oDoc,
                    PDFStructureRole.k_P,
                    oDocElement);
        //Create the Div and add
        PDFStructureElement oDivElement =
            PDFStructureElement.newInstance(
                    oDoc,
                    PDFStructureRole.k_Div,
                    oDocElement);

        // Create Paragraph and child
        PDFStructureElement oPElement2 =
            PDFStructureElement.newInstance(
                    oDoc,
                    PDFStructureRole.k_P,
                    oDivElement);
        oDivElement.setDictionaryValue(ASName.k_K, oPElement2);

        // Pg gives the page on which this paragraph's marked content is found.
        oPElement.setDictionaryValue(ASName.k_Pg, page);

        oDivElement.setDictionaryValue(ASName.k_K, oPElement);

        // Complete create the Document element and add child
        oDocElement.setDictionaryValue(ASName.k_K, oDivElement);

        // Create role map elements
        PDFStructureRoleMap oRoleMap = PDFStructureRoleMap.newInstance(oDoc);
        // Maps non-standard tag names to standard roles so they have a known meaning.
        oRoleMap.addRole(ASName.create("Draw"), PDFStructureRole.k_Div);
        oRoleMap.addRole(ASName.create("Field"), PDFStructureRole.k_Div);
        oRoleMap.addRole(ASName.create("Subform"), PDFStructureRole.k_Sect);
        oRoleMap.addRole(ASName.k_Page, PDFStructureRole.k_Part);

        // Add role map to our structure root
        oRoot.setRoleMap(oRoleMap);

        // Add Marked Content Information for Page
        PDFStructureContentArray oNumberTree =
            PDFStructureContentArray.newInstance(
                    oDoc,
                    oPElement);
        // Uses the same MCID 0 as the BDC properties in writePageContent. Change both together or
        // the text loses its structure element.
        oPElement.addContent(
                PDFStructureMCID.newInstance(
                        oDoc,
                        0));

        // Build Structure Tree
        PDFStructureUtils.setStructParentsInTree(oNumberTree, page);
    }

    /**
     * If the document has at least one previous signed revision, then restore
     * the document to the most recent such revision, and rollback to that revision's
     * end-of-file offset.
     *
     * @param doc The document to restore
     * @throws PDFInvalidDocumentException if the document has not been loaded
     * @throws PDFSecurityException if the document is encrypted and cannot be accessed
     * @throws PDFIOException if an IO error occurs
     */
    private static void restoreSignedRevision(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // If there are no changes beyond the original revision,
        // then we're done
        if (doc.getNumRevisions() > 1)
        {
            // -1 means no signed revision yet; any real end-of-file offset compares larger.
            long lastSignedRevEOFOffset = -1; // initially assume no signed revisions
            PDFSignature lastSignedRev = null;

            // check for eof offset of UR signature
            PDFPermissions perms = doc.requireCatalog().getPermissions();
            if (perms != null)
            {
                PDFSignature rightsSig = perms.getUR();

                if (rightsSig != null)
                {
                    lastSignedRev = rightsSig;
                    // The usage-rights signature is the first candidate; a field signature
                    // replaces it only if its revision ends later.
                    lastSignedRevEOFOffset = doc.getCosDocument().getObjEOF(rightsSig.getCosObject());
                }
            }

            // use revision with largest offset as the last known good revision
            SignatureManager manager = SignatureManager.newInstance(doc);

            for (Iterator it = manager.getPDFSignatureFieldIterator();
                 it.hasNext();)
                {
                final SignatureFieldInterface sigField = (SignatureFieldInterface) it.next();
                // Unsigned fields have no revision to restore to.
                if (sigField.isSigned())
                {
                    final PDFFieldSignature fs = sigField.getPDFField().getPDFFieldSignature();
                    final PDFSignature sig = fs.getSignature();
                    final long revEOF = doc.getCosDocument().getObjEOF(sig.getCosObject());
                    // The largest end-of-file offset marks the most recent signed revision. A tie
                    // keeps the earlier candidate.
                    if (revEOF > lastSignedRevEOFOffset)
                    {
                        lastSignedRevEOFOffset = revEOF;
                        lastSignedRev = sig;
                    }
                }
            }

            // if we found a previous revision, then restore to that revision
            if (lastSignedRev != null && lastSignedRevEOFOffset > 0)
            {
                // replace the metadata and xfa packets with their decoded data
                refreshXfaPackets(doc);

                // The next incremental section will start at the signed revision's end offset, so
                // bytes from later revisions are written over rather than kept. This only happens
                // after at least one signed revision was found.
                doc.getCosDocument().setNextIncrementalSectionOffset(lastSignedRevEOFOffset);
            }
        }
    }

    /**
     * Each stream's data is replaced with its own decoded content. This makes the stream new data,
     * so it is written again in the incremental section that starts at the restored offset.
     */
    private static void refreshXfaPackets(PDFDocument doc)
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        try
        {
            CosObject meta = doc.getCosDocument().getRoot().get(ASName.k_Metadata);
            // Metadata that is already dirty already carries new data and is left as it is. A
            // non-stream value is skipped.
            if (meta instanceof CosStream && !meta.isDirty())
            {
                // set its decoded data to be the same as its old decoded data
                CosStream metaStream = (CosStream)meta;
                metaStream.newDataDecoded(metaStream.getStreamDecoded());
            }

            PDFInteractiveForm acroForm = doc.requireCatalog().getInteractiveForm();
            if (acroForm == null)
            {
                // Without a form there is no XFA to refresh; metadata has already been handled
                // above.
                return;
            }

            if (acroForm.xfaIsArray())
            {
                PDFXFAArray xfa = acroForm.getXFAAsArray();

                // update each packet of the array with its own decoded data
                Iterator it = xfa.iterator();
                while (it.hasNext())
                {
                    PDFXFAPacket packet = (PDFXFAPacket)it.next();
                    InputByteStream is = packet.getDataStream().getCosStream().getStreamDecoded();
                    try
                    {
                        // Each packet is rewritten under its own name with its own decoded bytes.
                        xfa.update(packet.getPacketName(), is.toInputStream());
                    }
                    finally
                    {
                        // The decoded stream is closed even if the update fails.
                        if (is != null)
                        {
                            is.close();
                        }
                    }
                }
            }
            else if (acroForm.xfaIsStream())
            {
                PDFXFAStream xfa = acroForm.getXFAAsStream();
                // stream case, overwrite the xfa
                if (xfa != null)
                {
                    // change the single xfa stream to its own decoded data
                    xfa.getCosStream().newDataDecoded(xfa.getCosStream().getStreamDecoded());
                }
            }
        }
        catch (IOException e)
        {
            // IO failures from stream access are reported as the declared PDF exception.
            throw new PDFIOException(e);
        }
    }

    /**
     * Ensures that the interactive form of the document has a non-empty DA value.
     *
     * @param document The document to update
     * @throws PDFInvalidDocumentException if the document has not been loaded
     * @throws PDFIOException if an IO error occurs
     * @throws PDFSecurityException if the document is encrypted and cannot be accessed
     */
    private static void ensureDefaultAppearance(PDFDocument document)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Called after field pruning; it relies on the form being present.
        PDFInteractiveForm acroForm = document.getInteractiveForm();
        String defaultAppearance = acroForm.getDefaultAppearance();
        // A missing or whitespace-only DA counts as unset.
        if (defaultAppearance == null || defaultAppearance.trim().length() == 0)
        {
            // Helv at size 0 means auto-sized text; 0 g sets a black gray fill.
            acroForm.setDictionaryStringValue(ASName.k_DA, "/Helv 0 Tf 0 g");
        }
    }

    /** The name used to refer to the Helvetica font in the resource dictionary. */
    static final ASName fontResourceName = ASName.create("T1_0");
}
