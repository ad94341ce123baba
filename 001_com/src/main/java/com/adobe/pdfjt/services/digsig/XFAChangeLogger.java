package com.adobe.pdfjt.services.digsig;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Element;
import com.adobe.xfa.Model;
import com.adobe.xfa.Node;
import com.adobe.xfa.ProtoableNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.data.DataNode;
import com.adobe.xfa.form.FormDataListener;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.template.containers.Container;
import com.adobe.xfa.template.containers.ContentArea;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.template.containers.PageArea;
import com.adobe.xfa.template.containers.PageSet;
import com.adobe.xfa.template.ui.UI;
import com.adobe.xfa.ut.Peer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Signing Validation Library uses this to log changes to XFA for validation
 */
public final class XFAChangeLogger implements Node.ChangeLogger {

    /**
     * Logging is off by default. Every log method still marks the form modified, but entries are
     * recorded only after enableChangeLogging.
     */
    boolean loggingEnabled = false;

    /**
     * The log is stored as a HashMap. The key to the map entry is a composite value that encodes
     * changeType (op:field, etc) and the SOM Expression of the node that changed. The value is the
     * new value or a description of the change.
     */
    HashMap changes;

    // not thread-safe
    AppModel curAppModel = null;
    /**
     * This flag is set even while logging is disabled, so isFormModified works without a log.
     */
    boolean formModified = false;

    /**
     * Constructor
     */
    public XFAChangeLogger() {
        changes = new HashMap();
    }

    /**
     * Enable the logging of xfa changes. By default, logging of xfa changes is disabled.
     */
    public void enableChangeLogging() {
        loggingEnabled = true;
    }

    /**
     * Returns if the xfa form has been modified when enabled changelogging
     *
     * @return A boolean indicating if the xfa form has been modified.
     */
    public boolean isFormModified() {
        // Any recorded entry counts as a modification, even if formModified was never set.
        if (changes.isEmpty() == false) {
            return true;
        }
        return formModified;
    }

    /**
     * Set the current app model. This allows for differentiating between creation and deletion of a node.
     *
     * @param appModel The node to compare against to determine if a change is a creation or deletion.
     */
    public void setCurAppModel(AppModel appModel) {
        curAppModel = appModel;
    }

	/**
	 * Returns the live map, not a copy. Callers see later entries and can mutate the log.
	 */
	public HashMap getChanges() {
		return changes;
	}

	/**
	 * Prints each entry to standard output. Keys and values are read as Strings, so other entry
	 * types throw ClassCastException.
	 */
	public void dumpLog(HashMap map) {
		Set<Map.Entry<String, String>> logItems = map.entrySet();
		for (Map.Entry<String, String> changeItem: logItems) {
			String changeKey = changeItem.getKey();
			String changeValue = changeItem.getValue();
			System.out.println(changeKey + " = " + changeValue);

		}
	}

    /**
     * Marks the form as having been modified.
     */
    void markFormModified() {
        formModified = true;
    }

    /**
     * (Convenience method for implementing ChangeLogger).
     *
     * @param parent Parent node whose list has had a child added or removed.
     * @param child  Child node that has been added or removed.
     * @param addProp Pointer to the add prop of the child.
     */
    @Override
    public void logChildChange(Node parent, Node child, Object addProp) {
        if (parent != null) {

            // The form is marked modified before the logging check, so a change is flagged even
            // when nothing is recorded.
            markFormModified();

            if (!loggingEnabled) return;

            // A child whose app model is the one passed to setCurAppModel counts as created.
            // Anything else, including the case where no app model was set, is logged as a delete.
            AppModel appModel = child.getModel().getAppModel();

            String changeType = "Delete";
            if ((appModel != null) && (appModel == curAppModel)) {
                changeType = "Create";
            }

            Model model = parent.getModel();
            // The model root is excluded. Only nodes below a FormModel take the container paths.
            if (model instanceof FormModel && parent != model) {
                if (child.isContainer()) {
                    // Containers under page structure are identified by their proto's SOM
                    // expression.
                    if ((parent instanceof PageSet) ||
                            (parent instanceof PageArea) ||
                            (parent instanceof ContentArea)) {
                        // log the page proto node
                        if (child instanceof ProtoableNode) {
                            ProtoableNode newChild = ((ProtoableNode) child);
                            Node newProto = newChild.getProto();
                            if (newProto != null) {
                                logContainerChange("Page:" + changeType, (Container) child, newProto.getSOMExpression());
                            }
                        }
                    } else {
                        // Other containers are walked recursively, so every nested container gets
                        // its own entry.
                        logContainerChanges("Field:" + changeType, (Container) child, changeType);
                    }
                }
            } else {
                // Non-container children inside a form model are never logged. Only nodes outside
                // a form model, or directly under its root, reach this branch.
                logChange("Misc:" + changeType, child, changeType);
            }
        }
    }


