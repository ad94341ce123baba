/*
 * Holds one distinguished-name attribute as its type, raw bytes, tag and string value, plus a
 * static helper that backslash-escapes a string for use as an attribute value.
 */
package com.adobe.pdfjt.services.digsig.impl;

class NameAttribute
{

  public String getType()
  {
    return type;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  // Escapes characters that are special in a distinguished-name attribute value.
  public static String escapeValue(String in)
  {
    StringBuilder strBuff = new StringBuilder(in);
    int i = 0;
    // The input must be non-empty, because charAt(0) is read unconditionally; a leading space or #
    // gets a backslash, and i moves past it so it is not checked again.
    if(strBuff.charAt(i) == ' ' || strBuff.charAt(i) == '#')
      strBuff.insert(i++, '\\');

    // After each insert, i is bumped again so the shifted original character is skipped; for
    // example a,b becomes a\,b.
    for(; i < strBuff.length(); i++)
      if(strBuff.charAt(i) == ',' || strBuff.charAt(i) == '+' || strBuff.charAt(i) == '"' || strBuff.charAt(i) == '\\'
          || strBuff.charAt(i) == '<' || strBuff.charAt(i) == '>' || strBuff.charAt(i) == ';')
        strBuff.insert(i++, '\\');

    if(strBuff.charAt(strBuff.length() - 1) == ' ')
      strBuff.insert(strBuff.length() - 1, '\\');
    return strBuff.toString();
  }

  public NameAttribute(String type, byte data[], int tag, String value)
  {
    this.type = type;
    this.data = data;
    this.value = value;
    this.tag = Integer.valueOf(tag);
  }

  String type;
  byte data[];
  Integer tag;
  String value;
}
