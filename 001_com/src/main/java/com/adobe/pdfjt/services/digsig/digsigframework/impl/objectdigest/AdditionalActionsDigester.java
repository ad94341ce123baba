/*
 * Digests an additional-actions dictionary without adding any entries of its own. On a cache miss
 * it finishes ObjectDigester's digest as it stands and stores the result under the dictionary; on
 * a hit it returns the stored bytes.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.HashMap;

public final class AdditionalActionsDigester extends ObjectDigester {
   private PDFAdditionalActions actions;

   public AdditionalActionsDigester(PDFDocument doc, PDFAdditionalActions actions, MessageDigestFactory digesterFactory, HashMap digestCache, ObjectSelector selector, PDFFieldSignature sigField) throws PDFInvalidParameterException {
      super(doc, digesterFactory, digestCache, selector, sigField);
      this.actions = actions;
   }

   @Override
   public byte[] digest() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      CosDictionary dict = this.actions.getCosDictionary();
      if(!this.isDigestCached(dict)) {
         byte[] digest = super.digest();
         this.cacheDigest(dict, digest);
         return digest;
      } else {
         return this.getCachedDigest(dict);
      }
   }
}
