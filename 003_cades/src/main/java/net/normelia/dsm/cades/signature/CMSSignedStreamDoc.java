package net.normelia.dsm.cades.signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.MimeType;
import net.normelia.dsm.doc.Doc;

/**
 * A CMS document. This wraps output-stream of signed PKCS#7
 */
public class CMSSignedStreamDoc extends Doc {

	/**
	 * the file where the signature was or will be written to
	 */
	private String signedDataFile;

	/**
	 * Copy buffer of 10 * 1024 = 10240 bytes.
	 */
	private static final int iStreamBlockSize = 10 * 1024;

	/**
	 * Create a wrapper CMS document for the provided signed data file
	 * 
	 * @param signedDataFile
	 *          the file where the signature was or will be written to
	 */
	public CMSSignedStreamDoc(String signedDataFile) throws DSMException {
		this.signedDataFile = signedDataFile;
	}

	/**
	 * The caller must close the returned stream.
	 */
	@Override
	public InputStream openStream() throws IOException {

		return new FileInputStream(signedDataFile);
	}

	/**
	 * Copies the signature file from its start on every call. The target is flushed but not
	 * closed.
	 */
	public void writeTo(OutputStream stream) throws IOException {
		byte buffer[] = new byte[iStreamBlockSize];

		InputStream inStream = new FileInputStream(signedDataFile);
		int bytesRead = 0;

		// Write out the streams to the output stream, in blocks
		while ((bytesRead = inStream.read(buffer)) != -1) {
			stream.write(buffer, 0, bytesRead);
		}

		stream.flush();

		// Close the input stream
		inStream.close();
	}

	public MimeType getMimeType() {
		return MimeType.PKCS7;
	}

	/**
	 * Moves the signature file to filePath, deleting an existing file there first. If the rename
	 * fails, the content is copied to filePath and the source file is then deleted. After save,
	 * signedDataFile no longer exists, so openStream and writeTo fail afterwards.
	 */
	public void save(String filePath) throws IOException {
		File outputFile = new File(filePath);
		File tempfile = new File(signedDataFile);

		if (outputFile.exists()) {
			if (!outputFile.delete())
				throw new IOException("Unable to remove existing signed file " + outputFile.getAbsolutePath());
		}
		if (!tempfile.renameTo(outputFile)) {
			OutputStream out = new FileOutputStream(outputFile);
			try {
				writeTo(out);
			} finally {
				out.close();
			}
			if (!tempfile.delete())
				throw new IOException("Unable to remove temp file " + tempfile.getAbsolutePath());
		}

	}
	/**
	 * The delete result is not checked, so a missing file raises no error.
	 */
	public void remove(){
		File tempfile = new File(signedDataFile);
		tempfile.delete();
	}

}
