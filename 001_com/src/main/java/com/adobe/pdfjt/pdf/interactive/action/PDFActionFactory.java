package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * Maps an action dictionary to the wrapper class that matches its S entry.
 */
public class PDFActionFactory
{

    /**
     * Returns the action from the cosObject, by identifying the right implementation of the actions
     * in terms of the S key.
     *
     * @param cosObject
     * @return the PDFAction corresponding to the cosObject provided. This could be an implementation
     *         class for an actual action type specified in the specification or also could be an
     *         private or yet-to-be-studied action type in which case a generic PDFActionUnknown is
     *         returned.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFAction getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null object, or one of type 0, gives null rather than an action.
        if (cosObject == null || cosObject.getType() == CosObject.t_Null) {
            return null;
        }

        // Any other value that is not a dictionary is a document error, reported with its object
        // number.
        if (cosObject instanceof CosDictionary == false) {
            throw new PDFInvalidDocumentException(
                    "cosObject is not an itnstance of CosDictionary which was expected. Object Number =" +
                    cosObject.getObjNum()
            );
        }

        CosDictionary cosDict = (CosDictionary)cosObject;
        // A dictionary with no S entry, or with an S that matches nothing below, falls through to
        // PDFActionUnknown, so a dictionary always yields some action.
        if (cosDict.containsKey(ASName.k_S)) {
            ASName subtype = cosDict.getName(ASName.k_S);
            // Names are compared by reference with ==, including those built by ASName.create. A
            // match therefore depends on equal names resolving to the same ASName object.
            if (subtype == ASName.k_GoTo) {
                return PDFActionGoTo.getInstance(cosObject);
            }
            if (subtype == ASName.k_GoToE) {
                return PDFActionGoToEmbedded.getInstance(cosObject);
            }
            if (subtype == ASName.k_GoToR) {
                return PDFActionGoToRemote.getInstance(cosObject);
            }
            if (subtype == ASName.k_Launch) {
                return PDFActionLaunch.getInstance(cosObject);
            }
            if (subtype == ASName.k_Thread) {
                return PDFActionThread.getInstance(cosObject);
            }
            if (subtype == ASName.k_URI) {
                return PDFActionURI.getInstance(cosObject);
            }
            if (subtype == ASName.k_Sound) {
                return PDFActionSound.getInstance(cosObject);
            }
            if (subtype == ASName.k_Movie) {
                return PDFActionMovie.getInstance(cosObject);
            }
            if (subtype == ASName.k_Hide) {
                return PDFActionHide.getInstance(cosObject);
            }
            if (subtype == ASName.k_Named) {
                return PDFActionNamed.getInstance(cosObject);
            }
            if (subtype == ASName.k_SetOCGState) {
                return PDFActionSetOCGState.getInstance(cosObject);
            }
            if (subtype == ASName.k_Rendition) {
                return PDFActionRendition.getInstance(cosObject);
            }
            if (subtype == ASName.k_Trans) {
                return PDFActionTransition.getInstance(cosObject);
            }
            if (subtype == ASName.k_GoTo3DView) {
                return PDFActionGoTo3DView.getInstance(cosObject);
            }
            if (subtype == ASName.create("set-state")) {
                return PDFActionSetState.getInstance(cosObject);
            }
            if (subtype == ASName.create("no-op")) {
                return PDFActionNoOp.getInstance(cosObject);
            }
            // Form actions are built directly here rather than through PDFActionForm.getInstance.
            if (subtype == ASName.k_SubmitForm) {
                return PDFActionFormSubmit.getInstance(cosObject);
            }
            if (subtype == ASName.k_ResetForm) {
                return PDFActionFormReset.getInstance(cosObject);
            }
            if (subtype == ASName.k_ImportData) {
                return PDFActionFormImportData.getInstance(cosObject);
            }
            if (subtype == ASName.k_JavaScript) {
                return PDFActionJavaScript.getInstance(cosObject);
            }
        }

        // If none of the above, then it is a private or a yet to be implemented action type. return
        // a generic PDFActionUnknown.
        return PDFActionUnknown.getInstance(cosObject);
    }
}
