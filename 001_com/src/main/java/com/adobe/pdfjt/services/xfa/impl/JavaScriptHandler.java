/*
 * Connects XFA form objects to a Rhino JavaScript engine. XFA objects are wrapped in live objects,
 * cached per app model, whose get, set and resolve behaviour depends on a script mode read from
 * the template. Scripts run through executeOrSyntaxCheck. It checks the document's processing
 * options, sets the Acrobat event trigger, then calls executeScript, which compiles through a
 * static text-keyed cache, runs the code in a fresh level scope and turns the result or error into
 * an Arg or ExFull. Values cross the boundary through variantToArg and argToVariant. Clones share
 * the object-map table with the handler they were made from.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.pdfjt.core.util.EncodedData;
import com.adobe.pdfjt.core.util.Encoding;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.pdf.utils.UTF16Support;
import com.adobe.pdfjt.services.javascript.EventObject;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfa.form.scripthandler.GibsonLiveObject;
import com.adobe.pdfjt.services.xfa.form.scripthandler.GibsonLiveObject.XFAObjectProc;
import com.adobe.pdfjt.services.xfa.form.scripthandler.GibsonXFALevelScope;
import com.adobe.pdfjt.services.xfa.form.scripthandler.ScriptObject;
import com.adobe.pdfjt.services.xfa.form.scripthandler.XFAScriptHandler;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Arg;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.Obj;
import com.adobe.xfa.ScriptDebugger;
import com.adobe.xfa.ScriptHandler;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.MsgFormat;
import com.adobe.xfa.ut.ResId;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

/**
 * Script handler that keeps one object-map record per app model, a single level scope from the
 * most recent run, and a process-wide cache of compiled scripts.
 */
public class JavaScriptHandler extends XFAScriptHandler
{
    /**
     * Compiled scripts keyed by their exact source text and shared by every instance.
     * executeScript and attachScript both synchronize on this map. The whole map is cleared once
     * it holds 4096 entries, so it never grows past that size. The file name given to the compiler
     * is not part of the key.
     */
    public static Map<String, Script> compiledScriptMap = new HashMap<String, Script>();

    /**
     * One record per app model. clone hands the same map instance to the copy, so caches and
     * resolved modes are shared between them.
     */
    private HashMap<AppModel, XFAObjectMapImpl> objectMaps;
    

    /**
     * Per-app-model scripting state: the scoping flag and script mode resolved from the template,
     * plus the cache of live objects for that model.
     */
    public class XFAObjectMapImpl
    {
        private boolean strictScoping;
        /**
         * Holds 21 or 28. getScriptMode only leaves 28 together with strictScoping true, and
         * createXFAObject compares against 28 to pick the resolution procs.
         */
        private int scriptMode;
        /**
         * Stays false while no template model exists, so getObjectMap keeps retrying getScriptMode
         * on each lookup until one appears.
         */
        private boolean modeResolved;
        /**
         * Identity-keyed, so two distinct XFA objects that compare equal still get separate live
         * objects, and removal needs the same reference.
         */
        private IdentityHashMap<Obj, GibsonLiveObject> liveObjects;
        /**
         * Live object for the app model itself. storeLiveObject also places it in liveObjects.
         */
        private GibsonLiveObject rootLiveObject;
        
        /**
         * Reports whether names resolve under strict scoping. Before the mode is resolved this is
         * the default false set when the record is created.
         */
        public boolean bStrictScopeMode()
        {
            return strictScoping;
        }
    }

    /**
     * Scope built by the most recent executeScript run and exposed through getXFALevelScope. It is
     * null until a script has been executed, and clone copies the reference.
     */
    private GibsonXFALevelScope levelScope;


