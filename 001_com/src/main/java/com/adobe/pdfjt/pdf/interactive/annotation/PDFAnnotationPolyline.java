/*
 * Wraps a PDF dictionary as a polyline annotation: a path kept in Vertices as alternating x and y
 * numbers, plus line-ending styles (LE) for its two ends, a measure and an interior color.
 * newInstance builds a fresh dictionary tagged PolyLine. getInstance returns a cached wrapper for
 * an existing dictionary or makes a new one. Line endings are stored as a two-name array, and when
 * LE is missing both ends read as None. transform moves the vertices, the Rect and the appearances
 * in that order, and applyRotation turns the Rect, the vertices and the popup's Rect within a
 * given box.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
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

public class PDFAnnotationPolyline 
extends PDFAnnotationMarkup
implements PDFAnnotationWithIntent 
{

   /**
    * Wraps an existing dictionary without writing to it; in this class only getInstance calls it.
    */
   private PDFAnnotationPolyline(CosObject cosObj)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      super(cosObj);
   }

   public static PDFAnnotationPolyline newInstance(PDFDocument doc)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      PDFAnnotationPolyline freeTextAnnot = new PDFAnnotationPolyline(doc);
      return freeTextAnnot;
   }

   private PDFAnnotationPolyline(PDFDocument doc)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Starts from a new dictionary in doc, and the next line stamps it with the PolyLine
      // subtype.
      super(doc);
      setSubtype(ASName.k_PolyLine);
   }

   public static PDFAnnotationPolyline getInstance(CosObject cosObj)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // When checkNullCosObject returns null for cosObj, null comes back instead of a wrapper.
      if (PDFCosObject.checkNullCosObject(cosObj) == null) return null;

      // A wrapper already cached for this object under this class is reused; a new one is built
      // only when none is found.
      PDFAnnotationPolyline annot =
         PDFCosObject.getCachedInstance(cosObj, 
                                       PDFAnnotationPolyline.class);
      if (annot == null) {
         annot = new PDFAnnotationPolyline(cosObj);
      }
      return annot;
   }

   public boolean hasLineEnds()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // This is the way to tell whether LE exists at all, because getLineEnds reports None, None
      // for a missing entry as well.
      return dictionaryContains(ASName.k_LE);
   }

   public PDFAnnotationLine.LineEnding[] getLineEnds()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      CosArray le_array = getDictionaryArrayValue(ASName.k_LE);
      
      // A missing LE array yields a fresh two-element array holding None for the start and None
      // for the end.
      if (le_array == null) {
          PDFAnnotationLine.LineEnding[] lineEnds = new PDFAnnotationLine.LineEnding[]{PDFAnnotationLine.LineEnding.None,
                                                  PDFAnnotationLine.LineEnding.None};
          return lineEnds;                        
      }
      PDFAnnotationLine.LineEnding[] lineEnds = new PDFAnnotationLine.LineEnding[2];

      // Only the first two names are read, index 0 as the start and index 1 as the end. Each is
      // turned into a LineEnding through its string form, and any further entries are ignored.
      lineEnds[0] = PDFAnnotationLine.LineEnding.getInstance(le_array.getName(0).asString(true));
      lineEnds[1] = PDFAnnotationLine.LineEnding.getInstance(le_array.getName(1).asString(true));

      return lineEnds;
   }

   public void setLineEnds(PDFAnnotationLine.LineEnding[] endings)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
          PDFInvalidParameterException
   {
      // Null removes LE entirely, after which getLineEnds reports None at both ends.
      if (endings == null) {
         removeValue(ASName.k_LE);
      } else {
        // Both of the first two slots must be set. An array shorter than two throws
        // ArrayIndexOutOfBoundsException here, and entries past the second are never written.
        if ((endings[0] == null) || (endings[1] == null)) {
           throw new PDFInvalidParameterException("Invalid value Supplied for line ending");
         }
        // A new two-name array replaces any existing LE entry instead of editing it.
        CosArray lineEndings = PDFCosObject.newCosArray(getPDFDocument());
        lineEndings.addName(endings[0].getName());
        lineEndings.addName(endings[1].getName());
        setDictionaryArrayValue(ASName.k_LE, lineEndings);
      }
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
     // A null argument throws instead of clearing Vertices.
     if (vertices == null) {
       throw new PDFInvalidDocumentException("vertices can't bw null");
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

   /**
    * Maps each (x, y) pair of Vertices through m and writes the results back as a new array; with
    * no Vertices nothing changes. Reading idx and idx+1 while stepping by two expects an even
    * count.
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
            Double transFormedX = transFormedCoordinate.x();
            Double transFormedY = transFormedCoordinate.y();
            // idx equals the list's size at each pass, so these inserts append. For [1 2 3 4], the
            // first pass fills slots 0 and 1 and the second fills 2 and 3.
            xyList.add(idx,transFormedX);
            xyList.add(idx+1,transFormedY);
         }
         // The transformed list becomes a new array in the document and replaces the Vertices
         // entry through setVertices.
         vertices = PDFVertices.getInstance(PDFCosObject.makeCosArray(doc,xyList));
         setVertices(vertices);
      }
   }

   @Override
   public void transform(ASMatrix m, double liftHeight)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
          PDFInvalidParameterException
   {
      // Vertices, Rect and appearances are moved in that order, and only the appearance step
      // receives liftHeight.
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
       // A rotation of 0 falls back to the annotation's own rotation from getRotation.
       if(rotation == 0)
         rotation = getRotation();
       PDFRectangle rotated_rect = null;
       double rotated_rect_values[];
       double coordinate_values[];
       double rotated_coordinates[];
       double rotated_popuprect_values[] = null;
       double rotated_coordinates_values[];
       PDFAnnotationPopup popup = null;
       // The same width and height of rot_bbox go to every rotatePoints call, so all rotated
       // points share one box.
       double height = rot_bbox.height(); 
       double width = rot_bbox.width();

       popup = getPopup();
       // The four Rect numbers are rotated, and indices 0 to 3 of the result build the new Rect.
       rotated_rect_values = PDFAnnotationUtils.rotatePoints((getRect()).getValues(), width, height, rotation);   
       if (popup != null) {
           // The popup's Rect is rotated from its current value here but written last, after Rect
           // and Vertices.
           rotated_popuprect_values = PDFAnnotationUtils.rotatePoints((getPopup().getRect()).getValues(), width, height, rotation);   
       }
       setRect(PDFRectangle.newInstance(getPDFDocument(), rotated_rect_values[0], rotated_rect_values[1], rotated_rect_values[2], rotated_rect_values[3]));

       PDFVertices vertices = getVertices();
       if (vertices != null) {
           // Vertices are rotated as one flat list of x, y pairs and stored as a new PDFVertices
           // built from that list.
           coordinate_values = vertices.getCosArray().getArrayDouble();
           rotated_coordinates = PDFAnnotationUtils.rotatePoints(coordinate_values, width, height, rotation);   
           setVertices(PDFVertices.newInstance(getPDFDocument(), PDFAnnotationUtils.toDoubleList(rotated_coordinates)));
       }
       if (popup != null) {
           getPopup().setRect(PDFRectangle.newInstance(getPDFDocument(), rotated_popuprect_values[0], rotated_popuprect_values[1], rotated_popuprect_values[2], rotated_popuprect_values[3]));
       }
   }

}
