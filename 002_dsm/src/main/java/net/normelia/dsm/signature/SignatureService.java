package net.normelia.dsm.signature;

import java.security.cert.CRLException;
import java.util.List;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.doc.DocOutStream;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.ValidationResult;

/**
 * Interface for document signature and validation
 *
 * @param <DOC> the document to be signed (or already signed)
 * @param <SP>  the parameters necessary to the signature
 */
public interface SignatureService<DOC, SP> {

	/**
	 * This method computes the byte-array to be signed.
	 * <p/>
	 * The returned byte array ({@code byte[]}) is used by the signing device to perform actual
	 * signature.
	 *
	 * @param toSignDocument is the document to be signed
	 * @param parameters     contains different parameters that drive the signature process
	 * @return the byte-array which one must be signed
	 * @throws DSMException
	 * @throws CertificateValidationException
	 */
	public ToBeSigned getDataToSign(DOC toSignDocument, SP parameters)
			throws DSMException, CertificateValidationException;

	/**
	 * This method signs the document. The signed document is returned.
	 *
	 * @param toSignDocument is the document to be signed
	 * @param parameters     contains different parameters that drive the signature process
	 * @return the signed document
	 * @throws DSMException
	 * @throws CertificateValidationException
	 * @throws CRLException
	 */
	public DocOutStream signDocument(DOC toSignDocument, SP parameters, SignatureValue signatureValue) throws DSMException, CertificateValidationException, CRLException;

	/**
	 * This method validates the signature(s) included in the signed document
	 *
	 * @param signedDoc is signed document
	 * @param parameters     contains different parameters that drive the validation process
	 * @return the list of validation reports for each signature
	 * @throws DSMException
	 * @throws CertificateValidationException
	 */
	public List<ValidationResult> validateDocument(SP parameters, DOC origDoc, DOC signedDoc) throws DSMException, CertificateValidationException;
}
