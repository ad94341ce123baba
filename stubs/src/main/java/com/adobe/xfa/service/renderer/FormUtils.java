// Stand-in for com.adobe.xfa.service.renderer.FormUtils (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.service.renderer;

public class FormUtils {
    public static boolean getRichTextField(com.adobe.xfa.form.FormField a0, com.adobe.xfa.ut.StringHolder a1) { return false; }
    public static void setDisplayCode(com.adobe.xfa.form.FormField a0, int a1) { }
    public static com.adobe.xfa.layout.LayoutNode findRootXFALayoutNodeForFormNode(com.adobe.xfa.layout.AcroFormLayout a0, com.adobe.xfa.form.FormField a1) { return null; }
    public static String getToolTipText(com.adobe.xfa.layout.LayoutNode a0) { return null; }
    public static int getDisplayCode(com.adobe.xfa.layout.AcroFormLayout a0, com.adobe.xfa.form.FormField a1) { return 0; }
}
