/*
 * Wraps a content stream and its resource dictionary so that drawing code can register resources
 * and get back the names to use in operators. The factories take the contents and resources from a
 * page, a form XObject, a tiling pattern or a default appearance. Where one is missing they create
 * a new empty object and pass flags to the Content constructor saying which ones were created.
 * Each addResource overload picks the matching resource sub-dictionary. If an entry already holds
 * the same COS object, the overload reuses that entry's key. Otherwise it stores the object under
 * the first free name built from a prefix and a counter.
 */
package com.adobe.pdfjt.pdf.contentmodify;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShading;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.io.IOException;
import java.util.Map;

/**
 * Instances come only from the static factories, because both constructors are private.
 */
public class ModifiableContent extends Content {
   /**
    * Delegates entirely to Content's document constructor, which decides what contents and
    * resources are set up.
    */
   private ModifiableContent(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      super(doc);
   }

   private ModifiableContent(PDFContents contents, boolean contentsCreated, PDFResources resources, boolean resourcesCreated) {
      super(contents, contentsCreated, resources, resourcesCreated);
   }

   public static ModifiableContent newInstance(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return new ModifiableContent(doc);
   }

   /**
    * The caller supplies both objects, so both created flags are false.
    */
   public static ModifiableContent newInstance(PDFContents contents, PDFResources resources) {
      return new ModifiableContent(contents, false, resources, false);
   }

   /**
    * Colour spaces get the names Cs0, Cs1 and so on in the colour-space map, and an existing entry
    * for the same object is reused instead.
    */
   public ASName addResource(PDFColorSpace colorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.addResourceToMap(this.resources.procureColorSpaceMap(), colorSpace, "Cs");
   }

