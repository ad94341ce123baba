/*
 * Wraps a PDF stream that holds an ICC color profile and converts it to and from java.awt color
 * objects. newInstance copies the bytes of an ICC_Profile into a new stream of the given document
 * and stores the profile's component count under N. getInstance wraps a stream object that already
 * exists. createColorSpace reads the stream bytes back into an ICC_Profile and builds an
 * ICC_ColorSpace from it, and getColorSpace keeps that result for later calls.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PDFICCProfile
   extends PDFCosStream
{
   private PDFICCProfile(CosObject cosObject) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
   {
      super(cosObject);
   }

   public static PDFICCProfile newInstance(PDFDocument pdfDocument, ICC_Profile iccProfile) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
   {
      try
      {
         byte[] profileData = iccProfile.getData();

         // The output stream is sized to the profile's byte count, so a 3144-byte profile asks for
         // 3144 bytes.
         OutputByteStream output = pdfDocument.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.FIXED, profileData.length);
         output.write(iccProfile.getData());

         CosStream cosStream = pdfDocument.getCosDocument().createCosStream(output.closeAndConvert());
         cosStream.put(ASName.k_Filter, ASName.k_FlateDecode);
         // N is set to the profile's channel count, for example 3 for an RGB profile or 4 for
         // CMYK, and getNumberOfComponents reads this value back.
         cosStream.put(ASName.k_N, iccProfile.getNumComponents());

         return new PDFICCProfile(cosStream);
      }
      catch (IOException ioe)
      {
         // An I/O failure while writing or converting the bytes is rethrown as the library's
         // PDFIOException.
         throw new PDFIOException(ioe);
      }
   }

   public static PDFICCProfile getInstance(CosObject cosObject) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
   {
      // A null COS object yields null instead of a wrapper.
      if (PDFCosObject.checkNullCosObject(cosObject) == null)
         return null;

      // A wrapper that getCachedInstance finds for this object is reused; a new one is built only
      // when none is found.
      PDFICCProfile pdf = PDFCosObject.getCachedInstance(cosObject, PDFICCProfile.class);
      if (pdf == null)
      {
         pdf = new PDFICCProfile(cosObject);
      }
      return pdf;
   }
   
   public ColorSpace createColorSpace() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
   {
      ByteArrayOutputStream baos = null;
      ByteArrayInputStream bais = null;
      try
      {
         // ByteArrayOutputStream takes an int capacity, so a stream length above Integer.MAX_VALUE
         // is clamped to it; a 5000-byte stream starts with a 5000-byte buffer.
         baos = new ByteArrayOutputStream(getLength() > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) getLength());
         getStreamData(baos);
         bais = new ByteArrayInputStream(baos.toByteArray());
         ICC_Profile iccProfile;
         // ICC_Profile.getInstance throws IllegalArgumentException when the bytes are not a valid
         // profile, and that exception is reported below as PDFInvalidContentException rather than
         // as an I/O error.
         iccProfile = ICC_Profile.getInstance(bais);
         return new ICC_ColorSpace(iccProfile);
      }
      catch (IOException ioe)
      {
         throw new PDFIOException(ioe);
      }
      catch (IllegalArgumentException iae)
      {
         throw new PDFInvalidContentException(iae);
      }
      finally
      {
         try
         {                        
            // The nested finally makes baos close even when closing bais throws, and any close
            // failure becomes a PDFIOException.
            try
            {
               if (bais != null)
               {
                  bais.close();
               }
            }
            finally
            {
               if (baos != null)
               {
                  baos.close();
               }
            }
         }
         catch (IOException ioe)
         {
            throw new PDFIOException(ioe);
         }
      }
   }

   /**
    * Holds the color space that getColorSpace built on its first call.
    */
   private ColorSpace colorSpace = null;
   
   public ColorSpace getColorSpace() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
   {
      // If createColorSpace throws, the field stays null, so the next call tries the conversion
      // again.
      if (colorSpace == null)
         colorSpace = createColorSpace(); 
      return colorSpace;
	}

   public int getNumberOfComponents() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
   {
      return getDictionaryIntValue(ASName.k_N);
   }
}
