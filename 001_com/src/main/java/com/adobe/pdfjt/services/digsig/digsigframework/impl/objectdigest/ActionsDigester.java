/*
 * Computes the digest of a PDF action for signature checking, reusing a digest already cached for
 * the same action dictionary. A rendition action contributes the digest of its rendition, computed
 * by a RenditionDigester that shares this digester's cache, selector and signature field. Any
 * other action contributes the values of a fixed list of action keys. The collected input is then
 * finished by ObjectDigester.digest and stored in the cache under the action's dictionary.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionRendition;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.multimedia.PDFRendition;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.HashMap;

public final class ActionsDigester extends ObjectDigester {
   private PDFAction action;
   /**
    * Key names for the Base and Volume entries of the key list, built once per instance.
    */
   private final ASName baseKey = ASName.create("Base");
   private final ASName volumeKey = ASName.create("Volume");

   public ActionsDigester(PDFDocument doc, PDFAction action, MessageDigestFactory digesterFactory, HashMap digestCache, ObjectSelector selector, PDFFieldSignature sigField) throws PDFInvalidParameterException {
      super(doc, digesterFactory, digestCache, selector, sigField);
      this.action = action;
   }

   @Override
   public byte[] digest() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      CosDictionary actionDict = this.action.getCosDictionary();
      if(!this.isDigestCached(actionDict)) {
         if(this.action instanceof PDFActionRendition) {
            this.digestRendition((PDFActionRendition)this.action);
         } else {
            this.updateValuesOnly(actionDict, new ASName[]{ASName.k_S, ASName.k_D, ASName.k_F, ASName.k_NewWindow, ASName.k_O, ASName.k_P, ASName.k_B, this.baseKey, ASName.k_Sound, this.volumeKey, ASName.k_Annot, ASName.k_T, ASName.k_H, ASName.k_N, ASName.k_JS, ASName.k_URI}, true);
         }

         byte[] digest = super.digest();
         this.cacheDigest(actionDict, digest);
         return digest;
      } else {
         return this.getCachedDigest(actionDict);
      }
   }

   private void digestRendition(PDFActionRendition rendition) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if(rendition.hasRendition()) {
         PDFRendition pdfRendition = (PDFRendition)rendition.getRendition();
         RenditionDigester renditionDigester = new RenditionDigester(this.pdfDoc, pdfRendition, this.digesterFactory, this.digestCache, this.selector, this.sigField);
         byte[] digest = renditionDigester.digest();
         this.update(digest);
      }

   }
}
