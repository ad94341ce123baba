/*
 * Supplies the XFA host object for a form in a PDF document, answering script calls about the
 * viewer, pages, focus, data import and export, reset, printing and dialogs. Most operations go
 * through the document's registered JavaScriptHandler: getDoc fetches its document-level Doc
 * scope, and getApp reads the "app" property from that scope. getJsHandler throws ExFull when no
 * handler is registered, so those calls need a handler registered for the document first.
 * Form-level work such as focus, reset, recalculation and legacy-setting lookups goes through the
 * DocumentContext found for the document. The permission checks walk data or form model nodes and
 * return false at the first node that fails.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFDocumentInfo;
import com.adobe.pdfjt.services.javascript.App;
import com.adobe.pdfjt.services.javascript.Doc;
import com.adobe.pdfjt.services.javascript.JavaScriptException;
import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.pdfjt.services.javascript.JavaScriptSecurityException;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Element;
import com.adobe.xfa.HostPseudoModel;
import com.adobe.xfa.Node;
import com.adobe.xfa.Obj;
import com.adobe.xfa.SOMParser;
import com.adobe.xfa.XFA;
import com.adobe.xfa.data.DataModel;
import com.adobe.xfa.form.FormExclGroup;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.form.FormSubform;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.ui.UI;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.LcLocale;
import com.adobe.xfa.ut.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;

/**
 * This class provides the host environment
 * for an XFA document associated with a Form.
 */
public class XFAHostPseudoModel extends HostPseudoModel
{
    /**
     * getTitle, setTitle and getNumPages tolerate a null document, returning null or 0, or doing
     * nothing.
     */
    private final PDFDocument       document;
    /**
     * Root of the XFA models; the permission checks look up the data and form models from it.
     */
    private final AppModel          appModel;

    /**
     * Only read back by getValidationsEnabled; it is never passed to the JavaScript scopes.
     */
    private boolean validationsEnabled = true;
    /**
     * Returned by getCalculationsEnabled when the processing options disable Acrobat JavaScript
     * execution, because the Doc and App scopes are not consulted then.
     */
    private boolean calculationsEnabled = true;

    /**
     * Constructor
     *
     * @param document  The PDF document used to create this host model
     *
     * @throws PDFInvalidParameterException Exception is thrown if either the user password or 
     * owner password provided are incorrect
     * @throws PDFInvalidDocumentException Exception is thrown if Adobe LiveCycle found
     * out that the document is corrupted
     * @throws PDFSecurityException Exception is thrown if permission restrictions in the document
     * don't allow for a operaton to be performed.
     * @throws PDFIOException Exception thrown if the PDF document specified could not be found.
     */
    public XFAHostPseudoModel(final PDFDocument document)
        throws
            PDFInvalidParameterException,
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        this.document = document;

