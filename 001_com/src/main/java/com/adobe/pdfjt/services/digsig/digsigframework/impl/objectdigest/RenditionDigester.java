package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.multimedia.PDFMediaClip;
import com.adobe.pdfjt.pdf.multimedia.PDFMediaClipData;
import com.adobe.pdfjt.pdf.multimedia.PDFRendition;
import com.adobe.pdfjt.pdf.multimedia.PDFRenditionMedia;
import com.adobe.pdfjt.pdf.multimedia.PDFRenditionSelector;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.HashMap;

/**
 * This class calculates the MessageDigest for a PDF rendition
 * object.
 */
public final class RenditionDigester extends ObjectDigester {

    /**
     * the PDF rendition
     */
    private PDFRendition rendition;

    /**
     * RenditionDigester constructor.
     * 
     * @param pdfDoc
     *            the PDF document to be digested
     * @param rendition
     *            the PDF rendition
     * @param digestFactory
     *            the MessageDigest factory
     * @param digestCache
     *            the object digest cache
     * @param selector
     *            the object selector
     * @param signatureField
     *            the signature field
     */
    public RenditionDigester(PDFDocument pdfDoc, PDFRendition rendition, MessageDigestFactory digestFactory,
            HashMap digestCache, ObjectSelector selector, PDFFieldSignature signatureField) 
            throws PDFInvalidParameterException
    {
        super(pdfDoc, digestFactory, digestCache, selector, signatureField);
        this.rendition = rendition;
    }

    /**
     * digest the PDF rendition
     * 
     * @return the rendition digest
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException 
     */
    @Override
    public byte[] digest() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException 
    {
        byte[] renditionDigest = null;

        CosDictionary renditionDict = rendition.getCosDictionary();

        // see if we've calculated one already.
        if (!isDigestCached(renditionDict)) {
            // Calculate the MessageDigest for this object. Currently, we
            // support
            // the following rendition keys:
            // MediaClip

            // digest the embedded media clip for a media rendition.
            if (rendition instanceof PDFRenditionMedia) {
                PDFRenditionMedia mediaRendition = (PDFRenditionMedia) rendition;
                if (mediaRendition.hasMediaClip()) {
                    digestMediaClip(mediaRendition.getMediaClip());
                }
            }
            // for a selector rendition, digest each of its renditions
            // in turn.
            else if (rendition instanceof PDFRenditionSelector) {
                // Each nested rendition is digested separately and its result is fed in iteration
                // order, so reordering the selector's renditions changes this digest.
                PDFRenditionSelector.Iterator iter = ((PDFRenditionSelector) rendition)
                        .iterator();
                while (iter.hasNext()) {
                    PDFRendition rend = (PDFRendition) iter.next();
                    RenditionDigester rendDigester = new RenditionDigester(pdfDoc, rend, digesterFactory,
                            digestCache, selector, sigField);
                    byte[] nestedDigest = rendDigester.digest();
                    update(nestedDigest);
                }
            }
            // finalize the digest using the current Digester
            renditionDigest = super.digest();

            // cache the digest
            cacheDigest(renditionDict, renditionDigest);
        } else {
            renditionDigest = getCachedDigest(renditionDict);
        }

        return renditionDigest;
    }

    /**
     * digest a rendition's media clip
     * 
     * @param mediaClip
     *            the rendition media clip
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException 
     */
    private void digestMediaClip(PDFMediaClip mediaClip) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // only media clip data objects are digested.
        if (mediaClip instanceof PDFMediaClipData) {
            CosObject cosobj = mediaClip.getCosObject();

            // The whole clip data object is fed to the digester, not only its media.
            update(cosobj);
        }
    }
}
