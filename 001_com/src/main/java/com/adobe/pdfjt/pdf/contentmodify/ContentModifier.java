/*
 * Static helpers that emit or rewrite PDF content-stream instructions through a ContentWriter:
 * graphics-state wrapping with q/Q, transform and XObject placement, filled and stroked border
 * rectangles, comb dividers, beveled and inset borders, and clip paths. Most helpers only append
 * instructions in call order, so callers must pair them (addBeginMarkedContent before
 * addEndMarkedContent) and set colour before a path is painted. The prepend helpers push
 * instructions in reverse so they come out in reading order at the start of the stream. The
 * marked-content search reads a page through ContentReader and stops at the first BMC/BDC whose
 * tag, and for Artifact the Type and Subtype, match. The removal copies every instruction outside
 * matching sections into a new ContentWriter, drops page resources referenced only inside them,
 * and installs the Flate-filtered result as the page contents.
 */
package com.adobe.pdfjt.pdf.contentmodify;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.MarkedContentOperands;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternFactory;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureArtifact;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Modifies a page's content stream to add artifacts, comb dividers, clipping boundaries, masks, etc.
 */
public class ContentModifier
{
    /**
     * The class holds only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private ContentModifier()
    {
    }

    /**
     * Prepend a cm matrix to the beginning of the page content
     *
     * @param contents
     * @param resources
     * @param transMatrix
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static void modifyCurrentTransformationMatrix(ContentWriter contents, PDFResources resources,
            ASMatrix transMatrix)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A cm operator built from the six matrix values a b c d e f, which concatenates the
        // transform onto whatever CTM the stream starts with.
        Instruction prepend = InstructionFactory.newConcatMatrix(transMatrix.geta(), transMatrix.getb(),
                transMatrix.getc(), transMatrix.getd(), transMatrix.getx(), transMatrix.gety());
        // Prepending puts cm before every existing instruction, so the whole existing page content
        // is drawn in the transformed space.
        contents.prepend(prepend);

        // Enclose the whole content stream in a graphics state stack.
        contents.prepend(InstructionFactory.newGSave());
        // The q prepended just above lands before the cm, giving the order q cm ... Q. The cm
        // therefore stays scoped to this content and is undone at the closing Q.
        contents.write(InstructionFactory.newGRestore());

        // Pattern matrices map pattern space to the page's default space and ignore the cm, so
        // they are adjusted separately to keep patterns aligned with the moved content. With no
        // resources, pattern fills would keep their old placement.
        if (resources != null) {
            transformPatternMatrices(resources, transMatrix);
        }
    }

    /**
     * Replaces the resources' pattern map with one holding a clone of each pattern whose Matrix
     * has been concatenated with transMatrix. The original pattern objects are left untouched for
     * any other user of them.
     */
    private static void transformPatternMatrices(PDFResources resources, ASMatrix transMatrix)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A resources dictionary without patterns, or with an empty key set, needs no adjustment
        // and returns before a new map is built.
        PDFPatternMap pMap = resources.getPatternMap();
        if (pMap == null) {
            return;
        }

        Set patterNames = pMap.keySet();
        if (patterNames == null) {
            return;
        }

        Iterator patternIt = patterNames.iterator();
        PDFDocument doc = resources.getPDFDocument();
        // A fresh map is filled and swapped in at the end, so the old map is never changed while
        // its keys are being iterated.
        PDFPatternMap newMap = PDFPatternMap.newInstance(doc);
        while (patternIt.hasNext()) {
            ASName name = (ASName)patternIt.next();
            PDFPattern pattern = pMap.get(name);
            PDFPattern clonePattern = null;

            // The pattern is cloned into the same COS document, so the matrix edit below does not
            // reach other pages or resources that share this pattern object.
            CosObject cloneCosObj = new CosCloneMgr(doc.getCosDocument()).clone(
                    pattern.getPDFCosObject().getCosObject());
            clonePattern = PDFPatternFactory.getInstance(cloneCosObj);

            // A pattern without a Matrix array is treated as identity. For example, an identity
            // pattern with a transform that translates by (10, 20) ends up with Matrix [1 0 0 1 10
            // 20].
            CosObject pMatrix = clonePattern.getPDFCosObject().getDictionaryCosObjectValue(ASName.k_Matrix);
            ASMatrix asPatternMatrix = null;
            if (pMatrix instanceof CosArray) {
                asPatternMatrix = new ASMatrix(((CosArray) pMatrix).getArrayDouble());
            } else {
                asPatternMatrix = ASMatrix.createIdentityMatrix();
            }
            // The combined matrix replaces the pattern's own matrix, so the pattern is positioned
            // as if the content's new cm applied to it.
            asPatternMatrix = asPatternMatrix.concat(transMatrix);
            // A new six-element array is built from the combined values rather than editing the
            // old array in place, and the loop copies exactly the six affine entries.
            CosArray newMvals = clonePattern.getPDFCosObject().getPDFDocument().getCosDocument().createCosArray();
            for (int i = 0; i < 6; i++) {
                newMvals.addDouble(i, asPatternMatrix.getValues()[i]);
            }

            // Writing the array into the clone's dictionary, then storing the clone under the same
            // name, keeps every scn/SCN reference in the content valid.
            clonePattern.getPDFCosObject().setDictionaryValue(ASName.k_Matrix, newMvals);
            newMap.set(name, clonePattern);
        }

