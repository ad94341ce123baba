package com.adobe.pdfjt.pdf.contentmodify;

/**
 * A content stream reader with a parent reader, which is set by setParent and returned by
 * getParent.
 */
public interface IContentStreamFilter extends IContentStreamReader
{
   /**
    * Sets the parent {@link IContentStreamReader}.
    *
    * @param parent the parent {@link IContentStreamReader}
    */
   void setParent (final IContentStreamReader parent);
   IContentStreamReader getParent ();
}
