package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;

import java.util.WeakHashMap;

/**
* SimpleFontDataCache - Narrow cache for simple font data.
* A weak cache is used and cleared when the
* document is saved, closed, finished, or the fonts flushed.
*/
public class SimpleFontDataCache implements DocumentListener
{
   
   private SimpleFontDataCache() { }
   
   /**
    * One cache per document. The first call creates it and registers it under this class in the
    * document's listener registry; later calls return the registered instance.
    */
   public static SimpleFontDataCache getInstance(PDFDocument document)
   {
      SimpleFontDataCache instance = null;
      DocumentListener listener = document.getListenerRegistry().getListener(SimpleFontDataCache.class);
      if (listener == null)
      {
         instance = new SimpleFontDataCache();
         // The estimator is created before registration and holds a reference to this cache.
         instance.characterWidthEstimator = new CharacterWidthEstimator(instance);
         document.getListenerRegistry().registerListener(SimpleFontDataCache.class, instance);
      }
      else
      {
         instance = (SimpleFontDataCache)listener;
      }
      return instance;
   }

   
   /**
    * Weak keys: an entry is dropped once its font is no longer strongly reachable elsewhere.
    */
   private WeakHashMap<PDFFontSimple, PDFSimpleFontData> fontDataCache = new WeakHashMap<PDFFontSimple, PDFSimpleFontData>();

   
   public PDFSimpleFontData getPDFSimpleFontData(PDFFontSimple font)
   {
      // The cache starts disabled. Until setEnabled(true) this returns null, so callers must cope
      // with null.
      if (!enabled)
      {
         return null;
      }
      
      PDFSimpleFontData fontData = fontDataCache.get(font);

      if (fontData == null)
      {
         fontData = new PDFSimpleFontData();

         // Data is created empty on first request, and the same object is returned for that font
         // until the cache is cleared.
         fontDataCache.put(font, fontData);
      }
      
      return fontData;
   }
   
   public CharacterWidthEstimator getCharacterWidthEstimator()
   {
      return characterWidthEstimator;
   }
   
   /**
    * 
    * @see com.adobe.pdfjt.pdf.document.listener.DocumentListener#getProperties()
    */
   public DocumentListenerProperties getProperties()
   {
      // No listener properties are supplied.
      return null;
   }

   /**
    * Clear the cache on the following messages
    * @see com.adobe.pdfjt.pdf.document.listener.DocumentListener#message(com.adobe.pdfjt.pdf.document.listener.DocumentMessage)
    */
   public void message(DocumentMessage message) throws PDFUnableToCompleteOperationException
   {
      if (message.getMessageType() == DocumentMessage.SAVE
       || message.getMessageType() == DocumentMessage.CLOSE
       || message.getMessageType() == DocumentMessage.FINISH
       || message.getMessageType() == DocumentMessage.FLUSH_FONTS)
      {
         // Clearing leaves the enabled flag as it was; the next request builds fresh data.
         fontDataCache.clear();
      }
   }

   // public methods

   /**
    * Is the simple font data cache enabled?
    * 
    * @return true if the simple font data cache is enabled
    */
   public boolean isEnabled()
   {
      return enabled;
   }

   /**
    * Enable the simple font data cache
    * 
    * @param enabled is is cache enabled?
    */
   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   // private members

   /** are we enabled or not? */
   private boolean enabled = false;

   private CharacterWidthEstimator characterWidthEstimator;
}
