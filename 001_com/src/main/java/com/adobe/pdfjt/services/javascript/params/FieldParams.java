/*
 * Holds the parameter descriptions of the scripting object Field as public static constants: one
 * Param array for each function and one single Param for each settable property. Every Param is
 * built from a script name, a Param.Type, a third argument that is always null here, a position,
 * and twelve more arguments that are also all null. Function entries number their positions 1, 2,
 * 3 in array order. Property entries pass null as their position. Nothing is computed: the lists
 * are built once when the class is initialized, and other code only reads them by field name.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of Field. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class FieldParams
{
    /**
     * getArray takes no parameters, so its list is null rather than an empty array. Code that
     * reads these lists must check for null before it takes a length or iterates.
     */
    public static final Param[] getArray = null;
    /**
     * This function also takes no parameters and follows the same null-list convention.
     */
    public static final Param[] browseForFileToSubmit = null;
    /**
     * This is a one-entry list: nFace is the first argument of the Java method, so its position is
     * 1, and it is typed Integer.
     */
    public static final Param[] buttonGetCaption = new Param[]
    {
        new Param("nFace", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * This has the same shape as buttonGetCaption: a single Integer nFace at position 1.
     */
    public static final Param[] buttonGetIcon = new Param[]
    {
        new Param("nFace", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * There are two entries, cTxtFile at position 1 and nPave at position 2, and both are typed
     * Object, the broadest type used in this file.
     */
    public static final Param[] buttonImportIcon = new Param[]
    {
        new Param("cTxtFile", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("nPave", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The array order must match the position numbers. cLabel is 1 and nFace is 2, following the
     * parameter order of the Java method. Reordering the entries without renumbering them would
     * make the two disagree.
     */
    public static final Param[] buttonSetCaption = new Param[]
    {
        new Param("cLabel", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("nFace", Param.Type.Integer, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * oIcon uses the dedicated Icon type instead of Object. Lock and SeedValue, further down, are
     * the only other specialized types in this class.
     */
    public static final Param[] buttonSetIcon = new Param[]
    {
        new Param("oIcon", Param.Type.Icon, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("nFace", Param.Type.Integer, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * nFace comes before aOn, so an Integer is followed by a Boolean. defaultIsChecked repeats
     * exactly this list.
     */
    public static final Param[] checkThisBox = new Param[]
    {
        new Param("nFace", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("aOn", Param.Type.Boolean, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * clear and clearItems take no parameters, so both lists are null.
     */
    public static final Param[] clear = null;
    public static final Param[] clearItems = null;
    public static final Param[] defaultIsChecked = new Param[]
    {
        new Param("nFace", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("aOn", Param.Type.Boolean, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The list holds one Integer index, nIdx, at position 1.
     */
    public static final Param[] deleteItemAt = new Param[]
    {
        new Param("nIdx", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * nIdx comes first, then oExport, which is typed Object, at position 2.
     */
    public static final Param[] getItemAt = new Param[]
    {
        new Param("nIdx", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("oExport", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * getLock takes nothing, while setLock below takes one Lock-typed argument.
     */
    public static final Param[] getLock = null;
    /**
     * There are three entries numbered 1 to 3 in the order of the Java method: the String name,
     * the String export value, then the Integer index nIdx.
     */
    public static final Param[] insertItemAt = new Param[]
    {
        new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("cExport", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("nIdx", Param.Type.Integer, null, 3, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * This list takes one Integer nFace at position 1, the same as isDefaultChecked.
     */
    public static final Param[] isBoxChecked = new Param[]
    {
        new Param("nFace", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] isDefaultChecked = new Param[]
    {
        new Param("nFace", Param.Type.Integer, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The two Strings are cTrigger at 1 and cScript at 2. LinkParams also has a setAction, with a
     * different list, so each class keeps its own lists even when function names match.
     */
    public static final Param[] setAction = new Param[]
    {
        new Param("cTrigger", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("cScript", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * setFocus takes no parameters, so its list is null.
     */
    public static final Param[] setFocus = null;
    /**
     * The single argument, oArray, is typed Object at position 1.
     */
    public static final Param[] setItems = new Param[]
    {
        new Param("oArray", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * oLock uses the specialized Lock type.
     */
    public static final Param[] setLock = new Param[]
    {
        new Param("oLock", Param.Type.Lock, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The signature getters take no parameters, so this list and the next are null.
     */
    public static final Param[] signatureGetModifications = null;
    public static final Param[] signatureGetSeedValue = null;
    /**
     * aSigPropWanted is the only parameter, typed Object at position 1.
     */
    public static final Param[] signatureInfo = new Param[]
    {
        new Param("aSigPropWanted", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * The one parameter is described with the specialized SeedValue type.
     */
    public static final Param[] signatureSetSeedValue = new Param[]
    {
        new Param("oSigFieldSeedValue", Param.Type.SeedValue, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * There are five entries numbered 1 to 5, all typed Object. Each position equals the array
     * index plus one; for example, oLockSettings at index 2 carries position 3.
     */
    public static final Param[] signatureSign = new Param[]
    {
        new Param("oSigHandler", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("oDict", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("oLockSettings", Param.Type.Object, null, 3, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("oAppearanceSettings", Param.Type.Object, null, 4, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("oGraphicArgs", Param.Type.Object, null, 5, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * avField at 1 and bUI at 2 are both typed Object.
     */
    public static final Param[] signatureValidate = new Param[]
    {
        new Param("avField", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("bUI", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * From here to the end of the class, entries are single Param objects for property setters,
     * and their position argument is null. rotation is typed Integer.
     */
    public static final Param rotation = new Param("rotation", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * alignment, like the other text-valued properties, is typed String.
     */
    public static final Param alignment = new Param("alignment", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * The color properties strokeColor, fgColor, textColor, bgColor, borderColor and fillColor are
     * all typed Object.
     */
    public static final Param strokeColor = new Param("strokeColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param multiline = new Param("multiline", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param comb = new Param("comb", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Measurements such as lineWidth, textSize and borderWidth use Double. Counts and codes such
     * as rotation, charLimit and display use Integer.
     */
    public static final Param lineWidth = new Param("lineWidth", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param multipleSelection = new Param("multipleSelection", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param password = new Param("password", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * defaultValue is typed String, while the value property is typed Object.
     */
    public static final Param defaultValue = new Param("defaultValue", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param commitOnSelChange = new Param("commitOnSelChange", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fgColor = new Param("fgColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param highlight = new Param("highlight", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textSize = new Param("textSize", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textFont = new Param("textFont", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param editable = new Param("editable", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderStyle = new Param("borderStyle", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param print = new Param("print", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * value is typed Object, the broadest type here.
     */
    public static final Param value = new Param("value", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param charLimit = new Param("charLimit", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textColor = new Param("textColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param readonly = new Param("readonly", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param bgColor = new Param("bgColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * display is a whole number, so it is typed Integer.
     */
    public static final Param display = new Param("display", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param currentValueIndices = new Param("currentValueIndices", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param userName = new Param("userName", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param hidden = new Param("hidden", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param richText = new Param("richText", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param required = new Param("required", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param style = new Param("style", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderWidth = new Param("borderWidth", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param doNotScroll = new Param("doNotScroll", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderColor = new Param("borderColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fileSelect = new Param("fileSelect", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fillColor = new Param("fillColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param richValue = new Param("richValue", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * rect is typed Object, as it is in LinkParams.
     */
    public static final Param rect = new Param("rect", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param defaultStyle = new Param("defaultStyle", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param exportValues = new Param("exportValues", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * buttonScaleWhen and buttonPosition are typed Integer.
     */
    public static final Param buttonScaleWhen = new Param("buttonScaleWhen", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param radiosInUnison = new Param("radiosInUnison", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * page is typed Object.
     */
    public static final Param page = new Param("page", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param buttonPosition = new Param("buttonPosition", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
