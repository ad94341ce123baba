/*
 * Builds the iterator that walks a document's signature fields, choosing one of two strategies
 * from the document type reported by XFAService. PdfSignatureFieldIterator walks only the AcroForm
 * signature fields and wraps each one in SignatureFieldPDF. XfaSignatureFieldIterator works in two
 * phases. It first yields signed AcroForm signatures whose XFA counterpart is missing or well
 * placed. It then yields the remaining well placed XFA signature fields as SignatureFieldXFA
 * objects. Both iterators hand removal to SignatureManager.detachSignatureField and, where an XFA
 * field exists, also remove that field from the XFA DOM, rethrowing checked PDF exceptions as
 * RuntimeException because Iterator methods cannot declare them.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldType;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.FormModelWorkFlow;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;
import com.adobe.pdfjt.services.xfa.impl.XFADOMServiceListener;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.template.containers.Field;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;

/**
 *
 *	A Factory Class for instantiating Signature field iterators for both XFA and Acroform
 *	and for All the PDF docs(Static Non-Shell, Dynamic Non-Shell, Static Shell, Dynamic Shell and SACROForm)
 *	Corresponding Concrete classes are implemented for each of the types mentioned.
 */
class SignatureFieldIteratorFactory
{

	/**
	 * Holds no state, so one factory can hand out any number of independent iterators.
	 */
	SignatureFieldIteratorFactory(){}

	/**
	 * Picks the iterator from the document type: an AcroForm-only walk for flat, AcroForm and
	 * static non-shell XFA documents, and the two-phase XFA walk for the shell and dynamic XFA
	 * types. The iterators return SignatureFieldInterface objects even though they implement the
	 * raw Iterator.
	 */
	Iterator<SignatureFieldInterface> createIterator(PDFDocument document)
		throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException,
		PDFSecurityException, PDFConfigurationException, PDFInvalidParameterException
	{
		if (document == null)
			throw new PDFInvalidDocumentException("PDFDocument can't be null");

                PDFDocument.PDFDocumentType type = XFAService.getDocumentType(document);
                // Flat and AcroForm documents return here before the XFA DOM is touched, so no DOM
                // is built for them.
                if ((type == PDFDocument.PDFDocumentType.Flat) || (type == PDFDocument.PDFDocumentType.Acroform)) {
                        return new PdfSignatureFieldIterator(document);
                }
                else {
                        // Make sure that the XFADOM has been created.
                        XFADOMService.ensureXFADOMCreated(document);
                }

                // Static non-shell XFA also takes the AcroForm path, but the XFA DOM has been
                // ensured by this point, which PdfSignatureFieldIterator.remove relies on when it
                // reaches the matching XFA field for this type.
                if (type == PDFDocument.PDFDocumentType.StaticNonShellXFA) {
                        return new PdfSignatureFieldIterator(document);
                }
                else if ((type == PDFDocument.PDFDocumentType.DynamicNonShellXFA) ||
                        (type == PDFDocument.PDFDocumentType.DynamicShellXFA) ||
                        (type == PDFDocument.PDFDocumentType.StaticShellXFA)) {
                        return new XfaSignatureFieldIterator(document);
                }
                // Any other type reaches here with its XFA DOM already ensured and is still
                // rejected.
                throw new PDFInvalidDocumentException("Document provided is neither of Acroform nor XFA type");
	}

	/**
	 * Skips type detection entirely and never builds the XFA DOM, so even an XFA document gets the
	 * AcroForm-only walk.
	 */
	Iterator<SignatureFieldInterface> createAcroFormIterator(PDFDocument doc)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if (doc == null)
			throw new PDFInvalidDocumentException("PDFDocument can't be null");

