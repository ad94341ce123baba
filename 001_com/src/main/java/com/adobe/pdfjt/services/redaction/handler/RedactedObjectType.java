/*
 * Kinds of object a redaction report can name, such as a font or an annotation.
 */
package com.adobe.pdfjt.services.redaction.handler;

public enum RedactedObjectType
{
    XOBJECT, ANNOTATION, FIELD, FONT, SHADING, PATTERN, COLORSPACE, GSTATE, OCG
}
