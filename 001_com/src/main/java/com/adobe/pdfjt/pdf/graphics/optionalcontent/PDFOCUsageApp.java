/*
 * Wraps a usage application dictionary, reading and writing its Event, Category and OCGs entries.
 * The Event and Category keys are names created once in static fields. newInstance and the getters
 * share them, so the keys written and the keys read are the same.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A usage application dictionary (an element of a configuration's AS): on the Event (View,
 * Print or Export) the states of the groups OCGs are set from their usage entries of the
 * Category names.
 */
public class PDFOCUsageApp extends PDFCosDictionary
{
    private static final ASName k_Event = ASName.create("Event");
    private static final ASName k_Category = ASName.create("Category");

    private PDFOCUsageApp(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFOCUsageApp getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFOCUsageApp instance = PDFCosObject.getCachedInstance(cosObject, PDFOCUsageApp.class);
        if (instance == null)
        {
            instance = new PDFOCUsageApp(cosObject);
        }
        return instance;
    }

    /**
     * A new usage application for the event and the category names.
     */
    public static PDFOCUsageApp newInstance(PDFDocument pdfDocument, ASName event, List categories)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDocument);
        PDFOCUsageApp app = new PDFOCUsageApp(dict);
        // newInstance writes only Event and Category; OCGs has to be set afterwards with setOCGs.
        app.setDictionaryNameValue(k_Event, event);
        // categories is passed to setDictionaryArrayValue as it is, and its elements become the
        // category names.
        app.setDictionaryArrayValue(k_Category, categories);
        return app;
    }

    public ASName getEvent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(k_Event);
    }

    /**
     * The category names; empty when absent.
     */
    public ArrayList getCategoryList() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A new ArrayList is built on every call, so changing the returned list does not change
        // the dictionary.
        CosArray categories = getDictionaryArrayValue(k_Category);
        ArrayList<ASName> result = new ArrayList<ASName>();
        if (categories != null)
        {
            // The names are added in the order the array holds them.
            result.addAll(Arrays.asList(categories.getArrayName()));
        }
        return result;
    }

    public PDFOCGroupArray getOCGs() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFOCGroupArray.getInstance(getDictionaryCosObjectValue(ASName.k_OCGs));
    }

    /**
     * Null removes OCGs.
     */
    public void setOCGs(PDFOCGroupArray groups) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (groups == null)
        {
            removeValue(ASName.k_OCGs);
        }
        else
        {
            // This replaces any OCGs entry already present.
            setDictionaryValue(ASName.k_OCGs, groups);
        }
    }
}
