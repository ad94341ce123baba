package net.normelia.dsm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.doc.InMemoryDoc;

/**
 * Data which is to be signed.
 */
public class ToBeSigned {

	/**
	 * Algorithm used to sign the bytes.
	 */
	private SignatureAlgorithm signatureAlgorithm;
	/**
	 * Bytes to be signed.
	 */
	private byte[] bytes;

	/**
	 * PAdES related.
	 */
	private int byteRangeOffset = -1;
	/**
	 * PAdES: Prepared document must be saved at pre-sign phase.
	 */
	private byte[] updatedDocument;
	/**
	 * The digest (hash) value of the document which corresponds to the byte-ranges specified in the PDF ByteRange dictionary.
	 */
	private byte[] documentDigestBytes;

	/**
	 * Leaves the algorithm null and byteRangeOffset at -1. Set the algorithm before calling
	 * getBytesDigest.
	 */
	public ToBeSigned(byte[] bytes) {
		this.bytes = bytes;
	}

	public ToBeSigned(byte[] bytes, int byteRangeOffset) {
		this.bytes = bytes;
		this.byteRangeOffset = byteRangeOffset;
	}

	public ToBeSigned(SignatureAlgorithm signatureAlgorithm, byte[] bytes) {
		this.signatureAlgorithm = signatureAlgorithm;
		this.bytes = bytes;
	}

	/**
	 * Gets bytes
	 *
	 * @return value of bytes
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * Get signature algorithm
	 *
	 * @return value of signature algorithm
	 */
	public SignatureAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * Needs an algorithm with a digest: a null algorithm or a RAW constant (null digest) fails
	 * with NullPointerException. A fresh MessageDigest per call keeps calls independent.
	 */
	public byte[] getBytesDigest() throws DSMException {
		try {
			return MessageDigest.getInstance(signatureAlgorithm.getDigestAlgorithm().getJcaName()).digest(bytes);
		}
		catch (NoSuchAlgorithmException e) {
			throw new DSMException("Failed to digest to-be-signed content", e);
		}
	}

	/**
	 * Get byteRangeOffset
	 *
	 * @return value of byteRangeOffset
	 */
	public int getByteRangeOffset() {
		return byteRangeOffset;
	}

	public byte[] getUpdatedDocumentInBytes() {
		return updatedDocument;
	}

	/**
	 * Wraps the stored array in a new InMemoryDoc on each call.
	 */
	public DocOutStream getUpdatedDocument() {
		return new InMemoryDoc(updatedDocument);
	}

	public byte[] getDocumentDigestBytes() {
		return documentDigestBytes;
	}

	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * Arrays are stored and returned by reference, so later changes by the caller show through
	 * here.
	 */
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setByteRangeOffset(int byteRangeOffset) {
		this.byteRangeOffset = byteRangeOffset;
	}

	public void setUpdatedDocument(byte[] updatedDocument) {
		this.updatedDocument = updatedDocument;
	}

	public void setDocumentDigestBytes(byte[] documentDigestBytes) {
		this.documentDigestBytes = documentDigestBytes;
	}
}
