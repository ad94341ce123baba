/*
 * Digests the parts of a PDF annotation that signature checking looks at, and caches the result
 * under the annotation's dictionary. On a cache miss it feeds, in order, the Contents and T
 * entries, the flags, and the digests of the action and additional actions from their own
 * digesters. It then feeds the values of several location and content keys, the movie file and
 * poster, and, for stamp annotations, the normal appearance stream. Parse, IO and security
 * failures are rethrown with a digest-specific message. The finished bytes come from
 * ObjectDigester.digest.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStamp;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.HashMap;

public final class AnnotationDigester extends ObjectDigester {
    private PDFAnnotation annotation;

    public AnnotationDigester(PDFDocument pdfDoc, PDFAnnotation anno, MessageDigestFactory digesterFactory, HashMap digestCache, ObjectSelector selector, PDFFieldSignature sigField) throws PDFInvalidParameterException {
        super(pdfDoc, digesterFactory, digestCache, selector, sigField);
        this.annotation = anno;
    }

    @Override
    public byte[] digest() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        byte[] result;
        CosDictionary annoDict = this.annotation.getCosDictionary();
        if (!isDigestCached(annoDict)) {
            try {
                String contents = this.annotation.getContents();
                // The raw Contents entry is fed in whenever getContents() returns text, except when
                // that text is exactly the two characters "()".
                if (contents != null && !(contents.length() == 2 && contents.equals("()"))) {
                    update(annoDict.get(ASName.k_Contents));
                }
                if (annoDict.containsKey(ASName.k_T)) {
                    update(annoDict.get(ASName.k_T));
                }
                // Flags are always part of the digest, even when they are zero.
                update(this.annotation.getFlags());
                PDFAction action = this.annotation.getAction();
                if (action != null) {
                    update(new ActionsDigester(this.pdfDoc, action, this.digesterFactory, this.digestCache, this.selector, this.sigField).digest());
                }
                PDFAdditionalActions add = this.annotation.getAdditionalActions();
                if (add != null) {
                    update(new AdditionalActionsDigester(this.pdfDoc, add, this.digesterFactory, this.digestCache, this.selector, this.sigField).digest());
                }
                updateValuesOnly(annoDict, new ASName[]{ASName.k_Dest, ASName.k_QuadPoints, ASName.k_InkList, ASName.k_Name, ASName.k_FS, ASName.k_Sound});
                // Only F and Poster of the movie dictionary are digested; its other entries do not
                // affect the result.
                if (annoDict.containsKey(ASName.k_Movie)) {
                    CosDictionary movieDict = annoDict.getCosDictionary(ASName.k_Movie);
                    if (movieDict.containsKey(ASName.k_F)) {
                        update(movieDict.get(ASName.k_F));
                    }
                    if (movieDict.containsKey(ASName.k_Poster)) {
                        update(movieDict.get(ASName.k_Poster));
                    }
                }
                // For stamps the N entry of AP is read as a stream. When the AS name is also a key
                // of that stream's dictionary, its value is fed first, and then the whole stream.
                if ((this.annotation instanceof PDFAnnotationStamp) && annoDict.containsKey(ASName.k_AP)) {
                    CosDictionary afstream = annoDict.getCosDictionary(ASName.k_AP);
                    if (afstream.containsKey(ASName.k_N)) {
                        CosStream formStream = afstream.getCosStream(ASName.k_N);
                        if (annoDict.containsKey(ASName.k_AS)) {
                            ASName as = annoDict.getName(ASName.k_AS);
                            if (formStream.containsKey(as)) {
                                update(formStream.get(as));
                            }
                        }
                        update((CosObject) formStream);
                    }
                }
            } catch (PDFCosParseException ex2) {
                throw new PDFInvalidDocumentException("The PDF document used is invalid ", ex2);
            } catch (PDFIOException ex) {
                throw new PDFIOException("IO exception when when computing the digest", ex);
            } catch (PDFSecurityException ex3) {
                throw new PDFSecurityException("Security exception encountered when computing digest", ex3);
            }
            byte[] computed = super.digest();
            cacheDigest(annoDict, computed);
            result = computed;
        } else {
            result = getCachedDigest(annoDict);
        }
        return result;
    }
}
