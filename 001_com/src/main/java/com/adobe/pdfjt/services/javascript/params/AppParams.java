/*
 * Builds the Param tables held by AppParams. Fields typed Param[] hold an ordered list of entries,
 * and each non-null field typed Param holds one entry whose first argument repeats the field name,
 * as with calculate or fsColor. Many fields of both kinds are left null, so a reader must check
 * for null before indexing or dereferencing. Within each array the fourth argument numbers the
 * entries from 1 upward where it is set, and the fifth argument is true on most entries after the
 * first. All values are fixed at class initialisation, and nothing in the class reads them.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class AppParams
{
    /**
     * Left null, so no Param is built and a read of this field gives null rather than an entry.
     */
    public static final Param viewerVariation = null;
    /**
     * An array field set to null is not the same as an empty array: reading length or iterating
     * over it throws NullPointerException, so callers must check it first.
     */
    public static final Param[] reloadJSFiles = null;
    public static final Param[] goForward = null;
    /**
     * Single entries such as this one pass only a name and Param.Type.Object and leave every later
     * argument null, including the fourth, so they carry no position number.
     */
    public static final Param toolbarHorizontal = new Param("toolbarHorizontal", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * A one-entry table whose sole entry has position 1 and a null fifth argument; clearTimeOut,
     * openFDF, hideToolbarButton, hideMenuItem, trustedFunction and getNthPlugInName are built the
     * same way.
     */
    public static final Param[] clearInterval = new Param[]
    {
        new Param("oInterval", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The only single entry in this class typed Param.Type.Boolean; every other non-null single
     * entry uses Param.Type.Object.
     */
    public static final Param calculate = new Param("calculate", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * cMenuItem sits at position 1 with a null fifth argument, then oDoc at position 2 with true.
     * oDoc here is typed Object, whereas the oDoc entry in alert uses Param.Type.Doc.
     */
    public static final Param[] execMenuItem = new Param[]
    {
        new Param("cMenuItem", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("oDoc", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] findComponent = null;
    public static final Param[] clearTimeOut = new Param[]
    {
        new Param("oTime", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param fsColor = new Param("fsColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param printerNames = null;
    public static final Param[] newCollection = null;
    public static final Param[] execAVDialog = null;
    /**
     * The only single entry in this class that also fills the third argument, with
     * Param.Type.Object.
     */
    public static final Param runtimeHighlightColor = new Param("runtimeHighlightColor", Param.Type.Object, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param capabilities = null;
    /**
     * Eight entries numbered 1 to 8 in array order. cName alone has a null fifth argument and the
     * rest have true. Types are String except nPos, which is Integer, and bPrepend, which is
     * Boolean. addSubMenu repeats the first four entries with the same names, types and numbers,
     * but as separate Param objects.
     */
    public static final Param[] addMenuItem = new Param[]
    {
        new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("cUser", Param.Type.String, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cParent", Param.Type.String, null, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("nPos", Param.Type.Integer, null, 4, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cExec", Param.Type.String, null, 5, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cEnable", Param.Type.String, null, 6, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cMarked", Param.Type.String, null, 7, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bPrepend", Param.Type.Boolean, null, 8, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Both entries set the fifth argument to true, so no entry in this table has null there. The
     * second entry is named Array and sets the third argument to Param.Type.Object.
     */
    public static final Param[] popUpMenu = new Param[]
    {
        new Param("cItem", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null), new Param("Array", Param.Type.Object, Param.Type.Object, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param openInPlace = new Param("openInPlace", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Six entries numbered 1 to 6, all typed Object and all with the fifth argument true,
     * including the first.
     */
    public static final Param[] mailGetAddrs = new Param[]
    {
        new Param("cTo", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cCc", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cBcc", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cCaption", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bCc", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bBcc", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Eight entries like addMenuItem but in a different order: cName stays at 1 with a null fifth
     * argument, oIcon is typed Param.Type.Icon, and cLabel comes last. The shared names cExec,
     * cEnable, cMarked and nPos carry different numbers here (3, 4, 5 and 7 against 5, 6, 7 and
     * 4), so a position looked up by name depends on which table is used.
     */
    public static final Param[] addToolButton = new Param[]
    {
        new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("oIcon", Param.Type.Icon, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cExec", Param.Type.String, null, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cEnable", Param.Type.String, null, 4, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cMarked", Param.Type.String, null, 5, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cTooltext", Param.Type.String, null, 6, true, null, null, null, null, null, null, null, null, null, null, null), new Param("nPos", Param.Type.Integer, null, 7, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cLabel", Param.Type.String, null, 8, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] beginPriv = null;
    public static final Param platform = null;
    public static final Param monitors = null;
    public static final Param[] goBack = null;
    /**
     * Both entries have the fifth argument true, even the first, unlike most tables here where the
     * entry at position 1 has null.
     */
    public static final Param[] getPath = new Param[]
    {
        new Param("cCategory", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cFolder", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param viewerVersion = null;
    public static final Param[] createAVView = null;
    public static final Param fsCursor = new Param("fsCursor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] getResolvedAddresses = null;
    public static final Param fsTimeDelay = new Param("fsTimeDelay", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param language = null;
    /**
     * bUI is the only entry in this class that sets the twelfth argument, to true, and it also
     * fills the ninth and tenth arguments with the strings "true" and "false". The remaining five
     * entries are numbered 2 to 6 with the fifth argument true.
     */
    public static final Param[] mailMsg = new Param[]
    {
        new Param("bUI", Param.Type.Object, null, 1, null, null, null, null, "true", "false", null, true, null, null, null, null), new Param("cTo", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cCc", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cBcc", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cSubject", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cMsg", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param addressBookAvailable = null;
    /**
     * Only cItem carries a position and a third type. The four entries after it are named with the
     * four-letter string "null", not Java null, and leave the fourth and every later argument
     * null.
     */
    public static final Param[] popUpMenuEx = new Param[]
    {
        new Param("cItem", Param.Type.Object, Param.Type.Object, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null), new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null), new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null), new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param doc = null;
    public static final Param constants = new Param("constants", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * The first entry passes Java null as its name but sets the third argument to
     * Param.Type.Object, and the second is named with the string "null"; neither has a position
     * number. setProfile builds the same pair, but without the third type on its first entry.
     */
    public static final Param[] listMenuItems = new Param[]
    {
        new Param(null, Param.Type.Object, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null), new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param thermometer = null;
    public static final Param AGMversion = null;
    public static final Param[] hideToolbarButton = new Param[]
    {
        new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Six entries numbered 1 to 6 with mixed types: String for cMsg and cTitle, Integer for nIcon
     * and nType, Param.Type.Doc for oDoc and Object for oCheckbox. Only cMsg has a null fifth
     * argument.
     */
    public static final Param[] alert = new Param[]
    {
        new Param("cMsg", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("nIcon", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("nType", Param.Type.Integer, null, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cTitle", Param.Type.String, null, 4, true, null, null, null, null, null, null, null, null, null, null, null), new Param("oDoc", Param.Type.Doc, null, 5, true, null, null, null, null, null, null, null, null, null, null, null), new Param("oCheckbox", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] openFDF = new Param[]
    {
        new Param("cDIPath", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param fs = null;
    public static final Param fsEscape = new Param("fsEscape", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Distinct from viewerVersion above because Java field names are case-sensitive; both fields
     * are null.
     */
    public static final Param Viewerversion = null;
    public static final Param fsTransition = new Param("fsTransition", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fsUsePageTiming = new Param("fsUsePageTiming", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] endPriv = null;
    /**
     * cExpr at 1 has a null fifth argument and nMilliseconds at 2 has true. setInterval below uses
     * the same two names and numbers but leaves the fifth argument null on both.
     */
    public static final Param[] setTimeOut = new Param[]
    {
        new Param("cExpr", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("nMilliseconds", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param toolbar = new Param("toolbar", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] listToolbarButtons = null;
    public static final Param[] getString = new Param[]
    {
        new Param("cPlugInName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("cStringId", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The lone entry here has its fifth argument set to true, unlike one-entry tables such as
     * clearInterval or trustedFunction, where it is null.
     */
    public static final Param[] beep = new Param[]
    {
        new Param("nType", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Built identically to trustPropagatorFunction, with a single oFunc entry at position 1, but
     * each table constructs its own Param instance.
     */
    public static final Param[] trustedFunction = new Param[]
    {
        new Param("oFunc", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param runtimeHighlight = new Param("runtimeHighlight", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fullscreen = new Param("fullscreen", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Both entries are typed Object and both have the fifth argument true, so the table has no
     * entry with null there.
     */
    public static final Param[] newDoc = new Param[]
    {
        new Param("nWidth", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null), new Param("nHeight", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param OSversion = null;
    /**
     * Matches the first four entries of addMenuItem in name, type, number and fifth argument.
     */
    public static final Param[] addSubMenu = new Param[]
    {
        new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("cUser", Param.Type.String, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cParent", Param.Type.String, null, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("nPos", Param.Type.Integer, null, 4, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] removeToolButton = null;
    public static final Param[] trustPropagatorFunction = new Param[]
    {
        new Param("oFunc", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] loadPolicyFile = null;
    public static final Param[] isValidSaveLocation = null;
    public static final Param fsLoop = new Param("fsLoop", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fsClick = new Param("fsClick", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] launchURL = new Param[]
    {
        new Param("cURL", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("bNewFrame", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param toolbarVertical = new Param("toolbarVertical", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param formsVersion = null;
    public static final Param[] setInterval = new Param[]
    {
        new Param("cExpr", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("nMilliseconds", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param focusRect = new Param("focusRect", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] measureDialog = null;
    public static final Param[] mailMsgWithAttachment = null;
    public static final Param user = null;
    public static final Param viewerType = null;
    /**
     * All three entries are typed Object and all have the fifth argument true.
     */
    public static final Param[] browseForDoc = new Param[]
    {
        new Param("bSave", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cFilenameInit", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cFSInit", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] setProfile = new Param[]
    {
        new Param(null, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null), new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param printColorProfiles = null;
    /**
     * Six entries numbered 1 to 6, and only cPath has a null fifth argument. bUseConv fills the
     * ninth and tenth arguments with "false" then "true", the reverse of bUI in mailMsg, and
     * leaves the twelfth argument null.
     */
    public static final Param[] openDoc = new Param[]
    {
        new Param("cPath", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("oDoc", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cFS", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bHidden", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bUseConv", Param.Type.Object, null, 5, true, null, null, null, "false", "true", null, null, null, null, null, null), new Param("cDest", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param media = null;
    public static final Param[] newFDF = null;
    public static final Param[] hideMenuItem = new Param[]
    {
        new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param plugIns = null;
    public static final Param activeDocs = null;
    /**
     * Five entries numbered 1 to 5, all typed Object and all with the fifth argument true.
     */
    public static final Param[] response = new Param[]
    {
        new Param("cQuestion", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cTitle", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cDefault", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bPassword", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null), new Param("cLabel", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * nIndex is typed Param.Type.Object here, while the nIndex entries in BookmarkParams are
     * Integer.
     */
    public static final Param[] getNthPlugInName = new Param[]
    {
        new Param("nIndex", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * monitor at 1 has a null fifth argument, and inheritDialog and parentDoc at 2 and 3 have
     * true.
     */
    public static final Param[] execDialog = new Param[]
    {
        new Param("monitor", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("inheritDialog", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("parentDoc", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] browseForMultipleDocs = null;
    public static final Param fromPDFConverters = null;
    public static final Param CTversion = null;
    public static final Param numPlugIns = null;
    public static final Param Username = null;
    /**
     * One of nine fs-prefixed single entries (fsColor, fsCursor, fsTimeDelay, fsEscape,
     * fsTransition, fsUsePageTiming, fsLoop, fsClick and fsUseTimer), all built from just a name
     * and Param.Type.Object; fs itself is null.
     */
    public static final Param fsUseTimer = new Param("fsUseTimer", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
