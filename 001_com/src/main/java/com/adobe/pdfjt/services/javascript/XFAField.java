/*
 * Exposes one XFA form field to Rhino JavaScript as an object whose properties and methods read
 * and edit the field's XFA template and form nodes. findField cleans a script-supplied name,
 * builds an instance holding the document and SOM path, and keeps it only if that path resolves to
 * a node. Each accessor resolves the node again through resolveNode and getFormField, finds the
 * concrete UI widget with getUIElement, and then reads or writes attributes of the field, its
 * border, font, para, value or item lists. Most setters call isUnavailable and isModifyAllowed
 * first, and failures surface as an EvaluatorException from throwError whose message is chosen by
 * error code. Display, hidden and print all read and write one display code kept in the AcroForm
 * layout.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.model.manual.XFAFieldParams;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfa.form.Utils;
import com.adobe.xfa.Bool;
import com.adobe.xfa.Element;
import com.adobe.xfa.EnumValue;
import com.adobe.xfa.Int;
import com.adobe.xfa.Measurement;
import com.adobe.xfa.Model;
import com.adobe.xfa.Node;
import com.adobe.xfa.NodeList;
import com.adobe.xfa.StringAttr;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.content.ExDataValue;
import com.adobe.xfa.content.TextValue;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.layout.AcroFormLayout;
import com.adobe.xfa.layout.LayoutNode;
import com.adobe.xfa.service.renderer.FormUtils;
import com.adobe.xfa.template.Items;
import com.adobe.xfa.template.Value;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.containers.Rotate;
import com.adobe.xfa.template.ui.DateTimeEdit;
import com.adobe.xfa.template.ui.TextEdit;
import com.adobe.xfa.template.ui.UI;
import com.adobe.xfa.ut.Angle;
import com.adobe.xfa.ut.UnitSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Script-facing wrapper for a single field. An instance holds only the document, the SOM path and
 * widget-selection state, and keeps no copy of field data, so each property access walks the
 * current XFA DOM again.
 */
public class XFAField extends ESObject
{

    /**
     * Shared by all instances and handed to ESObject through getScriptTable. Function entries name
     * the Java method each script call dispatches to, its parameter descriptors and its argument
     * count. Property entries name a getter and a setter as strings; a null setter name, as for
     * numItems, value or type, registers no setter for that script property.
     */
    protected static final ScriptTable scriptTable;

    static
    {
        // The anonymous HashMap subclasses fill each map in an instance initializer block; they
        // declare serialVersionUID because HashMap is Serializable.
        scriptTable = new ScriptTable("XFAField.class",
                new HashMap<String, Function>() {
                    private static final long serialVersionUID = 1L;
                    {
                        // The integer in each Function entry equals the Java method's parameter
                        // count: clear, clearItems and setFocus take 0, deleteItemAt,
                        // isBoxChecked, isDefaultChecked and setItems take 1, getItemAt takes 2
                        // (nIdx, exportValue) and insertItemAt takes 3 (cName, cExport, nIdx).
                        put("clear", new Function(XFAField.class, "clear", Param.Type.Object, XFAFieldParams.clear, 0, false, false));
                        put("clearItems", new Function(XFAField.class, "clearItems", Param.Type.Object, XFAFieldParams.clearItems, 0, false, false));
                        put("deleteItemAt", new Function(XFAField.class, "deleteItemAt", Param.Type.Object, XFAFieldParams.deleteItemAt, 1, false, false));
                        put("getItemAt", new Function(XFAField.class, "getItemAt", Param.Type.Object, XFAFieldParams.getItemAt, 2, false, false));
                        put("insertItemAt", new Function(XFAField.class, "insertItemAt", Param.Type.Object, XFAFieldParams.insertItemAt, 3, false, false));
                        put("isBoxChecked", new Function(XFAField.class, "isBoxChecked", Param.Type.Object, XFAFieldParams.isBoxChecked, 1, false, false));
                        put("isDefaultChecked", new Function(XFAField.class, "isDefaultChecked", Param.Type.Object, XFAFieldParams.isDefaultChecked, 1, false, false));
                        put("setFocus", new Function(XFAField.class, "setFocus", Param.Type.Object, XFAFieldParams.setFocus, 0, false, false));
                        put("setItems", new Function(XFAField.class, "setItems", Param.Type.Object, XFAFieldParams.setItems, 1, false, false));                      
                    }
                },
                new HashMap<String, Property>() {
                    private static final long serialVersionUID = 1L;
                    {
                        // Keys are the script-visible names and the getter and setter are looked
                        // up by the strings given here, so renaming a Java accessor in this class
                        // means editing the matching string in this table as well.
                        put("rotation", new Property(XFAField.class, "rotation", "getRotation", "setRotation", XFAFieldParams.rotation, false, false));
                        put("alignment", new Property(XFAField.class, "alignment", "getAlignment", "setAlignment", XFAFieldParams.alignment, false, false));
                        put("numItems", new Property(XFAField.class, "numItems", "getNumItems", null, null, false, false));
                        put("strokeColor", new Property(XFAField.class, "strokeColor", "getStrokeColor", "setStrokeColor", XFAFieldParams.strokeColor, false, false));
                        put("multiline", new Property(XFAField.class, "multiline", "getMultiline", "setMultiline", XFAFieldParams.multiline, false, false));
                        put("comb", new Property(XFAField.class, "comb", "getComb", "setComb", XFAFieldParams.comb, false, false));
                        put("lineWidth", new Property(XFAField.class, "lineWidth", "getLineWidth", "setLineWidth", XFAFieldParams.lineWidth, false, false));
                        put("multipleSelection", new Property(XFAField.class, "multipleSelection", "getMultipleSelection", "setMultipleSelection", XFAFieldParams.multipleSelection, false, false));
                        put("password", new Property(XFAField.class, "password", "getPassword", null, null, false, false));
                        put("defaultValue", new Property(XFAField.class, "defaultValue", "getDefaultValue", null, null, false, false));
                        put("valueAsString", new Property(XFAField.class, "valueAsString", "getValueAsString", null, null, false, false));
                        put("commitOnSelChange", new Property(XFAField.class, "commitOnSelChange", null, "setCommitOnSelChange", XFAFieldParams.commitOnSelChange, false, false));
                        put("fgColor", new Property(XFAField.class, "fgColor", "getFgColor", "setFgColor", XFAFieldParams.fgColor, false, false));
                        put("highlight", new Property(XFAField.class, "highlight", "getHighlight", "setHighlight", XFAFieldParams.highlight, false, false));
                        put("textSize", new Property(XFAField.class, "textSize", "getTextSize", "setTextSize", XFAFieldParams.textSize, false, false));
                        put("textFont", new Property(XFAField.class, "textFont", "getTextFont", "setTextFont", XFAFieldParams.textFont, false, false));
                        put("doc", new Property(XFAField.class, "doc", "getDoc", null, null, false, false));
                        // Three entries share this line: editable, borderStyle and print, each
                        // with both a getter and a setter.
                        put("editable", new Property(XFAField.class, "editable", "getEditable", "setEditable", XFAFieldParams.editable, false, false));                        put("borderStyle", new Property(XFAField.class, "borderStyle", "getBorderStyle", "setBorderStyle", XFAFieldParams.borderStyle, false, false));                        put("print", new Property(XFAField.class, "print", "getPrint", "setPrint", XFAFieldParams.print, false, false));
                        put("value", new Property(XFAField.class, "value", "getValue", null, null, false, false));   
                        put("type", new Property(XFAField.class, "type", "getType", null, null, false, false));
                        put("charLimit", new Property(XFAField.class, "charLimit", "getCharLimit", "setCharLimit", XFAFieldParams.charLimit, false, false));
                        put("textColor", new Property(XFAField.class, "textColor", "getTextColor", "setTextColor", XFAFieldParams.textColor, false, false));
                        put("readonly", new Property(XFAField.class, "readonly", "getReadonly", "setReadonly", XFAFieldParams.readonly, false, false));
                        put("bgColor", new Property(XFAField.class, "bgColor", "getBgColor", "setBgColor", XFAFieldParams.bgColor, false, false));
                        put("display", new Property(XFAField.class, "display", "getDisplay", "setDisplay", XFAFieldParams.display, false, false));
                        put("currentValueIndices", new Property(XFAField.class, "currentValueIndices", "getCurrentValueIndices", "setCurrentValueIndices", XFAFieldParams.currentValueIndices, false, false));
                        put("commitOnSelChange", new Property(XFAField.class, "commitOnSelChange", "getCommitOnSelChange", "setCommitOnSelChange", XFAFieldParams.commitOnSelChange, false, false));
                        put("userName", new Property(XFAField.class, "userName", "getUserName", null, null, false, false));
                        put("hidden", new Property(XFAField.class, "hidden", "getHidden", "setHidden", XFAFieldParams.hidden, false, false));
                        put("richText", new Property(XFAField.class, "richText", "getRichText", "setRichText", XFAFieldParams.richText, false, false));
                        put("required", new Property(XFAField.class, "required", "getRequired", "setRequired", XFAFieldParams.required, false, false));                       
                        put("style", new Property(XFAField.class, "style", "getStyle", "setStyle", XFAFieldParams.style, false, false));

                        // borderWidth points at getBorderWidth and setBorderWidth, which forward
                        // to the lineWidth accessors, so both script names read and write the same
                        // edge thickness.
                        put("borderWidth", new Property(XFAField.class, "borderWidth", "getBorderWidth", "setBorderWidth", XFAFieldParams.borderWidth, false, false));
                        put("doNotScroll", new Property(XFAField.class, "doNotScroll", "getDoNotScroll", "setDoNotScroll", XFAFieldParams.doNotScroll, false, false));                        
                        put("name", new Property(XFAField.class, "name", "getName", null, null, false, false));                        
                        put("borderColor", new Property(XFAField.class, "borderColor", "getBorderColor", "setBorderColor", XFAFieldParams.borderColor, false, false));
                        put("fillColor", new Property(XFAField.class, "fillColor", "getFillColor", "setFillColor", XFAFieldParams.fillColor, false, false));
                    }
                });
    }

    private static final long serialVersionUID = -387370036770203321L;

    /**
     * Overrides only to delegate; property and method lookup goes through ESObject unchanged.
     */
    @Override
    public Object get(String name, Scriptable start)
    {
        return super.get(name, start);
    }

    /**
     * Supplies this class's static table to ESObject, so script names resolve to the Function and
     * Property entries built in the static block.
     */
    @Override
    protected ScriptTable getScriptTable()
    {
        return scriptTable;
    }


    /**
     * Index order matters: getAlignment and setAlignment translate between this index and the
     * hAlign enum, with 1 for center, 2 for right and 0 for the remaining case.
     */
    private static final String[] alignments            =
    {
        "left",
        "center",
        "right"
    };

    /**
     * Indexes pair with the stroke codes in getBorderStyle and setBorderStyle: 0 solid, 1 dashed,
     * 2 beveled, 3 inset. Index 4, underline, is accepted by setBorderStyle but has no branch of
     * its own there, so it writes the same stroke code as solid.
     */
    private static final String[] borderStyles =
    {
        "solid",
        "dashed",
        "beveled",
        "inset",
        "underline"
    };
    
    /**
     * Order lines up with the six mark codes tested in getStyle and setStyle, index 0 through 5,
     * so inserting a name here shifts every later mapping.
     */
    private static final String[] checkStyles = 
    {
        "check",
        "circle",
        "cross",
        "diamond",
        "square",
        "star"
    };
    
    /**
     * Each listed trigger type, plus a null key, is mapped to null; the map is filled once in the
     * static block below and passed whole to JSUtils.esIsOperationAllowed from isModifyAllowed.
     */
    private static HashMap<JSUtils.ESTriggerType, String> triggerTypes = new HashMap<JSUtils.ESTriggerType, String>();
 
