package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Document;
import com.adobe.xfa.Model;
import com.adobe.xfa.Node;
import com.adobe.xfa.Packet;
import com.adobe.xfa.configuration.ConfigurationModel;
import com.adobe.xfa.configuration.ConfigurationModelFactory;
import com.adobe.xfa.service.canonicalize.Canonicalize;
import com.adobe.xfa.template.TemplateModelFactory;
import com.adobe.xfa.ut.ExFull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal helper class that implements an XFA stream canonicalizer.
 *
 */
public final class XFACanonicalizer
{
    // +-----------------------------------------------------+
    // |                 PRIVATE CONSTRUCTOR                 |
    // +-----------------------------------------------------+

    /**
     * Default private constructor. This method is private to prevent
     * the creation of instances of this utility class.
     */
    private XFACanonicalizer()
    {
        // Unused private constructor 
    }
    
    // +-----------------------------------------------------+
    // |               ORIGINAL METHODS (API)                |
    // +-----------------------------------------------------+
    
    /**
     * Determine whether the XFA stream is dynamic or static.
     *
     * @param theXFA The <code>InputByteStream</code> for the XFA
     * stream.
     *
     * @return <code>true</code> for a dynamic XFA form,
     * <code>false</code> otherwise.
     *
     * @throws PDFIOException Thrown in case of input/output error.
     *
     * @throws PDFInvalidXMLException Thrown if the parsing of the XFA
     * stream failed.
     */
    public static final boolean isDocDynamic(final InputByteStream theXFA)
        throws PDFIOException, PDFInvalidXMLException
    {
        try
        {
        // The configuration factory is registered before loading so that the configuration packet
        // can be built as a model.
        final AppModel appModel = new AppModel(null);
        appModel.addFactory(new ConfigurationModelFactory());
        final Document doc = new Document(appModel);
        loadDocument(doc, theXFA);
        final ConfigurationModel configModel =
            ConfigurationModel.getConfigurationModel(appModel, false);

        if (null == configModel)
        {
            // A stream with no configuration model is treated as static.
            return false;
        }

        final StringBuilder result = new StringBuilder();
        configModel.getConfigValue("acrobat.acrobat7.dynamicRender", result);

        // Only the exact value "required" means dynamic. A missing or other value means static.
        return result.toString().equals("required");
        }
        catch (final ExFull inputE)
        {
            throw new PDFInvalidXMLException(inputE.toString(), inputE);
        }
    }

    /**
     * Canonicalize the XFA stream. The optional <code>theXPacketNames
     * </code> parameter allows the caller to select which packets
     * should be processed.
     *
     * @param theXPacketNames The name of the XFA packets to be
     * processed. If <code>null</code> then all the packets in the
     * stream are processed.
     * @param outputStream The <code>OutputByteStream</code> for the
     * canonicalized XFA stream.
     * 
     * @param theXFA The <code>InputByteStream</code> for the XFA
     * stream that should be canonicalized.
     *
     * @throws PDFIOException Thrown in case of input/output error.
     *
     * @throws PDFInvalidXMLException Thrown if the parsing of the XFA
     * stream failed.
     */
    public static final void canonicalizeXFA(final InputByteStream theXFA,
                                             final OutputByteStream outputStream,
                                             final String[] theXPacketNames)
        throws PDFIOException, PDFInvalidXMLException
    {
        try
        {
            final AppModel appModel = new AppModel(null);
            final Document doc = new Document(appModel);
            // The template factory is registered before loading so that the template packet is
            // built as a model that the canonicalizer can process.
            appModel.addFactory(new TemplateModelFactory());
            loadDocument(doc, theXFA);
            canonicalize(theXPacketNames, doc, appModel, theXFA, outputStream);
        }
        catch (final ExFull inputE)
        {
            // XFA library failures are reported as invalid XML, keeping the original exception as
            // the cause.
            throw new PDFInvalidXMLException(inputE.toString(), inputE);
        }
    }
    
    public static final void canonicalize(final String[] theXPacketNames,
                                          final Document doc,
                                          final AppModel appModel,
                                          final InputByteStream theXFA,
                                          final OutputByteStream outputStream)
        throws PDFIOException, PDFInvalidXMLException
    {
        try
        {
            final Canonicalize canonicalizer;
            // A null name array selects the whole document. An empty array selects no packets.
            if (null == theXPacketNames)
            {
                canonicalizer = new Canonicalize(doc, true, true);
            }
            else
            {
                final List<Node> processNodes = new ArrayList<Node>();
                // Only direct children of the application model are considered, so nested nodes
                // are never selected.
                for (Node node = appModel.getFirstXFAChild(); null != node;
                     node = node.getNextXFASibling())
                {
                    if (node instanceof Packet || node instanceof Model)
                    {
                        for (int i = 0; i < theXPacketNames.length; i++)
                        {
                            // Names must match exactly, including case. The break keeps a node
                            // from being added twice when the same name appears more than once in
                            // the array.
                            if (node.getName().equals(theXPacketNames[i])) {
                                processNodes.add(node);
                                break;
                            }
                        }
                    }
                }

                canonicalizer = new Canonicalize(processNodes, true, true);
            }

            // The stream taken from outputStream is closed here once canonicalization ends,
            // whether it succeeds or fails.
            OutputStream outputStreamTmp = null;
            try {
                outputStreamTmp = outputStream.toOutputStream();
                // 4 selects the canonical output format
                canonicalizer.canonicalize(outputStreamTmp,
                                           4,
                                           null);
            } catch (IOException ioE) {
                throw new PDFIOException(ioE);
            } finally {
                try {
                    if (null != outputStreamTmp) {
                        outputStreamTmp.close();
                    }
                } catch (IOException ioE) {
                    throw new PDFIOException(ioE);
                }
            }
        }
        catch (final ExFull inputE)
        {
            throw new PDFInvalidXMLException(inputE.toString(), inputE);
        }
    }

    @SuppressWarnings("nls")
    private static final void loadDocument(final Document theDocument,
                                           final InputByteStream theXFA)
        throws PDFIOException, PDFInvalidXMLException
    {
        InputStream inputStream = null;
        try {
            inputStream = theXFA.toInputStream();
            // The XFA stream is always decoded as UTF-8.
            theDocument.load(inputStream, "UTF-8", false);
        } catch (final IOException ioE) {
            throw new PDFIOException(ioE);
        } finally {
            // The input stream is closed even when loading fails. A failure while closing is
            // reported as a PDFIOException.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }                
            } catch (final IOException ioE) {
                throw new PDFIOException(ioE);
            }
        }
    }
}
