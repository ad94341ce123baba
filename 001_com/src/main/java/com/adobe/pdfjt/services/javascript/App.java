package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.extension.JSAppProvider;
import com.adobe.pdfjt.services.javascript.extension.JSExtensionException;
import com.adobe.pdfjt.services.javascript.extension.JSExtensionOptions;
import com.adobe.pdfjt.services.javascript.extension.JSPlugInProvider;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.AppParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Scriptable;

/**
 * Script object whose getClassName is "App", with its members listed in scriptTable. Most
 * properties are plain per-instance fields. viewerVersion, formsVersion, numPlugIns and plugIns
 * are fetched from the JSAppProvider of the registered JavaScriptHandler.
 */
public class App extends ESObject
{
   /**
    * Fixed so that serialized App objects keep a stable stream identity when the class changes.
    */
   private static final long serialVersionUID = -7943810716595318555L;

   /**
    * Constant to translate method and property names into static methods
    * in a wrapper class for the java implementation of this class.
    */
   protected static final ScriptTable scriptTable = new ScriptTable(
         "App.class", new HashMap<String, Function>(36)
         {
            // Each anonymous HashMap subclass is serializable like HashMap itself, so each
            // declares its own serialVersionUID.
            private static final long serialVersionUID = 1L;
            {
               // In every entry the integer equals the parameter count of the named Java method,
               // for example 8 for addMenuItem and 0 for beginPriv. Change it together with the
               // method signature.
               put("addMenuItem", new Function(App.class, "addMenuItem",
                     Param.Type.Object, AppParams.addMenuItem, 8, true, false, true));
               put("addSubMenu", new Function(App.class, "addSubMenu",
                     Param.Type.Object, AppParams.addSubMenu, 4, true, false, true));
               put("addToolButton", new Function(App.class, "addToolButton",
                     Param.Type.Object, AppParams.addToolButton, 8, true, false));
               put("alert", new Function(App.class, "alert", Param.Type.Integer,
                     AppParams.alert, 6, false, false));
               put("beep", new Function(App.class, "beep", Param.Type.Object,
                     AppParams.beep, 1, false, false));
               put("beginPriv", new Function(App.class, "beginPriv",
                     Param.Type.Object, AppParams.beginPriv, 0, true, false, true));
               put("browseForDoc", new Function(App.class, "browseForDoc",
                     Param.Type.Object, AppParams.browseForDoc, 3, true, false, true));
               put("clearInterval", new Function(App.class, "clearInterval",
                     Param.Type.Object, AppParams.clearInterval, 1, true, false));
               put("clearTimeOut", new Function(App.class, "clearTimeOut",
                     Param.Type.Object, AppParams.clearTimeOut, 1, true, false));
               put("endPriv", new Function(App.class, "endPriv",
                     Param.Type.Object, AppParams.endPriv, 0, true, false, true));
               put("execDialog", new Function(App.class, "execDialog",
                     Param.Type.Object, AppParams.execDialog, 3, true, false));
               put("execMenuItem", new Function(App.class, "execMenuItem",
                     Param.Type.Object, AppParams.execMenuItem, 2, true, false, true));
               put("getNthPlugInName", new Function(App.class,
                     "getNthPlugInName", Param.Type.Object, AppParams.getNthPlugInName,
                     1, true, false));
               put("getPath", new Function(App.class, "getPath",
                     Param.Type.Object, AppParams.getPath, 2, true, false, true));
               put("getString", new Function(App.class, "getString",
                     Param.Type.Object, AppParams.getString, 2, true, false));
               put("goBack", new Function(App.class, "goBack",
                     Param.Type.Object, AppParams.goBack, 0, true, false));
               put("goForward", new Function(App.class, "goForward",
                     Param.Type.Object, AppParams.goForward, 0, true, false));
               put("hideMenuItem", new Function(App.class, "hideMenuItem",
                     Param.Type.Object, AppParams.hideMenuItem, 1, true, false, true));
               put("hideToolbarButton", new Function(App.class,
                     "hideToolbarButton", Param.Type.Object, AppParams.hideToolbarButton,
                     1, true, false, true));
               put("launchURL", new Function(App.class, "launchURL",
                     Param.Type.Object, AppParams.launchURL, 2, true, false, true));
               put("listMenuItems", new Function(App.class, "listMenuItems",
                     Param.Type.Object, AppParams.listMenuItems, 2, true, false));
               put("listToolbarButtons", new Function(App.class,
                     "listToolbarButtons", Param.Type.Object, AppParams.listToolbarButtons,
                     0, true, false));
               put("mailGetAddrs", new Function(App.class, "mailGetAddrs",
                     Param.Type.Object, AppParams.mailGetAddrs, 6, true, false, true));
               put("mailMsg", new Function(App.class, "mailMsg",
                     Param.Type.Object, AppParams.mailMsg, 6, true, false));
               put("newDoc", new Function(App.class, "newDoc",
                     Param.Type.Object, AppParams.newDoc, 2, true, false, true));
               put("newFDF", new Function(App.class, "newFDF",
                     Param.Type.Object, AppParams.newFDF, 0, true, false, true));
               put("openDoc", new Function(App.class, "openDoc",
                     Param.Type.Object, AppParams.openDoc, 6, true, false));
               put("openFDF", new Function(App.class, "openFDF",
                     Param.Type.Object, AppParams.openFDF, 1, true, false, true));
               put("popUpMenu", new Function(App.class, "popUpMenu",
                     Param.Type.Object, AppParams.popUpMenu, 2, true, false));
               put("popUpMenuEx", new Function(App.class, "popUpMenuEx",
                     Param.Type.Object, AppParams.popUpMenuEx, 5, true, false));
               put("response", new Function(App.class, "response",
                     Param.Type.Object, AppParams.response, 5, false, false));
               put("setInterval", new Function(App.class, "setInterval",
                     Param.Type.Object, AppParams.setInterval, 2, true, false));
               put("setProfile", new Function(App.class, "setProfile",
                     Param.Type.Object, AppParams.setProfile, 2, true, false));
               put("setTimeOut", new Function(App.class, "setTimeOut",
                     Param.Type.Object, AppParams.setTimeOut, 2, true, false));
               put("trustedFunction", new Function(App.class, "trustedFunction",
                     Param.Type.Object, AppParams.trustedFunction, 1, true, false, true));
               put("trustPropagatorFunction", new Function(App.class,
                     "trustPropagatorFunction", Param.Type.Object,
                     AppParams.trustPropagatorFunction, 1, true, false, true));
            }
         }, new HashMap<String, Property>(41)
         {
            private static final long serialVersionUID = 1L;
            {
               put("fsUsePageTiming", new Property(App.class,
                     "fsUsePageTiming", "getFsUsePageTiming",
                     "setFsUsePageTiming", AppParams.fsUsePageTiming, false, false));
               put("viewerVersion", new Property(App.class, "viewerVersion",
                     "getViewerVersion", null, null, false, false));
               put("formsVersion", new Property(App.class, "formsVersion",
                     "getFormsVersion", null, null, false, false));
               put("language", new Property(App.class, "language",
                     "getLanguage", null, AppParams.language, false, false));
               put("printerNames", new Property(App.class, "printerNames",
                     "getPrinterNames", null, AppParams.printerNames, false, false));
               put("fsCursor", new Property(App.class, "fsCursor",
                     "getFsCursor", "setFsCursor", AppParams.fsCursor, false, false));
               put("platform", new Property(App.class, "platform",
                     "getPlatform", null, null, false, false));
               put("fsTransition", new Property(App.class, "fsTransition",
                     "getFsTransition", "setFsTransition", AppParams.fsTransition,
                     false, false));
               put("addressBookAvailable", new Property(App.class,
                     "addressBookAvailable", "getAddressBookAvailable", null,
                     AppParams.addressBookAvailable, false, false));
               // Script names such as aGMversion, oSversion and cTversion differ in case from the
               // fields AGMversion, OSversion and CTversion. What ties each entry to this class is
               // the getter name given here, not the field name.
               put("aGMversion", new Property(App.class, "aGMversion",
                     "getAGMversion", null, AppParams.AGMversion, false, false));
               put("thermometer", new Property(App.class, "thermometer",
                     "getThermometer", null, AppParams.thermometer, false, false));
               put("viewerType", new Property(App.class, "viewerType",
                     "getViewerType", null, null, false, false));
               put("fromPDFConverters", new Property(App.class,
                     "fromPDFConverters", "getFromPDFConverters", null,
                     AppParams.fromPDFConverters, false, false));
               put("fs", new Property(App.class, "fs", "getFs", null, AppParams.fs,
                     false, false));
               put("oSversion", new Property(App.class, "oSversion",
                     "getOSversion", null, AppParams.OSversion, false, false));
               put("printColorProfiles", new Property(App.class,
                     "printColorProfiles", "getPrintColorProfiles", null,
                     AppParams.printColorProfiles, false, false));
               put("fsLoop", new Property(App.class, "fsLoop", "getFsLoop",
                     "setFsLoop", AppParams.fsLoop, false, false));
               put("focusRect", new Property(App.class, "focusRect",
                     "getFocusRect", "setFocusRect", AppParams.focusRect, false, false));
               put("fsColor", new Property(App.class, "fsColor", "getFsColor",
                     "setFsColor", AppParams.fsColor, false, false));
               put("toolbarHorizontal", new Property(App.class,
                     "toolbarHorizontal", "getToolbarHorizontal",
                     "setToolbarHorizontal", AppParams.toolbarHorizontal, false, false));
               put("numPlugIns", new Property(App.class, "numPlugIns",
                     "getNumPlugIns", null, null, false, false));
               put("activeDocs", new Property(App.class, "activeDocs",
                     "getActiveDocs", null, AppParams.activeDocs, false, false, true));
               put("plugIns", new Property(App.class, "plugIns", "getPlugIns",
                     null, null, false, false));
               put("constants", new Property(App.class, "constants",
                     "getConstants", "setConstants", AppParams.constants, false, false));
               put("username", new Property(App.class, "username",
                     "getUsername", null, AppParams.Username, false, false));
               put("media", new Property(App.class, "media", "getMedia", null,
                     AppParams.media, false, false));
               put("cTversion", new Property(App.class, "cTversion",
                     "getCTversion", null, AppParams.CTversion, false, false));
               put("runtimeHighlight", new Property(App.class,
                     "runtimeHighlight", "getRuntimeHighlight",
                     "setRuntimeHighlight", AppParams.runtimeHighlight, false, false));
               put("fsUseTimer", new Property(App.class, "fsUseTimer",
                     "getFsUseTimer", "setFsUseTimer", AppParams.fsUseTimer, false, false));
               put("fsTimeDelay", new Property(App.class, "fsTimeDelay",
                     "getFsTimeDelay", "setFsTimeDelay", AppParams.fsTimeDelay,
                     false, false));
               put("fullscreen", new Property(App.class, "fullscreen",
                     "getFullscreen", "setFullscreen", AppParams.fullscreen, false, false));
               put("viewerVariation", new Property(App.class,
                     "viewerVariation", "getViewerVariation", null, null, false,
                     false));
               put("user", new Property(App.class, "user", "getUser", null,
                     AppParams.user, false, false));
               put("monitors", new Property(App.class, "monitors",
                     "getMonitors", null, AppParams.monitors, false, false));
               put("calculate", new Property(App.class, "calculate",
                     "getCalculate", null, null, false, false));
               put("openInPlace", new Property(App.class, "openInPlace",
                     "getOpenInPlace", "setOpenInPlace", AppParams.openInPlace,
                     false, false));
               put("toolbar", new Property(App.class, "toolbar", "getToolbar",
                     "setToolbar", AppParams.toolbar, false, false));
               put("toolbarVertical", new Property(App.class,
                     "toolbarVertical", "getToolbarVertical",
                     "setToolbarVertical", AppParams.toolbarVertical, false, false));
               put("runtimeHighlightColor",
                     new Property(App.class, "runtimeHighlightColor",
                           "getRuntimeHighlightColor",
                           "setRuntimeHighlightColor", AppParams.runtimeHighlightColor,
                           false, false));
               put("fsEscape", new Property(App.class, "fsEscape",
                     "getFsEscape", "setFsEscape", AppParams.fsEscape, false, false));
               put("fsClick", new Property(App.class, "fsClick", "getFsClick",
                     "setFsClick", AppParams.fsClick, false, false));
            }
         });

