package com.adobe.pdfjt.services.pdfa.error;

import com.adobe.pdfjt.core.types.ASName;

/**
 * Error codes for the document catalog checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFACatalogErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    openActionNotAllowed,
    additionalActionsNotAllowed,
    optionalContentNotAllowed,
    namedEmbeddedFilesNotAllowed,
    certifyingSignatureNotAllowed,
    xfaNotAllowed,
    namedJavaScriptsNotAllowed,
    actionLaunchNotAllowed,
    actionSoundNotAllowed,
    actionMovieNotAllowed,
    actionResetFormNotAllowed,
    actionImportDataNotAllowed,
    actionJavaScriptNotAllowed,
    actionSetStateNotAllowed,
    actionNoOpNotAllowed,
    nullPageAsDestination;
    /**
     * Returns the error code for an action of the given type that PDF/A-1 does not permit, or null
     * when the action type is permitted.
     * @param actionType the action's subtype
     * @return the error code, or null
     */
    public static PDFACatalogErrorCode getErrorCode(ASName actionType)
    {
        if (actionType == ASName.k_Launch)
            return actionLaunchNotAllowed;
        if (actionType == ASName.k_Sound)
            return actionSoundNotAllowed;
        if (actionType == ASName.k_Movie)
            return actionMovieNotAllowed;
        if (actionType == ASName.k_ResetForm)
            return actionResetFormNotAllowed;
        if (actionType == ASName.k_ImportData)
            return actionImportDataNotAllowed;
        if (actionType == ASName.k_JavaScript)
            return actionJavaScriptNotAllowed;
        if (actionType == ASName.create("SetState"))
            return actionSetStateNotAllowed;
        if (actionType == ASName.k_NoOp)
            return actionNoOpNotAllowed;
        // Only the action types of PDF 1.4 that PDF/A-1 keeps are permitted.
        if (actionType == ASName.k_GoTo || actionType == ASName.k_GoToR || actionType == ASName.k_Thread
            || actionType == ASName.k_URI || actionType == ASName.k_Named || actionType == ASName.k_SubmitForm)
            return null;
        return openActionNotAllowed;
    }

}

