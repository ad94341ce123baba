/*
 * Maps font resource names to PDFFont wrappers over a COS dictionary. Each stored entry is turned
 * into a font through PDFFontFactory in itemInstantiator, and entries of any other kind read back
 * as null. Lookups through get return null for missing keys. getNewName probes that lookup to pick
 * an unused key. containsValue compares fonts by their underlying COS object, not by wrapper
 * identity.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;
import java.util.Set;

public class PDFFontMap extends PDFCosDictionaryMap<PDFFont>
{
	private PDFFontMap(CosObject cosObj) throws PDFInvalidDocumentException
	{
		super(cosObj);
	}
	
	/**
	 * Returns null for an object rejected by checkNullCosObject, and otherwise reuses any cached
	 * wrapper for the same dictionary.
	 */
	public static PDFFontMap getInstance(CosObject cosObj) throws PDFInvalidDocumentException
	{
		PDFFontMap obj;
		
		if (PDFCosObject.checkNullCosObject(cosObj) == null)
			return null;
		
		obj = PDFCosObject.getCachedInstance(cosObj, PDFFontMap.class);
		
		if (obj == null)
			obj = new PDFFontMap(cosObj);
		return obj;
	}
	
	@Override
	protected PDFFont itemInstantiator(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The factory can return something other than a PDFFont, and those entries map to null.
		Object obj = PDFFontFactory.getInstance(cosObj);
		if (obj instanceof PDFFont)
			return (PDFFont)obj;
		else
			return null;
	}
	
	public static PDFFontMap newInstance(PDFDocument pdfDoc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		CosObject cosObj = PDFCosObject.newCosDictionary(pdfDoc);
		return new PDFFontMap(cosObj);
	}
	
	/**
	 * Checking the key first makes an absent key return null rather than calling the parent
	 * lookup.
	 */
	public PDFFont get(ASName key) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if (super.containsKey(key))
			return super.get(key);
		else
			return null;
	}
	
	/**
	 * A non-null base is returned unchanged if it is free. Otherwise digits are appended from 0
	 * upward. With base "Font" taken and "Font0" taken, the result is "Font1". A null base becomes
	 * "F" and always gets a digit, so it starts at "F0".
	 */
	public ASName getNewName(String base) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if (base == null)
			base = "F";
		else
		{
			ASName b = ASName.create(base);
			if (get(b) == null)
				return b;
		}
		
		int i = 0;
		ASName f = ASName.create(base + i);
		while (get(f) != null)
		{
			i++;
			f = ASName.create(base + i);
		}
		return f;
	}
	
	public void set(ASName key, PDFFont value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryValue(key, value);
	}
	
	/**
	 * Loads every entry until it finds a match, so an exception from any entry propagates.
	 */
	public boolean containsValue(PDFFont value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if (value == null)
			return false;
		
		Set<ASName> fonts = keySet();
		Iterator<ASName> iter = fonts.iterator();
		while (iter.hasNext())
		{
			PDFFont m = get(iter.next());
			if (PDFCosObject.sameCosObject(value, m))
				return true;
		}
		
		return false;
	}

	/**
	 * An entry that throws while loading is skipped and the scan continues, so this returns false
	 * instead of failing.
	 */
	public boolean containsValueNoThrow(PDFFont value)
	{
		if (value == null)
			return false;
		
		Set<ASName> fonts = keySet();
		Iterator<ASName> iter = fonts.iterator();
		while (iter.hasNext())
		{
			try
			{
				PDFFont m = get(iter.next());
				if (PDFCosObject.sameCosObject(value, m))
					return true;
			}
			catch (Exception ignored)
			{
			}
		}
		
		return false;
	}
}
