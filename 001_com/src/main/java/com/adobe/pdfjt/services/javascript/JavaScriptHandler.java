/*
 * Ties a Rhino JavaScript engine to one PDF document and runs that document's scripts in a
 * per-document scope. Construction registers a JavaScriptListener in the document's listener
 * registry so getRegisteredInstance can find the handler later. It then builds a context factory
 * with a security controller and creates a Doc scope chained to a static top-level scope that all
 * handlers share. If an external script is given, it is evaluated into that scope. Every run
 * enters a context from the factory, compiles and executes code against the Doc scope through
 * eval, and exits in a finally block. Around action and event runs the handler listens for memory
 * reports so it can interrupt the running script, and the permission queries forward to the
 * PermissionsManager.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFJavaScriptException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistry;
import com.adobe.pdfjt.pdf.impl.FieldAndAnnotationImpl;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFJavaScriptEvent;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedJavaScripts;
import com.adobe.pdfjt.services.javascript.extension.JSExtensionOptions;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.security.JSSecurityController;
import com.adobe.pdfjt.services.permissions.PermissionsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Implements the memory tracking listener so the tracker can call back into trackMemoryUsage while
 * execute runs a script.
 */
public class JavaScriptHandler implements GibsonMemoryTracking.Listener {
  // ---------------------------------------------------------------------

  public static JavaScriptHandler getInstance(PDFDocument doc,
                                              InputStream externalJSFile,
                                              ProtectionDomain securityPerms,
                                              PermissionsManager manager,
                                              boolean trustedMode)
    throws PDFInvalidParameterException,
           PDFUnableToCompleteOperationException,
           JavaScriptException
  {
    // Passes a fresh JSExtensionOptions, useConsole true and no execute options, so the default
    // memory threshold of 0.90 stays in force.
    return getInstance(doc, externalJSFile, securityPerms, manager, trustedMode, JSExtensionOptions.newInstance());
  }
  
  // ---------------------------------------------------------------------

  public static JavaScriptHandler getInstance(PDFDocument doc,
                                              InputStream externalJSFile,
                                              ProtectionDomain securityPerms,
                                              PermissionsManager manager,
                                              boolean trustedModeSet,
                                              JSExtensionOptions extensionOptions)
    throws PDFInvalidParameterException,
           PDFUnableToCompleteOperationException,
           JavaScriptException    
  {
    // At most one handler may exist per document: if the registry already holds one, creation is
    // refused rather than replacing it.
    JavaScriptHandler handler = getRegisteredInstance(doc);
    
    if (handler != null) {
      throw new PDFInvalidParameterException
        ("Attempt to redefine existing JavaScriptHandler");
    }
    
    return new JavaScriptHandler(doc, externalJSFile, securityPerms,
                                 manager, trustedModeSet, true, extensionOptions, null);
  }
  
  // ---------------------------------------------------------------------

  public static JavaScriptHandler getInstance(PDFDocument doc,
                                              InputStream externalJSFile,
                                              ProtectionDomain securityPerms,
                                              PermissionsManager manager,
                                              boolean trustedMode,
                                              boolean useConsole)
    throws PDFInvalidParameterException,
           PDFUnableToCompleteOperationException,
           JavaScriptException
  {
    // Passes null extension and execute options, so initialize keeps the default 0.90 memory
    // threshold.
    return getInstance(doc, externalJSFile, securityPerms, manager, trustedMode, useConsole, null, null);
  }

  // ---------------------------------------------------------------------
  
  public static JavaScriptHandler getInstance(PDFDocument doc,
                                              InputStream externalJSFile,
                                              ProtectionDomain securityPerms,
                                              PermissionsManager manager,
                                              boolean trustedMode,
                                              boolean useConsole,
                                              JSExtensionOptions extensionOptions,
                                              JSExecuteOptions executeOptions)
    throws PDFInvalidParameterException,
           PDFUnableToCompleteOperationException,
           JavaScriptException    
  {
    // The same one-handler-per-document check as the other factory methods; getRegisteredInstance
    // is the way to reach a handler that already exists.
    JavaScriptHandler handler = getRegisteredInstance(doc);
    
    if (handler != null) {
      throw new PDFInvalidParameterException
        ("Attempt to redefine existing JavaScriptHandler");
    }
    
    return new JavaScriptHandler(doc,
                                 externalJSFile,
                                 securityPerms,
                                 manager,
                                 trustedMode,
                                 useConsole,
                                 extensionOptions,
                                 executeOptions);
  }

