/*
 * Maps a sound model to a SoundFile element with attributes and reads those attributes back. When
 * writing, SamplingRate is always present, while the channel, bit, encoding and compression
 * attributes appear only when the model holds them. Compression_enc carries the text of the
 * compression-parameters stream. When reading, each attribute is parsed separately: a bad value is
 * reported through the error handler, that setter is skipped, and the remaining attributes are
 * still processed.
 */
package com.adobe.pdfjt.xpdf.model.multimedia;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.multimedia.PDFSound;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class models the PDF Sound element of the XPDF layer
 */

public class XPDFSound extends XPDFCosObject
{
  /**
   * Model object that is read by toXPDF and updated by fromXPDFStart.
   */
  private PDFSound sound;

  /**
   * Constructor
   * <p>
   * @param pdfSound PDFSound java model object (the PDFSound to model)
   */
  public XPDFSound(final PDFSound pdfSound)
  {
    sound = pdfSound;
  }
  
  /**
   * Writes the XPDF layer of a PDF Sound model
   */
  @Override
  public void toXPDF(final XPDFContentHandler xh, final String elementName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
  {
    AttributesImpl atts = new AttributesImpl();
    // SamplingRate is written unconditionally, unlike the optional attributes below, which each
    // have a presence check.
    atts.addAttribute("", "SamplingRate",  "SamplingRate", "CDATA", String.valueOf(sound.getSamplingRate()));
    
    if(sound.hasChannelsNumber())
    {
      atts.addAttribute("", "ChannelCount",  "ChannelCount", "CDATA", String.valueOf(sound.getChannelsNumber()));
    }
    
    if(sound.hasBitsPerSample())
    {
      atts.addAttribute("", "BitsPerSample",  "BitsPerSample", "CDATA", String.valueOf(sound.getBitsPerSample()));
    }
   
    if(sound.hasEncoding())
    {
      // String.valueOf turns the encoding and compression names into their text form.
      atts.addAttribute("", "Encoding",  "Encoding", "CDATA", String.valueOf(sound.getEncoding()));
    }
    
    if(sound.hasCompressionFormat())
    {
      atts.addAttribute("", "Compression",  "Compression", "CDATA", String.valueOf(sound.getCompressionFormat()));
    }
    
    CosStream compressionParams = sound.getCompressionParamsAsStream();
    if(compressionParams != null)
    {
      // The parameters stream is stored as its text value, and fromXPDFStart turns it back into a
      // new stream.
      atts.addAttribute("", "Compression_enc",  "Compression_enc", "CDATA", compressionParams.textValue());
    }
    
    // Writes SoundFile with these attributes and no child content.
    xh.element("SoundFile", atts);
  }
  
  /**
   * Processing start of the XPDF layer of a PDF Sound model
   * <p>
   * @param attributes XPDFAttributes object (contains the attributes for the PDF Sound element)
   * @param xfh XPDFErrorHandler to take the attribute processing errors
   */
  @Override
  public void fromXPDFStart(final XPDFAttributes attributes, final XPDFErrorHandler xfh) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
  {
    String attributeStr = attributes.getValue("SamplingRate");
    if(attributeStr != null)
    {
      try
      {
        // Double.valueOf accepts forms such as "44100" or "4.41E4"; text such as "fast" throws, so
        // the rate is left unchanged and an error is reported.
        double rate = Double.valueOf(attributeStr).doubleValue();
        sound.setSamplingRate(rate);
      }
      catch(NumberFormatException e)
      {
        xfh.XPDFError("Invalid value ('" + attributeStr + "') for 'SamplingRate' attribute");
      }
    }
    
    attributeStr = attributes.getValue("ChannelCount");
    if(attributeStr != null)
    {
      try
      {
        // Integer parsing rejects decimal text such as "2.0", which is reported as an invalid
        // ChannelCount.
        int channels = Integer.valueOf(attributeStr).intValue();
        sound.setChannelsNumber(channels);
      }
      catch(NumberFormatException e)
      {
        xfh.XPDFError("Invalid value ('" + attributeStr + "') for 'ChannelCount' attribute");
      }
    }
    
    attributeStr = attributes.getValue("BitsPerSample");
    if(attributeStr != null)
    {
      try
      {
        int bits = Integer.valueOf(attributeStr).intValue();
        sound.setBitsPerSample(bits);
      }
      catch(NumberFormatException e)
      {
        xfh.XPDFError("Invalid value ('" + attributeStr + "') for 'BitsPerSample' attribute");
      }
    }
    
    attributeStr = attributes.getValue("Encoding");
    if(attributeStr != null)
    {
      try
      {
        // ASName.create can throw PDFInvalidParameterException, which is turned into an error
        // report below.
        ASName encoding = ASName.create(attributeStr);
        sound.setEncoding(encoding);
      }
      catch(PDFInvalidParameterException e)
      {
        xfh.XPDFError("Invalid value ('" + attributeStr + "') for 'Encoding' attribute");
      }
    }
    
    attributeStr = attributes.getValue("Compression");
    if(attributeStr != null)
    {
      try
      {
        ASName compression = ASName.create(attributeStr);
        sound.setCompressionFormat(compression);
      }
      catch(PDFInvalidParameterException e)
      {
        xfh.XPDFError("Invalid value ('" + attributeStr + "') for 'Compression' attribute");
      }
    }
    
    attributeStr = attributes.getValue("Compression_enc");
    if(attributeStr != null)
    {
      try
      {
        // The new stream is created in the same document that owns the sound.
        PDFDocument newDoc = sound.getPDFDocument();
        
        // String.getBytes uses the platform's default charset to turn the attribute text into raw
        // bytes.
        byte[] compressionParamsRAW = attributeStr.getBytes();
        // The output buffer is sized to exactly the byte count of the attribute text.
        OutputByteStream rawBS = newDoc.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.FIXED, compressionParamsRAW.length);
        rawBS.write(compressionParamsRAW);

        // closeAndConvert ends writing and supplies the bytes as the data of the new CosStream.
        CosStream stream = newDoc.getCosDocument().createCosStream(rawBS.closeAndConvert());
        sound.setCompressionParams(stream);
      }
      catch(PDFInvalidParameterException | IOException e)
      {
        xfh.XPDFError("Invalid value ('" + attributeStr + "') for 'Compression_enc' attribute");
      }
    }
    
  }
}
