package com.adobe.pdfjt.services.xfa;

import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.xfa.ScriptHandler;

import java.util.HashSet;
import java.util.List;

/**
 * Options needs to be passed when XFA is being processed through the document.
 * This is needed to avoid re-processing of xfa document for different use-cases
 */
public class XFAProcessingOptions {

    public enum SigningEvent {
        PRESIGN, PRESAVE, POSTSAVE, POSTSIGN;
    }

    /**
     * Each option defaults to true. The two-argument constructor overrides only saveFormDOM and
     * createFormDOM.
     */
    private boolean saveFormDOM = true;

    /**
     * Decides which branch getXFADOM takes: building from a document context when true, or from
     * the raw XFA stream when false.
     */
    private boolean createFormDOM = true;

    private boolean scriptExecution = true;

    private List<ScriptHandler> scriptHandlers;

    private JavaScriptHandler javaScriptHandler;

    private boolean acrobatJavaScript = true;

    /**
     * When true, getXFADOM stores the DOM it returns on the listener.
     */
    private boolean xfaDOMCaching = true;

    private boolean xfaCosSync = true;

    private CustomAuthHandlerInterface customAuthHandler = null;

    private CustomProtocolInterface customProtocol = null;

    private HashSet<String> errorMessages = null;

    /**
     * Shallow copy: the handler list, handlers and error set are shared. Once errorMessages
     * exists, addErrorMessage on either object shows in both. If it was null at copy time, each
     * object later creates its own.
     */
    public XFAProcessingOptions(XFAProcessingOptions xfaOptions) {
        this.saveFormDOM = xfaOptions.saveFormDOM;
        this.createFormDOM = xfaOptions.createFormDOM;
        this.scriptExecution = xfaOptions.scriptExecution;
        this.scriptHandlers = xfaOptions.scriptHandlers;
        this.javaScriptHandler = xfaOptions.javaScriptHandler;
        this.acrobatJavaScript = xfaOptions.acrobatJavaScript;
        this.xfaDOMCaching = xfaOptions.xfaDOMCaching;
        this.xfaCosSync = xfaOptions.xfaCosSync;
        this.customAuthHandler = xfaOptions.customAuthHandler;
        this.customProtocol = xfaOptions.customProtocol;
        this.errorMessages = xfaOptions.errorMessages;
    }

    /**
     * Constructor which sets FormDOM creation and saving option
     * 
     * @param bSaveFormDOM
     *            true/false for saving form DOM
     * @param bCreateFormDOM
     *            true/false for creating form DOM
     */
    public XFAProcessingOptions(boolean bSaveFormDOM, boolean bCreateFormDOM) {
        // Every other option keeps its default, so new XFAProcessingOptions(false, false) still
        // has caching, COS sync and script execution enabled.
        this.saveFormDOM = bSaveFormDOM;
        this.createFormDOM = bCreateFormDOM;
    }

    /**
     * Enables option to save FormDOM
     */
    public void enableFormDOMSave() {
        this.saveFormDOM = true;
    }

    /**
     * Disables option to save FormDOM
     */
    public void disableFormDOMSave() {
        this.saveFormDOM = false;
    }

    /**
     * Checks whether the option to save FormDOM is enabled or disabled
     * 
     * @return true / false
     */
    public boolean saveFormDOMEnabled() {
        return this.saveFormDOM;
    }

    /**
     * Enables option to create FormDOM
     */
    public void enableFormDOMCreate() {
        this.createFormDOM = true;
    }

    /**
     * Disables option to create FormDOM
     */
    public void disableFormDOMCreate() {
        this.createFormDOM = false;
    }

    /**
     * Checks whether the option to create FormDOM is enabled or disabled
     * 
     * @return true / false
     */
    public boolean createFormDOMEnabled() {
        return this.createFormDOM;
    }

    /**
     * Enable FormCalc/JavaScript execution
     */
    public void enableScriptExecution() {
        this.scriptExecution = true;
    }

    /**
     * Disable FormCalc/JavaScript execution
     */
    public void disableScriptExecution() {
        this.scriptExecution = false;
    }

