/*
 * Prepares an XFA-based PDF for a signature save and, when needed, replaces its pages with a
 * rendered snapshot of the form. prepareSignatureSave runs lean-document handling, turns on
 * incremental-section merging for incremental saves, then calls the base preSave. For form-model
 * workflows whose options call for it, the snapshot generator renders the full XFA stream into a
 * separate document. That document's page tree is cloned into this one, and each widget on the new
 * pages is hooked into the form's field tree. Fields that are already signed keep their own
 * annotation, which moves onto the new page. The snapshot is closed afterwards, and doSave and
 * postSave just delegate.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFDocumentProxy;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFNamedXFAImages;
import com.adobe.pdfjt.pdf.document.PDFSaveIncrementalOptions;
import com.adobe.pdfjt.pdf.document.PDFSaveOptions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.services.digsig.SignatureFieldPDF;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureOptionsDocMDP;
import com.adobe.pdfjt.services.digsig.SignatureOptionsLeanDoc;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.XFADigSigWorkFlow;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.impl.PDFFormSupport;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;

import java.io.IOException;

class SignatureDocumentProxy extends PDFDocumentProxy
{
	SignatureDocumentProxy(PDFDocument doc)
	{
		super(doc);
	}
	
	/**
	 * Lean-document handling and the incremental merge switch both run before the base preSave.
	 * Snapshot replacement runs after it, and only for form-model workflows.
	 */
	protected void prepareSignatureSave(SignatureOptions signatureOptions, XFADigSigWorkFlow xfaWorkFlow) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException, PDFUnableToCompleteOperationException
	{
		// The options count as lean-document options only when they are that subtype; otherwise
		// null is passed.
		xfaWorkFlow.handleLeanDocGeneration(
				signatureOptions instanceof SignatureOptionsLeanDoc ? (SignatureOptionsLeanDoc)signatureOptions : null);
		
		if(signatureOptions.getSaveOptions() instanceof PDFSaveIncrementalOptions)
		{
			//Enable mergeIncrementalSections during lean doc generation.
			XFAInternalUtils.enableMergeIncrSectionsDuringLeanDocGeneration(this.pdfDocument);
		}

		super.preSave(signatureOptions.getSaveOptions());
		
		if(xfaWorkFlow.isFormModelWorkFlow())
		{
			// needsSnapshotGeneration may throw for shell documents that have no snapshot
			// generator, which aborts the save preparation here.
			if(needsSnapshotGeneration(pdfDocument, signatureOptions))
			{
				PDFDocument snapshotCopy = null;
				try
				{
					PDFNamedXFAImages namedImages = null;
					// The name dictionary is optional, so the generator receives null named images
					// when it is absent.
					PDFNameDictionary nameDictionary = pdfDocument.requireCatalog().getNameDictionary();
					if(nameDictionary != null)
					{
						namedImages = nameDictionary.getNamedXFAImages();
					}
					
					// The generator can return null, and replacePagesFromSnapshot rejects that
					// with an exception.
					snapshotCopy = signatureOptions.getSnapshotGenerator().generate(PDFFormSupport.getFullXFAStream(pdfDocument.getInteractiveForm()).toInputStream(), true, namedImages);
					
					replacePagesFromSnapshot(snapshotCopy, pdfDocument);
					// NeedsRendering is removed only after the pages were replaced successfully.
					pdfDocument.requireCatalog().removeValue(ASName.k_NeedsRendering);
				}
				catch(IOException e)
				{
					throw new PDFIOException(e);
				}
				finally
				{
					// The snapshot is closed on success or failure; by then its pages have already
					// been cloned into the current document.
					if(snapshotCopy != null)
					{
						snapshotCopy.close();
					}
				}
			}
		}
	}
	
	/**
	 * Installs the snapshot's pages in place of the current document's pages. It then reconciles
	 * every widget on those pages with the current interactive form's field tree.
	 */
	private static void replacePagesFromSnapshot(PDFDocument snapShot, PDFDocument currentDoc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		if(snapShot == null)
		{
			throw new PDFInvalidParameterException("Snapshot document generated is either null or invalid.");
		}
		
		PDFPageTree sourcePageTree = snapShot.requirePages();
		// The clone manager is bound to the current COS document, so the snapshot's page tree is
		// copied into it rather than referenced from the snapshot.
		PDFPageTree targetPageTree = PDFPageTree.getInstance(new CosCloneMgr(currentDoc.getCosDocument()).clone(sourcePageTree.getCosObject()));
		
		//Replace pages subtree
		currentDoc.requireCatalog().setDictionaryValue(ASName.k_Pages, targetPageTree);
		
		//replace field annotations in all pages from the snapshot
		
		PDFFieldNode targetField = null;
		PDFFieldNode parentField = null;
		PDFFieldNode grandParentField = null;
		PDFAnnotation sourceFieldAnnAsField = null;
		PDFFieldSignature sourceFieldSignature = null;
		PDFFieldSignature sourceParentFieldSignature = null;
		PDFFieldSignature targetFieldSignature = null;
		
		// These are the cloned snapshot pages, since the Pages entry was replaced above.
		for (java.util.Iterator<PDFPage> pageIter = currentDoc.requirePages().iterator(); pageIter.hasNext(); )
		{
		    PDFPage page = pageIter.next();
			PDFAnnotationList annotationList = page.getAnnotationList();
			
			if(annotationList == null) continue;
			
			PDFAnnotationIterator annotationsIterator = annotationList.iterator();

			while(annotationsIterator.hasNext())
			{
				sourceFieldAnnAsField = annotationsIterator.next();
				// Every annotation on the page is wrapped as a signature field, whatever its
				// actual subtype.
				sourceFieldSignature = PDFFieldSignature.getInstance(sourceFieldAnnAsField.getCosObject());
				
				parentField = getOrCreateParentField(sourceFieldSignature);
				
				// The lookup uses the partial name only, under the parent built from the qualified
				// name; a parent with no children means no match.
				targetField = parentField.getChildren() != null ? parentField.getChildren().getFieldNamed(sourceFieldSignature.getPartialName()) : null;
				
				// A missing or unsigned existing field is replaced by the cloned field. The cast
				// assumes a matched field is a signature field.
				if(targetField == null || !new SignatureFieldPDF((PDFFieldSignature) targetField).isSigned())
				{
					if(targetField != null)// targetField exists but is not signed
					{
						parentField.removeChild(targetField);
					}
					parentField.addChild(sourceFieldSignature);
					continue;
				}
				// The annotation is already the signed field's widget, so there is nothing to
				// swap.
				if(sourceFieldAnnAsField.getCosObject() == targetField.getCosObject()) continue;

				// For a signed field, the cloned widget is dropped from the page and the signed
				// field's own annotation takes its place. It gets this page and the snapshot
				// widget's rectangle, so the existing signature is kept.
				annotationsIterator.remove();
				targetFieldSignature = (PDFFieldSignature) targetField;
				PDFAnnotation sourceAnn = targetFieldSignature.getAnnotation();
				annotationList.add(sourceAnn);
				sourceAnn.setPage(page);
				sourceAnn.setRect(
						sourceFieldSignature.getAnnotation().getRect().llx(),
						sourceFieldSignature.getAnnotation().getRect().lly(),
						sourceFieldSignature.getAnnotation().getRect().urx(),
						sourceFieldSignature.getAnnotation().getRect().ury());
			}
		}
	}
	
	/**
	 * Walks a dotted qualified name from the form root, creating plain field nodes for missing
	 * segments, and skips the last segment. For example, "form1.page1.sig" returns the node for
	 * form1.page1, creating form1 and page1 if absent. A name with no dots returns the root.
	 */
	private static PDFFieldNode getOrCreateParentField(PDFFieldSignature fieldSignature) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PDFFieldNode rootField = fieldSignature.getPDFDocument().getInteractiveForm();
		PDFFieldNode parentField = rootField;
		PDFFieldNode childField = null;
		
		String qName = fieldSignature.getQualifiedName();
		
		String[] nodeNames = qName.split("\\.");
		
		for(int i = 0 ; i < nodeNames.length-1 ; i++)
		{
			childField = null;
			if(parentField.getChildren() != null) 
			{
				childField = parentField.getChildren().getFieldNamed(nodeNames[i]);
			}
			
			if(childField == null)
			{
				childField = PDFFieldNode.newInstance(fieldSignature.getPDFDocument());
				
				childField.setPartialName(nodeNames[i]);
				
				parentField.addChild(childField);
			}
			parentField = childField;
		}
		
		return parentField;
	}
	
	/**
	 * When snapshots are disabled, the result is always false. For anything other than dynamic
	 * certification, the only extra check is the static-shell generator guard, and the decision
	 * falls through to the final expression. For dynamic certification, enabled lean generation
	 * gives false, and a generator gives true. A dynamic shell with neither throws; otherwise the
	 * result falls through to false.
	 */
	private static boolean needsSnapshotGeneration(PDFDocument doc, SignatureOptions sigOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		if(!sigOptions.getSnapshotGenerationEnabled())
		{
			return false;
		}
		
		if(!(XFAService.getDocumentType(doc).isDynamic() && SigningUtils.isCertification(sigOptions))) // case where not a dynamic Certification.
		{
			if(XFAService.getDocumentType(doc) == PDFDocument.PDFDocumentType.StaticShellXFA && sigOptions.getSnapshotGenerator() == null)
			{
				throw new PDFInvalidParameterException("Document is static shell but snapshot generator is not provided.");
			}
		}
		else if(((SignatureOptionsDocMDP)sigOptions).leanDocumentGenerationEnabled())
		{
			return false;
		}
		else if(sigOptions.getSnapshotGenerator() != null)
		{
			return true;
		}
		else if(XFAService.getDocumentType(doc) == PDFDocument.PDFDocumentType.DynamicShellXFA)
		{
			throw new PDFInvalidParameterException("Document is dynamic shell but neither lean document generation is enabled nor snapshot generator is provided.");
		}
		

		// This is true only with a generator present and either a dynamic document not signed for
		// usage rights, or a static shell.
		return (XFAService.getDocumentType(doc).isDynamic() && sigOptions.getSigningType() != SigningUtils.SigningType.UsageRights
				||
				XFAService.getDocumentType(doc) == PDFDocument.PDFDocumentType.StaticShellXFA)
				&&
				sigOptions.getSnapshotGenerator() != null;

	}
	
	@Override
	protected void doSave(ByteWriter writer, PDFSaveOptions saveOptions) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
	{
		super.doSave(writer, saveOptions);
		
	}
	
	/**
	 * Nothing signature-specific happens after the save; doSave above likewise only delegates.
	 */
	@Override
	protected void postSave(PDFSaveOptions saveOptions) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
	{
		super.postSave(saveOptions);
	}
}
