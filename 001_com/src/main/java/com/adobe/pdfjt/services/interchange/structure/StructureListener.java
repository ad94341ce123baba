/*
 * Keeps, for one document, a map from an object number to the largest MCID found for it, so
 * repeated MCID scans can skip work. getInstance looks the listener up in the document's listener
 * registry and registers a new one on first use, so every caller on the same document shares one
 * cache. The cache is emptied when the document sends a save, close, finish or font-flush message.
 */
package com.adobe.pdfjt.services.interchange.structure;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;

import java.util.HashMap;

public class StructureListener implements DocumentListener
{
	/**
	 * Each listener instance, registered per document, holds its own cache. Keys are
	 * object numbers only.
	 */
	private HashMap<Integer, Integer> maxMCIDCache = new HashMap<Integer, Integer>();

	private StructureListener()
	{
	}

	/**
	 * Returns the registered instance, creating and registering one only when none exists yet.
	 */
	public static StructureListener getInstance(PDFDocument document)
	{
		DocumentListener listener = document.getListenerRegistry().getListener(StructureListener.class);
		if (listener == null)
		{
			StructureListener sc = new StructureListener();
			document.getListenerRegistry().registerListener(StructureListener.class, sc);
			return sc;
		}

		return (StructureListener)listener;
	}

	/**
	 * A missing key and a cached maximum of 0 both return 0, so callers cannot tell an uncached
	 * object from one whose maximum is 0.
	 */
	public int getCachedMaxMCID(int objNum)
	{
		Integer mcid = maxMCIDCache.get(objNum);
		return (mcid != null) ? mcid.intValue() : 0;
	}

	/**
	 * Overwrites any earlier value stored for the same object number.
	 */
	public void cacheMaxMCID(int objNum, int maxMCID)
	{
		maxMCIDCache.put(objNum, maxMCID);
	}

	public void removeCacheMaxMCID(int objNum)
	{
		maxMCIDCache.remove(objNum);
	}

    @Override
    public DocumentListenerProperties getProperties()
    {
        return null;
    }

    @Override
    public void message(DocumentMessage aMessage)
                        throws PDFUnableToCompleteOperationException
    {
        // Any of these messages empties the whole cache for this document.
        if(aMessage.getMessageType() == DocumentMessage.SAVE ||
           aMessage.getMessageType() == DocumentMessage.CLOSE ||
           aMessage.getMessageType() == DocumentMessage.FINISH ||
           aMessage.getMessageType() == DocumentMessage.FLUSH_FONTS)
        {
        	maxMCIDCache.clear();
        }
    }
}