    //---------------------------------------------------------------------------------------------
    public JavaScriptHandler(DocumentContext context)
    {
        super(context);

        // objectMaps has no initializer, so it is created here unless it was already set during
        // the super constructor.
        if (objectMaps == null)
            objectMaps = new HashMap<AppModel, XFAObjectMapImpl>();

        // Create and bind the live object for the template root
        storeLiveObject(getAppModel(), newLiveObject(this, getAppModel(), getAppModel()), getAppModel());

        com.adobe.pdfjt.services.javascript.JavaScriptHandler jsh = null;

        // The Acrobat handler is only attached when one is registered for this PDF document.
        // executeScript takes its context factory and doc-level scope from it.
        jsh = com.adobe.pdfjt.services.javascript.JavaScriptHandler.getRegisteredInstance(moDocContext.mpdDoc);

        if (jsh != null)
            setAcrobatJSHandler(jsh);
    }

    //---------------------------------------------------------------------------------------------
    public JavaScriptHandler clone()
    {
        // The constructor gives the copy its own root live object and map. Assigning objectMaps
        // below discards that map, so the copy uses this handler's cached live objects instead.
        JavaScriptHandler clone = new JavaScriptHandler(moDocContext);

        clone.moDocContext = this.moDocContext;
        clone.levelScope = this.levelScope;
        clone.setDebugger(getDebugger());
        clone.acrobatJSHandler = this.acrobatJSHandler;
        clone.objectMaps = this.objectMaps;

        return clone;
    }
    
    //---------------------------------------------------------------------------------------------
    public void getScriptMode(AppModel appModel, XFAObjectMapImpl objRec)
    {
        // Passing false asks for an existing template model. When there is none, the record is
        // left untouched and modeResolved stays false.
        TemplateModel templateModel = TemplateModel.getTemplateModel(appModel, false);
        if (templateModel != null)
        {
            objRec.strictScoping = false;
            objRec.scriptMode = 21;
            objRec.modeResolved = true;

            // Legacy V27 scripting keeps mode 21, and strict scoping is only switched on when a
            // processing instruction gives the trimmed value strictScoping. Without the legacy
            // setting the mode is 28 with strict scoping.
            if (templateModel.getLegacySetting(AppModel.XFA_LEGACY_V27_SCRIPTING))
            {
                List vList = new ArrayList();
                // The list is filled with the instruction values as strings, which the loop casts
                // and compares one by one. It stops at the first match.
                templateModel.getPI("acrobat", "JavaScript", vList, false);
                for (int i = 0; i < vList.size(); i++)
                {
                    String topLevelScopingName = (String)vList.get(i);
                    if (topLevelScopingName.trim().equals("strictScoping"))
                    {
                        objRec.strictScoping = true;
                        break;
                    }
                }
            }
            else
            {
                objRec.scriptMode = 28;
                objRec.strictScoping = true;
            }

            if (!objRec.strictScoping)
                objRec.scriptMode = 21;
        }
    }
    
    //---------------------------------------------------------------------------------------------
    public XFAObjectMapImpl getObjectMap(AppModel appModel, boolean bCreate)
    {
        // Lookups by an app model that has a record always return it. The mode is resolved lazily
        // here if the template was missing when the record was made.
        XFAObjectMapImpl objMap = objectMaps.get(appModel);

        if (objMap != null)
        {
            if (!objMap.modeResolved)
                getScriptMode(appModel, objMap);
            return objMap;
        }

        // A new record starts as mode 21 without strict scoping until getScriptMode can read the
        // template. No record is created for a null app model, and null is returned then.
        if (bCreate && appModel != null)
        {
            objMap = new XFAObjectMapImpl();
            objMap.liveObjects = new IdentityHashMap<Obj, GibsonLiveObject>();
            objMap.rootLiveObject = null;
            objMap.modeResolved = false;
            objMap.strictScoping = false;
            objMap.scriptMode = 21;

            getScriptMode(appModel, objMap);

            objectMaps.put(appModel, objMap);

            return objMap;
        }

        return null;
    }