   /**
    * Null until ensureExtensionApp succeeds. Only the four provider-backed getters read it.
    */
   private JSAppProvider extensionApp;

   @Override
   public Object get(String name, Scriptable start)
   {
      // Adds nothing to ESObject.get; member lookup is left entirely to the superclass.
      return super.get(name, start);
   }

   /**
    * Return a constant ScriptTable that can be used to translate member names
    * into java wrapper methods.
    * 
    * @return The ScriptTable to use with this class.
    */
   @Override
   protected ScriptTable getScriptTable()
   {
      // Always the single static table, shared by every App instance.
      return scriptTable;
   }

   /**
    * Return the name of the JavaScript class represented by this object.
    * 
    * @return "App"
    */
   @Override
   public String getClassName()
   {
      return "App";
   }
   
   /**
    * Looks up the JSAppProvider once and caches it in extensionApp. The parent scope must be a
    * Doc, or the cast throws ClassCastException. When the handler has no extension options, or the
    * options hold no JSAppProvider, UnsupportedJavaScriptFeatureException is thrown and nothing is
    * cached, so the next call tries the whole lookup again.
    */
   private void ensureExtensionApp()
   {
      // Once cached, the provider is kept for the life of this object. A different provider set
      // later on the handler's options is not picked up by this instance.
      if (extensionApp != null) return;
      
      /* Pull the provider out of the registered instance
       * of the JavaScriptHandler.
       */      
      Doc doc = (Doc) this.getParentScope();
      
      // The handler is found through the document that the parent Doc reports as active. The
      // provider therefore comes from whatever handler was registered for that document at the
      // time of the first successful call.
      JavaScriptHandler handler = JavaScriptHandler.getRegisteredInstance(doc.getActiveDocument());
      
      // getExtensionOptions may yield null; the check below turns that into the same
      // unsupported-feature exception as a missing provider.
      JSExtensionOptions options = handler.getExtensionOptions();
      
      if (options != null && options.getJSAppProvider() != null)
         extensionApp = options.getJSAppProvider();
      else
         throw new UnsupportedJavaScriptFeatureException("Extension JSAppProvider is not provided.");
   }