   public ASName addResource(PDFExtGState extGState) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.addResourceToMap(this.resources.procureExtGStateMap(), extGState, "GS");
   }

   public ASName addResource(PDFFont font) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.addResourceToMap(this.resources.procureFontMap(), font, "F");
   }

   /**
    * Marked-content properties and patterns share the P prefix but live in different
    * sub-dictionaries, so P0 can appear in both without a clash.
    */
   public ASName addResource(PDFMCProperty mcProperty) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.addResourceToMap(this.resources.procureMCPropertyMap(), mcProperty, "P");
   }

   public ASName addResource(PDFPattern pattern) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.addResourceToMap(this.resources.procurePatternMap(), pattern.getPDFCosObject(), "P");
   }

   public ASName addResource(PDFShading shading) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.addResourceToMap(this.resources.procureShadingMap(), shading.getPDFCosObject(), "Sh");
   }

   /**
    * The prefix depends on the runtime class: Fm for form XObjects and Im for image XObjects.
    */
   public ASName addResource(PDFXObject xObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      String baseName = null;
      if (xObject instanceof PDFXObjectForm) {
         baseName = "Fm";
      } else if (xObject instanceof PDFXObjectImage) {
         baseName = "Im";
      }

      return this.addResourceToMap(this.resources.procureXObjectMap(), xObject, baseName);
   }

   /**
    * Builds the same kind of instance as newInstance(contents, resources), with both created flags
    * false, but declares checked exceptions in its signature.
    */
   public static ModifiableContent getInstance(PDFContents contents, PDFResources resources) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return new ModifiableContent(contents, false, resources, false);
   }

   /**
    * Missing contents or resources are replaced by new empty objects in the pattern's document,
    * and the matching flag is set so Content can tell which objects this instance made. The method
    * does not set these new objects on the pattern.
    */
   public static ModifiableContent newInstance(PDFPatternTiling patternTiling) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      PDFContents contents = patternTiling.getContents();
      PDFResources resources = patternTiling.getResources();
      boolean contentsCreated = false;
      boolean resourcesCreated = false;
      if (contents == null) {
         contents = PDFContents.newInstance(patternTiling.getPDFDocument());
         contentsCreated = true;
      }

      if (resources == null) {
         resources = PDFResources.newInstance(patternTiling.getPDFDocument());
         resourcesCreated = true;
      }

      return new ModifiableContent(contents, contentsCreated, resources, resourcesCreated);
   }

   /**
    * Follows the same steps as the tiling-pattern factory, taking contents and resources from the
    * page.
    */
   public static ModifiableContent newInstance(PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      PDFContents contents = page.getContents();
      PDFResources resources = page.getResources();
      boolean contentsCreated = false;
      boolean resourcesCreated = false;
      if (contents == null) {
         contents = PDFContents.newInstance(page.getPDFDocument());
         contentsCreated = true;
      }

      if (resources == null) {
         resources = PDFResources.newInstance(page.getPDFDocument());
         resourcesCreated = true;
      }

      return new ModifiableContent(contents, contentsCreated, resources, resourcesCreated);
   }

   /**
    * Follows the same steps as the tiling-pattern factory, taking contents and resources from the
    * form XObject.
    */
   public static ModifiableContent newInstance(PDFXObjectForm xObjectForm) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      PDFContents contents = xObjectForm.getContents();
      PDFResources resources = xObjectForm.getResources();
      boolean contentsCreated = false;
      boolean resourcesCreated = false;
      if (contents == null) {
         contents = PDFContents.newInstance(xObjectForm.getPDFDocument());
         contentsCreated = true;
      }

      if (resources == null) {
         resources = PDFResources.newInstance(xObjectForm.getPDFDocument());
         resourcesCreated = true;
      }

      return new ModifiableContent(contents, contentsCreated, resources, resourcesCreated);
   }

   /**
    * Returns null when the appearance itself is null or its byte form is null. Otherwise it turns
    * the appearance bytes into a new content stream.
    */
   public static ModifiableContent newInstance(PDFDefaultAppearance defaultAppearance) throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException {
      try {
         if (defaultAppearance == null) {
            return null;
         } else {
            byte[] contentBytes = defaultAppearance.asByteArray();
            if (contentBytes == null) {
               return null;
            } else {
               PDFDocument document = defaultAppearance.getPDFDocument();
               boolean contentsCreated = false;
               boolean resourcesCreated = false;
               PDFContents contents = PDFContents.newInstance(document);
               contents.setContents(defaultAppearance.getStreamManager().getInputByteStream(contentBytes));
               // Resources come from the document's interactive form when the catalog has one, so
               // names added later through addResource go into that form's dictionary. Without a
               // form, a new resource object is made and flagged as created.
               PDFInteractiveForm form = document.requireCatalog().getInteractiveForm();
               PDFResources resources = null;
               if (form != null) {
                  resources = form.getResources();
               } else {
                  resources = PDFResources.newInstance(document);
                  resourcesCreated = true;
               }

               return new ModifiableContent(contents, contentsCreated, resources, resourcesCreated);
            }
         }
      } catch (IOException e) {
         throw new PDFIOException(e);
      }
   }

   /**
    * The existing key is looked up first, so adding the same COS object twice returns the same
    * name and writes nothing the second time. For example, adding a font already stored as F3
    * returns F3.
    */
   private ASName addResourceToMap(PDFCosDictionaryMap map, PDFCosObject object, String prefix) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
      ASName name = findResourceName(map, object.getCosObject());
      if (name == null) {
         name = this.generateUniqueName(map, prefix);
         map.put(name, object);
      }

      return name;
   }

   /**
    * Does a reverse lookup by value in the underlying COS dictionary. A null result is what
    * addResourceToMap takes to mean the object is not yet present.
    */
   private static ASName findResourceName(PDFCosDictionaryMap map, CosObject object) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return map.getCosDictionary().getKeyForValue(object);
   }

   /**
    * Counts up from 0 until the candidate is not already a key. With F0 and F1 present, both are
    * rejected and F2 is returned. The do-while always tests at least one candidate, and each call
    * restarts at 0, so a gap such as a free F1 between F0 and F2 is filled first.
    */
   private ASName generateUniqueName(Map map, String baseName) {
      ASName name = null;
      int i = 0;

      do {
         name = ASName.create(baseName + Integer.toString(i));
         ++i;
      } while(map.containsKey(name));

      return name;
   }

   /**
    * Replaces only the contents reference, and nothing else on this instance changes here.
    */
   public void setContents(PDFContents contents) {
      this.contents = contents;
   }
}