        // The rebuilt map is installed only after every pattern has been processed. Any exception
        // thrown partway through leaves the original map in place.
        resources.setPatternMap(newMap);
    }

    /**
     * Writes an xobject to content, without marked content.
     * @param contents
     * @param gs
     * @param matrix
     * @param xobj
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static void addXObject(ContentWriter contents, PDFExtGState gs, ASMatrix matrix, PDFXObject xobj)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Delegates with null marked-content operands, so no BDC/EMC pair is written.
        addXObject(contents, gs, matrix, xobj, null);
    }

    /**
     * Writes an xobject to content (surrounded by marked content if markedContentOperands
     * is not null)
     * @param contents
     * @param gs
     * @param matrix
     * @param xobj
     * @param markedContentOperands
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static void addXObject(ContentWriter contents, PDFExtGState gs, ASMatrix matrix, PDFXObject xobj,
            MarkedContentOperands markedContentOperands)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The marked-content start is written first and its EMC last, so the tagged span encloses
        // the whole q ... Q block rather than only the Do.
        if (markedContentOperands != null) {
            contents.write(markedContentOperands.startMarkedContent());
        }
        // q and Q bracket the matrix and ExtGState so that they affect only this XObject and not
        // any instruction written later.
        contents.write(InstructionFactory.newGSave());
        if (matrix != null) {
            contents.write(InstructionFactory.newConcatMatrix(matrix.geta(),
                                                   matrix.getb(),
                                                   matrix.getc(),
                                                   matrix.getd(),
                                                   matrix.getx(),
                                                   matrix.gety()));
        }
        if (gs != null) {
            contents.write(gs);
        }
        // The XObject is drawn after cm and gs, so it is placed by the matrix and painted under
        // the ExtGState settings such as a soft mask or opacity.
        contents.write(xobj); 
        contents.write(InstructionFactory.newGRestore());
        // Matches the startMarkedContent written at the top. Both are guarded by the same null
        // test, so BDC and EMC are either both present or both absent.
        if (markedContentOperands != null) {
            contents.write(InstructionFactory.newEndMarkedContent());
        }
    }

    /**
     * Prepends xobject to content along with transform matrix and set of operands,
     * if set operands are not null and optional masking gstate also.
     * @param contents
     * @param gs
     * @param matrix
     * @param xobj
     * @param markedContentOperands
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public static void prependXObject(ContentWriter contents, PDFExtGState gs, ASMatrix matrix, PDFXObject xobj,
            MarkedContentOperands markedContentOperands)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Each prepend goes in front of the previous one, so the steps run in reverse. The stream
        // ends up beginning with BDC q cm gs Do Q EMC, the same order addXObject writes at the end
        // of a stream.
        if (markedContentOperands != null) {
            contents.prepend(InstructionFactory.newEndMarkedContent());
        }
        // Q is prepended before the XObject, so it ends up after the Do and closes the state
        // opened by the q prepended last.
        contents.prepend(InstructionFactory.newGRestore());
        contents.prepend(xobj); 
        if (gs != null) {
            contents.prepend(gs);
        }
        if (matrix != null) {
            contents.prepend(InstructionFactory.newConcatMatrix(matrix.geta(),
                                                     matrix.getb(),
                                                     matrix.getc(),
                                                     matrix.getd(),
                                                     matrix.getx(),
                                                     matrix.gety()));
        }
        // Prepended after cm and gs, so q sits in front of them and scopes them to the XObject.
        contents.prepend(InstructionFactory.newGSave());

        // Prepended last, so the marked-content start becomes the very first instruction, outside
        // the q.
        if (markedContentOperands != null) {
            contents.prepend(markedContentOperands.startMarkedContent());
        }
    }

    /**
     * Appends another content, enclosed in a graphics state stack.
     *
     * @param contents
     * @param anotherContent
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static void appendContent(ContentWriter contents, PDFContents anotherContent)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A null second content adds nothing, not even an empty q/Q pair. Otherwise its
        // instructions sit inside q/Q so any colour, CTM or clip they change does not leak into
        // what is written later.
        if (null != anotherContent) {
            contents.write(InstructionFactory.newGSave());
            contents.write(anotherContent.getContents());
            contents.write(InstructionFactory.newGRestore());
        }
    }
    /**
     * Writes fill instructions for a rectangle
     *
     * @param contents
     * @param rect
     * @param deviceColor
     */
    public static void addFillRectangle(ContentWriter contents, PDFRectangle rect,
                                             double[] deviceColor)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // TODO: support ICC Based
        switch (deviceColor.length) {
            // The colour space is chosen by component count: one value is DeviceGray, three RGB
            // and four CMYK. Any other length, including an empty array, throws before anything is
            // written.
            case 1:
                contents.write(InstructionFactory.newDeviceGrayFill(deviceColor[0]));
                break;
            case 3:
                contents.write(InstructionFactory.newDeviceRGBFill(deviceColor[0],
                                                        deviceColor[1],
                                                        deviceColor[2]));
                break;
            case 4:
                contents.write(InstructionFactory.newDeviceCMYKFill(deviceColor[0],
                                                         deviceColor[1],
                                                         deviceColor[2],
                                                         deviceColor[3]));
                break;
            default:
                throw new PDFInvalidDocumentException("Illegal fill color.");
        }

        // The rectangle is drawn from the origin with the rect's size, not its own corner, so the
        // content is expected to be in a space whose origin is the rect's lower-left corner. For
        // example, a 100 by 20 rect gives re 0 0 100 20 followed by f.
        contents.write(InstructionFactory.newRectangle(0, 0, rect.width(), rect.height()));

        // Fills with the colour chosen above using the nonzero winding rule. The fill colour stays
        // set for any later fills in the same graphics state.
        contents.write(InstructionFactory.newFillPath());

    }

    /**
     * Writes stroke instructions for a rectangle.
     *
     * @param contents
     * @param rect
     * @param defaultBorderWidth
     * @param deviceColor
     * @param borderStyle
     * @param dashArray
     * @param borderWidth
     */
    public static void addStrokeRectangle(ContentWriter contents, PDFRectangle rect,
                                               double defaultBorderWidth,
                                               double[] deviceColor,
                                               PDFBorderStyle.Style borderStyle,
                                               double[] dashArray,
                                               double borderWidth)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // TODO support ICC Based
        switch (deviceColor.length) {
            // Same component-count rule as the fill method, but it sets the stroking colour; other
            // lengths throw before any output.
            case 1:
                contents.write(InstructionFactory.newDeviceGrayStroke(deviceColor[0]));
                break;
            case 3:
                contents.write( InstructionFactory.newDeviceRGBStroke(deviceColor[0],
                                                        deviceColor[1],
                                                        deviceColor[2]));
                break;
            case 4:
                contents.write(InstructionFactory.newDeviceCMYKStroke(deviceColor[0],
                                                         deviceColor[1],
                                                         deviceColor[2],
                                                         deviceColor[3]));
                break;
            default:
                throw new PDFInvalidDocumentException("Illegal stroke color.");
        }

        // A line width is written only above 1.0, so widths of 1.0 or less keep the current
        // graphics-state width.
        if (borderWidth > 1.0) {
            addBorderStyleWidth(contents, borderWidth);
        }

        if (borderStyle != null) {
            // A dash pattern is written only for the Dashed style with a non-empty array. In that
            // case dashArray must be non-null, while for other styles it is never read.
            if (borderStyle == PDFBorderStyle.Style.Dashed && dashArray.length > 0) {
                addBorderStyleDash(contents, dashArray);
            }
        }

        // A borderWidth above -1.0 replaces defaultBorderWidth for the geometry below. Passing
        // -1.0 or less keeps the caller's default.
        if (borderWidth > -1.0) {
            defaultBorderWidth = borderWidth;
        }

        // Underline draws a single horizontal segment at half the width above y = 0, so a stroke
        // of that width sits flush on the bottom edge. Width 2 puts the line at y = 1 from
        // rect.left() to rect.right().
        if (borderStyle != null && borderStyle == PDFBorderStyle.Style.Underline) {
            final double right = rect.right();
            final double left = rect.left();
            double y = defaultBorderWidth / 2;
            contents.write(InstructionFactory.newMoveTo(left, y));
            contents.write(InstructionFactory.newLineTo(right, y));
        }

        if (borderStyle != PDFBorderStyle.Style.Underline) {
            // The rectangle is inset by half the stroke width, because a stroke is centred on its
            // path and would otherwise be half clipped. For example, width 2 on a 100 by 20 rect
            // gives re 1 1 98 18.
            contents.write(InstructionFactory.newRectangle(defaultBorderWidth * 0.5, defaultBorderWidth * 0.5,
                                                 rect.width() - defaultBorderWidth,
                                                 rect.height() - defaultBorderWidth));
        }

        // s closes the current subpath and strokes it. The rectangle is already closed, and the
        // underline segment gets a closing segment back along itself.
        contents.write(InstructionFactory.newCloseAndStrokePath());
    }

    /**
     * Writes a rectangle path inset by the border width.
     *
     * @param contents
     * @param rect
     * @param borderWidth
     */
    public static void addStrokeRectangleNoColor(ContentWriter contents, PDFRectangle rect, double borderWidth)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only the path is written, inset by the full border width on every side, and painting or
        // clipping is left to the caller. Width 1 on a 100 by 20 rect gives re 1 1 98 18.
        contents.write(InstructionFactory.newRectangle(borderWidth, borderWidth,
                rect.width() - borderWidth * 2.0, rect.height() - borderWidth * 2.0));
    }
    /**
     * Adds border style dash pattern to content.
     *
     * @param contents
     * @param dashArray
     * @throws PDFIOException
     */
    public static void addBorderStyleDash(ContentWriter contents, double[] dashArray)
            throws PDFIOException
    {
        // The dash phase is always 0, so every edge starts at the beginning of the dash array.
        contents.write(InstructionFactory.newLineDashPattern(dashArray, 0));
    }

    /**
     * Writes a w operator. It has no lower-bound check of its own; addStrokeRectangle calls it
     * only for widths above 1.0.
     */
    public static void addBorderStyleWidth(ContentWriter contents, double width) throws PDFIOException
    {
        contents.write(InstructionFactory.newLineWidth(width));
    }

    /**
     * Returns true if content has an Artifact tag of the given type (and subtype).
     *
     * @param page the PDFPage to search
     * @param type Background or Pagination
     * @param subtype one of Header, Footer, Watermark, BatesN (required for Pagination)
     * @return true indicates the specified object is present.
     */
    public static boolean hasArtifactAsMarkedContent(PDFPage page, ASName type, ASName subtype)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Validation comes before any content is read. Type must be Background or Pagination, and
        // Pagination further needs a subtype of Header, Footer, Watermark or BatesN. Background
        // accepts any subtype, including null.
        if (type == null) {
            throw new PDFInvalidParameterException("tag and type are required.");
        } else if (type != PDFStructureArtifact.k_Background && type != PDFStructureArtifact.k_Pagination){
            throw new PDFInvalidParameterException("type Background or Pagination is expected.");
        } else if (type == PDFStructureArtifact.k_Pagination && (subtype == null || subtype != PDFStructureArtifact.k_Header && subtype != PDFStructureArtifact.k_Footer && subtype != PDFStructureArtifact.k_Watermark && subtype != PDFStructureArtifact.k_BatesN)) {
            throw new PDFInvalidParameterException("subtype is required for Pagination artifacts.");
        }
        // The Artifact tag plus type and subtype go to the shared search, which also checks the
        // marked-content property dictionary.
        return hasMarkedContentOf(page, PDFStructureArtifact.k_Artifact, type, subtype);
    }

    /**
     * Returns true if content has a matching tag (with any or no parameters)
     *
     * @param page the PDFPage to search
     * @param tag
     * @return true indicates specified object is present
     */
    public static boolean hasMarkedContent(PDFPage page, ASName tag)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null type and subtype make the search match on the tag alone, whatever properties follow
        // it.
        return hasMarkedContentOf(page, tag, null, null);
    }

    /**
     * Returns true if content has a matching tag, with optional type and subtype if tag is Artifact)
     *
     * @param page the PDFPage to search
     * @param tag
     * @return true indicates the specified object is present
     */
    private static boolean hasMarkedContentOf(PDFPage page, ASName tag, ASName type, ASName subtype)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only BDC and BMC are requested from the reader. The loop skips null results, so every
        // instruction it examines is one of these two operators.
        Set opDefinitions = new HashSet();
        opDefinitions.add(ASName.k_BDC);
        opDefinitions.add(ASName.k_BMC);
        ContentReader reader = null;
        Instruction instruction = null;
        ModifiableContent content = ModifiableContent.newInstance(page);
        try {
            // The reader walks the page's content through a ModifiableContent wrapper, and the
            // content itself is never modified by this method.
            reader = ContentReader.newInstance(content);
            while (reader.hasNext()) {
                try {
                    instruction = reader.next(opDefinitions);
                    if (instruction == null) {
                        continue;
                    }
                    final ASName opName = instruction.getOperator();
                    final OperandStack operands = instruction.getOperands();
                    ASName ptag = null;
                    // BDC carries a tag followed by either a property-list name or an inline
                    // dictionary. The top operand is popped to reach the tag beneath and then
                    // pushed back, so the stack is left as it was read. BMC has only the tag.
                    if (opName == ASName.k_BDC) {
                        if (operands.peekTypeIsName()) {
                            ASName ptype = operands.popName();
                            ptag = operands.peekName();
                            operands.pushName(ptype);
                        } else {
                            ASDictionary pdic = operands.popDictionary();
                            ptag = operands.peekName();
                            operands.pushDictionary(pdic);
                        }
                    } else {
                        ptag = operands.peekName();
                    }
                    // The first matching instruction returns at once, and the finally blocks still
                    // close the instruction and the reader.
                    if (ptag.equals(tag)) {
                        // if it is Artifact with conditions check the parameters
                        if (tag == PDFStructureArtifact.k_Artifact && type != null) {
                            // Type and subtype can only be checked against an inline dictionary. A
                            // BDC that names a property-list resource, or a BMC, never matches
                            // when a type is given.
                            if (operands.peekTypeIsDictionary()) {
                                ASDictionary dict = operands.peekDictionary();
                                try {
                                    // Type must equal the requested one. Subtype is compared only
                                    // when the caller passed one, so a Background search without a
                                    // subtype matches any Background artifact.
                                    if (dict.containsKey(ASName.k_Type) && dict.getName(ASName.k_Type) == type) {
                                        if (subtype != null) {
                                            if (dict.containsKey(ASName.k_Subtype) && dict.getName(ASName.k_Subtype) == subtype) {
                                                return true;
                                            }
                                        } else {
                                            return true;
                                        }
                                    }
                                } catch (PDFUnableToCompleteOperationException e) {
                                    // A property dictionary that cannot be read is reported as
                                    // invalid content instead of being skipped.
                                    throw new PDFInvalidContentException("Invalid MC dict", e);
                                }
                            }
                        } else {
                            return true;
                        }
                    }
                } finally {
                    // Each instruction is closed after use, even on early return. Failures to
                    // close are ignored so they cannot mask the result or an earlier exception.
                    try {
                        if (instruction != null)
                            instruction.close();
                    } catch (PDFIOException e1) {}
                }
            }
        } finally {
            // The reader is always closed, and an IOException while closing is rethrown as
            // PDFIOException.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                throw new PDFIOException(e);
            }
        }
        // Reached only when the whole stream has been read without a match, including for pages
        // whose content holds no marked content.
        return false;
    }

    /**
     * Removes marked content of an Artifact with given type and subtype and any additional resources
     * Returns true if it is removed.
     *
     * @param page the page to remove it from
     * @param type Background or Pagination
     * @param subtype one of Header, Footer, Watermark, BatesN (required for Pagination)
     * @return true indicates the content was removed.
     */
    public static boolean removeArtifactAsMarkedContent(PDFPage page, ASName type, ASName subtype)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {

        // Same validation as hasArtifactAsMarkedContent, so the same type and subtype pairs are
        // accepted by both searching and removal.
        if (type == null) {
            throw new PDFInvalidParameterException("type is required.");
        } else if (type != PDFStructureArtifact.k_Background && type != PDFStructureArtifact.k_Pagination){
            throw new PDFInvalidParameterException("type Background or Pagination is expected.");
        } else if (type == PDFStructureArtifact.k_Pagination && (subtype == null || subtype != PDFStructureArtifact.k_Header && subtype != PDFStructureArtifact.k_Footer && subtype != PDFStructureArtifact.k_Watermark && subtype != PDFStructureArtifact.k_BatesN)) {
            throw new PDFInvalidParameterException("subtype is required for Pagination artifacts.");
        }
        // Delegates with the Artifact tag so the type and subtype filter applies.
        return removeMarkedContentOf(page, PDFStructureArtifact.k_Artifact, type, subtype);
    }

    /**
     * Removes marked content with given tag attribute and any additional resources
     * Returns true if it is removed.
     *
     * @param page the page to remove it from
     * @param tag
     * @return true indicates the content was removed.
     */
    public static boolean removeMarkedContent(PDFPage page, ASName tag)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Removes every top-level section with this tag, whatever its properties.
        return removeMarkedContentOf(page, tag, null, null);
    }

    /**
     * Removes marked content with a matching tag, with optional type and subtype if tag is Artifact,
     * and the resources used only there.
     *
     * @param page the page to remove it from
     * @param tag
     * @return true indicates the content was removed
     */
    private static boolean removeMarkedContentOf(PDFPage page, ASName tag, ASName type, ASName subtype)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ContentReader reader = null;
        ContentWriter writer = null;
        Instruction instruction = null;
        boolean contentRemoved = false;

        // mcDepth is 1 while inside a section being dropped and 0 otherwise. delMcDepth counts how
        // deeply nested the reader is within that dropped section.
        int mcDepth = 0;
        int delMcDepth = 0;

        // Maps each operator that names a resource to the resource-dictionary category it looks
        // in, for example Do to XObject and Tf to Font. Only operators listed here are checked for
        // resource names.
        Map resourceTagToEntry = new HashMap();
        {
            resourceTagToEntry.put(ASName.k_gs, ASName.k_ExtGState);
            resourceTagToEntry.put(ASName.k_CS, ASName.k_ColorSpace);
            resourceTagToEntry.put(ASName.k_cs, ASName.k_ColorSpace);
            resourceTagToEntry.put(ASName.k_Tf, ASName.k_Font);
            resourceTagToEntry.put(ASName.k_Do, ASName.k_XObject);
            resourceTagToEntry.put(ASName.k_DP, ASName.k_Properties);
            resourceTagToEntry.put(ASName.k_BDC, ASName.k_Properties);
            resourceTagToEntry.put(ASName.k_SCN, ASName.k_Pattern);
            resourceTagToEntry.put(ASName.k_scn, ASName.k_Pattern);
            resourceTagToEntry.put(ASName.k_sh, ASName.k_Shading);
        }

        /* Keep a list of resources to remove, but only those not also used elsewhere
         * Start by capturing the full list of resources used in the deleted content,
         * then prune as we scan for any resources used outside
         */
        Map delResourceMap = new HashMap();
        // Both maps are keyed by resource name alone. A name seen outside removed sections is
        // recorded as in use, and any name seen only inside them is left in delResourceMap for
        // deletion.
        Map outsideResources = new HashMap();

        // The page is read through ModifiableContent while a separate writer collects the kept
        // instructions, so the page is untouched until the new stream is installed.
        ModifiableContent content = ModifiableContent.newInstance(page);
        PDFDocument pdfDoc = page.getPDFDocument();
        writer = ContentWriter.newInstance(pdfDoc);

        try {
            reader = ContentReader.newInstance(content);
            while (reader.hasNext()) {
                try {
                    // Unlike the search, every operator is read here, because every instruction
                    // outside a removed section has to be copied to the writer.
                    instruction = reader.next();
                    final ASName opName = instruction.getOperator();

                    // A BMC or BDC met inside a section being dropped only deepens the nesting
                    // count. Nested sections are removed along with their parent and are not
                    // tested against the tag.
                    if (opName == ASName.k_BMC || opName == ASName.k_BDC) {
                        if (mcDepth != 0) {
                            delMcDepth++;
                        } else {
                            // The tag is taken at top level only, with the same pop, peek and push
                            // sequence used in hasMarkedContentOf.
                            ASName ptag = null;
                            final OperandStack operands = instruction.getOperands();
                            if (opName == ASName.k_BDC) {
                                if (operands.peekTypeIsName()) {
                                    ASName ptype = operands.popName();
                                    ptag = operands.peekName();
                                    operands.pushName(ptype);
                                } else {
                                    ASDictionary pdic = operands.popDictionary();
                                    ptag = operands.peekName();
                                    operands.pushDictionary(pdic);
                                }
                            } else {
                                ptag = operands.peekName();
                            }
                            if (ptag.equals(tag)) {
                                if (tag == PDFStructureArtifact.k_Artifact && type != null) {
                                    if (operands.peekTypeIsDictionary()) {
                                        ASDictionary dict = operands.peekDictionary();
                                        try {
                                            if (dict.containsKey(ASName.k_Type) && dict.getName(ASName.k_Type) == type) {
                                                if (subtype != null) {
                                                    if (dict.containsKey(ASName.k_Subtype) && dict.getName(ASName.k_Subtype) == subtype) {
                                                        // A match sets mcDepth to 1 before the write test
                                                        // below, so the opening BDC itself is not copied.
                                                        // contentRemoved records that the page has to be
                                                        // rewritten.
                                                        contentRemoved = true;
                                                        mcDepth = 1;
                                                        delMcDepth++;
                                                    }
                                                } else {
                                                    contentRemoved = true;
                                                    mcDepth = 1;
                                                    delMcDepth++;
                                                }
                                            }
                                        } catch (PDFUnableToCompleteOperationException e) {
                                            throw new PDFInvalidContentException("Invalid MC dict", e);
                                        }
                                    }
                                } else {
                                    contentRemoved = true;
                                    mcDepth = 1;
                                    delMcDepth++;
                                }
                            }
                        }
                    } else if (opName == ASName.k_EMC && mcDepth != 0) {
                        // Each EMC inside a dropped section unwinds one level. When the count
                        // returns to zero, the section's closing EMC has been reached.
                        delMcDepth--;
                    }
                    // op is the resource name this instruction references, or null when the
                    // operator uses no resource or its operand is not a name, as with an inline
                    // BDC dictionary.
                    ASName op = null;
                    if (resourceTagToEntry.containsKey(opName)) {
                        final OperandStack operands = instruction.getOperands();
                        // Tf's operands are a font name then a size, so the size on top is popped
                        // to reach the name and pushed back afterwards.
                        if (opName == ASName.k_Tf) {
                            ASNumber fontSizeNum = operands.popNumber();
                            op = operands.peekName();
                            operands.pushASNumber(fontSizeNum);
                        } else {
                            if (operands.peekTypeIsName()) {
                                op = operands.peekName();
                            }
                        }
                    }
                    // Inside a removed section the name is marked for deletion unless it was
                    // already seen outside. Outside, it is marked as in use and taken off the
                    // deletion list. A resource used both inside and outside is therefore kept,
                    // whichever order the uses appear in.
                    if (op != null) {
                        if (mcDepth != 0) {
                            if (!outsideResources.containsKey(op)) {
                                delResourceMap.put(op,
                                        resourceTagToEntry.get(opName));
                            }
                        } else {
                            outsideResources.put(op,
                                    resourceTagToEntry.get(opName));
                            delResourceMap.remove(op);
                        }
                    }
                    // Only instructions outside dropped sections reach the writer. Once the
                    // nesting count is back to zero, the closing EMC resets mcDepth after this
                    // write test, so that EMC is dropped and the next instruction is copied.
                    if (mcDepth == 0) {
                        writer.write(instruction);
                    } else if (delMcDepth == 0 && opName == ASName.k_EMC) {
                        mcDepth = 0;
                    }
                } finally {
                    try {
                        if (instruction != null)
                            instruction.close();
                    } catch (PDFIOException e1) {}
                }
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                throw new PDFIOException(e);
            }
        }
        // When nothing matched, the writer's output is discarded and neither the contents nor the
        // resources of the page are changed.
        if (contentRemoved) {
            Iterator it = delResourceMap.entrySet().iterator();
            PDFResources pdfResources = page.getResources();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                // Each resource used only inside removed sections is deleted from its category
                // dictionary, such as /XObject or /Font.
                pdfResources.getDictionaryDictionaryValue((ASName) e.getValue()).remove((ASName) e.getKey());
            }
            // A set of the affected categories is taken so each one is checked once, and any
            // category dictionary left empty is removed from the resources.
            it = new HashSet(delResourceMap.values()).iterator();
            while (it.hasNext()) {
                ASName resourceDictionaryName = (ASName)it.next();
                if (pdfResources.getDictionaryDictionaryValue(resourceDictionaryName).size() == 0) {
                    pdfResources.removeValue(resourceDictionaryName);
                }
            }
            // Closing the writer yields the new content built from the kept instructions.
            Content newContent = writer.close();

            // The new stream is given a Flate output filter so it is written compressed, whatever
            // filters the original contents used.
            PDFFilterFlate flateFilter = PDFFilterFlate.newInstance(page.getPDFDocument(), null);
            final PDFFilterList orgFilterList = PDFFilterList.newInstance(page.getPDFDocument());
            orgFilterList.add(flateFilter);

            try {
                newContent.getContents().setOutputFiltersList(orgFilterList.getCosArray());
            } catch (IOException e) {
                throw new PDFIOException(e);
            }

            // The new single stream replaces the page's previous contents.
            page.setContents(newContent.getContents());
        }
        // True only when at least one matching section was found and the page was rewritten.
        return contentRemoved;
    }

    /**
     * Writes instructions for a series of interior field dividers for use in combs
     *
     * @param contents
     * @param rect
     * @param number
     * @param width
     */
    public static void addCombDividers(ContentWriter contents, PDFRectangle rect, int number,
                                            double width)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Zero cells or a zero line width writes nothing, not even the stroke operator.
        if (number == 0 || width == 0.0) {
            return;
        }
        final double totalWidth = rect.width();
        final double height = rect.height();
        // number cells need number - 1 interior dividers, so i runs from 1 and the outer edges get
        // no line.
        for (int i = 1; i < number; i++) {
            // Dividers are evenly spaced from the rect's left edge. For left 0, width 100 and 4
            // cells, lines fall at x = 25, 50 and 75.
            final double x = rect.left() + (totalWidth * i) / number; 
            // Each divider runs from height - width above the bottom down to half the width above
            // it. With bottom 0, height 20 and width 1, it goes from y = 19 to y = 0.5.
            contents.write(InstructionFactory.newMoveTo(x, rect.bottom() + (height - width)));
            contents.write(InstructionFactory.newLineTo(x, rect.bottom() + (width / 2)));
        }
        // A single close-and-stroke paints all dividers at once, using the current stroke colour
        // and line width.
        contents.write(InstructionFactory.newCloseAndStrokePath());
    }

    /**
     * Writes fill instructions for beveled or inset borders.
     *
     * @param contents
     * @param borderStyle show raised or lowered border.
     * @param left left coordinate of rectangle, in user space.
     * @param bottom bottom coordinate of rectangle, in user space.
     * @param right right coordinate of rectangle, in user space.
     * @param top top coordinate of rectangle, in user space.
     * @param width the width of the border
     * @param color the color of the border
     */
    public static void addFillBeveledOrInset(ContentWriter contents,
                                  PDFBorderStyle.Style borderStyle,
                                  double left,
                                  double bottom,
                                  double right,
                                  double top,
                                  double width,
                                  double[] color) throws PDFIOException
    {
        // The hex strings are read as fixed-point values by parseFixedHex. For Beveled with a
        // colour, each channel offset is subtracted from the given colour to darken the shadow.
        double color1 = parseFixedHex("004040");
        double color2 = parseFixedHex("004040"); // default for
        double color3 = parseFixedHex("004040"); // beveled

        // Gray levels for the Beveled shadow when no RGB colour is given, and for the two bands of
        // an Inset border.
        double beveledGrayColor = parseFixedHex("00C0C0");
        double insetGrayColor1 = parseFixedHex("008080");
        double insetGrayColor2 = parseFixedHex("00C0C0");

        /* draw the border as 2 polygons, the top-left one lighter,
         * the bottom-right one darker.
         */
        if (borderStyle == PDFBorderStyle.Style.Beveled) {
            // Beveled paints a band with a light top-left and a darker bottom-right. The first
            // polygon covers the top and left edges between the rectangle inset by width and the
            // one inset by 2 * width, and is filled white.
            contents.write(InstructionFactory.newDeviceGrayFill(1.0));
            contents.write(InstructionFactory.newMoveTo(left + width, bottom + width));
            contents.write(InstructionFactory.newLineTo(left + width, top - width));
            contents.write(InstructionFactory.newLineTo(right - width, top - width));
            contents.write(InstructionFactory.newLineTo(right - width - width, top - width - width));
            contents.write(InstructionFactory.newLineTo(left + 2.0 * width, top - width - width));
            contents.write(InstructionFactory.newLineTo(left + 2.0 * width, bottom + 2.0 * width));
            contents.write(InstructionFactory.newFillPath());

            double[] shadow;
            // The shadow starts at full intensity and each channel is lowered to the given colour
            // minus its offset, so each channel ends as min(1, color - offset).
            shadow = new double[]{1.0d, 1.0d, 1.0d};

            Instruction iObj;
            // Three or more components are treated as RGB. A null or shorter array falls back to
            // the fixed gray.
            if (color != null && color.length > 2) {
                if (shadow[0] > color[0] - color1) {
                    shadow[0] = color[0] - color1;
                }

                if (shadow[1] > color[1] - color2) {
                    shadow[1] = color[1] - color2;
                }

                if (shadow[2] > color[2] - color3) {
                    shadow[2] = color[2] - color3;
                }

                iObj = InstructionFactory.newDeviceRGBFill(shadow[0], shadow[1], shadow[2]);
            } else {
                iObj = InstructionFactory.newDeviceGrayFill(beveledGrayColor);
            }
            contents.write(iObj);

            // The second polygon covers the bottom and right edges of the same band, so the two
            // fills meet along the diagonals at the corners.
            contents.write(InstructionFactory.newMoveTo(right - width, top - width));
            contents.write(InstructionFactory.newLineTo(right - width, bottom + width));
            contents.write(InstructionFactory.newLineTo(left + width, bottom + width));
            contents.write(InstructionFactory.newLineTo(left + 2.0 * width, bottom + 2.0 * width));
            contents.write(InstructionFactory.newLineTo(right - 2.0 * width, bottom + 2.0 * width));
            contents.write(InstructionFactory.newLineTo(right - 2.0 * width, top - 2.0 * width));
            contents.write(InstructionFactory.newFillPath());
        }

        // Inset uses the same two polygons as Beveled but with two fixed gray levels and no colour
        // input. Any style other than Beveled or Inset writes nothing.
        if (borderStyle == PDFBorderStyle.Style.Inset) {
            contents.write(InstructionFactory.newDeviceGrayFill(insetGrayColor1));
            contents.write(InstructionFactory.newMoveTo(left + width, bottom + width));
            contents.write(InstructionFactory.newLineTo(left + width, top - width));
            contents.write(InstructionFactory.newLineTo(right - width, top - width));
            contents.write(InstructionFactory.newLineTo(right - width - width, top - width - width));
            contents.write(InstructionFactory.newLineTo(left + 2.0 * width, top - width - width));
            contents.write(InstructionFactory.newLineTo(left + 2.0 * width, bottom + 2.0 * width));
            contents.write(InstructionFactory.newFillPath());

            contents.write(InstructionFactory.newDeviceGrayFill(insetGrayColor2));
            contents.write(InstructionFactory.newMoveTo(right - width, top - width));
            contents.write(InstructionFactory.newLineTo(right - width, bottom + width));
            contents.write(InstructionFactory.newLineTo(left + width, bottom + width));
            contents.write(InstructionFactory.newLineTo(left + 2.0 * width, bottom + 2.0 * width));
            contents.write(InstructionFactory.newLineTo(right - 2.0 * width, bottom + 2.0 * width));
            contents.write(InstructionFactory.newLineTo(right - 2.0 * width, top - 2.0 * width));
            contents.write(InstructionFactory.newFillPath());
        }
    }

    public static void addClippingPath(ContentWriter contents, PDFRectangle rect, PDFBorderStyle properties)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // The clip is inset by the border width, which defaults to 1.0 when no border style or no
        // width is given, so content drawn later stays inside the border.
        double borderWidth = 1.0; 
        if (properties != null && properties.hasWidth()) {
            borderWidth = properties.getWidth();
        }

        // Here r is a width, not a right edge. A 0,0,100,20 rect with border width 2 gives re 2 2
        // 96 16.
        final double l = rect.left() + borderWidth;
        final double b = rect.bottom() + borderWidth;
        final double r = rect.width() - 2 * borderWidth;
        final double h = rect.height() - 2 * borderWidth;
        writeClipRectangle(contents, l, b, r, h);
    }

    public static void addClippingPath(ContentWriter contents, PDFRectangle bbox, double leftOffset, double rightOffset, double topOffset, double bottomOffset)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // Each side moves in by its own offset: left and bottom shift the origin, and the pairs
        // shrink width and height. For example, bbox 0,0,100,50 with offsets 5, 10, 3 and 2 gives
        // re 5 2 85 45.
        final double l = bbox.left() + leftOffset;
        final double b = bbox.bottom() + bottomOffset;
        final double r = bbox.width() - (leftOffset + rightOffset);
        final double h = bbox.height() - (topOffset + bottomOffset);
        writeClipRectangle(contents, l, b, r, h);
    }

    /**
     * The arguments are x, y, width and height, not corner coordinates.
     */
    private static void writeClipRectangle(ContentWriter contents, double l, double b, double r, double h)
            throws PDFIOException
    {
        contents.write(InstructionFactory.newRectangle(l, b, r, h));
        contents.write(InstructionFactory.newClipPath());
        // W only marks the path as the new clip, and n ends it without painting, so the clip takes
        // effect while nothing is drawn. It stays in force until the enclosing Q.
        contents.write(InstructionFactory.newEndPathNoOp());
    }

    public static void addBeginMarkedContent(ContentWriter contents) throws PDFInvalidDocumentException, PDFIOException,
                                                                             PDFSecurityException
    {
        // Opens a BMC with the Tx tag. A matching addEndMarkedContent call must follow so the
        // marked content stays balanced.
        contents.write(InstructionFactory.newBeginMarkedContent(ASName.k_Tx));
    }

    public static void addEndMarkedContent(ContentWriter contents) throws PDFInvalidDocumentException, PDFIOException,
                                                                       PDFSecurityException
    {
        // Writes EMC, which closes the innermost open marked-content section, whichever helper
        // opened it.
        contents.write(InstructionFactory.newEndMarkedContent());
    }

    /**
     * Reads the string as a hexadecimal integer and divides by 65536, treating the low 16 bits as
     * the fraction. For example, "10000" gives 65536 / 65536 = 1.0.
     */
    private static double parseFixedHex(String str)
    {
        final int i = Integer.parseInt(str, 16);
        final double num = i / 65536.0;
        return num;
    }

    /**
     * All operands are copied, each cast to ASNumber, and the first six in iterator order become
     * the matrix values. The stack must hold at least six numbers.
     */
    public static ASMatrix getMatrixFromOperands(OperandStack operands)
    {
        List numbers = new ArrayList();

        final Iterator iter = operands.iterator();
        while (iter.hasNext()) {
            final ASNumber asn = (ASNumber) iter.next();
            numbers.add(asn);
        }

        // Only six values are used, so operands beyond the sixth are ignored.
        final double[] mvals = new double[6];
        for (int i = 0; i < 6; i++) {
            mvals[i] = ((ASNumber)numbers.get(i)).doubleValue();
        }

        return new ASMatrix(mvals);
    }

    public static ASName getObjectName(OperandStack operands)
    {
        // Returns the first element the stack's iterator yields, cast to ASName. The stack must be
        // non-empty and hold a name in that position.
        Iterator it = operands.iterator();
        ASName ret = (ASName)it.next();
        return ret;
    }
}