   // ---------------------------------------------------------------------------
   // Access Properties
  
   Object CTversion,Username,OSversion,AGMversion,
          addressBookAvailable,activeDocs;
 
   /**
    * The fields behind these read-only getters are never assigned in this class. They have package
    * access, so only code in this package can set them, and each getter returns null until that
    * happens.
    */
   public Object getCTversion()
   {
      return CTversion;
   }

   public Object getUsername()
   {
      return Username;
   }

   double viewerVersion;

   /**
    * Asks the provider on every read. The field only holds the last value fetched and is
    * overwritten each time. A JSExtensionException from the provider is rethrown as
    * JavaScriptException.
    */
   public double getViewerVersion() throws JavaScriptException
   {
      ensureExtensionApp();
      try {
         viewerVersion = extensionApp.viewerVersion();
      } catch (JSExtensionException e) {
         throw new JavaScriptException(e);
      }
      return viewerVersion;
   }      

 
   public Object getOSversion()
   {
      return OSversion;
   }

  

   public Object getAGMversion()
   {
      return AGMversion;
   }

   

   public Object getAddressBookAvailable()
   {
      return addressBookAvailable;
   }
   

   public Object getActiveDocs()
   {
      return activeDocs;
   }

   // ---------------------------------------------------------------------------
   // Read/Write Properties
   
