/*
 * Wraps a PDF dictionary as a polygon annotation and exposes its Vertices array of alternating x
 * and y numbers, its border effects (BE), its measure and its interior color. newInstance builds a
 * fresh dictionary tagged with the Polygon subtype. getInstance first looks for a cached wrapper
 * for an existing dictionary and only builds a new one when none is found. transform changes the
 * vertices, then the Rect, then the appearance streams. applyRotation turns the Rect, the vertices
 * and the linked popup's Rect within one bounding box.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

import java.util.ArrayList;

/**
 * Declares no fields of its own, so all state lives in the wrapped dictionary and is reached
 * through inherited accessors.
 */
public class PDFAnnotationPolygon 
extends PDFAnnotationMarkup
implements PDFAnnotationWithBorderEffects,
           PDFAnnotationWithIntent 
{

   /**
    * Wraps an existing dictionary without writing to it; in this class only getInstance calls it.
    */
   private PDFAnnotationPolygon(CosObject cosObj)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      super(cosObj);
   }

   public static PDFAnnotationPolygon newInstance(PDFDocument doc)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      PDFAnnotationPolygon freeTextAnnot = new PDFAnnotationPolygon(doc);
      return freeTextAnnot;
   }

   private PDFAnnotationPolygon(PDFDocument doc)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Starts from a new dictionary in doc, and the next line writes the Polygon subtype so the
      // fresh object carries it from the start.
      super(doc);
      setSubtype(ASName.k_Polygon);
   }

   public static PDFAnnotationPolygon getInstance(CosObject cosObj)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // When checkNullCosObject returns null for cosObj, there is nothing to wrap, so null comes
      // back instead of a wrapper.
      if (PDFCosObject.checkNullCosObject(cosObj) == null) return null;

      // A wrapper already cached for this object under this class is preferred; a new one is built
      // only when the lookup returns null.
      PDFAnnotationPolygon annot =
         PDFCosObject.getCachedInstance(cosObj, 
                                       PDFAnnotationPolygon.class);
      if (annot == null) {
         annot = new PDFAnnotationPolygon(cosObj);
      }
      return annot;
   }

   @Override
   public PDFBorderEffects getBorderEffects()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
     return PDFBorderEffects.getInstance(getDictionaryCosObjectValue(ASName.k_BE));
   }

   @Override
   public void setBorderEffects(PDFBorderEffects borderEffects)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
     setDictionaryValue(ASName.k_BE, borderEffects);
   }

   @Override
   public PDFBorderEffects  procureBorderEffects()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
        // When no border effects are found, a new object for the same document is returned. This
        // method does not store it under BE, so the caller passes it to setBorderEffects to attach
        // it.
        PDFBorderEffects borderEffects = getBorderEffects();
        if (borderEffects == null) {
           borderEffects = PDFBorderEffects.newInstance(getPDFDocument());
        }
        return borderEffects;
   }

   public PDFVertices getVertices()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
     // Vertices holds one flat list of numbers, read in x, y pairs by transformVertices and
     // applyRotation.
     return PDFVertices.getInstance(getDictionaryCosObjectValue(ASName.k_Vertices));
   }
 
   public void setVertices(PDFVertices vertices)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
     // A null argument throws instead of clearing the key, so this setter can't be used to drop
     // Vertices.
     if (vertices == null) {
       throw new PDFInvalidDocumentException("vertices can't be null");
     }
     setDictionaryArrayValue(ASName.k_Vertices, vertices.getCosArray());
   }

   public PDFVertices procureVertices()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
        // Returns the stored vertices, or a new PDFVertices for this document when none exist;
        // this method doesn't write the new one under Vertices.
        PDFVertices vertices = getVertices();
        if (vertices == null) {
           vertices = PDFVertices.newInstance(getPDFDocument());
        }
        return vertices;
   }

   @Override
   protected boolean isIntentTypeValid(String val)
   {
        // An intent string counts as valid only when PDFPolygonIntentValue.getInstance returns a
        // value for it; null marks an unknown intent.
        PDFPolygonIntentValue type = PDFPolygonIntentValue.getInstance(val);
        return type != null ;
   }


   /**
    * Maps each (x, y) pair of Vertices through m and replaces the entry with the results; with no
    * Vertices nothing changes. The loop reads idx and idx+1 while stepping by two, so the array is
    * expected to hold an even count.
    */
   private void transformVertices(ASMatrix m)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
          PDFInvalidParameterException
   {
      PDFVertices vertices = getVertices();
      if (vertices != null) {
         PDFDocument doc = getPDFDocument(); 
         ArrayList xyList = new ArrayList();
         for (int idx = 0;idx < vertices.size(); idx += 2) {
            double x = vertices.get(idx).doubleValue();
            double y = vertices.get(idx+1).doubleValue();
            ASCoordinate transFormedCoordinate = 
                        (new ASCoordinate(x,y)).transform(m);    
            // At each pass idx equals the list's current size, so these inserts append. For
            // Vertices [0 0 10 5], the first pass fills slots 0 and 1 and the second fills 2 and
            // 3, keeping the pair order.
            xyList.add(idx,transFormedCoordinate.x());
            xyList.add(idx+1,transFormedCoordinate.y());
         }
         // The transformed numbers become a new array in the document, which then replaces the
         // Vertices entry through setVertices.
         vertices = PDFVertices.getInstance(PDFCosObject.makeCosArray(doc,xyList));
         setVertices(vertices);
      }
   }

   @Override
   public void transform(ASMatrix m, double liftHeight)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
          PDFInvalidParameterException
   {
      // Each step updates its own entry: Vertices, then Rect, then appearances. Only the
      // appearance step receives liftHeight.
      transformVertices(m);
      transformRect(m);
      transformAppearances(m, liftHeight);
   }

   public boolean hasMeasure()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return dictionaryContains(ASName.k_MEASURE);
   }

   public PDFMeasure getMeasure()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return PDFMeasure.getInstance(getDictionaryDictionaryValue(ASName.k_MEASURE));
   }

   public void setMeasure(PDFMeasure measure)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      setDictionaryValue(ASName.k_MEASURE, measure);
   }

   public double[] getInteriorColor()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
     return PDFAnnotationUtils.getInteriorColor(this);
   }

   public void setInteriorColor(double[] icValues)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
     PDFAnnotationUtils.setInteriorColor(icValues, this);
   }

   @Override
   public void applyRotation(PDFRectangle rot_bbox, int rotation)
       throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
              PDFInvalidParameterException 
   {
       // A rotation of 0 is taken to mean the annotation's own rotation, as getRotation reports
       // it.
       if(rotation == 0)
         rotation = getRotation();
       PDFRectangle rotated_rect = null;
       double rotated_rect_values[];
       double coordinate_values[];
       double rotated_coordinates[];
       double rotated_popuprect_values[] = null;
       double rotated_coordinates_values[];
       PDFAnnotationPopup popup = null;
       // The same width and height go to every rotatePoints call below, so the Rect, the vertices
       // and the popup Rect are all turned inside one box.
       double height = rot_bbox.height(); 
       double width = rot_bbox.width();

       popup = getPopup();
       // Rect values are rotated as four numbers, and indices 0 to 3 of the result build the new
       // Rect on the line after the popup step.
       rotated_rect_values = PDFAnnotationUtils.rotatePoints((getRect()).getValues(), width, height, rotation);   
       if (popup != null) {
           // The popup's Rect is computed here from its current value but is only written at the
           // end, after Rect and Vertices are updated.
           rotated_popuprect_values = PDFAnnotationUtils.rotatePoints((getPopup().getRect()).getValues(), width, height, rotation);   
       }
       setRect(PDFRectangle.newInstance(getPDFDocument(), rotated_rect_values[0], rotated_rect_values[1], rotated_rect_values[2], rotated_rect_values[3]));

       PDFVertices vertices = getVertices();
       if (vertices != null) {
           // Vertices are rotated as one flat list, so rotatePoints receives the same x, y pairs
           // that transformVertices walks.
           coordinate_values = vertices.getCosArray().getArrayDouble();
           rotated_coordinates = PDFAnnotationUtils.rotatePoints(coordinate_values, width, height, rotation);   
           setVertices(PDFVertices.newInstance(getPDFDocument(), PDFAnnotationUtils.toDoubleList(rotated_coordinates)));
       }
       if (popup != null) {
           getPopup().setRect(PDFRectangle.newInstance(getPDFDocument(), rotated_popuprect_values[0], rotated_popuprect_values[1], rotated_popuprect_values[2], rotated_popuprect_values[3]));
       }
   }

}
