/*
 * Backs the script-level XMLData object, whose two functions turn XFA content into script objects.
 * applyXPath runs an XPath expression over the DOM view of a GibsonLiveObject's XFA node, and
 * parse loads XML text into a new XFA data model. Both end by wrapping the XFA result through the
 * "javascript" handler that findJavaScriptHandler picks from the script handlers of the
 * DocumentContext of the active PDF document. getPDFDocument reads that document from the parent
 * scope, which must therefore be a Doc.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.XMLDataParams;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfa.form.Protocol;
import com.adobe.pdfjt.services.xfa.form.ProtocolContext;
import com.adobe.pdfjt.services.xfa.form.XFAPlugin;
import com.adobe.pdfjt.services.xfa.form.scripthandler.GibsonLiveObject;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.ArrayNodeList;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.NodeList;
import com.adobe.xfa.Obj;
import com.adobe.xfa.ScriptHandler;
import com.adobe.xfa.data.DataModel;
import com.adobe.xfa.data.DataModelFactory;
import com.adobe.xfa.dom.DOM;
import com.adobe.xfa.dom.XFANodeHolder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.apache.xpath.domapi.XPathEvaluatorImpl;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.xpath.XPathNSResolver;
import org.w3c.dom.xpath.XPathResult;

/**
 * The XMLData JavaScript class.
 */
public class XMLData extends ESObject
{
    /**
     * Both functions take two arguments, and XMLData exposes no properties.
     */
    protected static final ScriptTable scriptTable = new ScriptTable("XMLData.class",
            new HashMap<String, Function>(2)
            {
                private static final long serialVersionUID = 1L;

                {
                    put("applyXPath", new Function(XMLData.class, "applyXPath",
                            Param.Type.Object, XMLDataParams.applyXPath, 2, false, false));
                    put("parse", new Function(XMLData.class, "parse", Param.Type.Object,
                            XMLDataParams.parse, 2, false, false));
                }
            }, new HashMap<String, Property>(0)
            {
                private static final long serialVersionUID = 1L;
            });

