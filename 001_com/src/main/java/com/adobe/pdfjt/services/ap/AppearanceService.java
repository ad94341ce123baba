package com.adobe.pdfjt.services.ap;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.ap.annot.AnnotationAppearanceGenerator;
import com.adobe.pdfjt.services.ap.extension.APExtensionOptions;
import com.adobe.pdfjt.services.ap.impl.AppearanceUtils;
import com.adobe.pdfjt.services.ap.impl.FieldAppearance;
import com.adobe.pdfjt.services.ap.spi.APContext;
import com.adobe.pdfjt.services.ap.spi.APResources;
import com.adobe.pdfjt.services.ap.spi.TextFormatter;
import com.adobe.pdfjt.services.fontresources.PDFFontSetUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Entrypoint to the AcroForms Appearance Service
 */
public class AppearanceService
{
    /**
     * Not instantiable; every entry point is static.
     */
    private AppearanceService()
    {
    }

    /**
     * This method generates appearance streams for widget annotations and non
     * widget annotations. Non-widget annotations can be specified using APContext.
     * @param document The document to generate appearance streams for.
     * @param context APContext containing all generation specific data for the document.
     * @param textFormatter This TextFormatter will be used to format the text on the
     *                      fields for which appearances will be generated. This can be
     *                      null.
     * @throws PDFFontException The exception could be thrown if a font cannot be found
     *          or if the service does not know how to embed that font.
     * @throws PDFSecurityException The exception is thrown if the developer doesn't
     *         have permission to access the original AcroForm.
     * @throws PDFInvalidDocumentException exception is thrown if there is an error
     *          in the structure of AcroForm
     * @throws PDFIOException The exception is thrown because of I/O erros reading
     *          the AcroForm.
     * @throws PDFConfigurationException The exception thrown relays that the current
     *          PDF object cannot be found
     * @throws PDFInvalidParameterException Exception thrown when a parameter, in a
     *          method call, is not valid.
     */
    public static void generateAppearances(
        PDFDocument document,
        APContext context,
        TextFormatter textFormatter)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                    PDFFontException, PDFConfigurationException,
                    PDFInvalidParameterException
    {
        // Widgets are handled through the form's field tree first. Other annotation types are then
        // handled page by page.
        Locale locale;
        PDFFontSet fontsToUse;
        PDFInteractiveForm af = document.getInteractiveForm();

        // A null context is replaced by a default built from the document's own options. Later
        // steps write the locale and fonts into it.
        if (context == null)
        {
            context = createDefaultContext(document);
        }

        PDFAnnotationRotationEnum annotationRotationType = context.getAnnotationRotationType();
        EnumSet annotationsToBeProcessed = context.getAnnotationsToBeProcessed();

        // Return early when nothing is requested, or when only widgets are requested and the
        // document has no form. If other types are requested without a form, processing still
        // continues.
        if ((annotationsToBeProcessed == null) ||
            annotationsToBeProcessed.isEmpty() ||
            ((af == null) && (annotationsToBeProcessed.size() == 1) &&
             annotationsToBeProcessed.contains(PDFAnnotationEnum.Widget)))
        {
            return;
        }

        PDFCatalog catalog = document.requireCatalog();
        locale = context.getLocale();
        if (locale == null)
        {
            // This bulk method returns quietly without a catalog, while the single-field methods
            // throw instead.
            if(catalog == null)
            {
                return;
            }
            // Locale precedence is the context locale, then the catalog Lang entry, then
            // ROOT_LOCALE, so the locale is never null past this point.
            if (catalog.getLang() != null)
            {
                locale = AppearanceUtils.convertStringToLocale(catalog.getLang());
            }
            else
            {
                locale = PDFDocument.ROOT_LOCALE;
            }
        }

        // The resolved locale is written back into the caller's context, so a reused context keeps
        // it.
        context.setLocale(locale);

        if (context.isBuildFontSet())
        {
            fontsToUse = PDFFontSetUtil.buildWorkingFontSet(document,
                                      context.getSystemFonts(),
                                      locale,
                                      context.getAfePDFFontMap());
        }
        else
        {
            fontsToUse = context.getSystemFonts();
        }

        // Both branches can yield null; an empty font set keeps the generators from receiving
        // null.
        if (fontsToUse == null)
        {
            fontsToUse = new PDFFontSetImpl();
        }
        // The chosen or built set replaces the context's system fonts. A reused context with
        // isBuildFontSet therefore builds from this set next time.
        context.setSystemFonts(fontsToUse);

        if ((af != null) && (annotationsToBeProcessed.contains(PDFAnnotationEnum.Widget)))
        {
            if (textFormatter == null)
            {
                // One default formatter is shared by every field in this run.
                textFormatter = new TextFormatterImpl(document);
            }

            Iterator iter = af.iterator(true);

            while (iter.hasNext())
            {
                PDFField field = (PDFField)iter.next();

                try
                {
                    FieldAppearance.generateFieldAppearance(
                            field,
                            fontsToUse,
                            af.getResources(),
                            locale,
                            context.getAfePDFFontMap(),
                            context.getExtensionOptions(),
                            textFormatter);
                } catch (PDFInvalidParameterException pepe)
                {
                    // The first bad field stops the whole loop. Fields already processed keep
                    // their new appearances, and NeedAppearances stays set.
                    throw new PDFInvalidDocumentException("Bad field in the document.", pepe);
                }
            }
            // NeedAppearances is removed only after every field succeeded.
            af.removeValue(ASName.k_NeedAppearances);
        }

        PDFPage page = null;
        PDFAnnotation annot = null;
        PDFAnnotationEnum anEntry = null;
        PDFAnnotationIterator annotIter = null;
        Iterator pageIter = document.requirePages().iterator();


        while (pageIter.hasNext())
        {
            page = (PDFPage)pageIter.next();
            annotIter = page.getAnnotationsIterator();

            while (annotIter.hasNext())
            {
                annot = annotIter.next();
                anEntry = PDFAnnotationEnum.getInstance(annot.getSubtype());

                // Widgets are skipped because the field pass above covered them. Unknown subtypes,
                // where anEntry is null, and types without appearance support are skipped as well.
                if ((annot.getSubtype() != ASName.k_Widget) && (anEntry != null) &&
                     (anEntry.isAPGenerationSupported()) &&
                     (annotationsToBeProcessed.contains(anEntry)))
                {
                    AnnotationAppearanceGenerator.generateAppearance(annot,
                                                                     fontsToUse,
                                                                     annotationRotationType);
                }
            }
        }    //While
    }

