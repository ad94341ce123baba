package net.normelia.dsm.pades.pdf;

import java.io.OutputStream;
import java.util.List;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.pades.PAdESSignatureParameters;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.ValidationResult;

/**
 * Signing is split in two: getDataToSign returns the bytes to sign, and embedSignature writes in a
 * signature value computed outside this service. validateDocument returns a list of results and
 * hands each signature to the callback.
 */
public interface PdfSignatureService {

	/**
	 * Get the data to be signed for the document.
	 * @param pdfStream
	 * @param parameters
	 * @throws DSMException
	 */
	ToBeSigned getDataToSign(DocOutStream pdfStream, PAdESSignatureParameters parameters) throws DSMException;
	
	/**
	 * Embed signature into pdf doc.
	 * @param pdfStream
	 * @param signature
	 * @param outputStream
	 * @param parameters
	 * @throws DSMException 
	 */
	void embedSignature(DocOutStream pdfStream, byte[] signature, OutputStream outputStream, PAdESSignatureParameters parameters) throws DSMException;
	
	/**
	 * Validate a pdf doc. It can have multiple signatures. Validation callback will validate
	 * signatures one by one.
	 * @param pdfStream
	 * @param signatureValidationCallback
	 * @throws DSMException
	 * @throws CertificateValidationException
	 */
	List<ValidationResult> validateDocument(DocOutStream pdfStream, PdfSignatureValidationCallback signatureValidationCallback) throws DSMException, CertificateValidationException;
}
