/*
 * Digests the document catalog for signature checking and caches the result under the catalog
 * dictionary. It feeds the digest of the document additional actions when hasValidActions accepts
 * them, the legal attestation dictionary when the selector asks for it, and the permissions
 * dictionary through updateKeysOnly. The additional-actions digest comes from an
 * AdditionalActionsDigester that shares the same cache. The final bytes come from
 * ObjectDigester.digest.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFLegalAttestation;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.HashMap;

public final class CatalogDigester extends ObjectDigester {
   /**
    * Keys of the document additional-actions dictionary that hasValidActions inspects, created
    * once for all instances.
    */
   private static final ASName dcKey = ASName.create("DC");
   private static final ASName wsKey = ASName.create("WS");
   private static final ASName dsKey = ASName.create("DS");
   private static final ASName wpKey = ASName.create("WP");
   private static final ASName dpKey = ASName.create("DP");
   private PDFCatalog catalog;

   public CatalogDigester(PDFDocument doc, PDFCatalog catalog, MessageDigestFactory digesterFactory, HashMap digestCache, ObjectSelector selector, PDFFieldSignature sigField) throws PDFInvalidParameterException {
      super(doc, digesterFactory, digestCache, selector, sigField);
      this.catalog = catalog;
   }

   @Override
   public byte[] digest() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      CosDictionary catDict = this.catalog.getCosDictionary();
      if(!this.isDigestCached(catDict)) {
         PDFAdditionalActionsDocument actions = this.catalog.getAdditionalActions();
         byte[] addDigest;
         if(actions != null && hasValidActions(actions)) {
            addDigest = (new AdditionalActionsDigester(this.pdfDoc, actions, this.digesterFactory, this.digestCache, this.selector, this.sigField)).digest();
            // The additional-actions digest bytes go straight to the inherited digester rather
            // than through update.
            this.digester.update(addDigest);
         }

         PDFLegalAttestation la = this.catalog.getLegalAttestation();
         if(la != null && this.selector.shouldDigestLegalAttestation()) {
            this.update((CosObject)la.getCosDictionary());
         }

         PDFPermissions prm = this.catalog.getPermissions();
         if(prm != null) {
            CosDictionary permDict = prm.getCosDictionary();
            this.updateKeysOnly(permDict, null);
         }

         // addDigest is reused to hold the finished catalog digest.
         addDigest = super.digest();
         this.cacheDigest(catDict, addDigest);
         return addDigest;
      } else {
         return this.getCachedDigest(catDict);
      }
   }

   /**
    * Returns true only when the object is a dictionary, DC, WS, DS and WP are each present and
    * build a valid action, and DP is present and valid too. A missing key, an invalid action, a
    * non-dictionary object, or a parse, IO or security failure gives false. Example: with DC, WS,
    * DS and WP all valid but no DP, the method reaches the end and returns false; with DC valid
    * and WS missing, it returns false at the WS check.
    */
   private static boolean hasValidActions(PDFAdditionalActions actions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosObject obj = actions.getCosObject();
      boolean hasValidAction = obj.getType() == CosObject.t_Dictionary;

      try {
         if(hasValidAction) {
            if(!((CosDictionary)obj).containsKey(dcKey)) {
               return false;
            }

            hasValidAction = PDFActionFactory.getInstance(((CosDictionary)obj).get(dcKey)).isValid();
         }

         if(hasValidAction) {
            if(!((CosDictionary)obj).containsKey(wsKey)) {
               return false;
            }

            hasValidAction = PDFActionFactory.getInstance(((CosDictionary)obj).get(wsKey)).isValid();
         }

         if(hasValidAction) {
            if(!((CosDictionary)obj).containsKey(dsKey)) {
               return false;
            }

            hasValidAction = PDFActionFactory.getInstance(((CosDictionary)obj).get(dsKey)).isValid();
         }

         if(hasValidAction) {
            if(!((CosDictionary)obj).containsKey(wpKey)) {
               return false;
            }

            hasValidAction = PDFActionFactory.getInstance(((CosDictionary)obj).get(wpKey)).isValid();
         }

         // Reached with false when the object is not a dictionary or one of the four actions was
         // invalid.
         if(!hasValidAction) {
            return hasValidAction;
         }

         if(((CosDictionary)obj).containsKey(dpKey)) {
            hasValidAction = PDFActionFactory.getInstance(((CosDictionary)obj).get(dpKey)).isValid();
            return hasValidAction;
         }

         hasValidAction = false;
      } catch (PDFCosParseException e) {
         hasValidAction = false;
      } catch (PDFIOException e) {
         hasValidAction = false;
      } catch (PDFSecurityException e) {
         hasValidAction = false;
      }

      return hasValidAction;
   }
}