    /**
     * This method generates appearance streams for Field.
     * @param document The document to generate appearance streams for.
     * @param  field field
     * @param context APContext containing all generation specific data for the document.
     * @param textFormatter This TextFormatter will be used to format the text on the
     *                      fields for which appearances will be generated. This can be
     *                      null.
     * @throws PDFFontException The exception could be thrown if a font cannot be found
     *          or if the service does not know how to embed that font.
     * @throws PDFSecurityException The exception is thrown if the developer doesn't
     *         have permission to access the original AcroForm.
     * @throws PDFInvalidDocumentException exception is thrown if there is an error
     *          in the structure of AcroForm
     * @throws PDFIOException The exception is thrown because of I/O erros reading
     *          the AcroForm.
     * @throws PDFConfigurationException The exception thrown relays that the current
     *          PDF object cannot be found
     * @throws PDFInvalidParameterException Exception thrown when a parameter, in a
     *          method call, is not valid.
     */
    public static void generateFieldAppearances(
        PDFDocument  document,
        PDFField field,
        APContext context,
        TextFormatter textFormatter)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFFontException, PDFSecurityException,
                    PDFConfigurationException, PDFInvalidParameterException
    {
        // Only text, choice, button and unsigned signature fields (no V value) are processed. Any
        // other field returns without doing anything.
        if ((field instanceof PDFFieldText) ||
            (field instanceof PDFFieldChoice) ||
            (field instanceof PDFFieldButton) ||
            ((field instanceof PDFFieldSignature) && (field.getDictionaryValue(ASName.k_V) == null)))
        {
            PDFInteractiveForm interactiveForm = document.getInteractiveForm();
            if (interactiveForm == null)
            {
                // Unlike generateAppearances, a missing form is an error here.
                throw new PDFInvalidDocumentException("Cannot find Acro Form.");
            }

            if (context == null)
            {
                context = createDefaultContext(document);
            }

            PDFResources resources = null;

            resources = interactiveForm.getResources();

            PDFCatalog catalog = document.requireCatalog();
            Locale locale = context.getLocale();
            // There is no ROOT_LOCALE fallback here. If the catalog has no Lang entry, locale
            // stays null and is stored and passed on as null.
            if (locale == null)
            {
                if(catalog == null)
                {
                    throw new PDFInvalidDocumentException("Cannot find Catalog.");
                }
                String lang = catalog.getLang();
                if (lang != null)
                {
                    locale = AppearanceUtils.convertStringToLocale(lang);
                }
            }
            context.setLocale(locale);
            if (textFormatter == null)
            {
                textFormatter = new TextFormatterImpl(document);
            }

            PDFFontSet fontsToUse = null;
            // Whichever branch runs, fontsToUse ends non-null and is written back into the
            // context.
            if (context.isBuildFontSet())
            {
                fontsToUse = PDFFontSetUtil.buildWorkingFontSet(document, context.getSystemFonts(), locale,
                    context.getAfePDFFontMap());
                if (fontsToUse == null)
                {
                    fontsToUse = new PDFFontSetImpl();
                }
            }
            else
            {
                fontsToUse = context.getSystemFonts();
                if (fontsToUse == null)
                {
                    fontsToUse = new PDFFontSetImpl();
                }
            }
            context.setSystemFonts(fontsToUse);

            try
            {
                FieldAppearance.generateFieldAppearance(field,
                                                        fontsToUse,
                                                        resources,
                                                        locale,
                                                        context.getAfePDFFontMap(),
                                                        context.getExtensionOptions(),
                                                        textFormatter);
            } catch (PDFInvalidParameterException pepe)
            {
                // Parameter errors from the generator surface as an invalid-document error.
                // NeedAppearances is not touched by this method.
                throw new PDFInvalidDocumentException("Bad field in the document.", pepe);
            }
        }
    }
    
    
    /**
     * This method generates appearance streams for Annotation.
     * @param document The document to generate appearance streams for.
     * @param  field field
     * @param  annotationAssoscieted annotation associated with the field
     * @param context APContext containing all generation specific data for the document.
     * @param textFormatter This TextFormatter will be used to format the text on the
     *                      fields for which appearances will be generated. This can be
     *                      null.
     * @throws PDFFontException The exception could be thrown if a font cannot be found
     *          or if the service does not know how to embed that font.
     * @throws PDFSecurityException The exception is thrown if the developer doesn't
     *         have permission to access the original AcroForm.
     * @throws PDFInvalidDocumentException exception is thrown if there is an error
     *          in the structure of AcroForm
     * @throws PDFIOException The exception is thrown because of I/O erros reading
     *          the AcroForm.
     * @throws PDFConfigurationException The exception thrown relays that the current
     *          PDF object cannot be found
     * @throws PDFInvalidParameterException Exception thrown when a parameter, in a
     *          method call, is not valid.
     */
    
