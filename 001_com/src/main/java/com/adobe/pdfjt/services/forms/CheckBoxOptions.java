package com.adobe.pdfjt.services.forms;

/**
 * Check box field options
 */
public class CheckBoxOptions extends FieldOptions
{

}
