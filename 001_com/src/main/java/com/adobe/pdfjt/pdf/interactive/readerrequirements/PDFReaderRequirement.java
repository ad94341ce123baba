/*
 * Wraps a reader requirement dictionary whose Type is ReaderRequirement and whose S entry names
 * one requirement. When the requirement is UseOutputIntent, the dictionary also holds an
 * OutputIntentChoice. The setters accept only names from two fixed lists and reject null, so
 * neither key can be removed through this class. newInstance creates the dictionary, then sets
 * Type, then S, then the choice when it applies. getInstance reuses a cached wrapper for an
 * existing COS object.
 */
package com.adobe.pdfjt.pdf.interactive.readerrequirements;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Arrays;

public class PDFReaderRequirement extends PDFCosDictionary
{

    /**
     * The fifteen names that setReaderRequirementType accepts for S; any other name is rejected.
     */
    private static final ASName[] readerRequirementTypes = { ASName.k_UseOutputIntent, ASName.k_NoICCAlternates,
        ASName.k_StrictSeparationColors, ASName.k_IgnoreDeviceGS, ASName.k_RequireOverprintPreview, ASName.k_StrictJP2KColor,
        ASName.k_StrictAppearances, ASName.k_DisplayAnnotationContents, ASName.k_DisableNonGoToActions,
        ASName.k_DisplayActionInfo, ASName.k_IgnoreDocInfo, ASName.k_IgnoreThumbs, ASName.k_IgnoreTransitions,
        ASName.k_StrictOptionalContent, ASName.k_DisplayEmbeddedFiles };

    /**
     * The three names that setOutputIntentChoice accepts.
     */
    private static final ASName[] outputIntentChoiceValues = { ASName.k_GTS_PDFX, ASName.k_GTS_PDFA1, ASName.k_ISO_PDFE1 };

    private PDFReaderRequirement(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFReaderRequirement newInstance(PDFDocument pdfDoc, ASName aReaderRequirementType,
                                                   ASName outputIntentChoice) throws PDFInvalidDocumentException,
                                                       PDFIOException, PDFSecurityException,
                                                       PDFInvalidParameterException
    {
        // A null type is rejected before any dictionary is created in the document.
        if (aReaderRequirementType == null)
        {
            throw new PDFInvalidParameterException("ReaderRequirementType is required when creating"
                + " newInstance of PDFReaderRequirements.");
        }

        CosDictionary cosDictionary = PDFCosObject.newCosDictionary(pdfDoc);

        PDFReaderRequirement pdfReaderRequirement = new PDFReaderRequirement(cosDictionary);
        pdfReaderRequirement.setDictionaryNameValue(ASName.k_Type, ASName.k_ReaderRequirement);
        // An unlisted type throws PDFInvalidParameterException from this call, after the
        // dictionary has already been created.
        pdfReaderRequirement.setReaderRequirementType(aReaderRequirementType);

        // Compared by reference. For UseOutputIntent, a null or unlisted outputIntentChoice makes
        // setOutputIntentChoice throw, so this type needs a valid choice. For every other type,
        // outputIntentChoice is ignored.
        if (aReaderRequirementType == ASName.k_UseOutputIntent)
        {
            pdfReaderRequirement.setOutputIntentChoice(outputIntentChoice);
        }

        return pdfReaderRequirement;
    }

    public static PDFReaderRequirement getInstance(CosObject cosObject) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // When checkNullCosObject yields null, null is returned instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        PDFReaderRequirement pdfReaderRequirement = PDFCosObject.getCachedInstance(cosObject,
            PDFReaderRequirement.class);

        if (pdfReaderRequirement == null)
        {
            pdfReaderRequirement = new PDFReaderRequirement(cosObject);
        }

        return pdfReaderRequirement;
    }

    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    public ASName getReaderRequirementType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_S);
    }

    /**
     * Unlike getReaderRequirementType, this throws PDFInvalidDocumentException when S is absent,
     * so callers can rely on a non-null result.
     */
    public ASName requireReaderRequirementType() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
        ASName readerRequirementType = getDictionaryNameValue(ASName.k_S);

        if (readerRequirementType == null)
        {
            throw new PDFInvalidDocumentException("Unable to get RequirementType.");
        }

        return readerRequirementType;
    }

    public void setReaderRequirementType(ASName aReaderRequirementType) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null is rejected because S is required. Membership is checked with List.contains, which
        // uses equals against the fifteen allowed names.
        if (aReaderRequirementType == null)
        {
            throw new PDFInvalidParameterException("RequirementType is a required key therefore cannot be removed.");
        }

        else if (Arrays.asList(readerRequirementTypes).contains(aReaderRequirementType))
        {
            setDictionaryNameValue(ASName.k_S, aReaderRequirementType);
        }
        else
        {
            throw new PDFInvalidParameterException("Value " + aReaderRequirementType + " is outside of bound for"
                + " ReaderRequirementType.");
        }
    }

    public ASName getOutputIntentChoice() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_OutputIntentChoice);
    }

    public void setOutputIntentChoice(ASName anOutputIntentChoice) throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidParameterException
    {
        // Same rules as for the type, applied to the three allowed output intent choices.
        if (anOutputIntentChoice == null)
        {
            throw new PDFInvalidParameterException("OutputIntentChoice is a required key therefore cannot be removed.");
        }

        else if (Arrays.asList(outputIntentChoiceValues).contains(anOutputIntentChoice))
        {
            setDictionaryNameValue(ASName.k_OutputIntentChoice, anOutputIntentChoice);
        }
        else
        {
            throw new PDFInvalidParameterException("Value " + anOutputIntentChoice + " is outside of bound for"
                + " OutputIntentChoice.");
        }
    }

}
