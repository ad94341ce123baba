/*
 * Converts the extra data of 3D and rich-media markup annotations between PDF objects and XFDF
 * elements, in both directions. Export starts at writeExData, which picks a branch by the
 * extra-data type, writes a name or MD5 checksum that identifies the target annotation, and then
 * walks the view dictionary in viewDict through a fixed series of writers inside a view3d element.
 * Import feeds handleElement one call per start tag and one per end tag. In-section flags route
 * child elements to the read* methods, which collect values in fields and attach the objects they
 * build to currentView. The view is found or created only when externalname arrives, so earlier
 * values wait in a hint or in pending objects. applyToAnnotation then links the view, the target
 * annotation and the checksum into the markup's extra data, and needs the elements to have been
 * handled first.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.filter.Base64Engine;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRichMedia;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFExData;
import com.adobe.pdfjt.pdf.multimedia.PDF3DCrossSection;
import com.adobe.pdfjt.pdf.multimedia.PDF3DDStream;
import com.adobe.pdfjt.pdf.multimedia.PDF3DExData3DM;
import com.adobe.pdfjt.pdf.multimedia.PDF3DExDataMarkup3D;
import com.adobe.pdfjt.pdf.multimedia.PDF3DLightingScheme;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurement;
import com.adobe.pdfjt.pdf.multimedia.PDF3DMeasurementList;
import com.adobe.pdfjt.pdf.multimedia.PDF3DNode;
import com.adobe.pdfjt.pdf.multimedia.PDF3DNodeArray;
import com.adobe.pdfjt.pdf.multimedia.PDF3DRenderMode;
import com.adobe.pdfjt.pdf.multimedia.PDF3DSectionArray;
import com.adobe.pdfjt.pdf.multimedia.PDF3DVBGDict;
import com.adobe.pdfjt.pdf.multimedia.PDF3DVDict;
import com.adobe.pdfjt.pdf.multimedia.PDF3DVPDict;
import com.adobe.pdfjt.pdf.multimedia.PDF3DViewArray;
import com.adobe.pdfjt.pdf.multimedia.PDFExDataRichMedia;
import com.adobe.pdfjt.pdf.multimedia.PDFRichMediaContent;
import com.adobe.pdfjt.pdf.multimedia.PDFRichMediaView;
import com.adobe.pdfjt.pdf.multimedia.PDFRichMediaViewList;
import com.adobe.pdfjt.pdf.multimedia.PDFViewParams;
import com.adobe.pdfjt.services.impl.ServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Each instance is used in one direction. The first constructor sets it up for export from
 * existing extra data; the second sets it up for import into a given annotation. The import fields
 * keep state across handleElement calls. Cross sections and nodes are added to shared arrays that
 * are never cleared, so each annotation needs its own instance.
 */
final class ExDataXfdfCodec
{
  /**
   * Extra data being exported. writeMarkupViews may replace it with a rebuilt 3DM entry, and
   * writeSnapshot tests its subtype to decide whether to write anything.
   */
  PDFExData exData;

  /**
   * View dictionary read by every step of writeView3d; most steps return at once when it is null.
   * On export it comes from the extra data or from a matched preset view; the import constructor
   * seeds it with a 3D annotation's default view.
   */
  PDF3DVDict viewDict;

  /**
   * Target 3D or rich-media annotation during import. It stays null for the export constructor and
   * for any other annotation type, which turns off name matching in handleElement.
   */
  PDFAnnotation annot;

  /**
   * Markup annotation that owns the extra data. It supplies the document for every new object made
   * during import and, on export, the stream manager for snapshot bytes.
   */
  PDFAnnotationMarkup markup;

  /**
   * XFDF-side annotation. Export writes the encoded snapshot image through it; import passes it to
   * the measurement handler and to the snapshot conversion.
   */
  XFDFAnnotation xfdfAnnot;

  /**
   * Set to true once an externalname text equals the external name of an existing view of the
   * target annotation.
   */
  private boolean matched;

  /**
   * Checksum bytes given to the import constructor. applyToAnnotation stores them as the MD5 entry
   * of the extra data only when they are non-null.
   */
  private byte[] md5;

  /**
   * Export constructor. The markup and XFDF annotation are not known yet; writeExData supplies
   * them before anything is written.
   */
  public ExDataXfdfCodec(PDFExData x)
  {
    this.matched = false;

    this.md5 = null;

    this.xfdfAnnot = null;

    this.markup = null;

    this.exData = x;
  }

  /**
   * Import constructor. For a 3D annotation, viewDict starts as that annotation's default view. A
   * rich-media annotation is kept without a view. For any other annotation type, annot stays null,
   * so names are not matched and findViewList returns null. The XFDF annotation's PDF annotation
   * is cast to markup, so it must be a markup annotation or a ClassCastException follows.
   */
  public ExDataXfdfCodec(XFDFAnnotation xfa, PDFAnnotation a, byte[] md5)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    this.matched = false;