    /**
     * Log the creation or deletion of a container object.
     *
     * @param propName  Fully qualified name of the prop that has changed on the node.
     * @param container Node of the container that has been modified.
     * @param value     New value of the node's property.
     */
    void logContainerChanges(String propName, Container container, String value) {
        // Field can exist only in the  FormModel's tree
        if (!(container.getModel() instanceof FormModel))
            return;

        // Only containers of a form model get here. Anything else returns above without marking
        // the form modified.
        if (container.isContainer()) {
            markFormModified();

            if (!loggingEnabled) return;

            String name = value;
            // Only create and delete entries are renamed. A field takes the schema name of its UI
            // widget, and other containers take their own class name. An empty name keeps the
            // change type.
            if ("Create".equals(name) || "Delete".equals(name)) {
                if (container instanceof Field) { //Fields are Containers too !!!
                    UI ui = (UI) container.peekElement(XFA.UITAG, true, 0);
                    Element el = null;
                    if (ui != null)
                        el = ui.getUIElement(false);

                    String changeName = null;
                    Model model = container.getModel();
                    if (model != null && el != null) {
                        changeName = model.getSchema().getAtom(el.getClassTag());
                        if (changeName.length() > 0)
                            name = changeName;
                    }
                } else {
                    Model model = container.getModel();
                    if (model != null) {
                        String changeName = model.getSchema().getAtom(container.getClassTag());
                        if (changeName.length() > 0)
                            name = changeName;
                    }
                }
            }

            logContainerChange(propName, container, name);
        }

        // The recursion passes the original value, not the renamed one, so each child is renamed
        // from its own class.
        int n = container.getXFAChildCount();
        for (int i = 0; i < n; i++) {
            Node child = container.getXFAChild(i);
            if ((child != null) && child.isContainer()) {
                logContainerChanges(propName, (Container) child, value);
            }
        }
    }


    /**
     * Log a data change.
     *
     * @param newNode   New node. Null if the change is a delete.
     * @param oldNode   Old node. Null if the change is a create.
     * @param oldBound  Bound flag paired with newNode.
     * @param newBound  Bound flag paired with oldNode.
     * @param prop      Prop whose value changed.
     * @param newValue  Not used.
     */
    @Override
    public void logDataChange(Node newNode, Node oldNode,
                              boolean oldBound, boolean newBound,
                              String prop, Object newValue) {
        markFormModified();
        if (!loggingEnabled) return;

        String changeType;
        String changeProp;

        boolean hasFormData;
        boolean needFlow;
        boolean htmlContent;

        Node node2Change;

        // Which node is null decides the kind of change: no new node means delete, no old node
        // means create, and both present means fill. If both are null, the entry is logged as
        // "Misc:Delete" with no node path.
        if (newNode == null) {
            // Delete
            changeType = "Delete";
            changeProp = "Delete";
            hasFormData = hasFormData(oldNode);
            // Per the parameter pairing, newBound belongs to oldNode, so a delete reads newBound.
            needFlow = newBound;
            htmlContent = isHtmlContent(oldNode);
            node2Change = oldNode;
        } else if (oldNode == null) {
            // Create
            changeType = "Create";
            changeProp = "Create";
            hasFormData = hasFormData(newNode);
            needFlow = oldBound;
            htmlContent = isHtmlContent(newNode);
            node2Change = newNode;
        } else {
            // Fill
            changeType = "Fill";
            changeProp = prop;
            hasFormData = hasFormData(oldNode) && hasFormData(newNode);
            needFlow = oldBound && newBound;
            htmlContent = isHtmlContent(oldNode) && isHtmlContent(newNode);
            node2Change = newNode;
        }

        // A change is logged when the node has no live form binding, or when it neither flows
        // through its binding nor holds HTML content. For example, bound plain data with needFlow
        // false is logged.
        if (!hasFormData || (!needFlow && !htmlContent)) {
            logChange("Misc:" + changeType, node2Change, changeProp);
        }

    }