   boolean calculate=true;
   /**
    * Fields behind the read/write properties. Setters store the given value as is, with no type or
    * range check. A getter returns exactly what was last set, or null if nothing was.
    */
   Object constants,focusRect,fs,fsUseTimer,
          fsUsePageTiming, fsLoop,fsEscape,fsClick,fsColor,fsCursor,fsTimeDelay,
          fsTransition, fullscreen, language,media,monitors,openInPlace,
          printColorProfiles,printerNames,runtimeHighlightColor,thermometer,
          toolbar,toolbarHorizontal,toolbarVertical,user; 

   /**
    * fromPDFConverters has no setter in this class and stays null unless package code assigns it.
    */
   Object fromPDFConverters,runtimeHighlight;

   /**
    * Overwritten by getFormsVersion on each read. Between reads it only reflects the last provider
    * answer.
    */
   double formsVersion;
   int numPlugIns;
   Object[] plugIns;
 
   /**
    * Boxed on every read from a primitive that starts true, so the result is never null.
    */
   public Boolean getCalculate()
   {
      return calculate;
   }   
  
   /**
    * calculate is a primitive boolean, so passing null unboxes and throws NullPointerException.
    */
   public void setCalculate(Boolean calculate)
   {
      this.calculate = calculate;
   }

    
   public Object getConstants() 
   {
      return constants;
   }
   
   public void setConstants(Object constants)
   {
      this.constants = constants;
   }

   public Object getFocusRect()
   {
      return focusRect;
   }
   
   public void setFocusRect(Object focusRect)
   {
      this.focusRect = focusRect;
   }

  
   
