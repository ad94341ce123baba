/*
 * Builds an in-memory CMSSignedDataGenerator by handing a new, empty generator to
 * CMSSignedDataStreamBuilder's addSignerAndCertificates. The signer, original signers and
 * certificates are therefore set up by one method for both the streaming and the non-streaming
 * path.
 */
package net.normelia.dsm.cades.signature;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.cades.CAdESSignatureParameters;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.ContentSigner;

/**
 * Non-streaming twin of CMSSignedDataStreamBuilder: builds an in-memory signed-data generator from
 * CAdES parameters, with the same signer info, original signers and certificates.
 */
public class CMSSignedDataBuilder {

    /**
     * Held only to reach its shared setup method; each builder has its own instance.
     */
    private final CMSSignedDataStreamBuilder cmsSignedDataStreamBuilder = new CMSSignedDataStreamBuilder();

    /**
     * Same rules as CMSSignedDataStreamBuilder.createCMSSignedDataStreamGenerator.
     */
    public CMSSignedDataGenerator createCMSSignedDataGenerator(CAdESSignatureParameters parameters, ContentSigner contentSigner, CMSSignedData originalCmsSignedData, byte[]... documentDigest)
            throws DSMException {
        return cmsSignedDataStreamBuilder.addSignerAndCertificates(new CMSSignedDataGenerator(), parameters, contentSigner, originalCmsSignedData, documentDigest);
    }
}
