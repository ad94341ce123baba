/*
 * Renders the pages of a page tree one at a time as images, using one shared RasterizationOptions
 * for every page. The constructor rejects null input and documents whose XFA form is dynamic or a
 * static shell, turning XML and configuration failures from those checks into
 * PDFInvalidDocumentException. It then builds the page iterator once, so the rasterizer makes a
 * single forward pass. Callers alternate hasNext() and next(), and each next() hands one page to
 * PDFToRasterConverter.
 */
package com.adobe.pdfjt.services.rasterizer;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTreeNode;
import com.adobe.pdfjt.services.rasterizer.impl.PDFToRasterConverter;
import com.adobe.pdfjt.services.xfa.XFAService;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;

public class PageRasterizer
{

    PDFPageTreeNode pageTree;
    /**
     * Built once in the constructor and advanced by each next(), so pages cannot be revisited
     * without a new rasterizer.
     */
    Iterator<PDFPage> pageIterator;
    /**
     * Stored by reference and reused for every page, so changes made to it between next() calls
     * affect the pages that follow.
     */
    RasterizationOptions options;

    public PageRasterizer(PDFPageTreeNode pageTree, RasterizationOptions options)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (pageTree == null)
        {
            throw new PDFInvalidDocumentException("PDF page can not be null.");
        }

        if (options == null)
        {
            throw new PDFInvalidDocumentException("Rasterization Options can not be null.");
        }

        // Both XFA checks run on the tree's document before any field is assigned, so a rejected
        // document never yields a partly built rasterizer.
        if (isDynamicXfa(pageTree.getPDFDocument()))
        {
            throw new PDFUnsupportedFeatureException("Dynamic XFA forms cannot be rasterized.");
        }

        if (isShellXfa(pageTree.getPDFDocument()))
        {
            throw new PDFUnsupportedFeatureException("Shell XFA forms cannot be rasterized.");
        }

        this.pageTree = pageTree;
        this.pageIterator = pageTree.iterator();
        this.options = options;
    }

    /**
     * Narrows the XFA query's XML and configuration exceptions to PDFInvalidDocumentException so
     * the constructor's throws clause stays small.
     */
    private boolean isDynamicXfa(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	try
    	{
    		return XFAService.isDynamic(document);
    	}
    	catch(PDFInvalidXMLException e)
    	{
    		throw new PDFInvalidDocumentException(e);
    	}
        catch(PDFConfigurationException e)
        {
            throw new PDFInvalidDocumentException(e);
        }         
    }

    /**
     * Follows the same wrapping pattern as isDynamicXfa, for the static-shell query.
     */
    private boolean isShellXfa(PDFDocument document)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		try
		{				
			return XFAService.isStaticXFAShell(document);
		}
		catch(PDFInvalidXMLException e)
		{            
			throw new PDFInvalidDocumentException(e);
		}
        catch(PDFConfigurationException e)
        {
            throw new PDFInvalidDocumentException(e);
        } 
	}

    public boolean hasNext()
    {
        return pageIterator.hasNext();
    }

    /**
     * Call hasNext() first, because each call consumes one page. The result is null when the
     * callback manager's start() returns false. A null font set in the options makes the converter
     * throw PDFInvalidParameterException.
     */
    public BufferedImage next() throws PDFInvalidContentException, PDFFontException, 
            PDFInvalidDocumentException, PDFInvalidParameterException, PDFIOException, PDFSecurityException
    {
        PDFPage page = pageIterator.next();
        try
        {
            return PDFToRasterConverter.toBufferedImage(page, options.getFontSet(), options);
        }
        catch (PDFConfigurationException e)
        {
            // Configuration problems become the unchecked PDFRuntimeException, while plain
            // IOExceptions are rewrapped as PDFIOException below.
            throw new PDFRuntimeException("Configuration error while converting PDFPage to image ", e);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

}
