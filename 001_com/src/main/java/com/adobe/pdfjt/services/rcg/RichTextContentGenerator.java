/*
 * Turns rich-text XML into PDF Form XObjects: singly, as a batch whose forms share one resources
 * dictionary, or in two phases where text is first formatted with no output and later rendered
 * from the saved result. Each generating path opens a growable document stream per form and wraps
 * it in a ContentWriter. It builds a port over a resources dictionary holding the PDF and Text
 * procsets and a new font map. Content is written through the port by FormatXFAText or by a saved
 * FormatXFAResultInfo, then the stream becomes the content of a PDFXObjectForm sized to the target
 * region. Formatting, font, XML and I/O exceptions are rethrown as PDF toolkit exceptions, and
 * finally blocks close any stream left open.
 */
package com.adobe.pdfjt.services.rcg;

import com.adobe.fontengine.font.FontException;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.FormattingException;
import com.adobe.internal.afml.AFMLExceptionInvalidParameter;
import com.adobe.internal.afml.AFMLExceptionUnsupportedFeature;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.agm.AGMException;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.fontresources.PDFFontSetUtil;
import com.adobe.pdfjt.services.pdfport.PDFPort;
import com.adobe.pdfjt.services.pdfport.impl.PDFPortMultipleWriters;
import com.adobe.pdfjt.services.xfatext.FormatXFAResultInfo;
import com.adobe.pdfjt.services.xfatext.FormatXFAText;
import com.adobe.pdfjt.services.xobjhandler.XObjectApplyOptions;
import com.adobe.pdfjt.services.xobjhandler.XObjectUseOptions;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**

This class is used to generate Form XObjects (or arrays of Form XObjects)
from a XML with Rich Text.

**/

public class RichTextContentGenerator
{
    /**
     * Every entry point is static, so the private constructor keeps the class from being
     * instantiated.
     */
    private RichTextContentGenerator()
    {
        // no instantiation
    }


    /*
     * generate PageContent
     */

    /**

    Given an XML input stream, the HTML subset to XFA English Text,
    generates a Form XObject and applies it to the given Page with the
    options specified by 'applyOptions' and 'xObjectUseOptions'.

    **/

    public static void applyContent(PDFPage page,
                                  InputStream xmlInput,
                                  PDFFontSet fontSet,
                                  RCGOptions rcgOptions,
                                  XObjectApplyOptions applyOptions,
                                  XObjectUseOptions xObjectUseOptions)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFFontException,
               PDFSecurityException,
               PDFConfigurationException,
               PDFUnsupportedFeatureException,
               PDFInvalidParameterException
    {
        // The caller's xObjectUseOptions is passed on as given, possibly null; generateXObject
        // substitutes its own default in that case, so the null check below only affects how the
        // finished form is applied.
        PDFXObjectForm xObjectForm = generateXObject(page.getPDFDocument(), xmlInput, fontSet,
                                 rcgOptions, xObjectUseOptions);

        // A null applyOptions falls back to a default-constructed instance, so callers may omit
        // placement settings.
        if (applyOptions == null)
        {
            applyOptions = new XObjectApplyOptions();
        }

        if(xObjectUseOptions == null)
        {
            xObjectUseOptions = new XObjectUseOptions();
        }

        // Applying happens only after generation has fully succeeded, so a formatting failure
        // leaves the page untouched.
        applyOptions.applyXObjectForm(page, xObjectForm, xObjectUseOptions);
    }


    /**

    Given an XML input stream, the HTML subset to XFA English Text,
    generates a Form XObject. This method will generate an array of
    PDFXObjectForm with the given Options.

    **/