   /**
    * Same pattern as getViewerVersion: the provider is asked on every read, and formsVersion keeps
    * only the last result.
    */
   public double getFormsVersion() throws JavaScriptException
   {
      ensureExtensionApp();
      
      try {
         formsVersion = extensionApp.formsVersion();
      } catch (JSExtensionException e) {
         throw new JavaScriptException(e);
      }
      return formsVersion;
   }
   
 
   public Object getFromPDFConverters()
   {
      return fromPDFConverters;
   }
   
  
   public Object getFs()
   {
      return fs;
   }
   
   /** 
    * Get the fullscreen useTimer mode
    * 
    * @return Boolean value
    */
   public Object getFsUseTimer() 
   {      
      return fsUseTimer;
   }
   
   /** 
    * Set the fullscreen useTimer mode
    * 
    * @param fsUseTimer
    *           Boolean value
    */   
   public void setFsUseTimer(Object fsUseTimer)
   {
      this.fsUseTimer = fsUseTimer;
   }
   
   
   public Object getFsUsePageTiming()
   {
      return fsUsePageTiming;
   }   
   
   public void setFsUsePageTiming(Object fsUsePageTiming)
   {
      this.fsUsePageTiming = fsUsePageTiming;
   }   
   
   /** 
    * Get the fullscreen loop
    * 
    * @return true if fullscreen loop is on, otherwise return false.
    */
   public Object getFsLoop() 
   {      
      return fsLoop;
   }
   
   /** 
    * Set the fullscreen loop
    * 
    * @param fsLoop
    *           true Turn the fullscreen loop on.
    */
   public void setFsLoop(Object fsLoop)
   {
       this.fsLoop = fsLoop;
   }
   
   /** 
    * Get the fullscreen escape
    * 
    * @return true if fullscreen escape is on, otherwise return false.
    */
   public Object getFsEscape() 
   {
      return fsEscape;      
   }
   
   /** 
    * Set the fullscreen escape
    * 
    * @param fsEscape
    *           true Turn the fullscreen escape on.
    */
   public void setFsEscape(Object fsEscape)
   {
       this.fsEscape = fsEscape;
   }
   
   /** 
    * Get the fullscreen click
    * 
    * @return true if fullscreen click is on, otherwise return false.
    */
   public Object getFsClick() 
   {
      return fsClick;      
   }
   
   /** 
    * Set the fullscreen click
    * 
    * @param fsClick
    *           true Turn the fullscreen click on.
    */
   public void setFsClick(Object fsClick)
   {
       this.fsClick = fsClick;
   }
   
  
   public Object getFsColor()
   {
      return fsColor;      
   }
  
   public void setFsColor(Object fsColor)
   {
       this.fsColor = fsColor;
   }
  
   public Object getFsCursor()
   {
      return fsCursor;          
   }
   
   public void setFsCursor(Object fsCursor)
   {
       this.fsCursor = fsCursor;
   }
   
   public Object getFsTimeDelay()
   {
      return fsTimeDelay;                
   }
   
   public void setFsTimeDelay(Object fsTimeDelay)
   {
       this.fsTimeDelay = fsTimeDelay;
   }
   
   public Object getFsTransition()
   {
      return fsTransition;
   }
   
   public void setFsTransition(Object fsTransition)
   {
       this.fsTransition = fsTransition ;
   }
   
    
   public Object getFullscreen()
   {
      return fullscreen;      
   }
      
   public void setFullscreen(Object fullscreen)
   {
       this.fullscreen = fullscreen;      
   }
  
  
   public Object getLanguage()
   {
      return language;
   }
   
   public Object getMedia()
   {
      return media;   
   }
   
   public Object getMonitors()
   {
      return monitors;   
   }
   
  
   
   /**
    * Same pattern as getViewerVersion. The count comes from its own provider call, numPlugIns(),
    * not from the size of the list that getPlugIns walks.
    */
   public int getNumPlugIns() throws JavaScriptException
   {
      ensureExtensionApp();
      
      try {
         numPlugIns = extensionApp.numPlugIns();
      } catch (JSExtensionException e) {
         throw new JavaScriptException(e);
      }
      return numPlugIns;
   }
   
   public Object getOpenInPlace()
   {
      return openInPlace;
   }
   
   /** Turn open-in-place mode on or off. 
    */
   public void setOpenInPlace(Object openInPlace) 
   {
      this.openInPlace = openInPlace; 
   }
   
   
   /** 
    * Return the name of the operating system.
    * 
    * @return String OS platform
    */
   public Object getPlatform() 
   {        
         // Reports the JVM's os.name system property, for example "Linux" or "Windows 10". It
         // describes the machine running this code.
         return System.getProperty("os.name");       
   }
   
