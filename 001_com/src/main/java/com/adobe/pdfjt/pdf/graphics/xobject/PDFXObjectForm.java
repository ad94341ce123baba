/*
 * Wraps a PDF form XObject, a stream whose dictionary has Subtype Form and Type XObject, and
 * exposes its keys such as BBox, Matrix, Resources, Group, Ref, Metadata, PieceInfo, OPI, OC,
 * MarkStyle, PCM, Measure and PtData. Instances come from getInstance, which reuses a cached
 * wrapper for an existing Cos object, or from newInstance, which builds a fresh Cos stream in a
 * given document. Most accessors read or write a single dictionary key through inherited helpers
 * and wrap what they find in the matching typed class. Stream content enters through
 * setStreamData, setStream or setContents.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFMeasure;
import com.adobe.pdfjt.pdf.interactive.geospatial.PDFPointData;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOPIVersion;
import com.adobe.pdfjt.pdf.page.PDFPagePiece;

import java.io.IOException;
import java.io.InputStream;

public class PDFXObjectForm extends PDFXObject
{
	/**
	 * Private, so wrappers are made only through getInstance or newInstance, which keeps the cache
	 * lookup in getInstance in the path.
	 */
	private  PDFXObjectForm(final CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	      super(cosObject);
	}

	  /**
	   * Returns null when checkNullCosObject yields null. Otherwise it returns the wrapper already
	   * cached for this Cos object as a PDFXObjectForm, or builds a new one around it.
	   */
	  public static PDFXObjectForm getInstance(final CosObject cosObject ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		    if(checkNullCosObject(cosObject) == null)
		      return null;
		    PDFXObjectForm pdfXObjectForm = getCachedInstance(cosObject, PDFXObjectForm.class);
		    return pdfXObjectForm != null ? pdfXObjectForm : new PDFXObjectForm(cosObject);
		  }

	  /**
	   * Creates an empty Cos stream in pdfDocument, then marks it with Subtype Form and Type
	   * XObject and adds a Flate filter. BBox and Resources are left unset for the caller to
	   * supply.
	   */
	  public static PDFXObjectForm newInstance(PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		    CosStream cosStream = newCosStream(pdfDocument);
		    PDFXObjectForm pdfXObjectForm = new PDFXObjectForm(cosStream);
		    pdfXObjectForm.setDictionaryNameValue(ASName.k_Subtype, ASName.k_Form);
		    pdfXObjectForm.setDictionaryNameValue(ASName.k_Type, ASName.k_XObject);
		    pdfXObjectForm.addFlateFilter();
		    return pdfXObjectForm;
	 }

	  /**
	   * Starts from the one-argument newInstance, copies contentStream into the stream if it is
	   * non-null, then sets BBox and Resources. A null contentStream leaves the stream data empty.
	   */
	  public static PDFXObjectForm newInstance(PDFDocument pdfDocument, PDFRectangle bbox, PDFResources resources, InputByteStream contentStream) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	    PDFXObjectForm pdfXObjectForm = newInstance(pdfDocument);
	    InputStream inputStream = null;
	    try {
	      // The inner finally closes the InputStream taken from contentStream whether or not
	      // setStreamData throws. An IOException from either reading or closing is rethrown as
	      // PDFIOException.
	      try {
			if(contentStream != null) {
				pdfXObjectForm.setStreamData(inputStream = contentStream.toInputStream());
	        }
	      } finally {
	        if(inputStream != null)
	          inputStream.close();
	      }
	    } catch (final IOException _e) {
	      throw new PDFIOException(_e);
	    }
	    // A null bbox removes the BBox key, as setBBox shows.
	    pdfXObjectForm.setBBox(bbox);
	    pdfXObjectForm.setResources(resources);
	    pdfXObjectForm.addFlateFilter();
	    return pdfXObjectForm;
	  }

	  public int getFormType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	    return getDictionaryIntValue(ASName.k_FormType);
	  }

	  public void setFormType(int formType)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryIntValue(ASName.k_FormType, formType);
	  }

	  public ASName getName()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return getDictionaryNameValue(ASName.k_Name);
	  }

	  public void setName(ASName name)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryNameValue(ASName.k_Name, name);
	  }

	  public ASDate getLastModified()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return getDictionaryDateValue(ASName.k_LastModified);
	  }

	  public void setLastModified(ASDate asDate)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    // A null date removes LastModified rather than storing an empty value. Otherwise the key
	    // holds the date's asString form as a string.
	    if(asDate == null)
	    {
	      removeValue(ASName.k_LastModified);
	    } else
	    {
	      setDictionaryStringValue(ASName.k_LastModified, asDate.asString());
	    }
	  }

	  public PDFRectangle getBBox()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    // Wraps the BBox array in a PDFRectangle. What comes back when the key is absent depends
	    // on PDFRectangle.getInstance.
	    return PDFRectangle.getInstance(getDictionaryArrayValue(ASName.k_BBox));
	  }

	  public void setBBox(PDFRectangle location)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    // The clone manager is bound to this document's Cos document, so the BBox entry receives a
	    // clone of the rectangle's array rather than the caller's array object. The manager is
	    // created even when location is null.
	    CosCloneMgr cosCloneMgr = new CosCloneMgr(getPDFDocument().getCosDocument());
	    if(location == null)
	    {
	      removeValue(ASName.k_BBox);
	    } else
	    {
	      setDictionaryArrayValue(ASName.k_BBox, (CosArray)cosCloneMgr.clone(location.getCosArray()));
	    }
	  }

	  /**
	   * Returns the stored Matrix values, or the identity matrix values from ASMatrix when the key
	   * is absent. A form with no Matrix therefore reads as identity instead of null.
	   */
	  public double[] getMatrix()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    double result[] = null;
	    CosArray cosArray = getDictionaryArrayValue(ASName.k_Matrix);
	    if(cosArray != null)
	    {
	      result = cosArray.getArrayDouble();
	    } else
	    {
	      ASMatrix asMatrix = ASMatrix.createIdentityMatrix();
	      result = asMatrix.getValues();
	    }
	    return result;
	  }

	  /**
	   * Only entries 0 to 5 are copied, so matrix must hold at least six values or an
	   * ArrayIndexOutOfBoundsException is thrown, and any extra entries are ignored. For example,
	   * {1,0,0,1,10,20} is stored as [1 0 0 1 10 20]. A null matrix passes a null array to
	   * setDictionaryArrayValue.
	   */
	  public void setMatrix(double matrix[])throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    CosArray cosArray = null;
	    if(matrix != null)
	    {
	      cosArray = newCosArray(getPDFDocument());
	      for(int i = 0; i < 6; i++)
	        cosArray.addDouble(i, matrix[i]);

	    }
	    setDictionaryArrayValue(ASName.k_Matrix, cosArray);
	  }

	  public PDFResources getResources()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return PDFResources.getInstance(getDictionaryCosObjectValue(ASName.k_Resources));
	  }

	  public void setResources(PDFResources resources)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryValue(ASName.k_Resources, resources);
	  }

	  /**
	   * True whenever a Group key is present, whatever its value is.
	   */
	  public boolean isGroupXObject()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return dictionaryContains(ASName.k_Group);
	  }

	  public PDFGroupAttributes getGroup()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return PDFGroupAttributes.getInstance(getDictionaryCosObjectValue(ASName.k_Group));
	  }

	  public void setGroupAttributes(PDFGroupAttributes groupAttributes)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryValue(ASName.k_Group, groupAttributes);
	  }

	  /**
	   * True whenever a Ref key is present, whatever its value is.
	   */
	  public boolean isReferenceXObject()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return dictionaryContains(ASName.k_Ref);
	  }

	  public PDFReference getReference()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return PDFReference.getInstance(getDictionaryCosObjectValue(ASName.k_Ref));
	  }

	  public void setReference(PDFReference reference)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryValue(ASName.k_Ref, reference);
	  }

	  @Override
	  public PDFMetadata getMetadata()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return PDFMetadata.getInstance(getDictionaryCosObjectValue(ASName.k_Metadata));
	  }

	  @Override
	  public void setMetadata(PDFMetadata metadataStream)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryValue(ASName.k_Metadata, metadataStream);
	  }

	  public PDFPagePiece getPieceInfo()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return PDFPagePiece.getInstance(getDictionaryCosObjectValue(ASName.k_PieceInfo));
	  }

	  /**
	   * Returns the existing PieceInfo or, if there is none, creates one in this document and
	   * stores it under PieceInfo. Later calls then find that stored dictionary instead of
	   * creating another.
	   */
	  public PDFPagePiece procurePieceInfo()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    PDFPagePiece pagePiece = getPieceInfo();
	    if(pagePiece == null)
	    {
	      pagePiece = PDFPagePiece.newInstance(getPDFDocument());
	      setPieceInfo(pagePiece);
	    }
	    return pagePiece;
	  }

	  public void setPieceInfo(PDFPagePiece pieceInfo)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryValue(ASName.k_PieceInfo, pieceInfo);
	  }

	  /**
	   * Checks the raw Cos dictionary directly and declares no checked exceptions, unlike
	   * hasMeasure and the other presence tests.
	   */
	  public boolean hasOPIVersion()
	  {
	    return getCosDictionary().containsKey(ASName.k_OPI);
	  }

	  public PDFOPIVersion getOPIVersion()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return PDFOPIVersion.getInstance(getDictionaryCosObjectValue(ASName.k_OPI));
	  }

	  public void setOPIVersion(PDFOPIVersion opiVersion)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryValue(ASName.k_OPI, opiVersion);
	  }

	  public PDFOCObject getOCObject()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return PDFOCObject.getInstance(getDictionaryCosObjectValue(ASName.k_OC));
	  }

	  /**
	   * Hands inputByteStream straight to the Cos stream's newDataDecoded. setContents, by
	   * contrast, copies data through an InputStream via setStreamData.
	   */
	  public void setStream(InputByteStream inputByteStream) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	    CosStream cosStream = getCosStream();
	    cosStream.newDataDecoded(inputByteStream);
	  }

	  /**
	   * Wraps this same Cos object as PDFContents. A PDFInvalidDocumentException is swallowed, so
	   * the method returns null in that case rather than throwing.
	   */
	  public PDFContents getContents() {
	    PDFContents pdfContents = null;
	    try {
	      pdfContents = PDFContents.getInstance(getCosObject());
	    }
	    catch (PDFInvalidDocumentException pdfInvalidDocumentException) {
	    }
	    return pdfContents;
	  }

	  /**
	   * A null argument is reported as PDFInvalidDocumentException. If pdfContents yields no
	   * InputByteStream, the stream data is left unchanged.
	   */
	  public void setContents(PDFContents pdfContents) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	    if(pdfContents == null)
	      throw new PDFInvalidDocumentException("Invalid Parameter: pdfContents is null");
	    InputByteStream inputByteStream = pdfContents.getContents();
	    InputStream inputStream = null;
	    try {
			if(inputByteStream != null) {
				inputStream = inputByteStream.toInputStream();
				setStreamData(inputStream);
			}
		} catch (final IOException _e) {
		      throw new PDFIOException(_e);
		} finally {
			// The finally closes the InputByteStream obtained from pdfContents and ignores any
			// IOException raised while closing it.
			try {
			if(inputByteStream != null)
				inputByteStream.close();
			} catch (final IOException _ex) { }
		}
	  }

	  public String getMarkStyle()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return getDictionaryTextStringValue(ASName.k_MarkStyle);
	  }

	  public void setMarkStyle(String style)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    // MarkStyle is stored as a text string built by PDFText.createString for this document.
	    setDictionaryTextValue(ASName.k_MarkStyle, PDFText.createString(getPDFDocument(), style));
	  }

	  public ASName getPCM()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    return getDictionaryNameValue(ASName.k_PCM);
	  }

	  public void setMeasure(PDFMeasure asMeasure)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	  {
	    setDictionaryValue(ASName.k_Measure, asMeasure);
	  }

		/**
		 * True whenever a Measure key is present, whatever its value is.
		 */
		public boolean hasMeasure() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
			return dictionaryContains(ASName.k_Measure);
	  	}

	  public PDFMeasure getMeasure() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		  return PDFMeasure.getInstance(getDictionaryCosObjectValue(ASName.k_Measure));
	  }

	  /**
	   * Wraps the PtData entry in PDFPointData. The result for a missing key depends on
	   * PDFPointData.getInstance.
	   */
	  public PDFPointData getPointData() throws PDFInvalidDocumentException, PDFIOException,PDFSecurityException {
		  return PDFPointData.getInstance(getDictionaryCosObjectValue(ASName.k_PtData));
	  }

	  public void setPointData(PDFPointData pdfPointData)throws PDFInvalidDocumentException, PDFIOException,PDFSecurityException,PDFInvalidParameterException{
	      setDictionaryValue(ASName.k_PtData, pdfPointData);
	  }

}
