package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFEncryption;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.interactive.PDFViewerPreferences;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interchange.structure.PDFMarkInfo;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.formflattener.FormFlattener;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides helper functions for sanitization like sanitizing document, page, object, etc.
 *
 */
class SanitizationHelper
{
   /**
    * Sanitize document
    * @param document the PDF document
    * @throws PDFInvalidDocumentException for invalid document
    * @throws PDFIOException for IO error
    * @throws PDFSecurityException for error caused by permission issue
    * @throws PDFInvalidParameterException for error with illegal parameter
    */
   static void sanitizeDocument(PDFDocument document)
              throws PDFInvalidDocumentException,
                     PDFIOException,
                     PDFSecurityException, PDFInvalidParameterException
   {
      // The encryption is checked first -- before anything else gets done.
      checkEncryption(document);

      // Because checkEncryption has already run, a rejected document throws before the catalog is
      // changed.
      PDFCatalog catalog = document.requireCatalog();

      // Metadata
      catalog.setMetadata(null);

      // PieceInfo
      catalog.setPieceInfo(null);

      // Bookmarks
      catalog.setBookmarkRoot(null);

      // Actions
      catalog.setAdditionalActions(null);
      catalog.setOpenAction(null);

      // Names Dict
      PDFNameDictionary nameDict = catalog.getNameDictionary();
      // The name dictionary is optional. Without it there are no named destinations or scripts to
      // clear.
      if (nameDict!=null)
      {
         nameDict.setNamedDestinations(null);
         nameDict.setNamedJavaScripts(null);
      }

      // Viewer Prefs
      PDFViewerPreferences viewerPrefs = catalog.getViewerPreferences();
      if (viewerPrefs != null)
      {
         // Only the print-related preferences are cleared; all other viewer preferences stay.
         viewerPrefs.setPrintScaling(null);
         viewerPrefs.setDuplex(null);
         viewerPrefs.setPickTrayByPDFSize(null);
         viewerPrefs.setPrintPageRange(null);
         viewerPrefs.setNumCopies(null);
      }
      // Other Msc. Items
      for (int i=0; i<SanitizationHelper.documentKeys.length; i++)
         catalog.getCosDictionary().remove(SanitizationHelper.documentKeys[i]);
   }

   /**
    * Sanitize individual page of the document
    * @param page the page to sanitize
    * @throws PDFInvalidDocumentException for invalid document
    * @throws PDFIOException for IO error
    * @throws PDFSecurityException for error caused by permission issue
    * @throws PDFFontException for error in font
    * @throws PDFInvalidParameterException for error with illegal parameter
    * @throws PDFConfigurationException for error during configuration
    * @throws PDFUnableToCompleteOperationException for error caused by failing to complete operation
    */
   static void sanitizePage(PDFPage page)
              throws PDFInvalidDocumentException,
                     PDFIOException,
                     PDFSecurityException,
                     PDFFontException,
                     PDFInvalidParameterException,
                     PDFConfigurationException, 
                     PDFUnableToCompleteOperationException
   {
      // Flattening runs before the annotation list is cleared, so field appearances are drawn into
      // the page content instead of being dropped along with the annotations.
      FormFlattener.flattenPage(null, page.getPDFDocument(), page, null, false);
      
      page.setAnnotationList(null);
      page.setThumbnail(null);
      page.setAdditionalActions(null);
      page.setStructParents(null);
      page.setPieceInfo(null);

      // remove the selected page keys
      for (int i=0; i<SanitizationHelper.pageKeys.length; i++)
         page.getCosDictionary().remove(SanitizationHelper.pageKeys[i]);
   }

