/*
 * Creates interactive form fields and their widget annotations, and sets the values of button and
 * choice fields. createField validates its arguments and walks the dot-separated name through the
 * form's field tree, creating parent nodes as needed. It builds a default appearance whose font is
 * registered in the form's resources. It then either adds another widget to an existing field of
 * the same type or makes a new field with one widget. The font registration and appearance string
 * are shared by both paths through the private helpers.
 */
package com.adobe.pdfjt.services.forms.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldType;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.forms.FieldOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* package-private */
class FormFieldBuilder {

    /**
     * Scans the resources' font map for an entry whose value equals the font and returns that
     * entry's key, so a font used by many fields is registered under one name; if no entry
     * matches, the font is added under a new key generated from the prefix "F".
     */
    private static ASName procureFontName(
        final PDFResources resources,
        final PDFFont      font
    )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final PDFFontMap fontMap = resources.procureFontMap();
        for (final Map.Entry<ASName, PDFFont> entry : fontMap.entrySet()) {
            if (entry.getValue().equals(font)) return entry.getKey();
        }

        final ASName newKey = fontMap.getNewName("F");
        fontMap.put(newKey, font);
        return newKey;
    }

    /**
     * Builds the default appearance from a resource font name plus the size and colour in options,
     * which must be non-null. With a null font and no font yet under the default name, a Helvetica
     * Type1 font is created and stored under that name. With a null font and that name already
     * present, the existing entry is used unchanged.
     */
    private static PDFDefaultAppearance createDefaultAppearance(
            final PDFFont          font,
            final PDFResources     resources,
            final FieldOptions     options
    )
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        PDFFont fontTemp = font;
        ASName daFont = PDFField.ASNAME_DEFAULT_FONT;
        //Account for a null font
        if (null == fontTemp
                && !resources.procureFontMap().containsKey(daFont)) {
            fontTemp = PDFFontSimple.newInstance(resources.getPDFDocument(),
                    ASName.k_Helvetica, ASName.k_Type1);
            resources.procureFontMap().put(PDFField.ASNAME_DEFAULT_FONT,
                    fontTemp);
        }
        // True both for a caller-supplied font and for the Helvetica font just stored, so the name
        // always comes from a font-map lookup.
        if (null != fontTemp) {
            daFont = procureFontName(resources, fontTemp);
        }

        return PDFDefaultAppearance.newInstance(
                resources.getPDFDocument(),
                daFont,
                options.getFontSize(),
                options.getFontColor());
    }

    /**
     * Creates one widget on the page at the given rectangle, styles it, and links it to the field
     * in both directions.
     */
    private static PDFAnnotationWidget createWidgetAnnotation(
        final PDFPage      page,
        final PDFRectangle location,
        final PDFAppearanceCharacteristics appearanceCharacteristics,
        final PDFDefaultAppearance defaultAppearance,
        final PDFField     field,
        final PDFBorderStyle borderStyle
    )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final PDFAnnotationWidget widget =
            PDFAnnotationWidget.newInstance(page, location);

        applyWidgetStyle(appearanceCharacteristics, defaultAppearance,
                         borderStyle, widget);

        // The field lists the widget among its annotations and the widget names the field as its
        // parent, so the widget is reachable from either side.
        field.addAnnotation(widget);
        widget.setParentField(field);
        return widget;
    }

    /**
     * Appearance characteristics and border style are always written. The default-appearance entry
     * is written only when one is supplied, so a null argument leaves any existing DA entry in
     * place.
     */
    private static void applyWidgetStyle(
            final PDFAppearanceCharacteristics appearanceCharacteristics,
            final PDFDefaultAppearance defaultAppearance,
            final PDFBorderStyle borderStyle,
            final PDFAnnotationWidget widget
            )
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException {
        widget.setAppearanceCharacteristics(appearanceCharacteristics);
        widget.setBorderStyle(borderStyle);
        if(null != defaultAppearance) {
            widget.setDictionaryStringOrStreamValue(ASName.k_DA,
                    defaultAppearance.asString());
        }
    }



    /**
     * Returns the field named by the fully qualified dot-separated name, creating it if needed.
     * Flags from options are applied whether the field is new or reused.
     */
    static PDFField createField(
            final String           name,
            final FieldOptions     options,
            final PDFFont          font,
            final PDFRectangle     location,
            final PDFPage          page,
            final PDFFieldType     type,
            final PDFInteractiveForm form
    )
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        // Checked before the form tree is touched, so a blank name or a missing location or page
        // adds no nodes.
        validateFieldArgs(name, location, page);

        //Find the necessary intermediate field node
        final PDFFieldNode intermediateFieldNode =
                PDFFieldUtils.procureIntermediateFieldNodes(name, true, form);
        //Now check for the actual active field node.
        final PDFFieldNode fieldNode =
                PDFFieldUtils.findChildFieldNode(name, intermediateFieldNode,
                        true);

        // Computed before the branch because both paths use it; this may add a font to the form's
        // resources even when the type check below then throws.
        final PDFDefaultAppearance defaultAppearance =
            createDefaultAppearance(font, form.procureResources(), options);

        PDFField field = null;

        // A node already exists under the full name; it is reused only when its field type matches
        // the requested one.
        if(null != fieldNode) {
            if(fieldNode.getFieldType() != type) {
                throw new PDFInvalidParameterException(
                        "An intermediate field node already uses the supplied "
                                + "qualified name");
            }
            // After the type check the node is treated as a terminal field that can take another
            // widget.
            field = (PDFField) fieldNode;
            //A merged field/widget dictionary is split into field and widget
            if(field.isAnnotation()) {
                // After the split the original widget stays as the field's first annotation; the
                // radio-button step below relies on this.
                PDFFieldUtils.separateFieldAnnot(field);

                //Radio buttons get the value and state "0" for the first widget
                if (field instanceof PDFFieldButton) {
                    PDFFieldButton pdfButton = (PDFFieldButton) field;
                    // Only radio buttons with a value list are changed. The field value becomes
                    // the name "0" and the first widget's appearance state is set on with state
                    // "0", before the new widget is added.
                    if (pdfButton.isRadioButton() && null != pdfButton.getValueList()) {
                        pdfButton.setNameValue(ASName.create("0"));
                        ((PDFAnnotationWidget) pdfButton.getAnnotations()
                                .get(0)).setAppearanceState(true, "0");
                    }
                }
            }

            //Field already exists: add another widget to it
            createWidgetAnnotation(page, location,
                    options.getAppearanceCharacteristics(), defaultAppearance,
                    (PDFField) fieldNode, options.getBorderStyle());

        } else {
            // Passes no default appearance to the factory; the appearance computed above is
            // applied to the new widget afterwards through applyWidgetStyle.
            field = newFieldOfType(type, intermediateFieldNode, page, null, location);
            // Clears any value the factory may have set, so a newly created field starts empty.
            field.removeValue();

            // The partial name is the last dot-separated segment; for "address.city" it is "city",
            // and "address" is the parent node found above. A name without dots is used whole.
            final String[] qualifiedName = name.split("\\.");
            field.setPartialName(qualifiedName[qualifiedName.length-1], true);
            // The factory creates the field together with a single widget, which is annotation 0.
            applyWidgetStyle(options.getAppearanceCharacteristics(),
                    defaultAppearance, options.getBorderStyle(),
                    (PDFAnnotationWidget) field.getAnnotations().get(0));
        }
        // Applied in both branches, so adding a widget to an existing field also replaces that
        // field's required and read-only flags with these options.
        field.setRequired(options.isRequired());
        field.setReadOnly(options.isReadOnly());
        return field;
    }

    /**
     * Chooses the factory for button, choice or text fields, each placed under the given parent on
     * the page at the given rectangle. A signature type is rejected with an exception.
     */
    private static PDFField newFieldOfType(
        final PDFFieldType     type,
        final PDFFieldNode     parent,
        final PDFPage          page,
        final PDFDefaultAppearance defaultAppearance,
        final PDFRectangle     location
    )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        PDFField field = null;
        switch(type) {
            case Button:
                field =
                    PDFFieldButton.newInstance(parent, page, location,
                                              defaultAppearance, false);
                break;
            case Choice:
                field =
                    PDFFieldChoice.newInstance(parent, page, location,
                                              defaultAppearance, false);
                break;
            case Text:
                field =
                    PDFFieldText.newInstance(parent, page, location,
                                            defaultAppearance, false);
                break;
            case Signature:
                throw new PDFInvalidParameterException(
                    "Signature Field case not supported here");
            default:
                break;
        }

        return field;
    }

    /**
     * Looks up a node by its fully qualified name through the shared field utilities, passing true
     * as the utilities' flag.
     */
    static PDFFieldNode findFieldNode(
        final String name,
        final PDFInteractiveForm form
    )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        return PDFFieldUtils.getFieldNode(name, form, true);
    }

    /**
     * Switching on stores the default on-state name as the value; switching off removes the value.
     * Every widget then gets the same on flag and matching state name, so all widgets of the
     * button show one state.
     */
    static void setButtonState(
        final boolean on,
        final PDFFieldButton field
    )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final String valState =
            (on) ? PDFFieldButton.DEFAULT_ON_STATE_NAME.asString()
                 : PDFFieldButton.offState.asString();
        if (on) {
            field.setNameValue(PDFFieldButton.DEFAULT_ON_STATE_NAME);
        }
        else {
            field.removeValue();
        }
        // Each annotation of a button field is cast to a widget, so the field's annotations are
        // expected to be widgets only.
        final PDFAnnotationIterator iter = field.getAnnotationsIterator();
        while (iter.hasNext()) {
            ((PDFAnnotationWidget)(iter.next())).setAppearanceState(on, valState);
        }
    }

    /**
     * Selections are indices into the option list. The index array is stored first. The value then
     * depends on the count: none removes the value, one stores a string, and more store a list.
     * With options Red, Green, Blue and selection 0, 2, the value becomes the list Red, Blue.
     */
    static void setChoiceSelection(
        final PDFFieldChoice field,
        final int ...selection
    )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        final List<?> options = field.getOptionList();
        field.setIndexArray(selection);
        if (selection.length == 0) {
            field.removeValue();
        }
        else if (selection.length == 1) {
            // Options are read as toString of each list entry, so entries need not be strings. An
            // index outside the list fails on get after the index array has already been stored.
            field.setStringValue(options.get(selection[0]).toString());
        }
        else {
            final List<String> sList = new ArrayList<String>();
            for (int i = 0; i < selection.length; i++) {
                sList.add(options.get(selection[i]).toString());
            }
            field.setListValue(sList);
        }
    }

    /**
     * A name made only of whitespace counts as missing, just like null.
     */
    private static void validateFieldArgs(
        final String       name,
        final PDFRectangle location,
        final PDFPage      page
    )
        throws PDFInvalidParameterException
    {
        if (null == name || 0 == name.trim().length()) {
            throw new PDFInvalidParameterException(
                "Field name is a required parameter"
            );
        }
        if (null == location) {
            throw new PDFInvalidParameterException(
                "Location is a required parameter"
            );
        }
        if (null == page) {
            throw new PDFInvalidParameterException(
                "Page is a required parameter"
            );
        }
    }
}
