package com.adobe.pdfjt.services.xobjhandler;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGStateMap;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFGroupAttributes;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureArtifact;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.pieceinfo.compoundtype.PDFCompoundTypeInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Utility methods to handling XObjectContentTypes.
 *
 */
public class PageContentXObject
{
    private PageContentXObject()
    {

    }

    /**
     * Apply the {@link PDFPage} content as an {@link PDFXObjectForm}.
     *
     * @param page The {@link PDFPage} to apply the content to.
     *
     * @param source The {@link PDFPage} whose content to apply.
     *
     * @param applyOptions Additional options for the form. Optional.
     *
     * @param useOptions Additional options for the page as an XObject Form. Optional.
     *
     * @throws PDFInvalidDocumentException If the PDF document of source is not valid.
     *
     * @throws PDFIOException If an I/O error occurs.
     *
     * @throws PDFSecurityException If document security has been violated.
     */
    public static void applyPageContent(
        PDFPage page,
        PDFPage source,
        XObjectApplyOptions applyOptions,
        XObjectUseOptions useOptions
    ) throws
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // The form is built before null options are replaced with defaults. A null useOptions here
        // therefore means no clip box, optional content or content type on the form;
        // generateContentXObject accepts null for it.
        PDFXObjectForm form = generateContentXObject(page.getPDFDocument(), source, useOptions);

        if (applyOptions == null)
            applyOptions = new XObjectApplyOptions();

        if (useOptions == null)
            useOptions = new XObjectUseOptions();

