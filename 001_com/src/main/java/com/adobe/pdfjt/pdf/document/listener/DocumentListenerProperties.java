package com.adobe.pdfjt.pdf.document.listener;

/**
 * Preferences or attributes for this listeners. Listeners
 * may provide an instance of this class when requested via
 * com.adobe.pdfjt.pdf.document.listener.DocumentListener.getProperties().
 */
public class DocumentListenerProperties
{
	/**
	 * Construct the default properties.
	 */
	public DocumentListenerProperties()
	{
	}
}
