/*
 * Produces CAdES detached signatures by reusing the PKCS7Signer setup and passing the bytes to
 * sign to the builder's CAdES packet method, together with the CAdES options. The signature-size
 * estimate takes the same credentials, context, digester and options that sign uses.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.internal.io.stream.IO;
import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.services.digsig.SignatureOptionsCADES;
import com.adobe.pdfjt.services.digsig.spi.CryptoContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CADESDetachedSigner extends PKCS7Signer {

	/**
	 * Default options, replaced when the constructor receives a non-null set.
	 */
	private SignatureOptionsCADES options = SignatureOptionsCADES.newInstance();

	public CADESDetachedSigner(RSACredentials credentials, CryptoContext cryptoContext,
			AbstractDigester  digester,
			RSAPKCS7SignedDataBuilder builder, SignatureOptionsCADES options) {
		super(credentials, cryptoContext, true, digester, builder);

		if (options != null )
			this.options = options;

	}

	@Override
	public byte[] sign( InputStream inputData) throws PDFSignatureException {

		byte[] signature = null;

        byte[] bytes = null;
				
		// When the signer is detached and the crypto context names DSA, the whole input is
		// buffered and passed on raw. In every other case getSignatureBytes derives the bytes from
		// the stream.
		if (isDetached && "DSA".equals(cryptoContext.getSignatureAlgorithm()))
	    {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			try {
				IO.copy(inputData, bos);
			} catch (IOException e) {
				throw new PDFSignatureException("unable to copy contents");
			}

	        bytes = bos.toByteArray();
	    }
		else
			bytes = getSignatureBytes(inputData);
			

		// The cast holds because this class's constructor accepts only RSACredentials.
		signature = signedDataBuilder.buildPacketForCADES( bytes, (RSACredentials)credentials,
				cryptoContext, false, options );

		return signature;

	}

	/**
     * Return the size of the signature currently needed in bytes.
     *
     * @return The size of the signature in bytes.
     * @exception PDFSignatureException if the signature size cannot be
     *            determined.
     */
	@Override
	public int getSignatureSize() throws PDFSignatureException {

		// Passes the same options used by sign, so option settings that change the packet also
		// change the estimate.
		return RSASigningUtils.estimatePacketSizeUsingRSAForCADES((RSACredentials) credentials, cryptoContext, digester, options);
		
	}
}
