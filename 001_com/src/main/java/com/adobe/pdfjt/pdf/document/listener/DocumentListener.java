package com.adobe.pdfjt.pdf.document.listener;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;

/**
 * A listener to which various state changes in a PDFDocument may be sent.
 * Any class can implement this as a way to be informed of important events
 * in the processing of PDFDocuments.
 * A DocumentListener can be interested in multiple message types.
 **/
public interface DocumentListener
{
	/**
	 * Get information about this listener.
	 * 
	 * @see DocumentListenerProperties
	 * @return The new listener properties object.  Inspect object fields for properties.
	 */
	DocumentListenerProperties getProperties();
	
	/**
	 * Deliver a document message to this listener.
	 * @exception PDFUnableToCompleteOperationException
	 *            Thrown if the listener cannot handle the message.
	 **/
	public void message( DocumentMessage messageType )
			throws	PDFUnableToCompleteOperationException;
}
