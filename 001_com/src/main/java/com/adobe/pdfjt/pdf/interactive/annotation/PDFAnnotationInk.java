/*
 * Wraps an ink annotation and its InkList of paths. newInstance makes a new dictionary with
 * Subtype Ink, and getInstance wraps an existing one through the wrapper cache. procureInkList
 * builds an empty list only when none is present. transform rebuilds every path from its
 * transformed points, stores the new list, and then moves the rectangle and the appearances.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * An ink annotation: freehand paths (InkList), each an array of x y coordinates.
 */
public class PDFAnnotationInk extends PDFAnnotationMarkup
{
    /**
     * Wraps an existing dictionary; reached only through getInstance.
     */
    private PDFAnnotationInk(CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }

    private PDFAnnotationInk(PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The Subtype is set at creation, so new ink annotations are typed from the start.
        super(pdfDocument);
        setSubtype(ASName.k_Ink);
    }

    public static PDFAnnotationInk newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationInk(pdfDocument);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFAnnotationInk getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A cached wrapper for the same object is returned instead of a second one.
        PDFAnnotationInk annot = PDFCosObject.getCachedInstance(cosObject, PDFAnnotationInk.class);
        if (annot == null)
        {
            annot = new PDFAnnotationInk(cosObject);
        }
        return annot;
    }

    public PDFInkList getInkList() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns whatever PDFInkList.getInstance makes of the raw InkList value.
        return PDFInkList.getInstance(getDictionaryCosObjectValue(ASName.k_InkList));
    }

    public void setInkList(PDFInkList inkList) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_InkList, inkList);
    }

    /**
     * The ink list, made empty and set when absent.
     */
    public PDFInkList procureInkList() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new empty list is stored on the annotation before it is returned, so paths added to
        // it later are part of the annotation.
        PDFInkList inkList = getInkList();
        if (inkList == null)
        {
            inkList = PDFInkList.newInstance(getPDFDocument());
            setInkList(inkList);
        }
        return inkList;
    }

    /**
     * The paths, the rectangle and the appearances take the matrix.
     */
    @Override
    public void transform(ASMatrix matrix, double liftHeight)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        PDFInkList inkList = getInkList();
        if (inkList != null)
        {
            // The transformed paths are collected here, and a new list is built from them, rather
            // than editing the existing one.
            List<List<? extends Number>> paths = new ArrayList<List<? extends Number>>();
            for (PDFInk ink : inkList)
            {
                List<Double> path = new ArrayList<Double>();
                // Coordinates are read in x y pairs, and an odd trailing value is dropped. For
                // example, a path [10 20 30] under a translation of (5, 0) becomes [15 20].
                for (int i = 0; i + 1 < ink.size(); i += 2)
                {
                    ASCoordinate point = new ASCoordinate(ink.get(i).doubleValue(), ink.get(i + 1).doubleValue())
                        .transform(matrix);
                    path.add(point.x());
                    path.add(point.y());
                }
                // One output path per input path, in the same order, even when a path yields no
                // points.
                paths.add(path);
            }
            PDFInkList transformed = PDFInkList.newInstance(getPDFDocument());
            transformed.setPaths(paths);
            // Replaces the InkList entry with the new list, so the dictionary then holds the
            // transformed paths.
            setInkList(transformed);
        }
        // The paths are done first, then the rectangle and the appearances, the same order the 3D
        // annotation uses for its steps.
        transformRect(matrix);
        transformAppearances(matrix, liftHeight);
    }
}
