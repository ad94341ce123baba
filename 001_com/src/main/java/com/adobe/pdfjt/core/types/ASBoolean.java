/*
 * Holds a fixed boolean value and writes it as the bare keyword true or false; toString returns
 * the same text.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;

import java.io.IOException;

public class ASBoolean extends ASObject {
	private boolean value;
	
	public ASBoolean(boolean v) {
		value = v;
	}
	
	public boolean isTrue() {
		return value;
	}
	
	public boolean isFalse() {
		return !value;
	}
	
	public void write(OutputByteStream outStream) throws PDFIOException {
		try {
			if (isTrue()) {
				// These keywords are plain ASCII, so getBytes gives one byte per letter under any
				// common default charset.
				outStream.write("true".getBytes());
			} else {
				outStream.write("false".getBytes());
			}
		} catch (IOException ioe) {
			throw new PDFIOException(ioe);
		}
	}
	
	public String toString() {
		return (isTrue() ? "true" : "false");
	}
}
