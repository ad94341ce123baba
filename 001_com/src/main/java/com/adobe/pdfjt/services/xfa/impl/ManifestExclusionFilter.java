package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.xfa.Node;
import com.adobe.xfa.NodeListFilter;
import com.adobe.xfa.form.FormExclGroup;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.containers.Field;

import java.util.List;

/**
 * This class is used as a filter to skip the enumeration of fields specified in
 * the top level exclusions packet of the XFA stream. The filter will be called
 * for every node encountered on the tree and this class will return false for
 * those nodes which should be skipped.
 * <p/>
 * This class internally keeps a reference to the last ExclGroup node seen.
 */
public final class ManifestExclusionFilter extends NodeListFilter {

    /**
     * May be null, in which case no node is dropped by SOM expression. The list is held as given,
     * not copied, so later changes by the caller affect filtering.
     */
    private final List<String> exclusions;
    private Node currentExclGroup;

    /**
     * Sets the original list of exclusions defined by the top level exclusions
     * packet.
     *
     * @param exclusions exclusions from the template packet
     */
    public ManifestExclusionFilter(final List<String> exclusions) {
        this.exclusions = exclusions;
    }

    /**
     * Returns true if the object is a Template DOM bound PDF field. This does
     * not check for other Nodes with the isPdf toggle enabled seen on the Form
     * DOM.
     *
     * @param node DOM node to query
     * @return true if the object if a Template DOM bound field
     * @exclude
     */
    protected static boolean isTemplateField(final Node node) {
        // Form DOM fields are also Fields, so the FormField test is needed to keep only
        // template-bound fields.
        return (node instanceof Field && !(node instanceof FormField));
    }

    /**
     * Returns true if the object is a Template DOM bound exclusion group.
     *
     * @param node DOM node to query
     * @return true if the object if a Template DOM bound exclusion group
     * @exclude
     */
    protected static boolean isTemplateExclGroup(final Node node) {
        return (node instanceof ExclGroup && !(node instanceof FormExclGroup));
    }

    /**
     * Returns false for nodes that are neither template fields nor template
     * exclusion groups, for fields whose parent is the remembered exclusion
     * group, and for nodes whose SOM expression is on the exclusion list.
     */
    @Override
    public boolean accept(final Node node) {
        // Every node other than a template field or template exclusion group is rejected,
        // including null and Form DOM nodes.
        if (node == null || !(isTemplateField(node) || isTemplateExclGroup(node))) {
            return false;
        }

        if (isTemplateField(node)) {
            if (node.getXFAParent() == currentExclGroup) {
                return false;
            }
        } else {
            // Remembered so that fields visited after this group can be compared with their
            // parent.
            currentExclGroup = node;
        }

        if (exclusions == null) {
            return true;
        } else {
            final String somExpression = node.getSOMExpression(node.getModel(), false);
            // An empty SOM expression is never matched against the list, so such a node is always
            // accepted.
            if (somExpression.length() > 0) {
                // Matching is exact and case-sensitive, and the first match rejects the node, so
                // duplicate entries do no harm.
                for (int i = 0, size = exclusions.size(); i < size; i++) {
                    if (somExpression.equals(exclusions.get(i))) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

}
