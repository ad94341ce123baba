// Stand-in for com.adobe.xfa.form.FormModel (the XFA forms engine of Adobe, not served by any registry):
// the model of the "form" packet.
package com.adobe.xfa.form;

import com.adobe.xfa.Model;

public class FormModel extends Model {

    @Override
    protected com.adobe.xfa.Element newElement(String className) {
        if (className == null)
            return super.newElement(null);
        switch (className) {
        case "field": return new FormField(null, null, className);
        case "subform": return new FormSubform(null, null, className);
        case "exclGroup": return new FormExclGroup(null, null, className);
        case "manifest": return new FormManifest(null, null, className);
        case "draw": return new com.adobe.xfa.template.containers.Draw(null, null, className);
        case "pageArea": return new com.adobe.xfa.template.containers.PageArea(null, null, className);
        case "pageSet": return new com.adobe.xfa.template.containers.PageSet(null, null, className);
        case "contentArea": return new com.adobe.xfa.template.containers.ContentArea(null, null, className);
        default: return com.adobe.xfa.template.TemplateModel.newProperty(className);
        }
    }

    public FormModel(com.adobe.xfa.AppModel appModel) {
        super(appModel, "form");
    }

    /** The FormModel below appModel; made when create is true and there is none. */
    public static FormModel getFormModel(com.adobe.xfa.AppModel appModel, boolean create) {
        FormModel m = find(appModel, FormModel.class);
        return m == null && create && appModel != null ? new FormModel(appModel) : m;
    }
    private int runScripts;
    private String ambientLocale;
    private String submitURL;
    private boolean validateBeforeSubmit;
    private boolean validateBeforeExecute;
    private boolean changed;

    /** Which scripts run (where they may run: client, server, both). */
    public void setRunScripts(int runScripts) {
        this.runScripts = runScripts;
    }

    public void setAmbientLocale(String locale) {
        this.ambientLocale = locale;
    }

    public String getAmbientLocale() {
        return ambientLocale;
    }

    public void setSubmitURL(String url) {
        this.submitURL = url;
    }

    public String getSubmitURL() {
        return submitURL;
    }

    public void setValidateBeforeSubmit(boolean value) {
        this.validateBeforeSubmit = value;
    }

    public void setValidateBeforeExecute(boolean value) {
        this.validateBeforeExecute = value;
    }
    /** Merges template and data; the merge itself is not modelled, the post-merge handler is told. */
    public void merge(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4) {
        // No template and data are merged here, unlike the XFA engine, whose merge builds the
        // form; this stub only hands the handler the data object stored by setPostMergeHandler,
        // and does nothing when no handler is set.
        if (postMergeHandler != null)
            postMergeHandler.handlePostMerge(postMergeData);
    }
    public void initialize() { }
    public void eventOccurred(String a0, com.adobe.xfa.Obj a1) { }
    public boolean getValidationsEnabled() { return false; }
    /**
     * recalculate does nothing in this stub, so no calculations run and the Validate passed in is
     * never used, unlike the engine, which recalculates the form when asked.
     */
    public void recalculate(boolean a0, com.adobe.xfa.form.FormModel.Validate a1, boolean a2) { }
    /** Adds an error to the AppModel's error list; severity and node are not kept. */
    public void addErrorList(com.adobe.xfa.ut.ExFull error, int severity, com.adobe.xfa.ProtoableNode node) {
        if (getAppModel() != null)
            getAppModel().addError(error);
    }
    /** The name to show for an element in messages: its name, else its class name. */
    public String getFriendlyName(com.adobe.xfa.Element element) {
        return element.getName().length() > 0 ? element.getName() : element.getClassName();
    }

