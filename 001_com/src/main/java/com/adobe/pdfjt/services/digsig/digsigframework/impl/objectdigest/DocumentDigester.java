/*
 * Computes one digest over a whole PDF document by running a separate digester for each part and
 * feeding each part's result into this object's digester in a fixed order: catalog, document info,
 * XFA template, pages with their annotations, named templates, embedded files and JavaScript.
 * Every sub-digester gets the same document, digest factory, cache, selector and signature field.
 * Sharing these lets results be reused through the cache and lets the selector decide which parts
 * count. The final value comes from the base class digest() once all parts are added, so
 * reordering the parts changes the result.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFDocumentInfo;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedJavaScripts;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedPages;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedTemplates;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.HashMap;
import java.util.Iterator;

public final class DocumentDigester extends ObjectDigester
{
  public DocumentDigester(
    PDFDocument pdfDoc,
    MessageDigestFactory digesterFactory,
    HashMap digestCache,
    ObjectSelector selector,
    PDFFieldSignature sigField)
    throws PDFInvalidParameterException
  {
    super(pdfDoc, digesterFactory, digestCache, selector, sigField);
    this.sigField = sigField;
  }

  @Override
  public byte[] digest()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException
  {
    // requireCatalog runs before any selector check because the catalog is needed later for the
    // name dictionary even when the catalog itself is not digested.
    PDFCatalog pdfCatalog = pdfDoc.requireCatalog();

    if (selector.shouldDigestCatalog())
    {
      byte[] cd =
        new CatalogDigester(
          pdfDoc,
          pdfCatalog,
          digesterFactory,
          this.digestCache,
          selector,
          sigField).digest();

      this.digester.update(cd);
    }

    // The info object is fetched whether or not it is selected and may be null;
    // DocumentInfoDigester then adds no entries.
    PDFDocumentInfo pdfDocInfo = pdfDoc.getDocumentInfo();

    if (selector.shouldDigestDocInfo())
    {
      byte[] idd = new DocumentInfoDigester(
        pdfDoc,
        pdfDocInfo,
        digesterFactory,
        this.digestCache,
        selector,
        sigField).digest();

      this.digester.update(idd);
    }

    if (selector.shouldDigestXFA())
    {
      byte[] xfad = new XFATemplateDigester(
        pdfDoc,
        digesterFactory,
        this.digestCache,
        selector,
        sigField).digest();

      this.digester.update(xfad);
    }

    // Pages go straight into this digester, between the XFA part and the named templates, instead
    // of as one nested digest.
    PDFPageTree pageTree = pdfDoc.requirePages();
    this.digestPageTree(pageTree);

    // The name dictionary is optional; when it is absent, each named-tree digester below receives
    // null instead of a tree.
    PDFNameDictionary pdfNames = pdfCatalog.getNameDictionary();

    PDFNamedTemplates pdfNamedTemplates =
      pdfNames == null ? null : pdfNames.getNamedTemplates();
    PDFNamedPages pdfNamedPages =
      pdfNames == null ? null : pdfNames.getNamedPages();

    // The named templates digester also receives the named pages tree, so both go into one nested
    // digest.
    if (selector.shouldDigestTemplate(false))
    {
      byte[] ntd =
        new NamedTemplatesDigester(
          pdfDoc,
          pdfNamedTemplates,
          pdfNamedPages,
          digesterFactory,
          this.digestCache,
          selector,
          sigField).digest();

      this.digester.update(ntd);
    }

    PDFNamedEmbeddedFiles pdfNamedEmbeddedFiles =
      pdfNames == null ? null : pdfNames.getNamedEmbeddedFiles();

    if (selector.shouldDigestEmbeddedFile())
    {
      byte[] ned =
        new NamedEmbeddedFilesDigester(
          pdfDoc,
          pdfNamedEmbeddedFiles,
          digesterFactory,
          this.digestCache,
          selector,
          sigField).digest();

      this.digester.update(ned);
    }

    PDFNamedJavaScripts pdfNamedJS =
      pdfNames == null ? null : pdfNames.getNamedJavaScripts();

    if (selector.shouldDigestJavaScript())
    {
      byte[] js =
        new NamedJavaScriptsDigester(
          pdfDoc,
          pdfNamedJS,
          digesterFactory,
          this.digestCache,
          selector,
          sigField).digest();

      this.digester.update(js);
    }

    return super.digest();
  }

  /**
   * Walks the page tree in iteration order and picks the selector questions by whether the page
   * was instantiated from a template. Template pages ask shouldDigestPageFromTemplate(false) and
   * shouldDigestTemplate(true), other pages ask shouldDigestPage(false) and
   * shouldDigestPage(true). The first answer gates the page entirely; the second, checked only
   * when the first holds, adds the nested PageDigester result. Example: first true and second
   * false adds only the page's annotations through updateAnnotations.
   */
  private void digestPageTree(PDFPageTree pageTree)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
           PDFInvalidParameterException
  {
    Iterator pageIter = pageTree.iterator();

    while (pageIter.hasNext())
    {
      PDFPage pdfPage = (PDFPage) pageIter.next();
      int dpfcCount = 0;
      int dpfcAnnotCount = 0;

      boolean shouldDigestPageFromTemplate = false;
      boolean shouldDigestTemplate = false;
      if (pdfPage.wasTemplateInstantiated())
      {
        shouldDigestPageFromTemplate = selector.shouldDigestPageFromTemplate(false);
        shouldDigestTemplate = selector.shouldDigestTemplate(true);
      }
      else
      {
        shouldDigestPageFromTemplate = selector.shouldDigestPage(false);
        shouldDigestTemplate = selector.shouldDigestPage(true);
      }

      if (shouldDigestPageFromTemplate)
      {
        if (shouldDigestTemplate)
        {
          byte[] dpfc =
            new PageDigester(pdfDoc, pdfPage, digesterFactory, this.digestCache, selector, sigField).digest();

          this.digester.update(dpfc);
        }
        this.updateAnnotations(pdfPage.getAnnotationList());
      }
    }
  }
}
