package com.adobe.pdfjt.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Passes bytes through to another stream but drops a leading XML declaration. If the first five
 * bytes match the marker, everything up to and including the next '>' is discarded. Otherwise the
 * held bytes are replayed and all later writes go straight through.
 */
public class SkipXMLPIOutputStream extends OutputStream {
	private OutputStream target;
	private byte[] marker;
	private byte[] buffer;
	private boolean passThrough;
	private boolean inDeclaration;
	private int markerMatched;

	public SkipXMLPIOutputStream(OutputStream out) throws UnsupportedEncodingException {
		target = out;
		markerMatched = 0;
		passThrough = false;
		inDeclaration = false;
		marker = "<?xml".getBytes("UTF-8");
		buffer = new byte[5];
	}

	public void close() throws IOException {
		try {
			if (!passThrough) {
				flush();
			}
		} finally {
			target.close();
		}

	}

	public void flush() throws IOException {
		target.flush();
	}

	public void write(byte[] b, int off, int len) throws IOException {
		int idx = off;
		// Only bytes fed before passThrough turns on go through the byte-by-byte scan. The rest of
		// the array is written to the target in one call.
		for (; !passThrough && len > 0; len--) {
			write(b[idx++]);
		}
		if (len > 0) {
			target.write(b, idx, len);
		}
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(int b) throws IOException {
		if (passThrough) {
			target.write(b);
		} else {
			if (inDeclaration) {
				if (b == '>') {
					passThrough = true;
				}
			} else {
				if (markerMatched >= 5) {
					inDeclaration = true;
				} else if (b == marker[markerMatched]) {
					buffer[markerMatched++] = (byte) b;
				} else {
					// passThrough is set before the replay, so the held bytes pass through
					// write(byte[],int,int) straight to the target, followed by the current byte.
					// Example: input "<a>" holds '<', fails on 'a', then writes '<' and 'a'.
					passThrough = true;
					if (markerMatched > 0) {
						write(buffer, 0, markerMatched);
					}
					target.write(b);
				}
			}
		}
	}
}
