/*
 * Gives a stamp annotation a predefined appearance loaded from a class-path resource that is
 * chosen by the stamp's icon name. The base class creates the writer, then the icon name is looked
 * up case-insensitively in a fixed table that maps it to a resource name. The resource bytes
 * become the stream of a form XObject with a fixed BBox and a matrix, and that form is set as the
 * stamp's normal appearance. Appearances are kept in a static cache shared by all instances, and
 * each cached entry belongs to the document it was built for. An empty or unknown icon name leaves
 * the stamp unchanged.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStamp;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class StampAnnotApGenerator extends AnnotationAppearanceGenerator<PDFAnnotationStamp>
{
  // Appearances already built, keyed by the resource name of the stamp.
  private static HashMap<String, PDFAppearance> appearanceCache = new HashMap<>();
  // Lower-case icon name to the resource name of the predefined stamp.
  private static HashMap<String, String> iconNames = new HashMap<>();

  public StampAnnotApGenerator()
  {
  }

  @Override
  protected void generateAppearanceInternal(PDFAnnotationStamp paramPDFAnnotationStamp)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException, PDFFontException
  {
    // The base call only creates the writer. The drawn content comes entirely from the resource,
    // and any IOException is reported as a PDFIOException.
    super.generateAppearanceInternal(paramPDFAnnotationStamp);
    try
    {
      genAppearancePredefinedStampIcon(paramPDFAnnotationStamp);
    }
    catch (IOException localIOException)
    {
      throw new PDFIOException("Problem generating a predefined stamp annotation.", localIOException);
    }
  }

  public synchronized void genAppearancePredefinedStampIcon(PDFAnnotationStamp paramPDFAnnotationStamp)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException, PDFFontException, IOException
  {
    OutputStream outputStream = null;
    InputStream inputStream = null;
    InputStream resourceStream = null;
    // The same fixed rectangle serves as the BBox of every predefined stamp form, whatever the
    // icon.
    PDFRectangle localPDFRectangle = PDFRectangle.newInstance(paramPDFAnnotationStamp.getPDFDocument(), 179.074997D, 374.062012D, 424.453003D, 438.59198D);

    String str = paramPDFAnnotationStamp.getIconNameAsString().trim();
    if((str == null) || (str.isEmpty())){
      return;
    }
    try
    {
      // Returns null for names outside the table, and the stamp is then left without a new
      // appearance.
      String stampAppearanceName = lookupIconName(str);
      if (stampAppearanceName == null) {
        return;
      }
      // The cache is static. A cached PDFAppearance is reused only for stamps in the same document;
      // otherwise a new one is built for the stamp's document and replaces the cached entry.
      PDFAppearance localPDFAppearance = appearanceCache.get(stampAppearanceName);
      // A PDFAppearance belongs to one document. A cached entry is reused only when its document
      // is the stamp's document; otherwise a new one is built and replaces the cached entry.
      if ((localPDFAppearance == null) || (localPDFAppearance.getPDFDocument() != paramPDFAnnotationStamp.getPDFDocument()))
      {
        byte[] arrayOfByte = new byte[1024];
        int i = 0;
        Class<StampAnnotApGenerator> localClass = StampAnnotApGenerator.class;
        // The resource name has no leading slash, so Class.getResourceAsStream looks it up in this
        // class's package.
        resourceStream = localClass.getResourceAsStream(stampAppearanceName);
        if (resourceStream == null) {
          throw new PDFIOException("Stamp Appearance Resource file not found!!");
        }
        outputStream = new ByteArrayOutputStream();
        // Copies the whole resource into memory in chunks of up to 1024 bytes, stopping when read
        // returns -1.
        while ((i = resourceStream.read(arrayOfByte)) != -1)
        {
          outputStream.write(arrayOfByte, 0, i);
        }
        // The collected bytes are turned into a String and back using the platform's default
        // charset before they become the form's stream data.
        inputStream = new ByteArrayInputStream(outputStream.toString().getBytes());

        PDFXObjectForm localPDFXObjectForm = PDFXObjectForm.newInstance(paramPDFAnnotationStamp.getPDFDocument());
        localPDFXObjectForm.setStreamData(inputStream);
        localPDFXObjectForm.setBBox(localPDFRectangle);
        // Translates by the negative left and bottom of the BBox, which moves the BBox's
        // lower-left corner to the origin.
        localPDFXObjectForm.setMatrix(new ASMatrix(1.0D, 0.0D, 0.0D, 1.0D, -localPDFRectangle.left(), -localPDFRectangle.bottom()).getValues());
        localPDFAppearance = PDFAppearance.newInstance(paramPDFAnnotationStamp.getPDFDocument());
        localPDFAppearance.setNormalAppearance(localPDFXObjectForm);
        appearanceCache.put(stampAppearanceName, localPDFAppearance);
      }

      // The same PDFAppearance object may be attached to several stamps of one document through
      // the cache.
      paramPDFAnnotationStamp.setAppearance(localPDFAppearance);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      // A FileNotFoundException is reported as an invalid document, and any other IOException as a
      // PDFIOException.
      throw new PDFInvalidDocumentException(localFileNotFoundException);
    }
    catch (IOException localIOException)
    {
      throw new PDFIOException(localIOException);
    }
    finally
    {
      // Closes in reverse order of use. Each stream may still be null if an earlier step returned
      // or threw.
      if (inputStream != null)
        inputStream.close();
      if (outputStream != null)
        outputStream.close();
      if (resourceStream != null)
        resourceStream.close();
    }
  }

  private String lookupIconName(String paramString1)
  {
    // The caller has already trimmed the name, so the lookup ignores both case and surrounding
    // whitespace.
    return iconNames.get(paramString1.toLowerCase());
  }

  /**
   * Fills the fourteen lower-case icon names. Each value is also the resource name that is loaded
   * and the cache key.
   */
  static
  {
    iconNames.put("approved", "Approved");
    iconNames.put("asis", "AsIs");
    iconNames.put("confidential", "Confidential");
    iconNames.put("departmental", "Departmental");
    iconNames.put("draft", "Draft");
    iconNames.put("experimental", "Experimental");
    iconNames.put("expired", "Expired");
    iconNames.put("final", "Final");
    iconNames.put("forcomment", "ForComment");
    iconNames.put("forpublicrelease", "ForPublicRelease");
    iconNames.put("notapproved", "NotApproved");
    iconNames.put("notforpublicrelease", "NotForPublicRelease");
    iconNames.put("sold", "Sold");
    iconNames.put("topsecret", "TopSecret");
  }
}