   /**
    * Sanitize individual object
    * @param cosObject the object to sanitize
    * @throws PDFCosParseException for error while parsing cos file
    * @throws PDFIOException for IO error
    * @throws PDFSecurityException for error caused by permission issue
    */
   static void sanitizeObject(CosObject cosObject)
          throws PDFCosParseException, PDFIOException, PDFSecurityException
   {
      // Remove a metadata stream from a dictionary
      CosObject meta = null;
      if (cosObject instanceof CosDictionary)
      {
         CosDictionary dict = (CosDictionary) cosObject;
         meta = dict.get(ASName.k_Metadata);

         // Metadata is removed only when the entry has the same type code that the stream cast
         // below relies on. Other Metadata values stay.
         if (meta!=null && meta.getType()==CosObject.t_Stream)
         {
            dict.remove(ASName.k_Metadata);
         }
      }

      if (cosObject.getType()==CosObject.t_Stream)
      {
         //
         // Transform (rewrite) any LZWDecode occourances to the Flate equivalent
         //

         CosStream cstr = (CosStream) cosObject;
         if (hasLzwFilter(cstr))
         {
            // Each output filter entry is an array of a filter name and its decode parameters. The
            // single entry here, FlateDecode with null parameters, replaces the whole output
            // chain. The written stream therefore carries only Flate, whatever else its input
            // chain held.
            CosArray outfilters = cstr.getDocument().createCosArray();
            CosArray flateDecode = cstr.getDocument().createCosArray();

            flateDecode.addName(ASName.k_FlateDecode);
            flateDecode.add(cstr.getDocument().createCosNull());

            outfilters.add(flateDecode);
            try
            {
               // The IOException is wrapped so callers see only the declared PDF exceptions.
               cstr.setOutputFiltersList(outfilters);
            }
            catch(IOException ee)
            {
               // I/O error on the stream
               throw new PDFIOException(ee);
            }
         }
      }
      
   }

   /**
    * Strip tagged structure
    * @param document the PDF document whose structure is needed to be stripped
    * @throws PDFInvalidDocumentException for invalid document
    * @throws PDFIOException for IO error
    * @throws PDFSecurityException for error caused by permission issue
    */
   static void stripStructure(PDFDocument document)
          throws PDFInvalidDocumentException,
                 PDFIOException,
                 PDFSecurityException
   {
      PDFCatalog catalog = document.requireCatalog();
      PDFInteractiveForm form = catalog.getInteractiveForm();

      if (form != null)
         form.setChildren(null);

      // Optional content properties are dropped together with the structure tree.
      catalog.setStructureRoot(null);
      catalog.setOCProperties(null);

      PDFMarkInfo markInfo = catalog.getMarkInfo();

      if (markInfo != null)
      {
         // The MarkInfo dictionary itself stays; only its Marked and UserProperties entries are
         // cleared.
         markInfo.setMarked(null);
         markInfo.setUserProperties(null);
      }
   }

   /**
    * Sanitize XObject
    * @param xobj for which sanitization is needed
    * @throws PDFInvalidDocumentException for invalid document
    * @throws PDFIOException for IO error
    * @throws PDFSecurityException for error caused by permission issue
    */
   static void sanitizeXObject(PDFXObject xobj)
          throws PDFInvalidDocumentException,
                 PDFIOException,
                 PDFSecurityException
   {
      // Remove the structure related keys of the xobject
      xobj.removeValue(ASName.k_StructParent);
      // Both the singular and plural keys are removed, for image and form XObjects alike.
      xobj.removeValue(ASName.k_StructParents);

      if (xobj instanceof PDFXObjectImage)
      {
         PDFXObjectImage ximg = (PDFXObjectImage) xobj;

         // Remove Alternate Images
         ximg.setAlternatesList(null);
      }
      else if (xobj instanceof PDFXObjectForm)
      {
         PDFXObjectForm xform = (PDFXObjectForm) xobj;

         // remove any piece info for xform objects
         xform.setPieceInfo(null);
      }
   }

   //---------------
   // INTERNAL
   //--------------