    //---------------------------------------------------------------------------------------------
    public GibsonLiveObject newLiveObject(JavaScriptHandler scriptHandler, Obj obj,
            AppModel appModel)
    {
        // A plain live object is neither static nor standalone, so it goes through the cached path
        // of createXFAObject.
        GibsonLiveObject ret = createXFAObject(scriptHandler, obj, false, false, appModel);
        return ret;
    }

    //---------------------------------------------------------------------------------------------
    public GibsonLiveObject createXFAObject(JavaScriptHandler scriptHandler, Obj obj,
            boolean bStatic, boolean bStandalone, AppModel appModel)
    {
        GibsonLiveObject liveObject = null;
        // Creation is enabled, so for a non-null app model a record exists and its mode has been
        // resolved if the template allows.
        XFAObjectMapImpl objMap = getObjectMap(appModel, true);

        // Static objects are always new and never cached. Below mode 28 they get the ordinary get,
        // set and resolve procs; in mode 28 only the getter is bound, to the strict resolving
        // proc.
        if (bStatic)
        {
            liveObject = new GibsonLiveObject(scriptHandler, obj, appModel);

            if (objMap.scriptMode < 28)
            {
                bindGetProc(liveObject, XFAObjectProc.Get);
                bindSetProc(liveObject, XFAObjectProc.Set);
                bindResolveProc(liveObject, XFAObjectProc.Resolve);
            }
            else
                bindGetProc(liveObject, XFAObjectProc.Resolve28); // Set the get to accessor to be strict and resolve
        }
        else
        {
            boolean bScoped = false;

            // Only objects other than the app model root are scoped, and only under strict
            // scoping. The root always uses the unscoped procs.
            if (obj != appModel && objMap.strictScoping)
            {
                bScoped = true;
            }

            if (objMap.scriptMode >= 28 && obj.isSameClass(XFA.SCRIPTTAG))
            {
                // Scripts do not resolve against themselves
                bScoped = false;
            }

            // Create a freestanding (non-cached) object
            if (bStandalone && bScoped && objMap.scriptMode >= 28)
            {
                liveObject = new GibsonLiveObject(scriptHandler, obj, appModel);
                bindResolveProc(liveObject, XFAObjectProc.Resolve28);
            }
            else
            {
                // An object already cached is returned at once. This also skips
                // registerScriptVariables, so a variables script is compiled and attached only
                // when its live object is first created.
                liveObject = findLiveObject(obj, appModel);
                if (liveObject != null)
                {
                    // Return what we found
                    return liveObject;
                }
                
                liveObject = new GibsonLiveObject(scriptHandler, obj, appModel);
                // Cache the object
                storeLiveObject(obj, liveObject, appModel);

                // Scoped objects in mode 28 get the Get28 and Set28 procs and no resolve proc.
                // Everything else on this path gets Get, Set and Resolve.
                if (objMap.scriptMode >= 28 && bScoped)
                {
                    bindGetProc(liveObject, XFAObjectProc.Get28);
                    bindSetProc(liveObject, XFAObjectProc.Set28);
                }
                else
                {
                    bindGetProc(liveObject, XFAObjectProc.Get);
                    bindSetProc(liveObject, XFAObjectProc.Set);
                    bindResolveProc(liveObject, XFAObjectProc.Resolve);
                }
            }
        }
        
        // Runs for every path that reaches here, including static and standalone objects. It only
        // acts on script elements inside a variables element.
        registerScriptVariables(obj);

        return liveObject;
    }

    //---------------------------------------------------------------------------------------------
    private void bindSetProc(GibsonLiveObject liveObject, XFAObjectProc setFunc)
    {
        liveObject.setSetPropProc(setFunc);
    }

    //---------------------------------------------------------------------------------------------
    private void bindGetProc(GibsonLiveObject liveObject, XFAObjectProc getFunc)
    {
        liveObject.setGetPropProc(getFunc);
    }

