/*
 * Wraps a LinkedHashMap from ASName keys to ASObject values, so a dictionary can be used as a
 * java.util.Map while keeping insertion order for printing and writing. put and replace both
 * overwrite an existing key and return the old value. The typed getters return null for an absent
 * key or a null value, and throw PDFUnableToCompleteOperationException when the value has another
 * type. write emits "<<", then each key, a space and its value, with entries separated by a space,
 * and then ">>".
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ASDictionary extends ASObject implements Map<ASName, ASObject> {

	/**
	 * Keys keep their first insertion order, and putting a key again does not move it.
	 */
	private Map<ASName, ASObject> entries = new LinkedHashMap<ASName, ASObject>();

	/**
	 * Behaves exactly like put: it also adds the key when it is absent.
	 */
	public ASObject replace(ASName key, ASObject value) {
		return entries.put(key, value);
	}

	public boolean exists(ASName key) {
		return entries.containsKey(key);
	}

	/**
	 * Chosen at compile time for ASName arguments. It returns the removed value, or null, typed as
	 * Object.
	 */
	public Object remove(ASName key) {
		return entries.remove(key);
	}

	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("<<");

		// Each entry is preceded by a space, and its key and value are separated by another space.
		// One entry therefore gives "<< key value>>", with no space before the closing brackets.
		for (ASName key : keySet()) {
			ASObject object = entries.get(key);
			stringBuilder.append(' ');
			stringBuilder.append(key.toString());
			stringBuilder.append(' ');
			stringBuilder.append(object.toString());
		}
		stringBuilder.append(">>");
		return stringBuilder.toString();
	}

	public void write(OutputByteStream outStream) throws PDFIOException {
		try {
			// The live keySet view is iterated, so the map must not be changed while it is being
			// written.
			Set<ASName> keys = keySet();

			outStream.write('<');
			outStream.write('<');

			Iterator iterator = keys.iterator();
			while (iterator.hasNext()) {
				ASName key = (ASName) iterator.next();
				key.write(outStream);
				outStream.write(' ');
				ASObject value = entries.get(key);
				value.write(outStream);
				if (iterator.hasNext()) {
					// 32 is the ASCII space, the same separator that is written after each key.
					outStream.write(32);
				}
			}
			outStream.write('>');
			outStream.write('>');

		} catch (IOException ioe) {
			throw new PDFIOException(ioe);
		}
	}

	/**
	 * An absent key and a key mapped to null both return null, so a null result does not tell
	 * whether the key is present.
	 */
	public ASNumber getNumber(ASName key) throws PDFUnableToCompleteOperationException {
		ASObject obj = entries.get(key);
	
		if (obj != null && (!(obj instanceof ASNumber) )) {
			throw(new PDFUnableToCompleteOperationException("ASNumber Expected"));
		}

		return((ASNumber) obj );

	}

	public ASBoolean getBoolean(ASName key) throws PDFUnableToCompleteOperationException {
		ASObject obj = entries.get(key);
	
		if (obj != null && (!(obj instanceof ASBoolean) )) {
			throw(new PDFUnableToCompleteOperationException("ASBoolean Expected"));
		}

		return((ASBoolean) obj );

	}

	public ASName getName(ASName key) throws PDFUnableToCompleteOperationException {

		ASObject obj = entries.get(key);
	
		if (obj != null && (!(obj instanceof ASName) )) {
			throw(new PDFUnableToCompleteOperationException("ASName Expected"));
		}

		return((ASName) obj );

	}

	public ASString getString(ASName key) throws PDFUnableToCompleteOperationException {
		ASObject obj = entries.get(key);
	
		if (obj != null && (!(obj instanceof ASString) )) {
			throw(new PDFUnableToCompleteOperationException("ASString Expected"));
		}

		return((ASString) obj );
	}

	public ASArray getArray(ASName key) throws PDFUnableToCompleteOperationException {
		ASObject obj = entries.get(key);
	
		if (obj != null && (!(obj instanceof ASArray) )) {
			throw(new PDFUnableToCompleteOperationException("ASArray Expected"));
		}

		return((ASArray) obj );
	}

	public ASDictionary getDictionary(ASName key) throws PDFUnableToCompleteOperationException {
		ASObject obj = entries.get(key);

		if (obj != null && (!(obj instanceof ASDictionary) )) {
			throw(new PDFUnableToCompleteOperationException("ASDictionary Expected"));
		}

		return((ASDictionary) obj );	
	}

	public int size() {
		return entries.size();
	}

	public void clear() {
		entries.clear();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public boolean containsKey(Object arg0) {
		return entries.containsKey(arg0);
	}

	public boolean containsValue(Object arg0) {
		return entries.containsValue(arg0);
	}

	public Collection<ASObject> values() {
		return entries.values();
	}

	public void putAll(Map<? extends ASName, ? extends ASObject> arg0) {
		entries.putAll(arg0);
	}

	public Set<Map.Entry<ASName, ASObject>> entrySet() {
		return entries.entrySet();
	}

	public Set<ASName> keySet() {
		return entries.keySet();
	}

	/**
	 * get, remove and containsKey accept any Object, so a key that is not an ASName simply finds
	 * no match.
	 */
	public ASObject get(Object key) {
		return entries.get(key);
	}

	public ASObject remove(Object key) {
		return entries.remove(key);
	}

	public ASObject put(ASName key, ASObject value) {
		return entries.put(key, value);
	}
}
