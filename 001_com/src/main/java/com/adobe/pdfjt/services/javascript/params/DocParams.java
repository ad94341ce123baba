/*
 * Holds a fixed catalogue of Param descriptors as public static final fields that other code reads
 * directly by field name; there is no lookup method and no per-instance state. A field typed Param
 * carries one descriptor, and in every non-null one the first constructor argument repeats the
 * field's own name. A field typed Param[] carries an ordered sequence in which the fourth argument
 * counts 1, 2, 3 and so on in array order, wherever it is not null. Many fields of both kinds are
 * null, so a reader gets no descriptor for them and must test before use. Every value is built
 * once during class initialization and then shared by all readers.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Declares only static members, so every value is reached through the class name and no instance
 * is needed. The Param[] fields are final references only: the array elements can still be
 * reassigned, and any such write would be seen by every other reader of the same field. Code that
 * wants to adjust a sequence should copy it first.
 */
public class DocParams {
    /**
     * A field initialised to null, like this one, hands null to any reader. The same holds for
     * every other null field below, whether typed Param or Param[]. Code that walks these fields
     * has to skip nulls rather than dereference them.
     */
    public static final Param xfa = null;
    public static final Param permStatusReady = null;
    /**
     * Every non-null scalar descriptor in this class uses at most the first three constructor
     * arguments and leaves the fourth through sixteenth null. That sets them apart from array
     * entries, which put a position number in the fourth slot and often true in the fifth.
     */
    public static final Param delay = new Param("delay", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param dynamicXFAForm = null;
    /**
     * Only this field and calculate use Param.Type.Boolean among the scalar descriptors. The
     * others use Param.Type.String or Param.Type.Object, so a reader that switches on the type
     * sees Boolean for just these two names.
     */
    public static final Param dirty = new Param("dirty", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param documentFileName = null;
    public static final Param author = null;
    public static final Param securityHandler = null;
    public static final Param hidden = null;
    /**
     * Six scalar descriptors use Param.Type.String: metadata, title, keywords, baseURL, layout and
     * subject. The other non-null scalars use Object, apart from dirty and calculate, which use
     * Boolean.
     */
    public static final Param metadata = new Param("metadata", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param modDate = null;
    public static final Param URL = null;
    public static final Param XFAForeground = null;
    public static final Param certified = null;
    public static final Param noautocomplete = new Param("noautocomplete", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param title = new Param("title", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param external = null;
    public static final Param isModal = null;
    public static final Param nocache = new Param("nocache", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param docID = null;
    /**
     * The three entries take positions 1, 2 and 3, and each passes true as its fifth argument.
     * aFields is the only one with a non-null third argument, Param.Type.Object, and it also sets
     * the ninth and eleventh slots. cPath puts "txt" in the thirteenth slot, the same slot that
     * exportAsFDF, exportAsXFDF, extractPages and exportXFAData fill for their cPath entries.
     */
    public static final Param[] exportAsText = {new Param("bNoPassword", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null), new Param("aFields", Param.Type.Object, Param.Type.Object, 2, true, null, null, null, "dummy", null, "", null, null, null, null, null), new Param("cPath", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, "txt", null, null, null)};
    public static final Param producer = null;
    /**
     * A null Param[] is not the same as an empty array: taking its length or iterating it throws
     * NullPointerException. No field in this class is declared as an empty array, so an array
     * field here is either null or holds at least one entry.
     */
    public static final Param[] getModifications = null;
    public static final Param filesize = null;
    public static final Param[] preflight = null;
    public static final Param pane = new Param("pane", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Five entries at positions 1 to 5, all Param.Type.Object with true in the fifth slot.
     * Compared with exportAsXFDF, the first three names and bAnnotations at 5 match, but position
     * 4 is bFlags here and cPath there. So position 4 cannot be mapped by index alone between the
     * two. aFields here leaves the ninth and eleventh slots null.
     */
    public static final Param[] exportAsXFDFStr = {new Param("bAllFields", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bNoPassword", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("aFields", Param.Type.Object, Param.Type.Object, 3, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bFlags", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null), new Param("bAnnotations", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param keywords = new Param("keywords", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param creator = null;
    public static final Param baseURL = new Param("baseURL", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param creationDate = null;
    public static final Param path = null;

    public static final Param app = null;

    public static final Param alternatePresentations = null;
    /**
     * This field and spellLanguageOrder are the only scalar descriptors that pass a second type as
     * the third argument, both Param.Type.Object. Every other non-null scalar leaves that slot
     * null.
     */
    public static final Param spellDictionaryOrder = new Param("spellDictionaryOrder", Param.Type.Object, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param dataObjects = null;
    public static final Param Collab = null;
    public static final Param collection = null;
    public static final Param disclosed = new Param("disclosed", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param media = new Param("media", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param mouseX = null;
    public static final Param mouseY = null;
    public static final Param layout = new Param("layout", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param spellLanguageOrder = new Param("spellLanguageOrder", Param.Type.Object, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null);


    /**
     * All three entries use Param.Type.Integer, take positions 1 to 3 and pass true as the fifth
     * argument. flattenPages, setPageRotations and addThumbnails follow the same Integer-with-true
     * pattern for their page-range entries.
     */
    public static final Param[] newPage = {
            new Param("nPage", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nWidth", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nHeight", Param.Type.Integer, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] syncAnnotScan = null;
    /**
     * nPage is declared with Param.Type.Object here, and also in getPageTransition,
     * getPageNumWords, movePage, insertPages and replacePages. getAnnots, getPageLabel,
     * getPageRotation, addLink and getAnnot declare an entry of the same name with
     * Param.Type.Integer. A reader cannot infer the type from the entry name.
     */
    public static final Param[] getOCGs = {new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param hostContainer = null;
    public static final Param zoom = new Param("zoom", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param numFields = null;
    /**
     * A single String entry with a null fifth argument. getTemplate, removeTemplate, removeScript,
     * removeField, getIcon, removeIcon, deleteIcon, getDataObject and removeDataObject are built
     * with exactly the same arguments, so changing one does not change the others.
     */
    public static final Param[] getField = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};

    public static final Param numTemplates = null;
    /**
     * Three Integer entries at positions 1 to 3, each with true in the fifth slot. A third entry
     * follows the nStart and nEnd pair, which removeThumbnails and deletePages do not have.
     */
    public static final Param[] flattenPages = {new Param("nStart", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nNonPrint", Param.Type.Integer, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * cBox is Object at position 1 and nPage is Integer at position 2, both with true in the fifth
     * slot. In setPageBoxes cBox also sits at position 1, but it is followed by nStart and nEnd as
     * Integer and by rBox, which carries a second type.
     */
    public static final Param[] getPageBox = {new Param("cBox", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nPage", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * bAllowAuth here uses Param.Type.Boolean. The only other array entry with that type is
     * bReverse in getAnnots. In exportDataObject an entry of the same name, bAllowAuth, is
     * declared with Param.Type.Object at position 3, so the two descriptors differ in type as well
     * as position.
     */
    public static final Param[] getDataObjectContents = {
            new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bAllowAuth", Param.Type.Boolean, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param numIcons = null;

    public static final Param[] getNthIconName = null;

    /**
     * oIcon is the only descriptor in the class that uses Param.Type.Icon. Both entries leave the
     * fifth argument null, and cName is typed String here, whereas importIcon declares its cName
     * with Param.Type.Object.
     */
    public static final Param[] addIcon = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oIcon", Param.Type.Icon, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param numPages = null;
    public static final Param[] printSepsWithParams = null;
    /**
     * cType is Param.Type.Object here but Param.Type.String in removeRequirement. Both arrays list
     * cType at position 1 with a null fifth argument, so they agree on position but not on type.
     */
    public static final Param[] addRequirement = {new Param("cType", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oReq", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param pageWindowRect = null;
    public static final Param[] calculateNow = null;
    public static final Param[] getSignatureStatus = null;
    public static final Param[] exportAsTextStr = null;
    /**
     * cName uses Param.Type.Object with a null fifth argument, and nPage uses Integer with true.
     * This differs from getTemplate and removeTemplate, which type their cName entries as String.
     */
    public static final Param[] createTemplate = {new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),

            new Param("nPage", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * bUI sets the ninth slot to "true" and the tenth to "false", and puts true in both the fifth
     * and the twelfth slot. mailForm builds bUI with the same ninth, tenth and twelfth values but
     * a null fifth argument. The remaining five entries of the two arrays match name for name and
     * position for position.
     */
    public static final Param[] mailDoc = {
            new Param("bUI", Param.Type.Object, null, 1, true, null, null, null, "true", "false", null, true, null, null, null, null),
            new Param("cTo", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cCc", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cBcc", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cSubject", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cMsg", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param bookmarkRoot = null;
    public static final Param isInCollection = null;
    /**
     * Nineteen entries. cText alone is typed String; the rest are Object, and aColor carries a
     * second type. From nStart onward the names match addWatermarkFromFile but sit three places
     * later: nStart is 6 here and 3 there, and nOpacity is 19 here and 16 there. Shared names
     * therefore cannot be copied across by index.
     */
    public static final Param[] addWatermarkFromText = {
            new Param("cText", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nTextAlign", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cFont", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nFontSize", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("aColor", Param.Type.Object, Param.Type.Object, 5, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nStart", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Object, null, 7, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bOnTop", Param.Type.Object, null, 8, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bOnScreen", Param.Type.Object, null, 9, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bOnPrint", Param.Type.Object, null, 10, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nHorizAlign", Param.Type.Object, null, 11, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nVertAlign", Param.Type.Object, null, 12, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nHorizValue", Param.Type.Object, null, 13, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nVertValue", Param.Type.Object, null, 14, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bPercentage", Param.Type.Object, null, 15, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nScale", Param.Type.Object, null, 16, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bFixedPrint", Param.Type.Object, null, 17, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nRotation", Param.Type.Object, null, 18, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nOpacity", Param.Type.Object, null, 19, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Five Object entries. Only cTemplate has a null fifth argument, while nPage, bRename,
     * bOverlay and oXObject each pass true.
     */
    public static final Param[] spawnPageFromTemplate =
            {new Param("cTemplate", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nPage", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("bRename", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("bOverlay", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("oXObject", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null)

            };
    /**
     * cBox and rBox are Object, with rBox carrying a second type, and nStart and nEnd are Integer.
     * All four pass true in the fifth slot. The nStart and nEnd pair matches getPageBox's use of
     * Integer for page numbers rather than the Object used by removeWeblinks.
     */
    public static final Param[] setPageBoxes =
            {new Param("cBox", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nStart", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nEnd", Param.Type.Integer, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("rBox", Param.Type.Object, Param.Type.Object, 4, true, null, null, null, null, null, null, null, null, null, null, null)

            };
    public static final Param[] DigSigGetUBRightsTest = null;
    /**
     * A single String entry with a null fifth argument, shaped exactly like the getField entry.
     */
    public static final Param[] removeRequirement = {new Param("cType", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * cPath at position 1 passes null as both its fifth and thirteenth arguments. The cPath
     * entries in exportAsText, exportAsFDF and exportAsXFDF pass true and a string in those slots
     * instead. The remaining four entries are Object with true.
     */
    public static final Param[] saveAs =
            {new Param("cPath", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cConvID", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cFS", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("bCopy", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("bPromptToOverwrite", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    /**
     * Nine Object entries at positions 1 to 9, each passing true in the fifth slot. printParams at
     * position 9 is the only one without a leading lower-case type letter in its name.
     */
    public static final Param[] print = {
            new Param("bUI", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nStart", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, "prn,ps", null, null, null),
            new Param("nEnd", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bSilent", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bShrinkToFit", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bPrintAsImage", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bReverse", Param.Type.Object, null, 7, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bAnnotations", Param.Type.Object, null, 8, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("printParams", Param.Type.Object, null, 9, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Two Object entries with true in the fifth slot. They are typed differently from the Integer
     * page-range entries used in newPage.
     */
    public static final Param[] scroll = {
            new Param("nX", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nY", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] getPrintParams = null;
    /**
     * cPath passes true in the fifth slot and leaves the thirteenth null. importAnFDF and
     * importXFAData are built identically, which contrasts with the export arrays whose cPath
     * fills the thirteenth slot.
     */
    public static final Param[] importAnXFDF =
            {new Param("cPath", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    /**
     * oSecHdlr here passes true in the fifth slot, whereas in appRightsSign the entry of the same
     * name leaves it null. The second entry differs too: nValidateOption here, oDocRights there.
     */
    public static final Param[] appRightsValidate = {
            new Param("oSecHdlr", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nValidateOption", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] getPrintSepsParams = null;
    public static final Param[] valueOf = null;
    public static final Param selectedAnnots = null;
    /**
     * cPath's thirteenth argument holds two comma-separated items with a space after the comma,
     * unlike the single items in the other cPath entries. aPackets carries a second type, as does
     * the aPackets entry at position 18 of submitForm.
     */
    public static final Param[] exportXFAData =
            {new Param("cPath", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, "xdp, xml", null, null, null),
                    new Param("bXDP", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("aPackets", Param.Type.Object, Param.Type.Object, 3, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    /**
     * Shaped like getField: a single String entry at position 1 with a null fifth argument.
     */
    public static final Param[] removeScript = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * A single Object entry, bNoSave, at position 1 with true in the fifth slot.
     */
    public static final Param[] closeDoc =
            {new Param("bNoSave", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    public static final Param outerDocWindowRect = null;
    /**
     * All four entries leave the fifth argument null. The page entry is named nPageNum and typed
     * Integer, while most other arrays name it nPage. oCoords carries a second type, as it does in
     * addLink, getLinks and removeLinks.
     */
    public static final Param[] addField =
            {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cFieldType", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nPageNum", Param.Type.Integer, null, 3, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("oCoords", Param.Type.Object, Param.Type.Object, 4, null, null, null, null, null, null, null, null, null, null, null, null)

            };
    public static final Param[] DigSigUnUbiquitizeTest = null;
    public static final Param[] printWithParams = null;
    public static final Param innerDocWindowRect = null;
    public static final Param outerAppWindowRect = null;
    /**
     * Built identically to selectPageNthWord: the same three names, Object types, positions 1 to 3
     * and true in each fifth slot. getPageNthWordQuads repeats the first two entries without
     * bStrip.
     */
    public static final Param[] getPageNthWord = {
            new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nWord", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bStrip", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The same two entries as getAnnot, with nPage as Integer and cName as String, both with a
     * null fifth argument. getAnnots3D keeps only the nPage entry.
     */
    public static final Param[] getAnnot3D =
            {
                    new Param("nPage", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cName", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
            };
    public static final Param viewState = new Param("viewState", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param annotFilter = new Param("annotFilter", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param zoomType = new Param("zoomType", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Matches the first two entries of getPageNthWord, so a position lookup for nPage and nWord
     * gives 1 and 2 in both arrays.
     */
    public static final Param[] getPageNthWordQuads = {
            new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nWord", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The same names, types and positions as insertPages. In both arrays cPath alone leaves the
     * fifth argument null and the other three entries pass true.
     */
    public static final Param[] replacePages =
            {new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cPath", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nStart", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nEnd", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null)

            };
    /**
     * Twenty-three entries. cURL at position 1 is the only one with a null fifth argument. aFields
     * at 4 and aPackets at 18 carry a second type, and, unlike aFields in exportAsFDF, this
     * aFields leaves the ninth and eleventh slots null.
     */
    public static final Param[] submitForm = {
            new Param("cURL", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bFDF", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bEmpty", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("aFields", Param.Type.Object, Param.Type.Object, 4, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bGet", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bAnnotations", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bXML", Param.Type.Object, null, 7, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bIncrChanges", Param.Type.Object, null, 8, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bPDF", Param.Type.Object, null, 9, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bCanonical", Param.Type.Object, null, 10, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bExclNonUserAnnots", Param.Type.Object, null, 11, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bExclFKey", Param.Type.Object, null, 12, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cPassword", Param.Type.Object, null, 13, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bEmbedForm", Param.Type.Object, null, 14, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oJavaScript", Param.Type.Object, null, 15, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cSubmitAs", Param.Type.Object, null, 16, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bInclNMKey", Param.Type.Object, null, 17, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("aPackets", Param.Type.Object, Param.Type.Object, 18, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cCharset", Param.Type.Object, null, 19, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oXML", Param.Type.Object, null, 20, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cPermID", Param.Type.Object, null, 21, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cInstID", Param.Type.Object, null, 22, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cUsageRights", Param.Type.Object, null, 23, true, null, null, null, null, null, null, null, null, null, null, null)

    };
    public static final Param[] removePreflightAuditTrail = null;
    /**
     * The first two entries, cName with a null fifth argument and cDIPath with true, match the two
     * entries of importSound. This array adds cCryptFilter at position 3.
     */
    public static final Param[] importDataObject =
            {new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cDIPath", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cCryptFilter", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    public static final Param[] importXFAData =
            {new Param("cPath", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    public static final Param[] addWatermarkFromTextNoPerms = null;
    public static final Param[] embedOutputIntent = null;
    public static final Param requiresFullSave = null;
    public static final Param[] bringToFront = null;
    public static final Param[] convertPage = null;
    public static final Param[] toString = null;
    public static final Param pageNum = new Param("pageNum", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] getIcon = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] importSound = {new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cDIPath", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Two String entries with null fifth arguments. setAction is built the same way with cTrigger
     * in place of cName. setPageAction puts an Integer nPage first, which moves cTrigger to
     * position 2 and cScript to position 3.
     */
    public static final Param[] addScript = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cScript", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Uses Integer, Integer, Boolean and Integer at positions 1 to 4, all with true in the fifth
     * slot. It is one of only two arrays that use Param.Type.Boolean.
     */
    public static final Param[] getAnnots = {
            new Param("nPage", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nSortBy", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bReverse", Param.Type.Boolean, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nFilterBy", Param.Type.Integer, null, 4, true, null, null, null, null, null, null, null, null, null, null, null)

    };
    /**
     * cPath at 1 and nRow at 2, both Object with true. cPath leaves the thirteenth slot null, like
     * the other import arrays.
     */
    public static final Param[] importTextData =
            {new Param("cPath", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nRow", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    /**
     * Identical in every argument to addWeblinks. Both use Object for nStart and nEnd, where
     * addThumbnails and removeThumbnails use Integer.
     */
    public static final Param[] removeWeblinks = {new Param("nStart", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * cPath comes third here, after nStart and nEnd, and puts "pdf" in its thirteenth slot. In
     * most other arrays that contain cPath it sits at position 1 or 2.
     */
    public static final Param[] extractPages =
            {new Param("nStart", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nEnd", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cPath", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, "pdf", null, null, null)
            };
    public static final Param[] createIcon = null;
    public static final Param closed = null;
    public static final Param[] setAction = {
            new Param("cTrigger", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cScript", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] getNthTemplate = {new Param("nIndex", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] addNewField = null;
    public static final Param[] printSeps = {
            new Param(null, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] getPageTransition = {new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * Integer nStart and nEnd, both with true in the fifth slot, identical to removeThumbnails and
     * to deletePages.
     */
    public static final Param[] addThumbnails = {new Param("nStart", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * oGroups is at position 1 with a null fifth argument and a second type. In encryptUsingPolicy
     * the same name is at position 2 with true. bMetaData and cEncryptionAlgorithm follow with
     * true.
     */
    public static final Param[] encryptForRecipients =
            {new Param("oGroups", Param.Type.Object, Param.Type.Object, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("bMetaData", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cEncryptionAlgorithm", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    public static final Param ADBE = null;
    public static final Param[] disableWindows = null;
    public static final Param view = new Param("view", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] removeTemplate = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * The same two entries as addLink and getLinks: Integer nPage and oCoords with a second type,
     * both with a null fifth argument.
     */
    public static final Param[] removeLinks =
            {new Param("nPage", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("oCoords", Param.Type.Object, Param.Type.Object, 2, null, null, null, null, null, null, null, null, null, null, null, null)
            };
    public static final Param info = new Param("info", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param innerAppWindowRect = null;
    /**
     * All four entries use Param.Type.String. cName and cValue leave the fifth argument null, and
     * cMIMEType and cCryptFilter pass true. The cCryptFilter entry in importDataObject and
     * embedDocAsDataObject is typed Object instead.
     */
    public static final Param[] createDataObject = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cValue", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cMIMEType", Param.Type.String, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cCryptFilter", Param.Type.String, null, 4, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] removeDataObject = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] getAnnots3D = {new Param("nPage", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] insertPages =
            {new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cPath", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nStart", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nEnd", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null)

            };
    /**
     * nPage is Integer and aLabel carries a second type, both with true in the fifth slot.
     */
    public static final Param[] setPageLabels =
            {new Param("nPage", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("aLabel", Param.Type.Object, Param.Type.Object, 2, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    /**
     * A single entry with a second type and a null fifth argument.
     */
    public static final Param[] setOCGOrder = {new Param("aOrderArray", Param.Type.Object, Param.Type.Object, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] getOCGOrder = null;
    public static final Param[] deleteSound = {new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * nPage and nAfter are Object with true, whereas setPageLabels types its nPage as Integer.
     */
    public static final Param[] movePage = {new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nAfter", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] EnableForERTC = null;
    /**
     * oStream is the only descriptor in the class that uses Param.Type.ReadStream. cName is String
     * with null in the fifth slot, and cCryptFilter is String with true.
     */
    public static final Param[] setDataObjectContents =
            {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("oStream", Param.Type.ReadStream, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cCryptFilter", Param.Type.String, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)

            };
    /**
     * bAppend puts "false" in the ninth slot and "true" in the tenth, the reverse of the order
     * used by bUI in mailDoc and mailForm. exportAsFDF and exportAsXFDF use the same order as here
     * for bAnnotations.
     */
    public static final Param[] getURL = {new Param("cURL", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bAppend", Param.Type.Object, null, 2, true, null, null, null, "false", "true", null, null, null, null, null, null)
    };
    /**
     * A single Object entry with a null fifth argument, where getField uses String for its cName.
     */
    public static final Param[] gotoNamedDest = {new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param subject = new Param("subject", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] importAnFDF =
            {new Param("cPath", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)
            };
    public static final Param[] removeIcon = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] getSound = {new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * oPolicy at 1 has a null fifth argument. oGroups, oHandler and bUI follow with true, and
     * oGroups again carries a second type.
     */
    public static final Param[] encryptUsingPolicy =
            {new Param("oPolicy", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("oGroups", Param.Type.Object, Param.Type.Object, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("oHandler", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("bUI", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null)

            };
    public static final Param wireframe = new Param("wireframe", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] openDataObject = {new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] removeField =
            {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
            };
    public static final Param[] addWeblinks = {new Param("nStart", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] removeThumbnails =
            {new Param("nStart", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("nEnd", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)

            };
    public static final Param[] setPageAction =
            {new Param("nPage", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cTrigger", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cScript", Param.Type.String, null, 3, null, null, null, null, null, null, null, null, null, null, null, null)

            };
    /**
     * Six entries. The first four match the first four of exportAsFDF, but position 5 is
     * bAnnotations here and cPath there, and position 6 is cHRef here and bAnnotations there. All
     * six entries pass true in the fifth slot.
     */
    public static final Param[] exportAsFDFStr = {new Param("bAllFields", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bNoPassword", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("aFields", Param.Type.Object, Param.Type.Object, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bFlags", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bAnnotations", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cHRef", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * aFields sets the ninth and eleventh slots to the same values as in exportAsText and
     * exportAsXFDF. cPath puts "fdf" in the thirteenth slot, and bAnnotations puts "false" and
     * "true" in the ninth and tenth slots.
     */
    public static final Param[] exportAsFDF =
            {new Param("bAllFields", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("bNoPassword", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("aFields", Param.Type.Object, Param.Type.Object, 3, true, null, null, null, "dummy", null, "", null, null, null, null, null),
                    new Param("bFlags", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
                    new Param("cPath", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, "fdf", null, null, null),
                    new Param("bAnnotations", Param.Type.Object, null, 6, true, null, null, null, "false", "true", null, null, null, null, null, null)
            };
    public static final Param icons = null;
    /**
     * cName at 1 has a null fifth argument; the other three entries pass true. bAllowAuth is typed
     * Object here, unlike the Boolean entry of the same name in getDataObjectContents.
     */
    public static final Param[] exportDataObject = {
            new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cDIPath", Param.Type.Object, null, 2, true, null, null, null, "***exception***", null, null, null, null, null, null, null),
            new Param("bAllowAuth", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nLaunch", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] DigSigUbiquitizeTest = null;
    /**
     * Sixteen Object entries. cDIPath at position 1 alone leaves the fifth argument null. The
     * entries from nStart to nOpacity repeat those of addWatermarkFromText three positions
     * earlier.
     */
    public static final Param[] addWatermarkFromFile = {
            new Param("cDIPath", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nSourcePage", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nStart", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bOnTop", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bOnScreen", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bOnPrint", Param.Type.Object, null, 7, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nHorizAlign", Param.Type.Object, null, 8, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nVertAlign", Param.Type.Object, null, 9, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nHorizValue", Param.Type.Object, null, 10, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nVertValue", Param.Type.Object, null, 11, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bPercentage", Param.Type.Object, null, 12, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nScale", Param.Type.Object, null, 13, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bFixedPrint", Param.Type.Object, null, 14, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nRotation", Param.Type.Object, null, 15, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nOpacity", Param.Type.Object, null, 16, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Identical to getPageNthWord entry for entry.
     */
    public static final Param[] selectPageNthWord = {
            new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nWord", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bStrip", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] getColorConvertAction = {
            new Param(null, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Identical to removeDataObject and getField: one String entry at position 1 with a null fifth
     * argument.
     */
    public static final Param[] getDataObject = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] transitionToState = {
            new Param(null, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] validatePreflightAuditTrail = null;
    public static final Param[] applyRedactions = null;
    public static final Param[] getAnnotRichMedia = null;
    /**
     * Two Object entries with true. The first is named doc, without the lower-case type letter
     * that leads the other names in this class.
     */
    public static final Param[] stampAPFromPage = {
            new Param("doc", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nPage", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Identical to getLinks and removeLinks.
     */
    public static final Param[] addLink = {
            new Param("nPage", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oCoords", Param.Type.Object, Param.Type.Object, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Identical to getAnnot3D.
     */
    public static final Param[] getAnnot = {
            new Param("nPage", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cName", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] FileSaveTests = null;
    /**
     * Both entries leave the fifth argument null, and oGroup carries a second type, as oGroups
     * does in the encrypt arrays.
     */
    public static final Param[] addRecipientListCryptFilter = {
            new Param("cCryptFilter", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oGroup", Param.Type.Object, Param.Type.Object, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] colorConvertPage = null;
    /**
     * cName and oDoc are Object with null in the fifth slot, and cCryptFilter and bUI pass true.
     * This is one of three arrays with a cCryptFilter entry typed Object; createDataObject and
     * setDataObjectContents type theirs as String.
     */
    public static final Param[] embedDocAsDataObject = {
            new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oDoc", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cCryptFilter", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bUI", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] printex = {
            new Param("oPrintParams", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("null", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Same arguments as addThumbnails: Integer nStart and nEnd with true in the fifth slot.
     */
    public static final Param[] deletePages = {
            new Param("nStart", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * A single Object entry, annotProps, with a null fifth argument.
     */
    public static final Param[] addAnnot = {new Param("annotProps", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] getAnnotsRichMedia = null;
    /**
     * Both Object entries pass true in the fifth slot.
     */
    public static final Param[] setUserPerms = {
            new Param("cAllow", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oPerm", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * A single Integer nPage with true. getPageRotation is built the same way.
     */
    public static final Param[] getPageLabel = {new Param("nPage", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * Integer nPage and String cOrder, both with null in the fifth slot.
     */
    public static final Param[] setPageTabOrder = {
            new Param("nPage", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cOrder", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The second scalar descriptor with Param.Type.Boolean, alongside dirty.
     */
    public static final Param calculate = new Param("calculate", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Identical to addLink and removeLinks.
     */
    public static final Param[] getLinks = {
            new Param("nPage", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oCoords", Param.Type.Object, Param.Type.Object, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * A single Object entry with true in the fifth slot.
     */
    public static final Param[] getLegalWarnings = {new Param("bExecute", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] deleteIcon = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * nPage is Object here, unlike the Integer nPage in getPageLabel.
     */
    public static final Param[] getPageNumWords = {new Param("nPage", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] enableWindows = null;
    /**
     * aTrans at 3 carries a second type. getPageTransition has only an Object nPage entry.
     */
    public static final Param[] setPageTransitions = {
            new Param("nStart", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("aTrans", Param.Type.Object, Param.Type.Object, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param sounds = null;
    /**
     * cName is Object here with a null fifth argument, while addIcon, getIcon, removeIcon and
     * deleteIcon use String. cDIPath and nPage pass true.
     */
    public static final Param[] importIcon = {
            new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cDIPath", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nPage", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Both Object entries leave the fifth argument null.
     */
    public static final Param[] requestPermission = {
            new Param("cType", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cOperation", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * nIndex is Integer here with a null fifth argument, whereas getNthTemplate declares nIndex as
     * Object with true.
     */
    public static final Param[] getNthFieldName = {new Param("nIndex", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] getTemplate = {new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)};
    /**
     * oSecHdlr leaves the fifth argument null here, and oDocRights at 2 passes true.
     */
    public static final Param[] appRightsSign = {
            new Param("oSecHdlr", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
            new Param("oDocRights", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Three Integer entries with true in the fifth slot, matching flattenPages in type pattern.
     */
    public static final Param[] setPageRotations = {
            new Param("nStart", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nEnd", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("nRotate", Param.Type.Integer, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The same as mailDoc except that bUI's fifth argument is null here rather than true.
     */
    public static final Param[] mailForm = {
            new Param("bUI", Param.Type.Object, null, 1, null, null, null, null, "true", "false", null, true, null, null, null, null),
            new Param("cTo", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cCc", Param.Type.Object, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cBcc", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cSubject", Param.Type.Object, null, 5, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("cMsg", Param.Type.Object, null, 6, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * cPath at 4 puts "xfdf" in its thirteenth slot. aFields sets the ninth and eleventh slots,
     * and bAnnotations at 5 sets "false" and "true" in the ninth and tenth.
     */
    public static final Param[] exportAsXFDF = {
            new Param("bAllFields", Param.Type.Object, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("bNoPassword", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
            new Param("aFields", Param.Type.Object, Param.Type.Object, 3, true, null, null, null, "dummy", null, "", null, null, null, null, null),
            new Param("cPath", Param.Type.Object, null, 4, true, null, null, null, null, null, null, null, "xfdf", null, null, null),
            new Param("bAnnotations", Param.Type.Object, null, 5, true, null, null, null, "false", "true", null, null, null, null, null, null)
    };
    /**
     * A single aFields entry with a second type and true in the fifth slot. It leaves the ninth
     * and eleventh slots null, unlike the export arrays.
     */
    public static final Param[] resetForm = {new Param("aFields", Param.Type.Object, Param.Type.Object, 1, true, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param[] getPreflightAuditTrail = null;
    public static final Param[] exportAsXFAStr = null;
    /**
     * A single Integer nPage with true in the fifth slot, the same as getPageLabel.
     */
    public static final Param[] getPageRotation = {new Param("nPage", Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null)};
    public static final Param templates = null;
}