  // ---------------------------------------------------------------------
  
  static public JavaScriptHandler getRegisteredInstance(PDFDocument doc) {
    // The registry is keyed by JavaScriptHandler.class, and whatever is stored under that key is
    // cast to JavaScriptListener; the result is null when nothing was registered or a failed
    // construction deregistered it.
    JavaScriptHandler handler = null;
    
    DocumentListenerRegistry registry = doc.getListenerRegistry();
    JavaScriptListener listener =
      (JavaScriptListener)registry.getListener(JavaScriptHandler.class);
    
    if (listener != null) {
      handler = listener.getHandler();
    }
    
    return handler;
  }
  
  // ---------------------------------------------------------------------
  
  private JavaScriptHandler(PDFDocument doc,
                            InputStream externalJSFile,
                            ProtectionDomain securityPerms,
                            PermissionsManager permissionsManager,
                            boolean trustedMode,
                            boolean useConsole,
                            JSExtensionOptions extensionOptions,
                            JSExecuteOptions executeOptions)
    throws PDFUnableToCompleteOperationException,
           JavaScriptException    
  {
    // All fields are set before initialize, because initialize reads the execute options, the
    // security permissions and the external script file.
    document = doc;
    externalJavaScriptFile = externalJSFile;
    securityPermissions = securityPerms;
    this.permissionsManager = permissionsManager;
    this.trustedMode = trustedMode;
    this.useConsole = useConsole;
    this.extensionOptions = extensionOptions;
    this.executionOptions = executeOptions;


    // handle listeners
    DocumentListenerRegistry registry = doc.getListenerRegistry();
    // Registered before initialize runs; the finally block below removes it again if initialize
    // throws, so a failed construction leaves no handler behind and a later getInstance for the
    // same document is not refused.
    JavaScriptListener listener = new JavaScriptListener(this);
    registry.registerListener(JavaScriptHandler.class, listener);
    
    // Stays false when initialize throws, including on unchecked exceptions, which is what
    // triggers the deregistration.
    boolean initialized = false;
    try {
      initialize();
      initialized = true;
    }
    finally {
      if (!initialized) {
        registry.deregisterListener(JavaScriptHandler.class);
      }
    }
  }
  
  // ---------------------------------------------------------------------
  
  public InputStream getExternalJavaScriptFile() { return externalJavaScriptFile; }
  public ProtectionDomain getSecurityPermissions() { return securityPermissions; }
  /**
   * The security controller is built from this value once, during initialize in the constructor.
   */
  public void setSecurityPermissions(ProtectionDomain newValue) { securityPermissions = newValue; }

  // The percentage of available memory usage to limit scripts to.
  private double memoryThreshold = 0.90D;
  
  /**
   * Created in initialize; execute adds this handler to it as a listener for the length of each
   * run.
   */
  private GibsonMemoryTracking memoryTracking = null;
  /**
   * Every entry into Rhino goes through this factory, so its security controller and execute
   * options apply to all evaluations.
   */
  private GibsonContextFactory contextFactory = null;
   
  private ProtectionDomain securityPermissions;
  
  /**
   * Static, so it is shared by every handler in the JVM; only the first handler to initialize
   * creates it.
   */
  private static GibsonTopLevelScope topLevelScope;
  /**
   * Per-document scope whose prototype is the shared top-level scope; every script runs with it as
   * scope, so globals defined by one script stay visible to later ones.
   */
  private Doc docLevelScope;
  
  /**
   * Read only once, during initialize.
   */
  private InputStream externalJavaScriptFile;

  private PermissionsManager permissionsManager;
  
  /**
   * Created lazily by getFormattedFieldValueMap; maps a field's qualified name to the value left
   * in the event after its format script ran.
   */
  private HashMap formattedFieldValueMap;
  
  private boolean trustedMode;
  private boolean useConsole;
  
  /**
   * Only one listener of each kind is held; adding another replaces the first.
   */
  private ValueChangeListener valueChangeListener;
  private ScriptChangeListener scriptChangeListener;
  
