/*
 * Strips the leading XFA root and model segments from SOM expressions, either textually or after
 * resolving the expression to a node in a template model. Both methods split on at most three
 * dot-separated parts, so the third part keeps all of its inner dots.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.xfa.Node;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.ut.ExFull;

/**
 * The SOMExpressionUtils class provides a number of utility methods used for
 * working with XFA SOM expressions.
 */
public final class SOMExpressionUtils {

    public static String trimSomExpression(final String somExpression) {
        final StringBuilder builder = new StringBuilder(somExpression.length());

        // Split uses a regular expression
        final String[] parts = somExpression.split("\\.", 3);
        // Trimming happens only when both prefixes match, ignoring case:
        // "xfa[0].form[0].root[0].f[0]" becomes "root[0].f[0]", and "xfa[0].form[0]" becomes an
        // empty string.
        if (parts.length > 1 && parts[0].equalsIgnoreCase("xfa[0]") &&
                (parts[1].equalsIgnoreCase("template[0]") ||
                parts[1].equalsIgnoreCase("form[0]"))) {
            for (int i = 2; i < parts.length; ++i) {
                builder.append(parts[i]);
            }

            return builder.toString();
        }

        // Any other expression, including one with no dot, is returned unchanged.
        return somExpression;
    }

    public static String computeSOMName(final String somExpression,
            final TemplateModel tmpl)
        throws PDFInvalidXMLException {
        final StringBuilder builder = new StringBuilder();
        try {
            Node node = tmpl.resolveNode(somExpression, false, false, false);
            if (node == null) {
                // An expression that resolves to nothing is reported as invalid XML rather than
                // yielding an empty name.
                throw new PDFInvalidXMLException("Unable to find requested node.");
            } else {
                // Split uses a regular expression
                final String[] parts = node.getSOMExpression().split("\\.", 3);
                // Unlike trimSomExpression, the first two segments are dropped without checking
                // what they are.
                for (int i = 2; i < parts.length; ++i) {
                    builder.append(parts[i]);
                }
            }
        } catch (final ExFull e) {
            throw new PDFInvalidXMLException(e);
        }

        return builder.toString();
    }
}
