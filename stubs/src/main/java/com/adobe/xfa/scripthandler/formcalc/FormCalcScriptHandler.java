// Stand-in for com.adobe.xfa.scripthandler.formcalc.FormCalcScriptHandler (the XFA forms engine of Adobe,
// not served by any registry): the FormCalc handler. The FormCalc interpreter is not part of the
// stand-in: a script leaves an empty result and a return message saying FormCalc is not available.
package com.adobe.xfa.scripthandler.formcalc;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Arg;
import com.adobe.xfa.ScriptHandler;
import com.adobe.xfa.formcalc.CalcException;
import com.adobe.xfa.formcalc.CalcParser;
import com.adobe.xfa.formcalc.CalcSymbol;
import com.adobe.xfa.formcalc.ProtocolHost;

public class FormCalcScriptHandler extends ScriptHandler {

    /** The parser a FormCalc handler uses; its URL functions are not available here. */
    public static class FormCalcParser extends CalcParser {
        private final AppModel appModel;
        private final FormCalcScriptHandler handler;

        public FormCalcParser(AppModel appModel, FormCalcScriptHandler handler) {
            this.appModel = appModel;
            this.handler = handler;
        }

        public AppModel getAppModel() {
            return appModel;
        }

        public FormCalcScriptHandler getHandler() {
            return handler;
        }

        public CalcSymbol getUrl(String url) throws CalcException {
            throw new CalcException("URL access is not available: " + url);
        }

        public CalcSymbol putUrl(String url, String contentType, String content) throws CalcException {
            throw new CalcException("URL access is not available: " + url);
        }

        public CalcSymbol postUrl(String url, String username, String password, String data, String result)
                throws CalcException {
            throw new CalcException("URL access is not available: " + url);
        }
    }

    private final AppModel appModel;
    private FormCalcParser parser;
    private String returnMessage = "";

    public FormCalcScriptHandler(AppModel appModel) {
        this.appModel = appModel;
    }

    @Override
    public String languageName() {
        return "formcalc";
    }

    protected CalcParser getParser(boolean create) {
        if (parser == null && create)
            parser = new FormCalcParser(appModel, this);
        return parser;
    }

    @Override
    public void executeOrSyntaxCheck(String script, Arg result, int reason, boolean syntaxCheck, String compilePath) {
        getParser(true);
        result.setNull();
        returnMessage = syntaxCheck ? "" : "FormCalc is not available";
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    @Override
    public FormCalcScriptHandler clone() {
        return new FormCalcScriptHandler(appModel);
    }
}