    /**
     * Returns whether FormCalc/JavaScript execution is enabled or not
     * 
     * @return true/false
     */
    public boolean scriptExecutionEnabled() {
        return this.scriptExecution;
    }

    /**
     * An application can register its own script handlers if it needs to.
     * Otherwise engine will create its own instances
     * 
     * @param scriptHandlers
     *            list of script handlers
     */
    public void registerScriptHandlers(List<ScriptHandler> scriptHandlers) {
        // The list is stored as given, not copied.
        this.scriptHandlers = scriptHandlers;
    }

    /**
     * Returns the script handlers registered
     * 
     * @return list of script handlers
     */
    public List<ScriptHandler> getScriptHandlers() {
        return this.scriptHandlers;
    }

    /**
     * An application can register its own JavaScript handler if it needs to.
     * Otherwise engine will create its own instances
     * 
     * @param jsHandler
     *            the JavaScriptHandler
     */
    public void registerJavaScriptHandler(JavaScriptHandler jsHandler) {
        this.javaScriptHandler = jsHandler;
    }

    /**
     * Returns the JavaScriptHandler registered
     * 
     * @return the JavaScriptHandler
     */
    public JavaScriptHandler getJavaScriptHandler() {
        return this.javaScriptHandler;
    }

    /**
     * Enable Acrobat JavaScript execution
     */
    public void enableAcrobatJavaScriptExecution() {
        this.acrobatJavaScript = true;
    }

    /**
     * Disable Acrobat JavaScript Execution
     */
    public void disableAcrobatJavaScriptExecution() {
        this.acrobatJavaScript = false;
    }

    /**
     * Returns if Acrobat JavaScript execution is enabled or not
     * 
     * @return true/false
     */
    public boolean acrobatJavaScriptExecutionEnabled() {
        return this.acrobatJavaScript;
    }

    /**
     * Enable XFA DOM caching
     */
    public void enableXFADOMCaching() {
        this.xfaDOMCaching = true;
    }

    /**
     * Disable XFA DOM caching
     */
    public void disableXFADOMCaching() {
        this.xfaDOMCaching = false;
    }

    /**
     * Returns if XFA DOM caching is enabled or disabled
     * 
     * @return true / false
     */
    public boolean xfaDOMCachingEnabled() {
        return this.xfaDOMCaching;
    }

    /**
     * Enable XFA COS synchronization
     */
    public void enableXFACosSync() {
        this.xfaCosSync = true;
    }

    /**
     * Disable XFA COS synchronization
     */
    public void disableXFACosSync() {
        this.xfaCosSync = false;
    }

    /**
     * Returns whether XFA COS synchronization is enable or disable
     * 
     * @return true / false
     */
    public boolean xfaCosSyncEnabled() {
        return this.xfaCosSync;
    }

    /**
     * Returns the custom authentication handler
     * 
     * @return custom authentication handler
     */
    public CustomAuthHandlerInterface getCustomAuthenticationHandler() {
        return this.customAuthHandler;
    }

    /**
     * @param customAuthHandler
     *            The customAuthHandler to set.
     */
    public void setCustomAuthenticationHandler(CustomAuthHandlerInterface customAuthHandler) {
        this.customAuthHandler = customAuthHandler;
    }

    /**
     * @return Returns the customProtocol.
     */
    public CustomProtocolInterface getCustomProtocol() {
        return customProtocol;
    }

    /**
     * @param customProtocol
     *            The customProtocol to set.
     */
    public void setCustomProtocol(CustomProtocolInterface customProtocol) {
        this.customProtocol = customProtocol;
    }

    /**
     * The set is created on first use. A repeated message is stored once, and insertion order is
     * not kept.
     */
    public void addErrorMessage(String exceptionMessage) {
        if (errorMessages == null) {
            errorMessages = new HashSet<String>();
        }
        errorMessages.add(exceptionMessage);
    }

    public HashSet<String> getErrorMessages() {
        // Null until the first addErrorMessage. Afterwards the live set is returned, not a copy.
        return this.errorMessages;
    }
}