   /**
    * Builds a new PlugIn wrapper for every provider entry on each read. Two reads of plugIns give
    * different wrapper objects in the same order, and an empty provider list gives an empty array.
    */
   public Object getPlugIns() throws JavaScriptException
   {
      ensureExtensionApp();
      
      List<PlugIn> newPlugIns = new ArrayList<PlugIn>();
      try {
         // plugIns() is called again for the loop bound and for each element. The provider must
         // return a list of stable size and order while this loop runs.
         for (int lc = 0; lc < extensionApp.plugIns().size(); lc++) {
            // Each wrapper is created in this object's parent scope, the same scope that
            // ensureExtensionApp casts to Doc.
            PlugIn newPlugin = (PlugIn)ESObject.create(getParentScope(), true, "PlugIn", false, null);
            // Every element of the provider's list must be a JSPlugInProvider, or this cast throws
            // ClassCastException.
            newPlugin.setExtensionPlugIn((JSPlugInProvider)extensionApp.plugIns().get(lc));
            newPlugIns.add(newPlugin);
         }
      } catch (JSExtensionException e) {
         // Only provider failures are wrapped here. A missing provider surfaces unwrapped as
         // UnsupportedJavaScriptFeatureException from ensureExtensionApp.
         throw new JavaScriptException(e);
      }
      return newPlugIns.toArray();
   }
   
   
   public Object getPrintColorProfiles()
   {
      return printColorProfiles;
   }
   
   public Object getPrinterNames()
   {
      return printerNames;
   }
   
   public Object getRuntimeHighlight()
   {
      return runtimeHighlight;
   }
   
   /** 
    * Set the runtime annotation highlighting mode
    * 
    * @param runtimeHighlight
    *           Integer value 0 = not anymore, 1 = fill background, 2 = fill
    *           outline color
    */
   public void setRuntimeHighlight(Object runtimeHighlight)
   {
      this.runtimeHighlight = runtimeHighlight;
   }
   
   
   public Object getRuntimeHighlightColor()
   {
      return runtimeHighlightColor;
   }
   
   public void setRuntimeHighlightColor(Object runtimeHighlightColor)
   {
      this.runtimeHighlightColor = runtimeHighlightColor;
   }
   
   public Object getThermometer()
   {
      return thermometer;
   }
   
   
   public Object getToolbar() 
   {
      return toolbar;      
  }
   
   /**
    * Enable/Disable all built in UI buttons.
    */
   public void setToolbar(Object toolbar) 
   {      
      this.toolbar = toolbar;      
   }
 
   public  Object getToolbarHorizontal()
   {
     return toolbarHorizontal;      
   }
   
   /**
    * Set the horizontal toolbar display
    * 
    * @param toolbarHorizontal
    *           0 = none; 1 = fixed horizontal; 2 = hidden; 3 = floating
    *           horizontal
    */
   public void setToolbarHorizontal(Object toolbarHorizontal)
   {
      this.toolbarHorizontal = toolbarHorizontal;      
   }
   
   
   public Object getToolbarVertical()
   {
      return toolbarVertical;      
   }
   
   /**
    * Set the vertical toolbar display
    * 
    * @param toolbarVertical
    *           0 = none; 1 = fixed vertical; 2 = hidden; 3 = floating vertical
    */
   public void setToolbarVertical(Object toolbarVertical)
   {
      this.toolbarVertical = toolbarVertical;
   }
   
   public Object getUser()
   {
      return user;
   }
   
   public Object getViewerType()
   {
      // Fixed string; no provider is consulted, so the value is the same in every environment.
      return "Exchange-Pro";
   }
   
   public Object getViewerVariation()
   {
      // Fixed string, like getViewerType.
      return "Full";
   }
  
   // ---------------------------------------------------------------------------
   // Methods
   

   /**
    *add an item to the menu bar, or to a submenu. Note that the menu hierarchy specified by 
    *cCUnder must already be established.    
    */ 

    public void addMenuItem(String cName, String cUser,String cEnable, 
                            Integer oKey, String cParent, String cExec, 
                            String cMarked, Boolean bPos){
    
       // This method, and every other method in this section apart from alert, beep and response,
       // throws UnsupportedJavaScriptFeatureException on each call before looking at any argument.
       // Null or malformed arguments fail exactly like valid ones.
       throw new UnsupportedJavaScriptFeatureException("App.adMenuItem");   
    }
        