    static
    {
        triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR, null);
        triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_PAGE_STR, null);
        triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_BOOKMARK_STR, null);
        triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_LINK_STR, null);
        triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR, null);
        triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_SCREENANNOT_STR, null);
        triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_MEDIAPLAYER_STR, null);
        triggerTypes.put(JSUtils.ESTriggerType.AVTRIGGERTYPE_Annot_STR, null);
        triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_OCG_STR, null);
        triggerTypes.put(null, null);
    }

    // Error messages indexed by error code
    private static final String[] errorMessages =
    {
        "",
        "RangeError: Invalid argument value.",
        "TypeError: Invalid argument type.",
        "ReferenceError: Variable not defined.",
        "MissingArgError: Missing required argument.",
        "NumberOfArgsError: Invalid number of arguments.",
        "InvalidArgsError: Invalid arguments.",
        "InvalidGetError: Get not possible, invalid or unknown.",
        "InvalidSetError: Set not possible, invalid or unknown.",
        "OutOfMemoryError: Out of memory.",
        "NotSupportedError: Not supported in this Acrobat configuration.",
        "NotSupportedHFTError: Functionality not available as a necessary plug-in is not loaded.",
        "NotAllowedError: Security settings prevent access to this property or method.",
        "RaiseError: Acrobat Raise.",
        "DeadObjectError: Object is dead.",
        "GeneralError: Operation failed.",
        "HelpError: Help.",
        "UnsupportedValueError: Value is unsupported.",
        "ParamNumError: Parameter %ld.",
        "ParamNameError: Parameter %s.",
        "NumArgsError: Expected %ld parameters",
        "HelpParamError: %s%s\n",
        "IndentError:  "
    };

    /**
     * Document the field belongs to; the public no-argument constructor leaves it null, and
     * getDocumentContext then receives null for every lookup.
     */
    private PDFDocument pddoc;
    /**
     * SOM path of the field as produced by Utils.scrubFieldName in findField; resolveNode passes
     * it to DocumentContext.getFieldXFANode and builds widget paths such as path.#field[n] from
     * it.
     */
    private String SOMPath;
    /**
     * Widget index stored for this object, -1 meaning none. When set it overrides the wdgt
     * argument of resolveNode, disables the subform and widget-0 fallbacks there, and is appended
     * by getFullPath.
     */
    private int iWidget = -1;
    /**
     * Tri-state cache filled on the first resolveNode call: -1 not yet known, 1 when a widget is
     * stored or the path has a #field[0] child, 0 for a plain field. It is never reset afterwards,
     * so the first answer holds for the object's lifetime.
     */
    private int isRadioButton= -1;
      
    /**
     * Leaves pddoc and SOMPath unset; instances that resolve fields are created through findField
     * and the private constructor.
     */
    public XFAField()
    {
    }
    
    /**
     * Binds the object to one document and path; the field node itself is looked up on every
     * access rather than stored here.
     */
    private XFAField(PDFDocument doc, String somPath)
    {
        pddoc = doc;
        // Parents the object in the document-level scope, so the arrays built with
        // getParentScope() in the color and index getters belong to that scope.
        setParentScope(JavaScriptHandler.getRegisteredInstance(doc).getDocLevelScope());
        SOMPath = somPath;
    }

    /**
     * Returns a wrapper for a script-supplied name, or null when the document has no usable XFA
     * context, when scrubbing rejects the name, or when neither form of the name resolves. The
     * scrubbed name is tried first; if it misses, separateFieldNameFromWidgetNum rewrites the
     * builder around a '.' separator and, when it returns a non-negative value, the rewritten name
     * is tried once more.
     */
    static XFAField findField(PDFDocument doc, String name)
    {
        XFAField field = null;
        DocumentContext docIntent = getDocumentContext(doc);
        if (docIntent != null)
        {
            StringBuilder sb = new StringBuilder(name);
            // scrubFieldName edits sb in place and its false result leaves field null without any
            // further lookup.
            if (Utils.scrubFieldName(sb))
            {
                field = new XFAField(doc, sb.toString());
                // exists() resolves the path, and that first resolve also fixes isRadioButton for
                // this instance; a failed candidate is simply dropped.
                if (!field.exists())
                {
                    field = null;
                    // sb now holds the rewritten name, so the second candidate is built from it
                    // rather than from the original argument.
                    if (Utils.separateFieldNameFromWidgetNum(sb, '.') >= 0)
                    {
                        field = new XFAField(doc, sb.toString());
                        if (!field.exists())
                            field = null;
                    }
                }
            }
        }
        return field;
    }

    /**
     * Class name Rhino reports for these script objects.
     */
    @Override
    public String getClassName()
    {
        return "XFAField";
    }

    /**
     * Specifies the alignment of text in the field.
     * 
     * @return From {@link #alignments}
     */
    public Object getAlignment() 
    {
        String align = null;
        boolean success = true;
        // isUnavailable guards each accessor; throwError never returns normally, so the return in
        // front of it only satisfies the compiler.
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            // getDefaultElement resolves without subform fallback; when the path gives no
            // FormField or no ui element the getter skips all work and returns null without
            // raising an error.
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    // Only the four text-like widgets (text, date-time, numeric and password
                    // edits) read a para alignment here; any other widget type clears success and
                    // leads to InvalidGetError (code 7).
                    if (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit ||
                            uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG))
                    {
                        Element exclpara = formField.getElement(XFA.PARATAG, 0);
                        if (exclpara != null)
                        {
                            // hAlign is read from the first para element of the form field; any
                            // value other than the center or right codes falls through to index 0,
                            // reported as left.
                            int hAlignType = exclpara.getEnum(XFA.HALIGNTAG);
                            int ndx = 0;
                            if (hAlignType == 1441793) // center
                                ndx = 1;
                            else if (hAlignType == 1441794) // right
                                ndx = 2;
                            // ndx is 0, 1 or 2 at this point, so the mask leaves it unchanged and
                            // the lookup stays inside the three-entry array.
                            align = alignments[ndx & 0x3];
                        }
                    }
                    else
                        success = false;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        // On failure throwError(…, 7) throws InvalidGetError; Boolean.valueOf never yields a value
        // here and only gives the conditional expression a type. The same closing pattern ends
        // each getter below.
        return success ? align : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Sets the alignment of the text in the field.
     * 
     * @param align        The value must be one of the valid {@link #alignments}
     */
    public void setAlignment(Object align) 
    {
        if (isUnavailable())
        {
            throwError(align, 14);
        }
        // Matching is exact and case-sensitive: "Center" matches no entry, leaves ndx at 3, keeps
        // success false and ends in InvalidSetError.
        String alignSpec = ScriptRuntime.toString(align);
        int ndx = 0;
        while (ndx < alignments.length && !alignments[ndx].equals(alignSpec))
            ++ndx;
        boolean success = false;
        if (ndx < alignments.length)
        {
            success = true;
            try
            {
                Element uiElem = getDefaultElement();
                if (uiElem != null)
                {
                    FormField formField = getFormField(-1, -1, false);
                    if (formField != null)
                    {
                        if (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit ||
                                uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG))
                        {
                            Element exclpara = formField.getElement(XFA.PARATAG, 0);
                            if (exclpara != null)
                            {
                                // Inverse of the mapping in getAlignment: index 1 writes the
                                // center code, 2 the right code and 0 the remaining code, so a
                                // value written here reads back as the same name.
                                int hAlignType;
                                if (ndx == 1)
                                    hAlignType = 1441793;
                                else if (ndx == 2)
                                    hAlignType = 1441794;
                                else
                                    hAlignType = 1441792;
                                exclpara.setAttribute(hAlignType, XFA.HALIGNTAG);
                            }
                        }
                        else
                            success = false;
                    }
                }
            }
            catch (Exception e)
            {
                success = false;
            }
        }
        // Raised for an unknown name, a non-text widget or any exception; a path that resolves to
        // no UI element, no form field or no para leaves success true and returns without a write.
        if (!success)
            throwError(align, 8);
    }

    /**
     * Specifies the color of the widget border.
     * 
     * @return            A JavaScript Array. Zero to four elements in length
     *                    that specify a color used to stroke the widget border. "T" denotes
     *                    a transparent color.
     */
    public Object getBorderColor() 
    {
        Object[] rc = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            // Reads pass allowSubforms as true, so for a radio-group path with no stored widget
            // the border is read from the first child field that has a raw value instead of from
            // the group.
            Element uiElem = getUIElement(-1, -1, true);
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, true);
                if (formField != null)
                {
                    Element border = null;
                    // Push buttons keep their border on the field, other widgets on the UI
                    // element; each border and fill accessor uses this split so reads and writes
                    // touch the same border.
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                        border = formField.getElement(XFA.BORDERTAG, 0);
                    else
                        border = uiElem.getElement(XFA.BORDERTAG, 0);
                    if (border != null)
                    {
                        // Only the first edge decides the reported color, while setBorderColor
                        // writes every edge.
                        Element edge = border.peekElement(XFA.EDGETAG, false, 0);
                        if (edge != null)
                        {
                            // For buttons the color is peeked with skipCached set to true; other
                            // widgets pass false.
                            boolean skipCached = uiElem.isSameClass(XFA.BUTTONTAG);
                            com.adobe.xfa.template.formatting.Color color = (com.adobe.xfa.template.formatting.Color) edge.peekElement(XFA.COLORTAG,
                                    skipCached, 0);
                            // getRGBColorObject returns a List, copied into an Object[] for
                            // newArray; a missing color, or a missing edge in the else branch
                            // below, is reported as the one-element array ["T"].
                            if (color != null)
                            {
                                List<?> objs = (List<?>) Utils.getRGBColorObject(color.getRed(), color.getGreen(), color.getBlue());
                                rc = objs.toArray();
                            }
                            else
                                rc = new Object[] {"T"};
                        }
                        else
                            rc = new Object[] {"T"};
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(null, 7);
        // A missing border, ui element or field leaves rc null, and the getter then returns null
        // instead of an array.
        return rc != null? Context.getCurrentContext().newArray(getParentScope(), rc) : null;
    }

    /**
     * Specifies the color that is used to stroke the widget border.
     * If the color is not valid, an InvalidSetError is thrown.
     * 
     * @param borderColor
     */
    public void setBorderColor(Object borderColor) 
    {
        if (isUnavailable())
        {
            throwError(borderColor, 14);
        }
        // isModifyAllowed consults the document handler and the current event; when it denies,
        // throwError(…, 12) raises NotAllowedError before any parsing.
        if (!isModifyAllowed(true))
            throwError(borderColor, 12);
        Color validateColor = null;
        try
        {
            Object[] objs = null;
            // Non-array input passes null to Utils.unloadColor; a null result or any exception
            // from that call ends in InvalidSetError just below.
            if (ScriptRuntime.isArrayObject(borderColor))
                objs = ScriptRuntime.getArrayElements((Scriptable) borderColor);
            validateColor = Utils.unloadColor(objs);
        }
        catch (Exception e)
        {
            // validateColor is already null.
        }
        if (validateColor == null)
            throwError(borderColor, 8);
        // Components at positions 1 to 3 of objs are each multiplied by 255 and truncated by the
        // int cast inside the loop, so 0.5 becomes 127 and 1.0 becomes 255; position 0 is not
        // read.
        Object[] objs = Utils.getRGBColorValue(validateColor);
        boolean success = true;
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    Element border = null;
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                        border = formField.getElement(XFA.BORDERTAG, 0);
                    else
                        border = uiElem.getElement(XFA.BORDERTAG, 0);
                    if (border != null)
                    {
                        int ndx = 0;
                        // Walks edges by index until peekElement finds none, so a border with four
                        // edges has all four recolored and one with a single edge only that one.
                        while (border.peekElement(XFA.EDGETAG, false, ndx) != null)
                        {
                            Element edge = border.getElement(XFA.EDGETAG, ndx);
                            if (edge == null)
                                break;
                            // The Double casts rely on getRGBColorValue yielding Double
                            // components; any other type throws ClassCastException, which the
                            // catch turns into InvalidSetError.
                            com.adobe.xfa.template.formatting.Color color = (com.adobe.xfa.template.formatting.Color) edge.getElement(XFA.COLORTAG, 0);
                            color.setColor((int) (((Double)objs[1]).doubleValue()*255.0), 
                                           (int) (((Double)objs[2]).doubleValue()*255.0),
                                           (int) (((Double)objs[3]).doubleValue()*255.0));
                            ++ndx;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(borderColor, 8);
    }

    /**
     * Specifies the style used to draw the border around the widget when it is
     * activated.
     * 
     * @return {@see #borderStyles}
     */
    public Object getBorderStyle()
    {
        String style = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getUIElement(-1, -1, true);
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, true);
                if (formField != null)
                {
                    Element border = null;
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                        border = formField.getElement(XFA.BORDERTAG, 0);
                    else
                        border = uiElem.getElement(XFA.BORDERTAG, 0);
                    if (border != null)
                    {
                        // Only the first edge decides the reported style, matching the single-edge
                        // read in getBorderColor.
                        Element edge = border.getElement(XFA.EDGETAG, 0);
                        if (edge != null)
                        {
                            int ndx = 0;
                            int stroke = edge.getEnum(XFA.STROKETAG);
                            // The first two stroke codes report beveled (index 2) and the next two
                            // report inset (index 3).
                            if (stroke == 3342342 || stroke == 3342340)
                            {
                                ndx = 2;
                            }
                            else if (stroke == 3342341 || stroke == 3342339)
                            {
                                ndx = 3;
                            }
                            else if (stroke == 3342337 || stroke == 3342338 ||
                                    stroke == 3342343 || stroke == 3342344)
                            {
                                // Four further stroke codes report dashed only when the edge
                                // thickness converts to a value above zero; at zero thickness, or
                                // for any unlisted code, ndx stays 0 and the style is solid. The
                                // unit code is the one getLineWidth and getTextSize also use.
                                Measurement thickness = new Measurement(edge.getAttribute(XFA.THICKNESSTAG));
                                if (thickness.getValueAsUnit(3932160) > 0.0)
                                    ndx = 1;
                            }
                            // ndx is always 0 to 3 here, so underline is never reported by this
                            // getter.
                            style = borderStyles[ndx];
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? style : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Sets the style used to draw the border around the widget when it is
     * activated. Valid border styles are:
     * <dl>
     * <dt>"solid"</dt>
     * <dd>A solid single line.</dd>
     * <dt>"dashed"</dt>
     * <dd>A dashed line.</dd>
     * <dt>"beveled"</dt>
     * <dd>A three dimensional beveled border inside a two dimensional border.</dd>
     * <dt>"inset"</dt>
     * <dd>A three dimensional inset border.</dd>
     * <dt>"underline"</dt>
     * <dd>A simple line under the field.</dd>
     * </dl>
     * 
     * @param style
     */
    public void setBorderStyle(Object style) 
    {
        if (isUnavailable())
        {
            throwError(style, 14);
        }
        if (!isModifyAllowed(true))
            throwError(style, 12);
        String borderStyleSpec = ScriptRuntime.toString(style);
        int ndx = 0;
        // Matching ignores case, so "Inset" selects index 3; the getter returns the lowercase
        // entry.
        while (ndx < borderStyles.length && !borderStyles[ndx].equalsIgnoreCase(borderStyleSpec))
            ++ndx;
        boolean success = false;
        if (ndx < borderStyles.length)
        {
            success = true;
            try 
            {
                Element uiElem = getDefaultElement();
                if (uiElem != null)
                {
                    FormField formField = getFormField(-1, -1, false);
                    if (formField != null)
                    {
                        Element border;
                        if (uiElem.isSameClass(XFA.BUTTONTAG))
                            border = formField.getElement(XFA.BORDERTAG, 0);
                        else
                            border = uiElem.getElement(XFA.BORDERTAG, 0);
                        if (border != null)
                        {
                            // Maps the index back to one stroke code per style: 2 and 3 write the
                            // first code of their pair in getBorderStyle, 1 writes the first of
                            // the dashed group, and 0 and 4 share the final code. A dashed style
                            // set here reads back as dashed only if the edge thickness is above
                            // zero.
                            int stroke;
                            if (ndx == 2)
                                stroke = 3342342;
                            else if (ndx == 3)
                                stroke = 3342341;
                            else if (ndx == 1)
                                stroke = 3342337;
                            else
                                stroke = 3342336;
                            int jdx = 0;
                            // Every edge gets the same stroke; a border with edges 0 to 3 loops
                            // four times and stops when peekElement(…, 4) returns null.
                            while (border.peekElement(XFA.EDGETAG, false, jdx) != null)
                            {
                                Element edge = border.getElement(XFA.EDGETAG, jdx);
                                if (edge == null)
                                    break;
                                edge.setAttribute(stroke, XFA.STROKETAG);
                                ++jdx;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                success = false;
            }
        }
        if (!success)
            throwError(style, 8);
    }

    /**
     * Specifies the maximum number of characters that the user can enter into the
     * field. The value 0 means there is no limit.
     * 
     * @return            A non-negative integer denoting the maximum number of characters
     *                    an user can put into the field.
     */
    public Object getCharLimit() 
    {
        Integer charLimit = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    int nValue = 0;
                    if (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit ||
                            uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG))
                    {
                        // With comb on, the limit equals the comb's cell count; otherwise it is
                        // maxChars on the text element inside the field's value, and 0 when
                        // neither gives a number.
                        if (uiElem.isPropertySpecified(XFA.COMBTAG, true, 0)) { // Means "Comb" is ON
                            Element comb = (Element) uiElem.getProperty(XFA.COMBTAG, 0);
                            // The Int cast relies on numberOfCells being an Int attribute; any
                            // other type throws and becomes InvalidGetError.
                            nValue = ((Int) comb.getAttribute(XFA.NUMBEROFCELLSTAG)).getValue();
                        }
                        else
                        {
                            Element value = formField.getElement(XFA.VALUETAG, 0);
                            if (value != null)
                            {
                                // Only a text child of the value carries maxChars; an exData
                                // child, a missing child or a missing attribute leaves nValue at
                                // 0.
                                Node exData = value.getOneOfChild();
                                if (exData != null && exData.isSameClass(XFA.TEXTTAG))
                                {
                                    Int nMaxChars = (Int) ((Element) exData).getAttribute(XFA.MAXCHARSTAG);
                                    if (nMaxChars != null)
                                        nValue = nMaxChars.getValue();
                                }
                            }
                        }
                        charLimit = Integer.valueOf(nValue);                       
                    }
                    else
                        success = false;
                }
            } 
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? charLimit : Boolean.valueOf(throwError(null, 7));
    }

    /** 
     * Sets the maximum number of characters that the user can enter into the
     * field. The value must be at least 1.
     * 
     * @param limit
     */
    public void setCharLimit(Object limit) 
    {
        if (isUnavailable())
        {
            throwError(limit, 14);
        }
        if (!isModifyAllowed(true))
            throwError(limit, 12);
        // toInt32 maps non-numeric input to 0 and truncates fractions, so "abc" and 0.5 both fail
        // the < 1 test with RangeError (code 1), while 3.9 stores 3.
        int charLimit = ScriptRuntime.toInt32(limit);
        if (charLimit < 1)
            throwError(limit, 1);
        boolean success = false;
        try 
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {  
                    if (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit ||
                            uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG))
                    {
                        // Date-time and numeric edits report success without storing anything, so
                        // a later getCharLimit on them still returns the old value.
                        if (uiElem instanceof DateTimeEdit || uiElem.isSameClass(XFA.NUMERICEDITTAG))
                            success = true;
                        else if (uiElem instanceof TextEdit || uiElem.isSameClass(XFA.PASSWORDEDITTAG))
                        {
                            // On a comb field the limit is stored as the cell count, so setting
                            // charLimit also changes the number of boxes the comb draws.
                            if (uiElem.isPropertySpecified(XFA.COMBTAG, true, 0))
                            {
                                Element comb = (Element) uiElem.getProperty(XFA.COMBTAG, 0);
                                comb.setAttribute(new Int("numberOfCells", charLimit), XFA.NUMBEROFCELLSTAG);
                                success = true;
                            }
                            else
                            {
                                // Without a comb the limit goes to maxChars on the value's text
                                // element; if either element is null the call throws inside the
                                // try and is reported as InvalidSetError.
                                Element value = formField.getElement(XFA.VALUETAG, 0);
                                Element exData = value.getElement(XFA.TEXTTAG, 0);
                                exData.setAttribute(new Int("maxChars", charLimit), XFA.MAXCHARSTAG);
                                success = true;   
                            }                           
                        }                        
                    }
                }                                     
            }  
        }
        catch (Exception e)
        {
            success = false;
        }
        // success stays false for non-text widgets and for unresolved fields, so both raise
        // InvalidSetError here, whereas setAlignment returns silently when the field does not
        // resolve.
        if (!success)
            throwError(null, 8);
    }

    /**
     * Specifies if the text field should have a fixed number of boxes with
     * character spacing automatically provided by the viewer application.
     * 
     * @return            true if fixed number of boxes exist for spacing, false otherwise.
     */
    public Object getComb() 
    {
        Boolean comb = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit ||
                    uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG)))
            {
                boolean hasComb = false;
                // A comb property marked as specified is fetched through getProperty; otherwise
                // peekElement looks for an existing comb child, so either form counts as comb on.
                if (uiElem.isPropertySpecified(XFA.COMBTAG, true, 0))
                    hasComb = uiElem.getProperty(XFA.COMBTAG, 0) != null;
                else
                    hasComb = uiElem.peekElement(XFA.COMBTAG, false, 0) != null;
                comb = Boolean.valueOf(hasComb);
                success = true;
            }
        }
        catch (Exception e)
        {
            success = false;
        }

        return success ? comb : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Sets if the text field should have a fixed number of boxes with character
     * spacing automatically provided by the viewer application.
     * 
     * @param comb
     */
    public void setComb(Object comb)
    {
        if (isUnavailable())
        {
            throwError(comb, 14);
        }
        if (!isModifyAllowed(false))
            throwError(comb, 12);
        boolean success = false;
        boolean setComb = ScriptRuntime.toBoolean(comb);
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                // The widget list here leaves out the password edit that getComb accepts, so
                // setting comb on a password field raises InvalidSetError.
                if (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit ||
                        uiElem.isSameClass(XFA.NUMERICEDITTAG))
                {
                    // The existing comb child decides whether anything changes; turning comb on
                    // when it is present, or off when it is absent, writes nothing but still
                    // succeeds.
                    Element combTag = uiElem.peekElement(XFA.COMBTAG, false, 0);
                    Model xfaModel = uiElem.getModel();
                    if (setComb)
                    {
                        if (combTag == null)
                        {
                            // A new comb element is created from the widget's own model and
                            // attached as a property, and the border's hand attribute is then set
                            // to a fixed code; turning comb off removes both again, so the two
                            // stay paired.
                            uiElem.setProperty(xfaModel.createElement(XFA.COMBTAG, null), XFA.COMBTAG);
                            Element border = uiElem.getElement(XFA.BORDERTAG, 0);
                            if (border != null)
                            {
                                border.setAttribute(1507329, XFA.HANDTAG);
                            }
                        }
                    }
                    else
                    {
                        if (combTag != null)
                        {
                            combTag.remove();
                            Element border = uiElem.getElement(XFA.BORDERTAG, 0);
                            if (border != null)
                            {
                                border.removeAttr(null, "hand");
                            }
                        }
                    }
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(comb, 8);
    }

    /**
     * Specifies if the field value is committed when its selection is changed.
     * 
     * @return            true if field value is committed when its selection is changed,
     *                    false otherwise.
     */
    public Object getCommitOnSelChange() 
    {
        Boolean commitSelChange = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            {
                // Only choice lists carry a commitOn enum; any other widget, or an unresolved
                // field, leads to InvalidGetError.
                if (uiElem != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
                {
                    // True only for the code setCommitOnSelChange writes for true; any other
                    // stored code reads as false.
                    commitSelChange = uiElem.getEnum(XFA.COMMITONTAG) == 6619137; 
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? commitSelChange : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Sets if the field value is committed when its selection is changed.
     * 
     * @param commitSelChangeValue
     */
    public void setCommitOnSelChange(Object commitSelChangeValue)
    {
        boolean success = false;
        if (isUnavailable())
        {
            throwError(commitSelChangeValue, 14);
        }
        if (!isModifyAllowed(true))
            throwError(commitSelChangeValue, 12);
        // toBoolean follows JavaScript truthiness, so 0, "", null and undefined all store the
        // false code and any non-empty string stores the true code.
        boolean commitSelChangeFlag = ScriptRuntime.toBoolean(commitSelChangeValue);
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
            {
                if (commitSelChangeFlag)
                    uiElem.setAttribute(6619137, XFA.COMMITONTAG);
                else
                    uiElem.setAttribute(6619136, XFA.COMMITONTAG);
                success = true;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(commitSelChangeValue, 8);
    }

    /**
     * Returns an Integer or Integer Array specifying the current selected item/s
     * in the list of choices.
     * 
     * @return            An Integer if there is only one selection. If no selected
     *                    it is "-1". If there are more than one selection it is an array
     *                    of Integers, each representing an index of a current value.
     */
    public Object getCurrentValueIndices() 
    {
        Object rc = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        // This getter has no try block, so exceptions from the XFA calls reach the script engine
        // directly instead of being turned into InvalidGetError.
        Element uiElem = getDefaultElement();
        if (uiElem != null)
        {
            FormField formField = getFormField(-1, -1, false);
            if (formField != null)
            {
                if (uiElem.isSameClass(XFA.CHOICELISTTAG))
                {
                    success = true;
                    // getItemLists fills the ItemPair with the display and save lists; read paths
                    // pass (true, …, false), while clearItems, deleteItemAt, insertItemAt and
                    // setItems pass (false, …, true).
                    com.adobe.xfa.template.containers.Field.ItemPair sources = new com.adobe.xfa.template.containers.Field.ItemPair();
                    formField.getItemLists(true, sources, false);
                    Items items = sources.mDisplayItems;
                    if (items == null)
                    {
                        rc = Integer.valueOf(-1);
                    }
                    else
                    {
                        List<String> itemStrings = new ArrayList<String>();
                        // Non-text items add an empty string so that positions in itemStrings stay
                        // aligned with child indexes in the display list.
                        for (Node ndx = items.getFirstXFAChild(); ndx != null; ndx = ndx.getNextXFASibling())
                        {
                            if (ndx.isSameClass(XFA.TEXTTAG))
                            {
                                TextNode textnode = ((Element) ndx).getText(true, false, false);
                                String nodeValue = (textnode != null) ? textnode.getValue() : "";
                                itemStrings.add(nodeValue);
                            }
                            else
                            {
                                itemStrings.add("");
                            }
                        }
                        List<String> selectedValues = new ArrayList<String>();
                        // The current selection is read only when the value property is marked as
                        // specified; an unspecified value leaves selectedValues empty and the
                        // result is -1.
                        if (formField.isPropertySpecified(XFA.VALUETAG, true, 0))
                        {
                            Element value = formField.getElement(XFA.VALUETAG, 0);
                            Node ndx = value.getOneOfChild();
                            // A text value gives one selection, while an exData value can carry
                            // several, which getValues appends to selectedValues in stored order.
                            if (ndx.isSameClass(XFA.TEXTTAG))
                            {
                                TextNode textnode = ((Element) ndx).getText(true, false, false);
                                String nodeValue = (textnode != null) ? textnode.getValue() : "";
                                selectedValues.add(nodeValue);
                            }
                            else if (ndx instanceof ExDataValue)
                            {
                                ((ExDataValue) ndx).getValues(selectedValues);
                            }
                        }
                        // No selection is reported as the number -1, not as an empty array.
                        if (selectedValues.size() <= 0)
                        {
                            rc = Integer.valueOf(-1);
                        }
                        else if (selectedValues.size() == 1)
                        {
                            // indexOf returns the first item with equal display text, or -1 when
                            // none matches; items A, B, C with value "B" give 1, and with value
                            // "Z" give -1.
                            rc = Integer.valueOf(itemStrings.indexOf(selectedValues.get(0)));
                        }
                        else
                        {
                            // Several selections return a script array in stored order; exData
                            // values A and C over items A, B, C give [0, 2].
                            Object[] objs = new Object[selectedValues.size()];
                            for (int ndx = 0; ndx < selectedValues.size(); ++ndx)
                            {
                                objs[ndx] = Integer.valueOf(itemStrings.indexOf(selectedValues.get(ndx)));
                            }
                            rc = Context.getCurrentContext().newArray(getParentScope(), objs);
                        }
                    }
                }
            }
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Specifies an Integer or Integer Array specifying the index of the current
     * selected item/s in the list of choices
     * 
     * @param indices    An Integer (if the selection is single) or an Integer Array
     *                  (if multiple selections exist). Sets the index of the choice to
     *                  be selected.
     */
    public void setCurrentValueIndices(Object indices) 
    {
        if (isUnavailable())
        {
            throwError(indices, 14);
        }
        boolean conversionProblem = false;
        // attemptFailed starts true, so an unresolved field, a non-list widget or a missing items
        // list all end in InvalidSetError.
        boolean attemptFailed = true;
        Element uiElem = getDefaultElement();
        if (uiElem != null)
        {
            // Multi-select status decides whether arrays longer than one element are accepted
            // below.
            boolean multiSelect = isMultiSelectList(uiElem);
            // A false result from AFPDDocFillerIsOK skips all work; NotAllowedError (code 12) is
            // then raised before attemptFailed is looked at.
            conversionProblem = !DocumentContext.AFPDDocFillerIsOK(getPDFDocument());
            if (!conversionProblem)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
                {
                    com.adobe.xfa.template.containers.Field.ItemPair sources = new com.adobe.xfa.template.containers.Field.ItemPair();
                    formField.getItemLists(true, sources, false);                    
                    if (sources.mDisplayItems == null)
                    {
                        attemptFailed = true;
                    }
                    else
                    {
                        attemptFailed = false;
                        Items items = sources.mDisplayItems;
                        int maxItems = items.getXFAChildCount();
                        int[] indexes = null;
                        // A script number arrives as a Java Number and must lie in 0 to
                        // maxItems-1; with 3 items, 2 passes and 3 fails.
                        if (indices instanceof Number)
                        {
                            int ndx = ScriptRuntime.toInt32(indices);
                            indexes = new int[] { ndx };
                            if (ndx < 0 || ndx >= maxItems)
                                attemptFailed = true;
                        }
                        else if (ScriptRuntime.isArrayObject(indices))
                        {
                            Object[] objArrary = ScriptRuntime.getArrayElements((Scriptable) indices);
                            // A one-element array is accepted for any list; a longer array only
                            // for a multi-select list, otherwise indexes stays null.
                            if (objArrary.length == 1 || objArrary.length > 1 && multiSelect)
                            {
                                indexes = new int[objArrary.length];
                                for (int ndx = 0; ndx < objArrary.length; ++ndx)
                                {
                                    indexes[ndx] = ScriptRuntime.toInt32(objArrary[ndx]);
                                    // Entries must be in range and strictly increasing: [0, 2]
                                    // passes, while [2, 0] and [1, 1] set attemptFailed; the loop
                                    // keeps going, so every entry is still converted.
                                    if (indexes[ndx] < 0 || indexes[ndx] >= maxItems ||
                                            ndx > 0 && indexes[ndx] <= indexes[ndx-1])
                                        attemptFailed = true;
                                }
                            }
                        }
                        // Any other argument type, such as a string, or a rejected array, leaves
                        // indexes null and the call fails.
                        if (indexes == null)
                            attemptFailed = true;
                        if (!attemptFailed)
                        {
                            // Display texts are collected as in getCurrentValueIndices, with empty
                            // strings for non-text items so that index positions line up.
                            List<String> itemStrings = new ArrayList<String>();
                            for (Node ndx = items.getFirstXFAChild(); ndx != null; ndx = ndx.getNextXFASibling())
                            {
                                if (ndx.isSameClass(XFA.TEXTTAG))
                                {
                                    TextNode textnode = ((Element) ndx).getText(true, false, false);
                                    String nodeValue = (textnode != null) ? textnode.getValue() : "";
                                    itemStrings.add(nodeValue);
                                }
                                else
                                {
                                    itemStrings.add("");
                                }
                            }
                            
                            Value value = (Value) formField.getElement(XFA.VALUETAG, 0);
                            if (indexes != null && indexes.length == 1)
                            {
                                // One index replaces the value content with a text node holding
                                // that item's display text; index 1 over A, B, C stores "B".
                                Element tmp = value.replaceContent(XFA.TEXTTAG);
                                if (tmp instanceof TextValue)
                                    ((TextValue) tmp).setValue(itemStrings.get(indexes[0]));
                            }
                            else if (indexes != null && indexes.length > 1)
                            {
                                List<String> selectedValues = new ArrayList<String>();
                                for (int ndx = 0; ndx < indexes.length; ++ndx)
                                {
                                    selectedValues.add(itemStrings.get(indexes[ndx]));
                                }
                                // Several indexes replace the content with an exData node marked
                                // as text/xml and holding the chosen display texts in index order.
                                ExDataValue exDataValue = (ExDataValue) value.replaceContent(XFA.EXDATATAG);
                                exDataValue.setAttribute(new StringAttr("contentType", "text/xml"), XFA.CONTENTTYPETAG);
                                exDataValue.setValue(selectedValues);
                            }
                            else
                            {
                                value.setOneOfChild(new TextNode(null, null, ""));
                            }
                        }
                    }
                } 
            }
        }
        // NotAllowedError is checked first, so a denied filler is never reported as
        // InvalidSetError.
        if (conversionProblem)
            throwError(indices, 12);
        if (attemptFailed)
            throwError(indices, 8);
    }

    /**
     * Returns the default value of the field as a String.
     * 
     * @return            The default value, an empty String for text fields,
     *                    radio buttons and lists.
     */
    public Object getDefaultValue() 
    {
        String defaultValue = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    // The form field's prototype is cast to a template Field; a prototype of
                    // another type throws and becomes InvalidGetError.
                    com.adobe.xfa.template.containers.Field fld = 
                        (com.adobe.xfa.template.containers.Field) formField.getProto();
                    if (fld != null)
                    {
                        boolean checkButton = false;
                        boolean choiceRadio = false;
                        // A check button whose parent is an exclusion group is treated as a radio
                        // button, any other as a stand-alone check box.
                        if (uiElem.isSameClass(XFA.CHECKBUTTONTAG))
                        {
                            Node xfaParent = formField.getXFAParent();
                            if (!(xfaParent instanceof ExclGroup))
                                checkButton = true;
                            else
                                choiceRadio = true;
                        }
                        // Text edits, radio buttons and choice lists report an empty string; a
                        // stand-alone check box reads its items list, and any other widget reports
                        // the prototype's raw value.
                        if (uiElem instanceof TextEdit || choiceRadio || uiElem.isSameClass(XFA.CHOICELISTTAG))
                            defaultValue = "";
                        else if (checkButton)
                        {
                            Element exData;
                            Element items = formField.getElement(XFA.ITEMSTAG, 0);
                            // A stand-alone check box reports the text of the second child of its
                            // items; with fewer than two children the default stays null.
                            if (items != null && items.getXFAChildCount() > 1)
                            {
                                exData = (Element) items.getXFAChild(1);
                                defaultValue = exData.getText(false, false, false).toString();
                            }
                        }
                        else
                            defaultValue = fld.getRawValue();
                    }
                }
            }                            
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? defaultValue : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Specifies if the field scrolls unhindered when the field is filled and
     * prevents text from being inserted once the field is filled. A Boolean value;
     * <dl>
     * <dt>true</dt>
     * <dd>The field does not scroll.</dd>
     * <dt>false</dt>
     * <dd>The field scrolls.</dd>
     * </dl>
     * 
     * @return
     */
    public Object getDoNotScroll() 
    {
        Boolean rc = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                if (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit || 
                        uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG))
                {
                    boolean flag = false;
                    if (uiElem instanceof TextEdit)
                    {
                        TextEdit textEdit = (TextEdit)uiElem;
                        // A multiline text edit counts as not scrolling when its vertical scroll
                        // policy holds the code setDoNotScroll writes for true.
                        if (textEdit.getEnum(XFA.MULTILINETAG) == 1074003969 && 
                                textEdit.getEnum(XFA.VSCROLLPOLICYTAG) == 7536642) 
                            flag = true;
                    }
                    // Any of the four text-like widgets also counts when its horizontal policy
                    // holds that same code, so either axis alone makes the result true.
                    if (uiElem.getEnum(XFA.HSCROLLPOLICYTAG) == 7536642)
                        flag = true;
                    rc = Boolean.valueOf(flag);
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Specifies if the field scrolls unhindered when the field is filled and
     * prevents text from being inserted once the field is filled. A Boolean value;
     * 
     * @param doNotScroll
     *            <dl>
     *            <dt>true</dt>
     *            <dd>The field does not scroll.</dd>
     *            <dt>false</dt>
     *            <dd>The field scrolls.</dd>
     *            </dl>
     * @see #getDoNotScroll
     */
    public void setDoNotScroll(Object doNotScroll) 
    {
        if (isUnavailable())
        {
            throwError(doNotScroll, 14);
        }
        if (!isModifyAllowed(true))
            throwError(doNotScroll, 12);
        boolean success = false;
        boolean doNoScrollFlag = ScriptRuntime.toBoolean(doNotScroll);   
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                // true selects the first code and false the second; the same code is written to
                // every axis touched below.
                int hvScrollVal = doNoScrollFlag? 7536642 : 7536641;
                if (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit  ||
                        uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG))
                {
                    if (uiElem instanceof TextEdit)
                    {
                        TextEdit textEdit = (TextEdit)uiElem;
                        // The vertical policy is written only for multiline text edits, which is
                        // the same condition getDoNotScroll inspects.
                        if (textEdit.getEnum(XFA.MULTILINETAG) == 1074003969) 
                            textEdit.setAttribute(hvScrollVal, XFA.VSCROLLPOLICYTAG);
                    }
                    uiElem.setAttribute(hvScrollVal, XFA.HSCROLLPOLICYTAG);  
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(doNotScroll, 8);
    }

    /**
     * Returns an integer value representing the display state of the field.
     * <ul>
     * <li>visible</li>
     * <li>hidden</li>
     * <li>noPrint</li>
     * <li>noView</li>
     * </ul>
     */
    public Object getDisplay() 
    {
        Integer rc = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            // Display state lives in the AcroForm layout and is read through getDisplayCode, which
            // returns 0 when no usable document context or layout exists.
            FormField formField = getFormField(-1, -1, true);
            if (formField != null) {
                int displayCode = getDisplayCode(formField);
                // noView is reported as visible
                if (displayCode == 3)
                    displayCode = 0;
                rc = Integer.valueOf(displayCode);
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc :Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Specifies the display state of the field.
     * <ul>
     * <li>visible</li>
     * <li>hidden</li>
     * <li>noPrint</li>
     * <li>noView</li>
     * </ul>
     * 
     * @param display
     */
    public void setDisplay(Object display) 
    {
        if (isUnavailable())
        {
            throwError(display, 14);
        }
        if (!isModifyAllowed(true))
            throwError(display, 12);
        boolean success = true;
        // toInt32 truncates, so 2.9 sets 2; values outside 0 to 3, such as 4 or -1, raise
        // RangeError before any write.
        int displayVal = ScriptRuntime.toInt32(display);
        if (displayVal < 0 || displayVal > 3)
            throwError(display, 1);
        try
        {
            FormField formField = getFormField(-1, -1, false);
            // An unresolved field is skipped silently and the call still succeeds.
            if (formField != null) 
                FormUtils.setDisplayCode(formField, displayVal);  
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success) 
            throwError(display, 8);
    }

    /**
     * Returns the <b>Doc</b> object that contains the <b>XFA Field</b> object.
     * 
     * @return
     */
    public Object getDoc() 
    {
        Object rc = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            // Returns the same doc-level scope the constructor installed as this object's parent
            // scope.
            rc = JavaScriptHandler.getRegisteredInstance(getPDFDocument()).getDocLevelScope();
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Specifies if an editable combo box accepts user-entered text. A Boolean
     * value;
     * 
     * @return           <dl>
     *                   <dt>true</dt>
     *                   <dd>The combo box is editable.</dd>
     *                   <dt>false</dt>
     *                   <dd>The combo box is not editable.</dd>
     *                   </dl>
     */
    public Object getEditable() 
    {
        Boolean rc = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            // Only choice lists qualify, and only those whose open code is neither of the two that
            // getType reports as listbox.
            if (uiElem != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
            {
                int open = uiElem.getEnum(XFA.OPENTAG);
                if (open != 2293762 && open != 2293763)
                {
                    // textEntry is read through Bool.getValue; the cast relies on the attribute
                    // being an EnumValue, and any other type becomes InvalidGetError.
                    rc = Bool.getValue((EnumValue) uiElem.getAttribute(XFA.TEXTENTRYTAG));
                    success = true;
                }
            } 
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }
        
    /**
     * Specifies if an editable combo box accepts user-entered text. A Boolean
     * value;
     * 
     * @param edit
     *            <dl>
     *            <dt>true</dt>
     *            <dd>The combo box is editable.</dd>
     *            <dt>false</dt>
     *            <dd>The combo box is not editable.</dd>
     *            </dl>
     */
    public void setEditable(Object edit)
    {
        if (isUnavailable())
        {
            throwError(edit, 14);
        }
        if (!isModifyAllowed(true))
            throwError(edit, 12);
        boolean success = false;
        boolean editFlag = ScriptRuntime.toBoolean(edit);
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
            {
                int open = uiElem.getEnum(XFA.OPENTAG);
                if (open != 2293762 && open != 2293763)
                {
                    // Writes the same pair of true and false codes used for multiline and
                    // allowRichText.
                    int entratFlag = editFlag? 1074003969 : 1074003968;
                    uiElem.setAttribute(entratFlag, XFA.TEXTENTRYTAG);
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(edit, 8);
    }

    /**
     * Specifies the background color of the widget.
     * 
     * @return            An Array. Zero to four elements in length that specify a
     *                    background color used to fill the widget area.
     * @see #setFillColor
     */
    public Object getFillColor() 
    {
        Object[] rc = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            // Reads pass allowSubforms as true, so a radio-group path reads from its first valued
            // child field.
            Node uiNode = getUIElement(-1, -1, true);
            if (uiNode != null)
            {
                FormField formField = getFormField(-1, -1, true);
                if (formField != null)
                {
                    Element border = null;
                    if (uiNode.isSameClass(XFA.BUTTONTAG))
                        border = formField.getElement(XFA.BORDERTAG, 0);
                    else
                        border = ((Element) uiNode).getElement(XFA.BORDERTAG, 0);
                    if (border != null)
                    {
                        // The fill lives under the border; a missing border, fill or color each
                        // report ["T"].
                        Element fillTag = border.peekElement(XFA.FILLTAG, false, 0);
                        if (fillTag != null)
                        {
                            com.adobe.xfa.template.formatting.Color color = (com.adobe.xfa.template.formatting.Color) fillTag.peekElement(XFA.COLORTAG, false, 0);
                            if (color != null)
                                rc = ((List<?>) Utils.getRGBColorObject(color.getRed(), color.getGreen(), color.getBlue())).toArray();
                            else
                                rc = new Object[] { "T" };
                        }
                        else
                            rc = new Object[] { "T" };
                    }
                    else
                        rc = new Object[] { "T" };
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        // rc is null only when the ui node or field did not resolve, and then null is returned
        // instead of an array.
        if (success)
            return rc != null ? Context.getCurrentContext().newArray(getParentScope(), rc) : null;
        else
            return Boolean.valueOf(throwError(null, 7));
    }
    
    /**
     * Same as {@link #getFillColor}.
     * @return
     */
    public Object getBgColor()
    {
        return getFillColor();
    }
    
    /**
     * Same as {@link #setFillColor}.
     * @param color
     */
    public void setBgColor(Object color)
    {
        setFillColor(color);
    } 
    /**
     * Specifies the background color of the widget.
     * 
     * @param fillColor    An object that specifies the color used to fill the field.
     * @see #getFillColor
     */
    public void setFillColor(Object fillColor)
    {
        if (isUnavailable())
        {
            throwError(fillColor, 14);
        }
        if (!isModifyAllowed(true))
            throwError(fillColor, 12);
        Color validateColor = null;
        try
        {
            Object[] objs = null;
            if (ScriptRuntime.isArrayObject(fillColor))
                objs = ScriptRuntime.getArrayElements((Scriptable) fillColor);
            validateColor = Utils.unloadColor(objs);
        }
        catch (Exception e)
        {
            // validateColor is already null.
        }
        if (validateColor == null)
            throwError(fillColor, 8);
        boolean success = true;
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    Element border = null;
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                        border = formField.getElement(XFA.BORDERTAG, 0);
                    else
                        border = uiElem.getElement(XFA.BORDERTAG, 0);
                    if (border != null)
                    {
                        // The setter fetches fill and color with getElement; a null from either
                        // throws inside the try and becomes InvalidSetError.
                        Element fillTag = border.getElement(XFA.FILLTAG, 0);
                        com.adobe.xfa.template.formatting.Color colorTag = (com.adobe.xfa.template.formatting.Color) fillTag.getElement(XFA.COLORTAG, 0);
                        // Components 1 to 3 are scaled by 255 and truncated as in setBorderColor;
                        // a null component array writes nothing but the call still succeeds.
                        Object[] objs = Utils.getRGBColorValue(validateColor);
                        if (objs != null)
                            colorTag.setColor((int) (((Double)objs[1]).doubleValue()*255.0), 
                                    (int) (((Double)objs[2]).doubleValue()*255.0),
                                    (int) (((Double)objs[3]).doubleValue()*255.0));
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(fillColor, 8);
    }

    /**
     * Indicates the hidden state of the field.
     * @return true if the field is not shown on screen.
     */
    public Object getHidden()
    {
        Boolean rc = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            FormField formField = getFormField(-1, -1, true);
            if (formField != null)
            {
                int displayCode = getDisplayCode(formField);
                // Codes 1 and 3 are the two not shown on screen.
                rc = displayCode == 1 || displayCode == 3;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }
    
    /**
     * Sets the hidden state of the field, keeping its print state.
     * @param setHidden
     */
    public void setHidden(Object setHidden)
    {
        if (isUnavailable())
        {
            throwError(setHidden, 14);
        }
        if (!isModifyAllowed(true))
            throwError(setHidden, 12);
        boolean success = true;
        boolean hidden = ScriptRuntime.toBoolean(setHidden);
        try
        {
            FormField formField = getFormField(-1, -1, false);
            if (formField != null)
            {
                // Changes only the on-screen half of the code so the print half survives: hiding
                // maps 0 to 3 and 2 to 1, showing maps 1 to 2 and 3 to 0; codes already in the
                // requested state stay as they are.
                int displayCode = getDisplayCode(formField);
                int newDisplayCode = displayCode;
                if (hidden)
                {
                    if (displayCode == 0)
                        newDisplayCode = 3;
                    else if (displayCode == 2)
                        newDisplayCode = 1;
                }
                else if (displayCode != 0)
                {
                    if (displayCode == 1)
                        newDisplayCode = 2;
                    else if (displayCode != 2)
                        newDisplayCode = 0;
                }
                // Writes only on a change, so repeating the same call leaves the layout untouched.
                if (newDisplayCode != displayCode)
                    FormUtils.setDisplayCode(formField, newDisplayCode);
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(setHidden, 8);
    }

    /**
     * String denoting the highlighting applied during a mouse down.
     * "none" Do not highlight.
     * "invert" Invert the colors used at the location of the mouse down.
     * "push" Display the button down.
     * "outline" Invert the border colors.
     * @return
     */
    public Object getHighlight()
    {
        String highlightSpec = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try 
        {
            Element uiElem = getDefaultElement();
            // isPropertyValid limits this to widgets whose schema defines a highlight property;
            // other widgets raise InvalidGetError.
            if (uiElem != null && uiElem.isPropertyValid(XFA.HIGHLIGHTTAG))
            {
                int ndx = uiElem.getEnum(XFA.HIGHLIGHTTAG);
                // A stored enum value outside the four known codes is reported as an empty string
                // rather than as an error.
                highlightSpec = (7798784 == ndx)? "none" : 
                                (7798785 == ndx) ? "invert" :
                                (7798787 == ndx)? "outline" :
                                (7798786 == ndx)? "push" : "";
                success = true;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? highlightSpec : Boolean.valueOf(throwError(null, 7));
    }
    
    /**
     * String denoting the highlighting applied during a mouse down. Valid
     * values are:

     * <dl>
     * <dt>"none"</dt>
     * <dd>Do not highlight.</dd>
     * <dt>"invert"</dt>
     * <dd>Invert the colors used at the location of the mouse down.</dd>
     * <dt>"push" <i>(default)</i></dt>
     * <dd>Display the button down.</dd>
     * <dt>"outline"</dt>
     * <dd>Invert the border colors.</dd>
     * </dl>
     * @param highlightSpec
     */
    public void setHighlight(Object highlightSpec)
    {
        if (isUnavailable())
        {
            throwError(highlightSpec, 14);
        }
        if (!isModifyAllowed(true))
            throwError(highlightSpec, 12);
        boolean success = false;
        try 
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && uiElem.isPropertyValid(XFA.HIGHLIGHTTAG))
            {
                // Matching is case-sensitive and unrecognised strings keep the initial push code,
                // so "Invert" or "blink" set push instead of failing.
                String lower = ScriptRuntime.toString(highlightSpec);
                int ndx = 7798786;
                if (lower.equals("invert"))
                    ndx = 7798785;
                else if (lower.equals("none"))
                    ndx = 7798784;
                else if (lower.equals("outline"))
                    ndx = 7798787;
                else if (lower.equals("push"))
                    ndx = 7798786;
                uiElem.setAttribute(ndx, XFA.HIGHLIGHTTAG);
                success = true;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(highlightSpec, 8);
    }

    /**
     * Same as {@link #getLineWidth}.
     */
    public Object getBorderWidth()
    {
        return getLineWidth();
    }
    
    /**
     * Same as {@link #setLineWidth}.
     * 
     * @param lineWidth Thickness of the border.
     */
    public void setBorderWidth(Object lineWidth)
    {
        setLineWidth(lineWidth);
    }
    
    /**
     * Line thickness of the widget when it is activated, in integer points, PostScript&registered; User Units, or default user space units. 0 means no border.
     * @return
     */
    public Object getLineWidth()
    {
        Integer lineWidth = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Node uiNode = getUIElement(-1, -1, true);
            FormField formField = getFormField(-1, -1, true);
            if (formField != null)
            {
                Element border = null;
                if (uiNode.isSameClass(XFA.BUTTONTAG))
                    border = formField.getElement(XFA.BORDERTAG, 0);
                else
                    border = ((Element) uiNode).getElement(XFA.BORDERTAG, 0);
                if (border != null)
                {
                    Element edge = border.getElement(XFA.EDGETAG, 0);
                    if (edge != null)
                    {
                        Measurement thickness = new Measurement(edge.getAttribute(XFA.THICKNESSTAG));
                        // Thickness is bucketed into 0 to 3: 0.5 gives 1, 2.0 gives 2 and 4.0
                        // gives 3, while zero or a negative value gives 0.
                        double dp = thickness.getValueAsUnit(3932160);
                        int rc = 0;
                        if (dp <= 0.0)
                            rc = 0;
                        else if (dp > 0.0 && dp < 1.5)
                            rc = 1;
                        else if (dp > 1.5 && dp < 2.5)
                            rc = 2;
                        else if (dp > 2.5)
                            rc = 3;
                        lineWidth = Integer.valueOf(rc); 
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? lineWidth : Boolean.valueOf(throwError(null, 7));
    }
    
    /**
     *  Line thickness of the widget when it is activated, in integer points, PostScript&registered; User Units, or default user space units. 0 means no border. 
     * @param width
     */
    public void setLineWidth(Object width)
    {
        if (isUnavailable())
        {
            throwError(width, 14);
        }
        if (!isModifyAllowed(true))
            throwError(width, 12);
        // toInt32 truncates, so 1.8 becomes 1 and each edge thickness is written as "1pt".
        int lineWidth = ScriptRuntime.toInt32(width);
        
        boolean success = true;
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    Element border = null;
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                        border = formField.getElement(XFA.BORDERTAG, 0);
                    else
                        border = uiElem.getElement(XFA.BORDERTAG, 0);
                    if (border != null)
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append(lineWidth).append("pt");
                        String widthString = sb.toString();
                        Measurement thickness = new Measurement(new UnitSpan(widthString));
                        int ndx = 0;                       
                        // Every edge receives the same Measurement, so all sides of the border
                        // share one thickness after the call.
                        while (border.peekElement(XFA.EDGETAG, false, ndx) != null)
                        {
                            Element edge = border.getElement(XFA.EDGETAG, ndx);
                            if (edge == null)
                                break;
                            edge.setAttribute(thickness, XFA.THICKNESSTAG);
                            ++ndx;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(width, 8);
    }

    /**
     * Specifies if entered text can span multiple lines. A Boolean value;
     * 
     * @return            <dl>
     *                    <dt>true</dt>
     *                    <dd>The text can span multiple lines.</dd>
     *                    <dt>false</dt>
     *                    <dd>The text can not span multiple lines.</dd>
     *                    </dl>
     */
    public Object getMultiline() 
    {
        Boolean rc = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit || 
                    uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG)))
            {
                boolean multiline = false;
                // Only TextEdit defines the multiline property, which the cast below relies on;
                // the other text-like widgets report false.
                if (uiElem.isPropertyValid(XFA.MULTILINETAG)) {
                    multiline = Bool.getValue((EnumValue) ((TextEdit)uiElem).getAttribute(XFA.MULTILINETAG));
                }
                rc = Boolean.valueOf(multiline);
                success = true;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Specifies if entered text can span multiple lines. A Boolean value;
     * 
     * @param multiline    <dl>
     *                     <dt>true</dt>
     *                     <dd>The text can span multiple lines.</dd>
     *                     <dt>false</dt>
     *                     <dd>The text can not span multiple lines.</dd>
     *                     </dl>
     */
    public void setMultiline(Object multiline)
    {
        if (isUnavailable())
        {
            throwError(multiline, 14);
        }
        if (!isModifyAllowed(true))
            throwError(multiline, 12);
        boolean success = false;
        boolean multiLine = ScriptRuntime.toBoolean(multiline);
        try 
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit || 
                    uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG)))
            {
                // For text-like widgets without the property the call succeeds without writing
                // anything.
                if (uiElem.isPropertyValid(XFA.MULTILINETAG)) {
                    TextEdit textEdit = (TextEdit) uiElem;
                    textEdit.setAttribute(
                            multiLine ? 1074003969 : 1074003968, XFA.MULTILINETAG);
                }
                success = true;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(multiline, 8);
    }

    /**
     * Specifies if multiple elements from the list can be selected.
     * 
     * @return            A Boolean value:
     *                    <dl>
     *                    <dt>true</dt>
     *                    <dd>Multiple elements can be selected.</dd>
     *                    <dt>false</dt>
     *                    <dd>Multiple elements can not be selected.</dd>
     *                    </dl>
     */
    public Object getMultipleSelection() 
    {
        Boolean rc = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
            {
                int open = uiElem.getEnum(XFA.OPENTAG);
                // Only list boxes answer, with the second code meaning multiple selection; combo
                // boxes raise InvalidGetError.
                if (open == 2293763 || open == 2293762)
                {
                    rc = open == 2293763;
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Specifies if multiple elements from the list can be selected.
     * 
     * @param multipleSelectionValue   A Boolean value:
     *                  <dl>
     *                  <dt>true</dt>
     *                  <dd>Multiple elements can be selected.</dd>
     *                  <dt>false</dt>
     *                  <dd>Multiple elements can not be selected.</dd>
     *                  </dl>
     */
    public void setMultipleSelection(Object multipleSelectionValue)
    {
        if (isUnavailable())
        {
            throwError(multipleSelectionValue, 14);
        }
        if (!isModifyAllowed(true))
            throwError(multipleSelectionValue, 12);
        boolean success = false;
        try
        {
            boolean multipleSelectionFlag = ScriptRuntime.toBoolean(multipleSelectionValue);
            Element uiElem = getDefaultElement();
            if (uiElem != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
            {
                int open = uiElem.getEnum(XFA.OPENTAG);
                if (open == 2293763 || open == 2293762)
                {
                    // Switches between the two list-box open codes only when the requested state
                    // differs, so a combo box is never turned into a list box.
                    if (open == 2293763 && !multipleSelectionFlag)
                        uiElem.setAttribute(2293762, XFA.OPENTAG);
                    else if (open == 2293762 && multipleSelectionFlag)
                        uiElem.setAttribute(2293763, XFA.OPENTAG);
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(multipleSelectionValue, 8);
    }

    /**
     * The full field name.
     * 
     * @return
     */
    public Object getName()
    {
        String name = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            // getFullPath appends '.' and the stored widget index when one exists; "form1.choice"
            // with widget 2 gives "form1.choice.2".
            name = getFullPath();
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? name : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Counts the display items of a choice list, 0 when it has none, without counting save items;
     * other widgets or an unresolved field raise InvalidGetError.
     */
    public Object getNumItems() 
    {
        Integer size = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
                {
                    com.adobe.xfa.template.containers.Field.ItemPair sources = 
                        new com.adobe.xfa.template.containers.Field.ItemPair();
                    formField.getItemLists(true, sources, false);
                    Items items = sources.mDisplayItems;
                    // A missing display list counts as empty rather than failing.
                    int numItems = (items != null) ? items.getXFAChildCount() : 0;
                    size = Integer.valueOf(numItems);
                    success = true;   
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? size : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * A Boolean value specifying if a text field value is displayed as asterisks
     * 
     * @return            <dl>
     *                    <dt>true</dt>
     *                    <dd>The field value is displayed as asterisks.</dd>
     *                    <dt>false</dt>
     *                    <dd>The field value is not displayed as asterisks.</dd>
     *                    </dl>
     */
    public Object getPassword() 
    {
        Boolean isPassword = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }

        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit || 
                    uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG)))
            {
                // true only for a password edit; the other text-like widgets report false and
                // non-text widgets raise InvalidGetError.
                isPassword = Boolean.valueOf(uiElem.isSameClass(XFA.PASSWORDEDITTAG));
                success = true;   
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? isPassword : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * A Boolean value specifying if this field appears when printed. 
     * 
     * @return
     *<dl>
     *<dt>true</dt>
     *<dd>The field appears when printed.</dd>    
     * </dl>  
     *<dl> 
     *<dt>false</dt>
     *<dd>The field does not appear on a printed page.</dd> 
     *</dl>  
     */
    public Object getPrint()
    {
        Boolean rc = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            FormField formField = getFormField(-1, -1, true);
            if (formField != null)
            {
                int displayCode = getDisplayCode(formField);
                // Codes 0 and 3 are the two that print.
                rc = displayCode == 0 || displayCode == 3;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));       
    }

    /**
     * 
     * Indicates the print state of the field, and can be used to make a field
     * visible on screen or on a printed page depending on the value of the
     * visibility property.
     * 
     * @param doPrint
     *            <dl>
     *            <dt>true</dt>
     *            <dd>Adds the field to a printed page.</dd>
     *            <dt>false</dt>
     *            <dd>Removes the field from a printed page.</dd>
     *            </dl>
     */
    public void setPrint(Object doPrint)
    {
        if (isUnavailable())
        {
            throwError(doPrint, 14);
        }
        if (!isModifyAllowed(true))
            throwError(doPrint, 12);
        boolean success = true;
        boolean printFlag = ScriptRuntime.toBoolean(doPrint);
        try
        {
            FormField formField = getFormField(-1, -1, false);
            if (formField != null)
            {
                int displayCode = getDisplayCode(formField);
                int newDisplayCode = displayCode;
                // Changes only the print half of the code: printing maps 1 to 3 and 2 to 0, and
                // not printing maps 0 to 2 and 3 to 1, so the on-screen state is kept.
                if (printFlag)
                {
                    if (displayCode == 1)
                        newDisplayCode = 3;
                    else if (displayCode == 2)
                        newDisplayCode = 0;
                }
                else
                {
                    if (displayCode == 0)
                        newDisplayCode = 2;
                    else if (displayCode != 1 && displayCode != 2)
                        newDisplayCode = 1;
                }
                if (newDisplayCode != displayCode)
                {                               
                    FormUtils.setDisplayCode(formField, newDisplayCode);
                }               
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(doPrint, 8);
    }

    /**
     * A Boolean value specifying if this field can be modified by the user.
     * 
     * @return            <dl>
     *                    <dt>true</dt>
     *                    <dd>The user can not modify the field.</dd>
     *                    <dt>false</dt>
     *                    <dd>The user can modify the field.</dd>
     *                    </dl>
     * 
     */
    public Object getReadonly()
    {
        Boolean rc = null;
        boolean success = true;
        if (isUnavailable()){
            return throwError(null, 14);
        }
        try
        {
            Node uiNode = getUIElement(-1, -1, true);
            if (uiNode != null){
                FormField formField = getFormField(-1, -1, true);
                if (formField != null){
                    // The group access starts at the value setReadonly writes for false, so only a
                    // radio button inside an exclusion group can contribute a different group
                    // value.
                    int access = 65537;
                    if (uiNode.isSameClass(XFA.CHECKBUTTONTAG)){
                        Node xfaParent = formField.getXFAParent();
                        if (xfaParent instanceof ExclGroup){
                            ExclGroup exclGrp = (ExclGroup) xfaParent;
                            access = exclGrp.getRuntimeAccess(0);
                        }
                    }
                    boolean hybridDesignControl = false;
                    // The field is read-only when its own runtime access, or its group's, equals
                    // either listed code; 65538 is the value setReadonly writes for true.
                    int fieldAccess = formField.getRuntimeAccess(0);
                    boolean readonlyState = false;
                    if (fieldAccess == 65538
                            || fieldAccess == 65536
                            || access == 65538
                            || access == 65536
                            || hybridDesignControl){
                        readonlyState = true;
                    }
 
                    rc = Boolean.valueOf(readonlyState);
                }
            } 
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * A Boolean value specifying if this field can be modified by the user.
     * 
     * @param readOnly    <dl>
     *                    <dt>true</dt>
     *                    <dd>The user can not modify the field.</dd>
     *                    <dt>false</dt>
     *                    <dd>The user can modify the field.</dd>
     *                    </dl>
     */
    public void setReadonly(Object readOnly)
    {
        if (isUnavailable())
        {
            throwError(readOnly, 14);
        }
        if (!isModifyAllowed(true))
            throwError(readOnly, 12);
        boolean success = true;
        boolean readOnlyFlag = ScriptRuntime.toBoolean(readOnly);
        try
        {
            FormField formField = getFormField(-1, -1, false);
            if (formField != null){
                // Writes the access attribute of this field only; a group's access, which
                // getReadonly also checks, is left as it is.
                formField.setAttribute(readOnlyFlag ? 65538 : 65537, XFA.ACCESSTAG);
            } 
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(readOnly, 8);
    }

    /**
     * A Boolean value specifying if this field must have a value.
     * 
     * @return
     *<dl>
     *<dt>true</dt>
     *<dd>The field must have a value at the time it is exported by a submit action.</dd>
     *</dl>
     *<dl>
     *<dt>false</dt>
     *<dd>The field requires no value and is exported when empty.</dd>
     *</dl>
     */
    public Object getRequired()
    {
        Boolean rc = null;
        boolean success = true;
        if (isUnavailable()){
            return throwError(null, 14);
        }
        try
        {
            Node uiNode = getUIElement(-1, -1, true);
            if (uiNode != null){
                FormField formField = getFormField(-1, -1, true);
                if (formField != null){
                    if (!uiNode.isSameClass(XFA.BUTTONTAG)){
                        // nullTest starts at the code setRequired writes for false, so a field
                        // outside an exclusion group depends only on its own validate element.
                        int nullTest = 3670016;
                        if (uiNode.isSameClass(XFA.CHECKBUTTONTAG)) {
                            Node xfaParent = formField.getXFAParent();
                            if (xfaParent instanceof ExclGroup) {
                                ExclGroup exclGrp = (ExclGroup) xfaParent;
                                Element validateTag = exclGrp.getElement(XFA.VALIDATETAG, 0);
                                // For a radio button the exclusion group's own nullTest also
                                // counts toward the required state.
                                nullTest = validateTag.getEnum(XFA.NULLTESTTAG);
                            }
                        } 
                        Element validate = formField.getElement(XFA.VALIDATETAG, 0);
                        // Required when either the field or its group holds the code that
                        // setRequired writes for true.
                        boolean requiredState = validate.getEnum(XFA.NULLTESTTAG) == 3670018 
                            || nullTest == 3670018;
                        rc = Boolean.valueOf(requiredState);
                    }
                    else {
                        // A button has no required state.
                        success = false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * A Boolean value specifying if this field must have a value.
     *  
     * @param required    <dl>
     *                    <dt>true</dt>
     *                    <dd>The field must have a value at the time it is exported by a submit action.</dd>
     *                    <dt>false</dt>
     *                    <dd> The field requires no value and is exported when empty.</dd>
     *                    </dl>
     */
    public void setRequired(Object required)
    {
        if (isUnavailable())
        {
            throwError(required, 14);
        }
        if (!isModifyAllowed(true))
            throwError(required, 12);
        boolean success = true;
        boolean requiredState = ScriptRuntime.toBoolean(required);
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    // Buttons have no required state and raise InvalidSetError.
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                        success = false;
                    else
                    {
                        Element validate = formField.getElement(XFA.VALIDATETAG, 0);
                        // Only the field's own validate element is updated, not the group's.
                        validate.setAttribute(
                                requiredState ? 3670018 : 3670016, XFA.NULLTESTTAG);
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(required, 8);
    }

    /**
     * Indicates if rich text is supported for this field.
     * 
     * @return
     *<dl>
     *<dt>true</dt>
     *<dd>Rich text is supported</dd>
     * </dl>  
     *<dl> 
     *<dt>false</dt>
     *<dd> Rich text not supported.</dd>
     *</dl> 
     */
    public Object getRichText()
    {
        Boolean richText = null;
        boolean success = false;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Element uiElem = getDefaultElement(); 
            if (uiElem != null && (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit  || 
                    uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG)))
            {
                richText = Boolean.FALSE;
                // Only TextEdit carries allowRichText; the other text-like widgets report false.
                if (uiElem instanceof TextEdit){
                    richText = Bool.getValue((EnumValue)uiElem.getAttribute(XFA.ALLOWRICHTEXTTAG));
                }
                success = true;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? richText : Boolean.valueOf(throwError(null, 7));
    }
    
    /**
     * Indicates if rich text is supported for this field.
     *  
     * @param richText    <dl>
     *                    <dt>true</dt>
     *                    <dd>Rich text is supported.</dd>
     *                    <dt>false</dt>
     *                    <dd> Rich text not supported.</dd>
     *                    </dl>
     */
    public void setRichText(Object richText)
    {
        if (isUnavailable())
        {
            throwError(richText, 14);
        }
        if (!isModifyAllowed(true))
            throwError(richText, 12);
        boolean success = false;
        boolean richTextFlag = ScriptRuntime.toBoolean(richText);
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null && (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit  || 
                    uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG)))
            {
                // Other text-like widgets accept the call without a write, so reading back still
                // gives false.
                if (uiElem instanceof TextEdit)
                    uiElem.setAttribute(
                            richTextFlag ? 1074003969 : 1074003968,XFA.ALLOWRICHTEXTTAG);
                success = true;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(richText, 8);
    }

    /**
     * The rotation of the control in degrees
     * @return
     *<dl>
     *<dt>{@code 0, 90, 180, 270} valid degrees. Other values are unsupported.</dt>
     *</dl>
     */
    public Object getRotation()
    {
        Integer degrees = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            FormField formField = getFormField(-1, -1, true);
            if (formField != null){
                // The rotate attribute is parsed again through a new Rotate built from its string
                // form; the angle in degrees is truncated to int, so 90.0 gives 90.
                Rotate rotateTag = new Rotate("rotate", formField.getAttribute(XFA.ROTATETAG).toString());
                degrees = Integer.valueOf((int)rotateTag.getAngle().degrees());
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? degrees : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Set the rotation of the control in degrees. Valid degrees are 0, 90, 180, 270;
     * other values throw an InvalidSetError.
     * @param rotateDegrees the rotation in degrees
     */
    public void setRotation(Object rotateDegrees)
    {
        if (isUnavailable())
        {
            throwError(rotateDegrees, 14);
        }
        if (!isModifyAllowed(true))
            throwError(rotateDegrees, 12);
        boolean success = true;
        try
        {
            FormField formField = getFormField(-1, -1, false);
            if (formField != null){
                // toInt32 runs first, so "180" and 180.7 both select 180, while 45 or -90 fall to
                // the default branch and raise InvalidSetError.
                int range = ScriptRuntime.toInt32(rotateDegrees);
                switch(range){
                case 0:
                case 90:
                case 180:
                case 270:
                    formField.setAttribute(new Rotate("rotate", new Angle(range)), XFA.ROTATETAG);
                    break;
                default:
                    success = false;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(rotateDegrees, 8); 
    }

    /**
     * Specifies the color used to stroke the widget outline.
     * 
     * @return            An Array. Zero to four elements in length that specify a
     *                    color used to stroke the widget outline.
     * @see #setStrokeColor
     */
    public Object getStrokeColor()
    {
        // strokeColor and borderColor are two script names for the same edge color.
        return getBorderColor();
    }

    /**
     * Specifies the color used to stroke the widget outline.
     * @param strokeColor An Array. Indicates the stroke color for a widget. 
     *                    Zero to four elements in length that specify a
     *                    color used to stroke the widget outline.
     * @see #getStrokeColor
     */
    public void setStrokeColor(Object strokeColor){
        setBorderColor(strokeColor);
    }

    
    /**
     * If the field is a check box or radio button, specifies the graphic
     * denoting its checked state.
     * Valid values are "check", "circle", "cross", "diamond", "square" and "star".
     * @return The style.
     */
    public Object getStyle()
    {
        String styleSpec = null;
        boolean success = false;
        if (isUnavailable()) 
        {
            return throwError(null, 14);
        }
        
        try
        {
            Element uiElem = getDefaultElement();
            // getFormField is called only to confirm that the path resolves to a field; its result
            // is not used further.
            if (uiElem != null && getFormField(-1, -1, false) != null)
            {
                if (uiElem.isSameClass(XFA.CHECKBUTTONTAG))
                {
                    if (uiElem.isPropertyValid(XFA.MARKTAG))
                    {
                        int markType = uiElem.getEnum(XFA.MARKTAG);
                        int ndx = -1;
                        if (markType == 7733248)
                            ndx = 0;   
                        else if (markType == 7733249)
                            ndx = 1;   
                        else if (markType == 7733250)
                            ndx = 2;   
                        else if (markType == 7733251)
                            ndx = 3;   
                        else if (markType == 7733252)
                            ndx = 4;   
                        else if (markType == 7733253)
                            ndx = 5;   
                        // An unknown mark code falls back to index 1, "circle".
                        if (ndx < 0)
                            ndx = 1;    
                        styleSpec = "";
                        if (ndx >= 0)
                            styleSpec = checkStyles[ndx];
                        success = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? styleSpec : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * If the field is a check box or radio button, sets the graphic denoting its
     * checked state, from the valid {@link #checkStyles}.
     * 
     * @param markStyle A string value that is not one of the valid styles throws an error.
     */
    public void setStyle(Object markStyle)
    {
        if (isUnavailable())
        {
            throwError(markStyle, 14);
        }

        if (!isModifyAllowed(true))
            throwError(markStyle, 12);
        String markSpec = ScriptRuntime.toString(markStyle);
        int idx = 0;
        // Exact, case-sensitive match; "Star" or "dot" leave idx at 6 and raise InvalidSetError.
        while (idx < checkStyles.length && !checkStyles[idx].equals(markSpec))
            ++idx;
        boolean success = false;
        try 
        {
            if (idx < checkStyles.length)
            {
                Element uiElem = getDefaultElement();
                if (uiElem != null && uiElem.isSameClass(XFA.CHECKBUTTONTAG))
                {
                    if (uiElem.isPropertyValid(XFA.MARKTAG))
                    {
                        int utStr;
                        if (idx == 0)
                            utStr = 7733248;
                        else if (idx == 1)
                            utStr = 7733249;
                        else if (idx == 2)
                            utStr = 7733250;
                        else if (idx == 3)
                            utStr = 7733251;
                        else if (idx == 4)
                            utStr = 7733252;
                        else
                            utStr = 7733253;
                        uiElem.setAttribute(utStr, XFA.MARKTAG);
                        success = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(markStyle, 8);
    }

    /**
     * Same as {@link #getTextColor}.
     * 
     * @return            An Array specifying the text color.
     */ 
    public Object getFgColor()
    {
        return getTextColor();
    }

   /**
    * Same as {@link #setTextColor}.
    * 
    * @param fillColor   An Array.
    * @see #getFgColor
    */
    public void setFgColor(Object fillColor)
    {
        setTextColor(fillColor);
    }
    
    /**
     *<dl> Specifies the color of the text on the page.
     *</dl>
     * @return An Array. 
     */
    public Object getTextColor()
    {
        Object[] rc = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Node uiNode = getUIElement(-1, -1, true);
            if (uiNode != null)
            {
                FormField formField = getFormField(-1, -1, true);
                if (formField != null)
                {
                    Element font = null;
                    // Buttons keep their text font in the caption and other fields in their own
                    // font element; every font accessor below uses this split.
                    if (uiNode.isSameClass(XFA.BUTTONTAG))
                    {
                        Element caption = formField.getElement(XFA.CAPTIONTAG, 0);
                        if (caption != null)
                            font = caption.getElement(XFA.FONTTAG, 0);
                    }
                    else
                        font = formField.getElement(XFA.FONTTAG, 0);
                    if (font != null)
                    {
                        Element fill = font.getElement(XFA.FILLTAG, 0);
                        if (fill != null)
                        {
                            com.adobe.xfa.template.formatting.Color color = (com.adobe.xfa.template.formatting.Color) fill.getElement(XFA.COLORTAG, 0);
                            if (color != null)
                            {
                                // Pure black is reported as the gray array ["G", 0.0] rather than
                                // an RGB array; any other color goes through getRGBColorObject.
                                if (color.getRed() == 0 && color.getGreen() == 0 && color.getBlue() == 0 )
                                {
                                    rc = new Object[] { "G", Double.valueOf(0.0) };
                                }
                                else
                                {
                                    rc = ((List<?>) Utils.getRGBColorObject(color.getRed(), color.getGreen(), color.getBlue())).toArray();
                                }
                            }
                        }
                    }
                }
            }            
        }
        catch (Exception e)
        {
            success = false;
        }
        // A missing font, fill or color leaves rc null and the getter returns null, unlike
        // getFillColor, which reports ["T"].
        return success ? (rc != null ? Context.getCurrentContext().newArray(getParentScope(), rc) : null) : Boolean.valueOf(throwError(null, 7));
    }
    
    /**
     * Specifies the color of the text on the page.
     * @param color
     */
    public void setTextColor(Object color)
    {
        if (isUnavailable())
        {
            throwError(color, 14);
        }
        if (!isModifyAllowed(true))
            throwError(color, 12);
        Color validateColor = null;
        try
        {
            Object[] objs = null;
            if (ScriptRuntime.isArrayObject(color))
                objs = ScriptRuntime.getArrayElements((Scriptable) color);
            validateColor = Utils.unloadColor(objs);
        }
        catch (Exception e)
        {
            // validateColor is already null.
        }
        if (validateColor == null)
            throwError(color, 8);
        boolean success = true;
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    Element font = null;
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                    {
                        Element caption = formField.getElement(XFA.CAPTIONTAG, 0);
                        if (caption != null)
                            font = caption.getElement(XFA.FONTTAG, 0);
                    }
                    else
                        font = formField.getElement(XFA.FONTTAG, 0);
                    if (font != null)
                    {
                        Element fill = font.getElement(XFA.FILLTAG, 0);
                        // A null fill or color from getElement throws inside the try and becomes
                        // InvalidSetError; black written here reads back in the gray form.
                        com.adobe.xfa.template.formatting.Color colorTag = (com.adobe.xfa.template.formatting.Color) fill.getElement(XFA.COLORTAG, 0);
                        Object[] objs = Utils.getRGBColorValue(validateColor);
                        if (objs != null)
                            colorTag.setColor((int) (((Double)objs[1]).doubleValue()*255.0), 
                                    (int) (((Double)objs[2]).doubleValue()*255.0),
                                    (int) (((Double)objs[3]).doubleValue()*255.0));
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(color, 8);
    }
    
    /**
     * <dl>
     * <dt>Optional property.</dt>
     * <dd>Specifies the font used for text on the page.</dd>
     * </dl>
     * @return
     */
    public Object getTextFont()
    {
        String font = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try 
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    Element fontTag = null;
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                    {
                        Element caption = formField.getElement(XFA.CAPTIONTAG, 0);
                        if (caption != null)
                            fontTag = caption.getElement(XFA.FONTTAG, 0);
                    }
                    else
                        fontTag = formField.getElement(XFA.FONTTAG, 0);
                    if (fontTag != null)
                    {
                        // The typeface attribute is returned in its string form.
                        font = fontTag.getAttribute(XFA.TYPEFACETAG).toString();
                    }
                }
            }
           
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? font : Boolean.valueOf(throwError(null, 7));
    }
    
    /**
     * Specifies the font used for text on the page.
     * 
     * @param typeFaceValue
     */
    public void setTextFont(Object typeFaceValue )
    {
        if (isUnavailable())
        {
            throwError(typeFaceValue, 14);
        }
        if (!isModifyAllowed(true))
            throwError(typeFaceValue, 12);
        boolean success = true;
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    Element font = null;
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                    {
                        Element caption = formField.getElement(XFA.CAPTIONTAG, 0);
                        if (caption != null)
                            font = caption.getElement(XFA.FONTTAG, 0);
                    }
                    else
                        font = formField.getElement(XFA.FONTTAG, 0);
                    if (font != null)
                    {
                        // Any value is converted with toString and stored as given; the face name
                        // is not checked against available fonts.
                        String fontName = ScriptRuntime.toString(typeFaceValue);       
                        font.setAttribute(new StringAttr("typeface", fontName), XFA.TYPEFACETAG);
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(typeFaceValue, 8);
    }

    /**
     * Specifies the font point size used for text on the page.
     * @return number indicating font size
     */
    public Object getTextSize()
    {
        Double fontSize  = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            Node uiNode = getUIElement(-1, -1, true);
            if (uiNode != null)
            {
                FormField formField = getFormField(-1, -1, true);
                if (formField != null)
                {
                    Element fontTag = null;
                    if (uiNode.isSameClass(XFA.BUTTONTAG))
                    {
                        Element caption = formField.getElement(XFA.CAPTIONTAG, 0);
                        if (caption != null)
                            fontTag = caption.getElement(XFA.FONTTAG, 0);
                    }
                    else
                        fontTag = formField.getElement(XFA.FONTTAG, 0);
                    if (fontTag != null)
                    {
                        
                        Measurement sizeTag = new Measurement(fontTag.getAttribute(XFA.SIZETAG));
                        // Converted with the same unit code as getLineWidth and returned as a
                        // Double autoboxed from getValueAsUnit.
                        fontSize = sizeTag.getValueAsUnit(3932160);
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? fontSize  : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Specifies the font point size used for text on the page.
     * @param textSize
     */
    public void setTextSize(Object textSize)
    {
        if (isUnavailable())
        {
            throwError(textSize, 14);
        }
        if (!isModifyAllowed(true))
            throwError(textSize, 12);
        boolean success = true;
        try 
        {
            // toNumber keeps fractions, unlike setLineWidth, which truncates.
            double pointSize = ScriptRuntime.toNumber(textSize);
            
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null)
                {
                    Element font = null;
                    if (uiElem.isSameClass(XFA.BUTTONTAG))
                    {
                        Element caption = formField.getElement(XFA.CAPTIONTAG, 0);
                        if (caption != null)
                            font = caption.getElement(XFA.FONTTAG, 0);
                    }
                    else
                        font = formField.getElement(XFA.FONTTAG, 0);
                    if (font != null)
                    {
                        StringBuilder sb = new StringBuilder();
                        // Appending a double gives text such as "12.0pt" for 12 or "10.5pt" for
                        // 10.5, which UnitSpan then parses.
                        sb.append(pointSize).append("pt");
                        String widthString = sb.toString();
                        Measurement size = new Measurement(new UnitSpan(widthString));
                        font.setAttribute(size, XFA.SIZETAG);
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        if (!success)
            throwError(textSize, 8);
    }

    /**
     * <dl>
     * <dt>readonly property</dt>
     * <dd> The type of interactive control represented by an XFA Field Object
     * and can be one of the strings below:
     * 
     * @return <dt> listbox</dt>
     *         <dt>combobox</dt>
     *         <dt>radiobutton</dt>
     *         <dt>checkbox</dt>
     *         <dt>text</dt>
     *         <dt>button</dt>
     */

    public Object getType() 
    {
        String type = null;
        boolean success = true;
        try
        {
            Element uiElem = getUIElement(-1, -1, true);
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, true);
                if (formField != null)
                {
                    String rc = "";
                    // The do/while(false) acts as a block that break leaves after the first
                    // matching widget test; a widget matching none of the tests reports an empty
                    // string.
                    do
                    {
                        if (uiElem instanceof TextEdit || uiElem instanceof DateTimeEdit  || 
                                uiElem.isSameClass(XFA.NUMERICEDITTAG) || uiElem.isSameClass(XFA.PASSWORDEDITTAG))
                        {
                            rc = "text";
                            break;
                        }
                        if (uiElem.isSameClass(XFA.CHECKBUTTONTAG))
                        {
                            // A check button whose parent is an exclusion group is reported as
                            // radiobutton, any other as checkbox.
                            Node xfaParent = formField.getXFAParent();
                            if (xfaParent instanceof ExclGroup)
                                rc = "radiobutton";
                            else
                                rc = "checkbox";
                            break;
                        }
                        if (uiElem.isSameClass(XFA.CHOICELISTTAG))
                        {
                            int open = uiElem.getEnum(XFA.OPENTAG);
                            // The two open codes treated as listbox are the ones
                            // getMultipleSelection handles; any other open value is a combobox.
                            if (open == 2293762 || open == 2293763)
                                rc = "listbox";
                            else
                                rc = "combobox";
                            break;
                        }
                        if (uiElem.isSameClass(XFA.BUTTONTAG))
                            rc = "button";
                    } while (false);
                    type = rc;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? type : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * The tool tip text of the field, if any.
     * 
     * @return
     */

    public Object getUserName()
    {
        String userName = null;
        boolean success = true;
        if (isUnavailable()) 
        {
            return throwError(null, 14);
        }
        try
        {
            // Tool tip text comes from the root layout node of the field in the AcroForm layout; a
            // missing context, layout, node or text each return null.
            FormField formField = getFormField(-1, -1, false);
            if (formField != null) 
            {
                DocumentContext docIntent = getDocumentContext(getPDFDocument());
                if (docIntent != null)
                {
                    AcroFormLayout formLayout = docIntent.getAcroFormLayout();
                    if (formLayout != null)
                    {
                        // The layout node is looked up for the form field object, so the lookup
                        // goes through the layout tree rather than the template.
                        LayoutNode layoutNode = FormUtils.findRootXFALayoutNodeForFormNode(formLayout, formField);
                        if (layoutNode != null)
                        {
                            String tt = FormUtils.getToolTipText(layoutNode);
                            if (tt != null)
                                userName = tt;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? userName : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * The value of the field.
     *   
     * @return The raw value of the field as a String.
     */
    public Object getValue() 
    {
        String rawValue = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            // Passes setValueIndex 0 and allowSubforms true: for a radio-group path with no stored
            // widget, resolveNode returns the first child field with a non-null raw value, or the
            // group node when none has one, and a group node that is not a FormField gives null.
            FormField formField = getFormField(-1, 0, true);
            if (formField != null) 
            {
                rawValue = formField.getRawValue();
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rawValue : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * A String representing the value of the field.
     * 
     * @return
     */
    public Object getValueAsString() 
    {
        String rawValue = null;
        boolean success = true;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        try
        {
            // Same resolution and raw value as getValue; no formatting is applied.
            FormField formField = getFormField(-1, 0, true);
            if (formField != null) {
                rawValue = formField.getRawValue();
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rawValue : Boolean.valueOf(throwError(null, 7));
    }

    /**
     * Same as {@link #clearItems}.
     * 
     * @return    <b>null</b> on success.
     */
    public Object clear() 
    {
        return clearItems();
    }
    
    /**
     * Clears all the entries from the list of a combo box or list box.
     * Lists allowing multiple selection are left unchanged.
     * @return    <b>null</b> on success.
     */
    public Object clearItems()
    {
        Object rc = null;
        if (isUnavailable())
        {
            return throwError(null, 14);
        }
        // A denied modification returns through throwError(…, 12), which throws NotAllowedError.
        if (!isModifyAllowed(true))
            return throwError(null, 12);
        boolean success = false;
        try
        {
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
                {
                    int open = uiElem.getEnum(XFA.OPENTAG);
                    // Multi-select lists, marked by the second open code, are left untouched, but
                    // the call still reports success.
                    boolean virtualFlag = open == 2293763;
                    if (!virtualFlag)
                    {
                        com.adobe.xfa.template.containers.Field.ItemPair sources = 
                            new com.adobe.xfa.template.containers.Field.ItemPair();
                        // Editing methods pass (false, …, true) to getItemLists, where the read
                        // paths pass (true, …, false).
                        formField.getItemLists(false, sources, true);
                        Items displays = sources.mDisplayItems;
                        Items saves = sources.mSaveItems;
                        if (displays != null)
                        {
                            // Children are removed from the last index down so earlier indexes
                            // stay valid while the list shrinks.
                            for (int ndx = displays.getXFAChildCount(); ndx > 0; --ndx)
                                displays.removeChild(displays.getXFAChild(ndx-1));
                            // The save list is emptied as well, so export values stay paired with
                            // display items.
                            for (int ndx = saves.getXFAChildCount(); ndx > 0; --ndx)
                                saves.removeChild(saves.getXFAChild(ndx-1));
                        }
                    }
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        // Failures here raise GeneralError (code 15) rather than InvalidSetError.
        return success ? rc : Boolean.valueOf(throwError(null, 15));
    }

    /**
     * Clears the list item identified by the parameter nIdx from the list.
     * @param nIdx Identifies the entry to be removed.
     * @return    <b>null</b> on success.
     */
    public Object deleteItemAt(Object nIdx)
    {
        Object rc = null;
        if (isUnavailable())
        {
            return throwError(nIdx, 14);
        }
        if (!isModifyAllowed(true))
            return throwError(nIdx, 12);
        boolean success = false;
        try
        {
            int index = -1;
            // The index comes from a plain number or from an object's nIdx property; undefined, or
            // an object without nIdx, leaves -1.
            if (nIdx instanceof NativeObject)
            {
                NativeObject itemObj = (NativeObject) nIdx;
                Object idx = itemObj.get("nIdx", itemObj);
                index = idx == Scriptable.NOT_FOUND ? -1 : ScriptRuntime.toInt32(idx);
            }
            else if (nIdx != Undefined.instance)
                index = ScriptRuntime.toInt32(nIdx);
            
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
                {
                    int open = uiElem.getEnum(XFA.OPENTAG);
                    boolean virtualFlag = open == 2293763;
                    if (!virtualFlag)
                    {
                        com.adobe.xfa.template.containers.Field.ItemPair sources = 
                            new com.adobe.xfa.template.containers.Field.ItemPair();
                        formField.getItemLists(false, sources, true);
                        Items displays = sources.mDisplayItems;
                        Items saves = sources.mSaveItems;
                        if (displays != null)
                        {
                            // The same index is removed from both lists so display and export
                            // entries stay paired; an index at or beyond a list's length skips
                            // that list.
                            if(index < displays.getXFAChildCount())
                                displays.removeChild(displays.getXFAChild(index));
                            if(index < saves.getXFAChildCount())
                                saves.removeChild(saves.getXFAChild(index));
                        }
                    }
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(nIdx, 15));
    }

    /**
     * Returns the list item at the zero-based index specified by the parameter nIdx.
     * @param nIdx The zero-based index that identifies a particular menu item entry in the list.
     * @param exportValue If false return the display value, otherise just 
     *                    return the export value. If there is no export value, the display
     *                    value is returned
     * @return list item as a string.
     */
    public Object getItemAt(Object nIdx, Object exportValue)
    {
        Object rc = null;
        if (isUnavailable())
        {
            return throwError(nIdx, 14);
        }
        boolean success = false;
        
        int index = 0;
        boolean preferExportValue = true;
        
        // A missing argument raises InvalidArgsError (code 6) before any lookup.
        if (nIdx == Undefined.instance)
        {
            throwError(nIdx, 6);
        }
        else if (nIdx instanceof NativeObject)
        {
            NativeObject itemObj = (NativeObject) nIdx;
            Object idx = itemObj.get("nIdx", itemObj);
            if (idx == Scriptable.NOT_FOUND)
                throwError(nIdx, 6);
            index = ScriptRuntime.toInt32(idx);
            Object expt = itemObj.get("bExportValue", itemObj);
            // In object form a missing bExportValue defaults to true, while in positional form a
            // missing exportValue converts to false, so the two call styles pick different lists
            // by default.
            preferExportValue = expt == Scriptable.NOT_FOUND? true : ScriptRuntime.toBoolean(expt);
        }
        else 
        {
            index = ScriptRuntime.toInt32(nIdx);
            preferExportValue =  ScriptRuntime.toBoolean(exportValue);
        }
        
        Element uiElem = getDefaultElement();
        if (uiElem != null)
        {
            FormField formField = getFormField(-1, -1, false);
            if (formField != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
            {
                com.adobe.xfa.template.containers.Field.ItemPair sources = 
                    new com.adobe.xfa.template.containers.Field.ItemPair();
                formField.getItemLists(true, sources, false);
                Items displays = sources.mDisplayItems;
                Items saves = sources.mSaveItems;
                
                //test if preferExportValue true and return the export value if it exists, 
                //otherwise other just return the display value
                Items itemLists = preferExportValue && saves != null ? saves : displays;
                if(itemLists != null)
                {
                    int numItems = itemLists.getXFAChildCount();
                    // Indexes past the end clamp to the last item, so index 9 over 3 items reads
                    // item 2; negative indexes and non-text items give an empty string.
                    index = index >= numItems? numItems - 1 : index;
                    if (index < 0 || index >= numItems || !itemLists.getXFAChild(index).isSameClass(XFA.TEXTTAG))
                        rc = "";
                    else {
                        TextNode textnode = ((Element) itemLists.getXFAChild(index)).getText(true, false, false);
                        rc = (textnode != null) ? textnode.getValue() : "";
                    }
                }
                // Success only needs a resolved choice list; a list with neither display nor save
                // items returns null.
                success = true;
            }
        }
        return success ? rc : Boolean.valueOf(throwError(nIdx, 15));
    }

    /**
     * Inserts a list item for a combo box or list box.
     * 
     * @param cName             A string specifying the label, or an object holding
     *                          the cName, cExport and nIdx properties.
     * @param cExport           A string of the export value; defaults to the label.
     * @param nIdx              0-based integer that specifies where the item should be inserted;
     *                          an index out of range appends.
     */
    public void insertItemAt(Object cName, Object cExport, Object nIdx)
    {
        if (isUnavailable())
        {
            throwError(cName, 14);
        }
        if (!isModifyAllowed(true))
            throwError(cName, 12);
        boolean success = false;
        int index = 0;
        String exportValue = null;
        String labelValue = null;
        // A string label takes the export value and index from the other arguments, defaulting to
        // the label and 0; an object supplies cName, cExport and nIdx with the same defaults. Any
        // other type raises InvalidArgsError.
        if (cName instanceof String)
        {
            labelValue = (String)cName;
            exportValue = cExport == Undefined.instance ? labelValue : ScriptRuntime.toString(cExport);
            index = nIdx == Undefined.instance ? 0 : ScriptRuntime.toInt32(nIdx);
        }
        else if (cName instanceof NativeObject)
        {
            NativeObject itemObj = (NativeObject) cName;
            Object lbl = itemObj.get("cName", itemObj);
            if (lbl == Scriptable.NOT_FOUND)
                throwError(cName, 6);
            labelValue = ScriptRuntime.toString(lbl);
            Object expt = itemObj.get("cExport", itemObj);
            exportValue =  expt == Scriptable.NOT_FOUND? labelValue : ScriptRuntime.toString(expt);
            Object idx = itemObj.get("nIdx", itemObj);
            index = idx == Scriptable.NOT_FOUND ? 0 : ScriptRuntime.toInt32(idx);
        }
        else 
           throwError(cName, 6); 
         
        Element uiElem = getDefaultElement();
        if (uiElem != null)
        {
            FormField formField = getFormField(-1, -1, false);
            if (formField != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
            {                   
                int open = uiElem.getEnum(XFA.OPENTAG);
                // Multi-select lists are skipped, but the call still reports success.
                boolean virtualFlag = open == 2293763;
                if (!virtualFlag)
                {
                    com.adobe.xfa.template.containers.Field.ItemPair sources = 
                        new com.adobe.xfa.template.containers.Field.ItemPair();
                    formField.getItemLists(false, sources, true);
                    Items displays = sources.mDisplayItems;
                    Items saves = sources.mSaveItems;
                    if (displays != null)
                    {
                        boolean flag = false;
                        NodeList displayNlist = displays.getNodes(); 
                        int nItems = displayNlist.length();
                        // Scans display texts for one equal to cName; a match sets flag and
                        // nothing is inserted, so inserting an existing label is a silent no-op.
                        for (int ndx = 0; ndx < nItems; ++ndx)
                        {
                            if (!displayNlist.item(ndx).isSameClass(XFA.TEXTTAG))
                                continue;
                            TextNode textnode = ((Element) displayNlist.item(ndx)).getText(true, false, false);
                            String nodeValue = (textnode != null) ? textnode.getValue() : "";
                            if (!cName.equals(nodeValue))
                                continue;
                            flag = true;
                            break;
                        }
                        NodeList saveNlist = saves.getNodes();
                        if (!flag)
                        {
                            String labelText = labelValue;
                            // Separate text elements are built for the display list and the save
                            // list, each created from the field's own model.
                            TextValue textValue = (TextValue) formField.getModel().createElement(XFA.TEXTTAG, null);
                            textValue.setValue(labelText);
                            String exportText = exportValue;
                            TextValue saveValue = (TextValue) formField.getModel().createElement(XFA.TEXTTAG, null);
                            saveValue.setValue(exportText);
                            // An index inside 0 to nItems-1 inserts before the item at that index,
                            // so 0 puts the new item first; any other index appends, such as 5 or
                            // -1 over 3 items.
                            if (index >= 0 && index < nItems)
                            {
                                displayNlist.insert(textValue, displayNlist.item(index));
                                saveNlist.insert(saveValue, saveNlist.item(index));
                            }
                            else
                            {
                                displayNlist.append(textValue);
                                saveNlist.append(saveValue);
                            }
                        }
                    }
                }
                success = true;
            }   
        }
        if (!success)
            throwError(cName, 15);
    }

    /**
     * Returns true if the specified radio button widget is currently checked.
     * @return true if and only if the given index exists and is checked.
     */
    public Object isBoxChecked(Object nIdx)
    {
        Boolean rc = null;
        if (isUnavailable())
        {
            return throwError(nIdx, 14);
        }
        boolean success = false;
        try
        {
            // The throwError calls inside this try throw an EvaluatorException, which the catch
            // below also handles, so script sees the GeneralError text of code 15 for them.
            do
            {
                int index = -1;
                // hasWidget is true only when this object has a stored widget; without one an
                // index must come from the argument.
                boolean hasWidget = getWidgetIndex() != -1;
                // Undefined nIdx keeps index at -1, which resolveNode treats as the field path
                // itself.
                if (nIdx == Undefined.instance)
                {
                    if(!hasWidget)
                        throwError(nIdx, 6);
                }
                else if (nIdx instanceof NativeObject)
                {
                    NativeObject itemObj = (NativeObject) nIdx;
                    Object wdgt = itemObj.get("nWidget", itemObj);
                    if (wdgt == Scriptable.NOT_FOUND)
                    {
                        if(!hasWidget)
                            throwError(nIdx, 6);
                    }
                    else
                        index = ScriptRuntime.toInt32(wdgt);
                }
                else 
                    index = ScriptRuntime.toInt32(nIdx);
                // Indexes below -1 without a stored widget raise InvalidArgsError.
                if (!hasWidget && index < -1)
                    throwError(nIdx, 6);
                  
                // For a path with #field children resolveNode looks up path.#field[index] and,
                // with no stored widget, falls back to #field[0] when that is absent, so an
                // out-of-range index checks widget 0.
                Element uiElem = getUIElement(index, -1, false);
                FormField formField = getFormField(index, -1, false);
                // break leaves the do/while(false) with success false, which raises GeneralError.
                if (formField == null || uiElem == null || !uiElem.isSameClass(XFA.CHECKBUTTONTAG))
                    break;
                boolean checked = false;
                boolean standAlone = true;
                // A field directly inside an exclusion group is a radio button and counts as
                // checked when its raw value is exactly "1"; otherwise it is a stand-alone check
                // box handled below.
                if (formField.getXFAParent() instanceof ExclGroup)
                    standAlone = false;
                if (standAlone)
                {
                    // A stand-alone check box is checked when its raw value equals the text of the
                    // first child of its items.
                    Element exPorts = formField.getElement(XFA.ITEMSTAG, 0);
                    if (exPorts != null)
                    {
                        Node exp1 = exPorts.getFirstXFAChild();
                        if (exp1 instanceof Element)
                        {
                            TextNode textnode = ((Element)exp1).getText(true, false, false);
                            checked = (textnode != null? textnode.getValue() : "").equals(formField.getRawValue());
                        }
                    }   
                }
                else
                    checked = "1".equals(formField.getRawValue());
                rc = Boolean.valueOf(checked);
                success = true;
            } while (false);
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(nIdx, 15));
    }

    /**
     * Returns the initial checked state of the specified radio button widget.
     * @return false for an existing check button widget.
     */
    public Object isDefaultChecked(Object nIdx)
    {
        Boolean rc = null;
        if (isUnavailable())
        {
            return throwError(nIdx, 14);
        }
        boolean success = false;
        try
        {
            do
            {
                int index = -1;
                boolean hasWidget = getWidgetIndex() != -1;
                if (nIdx == Undefined.instance)
                {
                    if(!hasWidget)
                        throwError(nIdx, 6);
                }
                else if (nIdx instanceof NativeObject)
                {
                    NativeObject itemObj = (NativeObject) nIdx;
                    Object wdgt = itemObj.get("nWidget", itemObj);
                    if (wdgt == Scriptable.NOT_FOUND)
                    {
                        if(!hasWidget)
                            throwError(nIdx, 6);
                    }
                    else
                        index = ScriptRuntime.toInt32(wdgt);
                }
                else 
                    index = ScriptRuntime.toInt32(nIdx);
                if (!hasWidget && index < -1)
                    throwError(nIdx, 6);
                
                // Index parsing above matches isBoxChecked step for step.
                FormField formField = getFormField(index, -1, false);
                Element uiElem = getUIElement(index, -1, false);
                if (formField == null || uiElem == null || !uiElem.isSameClass(XFA.CHECKBUTTONTAG))
                {
                    break;
                }
                // Any resolved check button reports false; no initial state is read from the form.
                rc = Boolean.valueOf(false);
                success = true;
            } while (false);
        }
        catch (Exception e)
        {
            success = false;
        }
        return success ? rc : Boolean.valueOf(throwError(nIdx, 15));
    }
    
    /**
     * Brings input focus to this field. Only the availability check is performed.
     */
    public void setFocus()
    {
        if (isUnavailable())
        {
            throwError(null, 14);
        }
    }
    /**
     * Sets the list items for a combo box or list box. When more than one item is set,
     * the field value is set to the first display value.
     * @param sArray An array of strings or of arrays of two strings specifying the list items.
     */
    public void setItems(Object sArray)
    {
        if (isUnavailable())
        {
            throwError(sArray, 14);
        }
        if (!isModifyAllowed(true))
            throwError(sArray, 12);
        boolean success = false;
        NativeArray items = null;
        // Accepts a script array or an object whose oArray property is an array; anything else
        // raises InvalidArgsError.
        if (sArray instanceof NativeArray)
        {
            items = (NativeArray) sArray;
        }
        else if (sArray instanceof NativeObject)
        {
            NativeObject itemObj = (NativeObject) sArray;
            Object arry = itemObj.get("oArray", itemObj);   
            if(!(arry instanceof NativeArray))
                throwError(sArray, 6);
            
            items = (NativeArray) arry;
        }
        else 
            throwError(sArray, 6);
       
        if (items != null)
        {
            // getLength returns a long; a length above Integer.MAX_VALUE would not fit the int
            // cast, so it is rejected first.
            if (items.getLength() > Integer.MAX_VALUE) 
                throwError(sArray, 6);
            int nItems = (int) items.getLength();
            // An empty array raises InvalidArgsError before the list is touched.
            if (nItems == 0) 
                throwError(sArray, 6);
            Element uiElem = getDefaultElement();
            if (uiElem != null)
            {
                FormField formField = getFormField(-1, -1, false);
                if (formField != null && uiElem.isSameClass(XFA.CHOICELISTTAG))
                {                   
                    int open = uiElem.getEnum(XFA.OPENTAG);
                    boolean virtualFlag = open == 2293763;
                    // Multi-select lists keep their items and the call still reports success.
                    if (!virtualFlag)
                    {
                        com.adobe.xfa.template.containers.Field.ItemPair sources = 
                            new com.adobe.xfa.template.containers.Field.ItemPair();
                        formField.getItemLists(false, sources, true);
                        Items displays = sources.mDisplayItems;
                        Items saves = sources.mSaveItems;
                        if (displays != null)
                        {
                            int ndx;
                            {
                                int nDisplays = displays.getXFAChildCount();
                                // Existing display and save items are removed back to front before
                                // the new ones are appended.
                                for (ndx = nDisplays; ndx > 0; --ndx)
                                    displays.removeChild(displays.getXFAChild(ndx-1));
                                int nSaves = saves.getXFAChildCount();
                                for (ndx = nSaves; ndx > 0; --ndx)
                                    saves.removeChild(saves.getXFAChild(ndx-1));
                            }
                            String displayValue = null;
                            NodeList displayNlist = displays.getNodes(); 
                            NodeList saveNlist = saves.getNodes();
                            for (ndx = 0; ndx < nItems; ++ndx)
                            {
                                Object object = items.get(ndx, items);
                                // A two-element array gives display text then export text; arrays
                                // of any other length are skipped, and a scalar is used for both
                                // lists. [["Yes","Y"], "No"] gives displays Yes, No and exports Y,
                                // No.
                                if (object instanceof NativeArray)
                                {
                                    NativeArray array = (NativeArray) object;
                                    if (array.getLength() != 2)
                                        continue;
                                    for (int jdx = 0; jdx < 2; ++jdx)
                                    {
                                        String value = ScriptRuntime.toString(array.get(jdx, array));
                                        TextValue textValue = 
                                            (TextValue) formField.getModel().createElement(XFA.TEXTTAG, null);
                                        textValue.setValue(value);
                                        if (jdx == 0)
                                        {
                                            // Only entry 0 sets displayValue, so the field value
                                            // later shows the first item.
                                            if (ndx == 0) displayValue = value;
                                            displayNlist.append(textValue);
                                        }
                                        else
                                            saveNlist.append(textValue);
                                    }
                                }
                                else
                                {
                                    String value = ScriptRuntime.toString(object);
                                    TextValue textValue = (TextValue) formField.getModel().createElement(XFA.TEXTTAG, null);
                                    if (ndx == 0) displayValue = value;
                                    textValue.setValue(value);
                                    displayNlist.append(textValue);
                                    textValue = (TextValue) formField.getModel().createElement(XFA.TEXTTAG, null);
                                    textValue.setValue(value);
                                    saveNlist.append(textValue);
                                }
                            }
                            // The value is replaced only when the new list holds more than one
                            // display item; with the example above it becomes "Yes".
                            if (displayNlist.length() > 1)
                            {
                                Element textValue =
                                    ((Value) formField.getElement(XFA.VALUETAG, 0)).replaceContent(XFA.TEXTTAG);
                                // The casts through Object let the compiler accept a test between
                                // the two node types.
                                if ((Object) textValue instanceof TextNode)
                                    ((TextNode) (Object) textValue).setValue(displayValue, true, false);
                            }
                        }
                    }
                    // success is set for any resolved choice list, even when its items list is
                    // missing and nothing was written.
                    success = true;
                }
            }           
        }
        if (!success)
            throwError(sArray, 8);
    }

    /**
     * true when the stored path resolves with default arguments; the first call also fills the
     * isRadioButton cache.
     */
    private boolean exists()
    {
        return resolveNode(-1, -1, false) != null;
    }
    
    /**
     * Builds a SOM path to the ndx-th field child, so "form1.group" and 2 give
     * "form1.group.#field[2]", and resolves it through the document context.
     */
    private Node getWidgetNode(DocumentContext docIntent, String name, int ndx)
    {
        StringBuilder sb = new StringBuilder(name);
        sb.append(".#field[").append(ndx).append(']');
        return docIntent.getFieldXFANode(sb.toString());
    }

    /**
     * Central lookup for every accessor. wdgt picks a widget when none is stored, setValueIndex
     * overrides both, and allowSubforms lets a group with no stored widget resolve to its first
     * valued child. Paths without #field children resolve as written. Path "f.rb" with no stored
     * widget and wdgt 2 tries "f.rb.#field[2]" and, if absent, "f.rb.#field[0]".
     */
    private Node resolveNode(int wdgt, int setValueIndex, boolean allowSubforms)
    {
        Node node = null;
        DocumentContext docIntent = getDocumentContext(pddoc);
        if (docIntent != null)
        {
            // The radio decision is made once per object and cached in isRadioButton.
            if (isRadioButton == -1)
            {
                if (iWidget != -1)
                    isRadioButton = 1;
                else if (getWidgetNode(docIntent, SOMPath, 0) != null)
                    isRadioButton = 1;
                else
                    isRadioButton = 0;
            }
            if (isRadioButton != 0)
            {
                // A stored widget wins over wdgt; allowSubforms is tested before ndx, so
                // getValue's setValueIndex of 0 only matters when a widget is stored.
                int ndx = iWidget != -1 ? iWidget : wdgt;
                if (setValueIndex != -1)
                    ndx = setValueIndex;
                if (allowSubforms && iWidget == -1)
                {
                    Node child;
                    node = docIntent.getFieldXFANode(SOMPath);
                    if (node != null)
                    {
                        // Prefer the first child field that has a value
                        for(child = node.getFirstXFAChild(); child != null; child = child.getNextXFASibling())
                        {
                            // When no child has a raw value, node stays on the group node found by
                            // the path.
                            if (child instanceof FormField && ((FormField) child).getRawValue() != null)
                            {
                                node = child;
                                break;
                            }
                        }
                    }
                }
                else if (ndx == -1)
                    node = docIntent.getFieldXFANode(SOMPath);
                else if ((node = getWidgetNode(docIntent, SOMPath, ndx)) == null && iWidget == -1)
                    node = getWidgetNode(docIntent, SOMPath, 0);
            }
            else
                node = docIntent.getFieldXFANode(SOMPath);
        }
        return node;
    }
    
    private PDFDocument getPDFDocument()
    {
        return pddoc;
    }

    private int getWidgetIndex()
    {
        return iWidget;
    }
    
    /**
     * Narrows resolveNode's result to a FormField; subform or other node types give null, which
     * callers treat as nothing to read or write.
     */
    private FormField getFormField(int wdgt, int setValueIndex, boolean allowSubforms)
    {
        FormField field = null;
        Node node = resolveNode(wdgt, setValueIndex, allowSubforms);
        if (node instanceof FormField)
            field = (FormField) node;
        return field;
    }
    
    /**
     * Returns the SOM path, with '.' and the stored widget index appended when one exists.
     */
    private String getFullPath()
    {
        if (iWidget == -1)
            return SOMPath;
        StringBuilder sb = new StringBuilder(SOMPath); 
        sb.append('.').append(iWidget);
        return sb.toString();
    }
    
    /**
     * Grants modification when the handler reports form changes allowed; otherwise it needs the
     * doc scope's current event object and defers to JSUtils.esIsOperationAllowed with
     * triggerTypes. A missing scope or event denies.
     */
    private boolean isModifyAllowed(boolean matchCase)
    {
        JavaScriptHandler jsDoc = JavaScriptHandler.getRegisteredInstance(pddoc);
        try
        {
            if (jsDoc.isFormModifyOk())
                return true;
            
            Doc docObj = jsDoc.getDocLevelScope();
            EventObject eventObj;
            // The event is read from the doc scope at call time, so the answer can differ between
            // calls made under different events.
            if (docObj == null || (eventObj = (EventObject) docObj.get("event", docObj)) == null)
                return false;

            return JSUtils.esIsOperationAllowed(DocumentContext.find(pddoc, true, null), eventObj, triggerTypes, true);
        }
        catch (PDFUnableToCompleteOperationException e)
        {
            // The checked exception is rethrown unchecked, so it escapes the script accessor
            // instead of mapping to an error code.
            throw new RuntimeException(e);
        }
    }

    private boolean isUnavailable()
    {
        return false;
    }
    
    /**
     * Always throws an EvaluatorException with the message for errorCode, or an empty message for
     * codes outside 1 to 22; the boolean return type lets callers place it inside return
     * expressions.
     */
    private boolean throwError(Object obj, int errorCode)
    {
        String str = "";
        // The range test keeps the lookup inside errorMessages, whose last index is 22.
        if (1 <= errorCode && errorCode <= 22)
            str = errorMessages[errorCode];
        throw new EvaluatorException(str);
    }

    /**
     * Codes, as read by getHidden and getPrint: 0 shown and printed, 1 neither, 2 shown but not
     * printed, 3 printed but not shown. Returns 0 when no usable context or layout exists.
     */
    private int getDisplayCode(FormField formField)
    {
        DocumentContext docIntent = getDocumentContext(getPDFDocument());
        if (docIntent != null)
        {
            AcroFormLayout acroFormLayout = docIntent.getAcroFormLayout();
            if (acroFormLayout != null)
                return FormUtils.getDisplayCode(acroFormLayout, formField);
        }
        return 0;
    }

    /**
     * Shorthand used by most setters: no widget index, no setValueIndex and no subform fallback.
     */
    private Element getDefaultElement()
    {
        return getUIElement(-1, -1, false);
    }
    
    /**
     * Returns the concrete widget element selected inside the field's ui element, or null when the
     * field or its ui element is missing.
     */
    private Element getUIElement(int wdgt, int setValueIndex, boolean allowSubforms)
    {
        Element uiElem = null;
        FormField formField = getFormField(wdgt, setValueIndex, allowSubforms);
        if (formField != null)
        {
            // The cast relies on the ui element being a UI instance; getUIElement(false) then
            // picks the widget child.
            UI uiTag = (UI) formField.getElement(XFA.UITAG, 0);
            if (uiTag != null)
                uiElem = uiTag.getUIElement(false);
        }
        return uiElem;
    }

    /**
     * Returns the context only for an XFA document whose context reports isDocAGMRendered;
     * otherwise null, which makes findField return null and every resolve fail.
     */
    private static DocumentContext getDocumentContext(PDFDocument pdDoc)
    {
        DocumentContext docInt = DocumentContext.find(pdDoc, false, null);
        // All three conditions must hold; find is called with false here, while isModifyAllowed
        // calls it with true.
        if (docInt != null && DocumentContext.isXFADoc(pdDoc) != null && docInt.isDocAGMRendered())
            return docInt;
        return null;
    }

    /**
     * true for a choice list with the open code that getMultipleSelection reports as multiple
     * selection; null or any other node gives false.
     */
    private static boolean isMultiSelectList(Node xfaNode)
    {
        boolean rc = false;
        if (xfaNode != null && xfaNode.isSameClass(XFA.CHOICELISTTAG))
            rc = ((Element) xfaNode).getEnum(XFA.OPENTAG) == 2293763;
        return rc;
    }
    
}
