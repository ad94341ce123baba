/*
 * Builds a check-box appearance provider for a document and generates appearances for check-box
 * button fields. The static factory reads the form's default resources and passes them to the
 * private constructor. The constructor sets the base generator's style defaults and, for static
 * non-shell XFA documents only, keeps an XFA DOM. generateAppearance then consults that DOM to
 * decide on the neutral appearance before delegating the drawing to the inherited generator.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.ap.extension.APExtensionException;
import com.adobe.pdfjt.services.ap.extension.ButtonApProvider;
import com.adobe.pdfjt.services.ap.spi.APResources;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;

public class CheckBoxAPProviderImpl extends ButtonAppearanceGenerator implements ButtonApProvider
{
  private XFADOM xfaDom;

  private CheckBoxAPProviderImpl(APResources p_apResources, PDFDocument p_document, PDFResources m_defaultResource)
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
  {
    super(p_apResources, p_document, m_defaultResource);
    // These override the base generator's defaults for every instance, before any appearance is
    // generated.
    this.buttonDefaultStyle = "4";
    this.circularBorderForCircleStyle = false;

    // For any other document type xfaDom stays null, and the later XFA lookups in
    // generateAppearance receive that null.
    if (XFAService.getDocumentType(p_document) == PDFDocument.PDFDocumentType.StaticNonShellXFA)
      this.xfaDom = XFADOMService.ensureXFADOMCreated(p_document);
  }

  public static CheckBoxAPProviderImpl getInstance(APResources resources, PDFDocument p_document) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
  {
    if (p_document == null) {
      throw new PDFInvalidParameterException("PDFDocument cant be passed as null");
    }

    PDFInteractiveForm m_interactiveForm = p_document.getInteractiveForm();

    // A document without an interactive form has no default resources to draw from, so no provider
    // is built and callers must handle a null result.
    if (m_interactiveForm == null) {
      return null;
    }

    PDFResources defaultResources = m_interactiveForm.getResources();

    return new CheckBoxAPProviderImpl(resources, p_document, defaultResources);
  }

  @Override
  public void generateAppearance(PDFFieldButton button) throws APExtensionException {
    try {
      // Null buttons and buttons that are not check boxes are skipped without error, so the catch
      // below never sees a null button.
      if ((button == null) || (!(button.isCheckBox()))) {
        return;
      }
      // neutralAppearance must be set before the base generator runs, since that call is the one
      // that draws the appearance.
      this.neutralAppearance = XFAAttributesUtils.allowNeutral(XFAAttributesUtils.getXFAField(this.xfaDom, button), this.xfaDom);

      super.generateFieldAppearance(button);
    }
    catch (Exception e)
    {
      // Every failure, whatever its type, reaches the caller as an APExtensionException that names
      // the field's object number.
      throw new APExtensionException("Error generating appearance for button field (Object number: " + button.getCosObject().getObjNum(), e);
    }
  }
}
