/*
 * Holds at most one provider of each kind: each register call replaces the earlier provider, and
 * registering null removes it. The getters return exactly what was last registered.
 */
package com.adobe.pdfjt.services.javascript.extension;

/**
 * The providers a JavaScriptHandler hands its script objects for the values that
 * come from the viewing application: ADBE, app and signature validation. A
 * provider that is not registered is null, and the script objects that need it
 * report the feature as unsupported.
 */
public class JSExtensionOptions
{
    /**
     * Each field stays null until its register method is called; no defaults are supplied.
     */
    private JSADBEProvider adbeProvider;
    private JSAppProvider appProvider;
    private JSSigValidateProvider sigValidateProvider;

    /**
     * Private, so instances come only from newInstance, which starts with all three providers
     * null.
     */
    private JSExtensionOptions()
    {
    }

    /**
     * @return new options without any provider
     */
    public static JSExtensionOptions newInstance()
    {
        return new JSExtensionOptions();
    }

    public void registerJSADBEProvider(JSADBEProvider provider)
    {
        this.adbeProvider = provider;
    }

    public JSADBEProvider getJSADBEProvider()
    {
        return adbeProvider;
    }

    public void registerJSAppProvider(JSAppProvider provider)
    {
        this.appProvider = provider;
    }

    public JSAppProvider getJSAppProvider()
    {
        return appProvider;
    }

    public void registerJSSigValidateProvider(JSSigValidateProvider provider)
    {
        this.sigValidateProvider = provider;
    }

    public JSSigValidateProvider getJSSigValidateProvider()
    {
        return sigValidateProvider;
    }
}
