package net.normelia.dsm.pades.signature.visible;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lombok.Generated;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.doc.DocOutStream;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfVisibleSignatureService {

    @Generated
    private static final Logger log = LoggerFactory.getLogger(PdfVisibleSignatureService.class);

    public ByteArrayOutputStream removeDigitalSignatureFields(DocOutStream toSignDoc) throws DSMException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (InputStream docInputStream = toSignDoc.openStream(); PDDocument pdDocument = PDDocument.load(docInputStream, MemoryUsageSetting.setupTempFileOnly())) {
                for (PDSignatureField sigFields : pdDocument.getSignatureFields()) {
                    removeField(pdDocument, sigFields.getFullyQualifiedName());
                }
                pdDocument.save(baos);
            }
            return baos;
        }
        catch (IOException e) {
            throw new DSMException("removeDigitalSignatureFields::Failed to load document", e);
        }
    }

    public void removeField(PDDocument document, String fullFieldName) throws DSMException {

        PDDocumentCatalog documentCatalog = document.getDocumentCatalog();
        PDAcroForm acroForm = documentCatalog.getAcroForm();
        if (acroForm == null) {
            log.error("removeField::Failed to remove field as no form has been defined");
            throw new DSMException("removeField::Failed to remove field as no form has been defined");
        }
        // Retrieve target field
        PDField targetField = null;
        for (PDField field : acroForm.getFieldTree()) {
            if (fullFieldName.equals(field.getFullyQualifiedName())) {
                targetField = field;
                break;
            }
        }
        if (targetField == null) {
            log.error("Form does not contain field with given name.");
            throw new DSMException("removeField::Failed to remove field as form does not contain field with given name: " + fullFieldName);
        }

        // Remove target field from Acro forms
        // Case 1: The target field has a parent field
        PDNonTerminalField parentField = targetField.getParent();
        if (parentField != null) {
            List<PDField> childFields = parentField.getChildren();
            boolean removed = false;
            for (PDField field : childFields) {
                if (field.getCOSObject().equals(targetField.getCOSObject())) {
                    removed = childFields.remove(field);
                    parentField.setChildren(childFields);
                    break;
                }
            }
            if (!removed) {
                log.error("removeField::Failed to remove field due to inconsistent form definition: Parent field does not reference the target field");
                throw new DSMException("removeField::Failed to remove field due to inconsistent form definition: Parent field does not reference the target field");
            }
        }
        // Case 2: The target field is a root field
        else {
            List<PDField> rootFields = acroForm.getFields();
            boolean removed = false;
            for (PDField field : rootFields) {
                if (field.getCOSObject().equals(targetField.getCOSObject())) {
                    removed = rootFields.remove(field);
                    break;
                }
            }
            if (!removed) {
                log.error("removeField::Failed to remove field due to inconsistent form definition: Root fields do not include the target field");
                throw new DSMException("removeField::Failed to remove field due to inconsistent form definition: Root fields do not include the target field");
            }
        }

        // Remove associated widgets
        try {
            assignWidgetPages(document, targetField);
        }
        catch (IOException e) {
            throw new DSMException("removeField::Failed to get annotation list from document pages", e);
        }
        removeWidgets(targetField);
    }

    private void assignWidgetPages(PDDocument document, PDField field) throws IOException {
        if (field instanceof PDTerminalField) {
            for (PDAnnotationWidget widget : ((PDTerminalField) field).getWidgets()) {
                if (widget.getPage() == null) {
                    for (PDPage page : document.getPages()) {
                        for (PDAnnotation annotation : page.getAnnotations()) {
                            if (annotation.getCOSObject().equals(widget.getCOSObject())) {
                                widget.setPage(page);
                            }
                        }
                    }
                }
            }
        }
        else if (field instanceof PDNonTerminalField) {
            for (PDField child : ((PDNonTerminalField) field).getChildren()) {
                assignWidgetPages(document, child);
            }
        }
    }

    void removeWidgets(PDField targetField) throws DSMException {
        try {
            if (targetField instanceof PDTerminalField) {

                List<PDAnnotationWidget> widgets = ((PDTerminalField) targetField).getWidgets();
                for (PDAnnotationWidget widget : widgets) {
                    PDPage page = widget.getPage();
                    if (page != null) {
                        boolean removed = false;
                        List<PDAnnotation> annotations = page.getAnnotations();
                        for (PDAnnotation annotation : annotations) {
                            if (annotation.getCOSObject().equals(widget.getCOSObject())) {
                                removed = annotations.remove(annotation);
                                break;
                            }
                        }
                        if (!removed) {
                            // This is not a fatal error: The widget may not be referenced in the registered page's annotation list.
                            log.error("Inconsistent annotation definition: Page annotations do not include the target widget.");
                        }
                    }
                    else {
                        log.error("Widget annotation does not have an associated page; cannot remove widget.");
                        throw new DSMException("removeWidgets::Widget annotation does not have an associated page; cannot remove widget");
                    }
                }
            }
            else if (targetField instanceof PDNonTerminalField) {
                List<PDField> childFields = ((PDNonTerminalField) targetField).getChildren();
                for (PDField field : childFields) {
                    removeWidgets(field);
                }
            }
            else {
                log.error("Target field is neither terminal nor non-terminal; cannot remove widgets.");
                throw new DSMException("removeWidgets::Target field is neither terminal nor non-terminal; cannot remove widgets");
            }
        }
        catch (IOException e) {
            throw new DSMException("removeWidgets::Failed to get annotation list from field: " + targetField);
        }
    }

}