  private JSExtensionOptions extensionOptions;
  private JSExecuteOptions executionOptions;
  
  private final PDFDocument document;

  // ------------------------------------------------------------------------

  private void initialize()
    throws PDFUnableToCompleteOperationException,
           JavaScriptException
  {
    // With no execute options the 0.90 default stays; otherwise the options' threshold replaces
    // it, for example 0.95.
    memoryThreshold = executionOptions == null ? memoryThreshold : executionOptions.getMemoryThreshhold();

    this.memoryTracking = new GibsonMemoryTracking();

    // Called statically; execute sets it again before each run because trackMemoryUsage lowers it
    // to 0.8.
    GibsonMemoryTracking.setPercentageUsageThreshold(this.memoryThreshold);
    this.contextFactory = new GibsonContextFactory();

    // Built from the permissions held at construction time.
    JSSecurityController controller = new JSSecurityController(getSecurityPermissions());
    this.contextFactory.setSecurityController(controller);

    // Set execution options
    this.contextFactory.setExecuteOptions(this.executionOptions);
    
    // Each enterContext is matched by the Context.exit in the finally block, even when evaluation
    // throws.
    Context context = this.contextFactory.enterContext();
    try {
      // Create the root scope of all scopes
		if (topLevelScope == null) {
			topLevelScope = new GibsonTopLevelScope(context);
		}
      
      // Create the JavaScript Doc object and associate the PDF document
      // with it
      docLevelScope = new Doc();
      
      // Makes the Doc object reachable from scripts by the name doc as well as by the scope
      // itself.
      docLevelScope.put("doc", docLevelScope, docLevelScope);
      // Names a script does not find on the Doc object are looked up in the shared top-level
      // scope.
      docLevelScope.setPrototype(topLevelScope);
      docLevelScope.initScriptObjects();
      // Links the scripting Doc object to the PDF document this handler was built for.
      docLevelScope.setActiveDocument(getJavaScriptHandlerDocument());

      // append the text from external javascript file (if there is one) to
      // docLevelScope
      InputStreamReader isReader = null;
      // The external script is evaluated after the script objects are set up, so it can use them
      // and its definitions are visible to every later script.
      if (getExternalJavaScriptFile() != null) {
        isReader = new InputStreamReader(getExternalJavaScriptFile());
      }
      if (isReader != null) {
        Reader reader = isReader;
        context.evaluateReader(docLevelScope, reader, "externalJS", 1, null);
      }

      // defaults for xfa properties
      defineXfaProperties();
      
    }
    catch (IOException e) {
      // Read errors are wrapped; the constructor's finally then removes the listener it
      // registered.
      throw new PDFUnableToCompleteOperationException(e);
    }
    finally {
      Context.exit();
    }
  }

  // ------------------------------------------------------------------------

  // define DOC level xfa information
  
  private void defineXfaProperties() {
    
    // Each property is defined only if absent, so a value the external script already set is kept;
    // the flags make it read-only, not enumerable and not deletable.
    if (!ScriptableObject.hasProperty(docLevelScope, "xfa_installed")) {
      ScriptableObject.defineProperty(docLevelScope, "xfa_installed", true, ScriptableObject.READONLY|ScriptableObject.DONTENUM|ScriptableObject.PERMANENT|ScriptableObject.UNINITIALIZED_CONST);
    }

    if (!ScriptableObject.hasProperty(docLevelScope, "xfa_version")) {
      ScriptableObject.defineProperty(docLevelScope, "xfa_version", 3.3, ScriptableObject.READONLY|ScriptableObject.DONTENUM|ScriptableObject.PERMANENT|ScriptableObject.UNINITIALIZED_CONST);
    }
    
  }

  // ------------------------------------------------------------------------
  /**
   * Executes a single JavaScript action in the document level scope
   * @throws Exception
   * @throws PDFInvalidDocumentException
   * @throws PDFSecurityException
   * @throws PDFIOException
   */
  
