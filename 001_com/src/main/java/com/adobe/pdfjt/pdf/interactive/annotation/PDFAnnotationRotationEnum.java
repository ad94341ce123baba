package com.adobe.pdfjt.pdf.interactive.annotation;

/**
 * This enumeration is used by the annotation to define the rotation to use.
 */
public enum PDFAnnotationRotationEnum
{
    /// Do no rotation.
    NoRotate,

    /// Concatenate page rotation and annotation.
    WithPageRotation,

    // Concatenate annotation rotation.
    OnlyAnnotationRotation,

    // Concatenate page rotation.
    OnlyPageRotation,

    // Do not regenerate appearance
    NoAPRegeneration
}