    private static final long serialVersionUID = 1665462759538873200L;

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.javascript.model.ESObject#getScriptTable()
     */
    @Override
    protected ScriptTable getScriptTable()
    {
        return scriptTable;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.javascript.model.ESObject#getClassName()
     */
    @Override
    public String getClassName()
    {
        return "XMLData";
    }

    /**
     * Gets the PDF document associated with the current scripting environment.
     * @return the PDF document
     */
    private PDFDocument getPDFDocument()
    {
        final Scriptable doc = this.getParentScope();
        // Any parent scope other than a Doc yields PDFRuntimeException, so both functions need
        // XMLData to sit under a Doc.
        if (doc instanceof Doc)
        {
            return ((Doc) doc).getActiveDocument();
        }
        else
        {
            throw new PDFRuntimeException("PDF document associated cann't" + " be found.");
        }
    }

    /**
     * Applies an XPath expression to the XML data
     * @param startingNode The GibsonLiveObject node from which the XPath is evaluated.
     * @param path The XPath expression to apply.
     * @return The number, string or boolean result, the XFA object for the
     * matched nodes, or true if nothing matched.
     */
    public Object applyXPath(final Object startingNode, final String path)
            throws PDFInvalidParameterException
    {
        // startingNode must be a GibsonLiveObject, otherwise the cast throws ClassCastException; a
        // null XFA object is rejected below.
        final GibsonLiveObject obj = (GibsonLiveObject) startingNode;
        final Node rootNode = (Node) obj.getXFAObj();
        if (rootNode == null)
        {
            throw new PDFInvalidParameterException(
                    "Root node passed to" + " applyXPath method is null.");
        }
        rootNode.getXMLChildCount();
        final Element root = rootNode.getXfaPeer();
        final XPathEvaluatorImpl xpe = new XPathEvaluatorImpl();
        // Namespace prefixes in path are resolved against the DOM view of the node's XFA peer,
        // while evaluation starts at the DOM view of rootNode itself.
        final XPathNSResolver resolver = xpe.createNSResolver(DOM.attach(root));
        final XPathResult nodes = (XPathResult) xpe.evaluate(path, DOM.attach(rootNode),
                resolver, XPathResult.ANY_TYPE, null);
        // With ANY_TYPE the evaluator picks the result type. Numbers return as Double, strings and
        // booleans as themselves, and node sets arrive as an iterator; any other type falls
        // through to return true.
        switch (nodes.getResultType())
        {
            case XPathResult.NUMBER_TYPE:
                return nodes.getNumberValue();
            case XPathResult.STRING_TYPE:
                return nodes.getStringValue();
            case XPathResult.BOOLEAN_TYPE:
                return nodes.getBooleanValue();
            case XPathResult.UNORDERED_NODE_ITERATOR_TYPE:
            case XPathResult.ORDERED_NODE_ITERATOR_TYPE:
                final NodeList result = new ArrayNodeList();
                org.w3c.dom.Node nd = null;
                while ((nd = nodes.iterateNext()) != null)
                {
                    // Each returned DOM node must be an XFANodeHolder; the XFA peer of its wrapped
                    // node is collected.
                    result.append(((XFANodeHolder) nd).getmXFANode().getXfaPeer());
                }

                final int length = result.length();
                final Obj output;
                // One match is returned as that node and several as the node list. No match leaves
                // output null, so the method returns true rather than an object.
                switch (length)
                {
                    case 0:
                        output = null;
                        break;
                    case 1:
                        output = result.item(0);
                        break;
                    default:
                        output = result;
                        break;
                }
                if (output != null && length != 0)
                {
                    final DocumentContext docCtx = DocumentContext.find(getPDFDocument(),
                            false, null);
                    final com.adobe.pdfjt.services.xfa.impl.JavaScriptHandler jsh = (com.adobe.pdfjt.services.xfa.impl.JavaScriptHandler) findJavaScriptHandler(
                            docCtx.moAppModel.getScriptHandlers());
                    // The wrapper uses the app model of the node's own document.
                    return jsh.createXFAObject(jsh, output, false, false,
                            rootNode.getOwnerDocument().getAppModel());
                }
                break;
            default:

        }
        return true;
    }

    /**
     * Parses an XML fragment into an XFA data model object
     * @param toParse The string containing the XML fragment.
     * @param raw Passed to the data model's XML loader.
     * @return The XFA object created by parsing the XML.
     * @throws PDFIOException if closing the input fails.
     */
    public Object parse(final String toParse, Boolean raw)
            throws PDFIOException
    {
        Protocol thisProto;
        DataModel dm = null;
        // Each call builds its own AppModel, separate from the document's, with a data model
        // factory configured by attributesAreValues(true); newDOM runs before the data model is
        // fetched.
        final AppModel appModel = new AppModel(null);
        if (appModel != null)
        {
            final DataModelFactory factory = new DataModelFactory();
            factory.attributesAreValues(true);
            appModel.addFactory(factory);
            appModel.newDOM();

            // The protocol for the active document is looked up, and a ProtocolContext is built
            // from it before the data model is fetched and loaded.
            thisProto = XFAPlugin.getProtocol(this.getPDFDocument());
            new ProtocolContext(thisProto, this.getPDFDocument());
            dm = DataModel.getDataModel(appModel, false, true);
            // The XML text is encoded as UTF-8 before loading.
            final InputStream in = new ByteArrayInputStream(toParse.getBytes(StandardCharsets.UTF_8));
            // The stream is closed even when loadXML throws; an IOException from close then
            // replaces that exception as PDFIOException.
            try
            {
                dm.loadXML(in, raw, false);
            }
            finally
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                }
                catch (IOException e)
                {
                    throw new PDFIOException(e);
                }
            }
        }
        // The handler comes from the document's context, but the object is wrapped with the
        // AppModel this call built above.
        final DocumentContext docCtx = DocumentContext.find(getPDFDocument(), false, null);
        final com.adobe.pdfjt.services.xfa.impl.JavaScriptHandler jsh = (com.adobe.pdfjt.services.xfa.impl.JavaScriptHandler) findJavaScriptHandler(
                docCtx.moAppModel.getScriptHandlers());
        return jsh.createXFAObject(jsh, dm, false, false, appModel);
    }

    /**
     * This is used to locate the javascript script handler
     * @param list is the script handler list
     * @return the first handler whose language name is "javascript", or null
     */
    private ScriptHandler findJavaScriptHandler(final List<ScriptHandler> list)
    {
        // The comparison is case-sensitive, and the list order decides between several matches.
        for (int i = 0; i < list.size(); i++)
        {
            final ScriptHandler tmp = list.get(i);
            if (tmp.languageName().equals("javascript"))
            {
                return tmp;
            }
        }
        return null;
    }
}