        // Builds or fetches the XFA DOM with no processing options and keeps only its application
        // model.
        final XFADOM dom = createXfaDom(document, null);
        this.appModel = dom.getAppModel();
    }


    /**
     * Constructor
     *
     * @param document  The PDF document used to create this host model
     * @param appModel  The application model for the xfa document which
     *                  this Host Model matches
     *
     * @throws PDFInvalidParameterException Exception is thrown if either the user password or 
     * owner password provided are incorrect
     * @throws PDFInvalidDocumentException Exception is thrown if Adobe LiveCycle found
     * out that the document is corrupted
     * @throws PDFSecurityException Exception is thrown if permission restrictions in the document
     * don't allow for a operaton to be performed.
     * @throws PDFIOException Exception thrown if the PDF document specified could not be found.
     */
    public XFAHostPseudoModel(final PDFDocument document, final AppModel appModel)
        throws
            PDFInvalidParameterException,
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        this.document = document;
        this.appModel = appModel;
    }


    public XFAHostPseudoModel(final DocumentContext documentContext)
    {
        // Takes the document and application model directly from the context's fields, so no XFA
        // DOM is built here.
        document = documentContext.mpdDoc;
        appModel = documentContext.moAppModel;
    }


    @Override
    public final boolean importDataPermsCheck()
    {
        // Check "Set Field Values" and "Filling in Form Fields"
        final DataModel dataModel = DataModel.getDataModel(appModel, true, true);
        // With no data model the check passes.
        if (dataModel != null)
        {
            // A failed check on the data model itself denies the import before any child is
            // examined.
            if (!dataModel.checkPerms())
                return false;

            // Aquire right to modify "dataDescription" section
            for (Node node = dataModel.getFirstXFAChild(); node != null; node = node.getNextXFASibling())
            {
                // The dataDescription data group is skipped, so its permissions never block an
                // import. Every other top-level child must pass checkDescendentPerms, and the
                // first failure returns false.
                if (node.getClassTag() == XFA.DATAGROUPTAG &&
                        node.getName().equals("dataDescription"))
                {
                    continue;
                }

                if (!node.checkDescendentPerms())
                    return false;
            }
        }

        return true;
    }


    @Override
    public final boolean resetDataPermsCheck(final List<String> fieldList)
    {
        // Without a form model the reset is refused.
        final FormModel formModel = FormModel.getFormModel(appModel, true);
        if (formModel == null)
            return false;

        // Becomes true once any entry resolves to a Node. If no entry does, the check falls back
        // to the whole form, as it does for an empty list.
        boolean isSOMExpressionValid = false;

        final int size = fieldList.size();
        if (size > 0)
        {
            // Each SOM expression is resolved relative to the form model's alias node, and only
            // its first result is checked; results that are not Nodes are ignored. Example: for
            // ["a", "bogus"], if "a" resolves to a node that passes, the method returns true
            // without checking the whole form. If neither entry resolves,
            // checkNodePermissions(formModel) decides.
            for (int count = 0; count < size; ++count)
            {
                final Element item = formModel.getAliasNode();
                if (item != null)
                {
                    final SOMParser parser = new SOMParser(null);
                    final List<SOMParser.SomResultInfo> items = new ArrayList<SOMParser.SomResultInfo>();
                    parser.resolve(item, fieldList.get(count), items);

                    if (!items.isEmpty())
                    {
                        final Obj obj = items.get(0).object;

                        if (obj instanceof Node)
                        {
                            isSOMExpressionValid = true;

                            // Aquire right to modify the resolved fields
                            if (!checkNodePermissions((Node) obj))
                                return false;
                        }
                    }
                }
            }
            if (!isSOMExpressionValid)
            {
                // remove all fields
                // i.e. aquire right to modify all fields
                return checkNodePermissions(formModel);
            }
            else
            {
                return true;
            }
        }
        else
        {
            // remove all fields
            // i.e. aquire right to modify all fields
            return checkNodePermissions(formModel);
        }
    }


    /**
     * Checks ancestor permissions for a form field, exclusion group, subform or the form model,
     * then recurses into each child of those three kinds. Other node types pass without a check,
     * and the first failure returns false.
     */
    private boolean checkNodePermissions(final Node node)
    {
        if (node instanceof FormField ||
                node instanceof FormExclGroup ||
                node instanceof FormSubform ||
                node instanceof FormModel)
        {
            if (!node.checkAncestorPerms())
                return false;

            for (Node iter = node.getFirstXFAChild(); iter != null; iter = iter.getNextXFASibling())
            {
                if (iter instanceof FormField ||
                        iter instanceof FormExclGroup ||
                        iter instanceof FormSubform)
                {
                    if (!checkNodePermissions(iter))
                        return false;
                }
            }
        }

        return true;
    }


    @Override
    public String getName()
    {
        return "Acrobat";
    }


    @Override
    public String getAppType()
    {
        // Viewer details come from the JavaScript App object, so these getters need a registered
        // JavaScriptHandler.
        return getApp().getViewerType().toString();
    }


    @Override
    public String getVariation()
    {
        return getApp().getViewerVariation().toString();
    }


    @Override
    public String getVersion()
    {
        try
        {
            // A JavaScriptException while reading the viewer version is reported as an empty
            // version string and not propagated.
            return Double.toString(getApp().getViewerVersion());
        }
        catch(final JavaScriptException e)
        {
            return "";
        }
    }


    @Override
    public String getPlatform()
    {
        return getApp().getPlatform().toString();
    }


    @Override
    public String getLanguage()
    {
        // Uses the default locale when it is valid, otherwise en_US, and returns its ISO name.
        LcLocale locale = new LcLocale(LcLocale.getLocale());
        if (!locale.isValid())
            locale = new LcLocale("en_US");

        return locale.getIsoName();
    }


    @Override
    public String getTitle()
    {
        if (document != null)
        {
            try
            {
                final PDFDocumentInfo dicInfo = document.getDocumentInfo();
                // A missing info dictionary gives a null title; PDF exceptions are rethrown
                // wrapped in ExFull.
                return (dicInfo == null) ? null : dicInfo.getTitle();
            }
            catch(final PDFException cause)
            {
                throw new ExFull(cause);
            }
        }
        return null;
    }


    @Override
    public void setTitle(final String title)
    {
        if (document != null)
        {
            try
            {
                final PDFDocumentInfo dicInfo = document.getDocumentInfo();
                // With no info dictionary the new title is dropped without an error.
                if (dicInfo != null)
                    dicInfo.setTitle(title);
            }
            catch(final PDFException cause)
            {
                throw new ExFull(cause);
            }
        }
    }


    @Override
    public int getNumPages()
    {
        if (document != null)
        {
            try
            {
                // A PDFException from requirePages is rethrown as ExFull.
                return document.requirePages().getNumPages();
            }
            catch(final PDFException cause)
            {
                throw new ExFull(cause);
            }
        }
        return 0;
    }


    @Override
    public int getCurrentPage()
    {
        final Doc doc = getDoc();
        // Doc.getPageNum returns an Object; any value that is not a Number is reported as -1.
        final Object pageNum = doc.getPageNum();
        if (pageNum instanceof Number)
        {
            final Number n = (Number) pageNum;
            return n.intValue();
        }
        else
        {
            return -1;
        }
    }


    @Override
    public void setCurrentPage(final int page)
    {
        final Doc doc = getDoc();
        // The Doc scope receives the page number as a double.
        doc.setPageNum((double) page);
    }


    @Override
    public boolean getCalculationsEnabled()
    {
        // When JavaScript execution is disabled in the processing options, the locally cached flag
        // is returned and the scripting scopes are not queried.
        final XFAProcessingOptions opt = XFADOMService.getXFAProcessingOptions(document);
        if (opt != null && !opt.acrobatJavaScriptExecutionEnabled())
            return calculationsEnabled;

        final DocumentContext documentContext = findDocumentContext();
        // Templates that set the v3.2 legacy scripting option read the application-wide calculate
        // flag; all others read the document's flag.
        boolean bWantedLegacyBehavior = false;
        if (documentContext != null)
        {
            final TemplateModel tmpModel = documentContext.getTemplateModel();
            if (tmpModel != null && tmpModel.getLegacySetting(AppModel.XFA_LEGACY_V32_SCRIPTING))
                bWantedLegacyBehavior = true;
        }

        if (bWantedLegacyBehavior)
        {
            final App app = getApp();
            return app.getCalculate();
        }
        else
        {
            final Doc doc = getDoc();
            return doc.getCalculate();
        }
    }


    @Override
    public void setCalculationsEnabled(final boolean value)
    {
        // The local copy is stored first, so getCalculationsEnabled can return it even when this
        // method exits early.
        calculationsEnabled = value;

        final XFAProcessingOptions opt = XFADOMService.getXFAProcessingOptions(document);
        final JavaScriptHandler jsHandler = JavaScriptHandler.getRegisteredInstance(document);

        // Returns before touching the Doc scope only when JavaScript execution is disabled and no
        // handler is registered; getDoc would throw ExFull in that case.
        if (opt != null && !opt.acrobatJavaScriptExecutionEnabled() && jsHandler == null)
            return;

        final Doc doc = getDoc();
        doc.setCalculate(value);

        final DocumentContext documentContext = findDocumentContext();
        boolean bWantedLegacyBehavior = false;
        if (documentContext != null)
        {
            final TemplateModel tmpModel = documentContext.getTemplateModel();
            if (tmpModel != null && tmpModel.getLegacySetting(AppModel.XFA_LEGACY_V32_SCRIPTING))
                bWantedLegacyBehavior = true;
        }

        // With the v3.2 legacy setting the App flag is updated as well, which is the flag
        // getCalculationsEnabled reads in that mode.
        if (bWantedLegacyBehavior)
        {
            final App app = getApp();
            app.setCalculate(value);
        }
        else
        {
            doc.setCalculate(value);
        }
    }


    @Override
    public boolean getValidationsEnabled()
    {
        return validationsEnabled;
    }


    @Override
    public void setValidationsEnabled(final boolean value)
    {
        validationsEnabled = value;
    }


    @Override
    public void pageDown()
    {
        final Doc doc = getDoc();

        final Object o = doc.getPageNum();
        // A non-numeric current page counts as -1, so pageDown sets page 0.0.
        double pageNum = -1.0;
        if (o instanceof Number)
        {
            final Number n = (Number) o;
            pageNum = n.doubleValue();
        }

        doc.setPageNum(pageNum + 1.0);
    }


    @Override
    public void pageUp()
    {
        final Doc doc = getDoc();

        final Object o = doc.getPageNum();
        // A non-numeric current page counts as -1, so pageUp sets page -2.0.
        double pageNum = -1.0;
        if (o instanceof Number)
        {
            final Number n = (Number) o;
            pageNum = n.doubleValue();
        }

        doc.setPageNum(pageNum - 1.0);
    }


    @Override
    public Obj getFocus()
    {
        // Currently returning this is unnecessary.  You would need to compare the
        // return value of this function to other nodes to see if they have the
        // focus.  See the java doc for this function in HostPseudoModel.java.
        //
        // You might still want to keep a member that you connect to the XFA event
        // "scrolled" to indicate when switching to a new page or position in the list.
        return null;
    }


    @Override
    public void setFocus(final String somExpr)
    {
        final DocumentContext documentContext = findDocumentContext();
        // Rendering runs before the SOM expression is resolved against the application model.
        documentContext.performRendering();
        final Node node = documentContext.moAppModel.resolveNode(somExpr);

        setFocusNode(node);
    }


    @Override
    public void setFocus(final Node node)
    {
        final DocumentContext documentContext = findDocumentContext();
        documentContext.performRendering();
        setFocusNode(node);
    }


    /**
     * Focus is set by passing the node's SOM expression to the context's onTemplateChanged. The
     * node must be non-null, because its SOM expression is read directly.
     */
    private void setFocusNode(final Node node)
    {
        final DocumentContext documentContext = findDocumentContext();
        final String somExpr = node.getSOMExpression();
        documentContext.onTemplateChanged(somExpr);
    }


    @Override
    public void exportData(final String fileName, final boolean xmlDecl)
    {
        final Doc doc = getDoc();
        // Export and import are delegated to the Doc scope's XFA data methods.
        doc.exportXFAData(fileName, xmlDecl, null);
    }


    @Override
    public void importData(final String fileName)
    {
        final Doc doc = getDoc();
        doc.importXFAData(fileName);
    }


    @Override
    public void resetData(final List<String> fieldList)
    {
        // Collects the alias-relative SOM expressions of entries whose first result is a field,
        // exclusion group or subform. Unresolved entries, other node types and empty expressions
        // are dropped. An empty fieldList, or one in which nothing qualifies, passes an empty
        // array to resetForm.
        final List<String> somExpressionListToReset = new ArrayList<String>();

        final FormModel formModel = findDocumentContext().getFormModel();
        if (!fieldList.isEmpty())
        {
            final int size = fieldList.size();
            for (int count = 0; count < size; ++count)
            {
                final Element aliasNode = formModel.getAliasNode();
                final SOMParser parser = new SOMParser();
                final List<SOMParser.SomResultInfo> items = new ArrayList<SOMParser.SomResultInfo>();
                parser.resolve(aliasNode, fieldList.get(count), items);

                if (!items.isEmpty())
                {
                    final SOMParser.SomResultInfo inf = items.get(0);
                    final Obj obj = inf.object;

                    if (obj instanceof FormField ||
                            obj instanceof FormExclGroup ||
                            obj instanceof FormSubform)
                    {
                        final Node node = (Node) obj;
                        final String somExpression = node.getSOMExpression(aliasNode, false);
                        if (!StringUtils.isEmpty(somExpression))
                            somExpressionListToReset.add(somExpression);
                    }
                }
            }
        }

        try
        {
            // Doc.resetForm receives the expressions as a Rhino NativeArray.
            final Object[] expressions = somExpressionListToReset.toArray();
            final NativeArray formRef = new NativeArray(expressions);
            final Doc doc = getDoc();
            doc.resetForm(formRef);
        }
        catch(final IllegalAccessException e)
        {
            throw new ExFull("IllegalAccessException exception encountered", 0);
        }
        catch(final NoSuchFieldException e)
        {
            throw new ExFull("NoSuchFieldException exception encountered", 0);
        }
        catch(final JavaScriptSecurityException e)
        {
            throw new ExFull("JavaScriptSecurityException exception encountered", 0);
        }
        catch(final PDFException e)
        {
            throw new ExFull("PDFException exception encountered", 0);
        }

        // Recalculation runs only after resetForm completes, because every failure above throws.
        findDocumentContext().recalculateForm();
    }


    @Override
    public void gotoURL(final String url, final boolean isAllowPopups)
    {
        final Doc doc = getDoc();
        doc.getURL(url, Boolean.valueOf(false));
    }


    @Override
    public int messageBox(final String message, final String title, final int type, final int icon)
    {
        final App app = getApp();
        // Message, type, icon and title are reordered into App.alert's argument order, and the
        // last two arguments are null.
        return app.alert(message, type, icon, title, null, null);
    }


    @Override
    public void beep(final int type)
    {
        final App app = getApp();
        app.beep(type);
    }


    @Override
    public void print(final boolean ui, final int startPage, final int endPage,
            final boolean isPrintAsImage, final boolean handleReverses,
            final boolean shrinkToFitPaper, final boolean isSuppressGrayScales,
            final boolean isEmitError)
    {
        final Doc doc = getDoc();
        doc.print(ui, startPage, endPage, isPrintAsImage, handleReverses,
                shrinkToFitPaper, isSuppressGrayScales, isEmitError, null);
    }


    @Override
    public String response(final String message, final String title, final String defaultAnswer,
            final boolean isHidden)
    {
        String result = null;

        final App app = getApp();
        // A non-null answer is cast to String. A null answer stays null, except that templates
        // with the v2.7 legacy scripting setting get an empty string.
        final Object o = app.response(message, title, defaultAnswer, isHidden, null);
        if (o != null)
        {
            result = (String) o;
        }
        else
        {
            final DocumentContext documentContext = findDocumentContext();
            final TemplateModel tmpModel = documentContext.getTemplateModel();
            if (tmpModel != null && tmpModel.getLegacySetting(AppModel.XFA_LEGACY_V27_SCRIPTING))
                result = "";
        }
        return result;
    }


    @Override
    public void openList(final String somExpr)
    {
        final DocumentContext documentContext = findDocumentContext();
        // Resolves the expression against the application model and passes the result to
        // openList(Node), which returns at once for anything that is not a FormField.
        final Node node = documentContext.moAppModel.resolveNode(somExpr);
        openList(node);
    }


    @Override
    public void openList(final Node node)
    {
        if (!(node instanceof FormField))
            return;

        final FormField field = (FormField) node;
        final UI ui = (UI) field.peekElement(XFA.UITAG, true, 0);
        final Element uiElement = ui.getUIElement(false);
        if (uiElement.getClassTag() != XFA.CHOICELISTTAG)
            return;

        final int openStyle = uiElement.getEnum(XFA.OPENTAG);
        if (openStyle != 2293761 &&
                openStyle != 2293760)
        {
            return;
        }

    }


    @Override
    public String metaData(final int key)
    {
        // Can return the current date, time, file path or name or
        // for form pages, the sheet name.
        return "";
    }


    private XFADOM createXfaDom(
            final PDFDocument doc,
            final XFAProcessingOptions opt)
        throws
            PDFCosParseException,
            PDFInvalidParameterException,
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Fetches the XFA DOM through XFADOMService with the given options; the first constructor
        // passes null options.
        return XFADOMService.getXFADOM(doc, opt, false, true);
    }


    /**
     * Every Doc-based and App-based method depends on this lookup, which throws ExFull when no
     * JavaScriptHandler is registered for the document.
     */
    private JavaScriptHandler getJsHandler()
    {
        final JavaScriptHandler handler = JavaScriptHandler.getRegisteredInstance(document);
        if (handler == null)
            throw new ExFull("Unable to get the Document's JS Handler", 0);
        return handler;
    }


    private Doc getDoc()
    {
        final JavaScriptHandler handler = getJsHandler();
        return handler.getDocLevelScope();
    }


    /**
     * The App object is read as the "app" property of the Doc scope, so it has the same handler
     * requirement as getDoc.
     */
    private App getApp()
    {
        final Doc doc = getDoc();
        return (App) doc.get("app", doc);
    }


    /**
     * Looks up the existing context for the document; the non-null assertion is checked only when
     * Java assertions are enabled.
     */
    private DocumentContext findDocumentContext()
    {
        final DocumentContext documentContext =
                DocumentContext.find(document, false, null);
        assert (documentContext != null);
        return documentContext;
    }
}