    /**
    *add a submenu to the menu bar. Submenu items are always added at the end of the specified submenu.
    */
    public void addSubMenu(String cName, String cUser, String cParent, Integer iPos){
       throw new UnsupportedJavaScriptFeatureException("App.addSubMenu");
    }
   

    /**
    *Add a toolbar button to the toolbar. If the icon depicting the button is larger
    *than a fixed size, it will be scaled.
    *
    */
    public void addToolButton(String cName, Icon icIcon, String cExec, 
    		                                    String cEnable, String cMarked, String cUser, Integer iPos, String cLbl)
    {
       throw new UnsupportedJavaScriptFeatureException("App.addToolButton");   

    }
    
   
  
   /**
    * Writes cMsg to standard output instead of displaying an alert dialog.
    * params cMsg:String,
    *             nIcon:Number,
    *             nType:Number,
    *             cTitle:String,
    *             oDoc:Document,
    *             oCheckbox {cMsg:String,bInitialValue:Boolean}
    */
   public Integer alert(String cMsg, Integer nIcon, Integer nType,String cTitle, Doc oDoc, Object oCheckbox) { 
      // Every call prints one line prefixed "alert: ". A null cMsg prints "alert: null", while
      // nIcon, nType, cTitle, oDoc and oCheckbox are ignored.
      System.out.println("alert: "+cMsg);
      // 0 is returned whatever nType asks for. Scripts that branch on the pressed button therefore
      // always take the same branch.
      return 0;  
   }

   /**
    * Ignored; no sound is played.
    * params nType:Number
    */
   public void beep(Integer nType) { 
        
   }

   /**
    * Begin an extra-ordinary privilege section of JavaScript Code.
    */
   public void beginPriv() {
      throw new UnsupportedJavaScriptFeatureException("App.beginPriv");
   }

   /**
    * Presents a Open File dialog and returns a valid file specification string, or null if the user cancels.
    */
   public void browseForDoc(Object oFile, Object bSave, Object cFileSpec) {
      throw new UnsupportedJavaScriptFeatureException("App.browseForDoc");
   }

   public void clearInterval(Object oJSTimer) {
      throw new UnsupportedJavaScriptFeatureException("App.clearInterval");      

   }

   /**
    * Clears the timeout object associated with oJSTO.
    * params oJSTO:JSTimeout
    */
   public void clearTimeOut(Object oJSTO) {
      throw new UnsupportedJavaScriptFeatureException("App.clearTimeOut");      
   }

   /**
    * Activates all the security policies that have been set with the SetPolicy method and 
    * do not include the flag ePolicyAlwaysEmbed using a particular section ID. 
    * The section ID must have previously been passed to EnablePermEnforcement 
    * as a means of disabling some policies for the given feature(s).  
    * 
    * Any such action effectively turns the rights management system for a given 
    * session back "on" for the given section of the document.  
    */
   public void disablePermEnforcement(Object p, Object q) {
      throw new UnsupportedJavaScriptFeatureException("App.DisablePermEnforcement");

   }

   /**
    * Deactivates all the security policies that have been set with the SetPolicy method 
    * and do not include the flag ePolicyAlwaysEmbed using a particular section ID.
    * 
    * 
    * Any such action effectively turns the rights management system for a given session 
    * "off" for the given feature and section.  
    */
   public void enablePermEnforcement(Object p, Object q)
   {
      throw new UnsupportedJavaScriptFeatureException("App.EnablePermEnforcement");

   }

   /**
    * resets the JS privileged code flag, and hence, restores normal security policy.  
    */
   public void endPriv() {
      throw new UnsupportedJavaScriptFeatureException("App.endPriv");
   }

   /**
    * Present the user with a custom JS dialog that is constructed from the contents
    * of a custom-written DLG (Dialog Template) resource. 
    * @param p The first parameter
    * @param q The second parameter
    * @param z The third parameter
    */
   public void execDialog(Object p, Object q, Object z) {
      throw new UnsupportedJavaScriptFeatureException("App.alert");
   }

   /**
    * executes the menu item specified by the string cMenuItem. 
    * the menu item can be on the built-in menu or on a custom menu. 
    */
   public void execMenuItem(Object oParent, Object oChild) {
      throw new UnsupportedJavaScriptFeatureException("App.execDialog");
   }

   public void getNthPlugInName(Object nIndex) {
      throw new UnsupportedJavaScriptFeatureException("App.getNthPlugInName");
   }

