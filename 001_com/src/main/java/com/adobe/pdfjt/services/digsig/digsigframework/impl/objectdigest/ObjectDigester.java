package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.agl.text.RuleBasedCollator;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.filter.FlateOutputStream;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.QuickSort2;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedTemplates;
import com.adobe.pdfjt.pdf.multimedia.PDFRendition;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFTemplate;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class ObjectDigester
{
	/**
	 * Result of classifyAndDigest: generic is true when d matched no known kind; digest is null
	 * when a kind matched but nothing was digested.
	 */
	private static class DictionaryDigest
	{
		boolean generic;
		byte digest[];
		
		DictionaryDigest( boolean generic, byte digest[] )
		{
			this.generic = generic;
			this.digest = digest;
		}
	}
	
	/**
	 * These tags are written into the digest ahead of each value. They do not follow the
	 * CosObject.getType numbering used elsewhere in this class: an array has getType 5 but tag 7,
	 * and a stream has getType 7 but tag 8. Changing either set changes every digest.
	 */
	protected static final byte kNullType		= (byte)0;
	protected static final byte kIntegerType	= (byte)1;
	protected static final byte kRealType		= (byte)2;
	protected static final byte kBooleanType	= (byte)3;
	protected static final byte kNameType		= (byte)4;
	protected static final byte kStringType		= (byte)5;
	protected static final byte kDictionaryType	= (byte)6;
	protected static final byte kArrayType		= (byte)7;
	protected static final byte kStreamType		= (byte)8;
	
	protected static final boolean DIGEST_KEYS = true;
	protected static final boolean DONT_DIGEST_KEYS = false;
	protected static final boolean DIGEST_VALUES = true;
	protected static final boolean DONT_DIGEST_VALUES = false;
	protected static final boolean IGNORE_MISSING_ENTRIES = true;
	protected static final boolean DONT_IGNORE_MISSING_ENTRIES = false;
	
	protected PDFDocument pdfDoc;
	protected MessageDigestFactory digesterFactory;
	protected MessageDigest digester;
	protected HashMap digestCache;
	protected ObjectSelector selector;
	protected PDFFieldSignature sigField;
	
	/**
	 * Placeholder of digest length, stored in the cache while an object is being digested.
	 */
	protected byte[] dummyMarkerHash;
	
	public ObjectDigester(PDFDocument pdfDoc,
			MessageDigestFactory digesterFactory,
			HashMap digestCache,
			ObjectSelector selector,
			PDFFieldSignature sigField)
	throws PDFInvalidParameterException
	{
		this.pdfDoc = pdfDoc;
		this.digesterFactory = digesterFactory;
		// Each instance has its own MessageDigest. Nested values are digested by fresh instances,
		// and only their results are fed into this one.
		this.digester = digesterFactory.newMessageDigest();
		this.digestCache = digestCache;
		this.selector = selector;
		this.sigField = sigField;
		this.dummyMarkerHash = new byte[digester.getDigestLength()];
	}

	/**
	 *
	 * @return A dummy digest that looks like the digests our algorithm generates.
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws PDFInvalidParameterException
	 */
	public byte[] dummyDigest()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		// Digest of empty input, with the same length as a real digest.
		MessageDigest dummyDigester = digesterFactory.newMessageDigest();
		return dummyDigester.digest();
	}

	/**
	 *
	 * @return A digest of the right length but with all ZERO values 
	 */
	private byte[] zeroDigest()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		// The length comes from a real digest, so it always matches the algorithm.
		MessageDigest zeroDigester = digesterFactory.newMessageDigest();
		byte [] zDigest = zeroDigester.digest();
		for(int i = 0; i < zDigest.length; i++) {
			zDigest[i] = (byte)0;
		}
		return zDigest;
	}
	
	/**
	 *
	 * @return The generated digest.
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	public byte[] digest() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException  {
		// MessageDigest.digest() resets the digester, so a second call returns the digest of empty
		// input.
		return digester.digest();
	}
	
	/**
	 *
	 * @param b
	 */
	protected void update(byte b) {
		digester.update(b);
	}

	/**
	 *
	 * @param buffer
	 */
	protected void update(byte[] buffer) {
		digester.update(buffer);
	}

	/**
	 *
	 * @param buffer
	 * @param start
	 * @param length
	 */
	protected void update(byte[] buffer, int start, int length) {
		digester.update(buffer, start, length);
	}
	
	/**
	 * @param o
	 * @return Whether digest has been cached for object o
	 */
	protected boolean isDigestCached(CosObject o) {
		if(digestCache.containsKey(o)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * @param o
	 * @return a cached digest for object o
	 */
	protected byte[] getCachedDigest(CosObject o) {
		byte[] retDigest = null;
		
		// This may return the placeholder if o is still being digested higher up the call chain.
		retDigest = (byte[])digestCache.get(o);
		return retDigest;
	}
	
	/**
	 * cache a digest for CosObject o
	 * @param o
	 * @param d digest to cache
	 */
	protected void cacheDigest(CosObject o,byte[] d) {
		digestCache.put(o,d);
	}
	
	/**
	 *
	 * @param o
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	public void update(CosObject o) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		DigestDebugLog.counter++;
		/* special case for null object */
		if (null == o) {
			updateObject(o);
		} 
		else  if (o instanceof CosContainer) {
			
			DictionaryDigest dd = null;
			byte identityDigest[] = null;
			int type = o.getType();
			/* first, classify dictionaries that are catalog, page etc
			 * that can be identified.  These are not sensitive to the context in which they
			 * appear.
			 */
			if (type == CosObject.t_Dictionary) 
			{
				dd = classifyAndDigest((CosDictionary)o);
				// A popup annotation, or any recognised dictionary the selector declines, arrives
				// here with no digest.
				if (null == dd.digest) 
				{
					/* a recognised dictionary that was not digested is
					 * represented by a zero digest.
					 */
					if (!dd.generic)
					{
						identityDigest = zeroDigest();
						digester.update(identityDigest);
					}
				} 
				else 
				{
					identityDigest = dd.digest;
					// this is done in the classifyAndDigest method
				}
			}
			/* next determine if this object has been previously digested. If it has
			 * take the value in the hashMap and put it into the output digest.
			 * If not, digest it using an auxiliary ObjectDigester put the digest in the map
			 * and put it into the output digest.
			 * 
			 * Important: if we get here, we are either processing a dictionary that is generic
			 * or any array or stream.
			 * 
			 * Note: before digesting, a dummy entry is put into the hashmap indicating that the
			 * processing of the object has been started.  This handles the case where the object
			 * references itself.
			 */
			if((dd == null) || (dd.generic)) 
			{
				// A placeholder is cached before the object is digested. If the object refers back
				// to itself while it is still being processed, the lookup finds this entry and
				// adds the placeholder instead of recursing forever. The final digest replaces the
				// placeholder afterwards.
				if(!isDigestCached(o)) 
				{
					/* The generic object digest algorithm is applied
					 * which is a digest of all the keys and their values
					 */
					cacheDigest(o,dummyMarkerHash);
					// The shared digestCache is passed on, so every nested digester reads and
					// fills the same cache. Only the MessageDigest is new.
					ObjectDigester od = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
					od.updateObject(o);
					identityDigest = od.digest();
					digester.update(identityDigest);
					cacheDigest(o,identityDigest);
				}
				else 
				{
					identityDigest = getCachedDigest(o);
					digester.update(identityDigest);
				}
			}
			/*
			* for all cases now add in digests of referenced items
			*/
			if (type == CosObject.t_Stream) 
			{
				CosStream s = (CosStream) o;
				if (s.containsKey(ASName.k_Resources)) 
				{
					try 
					{
						update(s.get(ASName.k_Resources));
					}
					catch (PDFCosParseException exception) 
					{
						throw new PDFInvalidDocumentException ("Invalid document encountered when computing object digest",exception);
					} 
					catch (PDFIOException exception) 
					{
						throw new PDFIOException ("IO exception encountered when computing object digest",exception);
					} 
					catch (PDFSecurityException exception) 
					{
						throw new PDFSecurityException ("Security exception encountered when computing object digest",exception);
					}
				}
			}
		} 
		else 
		{
			/* for non-containers, digest the content directly */
			updateObject(o);
		}
		DigestDebugLog.counter--;
	}
	
	/**
	 *
	 * @param tag
	 */
	protected void updateTag(byte tag) {
		digester.update(tag);
	}

	
	/**
	 *
	 * @param length
	 */
	protected void updateLength(int length) {
		// Lengths and counts are written as 4 big-endian bytes with no tag.
		digester.update(encodeInt(length));
	}
	
	private void updateObject(CosObject o) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		if (null == o) 
		{
			updateNull();
		} 
		else 
		{
			// type codes: 0 null, 1 numeric, 2 boolean, 3 name, 4 string, 5 array, 6 dictionary, 7 stream
			int type = o.getType();
			if (type == CosObject.t_Null) 
			{
				updateNull();
			} 
			else if (type == CosObject.t_Numeric) 
			{
				CosNumeric numeric = (CosNumeric)o;
				// Only Integer, Long and Double values are digested. Any other Number type adds
				// nothing, not even a tag.
				Number number =numeric.numberValue();
				if (number instanceof Integer)
				{
					update(number.intValue());
				}
				else if (number instanceof Long) 
				{
					update(number.longValue());
				}
				else if (number instanceof Double) 
				{
					// A real is digested as its 16.16 fixed value, rounded to an integer in
					// updateFixed.
					updateFixed(numeric.fixedValue());
				}
			} 
			else if (type == CosObject.t_Boolean) 
			{
				update (o.booleanValue());
			} 
			else if (type == CosObject.t_Name) 
			{
				update(o.nameValue());
			} 
			else if (type == CosObject.t_String) 
			{
				try 
				{
					update((CosString)o);
				} 
				catch (PDFSecurityException exception) 
				{
					throw new PDFSecurityException ("Security exception encountered when computing object digest",exception);
				}
			} 
			else if (type == CosObject.t_Dictionary) 
			{
				update((CosDictionary)o);
			} 
			else if (type == CosObject.t_Array) 
			{
				updateArray((CosArray)o);
			}
			else if (type == CosObject.t_Stream) 
			{
				updateStream ((CosStream)o);
			}
		}
	}
	
	private void updateNull() {
		
		updateTag(kNullType);
	}
	
	/**
	 *
	 * @param value
	 */
	protected void update(int value) {
		
		updateTag(kIntegerType);
		digester.update(encodeInt(value));
	}
	
	/**
	 *
	 * @param value
	 */
	protected void update(long value) {
		
		updateTag(kIntegerType);
		// Only the low 32 bits are digested, under the integer tag. A long and an int with the
		// same low 32 bits therefore give the same bytes.
		digester.update(encodeInt((int)value));
	}

	/**
	 *
	 * @param value
	 */
	protected void updateFixed(int value) {
		
		updateTag(kRealType);
		// convert fixed (16-16) to integer
		int rounded = (value + 0x8000) >> 16;
		// Adding 0x8000 rounds halves upward. 1.5 is 0x18000, which gives 0x20000 >> 16 = 2. -1.5
		// is 0xFFFE8000, which gives 0xFFFF0000 >> 16 = -1, because >> keeps the sign.
		digester.update(encodeInt(rounded));
	}
	
	/**
	 *
	 * @param b
	 */
	protected void update(boolean b) {
		
		updateTag(kBooleanType);
		if(b) 
		{
			digester.update((byte)1);
		}
		else 
		{
			digester.update((byte)0);
		}
	}
	
	/**
	 *
	 * @param name
	 */
	protected void update(ASName name) {
		
		updateTag(kNameType);
		byte[] data = name.getBytes();
		// The byte count precedes the bytes, so adjacent names cannot run together in the digest.
		updateLength(data.length);
		digester.update(data);
	}
	
	/**
	 *
	 * @param string
	 */
	protected void update(ASString string) {
		
		updateTag(kStringType);
		updateLength(string.getBytes().length);
		digester.update(string.getBytes());
	}
	
	protected void updateUnicodeString(String string)
	{
		updateTag(kStringType);
		try
		{
			// The length also counts the two FE FF marker bytes. "A" encodes to 00 41, so length 4
			// is digested, followed by FE FF 00 41.
			byte[] data = string.getBytes("UTF-16BE");
			updateLength(data.length+2);
			digester.update((byte)0xFE);
			digester.update((byte)0xFF);
			digester.update(data);
		} 
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("UTF-16BE encoding is not supported", e);
		}	
	}
	
	/**
	 *
	 * @param data
	 */
	protected void updateString(byte[] data) {
		
		updateTag(kStringType);
		updateLength(data.length);
		digester.update(data);
	}
	
	/**
	 *
	 * @param s
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 */
	protected void update(CosString s) throws PDFSecurityException {
		
		updateTag(kStringType);
		byte[] data = s.byteArrayValue();
		updateLength(data.length);
		digester.update(data);
	}
	
	/**
	 * Recognises catalog, page, template, form resource, annotation, action and
	 * rendition dictionaries and digests them with their specific digesters.
	 * @param d
	 * @return the digest (null if none was made) and whether d is a generic dictionary
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	private DictionaryDigest classifyAndDigest(CosDictionary d) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		boolean generic = false;
		byte[] digest = null;
		// The tests run in this order and the first match decides. Reordering them changes which
		// digester handles a dictionary that passes more than one test.
		if (isCatalogDictionary(d)) 
		{
			if (selector.shouldDigestCatalog()) 
			{
				// The document's catalog is digested, not d itself.
				PDFCatalog catalog = pdfDoc.requireCatalog();
				CatalogDigester cd = new CatalogDigester(pdfDoc,catalog,digesterFactory,digestCache,selector,sigField);
				digest = cd.digest();
				digester.update(digest);
			}
		} 
		else if (isPageDictionary(d)) 
		{
			if (selector.shouldDigestPage(true)) 
			{
				PDFPage page = PDFPage.getInstance(d);
				PageDigester pd = new PageDigester(pdfDoc,page,digesterFactory,digestCache,selector,sigField);
				digest = pd.digest();
				digester.update(digest);
			}
		} 
		else if (isNamedTemplate(d)) 
		{
			if (selector.shouldDigestTemplate(true)) 
			{
				digest = digestTemplateContents(PDFTemplate.getInstance(d));
				digester.update(digest);
			}
		} 
		else if (isFormDefaultResources(d)) 
		{
			// The second argument is true only when d is the signature field's own dictionary.
			if (selector.shouldDigestFieldAnnotValue(null, d == (sigField != null ? sigField.getCosDictionary() : null))) 
			{
				// cachedDictionaryDigest adds the digest to this digester itself.
				digest = cachedDictionaryDigest(d);
			}
		} 
		else if (isFieldAnnotation(d)) 
		{
			PDFField field = PDFField.getInstance(d);
			if (selector.shouldDigestFieldAnnot(field)) 
			{
				PDFAnnotationWidget widget = PDFAnnotationWidget.getInstance(d);
				FieldAnnotDigester fad = new FieldAnnotDigester(pdfDoc,widget,digesterFactory,digestCache,selector,sigField);
				digest = fad.digest();
				digester.update(digest);
			}
		} 
		else if (isAnnotationDictionary(d)) 
		{
			if (selector.shouldDigestNonFieldAnnot()) 
			{
				PDFAnnotation annotation = PDFAnnotationFactory.getInstance(d);
				// A popup gets no digest here, so update adds a zero digest for it.
				if (annotation.getSubtype() != ASName.k_Popup) 
				{
					AnnotationDigester ad = new AnnotationDigester(pdfDoc,annotation,digesterFactory,digestCache,selector,sigField);
					digest = ad.digest();
					digester.update(digest);
				}
			}
		} 
		else if (isActionDictionary(d)) 
		{
			PDFAction action = PDFActionFactory.getInstance(d);
			ActionsDigester acd = new ActionsDigester(pdfDoc,action,digesterFactory,digestCache,selector,sigField);
			digest = acd.digest();
			digester.update(digest);
		} 
		else if (isRenditionDictionary(d)) 
		{
			PDFRendition rendition = PDFRendition.getInstance(d);
			RenditionDigester rd = new RenditionDigester(pdfDoc,rendition,digesterFactory,digestCache,selector,sigField);
			digest = rd.digest();
			digester.update(digest);
		} 
		else 
		{
			generic = true;
		}
		// generic is true only when no test matched. digest is null when a test matched but
		// nothing was digested.
		return new DictionaryDigest(generic, digest);
	}
	
	/**
	 *
	 * @param d
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	protected void update(CosDictionary d) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		
		updateDictionary(d,null);
	}
	
	/**
	 *
	 * @param d
	 * @param keys
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	private void updateDictionary(CosDictionary d, ASName keys[]) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		// The entries are digested by a separate digester. This one receives the dictionary tag,
		// the entry count and that digest, in that order.
		ObjectDigester od = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
		int size = od.updateKeysAndValues(d,keys);
		byte[] digest = od.digest();
		updateTag(kDictionaryType);
		updateLength(size);
		digester.update(digest);
	}
	
	/**
	 *
	 * @param d
	 * @param keys An ordered array of ASName objects.  This array must be in the order that names 
	 * should be added to the digestgeneration stream
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	protected int updateKeysOnly(CosDictionary d, ASName keys[]) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		return updateEntries(d,keys,DIGEST_KEYS,DONT_DIGEST_VALUES,IGNORE_MISSING_ENTRIES);
	}
	
	/**
	 *
	 * @param d
	 * @param keys An ordered array of ASName objects.  This array must be in the order that names 
	 * should be added to the digestgeneration stream
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	protected int updateValuesOnly(CosDictionary d, ASName keys[]) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		return updateEntries(d,keys,DONT_DIGEST_KEYS,DIGEST_VALUES,IGNORE_MISSING_ENTRIES);
	}

	/**
	 *
	 * @param d
	 * @param keys An ordered array of ASName objects.  This array must be in the order that names 
	 * should be added to the digest generation stream
	 * @param g  whether keys missing from d are skipped
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	protected int updateValuesOnly(CosDictionary d, ASName keys[], boolean g) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		return updateEntries(d,keys,DONT_DIGEST_KEYS,DIGEST_VALUES,g);
	}
	
	/**
	 *
	 * @param d
	 * @param keys
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	protected int updateKeysAndValues(CosDictionary d, ASName keys[]) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		return updateEntries(d,keys,DIGEST_KEYS,DIGEST_VALUES,IGNORE_MISSING_ENTRIES);
	}
	
	/**
	 * same as updateKeysAndValues(CosDictionary d, ASName keys[]) but lets the caller
	 * choose whether missing entries are skipped
	 * @param d
	 * @param keys
	 * @param g whether keys missing from d are skipped
	 *
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	protected int updateKeysAndValues(	CosDictionary d,
										ASName keys[],
			                            boolean g)  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		return updateEntries(d,keys,DIGEST_KEYS,DIGEST_VALUES,g);
	}
	
	/**
	 *
	 * @param d
	 * @param keys
	 * @param digestKeys
	 * @param digestVals
	 * @param ignoreMissing
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	private int updateEntries(	CosDictionary d,
								ASName keys[],
								boolean digestKeys,
								boolean digestVals,
								boolean ignoreMissing)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		
		int count = 0;
		
		// With an explicit list, entries follow the list order. A missing key is skipped when
		// ignoreMissing is true; otherwise it is still counted and digested with whatever d.get
		// returns.
		if (keys != null) {
			for (int i = 0; i < keys.length ; i++) {
				ASName key = keys[i];
				if((d.containsKey(key)) || (!ignoreMissing)) 
				{
					if(digestKeys)
					{
						update(key);
					}
					if(digestVals)
					{
						update(d.get(key));
					}
					count++;
				}
			}
		} else {
			Iterator it = null;
			// Without a list, keys are sorted with ASName.compareTo, so the digest does not depend
			// on the order in which entries are stored.
			TreeSet ordered = new TreeSet(new NameComparator());
			ordered.addAll(d.getKeys());
			it = ordered.iterator();
			while (it.hasNext()) {
				ASName key = (ASName) it.next();
				if(digestKeys)
				{
					update(key);
				}
				if(digestVals) 
				{
					update(d.get(key));
				}
				count++;
			}
		}
		
		// This is the number of entries digested, which callers write as the length.
		return count;
	}
	
	/**
	 *
	 * @param nameList
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	private void updateNameList(ASName nameList[]) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		
		// simulate an array
		ObjectDigester arrayDig = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
		
		ObjectDigester elementDig = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
		// get names and digest
		for(int i = 0; i < nameList.length; i++) 
		{
			// All names go into one element digest, each contributing its tag, length and bytes.
			elementDig.update(nameList[i]);
		}
		byte[] digest = elementDig.digest();
		// now add it to the array digester
		arrayDig.updateTag(kArrayType);
		arrayDig.updateLength(nameList.length);
		// The resulting list digest is what reaches this digester, not the tag and length
		// themselves.
		arrayDig.update(digest);
		// really add it to the state of this ObjectDigester
		byte[] listDigest = arrayDig.digest();
		digester.update(listDigest);
	}
	
	/**
	 *
	 * @param a
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	private void updateArray(CosArray a) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		
		// Elements go through update(CosObject), so nested containers use the cache and
		// classification. Element order affects the digest, unlike dictionary key order.
		ObjectDigester od = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);

		for (Iterator it = a.iterator() ; it.hasNext() ;) {
			CosObject element = (CosObject) it.next();
			od.update(element);
		}
		byte[] digest = od.digest();
		updateTag(kArrayType);
		updateLength(a.size());
		digester.update(digest);
	}
	
	/**
	 *
	 * @param s
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	private void updateStream(CosStream s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		
		try {
			// digest the filter and length entries of the stream dictionary,
			// then the encoded content of the stream
			ASName [] idktems = new ASName[6];

			// Only these stream dictionary keys are digested, in this fixed order, and missing
			// ones are skipped. Other entries, such as Resources, are not part of the stream
			// digest.
			idktems[0] = ASName.k_DecodeParms;
			idktems[1] = ASName.k_F;
			idktems[2] = ASName.k_FDecodeParms;
			idktems[3] = ASName.k_FFilter;
			idktems[4] = ASName.k_Filter;
			idktems[5] = ASName.k_Length;

			ObjectDigester idor = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
			int idorCount = idor.updateKeysAndValues(s,idktems);
			byte[] idorDigest = idor.digest();			
			// add the tag and length to this digest
			updateTag(kStreamType);
			updateLength(idorCount);
			digester.update(idorDigest);
			// The encoded bytes are digested, so re-encoding the same content with another filter
			// changes the digest.
			InputByteStream content = s.getStreamEncoded();
			// The available byte count is written as the stream length after a cast to int.
			long length = content.bytesAvailable();
			// add the length
			updateLength((int)length);
			// now read out the encoded content
			byte[] buffer =  new byte[4096];
			int bytesRead = content.read(buffer,0,buffer.length);
			// Reading stops at the first read that returns zero or less.
			while (bytesRead > 0)
			{
				digester.update(buffer,0,bytesRead);
				bytesRead = content.read(buffer,0,buffer.length);
			}
			content.close();
			content = null;
		}
		catch (IOException exception) {
			throw new PDFIOException (exception);
		}
	}
	
	/**
	 *
	 * @param d
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFCosParseException
	 */
	private boolean isCatalogDictionary(CosDictionary d) throws PDFIOException, PDFSecurityException, PDFCosParseException {
		boolean answer = false;
		if (d.containsKey(ASName.k_Type)) 
		{
			CosObject type = d.get(ASName.k_Type);
			// Type must be a name; a Type of any other kind is not a match.
			answer = ((type.getType() == CosObject.t_Name) && (type.nameValue() == ASName.k_Catalog));
		}
		return answer;
	}
	
	/**
	 *
	 * @param d
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFCosParseException
	 */
	private boolean isPageDictionary(CosDictionary d) throws PDFIOException, PDFSecurityException, PDFCosParseException {
		
		boolean answer = false;
		if (d.containsKey(ASName.k_Type)) {
			CosObject type = d.get(ASName.k_Type);
			answer = ((type.getType() == CosObject.t_Name) && (type.nameValue() == ASName.k_Page));
		}
		return answer;
	}
	
	/**
	 *
	 * @param d
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFCosParseException
	 */
	private boolean isNamedTemplate(CosDictionary d) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFCosParseException {
		
		boolean answer = false;
		PDFNameDictionary names = null;
		
		CosDictionary rootDictionary = d.getDocument().getRoot();
		if (rootDictionary.containsKey(ASName.k_Names)) {
			CosObject o = rootDictionary.get(ASName.k_Names);
			names = PDFNameDictionary.getInstance(o);
		}
		PDFNamedTemplates templates = names != null ? names.getNamedTemplates() : null;
		// walk the templates tree and check each template
		if (null != templates) {
			// The whole NamedTemplates tree is walked on every call, so the cost grows with the
			// number of templates for each dictionary classified.
			for (Iterator it = templates.iterator();it.hasNext();) {
				PDFTree.Entry entry = (PDFTree.Entry)it.next();
				PDFTemplate template = (PDFTemplate)entry.getValue();
				// if we find a matching template dictionary then the CosDictionary
				// d is a named template.
				if (template.getCosDictionary() == d) {
					answer = true;
					break;
				}
			}
		}
		return answer;
	}
	
	private boolean isFormDefaultResources(CosDictionary d) throws PDFIOException, PDFSecurityException, PDFCosParseException {
		boolean isDr = false;
		CosObject o = null;
		CosDictionary root = d.getDocument().getRoot();
		if (root.containsKey(ASName.k_AcroForm)) {
			o = root.get(ASName.k_AcroForm);
			// check if there is a DR in the AcroForm
			if (o.getType() == CosObject.t_Dictionary) {
				CosDictionary dr = (CosDictionary)o;
				// DR must be the same object as d, not an equal copy.
				if ((dr.containsKey(ASName.k_DR)) && (dr.get(ASName.k_DR) == d)) {
					isDr = true;
				}
			}
		}
		return isDr;
	}
	
	/**
	 *
	 * @param d
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFCosParseException
	 */
	private boolean isAnnotationDictionary(CosDictionary d) throws PDFIOException, PDFSecurityException, PDFCosParseException {
		
		boolean answer = false;
		
		// When Type is present it alone decides. Subtype is consulted only when Type is absent.
		if (d.containsKey(ASName.k_Type)) {
			CosObject type = d.get(ASName.k_Type);
			answer = ((type.getType() == CosObject.t_Name) && (((CosName)type).nameValue() == ASName.k_Annot));
		} else {
			if (d.containsKey(ASName.k_Subtype)) {
				CosObject subtype = d.get(ASName.k_Subtype);
				if(subtype.getType() == CosObject.t_Name) {
					ASName name = ((CosName)subtype).nameValue();
					answer = (name == ASName.k_Text
							|| name == ASName.k_Link
							|| name == ASName.k_FreeText
							|| name == ASName.k_Line
							|| name == ASName.k_Square
							|| name == ASName.k_Circle
							|| name == ASName.k_Highlight
							|| name == ASName.k_Underline
							|| name == ASName.k_Squiggly
							|| name == ASName.k_StrikeOut
							|| name == ASName.k_Stamp
							|| name == ASName.k_Ink
							|| name == ASName.k_Popup
							|| name == ASName.k_FileAttachment
							|| name == ASName.k_Sound
							|| name == ASName.k_Movie
							|| name == ASName.k_PrinterMark
							|| name == ASName.k_TrapNet
							|| name == ASName.create("Screen")
							|| name == ASName.k_Polygon
							|| name == ASName.k_PolyLine
							|| name == ASName.k_Caret);
				}
			}
		}
		
		return answer;
	}
	
	/**
	 *
	 * @param d
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFCosParseException
	 */
	private boolean isFieldAnnotation(CosDictionary d)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFCosParseException {
		boolean answer = false;        
		// A missing Type is accepted; a Type that is present must be the name Annot.
		if (!d.containsKey(ASName.k_Type)  ||
		    d.get(ASName.k_Type).getType() == CosObject.t_Name && d.getName(ASName.k_Type) == ASName.k_Annot) 
		{
			if (d.containsKey(ASName.k_Subtype)) 
			{
				answer = isWidgetField(d);
			}
		}
		return answer;
	}
	
	/**
	 * Checks for media (MR) and selector (SR) renditions.
	 * @param d
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFCosParseException
	 */
	private boolean isRenditionDictionary(CosDictionary d) throws PDFIOException, PDFSecurityException, PDFCosParseException {
		
		boolean answer = false;
		
		// Any dictionary whose S is the name MR or SR counts, whatever its Type.
		if (d.containsKey(ASName.k_S)) {
			CosObject subtype = d.get(ASName.k_S);
			if(subtype.getType() == CosObject.t_Name) {
				ASName name = subtype.nameValue();
				answer = (name == ASName.create("MR") ||
						name == ASName.create("SR"));
			}
		}
		
		return answer;
	}
	
	/**
	 *
	 * @param d
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFCosParseException
	 */
	private boolean isActionDictionary(CosDictionary d) throws PDFIOException, PDFSecurityException, PDFCosParseException {
		
		boolean answer = false;
		
		// When Type is present it alone decides. S is consulted only when Type is absent.
		if(d.containsKey(ASName.k_Type)) 
		{
			CosObject type = d.get(ASName.k_Type);
			answer = (type.getType() == CosObject.t_Name && ((CosName)type).nameValue() == ASName.k_Action);
		} 
		else 
		{
			if (d.containsKey(ASName.k_S)) {
				CosObject subtype = d.get(ASName.k_S);
				if(subtype.getType() == CosObject.t_Name) {
					ASName name = ((CosName)subtype).nameValue();
					answer = (name == ASName.k_Text
							|| name == ASName.k_GoTo
							|| name == ASName.k_GoToR
							|| name == ASName.k_Launch
							|| name == ASName.k_Thread
							|| name == ASName.k_URI
							|| name == ASName.k_Sound
							|| name == ASName.k_Movie
							|| name == ASName.k_Hide
							|| name == ASName.k_Named
							|| name == ASName.k_SubmitForm
							|| name == ASName.k_ResetForm
							|| name == ASName.k_ImportData
							|| name == ASName.k_JavaScript
							|| name == ASName.k_SetOCGState
							|| name == ASName.k_Rendition);
				}
			}
		}
		
		return answer;
	}
	
	/**
	 *
	 * @param d
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 */
	private boolean isWidgetField( CosDictionary d)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		boolean answer = false;
		if (d.containsKey(ASName.k_Rect)                &&
			d.containsKey(ASName.k_Subtype)              && 
			d.getName(ASName.k_Subtype) == ASName.k_Widget ) 
		{
			answer = PDFAnnotationWidget.getInstance(d).isField();
		}
		return answer;
	}
	
	/**
	 *
	 * @param a
	 * @return
	 */
	private byte[] encodeInt(int a) {
		
		byte[] b = new byte [4];
		// Big-endian: 258 becomes 00 00 01 02. Negative values keep their two's-complement bits.
		b[0] = (byte) (a >>> 24);
		b[1] = (byte) (a >>> 16);
		b[2] = (byte) (a >>> 8);
		b[3] = (byte) a;
		return b;
	}
	
	/**
	 * Returns a copy of buffer with every LF, CR, TAB, VT and space byte removed, keeping the
	 * other bytes in order. For example, "a b\r\n" becomes "ab". An empty buffer gives an empty
	 * result.
	 */
	protected byte[] normalize(byte[] buffer){
		int del = 0;
		byte [] inbuf = buffer;
		byte [] outbuf = new byte [inbuf.length];
		
		for(int i = 0; i < inbuf.length; i++){
			if(inbuf[i] == 0x0a || inbuf[i] == 0x0d || inbuf[i] == 0x09 || inbuf[i] == 0x0b || inbuf[i] == 0x20)
			{
				continue;
			}
			outbuf[del]=inbuf[i];
			del++;
		}
		byte[] nbuf = new byte[del];
		System.arraycopy(outbuf,0,nbuf,0,del);
		
		return nbuf;
	}
	
	/**
	 *
	 * @param a
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	void updateAnnotations(PDFAnnotationList a) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		
		if (null != a) {
			PDFAnnotationIterator iterator = a.iterator();
			// you have to digest and store content in a map
			// so we can finally put them in order
			HashMap digestMap = new HashMap();
			while (iterator.hasNext()) {
				PDFAnnotation annotation = iterator.next();
				// Field widgets and other annotations are gated by different selector checks, and
				// popups never get a map entry.
				if ((annotation instanceof PDFAnnotationWidget)                && 
					((PDFAnnotationWidget)annotation).isField()) 
				{
					if(selector.shouldDigestFieldAnnot(((PDFAnnotationWidget)annotation).getField()))
					{
						FieldAnnotDigester fad = new FieldAnnotDigester(pdfDoc,(PDFAnnotationWidget)annotation,digesterFactory,digestCache,selector,sigField);
						digestMap.put(annotation,fad.digest());
					}
				} 
				else 
				{
					if(selector.shouldDigestNonFieldAnnot()) 
					{
						if(!(annotation instanceof PDFAnnotationPopup)) 
						{
							AnnotationDigester ad = new AnnotationDigester(pdfDoc,annotation,digesterFactory,digestCache,selector,sigField);
							digestMap.put(annotation,ad.digest());
						}
					}
				}
			}
			/*
			 * order the annotations with AnnotComparator; popups have no
			 * entry in the map and are therefore skipped.
			 */
			int size = a.size();
			// All annotations, including those without a digest, are sorted so the result does not
			// depend on their list order. Those without a map entry are then skipped.
			PDFAnnotation[] annotsArray = new PDFAnnotation[size];
			for (int i = 0; i < size; i++) 
			{
				annotsArray[i] = a.get(i);
			}
			QuickSort2.sort_acro6(annotsArray, new ObjectDigester.AnnotComparator());
			// now add the digests in the specified order
			for(int i = 0; i < annotsArray.length; i++) 
			{
				if(digestMap.containsKey(annotsArray[i]))
				{
					// The annotation digest is added as raw bytes, with no tag or length.
					update((byte [])digestMap.get(annotsArray[i]));
				}
			}
		}
	}

	private static RuleBasedCollator sharedCollator = null;

	/**
	 * Orders annotations by their LocaleAwareAnnotationID, built with the collator. IDs are cached
	 * per comparator instance in idCache.
	 */
	public static class AnnotComparator implements Comparator {
		private Map idCache = new HashMap();
		private RuleBasedCollator collatorClone;
		
		public AnnotComparator()
		{
			try
			{
				// The collator is built once and shared, and each comparator works on its own
				// clone.
				if(sharedCollator == null)
				{
					try
					{
						// The rule string and the settings below define the sort order of
						// annotation IDs. Changing any of them reorders annotations and so changes
						// the digest.
						sharedCollator = new RuleBasedCollator("&'-'<' '<'!'<'\"'<'#'<'$'<'%'<'&'<'('<')'<'*'<','<'.'<'/'<':'<';'<'?'<'@'<'['<'\\'<']'<'^'<'_'<'`'<'{'<'|'<'}'<'~'<'+'<'<'<'='<'>'&[before1]'-'<''");
						sharedCollator.setAlternateHandlingShifted(true);
						sharedCollator.setStrength(3);
						sharedCollator.setVariableTop(sharedCollator.getCollationElementIterator("-").next());
					}
					catch (Exception e) 
					{
						/* the collation rules above are fixed and valid */
					}
				}
				collatorClone = (RuleBasedCollator)sharedCollator.clone();
			}
			catch (CloneNotSupportedException e) 
			{
				// we know that RuleBased Collator is clone-able
			}
		}
		
		public int compare(Object a1, Object a2) {
			LocaleAwareAnnotationID lID1 = null;
			LocaleAwareAnnotationID lID2 = null;
			try {
				lID1 = LocaleAwareAnnotationID.getID((PDFAnnotation)a1,idCache,collatorClone);
				lID2 = LocaleAwareAnnotationID.getID((PDFAnnotation)a2,idCache,collatorClone);
			}
			catch (PDFInvalidDocumentException e) {
				// Comparator.compare cannot throw checked exceptions, so they are wrapped.
				throw new RuntimeException("Problem enountered trying to sort annotations.",e);				
			}
			catch (PDFIOException e) {
				throw new RuntimeException("Problem enountered trying to sort annotations.",e);
			}
			catch (PDFSecurityException e) {
				throw new RuntimeException("Problem enountered trying to sort annotations.",e);
			}
			// An annotation without an ID sorts before any annotation with one, and two without
			// IDs compare equal.
			if(lID1 == null && lID2 == null)
			{
				return 0;
			}
			if(lID1 == null)
			{
				return -1;
			}
			if(lID2 == null)
			{
				return 1;
			}
			return lID1.compareTo(lID2);
		}
	}
	
	private static class NameComparator implements Comparator {
	
	    /**
	     * Orders dictionary keys in updateEntries when no key list is given.
	     */
	    public int compare(Object o1, Object o2) {
	        ASName name1 = (ASName)o1;
	        ASName name2 = (ASName)o2;
	        return name1.compareTo(name2);
	    }
	}
	
	/**
	 *
	 * @param p
	 * @return
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	 * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	 */
	protected byte[] digestTemplateContents(PDFPage p) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		byte[] digest = null;
		
		// the content streams are concatenated, wrapped in q/Q and
		// flate-compressed before they are digested
		CosDictionary pageDict = p.getCosDictionary();
		// The contents digest is cached under the page dictionary, so each page or template is
		// processed once per cache.
		if(isDigestCached(pageDict)) 
		{
			digest = getCachedDigest(pageDict);
		}
		else
		{
			PDFContents contents = p.getContents();
			PDFContents.PDFContentStreamsIterator it = contents.listIterator();
			FlateOutputStream flateOut = null;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			flateOut = new FlateOutputStream(bout);
	
			InputByteStream cos = null;
			byte[] b = new byte[4096];
	
			try
			{
				// The concatenated content is wrapped in q and Q, each on its own line.
				flateOut.write('q');
				flateOut.write('\n');
				while (it.hasNext()) 
				{
					byte lastByte = 0;
					boolean sawContent = false;
					try
					{
						cos = it.next();
						// copy this contents so we can flate output it
						int readLen = 0;
						while (0 < (readLen = cos.read(b)))
						{
							sawContent = true;
							flateOut.write(b, 0, readLen);
							lastByte = b[readLen - 1];
						}
					}
					finally
					{
						if (null != cos)
						{
							cos.close();
							cos = null;
						}
					}
					// A newline is added between streams unless the last byte already is one, so
					// tokens at the end of one stream and the start of the next cannot merge. For
					// example, "0 0 m" followed by "5 5 l" becomes "0 0 m\n5 5 l".
					if(sawContent)
					{
						// ensure members of content streams are separated between streams.
						if(lastByte != 0 && lastByte != '\n')
						{
							flateOut.write('\n');
						}
					}
				}
				flateOut.write('Q');
				flateOut.write('\n');
				flateOut.flush();
				flateOut.close();
				bout.flush();
				// b is reused to hold the compressed result. The digest depends on the exact bytes
				// FlateOutputStream produces.
				b = bout.toByteArray();
				bout.close();
			}
			catch (IOException exception)
			{
				throw new PDFInvalidDocumentException(exception);
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			digest = flateStreamDigest(bis,b.length);
			// ok we have the digest of the content streams
			// now we just place the digest in an ObjectDigester
			// that is applied to the page template dictionary.
			ObjectDigester od = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
			// The stream digest is wrapped once more, as raw bytes with no tag, before it is
			// cached.
			od.update(digest);
			digest = od.digest();
			cacheDigest(pageDict,digest);
		}
		return digest;
	}
	
	private byte[] flateStreamDigest(InputStream is, int streamLength) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
        // Digests the input as a stream whose dictionary holds Filter FlateDecode and Length
        // streamLength, with the keys in the same order as updateStream's key list.
        ASName filterValue[] = {ASName.k_FlateDecode};
        ObjectDigester od = null;
        ObjectDigester dicDig = null;
        byte [] odDigest = null;
        byte [] digest = null;        
        od = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
        
        dicDig = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
        // /Filter
        // /<filterName>
        // /Length
        // /<actual_encoded_length>
        dicDig.update(ASName.k_Filter);
        dicDig.updateNameList(filterValue);
        dicDig.update(ASName.k_Length);
        // the length of the content stream
        // that contains all content streams compressed using FlateDecode
        dicDig.update(streamLength);                    
        odDigest = dicDig.digest();
        
        // form the tag, length and digest of the dictionary
        od.updateTag(kStreamType);
        // The entry count is 2: Filter and Length.
        od.updateLength(2);
        od.update(odDigest);
        // add the content stream info
        try
        {
	        // write out the length of the stream            
	        od.updateLength(streamLength);
	    	// now add the bytes of the stream
	    	byte[] buffer =  new byte[4096];
	    	// streamLength is written before any bytes are read, so it must equal the number of
	    	// bytes the input yields.
	    	int bytesRead = is.read(buffer,0,buffer.length);
	    	while (bytesRead > 0)
	    	{
	    		od.update(buffer,0,bytesRead);
	    		bytesRead = is.read(buffer,0,buffer.length);
	    	}
			digest = od.digest();
        }
    	catch (IOException exception)
        {
			throw new PDFInvalidDocumentException(exception);
		}
		return digest;
	}
	
	/**
	* 
	* @param d
	* @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
	* @throws com.adobe.pdfjt.core.exceptions.PDFIOException
	* @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
	* @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
	*/
	private byte[] cachedDictionaryDigest(CosDictionary d) 
	throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException 
	{
		// Uses the same placeholder scheme as update(CosObject). The result covers sorted keys and
		// values only, with no dictionary tag or count, and it is added to this digester in both
		// branches.
		byte[] digest = null;
		if(isDigestCached(d)) 
		{
			digest = getCachedDigest(d);
            this.digester.update(digest);
		}
		else
		{
			cacheDigest(d,this.dummyMarkerHash);
			ObjectDigester od = new ObjectDigester(pdfDoc,digesterFactory,digestCache,selector,sigField);
			od.updateKeysAndValues(d,null);
			digest = od.digest();
			update(digest);
			cacheDigest(d,digest);
		}
		return digest;
	}
}
