package com.adobe.pdfjt.pdf.content;

/**
 * Base of the option sets that control how page content is processed (rasterization, text
 * extraction).
 */
public class ContentProcessingOptions
{
}