    this.md5 = null;
    if ((a instanceof PDFAnnotation3D)) {
      this.annot = a;
      this.viewDict = ((PDFAnnotation3D)this.annot).get3DViewAsDict();
    }
    else if ((a instanceof PDFAnnotationRichMedia)) {
      this.annot = a;
    }
    this.xfdfAnnot = xfa;
    this.markup = ((PDFAnnotationMarkup)xfa.pdfAnnot);
    this.md5 = md5;
  }

  /**
   * Export entry point. It records the markup and XFDF annotation for later steps, then wraps all
   * type-specific output in one exdata3d element. The annotations list is used only for 3DM extra
   * data, where it is searched for the view that holds the referenced measurement.
   */
  void writeExData(ContentHandler serializer, PDFAnnotationMarkup m, List annotations, XFDFAnnotation xfa)
    throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException, IOException, PDFConfigurationException
  {
    this.markup = m;
    this.xfdfAnnot = xfa;
    serializer.startElement("", "exdata3d", "exdata3d", emptyAttributes);
    writeExDataByType(serializer, this.exData, m, annotations);
    serializer.endElement("", "exdata3d", "exdata3d");
  }

  /**
   * For 3DM extra data, searches the preset views of each 3D annotation in the list for a view
   * whose measurement list contains the referenced measurement. On the first hit it writes the
   * owning annotation's identifier and builds fresh 3DM extra data that points to that annotation
   * and view. It installs that data on the markup and makes the view the one written by
   * writeView3d. Each list entry is cast to PDFAnnotation3D, so the list must hold only 3D
   * annotations.
   */
  private void writeMarkupViews(ContentHandler serializer, PDFAnnotationMarkup m, List annotations)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException
  {
    if ((m.getExData() instanceof PDF3DExData3DM)) {
      PDF3DMeasurement m3DREF = ((PDF3DExData3DM)m.getExData()).getM3DREF();
      // Without a measurement reference there is nothing to look for, so viewDict keeps whatever
      // value it had and no identifier is written.
      if (m3DREF == null) {
        return;
      }

      for (int i = 0; i < annotations.size(); i++) {
        PDFAnnotation3D a3d = (PDFAnnotation3D)annotations.get(i);
        PDF3DDStream stream3DD = null;

        // The 3D data may be attached directly as a stream, or as a dictionary whose 3DD entry
        // holds the stream. The stream form is tried first; an annotation with neither is skipped.
        if (a3d.get3DDictOrStreamAsStream() != null) {
          stream3DD = a3d.get3DDictOrStreamAsStream();
        }
        else if (a3d.get3DDictOrStreamAsDict() != null) {
          stream3DD = a3d.get3DDictOrStreamAsDict().get3DD();
        }

        if ((stream3DD != null) && (stream3DD.hasPresetViewArtwork())) {
          PDF3DViewArray viewArray = stream3DD.getPresetViewArtwork();
          Object matchedView = null;
          if (viewArray != null) {
            Iterator iter = viewArray.iterator();
            while (iter.hasNext()) {
              PDF3DVDict tempDict = (PDF3DVDict)iter.next();
              // Views are tested in preset order, and the first view whose measurement list
              // contains the reference ends the whole search, across all annotations.
              if ((tempDict.hasMA()) && (tempDict.getMA().contains(m3DREF)))
              {
                PDF3DExData3DM exData;
                try {
                  // newInstance takes the measurement reference, but the reference is removed
                  // right after. The rebuilt entry therefore records the annotation (3DA) and the
                  // view (3DV) instead of the measurement itself.
                  exData = PDF3DExData3DM.newInstance(m.getPDFDocument(), m3DREF);
                }
                catch (PDFInvalidParameterException e) {
                  throw new PDFInvalidDocumentException(e);
                }
                exData.removeValue(PDF3DExData3DM.k_M3DREF);
                // A named annotation is written as anno3dname and stored as the 3DA string. An
                // unnamed one is identified by the hex MD5 that md5Of computes over the
                // annotation, and nothing is written when that gives null.
                if ((a3d.getName() != null) && (a3d.getName().length() != 0))
                {
                  exData.setDictionaryStringValue(ASName.k_3DA, a3d.getName());
                  writeAnno3dName(serializer, a3d.getName());
                }
                else {
                  String md5 = DocStringDecoder.toHex(DocStringDecoder.md5Of(a3d));
                  if (md5 != null)
                    writeMd5Checksum(serializer, md5);
                }
                exData.setDictionaryValue(ASName.k_3DV, tempDict);

                // The measurement's TRL text, when present, is copied into the M3N entry of the
                // new extra data.
                if (m3DREF.getTRL() != null) {
                  exData.setDictionaryStringValue(ASName.k_M3N, m3DREF.getTRL().stringValue());
                }

                // The markup and this.exData now hold the rebuilt entry. The hasM3DREF checks that
                // writeExDataByType makes afterwards read its own parameter, which is still the
                // original object with the reference.
                m.setExData(exData);
                this.exData = exData;

                this.viewDict = tempDict;

                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Writes the annotation name as the text of one anno3dname element.
   */
  private void writeAnno3dName(ContentHandler serializer, String name)
    throws SAXException
  {
    serializer.startElement("", "anno3dname", "anno3dname", emptyAttributes);

    serializer.characters(name.toCharArray(), 0, name.length());
    serializer.endElement("", "anno3dname", "anno3dname");
  }

  /**
   * Writes a hex checksum string as the text of one md5checksum element.
   */
  private void writeMd5Checksum(ContentHandler serializer, String md5)
    throws SAXException
  {
    serializer.startElement("", "md5checksum", "md5checksum", emptyAttributes);

    serializer.characters(md5.toCharArray(), 0, md5.length());
    serializer.endElement("", "md5checksum", "md5checksum");
  }

  /**
   * Chooses the output by the runtime type of the extra data. Rich media and Markup3D write an
   * identifier and then view3d. For 3DM, writeMarkupViews first finds the view; each measurement
   * of that view is then written inside view3d, and a measurementcomment follows it. Any other
   * type leaves exdata3d empty.
   */
  private void writeExDataByType(ContentHandler serializer, PDFExData exData, PDFAnnotationMarkup m, List annotations)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, SAXException, PDFConfigurationException, IOException
  {
    if ((exData instanceof PDFExDataRichMedia)) {
      // The type test uses the parameter while these reads use this.exData; writeExData passes
      // this.exData, so both are the same object on that path.
      this.viewDict = ((PDFExDataRichMedia)this.exData).getRichMediaViewDict();
      Object ref = null;

      if (((PDFExDataRichMedia)exData).getRichMediaAnnot() != null)
      {
        String name = ((PDFExDataRichMedia)exData).getRichMediaAnnot().getName();
        String md5AsHex;
        String md5;
        // The rich-media annotation's name takes priority. The MD5 stored in the extra data is
        // written only when that annotation has no name. Neither is written when the extra data
        // refers to no annotation.
        if (name != null)
        {
          serializer.startElement("", "anno3dname", "anno3dname", emptyAttributes);

          serializer.characters(name.toCharArray(), 0, name.length());
          serializer.endElement("", "anno3dname", "anno3dname");
        }
        else
        {
          ASString asMd5 = ((PDFExDataRichMedia)this.exData).getMD5();
          if (asMd5 != null) {
            // toHex turns the stored checksum bytes into the text form that import reads back as
            // md5checksum.
            md5AsHex = DocStringDecoder.toHex(asMd5.getBytes());

            md5 = md5AsHex;
            serializer.startElement("", "md5checksum", "md5checksum", emptyAttributes);

            serializer.characters(md5.toCharArray(), 0, md5.length());
            serializer.endElement("", "md5checksum", "md5checksum");
          }

        }

      }

      serializer.startElement("", "view3d", "view3d", emptyAttributes);
      writeView3d(serializer);
      serializer.endElement("", "view3d", "view3d");
    }
    else if ((exData instanceof PDF3DExDataMarkup3D)) {
      // The view to write is the 3DV entry of the Markup3D data; if it is absent, viewDict becomes
      // null and every view step but the snapshot check is skipped.
      this.viewDict = ((PDF3DExDataMarkup3D)this.exData).get3DV();

      if (((PDF3DExDataMarkup3D)this.exData).has3DA()) {
        String name = null;
        // 3DA may refer to the annotation dictionary or hold a text string. The dictionary form is
        // tried first, and either form can supply the name.
        if (((PDF3DExDataMarkup3D)exData).get3DAAsDict() != null) {
          name = ((PDF3DExDataMarkup3D)exData).get3DAAsDict().getName();
        }
        else if (((PDF3DExDataMarkup3D)exData).get3DAAsTextString() != null) {
          name = ((PDF3DExDataMarkup3D)exData).get3DAAsTextString().stringValue();
        }

        if (name != null) {
          serializer.startElement("", "anno3dname", "anno3dname", emptyAttributes);

          serializer.characters(name.toCharArray(), 0, name.length());
          serializer.endElement("", "anno3dname", "anno3dname");
        } else if (((PDF3DExDataMarkup3D)this.exData).hasMD5()) {
          ASString asMd5 = ((PDF3DExDataMarkup3D)this.exData).getMD5();
          if (asMd5 != null) {
            String md5 = DocStringDecoder.toHex(asMd5.getBytes());
            serializer.startElement("", "md5checksum", "md5checksum", emptyAttributes);

            serializer.characters(md5.toCharArray(), 0, md5.length());
            serializer.endElement("", "md5checksum", "md5checksum");
          }

        }

      }

      serializer.startElement("", "view3d", "view3d", emptyAttributes);
      writeView3d(serializer);
      serializer.endElement("", "view3d", "view3d");
    }
    else if ((exData instanceof PDF3DExData3DM)) {
      // This must run before writeView3d because it sets viewDict to the view that holds the
      // referenced measurement. It may also replace the markup's extra data.
      writeMarkupViews(serializer, m, annotations);

      serializer.startElement("", "view3d", "view3d", emptyAttributes);
      writeView3d(serializer);
      // Measurements are written inside view3d, after all the view's own elements. viewDict may
      // still be null here when no preset view matched, and then no measurements are written.
      if ((((PDF3DExData3DM)exData).hasM3DREF()) && (this.viewDict != null)) {
        PDF3DMeasurementList mal = this.viewDict.getMA();
        if (mal != null) {
          Object ref = null;

          for (int i = 0; i < mal.size(); i++) {
            PDF3DMeasurement ma = mal.get(i);
            XFDFMeasurementHandler xfdfMa = new XFDFMeasurementHandler(ma);
            xfdfMa.write(serializer);
          }
        }
      }

      serializer.endElement("", "view3d", "view3d");
      // The measurement's TRL text is written after view3d closes, as measurementcomment.
      if ((((PDF3DExData3DM)exData).hasM3DREF()) && (((PDF3DExData3DM)exData).getM3DREF().getTRL() != null)) {
        serializer.startElement("", "measurementcomment", "measurementcomment", emptyAttributes);

        String comment = ((PDF3DExData3DM)exData).getM3DREF().getTRL().stringValue();
        serializer.characters(comment.toCharArray(), 0, comment.length());
        serializer.endElement("", "measurementcomment", "measurementcomment");
      }
    }
  }

  /**
   * Writes the view's elements in a fixed order. Every step except the last returns when viewDict
   * is missing. writeSnapshot decides by the subtype of this.exData and acts only for rich media.
   */
  private void writeView3d(ContentHandler serializer)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFConfigurationException, IOException
  {
    writeViewNames(serializer);
    writeMatrixAndOrbit(serializer);
    writeProjection(serializer);
    writeBackground(serializer);
    writeRenderingInfo(serializer);
    writeLighting(serializer);
    writeCrossSections(serializer);
    writeNodes(serializer);
    writeSnapshot(serializer);
  }

  /**
   * External and internal names are each written only when the view has them. On import,
   * externalname is what selects or creates the target view.
   */
  private void writeViewNames(ContentHandler serializer)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (this.viewDict == null) return;

    String text = null;

    if (this.viewDict.hasExternalName()) {
      serializer.startElement("", "externalname", "externalname", emptyAttributes);

      text = this.viewDict.getExternalName().toString();
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "externalname", "externalname");
    }

    if (this.viewDict.hasInternalName()) {
      serializer.startElement("", "internalname", "internalname", emptyAttributes);

      text = this.viewDict.getInternalName().toString();
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "internalname", "internalname");
    }
  }

  /**
   * With matrix source M (case ignored), the camera-to-world matrix is written as cameraxform.
   * With U3D, the U3D path is written as u3dmatrixsource. Any other source writes neither.
   * targetdistance carries the center-of-orbit value and does not depend on the source.
   */
  private void writeMatrixAndOrbit(ContentHandler serializer)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
  {
    if (this.viewDict == null) return;

    if (this.viewDict.hasMatrixSource()) {
      ASName source = this.viewDict.getMatrixSource();
      String sourceName = source.asString();

      if (sourceName.equalsIgnoreCase("M")) {
        if (this.viewDict.hasCameraToWorld()) {
          serializer.startElement("", "cameraxform", "cameraxform", emptyAttributes);

          String text = DocStringDecoder.formatArray(this.viewDict.getCameraToWorld());

          serializer.characters(text.toCharArray(), 0, text.length());
          serializer.endElement("", "cameraxform", "cameraxform");
        }
      } else if (sourceName.equalsIgnoreCase("U3D")) {
        serializer.startElement("", "u3dmatrixsource", "u3dmatrixsource", emptyAttributes);

        String text = this.viewDict.getU3DPathAsString().asString();
        serializer.characters(text.toCharArray(), 0, text.length());
        serializer.endElement("", "u3dmatrixsource", "u3dmatrixsource");
      }
    }

    if (this.viewDict.hasCenterOfOrbit()) {
      serializer.startElement("", "targetdistance", "targetdistance", emptyAttributes);
      String text = String.valueOf(this.viewDict.getCenterOfOrbit());
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "targetdistance", "targetdistance");
    }
  }

  /**
   * Maps projection subtype P to perspective and O to parallel, ignoring case; any other subtype
   * is written unchanged as projtype. Child elements follow for each optional projection entry
   * that is present. The view's P entry is read without a presence test, so the view must have
   * one.
   */
  private void writeProjection(ContentHandler serializer)
    throws SAXException, PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (this.viewDict == null) return;

    String projType = this.viewDict.getP().getSubtype().asString();
    if (projType.equalsIgnoreCase("p"))
      projType = "perspective";
    else if (projType.equalsIgnoreCase("o")) {
      projType = "parallel";
    }
    AttributesImpl projecAttr = new AttributesImpl();
    projecAttr.addAttribute("", "projtype", "projtype", "CDATA", projType);

    serializer.startElement("", "projection", "projection", projecAttr);

    AttributesImpl clipAttr = new AttributesImpl();
    if (this.viewDict.getP().hasFieldOfView()) {
      serializer.startElement("", "fieldofview", "fieldofview", emptyAttributes);

      String text = String.valueOf(this.viewDict.getP().getFieldOfView());
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "fieldofview", "fieldofview");
    }

    if (this.viewDict.getP().hasOrthographicScale()) {
      serializer.startElement("", "viewplanesize", "viewplanesize", emptyAttributes);

      String text = String.valueOf(this.viewDict.getP().getOrthographicScale());
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "viewplanesize", "viewplanesize");
    }
    String text;
    // The orthographic binding name is written as scalevalue. On import, readProjection stores
    // scalevalue as the binding for subtype O and as the perspective scale otherwise.
    if (this.viewDict.getP().hasOrthographicBinding()) {
      serializer.startElement("", "scalevalue", "scalevalue", emptyAttributes);
      text = this.viewDict.getP().getOrthographicBinding().asString();

      serializer.characters(text.toString().toCharArray(), 0, text.toString().length());
      serializer.endElement("", "scalevalue", "scalevalue");
    }

    // The perspective scale is written only for perspective projections. It is the name string
    // when stored as a name, otherwise the number through Double.toString, so a stored 2 appears
    // as 2.0.
    if ((this.viewDict.getP().hasPerspactiveScale()) && (projType.equalsIgnoreCase("perspective")))
    {
      serializer.startElement("", "scaletype", "scaletype", emptyAttributes);
      text = null;

      text = this.viewDict.getP().isPerspactiveASName() ? this.viewDict.getP().getPerspactiveScaleAsName().asString() : Double.toString(this.viewDict.getP().getPerspactiveScaleAsFixed());

      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "scaletype", "scaletype");
    }

    // At most one clip element is written. Near clipping takes priority, and the far value is
    // written only when the near value is absent. readProjection does not read clip back.
    if (this.viewDict.getP().hasNearClipping()) {
      clipAttr.addAttribute("", "Near", "Near", "CDATA", String.valueOf(this.viewDict.getP().getNearClipping()));

      serializer.startElement("", "clip", "clip", clipAttr);

      serializer.endElement("", "clip", "clip");
    } else if (this.viewDict.getP().hasFarClipping()) {
      AttributesImpl clipFar = new AttributesImpl();
      clipFar.addAttribute("", "Far", "Far", "CDATA", String.valueOf(this.viewDict.getP().getFarClipping()));

      serializer.startElement("", "clip", "clip", clipFar);

      serializer.endElement("", "clip", "clip");
    }

    serializer.endElement("", "projection", "projection");
  }

  /**
   * The entirebackground attribute appears only when the background dictionary has that entry, for
   * example entirebackground="true". The color array, when present, is written as the formatted
   * text of the child color element.
   */
  private void writeBackground(ContentHandler serializer)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    String text = null;
    if ((this.viewDict == null) || (!this.viewDict.hasBG())) return;

    if (this.viewDict.getBG().hasEntireAnnot()) {
      text = String.valueOf(this.viewDict.getBG().getEntireAnnot());
      AttributesImpl entBackGroundAt = new AttributesImpl();
      entBackGroundAt.addAttribute("", "entirebackground", "entirebackground", "CDATA", text);

      serializer.startElement("", "background", "background", entBackGroundAt);
    }
    else {
      serializer.startElement("", "background", "background", emptyAttributes);
    }
    if (this.viewDict.getBG().hasColor()) {
      serializer.startElement("", "color", "color", emptyAttributes);
      text = null;
      text = DocStringDecoder.formatArray(this.viewDict.getBG().getColorAsArray());
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "color", "color");
    }

    serializer.endElement("", "background", "background");
  }

  /**
   * The mode attribute is the render-mode subtype in lower case; for example SolidWireframe
   * becomes solidwireframe, which toAsName maps back through asNameMap on import. Auxiliary color,
   * opacity, face color and crease value each become a child element only when present.
   */
  private void writeRenderingInfo(ContentHandler serializer)
    throws SAXException, PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if ((this.viewDict == null) || (!this.viewDict.hasRM())) return;

    String subtype = this.viewDict.getRM().getSubtype().asString();
    AttributesImpl renderInfoAttr = new AttributesImpl();
    renderInfoAttr.addAttribute("", "mode", "mode", "CDATA", subtype.toLowerCase());
    serializer.startElement("", "renderinginfo", "renderinginfo", renderInfoAttr);

    String text;
    if (this.viewDict.getRM().hasAuxiliarColor()) {
      serializer.startElement("", "auxcolor", "auxcolor", emptyAttributes);
      text = DocStringDecoder.formatArray(this.viewDict.getRM().getAuxiliarColor());
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "auxcolor", "auxcolor");
    }

    if (this.viewDict.getRM().hasOpacity()) {
      serializer.startElement("", "opacity", "opacity", emptyAttributes);
      text = String.valueOf(this.viewDict.getRM().getOpacity());
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "opacity", "opacity");
    }

    if (this.viewDict.getRM().hasFaceColor()) {
      serializer.startElement("", "facecolor", "facecolor", emptyAttributes);
      text = DocStringDecoder.formatArray(this.viewDict.getRM().getFaceColorAsArray());
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "facecolor", "facecolor");
    }

    if (this.viewDict.getRM().hasCreaseValue()) {
      serializer.startElement("", "creasevalue", "creasevalue", emptyAttributes);
      text = String.valueOf(this.viewDict.getRM().getCreaseValue());
      serializer.characters(text.toCharArray(), 0, text.length());
      serializer.endElement("", "creasevalue", "creasevalue");
    }

    serializer.endElement("", "renderinginfo", "renderinginfo");
  }

  /**
   * Only the lighting scheme's subtype is exported, lower-cased, so Headlamp becomes headlamp. The
   * lighting element has no children.
   */
  private void writeLighting(ContentHandler serializer)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
  {
    if ((this.viewDict == null) || (!this.viewDict.hasLS())) return;

    String subtype = this.viewDict.getLS().getSubtype().asString();
    AttributesImpl lightAttr = new AttributesImpl();
    lightAttr.addAttribute("", "scheme", "scheme", "CDATA", subtype.toLowerCase());
    serializer.startElement("", "lighting", "lighting", lightAttr);

    serializer.endElement("", "lighting", "lighting");
  }

  /**
   * For each cross section, the null slot of its three-element orientation gives the axis, and the
   * other two slots are the tilt angles in order. For example, orientation [null, 30, 200] gives
   * axis x, planetilt1 30.0 and planetilt2 200.0.
   */
  private void writeCrossSections(ContentHandler serializer)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDF3DCrossSection section = null;

    if ((this.viewDict == null) || (!this.viewDict.hasSA())) return;

    Iterator lit = this.viewDict.getSA().iterator();
    while (lit.hasNext()) {
      section = (PDF3DCrossSection)lit.next();
      // If no slot is null, the axis stays x and both tilts stay at zero.
      String alignment = "x";
      String s1 = null; String s2 = null;

      double d1 = 0.0D;
      double d2 = 0.0D;

      Object[] orientationVector = section.getOrientation();

      if (orientationVector[0] == null) {
        alignment = "x";
        d1 = ((Double)orientationVector[1]).doubleValue();
        d2 = ((Double)orientationVector[2]).doubleValue();
        s1 = ((Double)orientationVector[1]).toString();
        s2 = ((Double)orientationVector[2]).toString();
      }
      else if (orientationVector[1] == null) {
        alignment = "y";
        d1 = ((Double)orientationVector[0]).doubleValue();
        d2 = ((Double)orientationVector[2]).doubleValue();
        s1 = ((Double)orientationVector[0]).toString();
        s2 = ((Double)orientationVector[2]).toString();
      }
      else if (orientationVector[2] == null) {
        alignment = "z";
        d1 = ((Double)orientationVector[0]).doubleValue();
        d2 = ((Double)orientationVector[1]).doubleValue();
        s1 = ((Double)orientationVector[0]).toString();
        s2 = ((Double)orientationVector[1]).toString();
      }

      // each tilt beyond half a turn toggles the plane flip
      boolean planeflip = false;
      // Each angle is first reduced by whole turns: 750 goes to 390 and then to 30, and -400 goes
      // to -40. Tilts of 200 and 30 toggle the flag once, giving true. Tilts of 200 and 190 toggle
      // it twice, giving false.
      if (d1 < 0.0D) {
        while (d1 < -360.0D) {
          d1 += 360.0D;
        }
        if (d1 < -180.0D) {
          double adjusted = d1 + 180.0D;
          planeflip = !planeflip;
        }
      }
      else {
        while (d1 > 360.0D) {
          d1 -= 360.0D;
        }
        if (d1 > 180.0D) {
          double adjusted = d1 - 180.0D;
          planeflip = !planeflip;
        }
      }

      if (d2 < 0.0D) {
        while (d2 < -360.0D) {
          d2 += 360.0D;
        }
        if (d2 < -180.0D) {
          double adjusted = d2 + 180.0D;
          planeflip = !planeflip;
        }
      }
      else {
        while (d2 > 360.0D) {
          d2 -= 360.0D;
        }
        if (d2 > 180.0D) {
          double adjusted = d2 - 180.0D;
          planeflip = !planeflip;
        }
      }

      // planeflip is exported only as an attribute. The tilt texts written below are the original,
      // unreduced values kept in s1 and s2.
      boolean ansparent = section.getShowTransparent();
      AttributesImpl crossSectAttr = new AttributesImpl();
      crossSectAttr.addAttribute("", "showtransparent", "showtransparent", "CDATA", String.valueOf(ansparent));

      crossSectAttr.addAttribute("", "planeflip", "planeflip", "CDATA", String.valueOf(planeflip));

      serializer.startElement("", "crosssection", "crosssection", crossSectAttr);

      String text = null;

      // Tilts are written only when the section has an orientation entry. The alignment element
      // that follows is always written, with the derived axis.
      if (section.hasOrientation()) {
        serializer.startElement("", "planetilt1", "planetilt1", emptyAttributes);
        text = s1;
        serializer.characters(text.toCharArray(), 0, text.length());
        serializer.endElement("", "planetilt1", "planetilt1");
        serializer.startElement("", "planetilt2", "planetilt2", emptyAttributes);
        text = s2;
        serializer.characters(text.toCharArray(), 0, text.length());
        serializer.endElement("", "planetilt2", "planetilt2");
      }
      if (section.hasCenter()) {
        serializer.startElement("", "centerofrotation", "centerofrotation", emptyAttributes);
        text = DocStringDecoder.formatArray(section.getCenter());

        serializer.characters(text.toCharArray(), 0, text.length());
        serializer.endElement("", "centerofrotation", "centerofrotation");
      }

      AttributesImpl AlignAttr = new AttributesImpl();
      AlignAttr.addAttribute("", "axis", "axis", "CDATA", alignment);

      serializer.startElement("", "alignment", "alignment", AlignAttr);
      serializer.endElement("", "alignment", "alignment");

      // Plane color and opacity are written only as children of planevisible, so they are dropped
      // for a section whose plane is hidden.
      if (section.getPlaneVisible()) {
        serializer.startElement("", "planevisible", "planevisible", emptyAttributes);
        if (section.hasPlaneColor()) {
          serializer.startElement("", "planecolor", "planecolor", emptyAttributes);
          text = DocStringDecoder.formatArray(section.getPlaneColor());
          serializer.characters(text.toCharArray(), 0, text.length());
          serializer.endElement("", "planecolor", "planecolor");
        }
        if (section.hasPlaneOpacity()) {
          serializer.startElement("", "planeopacity", "planeopacity", emptyAttributes);
          text = String.valueOf(section.getPlaneOpacity());
          serializer.characters(text.toCharArray(), 0, text.length());
          serializer.endElement("", "planeopacity", "planeopacity");
        }
        serializer.endElement("", "planevisible", "planevisible");
      }
      // The intersectionsvisible element appears only when the visibility entry exists and is
      // true; the intersection color, when present, is nested inside it.
      if ((section.hasIntersectionVisibility()) && (section.getIntersectionVisibility()))
      {
        serializer.startElement("", "intersectionsvisible", "intersectionsvisible", emptyAttributes);
        if (section.hasInteresectionColor()) {
          serializer.startElement("", "intersectioncolor", "intersectioncolor", emptyAttributes);
          text = DocStringDecoder.formatArray(section.getInteresectionColor());
          serializer.characters(text.toCharArray(), 0, text.length());
          serializer.endElement("", "intersectioncolor", "intersectioncolor");
        }
        serializer.endElement("", "intersectionsvisible", "intersectionsvisible");
      }

      serializer.endElement("", "crosssection", "crosssection");
    }
  }

  /**
   * Writes one nodeparameter per node, with its visibility as an attribute. The node render mode's
   * subtype is written as stored, not lower-cased as in writeRenderingInfo.
   */
  private void writeNodes(ContentHandler serializer)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
  {
    PDF3DNode node = null;

    if ((this.viewDict == null) || (!this.viewDict.hasNA())) return;

    Iterator lit = this.viewDict.getNA().iterator();
    while (lit.hasNext()) {
      node = (PDF3DNode)lit.next();
      boolean visible = node.getVisibility();
      AttributesImpl nodeCharAttr = new AttributesImpl();
      nodeCharAttr.addAttribute("", "visible", "visible", "CDATA", String.valueOf(visible));

      serializer.startElement("", "nodeparameter", "nodeparameter", nodeCharAttr);

      String nodeValue = null;

      if (node.hasName()) {
        serializer.startElement("", "nodeid", "nodeid", emptyAttributes);
        nodeValue = null;
        nodeValue = node.getName().asString();
        serializer.characters(nodeValue.toCharArray(), 0, nodeValue.length());
        serializer.endElement("", "nodeid", "nodeid");
      }
      if (node.hasMatrix()) {
        serializer.startElement("", "nodexform", "nodexform", emptyAttributes);
        nodeValue = DocStringDecoder.formatArray(node.getMatrix());
        serializer.characters(nodeValue.toCharArray(), 0, nodeValue.length());
        serializer.endElement("", "nodexform", "nodexform");
      }

      if (node.hasOpacity()) {
        serializer.startElement("", "opacity", "opacity", emptyAttributes);
        nodeValue = String.valueOf(node.getOpacity());
        serializer.characters(nodeValue.toCharArray(), 0, nodeValue.length());
        serializer.endElement("", "opacity", "opacity");
      }

      if (node.hasRM())
      {
        nodeValue = node.getRM().getSubtype().asString();

        AttributesImpl renderInfoAttr = new AttributesImpl();
        renderInfoAttr.addAttribute("", "mode", "mode", "CDATA", nodeValue);
        serializer.startElement("", "noderendermode", "noderendermode", renderInfoAttr);

        serializer.endElement("", "noderendermode", "noderendermode");
      }

      serializer.endElement("", "nodeparameter", "nodeparameter");

      // The flag check sits inside the loop, so a view with three nodes and the flag set writes
      // shouldresetnodes three times, once after each node.
      if (this.viewDict.getNAReturned()) {
        serializer.startElement("", "shouldresetnodes", "shouldresetnodes", emptyAttributes);

        serializer.endElement("", "shouldresetnodes", "shouldresetnodes");
      }
    }
  }

  /**
   * Acts only for extra data of subtype RichMedia. It writes one stateinfo per entry of the view's
   * params array, then the snapshot's height, width and base64 image data.
   */
  private void writeSnapshot(ContentHandler serializer)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, IOException, PDFConfigurationException
  {
    PDFRichMediaView richMediaView = null;

    PDFViewParams viewParams = null;

    if (!this.exData.getSubtype().asString().equals("RichMedia"))
    {
      return;
    }
    // The same COS object that backs viewDict is read again as a rich-media view, to reach its
    // params and snapshot.
    richMediaView = PDFRichMediaView.getInstance(this.viewDict.getCosObject());

    String text = null;
    Integer instanceId = null;
    CosArray viewPar = richMediaView.getParams();
    if (viewPar != null) {
      for (int i = 0; i < viewPar.size(); i++) {
        CosObject param = viewPar.get(i);
        if (param != null) {
          viewParams = PDFViewParams.getInstance(param);

          PDFText textData = viewParams.getDataAsTextString();
          if (textData != null) {
            text = textData.stringValue();
          }
          instanceId = viewParams.getUID();
        }

        AttributesImpl stateInfoAttr = new AttributesImpl();
        // instanceid is the UID of the entry's view parameters, and the element text is the
        // parameter's text data when it has any.
        stateInfoAttr.addAttribute("", "instanceid", "instanceid", "CDATA", instanceId.toString());

        serializer.startElement("", "stateinfo", "stateinfo", stateInfoAttr);

        if (text != null) {
          serializer.characters(text.toCharArray(), 0, text.length());
        }

        serializer.endElement("", "stateinfo", "stateinfo");
      }

    }

    if (richMediaView.hasSnapshot()) {
      PDFXObjectImage snapImage = PDFXObjectImage.getInstance(richMediaView.getSnapshot().getCosObject());

      serializer.startElement("", "snapshot", "snapshot", emptyAttributes);
      serializer.startElement("", "height", "height", emptyAttributes);

      serializer.characters(String.valueOf(snapImage.getHeight()).toCharArray(), 0, String.valueOf(snapImage.getHeight()).length());

      serializer.endElement("", "height", "height");
      serializer.startElement("", "width", "width", emptyAttributes);

      serializer.characters(String.valueOf(snapImage.getWidth()).toCharArray(), 0, String.valueOf(snapImage.getWidth()).length());

      serializer.endElement("", "width", "width");
      // The buffer's starting capacity is height times width times color components; for example
      // 100 by 50 pixels in RGB gives 15000 bytes. ByteArrayOutputStream grows when the data is
      // larger.
      if (snapImage.hasImageStreamData()) {
        int colors = snapImage.getColorSpace().getNumberOfComponents();
        StreamManager sm = this.markup.getStreamManager();

        StreamManager streamManager = sm;

        InputByteStream data = null;
        ByteArrayOutputStream buffer = null;
        try
        {
          buffer = new ByteArrayOutputStream(snapImage.getHeight() * snapImage.getWidth() * colors);

          snapImage.getImageStreamData(buffer);

          byte[] inByteArray = buffer.toByteArray();
          // The raw image bytes are base64-encoded, and the encoded text is wrapped as an input
          // stream for writeEncodedElement.
          char[] b64 = Base64Engine.encode(inByteArray, 0, inByteArray.length);

          String base64String = new String(b64);

          data = streamManager.getInputByteStream(base64String.getBytes());

          ServicesUtil.transformToXML(new Cos2XMLReader(richMediaView, ASName.create("Snapshot"), this.xfdfAnnot), null, buffer);
        }
        catch (PDFInvalidXMLException e)
        {
          throw new PDFInvalidDocumentException(e);
        }
        finally {
          if (buffer != null) {
            buffer.close();
          }
        }
        // The base64 text goes out through the XFDF annotation as an image element with no
        // attributes, inside the snapshot element.
        this.xfdfAnnot.writeEncodedElement(serializer, data, emptyAttributes, "image", false);
      }

      serializer.endElement("", "snapshot", "snapshot");
    }
  }

  /**
   * Import dispatcher. It is called with openingTag true for a start tag with attributes, and
   * false for an end tag with its collected text. End-tag work runs only when the text is
   * non-null. Names are applied first, so currentView exists before the readers use it. Then the
   * open sections' readers see the element, and then the section's flag is cleared. Start tags set
   * their section's flag and pass the tag to its reader so that attributes are read.
   */
  void handleElement(String elName, String elText, Attributes elAttr, boolean openingTag)
    throws PDFIOException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException
  {
    if ((elText != null) && (!openingTag)) {
      // Name elements are routed by the annotation type. For any other type, or for annot null,
      // currentView is never set from names and the view readers attach nothing.
      if ((this.annot instanceof PDFAnnotation3D)) {
        applyExternalName(elName, elText.trim());
      }
      else if ((this.annot instanceof PDFAnnotationRichMedia)) {
        applyRichMediaName(elName, elText.trim());
      }
      if (this.currentView != null) {
        if (elName.equals("cameraxform")) {
          // A camera matrix forces matrix source M. u3dmatrixsource only sets source U3D; its text
          // is not stored.
          double[] matrix = parseDoubles(elText.trim(), " ");

          this.currentView.setCameraToWorld(matrix);
          this.currentView.setMatrixSource(ASName.create("M"));
        }
        else if (elName.equals("u3dmatrixsource")) {
          if (elText != null)
            this.currentView.setMatrixSource(ASName.create("U3D"));
        }
        else if ((elName.equals("targetdistance")) && 
          (elText != null)) {
          String orbit = elText.trim();
          Double d = new Double(orbit);
          this.currentView.setCenterOfOrbit(d);
        }

      }

      // Readers are called before the flag of their own closing element is cleared, so each reader
      // also sees its end tag. readCrossSection and readNode build their objects there.
      if (this.inProjection)
        readProjection(elName, elText, elAttr, openingTag);
      if (this.inBackground)
        readBackground(elName, elText, elAttr, openingTag);
      if (this.inLighting)
        readLighting(elName, elText, elAttr, openingTag);
      if (this.inCrossSection)
        readCrossSection(elName, elText, elAttr, openingTag);
      if (this.inNodeParameter)
        readNode(elName, elText, elAttr, openingTag);
      if (this.inRenderingInfo)
        readRenderingInfo(elName, elText, elAttr, openingTag);
      if (this.inStateInfo) {
        readStateInfo(elName, elText, elAttr);
      }
      if (this.inMeasure) {
        delegateMeasure(elName, elText, elAttr, openingTag);
      }
      if (elName.equals("projection"))
        this.inProjection = false;
      else if (elName.equals("background"))
        this.inBackground = false;
      else if (elName.equals("crosssection"))
        this.inCrossSection = false;
      else if (elName.equals("nodeparameter"))
        this.inNodeParameter = false;
      else if (elName.equals("shouldresetnodes")) {
        if (this.currentView != null)
          this.currentView.setNAReturned(true);
      }
      else if (elName.equals("renderinginfo"))
        this.inRenderingInfo = false;
      else if (elName.equals("lighting"))
        this.inLighting = false;
      else if (elName.equals("stateinfo"))
        this.inStateInfo = false;
      else if (elName.equals("snapshot")) {
        // The snapshot is attached only when an image was decoded, a view exists, and both width
        // and height were read as positive. currentView is cast to a rich-media view here.
        if ((this.snapshotImage != null) && (this.currentView != null) && (this.width > 0L) && (this.height > 0L))
        {
          ((PDFRichMediaView)this.currentView).setSnapshot(PDFStream.getInstance(this.snapshotImage.getCosObject()));
        }
      }
      else if (elName.equals("width"))
        this.width = Long.parseLong(elText.trim());
      else if (elName.equals("height"))
        this.height = Long.parseLong(elText.trim());
      else if (elName.equals("image")) {
        // The image takes the width and height read so far, so both elements must come before
        // image in the input. It is created as 8 bits per component DeviceRGB and is stored with
        // the Flate filter.
        this.snapshotImage = PDFXObjectImage.newInstance(this.annot.getPDFDocument(), (int)this.width, (int)this.height, PDFColorSpaceDeviceRGB.newInstance(this.annot.getPDFDocument()));

        this.snapshotImage.setBitsPerComponent(8);

        this.snapshotImage.setOutputFilter(ASName.k_FlateDecode);

        StreamManager sm = this.annot.getPDFDocument().getStreamManager();

        StreamManager streamManager = sm;

        // The element text is base64-decoded into the raw samples, which become the image's stream
        // data through the document's stream manager.
        byte[] decoded = Base64Engine.decode(elText.trim());

        InputByteStream streamData = null;
        try
        {
          streamData = streamManager.getInputByteStream(decoded);
        }
        catch (IOException e) {
          throw new PDFIOException(e);
        }

        this.snapshotImage.setImageStreamData(streamData);
      }
      else if (elName.equals("measure")) {
        this.inMeasure = false;
      }

    }

    if (openingTag) {
      if (elName.equals("projection")) {
        this.inProjection = true;
        readProjection(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("background")) {
        this.inBackground = true;
        readBackground(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("crosssection")) {
        this.inCrossSection = true;
        readCrossSection(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("alignment")) {
        this.inCrossSection = true;
        readCrossSection(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("nodeparameter")) {
        this.inNodeParameter = true;
        readNode(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("noderendermode")) {
        // The reader is called before the flag is set, so the mode attribute is read even when
        // this tag starts outside a node section.
        readNode(elName, elText, elAttr, openingTag);
        this.inNodeParameter = true;
      }
      else if (elName.equals("renderinginfo")) {
        this.inRenderingInfo = true;
        readRenderingInfo(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("lighting")) {
        this.inLighting = true;
        readLighting(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("stateinfo")) {
        this.inStateInfo = true;
        readStateInfo(elName, elText, elAttr);
      }
      else if (elName.equals("measure")) {
        this.inMeasure = true;
        delegateMeasure(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("comment3dmarkup")) {
        // Markup elements go to the measurement handler on their start tags, whether or not a
        // measure section is open.
        delegateMeasure(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("radialmarkup")) {
        delegateMeasure(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("angularmarkup")) {
        delegateMeasure(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("linearmarkup")) {
        delegateMeasure(elName, elText, elAttr, openingTag);
      }
      else if (elName.equals("perpendicularmarkup"))
        delegateMeasure(elName, elText, elAttr, openingTag);
    }
  }

  /**
   * Creates the measurement handler on the first start tag routed here, and reuses it for every
   * later element. End tags that arrive before any start tag are dropped. The handler is given the
   * annotation cast to a 3D annotation.
   */
  private void delegateMeasure(String elName, String elText, Attributes elAttr, boolean openingTag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if ((openingTag) && (this.measureHandler == null)) {
      this.measureHandler = new XFDFMeasurementHandler(this.xfdfAnnot, (PDFAnnotation3D)this.annot, this.currentView);

      this.measureHandler.parseElement(elName, elText, elAttr, openingTag);
    }
    else if (this.measureHandler != null)
      this.measureHandler.parseElement(elName, elText, elAttr, openingTag);
  }

  /**
   * externalname selects the preset view whose external name equals the text exactly, or else
   * creates a view with that name and appends it to the preset list. An internalname that arrives
   * before any view exists is kept as a hint and applied to the view when it is created. Once a
   * view exists, internalname is set on it directly.
   */
  private void applyExternalName(String elName, String elText)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    ASString jse3dannot = null;

    if (elName.equals("externalname")) {
      PDF3DViewArray pv = (PDF3DViewArray)findViewList();
      Object v3d = null;

      Iterator iter = pv.iterator();
      while (iter.hasNext()) {
        v3d = iter.next();
        // Null entries in the view list are skipped rather than compared.
        if (v3d == null) continue;
        jse3dannot = ((PDF3DVDict)v3d).getExternalName();
        if ((jse3dannot == null) || (!jse3dannot.asString().equals(elText))) continue;
        setMatched(true);
        this.currentView = ((PDF3DVDict)v3d);
        break;
      }

      // currentView may already hold a view from an earlier externalname; in that case no new view
      // is created, even when nothing matched.
      if (this.currentView == null) {
        try {
          this.currentView = PDF3DVDict.newInstance(this.markup.getPDFDocument(), new ASString(elText));
        }
        catch (PDFInvalidParameterException e) {
          throw new PDFInvalidDocumentException(e);
        }

        if (this.internalNameHint != null)
          try {
            this.currentView.setInternalName(new ASString(this.internalNameHint));
          }
          catch (PDFInvalidParameterException e)
          {
            throw new PDFInvalidDocumentException(e);
          }
        // The list comes from findViewList, which has already attached it to the 3D stream, so
        // adding to it is enough to store the view.
        pv.add(this.currentView);
      }
    } else if (elName.equals("internalname")) {
      if (this.currentView != null)
        try {
          this.currentView.setInternalName(new ASString(elText));
        }
        catch (PDFInvalidParameterException e) {
          throw new PDFInvalidDocumentException(e);
        }
      else
        this.internalNameHint = elText;
    }
  }

  /**
   * Matches rich-media views in the same way as applyExternalName. It returns without a view when
   * the annotation has no rich-media content. A new view is appended, and the list is then set
   * back on the content, because findViewList may have returned a new list that is not yet
   * attached.
   */
  private void applyRichMediaName(String elName, String elText)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    ASString jse3dname = null;
    PDFRichMediaViewList pv;
    if (elName.equals("externalname")) {
      pv = (PDFRichMediaViewList)findViewList();
      if (pv == null) {
        return;
      }
      Object v3d = null;

      Iterator iter = pv.iterator();
      while (iter.hasNext()) {
        v3d = iter.next();
        if (v3d == null) continue;
        jse3dname = ((PDFRichMediaView)v3d).getExternalName();
        if ((jse3dname == null) || (!jse3dname.asString().equals(elText))) continue;
        setMatched(true);
        this.currentView = ((PDFRichMediaView)v3d);
        break;
      }

      if (this.currentView == null) {
        try {
          this.currentView = PDFRichMediaView.newInstance(this.markup.getPDFDocument(), new ASString(elText));
        }
        catch (PDFInvalidParameterException e) {
          throw new PDFInvalidDocumentException(e);
        }

        if (this.internalNameHint != null)
          try {
            this.currentView.setInternalName(new ASString(this.internalNameHint));
          }
          catch (PDFInvalidParameterException e)
          {
            throw new PDFInvalidDocumentException(e);
          }
        pv.add((PDFRichMediaView)this.currentView);
        ((PDFRichMediaContent)((PDFAnnotationRichMedia)this.annot).getRichMediaContent()).setViews(pv);
      }
    }
    else if (elName.equals("internalname")) {
      if (this.currentView != null)
        try {
          this.currentView.setInternalName(new ASString(elText));
        }
        catch (PDFInvalidParameterException e) {
          throw new PDFInvalidDocumentException(e);
        }
      else
        this.internalNameHint = elText;
    }
  }

  /**
   * View being filled during import. It is null until externalname matches or creates one; while
   * it is null, the readers still build their objects but attach nothing.
   */
  PDF3DVDict currentView = null;

  /**
   * True between the projection start tag and its end tag with text; the flags below follow the
   * same pattern for the other sections.
   */
  private boolean inProjection;

  private boolean inBackground;

  private boolean inNodeParameter;

  private boolean inRenderingInfo;

  private boolean inLighting;

  /**
   * One background dictionary is created on the first readBackground call and reused by every
   * later call.
   */
  private PDF3DVBGDict background;

  private boolean inCrossSection;

  private boolean inStateInfo;

  private boolean inMeasure;

  /**
   * Stays at -1 until a height element is read; the snapshot is attached only when both height and
   * width are positive.
   */
  private long height = -1L;

  private long width = -1L;

  private PDFXObjectImage snapshotImage = null;

  /**
   * Created on the first measurement-related start tag; setName needs it to exist.
   */
  XFDFMeasurementHandler measureHandler;

  /**
   * Internal name seen before any view exists; it is applied to the next view created from an
   * externalname.
   */
  private String internalNameHint;

  /**
   * Pending parameters for the current stateinfo. They are cleared after being added to the view,
   * so the next stateinfo starts with a new object.
   */
  private PDFViewParams viewParams = null;

  PDF3DCrossSection crossSection;

  /**
   * Shared by every cross section built during this import, in the order their end tags arrive.
   */
  private PDF3DSectionArray sections = null;

  /**
   * The collected cross-section values below are not reset after a section is built. A later
   * section without its own planecolor therefore keeps the color of the section before it.
   */
  private boolean showTransparent;

  private double planeTilt1;

  private double planeTilt2;

  private double[] centerOfRotation;

  private double[] planeColor;

  private double[] intersectionColor;

  /**
   * Shared attribute list for elements without attributes. Every writer passes it, so it must stay
   * empty.
   */
  static final AttributesImpl emptyAttributes = new AttributesImpl();

  /**
   * Maps lower-case XFDF tokens to PDF names. The static block fills it once, and toAsName reads
   * it.
   */
  private static final Map<String, ASName> asNameMap = new ConcurrentHashMap();

  /**
   * Builds a view parameter from stateinfo: the UID comes from instanceid, and the text is stored
   * Flate-compressed. A new viewParams is created for each stateinfo element once the previous one
   * has been added. The current view must be a rich media view.
   */
  private void readStateInfo(String elName, String elText, Attributes elAttr)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    PDFRichMediaView view = (PDFRichMediaView)this.currentView;

    if (this.viewParams == null) {
      this.viewParams = PDFViewParams.newInstance(this.annot.getPDFDocument());
    }

    if (elName.equals("stateinfo")) {
      if (elAttr != null) {
        // The UID is parsed with Integer.parseInt, so an instanceid that is not a whole number
        // throws NumberFormatException.
        int attrIndex = XFDFAnnotation.findAttribute("instanceid", elAttr);
        if (attrIndex != -1) {
          String inst = elAttr.getValue(attrIndex);
          try {
            this.viewParams.setUID(Integer.parseInt(inst));
          }
          catch (PDFInvalidParameterException e)
          {
            throw new PDFInvalidDocumentException(e);
          }
        }
      }

      CosArray params = null;
      String text;
      // The params array is built only when there is text; otherwise the view's params stay as they are.
      if ((elText != null) && (elText.length() > 0)) {
        text = elText.trim();
        PDFText pdfText = PDFText.newInstance(this.annot.getPDFDocument(), text);

        pdfText.setFilter(PDFFilterFlate.newInstance(this.annot.getPDFDocument(), null));

        this.viewParams.setDataAsTextString(pdfText);
        params = view.getParams();
        if (params == null) {
          // A new COS array is created when the view has no params. The array is set back on the
          // view after each add, so the new array is attached too.
          params = this.annot.getPDFDocument().getCosDocument().createCosArray();
        }
        params.add(this.viewParams.getCosObject());
        view.setParams(params);
        this.viewParams = null;
      }
    }
  }

  /**
   * Called for the background start tag and for every element that ends while the background
   * section is open. The entirebackground attribute becomes the EntireAnnot flag. Text of a
   * background or color end tag is parsed as whitespace-separated color numbers. Each call sets
   * subtype SC again and reattaches the background, so it reaches currentView as soon as a view
   * exists.
   */
  public void readBackground(String elName, String elText, Attributes elAttr, boolean openingTag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    int attrIndex;
    if (this.background == null) {
      this.background = PDF3DVBGDict.newInstance(this.markup.getPDFDocument());
    }

    if ((openingTag) && (elAttr != null) && (elName.equals("background")) && (elAttr != null))
    {
      attrIndex = XFDFAnnotation.findAttribute("entirebackground", elAttr);
      if (attrIndex != -1) {
        String entir = elAttr.getValue(attrIndex);
        Boolean set = Boolean.valueOf(entir);
        this.background.setEntireAnnot(set);
      }
    }

    if ((!openingTag) && (elText != null) && ((elName.equals("background")) || (elName.equals("color"))) && (this.background != null))
    {
      String colorValue = elText.trim();
      // Empty color text is skipped, so the color entry keeps any earlier value.
      if (colorValue.length() != 0) {
        double[] c = parseDoubles(colorValue, " ");

        this.background.setColor(c);
      }
    }

    try {
      if (this.background != null) {
        this.background.setSubtype(ASName.create("SC"));
        if (this.currentView != null)
          this.currentView.setBG(this.background);
      }
    }
    catch (PDFInvalidParameterException e) {
      throw new PDFInvalidDocumentException(e);
    }
  }

  /**
   * These two flags are set to true by their end tags and are never reset, so every later section
   * is also marked visible.
   */
  private boolean intersectionsVisible = false;
  private double planeOpacity;
  private String axis;
  private boolean planeVisible = false;

  PDF3DRenderMode renderMode;

  PDF3DNode node;

  /**
   * Collects attributes and child values over many calls, and builds the section when crosssection
   * ends. The axis slot of the orientation holds CosNull and the two tilts fill the other slots in
   * order. For example, axis y with tilts 30 and 45 gives [30.0, null, 45.0].
   */
  public void readCrossSection(String elName, String elText, Attributes elAttr, boolean openingTag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    try {
      if ((openingTag) && (elAttr != null)) {
        if ((elName.equals("crosssection")) && (elAttr != null)) {
          int attrIndex = XFDFAnnotation.findAttribute("showtransparent", elAttr);
          if (attrIndex != -1) {
            String show = elAttr.getValue(attrIndex);
            this.showTransparent = Boolean.valueOf(show).booleanValue();
          }
        }
        // The axis from the alignment start tag is needed later, when the section is built.
        if ((elName.equals("alignment")) && (elAttr != null)) {
          int attrIndex = XFDFAnnotation.findAttribute("axis", elAttr);
          if (attrIndex != -1) {
            String axisValue = elAttr.getValue(attrIndex);
            this.axis = axisValue;
          }
        }
      }
      if ((!openingTag) && (elText != null)) {
        if (elName.equals("planetilt1")) {
          String tilt = elText.trim();
          this.planeTilt1 = new Double(tilt).doubleValue();
        }
        else if (elName.equals("planetilt2")) {
          String tilt = elText.trim();
          this.planeTilt2 = new Double(tilt).doubleValue();
        }
        else if (elName.equals("centerofrotation")) {
          String rotation = elText.trim();
          this.centerOfRotation = parseDoubles(rotation, " ");
        }
        else if (elName.equals("planecolor")) {
          String pcolor = elText.trim();
          this.planeColor = parseDoubles(pcolor, " ");
        }
        else if (elName.equals("intersectioncolor")) {
          String IntColor = elText.trim();
          this.intersectionColor = parseDoubles(IntColor, " ");
        }
        if (elName.equals("intersectionsvisible")) {
          this.intersectionsVisible = true;
        }
        if (elName.equals("planevisible")) {
          this.planeVisible = true;
        }
        else if (elName.equals("planeopacity")) {
          String Opacity = elText.trim();
          this.planeOpacity = new Double(Opacity).doubleValue();
        }
      }
      // The crosssection end tag builds the section. this.axis must have been set by an alignment
      // tag first, or equalsIgnoreCase throws NullPointerException. An axis other than x, y or z
      // leaves all three slots null.
      if ((!openingTag) && (elName.endsWith("crosssection"))) {
        Object[] orientation = new Object[3];
        CosNull nul = this.markup.getPDFDocument().getCosDocument().createCosNull();
        if (this.axis.equalsIgnoreCase("x")) {
          orientation[0] = nul;
          orientation[1] = new Double(this.planeTilt1);
          orientation[2] = new Double(this.planeTilt2);
        }
        if (this.axis.equalsIgnoreCase("y")) {
          orientation[1] = nul;
          orientation[0] = new Double(this.planeTilt1);
          orientation[2] = new Double(this.planeTilt2);
        }
        if (this.axis.equalsIgnoreCase("z")) {
          orientation[2] = nul;
          orientation[0] = new Double(this.planeTilt1);
          orientation[1] = new Double(this.planeTilt2);
        }
        this.crossSection = PDF3DCrossSection.newInstance(this.markup.getPDFDocument(), orientation);

        // Color, intersection color and center are set only when parsed, while the visibility
        // flags and opacity are always set, with false or 0 as defaults.
        if (this.planeColor != null) {
          this.crossSection.setPlaneColor(this.planeColor);
        }

        if (this.intersectionColor != null) {
          this.crossSection.setInteresectionColor(this.intersectionColor);
        }

        if (this.centerOfRotation != null) {
          this.crossSection.setCenter(this.centerOfRotation);
        }

        this.crossSection.setIntersectionVisibility(this.intersectionsVisible);

        this.crossSection.setPlaneVisible(this.planeVisible);

        this.crossSection.setPlaneOpacity(this.planeOpacity);
        this.crossSection.setgetShowTransparent(this.showTransparent);

        // All sections go into one shared section array, which is set on the current view again
        // after each addition.
        if (this.sections == null)
          this.sections = PDF3DSectionArray.newInstance(this.markup.getPDFDocument());
        PDF3DSectionArray sa = this.sections;

        sa.add(this.crossSection);
        if (this.currentView != null)
          this.currentView.setSA(sa);
      }
    }
    catch (PDFInvalidParameterException e)
    {
      throw new PDFInvalidDocumentException(e);
    }
  }

  /**
   * Only the scheme attribute on the lighting start tag is used. toAsName turns, for example,
   * headlamp into Headlamp; the scheme is typed 3DLightingScheme and set on currentView when a
   * view exists.
   */
  public void readLighting(String elName, String elText, Attributes elAttr, boolean openingTag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if ((openingTag) && (elAttr != null) && (elName.equals("lighting")) && (elAttr != null))
    {
      int attrIndex = XFDFAnnotation.findAttribute("scheme", elAttr);
      if (attrIndex != -1) {
        String scheme = elAttr.getValue(attrIndex);

        ASName s = toAsName(scheme);
        PDF3DLightingScheme light = PDF3DLightingScheme.newInstance(this.markup.getPDFDocument(), s);

        light.setType(ASName.create("3DLightingScheme"));

        if (this.currentView != null)
          this.currentView.setLS(light);
      }
    }
  }

  /**
   * The renderinginfo start tag creates renderMode from its mode attribute, and later child values
   * are set on it. Every call, whether start or end, sets the type and reattaches renderMode, so a
   * mode attribute must have created it before any call reaches setType.
   */
  public void readRenderingInfo(String elName, String elText, Attributes elAttr, boolean openingTag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    try
    {
      if ((openingTag) && (elAttr != null) && (elName.equals("renderinginfo")) && (elAttr != null))
      {
        int attrIndex = XFDFAnnotation.findAttribute("mode", elAttr);
        if (attrIndex != -1) {
          String mode = elAttr.getValue(attrIndex);
          this.renderMode = PDF3DRenderMode.newInstance(this.markup.getPDFDocument(), toAsName(mode));
        }

      }

      if ((!openingTag) && (elText != null)) {
        double[] color;
        String opacity;
        double[] facecolor;
        if (elName.equals("auxcolor")) {
          color = parseDoubles(elText.trim(), " ");
          this.renderMode.setAuxiliarColor(color);
        }
        else if (elName.equals("opacity")) {
          opacity = elText.trim();
          // The rendering opacity is also stored in nodeOpacity, the field that readNode uses for
          // a node that has no opacity element of its own.
          this.nodeOpacity = new Double(opacity).doubleValue();
          this.renderMode.setOpacity(this.nodeOpacity);
        }
        else if (elName.equals("facecolor")) {
          facecolor = parseDoubles(elText.trim(), " ");
          this.renderMode.setFaceColor(facecolor);
        }
        else if (elName.equals("creasevalue")) {
          String creaseValue = elText.trim();
          this.renderMode.setCreaseValue(new Double(creaseValue).doubleValue());
        }

      }

      this.renderMode.setType(ASName.create("3DRenderMode"));
      if (this.currentView != null)
        this.currentView.setRM(this.renderMode);
    }
    catch (PDFInvalidParameterException e)
    {
      throw new PDFInvalidDocumentException(e);
    }
  }

  /**
   * Per-node values collected by readNode. They are not reset after a node is built, so a node
   * without its own opacity, matrix or render mode takes the previous node's values.
   */
  boolean nodeVisible = false;

  double nodeOpacity = 0.0D;

  String nodeName = null;

  double[] nodeMatrix = null;

  String renderModeName = null;

  /**
   * Node array shared by all nodes of this import; it is set on currentView again after each node
   * is added.
   */
  PDF3DNodeArray nodes = null;

  PDF3DVPDict viewProjection;

  private String name;

  /**
   * Node values arrive over several calls. The nodeparameter end tag builds a node only when a
   * nodeid was seen, types it 3DNode, and appends it to the shared array on the current view.
   */
  public void readNode(String elName, String elText, Attributes elAttr, boolean openingTag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException
  {
    PDF3DRenderMode rm = null;

    if (this.nodes == null) {
      this.nodes = PDF3DNodeArray.newInstance(this.markup.getPDFDocument());
    }

    if ((openingTag) && (elAttr != null))
      if (elName.equals("nodeparameter")) {
        if (elAttr != null) {
          int attrIndex = XFDFAnnotation.findAttribute("visible", elAttr);
          if (attrIndex != -1) {
            String fixed = elAttr.getValue(attrIndex);
            Boolean visible = Boolean.valueOf(fixed);
            this.nodeVisible = visible.booleanValue();
          }
        }
      }
      else if ((elName.equals("noderendermode")) && (elAttr != null)) {
        int attrIndex = XFDFAnnotation.findAttribute("mode", elAttr);
        if (attrIndex != -1) {
          String mode = elAttr.getValue(attrIndex);
          this.renderModeName = mode;
        }
      }
    if ((!openingTag) && (elText != null)) {
      if (elName.equals("nodeid")) {
        this.nodeName = elText.trim();
      }
      else if (elName.equals("opacity")) {
        String opacity = elText.trim();
        this.nodeOpacity = new Double(opacity).doubleValue();
      }
      else if (elName.equals("nodexform")) {
        String matrix = elText.trim();
        this.nodeMatrix = parseDoubles(matrix, " ");
      }

    }

    if ((!openingTag) && (elName.endsWith("nodeparameter")))
    {
      if (this.nodeName != null) {
        this.node = PDF3DNode.newInstance(this.markup.getPDFDocument(), new ASString(this.nodeName), this.nodeOpacity, this.nodeVisible, this.nodeMatrix);

        this.node.setType(ASName.create("3DNode"));

        try {
          // A render mode name is used as given, without toAsName, so it must already have the PDF
          // name's casing. An invalid one is skipped.
          if (this.renderModeName != null) {
            rm = PDF3DRenderMode.newInstance(this.markup.getPDFDocument(), ASName.create(this.renderModeName));

            this.node.setRM(rm);
          }
        }
        catch (PDFInvalidParameterException e)
        {
          // the node render mode is optional; an invalid one is skipped
        }

        // An empty nodeid still builds a node, but its N entry is removed.
        if (this.nodeName.length() == 0) {
          this.node.removeValue(ASName.k_N);
        }
        this.nodes.add(this.node);
        if (this.currentView != null)
          this.currentView.setNA(this.nodes);
      }
    }
  }

  /**
   * The projection start tag creates the projection dictionary from projtype: parallel gives
   * subtype O and perspective gives P, ignoring case. Any other value leaves the earlier
   * dictionary in place. Each child end tag then sets one entry, and the dictionary is set on
   * currentView again.
   */
  public void readProjection(String elName, String elText, Attributes elAttr, boolean openingTag)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    try {
      if ((openingTag) && (elAttr != null)) {
        if (elName.equals("projection")) {
          if (elAttr != null) {
            int attrIndex = XFDFAnnotation.findAttribute("projtype", elAttr);
            if (attrIndex != -1)
            {
              String projtype = elAttr.getValue(attrIndex);
              if (projtype.equalsIgnoreCase("parallel")) {
                this.viewProjection = PDF3DVPDict.newInstance(this.markup.getPDFDocument(), ASName.create("O"));
              }
              else if (projtype.equalsIgnoreCase("perspective")) {
                this.viewProjection = PDF3DVPDict.newInstance(this.markup.getPDFDocument(), ASName.create("P"));
              }
              if (this.currentView != null)
                this.currentView.setP(this.viewProjection);
            } 
          }
        } else if (elName.equals("clip")) {}
      }
      else if ((!openingTag) && (elText != null)) {
        if (elName.equals("fieldofview")) {
          // fieldofview and viewplanesize are parsed untrimmed with new Double, which accepts
          // surrounding whitespace.
          this.viewProjection.setFieldOfView(new Double(elText).doubleValue());
        }
        else if (elName.equals("viewplanesize")) {
          this.viewProjection.setOrthographicScale(new Double(elText).doubleValue());
        }
        else if (elName.equals("scaletype")) {
          // The text is capitalized and then stripped of a leading slash. So min becomes Min, but
          // /min becomes min, because capitalizing the slash changes nothing. Empty text throws at
          // charAt.
          String scale = capitalize(elText.trim());

          if (scale.charAt(0) == '/') {
            scale = scale.substring(1);
          }
          // Subtype O stores the value as the orthographic binding; any other subtype stores it as
          // the perspective scale.
          if (this.viewProjection.getSubtype().asString().equalsIgnoreCase("O")) {
            this.viewProjection.setOrthographicBinding(ASName.create(scale));
          }
          else
            this.viewProjection.setPerspactiveScale(ASName.create(scale.trim()));
        } else if (elName.equals("scalevalue")) {
          if (this.viewProjection.getSubtype().asString().equalsIgnoreCase("O")) {
            this.viewProjection.setOrthographicBinding(ASName.create(elText));
          }
          else {
            this.viewProjection.setPerspactiveScale(ASName.create(elText.trim()));
          }
        }

        if (this.currentView != null) this.currentView.setP(this.viewProjection);

      }

    }
    catch (PDFInvalidParameterException e)
    {
      throw new PDFInvalidDocumentException(e);
    }
  }

  /**
   * Upper-cases only the first character, so min becomes Min; empty input is returned unchanged.
   */
  public static String capitalize(String value) {
    if (value.length() > 0)
      return Character.toUpperCase(value.charAt(0)) + value.substring(1);

    return value;
  }

  /**
   * For a 3D annotation, returns the preset view list of its 3D stream, creating and attaching an
   * empty list when none exists, and throws when the 3D stream is absent. For rich media, returns
   * the content's view list, or a new list not yet attached, or null when there is no content.
   * Returns null for any other annotation.
   */
  private PDFCosArrayList findViewList()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDF3DDStream stream3DD = null;

    PDFCosArrayList viewList = null;

    if ((this.annot instanceof PDFAnnotation3D)) {
      PDFAnnotation3D annot3d = (PDFAnnotation3D)this.annot;

      if (annot3d.get3DDictOrStreamAsStream() != null) {
        stream3DD = annot3d.get3DDictOrStreamAsStream();
      }
      else if (annot3d.get3DDictOrStreamAsDict() != null) {
        stream3DD = annot3d.get3DDictOrStreamAsDict().get3DD();
      }

      if (stream3DD == null)
      {
        throw new PDFInvalidDocumentException("3DD key is missing in the 3D annotation dictionary. It is required.");
      }

      PDF3DViewArray va = stream3DD.getPresetViewArtwork();
      if (va == null)
      {
        va = PDF3DViewArray.newInstance(this.annot.getPDFDocument());
        try
        {
          stream3DD.setPresetViewArtwork(va);
        } catch (PDFInvalidParameterException e) {
          throw new PDFInvalidDocumentException(e);
        }
      }
      viewList = va;
    } else if ((this.annot instanceof PDFAnnotationRichMedia)) {
      PDFRichMediaContent rmc = (PDFRichMediaContent)((PDFAnnotationRichMedia)this.annot).getRichMediaContent();

      if (rmc != null) {
        PDFRichMediaViewList rmvl = rmc.getViews();
        if (rmvl == null)
        {
          rmvl = PDFRichMediaViewList.newInstance(this.annot.getPDFDocument());
        }
        viewList = rmvl;
      }
    }

    return viewList;
  }

  /**
   * Finishes the import. A view without cross sections is given an empty section array. Without a
   * view, only missing or 3DM extra data is accepted; anything else throws. Markup3D data gets the
   * 3D annotation as 3DA, the view as 3DV and the checksum. RichMedia data gets the annotation,
   * the view and the checksum.
   */
  void applyToAnnotation()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    PDFExData exdata = this.markup.getExData();

    if (this.currentView != null) {
      if (this.currentView.getSA() == null) {
        this.currentView.setSA(PDF3DSectionArray.newInstance(this.annot.getPDFDocument()));
      }

      // When nodes exist and the reset flag reads false, the flag is written explicitly as false.
      if ((this.currentView.getNA() != null) && (!this.currentView.getNAReturned()))
        this.currentView.setNAReturned(false);
    }
    else if ((exdata != null) && (!exdata.getSubtype().equals(PDFExData.k_3DM)))
    {
      throw new PDFInvalidParameterException("external name of 3D view is null");
    }

    if ((exdata != null) && (exdata.getSubtype() != null)) {
      if (exdata.getSubtype().equals(PDFExData.k_Markup3D)) {
        ((PDF3DExDataMarkup3D)exdata).set3DAAsDict((PDFAnnotation3D)this.annot);

        ((PDF3DExDataMarkup3D)exdata).set3DV(this.currentView);
        if (this.md5 != null)
          ((PDF3DExDataMarkup3D)exdata).setMD5(new ASString(this.md5));
      }
      else if (exdata.getSubtype().equals(PDFExData.k_RichMedia)) {
        ((PDFExDataRichMedia)exdata).setRichMediaAnnot((PDFAnnotationRichMedia)this.annot);

        ((PDFExDataRichMedia)exdata).setRichMediaViewDict(this.currentView);

        if (this.md5 != null)
          ((PDFExDataRichMedia)exdata).setMD5(new ASString(this.md5));
      }
    }
  }

  /**
   * Splits on runs of whitespace, so "1 0  0.5" gives [1.0, 0.0, 0.5]. Leading whitespace yields
   * an empty first token that new Double rejects with NumberFormatException, which is why callers
   * trim first.
   */
  public static double[] parseDoubles(String value, String separator)
  {
    String[] stringfa = value.split("\\s+");
    double[] matrix = new double[stringfa.length];

    for (int i = 0; i < stringfa.length; i++) {
      matrix[i] = new Double(stringfa[i]).doubleValue();
    }
    return matrix;
  }

  public void setMatched(boolean f)
  {
    this.matched = f;
  }

  /**
   * Null or empty input returns null. A known token maps through asNameMap; any other token has
   * its first letter upper-cased, so foo becomes Foo.
   */
  private static ASName toAsName(String s)
  {
    if ((s == null) || (s.length() == 0))
    {
      return null;
    }
    ASName n = asNameMap.get(s);
    if (n == null)
    {
      StringBuilder b = new StringBuilder(s);
      b.setCharAt(0, Character.toUpperCase(b.charAt(0)));
      n = ASName.create(b.toString());
    }
    return n;
  }

  /**
   * Requires the measurement handler, which exists only after a measurement-related start tag; the
   * assigned name is passed to it to link the measurement.
   */
  public void setName(String assignedName)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    this.name = assignedName;
    this.measureHandler.linkMeasurement(getName());
  }

  public String getName()
  {
    return this.name;
  }

  /**
   * The tokens cover lighting schemes and render modes. Mapped entries such as cad to CAD and
   * solidwireframe to SolidWireframe are needed because upper-casing only the first letter would
   * give Cad and Solidwireframe.
   */
  static
  {
    asNameMap.put("cad", ASName.create("CAD"));
    asNameMap.put("artwork", ASName.create("Artwork"));
    asNameMap.put("none", ASName.create("None"));

    asNameMap.put("white", ASName.create("White"));
    asNameMap.put("day", ASName.create("Day"));
    asNameMap.put("night", ASName.create("Night"));
    asNameMap.put("hard", ASName.create("Hard"));
    asNameMap.put("primary", ASName.create("Primary"));
    asNameMap.put("blue", ASName.create("Blue"));
    asNameMap.put("red", ASName.create("Red"));
    asNameMap.put("cube", ASName.create("Cube"));
    asNameMap.put("headlamp", ASName.create("Headlamp"));

    asNameMap.put("solid", ASName.create("Solid"));
    asNameMap.put("solidwireframe", ASName.create("SolidWireframe"));
    asNameMap.put("transparent", ASName.create("Transparent"));
    asNameMap.put("transparentwireframe", ASName.create("TransparentWireframe"));
    asNameMap.put("boundingbox", ASName.create("BoundingBox"));
    asNameMap.put("transparentboundingbox", ASName.create("TransparentBoundingBox"));
    asNameMap.put("transparentboundingboxoutline", ASName.create("TransparentBoundingBoxOutline"));
    asNameMap.put("wireframe", ASName.create("Wireframe"));
    asNameMap.put("shadedwireframe", ASName.create("ShadedWireframe"));
    asNameMap.put("hiddenwireframe", ASName.create("HiddenWireframe"));
    asNameMap.put("vertices", ASName.create("Vertices"));
    asNameMap.put("shadedvertices", ASName.create("ShadedVertices"));
    asNameMap.put("illustration", ASName.create("Illustration"));
    asNameMap.put("solidoutline", ASName.create("SolidOutline"));
    asNameMap.put("shadedillustration", ASName.create("ShadedIllustration"));
  }
}
