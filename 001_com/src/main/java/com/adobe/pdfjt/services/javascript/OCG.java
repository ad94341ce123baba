/*
 * Wraps a PDF optional content group as a JavaScript object, so that scripts can read and set its
 * name, intent, locked flag, initial state and current session state, and can attach actions to
 * it. The name, intent, lock and initial state are read from or written to the document itself.
 * The session state and the attached actions are instead kept in SessionState entries of a
 * JSStateListener stored in the document's listener registry, keyed by the group's COS object
 * number. getState, setState and setAction each create and register that listener if it is not
 * there yet, and seed missing entries from OCManager visibility. Every accessor returns undefined,
 * false or nothing when no group has been attached through setOcGroup.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCIntentList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsage;
import com.adobe.pdfjt.services.javascript.JSStateListener.SessionState;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.OCGParams;
import com.adobe.pdfjt.services.optionalcontent.OCManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Implementation of the Optional Content group object.
 * Keeps a pointer to the OCGroup of this object.
 */
public class OCG extends ESObject implements Comparable<OCG>
{
    private static final long serialVersionUID = -7097666992707194688L;

    /** Delegate to get the property values
     */
    public Object get(final String name, final Scriptable start)
    {
        return super.get(name, start);
    }

    /**
     * Maps five script functions and five properties to the methods below; constants is read-only,
     * since it names no setter.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(
	"OCG.class",
	new HashMap<String, Function>(5) {
	    private static final long serialVersionUID = 1L;
	    {
		put("getIntent", new Function(OCG.class, "getIntent", Param.Type.Object, null, 0, false, false));
		put("setAction", new Function(OCG.class, "setAction", Param.Type.Object, OCGParams.setAction, 1, false, false));
		put("setIntent", new Function(OCG.class, "setIntent", Param.Type.Object, OCGParams.setIntent, 1, false, false));
		put("toString", new Function(OCG.class, "toString", Param.Type.Object, null, 0, false, false));
		put("valueOf", new Function(OCG.class, "valueOf", Param.Type.Object, null, 0, false, false));
	    }
	},
	new HashMap<String, Property>(5) {
	    private static final long serialVersionUID = 1L;
	    {
		put("state", new Property(OCG.class, "state", "getState", "setState", OCGParams.state, false, false));
		put("name", new Property(OCG.class, "name", "getName", "setName", OCGParams.name, false, false));
		put("locked", new Property(OCG.class, "locked", "getLocked", "setLocked", OCGParams.locked, false, false));
		put("initState", new Property(OCG.class, "initState", "getInitState", "setInitState", OCGParams.initState, false, false));
		put("constants", new Property(OCG.class, "constants", "getConstants", null, null, false, false));
	    }
	}
    );

    @Override
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    /**
     * Attached through setOcGroup; while it is null, every accessor takes its early fallback path.
     */
    private PDFOCGroup ocGroup = null;

    public String getClassName()
    {
        return "OCG";
    }

    /**
     * Returns the Constants object from the parent scope, not something stored on the group.
     */
    public Object getConstants()
    {
        if(ocGroup != null)
        {
            Scriptable scope = getParentScope();
            return scope.get("Constants", scope);
        }
        return Undefined.instance;
    }

    /**
     * @return  Returns the initial state of the optional content group as a Boolean value
     * if ocProperties exists. Otherwise undefined property value
     * is returned
     */
    public Object getInitState()
    {
        if(ocGroup != null)
        {
            try
            {
                // With no optional content properties in the catalog, this falls through to
                // undefined rather than false.
                PDFOCProperties ocProps = ocGroup.getPDFDocument().requireCatalog().getOCProperties();
                if(ocProps != null)
                {
                    OCManager ocm = OCManager.newInstance(ocProps);
                    return ocm.isVisible(ocGroup);
                }
            }
            catch(PDFInvalidDocumentException e)
            {
                throw new IllegalArgumentException("PDF document is invalid", e);
            }
            catch(PDFIOException e)
            {
                throw new RuntimeException(e);
            }
            catch(PDFSecurityException e)
            {
                throw new RuntimeException(e);
            }
        }

        return Undefined.instance;
    }

