/*
 * Exposes a PDF document to scripts in the Rhino JavaScript engine as the script class "Doc". The
 * static scriptTable maps each script-visible method and property name to a Function or Property
 * entry naming the Java member to call, and getScriptTable hands it to ESObject. Implemented
 * members read or change the PDFDocument from getActiveDocument. Many changing ones first ask the
 * JavaScriptHandler registered for that document whether the change is allowed, and throw
 * JavaScriptSecurityException if not. Script results such as Field, Annotation, Data, Template and
 * OCG are made through create and bound to their PDF object by setters. Many members only throw an
 * unsupported-feature exception.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFile;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFileInfo;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;
import com.adobe.pdfjt.pdf.document.PDFNamedIcon;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderLabel;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.impl.FieldAndAnnotationImpl;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsPage;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCaret;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCircle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFileAttachment;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationHighlight;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMovie;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolygon;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolyline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPrinterMark;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationScreen;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSound;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquare;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquiggly;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStamp;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStrikeOut;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationTrapNet;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationUnderline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWatermark;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldType;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageLabel;
import com.adobe.pdfjt.pdf.page.PDFPageLabelStyle;
import com.adobe.pdfjt.pdf.page.PDFPageLabels;
import com.adobe.pdfjt.pdf.page.PDFPageLayout;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.pdf.page.PDFTabOrder;
import com.adobe.pdfjt.services.ap.AppearanceService;
import com.adobe.pdfjt.services.ap.spi.APContext;
import com.adobe.pdfjt.services.ap.spi.APResources;
import com.adobe.pdfjt.services.digsig.SignatureFieldFactory;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.formflattener.FormFlattener;
import com.adobe.pdfjt.services.forms.FormFieldManager;
import com.adobe.pdfjt.services.forms.FormFieldService;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Param.Type;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.DocParams;
import com.adobe.pdfjt.services.manipulations.PMMService;
import com.adobe.pdfjt.services.manipulations.PMMTemplates;
import com.adobe.pdfjt.services.optionalcontent.OCManager;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfdf.XFDFService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Delegator;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class Doc extends ESObject
{
    /**
     * Built once per class from two double-brace anonymous HashMap subclasses, the first for
     * functions and the second for properties. In the Function entries checked, the integer equals
     * the parameter count of the Java method with the same name, for example 4 for addField(cName,
     * cFieldType, page, rectangle), 6 for exportAsFDFStr and 23 for submitForm. The Java method
     * names are plain strings, so the compiler does not check that they match the methods below;
     * renaming a method means editing its string here as well.
     */
    protected static final ScriptTable scriptTable =
    		new ScriptTable("Doc.class",new HashMap<String,Function>(87){private static final long serialVersionUID = 1L;{
        put( "addAnnot",
            new Function(
                Doc.class,
                "addAnnot",
                Type.Object,
                DocParams.addAnnot,
                1,
                false,
                false ) );

        put( "addField",
            new Function(
                Doc.class,
                "addField",
                Type.Object,
                DocParams.addField,
                4,
                false,
                false ) );

        put( "addIcon",
            new Function(
                Doc.class,
                "addIcon",
                Type.Object,
                DocParams.addIcon,
                2,
                false,
                false ) );

        put( "addLink",
            new Function(
                Doc.class,
                "addLink",
                Type.Object,
                DocParams.addLink,
                2,
                false,
                false ) );

        put( "addRecipientListCryptFilter",
            new Function(
                Doc.class,
                "addRecipientListCryptFilter",
                Type.Object,
                DocParams.addRecipientListCryptFilter,
                2,
                true,
                false,
                true ) );

        put( "addRequirement",
            new Function(
                Doc.class,
                "addRequirement",
                Type.Object,
                DocParams.addRequirement,
                2,
                true,
                false,true ) );

        put( "addScript",
            new Function(
                Doc.class,
                "addScript",
                Type.Object,
                DocParams.addScript,
                2,
                false,
                false ) );
        
        put( "removeScript",
            new Function(
                Doc.class,
                "removeScript",
                Type.Object,
                DocParams.removeScript,
                1,
                false,
                false ) );

        put( "addThumbnails",
            new Function(
                Doc.class,
                "addThumbnails",
                Type.Object,
                DocParams.addThumbnails,
                2,
                false,
                false ) );


        put( "addWatermarkFromFile",
            new Function(
                Doc.class,
                "addWatermarkFromFile",
                Type.Object,
                DocParams.addWatermarkFromFile,
                16,
                true,
                false,
                true ) );

        put( "addWatermarkFromText",
            new Function(
                Doc.class,
                "addWatermarkFromText",
                Type.Object,
                DocParams.addWatermarkFromText,
                19,
                true,
                false ) );


        put( "addWeblinks",
            new Function(
                Doc.class,
                "addWeblinks",
                Type.Object,
                DocParams.addWeblinks,
                2,
                true,
                false ) );

        put( "appRightsSign",
            new Function(
                Doc.class,
                "appRightsSign",
                Type.Object,
                DocParams.appRightsSign,
                2,
                true,
                false ) );

        put( "appRightsValidate",
            new Function(
                Doc.class,
                "appRightsValidate",
                Type.Object,
                DocParams.appRightsValidate,
                2,
                true,
                false ) );

        put( "bringToFront",
            new Function(
                Doc.class,
                "bringToFront",
                Type.Object,
                DocParams.bringToFront,
                0,
                true,
                false ) );

        put( "calculateNow",
            new Function(
                Doc.class,
                "calculateNow",
                Type.Object,
                DocParams.calculateNow,
                0,
                false,
                false ) );

        put( "closeDoc",
            new Function(
                Doc.class,
                "closeDoc",
                Type.Object,
                DocParams.closeDoc,
                1,
                true,
                false ) );

        // The only function entry here that has null in place of a DocParams description; the
        // convertPage method it names always throws.
        put( "convertPage",
            new Function(
                Doc.class,
                "convertPage",
                Type.Object,
                null,
                3,
                true,
                false ) );

        put( "createDataObject",
            new Function(
                Doc.class,
                "createDataObject",
                Type.Object,
                DocParams.createDataObject,
                4,
                false,
                false ) );
        
        put( "createTemplate",
                new Function(
                    Doc.class,
                    "createTemplate",
                    Type.Object,
                    DocParams.createTemplate,
                    2,
                    false,
                    false,
                    true ) );

        put( "deleteIcon",
            new Function(
                Doc.class,
                "deleteIcon",
                Type.Object,
                DocParams.deleteIcon,
                1,
                false,
                false ) );

        put( "deletePages",
            new Function(
                Doc.class,
                "deletePages",
                Type.Object,
                DocParams.deletePages,
                2,
                false,
                false ) );

        put( "deleteSound",
            new Function(
                Doc.class,
                "deleteSound",
                Type.Object,
                DocParams.deleteSound,
                1,
                true,
                false ) );

        put( "embedDocAsDataObject",
            new Function(
                Doc.class,
                "embedDocAsDataObject",
                Type.Object,
                DocParams.embedDocAsDataObject,
                4,
                true,
                false ) );

        put( "encryptForRecipients",
            new Function(
                Doc.class,
                "encryptForRecipients",
                Type.Object,
                DocParams.encryptForRecipients,
                3,
                true,
                false,
                true ) );

        put( "encryptUsingPolicy",
            new Function(
                Doc.class,
                "encryptUsingPolicy",
                Type.Object,
                DocParams.encryptUsingPolicy,
                4,
                true,
                false,
                true ) );

        put( "exportAsText",
            new Function(
                Doc.class,
                "exportAsText",
                Type.Object,
                DocParams.exportAsText,
                3,
                true,
                false,true ) );

        put( "exportAsFDF",
            new Function(
                Doc.class,
                "exportAsFDF",
                Type.Object,
                DocParams.exportAsFDF,
                6,
                true,
                false,true ) );

        put( "exportAsFDFStr",
            new Function(
                Doc.class,
                "exportAsFDFStr",
                Type.Object,
                DocParams.exportAsFDFStr,
                6,
                true,
                false ) );

        put( "exportAsXFDF",
            new Function(
                Doc.class,
                "exportAsXFDF",
                Type.Object,
                DocParams.exportAsXFDF,
                5,
                true,
                false,true ) );

        put( "exportAsXFDFStr",
            new Function(
                Doc.class,
                "exportAsXFDFStr",
                Type.Object,
                DocParams.exportAsXFDFStr,
                5,
                false,false) );

        put( "exportDataObject",
            new Function(
                Doc.class,
                "exportDataObject",
                Type.Object,
                DocParams.exportDataObject,
                4,
                true,
                false,
                true ) );

        put( "exportXFAData",
            new Function(
                Doc.class,
                "exportXFAData",
                Type.Object,
                DocParams.exportXFAData,
                3,
                true,
                false,
                true ) );

        put( "extractPages",
            new Function(
                Doc.class,
                "extractPages",
                Type.Object,
                DocParams.extractPages,
                3,
                true,
                false,
                true ) );

        put( "flattenPages",
            new Function(
                Doc.class,
                "flattenPages",
                Type.Object,
                DocParams.flattenPages,
                3,
                false,
                false ) );

        put( "getAnnot",
            new Function(
                Doc.class,
                "getAnnot",
                Type.Object,
                DocParams.getAnnot,
                2,
                false,
                false ) );

        put( "getAnnot3D",
            new Function(
                Doc.class,
                "getAnnot3D",
                Type.Object,
                DocParams.getAnnot3D,
                2,
                false,
                false ) );

        put( "getAnnots",
            new Function(
                Doc.class,
                "getAnnots",
                Type.Object,
                DocParams.getAnnots,
                4,
                false,
                false ) );

        put( "getAnnots3D",
            new Function(
                Doc.class,
                "getAnnots3D",
                Type.Object,
                DocParams.getAnnots3D,
                1,
                false,
                false ) );

        put( "getColorConvertAction",
            new Function(
                Doc.class,
                "getColorConvertAction",
                Type.Object,
                DocParams.getColorConvertAction,
                2,
                true,
                false ) );

        put( "getDataObject",
            new Function(
                Doc.class,
                "getDataObject",
                Type.Object,
                DocParams.getDataObject,
                1,
                false,
                false ) );

        put( "getDataObjectContents",
            new Function(
                Doc.class,
                "getDataObjectContents",
                Type.Object,
                DocParams.getDataObjectContents,
                2,
                false,
                false ) );

        put( "getField",
            new Function(
                Doc.class,
                "getField",
                Type.Object,
                DocParams.getField,
                1,
                false,
                false ) );

        put( "getIcon",
            new Function(
                Doc.class,
                "getIcon",
                Type.Icon,
                DocParams.getIcon,
                1,
                false,
                false ) );
        
        put( "getLegalWarnings",
            new Function(
                Doc.class,
                "getLegalWarnings",
                Type.Object,
                DocParams.getLegalWarnings,
                1,
                true,
                false ) );

        put( "getLinks",
            new Function(
                Doc.class,
                "getLinks",
                Type.Object,
                DocParams.getLinks,
                2,
                false,
                false ) );

        put( "getNthFieldName",
            new Function(
                Doc.class,
                "getNthFieldName",
                Type.String,
                DocParams.getNthFieldName,
                1,
                false,
                false ) );

        put( "getNthTemplate",
            new Function(
                    Doc.class,
                    "getNthTemplate",
                    Type.Object,
                    DocParams.getNthTemplate,
                    1,
                    false,
                    false ) );

        put( "getOCGs",
            new Function(
                Doc.class,
                "getOCGs",
                Type.Object,
                DocParams.getOCGs,
                1,
                false,
                false ) );

        put( "getOCGOrder",
            new Function(
                Doc.class,
                "getOCGOrder",
                Type.Object,
                DocParams.getOCGOrder,
                0,
                false,false ) );

        put( "getPageBox",
            new Function(
                Doc.class,
                "getPageBox",
                Type.Object,
                DocParams.getPageBox,
                2,
                false,
                false ) );

        put( "getPageLabel",
            new Function(
                Doc.class,
                "getPageLabel",
                Type.Object,
                DocParams.getPageLabel,
                1,
                false,
                false ) );

        put( "getPageNthWord",
            new Function(
                Doc.class,
                "getPageNthWord",
                Type.Object,
                DocParams.getPageNthWord,
                3,
                true,
                false,true ) );

        put( "getPageNthWordQuads",
            new Function(
                Doc.class,
                "getPageNthWordQuads",
                Type.Object,
                DocParams.getPageNthWordQuads,
                2,
                true,
                false,true ) );

        put( "getPageNumWords",
            new Function(
                Doc.class,
                "getPageNumWords",
                Type.Object,
                DocParams.getPageNumWords,
                1,
                true,
                false ) );

        put( "getPageRotation",
            new Function(
                Doc.class,
                "getPageRotation",
                Type.Integer,
                DocParams.getPageRotation,
                1,
                false,
                false ) );

        put( "getPageTransition",
            new Function(
                Doc.class,
                "getPageTransition",
                Type.Object,
                DocParams.getPageTransition,
                1,
                true,
                false ) );

        put( "getPrintParams",
            new Function(
                Doc.class,
                "getPrintParams",
                Type.Object,
                DocParams.getPrintParams,
                0,
                true,
                false ) );

        put( "getSound",
            new Function(
                Doc.class,
                "getSound",
                Type.Object,
                DocParams.getSound,
                1,
                true,
                false ) );

        put( "getTemplate",
            new Function(
                Doc.class,
                "getTemplate",
                Type.Object,
                DocParams.getTemplate,
                1,
                false,
                false ) );

        put( "getURL",
            new Function(
                Doc.class,
                "getURL",
                Type.Object,
                DocParams.getURL,
                2,
                true,
                false,true ) );

        put( "gotoNamedDest",
            new Function(
                Doc.class,
                "gotoNamedDest",
                Type.Object,
                DocParams.gotoNamedDest,
                1,
                true,
                false ) );

        put( "importAnFDF",
            new Function(
                Doc.class,
                "importAnFDF",
                Type.Object,
                DocParams.importAnFDF,
                1,
                true,
                false ) );

        put( "importAnXFDF",
            new Function(
                Doc.class,
                "importAnXFDF",
                Type.Object,
                DocParams.importAnXFDF,
                1,
                true,
                false ) );

        put( "importDataObject",
            new Function(
                Doc.class,
                "importDataObject",
                Type.Object,
                DocParams.importDataObject,
                3,
                true,
                false,
                true ) );

        put( "importIcon",
            new Function(
                Doc.class,
                "importIcon",
                Type.Object,
                DocParams.importIcon,
                3,
                true,
                false,true ) );

        put( "importSound",
            new Function(
                Doc.class,
                "importSound",
                Type.Object,
                DocParams.importSound,
                2,
                true,
                false ,true) );

        put( "importTextData",
            new Function(
                Doc.class,
                "importTextData",
                Type.Object,
                DocParams.importTextData,
                2,
                true,
                false,
                true ) );

        put( "importXFAData",
            new Function(
                Doc.class,
                "importXFAData",
                Type.Object,
                DocParams.importXFAData,
                1,
                true,
                false,
                true ) );

        put( "insertPages",
            new Function(
                Doc.class,
                "insertPages",
                Type.Object,
                DocParams.insertPages,
                4,
                true,
                false,
                true ) );

        put( "mailDoc",
            new Function(
                Doc.class,
                "mailDoc",
                Type.Object,
                DocParams.mailDoc,
                6,
                true,
                false ) );

        put( "mailForm",
            new Function(
                Doc.class,
                "mailForm",
                Type.Object,
                DocParams.mailForm,
                6,
                true,
                false ) );

        put( "movePage",
            new Function(
                Doc.class,
                "movePage",
                Type.Object,
                DocParams.movePage,
                2,
                false,
                false ) );

        put( "newPage",
            new Function(
                Doc.class,
                "newPage",
                Type.Object,
                DocParams.newPage,
                3,
                true,
                false,
                true ) );

        put( "openDataObject",
            new Function(
                Doc.class,
                "openDataObject",
                Type.Object,
                DocParams.openDataObject,
                2,
                true,
                false ) );

        put( "print",
            new Function(
                Doc.class,
                "print",
                Type.Object,
                DocParams.print,
                9,
                true,
                false ,true) );

        put( "printex",
            new Function(
                Doc.class,
                "printex",
                Type.Object,
                DocParams.printex,
                2,
                true,
                false ) );

        put( "printSeps",
            new Function(
                Doc.class,
                "printSeps",
                Type.Object,
                DocParams.printSeps,
                2,
                true,
                false ) );

        put( "removeDataObject",
            new Function(
                Doc.class,
                "removeDataObject",
                Type.Object,
                DocParams.removeDataObject,
                1,
                false,
                false ) );

        put( "removeField",
            new Function(
                Doc.class,
                "removeField",
                Type.Object,
                DocParams.removeField,
                1,
                false,
                false ) );

        put( "removeIcon",
            new Function(
                Doc.class,
                "removeIcon",
                Type.Object,
                DocParams.removeIcon,
                1,
                false,
                false ) );

        put( "removeLinks",
            new Function(
                Doc.class,
                "removeLinks",
                Type.Object,
                DocParams.removeLinks,
                2,
                false,
                false ) );

        put( "removeRequirement",
            new Function(
                Doc.class,
                "removeRequirement",
                Type.Object,
                DocParams.removeRequirement,
                1,
                true,
                false ,true) );

        put( "removeTemplate",
            new Function(
                Doc.class,
                "removeTemplate",
                Type.Object,
                DocParams.removeTemplate,
                1,
                false,
                false,true ) );

        put( "removeThumbnails",
            new Function(
                Doc.class,
                "removeThumbnails",
                Type.Object,
                DocParams.removeThumbnails,
                2,
                false,false ) );

        put( "removeWeblinks",
            new Function(
                Doc.class,
                "removeWeblinks",
                Type.Object,
                DocParams.removeWeblinks,
                2,
                true,
                false ) );

        put( "replacePages",
            new Function(
                Doc.class,
                "replacePages",
                Type.Object,
                DocParams.replacePages,
                4,
                true,
                false,
                true ) );

        put( "requestPermission",
            new Function(
                Doc.class,
                "requestPermission",
                Type.Object,
                DocParams.requestPermission,
                2,
                true,
                false ) );

        put( "resetForm",
            new Function(
                Doc.class,
                "resetForm",
                Type.Object,
                DocParams.resetForm,
                1,
                true,
                false ) );

        put( "saveAs",
            new Function(
                Doc.class,
                "saveAs",
                Type.Object,
                DocParams.saveAs,
                5,
                true,
                false ) );

        put( "scroll",
            new Function(
                Doc.class,
                "scroll",
                Type.Object,
                DocParams.scroll,
                2,
                true,
                false ) );

        put( "selectPageNthWord",
            new Function(
                Doc.class,
                "selectPageNthWord",
                Type.Object,
                DocParams.selectPageNthWord,
                3,
                true,
                false ) );

        put( "setAction",
            new Function(
                Doc.class,
                "setAction",
                Type.Object,
                DocParams.setAction,
                2,
                false,
                false ) );
        
        put( "setDataObjectContents",
            new Function(
                Doc.class,
                "setDataObjectContents",
                Type.Object,
                DocParams.setDataObjectContents,
                3,
                false,
                false ) );

        put( "setOCGOrder",
            new Function(
                Doc.class,
                "setOCGOrder",
                Type.Object,
                DocParams.setOCGOrder,
                1,
                false,
                false ) );

        put( "setPageAction",
            new Function(
                Doc.class,
                "setPageAction",
                Type.Object,
                DocParams.setPageAction,
                3, false,false ) );

        put( "setPageBoxes",
            new Function(
                Doc.class,
                "setPageBoxes",
                Type.Object,
                DocParams.setPageBoxes,
                4,
                false,
                false ) );

        put( "setPageLabels",
            new Function(
                Doc.class,
                "setPageLabels",
                Type.Object,
                DocParams.setPageLabels,
                2,
                true,
                false ) );

        put( "setPageRotations",
            new Function(
                Doc.class,
                "setPageRotations",
                Type.Object,
                DocParams.setPageRotations,
                3,
                false,false ) );

        put( "setPageTabOrder",
            new Function(
                Doc.class,
                "setPageTabOrder",
                Type.Object,
                DocParams.setPageTabOrder,
                2,
                false,
                false ) );

        put( "setPageTransitions",
            new Function(
                Doc.class,
                "setPageTransitions",
                Type.Object,
                DocParams.setPageTransitions,
                3,
                true,
                false ) );

        put( "setUserPerms",
            new Function(
                Doc.class,
                "setUserPerms",
                Type.Object,
                DocParams.setUserPerms,
                2,
                true,
                false ) );

        put( "spawnPageFromTemplate",
            new Function(
                Doc.class,
                "spawnPageFromTemplate",
                Type.Object,
                DocParams.spawnPageFromTemplate,
                5,
                false,false ) );

        put( "stampAPFromPage",
            new Function(
                Doc.class,
                "stampAPFromPage",
                Type.Object,
                DocParams.stampAPFromPage,
                2,
                true,
                false ) );

        put( "submitForm",
            new Function(
                Doc.class,
                "submitForm",
                Type.Object,
                DocParams.submitForm,
                23,
                true,
                false ) );

        put( "syncAnnotScan",
            new Function(
                Doc.class,
                "syncAnnotScan",
                Type.Object,
                DocParams.syncAnnotScan,
                0,
                false,false ) );

        put( "transitionToState",
            new Function(
                Doc.class,
                "transitionToState",
                Type.Object,
                DocParams.transitionToState,
                2,
                true,
                false ) );
    }}, new HashMap<String,Property>(63){private static final long serialVersionUID = 1L;{
        // Property entries give the script name, the getter name, the setter name and its
        // DocParams description, then two or three flags. Entries with a null setter name and null
        // description, such as author, list no setter at all. Each key is its getter's name
        // without "get" and with the first letter lower-cased, which is why getXFAForeground sits
        // under xFAForeground and getURL under uRL.
        put( "pageNum",
            new Property(
                Doc.class,
                "pageNum",
                "getPageNum",
                "setPageNum",
                DocParams.pageNum,
                true,
                true ) );

        put( "innerAppWindowRect",
            new Property(
                Doc.class,
                "innerAppWindowRect",
                "getInnerAppWindowRect",
                "setInnerAppWindowRect",
                DocParams.innerAppWindowRect,
                true,true ) );

        put( "xFAForeground",
            new Property(
                Doc.class,
                "xFAForeground",
                "getXFAForeground",
                null,
                null,
                true,
                false ) );

        put( "author",
            new Property(
                Doc.class,
                "author",
                "getAuthor",
                null,
                null,
                false,
                false ) );

        // The value is read from the document, but the listed setter setDirty always throws.
        put( "dirty",
            new Property(
                Doc.class,
                "dirty",
                "getDirty",
                "setDirty",
                DocParams.dirty,
                false,
                true ) );

        put( "subject",
            new Property(
                Doc.class,
                "subject",
                "getSubject",
                "setSubject",
                DocParams.subject,
                false,
                false ) );

        put( "pane",
            new Property(
                Doc.class,
                "pane",
                "getPane",
                "setPane",
                DocParams.pane,
                true,true ) );

        // getURL here is the no-argument property getter; the function entry "getURL" above
        // reaches the two-argument getURL(String, Object). Both overloads throw.
        put( "uRL",
            new Property(
                Doc.class,
                "uRL",
                "getURL",
                "setURL",
                DocParams.URL,
                true,true ) );

        put( "producer",
            new Property(
                Doc.class,
                "producer",
                "getProducer",
                null,
                null,
                false,
                false ) );

        put( "closed",
            new Property(
                Doc.class,
                "closed",
                "getClosed",
                "setClosed",
                DocParams.closed,
                true,true ) );

        put( "requiresFullSave",
            new Property(
                Doc.class,
                "requiresFullSave",
                "getRequiresFullSave",
                null,
                null,
                false,
                false ) );

        put( "mouseX",
            new Property(
                Doc.class,
                "mouseX",
                "getMouseX",
                "setMouseX",
                DocParams.mouseX,
                true,true ) );

        put( "modDate",
            new Property(
                Doc.class,
                "modDate",
                "getModDate",
                null,
                null,
                false,
                false ) );

        put( "dataObjects",
            new Property(
                Doc.class,
                "dataObjects",
                "getDataObjects",
                null,
                null,
                false,
                false ) );

        put( "delay",
            new Property(
                Doc.class,
                "delay",
                "getDelay",
                "setDelay",
                DocParams.delay,
                true,true ) );

        put( "documentFileName",
            new Property(
                Doc.class,
                "documentFileName",
                "getDocumentFileName",
                "setDocumentFileName",
                DocParams.documentFileName,
                true, true ) );

        put( "creator",
            new Property(
                Doc.class,
                "creator",
                "getCreator",
                null,
                null,
                false,
                false ) );

        // setInfo has an empty body, so assigning info from a script stores nothing; reading info
        // builds a fresh Info object each time.
        put( "info",
            new Property(
                Doc.class,
                "info",
                "getInfo",
                "setInfo",
                DocParams.info,
                false,
                false ) );

        put( "media",
            new Property(
                Doc.class,
                "media",
                "getMedia",
                "setMedia",
                DocParams.media,
                true,true ) );

        put( "wireframe",
            new Property(
                Doc.class,
                "wireframe",
                "getWireframe",
                "setWireframe",
                DocParams.wireframe,
                true,true ) );

        put( "docID",
            new Property(
                Doc.class,
                "docID",
                "getDocID",
                null,
                null,
                false,
                false ) );

        put( "spellDictionaryOrder",
            new Property(
                Doc.class,
                "spellDictionaryOrder",
                "getSpellDictionaryOrder",
                "setSpellDictionaryOrder",
                DocParams.spellDictionaryOrder,
                true, true ) );

        put( "mouseY",
            new Property(
                Doc.class,
                "mouseY",
                "getMouseY",
                "setMouseY",
                DocParams.mouseY,
                true,true ) );

        put( "metadata",
            new Property(
                Doc.class,
                "metadata",
                "getMetadata",
                "setMetadata",
                DocParams.metadata,
                false,
                false ) );

        put( "disclosed",
            new Property(
                Doc.class,
                "disclosed",
                "getDisclosed",
                "setDisclosed",
                DocParams.disclosed,
                true,true,true ) );

        put( "sounds",
            new Property(
                Doc.class,
                "sounds",
                "getSounds",
                "setSounds",
                DocParams.sounds,
                true,true ) );

        put( "layout",
            new Property(
                Doc.class,
                "layout",
                "getLayout",
                "setLayout",
                DocParams.layout,
                false,false ) );

        put( "bookmarkRoot",
            new Property(
                Doc.class,
                "bookmarkRoot",
                "getBookmarkRoot",
                null,
                null,
                false,false ) );

        put( "numFields",
            new Property(
                Doc.class,
                "numFields",
                "getNumFields",
                null,
                null,
                false,false ) );

        put( "permStatusReady",
            new Property(
                Doc.class,
                "permStatusReady",
                "getPermStatusReady",
                null,
                null,
                false,false ) );

        put( "zoomType",
            new Property(
                Doc.class,
                "zoomType",
                "getZoomType",
                "setZoomType",
                DocParams.zoomType,
                true,true ) );

        put( "certified",
            new Property(
                Doc.class,
                "certified",
                "getCertified",
                null,
                null,false,false ) );

        put( "view",
            new Property(
                Doc.class,
                "view",
                "getView",
                "setView",
                DocParams.view,
                true,true ) );

        put( "path",
            new Property(
                Doc.class,
                "path",
                "getPath",
                null,
                null,
                true,false ) );

        put( "pageWindowRect",
            new Property(
                Doc.class,
                "pageWindowRect",
                "getPageWindowRect",
                "setPageWindowRect",
                DocParams.pageWindowRect,
                true,true ) );

        put( "filesize",
            new Property(
                Doc.class,
                "filesize",
                "getFilesize",
                null,
                null,
                false,
                false ) );

        put( "isModal",
            new Property(
                Doc.class,
                "isModal",
                "getIsModal",
                "setIsModal",
                DocParams.isModal,
                true,true ) );

        put( "keywords",
            new Property(
                Doc.class,
                "keywords",
                "getKeywords",
                "setKeywords",
                DocParams.keywords,
                false,
                false ) );

        put( "external",
            new Property(
                Doc.class,
                "external",
                "getExternal",
                "setExternal",
                DocParams.external,
                true,true ) );

        put( "outerAppWindowRect",
            new Property(
                Doc.class,
                "outerAppWindowRect",
                "getOuterAppWindowRect",
                "setOuterAppWindowRect",
                DocParams.outerAppWindowRect,
                true,true ) );

        put( "viewState",
            new Property(
                Doc.class,
                "viewState",
                "getViewState",
                "setViewState",
                DocParams.viewState,
                true,true ) );

        put( "title",
            new Property(
                Doc.class,
                "title",
                "getTitle",
                "setTitle",
                DocParams.title,
                false,
                false ) );

        put( "baseURL",
            new Property(
                Doc.class,
                "baseURL",
                "getBaseURL",
                "setBaseURL",
                DocParams.baseURL,
                true,true ) );

        put( "noautocomplete",
            new Property(
                Doc.class,
                "noautocomplete",
                "getNoautocomplete",
                "setNoautocomplete",
                DocParams.noautocomplete,
                true,true ) );

        put( "securityHandler",
            new Property(
                Doc.class,
                "securityHandler",
                "getSecurityHandler",
                null,
                null,
                false,false ) );

        put( "dynamicXFAForm",
            new Property(
                Doc.class,
                "dynamicXFAForm",
                "getDynamicXFAForm",
                null,
                null,
                false,false ) );

        put( "numIcons",
            new Property(
                Doc.class,
                "numIcons",
                "getNumIcons",
                null,
                null,
                false,
                false ) );

        put( "xfa",
            new Property(
                Doc.class,
                "xfa",
                "getXfa",
                null,
                null,
                false,false ) );

        put( "creationDate",
            new Property(
                Doc.class,
                "creationDate",
                "getCreationDate",
                null,
                null,
                false,
                false ) );

        put( "icons",
            new Property(
                Doc.class,
                "icons",
                "getIcons",
                null,
                null,
                false,
                false ) );

        put( "numTemplates",
            new Property(
                Doc.class,
                "numTemplates",
                "getNumTemplates",
                null,
                null,
                false,
                false ) );

        put( "numPages",
            new Property(
                Doc.class,
                "numPages",
                "getNumPages",
                null,
                null,
                false,false ) );

        put( "outerDocWindowRect",
            new Property(
                Doc.class,
                "outerDocWindowRect",
                "getOuterDocWindowRect",
                "setOuterDocWindowRect",
                DocParams.outerDocWindowRect,
                true,true ) );

        put( "selectedAnnots",
            new Property(
                Doc.class,
                "selectedAnnots",
                "getSelectedAnnots",
                "setSelectedAnnots",
                DocParams.selectedAnnots, true, true ) );

        put( "annotFilter",
            new Property(
                Doc.class,
                "annotFilter",
                "getAnnotFilter",
                "setAnnotFilter",
                DocParams.annotFilter, true, true ) );

        put( "spellLanguageOrder",
            new Property(
                Doc.class,
                "spellLanguageOrder",
                "getSpellLanguageOrder",
                "setSpellLanguageOrder",
                DocParams.spellLanguageOrder, true, true ) );

        put( "innerDocWindowRect",
            new Property(
                Doc.class,
                "innerDocWindowRect",
                "getInnerDocWindowRect",
                "setInnerDocWindowRect",
                DocParams.innerDocWindowRect, true, true ) );

        put( "alternatePresentations",
            new Property(
                Doc.class,
                "alternatePresentations",
                "getAlternatePresentations",
                "setAlternatePresentations",
                DocParams.alternatePresentations, true, true ) );

        put( "hidden",
            new Property(
                Doc.class,
                "hidden",
                "getHidden",
                "setHidden",
                DocParams.hidden, true, true ) );

        put( "nocache",
            new Property(
                Doc.class,
                "nocache",
                "getNocache",
                "setNocache",
                DocParams.nocache, true, true ) );

        // Backed by the boolean calculate field; setCalculate stores into it and calculateNow runs
        // calculation scripts only while it is true.
        put( "calculate",
            new Property(
                Doc.class,
                "calculate",
                "getCalculate",
                "setCalculate",
                DocParams.calculate,
                false,false) );

        put( "templates",
            new Property(
                Doc.class,
                "templates",
                "getTemplates",
                null,
                null,
                false,false ) );


        put("zoom",
            new Property(
                Doc.class,
                "zoom",
                "getZoom",
                "setZoom",
                DocParams.zoom,
                true,true) );
    }});

    private static final long serialVersionUID = 3245424999033005209L;

    /**
     * The document every member works on, attached through setActiveDocument. Some members read
     * this field directly, while others call getActiveDocument, which falls back to the registered
     * handler's document when the field is null. The direct readers therefore need the field to be
     * set before they are called.
     */
    private PDFDocument activeDocument;
    Object alternatePresentations;
    Object annotFilter;
    Object author;
    Object baseURL;
    Object bookmarkRoot;


    /**
     * Delegates to ESObject unchanged; getXfa reads the "xfa" property through this path.
     */
    @Override
	public Object get(String name, Scriptable start) {
		 return super.get(name, start);
	}
    
    /**
     * Leaves activeDocument null; callers attach a document later through setActiveDocument.
     */
    public Doc()
    {

    }
    
    /**
     * Returns the shared static table, so every Doc instance exposes the same method and property
     * names.
     */
    @Override
    protected ScriptTable getScriptTable()
    {
        return scriptTable;
    }
   
 
    /**
     * "Doc" is the class name this scriptable object reports to Rhino.
     */
    @Override
    public String getClassName()
    {
        return "Doc";
    }


    /**
     * Calls create once per helper class, with this Doc as the first argument, pairing each class
     * name with a second name: "Console" with "console", "Font" with "font", and so on. The same
     * create is called elsewhere with false and null to build unnamed result objects like Field
     * and Data. The calls run in this order, so a JavaScriptException from one leaves the helpers
     * after it uncreated.
     */
    void initScriptObjects() 
                throws JavaScriptException
    {
    	        create( this, true, "Console", true, "console" );
        
        
        
		create( this, true, "Util", true,"util");
       
        create( this, true, "App", true, "app");
        
        create( this, true, "Constants", true,"Constants" );
        
        create( this, true, "XMLData", true,"XMLData");
        
             
        create( this, true, "EScriptString" , true,"EScriptString");
        
        create( this, true, "ADBE", true,"ADBE");
                
        create( this, true, "color", true,"color");
        
        create( this, true, "Font", true,"font");
                             
    	
        

    }

    /**
     * Unsupported property accessors in this class, like this pair, throw
     * PDFUnsupportedFeatureException on both read and write. Most unsupported methods further down
     * throw UnsupportedJavaScriptFeatureException instead, so code that catches these failures
     * must handle both types.
     */
    public Object getAlternatePresentations()
    {
        throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # alternatePresentation");
    }
    public void setAlternatePresentations( Object obj )
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # alternatePresentation");
    }

    public Object getAnnotFilter() 
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # annotFilter");
    }
    public void setAnnotFilter( Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # annotFilter");
    }

    /**
     * Reads Author through the document information object. getCreator, getProducer, getSubject,
     * getTitle and getKeywords read their entries the same way, and only the last three have
     * setters.
     */
    public String getAuthor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getActiveDocument().getDocumentInfo().getAuthor();
    }

    public Object getBaseURL() 
    {
    	throw new PDFUnsupportedFeatureException("Unsupported JavaScript evaluation feature  # baseURL");
    }
    public void setBaseURL(String baseURL)
    {
    	throw new PDFUnsupportedFeatureException("Unsupported JavaScript evaluation feature  # BaseURL");
    }

    /**
     * Builds a new Bookmark script object on each read and points it at the catalog's bookmark
     * root through setBRoot, so two reads return different wrappers over the same root.
     */
    public Bookmark getBookmarkRoot()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Bookmark bookmarkroot = (Bookmark)create( this, true, "Bookmark", false, null );
        bookmarkroot.setBRoot( getActiveDocument().requireCatalog().getBookmarkRoot());
        return bookmarkroot;
    }


    /**
     * Defaults to true, so calculateNow runs calculation scripts until a script sets calculate to
     * false.
     */
    boolean calculate = true;
    Object certified;
    Object dataObjects;
    Object delay;
    Object disclosed;
    Object documentFileName;
    Object external;
    Object hidden;
    Object info;
    Object innerAppWindowRect;
    Object innerDocWindowRect;
    Object isModal;
    Object keywords;
    Object layout;
    Object media;
    Object metadata;
    Object mouseX;
    Object mouseY;
    Object noautocomplete;
    Object nocache;
    Object pane;
    Object outerAppWindowRect;
    Object outerDocWindowRect;
    Object pageNum;
    Object pageWindowRect;
    Object permStatusReady;
    Object securityHandler;
    Object selectedAnnots;
    Object sounds;
    Object subject;
    Object templates;
    Object title;
    Object URL;
    Object view;
    Object viewState;
    Object wireframe;
    Object XFAForeground;
    Object zoom;
    Object zoomType;

    public boolean getCalculate()
    {
        return calculate;
    }
    /**
     * The Boolean is unboxed on assignment, so a null argument throws NullPointerException.
     */
    public void setCalculate(Boolean bCalc)
    {
        calculate = bCalc;
    }
    /**
     * Makes a new SignatureManager on each call and asks whether the document is certified. It
     * reads the activeDocument field directly rather than calling getActiveDocument.
     */
    public boolean getCertified()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return SignatureManager.newInstance(activeDocument).isDocCertified();
    }
    public Object getClosed() 
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # closed");
    }
    public void setClosed(Object obj) 
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # closed");
    }

    /**
     * Converts the information dictionary's creation ASDate into a java.util.Date for the script.
     */
    public Date getCreationDate()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getActiveDocument().getDocumentInfo().getCreationDate().toDate();
    }

    public String getCreator()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getActiveDocument().getDocumentInfo().getCreator();
    }

    /**
     * Returns null, not an empty array, when the catalog has no name dictionary or no
     * embedded-files name tree. Otherwise it returns one Data per tree entry, in the tree
     * iterator's order, each bound to its name key, file specification and embedded file. An
     * existing but empty tree yields a zero-length array.
     */
    public Data[] getDataObjects() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, RhinoException, JavaScriptException
    {
		List<Data> dataObjectsArray = new ArrayList<Data>();
		
		PDFNameDictionary nameDictionary = activeDocument.requireCatalog().getNameDictionary();
		if (nameDictionary == null)
			return null;

		PDFNamedEmbeddedFiles namedEmbeddedFiles = nameDictionary.getNamedEmbeddedFiles();
		Data dataObjects;

		if( namedEmbeddedFiles == null ) {
			return null;
		}

		for( Iterator nameTreeIter = namedEmbeddedFiles.iterator(); nameTreeIter.hasNext(); ) {
			PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();
			ASString nameTreeKey = (ASString) nameTreeEntry.getKey();
			PDFFileSpecification fileSpec = (PDFFileSpecification) nameTreeEntry.getValue();
			dataObjects= (Data) create( this, true, "Data", false, null );
			dataObjects.setNameTreeKey(nameTreeKey);
			dataObjects.setFileSpec(fileSpec);
			dataObjects.setEmbeddedFile(fileSpec.getEmbeddedFile());
			dataObjectsArray.add(dataObjects);
		}

		// Copies the collected list into the Data[] that the signature declares, keeping the
		// iteration order.
		Data[] dataObjectsRet = new Data[dataObjectsArray.size()];
		for (int iii = 0; iii < dataObjectsArray.size(); iii++)
			dataObjectsRet[iii] = dataObjectsArray.get(iii);

		return dataObjectsRet;
    }

    public Object getDelay() 
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # delay");
    }
    public void setDelay(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # delay");
    }

    /**
     * Reports the document's own modified state. setDirty always throws, so scripts can read this
     * value but never reset it.
     */
    public boolean getDirty()
    {
    	return this.activeDocument.isDirty();
    }
    public void setDirty(Boolean dirty)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # setDirty()");
    }

    public Object getDisclosed() 
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # disclosed");
    }
    public void setDisclosed(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # disclosed");
    }

    /**
     * Passes PDFDocument.getDocID through unchanged.
     */
    public String[] getDocID() throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		return activeDocument.getDocID();
	}

    public Object getDocumentFileName()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # documentFileName");
    }
    public void setDocumentFileName( Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # documentFileName");
    }

    /**
     * True only for the DynamicNonShellXFA document type. Any other type from
     * XFAService.getDocumentType, including other XFA kinds, gives false.
     */
    public boolean getDynamicXFAForm() throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException
    {
        return XFAService.getDocumentType(activeDocument) == PDFDocument.PDFDocumentType.DynamicNonShellXFA;
    }

    public Object getExternal()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # external");
    }
    public void setExternal( Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # external");
    }

    /**
     * Returns the size reported by PDFDocument.getFileSize as a long.
     */
    public long getFilesize() throws PDFIOException, IOException
    {
    	return activeDocument.getFileSize();
    }

    public Object getHidden()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # hidden");
    }
    public void setHidden( Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # hidden");
    }


    /**
     * Never returns null: an absent name dictionary or icon tree gives a zero-length array. For
     * each tree entry, the icon is fetched again by its key with getEntry and wrapped with the
     * Icon constructor rather than create. The array follows the tree's iteration order.
     */
    public Icon[] getIcons()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	List<Icon> iconArray = new ArrayList<Icon>();
    	PDFCatalog dCatalog = getActiveDocument().requireCatalog();
    	PDFNameDictionary nameDictionary = dCatalog.getNameDictionary();
    	if (nameDictionary != null && nameDictionary.getNamedIcons() != null)
    	{
    		PDFNamedIcon namedIcon = nameDictionary.getNamedIcons();

    		for ( Iterator nameTreeIter = namedIcon.iterator(); nameTreeIter.hasNext(); )
    		{
    			PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();

    			ASString nameTreeKey = (ASString)nameTreeEntry.getKey();

    			Icon iconObject = new Icon(namedIcon.getEntry(nameTreeKey));

    			iconArray.add(iconObject);
    		}
    	}

    	int nTemp = iconArray.size();

    	Icon[] iconRet = new Icon[nTemp];
    	for (int iii = 0; iii < nTemp; iii++)
    		iconRet[iii] = iconArray.get(iii);

    	return iconRet;
    }

    /**
     * Builds a new Info script object per read and binds it to the document information object.
     */
    public Info getInfo()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Info info = (Info)create( this, true, "Info", false, null );
        info.setInfo(activeDocument.getDocumentInfo() );
        return info;
    }
    public void setInfo( Object obj)
    {
    }

    public Object getInnerAppWindowRect()
    {
    	throw new PDFUnsupportedFeatureException("Unsupported JavaScript evaluation feature  # innerAppWindowRect");
    }
    public void setInnerAppWindowRect(Object innerAppWindowRect)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # innerAppWindowRect");
    }

    public Object getInnerDocWindowRect()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # innerDocWindowRect");
    }
    public void setInnerDocWindowRect(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # innerDocWindowRect");
    }

    public Object getIsModal()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # isModal");
    }
    public void setIsModal(Object isModal)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # isModal");
    }

    public String getKeywords() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return activeDocument.getDocumentInfo().getKeywords();
    }
    /**
     * Throws JavaScriptSecurityException before touching the information dictionary when the
     * registered handler refuses document modification. setSubject and setTitle follow the same
     * pattern.
     */
    public void setKeywords(String keywords)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
    {
    	 if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isDocModifyOk() )
         {
    		 throw (new JavaScriptSecurityException());
         }

        activeDocument.getDocumentInfo().setKeywords( keywords );
    }

    /**
     * Returns the catalog's page layout as the string form of its name, such as SinglePage or
     * TwoColumnLeft.
     */
    public Object getLayout() throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return activeDocument.requireCatalog().getPageLayout().getName().asString();
    }

    /**
     * Turns the script string into an ASName and lets PDFPageLayout.getInstance map it. Unlike the
     * info setters, it makes no handler permission check.
     */
    public void setLayout(String layout)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	activeDocument.requireCatalog().setPageLayout(PDFPageLayout.getInstance(ASName.create(layout)));
    }

    public Object getMedia()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # media");
    }
    public void setMedia(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # media");
    }

    /**
     * Writes the catalog's metadata XML into memory and decodes it with
     * ByteArrayOutputStream.toString(), which uses the platform default charset, whereas
     * setMetadata encodes with UTF-8.
     */
    public String getMetadata() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IOException
    {
    	ByteArrayOutputStream bis = new ByteArrayOutputStream();

    	activeDocument.requireCatalog().getMetadata().getXMLData(bis);
    	return bis.toString();
    }

    public void setMetadata(String s)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException,PDFUnableToCompleteOperationException,
				JavaScriptSecurityException,UnsupportedEncodingException
    {
    	if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isDocModifyOk() )
        {
    		 throw (new JavaScriptSecurityException());
        }
		// Encodes the script string as UTF-8, builds a new PDFMetadata from that stream and
		// replaces the catalog's metadata with it.
		ByteArrayInputStream stream = new ByteArrayInputStream(s.getBytes("UTF-8"));

		activeDocument.requireCatalog().setMetadata(PDFMetadata.newInstance(activeDocument, stream, 0));
    }

    /**
     * Same conversion as getCreationDate, applied to the modification date.
     */
    public Date getModDate()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return activeDocument.getDocumentInfo().getModificationDate().toDate();
    }

    public Object getMouseX() 
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # mouseX");
    }
    public void setMouseX(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # mouseX");
    }

    public Object getMouseY()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # mouseY");
    }
    public void setMouseY(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # mouseY");
    }

    public Object getNoautocomplete()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # noautocomplete");
    }
    public void setNoautocomplete(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # noautocomplete");
    }

    public Object getNocache()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # nocatche");
    }
    public void setNocache(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # nocatche");
    }


    int numFields;
    /**
     * Counts every object that the interactive form's iterator(true) yields, keeping the running
     * total in the numFields field as well as returning it. Each call recounts from zero, so the
     * value follows fields added or removed since the last call.
     */
    public int getNumFields() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptException
    {
    	Iterator fieldIterator = activeDocument.getInteractiveForm().iterator( true );
    	numFields = 0;

		HashSet allFields = new HashSet();
		while( fieldIterator.hasNext() )
		{
			allFields.add(fieldIterator.next());
			numFields++;
		}

    	return numFields;
    }

    Object numIcons;
    public Object getNumIcons()
    {
        return this.numIcons;
    }

    Object numPages;
    /**
     * Reads the page tree count on every call, caches it in numPages and returns it boxed as an
     * Object.
     */
    public Object getNumPages() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        numPages = activeDocument.requirePages().getCount();
        return numPages;
    }
    Object numTemplates;
    /**
     * Adds the entry count of the Templates name tree to that of the Pages name tree, counting
     * each tree only when it exists. For example, 2 entries under Templates and 1 under Pages give
     * 3; a document with no name dictionary gives 0.
     */
    public int  getNumTemplates()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
		int nCount = 0;

		if(activeDocument.requireCatalog().getNameDictionary()!=null && activeDocument.requireCatalog().getNameDictionary().getNamedTemplates() != null)
		{

			Iterator annotationIter = activeDocument.requireCatalog().getNameDictionary().getNamedTemplates().iterator();
			while( annotationIter.hasNext() )
			{
				nCount++;
				annotationIter.next();
			}
		}

		if(activeDocument.requireCatalog().getNameDictionary()!=null && activeDocument.requireCatalog().getNameDictionary().getNamedPages() != null)
		{
			Iterator annotationIter = activeDocument.requireCatalog().getNameDictionary().getNamedPages().iterator();

			while( annotationIter.hasNext() )
			{
				nCount++;
				annotationIter.next();
			}
		}

		return nCount;
    }

    public Object getPane()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # pane");
    }
    public void setPane(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # pane");
    }

    Object path;
    public Object getPath()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # path");
    }

    public Object getOuterAppWindowRect()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # outerAppWindowRect");
    }
    public void setOuterAppWindowRect(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # outerAppWindowRect");
    }

    public Object getOuterDocWindowRect()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # outerDocWindowRect");
    }
    public void setOuterDocWindowRect(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # outerDocWindowRect");
    }

    public Object getPageNum()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # pageNum");
    }
    public void setPageNum(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # pageNum");
    }

    public Object getPageWindowRect()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # pageWindowRect");
    }
    public void setPageWindowRect(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # pageWindowRect");
    }

    /**
     * Always true; no permission status is computed.
     */
    public boolean getPermStatusReady()
    {
        return true;
    }

    public String getProducer() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return activeDocument.getDocumentInfo().getProducer();
    }

    /**
     * Passes the document's requiresFullSave answer through unchanged.
     */
    public boolean getRequiresFullSave() 
    {
        return activeDocument.requiresFullSave();
    }

    /**
     * Returns the Java class name of the document's encryption security handler object, not a
     * handler name read from the PDF.
     */
    public Object getSecurityHandler()throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return activeDocument.getEncryptionSecurityHandler().getClass().getName();
    }

    public Object getSelectedAnnots()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # selectedAnnots");
    }
    public void setSelectedAnnots(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # selectedAnnots");
    }

    public Object getSounds()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # sound");
    }
    public void  setSounds(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # sound");
    }

    public Object getSpellDictionaryOrder()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # spellDictionaryOrder");
    }
    public void setSpellDictionaryOrder(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # spellDictionaryOrder");
    }
    Object spellDictionaryOrder;

    public Object getSpellLanguageOrder()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # spellLanguageOrder");
    }
    public void setSpellLanguageOrder(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # spellLanguageOrder");
    }
    Object spellLanguageOrder;

    public String getSubject()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return activeDocument.getDocumentInfo().getSubject();
    }
    public void setSubject(String subject)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
    {
    	if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isDocModifyOk() )
        {
    		 throw (new JavaScriptSecurityException());
        }
        activeDocument.getDocumentInfo().setSubject(subject);
    }


    /**
     * Lists Templates-tree entries first and Pages-tree entries after them, the same two trees
     * that getNumTemplates counts. Each entry becomes a new Template bound to its page and its key
     * string. With no name dictionary, the result is an empty Template[].
     */
    public Object getTemplates() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptException
    {
    	 List templateArray = new ArrayList();

    	PDFNameDictionary nameDictionary = getActiveDocument().requireCatalog().getNameDictionary();

    	 // Starts as an empty iterator, so the first loop runs zero times when the Templates tree
    	 // is absent.
    	 Iterator nameTreeIter = Collections.emptyIterator();
    	 Template templateObjects;

		 if (nameDictionary != null)
		 {
			 if (nameDictionary.getNamedTemplates() != null)
				 nameTreeIter = nameDictionary.getNamedTemplates().iterator();
			 while(nameTreeIter.hasNext())
			 {
				PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();
				templateObjects= (Template) create( this, true, "Template", false, null );
				templateObjects.setPdfTemplate((PDFPage)nameTreeEntry.getValue());
				templateObjects.setTemplateName(((ASString)nameTreeEntry.getKey() ).asString());
				templateArray.add(templateObjects);
			 }

			 // Uses the same empty-iterator fallback for a missing Pages tree.
			 nameTreeIter = nameDictionary.getNamedPages() != null ? nameDictionary.getNamedPages().iterator() : Collections.emptyIterator();
			 while(nameTreeIter.hasNext())
			 {
				PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();
				templateObjects= (Template) create( this, true, "Template", false, null );
				templateObjects.setPdfTemplate((PDFPage)nameTreeEntry.getValue());
				templateObjects.setTemplateName(((ASString)nameTreeEntry.getKey() ).asString());
				templateArray.add(templateObjects);
			 } 
		 }
		 return templateArray.toArray(new Template[templateArray.size()]);
    }

    public String getTitle()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return ( activeDocument.getDocumentInfo().getTitle() );
    }
    public void setTitle(String title)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
    {
    	if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isDocModifyOk() )
        {
    		 throw (new JavaScriptSecurityException());
        }
        activeDocument.getDocumentInfo().setTitle(title);
    }

    public Object getURL()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # URL");
    }
    public void setURL( Object uRL)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # URL");
    }

    public Object getView()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # view");
    }
    public void setView(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # view");
    }

    public Object getViewState()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # viewState");
    }
    public void setViewState(Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # viewState");
    }

    public Object getWireframe()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # wireframe");
    }
    public void setWireframe( Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # wireframe");
    }

    Object xfa;

    /**
     * Reads the "xfa" property through get rather than from a field, so the value is whatever
     * ESObject's property lookup returns for that name.
     */
    public Object getXfa()
    {
        return this.get("xfa",this);
    }

    public Object getXFAForeground()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # XFAForeground");
    }

    public Object getZoom()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # zoom");
    }
    public void setZoom(Object zoom)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # zoom");
    }

    public Object getZoomType()
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # zoomType");
    }
    public void setZoomType( Object obj)
    {
    	throw new PDFUnsupportedFeatureException( "Unsupported JavaScript evaluation feature  # zoomType");
    }


    /**
     * Builds one annotation from a script property object such as {type:"Square", page:0,
     * rect:[...]}, and requires isAnnotCreateOk. The object is converted to a HashMap: page
     * selects the page, type picks the PDFAnnotation subclass, and rect is used only for widgets.
     * The original script object then goes to setProps on the Annotation wrapper. The annotation
     * is appended to the page's list when a page was given and the list does not already hold it.
     */
    @SuppressWarnings("unchecked")
    public Annotation addAnnot(Object param0)throws IllegalAccessException, NoSuchFieldException, PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptException
    {
    	 if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isAnnotCreateOk() )
         {
    		 throw (new JavaScriptSecurityException());
         }
    	 PDFAnnotation annot = null;

         // Context.jsToJava yields an Object, which is cast to ScriptableObject and turned into a
         // HashMap by JSUtils; a non-object argument fails at the cast with ClassCastException.
         HashMap properties = (HashMap)JSUtils.scriptableToJava((ScriptableObject)Context.jsToJava(param0, Object.class), Context.getCurrentContext());
		 double pageNumber=0;

    	 Annotation annotation = (Annotation)create( this, true, "Annotation", false, null );
    	 // The cast expects the page number as a Double. It is truncated to an int index, so 1.0
    	 // and 1.9 both select page index 1; without a page value the annotation is created but
    	 // placed on no page.
    	 Double pageNo = (Double)properties.get("page");
		 PDFPage page=null;
    	 if( pageNo != null)
    	 {
    		 pageNumber = pageNo.doubleValue();
			 page = getActiveDocument().requirePages().get((int)pageNumber);
    	 }
    	 Object[] rect = (Object[])properties.get("rect");
    	 // Each test below compares with ==, so the chain relies on ASName.create returning the
    	 // same instance as the ASName constant for that name. The tests are independent ifs, and
    	 // a type that matches none of them leaves annot null.
    	 ASName type = ASName.create((String)properties.get("type") );
    	 if( type == ASName.k_Text )
   		 {
   			 annot = PDFAnnotationText.newInstance( getActiveDocument() );
    	 }
   		 if( type == ASName.k_Link)
   		 {
   			annot = PDFAnnotationLink.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_FreeText  )
   		 {
   		 	annot = PDFAnnotationFreeText.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Line )
   		 {
   		 	annot = PDFAnnotationLine.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Square  )
   		 {
   		 	annot = PDFAnnotationSquare.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Circle )
   		 {
   		 	annot = PDFAnnotationCircle.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Highlight  )
   		 {
   		 	annot = PDFAnnotationHighlight.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Underline )
   		 {
   		 	annot = PDFAnnotationUnderline.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Squiggly )
   		 {
   		 	annot = PDFAnnotationSquiggly.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_StrikeOut  )
   		 {
   		 	annot = PDFAnnotationStrikeOut.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Stamp  )
   		 {
   		 	annot = PDFAnnotationStamp.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Ink )
   		 {
   		 	annot = PDFAnnotationInk.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Popup )
   		 {
   		 	annot = PDFAnnotationPopup.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_FileAttachment  )
   		 {
   		 	annot = PDFAnnotationFileAttachment.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Sound  )
   		 {
   		 	annot = PDFAnnotationSound.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_PolyLine )
   		 {
   		 	annot = PDFAnnotationPolyline.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Polygon  )
   		 {
   		 	annot = PDFAnnotationPolygon.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Movie  )
   		 {
   		 	annot = PDFAnnotationMovie.newInstance( getActiveDocument() );
   		 }
   		 // Widgets are the only type built here with a page and a rectangle. The rectangle comes
   		 // from the four rect values in the given order, or is a zero rectangle when rect is
   		 // absent. The rect entries must be Doubles or the casts fail.
   		 if( type == ASName.k_Widget ) {
			annot = PDFAnnotationWidget.newInstance( page, (rect != null) ? PDFRectangle.newInstance( getActiveDocument(), new ASRectangle(
				((Double) rect[0]).doubleValue(),
				((Double) rect[1]).doubleValue(),
				((Double) rect[2]).doubleValue(),
				((Double) rect[3]).doubleValue()) ) :
				PDFRectangle.newInstance(getActiveDocument(), 0.0d, 0.0d, 0.0d, 0.0d) );
   		 }
   		 if( type == ASName.k_Caret )
   		 {
   		 	annot = PDFAnnotationCaret.newInstance( getActiveDocument() );
   		 }

   		 if( type == ASName.k_Watermark )
   		 {
   		 	annot = PDFAnnotationWatermark.newInstance( getActiveDocument() );
   		 }

   		 if( type == ASName.k_PrinterMark )
   		 {
   		 	annot = PDFAnnotationPrinterMark.newInstance( getActiveDocument() );
   		 }

   		 if( type == ASName.k_TrapNet )
   		 {
   		 	annot = PDFAnnotationTrapNet.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Redact  )
   		 {
   		 	annot = PDFAnnotationRedaction.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_Screen )
   		 {
   		 	annot = PDFAnnotationScreen.newInstance( getActiveDocument() );
   		 }
   		 if( type == ASName.k_3D )
   		 {
   		 	annot = PDFAnnotation3D.newInstance( getActiveDocument() );
   		 }
         // The wrapper receives the PDF annotation first and then the complete script object in
         // setProps.
         annotation.setPdfAnnot(annot);
         annotation.setProps(param0);
		 // make sure annot is not already in page
		 if( page != null && !page.getAnnotationList().contains(annot))
		 {
			page.getAnnotationList().add(annot);
		 }
         return annotation;
    }

    /**
     * Creates a form field of the named kind, or another widget for an existing terminal field of
     * that name, and requires isFormCreateOk. cFieldType is matched ignoring case to an id: button
     * 0, radiobutton 1, checkbox 2, text 3, combobox 4, listbox 5, signature 6. Any other string
     * returns null before the document is touched. The page argument indexes the page tree's get.
     */
    public Field addField(String cName, String cFieldType, Integer page,	Object rectangle)
		  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, JavaScriptException, PDFInvalidParameterException, IllegalAccessException, NoSuchFieldException, PDFFontException, PDFConfigurationException
    {
		JavaScriptHandler handler = JavaScriptHandler.getRegisteredInstance(getActiveDocument());
        if( !handler.isFormCreateOk() )
        {
        	throw(new JavaScriptSecurityException());
        }

        double[] r = toDoubleArray(rectangle);
		PDFRectangle rect = PDFRectangle.newInstance(getActiveDocument(), r[0], r[1], r[2], r[3]);
        PDFPage pdfPage = getActiveDocument().requireCatalog().getPages().get(page);

		int fieldTypeID = -1;
		if (cFieldType.equalsIgnoreCase("button"))
			fieldTypeID = 0;
		else if (cFieldType.equalsIgnoreCase("radiobutton"))
			fieldTypeID = 1;
		else if (cFieldType.equalsIgnoreCase("checkbox"))
			fieldTypeID = 2;
		else if (cFieldType.equalsIgnoreCase("text"))
			fieldTypeID = 3;
		else if (cFieldType.equalsIgnoreCase("combobox"))
			fieldTypeID = 4;
		else if (cFieldType.equalsIgnoreCase("listbox"))
			fieldTypeID = 5;
		else if (cFieldType.equalsIgnoreCase("signature"))
			fieldTypeID = 6;
		else
			// Bad field type name
			return null;

		// Check if the name already exists
		FieldAndAnnotationImpl field = handler.getField(cName);
		// An existing name takes the path that adds a widget. Only a terminal field can gain a
		// widget; an intermediate node with the same name throws PDFInvalidParameterException.
		if(field != null) {
			// check if the field is the same type
			if(field.getNode().isTerminalField()) {
				// its a terminal field
				PDFField pdfField = PDFField.getInstance(field.getNode().getCosObject());
				
				boolean typesDontMatch = false;
				PDFFieldType pdfBaseFieldType = pdfField.getFieldType();
				// For an existing Button field, the requested id must match its kind: 0 needs a
				// push button, 1 a radio button and 2 a check box. A mismatch sets typesDontMatch,
				// which throws below.
				if(pdfBaseFieldType == PDFFieldType.Button) {
					PDFFieldButton pdfFieldButton = (PDFFieldButton)pdfField; 
					if(fieldTypeID == 0 && !pdfFieldButton.isPushButton())
						typesDontMatch = true;
					if(fieldTypeID == 1 && !pdfFieldButton.isRadioButton())
						typesDontMatch = true;
					if(fieldTypeID == 2 && !pdfFieldButton.isCheckBox())
						typesDontMatch = true;
				} else if(pdfBaseFieldType == PDFFieldType.Choice) {
					if(pdfBaseFieldType != PDFFieldType.Choice)
						typesDontMatch = true;
				} else if(pdfBaseFieldType == PDFFieldType.Signature) {
					if(pdfBaseFieldType != PDFFieldType.Signature)
						typesDontMatch = true;
				} 
				
				if(typesDontMatch) {
					// error, can't mix and match types with the same name
					throw new PDFInvalidParameterException("Cannot add a field that is a different type than an existing field with the same name.");
				}
				
				// A terminal field whose dictionary is also its widget is split first, so the new
				// widget can be added as a second kid under a field-only node.
				if(pdfField.isAnnotation()) {
					// need to separate the field, create a field dictionary node and put it in the acro form field hierarchy
					// separateFieldAnnot moves the widget keys to a new widget and links field and
					// widget both ways.
					PDFFieldUtils.separateFieldAnnot(pdfField);
				}
				
				// now we're ready to add a new widget annotation to this field dictionary node
				PDFAnnotationWidget newKid = PDFAnnotationWidget.newInstance(pdfPage, rect);
				// Links the new widget both ways: as a kid of the field, and with the field set as
				// its parent.
				pdfField.addAnnotation(newKid);
	            newKid.setParentField(pdfField);
	            
	            // now create the Field object for this widget annotation
				Field field2 = (Field) create(this, true, "Field", false, null);
	            field2.setCurrentField(pdfField);
				field2.setCurrentAnnot(newKid);
				
				return field2;
			} else {
				// error intermediate field with the same name
				throw new PDFInvalidParameterException("Cannot create a terminal field using the same name as an existing intermediate field node.");
			}
		} else {
			// the field does not currently exist create it
			PDFField pdfField = null;
		
			// For a new name, the three button kinds share PDFFieldButton and are then switched to
			// radio button, check box or push button by id.
			if ((fieldTypeID == 0) || (fieldTypeID == 1) ||	(fieldTypeID == 2)) {		
			    PDFFieldButton field_button = PDFFieldButton.newInstance(cName, pdfPage, rect, null, true);
			    pdfField = field_button;
			    if (fieldTypeID == 1)
			    	field_button.setRadioButton();
			    else if (fieldTypeID == 2)
			    	field_button.setCheckBox();
			    else
			    	field_button.setPushButon();
			} else if (fieldTypeID == 3) {
			    PDFFieldText field_text = PDFFieldText.newInstance(cName, pdfPage, rect, (PDFText)null, true);
			    pdfField = field_text;
			} else if ((fieldTypeID == 4) || (fieldTypeID == 5) ) {
			    PDFFieldChoice field_choice = PDFFieldChoice.newInstance(cName, pdfPage, rect, (com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance) null, true);
			    pdfField = field_choice;
			    // Combo and list boxes differ only in the flag with value 131072. It is ORed in
			    // for combobox and cleared for listbox with the mask 0xfffdffff, which has every
			    // bit set except that one. Starting from flags 0, combobox gives 131072; a listbox
			    // starting from 131072 gives 0.
			    if(fieldTypeID == 4)
			    	field_choice.setFlags( field_choice.getFlags() | 131072);
			    else if (fieldTypeID == 5)
			    	field_choice.setFlags( field_choice.getFlags() & 0xfffdffff);
			} else if (fieldTypeID == 6) {
					// Signature fields come from SignatureFieldFactory, and this method keeps the
					// PDF field object that the factory's result exposes.
					pdfField = SignatureFieldFactory.createSignatureField(pdfPage, rect, cName).getPDFField().getPDFFieldSignature();
			}
				
			// now create the Field object for this widget annotation
			PDFAnnotationWidget newKid = PDFAnnotationWidget.getInstance(pdfField.getCosObject());
			Field field2 = (Field) create(this, true, "Field", false, null);
			field2.setCurrentField(pdfField);
			field2.setCurrentAnnot(newKid);
			return field2;
		}
    }
    
    /**
     * Requires isDocModifyOk. The Icon must hold a form XObject, since getIconObject's result is
     * cast to PDFXObjectForm. The icon is added under cName in the catalog's icon name tree, which
     * is reached through the procure calls that createDataObject also uses for trees that may be
     * absent.
     */
    public void addIcon(String cName, Icon oIcon)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFInvalidParameterException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
    {
    	 if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isDocModifyOk() )
         {
    		 throw (new JavaScriptSecurityException());
         }
    	PDFXObjectForm iconObject = (PDFXObjectForm)(oIcon.getIconObject());
        getActiveDocument().requireCatalog().procureNameDictionary().procureNamedIcons().addEntry(new ASString(cName), iconObject);
    }

    
    
    /**
     * Requires isLinkCreateOk. oCoords must be a script array; each element is parsed through its
     * string form, and the first four go to setRect in the given order, so [10, 20, 110, 60] gives
     * setRect(10, 20, 110, 60) with no reordering. The link is added to page nPage and returned
     * wrapped in a new Link bound to it.
     */
    @SuppressWarnings("unchecked")
	public Link addLink(Integer nPage, Object oCoords ) 
    		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException, PDFUnableToCompleteOperationException, JavaScriptException
    {
    	if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isLinkCreateOk() )
		{
			throw (new JavaScriptSecurityException());
		}
    	PDFPage pdfPage = getActiveDocument().requireCatalog().getPages().get(nPage); 
    	NativeArray nativeCoords = (NativeArray)oCoords;    	
    	// The array is sized from the script array's length, and v[0] to v[3] are read below, so
    	// at least four entries are needed.
    	double[] v = new double[Integer.valueOf((int)nativeCoords.getLength()).intValue()];    	    	
    	Object[] objects = (Object[])JSUtils.scriptableToJava(nativeCoords, Context.getCurrentContext());
    	
    	for(int i = 0; i < objects.length; i++)
			v[i] = Double.parseDouble(objects[i].toString());
    	
    	PDFAnnotationLink annot = PDFAnnotationLink.newInstance(getActiveDocument());     	
    	annot.setRect(v[0], v[1], v[2], v[3]);
    	pdfPage.addAnnotation(annot);
    	
    	Link docLink = (Link) create(this, true, "Link", false, null);
    	docLink.setLinkAnnot(annot);
    	return docLink;
    }

    /**
     * Listed in scriptTable but always throws PDFUnsupportedFeatureException.
     */
    public void addRecipientListCryptFilter( Object oDict, Object cDName)
    {
    	
    	 throw (new PDFUnsupportedFeatureException(" Unsupported javascript evaluation feature"));
    	
    }
    
	/**
	 * Throws PDFUnsupportedFeatureException on every call, although its signature declares only
	 * other exception types.
	 */
	public void addRequirement(Object obj, Object obj1)throws PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
	{
		throw (new PDFUnsupportedFeatureException(" Unsupported javascript evaluation feature # addRequirement()"));
	}

	/**
	 * Stores script as a document-level JavaScript action under ScriptName, and requires
	 * isDocModifyOk here and again inside removeScript. A registered listener sees
	 * beforeChange(ScriptName, script), then removeScript's beforeChange(null, ScriptName) and
	 * afterChange(null, ScriptName), and last afterChange(ScriptName, script).
	 */
	public void addScript(String ScriptName, String script)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnsupportedFeatureException, PDFUnableToCompleteOperationException, JavaScriptSecurityException
	{
		if( !JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).isDocModifyOk() )
		{
			throw(new JavaScriptSecurityException());
		}
		if(JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener() != null)
			JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener().beforeChange(ScriptName, script);
				
		// Runs before the insertion, so an earlier script under the same name is dropped rather
		// than kept next to the new one.
		this.removeScript(ScriptName);
		
		// The action wraps the script text in a PDFText and is added under ScriptName to the
		// JavaScript name tree, which is obtained through the procure calls.
		PDFActionJavaScript docActionJavaScript = PDFActionJavaScript.newInstance(this.getActiveDocument(), PDFText.newInstance(this.getActiveDocument(), script));
		PDFNameDictionary namesDict = this.getActiveDocument().requireCatalog().procureNameDictionary();
		namesDict.procureNamedJavaScripts().addEntry(new ASString(ScriptName), docActionJavaScript);
		
		if(JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener() != null)
			JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener().afterChange(ScriptName, script);
	}

	/**
	 * Requires isThumbnailCreateOk. The inclusive range gives count = end - start + 1, so pages 2
	 * to 4 are 3 pages. getThumbnail is called on each page that getPagesInRange returns, and its
	 * result is discarded.
	 */
	public void addThumbnails(Integer startingPageObj, Integer endPageObj)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException 
	{	
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isThumbnailCreateOk() )
		{
			throw (new JavaScriptSecurityException());
		}
		int count = 1;
		int endPage = endPageObj.intValue();
		int startingPage = startingPageObj.intValue();

		count = endPage - startingPage + 1;
		ArrayList pageArray = getPagesInRange(startingPage, count);
		for (int i = 0; i < pageArray.size(); i++)
		{
			PDFPage pdfPage = (PDFPage)pageArray.get(i);
			pdfPage.getThumbnail();
		}
		
	}

	/**
	 * Has the 16 parameters listed in scriptTable and always throws
	 * UnsupportedJavaScriptFeatureException, like the other stubs below that take only Object
	 * parameters.
	 */
	public void addWatermarkFromFile(Object cDIPath,Object nPage,Object bOnScreen,Object bOnPrint,Object nHorizAlign,Object nVertAlign,Object nHorizValue,Object nVertValue,Object bPercentage,Object bFixedPrint,Object nScaleTo,Object nScaleValue,Object nRotation,Object nOpacity,Object cTab,Object oCoords)
	{
		
    	   throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature # addWatermarkFromFile()"));
	}

	public void addWatermarkFromText(String cText,Object cFont,Object nFontSize,Object aFColor,Object aBColor,Object nHorizAlign,Object nVertAlign,Object nHorizValue,Object nVertValue,Object bPercentage,Object bAnnotation,Object bOnScreen,Object bOnPrint,Object nScaleTo,Object nScaleValue,Object nRotation,Object nOpacity,Object nStart,Object nEnd)throws PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void addWeblinks(Object nStart,Object nEnd)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}


	public void appRightsSign(Object cPath, Object cPDFRange)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}


	public void appRightsValidate(Object oSignaturePropList, Object oOptions)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void bringToFront()
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}
	
	/**
	 * Does nothing while calculate is false. Otherwise it runs the form's calculate scripts
	 * through the AcroForm field manager. Checked exceptions become RuntimeException, and an
	 * invalid document gets its own message.
	 */
	public void calculateNow()
	{
		if(getCalculate() == true)
		{
			try
			{
				FormFieldManager formFieldService = FormFieldService.getAcroFormFieldManager(activeDocument);
				formFieldService.runCalculateScripts();
			}
			catch(PDFInvalidDocumentException e)
			{
				throw new RuntimeException("PDF document is invalid", e);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	public void closeDoc(Object objCode)
	{
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void convertPage(Object drawParams, Object oSource, Object oTarget)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}
	
	
	/**
	 * Requires isEFCreateOk. Builds an embedded file from the string cValue with the MIME subtype
	 * cMIMEType, wraps it in a file specification named cName, and adds that to the EmbeddedFiles
	 * name tree under cName. The returned Data is bound to the file specification and its embedded
	 * file.
	 */
	public Data createDataObject(String cName, String cValue, String cMIMEType, String cDesc)
		throws PDFCosParseException, PDFIOException, 
		PDFSecurityException, PDFInvalidDocumentException, 
		PDFUnableToCompleteOperationException, RhinoException, JavaScriptException, PDFInvalidParameterException
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isEFCreateOk() )
		{
        throw(new JavaScriptSecurityException());
		}
				
		ASString asCName = new ASString(cName);
		// create an embedded file node
		PDFEmbeddedFile pdfEmbeddedFile = PDFEmbeddedFile.newInstance(getActiveDocument());
		ASName subType = ASName.create(cMIMEType);
		pdfEmbeddedFile.setMIMEType(subType);
		// build a file embedded file info
		
		Calendar cal = Calendar.getInstance();
		
		// Creation and modification dates are the same instant, read once from the current
		// Calendar.
		ASDate creationDate = new ASDate(cal.getTime());
		ASDate modDate = creationDate; 
		// The size recorded is cValue.length(), a count of UTF-16 chars, while the stream holds
		// cValue.getBytes() in the platform default charset. For ASCII text both give the same
		// number.
		PDFEmbeddedFileInfo embFileInfo = PDFEmbeddedFileInfo.newInstance(getActiveDocument(), cValue.length(), creationDate, modDate);
		pdfEmbeddedFile.setFileInfo(embFileInfo);
		ByteArrayInputStream bis = new ByteArrayInputStream(cValue.getBytes());
		pdfEmbeddedFile.setStreamData(bis);
		
		// create a pdf file spec
		PDFFileSpecification fileSpec = PDFFileSpecification.newInstance(getActiveDocument(), asCName, pdfEmbeddedFile);
		
		PDFNameDictionary nameDictionary = getActiveDocument().requireCatalog().procureNameDictionary();
		if ( nameDictionary != null)
		{
			PDFNamedEmbeddedFiles namedEmbeddedFiles = nameDictionary.getNamedEmbeddedFiles();
			// attach the embedded file to name dictionary
			if(namedEmbeddedFiles == null)				
				namedEmbeddedFiles = nameDictionary.procureNamedEmbeddedFiles();
				
			namedEmbeddedFiles.addEntry(new ASString(cName), fileSpec);		  
		}

		
		Data data = (Data)create( this, true, "Data", false, null );
		data.setFileSpec(fileSpec);
		data.setEmbeddedFile(fileSpec.getEmbeddedFile());
		return data;
		
	}


	/**
	 * Accepts either an object {cName, nPage} or a positional name and page. In the object form,
	 * keys are matched ignoring case and nPage is parsed as a double and truncated, so
	 * {cName:"T1", nPage:2} gives name T1 and page 2; missing keys keep "" and 0. In the
	 * positional form nPage is unboxed, so it must not be null. PMMTemplates.addTemplate does the
	 * work, and no handler permission check is made.
	 */
	public Object createTemplate(Object cName, Integer nPage)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, JavaScriptException
	{
		String tmpltName = "";
		int pageNo = 0;
		if (cName instanceof NativeObject) 
		{
			NativeObject tmpltParams = (NativeObject) cName;
			Object tmpltParamsArray[] = ScriptableObject.getPropertyIds(tmpltParams);
			for (int i=0; i<tmpltParamsArray.length; i++) 
			{
				Object obj=tmpltParamsArray[i];
				if (obj instanceof String) 
				{
					String arrVal=(String) obj;
					if (arrVal.equalsIgnoreCase("cName")) 
					{
						tmpltName=tmpltParams.get(arrVal, tmpltParams).toString();
					}
					if (arrVal.equalsIgnoreCase("nPage")) 
					{
						pageNo=(int)Double.parseDouble(tmpltParams.get(arrVal, tmpltParams).toString());
					}
				}
			}
		}
		else //Use string and int    
		{
			tmpltName = cName.toString();
			pageNo = nPage;
		}
	    
		PMMTemplates pmmTemplates=new PMMTemplates(activeDocument);
		PDFPage pdfPage=pmmTemplates.addTemplate(activeDocument, tmpltName, pageNo);
		Template templateObj=(Template)create(this, true, "Template", false, null);
		templateObj.setPdfTemplate(pdfPage);
		templateObj.setTemplateName(tmpltName);
		return templateObj;
	}


	/**
	 * Removes the icon whose key equals cName ignoring case, passing cName itself to removeEntry.
	 * No permission check is made here; removeIcon adds one before it calls this method.
	 */
	public void deleteIcon(String cName)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFInvalidParameterException
	{
		PDFCatalog dCatalog = getActiveDocument().requireCatalog();
		PDFNameDictionary nameDictionary = dCatalog.getNameDictionary();
		PDFNamedIcon namedIcon = nameDictionary.getNamedIcons(); 
		for ( Iterator nameTreeIter = namedIcon.iterator(); nameTreeIter.hasNext(); )
		{
			PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();
			ASString nameTreeKey = (ASString)nameTreeEntry.getKey();
			if(cName.equalsIgnoreCase(nameTreeKey.asString()) )
			{
				namedIcon.removeEntry(new ASString(cName));
			}
		}
	}

	/**
	 * Deletes the inclusive range through PMMService, starting at page nStart with count nEnd -
	 * nStart + 1, so 3 to 5 removes 3 pages. No handler permission check is made.
	 */
	public void deletePages(Integer nStart,Integer nEnd)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFInvalidParameterException
	{
		PMMService pmmService = new PMMService(activeDocument);
		pmmService.deletePages(activeDocument.requirePages().getPage(nStart), nEnd - nStart + 1);
	}

	public void deleteSound(Object cName)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void embedDocAsDataObject(Object cName, Object cDesc, Object oDoc, Object oOptions)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void encryptForRecipients(Object oUserEntityList, Object oPermsEntityList, Object oOptions)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void encryptUsingPolicy(Object oObjectFilter, Object oPermsEntityList, Object oOptions, Object oSecurityPolicy)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void exportAsText(Object cPath, Object oOptions, Object bNoPassword)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void exportAsFDF(Object bAllFields, Object bNoPassword, Object cPath, Object oOptions, Object bFlags, Object cCryptFilter)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void exportAsFDFStr(Object bAllFields, Object bNoPassword, Object oOptions, Object bFlags, Object cCryptFilter,Object oUserEntityList)
	{
		
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void exportAsXFDF(Object cPath, Object oOptions, Object bFlags, Object oUserEntityList, Object oPermsEntityList)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	/**
	 * Returns the form data as an XFDF string. There are two call styles: a single object whose
	 * bAllFields, bNoPassword, aFields, bAnnotations and cHRef keys are read, or positional
	 * arguments in which oOptions carries the field-name array, bFlags the annotations flag and
	 * oUserEntityList the href. The defaults are all fields off, no password on, no field list, no
	 * annotations and no href. Asking for annotations throws.
	 */
	public String exportAsXFDFStr(Object bAllFields, Object bNoPassword, Object oOptions, Object bFlags, Object oUserEntityList)
	{
		boolean exportAllFields = false;
		boolean noPassword = true;
		String fields[] = null;
		boolean annotations = false;
		String httpReference = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (bAllFields instanceof NativeObject)
		{
			NativeObject m = (NativeObject) bAllFields;
			if (m.containsKey("bAllFields"))
				exportAllFields = ((Boolean)m.get("bAllFields", m)).booleanValue();
			if (m.containsKey("bNoPassword"))
				noPassword = ((Boolean)m.get("bNoPassword", m)).booleanValue();
			if (m.containsKey("aFields"))
				fields = toStringArray((NativeArray) m.get("aFields", m));
			if (m.containsKey("bAnnotations"))
				annotations = ((Boolean) m.get("bAnnotations", m)).booleanValue();
			if (m.containsKey("cHRef"))
				httpReference = m.get("cHRef", m).toString();
		}
		else
		{
			// In the positional form, each argument is used only when it already has the expected
			// Java type; anything else keeps the default set above.
			if (bAllFields instanceof Boolean)
				exportAllFields = ((Boolean) Context.jsToJava(bAllFields, Boolean.class)).booleanValue();
			if (bNoPassword instanceof Boolean)
				noPassword = ((Boolean) Context.jsToJava(bNoPassword, Boolean.class)).booleanValue();
			if (oOptions instanceof NativeArray)
				fields = toStringArray((NativeArray) oOptions);
			if (bFlags instanceof Boolean)
				annotations = ((Boolean) Context.jsToJava(bFlags, Boolean.class)).booleanValue();
			if (oUserEntityList instanceof String)
				httpReference = (String) Context.jsToJava(oUserEntityList, String.class);
		}
		if (annotations)
			throw new UnsupportedJavaScriptFeatureException("Annotations are not supported");
		else
		{
			try
			{
				// Writes into the in-memory stream and decodes it with the platform default
				// charset. Checked failures from the export are rethrown as
				// UnsupportedJavaScriptFeatureException carrying the original exception's text.
				XFDFService.exportFormData(activeDocument, bos, exportAllFields, noPassword, fields, httpReference);
				return bos.toString();
			}
			catch (PDFInvalidDocumentException e)
			{
				throw new UnsupportedJavaScriptFeatureException(e.toString());
			}
			catch (PDFIOException e)
			{
				throw new UnsupportedJavaScriptFeatureException(e.toString());
			}
			catch (PDFSecurityException e)
			{
				throw new UnsupportedJavaScriptFeatureException(e.toString());
			}
			catch (PDFConfigurationException e)
			{
				throw new UnsupportedJavaScriptFeatureException(e.toString());
			}
			catch (TransformerException e)
			{
				throw new UnsupportedJavaScriptFeatureException(e.toString());
			}
		}
	}

	/**
	 * The result has the script array's full length, with the string entries moved to the front in
	 * order and nulls after them; ["a", 1, "b"] gives {"a", "b", null}. Reflection failures from
	 * JSUtils become UnsupportedJavaScriptFeatureException.
	 */
	private static String[] toStringArray(NativeArray array)
	{
		// Keep only the string entries, packed at the start of the array.
		Object[] objects = null;
		String[] tmp = new String[Integer.valueOf((int)array.getLength()).intValue()];
		try
		{
			objects = (Object[])JSUtils.scriptableToJava(array, Context.getCurrentContext());
			int count = 0;
			for (int i = 0; i < objects.length; i++) {
			    if (objects[i] instanceof String) {
			        tmp[count] = (String) objects[i];
			        count++; 
			    }
			}	
			return tmp;
		}
		catch (IllegalAccessException e)
		{
			throw new UnsupportedJavaScriptFeatureException(e.toString());
		}
		catch (NoSuchFieldException e)
		{
			throw new UnsupportedJavaScriptFeatureException(e.toString());
		}
	}	 
    

	public void exportDataObject(Object cName, Object cDIPath, Object bAllowAuthentication, Object aMISettings)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void exportXFAData(Object cPath, Object bXDP, Object oUserEntityList)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void extractPages(Object cFolder, Object cCfrom, Object cPDFPaths)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	/**
	 * Needs page-modify, annotation-delete, form-delete and signature-delete permission together,
	 * or throws JavaScriptSecurityException. It first generates appearance streams for the whole
	 * document, using the font set and locale from the document options. It then flattens each
	 * page of the inclusive range nStart to nEnd with a fresh appearance context.
	 */
	public void flattenPages(Integer nStart, Integer nEnd, Integer nNonPrint) throws PDFInvalidDocumentException,
																	PDFIOException, PDFFontException,
																	PDFSecurityException, 
																	PDFInvalidParameterException,
																	PDFConfigurationException,
																	UnsupportedJavaScriptFeatureException,
																	PDFUnableToCompleteOperationException,
																	JavaScriptSecurityException
	{
		if(JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isPageModifyOk() && 
		   JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isAnnotDeleteOk() &&
		   JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isFormDeleteOk() && 
		   JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isSignatureDeleteOk())
		{

			boolean generateAppStream = true;
			
			/*
			 * Appearances are generated with the font set and locale from the document options
			 * before the pages are flattened.
			 */
			HashMap contentImplMap = new HashMap();
			// The local variable shadows the field and holds getActiveDocument's result, so this
			// path also works when only the handler supplies the document.
			PDFDocument activeDocument = getActiveDocument();
 			APResources as = new APResources(activeDocument.getCosDocument().getOptions().getFontSet(), 
 				activeDocument.getCosDocument().getOptions().getDocLocale(),
 				contentImplMap);
			
			APContext dictionaryGenAPContext = new APContext(as, generateAppStream, null);

			AppearanceService.generateAppearances(activeDocument, dictionaryGenAPContext, null);


			int count = nEnd.intValue() - nStart.intValue() + 1;
			ArrayList<PDFPage> pageArray = getPagesInRange(nStart, count);
			for (int i = 0; i < pageArray.size(); i++)
			{
				PDFPage pdfPage = pageArray.get(i);
				
				// Each page gets a new APResources and APContext, built without the content map
				// that the generation step used.
				APResources flattenerRes = new APResources(this.getActiveDocument().getCosDocument().getOptions().getFontSet(), 
					this.getActiveDocument().getCosDocument().getOptions().getDocLocale(),
					null);
				APContext flattenerAPContext = new APContext(flattenerRes, generateAppStream, null);
			
				FormFlattener.flattenPage(flattenerAPContext, this.getActiveDocument(), pdfPage, null);
			}
		}
		else
		{
			throw (new JavaScriptSecurityException());
		}
		
	}

	/**
	 * Finds the name on page nPage with findAnnotation and always returns an Annotation wrapper;
	 * when nothing matches, the wrapper holds null instead of the method returning null or
	 * undefined.
	 */
	public Object getAnnot(Integer nPage, String cName)throws PDFInvalidDocumentException, PDFIOException,
						PDFSecurityException, JavaScriptException 
	{
	    PDFPage pdfPage = activeDocument.requirePages().getPage(nPage.intValue()); 
	    PDFAnnotationList annotList = pdfPage.getAnnotationList();
	    PDFAnnotation annot = annotList.findAnnotation(cName);	
		
	    Annotation annotation = (Annotation)create( this, true, "Annotation", false, null );	
		annotation.setPdfAnnot(annot);
		
		return annotation;
	}
	
	/**
	 * Unlike getAnnot, this returns Undefined when the name is not found or names an annotation
	 * that is not 3D.
	 */
	public Object getAnnot3D(Integer nPage, String cAnnotID)throws PDFInvalidDocumentException, PDFIOException,
	PDFSecurityException, JavaScriptException
	{
	    PDFPage pdfPage = activeDocument.requirePages().getPage(nPage.intValue()); 
	    PDFAnnotationList annotList = pdfPage.getAnnotationList();
	    PDFAnnotation annot = annotList.findAnnotation(cAnnotID);
	    if(annot instanceof PDFAnnotation3D)
	    {
	    	Annot3D annot3D = (Annot3D)create( this, true, "Annot3D", false, null );
	    	annot3D.setPdfAnnot((PDFAnnotation3D) annot);
		
	    	return annot3D;
	    }
	    return Undefined.instance;
	}

	/**
	 * Wraps every annotation on page nPage except popups and widgets, in the page list's order. A
	 * page that holds only popups and widgets gives an empty array.
	 */
	public Object[] getAnnots(Integer nPage, Integer nSortBy, Boolean bReverse, Integer nFilter)throws PDFInvalidDocumentException, PDFIOException, 
								PDFSecurityException, JavaScriptException 
	{
	    PDFPage pdfPage = activeDocument.requirePages().getPage(nPage.intValue()); 
	    PDFAnnotationList annotList = pdfPage.getAnnotationList();
	    List<Annotation> tempArray = new ArrayList<Annotation>();

	    for(int i = 0; i < annotList.size(); i++) {

	    	if( (annotList.get(i) instanceof PDFAnnotationPopup)
	    			|| (annotList.get(i) instanceof PDFAnnotationWidget)){
	    		continue;
	    	}

		    Annotation annotation = (Annotation)create( this, true, "Annotation", false, null );
			annotation.setPdfAnnot(annotList.get(i));
			tempArray.add(annotation);
	    }
	    return tempArray.toArray();		
	}
	
	/**
	 * Keeps only the 3D annotations, in page order, and returns them as a typed Annot3D[].
	 */
	public Object[] getAnnots3D(Integer nPage) throws PDFInvalidDocumentException, PDFIOException, 
	PDFSecurityException, JavaScriptException
	{
	    PDFPage pdfPage = activeDocument.requirePages().getPage(nPage.intValue()); 
	    PDFAnnotationList annotList = pdfPage.getAnnotationList();
	    List<Annot3D> annots3D = new ArrayList<Annot3D>();
	    for(int i = 0; i < annotList.size(); i++)
	    {
	    	if(annotList.get(i) instanceof PDFAnnotation3D)
	    	{
			    Annot3D annot3D = (Annot3D)create( this, true, "Annot3D", false, null );
			    annot3D.setPdfAnnot((PDFAnnotation3D) annotList.get(i));
			    annots3D.add(annot3D);
	    	}
	    }
	    return annots3D.toArray(new Annot3D[annots3D.size()]);
	}

	public void getColorConvertAction(Object cConvt, Object cDevt)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	/**
	 * Matches cName against the name-tree keys, ignoring case, and returns the first match. It
	 * returns null when there is no name dictionary, no embedded-files tree or no match. Unlike
	 * getDataObjectContents, it never looks at file names.
	 */
	public Data getDataObject(String cName)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,RhinoException,JavaScriptException
	{
		PDFCatalog dCatalog = getActiveDocument().requireCatalog();
    	PDFNameDictionary nameDictionary = dCatalog.getNameDictionary();
    	if (nameDictionary == null)
    		return null;
    	
    	PDFNamedEmbeddedFiles namedEmbeddedFiles = nameDictionary.getNamedEmbeddedFiles();
    	Data dataObjects;

    	if( namedEmbeddedFiles == null ) {
    		return null;
    	}

    	for( Iterator nameTreeIter = namedEmbeddedFiles.iterator(); nameTreeIter.hasNext(); ) {
    		PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();
    		ASString nameTreeKey = (ASString)nameTreeEntry.getKey();

    		if( nameTreeKey != null && nameTreeKey.asString().equalsIgnoreCase(cName))
    		{
    			PDFFileSpecification fileSpec = (PDFFileSpecification) nameTreeEntry.getValue();
    			dataObjects= (Data) create( this, true, "Data", false, null );
    			dataObjects.setNameTreeKey(nameTreeKey);
    			dataObjects.setFileSpec(fileSpec);
    			dataObjects.setEmbeddedFile(fileSpec.getEmbeddedFile());
    			return dataObjects;
    		}else
    			continue;
    	}
    	return null;
	}

	/**
	 * Matches on the file specification's file name rather than the tree key, ignoring case,
	 * either in full or without the part from the last dot. For report.csv, both "REPORT" and
	 * "report.csv" match. The whole embedded file is copied into memory and returned as a
	 * ReadStream over that copy; null means nothing matched.
	 */
	public ReadStream getDataObjectContents(String cName, Boolean bAllowAuthentication)throws PDFCosParseException, PDFIOException,
			PDFSecurityException, PDFInvalidDocumentException 
	{
		PDFCatalog dCatalog = getActiveDocument().requireCatalog();
    	PDFNameDictionary nameDictionary = dCatalog.getNameDictionary();
    	if (nameDictionary == null)
    		return null;
    	
    	PDFNamedEmbeddedFiles namedEmbeddedFiles = nameDictionary.getNamedEmbeddedFiles();

    	if( namedEmbeddedFiles == null ) {
    		return null;
    	}

    	// case insensitive compares, with or without the extension
    	for( Iterator nameTreeIter = namedEmbeddedFiles.iterator(); nameTreeIter.hasNext(); ) {
    		PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();

    		PDFFileSpecification fileSpec = (PDFFileSpecification) nameTreeEntry.getValue();
    		String fileName = fileSpec.getFilename().asString();
    		// The space default means a file name without a dot can only match in full, since its
    		// trimmed form compares as " ".
    		String nameWithoutExtension = " ";
    		int extensionIndex = fileName.lastIndexOf('.');
			if(extensionIndex != -1)
				nameWithoutExtension = fileName.substring(0, extensionIndex);

    		if( fileName.equalsIgnoreCase(cName) || nameWithoutExtension.equalsIgnoreCase(cName))
    		{
    			fileSpec = (PDFFileSpecification) nameTreeEntry.getValue();

    			ByteArrayOutputStream out = new ByteArrayOutputStream();
    			try{

    				fileSpec.getEmbeddedFile().getFileData(out);

    				ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
    				return new ReadStream(bis);
    			}finally{
    				try{
    					if(out != null)out.close();
    				}catch(IOException ie){
    					throw new PDFIOException(ie);
    				}
    			}
    		}
    	}

    return null;
	}

	/**
	 * Looks the name up through the registered JavaScriptHandler first and returns a Field bound
	 * to the node and widget found there. Only when that fails and the document type is dynamic
	 * does it search the XFA form. An XFAField found there is given the "XFAField" class prototype
	 * from the top-level scope before it is returned; otherwise the result is null.
	 */
	public ESObject getField(String cName) throws JavaScriptException, PDFIOException, 
													PDFInvalidDocumentException, PDFSecurityException,
													PDFInvalidParameterException, PDFInvalidXMLException,
													PDFConfigurationException
	{
		FieldAndAnnotationImpl acroField = JavaScriptHandler.getRegisteredInstance(getActiveDocument()).getField(cName);
		
		if(acroField != null)
		{
			Field field = (Field) create(this, true, "Field", false, null);
			field.setCurrentField(acroField.getNode());
			field.setCurrentAnnot(acroField.getAnnot());

			return field;
		} 
		else if(XFAService.getDocumentType(getActiveDocument()).isDynamic())
		{
			XFAField xfaField = XFAField.findField(getActiveDocument(), cName);
			if(xfaField != null)
			{
				xfaField.setPrototype((ScriptableObject.getClassPrototype(ScriptableObject.getTopLevelScope(this), "XFAField")));
				return xfaField;
			}
		}
		return null;
	}


	/**
	 * Returns a new Icon for the first key that equals cName ignoring case, or null when there is
	 * no icon tree or no match.
	 */
	public Icon getIcon(String cName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PDFCatalog catalog = getActiveDocument().requireCatalog();
    	PDFNameDictionary nmeDictionary = catalog.getNameDictionary();
    	PDFNamedIcon namedIcon = nmeDictionary.getNamedIcons(); 
    	if(namedIcon != null)
    	{
	    	for ( Iterator nameTreeIter = namedIcon.iterator(); nameTreeIter.hasNext(); )
	    	{
		    	PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();
		    	ASString nameTreeKey = (ASString)nameTreeEntry.getKey();
		    	if(cName.equalsIgnoreCase(nameTreeKey.asString()) )
		    	{
			    	Icon docIcon = new Icon(namedIcon.getEntry(nameTreeKey));
			    	return docIcon;
		    	}
	    	}
    	}
		return null;
	}

	public void getLegalWarnings(Object bVariable)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public Link[] getLinks(Integer nPage, Object oCoords) throws PDFInvalidDocumentException, PDFIOException, 
																PDFSecurityException, IllegalAccessException, 
																NoSuchFieldException, PDFInvalidParameterException
    {
    	ArrayList<Link> tempArray = new ArrayList<Link>();

    	double[] r = toDoubleArray(oCoords);
    	PDFPage doc_page = getActiveDocument().requireCatalog().getPages().getPage(nPage);
    	PDFAnnotationIterator iter = doc_page.getAnnotationsIterator();
    	Link docLink;
    	while (iter.hasNext() == true)
    	{
    		PDFAnnotation annot = iter.next();
			if (annot instanceof PDFAnnotationLink)
			{
				if(((PDFAnnotationLink)annot).containedWithin(r))
				{
					docLink = new Link(annot);
					tempArray.add(docLink);
				}
			}
    	}
    	
    	int nTemp = tempArray.size();

    	Link[] iconRet = new Link[nTemp];
    	for (int iii = 0; iii < nTemp; iii++)
    		iconRet[iii] = tempArray.get(iii);
    	return iconRet;
    }

	/**
	 * Zero-based: walks the form iterator and returns the qualified name of the item at position
	 * nField, so with fields a and b.c, index 1 gives b.c. A negative or too large index gives
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public String getNthFieldName(Integer nField)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		Iterator fieldIterator = getActiveDocument().getInteractiveForm().iterator( true);
		String fullyQualifiedFieldName = null;
		int numFields = 0;
		while(fieldIterator.hasNext())
		{
			PDFFieldNode field = (PDFFieldNode)fieldIterator.next();
			fullyQualifiedFieldName = field.getQualifiedName();
			if(numFields == nField.intValue())
			{
				numFields = numFields + 1;
				return fullyQualifiedFieldName;

			}
			numFields = numFields + 1;
		}
		return null;
	}

	/**
	 * Converts nTemplate to an Integer and returns whatever
	 * PMMTemplates.templateExistsForNameOrPage gives for that page with no name. An undefined
	 * argument returns Undefined without querying. A NumberFormatException from the conversion is
	 * wrapped in RuntimeException.
	 */
	public Object getNthTemplate(Object nTemplate)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		Integer pageNo = null;
		try
		{
			if(!(nTemplate instanceof Undefined))
			{
				pageNo = (Integer) Context.jsToJava(nTemplate, Integer.class);
			}
		}
		catch(NumberFormatException ne)
		{
			throw new RuntimeException(ne);
		}
		PDFDocument pdfDoc = getActiveDocument();
		PMMTemplates pmmTemplates = new PMMTemplates(pdfDoc);
		if(pageNo != null)
		{
			return pmmTemplates.templateExistsForNameOrPage(pdfDoc, null, pageNo);
		}
		else
		{
			return Undefined.instance;
		}
	}

	/**
	 * Without nPage, returns every optional content group of the document, sorted by OCG's natural
	 * order. With nPage, which must be from 0 to numPages - 1, it returns the groups that
	 * OCManager finds on that page, in the order given. A document without OCProperties gives
	 * Undefined. The array is wrapped in a Delegator whose indexed put writes into the document.
	 */
	public Object getOCGs(Object nPage)throws PDFInvalidDocumentException, PDFIOException,
										PDFSecurityException, JavaScriptException
	{
		List<OCG> tempArray = new ArrayList<OCG>();
		Integer nTemp = null;
		Object oTemp = null;
		PDFOCGroupArray ocgArray = null;
		OCG docOCG;

		PDFCatalog catalog = getActiveDocument().requireCatalog();
		PDFOCProperties ocProperties = catalog.getOCProperties();

		if (!(nPage instanceof Undefined))
		{
			nTemp = (Integer) Context.jsToJava(nPage, Integer.class);
		}
		if (ocProperties != null)
		{
			if (nTemp != null)
			{
				// A 5-page document accepts 0 to 4 here; 5 or -1 throws RuntimeException.
				if ((nTemp.intValue() >= 0) && (nTemp.intValue() < getActiveDocument().requirePages().getNumPages()))
				{
					OCManager ocMgr = OCManager.newInstance(ocProperties);
					ocgArray = ocMgr.getOCGs(nTemp);
				}
				else
					throw new RuntimeException("Input page number is out of range");
			}
			else
			{
				ocgArray = ocProperties.getOCGs();
			}
			if(ocgArray != null)
			{
				Iterator<PDFOCGroup> iter = ocgArray.iterator();
				while(iter.hasNext()) {
					docOCG = (OCG)create(this, true, "OCG", false, null);
					PDFOCGroup ocgRef = iter.next();
					docOCG.setOcGroup(ocgRef);
					tempArray.add(docOCG);
				}
				if (nTemp==null)
					Collections.sort(tempArray);
			}

            Scriptable scriptable = Context.getCurrentContext().newArray(this, tempArray.toArray());
            // Handles indexed assignment from scripts. It inserts the assigned OCG's group into
            // the document's OCGs array at that index with add, shifting later entries, and does
            // not forward to the wrapped array, so the script array keeps its returned contents.
            // The assigned value must be an OCG.
            return new Delegator(scriptable)
            {
            	@Override
            	public void put(int index,Scriptable start,Object value)
            	{
            		try
            		{           	
            			PDFCatalog catalog = getActiveDocument().requireCatalog();
            			PDFOCProperties ocProperties = catalog.getOCProperties();
            			
            			OCG ocgtemp = (OCG)value;
            			PDFOCGroup ocg = ocgtemp.getOcGroup();
            			if (ocProperties != null){
            				ocProperties.getOCGs().add(index,ocg);
            			}
            		}
            		catch(PDFInvalidDocumentException e)
            		{
            			throw new IllegalArgumentException("PDF document is invalid", e);
            		}
            		catch(PDFIOException e)
    				{
    					throw new RuntimeException(e);
    				}
                	catch(PDFSecurityException e)
                	{
                		throw new RuntimeException(e);
                	}
            	}
            };
		}
		else
			return Undefined.instance;
	}


	/**
	 * Flattens only the top level of the default configuration's Order list: labels become their
	 * strings, groups become new OCG wrappers, and entries of any other type are skipped. Returns
	 * Undefined when there are no OCProperties.
	 */
	public Object getOCGOrder() throws PDFInvalidDocumentException, PDFIOException,
											PDFSecurityException, JavaScriptException
	{
		List<Object> tempArray = new ArrayList<Object>();
		PDFCatalog catalog = getActiveDocument().requireCatalog();
		PDFOCProperties ocProperties = catalog.getOCProperties();

		// the type OCGOrder is implemented as nativeArray so we
		// make our own native array
		if (ocProperties != null){
			// entries of the default OC configuration dictionary's order list
			for (Object orderEntry : ocProperties.getDefaultOCConfigDict().getOrderList())
			{
				if (orderEntry instanceof PDFOCOrderLabel){//this is an OCOrderLabel
					PDFOCOrderLabel orderLabel = (PDFOCOrderLabel)orderEntry;
					tempArray.add(orderLabel.getLabel());
				}
				else if (orderEntry instanceof PDFOCGroup){
					PDFOCGroup ocGroup = (PDFOCGroup)orderEntry;
					OCG docOCGroup = (OCG)create(this, true, "OCG", false, null);
					docOCGroup.setOcGroup(ocGroup);
					tempArray.add(docOCGroup);		
				}
			}
			Object[] nativeArray = tempArray.toArray();
			Scriptable scriptable = Context.getCurrentContext().newArray(this, nativeArray);
			return scriptable;
		}
		return Undefined.instance;
	}

	/**
	 * Accepts an object {cBox, nPage} with keys matched ignoring case, or a positional box name
	 * and page; the defaults are the crop box and page 0. The chosen box is transformed by the
	 * page's default matrix and returned as [left, top, right, bottom], and an unknown box name
	 * falls through to the crop box. With an identity matrix, a 612 by 792 media box at the origin
	 * gives [0, 792, 612, 0].
	 */
	public Object getPageBox(Object cBox, Integer nPage) throws PDFInvalidDocumentException, PDFIOException,
															PDFSecurityException
	{
		String cBoxName = "crop";
		int pageNum = 0;		
		
		if (cBox instanceof NativeObject) 
		{
			NativeObject pageBoxParams = (NativeObject) cBox;
			Object pageBoxParamsArray[] = ScriptableObject.getPropertyIds(pageBoxParams);
			for (int i=0; i<pageBoxParamsArray.length; i++) 
			{
				Object obj=pageBoxParamsArray[i];
				if (obj instanceof String) 
				{
					String arrVal=(String) obj;
					if (arrVal.equalsIgnoreCase("cBox")) 
					{
						cBoxName=pageBoxParams.get(arrVal, pageBoxParams).toString();
					}
					if (arrVal.equalsIgnoreCase("nPage")) 
					{
						// nPage is parsed through Double, so 2 and 2.0 both give page 2.
						pageNum=new Double (pageBoxParams.get(arrVal, pageBoxParams).toString()).intValue();
					}
				}
			}
		}
		else //Use string and int    
		{
			cBoxName = cBox.toString();
			pageNum = nPage != null ? nPage.intValue(): 0;
		}
		
		
		PDFPage pdfPage = getActiveDocument().requireCatalog().getPages().get(pageNum);
		
		if(pdfPage != null)
		{
			if(cBoxName.equalsIgnoreCase("Art"))
			{
				ASRectangle boxCoords = (pdfPage.getArtBox().getRectangle()).transform(pdfPage.getDefaultPageMatrix());
				// Each box branch builds the same four-value Double array in left, top, right,
				// bottom order and wraps it with Context.javaToJS.
				return Context.javaToJS(new Double[] { new Double(boxCoords.left()), new Double(boxCoords.top()), new Double(boxCoords.right()), new Double(boxCoords.bottom()) }, this);
			}
			if(cBoxName.equalsIgnoreCase("Bleed"))
			{
				ASRectangle boxCoords = (pdfPage.getBleedBox().getRectangle()).transform(pdfPage.getDefaultPageMatrix());
				return Context.javaToJS(new Double[] { new Double(boxCoords.left()), new Double(boxCoords.top()), new Double(boxCoords.right()), new Double(boxCoords.bottom()) }, this);				
			}
			if(cBoxName.equalsIgnoreCase("Media"))
			{
				ASRectangle boxCoords = (pdfPage.getMediaBox().getRectangle()).transform(pdfPage.getDefaultPageMatrix());
				return Context.javaToJS(new Double[] { new Double(boxCoords.left()), new Double(boxCoords.top()), new Double(boxCoords.right()), new Double(boxCoords.bottom()) }, this);				
			}
			if(cBoxName.equalsIgnoreCase("Crop"))
			{
				ASRectangle boxCoords = (pdfPage.getCropBox().getRectangle()).transform(pdfPage.getDefaultPageMatrix());
				return Context.javaToJS(new Double[] { new Double(boxCoords.left()), new Double(boxCoords.top()), new Double(boxCoords.right()), new Double(boxCoords.bottom()) }, this);				
			}
			if(cBoxName.equalsIgnoreCase("Trim"))
			{
				ASRectangle boxCoords = (pdfPage.getTrimBox().getRectangle()).transform(pdfPage.getDefaultPageMatrix());
				return Context.javaToJS(new Double[] { new Double(boxCoords.left()), new Double(boxCoords.top()), new Double(boxCoords.right()), new Double(boxCoords.bottom()) }, this);				
			}
			else	// crop box by default
			{
				ASRectangle boxCoords = pdfPage.getCropBox().getRectangle().transform(pdfPage.getDefaultPageMatrix());
				return Context.javaToJS(new Double[] { new Double(boxCoords.left()), new Double(boxCoords.top()), new Double(boxCoords.right()), new Double(boxCoords.bottom()) }, this);				
			}
		}     
		// Reached only when the page tree returns null for the index.
		return null;
	}

	/**
	 * Instance state carried between getPageLabel calls. It is set from a label whose starting
	 * number is above 1, and advanced each time a page has no label entry at or before it. Results
	 * for such pages therefore depend on earlier calls on this Doc.
	 */
	private Integer lastStartingNumber = Integer.valueOf(0);
	
	/**
	 * Builds the label for zero-based page nPage from the nearest PageLabels entry at or before
	 * it: the prefix, then the number formatted in that entry's style. The range check admits 0
	 * through numPages. Without a PageLabels tree the result is Undefined.
	 */
	public Object getPageLabel(Integer nPage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PDFCatalog catalog = activeDocument.requireCatalog();
		PDFPageLabels pageLabels = catalog.getPageLabels();   
		int numPages = activeDocument.requirePages().getNumPages();        
		int currPage = nPage.intValue();
		if(currPage < 0 || currPage > numPages)
			throw new PDFInvalidDocumentException("Input page number is out of range");

		if(pageLabels != null) 
		{
			int currLabelNum = 1;
			PDFPageLabel pageLabel;
			pageLabel = pageLabels.getEntry(currPage);
			// Steps back one page at a time, and currLabelNum ends one past the number of steps.
			// With entries at 0 and 4, page 6 misses 6 and 5 and finds 4 with currLabelNum 3.
			while ((pageLabel == null) && ((currPage - currLabelNum) > -1)) 
			{
				pageLabel = pageLabels.getEntry(currPage - currLabelNum);
				currLabelNum++;
			}
			String pageNumber = null;
			String documentLabel = null;
			if(pageLabel != null)
				   documentLabel = pageLabel.getPrefix();
			else 
			{ 
				// With no entry at or before the page, it either continues numbering from
				// lastStartingNumber, returning an Integer rather than a String, or falls back to
				// entry 0's prefix.
				if ((lastStartingNumber != null) && (lastStartingNumber.intValue()>=1)) 
				{
					lastStartingNumber = Integer.valueOf(lastStartingNumber.intValue() + 1);
					return lastStartingNumber;
				} 
				else 
				{
					documentLabel = pageLabels.getEntry(0).getPrefix();  
				}
			}	
			if(pageLabel != null && pageLabel.getStartingNumber() > 1)
				   lastStartingNumber = Integer.valueOf(pageLabel.getStartingNumber());

			if(pageLabel != null)
			{
				// Offset within the range: in the example above, a starting number of 1 gives 1 +
				// (3 - 1) = 3, so with prefix "A-" and decimal style, page 6 reads "A-3".
				int currPageNum = pageLabel.getStartingNumber() + (currLabelNum - 1);
				PDFPageLabelStyle thisStyle = pageLabel.getPageLabelStyle();
				if (thisStyle != null) 
				{
					// Switches on the first character of the style's string form. An unrecognised
					// character leaves pageNumber null, so only the prefix is used.
					switch (thisStyle.toString().charAt(0)) 
					{
						case 'D':
							pageNumber = Integer.toString(currPageNum);
							break;
						case 'A':
							pageNumber = toAlphabetic(currPageNum, true);
							break;
						case 'a':
							pageNumber = toAlphabetic(currPageNum, false);
							break;
						case 'R':
							pageNumber = toRoman(currPageNum, true);
							break;
						case 'r':
							pageNumber = toRoman(currPageNum, false);
							break;
						default:
							break;
					}
				} 
			}
			// Joins prefix and number when both exist and otherwise uses whichever exists; when
			// both are null it returns null.
			String resLabel = null;
			if((documentLabel != null) && (pageNumber != null))
				   resLabel = documentLabel.concat(pageNumber);
			else if(pageNumber != null)
				   resLabel = pageNumber;
			else if(documentLabel != null)
				   resLabel = documentLabel;

			return resLabel;
		} 
		else
		{
			   return Undefined.instance;
		}
	}
		
	/**
	 * Paired index by index with romanValues, largest first. The subtractive pairs such as CM and
	 * IV are included so that the greedy loop emits them directly.
	 */
	private static final String[] romanSymbols = 
	{"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
	
	private static final int[] romanValues = 
	{1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
	
	
	/**
	 * Greedy conversion: it repeatedly subtracts the largest value that fits and appends its
	 * symbol, so 1994 gives M, CM, XC, IV, that is "MCMXCIV", or "mcmxciv" in lower case. Zero or
	 * negative input throws NumberFormatException.
	 */
	private static String toRoman(int num, boolean isUpper) {
	    if (num <= 0) {
	        throw new NumberFormatException("Roman Numeral should not be negative.");
	    }

		StringBuilder roman = new StringBuilder("");
		if(isUpper)
		{
			for (int ii = 0; ii < romanSymbols.length; ii++) 
			{
			    while (num >= romanValues[ii]) 
			    {
			        num -= romanValues[ii];
			        roman.append(romanSymbols[ii]);
			    }
			}
		}
		else
		{
			for (int ii = 0; ii < romanSymbols.length; ii++) 
			{
			    while (num >= romanValues[ii]) 
			    {
			        num -= romanValues[ii];
			        roman.append(romanSymbols[ii].toLowerCase());
			    }
			}		
		}	
		return roman.toString();
	}
	
	 /**
	  * Letter-repeat style: the letter comes from which % 26 and is written which / 26 + 1 times,
	  * so 3 gives "C" and 28 gives "BB". Zero or negative input returns null, which leaves
	  * getPageLabel with only the prefix.
	  */
	 private String toAlphabetic(int which, boolean isupper) {
	        StringBuilder ans = new StringBuilder("");
	        if(which <= 0)
	        {
	        	return null;
	        }
	            int repeatCount = which / 26;
	            int another = which % 26;
	            char ch ;
	            if(isupper){
	                ch = (char)('A' + another - 1);                    // asci for 'A'
	            }else{
	                ch = (char) ('a' + another - 1) ;                 // asci for 'a'
	            }
	            for(int rpt = 0; rpt <= repeatCount; rpt++){
	                ans.append(ch);
	            }
	        return ans.toString();
	    }

	public void getPageNthWord(Object nPage, Object nWord, Object bStrip)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void getPageNthWordQuads(Object nPage, Object nWord)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void getPageNumWords(Object nPage)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	/**
	 * Returns the page's rotation value, with the page read through the catalog page tree's
	 * get(nPage).
	 */
	public Integer getPageRotation(Integer nPage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return (getActiveDocument().requireCatalog().getPages().get(nPage).getRotation().getValue());
	}

	public void getPageTransition(Object nPage)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void getPrintParams()
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void getSound(Object cName)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	/**
	 * Searches the Templates name tree and then the Pages tree, ignoring case, and returns a new
	 * Template for the first key that matches, or null.
	 */
	public Template getTemplate(String cTmpl) throws PDFInvalidDocumentException, PDFIOException, 
												PDFSecurityException, JavaScriptException
	{
		
		PDFCatalog dCatalog = getActiveDocument().requireCatalog();
    	PDFNameDictionary nameDictionary = dCatalog.getNameDictionary();
    	boolean bExists = false;
    	Template templateObjects;

		// look thru templates
		for(Iterator i = nameDictionary.getNamedTemplates().iterator(); i.hasNext() ;)
		{
			PDFTree.Entry nameTreeEntry = (PDFTree.Entry) i.next();
			if( ( (ASString)nameTreeEntry.getKey() ).asString().equalsIgnoreCase(cTmpl))
			{
				bExists = true;
				templateObjects= (Template) create( this, true, "Template", false, null );
				templateObjects.setPdfTemplate((PDFPage)nameTreeEntry.getValue());
				templateObjects.setTemplateName(((ASString)nameTreeEntry.getKey() ).asString());

				return  templateObjects;
			}
		}
		// look thru pages
		if (!bExists)
		{
			for(Iterator i = nameDictionary.getNamedPages().iterator(); i.hasNext() ;)
			{
				PDFTree.Entry nameTreeEntry = (PDFTree.Entry) i.next();
				if( ( (ASString)nameTreeEntry.getKey() ).asString().equalsIgnoreCase(cTmpl))
				{
					bExists = true;
					templateObjects= (Template) create( this, true, "Template", false, null );
					templateObjects.setPdfTemplate((PDFPage)nameTreeEntry.getValue());
					templateObjects.setTemplateName(((ASString)nameTreeEntry.getKey() ).asString());

					return  templateObjects;
				}
			}
		}
		return null;
	}


	
	public void getURL(String cURL, Object bAppend)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void gotoNamedDest(Object cName)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void importAnFDF(Object cPath)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void importAnXFDF(Object cPath)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void importDataObject(Object cName, Object cDIPath, Object oUserEntityList)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void importIcon(Object cName, Object cDIPath, Object nPage)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript feature # importIcon"));
	}

	public void importSound(Object cPath, Object cName)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void importTextData(Object cPath, Object bPreserveStyle)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void importXFAData(Object cPath)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void insertPages(Object nPage, Object cPath, Object cTemplate, Object oOptions)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void mailDoc(Object bUI, Object cTo, Object cCc, Object cBcc, Object cSubject, Object cMsg)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void mailForm(Object bUI, Object cTo, Object cCc, Object cBcc, Object cSubject, Object cMsg)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}


	/**
	 * Checks nPage and nAfter, then hands them to PDFPageTree.movePage. nPage must be 0 to
	 * numPages - 1 and defaults to 0 when missing or undefined. nAfter must be -1 to numPages - 1
	 * and stays null when missing; null is passed on as it is. Out-of-range values throw
	 * RuntimeException, and no handler permission check is made.
	 */
	public void movePage(Object nPage, Object nAfter) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		Integer nPageObj = null;
		Integer nAfterPageObj = null;
		
		PDFCatalog catalog = activeDocument.requireCatalog();
		int numPages = catalog.getPages().getNumPages(); 		

		if((nPage!=null) && (nPage != Undefined.instance)){
			if(!(nPage instanceof Integer)){
				// Script values that are not already Integer, such as a JavaScript number, are
				// converted with Context.jsToJava.
				nPageObj = (Integer) Context.jsToJava(nPage, Integer.class);
			}else{
				nPageObj = (Integer)nPage;
			}
			if(nPageObj.intValue() >= numPages )
				throw new RuntimeException("Input nPage " + nPageObj + " is greater than " + (numPages-1) + "(total no. of pages, 0-based).");
			if(nPageObj.intValue() < 0)
				throw new RuntimeException("Input nPage " + nPageObj + " is less than 0, (0-based page number).");
		}
		
		if((nAfter!=null) && (nAfter != Undefined.instance)){
			if(!(nAfter instanceof Integer)){
				nAfterPageObj = (Integer) Context.jsToJava(nAfter, Integer.class);
			}else{
				nAfterPageObj = (Integer)nAfter;
			}
			if(nAfterPageObj.intValue() >= numPages )
				throw new RuntimeException("Input nAfter " + nAfterPageObj + " is greater than " + (numPages-1) + "(total no. of pages, 0-based).");
			if(nAfterPageObj.intValue() < -1)
				throw new RuntimeException("Input nAfter " + nAfter + " is less than -1, (0-based page number).");
		}

		if(nPageObj==null)nPageObj=Integer.valueOf(0);
		
		/*
		 * Get the root page tree node for the document.
		 */
		PDFPageTree rootTree = catalog.getPages();
		
		// An empty or missing page tree is left unchanged.
		if(rootTree == null || rootTree.isEmpty())
		{
			return;
		}
		
		rootTree.movePage(nPageObj.intValue(), nAfterPageObj);
	}


	/**
	 * Declares page and size parameters and PDF exceptions, but always throws like the other
	 * stubs.
	 */
	public void newPage(Integer nPage, Integer nWidth, Integer nHeight)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}
	
	public void openDataObject(Object cName, Object cTmp)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void print(Object bUI, Object nStart, Object nEnd, Object bSilent, Object bShrinkToFit, Object bPrintAsImage, Object bReverse, Object bAnnotations, Object printParams)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void printex(Object oPrintParams, Object printerName)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void printSeps(Object oPrintParams, Object printerName)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	
	/**
	 * Requires isEFDeleteOk. Names are compared without extensions, ignoring case: cName is cut at
	 * its first dot and each file name at its last dot, so cName "data.v2.csv" becomes "data" and
	 * matches a file "data.csv". Every matching entry is removed by its own tree key. Nothing
	 * happens when there is no name dictionary.
	 */
	public void removeDataObject(String cName)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException,PDFInvalidParameterException
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isEFDeleteOk() )
        {
            throw(new JavaScriptSecurityException());
        }
		PDFCatalog catalog = getActiveDocument().requireCatalog();
		PDFNameDictionary nameDictionary = catalog.getNameDictionary();

		if ( nameDictionary != null)
		{		
			PDFNamedEmbeddedFiles namedEmbeddedFiles = nameDictionary.getNamedEmbeddedFiles();
						  
			Iterator nameTreeIter = namedEmbeddedFiles.iterator();
			String attachmentName2Del = cName;
			
			// strip the extension
			int extenstionIndex = cName.indexOf('.');
			if(extenstionIndex != -1)
				attachmentName2Del = cName.substring(0, extenstionIndex);
			
			while (nameTreeIter.hasNext()) 
			{
				PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();						
				PDFFileSpecification fileSpec = (PDFFileSpecification) nameTreeEntry.getValue();
				String fullName = fileSpec.getFilename().asString();
				String nameWithoutExtension = fullName;
				// strip the extension
				extenstionIndex = fullName.lastIndexOf('.');
				if(extenstionIndex != -1)
					nameWithoutExtension = fullName.substring(0, extenstionIndex);
				
				if(nameWithoutExtension.equalsIgnoreCase(attachmentName2Del))				
				{
					namedEmbeddedFiles.removeEntry((ASString) nameTreeEntry.getKey());					
				}
			}
		}
	}
	
	/**
	 * Requires isFormDeleteOk. Each widget annotation of the named field is taken off the
	 * annotation list of its page before the field node is detached from the form, so no page
	 * keeps a widget of the removed field. Nothing happens when the document has no interactive
	 * form.
	 */
	public void removeField(String cName)throws PDFIOException, PDFInvalidDocumentException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isFormDeleteOk() )
		{
		       throw(new JavaScriptSecurityException());
		}
		PDFInteractiveForm acroForm = getActiveDocument().getInteractiveForm();

		if(acroForm != null) {
			PDFFieldNode fieldToDel = JavaScriptHandler.getRegisteredInstance(getActiveDocument()).getField(cName).getNode();
			if(fieldToDel != null) {
				/*
				* remove the widget annotations from their pages, then the field node
				*/
				PDFAnnotationIterator annotations = PDFField.getInstance(fieldToDel.getCosObject()).getAnnotationsIterator();
				while( annotations.hasNext() )
				{
					PDFAnnotation annot = annotations.next();
					if( annot instanceof PDFAnnotationWidget)
					{
						PDFAnnotationList annotList = annot.getPage().getAnnotationList();
						if(annotList != null) {
							annotList.remove(annot);
						}
					}
				}
				acroForm.removeChild(fieldToDel);
			}
		}
	}
	
	/**
	 * Adds the isDocModifyOk check that deleteIcon lacks, then delegates to it.
	 */
	public void removeIcon(String cName)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFInvalidParameterException,
			PDFUnableToCompleteOperationException,JavaScriptSecurityException
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isDocModifyOk() )
		{
		    throw(new JavaScriptSecurityException());
		}
		deleteIcon(cName);

	}
	
	public void removeLinks(Integer nPage, Object oCoords) throws IllegalAccessException, 
																	NoSuchFieldException, 
																	PDFInvalidDocumentException, PDFIOException, 
																	PDFSecurityException, PDFInvalidParameterException, 
																	UnsupportedJavaScriptFeatureException,
																	PDFUnableToCompleteOperationException,
																	JavaScriptSecurityException
	{ 
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isLinkDeleteOk() )
		{
		       throw(new JavaScriptSecurityException());
		}
    	double[] r = toDoubleArray(oCoords);
    	PDFPage doc_page = getActiveDocument().requireCatalog().getPages().getPage(nPage);
    	PDFAnnotationIterator iter = doc_page.getAnnotationsIterator();
    
    	while (iter.hasNext() == true)
    	{
    		PDFAnnotation annot = iter.next();
			if (annot instanceof PDFAnnotationLink)
			{
				if(((PDFAnnotationLink)annot).containedWithin(r))
				{
					iter.remove();
				}
			}
    	}
	}

	public void removeRequirement(String cType)throws PDFUnableToCompleteOperationException, JavaScriptSecurityException
	{
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature # removeRequirement()"));
	}
	
	/**
	 * Requires isDocModifyOk. Listener events carry null first and the script name second. A
	 * missing name dictionary or JavaScript tree skips the removal but still fires both events.
	 */
	public void removeScript(String cName)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFInvalidParameterException,
			PDFUnableToCompleteOperationException,JavaScriptSecurityException
	{
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isDocModifyOk() )
		{
			throw (new JavaScriptSecurityException());
		}
		
		if(JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener() != null)
			JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener().beforeChange(null, cName);
		
		PDFNameDictionary scriptNameDict = getActiveDocument().requireCatalog().getNameDictionary();
		if (scriptNameDict != null && scriptNameDict.getNamedJavaScripts() != null)
			scriptNameDict.getNamedJavaScripts().removeEntry(new ASString(cName));
		
		if(JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener() != null)
			JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener().afterChange(null, cName);
	}
	
	/**
	 * Delegates to PMMTemplates with no handler permission check.
	 */
	public void removeTemplate(String cTmpl) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PMMTemplates pmmTemplates=new PMMTemplates(activeDocument);
		pmmTemplates.removeTemplate(activeDocument, cTmpl);
	}
		
	/**
	 * Mirror of addThumbnails under isThumbnailDeleteOk: it calls removeThumbnail on each page of
	 * the inclusive range.
	 */
	public void removeThumbnails(Integer nStart, Integer nEnd)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isThumbnailDeleteOk() )
		{
		       throw(new JavaScriptSecurityException());
		}
		int count = 1;
		int endPage = nEnd.intValue();
		int startingPage = nStart.intValue();
		
		count = endPage - startingPage + 1;
		ArrayList pageArray = getPagesInRange(startingPage, count);
		for (int i = 0; i < pageArray.size(); i++)
		{
			PDFPage pdfPage = (PDFPage)pageArray.get(i);
			pdfPage.removeThumbnail();
		}
	}
	
	public void removeWeblinks(Object nStart, Object nEnd)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void replacePages(Object nPage, Object cPath, Object cTemplate, Object oOptions)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}
	
	public void requestPermission(Object cTemp, Object cOp)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void resetForm(Object oTargetName)throws IllegalAccessException, NoSuchFieldException, PDFUnableToCompleteOperationException, JavaScriptSecurityException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	/**
	 * No scriptTable entry names saveClipboardPage, saveClipboardWithBBox, saveTableAtPoint or
	 * saveTableWithBBox; all four throw.
	 */
	public void saveClipboardPage(Object nPage, Object oRect)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void saveClipboardWithBBox(Object cPath, Object cPDFRange)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void saveTableAtPoint(Object nPage, Object oPoint)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void saveTableWithBBox(Object cPath, Object cPDFRange)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void saveAs(Object cPath, Object cConvID, Object cFS, Object cDIPath, Object bCopy)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void scroll(Object nX, Object nY)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void selectPageNthWord(Object nPage, Object nWord, Object bScroll)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	/**
	 * Requires isDocModifyOk. Maps the trigger names willclose, willsave, willprint, didsave and
	 * didprint, ignoring case, to the catalog's additional actions, storing a new JavaScript
	 * action for the match. Any other trigger changes nothing, though both listener events still
	 * fire.
	 */
	public void setAction(String cTrigger, String cScript)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFUnableToCompleteOperationException, JavaScriptSecurityException
	{
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isDocModifyOk() )
        {
    		 throw (new JavaScriptSecurityException());
        }
		
		if(JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener() != null)
			JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener().beforeChange(cTrigger, cScript);
		
		if(cTrigger.equalsIgnoreCase("willclose"))
		{
			this.getActiveDocument().requireCatalog().procureAdditionalActions().setActionOnClosing(PDFActionJavaScript.newInstance(this.getActiveDocument(), PDFText.newInstance(this.getActiveDocument(), cScript)));
		}
		
		if(cTrigger.equalsIgnoreCase("willsave"))
		{
			this.getActiveDocument().requireCatalog().procureAdditionalActions().setActionOnSaving(PDFActionJavaScript.newInstance(this.getActiveDocument(), PDFText.newInstance(this.getActiveDocument(), cScript)));
		}
		
		if(cTrigger.equalsIgnoreCase("willprint"))
		{
			this.getActiveDocument().requireCatalog().procureAdditionalActions().setActionOnPrinting(PDFActionJavaScript.newInstance(this.getActiveDocument(), PDFText.newInstance(this.getActiveDocument(), cScript)));
		}
		
		if(cTrigger.equalsIgnoreCase("didsave"))
		{
			this.getActiveDocument().requireCatalog().procureAdditionalActions().setActionAfterSaving(PDFActionJavaScript.newInstance(this.getActiveDocument(), PDFText.newInstance(this.getActiveDocument(), cScript)));
		}
		
		if(cTrigger.equalsIgnoreCase("didprint"))
		{
			this.getActiveDocument().requireCatalog().procureAdditionalActions().setActionAfterPrinting(PDFActionJavaScript.newInstance(this.getActiveDocument(), PDFText.newInstance(this.getActiveDocument(), cScript)));
		}
		
		if(JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener() != null)
			JavaScriptHandler.getRegisteredInstance(this.getActiveDocument()).getScriptChangeListener().afterChange(cTrigger, cScript);
	}
	
	/**
	 * Requires isEFModifyOk. Replaces the stream of every embedded file whose file name equals
	 * cName ignoring case. Unlike getDataObjectContents, no extension is stripped, so "report"
	 * does not match report.csv.
	 */
	public void setDataObjectContents(String cName, ReadStream oStream, String bCompress)
						throws PDFCosParseException, PDFIOException, PDFSecurityException,
						PDFInvalidDocumentException, PDFUnableToCompleteOperationException,
						JavaScriptSecurityException
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isEFModifyOk() )
        {
            throw(new JavaScriptSecurityException());
        }
		PDFCatalog catalog =  getActiveDocument().requireCatalog();
		PDFNameDictionary nameDictionary = catalog.getNameDictionary();

		if ( nameDictionary != null)
		{
			PDFNamedEmbeddedFiles namedEmbeddedFiles = nameDictionary.getNamedEmbeddedFiles(); 
	 		for ( Iterator nameTreeIter = namedEmbeddedFiles.iterator(); nameTreeIter.hasNext(); )
	 		{
	 			PDFTree.Entry nameTreeEntry = (PDFTree.Entry) nameTreeIter.next();
				PDFFileSpecification fileSpec = (PDFFileSpecification)nameTreeEntry.getValue();
				if(fileSpec.getFilename().asString().equalsIgnoreCase(cName))
				{
					((PDFFileSpecification)nameTreeEntry.getValue()).getEmbeddedFile().setStreamData(oStream.getReadstream());
				}	 							
	 		}		
		}
	}

	/**
	 * Rebuilds the default configuration's Order list from a script array; any other argument is
	 * ignored. Strings become labels added as they are met, while OCG wrappers and raw groups are
	 * collected into one group list attached after the loop. So ["Layers", ocgA, ocgB] puts the
	 * label before a single list holding A and B. No handler permission check is made.
	 */
	public void setOCGOrder(Object oOrderSettings)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidParameterException, IllegalAccessException, NoSuchFieldException
	{
		if(oOrderSettings instanceof NativeArray){
			NativeArray oNativeArray = (NativeArray)oOrderSettings;
			Object oJavaArray[] = new Object[Integer.valueOf((int)oNativeArray.getLength()).intValue()];
			Object[] temp = (Object[]) JSUtils.scriptableToJava(oNativeArray, Context.getCurrentContext());
			System.arraycopy(temp, 0, oJavaArray, 0, temp.length);
			PDFOCProperties ocProperties = getActiveDocument().requireCatalog().getOCProperties();
			PDFOCOrderList docOrderLevel = PDFOCOrderList.newInstance(getActiveDocument());

			PDFOCGroupList ocgList = PDFOCGroupList.newInstance(getActiveDocument());
			for(int i=0; i < oJavaArray.length; i++)
			    {
				if(oJavaArray[i] instanceof PDFOCGroup)
				{
					PDFOCGroup ocgObj = (PDFOCGroup) oJavaArray[i];
					ocgList.add((ocgObj));
				}
				else if(oNativeArray.get(i, oNativeArray) instanceof OCG)
				{
					ocgList.add(((OCG) oNativeArray.get(i, oNativeArray)).getOcGroup());
				}
				else if(oJavaArray[i] instanceof String)
				{
					PDFOCOrderLabel docOrderLabel = PDFOCOrderLabel.newInstance(activeDocument, (String)oJavaArray[i]);
					docOrderLevel.add(docOrderLabel);
				}
			}
			docOrderLevel.addOCGList(ocgList);
			// Replaces the whole existing order list. OCProperties is dereferenced here, so the
			// document must already have it.
			ocProperties.getDefaultOCConfigDict().setOrderList(docOrderLevel);
		}
	}

	/**
	 * Requires isPageModifyOk. Only "open" and "close", ignoring case, set the page's open or
	 * close additional action to a new JavaScript action; other triggers change nothing.
	 */
	public void setPageAction(Integer nPage, String cTrigger, String cScript)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isPageModifyOk() )
		{
		       throw(new JavaScriptSecurityException());
		}
		PDFPage pdfPage = getActiveDocument().requireCatalog().getPages().getPage(nPage);
		
		if(cTrigger.equalsIgnoreCase("open"))
        {
            PDFAdditionalActionsPage pageAA = (PDFAdditionalActionsPage)pdfPage.procureAdditionalActions();
            pageAA.setActionOnOpen(PDFActionJavaScript.newInstance(this.getActiveDocument(), PDFText.newInstance(this.getActiveDocument(), cScript)));
        }
        else if(cTrigger.equalsIgnoreCase("close"))
        {
            PDFAdditionalActionsPage pageAA =(PDFAdditionalActionsPage)pdfPage.procureAdditionalActions();
            pageAA.setActionOnClose(PDFActionJavaScript.newInstance(this.getActiveDocument(), PDFText.newInstance(this.getActiveDocument(), cScript)));
        }		
	}
	
	/**
	 * Requires isPageCropOk. With a script array as rect, it sets the box named by cBox (Art,
	 * Bleed, Media, Crop or Trim, ignoring case) to the four values, in the given order, on every
	 * page of the inclusive range. With an object cBox holding cBox, nStart, nEnd and rBox, it
	 * reads those keys and calls itself with a string box name, which repeats the permission
	 * check. Other argument shapes do nothing.
	 */
	public void setPageBoxes(Object cBox,Integer nStart,Integer nEnd,Object oRect)
	            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
		      PDFUnableToCompleteOperationException, JavaScriptSecurityException, IllegalAccessException, NoSuchFieldException
	{
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isPageCropOk() )
		{
		       throw(new JavaScriptSecurityException());
		}
		// Computed before the branch, so nStart and nEnd are unboxed even in the object form and
		// must not be null.
		int count = nEnd - nStart + 1;

		if(oRect instanceof NativeArray){
			NativeArray nativeRect = (NativeArray)oRect;
			Double oJavaRect[] = new Double[Integer.valueOf((int)nativeRect.getLength()).intValue()];
			Object[] temp = (Object[]) JSUtils.scriptableToJava(nativeRect, Context.getCurrentContext());
			for(int i = 0; i < temp.length; i++)
				oJavaRect[i] = Double.parseDouble(temp[i].toString());
			
			Double rect[] = oJavaRect;	
		
			ArrayList pageArray = getPagesInRange(nStart, count);
			for (int i = 0; i < pageArray.size(); i++)
			{
				PDFPage pdfPage = (PDFPage)pageArray.get(i);
				if(cBox.toString().equalsIgnoreCase("Art"))//ArtBox
				{	 
	                pdfPage.setArtBox(rect[0].doubleValue(), rect[1].doubleValue(), rect[2].doubleValue(), rect[3].doubleValue());
				}
				if(cBox.toString().equalsIgnoreCase("Bleed"))//BleedBox
				{
					pdfPage.setBleedBox(rect[0].doubleValue(), rect[1].doubleValue(), rect[2].doubleValue(), rect[3].doubleValue());
				}
				if(cBox.toString().equalsIgnoreCase("Media"))//MediaBox
				{
					pdfPage.setMediaBox(rect[0].doubleValue(), rect[1].doubleValue(), rect[2] .doubleValue(), rect[3].doubleValue());
				}
				if(cBox.toString().equalsIgnoreCase("Crop"))//CropBox
				{
					pdfPage.setCropBox(rect[0].doubleValue(), rect[1].doubleValue(), rect[2].doubleValue(), rect[3].doubleValue());
				}            
				if(cBox.toString().equalsIgnoreCase("Trim"))//TrimBox
				{
					pdfPage.setTrimBox(rect[0], rect[1], rect[2], rect[3]);	            
				}
			}	  	
		}else if(cBox instanceof NativeObject){
			String cBoxName = "crop";
			Object oRectName = null; 
			
			int nStartPg = nStart;
			int nEndPg = nEnd;
			NativeObject pageBoxParams = (NativeObject) cBox;
			Object pageBoxParamsArray[] = ScriptableObject.getPropertyIds(pageBoxParams);
			for (int i=0; i<pageBoxParamsArray.length; i++) {
				Object obj=pageBoxParamsArray[i];
				if (obj instanceof String) {
					String arrVal=(String) obj;
					if (arrVal.equalsIgnoreCase("cBox")) {
						cBoxName=pageBoxParams.get(arrVal, pageBoxParams).toString();
					}
					else if (arrVal.equalsIgnoreCase("nStart")) {
						nStartPg=new Double (pageBoxParams.get(arrVal, pageBoxParams).toString()).intValue();
					}
					else if (arrVal.equalsIgnoreCase("nEnd")) {
						nEndPg=new Double (pageBoxParams.get(arrVal, pageBoxParams).toString()).intValue();
					}
					else if (arrVal.equalsIgnoreCase("rBox")) {
						oRectName = pageBoxParams.get(arrVal, pageBoxParams);
					}
				}
			}
			// The positional nStart and nEnd act as defaults for keys the object leaves out, and
			// the box name defaults to crop.
			setPageBoxes(cBoxName, nStartPg, nEndPg, oRectName);
		}
	}

	
	public void setPageLabels(Integer nStart, Object oLabels)throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature # setPageLabels()"));
	}

	/**
	 * Requires isPageRotateOk. An end below the start returns without change; otherwise each page
	 * of the inclusive range gets PDFRotation.getInstance(nRotate). So 3 to 3 rotates one page and
	 * 5 to 3 rotates none.
	 */
	public void setPageRotations(Integer nStart, Integer nEnd, Integer nRotate)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFInvalidParameterException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isPageRotateOk() )
		{
		       throw(new JavaScriptSecurityException());
		}
		int endPage = nEnd.intValue();
		int startingPage = nStart.intValue();
		int rotation = nRotate.intValue();

		// Equivalent to endPage < startingPage.
		if((endPage <= startingPage) && (startingPage != endPage))
			return;
		int numPages = endPage - startingPage + 1;

		ArrayList pageArray = getPagesInRange(startingPage, numPages);

		for (int pageno = 0; pageno < pageArray.size(); pageno++) 
		{
			PDFPage pdfPage = (PDFPage)pageArray.get(pageno);			
			pdfPage.setRotation(PDFRotation.getInstance(rotation));
		}		
	}

	/**
	 * Requires isPageModifyOk. The names rows, columns, structure, annotations and widgets,
	 * ignoring case, select the PDFTabOrder constant for page nPage; any other string changes
	 * nothing.
	 */
	public void setPageTabOrder( Integer nPage, String cOrder)throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException,PDFUnableToCompleteOperationException,
			JavaScriptSecurityException 
	{
		
		if( !JavaScriptHandler.getRegisteredInstance(getActiveDocument()).isPageModifyOk() )
		{
			throw(new JavaScriptSecurityException());
		}
		if(cOrder.equalsIgnoreCase("rows"))
		{
			getActiveDocument().requireCatalog().getPages().getPage(nPage).setTabOrder(PDFTabOrder.ROWS);
		}
		if(cOrder.equalsIgnoreCase("columns"))
		{
			getActiveDocument().requireCatalog().getPages().getPage(nPage).setTabOrder(PDFTabOrder.COLUMNS);
		}
		if(cOrder.equalsIgnoreCase("structure"))
		{
			getActiveDocument().requireCatalog().getPages().getPage(nPage).setTabOrder(PDFTabOrder.STRUCTURE);
		}
		if(cOrder.equalsIgnoreCase("annotations"))
		{
			getActiveDocument().requireCatalog().getPages().getPage(nPage).setTabOrder(PDFTabOrder.ANNOTATIONS);
		}
		if(cOrder.equalsIgnoreCase("widgets"))
		{
			getActiveDocument().requireCatalog().getPages().getPage(nPage).setTabOrder(PDFTabOrder.WIDGETS);
		}
	}
	
	public void setPageTransitions(Object oTrans, Object nStart, Object nEnd)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}
	
	public void setUserPerms(Object oPrams, Object oScope)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}


	/**
	 * Fills in defaults before calling PMMTemplates. An undefined nPage becomes the page count,
	 * for example 5 for a 5-page document; undefined bRename and bOverlay become true; an
	 * undefined oXObject becomes null. A Boolean nPage returns Undefined at once, and cTemplate is
	 * cast to String. The spawned XObject is converted for the script, or Undefined is returned
	 * when none comes back.
	 */
	public Object spawnPageFromTemplate(Object cTemplate, Object nPage, Object bRename, Object bOverlay, Object oXObject)
	{
		Integer pageNo = null;
		Boolean rename = null;
		Boolean overlay = null;
		PDFXObject pdfXObject;
		Object result = Undefined.instance;		
		
		if(nPage == Undefined.instance)
		{
			try
			{
				pageNo = activeDocument.requirePages().getNumPages();
				rename = Boolean.valueOf(false);
			}
			catch(PDFInvalidDocumentException e)
			{
				throw new IllegalArgumentException("PDF document is invalid", e);
			}
			catch(PDFIOException e)
			{
				throw new RuntimeException(e);
			}
			catch(PDFSecurityException e)
			{
				throw new RuntimeException(e);
			}
		}
		else
		{
			if(nPage instanceof Boolean)
			{
				return Undefined.instance;
			}
			pageNo = (Integer) Context.jsToJava(nPage, Integer.class);
		}
		
		if(bRename == Undefined.instance)
		{
			rename = Boolean.valueOf(true);
		}
		else
		{
			rename = (Boolean) Context.jsToJava(bRename, Boolean.class);
		}
		
		if(bOverlay == Undefined.instance)
		{
			overlay = Boolean.valueOf(true);
		}
		else
		{
			overlay = (Boolean) Context.jsToJava(bOverlay, Boolean.class);
		}
		
		if(oXObject == Undefined.instance)
		{
			pdfXObject = null;
		}
		else
			pdfXObject = (PDFXObject) Context.jsToJava(oXObject, PDFXObject.class);
		
		
		PMMTemplates pmmTemplates = new PMMTemplates(activeDocument);
		if((pmmTemplates != null) && (cTemplate != null))
		{

			try
			{
				PDFXObject xobj;
				xobj = pmmTemplates.spawnPageFromTemplate(activeDocument, pageNo, rename, overlay, pdfXObject, (String) cTemplate);	
				if(xobj != null)
					result = Context.javaToJS(xobj, this);
			}
			catch(PDFInvalidDocumentException e)
			{
				throw new IllegalArgumentException("PDF document is invalid", e);
			}
			catch(PDFIOException e)
			{
				throw new RuntimeException(e);
			}
			catch(PDFSecurityException e)
			{
				throw new RuntimeException(e);
			}
			catch(PDFInvalidParameterException e)
			{
				throw new RuntimeException(e);
			}
			catch(PDFConfigurationException e)
			{
				throw new RuntimeException(e);
			} catch (PDFUnableToCompleteOperationException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
		
	}


	public void stampAPFromPage(Object nPage, Object bScrolTo)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	public void submitForm(Object cURL, Object bFDF, Object bEmpty, Object oFields, Object aPackets, Object cCharSet, Object cPassword, Object oPasswordEntity, Object bEmbedForm, Object oCert, Object oCertEntity, Object cCryptFilter, Object oSignInfo, Object cLayoutName, Object cScript, Object bEnableFormPermissions, Object cConfirmStr, Object cSubmitAs, Object bInclNMKey, Object oXML, Object cPermID, Object cInstID, Object cUsageRights)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}

	/**
	 * Has an empty body; scripts that call it get no effect and no exception.
	 */
	public void syncAnnotScan()
	{
	}
	
	public void transitionToState(Object oDestPage, Object oState)
	{
		
		throw (new UnsupportedJavaScriptFeatureException(" Unsupported javascript evaluation feature"));
	}
	
	
	/**
	 * Returns the field when it is set. Otherwise it calls JavaScriptHandler.getRegisteredInstance
	 * with that null value and returns the handler's document.
	 */
	public PDFDocument getActiveDocument() 
	{
		if(activeDocument != null)
			return activeDocument;
		else
			return JavaScriptHandler.getRegisteredInstance(activeDocument).getJavaScriptHandlerDocument();
	}

	public void setActiveDocument(PDFDocument activeDocument) 
	{
		this.activeDocument = activeDocument;
	}
	/**
	 * Collects up to numPages pages from a page-tree iterator that starts at startPage. Past the
	 * end the loop still counts down but adds nothing, so with 10 pages, start 8 and 5 requested,
	 * it returns pages 8 and 9. A negative numPages makes the ArrayList constructor throw
	 * IllegalArgumentException, and zero gives an empty list.
	 */
	private ArrayList getPagesInRange(int startPage, int numPages) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		Iterator pageIterator = getActiveDocument().requirePages().iterator(startPage);
		ArrayList pages = new ArrayList(numPages);
		while(numPages-- > 0) 
		{
			if (pageIterator.hasNext()) 
			{
				pages.add(pageIterator.next());
			}
		}
		return pages;
	}

	/**
	 * Normalises coordinates to four doubles. A script array keeps its first four values in order,
	 * so [1, 2, 3, 4] gives {1, 2, 3, 4}. A NativeJavaArray, or a Java Double[], Integer[] or
	 * Object[], is reordered to positions 0, 3, 2, 1, so Double[]{1, 2, 3, 4} gives {1, 4, 3, 2}.
	 * Any other type yields {0, 0, 0, 0}.
	 */
	private double[] toDoubleArray(Object oCoordinates)throws IllegalAccessException, NoSuchFieldException
	{
		double aCoordinate[] = new double[4];
    	
    	if(oCoordinates instanceof NativeArray)
    	{
    		NativeArray nArray = (NativeArray)oCoordinates;
    		double oJavaArray[] = new double[Integer.valueOf((int)nArray.getLength()).intValue()];
    		Object[] temp = (Object[]) JSUtils.scriptableToJava(nArray, Context.getCurrentContext());
    		
    		// Elements are parsed through their string form, so numbers and numeric strings both
    		// work, and at least four entries are needed for the copies below.
    		for(int i = 0; i < temp.length; i++)
    			oJavaArray[i] = new Double(temp[i].toString());
    		
    		double aCoord[]= oJavaArray;
    		
    		aCoordinate[0]=aCoord[0];
    		aCoordinate[1]=aCoord[1];
    		aCoordinate[2]=aCoord[2];
    		aCoordinate[3]=aCoord[3];
		}
		else if(oCoordinates instanceof NativeJavaArray)
		{
			Object aCoord =  Context.jsToJava(oCoordinates,NativeJavaArray.class);
			double ccc[] = new double[((NativeJavaArray)aCoord).getIds().length];
			for(int i = 0 ; i < ((NativeJavaArray)aCoord).getIds().length ; i++)
			{
				// Elements may arrive wrapped as NativeJavaObject or as a bare Double; any other
				// element type leaves 0 in that slot.
				if(((NativeJavaArray)aCoord).get(i,this) instanceof NativeJavaObject)
					ccc [i] = ((Double)((NativeJavaObject)((NativeJavaArray)aCoord).get(i,this)).unwrap());
				else if(((NativeJavaArray)aCoord).get(i,this) instanceof Double)
					ccc [i] = ((Double)((NativeJavaArray)aCoord).get(i,this));	
			}
			double reordered[] = {ccc[0],ccc[3],ccc[2],ccc[1]};
    		aCoordinate = reordered;
			
		}
		else if(oCoordinates instanceof Double[])
		{
			// This Double[] branch and the Integer[] one are tested before Object[], because by
			// array covariance both are also Object[] instances and would otherwise take that
			// branch.
			Double temp[] = (Double []) oCoordinates;
			for(int i = 0 ; i < temp.length ; i++)
				aCoordinate[i] = new Double (temp[i].toString());
			double aCoord[] = {aCoordinate[0],aCoordinate[3],aCoordinate[2],aCoordinate[1]};
    		aCoordinate = aCoord;
		}
		
		else if(oCoordinates instanceof Integer[])
		{
			Integer temp[] = (Integer []) oCoordinates;
			for(int i = 0 ; i < temp.length ; i++)
				aCoordinate[i] = new Double (temp[i].toString());
			double aCoord[] = {aCoordinate[0],aCoordinate[3],aCoordinate[2],aCoordinate[1]};
    		aCoordinate = aCoord;
		}
		
		else if(oCoordinates instanceof Object[])
		{
			Object temp[] = (Object[]) oCoordinates;
			for(int i = 0 ; i < temp.length ; i++)
				aCoordinate[i] = new Double (temp[i].toString());
			double aCoord[] = {aCoordinate[0],aCoordinate[3],aCoordinate[2],aCoordinate[1]};
    		aCoordinate = aCoord;
		}
		return aCoordinate;
	}
}