    public static PDFXObjectForm generateAnnotAppearance(
        PDFDocument  document,
        PDFField field,
        PDFAnnotation annotationAssoscieted,
        APContext context,
        TextFormatter textFormatter)
            throws PDFFontException, PDFConfigurationException,
                    PDFIOException, PDFInvalidDocumentException,
                    PDFInvalidParameterException, PDFSecurityException
    {
        PDFXObjectForm createdApAnnot = null;
        
        // Only widget annotations get an appearance here. Anything else returns null before the
        // field is examined.
        if (!(annotationAssoscieted instanceof PDFAnnotationWidget))
        {
            return null;
        }
        
        // Uses the same field filter as generateFieldAppearances. Other field types also return
        // null.
        if ((field instanceof PDFFieldText) ||
            (field instanceof PDFFieldChoice) ||
            (field instanceof PDFFieldButton) ||
            ((field instanceof PDFFieldSignature) && (field.getDictionaryValue(ASName.k_V) == null)))
        {
            PDFInteractiveForm interactiveForm = document.getInteractiveForm();
            createdApAnnot = null;
            if (interactiveForm == null)
            {
                throw new PDFInvalidDocumentException("Cannot find Acro Form.");
            }

            if (context == null)
            {
                context = createDefaultContext(document);
            }
            
            if (textFormatter == null)
            {
                textFormatter = new TextFormatterImpl(document);
            }

            PDFCatalog catalog = document.requireCatalog();
            Locale locale = context.getLocale();
            if (locale == null)
            {
                if(catalog == null)
                {
                    throw new PDFInvalidDocumentException("Cannot find Catalog.");
                }
                String lang = catalog.getLang();
                if (lang != null)
                {
                    locale = AppearanceUtils.convertStringToLocale(lang);
                }
            }
            context.setLocale(locale);
            
            PDFFontSet fontsToUse = null;
            if (context.isBuildFontSet())
            {
                fontsToUse = PDFFontSetUtil.buildWorkingFontSet(document, context.getSystemFonts(), locale,
                    context.getAfePDFFontMap());
                if (fontsToUse == null)
                {
                    fontsToUse = new PDFFontSetImpl();
                }
            }
            else
            {
                fontsToUse = context.getSystemFonts();
                if (fontsToUse == null)
                {
                    fontsToUse = new PDFFontSetImpl();
                }
            }
            context.setSystemFonts(fontsToUse);
            
            // Unlike the field methods, no extension options are passed, and parameter errors
            // propagate unwrapped.
            createdApAnnot = FieldAppearance.generateSingleAnnotAppearance(annotationAssoscieted,
                    field, document, fontsToUse,
                    interactiveForm.getResources(), locale,
                    context.getAfePDFFontMap(),
                    textFormatter);
        }
       
        
        return createdApAnnot;
    }

    private static APContext createDefaultContext(PDFDocument document)
    {
        // When context is specified as null this default context is created
        APResources resources = new APResources(
            document.getCosDocument().getOptions().getFontSet(),
            document.getCosDocument().getOptions().getDocLocale(), new HashMap<>());
        // The barcode provider is the only extension registered on a default context.
        APExtensionOptions exnOptions = APExtensionOptions.newInstance();
        exnOptions.registerBarcodeApProvider(new BarcodeAPProviderImpl());
        
        APContext context = new APContext(resources, false, exnOptions);
        return context;
    }
}
