/*
 * Creates normal appearance streams for the widget annotations of form fields.
 * generateFieldAppearance filters by field type and walks the field's widgets. Barcode text fields
 * go to the registered barcode provider. Buttons go to the registered button provider, or to a
 * default one built from the font set, locale and external fonts. Other widgets go through
 * generateSingleAnnotAppearance, which strips value keys from separate widget dictionaries, gets
 * attributes from the formatter and builds a text appearance. That result is stored as the
 * widget's normal appearance for its current state.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldBarcode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.ButtonApProviderImpl;
import com.adobe.pdfjt.services.ap.extension.APExtensionException;
import com.adobe.pdfjt.services.ap.extension.APExtensionOptions;
import com.adobe.pdfjt.services.ap.extension.BarcodeApProvider;
import com.adobe.pdfjt.services.ap.extension.ButtonApProvider;
import com.adobe.pdfjt.services.ap.spi.APResources;
import com.adobe.pdfjt.services.ap.spi.TextFormatter;

import java.util.HashMap;
import java.util.Locale;

public class FieldAppearance
{
  private FieldAppearance() {}

  public static void generateFieldAppearance(PDFField field, PDFFontSet fontSet, PDFResources defaultResource, Locale locale, HashMap externalFonts, APExtensionOptions extensionOptions, TextFormatter formatter)
    throws PDFFontException, PDFConfigurationException, PDFIOException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFSecurityException
  {
    // Only text, choice and button fields continue, plus signature fields with no V entry. For
    // example, a signed signature field (V present) returns here unchanged.
    if ((!(field instanceof PDFFieldText)) && (!(field instanceof PDFFieldChoice)) && (!(field instanceof PDFFieldButton)) && ((!(field instanceof PDFFieldSignature)) || (field.getDictionaryValue(ASName.k_V) != null))) {
      return;
    }

    PDFDocument document = field.getPDFDocument();

    PDFAnnotationIterator m_annotsIter = field.getAnnotationsIterator();
    if (m_annotsIter != null) {
      while (m_annotsIter.hasNext()) {
        PDFAnnotation awf = m_annotsIter.next();

        if (!(awf instanceof PDFAnnotationWidget)) {
          continue;
        }

        // A barcode text field is handed to the barcode provider once, and the method returns, so
        // none of its widgets get the text path. With no extension options the method returns
        // without creating any appearance.
        if ((field instanceof PDFFieldText) && (((PDFAnnotationWidget)awf).hasPMD())) {
          if (extensionOptions == null) {
            return;
          }
          BarcodeApProvider barcodeApProvider = extensionOptions.getBarcodeApProvider();
          if (barcodeApProvider == null) {
            throw new PDFConfigurationException("BarcodeApProvider is not registered.");
          }

          try
          {
            barcodeApProvider.generateAppearance(PDFFieldBarcode.getInstance(field.getCosObject()));

            return;
          }
          catch (APExtensionException e)
          {
            throw new PDFInvalidDocumentException(e);
          }
        }
        // Buttons also return after the first widget, so the provider receives the whole field
        // once rather than once per widget.
        if (field instanceof PDFFieldButton) {
          ButtonApProvider buttonApProvider = null;

          if (extensionOptions != null) {
            buttonApProvider = extensionOptions.getButtonApProvider();
          }

          if (buttonApProvider == null) {
            buttonApProvider = new ButtonApProviderImpl(new APResources(fontSet, locale, externalFonts));
          }

          try
          {
            buttonApProvider.generateAppearance(PDFFieldButton.getInstance(field.getCosObject()));

            return;
          }
          catch (APExtensionException e)
          {
            throw new PDFInvalidDocumentException(e);
          }
        }

        // An unsigned signature widget is drawn only if it has appearance characteristics;
        // otherwise it is left as it is.
        if (((field instanceof PDFFieldSignature)) && (!(((PDFAnnotationWidget)awf).hasAppearanceCharacteristics()))) {
          continue;
        }
        PDFXObjectForm xForm = generateSingleAnnotAppearance(awf, field, document, fontSet, defaultResource, locale, externalFonts, formatter);

        // A null form means the formatter returned no text value, so this widget's existing
        // appearance is left unchanged.
        if (xForm == null) {
          continue;
        }
        PDFAppearance appearance = awf.getAppearance();

        if (appearance == null) {
          appearance = PDFAppearance.newInstance(document);
        }
        // The new form replaces only the normal appearance for the widget's current appearance
        // state. An appearance dictionary is created when the widget has none.
        awf.setAppearance(appearance.setNormalStateAppearance(awf.getAppearanceState(), xForm));
      }
    }
  }

  public static PDFXObjectForm generateSingleAnnotAppearance(PDFAnnotation awf, PDFField field, PDFDocument document, PDFFontSet fontSet, PDFResources defaultResource, Locale locale, HashMap externalFonts, TextFormatter formatter)
    throws PDFFontException, PDFConfigurationException, PDFIOException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFSecurityException
  {
    // Only a widget with its own dictionary loses V, RV, DV and Opt. When field and widget share
    // one dictionary the entries are the field's own and are kept.
    if (awf.getCosObject() != field.getCosObject()) {
      removeValueEntries(awf);
    }

    AppearanceAttributes aaService = formatter.fetchAppearanceAttributes(awf, defaultResource, locale);

    PDFXObjectForm xForm = null;
    // When the formatter gives no text value, the method returns null. A missing font set is
    // replaced by a fresh one only when text will be drawn.
    if (aaService.getTextValue() != null) {
      if (fontSet == null) {
        fontSet = new PDFFontSetImpl();
      }

      xForm = TextAppearance.buildTextAppearance(document, fontSet, awf, field, externalFonts, aaService, formatter);
    }

    return xForm;
  }

  /**
   * These are the value entries that removeValueEntries strips from a widget dictionary kept
   * separate from its field.
   */
  private static ASName[] valueKeys = { ASName.k_V, ASName.k_RV, ASName.k_DV, ASName.k_Opt };

  private static void removeValueEntries(PDFAnnotation awf) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    for (int i = 0; i < valueKeys.length; ++i)
      awf.removeValue(valueKeys[i]);
  }
}
