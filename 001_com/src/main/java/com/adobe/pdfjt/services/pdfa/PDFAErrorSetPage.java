/*
 * Holds the page checks of a PDF/A validation as PDFAPageErrorCode values in the inherited
 * PDFAErrorSet, and maps action names to page codes. A caller can pass an action's name to the
 * static getErrorCode and record the non-null result through addErrorCode or the one-argument
 * constructor. The per-action queries then report that code, additionalActionsNotAllowed combines
 * nine action queries, and toString lists a message for each true query after the base text.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAPageErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetPage extends PDFAErrorSet
{
    /**
     * Binds the new, empty set to the page code class, whose constants are what every query below
     * looks up.
     */
    public PDFAErrorSetPage() {
        super(PDFAPageErrorCode.class);
    }

    public PDFAErrorSetPage(PDFAErrorCode eCode) {
        this();
        addErrorCode(eCode);
    }

    public boolean nonUnityUserUnits() {
        return errorCodeSet(PDFAPageErrorCode.nonUnityUserUnits);
    }

    /**
     * Queries ending in Present or NotPresent still look up the matching NotAllowed code. This one
     * is true once actionLaunchNotAllowed has been recorded.
     */
    public boolean actionLaunchPresent() {
        return errorCodeSet(PDFAPageErrorCode.actionLaunchNotAllowed);
    }

    public boolean actionSoundPresent() {
        return errorCodeSet(PDFAPageErrorCode.actionSoundNotAllowed);
    }

    public boolean actionMoviePresent() {
        return errorCodeSet(PDFAPageErrorCode.actionMovieNotAllowed);
    }

    public boolean actionResetFormNotPresent() {
        return errorCodeSet(PDFAPageErrorCode.actionResetFormNotAllowed);
    }

    public boolean actionImportDataPresent() {
        return errorCodeSet(PDFAPageErrorCode.actionImportDataNotAllowed);
    }

    public boolean actionJavaScriptPresent() {
        return errorCodeSet(PDFAPageErrorCode.actionJavaScriptNotAllowed);
    }

    public boolean actionSetStatePresent() {
        return errorCodeSet(PDFAPageErrorCode.actionSetStateNotAllowed);
    }

    public boolean actionNoOpPresent() {
        return errorCodeSet(PDFAPageErrorCode.actionNoOpNotAllowed);
    }

    public boolean namedActionNotAllowed() {
        return errorCodeSet(PDFAPageErrorCode.namedActionNotAllowed);
    }

    public boolean transparencyGroupNotAllowed() {
        return errorCodeSet(PDFAPageErrorCode.transparencyGroupNotAllowed);
    }

    public boolean objectXMPMetadataInvalid() {
        return errorCodeSet(PDFAPageErrorCode.objectXMPMetadataInvalid);
    }

    /**
     * True as soon as any of the nine action or named-action codes is recorded.
     * transparencyGroupNotAllowed, nonUnityUserUnits and object metadata are not part of this
     * test.
     */
    public boolean additionalActionsNotAllowed() {
        return (actionImportDataPresent()
                || actionJavaScriptPresent()
                || actionLaunchPresent()
                || actionMoviePresent()
                || actionNoOpPresent()
                || actionResetFormNotPresent()
                || actionSetStatePresent()
                || actionSoundPresent()
                || namedActionNotAllowed());
    }

    @Override
    public boolean pdfGeneralFailure() {
        return errorCodeSet(PDFAPageErrorCode.pdfGeneralFailure);
    }

    /**
     * Matches the six ASName constants by reference with ==, so only a name that is the same
     * object as k_Launch, k_Sound and the others takes those branches. Any other name falls
     * through to the text checks below.
     */
    public static PDFAPageErrorCode getErrorCode(ASName actionName)
    {
        if (actionName == ASName.k_Launch) {
            return PDFAPageErrorCode.actionLaunchNotAllowed;               //"Launch"
        }
        if (actionName == ASName.k_Sound) {
            return PDFAPageErrorCode.actionSoundNotAllowed;                //"Sound"
        }
        if (actionName == ASName.k_Movie) {
            return PDFAPageErrorCode.actionMovieNotAllowed;                //"Movie"
        }
        if (actionName == ASName.k_ResetForm) {
            return PDFAPageErrorCode.actionResetFormNotAllowed;            //"ResetForm"
        }
        if (actionName == ASName.k_ImportData) {
            return PDFAPageErrorCode.actionImportDataNotAllowed;           //"ImportData"
        }
        if (actionName == ASName.k_JavaScript) {
            return PDFAPageErrorCode.actionJavaScriptNotAllowed;           //"JavaScript"
        }

        // Case is ignored and hyphens are not stripped, so "SetState" and "set-state" both map to
        // actionSetStateNotAllowed, while "Set_State" does not.
        String actionStr = actionName.asString();
        if ("set-state".equalsIgnoreCase(actionStr) ||
            "setstate".equalsIgnoreCase(actionStr)) {
            return PDFAPageErrorCode.actionSetStateNotAllowed;             //"SetState"
        }

        if ("no-op".equalsIgnoreCase(actionStr) ||
            "nop".equalsIgnoreCase(actionStr)) {
            return PDFAPageErrorCode.actionNoOpNotAllowed;                 //"NoOp"
        }

        // Any action not listed here, for example GoTo, yields null, and the caller must check for
        // that before recording a code.
        return null;
    }

    /**
     * Each action that is set produces two entries: its own message and, through
     * additionalActionsNotAllowed, the "Additional Actions" message. A recorded Launch code
     * therefore adds both "action launch not allowed" and "Document contains Additional Actions".
     */
    @Override
    public String toString() {
        ArrayList errors = new ArrayList();
        if (pdfGeneralFailure()) {
            errors.add("pdf general failure");
        }
        if (nonUnityUserUnits()) {
            errors.add("UserUnits not set to 1.0");
        }
        if (actionLaunchPresent()) {
            errors.add("action launch not allowed");
        }
        if (actionSoundPresent()) {
            errors.add("action sound not allowed");
        }
        if (actionMoviePresent()) {
            errors.add("action movie not allowed");
        }
        if (actionResetFormNotPresent()) {
            errors.add("action resetform not allowed");
        }
        if (actionImportDataPresent()) {
            errors.add("action import data not allowed");
        }
        if (actionJavaScriptPresent()) {
            errors.add("action javascript not allowed");
        }
        if (actionSetStatePresent()) {
            errors.add("action set state not allowed");
        }
        if (actionNoOpPresent()) {
            errors.add("action no-op not allowed");
        }
        // Reuses the combined query, so this line appears at most once however many action codes
        // are recorded.
        if (additionalActionsNotAllowed()) {
            errors.add("Document contains Additional Actions");
        }
        if (namedActionNotAllowed()) {
            errors.add("Named actions other than NextPage, PrevPage, FirstPage, and LastPage shall not be permitted");
        }
        if (transparencyGroupNotAllowed()) {
            errors.add("A Group object with an S key with a value of Transparency shall not be included in a page dictionary");
        }
        if (objectXMPMetadataInvalid()) {
            errors.add("Object XMP metadata is not valid");
        }

        // ArrayList formatting places the messages in brackets after the base text; with nothing
        // recorded the result ends in "[]".
        return super.toString() + " " + errors;
    }

}