   /*
    * Checks for the existance of an LZW decode filter in a stream
    */
   private static boolean hasLzwFilter(CosStream cstr)
      throws PDFCosParseException, PDFIOException, PDFSecurityException
   {
      Iterator it;

      // Each input filter entry is an array whose first element is the filter name. LZWDecode
      // anywhere in the chain counts.
      for (it = cstr.getInputFiltersList().iterator(); it.hasNext(); )
      {
         CosArray afilter = (CosArray) it.next();
         ASName aname = afilter.getName(0);

         if (aname == ASName.k_LZWDecode)
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Configure the content writer
    * @param writer the ContentWriter
    */
   static void configureWriter(ContentWriter writer)
   {
      // Instructions are written separated by a single space.
      writer.setInstructionDelimiter(' ');
   }
   
   /**
    * Check for valid encryption on document
    * @param document the PDF document
    * @throws PDFInvalidDocumentException for invalid document
    * @throws PDFIOException for IO error
    * @throws PDFSecurityException for error caused by permission issue
    */
   static void checkEncryption(PDFDocument document)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // The document is accepted when it has no encryption, or uses the Standard handler with R up
      // to 4. Otherwise it is accepted when V is missing or at most 4. With V above 4 it is
      // rejected if any crypt filter has CFM AESV3. For example, Standard with R 3 returns at
      // once, while Standard with R 6, V 5 and an AESV3 crypt filter throws.
      final String errorMessage =
         "Sanitization could not be performed because it's encrypted with some non-permitted parameters.";
      PDFEncryption encryption = document.getEncryption();
      // an unencrypted document is fine
      if (encryption == null)
      {
         return;
      }
      // the standard security handler up to revision 4 is fine.
      else
      {
         ASName securityFilter = encryption.getDictionaryNameValue(ASName.k_Filter);
         if (securityFilter == ASName.k_Standard)
         {
            Integer revision = encryption.getDictionaryIntValue(ASName.k_R);
            // Under the Standard handler, a missing R falls through to the V check.
            if ((revision != null) && (revision <= 4))
               return;
         }
      }
      
      // checking for AESV3 encryption of strings and Document
      // throw Exception if they use AESV3
      Integer version = encryption.getDictionaryIntValue(ASName.k_V);
      if (version == null)
         return;
      if (version > 4)
      {
         CosDictionary cfDict = encryption.getDictionaryDictionaryValue(ASName.k_CF);
         // With no CF dictionary, the document is accepted even when V is above 4.
         if (cfDict != null)
         {
            Iterator iter = cfDict.keyIterator();
            CosDictionary stdCFDict = null;
            CosDictionary senderCFDict = null;
            CosDictionary recipientCFDict = null;
            while (iter.hasNext())
            {
               ASName cfName = (ASName)iter.next();
               CosObject cfObj = cfDict.get(cfName);
               // Entries in CF that are not dictionaries are ignored.
               if (cfObj instanceof CosDictionary)
               {
                  CosDictionary tempDict = (CosDictionary) cfObj;
                  ASName cfmDetails = tempDict.getName(ASName.k_CFM);
                  if (cfmDetails == ASName.k_AESV3)
                     throw new PDFSecurityException(errorMessage);
               }
            }
         }
      }
   }
   
   /**
    * Check the given ASCoordinates for valid instructions
    * @param coords the List of ASCoordinate
    * @param instrs List of instructions
    * @return if ASCoordinates are valid.
    * @throws PDFInvalidDocumentException for invalid document
    * @throws PDFIOException for IO error
    * @throws PDFSecurityException for error caused by permission issue
    */
   static boolean checkInstructions(List<ASCoordinate> coords, List<Instruction> instrs)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return SanitizationUtils.convertPolyline(coords, instrs);
   }
   
   // ================================
   // Select document keys we want to know about
   // ================================   
   private static final ASName[] documentKeys = {
      ASName.create("FICL:Enfocus"),
      ASName.create("QITE_cache_2"),
      ASName.create("CSML:PProt"),
      ASName.create("CREO:PageletPreferences"),
      ASName.create("CREO_ViewAlternatesExist"),
      ASName.create("CREO_AlternateDocSize"),
      ASName.create("CAPT_Info"),
      ASName.create("AGFA_CMYKCCN"),
      ASName.create("AGFA_NORN_V"),
      ASName.create("AGFA_PSE_V"),
      ASName.create("DGAPChanges"),
      ASName.create("DLPrintSelect")
   };
   
   // ================================
   // Select page keys we want to know about
   // ================================
   private static final ASName[] pageKeys = {
      ASName.k_LastModified,
      ASName.create("QITE_internal"),
      ASName.create("QITE_imposed_1"),
      ASName.create("QITE_pageid"),
      ASName.create("QInserted"),
      ASName.create("CAPT_Info"),
      ASName.create("OneVisionPageColorsInfo"),
      ASName.create("LGIDict"),
      ASName.create("AGFA_Duotone"),
      ASName.create("CREO_Tools"),
      ASName.create("CREO_Orientation"),
      ASName.create("CREO_ScaleFactor"),
      ASName.create("DLPrintSelect"),
      ASName.create("HDAG_Tools"),
      ASName.create("CSML:PProt"),
      ASName.create("CSML:PProtC")      
   };

}
