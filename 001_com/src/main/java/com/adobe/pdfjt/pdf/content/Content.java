/*
 * Bundles a content stream with the resources it refers to and the document that owns them, giving
 * readers one handle for page content, form XObject content or a fresh empty stream. The factories
 * either wrap existing objects or, when a page or form XObject lacks contents or resources, create
 * new empty ones in the same document. Such new objects are not stored back on the page or form,
 * and the matching detached flag records that. Callers read the flags through contentsDetached()
 * and resourcesDetached().
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.page.PDFPage;

public class Content {

	protected PDFDocument document;
	protected PDFResources resources;
	protected PDFContents contents;
	protected boolean resourcesDetached;
	protected boolean contentsDetached;

	/**
	 * Both new objects are created in the given document, and the detached flags keep their
	 * default of false here.
	 */
	protected Content(PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.document = document;
		this.contents = PDFContents.newInstance(document);
		this.resources = PDFResources.newInstance(document);
	}

	protected Content(PDFContents contents, boolean contentsDetached, PDFResources resources, boolean resourcesDetached) {
		// The document is taken from the contents, so contents must not be null; this constructor
		// does not require non-null resources.
		this.document = contents.getPDFDocument();
		this.contents = contents;
		this.contentsDetached = contentsDetached;
		this.resources = resources;
		this.resourcesDetached = resourcesDetached;
	}

	public static Content newInstance(PDFContents contents, PDFResources resources) {
		return new Content(contents, false, resources, false);
	}

	public static Content newInstance(PDFXObjectForm xobject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFContents contents = xobject.getContents();
		PDFResources resources = xobject.getResources();
		boolean contentsDetached = false;
		boolean resourcesDetached = false;
		// A form without a content stream gets an empty one, flagged as detached because it is not
		// set on the xobject.
		if (contents == null) {
			contents = PDFContents.newInstance(xobject.getPDFDocument());
			contentsDetached = true;
		}
		if (resources == null) {
			resources = PDFResources.newInstance(xobject.getPDFDocument());
			resourcesDetached = true;
		}
		return new Content(contents, contentsDetached, resources, resourcesDetached);
	}

	public static Content newInstance(PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFContents contents = page.getContents();
		PDFResources resources = page.getResources();
		boolean contentsDetached = false;
		boolean resourcesDetached = false;
		// The same fallback as for forms applies: missing contents or resources are created but
		// not set on the page, hence the flags.
		if (contents == null) {
			contents = PDFContents.newInstance(page.getPDFDocument());
			contentsDetached = true;
		}
		if (resources == null) {
			resources = PDFResources.newInstance(page.getPDFDocument());
			resourcesDetached = true;
		}
		return new Content(contents, contentsDetached, resources, resourcesDetached);
	}

	/**
	 * Like newInstance(PDFContents, PDFResources), both objects are wrapped as they are and
	 * treated as attached.
	 */
	public static Content getInstance(PDFContents contents, PDFResources resources) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return new Content(contents, false, resources, false);
	}

	public static Content newInstance(PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return new Content(document);
	}

	public PDFContents getContents() {
		return contents;
	}

	public boolean contentsDetached() {
		return contentsDetached;
	}

	/**
	 * Delegates to the contents object on each call.
	 */
	public InputByteStream getContentStream() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return contents.getContents();
	}

	public PDFResources getResources() {
		return resources;
	}

	public boolean resourcesDetached() {
		return resourcesDetached;
	}

	public PDFDocument getPDFDocument() {
		return document ;
	}
}
