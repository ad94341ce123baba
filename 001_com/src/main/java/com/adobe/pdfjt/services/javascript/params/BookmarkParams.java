/*
 * Builds the Param tables for BookmarkParams: four arrays and four single entries are filled in,
 * while toString, remove, valueOf, doc, children and parent stay null and must be checked before
 * use.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class BookmarkParams
{
    /**
     * One String entry, cScript, at position 1 with a null fifth argument.
     */
    public static final Param[] setAction = new Param[]
    {
        new Param("cScript", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] toString = null;
    /**
     * The only entry passes Java null as its name and leaves the position and every later argument
     * null.
     */
    public static final Param[] execute = new Param[]
    {
        new Param(null, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param doc = null;
    /**
     * Sets the third argument to Param.Type.Object, unlike open, style and name.
     */
    public static final Param color = new Param("color", Param.Type.Object, Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * oBookmark uses Param.Type.Bookmark at position 1, and nIndex at 2 is Integer with a true
     * fifth argument.
     */
    public static final Param[] insertChild = new Param[]
    {
        new Param("oBookmark", Param.Type.Bookmark, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("nIndex", Param.Type.Integer, null, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param open = new Param("open", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] remove = null;
    public static final Param[] valueOf = null;
    /**
     * Three entries numbered 1 to 3: cName has a null fifth argument, while cExpr and nIndex have
     * true. nIndex is Integer here too, but sits at position 3 rather than 2 as in insertChild.
     */
    public static final Param[] createChild = new Param[]
    {
        new Param("cName", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("cExpr", Param.Type.String, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("nIndex", Param.Type.Integer, null, 3, true, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * style is typed Integer and name is String, while open is Object.
     */
    public static final Param style = new Param("style", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param name = new Param("name", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param children = null;
    public static final Param parent = null;
}
