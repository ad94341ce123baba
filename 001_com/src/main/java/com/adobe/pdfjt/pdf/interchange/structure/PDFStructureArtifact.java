package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

/**
 * Container for the artifact attributes.
 *
 */
public class PDFStructureArtifact
{
    public static final ASName k_Pagination = ASName.create("Pagination");
    public static final ASName k_Layout = ASName.create("Layout");
    public static final ASName k_Page = ASName.create("Page");
    public static final ASName k_Background = ASName.create("Background");
    public static final ASName k_Header = ASName.create("Header");
    public static final ASName k_Footer = ASName.create("Footer");
    public static final ASName k_Watermark = ASName.create("Watermark");
    public static final ASName k_BatesN = ASName.create("BatesN");
    public static final ASName k_Artifact = ASName.create("Artifact");

    /**
     * All fields are final, but the arrays are stored and returned by reference. A caller that
     * changes one changes the artifact.
     */
    private final ASName type;
    private final ASName subtype;
    private final PDFRectangle bbox;
    private final ASName[] position;
    private final ASString[] contents;

    private PDFStructureArtifact(ASName type, ASName subtype, PDFRectangle bbox,
                                 ASName[] position, ASString[] contents)
    {
        this.type  = type;
        this.subtype  = subtype;
        this.bbox = bbox;
        this.position = position;
        this.contents = contents;
    }

    /**
     * Create a new instance of a PDFStructureArtifact of the Pagination type.
     * The subtype is dropped for documents saved with a version below 1.7.
     *
     * @param pdfDoc
     * @param subType
     * @param bbox
     * @param position
     * @return a new instance of the PDFStructureArtifact
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public static PDFStructureArtifact newPaginationArtifact(PDFDocument pdfDoc, ASName subType, PDFRectangle bbox,
                                                             ASName[] position)
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // The check uses the version the document will be saved as. Below 1.7 the artifact is
        // still created, just without a subtype.
        PDFVersion pdfVer = pdfDoc.procureToSaveVersion();
        if( pdfVer.lessThan(PDFVersion.v1_7))
            subType = null;

        // Contents stay null for every artifact except the Bates number one.
        return new PDFStructureArtifact(k_Pagination, subType, bbox, position, null);
    }

    /**
     * Create a new instance of a PDFStructureArtifact of the Page type.
     *
     * @param pdfDoc
     * @param bbox
     * @param position
     * @return a new instance of the PDFStructureArtifact.
     */
    public static PDFStructureArtifact newPageArtifact(PDFDocument pdfDoc, PDFRectangle bbox,
                                                       ASName[] position)
    {
        return new PDFStructureArtifact(k_Page, null, bbox, position, null);
    }

    /**
     * Create a new instance of a PDFStructureArtifact of the Layout type.
     *
     * @param pdfDoc
     * @param bbox
     * @param position
     * @return a new instance of the PDFStructureArtifact.
     */
    public static PDFStructureArtifact newLayoutArtifact(PDFDocument pdfDoc, PDFRectangle bbox,
                                                         ASName[] position)
    {
        return new PDFStructureArtifact(k_Layout, null, bbox, position, null);
    }

    /**
     * Create a new instance of a PDFStructureArtifact of the Background type.
     *
     * @param pdfDoc
     * @param bbox
     * @param position
     * @return a new instance of the PDFStructureArtifact, or null if the document
     *         is saved with a version below 1.7.
     */
    public static PDFStructureArtifact newBackgroundArtifact(PDFDocument pdfDoc, PDFRectangle bbox,
                                                             ASName[] position)
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // Unlike the Pagination case, the whole artifact is refused below 1.7. Callers must handle
        // a null result.
        PDFVersion pdfVer = pdfDoc.procureToSaveVersion();
        if( pdfVer.lessThan(PDFVersion.v1_7))
            return null;
        return new PDFStructureArtifact(k_Background, null, bbox, position, null);
    }

    /**
     * Create a new instance of a PDFStructureArtifact of the Pagination type and BatesN subtype.
     *
     * @param bbox
     * @param position
     * @param contents
     * @return a new instance of the PDFStructureArtifact.
     */
    public static PDFStructureArtifact newPaginationArtifactBatesNumber(PDFRectangle bbox,
                                                                        ASName[] position, ASString[] contents)
    throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // No document and no version check are involved. This is the only factory that sets
        // contents.
        return new PDFStructureArtifact(k_Pagination, ASName.k_BatesN, bbox, position, contents);
    }
    /**
     * Returns the content array.
     * @return the content array.
     */
    public ASString[] getContents()
    {
        // Null for every artifact not built by newPaginationArtifactBatesNumber.
        return contents;
    }

    /**
     * Returns the type of the object.
     *
     * @return the type of the object.
     */
    public ASName getType()
    {
        return this.type;
    }

    /**
     * Returns the subtype.
     *
     * @return the subtype of the object
     */
    public ASName getSubtype()
    {
        return this.subtype;
    }

    /**
     * Return the bounding box
     *
     * @return the bounding box.
     */
    public PDFRectangle getBBox()
    {
        return this.bbox;
    }

    /**
     * Returns the position.
     *
     * @return the position.
     */
    public ASName[] getPosition()
    {
        return this.position;
    }
}