  public void execute(PDFActionJavaScript pdfJSAction)
    throws PDFInvalidDocumentException, 
           PDFSecurityException,
           PDFIOException, 
           Exception
  {
    // The listener is added only for the length of this run and removed in the finally block, even
    // when the script throws.
    try {
      // get js from the param
      String jsCode = pdfJSAction.getJavaScriptString();
      memoryTracking.addListener(this);
      // Restores the configured threshold, for example 0.95, after an earlier memory callback
      // lowered it to 0.8.
      GibsonMemoryTracking
        .setPercentageUsageThreshold(this.memoryThreshold);
      // eval enters and exits its own context, so none is needed here.
      eval(jsCode);
    }
    finally {
      memoryTracking.removeListener(this);
    }
  }
  
  // ------------------------------------------------------------------------
  /**
   * Executes JavaScript actions that are specific to a document
   * @throws Exception
   * @throws PDFInvalidDocumentException
   * @throws PDFSecurityException
   * @throws PDFIOException
   */
  
  public void executeDocumentScript()
    throws Exception, PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
  {
    // Points the event target at the document before any document-level script runs.
    JSUtils.setEventTargetToDoc(this);

    // Only catalogs with a Names dictionary can hold named scripts; otherwise nothing runs.
    if (document.requireCatalog().dictionaryContains(ASName.k_Names)) {
      PDFNamedJavaScripts jsNameTree = document.requireCatalog()
                                               .getNameDictionary()
                                               .getNamedJavaScripts();

      // Null when the name dictionary has no JavaScript tree.
      if (jsNameTree != null) {
        int depth = 0;
        // Copies the tree into a list before executing anything, so scripts that add named scripts
        // do not change the tree while it is iterated; depth counts the entries.
        Iterator i = jsNameTree.iterator();
        ArrayList mutableJS = new ArrayList();

        while (i.hasNext()) {
          PDFTree.Entry entry = (PDFTree.Entry)i.next();
          PDFActionJavaScript jsAction = (PDFActionJavaScript)entry.getValue();

          mutableJS.add(jsAction);

          depth++;
        }

        // Runs the scripts in tree iteration order, one execute call each with its own memory
        // listener window.
        for (int j = 0; j < mutableJS.size(); ++j) {
          PDFActionJavaScript js = (PDFActionJavaScript)mutableJS.get(j);
          execute(js);
        }

        // Collect the named scripts again and run any that were added
        // while the first pass executed.

        i = jsNameTree.iterator();

        int newDepth = 0;

        ArrayList newMutableJS = new ArrayList();

        while (i.hasNext()) {
          PDFTree.Entry entry = (PDFTree.Entry)i.next();
          PDFActionJavaScript jsAction = (PDFActionJavaScript)entry.getValue();

          newMutableJS.add(jsAction);

          newDepth++;
        }

        // New scripts run only when the count grew: with 3 entries before and 4 after, removeAll
        // drops every entry equal to a first-pass action and leaves the added one, which runs
        // once; if a script removes one entry and adds another, the count stays 3 and the added
        // one is not run here.
        if (newDepth > depth) {
          newMutableJS.removeAll(mutableJS);

          for (int j = 0; j < newMutableJS.size(); ++j) {
            PDFActionJavaScript js = (PDFActionJavaScript)newMutableJS.get(j);
            execute(js);
          }
        }
      }

    }

  }
  
  // ------------------------------------------------------------------------

  /**
   * Utility method to execute a PDFJavaScriptEvent action
   * @param pdfJavaScriptEvent
   * @throws Exception
   * @throws PDFInvalidDocumentException
   * @throws PDFSecurityException
   * @throws PDFIOException
   */
  
  public Object execute(PDFJavaScriptEvent pdfJavaScriptEvent)
    throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
    Exception 
  {
    // Runs the event with a null source.
    return execute(pdfJavaScriptEvent, null);
  }
  
  // ------------------------------------------------------------------------

  /**
   * Utility method to execute a PDFJavaScriptEvent action
   * @param pdfJavaScriptEvent
   * @throws Exception
   * @throws PDFInvalidDocumentException
   * @throws PDFSecurityException
   * @throws PDFIOException
   */
  