        applyOptions.applyXObjectForm(page, form, useOptions);
    }

    /**
     * Generate a {@link PDFXObjectForm} for the content of the given {@link PDFPage}.
     *
     * @param destination the {@link PDFDocument} that the form will be added to.
     *
     * @param useOptions the XObjectUseOptions.
     *
     * @return the PDFXObjectForm.
     *
     * @throws PDFInvalidDocumentException If the PDF document of source is not valid.
     *
     * @throws PDFIOException If an I/O error occurs.
     *
     * @throws PDFSecurityException If document security has been violated.
     *
     */
    public static PDFXObjectForm generateContentXObject(
        PDFDocument destination,
        PDFPage source,
        XObjectUseOptions useOptions
    ) throws
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // A new clone manager is made for every call. The overload below takes one from the
        // caller, so several calls can share it.
        CosCloneMgr cloneMgr = new CosCloneMgr(destination.getCosDocument());
        return generateContentXObject(destination, source, cloneMgr, useOptions);
    }

    /**
     * Generate a {@link PDFXObjectForm} for the content of the given {@link PDFPage}.
     *
     * @param destination the {@link PDFDocument} that the form will be added to.
     *
     * @param useOptions the XObjectUseOptions.
     *
     * @return the PDFXObjectForm.
     *
     * @throws PDFInvalidDocumentException If the PDF document of source is not valid.
     *
     * @throws PDFIOException If an I/O error occurs.
     *
     * @throws PDFSecurityException If document security has been violated.
     *
     */
    public static PDFXObjectForm generateContentXObject(
        PDFDocument destination,
        PDFPage source,
        CosCloneMgr cloneMgr,
        XObjectUseOptions useOptions
    ) throws
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        // Get the art box of the page, which will be used as BBox of PDFXObjectForm.
        PDFRectangle artBox = source.getArtBox();

        // Modify the Bbox based on the useOptions.
        if (useOptions != null)
        {
            ASRectangle asClipBox = useOptions.getClipBox();

            if (asClipBox != null)
            {
                // A clip box from the options replaces the art box, both as the form's BBox and as
                // the size used for the rotation offsets.
                artBox = PDFRectangle.newInstance(destination, asClipBox);
            }
        }

        double width  = artBox.width();
		double height = artBox.height();
        // matrix1 holds only the page rotation, and matrix2 only a translation by the box width
        // and/or height. Example: for a 612 x 792 box at ROTATE_180, matrix2 translates by (-612,
        // -792). Any other rotation gets identity for both.
        ASMatrix matrix1 = null;
        ASMatrix matrix2 = null;

        PDFRotation rotation = source.getRotation();

        if (rotation == PDFRotation.ROTATE_90)
        {
            matrix1 = new ASMatrix(0.0, -1.0, 1.0, 0.0, 0.0, 0.0);
            matrix2 = new ASMatrix(1.0, 0.0, 0.0, 1.0, -width, 0.0);
        }
        else if (rotation == PDFRotation.ROTATE_180)
        {
            matrix1 = new ASMatrix(-1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
            matrix2 = new ASMatrix(1.0, 0.0, 0.0, 1.0, -width, -height);
        }
        else if (rotation == PDFRotation.ROTATE_270)
        {
            matrix1 = new ASMatrix(0.0, 1.0, -1.0, 0.0, 0.0, 0.0);
            matrix2 = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, -height);
        }
        else
        {
            matrix1 = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
            matrix2 = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
        }

        // Combined once here. The same matrix becomes the inner form's Matrix and maps the BBox of
        // the outer form when the page is rotated.
        ASMatrix matrix = matrix2.concat(matrix1);

        // Get Resources from Page, so they can be copied to make the resources of a new XObject form.
        PDFResources resources = source.getResources();
        PDFResources resourcesCopy = null;

        if (resources != null)
        {
            CosDictionary originalCos = resources.getCosDictionary();

            CosDictionary copyCos = null;

            // Objects from another document are cloned through the clone manager into the
            // destination. Within the same document the dictionary is copied instead, so the form
            // gets a Resources dictionary separate from the page's.
            if (destination != source.getPDFDocument())
                copyCos = (CosDictionary) cloneMgr.clone(originalCos);
            else
                copyCos = originalCos.copy();

            resourcesCopy = PDFResources.getInstance(copyCos);

            PDFFontTagRegistry.checkSubsetTagsInClonedResources(resourcesCopy);
        }

        // Get Group from Page, so that can apply on the new XObject form.
        PDFGroupAttributes group = source.getGroup();
        PDFGroupAttributes groupCopy = null;

        if (group != null)
        {
            CosDictionary originalCos = group.getCosDictionary();

            CosDictionary copyCos = null;

            // Same rule as for the resources: clone across documents, copy within one.
            if (destination != source.getPDFDocument())
                copyCos = (CosDictionary) cloneMgr.clone(originalCos);
            else
                copyCos = originalCos.copy();

            groupCopy = PDFGroupAttributes.getInstance(copyCos);
        }

        // Stays null when the page has no contents; the form is then created with a null stream.
        InputByteStream pageStream = null;

        if (source.getContents() != null)
        {
            // Get contents from Page, so that can apply on the new XObject form.
            pageStream = source.getContents().getContents();
        }

        // The outer catch covers IOException from length(), close() and closeAndConvert(); the
        // inner one covers the copy itself.
        try
        {
            // The page stream is rewritten into a new stream only when the destination is another
            // document. Within the same document, the page's own stream is passed to the form as
            // is.
            if (pageStream != null && destination != source.getPDFDocument())
            {
                OutputByteStream output = destination.getCosDocument().getStreamManager().getOutputByteStreamEncryptedDocument(ByteWriterFactory.Fixed.FIXED, pageStream.length());

                try
                {
                    IO.copy(pageStream, output);
                }
                catch (IOException e)
                {
                    throw new PDFIOException(e);
                }
                finally
                {
                    // The source stream is closed whether or not the copy succeeds. pageStream is
                    // reassigned from the output only after a successful copy.
                    if (pageStream != null)
                    {
                        pageStream.close();
                        pageStream = null;
                    }
                }

                pageStream = output.closeAndConvert();
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }

        PDFXObjectForm form = PDFXObjectForm.newInstance(destination, artBox, resourcesCopy, pageStream);
        form.setMatrix(matrix.getValues());

        PDFXObjectForm updatedForm = null;

        // A rotated page's form is wrapped in a second form that draws it between q and Q. The
        // outer form has an identity matrix, and its BBox is the box mapped through matrix and
        // normalized. Example: a 612 x 792 box at 90 or 270 degrees gives an outer BBox 792 wide
        // and 612 tall.
        if (rotation.getValue() != 0)
        {
            ContentWriter cw = ContentWriter.newInstance(destination);

            cw.write(InstructionFactory.newGSave());
            cw.write(form);
            cw.write(InstructionFactory.newGRestore());

            Content content = cw.close();

            PDFRectangle formBBox = PDFRectangle.newInstance(destination, artBox.getRectangle().transform(matrix));
            PDFXObjectForm updatedForm2 = PDFXObjectForm.newInstance(destination, formBBox.normalized(destination), content.getResources(), content.getContentStream());
            updatedForm2.setMatrix(ASMatrix.createIdentityMatrix().getValues());
            updatedForm = updatedForm2;
        }
        else
        {
            updatedForm = form;
        }

        // The returned form always carries a Group: the page's copied group, or else a new
        // knockout transparency group.
        if (groupCopy != null)
        {
            updatedForm.setGroupAttributes(groupCopy);
        }
        else
        {
            groupCopy = PDFGroupAttributes.newInstance(destination);
            groupCopy.setSubType(ASName.k_Transparency);
            groupCopy.setKnockout(true);
            updatedForm.setGroupAttributes(groupCopy);
        }

        // Check if additional options are being used for the new XObject form.
        if (useOptions != null)
        {
            // Optional content and content type go on the returned form, which for a rotated page
            // is the outer wrapper, not the inner form.
            if (useOptions.hasOptionalContent())
            {
                try
                {
                    useOptions.applyOptionalContent(updatedForm);
                }
                catch (PDFInvalidParameterException e)
                {
                    // Rethrown so that only the declared exception types leave this method.
                    throw new PDFInvalidDocumentException(e);
                }
            }

            // applyPieceInfo writes the type that removeAppliedContent later matches, plus a
            // LastModified date. It does nothing for General.
            if (useOptions.hasContentType())
            {
                // Content Type applied at the end.
                useOptions.getContentType().applyPieceInfo(updatedForm);
            }
        }

        return updatedForm;
   }

	/**
	 * Shift instructions out of the instruction queue.
	 *
	 * @param ibuf
	 * @param nbuf
	 * @param bufCount
	 */
    private static void shiftInstructions(Instruction[] ibuf, ASName[] nbuf, int bufCount)
	{
		// Closes and clears the first bufCount slots, then moves only the slots after index
		// bufCount-1 down by one. That leaves bufCount-1 empty slots at the front, which later
		// single shifts drain without writing anything. Example with 8 slots and bufCount 5: slots
		// 0-3 end empty, 4-6 hold the old 5-7, and 7 is empty. The last slot is always empty on
		// return. Close failures are ignored.
		int bufSize = ibuf.length;

		for (int xi = 0; xi < bufCount; xi++)
		{
            if (ibuf[xi] != null)
            {
                try
                {
                    ibuf[xi].close();
                }
                catch (PDFIOException e)
                {
                }
            }
		    
			ibuf[xi] = null;
			nbuf[xi] = null;
		}

		for (int xi = bufCount-1; xi < (bufSize - 1); xi++)
		{
			ibuf[xi] = ibuf[xi+1];
			nbuf[xi] = nbuf[xi+1];
		}

		ibuf[bufSize-1] = null;
		nbuf[bufSize-1] = null;
	}

    /**
     * Writes the first queued instruction to the writer, tracks the names used by
     * Do and gs operators, and shifts it out of the queue.
     *
     * @param ibuf
     * @param nbuf
     * @param earliered
     * @param earliergs
     * @param appliedd
     * @param appliedgs
     * @param writer
     *
     * @return true if the first instruction is shifted out, false otherwise.
     * @throws PDFInvalidContentException
     * @throws PDFIOException
     */
    private static boolean processFirstInstruction(
		Instruction[] ibuf,
		ASName[] nbuf,
		HashSet earliered,
		HashSet earliergs,
		HashSet appliedd,
		HashSet appliedgs,
		ContentWriter writer
	) throws
        PDFInvalidContentException,
        PDFIOException
    {
		// Writes slot 0 if it holds an instruction and records its Do or gs name as in use. An
		// empty slot is just shifted out and false is returned, so the caller's count of held
		// instructions stays right.
		boolean removeInstruction = false;

		if (ibuf[0] != null)
		{
			removeInstruction = true;

			// A Do or gs that is kept in the output keeps its resource. The name leaves the delete
			// set and is marked as used, so a later dropped group naming it will not queue it
			// again.
			if (nbuf[0] == ASName.k_Do)
			{
				ASName earlier = ibuf[0].getOperands().peekName();
				// this is a \Do, and is not an artifact \Do
				earliered.remove(earlier);
				appliedd.add(earlier);
			}
			else if (nbuf[0] == ASName.k_gs)
			{
			    ASName gs = ibuf[0].getOperands().peekName();
			    earliergs.remove(gs);
			    appliedgs.add(gs);
			}

			// this isn't a \Do or it is a \Do, but it isn't the one we want
			// so let's write it out to the content stream so it's not altered
			writer.write(ibuf[0]);

		}
		shiftInstructions(ibuf, nbuf, 1);

        return removeInstruction;
	}
    
    /**
     * Removes contents details for {@link XObjectContentType}
     * @param page - {@link PDFPage} Input Page
     * @param contentType - {@link XObjectContentType} xobject content type
     * @return worked - true if able to remove content in the page. 
     * @throws PDFInvalidDocumentException If the document is invalid based on the PDF specification. 
     * @throws PDFIOException If an error occurs while reading or writing the document.
     * @throws PDFSecurityException If document security has been violated.
     */  	
    public static boolean removeAppliedContent(
        PDFPage page, 
        XObjectContentType contentType
    ) 
        throws 
            PDFInvalidDocumentException, 
            PDFIOException,
            PDFSecurityException
    {
        return removeAppliedContent(page, contentType, false);
    }
    
    /**
     * @param page {@link PDFPage} Input page. 
     * @param contentType {@link XObjectContentType} xobject content type
     * @param removeArtifains booolean Remove Artifact Based on Artifact Type
     * @return boolean worked - true if able to remove content in the page
     * @throws PDFInvalidDocumentException If the document is invalid based on the PDF specification. 
     * @throws PDFIOException If an error occurs while reading or writing the document.
     * @throws PDFSecurityException If document security has been violated.
     */    
    public static boolean removeAppliedContent(
        PDFPage page, 
        XObjectContentType contentType,
        boolean removeArtifains
    ) 
        throws 
            PDFInvalidDocumentException, 
            PDFIOException,
            PDFSecurityException
    {
        Content content = Content.newInstance(page);

        PDFResources resources = content.getResources();
        PDFXObjectMap original = resources.getXObjectMap();

        // With no XObject map there is nothing this path can match. Only then, and only when
        // removeArtifains is set for one of the five named types, is marked-content artifact
        // removal tried. When an XObject map exists, the flag has no effect.
        if (original == null)
        {
           if(removeArtifains 
              && (contentType == XObjectContentType.Background ||
                  contentType == XObjectContentType.Header ||
                  contentType == XObjectContentType.Footer ||
                  contentType == XObjectContentType.Watermark ||
                  contentType == XObjectContentType.BatesN))
            return removeArtifactContent(page, contentType);
            
            return false;
        }
        
        // May be null; the pruning below checks for that.
        PDFExtGStateMap gsMap = content.getResources().getExtGStateMap();

        // Need to track the XObjects to be deleted...
        HashSet earliered = new HashSet();
        // earliered and earliergs collect names from dropped groups that are to be deleted from
        // the resources. appliedd and appliedgs collect names used by instructions that were
        // written out. A name is deleted only if no written Do or gs uses it anywhere in the
        // stream.
        HashSet appliedd = new HashSet();

        HashSet earliergs = new HashSet();
        HashSet appliedgs = new HashSet();

        // track if anything was removed or not.
        boolean worked = false;

        ASName test = contentType.getValue();

        ContentWriter writer = ContentWriter.newInstance(page.getPDFDocument());;

        // Must be at least the length of the longest pattern (8). New instructions enter at the
        // last slot and patterns are matched from slot 0, so a full pattern is only seen once its
        // first instruction has reached slot 0.
        final int maxInstructions = 8;

        Instruction[] ibuf = new Instruction[maxInstructions];
        ASName[] nbuf = new ASName[maxInstructions];

        for (int xi = 0; xi < maxInstructions; xi++)
        {
            ibuf[xi] = null;
            nbuf[xi] = null;
        }

        // Counts the non-empty slots. The loop keeps running after the reader is exhausted until
        // this reaches zero, so the window drains fully.
        int bufsize = 0;
        ContentReader reader = null;

        try
        {
            reader = ContentReader.newInstance(content);

            // Loop through the instructions.
            try
            {
                while (reader.hasNext() || bufsize > 0)
                {
                    // A null instruction adds nothing, which lets the loop keep draining the
                    // window.
                    Instruction insts = reader.next();

                    if (insts != null)
                    {
                        // The last slot is always empty here, because every pass ends with a shift
                        // that clears it.
                        ibuf[maxInstructions - 1] = insts;
                        bufsize++;
                        nbuf[maxInstructions - 1] = ibuf[maxInstructions - 1].getOperator();
                    }

                    // In every pattern q1stack comes from the gs instruction and dostack from the
                    // Do. removeCount is the pattern's length, so a match drops the whole group,
                    // including its q/Q and any BDC/EMC.
                    boolean finished = false;
                    int removeCount = 0;
                    OperandStack q1stack = null;
                    OperandStack dostack = null;

                    // <BDC> <q> <cm> <g> <gs> <Do> <Q> <EMC>
                    if (nbuf[0] == ASName.k_BDC &&
                        nbuf[1] == ASName.k_q &&
                        nbuf[2] == ASName.k_cm &&
                        nbuf[3] == ASName.k_g &&
                        nbuf[4] == ASName.k_gs &&
                        nbuf[5] == ASName.k_Do &&
                        nbuf[6] == ASName.k_Q &&
                        nbuf[7] == ASName.k_EMC)
                    {
                    	finished = true;
                    	q1stack= ibuf[4].getOperands();
                    	dostack = ibuf[5].getOperands();

                        removeCount = 8;
                    }
                    else if (nbuf[0] == ASName.k_BDC &&
                             nbuf[1] == ASName.k_q &&
                             nbuf[2] == ASName.k_cm &&
                             nbuf[3] == ASName.k_gs &&
                             nbuf[4] == ASName.k_Do &&
                             nbuf[5] == ASName.k_Q &&
                             nbuf[6] == ASName.k_EMC)
                    {
                    	finished = true;
                    	q1stack= ibuf[3].getOperands();
                        dostack = ibuf[4].getOperands();

                        removeCount = 7;
                    }
                    else if (nbuf[0] == ASName.k_BDC &&
                             nbuf[1] == ASName.k_q &&
                             nbuf[2] == ASName.k_gs &&
                             nbuf[3] == ASName.k_Do &&
                             nbuf[4] == ASName.k_Q &&
                             nbuf[5] == ASName.k_EMC)
                    {
                    	finished = true;
                    	q1stack= ibuf[2].getOperands();
                        dostack = ibuf[3].getOperands();

                        removeCount = 6;
                    }
                    else if (nbuf[0] == ASName.k_q &&
                        nbuf[1] == ASName.k_cm &&
                        nbuf[2] == ASName.k_gs &&
                        nbuf[3] == ASName.k_Do &&
                        nbuf[4] == ASName.k_Q)
                    {
                    	finished = true;

                    	q1stack = ibuf[2].getOperands();
                        dostack= ibuf[3].getOperands();

                        removeCount = 5;
                    }
					else if (nbuf[0] == ASName.k_q &&
                        nbuf[1] == ASName.k_cm &&
                        nbuf[2] == ASName.k_gs &&
                        nbuf[3] == ASName.k_Tw &&
                        nbuf[4] == ASName.k_Do &&
                        nbuf[5] == ASName.k_Q)
                    {
                        finished = true;

                        q1stack = ibuf[2].getOperands();
                        dostack = ibuf[4].getOperands();

                        removeCount = 6;
                    }
                    else if (nbuf[0] == ASName.k_q &&
                        nbuf[1] == ASName.k_gs &&
                        nbuf[2] == ASName.k_Do &&
                        nbuf[3] == ASName.k_Q)
                    {
                        finished = true;

                        q1stack = ibuf[1].getOperands();
                        dostack = ibuf[2].getOperands();

                        removeCount = 4;
                    }

                    if (finished)
                    {
						ASName gsname = q1stack.peekName();
						ASName xobjname  = dostack.peekName();
						PDFXObject dorig = original.get(xobjname);
						// without both a gs name and an XObject the matched group is dropped
						if (dorig == null | gsname == null)
						{
							shiftInstructions(ibuf, nbuf, removeCount);
							bufsize -= removeCount;
							continue;
						}
						// only forms whose piece info carries the requested content type are removed
						if (dorig instanceof PDFXObjectForm)
						{
							PDFXObjectForm form = (PDFXObjectForm) dorig;

                            PDFCompoundTypeInfo pieceInfo = PDFCompoundTypeInfo.getInstance(form);
                            ASName formType = (pieceInfo != null) ? pieceInfo.getType() : null;

							// A form without piece info or with another type, and any XObject that
							// is not a form, falls through. Its group is then written out one
							// instruction at a time like any other content.
							if (formType != null && formType.equals(test))
							{
								worked = true;

						        // A name is queued only if no earlier written instruction used it.
						        // Later written uses take it off the queue in
						        // processFirstInstruction.
						        if (!appliedgs.contains(gsname)) earliergs.add(gsname);

						        if (!appliedd.contains(xobjname)) earliered.add(xobjname);

						        // The matched instructions are closed and never written, which
						        // removes them from the new content.
						        shiftInstructions(ibuf, nbuf, removeCount);
								bufsize -= removeCount;
								continue;
							}
						}
                    }

                    // if we make it here, we should flush our pending instructions
                    if (processFirstInstruction(ibuf, nbuf, earliered, earliergs, appliedd, appliedgs, writer))
                    {
						bufsize--;
                    }
                }
            }

            finally
            {
                // Closes whatever is still held if reading or writing fails. After a normal run
                // every slot is already empty.
                for (int xi = 0; xi < ibuf.length; xi++)
                {
                    if (ibuf[xi] != null)
                    {
                        try
                        {
                            ibuf[xi].close();
                        }
                        catch (PDFIOException e)
                        {

                        }
                    }
                }
            }

            // When nothing matched, the page is left untouched and the writer's output is
            // discarded by the close in the finally block.
            if ( worked )
            {
                Content newcon = writer.close();
                // Cleared so the finally block does not close it a second time.
                writer = null;

                page.setContents(newcon.getContents());

                // Names are pruned only when the page dictionary holds its own Resources entry.
                // Resources inherited from a parent are left as they are.
                if (page.dictionaryContains(ASName.k_Resources))
                {

                    Iterator itx = earliered.iterator();

                    while (itx.hasNext())
                    {
                        original.removeValue((ASName) itx.next());
                    }

                    itx = earliergs.iterator();

                    while (itx.hasNext() && gsMap != null)
                    {
                        gsMap.removeValue((ASName) itx.next());
                    }

                    // See if the XObject Map is now empty and delete if so
                    if (original.isEmpty()) page.getResources().removeValue(ASName.k_XObject);
                    else page.getResources().setXObjectMap(original);


                    // See if the Extended Graphics State Map is now empty and remove it if so
                    if (gsMap == null || (gsMap != null && gsMap.isEmpty()))
                        page.getResources().removeValue(ASName.k_ExtGState);
                    else
                        page.getResources().setExtGStateMap(gsMap);

                }
            }
        }
        finally
        {
            // The writer is closed even if closing the reader throws. The reader's IOException is
            // rethrown as PDFIOException.
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (IOException ex)
            {
                throw new PDFIOException(ex);
            }
            finally
            {
                if (writer != null)
                    writer.close();
            }
        }

        return worked;
    }

    /*
     * Wraps ContentModifier.removeArtifactAsMarkedContent
     * @param page - {@link PDFPage} Input Page
     * @param ftype - {@link XObjectContentType} Artifact type XObjectContentType
     * @return worked - true if able to remove content in the page.
     * @see ContentModifier.removeArtifactAsMarkedContent
     */
    private static boolean removeArtifactContent(
        PDFPage page,
        XObjectContentType ftype
    )
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Background maps to the Background artifact type with no subtype. The four pagination
        // kinds map to Pagination, with the content type's own name as the subtype. General
        // returns false without touching the page.
        ASName pmtype = null;
        ASName prypype = null;
        if (ftype == XObjectContentType.Background)
            prypype = PDFStructureArtifact.k_Background;
        else if (ftype == XObjectContentType.Header ||
                ftype == XObjectContentType.Footer ||
                ftype == XObjectContentType.Watermark ||
                ftype == XObjectContentType.BatesN)
        {
            prypype = PDFStructureArtifact.k_Pagination;
            pmtype = ftype.getValue();
        }
        else
        {
            return false;
        }
        try
        {
            return ContentModifier.removeArtifactAsMarkedContent(page, prypype, pmtype);
        }
        catch (PDFInvalidParameterException e)
        {
            // Rethrown to match the declared exceptions.
            throw new PDFInvalidDocumentException(e);
        }
    }
}
