/*
 * Builds the BDC instruction that opens a marked-content sequence around added content. An
 * instance is built either for an artifact or for a structure element with an MCID, and only one
 * of the two fields is set. For a structure element, the tag is the element's structure type and
 * the property list holds only the MCID. For an artifact, the tag is Artifact and each property
 * the artifact has is copied into the property list. The caller must close the sequence with a
 * matching EMC.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureArtifact;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;

/**
 * The operands of the marked content that wraps added content: an artifact (tag Artifact with
 * its Type, Subtype, BBox, Attached and Contents) or a part of a structure element (the
 * element's type as tag with the marked content identifier MCID).
 */
public class MarkedContentOperands
{
    private final PDFStructureArtifact artifact;
    private final PDFStructureElement structureElement;
    /**
     * The identifier is -1 when built for an artifact; it is read only on the structure-element
     * path.
     */
    private final int mcid;

    public MarkedContentOperands(PDFStructureArtifact artifact)
    {
        this.artifact = artifact;
        this.structureElement = null;
        this.mcid = -1;
    }

    public MarkedContentOperands(PDFStructureElement structureElement, int mcid)
    {
        this.artifact = null;
        this.structureElement = structureElement;
        this.mcid = mcid;
    }

    /**
     * The BDC instruction that starts the marked content; an EMC must end it.
     */
    public Instruction startMarkedContent()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASDictionary properties = new ASDictionary();
        // The structure element is checked first, so whenever it is set the artifact is never
        // consulted.
        if (this.structureElement != null)
        {
            properties.put(ASName.k_MCID, new ASNumber(this.mcid));
            return InstructionFactory.newBeginMarkedContent(this.structureElement.requireStructureType(), properties);
        }
        // Each artifact entry is written only when present, so an artifact with no properties
        // gives an empty property list.
        if (this.artifact.getType() != null)
        {
            properties.put(ASName.k_Type, this.artifact.getType());
        }
        if (this.artifact.getSubtype() != null)
        {
            properties.put(ASName.k_Subtype, this.artifact.getSubtype());
        }
        PDFRectangle bbox = this.artifact.getBBox();
        if (bbox != null)
        {
            // The rectangle is written in the order left, bottom, right, top; for example left 10,
            // bottom 20, right 110, top 70 gives [10 20 110 70].
            ASArray box = new ASArray();
            box.add(new ASNumber(bbox.left()));
            box.add(new ASNumber(bbox.bottom()));
            box.add(new ASNumber(bbox.right()));
            box.add(new ASNumber(bbox.top()));
            properties.put(ASName.k_BBox, box);
        }
        ASName[] position = this.artifact.getPosition();
        if (position != null)
        {
            ASArray attached = new ASArray();
            // The edges are copied in the artifact's order, and duplicates are kept as given.
            for (ASName edge : position)
            {
                attached.add(edge);
            }
            properties.put(ASName.create("Attached"), attached);
        }
        ASString[] contents = this.artifact.getContents();
        if (contents != null)
        {
            ASArray strings = new ASArray();
            for (ASString text : contents)
            {
                strings.add(text);
            }
            properties.put(ASName.k_Contents, strings);
        }
        return InstructionFactory.newBeginMarkedContent(PDFStructureArtifact.k_Artifact, properties);
    }
}
