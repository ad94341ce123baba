/*
 * Adds the canonicalized XFA data of an XFA document to the inherited digester, then finishes
 * through the superclass digest. The full XFA stream is read from the interactive form and
 * canonicalized into a temporary growable stream. That output is read back in fixed-size chunks.
 * For a document that is not XFA nothing is added before finishing. IO and XML failures are
 * rethrown as PDF exceptions, and the finally block closes any stream still open.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.impl.PDFFormSupport;
import com.adobe.pdfjt.services.xfa.impl.XFACanonicalizer;

import java.io.IOException;
import java.util.HashMap;

/**
 * This class calculates the MessageDigest of the canonicalized XFA data
 * of a PDF document.
 */
public final class XFATemplateDigester extends ObjectDigester {

    /**
     * This holds the same document the superclass receives as pdfDoc; it is kept here for catalog,
     * stream-manager and XFA DOM access.
     */
    private PDFDocument document;

    public XFATemplateDigester(PDFDocument pdfDoc, MessageDigestFactory digestFactory, HashMap digestCache,
            ObjectSelector selector, PDFFieldSignature sigField) throws PDFInvalidParameterException
    {
        super(pdfDoc, digestFactory, digestCache, selector, sigField);
        document = pdfDoc;
    }
    
    /*
     * digest the canonicalized XFA data, if the document is an XFA document.
     * 
     * @return the digest
     */
    @Override
    public byte[] digest() throws PDFInvalidDocumentException, PDFIOException, 
            PDFSecurityException, PDFInvalidParameterException
    {
        StreamManager mgr = document.getCosDocument().getStreamManager();
        OutputByteStream bytesOut = null;
        InputByteStream xfaBytes = null;
        try {
            PDFInteractiveForm pfdAcroForm = document.requireCatalog().getInteractiveForm();
            if (XFAService.getDocumentType(pdfDoc).isXFA())
            {
                xfaBytes = PDFFormSupport.getFullXFAStream(pfdAcroForm);
                // The input stream's length only sizes the initial capacity of the growable output
                // stream; the canonical output can be a different length.
                long guessLength = xfaBytes.length();
                bytesOut = mgr.getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE,guessLength);
                
                XFADOM xfaDOM = XFADOMService.ensureXFADOMCreated(document);
                XFACanonicalizer.canonicalize(XFAUtils.g_packets_CommentsAndDefault, xfaDOM.getXFADocument(), 
                                                xfaDOM.getAppModel(), xfaBytes, bytesOut);
                // closeAndConvert turns the written bytes into a readable stream. bytesOut is
                // cleared so the finally block does not close it a second time.
                InputByteStream canonicalBytes = bytesOut.closeAndConvert();
                bytesOut = null;
                //Adjust the guessed value. It may be more than the actual
                guessLength = canonicalBytes.length();
                // The 4096-byte buffer bounds each update. For 10000 canonical bytes the loop
                // reads 4096, 4096 and then 1808, ending when the remaining count reaches zero.
                byte[] buffer = new byte[0x1000];
                while(guessLength > 0)
                {
                    int read = canonicalBytes.read(buffer);
                    digester.update(buffer,0,read);
                    guessLength -= read;
                }
                // This is closed here because the finally block only tracks xfaBytes and bytesOut.
                canonicalBytes.close();
            }
        } catch (IOException e) {
            // A checked IOException and an existing PDFIOException are both wrapped with the same
            // message, so callers see a single exception type for stream failures.
            throw new PDFIOException("IO exception encountered when creating outputByteStream for canonicalization",e);
        } catch (PDFIOException e) {
            throw new PDFIOException("IO exception encountered when creating outputByteStream for canonicalization", e);
        }
        catch( PDFInvalidXMLException e)
        {
            throw new PDFInvalidDocumentException("Invalid xml exception encountered when canonicalizing the xfa data." +
            "Possible invalid document",e);
        }
        finally{
            // An IOException while closing here throws PDFIOException, which replaces any
            // exception already leaving the try block.
            try{
                if( bytesOut != null)
                    bytesOut.close();
                if( xfaBytes != null)
                    xfaBytes.close();
            }catch( IOException e)
            {
                throw new PDFIOException("Issue closing the OutputByteStream/InputByteStream created for canonicalization",e);
            }
        }
        
        // This completes the digest over whatever was fed in; for a document that is not XFA that
        // is nothing at all.
        return super.digest();
    }
}