    /** Sets the initial state of the optional content group.
     *  Does Nothing if ocProperties doesn't exist
     *
     * @param initState - Boolean value indicating the state
     *
     */
    public void setInitState(Object initState)
    {
        if(ocGroup != null)
        {
            // Rhino converts the script value to a Boolean before it is handed to OCManager.
            Boolean val = (Boolean)Context.jsToJava(initState, Boolean.class);
            try
            {
                PDFOCProperties ocProps = ocGroup.getPDFDocument().requireCatalog().getOCProperties();
                if(ocProps != null)
                {
                    OCManager ocm = OCManager.newInstance(ocProps);
                    ocm.setInitialState(ocGroup, val);
                }
            }
            catch(PDFInvalidDocumentException e)
            {
                throw new IllegalArgumentException("PDF document is invalid", e);
            }
            catch(PDFIOException e)
            {
                throw new RuntimeException(e);
            }
            catch(PDFSecurityException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /** Return the locked property of an OCG
     *  @return The locked property of OCG as a boolean value
     */
    public Object getLocked() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns true only if the default configuration's Locked array holds this group; a
        // missing properties dictionary, configuration or array all give false.
        if(ocGroup != null)
        {
            PDFOCProperties ocProps = ocGroup.getPDFDocument().requireCatalog().getOCProperties();
            if(ocProps != null)
            {
                PDFOCConfig ocConfig = ocProps.getDefaultOCConfigDict();

                if(ocConfig != null)
                {
                    PDFOCGroupArray locked = ocConfig.getLocked();
                    if(locked != null)
                    {
                        return locked.contains(ocGroup);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Set the locked property of an OCG
     * @param val A boolean value
     *
     */

    public void setLocked(Object val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if(ocGroup != null)
        {
            Boolean jsVal = (Boolean)Context.jsToJava(val, Boolean.class);
            PDFOCProperties ocProps = ocGroup.getPDFDocument().requireCatalog().getOCProperties();
            if(ocProps != null)
            {
                PDFOCConfig ocConfig = ocProps.getDefaultOCConfigDict();
                if(ocConfig != null)
                {
                    PDFOCGroupArray locked = ocConfig.getLocked();

                    // True adds the group to the Locked array, creating the array with this group
                    // as its only member when none exists yet; false removes the group from any
                    // existing array.
                    if(jsVal)
                    {
                        if(locked != null)
                        {
                            locked.add(ocGroup);
                        }
                        else
                        {
                            // No locked array yet, create one holding this OCG
                            ocConfig.setLocked(PDFOCGroupArray.newInstance(ocGroup.getPDFDocument(), ocGroup));
                        }
                    }
                    else
                    {
                        // Implies, the OCG is not locked
                        ocConfig.getLocked();
                        if(locked != null)
                        {
                            locked.remove(ocGroup);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return  Returns the name of the optional content group
     * if exists otherwise undefined property value will be returned
     */
    public Object getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if(ocGroup != null)
        {
            return ocGroup.getName();
        }

        return Undefined.instance;
    }

    /**
     * Sets the optional content group name
     * @param name the name string
     */
    public void setName(Object name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if(ocGroup != null)
        {
            // The script value is converted to a Java String before it is stored as the group
            // name.
            String ocgName = (String)Context.jsToJava(name, String.class);
            ocGroup.setName(ocgName);
        }
    }

    /**
     * Returns the visible state as a Boolean value for the current sesion
     */
    public Object getState() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Reads the session visibility, preferring a cached SessionState and otherwise computing
        // it from OCManager and caching it under the group's object number.
        if(ocGroup != null)
        {
            JSStateListener li =(JSStateListener)
                ocGroup.getPDFDocument().getListenerRegistry().getListener(JSStateListener.class);

            PDFOCUsage usage = ocGroup.getUsage();
            ASName viewState = null;
            if(usage != null)
            {
                viewState = usage.getView();
            }

            if(li != null)
            {
                // Get from the Cache of the listener
                SessionState sess = li.sessionStates.get(ocGroup.getCosObject().getObjNum());
                // A cached entry, made by an earlier getState, setState or setAction, takes
                // precedence over the document's visibility.
                if(sess != null)
                {
                    return sess.valid;
                }
                else
                {
                    // Retrieving from the document, generating the cache
                    PDFOCProperties ocProps = ocGroup.getPDFDocument().requireCatalog().getOCProperties();
                    if(ocProps != null)
                    {
                        OCManager ocm = OCManager.newInstance(ocProps);
                        if(ocm != null)
                        {
                            sess = new SessionState();
                            li.sessionStates.put(ocGroup.getCosObject().getObjNum(), sess);
                            sess.valid = ocm.isVisible(ocGroup);
                            return sess.valid;
                        }
                    }
                }
            }
            else
            {
                if(viewState != null)
                {
                    li = new JSStateListener();
                    SessionState sess = new SessionState();
                    li.sessionStates.put(ocGroup.getCosObject().getObjNum(), sess);
                    sess.valid = viewState.asString().equalsIgnoreCase("ON");
                    return sess.valid;
                }

                // This is the first query for any group in this document, so the listener is
                // registered to hold later session entries.
                li = new JSStateListener();
                ocGroup.getPDFDocument().getListenerRegistry().registerListener(JSStateListener.class, li);
                PDFOCProperties ocProps = ocGroup.getPDFDocument().requireCatalog().getOCProperties();
                if(ocProps != null)
                {
                    OCManager ocm = OCManager.newInstance(ocProps);
                    if(ocm != null)
                    {
                        SessionState sess = new SessionState();
                        li.sessionStates.put(ocGroup.getCosObject().getObjNum(), sess);
                        li.sessionStates.get(ocGroup.getCosObject().getObjNum()).valid = ocm.isVisible(ocGroup);
                        return sess.valid;
                    }
                }
            }
        }

        return Undefined.instance;
    }

    /** Sets the state of the optional content group for the current session
     * @param state Boolean value, true to set the state as ON and false to
     *              set the state as OFF
     *
     */
    public void setState(Object state) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if(ocGroup != null)
        {
            // The new state is stored on the session only after any stored actions have run.
            Boolean valueS = (Boolean)Context.jsToJava(state, Boolean.class);
            JSStateListener li =(JSStateListener)
                ocGroup.getPDFDocument().getListenerRegistry().getListener(JSStateListener.class);

            if(li != null)
            {
                SessionState sess = li.sessionStates.get(
                    ocGroup.getCosObject().getObjNum());

                if(sess != null)
                {
                    // We have the session for this group, run its registered actions
                    Doc doc = (Doc)this.getParentScope();
                    JavaScriptHandler jsh = JavaScriptHandler.getRegisteredInstance(doc.getActiveDocument());
                    // Runs each action added by setAction in the order it was added; a script that
                    // throws is skipped, and the rest still run.
                    for(int i = 0; i < sess.messages.size(); i++)
                    {
                        try
                        {
                            jsh.eval(sess.messages.get(i));
                        }
                        catch(Exception e)
                        {
                            // Nothing
                        }
                    }
                }
                else
                {
                    // No actions can be attached to a brand-new session, so none are run here.
                    sess = new SessionState();
                    li.sessionStates.put(ocGroup.getCosObject().getObjNum(), sess);
                }
                sess.valid = valueS;
            }
            else
            {
                li = new JSStateListener();
                ocGroup.getPDFDocument().getListenerRegistry().registerListener(JSStateListener.class, li);

                // The entry is created only when an OCManager can be built from the catalog's
                // optional content properties.
                if(OCManager.newInstance(ocGroup.getPDFDocument().requireCatalog().getOCProperties()) != null)
                {
                    SessionState sess = new SessionState();
                    sess.valid = valueS;
                    li.sessionStates.put(ocGroup.getCosObject().getObjNum(), sess);
                }
            }
        }
    }

    /** Returns the intent of the optional content group, if existing */
    public Object getIntent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns the intent names as a list of strings; if the group has no intent, or an empty
        // one, it returns the View name as the default.
        if(ocGroup != null)
        {
            PDFOCIntentList intent = ocGroup.getIntent();

            if(intent != null)
            {
                ArrayList<String> jsList = new ArrayList<String>();
                Iterator<?> itr = intent.iterator();
                while(itr.hasNext())
                {
                    ASName name = (ASName)itr.next();
                    jsList.add(name.asString());
                }
                if(!jsList.isEmpty())
                {
                    return jsList;
                }
            }

            return ASName.k_View.asString();
        }

        return Undefined.instance;
    }

    /**
     * Sets the action to be taken when the state of the OCG is turned ON or OFF.
     * The action can be any JavaScript string and need not be only
     * state change functions. The action is kept in the session state of the
     * JSStateListener and run when the state is set.
     *
     * @param action A valid JavaScript action String that can be scripted back
     *               when the state of the OCG changes
     */
    public void setAction(Object action)
    {
        // Adds the script to this group's session actions, creating the listener and the session
        // entry when they are missing.
        if(ocGroup != null)
        {
            JSStateListener li =(JSStateListener)
                ocGroup.getPDFDocument().getListenerRegistry().getListener(JSStateListener.class);

            String actionS = (String)Context.jsToJava(action, String.class);
            if(li != null)
            {
                SessionState sess = li.sessionStates.get(
                    ocGroup.getCosObject().getObjNum());

                if(sess != null)
                {
                    sess.messages.add(actionS);
                }
                else
                {
                    sess = new SessionState();
                    li.sessionStates.put(ocGroup.getCosObject().getObjNum(), sess);
                    // A session created here is seeded with the document's visibility, so that a
                    // later getState has a value to return.
                    initSessionVisibility(sess);
                    sess.messages.add(actionS);
                }
            }
            else
            {
                li = new JSStateListener();
                ocGroup.getPDFDocument().getListenerRegistry().registerListener(JSStateListener.class, li);

                try
                {
                    // The entry and its action are recorded only when an OCManager can be built
                    // from the catalog's properties.
                    if(OCManager.newInstance(ocGroup.getPDFDocument().requireCatalog().getOCProperties()) != null)
                    {
                        SessionState sess = new SessionState();
                        li.sessionStates.put(ocGroup.getCosObject().getObjNum(), sess);
                        li.sessionStates.get(ocGroup.getCosObject().getObjNum()).messages.add(actionS);
                        initSessionVisibility(sess);
                    }
                }
                catch(PDFInvalidDocumentException e)
                {
                    throw new IllegalArgumentException("PDF document is invalid", e);
                }

                catch(PDFIOException e)
                {
                    throw new RuntimeException(e);
                }

                catch(PDFSecurityException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
    }


    /** Seeds a new session with the group's visibility from the document, if available. */
    private void initSessionVisibility(SessionState sess)
    {
        // Leaves sess.valid untouched when the catalog has no optional content properties;
        // document errors are rethrown as unchecked exceptions.
        try
        {
            PDFOCProperties ocProps = ocGroup.getPDFDocument().requireCatalog().getOCProperties();
            if(ocProps != null)
            {
                OCManager ocm = OCManager.newInstance(ocProps);
                if(ocm != null)
                {
                    sess.valid = ocm.isVisible(ocGroup);
                }
            }
        }
        catch(PDFInvalidDocumentException e)
        {
            throw new IllegalArgumentException("PDF document is invalid", e);
        }
        catch(PDFIOException e)
        {
            throw new RuntimeException(e);
        }
        catch(PDFSecurityException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void setIntent(Object intent) throws PDFInvalidDocumentException,
                PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException
    {
        if(ocGroup != null)
        {

            // Any value that is not a script array leaves the intent unchanged.
            if(intent instanceof NativeArray)
            {
                NativeArray nArray = (NativeArray)intent;
                Object []intentArray = (Object [])JSUtils.scriptableToJava(
                    nArray, Context.getCurrentContext());

                // A fresh intent list replaces any existing Intent entry before the names are
                // added.
                PDFOCIntentList ocIntent =
                    PDFOCIntentList.newInstance(ocGroup.getPDFDocument());

                ocGroup.setDictionaryValue(
                    ASName.k_Intent, ocIntent);

                // An empty or null array removes the Intent key altogether, so getIntent then
                // reports the default View intent.
                if(intentArray != null && intentArray.length > 0)
                {
                    ASName tname = null;

                    for(int i = 0; i < intentArray.length; i++)
                    {
                        // Each element must be a string; it is turned into a PDF name and checked
                        // against the list before it is added.
                        tname = ASName.create((String)intentArray[i]);
                        if(!ocIntent.contains(tname))
                        {
                            ocGroup.addIntent(tname);
                        }
                    }
                }
                else
                {
                    // Deleting the key from the Dict
                    ocGroup.getCosDictionary().remove(ASName.k_Intent);
                }
            }
        }
    }

    /**
     * Returns the group's own string form, or null when no group is attached.
     */
    public String toString()
    {
        if(ocGroup != null)
        {
            return ocGroup.toString();
        }
        return null;
    }

    /**
     * Unlike toString, returns undefined rather than null when no group is attached.
     */
    public Object valueOf()
    {
        if(ocGroup != null)
        {
            return ocGroup.toString();
        }
        return Undefined.instance;
    }

    PDFOCGroup getOcGroup() {
        return ocGroup;
    }

    void setOcGroup(PDFOCGroup ocGroup) {
        this.ocGroup = ocGroup;
    }

    /**
     * Orders groups by their names, compared as strings. If either side has no group, or anything
     * throws, the failure is rethrown wrapped in a RuntimeException.
     */
    public int compareTo(OCG ref)
    {
        try
        {
            PDFOCGroup c = ref.getOcGroup();
            if(ocGroup != null && c != null)
            {
                String s1 = ocGroup.getName();
                String s2 = c.getName();
                return s1.compareTo(s2);
            }
            else
            {
                throw new RuntimeException("Can not compare null Object");
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
