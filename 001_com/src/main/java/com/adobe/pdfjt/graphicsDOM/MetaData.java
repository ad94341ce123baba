package com.adobe.pdfjt.graphicsDOM;

/**
 * Document-level metadata handed from the parser to a display document. It carries no entries yet;
 * documents only pass it through.
 */
public class MetaData
{
}