    public static PDFXObjectForm[] generateXObjectArray(PDFDocument document,
                                  InputStream[] xmlInputs,
                                  PDFFontSet fontSet,
                                  RCGOptions[] rcgOptions,
                                  XObjectUseOptions[] xObjectUseOptionses)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFUnsupportedFeatureException,
           PDFConfigurationException,
           PDFFontException,
           PDFSecurityException,
           PDFInvalidParameterException
    {
        // Declared outside the try so the finally block can reach it; it stays null if the failure
        // happens before the array is allocated, for example when xmlInputs is null, and the
        // cleanup loop is then skipped.
        OutputByteStream[] outputByteStreams = null;
        try
        {
            // The length of xmlInputs alone decides how many forms are made; rcgOptions and
            // xObjectUseOptionses must be at least this long or indexing fails with
            // ArrayIndexOutOfBoundsException. A length of zero yields an empty array after the
            // port is closed.
            int size = xmlInputs.length;
            ContentWriter[] contentWriters = new ContentWriter[size];
            outputByteStreams = new OutputByteStream[size];
            PDFXObjectForm[] xObjectForms = new PDFXObjectForm[size];

            // create output byte stream and content writer
            for(int i=0 ; i < size; i++ )
            {
                // Each input gets its own stream and writer, so each form receives separate
                // content; all writers are created before formatting starts because the port below
                // takes the whole writer array at once.
                outputByteStreams[i] = document.getStreamManager().getOutputByteStreamClearDocument(
                         ByteWriterFactory.Fixed.GROWABLE, -1L);
                //  create the top-level content writer
                contentWriters[i] = ContentWriter.newInstance(document, outputByteStreams[i]);
            }

            // Create the resources for the PDFXObjectForm.
            PDFResources resources = PDFResources.newInstance(document);
            // This one resources object is shared by every form in the batch, so the procsets and
            // any fonts added while formatting any entry end up in a single dictionary referenced
            // by all the forms.
            resources.setProcSetList(new ASName[]{ ASName.k_PDF, ASName.k_Text });
            // The font map starts new here and is filled through the port as formatting uses
            // fonts; because it is shared, a font used by entry 0 is also listed in the resources
            // of entry 1.
            resources.setFontMap(PDFFontMap.newInstance(document));

            // PDFPortMultipleWriters
            PDFPortMultipleWriters port = new PDFPortMultipleWriters(contentWriters, resources);

            // build the working font set
            PDFFontSet wrkFontSet = PDFFontSetUtil.buildWorkingFontSet(document,
                                           fontSet, null, null);

            // Entries are processed strictly in index order, so entry i is formatted, converted
            // and wrapped before entry i+1 begins.
            for(int i=0 ; i < size ; i++ )
            {
                // A null RCGOptions is rejected rather than defaulted, since formatting needs a
                // real target region. Forms already built for earlier entries are left in the
                // document but not returned, and the finally block closes the streams of the later
                // entries.
                if(rcgOptions[i] == null)
                {
                    throw new PDFInvalidParameterException("RCGOptions cannot be null when generate a PDFXObjectForm.");
                }

                if(xObjectUseOptionses[i] == null)
                {
                    // The default is stored back into the caller's array, so after the call that
                    // array holds no null entries up to the processed index.
                    xObjectUseOptionses[i] = new XObjectUseOptions();
                }

                // Switches the shared port to writer i before entry i is formatted, so its output
                // lands in outputByteStreams[i].
                port.processWriterStart(i);

                RCGTargetRegion rcgT = rcgOptions[i].getTargetRegion();
                // The formatter receives the target region as the string its toString produces
                // rather than as an object.
                String targetRegionDesc = rcgT.toString();

                FormatXFAText fXFAT = new FormatXFAText();
                // The working font set built once before the loop is reused for every entry, so
                // every entry formats against the same fonts.
                fXFAT.processXFAText(targetRegionDesc, rcgOptions[i].getDefaultStyle(), xmlInputs[i], port, wrkFontSet);

                // After conversion the stream must not be closed again; setting the slot to null
                // makes the finally block skip it, while unconverted slots are still closed on
                // failure.
                InputByteStream inputByteStream = outputByteStreams[i].closeAndConvert();
                // set output reference to null to indicate stream has been closed
                outputByteStreams[i] = null;

                // create a PDFXObjectForm based on the inputByteStream
                PDFXObjectForm xObjectForm =
                    PDFXObjectForm.newInstance(document,
                                               PDFRectangle.newInstance(document,
                                                                        0.0,
                                                                        0.0,
                                                                        rcgT.getWidth(),
                                                                        rcgT.getHeight()),
                                               resources,
                                               inputByteStream);

                // Optional content and piece info are attached per form from entry i's own use
                // options, so forms in one batch may differ here even though they share resources.
                xObjectUseOptionses[i].applyOptionalContent(xObjectForm);
                xObjectUseOptionses[i].getContentType().applyPieceInfo(xObjectForm);
                xObjectForms[i] = xObjectForm;

            }

            // close the PDF port
            port.closePDFPort();
            // The port is closed once, after all entries, because every writer belongs to the same
            // port. On success every slot in outputByteStreams is null, so the finally block
            // closes nothing.
            return xObjectForms;
        }
        catch(AFMLExceptionInvalidParameter e)
        {
            // Each handler keeps the cause and wraps its message; for example a SAXException with
            // message "bad tag" surfaces as PDFConfigurationException "Error during text
            // formatting, bad tag.".
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(AFMLExceptionUnsupportedFeature e)
        {
            throw new PDFUnsupportedFeatureException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(AGMException e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(InvalidFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(UnsupportedFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(FontLoadingException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(FormattingException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(ParserConfigurationException e)
        {
            throw new PDFConfigurationException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(SAXException e)
        {
            throw new PDFConfigurationException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch (IOException e)
        {
            // handle it as an IOException
            throw new PDFIOException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(FontException e)
        {
           // FontException is caught after the more specific font handlers above, and Java tries
           // catch clauses in order, so those earlier handlers take precedence for their own
           // types.
           throw new PDFFontException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        finally
        {
            // Runs on success and failure alike; only streams whose slot is still non-null, that
            // is, never converted, are closed.
            if (outputByteStreams != null)
            {
                for (int i = 0; i < outputByteStreams.length; i++)
                {
                    // closeQuietly ignores null slots and swallows close errors so cleanup never
                    // replaces the exception already propagating.
                    closeQuietly(outputByteStreams[i]);
                }
            }
        }
    }

    /**

    Given an FormatXFAResultInfo, generates a Form XObject array.
    This method will generate an array of PDFXObjectForm with the given
    Options.

    **/

    public static PDFXObjectForm[] generateXObjectArray(PDFDocument document,
                                  FormatXFAResultInfo[] formatXFAResultInfoses,
                                  RCGOptions[] rcgOptions,
                                  XObjectUseOptions[] xObjectUseOptionses)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFUnsupportedFeatureException,
           PDFConfigurationException,
           PDFFontException,
           PDFSecurityException
    {
        // Held outside the try for the finally block, as in the XML batch method.
        OutputByteStream[] outputByteStreams = null;
        try
        {
            // The result-info array sets the batch size; rcgOptions and xObjectUseOptionses must
            // be at least as long.
            int size = formatXFAResultInfoses.length;
            PDFXObjectForm[] xObjectForms = new PDFXObjectForm[size];

            ContentWriter[] contentWriters = new ContentWriter[size];
            outputByteStreams = new OutputByteStream[size];

            for(int i=0 ; i < size; i++ )
            {
                outputByteStreams[i] = document.getStreamManager().getOutputByteStreamClearDocument(
                         ByteWriterFactory.Fixed.GROWABLE, -1L);
                //  create the top-level content writer
                contentWriters[i] = ContentWriter.newInstance(document, outputByteStreams[i]);
            }

            // Create the resources for the PDFXObjectForm.
            PDFResources resources = PDFResources.newInstance(document);
            resources.setProcSetList(new ASName[]{ ASName.k_PDF, ASName.k_Text });
            resources.setFontMap(PDFFontMap.newInstance(document));

             // PDFPortMultipleWriters
            PDFPortMultipleWriters port = new PDFPortMultipleWriters(contentWriters, resources);

            // No font set is built in this overload because each result info was already
            // formatted; this loop only renders and wraps.
            for(int i=0 ; i < size ; i++ )
            {
                // Unlike the XML batch, a null RCGOptions is defaulted to one built from (0.0,
                // 0.0) and written back into the caller's array; here it only supplies the form's
                // bounding box.
                if(rcgOptions[i] == null)
                {
                    rcgOptions[i] = new RCGOptions(0.0d, 0.0d);
                }

                if(xObjectUseOptionses[i] == null)
                {
                    xObjectUseOptionses[i] = new XObjectUseOptions();
                }

                // Selects writer i on the shared port before result i is rendered into it.
                port.processWriterStart(i);

                // The region is read only for the box size below; the layout itself comes from the
                // result info, so the box agrees with it only when the same options were used to
                // preformat.
                RCGTargetRegion rcgT = rcgOptions[i].getTargetRegion();

                // Renders the saved layout with no offset, placing it at the origin of the form's
                // coordinate space to match the box starting at (0, 0).
                formatXFAResultInfoses[i].renderRegion(port, 0, 0);
                // The stream is converted inside the loop and its slot nulled so the finally block
                // leaves it alone.
                InputByteStream inputByteStream = outputByteStreams[i].closeAndConvert();
                // set output reference to null to indicate stream has been closed
                outputByteStreams[i] = null;

                // create a PDFXObjectForm based on the inputByteStream
                PDFXObjectForm xObjectForm =
                    PDFXObjectForm.newInstance(document,
                                               PDFRectangle.newInstance(document,
                                                                        0.0,
                                                                        0.0,
                                                                        rcgT.getWidth(),
                                                                        rcgT.getHeight()),
                                               resources,
                                               inputByteStream);

                xObjectUseOptionses[i].applyOptionalContent(xObjectForm);
                xObjectUseOptionses[i].getContentType().applyPieceInfo(xObjectForm);
                xObjectForms[i] = xObjectForm;
            }
            // Closed once after every entry has been rendered, since all writers share this port.
            port.closePDFPort();

            return xObjectForms;
        }
        catch(AFMLExceptionInvalidParameter e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(AGMException e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(InvalidFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(UnsupportedFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(FontLoadingException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(PDFInvalidParameterException e)
        {
           // A PDFInvalidParameterException raised while rendering is reported as a
           // PDFFontException, so callers of this overload see it under that type.
           throw new PDFFontException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch (IOException e)
        {
                    // handle it as an IOException
            throw new PDFIOException(e);
        }
        finally
        {
            if (outputByteStreams != null)
            {
                for (int i = 0; i < outputByteStreams.length; i++)
                {
                    closeQuietly(outputByteStreams[i]);
                }
            }
        }
    }


    /*
     * generate XObjectForm
     */

    /**

    Given an XML input stream, the HTML subset to XFA English Text,
    generates a Form XObject. This method will generate a PDFXObjectForm with the given
    Options specified by 'rcgOptions' and 'xObjectUseOptions'.

    **/

    public static PDFXObjectForm generateXObject(PDFDocument document,
                                  InputStream xmlInput,
                                  PDFFontSet fontSet,
                                  RCGOptions rcgOptions,
                                  XObjectUseOptions xObjectUseOptions)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFUnsupportedFeatureException,
           PDFConfigurationException,
           PDFFontException,
           PDFSecurityException,
           PDFInvalidParameterException
    {
        // Kept outside the try so the finally block can close it if anything fails before
        // conversion.
        OutputByteStream outputByteStream = null;
        try
        {
            // Checked inside the try, but no handler below names PDFInvalidParameterException, and
            // the method declares it, so the caller receives it for a null RCGOptions.
            if(rcgOptions == null)
            {
               throw new PDFInvalidParameterException("RCGOptions cannot be null when generate a PDFXObjectForm.");
            }

            if(xObjectUseOptions == null)
            {
                xObjectUseOptions = new XObjectUseOptions();
            }

            // The form's content is built in this document-managed growable stream and converted
            // below.
            outputByteStream = document.getStreamManager().getOutputByteStreamClearDocument(
                     ByteWriterFactory.Fixed.GROWABLE, -1L);

            //  create the top-level content writer
            ContentWriter cw = ContentWriter.newInstance(document, outputByteStream);
            // Create the resources for the PDFXObjectForm.
            PDFResources resources = PDFResources.newInstance(document);
            resources.setProcSetList(new ASName[]{ ASName.k_PDF, ASName.k_Text });
            resources.setFontMap(PDFFontMap.newInstance(document));
            // A single-writer port, in contrast to the batch methods, carries the content writer
            // and the resources the formatter adds fonts to.
            PDFPort port = new PDFPort(cw, resources);

            // build the working font set
            PDFFontSet wrkFontSet = PDFFontSetUtil.buildWorkingFontSet(document,
                                           fontSet, null, null);

            // The target region serves twice: as the formatter's descriptor string and as the
            // source of the bounding box size.
            RCGTargetRegion rcgT = rcgOptions.getTargetRegion();
            String targetRegionDesc = rcgT.toString();

            FormatXFAText fXFAT = new FormatXFAText();

            // FormatXFAText parses the XML, lays out the text inside the described region with the
            // default style and fonts from the working set, and writes drawing operators through
            // the port.
            fXFAT.processXFAText(targetRegionDesc, rcgOptions.getDefaultStyle(), xmlInput, port, wrkFontSet);

            // close the PDF port
            port.closePDFPort();

            // Here the port is closed before conversion, so all content it writes is in the stream
            // by the time it is converted.
            InputByteStream inputByteStream = outputByteStream.closeAndConvert();
            // set output reference to null to indicate stream has been closed
            outputByteStream = null;

            // create a PDFXObjectForm based on the inputByteStream
            PDFXObjectForm pdfXObjectForm =
                PDFXObjectForm.newInstance(document,
                                           PDFRectangle.newInstance(document,
                                                                    0.0,
                                                                    0.0,
                                                                    rcgT.getWidth(),
                                                                    rcgT.getHeight()),
                                           resources,
                                           inputByteStream);

            // With rcgT.getWidth() of 200 and getHeight() of 100 the form's box runs from (0, 0)
            // to (200, 100); optional content and piece info are then added from the use options.
            xObjectUseOptions.applyOptionalContent(pdfXObjectForm);
            xObjectUseOptions.getContentType().applyPieceInfo(pdfXObjectForm);

            // The returned form is created in the document but not placed on any page;
            // applyContent does that step.
            return pdfXObjectForm;
        }
        catch(AFMLExceptionInvalidParameter e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(AFMLExceptionUnsupportedFeature e)
        {
            throw new PDFUnsupportedFeatureException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(AGMException e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(InvalidFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(UnsupportedFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(FontLoadingException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(FormattingException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(ParserConfigurationException e)
        {
            throw new PDFConfigurationException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(SAXException e)
        {
            throw new PDFConfigurationException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch (IOException e)
        {
            // handle it as an IOException
            throw new PDFIOException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(FontException e)
        {
           throw new PDFFontException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        finally
        {
            // After a successful conversion outputByteStream is null and nothing is closed; on
            // failure the open stream is closed without masking the original exception.
            closeQuietly(outputByteStream);
        }
    }

    /**

    Given an XML input stream, preformats the rich text and returns the
    result info.

    **/
    //Pre formatting data that returned by this method needs to be saved
    //and passed to actual generation to resume process of formatting the data.
    public static FormatXFAResultInfo preformatRCGContent(PDFDocument document,
                                                             InputStream xmlInput,
                                                             PDFFontSet fontSet,
                                                             RCGOptions rcgOptions,
                                                             XObjectUseOptions xObjectUseOptions
                                                             )
    throws PDFInvalidDocumentException, PDFIOException,
               PDFUnsupportedFeatureException, PDFConfigurationException, PDFFontException,
               PDFSecurityException
    {
        // Unlike generateXObject, a null RCGOptions is replaced by one built from (0.0, 0.0)
        // instead of being rejected.
        if(rcgOptions == null)
        {
            rcgOptions = new RCGOptions(0.0d, 0.0d);
        }

        // build the working font set
        PDFFontSet wrkFontSet = PDFFontSetUtil.buildWorkingFontSet(document,
                                       fontSet, null, null);

        // The region description given here fixes the layout stored in the result, so later
        // rendering should use options with the same region to get a matching box.
        RCGTargetRegion rcgT = rcgOptions.getTargetRegion();
        String targetRegionDesc = rcgT.toString();

        // Font set building above runs outside the try, so its exceptions reach the caller
        // unwrapped, while only formatting exceptions are translated below.
        FormatXFAText fXFAT = new FormatXFAText();

        try
        {
            // A null port means formatting runs without writing content; the returned
            // FormatXFAResultInfo holds the layout for a later generateXObject or
            // generateXObjectArray call that renders it.
            FormatXFAResultInfo resultInfo =
                fXFAT.processXFAText(targetRegionDesc, rcgOptions.getDefaultStyle(),
                                 xmlInput, null, wrkFontSet);
            return resultInfo;
        }
        catch(AFMLExceptionInvalidParameter e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(AFMLExceptionUnsupportedFeature e)
        {
            throw new PDFUnsupportedFeatureException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(AGMException e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(InvalidFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(UnsupportedFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(FontLoadingException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(FormattingException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(ParserConfigurationException e)
        {
            throw new PDFConfigurationException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(SAXException e)
        {
            throw new PDFConfigurationException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch (IOException e)
        {
            // handle it as an IOException
            throw new PDFIOException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(FontException e)
        {
           throw new PDFFontException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(PDFFontException e)
        {
           // A PDFFontException is rewrapped as a new PDFFontException whose message carries the
           // text-formatting prefix and whose cause is the original.
           throw new PDFFontException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(PDFInvalidParameterException e)
        {
            // An invalid-parameter failure during formatting is reported to callers as a
            // PDFFontException.
            throw new PDFFontException("Error during text formatting, " + e.getMessage() + ".", e);
        }

    }

    /**

    Given an FormatXFAResultInfo, generates a Form XObject.

    **/

    public static PDFXObjectForm generateXObject(PDFDocument document,
                                           FormatXFAResultInfo formatXFAResultInfo,
                                           RCGOptions rcgOptions,
                                           XObjectUseOptions xObjectUseOptions)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFUnsupportedFeatureException,
           PDFConfigurationException,
           PDFFontException,
           PDFSecurityException
    {
        OutputByteStream outputByteStream = null;
        try
        {
            // A null RCGOptions is defaulted from (0.0, 0.0) and used only for the bounding box,
            // since the content comes from the preformatted result.
            if(rcgOptions == null)
            {
                rcgOptions = new RCGOptions(0.0d, 0.0d);
            }

            if(xObjectUseOptions == null)
            {
                xObjectUseOptions = new XObjectUseOptions();
            }

            outputByteStream = document.getStreamManager().getOutputByteStreamClearDocument(
                     ByteWriterFactory.Fixed.GROWABLE, -1L);

            //  create the top-level content writer
            ContentWriter cw = ContentWriter.newInstance(document, outputByteStream);
            // Create the resources for the PDFXObjectForm.
            PDFResources resources = PDFResources.newInstance(document);
            resources.setProcSetList(new ASName[]{ ASName.k_PDF, ASName.k_Text });
            resources.setFontMap(PDFFontMap.newInstance(document));
            PDFPort port = new PDFPort(cw, resources);

            // Only the width and height of this region are read, for the box; nothing from it
            // affects the rendered content.
            RCGTargetRegion rcgT = rcgOptions.getTargetRegion();

            // Renders the stored layout at offset (0, 0), the origin of the form's box.
            formatXFAResultInfo.renderRegion(port, 0, 0);

            // close the PDF port
            port.closePDFPort();

            // The port is closed first so all rendered content is in the stream before it is
            // converted.
            InputByteStream inputByteStream = outputByteStream.closeAndConvert();
            // set output reference to null to indicate stream has been closed
            outputByteStream = null;

            // create a PDFXObjectForm based on the inputByteStream
            PDFXObjectForm pdfXObjectForm =
                PDFXObjectForm.newInstance(document,
                                           PDFRectangle.newInstance(document,
                                                                0.0,
                                                                0.0,
                                                                rcgT.getWidth(),
                                                                rcgT.getHeight()),
                                       resources,
                                       inputByteStream);

            // The form gets optional content and piece info from the use options, the default
            // instance when the caller passed null.
            xObjectUseOptions.applyOptionalContent(pdfXObjectForm);
            xObjectUseOptions.getContentType().applyPieceInfo(pdfXObjectForm);

            return pdfXObjectForm;
        }
        catch(AFMLExceptionInvalidParameter e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(AGMException e)
        {
            throw new PDFInvalidDocumentException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch(InvalidFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(UnsupportedFontException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(FontLoadingException e)
        {
            throw new PDFFontException("Invalid font in fontset, " + e.getMessage() + ".", e);
        }
        catch(PDFInvalidParameterException e)
        {
           // As in the batch overload, invalid-parameter failures during rendering surface as
           // PDFFontException.
           throw new PDFFontException("Error during text formatting, " + e.getMessage() + ".", e);
        }
        catch (IOException e)
        {
            // handle it as an IOException
            throw new PDFIOException(e);
        }
        finally
        {
            closeQuietly(outputByteStream);
        }
    }

    /**
     * Null-tolerant close used in finally blocks; it ignores a null stream and swallows any
     * IOException from closing, so an exception already in flight is never replaced by a cleanup
     * error.
     */
    private static void closeQuietly(OutputByteStream stream)
    {
        if (stream != null)
        {
            try
            {
                // Reached only for streams never converted, that is, when generation failed before
                // closeAndConvert.
                stream.close();
            }
            catch (IOException e)
            {
                // nothing further can be done while cleaning up
            }
        }
    }

}