    /**
     * (Convenience method for implementing ChangeLogger).
     *
     * @param node    Element whose property has changed.
     * @param newProp Non-null name of the property that changed.
     * @param oldVal  Value of the prop that is logged.
     */
    @Override
    public void logPropChange(Node node, String newProp,
                              String oldVal, Object newVal) {
        if (node != null) {
            markFormModified();
            if (!loggingEnabled) return;
            Model m = node.getModel();
            // Page nodes log their proto's SOM expression. "value.override" is reported as a fill,
            // and any other form property as a modify.
            if (m instanceof FormModel && node != m) {
                if (node.isContainer()) {
                    if ((node instanceof PageSet) ||
                            (node instanceof PageArea) ||
                            (node instanceof ContentArea)) {
                        ProtoableNode protoableNode = (ProtoableNode) node;
                        Node protoNode = protoableNode.getProto();
                        if (protoNode != null) {
                            logContainerChange("PropChange - Page:Modify : PropName - " + newProp + " ",
                                               (Container) node, protoNode.getSOMExpression());
                        }
                    } else if ("value.override".equals(newProp)) {
                        logContainerChange("PropChange - Field:Fill : PropName - " + newProp + " ", (Container) node, oldVal);
                    } else {
                        logContainerChange("PropChange - Field:Modify : PropName - " + newProp + " ", (Container) node, oldVal);
                    }
                }
            } else {
                // Records oldVal. newVal is never used.
                logChange("PropChange - Misc:Modify : PropName - " + newProp + " ", node, oldVal);
            }
        }
    }


    /**
     * (Convenience method for implementing ChangeLogger).
     *
     * @param node   Element whose value has changed.
     * @param oldVal String value that is logged for the node.
     * @param newVal Not used.
     */
    @Override
    public void logValueChange(Node node, String oldVal, Object newVal) {
        if (node != null) {
            markFormModified();
            if (!loggingEnabled) return;

            Model m = node.getModel();
            if (m instanceof FormModel && node != m) {
                if (node.isContainer()) {
                    if ((node instanceof PageArea) ||
                            (node instanceof ContentArea)) {
                        // Should never be called for pages
                        assert (false);
                    } else {
                        // Records oldVal. newVal is never used.
                        logContainerChange("Field:Fill", (Container) node, oldVal);
                    }
                }
            } else {
                logChange("Misc:Fill", node, oldVal);
            }
        }
    }


    /**
     * Log a change to a container node.
     *
     * @param propName  Fully qualified name of the prop that has changed on the node.
     * @param container Node of the container that has been modified.
     * @param value     New value of the node's property.
     */
    void logContainerChange(String propName, Container container, String value) {
        markFormModified();
        if (!loggingEnabled) return;

        String name = propName;
        String newValue = value;
        // An empty value is stored as "(blank)". The value must be non-null here.
        if (newValue.length() <= 0) {
            newValue = "(blank)";
        }

        logChange(name, container, newValue);
    }


    /**
     * Log a new change.
     *
     * @param propName  Fully qualified name of the prop that has changed on the node.
     * @param container Node of the container that has been modified.
     * @param value     New value of the node's property.
     */
    public void logChange(String propName, Node container, String value) {
        markFormModified();
        if (!loggingEnabled) return;
        // The key is propName, then ':', then the node's SOM expression. A later change with the
        // same type on the same node overwrites the earlier entry.
        StringBuilder nameBuilder = new StringBuilder(propName);
        if (container != null) {
            Model model = container.getModel();
            if (model != null) {
                // Uses the model-relative SOM expression when the node has a model.
                nameBuilder.append(':').append(container.getSOMExpression(model, false));
            } else {
                nameBuilder.append(':').append(container.getSOMExpression());
            }
            formModified = true;
        }
        changes.put(nameBuilder.toString(), value);
    }


//------------ Helper functions -------------

    // Does the node still have a FormDataListener bound to a form node?
    boolean hasFormData(Node node) {
        if (node != null) {
            Peer peer;
            // Peers are scanned until getPeer returns null. Any FormDataListener with a non-null
            // form node counts as bound.
            for (int i = 0; (peer = node.getPeer(i)) != null; i++) {
                if (peer instanceof FormDataListener) {
                    FormDataListener formDataNode = (FormDataListener) peer;
                    if (formDataNode.getFormNode() != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Is this html(rich text) content?
    boolean isHtmlContent(Node node) {
        if (node != null) {
            if (node instanceof DataNode) {
                DataNode dataNode = (DataNode) node;
                // Either a "text/html" content type or a first XML child in the XHTML namespace
                // marks the node as rich text.
                if (dataNode.getContentType().equals("text/html")) {
                    return true;
                }
            }

            Node firstChild = node.getFirstXMLChild();
            if (firstChild instanceof Element) {
                if ("http://www.w3.org/1999/xhtml".equals(((Element) firstChild).getNS())) {
                    return true;
                }
            }
        }
        return false;
    }
}
