/*
 * Maps between PDF actions and their XPDF handlers in both directions. newXPDFActionInstance picks
 * a handler class from the action's subtype. newSkeletonInstance builds an empty action of the
 * matching class from an XML tag name. XPDFAction uses the second when reading a 'Next' list and
 * the first to get the handler that fills in the new action. Both dispatch on the same eleven
 * names, from GoTo to JavaScript.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFormImportData;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoTo;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoToEmbedded;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoToRemote;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionLaunch;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionNamed;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionSetOCGState;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionSound;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionTransition;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionURI;

public class XPDFActionFactory
{
    /**
     * Never returns null for a non-null action, because the last branch covers every unmatched
     * subtype.
     */
    public static XPDFAction newXPDFActionInstance(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The subtype is compared by reference against the ASName constants, and the cast to the
        // matching class throws ClassCastException if the action object is not of that class.
        ASName subtype = action.getSubtype();
        if (ASName.k_GoTo == subtype)
        {
            return new XPDFActionGoTo((PDFActionGoTo)action);
        }
        else if (ASName.k_GoToE == subtype)
        {
            return new XPDFActionGoToEmbedded((PDFActionGoToEmbedded)action);
        }
        else if (ASName.k_GoToR == subtype)
        {
            return new XPDFActionGoToRemote((PDFActionGoToRemote)action);
        }
        else if (ASName.k_Launch == subtype)
        {
            return new XPDFActionLaunch((PDFActionLaunch)action);
        }
        else if (ASName.k_URI == subtype)
        {
            return new XPDFActionURI((PDFActionURI)action);
        }
        else if (ASName.k_Sound == subtype)
        {
            return new XPDFActionSound((PDFActionSound)action);
        }
        else if (ASName.k_Named == subtype)
        {
            return new XPDFActionNamed((PDFActionNamed)action);
        }
        else if (ASName.k_SetOCGState == subtype)
        {
            return new XPDFActionSetOCGState((PDFActionSetOCGState)action);
        }
        else if (ASName.k_Trans == subtype)
        {
            return new XPDFActionTransition((PDFActionTransition)action);
        }
        else if (ASName.k_ImportData == subtype)
        {
            return new XPDFActionFormImportData((PDFActionFormImportData)action);
        }
        else if (ASName.k_JavaScript == subtype)
        {
            return new XPDFActionJavaScript((PDFActionJavaScript)action);
        }
        else
        {
            // Any other subtype, including a null one, gets the plain XPDFAction, whose export
            // writes nothing but which still reads 'Next' lists.
            return new XPDFAction(action);
        }
    }

    /**
     * Tag names are the same strings as the subtype names. For example, 'GoTo' yields an empty
     * PDFActionGoTo created for parentDocument, which the caller then fills from the element's
     * content.
     */
    public static PDFAction newSkeletonInstance(String tagName,
                                                PDFDocument parentDocument)
       throws PDFInvalidDocumentException,
              PDFIOException,
              PDFSecurityException
    {
        // A null tag gives null, the same as an unknown tag, so callers need only one check.
        if (tagName == null)
        {
            return null;
        }

        if ("GoTo".equals(tagName))
        {
            return PDFActionGoTo.newSkeletonInstance(parentDocument);
        }
        else if ("GoToE".equals(tagName))
        {
            return PDFActionGoToEmbedded.newSkeletonInstance(parentDocument);
        }
        else if ("GoToR".equals(tagName))
        {
            return PDFActionGoToRemote.newSkeletonInstance(parentDocument);
        }
        else if ("Launch".equals(tagName))
        {
            return PDFActionLaunch.newSkeletonInstance(parentDocument);
        }
        else if ("URI".equals(tagName))
        {
            return PDFActionURI.newSkeletonInstance(parentDocument);
        }
        else if ("Sound".equals(tagName))
        {
            return PDFActionSound.newSkeletonInstance(parentDocument);
        }
        else if ("Named".equals(tagName))
        {
            return PDFActionNamed.newSkeletonInstance(parentDocument);
        }
        else if ("SetOCGState".equals(tagName))
        {
            return PDFActionSetOCGState.newSkeletonInstance(parentDocument);
        }
        else if ("Trans".equals(tagName))
        {
            return PDFActionTransition.newSkeletonInstance(parentDocument);
        }
        else if ("ImportData".equals(tagName))
        {
            return PDFActionFormImportData.newSkeletonInstance(parentDocument);
        }
        else if ("JavaScript".equals(tagName))
        {
            return PDFActionJavaScript.newSkeletonInstance(parentDocument);
        }
        else
        {
            // Null here makes XPDFAction report the tag through XPDFInvalidElement.
            return null;
        }
    }
}
