/*
 * Builds a root container holding an exclusion group with two fields, followed by a plain field.
 * filterNodes must return the group and the plain field, in that order, and none of the fields
 * inside the group.
 */
package com.adobe.pdfjt.services.xfa.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.adobe.xfa.Node;
import com.adobe.xfa.template.containers.Container;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.containers.Field;

import java.util.List;

import org.junit.jupiter.api.Test;

class ManifestExclusionFilterTest
{
    @Test
    void fieldsInsideAnExclusionGroupAreSkipped()
    {
        Container root = new Container();
        ExclGroup group = new ExclGroup();
        root.appendChild(group, false);
        group.appendChild(new Field(), false);
        group.appendChild(new Field(), false);
        Field plain = new Field();
        root.appendChild(plain, false);

        List<Node> accepted = new ManifestExclusionFilter(null).filterNodes(root);

        // Two nodes, not four: the group's own fields are left out.
        assertEquals(2, accepted.size());
        assertSame(group, accepted.get(0));
        assertSame(plain, accepted.get(1));
    }
}