    //---------------------------------------------------------------------------------------------
    private void bindResolveProc(GibsonLiveObject liveObject, XFAObjectProc resolvePropFunc)
    {
        liveObject.setResolvePropProc(resolvePropFunc);
    }

    //---------------------------------------------------------------------------------------------
    private GibsonLiveObject findLiveObject(Obj obj, AppModel appModel)
    {
        // Never creates a record. A missing record, or a record without a live-object map, yields
        // null.
        XFAObjectMapImpl objMap = getObjectMap(appModel, false);
        if (objMap == null)
            return null;

        // The root is served from rootLiveObject. Any other object is looked up by reference
        // identity.
        if (obj == appModel && objMap.rootLiveObject != null)
            return objMap.rootLiveObject;
        else if (objMap.liveObjects != null)
            return objMap.liveObjects.get(obj);
        else
            return null;

    }

    //---------------------------------------------------------------------------------------------
    private void storeLiveObject(Obj obj, GibsonLiveObject liveObject, AppModel appModel)
    {
        // Creates the record if needed. The root is kept both in rootLiveObject and in the
        // identity map, so removal and lookup by reference work for it too.
        XFAObjectMapImpl objMap = getObjectMap(appModel, true);

        if (objMap != null)
        {
            if (obj == appModel)
                objMap.rootLiveObject = liveObject;

            if (null != objMap.liveObjects)
            {
                objMap.liveObjects.put(obj, liveObject);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    public void removeReference(Node node)
    {
        if (node != null)
        {
            XFAObjectMapImpl objMap = getObjectMap(node.getOwnerDocument().getAppModel(), false);

            if (objMap != null)
                objMap.liveObjects.remove(node);

            // Remove references to node's descendants
            Node n = node.getFirstXMLChild();
            while (n != null)
            {
                removeReference(n);
                n = n.getNextXMLSibling();
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    public void executeOrSyntaxCheck(String script, Arg scriptResult, int scriptTriggerCode,
            boolean syntaxCheck, String compilePath)
    {
        // Nothing runs when form updates are disallowed or either script option is off. For
        // trigger code 2, which setEventTrigger maps to field validation, the result is true so
        // validation passes. Every other trigger gets an OPERATION_CANCELLED exception stored in
        // the result, and nothing is thrown.
        if (!moDocContext.getAllowFormUpdate()
                || !moDocContext.getProcessingOptions().scriptExecutionEnabled()
                || !(moDocContext.getProcessingOptions().acrobatJavaScriptExecutionEnabled()))
        {
            if (scriptTriggerCode == 2)
            {
                scriptResult.setBool(true);
            }
            else
            {
                scriptResult.setException(new ExFull(ResId.OPERATION_CANCELLED));
            }
            return;
        }
        else
        {
            // Sets the type and name of the document event object before the script runs, so the
            // script sees the event that triggered it.
            setEventTrigger(scriptTriggerCode, JSUtils.setEventTargetToDoc(getAcrobatJSHandler()));
            
            try
            {
                executeScript(script, scriptResult, scriptTriggerCode, syntaxCheck);
            }
            catch (ExFull ex)
            {
                // Rethrow as a script handler error, keeping the original message
                try
                {
                    if (ex.getMessage() != null)
                    {
                        throw new ExFull(ex.getMessage() + "\n" + ex.toString(),
                                ResId.ScriptHandlerError);
                    }
                    else
                    {
                        throw new ExFull(ex.toString(), ResId.ScriptHandlerError);
                    }
                }
                finally
                {
                    // Runs after the new ScriptHandlerError is created but before it leaves the
                    // method, so the original exception is resolved in either message case.
                    ex.resolve();
                }
            }

            // Reached only when no exception escaped, so a failed script does not mark the
            // document content as changed.
            moDocContext.contentChanged(true);
        }
    }

    //---------------------------------------------------------------------------------------------
    private void executeScript(String script, Arg scriptResult, int scriptTriggerCode, boolean syntaxCheck)
    {
        Script code = null;
        boolean success = false;  // Set true if code is compiled and executed
        Context context = null;
        // Clearing the error first means getError only reports a failure from this call. A run
        // that sets no error leaves it null.
        clearError();

        int level = -1;
        ScriptDebugger debugger = getDebugger();
        if (debugger != null)
        {
            assert(false); // script debugger not supported in PDF2XFAJT
        }

        String fileName = "";
        if (debugger != null)
            fileName = "#" + level;

        // Entering a context here is paired with the exit in the finally block. Optimization level
        // 0 makes Rhino compile to Java bytecode, unlike the interpreted mode attachScript uses.
        // Because the cache is shared, a text first compiled by one path is reused by the other.
        context = getAcrobatJSHandler().getContextFactory().enterContext();
        context.setOptimizationLevel(0);

        try
        {
            // Compile the script.
            try
            {
                // Look up the compiled script, compiling and caching it if needed
                synchronized (compiledScriptMap)
                {
                    if (!compiledScriptMap.containsKey(script))
                    {
                        // Clearing the whole cache at 4096 entries, before the new entry is added,
                        // keeps its size at or below 4096.
                        if (compiledScriptMap.size() == 4096)
                            compiledScriptMap.clear();
                        code = context.compileString(script, fileName, 1, null);
                        compiledScriptMap.put(script, code);
                    }
                    else
                        code = compiledScriptMap.get(script);
                }
            }
            catch (RhinoException e)
            {
                // A compile failure leaves code null, so the run below is skipped and the error
                // reaches the message formatting further down.
                setError(e);
            }

            // A script that compiled counts as successful unless it is run
            success = (code != null);

            // Execute the script only if the compilation occurred without issue
            // and we are not
            // only interested in syntax checking
            if (code != null && !syntaxCheck)
            {
                if (debugger != null)
                {
                    assert (false); // script debugger not supported in PDF2XFAJT
                }
                else
                {
                    // Run without a debugger
                    success = false;
                    try
                    {
                        // store state for scripts called later
                        levelScope = new GibsonXFALevelScope(this, moDocContext.moAppModel);
                        levelScope.setParentScope(null);
                        levelScope.setPrototype(getAcrobatJSHandler().getDocLevelScope());

                        Object actRet = code.exec(context, levelScope);
                        if (!(actRet instanceof Undefined))
                        {
                            scriptResult.assign(variantToArg(actRet));
                            success = true;
                        }
                    }
                    catch (RhinoException e)
                    {
                        setError(e);
                    }
                    catch (ExFull ex)
                    {
                        setError(ex);
                    }
                }
            }

            // JavaScriptException and WrappedException are tested before RhinoException because in
            // Rhino both are subclasses of it. Otherwise they would take the generic branch.
            if (!success)
            {
                // Convert the error to a form suitable for display
                Exception ex = getError();
                String errMsg = null;
                if (ex instanceof JavaScriptException)
                {
                    errMsg = new StringBuilder(((JavaScriptException)ex).getMessage()).toString();
                }
                else if (ex instanceof WrappedException)
                {
                    StringBuilder errMsgBuilder = new StringBuilder(((WrappedException)ex).getMessage());

                    // Everything up to and including the first "Wrapped " is dropped. Text after
                    // the first newline that is followed by " (#" is cut off. For a message
                    // "Wrapped foo failed\n (#3)" this leaves "foo failed\n", and the trailing
                    // newline is then trimmed to give "foo failed".
                    int msgStart = errMsgBuilder.indexOf("Wrapped ");
                    if (msgStart >= 0)
                    {
                        errMsgBuilder.replace(0, msgStart + "Wrapped ".length(), "");
                    }
                    int firstCr = errMsgBuilder.indexOf("\n (#");
                    if (firstCr >= 0)
                    {
                        errMsgBuilder.delete(firstCr+1, errMsgBuilder.length());
                    }
                    
                    // Remove extraneous line feeds on error messages
                    if (errMsgBuilder.charAt(errMsgBuilder.length()-1) == '\n')
                    {
                        errMsgBuilder.setLength(errMsgBuilder.length()-1);
                    }

                    errMsg = errMsgBuilder.toString();
                }
                else if (ex instanceof RhinoException)
                {
                    StringBuilder errMsgBuilder = new StringBuilder(((RhinoException)ex).getMessage());
                    // Drops everything through the first "Error: ". For "TypeError: x is
                    // undefined" this leaves "x is undefined".
                    int ErrorStart = errMsgBuilder.indexOf("Error: ");
                    if (ErrorStart >= 0)
                    {
                        errMsgBuilder.delete(0, ErrorStart + "Error: ".length());
                    }

                    errMsg = errMsgBuilder.toString();

                    int lineNum = ((RhinoException)ex).lineNumber();
                    // During a syntax check a Rhino error is reported as a ScriptException
                    // carrying the Rhino line number, instead of the ExFull thrown below.
                    if (syntaxCheck)
                    {
                        MsgFormat msg = new MsgFormat(ResId.ScriptHandlerError, errMsg);
                        throw new ScriptHandler.ScriptException(msg, lineNum, 8);
                    }
                }
                else if (ex instanceof ExFull)
                {
                    errMsg = ex.toString();
                }


                // The message is stored in scriptResult before the throw, so a caller holding the
                // Arg still sees the text after catching the exception.
                if (errMsg != null)
                {
                    scriptResult.assign(variantToArg(errMsg));
                    throw new ExFull(new MsgFormat(ResId.ScriptHandlerError, errMsg));
                }
            }

            if (syntaxCheck)
                return;

            if (debugger != null)
            {
                assert(false); // debugging not supported in PDF2XFAJT
            }
        }
        finally
        {
            // Exit the context
            if (null != Context.getCurrentContext())
            {
                Context.exit();
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private void setEventTrigger(int scriptTriggerCode, EventObject eventObject)
    {
        // Codes without a case, such as 15, 16, 21 and 22, keep the external type and exec name
        // set here.
        JSUtils.ESTriggerType triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_EXTERNAL_STR;
        JSUtils.ESTrigger trigger = JSUtils.ESTrigger.ESTRIGGER_EXEC_STR;

        switch (scriptTriggerCode)
        {
            case 1:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_CALCULATE_STR;
                break;
            case 2:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_VALIDATE_STR;
                break;
            case 3:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_INIT_STR;
                break;
            case 4:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_WILLSAVE_STR;
                break;
            case 5:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_DIDSAVE_STR;
                break;
            case 6:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_WILLPRINT_STR;
                break;
            case 7:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_DIDPRINT_STR;
                break;
            case 8:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_OPEN_STR;
                break;
            case 9:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_OPEN_STR;
                break;
            case 10:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_CLOSE_STR;
                break;
            case 11:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_WILLSAVE_STR;
                break;
            case 12:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_WILLSAVE_STR;
                break;
            case 13:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_OPEN_STR;
                break;
            case 14:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_OPEN_STR;
                break;
            case 17:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_WILLSAVE_STR;
                break;
            case 18:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_OPEN_STR;
                break;
            case 19:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_OPEN_STR;
                break;
            case 20:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_OPEN_STR;
                break;
            case 23:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_FOCUS_STR;
                break;
            case 24:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_BLUR_STR;
                break;
            case 25:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_MOUSEENTER_STR;
                break;
            case 26:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_MOUSEEXIT_STR;
                break;
            case 27:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_KEYSTROKE_STR;
                break;
            case 28:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_MOUSEUP_STR;
                break;
            case 29:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_KEYSTROKE_STR;
                break;
            case 30:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_MOUSEUP_STR;
                break;
            case 31:
                triggerType = JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR;
                trigger = JSUtils.ESTrigger.ESTRIGGER_MOUSEDOWN_STR;
                break;
            default:
                break;
        }

        // Writes the string forms of the chosen enum values onto the event object supplied by the
        // caller.
        eventObject.setType(triggerType.getValue());
        eventObject.setName(trigger.getValue());
    }

    //---------------------------------------------------------------------------------------------
    public Arg variantToArg(Object variant)
    {
        Arg retArg = new Arg();

        // Java null becomes a null Arg, while Rhino's Undefined becomes an empty Arg, so the two
        // stay distinguishable.
        if (variant == null)
            retArg.setNull();
        else
        {
            if (variant instanceof Undefined)
                retArg.empty();
            else if (variant instanceof Boolean)
                retArg.setBool(((Boolean)variant).booleanValue());
            else if (variant instanceof Integer)
                retArg.setInteger(((Integer)variant).intValue());
            else if (variant instanceof Double)
                retArg.setDouble(((Double)variant).doubleValue());
            else if (variant instanceof String)
                retArg.setString((String)variant);
            else if (variant instanceof GibsonLiveObject)
            {
                // Live objects are unwrapped to their underlying XFA object, so the Arg carries
                // the form object and not its script wrapper.
                GibsonLiveObject lv = (GibsonLiveObject)variant;

                retArg.setObject(lv.getXFAObject());
            }
            else
            {
                // Any other Java value is stored as-is with setVoid.
                retArg.setVoid(variant);
            }
        }

        return retArg;
    }

    //---------------------------------------------------------------------------------------------
    public Object argToVariant(Arg arg, AppModel appModel)
    {
        Object ret = null;

        // Arg type codes map as follows: 1 to Undefined, 2 to null, 3 to boolean, 4 to int, 5 to
        // Double, 6 to a string, 7 to a live object and 8 to a thrown EvaluatorException.
        switch (arg.getArgType())
        {
            case 1:
            {
                ret = Undefined.instance;
            }
                break;
            case 2:
            {
                ret = null;
            }
                break;
            case 3:
            {
                ret = arg.getBool().booleanValue();
            }
                break;
            case 4:
            {
                ret = arg.getInteger().intValue();
            }
                break;
            case 5:
            {
                ret = new Double(arg.getDouble(false).doubleValue());
            }
                break;
            case 6:
            {
                String strVal = arg.getString();
                if (strVal == null)
                {
                    ret = strVal;
                }
                else
                {
                    // Round-trip the string through PDFDocEncoding back to UCS
                    byte[] inputBuffer = null;
                    char[] outputBuffer = null;
                    inputBuffer = UTF16Support.toUTF16(strVal);
                    int len = inputBuffer.length;
                    // The char buffer adds an eighth of the input length, at least one char, as
                    // headroom. A 16-byte UTF-16 input gets 16 + 2 = 18 chars, and a 4-byte input
                    // gets 4 + 1 = 5.
                    int outputLen = (len + Math.max(len / 8, 1));
                    outputBuffer = new char[outputLen];

                    EncodedData dataEncIn = new EncodedData<char[]>(Encoding.Unicode,
                            outputLen, outputBuffer);
                    PDFDocEncoding.convertUTF16ToPDFDocEncoding(inputBuffer, dataEncIn);
                    // Convert
                    byte[] dataOut = new byte[dataEncIn.getEncodedDataLength() * 2];
                    EncodedData dataUCSOut = new EncodedData<byte[]>(Encoding.Unicode, dataOut.length, dataOut);
                    PDFDocEncoding.encToUCSStrInternal(dataEncIn, dataUCSOut);
                    try
                    {
                        ret = new String(dataOut, 0, dataUCSOut.getEncodedDataLength(), "UTF-16");
                    }
                    catch (UnsupportedEncodingException use)
                    {
                        // Java requires the UTF-16 charset to be present, so this checked
                        // exception is only rewrapped as unchecked.
                        throw new RuntimeException(use);
                    }
                   
                }
            }
                break;
            case 7:
            {
                Obj obj = arg.getObject();

                if (obj == null)
                {
                    ret = null;
                }
                else
                    ret = newLiveObject(this, obj, appModel);
            }
                break;
            case 8:
            {
                String errorMsg = arg.getException().toString();

                // An exception Arg is raised into the script as a Rhino evaluator error carrying
                // the exception's text.
                throw new EvaluatorException(errorMsg);
            }
            default:
            {
                assert (false);
            }
                break;
        }

        return ret;
    }
    
    //---------------------------------------------------------------------------------------------
    private void registerScriptVariables(Obj xfaObj)
    {
        // See if this is a new script node that we have not seen before
        if (xfaObj.isSameClass(XFA.SCRIPTTAG))
        {
            Element el = (Element)xfaObj;
            Element parentEl = el.getXFAParent();

            if ((parentEl != null) && parentEl.isSameClass(XFA.VARIABLESTAG))
            {
                // Compile the script
                TextNode textNode = (TextNode)el.getProperty(XFA.TEXTNODETAG, 0);

                if (textNode != null)
                    attachScript(xfaObj, textNode.getValue());
            }
        }

    }
    
    //---------------------------------------------------------------------------------------------
    private boolean attachScript(Obj xfaObject, String scriptText)
    {
        // Compile the script
        Context context = null;
        Script code = null;

        clearError();

        // Uses the context already current on this thread instead of entering one, so callers must
        // have entered a Rhino context first. Its optimization level is restored in the finally
        // block whether or not compilation succeeds.
        context = Context.getCurrentContext();
        int oldOptLevel = context.getOptimizationLevel();

        try
        {
            context.setOptimizationLevel(-1); // Do not generate class files

            // Look up the compiled script, compiling and caching it if needed
            synchronized (compiledScriptMap)
            {
                if (!compiledScriptMap.containsKey(scriptText))
                {
                    if (compiledScriptMap.size() == 4096)
                        compiledScriptMap.clear();
                    code = context.compileString(scriptText, null, 1, null);
                    compiledScriptMap.put(scriptText, code);
                }
                else
                    code = compiledScriptMap.get(scriptText);
            }
        }
        catch (RhinoException e)
        {
            setError(e);
        }
        finally
        {
            context.setOptimizationLevel(oldOptLevel);
        }

        boolean success = (code != null);

        if (success)
        {
            // Find the live object and attach the compiled script to it
            GibsonLiveObject lv = findLiveObject(xfaObject, getAppModel());
            ScriptObject scriptObject = new ScriptObject(code);
            lv.setScriptObject(scriptObject);
        }

        if (!success)
        {
            // A failure without a Rhino error gives an empty message, and the ExFull is still
            // thrown. When this method returns, the result is always true.
            String errMsg = "";
            Exception ex = getError();
            if (ex instanceof RhinoException)
                errMsg = ((RhinoException)ex).getMessage();

            throw new ExFull(new MsgFormat(ResId.ScriptHandlerError, errMsg));
        }
        return success;
    }

    //---------------------------------------------------------------------------------------------
    protected void clearExecutionContexts()
    {
        // Drops every object-map record, including the root live object. Clones share the same
        // map, so they are cleared as well. getAppModelLiveObject then returns null until a live
        // object is created again.
        objectMaps.clear();

        // Exit the context
        if (null != Context.getCurrentContext())
        {
            Context.exit();
        }
    }

    /**
     * Looks up the root live object without creating one, so it returns null once
     * clearExecutionContexts has emptied the maps.
     */
    public GibsonLiveObject getAppModelLiveObject()
    {
        return findLiveObject(getAppModel(), getAppModel());
    }

    /**
     * Returns the scope of the most recent executeScript run, or null if no script has run yet.
     */
    public GibsonXFALevelScope getXFALevelScope()
    {
        return levelScope;
    }
}
