package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;

/**
 * What an order list holds: groups, labels and nested order lists.
 */
public interface PDFOCOrderListContent extends PDFCosObjectContainer
{
}