   public void getPath(Object oDoc, Object cCategory) {
      throw new UnsupportedJavaScriptFeatureException("App.getPath");
   }

   public void getString(Object bCATalog, Object cKey) {
      throw new UnsupportedJavaScriptFeatureException("App.getString");      
   }

   /**
    * goes to the previous view in the current view history.
    */
   public void goBack() {
      throw new UnsupportedJavaScriptFeatureException("App.goBack");      
   }

   /**
    * goes to the next view in the current view history.
    */
   public void goForward() {
      throw new UnsupportedJavaScriptFeatureException("App.goForward");      
   }

   public void hideMenuItem(Object cInput) {
      throw new UnsupportedJavaScriptFeatureException("App.hideMenuItem");      
   }

   public void hideToolbarButton(Object cInput) {
      throw new UnsupportedJavaScriptFeatureException("App.hideToolbarButton");      
   }

   /**
    * opens the default browser set up in the users preferences to the specified URL. 
    */
   public void launchURL(Object cURL, Object bParam) {
      throw new UnsupportedJavaScriptFeatureException("App.launchURL");      
   }

   public void listMenuItems(Object oDoc, Object cPath) {
      throw new UnsupportedJavaScriptFeatureException("App.listMenuItems");      
   }

   public void listToolbarButtons() {
      throw new UnsupportedJavaScriptFeatureException("App.listToolbarButtons");      
   }

   /**
    * specifies the to, cc, and bcc lines for an e-mail message, and an optional subject.
    */
   public void mailGetAddrs(Object oDoc, Object cName, Object cDefault, Object cLabel,
         Object bOverwriteMyName, Object bNoName) {
      throw new UnsupportedJavaScriptFeatureException("App.mailGetAddrs");      
   }

   /**
    * sends an e-mail message (with attachment) to one or more recipients.
    */
   public void mailMsg(Object b, Object cTo, Object cCc, Object cBcc, Object cSubject, Object cMsg) {
      throw new UnsupportedJavaScriptFeatureException("App.mailMsg");      
   }

   public void newDoc(Object nWidth, Object oDoc) {
      throw new UnsupportedJavaScriptFeatureException("App.newDoc");      
   }

   /**
    * Creates a new forms data object containing no data fields. Useful when performing forms data merges. 
    */
   public void newFDF() {
      throw new UnsupportedJavaScriptFeatureException("App.newFDF");      
   }

   public void openDoc(Object cPath, Object oDoc, Object bControl, Object bHidden, Object bAccess, Object cFileSpec) {
      throw new UnsupportedJavaScriptFeatureException("App.openDoc");      
   }

   /**
    * reads in a forms data file (*.fdf) and returns a forms data object. 
    * An Exception is thrown if the file cannot be specified.
    */
   public void openFDF(Object cPath) {
      throw new UnsupportedJavaScriptFeatureException("App.openFDF");      
   }

   public void popUpMenu(Object oXAPos, Object oYPos) {      
      throw new UnsupportedJavaScriptFeatureException("App.popUpMenu");      
   }

   public void popUpMenuEx(Object oArrArgs, Object oXAPos, Object oYPos, Object oDec2Value, Object oOffset) {
      throw new UnsupportedJavaScriptFeatureException("App.popUpMenuEx");      
   }

   /**
    * No dialog is shown; always returns null, as if the user pressed Cancel.
    */        
   public Object response(Object p, Object q, Object r, Object s, Object t)
   {
      return null;
   }

   /**
    * The setInterval method evaluates an expression or calls a function repeatedly, 
    * on a millisecond timer.
    */
   public void setInterval(Object oExpr, Object nMilliseconds) {
      throw new UnsupportedJavaScriptFeatureException("App.setInterval");      
   }

   public void setProfile(Object cFullFileName_N, Object cPrintName) {
      throw new UnsupportedJavaScriptFeatureException("App.setProfile");      
   }

   /**
    * Evaluates an expression or calls a function after nMilliseconds elapse, or as soon 
    * thereafter as possible.
    */
   public void setTimeOut(Object oExpr, Object nMilliseconds) {
      throw new UnsupportedJavaScriptFeatureException("App.setTimeOut");      
   }

   public void trustedFunction(Object oCode) {
      throw new UnsupportedJavaScriptFeatureException("App.trustedFunction");      
   }

   public void trustPropagatorFunction(Object oCode) {
      throw new UnsupportedJavaScriptFeatureException("App.trustPropagatorFunction");      
   }

}