  public Object execute(PDFJavaScriptEvent pdfJavaScriptEvent,
                        Object source) throws PDFInvalidDocumentException,
    PDFSecurityException, PDFIOException, Exception {

    Object obj = null;
    PDFActionJavaScript pdfJSAction;

    // Enter our context into this thread
    contextFactory.enterContext();
    
    try {
      // retrieve the javascript string from the param
      pdfJSAction = pdfJavaScriptEvent.getPdfJSAction();
      final String jsCode = pdfJSAction.getJavaScriptString();

      EventObject evt;
      // Creates the event object in the Doc scope under the name event, the same property
      // getCurrentEventObject reads.
      evt = (EventObject) ESObject.create(docLevelScope,
                                          true,
                                          "EventObject",
                                          true,
                                          "event");

      // The field is built from the event's parent and given the Doc scope as its parent scope so
      // it resolves names like other script objects.
      Field field = new Field(pdfJavaScriptEvent.getParent());
      field.setParentScope(this.docLevelScope);
      evt.setTarget(field);
      evt.setSource(source);

      final String eventType = pdfJavaScriptEvent.getEventType();
      evt.setType(eventType);
      // For Validate events the script text is printed to standard output between marker lines.
      if (evt.getType() == "Validate") {
        System.out.println("****\n" + jsCode + "\n****");
      }

      final String eventName = pdfJavaScriptEvent.getEventName();
      
      evt.setName(eventName);

      memoryTracking.addListener(this);
      GibsonMemoryTracking
        .setPercentageUsageThreshold(this.memoryThreshold);

      // Format events start from the field's value as a string; every other event gets the field's
      // raw value.
      if (eventType.equalsIgnoreCase("field")
          && eventName.equalsIgnoreCase("format")) {
        evt.setValue((field.getValueAsString()));
      }
      else {
        evt.setValue(field.getValue());
      }

      // The script reads and changes the event through the event object; its completion value,
      // unwrapped by eval, is what this method returns.
      obj = eval(jsCode);

      // For calculate events, write the event value back to the field
      // when rc is set.
      if (eventType.equalsIgnoreCase("field")
          && eventName.equalsIgnoreCase("calculate")) {
        // A calculate result is written back to the field only when the script left rc true.
        if (evt.getRc()) {
        	field.setValue(evt.getValue());
        }
      }
      else if (eventType.equalsIgnoreCase("field")
               && eventName.equalsIgnoreCase("format")) {
        // A format result is not written to the field; it is stored under the field's qualified
        // name, and a later format of the same field overwrites it.
        addFormattedFieldValueToMap(field.getCurrentField()
                                         .getQualifiedName(),
                                    evt.getValue());
      }
    }

    finally {
      // Always runs, so the memory listener is removed and the context exited even when the script
      // throws.
      memoryTracking.removeListener(this);
      // Clean up the context and detach it from this thread.
      Context.exit();
    }

    return obj;
  }
  
  // ------------------------------------------------------------------------

  /**
   * Create the EventObject object to allow
   * callers access to the event object.
   */
  
  public void initializeEventObject() {
    try {
      contextFactory.enterContext();
      // The created object is not kept here; callers reach it through getCurrentEventObject, which
      // reads the same event property.
      ESObject.create(docLevelScope,
                      true,
                      "EventObject",
                      true,
                      "event");
      
    }
    finally {
	    Context.exit();          
    }
  }
  
  // ------------------------------------------------------------------------
  
  /**
   * Access the EventObject object to allow
   * callers access to the event object.
   */
  
  public EventObject getCurrentEventObject() {
    try {
      contextFactory.enterContext();
      // Needs initializeEventObject or an event execute first; otherwise the Doc scope has no
      // event property and the cast of Rhino's not-found marker fails.
      return (EventObject)(docLevelScope
              .get("event", docLevelScope));
    }
    finally {
	    Context.exit();          
    }
  }
  
  // ------------------------------------------------------------------------
  
  /**
   * Utility method to execute a Field action: calculate/validate/format
   */

  public Object executeScript(PDFJavaScriptEvent pdfJavaScriptEvent)
    throws PDFJavaScriptException {
    
    // Unlike execute, this runs without the memory listener and without building an event object.
    Object rc = null;
    
    try {
    	rc = eval(pdfJavaScriptEvent.getPdfJSAction().getJavaScriptString());
      
      return rc;
    }
    catch (Exception e) {
      // Any failure, including a script error or an interrupt, is wrapped in
      // PDFJavaScriptException.
      throw new PDFJavaScriptException("Error executing JavaScript", e);
    }
  }

  // ------------------------------------------------------------------------
  