		return new PdfSignatureFieldIterator(doc);
	}

	/**
	 *  Class PdfSignatureFieldIterator implements the functionality for enumerating all the signature
	 *  fields in the given pdf document
	 */
	private static class PdfSignatureFieldIterator implements Iterator
	{
                /**
                 * Stays null when the document or its interactive form is absent, and hasNext then
                 * always reports false.
                 */
                private Iterator<PDFField> fieldIterator = null;
		/**
		 * The field last returned by next; remove needs it set and clears it, which allows at most
		 * one remove per next.
		 */
		private SignatureFieldPDF currentPdfField = null;
                /**
                 * Kept only so that remove can check the document type again.
                 */
                private PDFDocument document = null;

                public PdfSignatureFieldIterator(PDFDocument document)
                        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
                {
                        this.document = document;
                        if (document != null) {
                                PDFInteractiveForm acroform = document.getInteractiveForm();
                                if (acroform != null) {
                                        fieldIterator = acroform.iterator(PDFFieldType.Signature, true);
                                }
                        }
                }

		@Override
		public boolean hasNext( )
		{
                        if (fieldIterator == null) {
                                return false;
                        }

			return fieldIterator.hasNext( );
		}

		/**
		 * Wraps the next AcroForm signature field in a new SignatureFieldPDF and remembers it for
		 * remove. Past the end it throws NoSuchElementException, as the Iterator contract
		 * requires.
		 */
		public SignatureFieldInterface nextSignatureField( )
		{
			if ( hasNext( ) )
		    {
                                try {
                                        // The cast holds because the underlying iterator was
                                        // created for PDFFieldType.Signature only.
                                        currentPdfField = new SignatureFieldPDF( ( PDFFieldSignature )fieldIterator.next( ) );
                                } catch (PDFInvalidParameterException ex) {
                                        // SignatureFieldPDF rejects its argument with a checked
                                        // exception, which next cannot declare, so it is rethrown
                                        // unchecked.
                                        throw new RuntimeException("Signature Field is null", ex);
                                }

				return currentPdfField;
		    }

			throw new NoSuchElementException( );
		}

		@Override
		public void remove( )
		{
			/*
			 * In order to remove the signature field in the pdf terrain, need to remove
			 * all the signature related artifacts first before actually removing the particular
			 * signature Field. Hence the call to Signature Manager. Use the Iterator Signature Field
			 * for removing all the artifacts including all the entries in AcroForm Dictionary
			 * and other signature related entries in pdf.
			 *
			 * The last call is to the fieldIterator.remove( ) to remove the actual signature Field
			 * from the page of the PDF document.
			 *
			 */
			if ( fieldIterator == null || currentPdfField == null )
				throw new IllegalStateException( );
                        try {
                                SignatureManager manager = SignatureManager.newInstance(currentPdfField.getPDFDocument());
                                // Only static non-shell XFA documents delete an XFA template field
                                // here; for every other type only the PDF side is detached.
                                if (XFAService.getDocumentType(document) == PDFDocument.PDFDocumentType.StaticNonShellXFA) {
                                        SignatureFieldXFA xfaField = currentPdfField.getXFAField();
                                        if (xfaField != null) {
                                                Field field = xfaField.getXFAFieldSignature();
                                                // A FormField that has a prototype is swapped for
                                                // that prototype, so the template Field is removed
                                                // rather than the form instance.
                                                if(field instanceof FormField && field.getProto()!=null) {
                                                        field = (Field)field.getProto();
                                                }
                                                field.remove();
                                        }
                                }

                                FormModelWorkFlow workflow = new FormModelWorkFlow(currentPdfField);
                                manager.detachSignatureField(workflow, true, false);
                                fieldIterator.remove( );
				// Clearing the field makes a second remove without an intervening next throw
				// IllegalStateException.
				currentPdfField = null;
                        } catch (PDFInvalidDocumentException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFIOException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFSecurityException ex) {
                                throw new RuntimeException(ex);
                        }
		}

		@Override
		public Object next(){
			return nextSignatureField( );
		}

	}

	/**
	 * Class XfaSignatureFieldIterator implements the functionality for enumerating all the
	 * signature fields in the XFA document(all of the types)
	 */
        private static class XfaSignatureFieldIterator implements Iterator
        {
                /**
                 * The XFA field that remove should delete: the field last popped in phase two, or
                 * the XFA counterpart that remove finds for a PDF signature.
                 */
                private Field currentXfaField = null;
                /**
                 * Filled once, when phase one ends; because it is a stack, fields come out in the
                 * reverse of their enumeration order.
                 */
                private Stack<Field> xfaFieldStack = new Stack<Field>();
                private PDFDocument document = null;
                /**
                 * A signature fetched ahead by hasNext and not yet returned; while it is non-null,
                 * hasNext answers true without advancing.
                 */
                private PDFFieldSignature currentPdfSignature = null;
                /**
                 * The PDF signature that next returned last; remove uses it to detach that
                 * signature and take it out of the AcroForm iterator.
                 */
                private PDFFieldSignature lastReturnedPdfSignature = null;
                /**
                 * Null when there is no interactive form, and set to null once phase two begins.
                 */
                private Iterator<PDFField> pdfFieldIterator = null;
                /**
                 * False during the AcroForm phase and true once the XFA stack has been built; it
                 * never goes back to false.
                 */
                private boolean xfaEnumerated = false;
                /*
                 * These keep XfaSignatureFieldIterator.hasNext( ) working even after
                 * multiple calls to hasNext( ): a set of Signature field qualified
                 * names which have already been enumerated, and a set of SOM names
                 * of XFA signature fields to leave out.
                 */
                private Set<String> seenQualifiedNames = new HashSet<String>();
                /**
                 * Trimmed SOM expressions that phase two skips; the two-argument constructor may
                 * replace this empty set with the caller's set.
                 */
                private Set<String> excludedSomNames = new HashSet<String>();

                /**
                 * Looked up from the document's listener registry on the first next call, then
                 * reused.
                 */
                private XFADOMServiceListener xfaListener = null;

                /**
                 * Creates the iterator with no SOM names excluded.
                 */
                public XfaSignatureFieldIterator(PDFDocument document) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
                {
			this(document, null);
		}

                public XfaSignatureFieldIterator(PDFDocument document, Set<String> excludedSomNames) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
                {
                        //use the PDFDocument object to extract the Signature Fields from
			//the given PDFDocument
			this.document = document;
                        if (document != null) {
                                PDFInteractiveForm acroform = document.getInteractiveForm();
                                if (acroform != null) {
                                        pdfFieldIterator = acroform.iterator(PDFFieldType.Signature, true);
                                }
                        }

                        // The caller's set is kept as the same object, so changes the caller makes
                        // before phase two still affect what phase two skips.
                        if (excludedSomNames != null) {
                                this.excludedSomNames = excludedSomNames;
                        }
                }

		@Override
		public boolean hasNext( )
		{
                        try {
                                // Phase one prefetches one AcroForm signature at a time; the first
                                // call that finds the AcroForm exhausted builds the XFA stack
                                // instead.
                                if (xfaEnumerated == false) {
                                        // Without an interactive form this returns false on every
                                        // call, so the XFA phase is never entered.
                                        if (pdfFieldIterator == null) return false;
                                        else if (currentPdfSignature != null) return true;

                                        //this means that the XfaSignatureFieldIterator is still iterating and so
                                        //enumerate the pdf terrain for all the signatures that are already signed
                                        //and return those whose xfa fields do not exist or are in good position
					if (pdfFieldIterator.hasNext()) {
                                                // Advances the AcroForm iterator now, so hasNext,
                                                // not next, moves the underlying iterator.
                                                currentPdfSignature = (PDFFieldSignature)pdfFieldIterator.next();

                                                if (SignatureUtils.isSigned(currentPdfSignature)) {
                                                        //check whether the xfa signature field exists or not
                                                        Field xfaField = XFAUtils.getXFASignatureField(document, currentPdfSignature.getQualifiedName());
							// A signed field is returned when it has no XFA field at all, or when
							// its XFA field is in a good position.
							if (xfaField == null || XFAUtils.isSignatureFieldInGoodPosition(document, xfaField)) {
                                                                return true;
                                                        }

							/*
							 * If it comes here then no need to put this signature field
							 * into the xfaFieldStack since the check should only be for signed
							 * Signature fields
							 */
						}

                                                //reset the current signature field
						currentPdfSignature = null;
						// The field was unsigned or badly placed, so it is dropped and the search
						// goes on; each skipped field adds one recursive call.
						return hasNext();
					}
                                        else {
                                                //this means that all the signature fields under the pdfFieldIterator have
                                                //been traversed and hence the xfaFieldStack can be popped one by one
                                                List<Field> fields = XFAUtils.enumerateXFASignatureFields(document);
                                                if (fields != null) {
                                                        for (int i = 0; i < fields.size(); i++) {
                                                                Field field = fields.get(i);
                                                                // The trimmed SOM expression is compared with the
                                                                // qualified names recorded in phase one, so a field
                                                                // already returned as a PDF signature is not pushed
                                                                // a second time.
                                                                String qualifiedNameXfa = SOMExpressionUtils.trimSomExpression(field.getSOMExpression());
                                                                if ((seenQualifiedNames == null || !seenQualifiedNames.contains(qualifiedNameXfa)) &&
                                                                        (excludedSomNames == null || !excludedSomNames.contains(qualifiedNameXfa))) {
                                                                        // Badly placed XFA fields are never pushed, which
                                                                        // matches the position check used in phase one.
                                                                        if (XFAUtils.isSignatureFieldInGoodPosition(document, field)) {
                                                                                xfaFieldStack.push(field);
                                                                        }
                                                                }
                                                        }
                                                }
                                        }

                                        // Reached only from the exhausted branch, since the branch
                                        // that prefetches always returns first.
                                        xfaEnumerated = true;
                                        currentPdfSignature = null;
					pdfFieldIterator = null;

					// The seen set is only needed while the stack is built, and phase two never
					// adds to it, so it is emptied and dropped.
					if(seenQualifiedNames != null) {
                                                seenQualifiedNames.clear();
                                                seenQualifiedNames = null;
                                        }
                                }
                        }
                        catch (PDFInvalidDocumentException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFIOException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFSecurityException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFInvalidParameterException ex) {
                                throw new RuntimeException(ex);
                        }

			// Once the stack has drained, this stays false for good.
			return (xfaEnumerated && !xfaFieldStack.empty()); //this means that the XfaSignatureFieldIterator is iterating
			//through the signature fields in the xfaFieldStack i.e. all the xfa signature fields
			//excluding those which have been signed but don't have their xfa fields in place
		}

                /**
                 * In phase one it returns the prefetched PDF signature, or asks hasNext to fetch
                 * one. In phase two it pops the XFA stack. When phase one has nothing left it
                 * returns null instead of throwing, and popping an empty stack in phase two throws
                 * EmptyStackException.
                 */
                public SignatureFieldInterface nextSignatureField()
                {
                        try {
                                if (xfaListener == null) xfaListener = (XFADOMServiceListener)document.getListenerRegistry().getListener(XFADOMServiceListener.class);

                                if (xfaEnumerated) {
                                        Field xfaField = xfaFieldStack.pop();
                                        currentXfaField = xfaField;
                                        // The listener is told which field is being iterated: its
                                        // trimmed name, with the XFA field set and the PDF field
                                        // null.
                                        xfaListener.setIteratedSignatureField(SOMExpressionUtils.trimSomExpression(currentXfaField.toString()), null, currentXfaField);
                                        return new SignatureFieldXFA(document, xfaField);
                                }
                                else {
                                        if (currentPdfSignature != null) {
                                                // Recording the qualified name here is what keeps
                                                // phase two from returning this field again.
                                                seenQualifiedNames.add(currentPdfSignature.getQualifiedName());
						lastReturnedPdfSignature = currentPdfSignature;
						currentPdfSignature = null;
                                                // Same notification as in phase two, but with the
                                                // PDF signature set and the XFA field null.
                                                xfaListener.setIteratedSignatureField(SOMExpressionUtils.trimSomExpression(lastReturnedPdfSignature.toString()), lastReturnedPdfSignature, null);
                                                return new SignatureFieldPDF(lastReturnedPdfSignature);
                                        }
                                        else {
                                                // Nothing was prefetched yet, so hasNext either
                                                // fetches a signature or switches to phase two, and
                                                // the recursive call then takes the matching branch.
                                                if (!hasNext()) return null;
                                                else return nextSignatureField();
                                        }
                                }
                        }
                        catch (PDFInvalidDocumentException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFIOException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFSecurityException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFInvalidParameterException ex) {
                                throw new RuntimeException(ex);
                        }
                }

                @Override
                public void remove( )
                {
                        try {
                                // At least one earlier next must have set one of the two fields,
                                // or removal has nothing to act on.
                                if(lastReturnedPdfSignature == null && currentXfaField == null) {
                                        throw new IllegalStateException();
                                }

                                // For a PDF signature the signature is detached, the field is
                                // dropped from the AcroForm iterator, and the block below then
                                // removes the XFA field found for it.
                                if(lastReturnedPdfSignature != null) {
                                        SignatureFieldPDF sigPdf = new SignatureFieldPDF(lastReturnedPdfSignature);
                                        SignatureFieldXFA sigXfa = sigPdf.getXFAField();

                                        // Setting currentXfaField here makes the following block
                                        // delete the XFA counterpart as well.
                                        currentXfaField = sigXfa.getXFAFieldSignature();
                                        SignatureManager manager = null;
                                        manager = SignatureManager.newInstance(document);
                                        FormModelWorkFlow workflow = new FormModelWorkFlow(sigPdf);
                                        manager.detachSignatureField(workflow, true, false);
					lastReturnedPdfSignature = null;
					pdfFieldIterator.remove();
				}
                                if(currentXfaField != null) {
                                        // As in the AcroForm iterator, a FormField with a
                                        // prototype is replaced by that template Field before
                                        // removal.
                                        if(currentXfaField instanceof FormField && currentXfaField.getProto() != null) {
                                                currentXfaField = (Field)currentXfaField.getProto();
                                        }
                                        currentXfaField.remove();
                                }
                        }
                        catch (PDFInvalidDocumentException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFIOException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFSecurityException ex) {
                                throw new RuntimeException(ex);
                        } catch (PDFInvalidParameterException ex) {
                                throw new RuntimeException(ex);
                        }
		}
                @Override
                public Object next(){
			return nextSignatureField( );
		}

	}
}
