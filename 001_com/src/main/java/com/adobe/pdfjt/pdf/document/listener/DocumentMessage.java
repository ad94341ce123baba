package com.adobe.pdfjt.pdf.document.listener;

import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A message, sent to a PDFDocument listener, which describes some
 * important processing event in relation to the document for which the listener is registered.
 **/
public class DocumentMessage
{
	/**
	 * The constructor is private, so only the four constants below exist and types can be compared
	 * by identity.
	 */
	public final static class MessageType
	{

		private MessageType(String name)
		{
			this.label = name;
		}
		String label;

		public String toString()
		{
			return label;
		}
	}

	/**
	 * The document is being saved.
	 */
	public final static MessageType SAVE = new MessageType("Save");

	/**
	 * The document is being closed.
	 */
	public final static MessageType CLOSE = new MessageType("Close");

	/**
	 * The document is finished.
	 */
	public final static MessageType FINISH = new MessageType("Finish");

	/**
	 * Fonts are to be flushed.
	 */
	public final static MessageType FLUSH_FONTS = new MessageType("Flush Fonts");

	private final MessageType type;

	private final PDFDocument document;

	/**
	 * Stays false until setListenersDirty; sendMessage sets it before delivery.
	 */
	private boolean listenersDirty;

	private boolean documentDirty;

	public DocumentMessage(MessageType messageType, PDFDocument root)
	{
		this.type = messageType;
		this.document = root;
		// Snapshot of the document state when the message is built; root must not be null.
		// setDocumentDirty can override it later.
		this.documentDirty = this.document.isInternalStateDirty();
	}

	/**
	 * Get the type of the message returned.
	 * @return the type of this message.
	 */
	public MessageType getMessageType()
	{
		return type;
	}

	/**
	 * Obtain the document that a message belongs to.
	 * @return the document that a message belongs to.
	 */
	public PDFDocument getDocument()
	{
		return document;
	}

	/**
	 * Set whether any listener of the document is dirty.
	 * @param dirty whether any listener of the document is dirty.
	 */
	public void setListenersDirty(boolean dirty)
	{
		this.listenersDirty = dirty;
	}

	/**
	 * Whether any listener of the document is dirty.
	 * @return whether or not any listener of the document is dirty
	 */
	public boolean listenersDirty() {
		return this.listenersDirty;
	}

	/**
	 * Set whether the document is dirty.
	 * @param dirty whether the document is dirty.
	 */
	public void setDocumentDirty(boolean dirty)
	{
		this.documentDirty = dirty;
	}

	/**
	 * Whether the document is dirty.
	 * @return whether or not the document is dirty
	 */
	public boolean documentDirty() {
		return this.documentDirty;
	}
}