  public Object eval(String text)
    throws Exception
  {
    // Null text returns null without entering a context.
    if (text == null)
      return null;

    Object obj = null;
    Script compiledScriptObj = null;
    
    // When called from execute this enter nests inside the caller's context, and the exit below
    // leaves the outer one active.
    Context cx = this.contextFactory.enterContext();
    try {
      Reader reader = new StringReader(text);
      compiledScriptObj = cx.compileReader(reader,
                                           "externalScript",
                                           1,
                                           null);
      // Runs with the Doc scope as its scope, so top-level var declarations become properties of
      // the Doc object and persist between calls.
      obj = compiledScriptObj.exec(cx, docLevelScope);

      return unwrapResult(obj);
    }
    finally {
      Context.exit();
    }
  }

  // ------------------------------------------------------------------------
  
  private Object unwrapResult(Object result) {
    // A script ending in a wrapped Java object returns that object, one ending in a number returns
    // the number, and one ending in var a; yields Undefined, which becomes null.
    Object obj = result;
    
    if (result instanceof Wrapper) {
      obj = ((Wrapper)result).unwrap();
    }
    
    if (obj instanceof Undefined) {
      return null;
    }
    else {
      return obj;
    }
  }
  
  // ------------------------------------------------------------------------
  
  public PDFDocument getJavaScriptHandlerDocument() {
    return document;
  }
  
  // ------------------------------------------------------------------------

  /**
   * Returns the FieldAndAnnotationImpl found at the specified dot-separated
   * qualified name.
   */
  
  public FieldAndAnnotationImpl getField(String qualifiedFieldName)
    throws PDFIOException, PDFInvalidDocumentException,
           PDFSecurityException
  {
    return findField(qualifiedFieldName);
  }

  // ------------------------------------------------------------------------

  private FieldAndAnnotationImpl findField(String fullName)
    throws PDFIOException,
           PDFInvalidDocumentException,
           PDFSecurityException
	  {
	    // Splits on literal dots, so form.address.city becomes three name parts; an empty name
	    // gives a single empty part.
	    String[] descFullName = fullName.split("\\.");
	    
	    PDFInteractiveForm form = getJavaScriptHandlerDocument()
	                                .getInteractiveForm();
	    
	    // The search starts at the document's interactive form with depth 0.
	    FieldAndAnnotationImpl ftn = PDFFieldUtils
	                               .findChildFieldNode(descFullName,
	                                                   form,
	                                                   form,
	                                                   true,
	                                                   0);
	    return ftn;
	  }
  
  // ------------------------------------------------------------------------

  public PermissionsManager getPermissionsManager() {
    return permissionsManager;
  }

  public void setPermissionsManager(PermissionsManager permissionsManager) {
    this.permissionsManager = permissionsManager;
  }

  public boolean isFormFillinOk()
    throws PDFUnableToCompleteOperationException 
  {
    // Each permission query below forwards to the permissions manager and needs one to have been
    // supplied or set; a null manager fails with a NullPointerException.
    return getPermissionsManager()
      .isPermitted(ObjectOperations.FORM_FILLIN);
  }
  