    /** The $host pseudo model of the form's AppModel, or null. */
    public com.adobe.xfa.Obj getHost() {
        return getAppModel() != null ? getAppModel().lookupPseudoModel("$host") : null;
    }
    /** Marks the form as changed (or not). */
    public void hasChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }
    public com.adobe.xfa.Element getAliasNode() { return null; }
    /**
     * remerge and reset do nothing in this stub, while the engine merges the data again and resets
     * the form's field values.
     */
    public void remerge() { }
    public void reset() { }
    public boolean getFormStateRemoved() { return false; }

    /** Told after a merge of template and data. */
    public interface PostMergeHandler {
        void handlePostMerge(Object data);
    }

    /** The validation run over a form: which tests run, and the callbacks on failures. */
    public static class Validate implements Cloneable {
        protected int mnNumFailures;
        private boolean scriptTestEnabled;
        private boolean nullTestEnabled;
        private boolean formatTestEnabled;
        private boolean barcodeTestEnabled;

        public Validate() {
            this(true, true, true, true);
        }

        public Validate(boolean scriptTests, boolean nullTests, boolean formatTests, boolean barcodeTests) {
            scriptTestEnabled = scriptTests;
            nullTestEnabled = nullTests;
            formatTestEnabled = formatTests;
            barcodeTestEnabled = barcodeTests;
        }

        public boolean isScriptTestEnabled() {
            return scriptTestEnabled;
        }

        public void setScriptTestEnabled(boolean value) {
            scriptTestEnabled = value;
        }

        public boolean isNullTestEnabled() {
            return nullTestEnabled;
        }

        public void setNullTestEnabled(boolean value) {
            nullTestEnabled = value;
        }

        public boolean isFormatTestEnabled() {
            return formatTestEnabled;
        }

        public void setFormatTestEnabled(boolean value) {
            formatTestEnabled = value;
        }

        public boolean isBarcodeTestEnabled() {
            return barcodeTestEnabled;
        }

        public void setBarcodeTestEnabled(boolean value) {
            barcodeTestEnabled = value;
        }

        public int getNumFailures() {
            return mnNumFailures;
        }

        /** A validation script failed; true goes on validating. */
        public boolean onValidateScriptFailed(com.adobe.xfa.ProtoableNode node, String shortMessage, String longMessage,
                String internalMessage, com.adobe.xfa.ut.BooleanHolder pbReport) {
            mnNumFailures++;
            return true;
        }

        public boolean onValidateNullTestFailed(com.adobe.xfa.ProtoableNode node, String shortMessage,
                com.adobe.xfa.ut.BooleanHolder pbReport) {
            mnNumFailures++;
            return true;
        }

        public boolean onValidateFormatTestFailed(FormField field, String message, com.adobe.xfa.ut.BooleanHolder pbReport) {
            mnNumFailures++;
            return true;
        }

        public boolean onValidateBarcodeTestFailed(FormField field, String message) {
            mnNumFailures++;
            return true;
        }

        /** Checks a value against a barcode type; this base cannot check barcodes and accepts all. */
        public boolean validateBarcode(com.adobe.xfa.Element field, String value, String barcodeType) {
            return true;
        }

        public void onValidateStart() {
            mnNumFailures = 0;
        }

        public void onValidateEnd() {
        }

        @Override
        public Validate clone() {
            try {
                return (Validate) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Submits form data; this base has no transport and does nothing. */
    public static class Submit implements Cloneable {
        /** What a submit sends and where. */
        public static class SubmitParams {
            public String target;
            public String format;
            public String textEncoding;
            public boolean embedPDF;
            public com.adobe.xfa.Node packetToIgnore;
        }

        public void submit(SubmitParams params) {
        }

        public void setPacketToIgnore(com.adobe.xfa.Node node) {
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs web service connections; this base has no transport and does nothing. */
    public static class Execute implements Cloneable {
        public void execute(String connectionName, int externalExecuteModel, int signType) {
        }

        public void handleProxy(com.adobe.xfa.connectionset.proxies.ConnectionSetProxy proxy,
                com.adobe.xfa.connectionset.proxies.WSDLConnectionSetProxy.Notifications notification,
                com.adobe.xfa.soap.SOAP soap, Object externalRef) {
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Exchanges form data with a server; this base has no server and sends nothing. */
    public static class ServerExchange implements Cloneable {
        public void remerge() {
        }

        public byte[] sendToServer(byte[] xmlBuffer) {
            return null;
        }

        @Override
        public ServerExchange clone() {
            try {
                return (ServerExchange) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private ServerExchange serverExchange;
    private Submit submitHandler;
    private Validate defaultValidate;
    private Execute executeHandler;
    private PostMergeHandler postMergeHandler;
    private Object postMergeData;

    public ServerExchange getServerExchange() {
        return serverExchange;
    }

    public void setServerExchange(ServerExchange serverExchange) {
        this.serverExchange = serverExchange;
    }

    public Submit getSubmit() {
        return submitHandler;
    }

    public void setSubmit(Submit submit) {
        this.submitHandler = submit;
    }

    public Validate getDefaultValidate() {
        return defaultValidate;
    }

    public void setDefaultValidate(Validate validate) {
        this.defaultValidate = validate;
    }

    public Execute getExecute() {
        return executeHandler;
    }

    public void setExecute(Execute execute) {
        this.executeHandler = execute;
    }

    public PostMergeHandler getPostMergeHandler() {
        return postMergeHandler;
    }

    public void setPostMergeHandler(PostMergeHandler handler, Object data) {
        this.postMergeHandler = handler;
        this.postMergeData = data;
    }
}
