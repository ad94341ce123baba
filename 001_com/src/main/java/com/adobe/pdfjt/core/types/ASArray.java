/*
 * Wraps an ArrayList of ASObject items so that an array value can be used as a java.util.List and
 * also written out in PDF array syntax. Every List method hands its work straight to the backing
 * list, so nulls and duplicates are stored as given and index errors come from ArrayList. The
 * typed getters fetch an element by index and cast it. toString and write both render a null
 * element as the keyword null, but they space the elements differently.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ASArray extends ASObject implements List<ASObject> {
	/**
	 * The backing store. Views returned by iterator, listIterator and subList read and write this
	 * same list, so changes made through them show up in the array.
	 */
	private ArrayList< ASObject > items = new ArrayList< ASObject >();

	/**
	 * Builds "[ " and then appends each element followed by one space, so an empty array gives "[
	 * ]" and elements x and y give "[ x y ]", with a trailing space before the bracket.
	 */
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("[ ");
		ASObject item;

		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if (item != null) {
				stringBuilder.append(item.toString());
			} else {
				stringBuilder.append("null");
			}

			stringBuilder.append(" ");
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	/**
	 * The same pattern holds for every typed getter here. An out-of-range index throws
	 * IndexOutOfBoundsException from ArrayList before any type check. A null element passes the
	 * check and comes back as null. An element of another type throws
	 * PDFUnableToCompleteOperationException. Callers must therefore handle both a null result and
	 * the exception.
	 */
	public ASNumber getNumber(int idx) throws PDFUnableToCompleteOperationException {
		ASObject obj = items.get(idx);

		if (obj != null && !(obj instanceof ASNumber) ) {
			throw(new PDFUnableToCompleteOperationException("ASNumber Expected"));
		}
		return((ASNumber) obj);
	}

	public ASBoolean getBoolean(int idx) throws PDFUnableToCompleteOperationException {
		ASObject obj = items.get(idx);
	
		if (obj != null && !(obj instanceof ASBoolean) ) {
			throw(new PDFUnableToCompleteOperationException("ASBoolean Expected"));
		}
		return((ASBoolean) obj);
	}

	public ASName getName(int idx) throws PDFUnableToCompleteOperationException {
		ASObject obj = items.get(idx);

		if (obj != null && !(obj instanceof ASName) ) {
			throw(new PDFUnableToCompleteOperationException("ASName Expected"));
		}
		return((ASName) obj);
	}

	public ASString getString(int idx) throws PDFUnableToCompleteOperationException {
		ASObject obj = items.get(idx);
	
		if (obj != null && !(obj instanceof ASString) ) {
			throw(new PDFUnableToCompleteOperationException("ASString Expected"));
		}
		return((ASString) obj);
	}

	public ASArray getArray(int idx) throws PDFUnableToCompleteOperationException {
		ASObject obj = items.get(idx);

		if (obj != null && !(obj instanceof ASArray) ) {
			throw(new PDFUnableToCompleteOperationException("ASArray Expected"));
		}
		return((ASArray) obj);
	}

	public ASDictionary getDictionary(int idx) throws PDFUnableToCompleteOperationException {
		ASObject obj = items.get(idx);

		if (obj != null && !(obj instanceof ASDictionary) ) {
			throw(new PDFUnableToCompleteOperationException("ASDictionary Expected"));
		}
		return((ASDictionary) obj);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public ASObject get(int index) {
		return items.get(index);
	}

	public ASObject remove(int index) {
		return items.remove(index);
	}

	public void add(int index, ASObject element) {
		items.add(index, element);
	}

	public int indexOf(Object o) {
		return items.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return items.lastIndexOf(o);
	}

	public boolean add(ASObject o) {
		return items.add(o);
	}
	
	public boolean contains(Object o) {
		return items.contains(o);
	}
	
	public boolean remove(Object o) {
		return items.remove(o);
	}

	public boolean addAll(int index, Collection<? extends ASObject> c) {
		return items.addAll(index, c);
	}

	public boolean addAll(Collection<? extends ASObject> c) {
		return items.addAll(c);
	}

	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	public boolean removeAll(Collection<?> c) {
		return items.removeAll(c);
	}
	
	public boolean retainAll(Collection<?> c) {
		return items.retainAll(c);
	}
	
	public Iterator<ASObject> iterator() {
		return items.iterator();
	}

	public List<ASObject> subList(int fromIndex, int toIndex) {
		return items.subList(fromIndex, toIndex);
	}

	public ListIterator<ASObject> listIterator() {
		return items.listIterator();
	}

	public ListIterator<ASObject> listIterator(int index) {
		return items.listIterator(index);
	}

	/**
	 * Returns the element that was at index before the replacement, as ArrayList.set does.
	 */
	public ASObject set(int index, ASObject element) {
		return items.set(index, element);
	}

	public Object[] toArray(Object[] a) {
		return items.toArray(a);
	}

	/**
	 * Writes '[', then each element through its own write method, then ']'. An IOException from
	 * the stream is wrapped in PDFIOException.
	 */
	public void write(OutputByteStream outStream) throws PDFIOException {

		try {
			outStream.write('[');
			Iterator iterator = iterator();
			while (iterator.hasNext()) {
				ASObject element = (ASObject)iterator.next();
				if (element != null) {
					element.write(outStream);
				} else {
					// A null element is written as the four characters of the null keyword, one
					// byte per character.
					String keyword = "null";
					for (int i = 0; i < keyword.length(); i++) {
						outStream.write(keyword.charAt(i));
					}
				}
				// The space is written only between elements, so elements a and b give "[a b]".
				// This is tighter than the padded toString form.
				if (iterator.hasNext()) {
					outStream.write(' ');
				}
			}
			outStream.write(']');

		} catch (IOException ioe) {
			throw new PDFIOException(ioe);
		}
	}
}