  public boolean isFormModifyOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.FORM_MODIFY);
  }
  
  public boolean isDocModifyOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.DOC_MODIFY);
  }
  
  public boolean isDocSecureOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.DOC_SECURE);
  }

  public boolean isDocCopyOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.DOC_COPY);
  }

  public boolean isDocSelectOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.DOC_SELECT);
  }
  
  public boolean isFormCreateOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.FORM_CREATE);
  }
  
  public boolean isFormDeleteOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.FORM_DELETE);
  }
  
  public boolean isPageInsertOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.PAGE_INSERT);
  }

  public boolean isPageDeleteOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.PAGE_DELETE);
  }
  
  public boolean isPageCropOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.PAGE_CROP);
  }

  public boolean isPageReorderOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.PAGE_REORDER);
  }

  public boolean isPageCopyOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.PAGE_COPY);
  }

  public boolean isPageModifyOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.PAGE_MODIFY);
  }
  
  public boolean isPageRotateOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.PAGE_ROTATE);
  }
  
  public boolean isAnnotCreateOk()
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.ANNOT_CREATE);
  }

  public boolean isAnnotDeleteOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.ANNOT_DELETE);
  }
  
  public boolean isLinkCreateOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.LINK_CREATE);
  }

  public boolean isLinkDeleteOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.LINK_DELETE);
  }

  public boolean isThumbnailDeleteOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.THUMBNAIL_DELETE);
  }

  public boolean isThumbnailCreateOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.THUMBNAIL_CREATE);
  }

  public boolean isEFCreateOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.EF_CREATE);
  }
  
  public boolean isEFDeleteOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.EF_DELETE);
  }
  
  public boolean isEFModifyOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.EF_MODIFY);
  }
  
  public boolean isSignatureDeleteOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.SIGNATURE_DELETE);
  }
  
  public boolean isSignatureFillinOk() 
    throws PDFUnableToCompleteOperationException
  {
    return getPermissionsManager()
      .isPermitted(ObjectOperations.SIGNATURE_FILLIN);
  }
  
  // ------------------------------------------------------------------------

  public JSExtensionOptions getExtensionOptions() {
    return extensionOptions;
  }
  
  public JSExecuteOptions getExecutionOptions() {
    return executionOptions;
  }
  
  // ------------------------------------------------------------------------

  public boolean isTrustedMode() {
    return trustedMode;
  }
  
  public void setTrustedMode(boolean newValue) {
    trustedMode = newValue;
  }
  
  // ------------------------------------------------------------------------
  

  public HashMap getFormattedFieldValueMap() {
    // Created on first use, so callers never get null.
    if (formattedFieldValueMap == null) {
      formattedFieldValueMap = new HashMap();
    }
    return formattedFieldValueMap;
  }
  
  // ------------------------------------------------------------------------
  
  public HashMap addFormattedFieldValueToMap(String key, Object value) {
    HashMap formattedMap = getFormattedFieldValueMap();

    // A duplicate key replaces the earlier value, so the map keeps only the latest format result
    // for each field.
    formattedMap.put(key, value);

    return formattedMap;
  }
  
  // ------------------------------------------------------------------------
  public boolean isUseConsole() {
    return useConsole;
  }
  
  public void setUseConsole(boolean newValue) {
    useConsole = newValue;
  }

  // ------------------------------------------------------------------------

  public void addValueChangeListener(ValueChangeListener listener) 
  {
    // Replaces any listener added earlier; only one is held.
    setValueChangeListener(listener);
  }

  // ------------------------------------------------------------------------

  public ValueChangeListener getValueChangeListener() 
  {
    return valueChangeListener;
  }

  // ------------------------------------------------------------------------

  private void setValueChangeListener(ValueChangeListener newValue) 
  {
    valueChangeListener = newValue;
  }

  // ------------------------------------------------------------------------

  public void addScriptChangeListener(ScriptChangeListener listener) 
  {
    // Replaces any listener added earlier; only one is held.
    setScriptChangeListener(listener);
  }

  // ------------------------------------------------------------------------

  public ScriptChangeListener getScriptChangeListener() 
  {
    return scriptChangeListener;
  }

  // ------------------------------------------------------------------------

  private void setScriptChangeListener(ScriptChangeListener newValue) 
  {
    scriptChangeListener = newValue;
  }

  // ------- MEMORY TRACKING LISTENERS ---------------------------------------

  // Interrupts the running script once memory usage exceeds 80%.
  @Override
  public void trackMemoryUsage(long allocated, long max)
    throws Exception
  {
    // For 850 allocated of 1000 max the usage is 0.85, which is above 0.8 and interrupts the
    // script, while 750 of 1000 gives 0.75 and lets it run; with a max of zero any allocation
    // gives Infinity and interrupts, and zero over zero gives NaN, which does not.
    double currentUsage = ((double)allocated / max);
    // Lowers the shared threshold to 0.8; execute sets the configured value again before its next
    // run.
    GibsonMemoryTracking.setPercentageUsageThreshold(0.8D);
    if (currentUsage > 0.8D) {
      contextFactory.interruptScript();
    }
  }
  
  // ------------------------------------------------------------------------
  
  static public GibsonTopLevelScope getTopLevelScope() {
    // Returns null until the first handler has initialized.
    return topLevelScope;
  }

  public Doc getDocLevelScope() {
    return docLevelScope;
  }
  
  public GibsonContextFactory  getContextFactory() {
	return contextFactory;
}
  
  // ------------------------------------------------------------------------

}
