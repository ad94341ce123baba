package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class PDFAppearance extends PDFCosDictionary
{
   /**
    * This fixes the iteration order: normal, then rollover, then down.
    */
   private static final List<ASName> appearanceStates = Arrays.asList(ASName.k_N, ASName.k_R, ASName.k_D);

   /**
    * Instances come only from getInstance or newInstance.
    */
   private PDFAppearance(CosObject cosObject)
   throws PDFInvalidDocumentException 
   {
      super(cosObject);
   }

   public static PDFAppearance getInstance(CosObject cosObject)
   throws PDFInvalidDocumentException 
   {
      // Returns null when checkNullCosObject yields null for the given object.
      if (null == PDFCosObject.checkNullCosObject(cosObject))
         return null;
      // An already cached wrapper for this COS object is reused. Otherwise a new one is built.
      PDFAppearance inst = PDFCosObject.getCachedInstance(cosObject, PDFAppearance.class);
      if (inst == null)
         inst = new PDFAppearance(cosObject);

      return inst;
   }

   public static PDFAppearance newInstance(PDFDocument doc)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // The new appearance is built on a direct dictionary.
      // PDFAppearanceCharacteristics.newInstance uses newCosDictionary instead.
      CosDictionary cosDict = PDFCosObject.newCosDirectDictionary(doc);
      return new PDFAppearance(cosDict);
   }
   private List<ASName> getStateNames(ASName type) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // A value under the type is either a single form, which has no states, or a dictionary whose
      // keys are the state names. Any other kind of object fails the cast.
      CosObject cosObj = getDictionaryCosObjectValue(type);
      if (cosObj == null)
         return null;
      // type 7: a single form without states
      else if (cosObj.getType() == CosObject.t_Stream)
         return new ArrayList<ASName>();
      else
         return ( (CosDictionary) cosObj).getKeys();
   }

   /**
    * Returns the appearance for the given key (N, D or R); null means N.
    * 
    * @param asName
    * @return PDFXObjectForm
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public PDFXObjectForm getAppearance(ASName asName) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Keys other than N, D and R give null.
      if( asName == null )
         asName = ASName.k_N;

      if (asName.equals(ASName.k_N))
         return getNormalAppearance();
      else if (asName.equals(ASName.k_D))
         return getDownAppearance();
      else if (asName.equals(ASName.k_R))
         return getRolloverAppearance();
         
      return null;

   }

   /**
    * For a single form the state is ignored. For a state dictionary, a missing state gives null,
    * as does a missing type.
    */
   public PDFXObjectForm getAppearance(ASName type, ASName state) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      CosObject cosObj = getDictionaryCosObjectValue(type);
      if (cosObj == null)
         return null;
      else if (cosObj.getType() == CosObject.t_Stream)
         return PDFXObjectForm.getInstance(cosObj);
      else if( ( (CosDictionary) cosObj).containsKey(state) )
         return PDFXObjectForm.getInstance(((CosDictionary) cosObj).getCosStream(state));
      return null;
   }

   public PDFAppearance setAppearance(ASName type, ASName state, PDFXObjectForm form) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      if (state == null) {
         // With no state, the form replaces whatever is stored under the type, including any
         // existing state dictionary and all its states. This always returns this instance.
         setDictionaryValue(type, form);
         return this;
      }
      PDFAppearance app = this;
      // When this object's own COS value is a single form, the states go into a fresh appearance
      // dictionary instead of this one. That new dictionary is not attached anywhere here, so the
      // caller must store the returned instance.
      if (getCosObject().getType() == CosObject.t_Stream) {
         app = PDFAppearance.newInstance(getPDFDocument());
      }
      
      // The state dictionary under the type is reused if present, so states already stored there
      // are kept alongside the new one.
      CosDictionary dict = app.getDictionaryDictionaryValue(type);
      if (dict == null) {
         dict = PDFCosObject.newCosDictionary(getPDFDocument());
         app.setDictionaryValue(type, dict);
      }
      // A state requires a non-null form, because form.getCosObject() is dereferenced here. An
      // existing entry for the same state is overwritten.
      dict.put(state, form.getCosObject());
      return app;
   }

   //------------------------------------- Normal appearance ---------------------------------------

   /**
    * Returns a non-clone instance of the normal PDFXObjectForm representing the default appearance of 
    * the annotation.
    * 
    * @returns null if the normal default appearance is undefined or the default appearance.
    */
   public PDFXObjectForm getNormalAppearance() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getNormalAppearance(null);
   }

   /**
    * Returns a non-clone instance of the PDFXObjectForm representing the requested appearance of 
    * the annotation.
    * The method returns null if there is no appearance dictionary defined for the annotation or 
    * if the requested dictionary key has no defined appearance.
    *
    * @param state the appearance state for which the appearance is desired. 
    * It is ignored if there is a single appearance without states.
    * 
    * @returns null if the requested appearance is undefined or the requested appearance.
    */
   public PDFXObjectForm getNormalAppearance(ASName state) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getAppearance(ASName.k_N, state);
   }

   /**
    * Returns a list of appearance states defined for the widget annotation.
    * The list is empty for a single appearance without states, and null if there is no normal appearance.
    */
   public List<ASName> getNormalAppearanceStates() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getStateNames(ASName.k_N);
   }

   /**
    * Sets the appearance stream for a widget annotation.
    * If the state is null the form is set directly as the appearance and this instance is returned.
    * Otherwise the form is stored under the given state, creating the state dictionary if needed.
    * If this appearance is itself a form, a new PDFAppearance is created and returned.
    * 
    * @param state appearance state name/ key, or null for a single appearance.
    * @param form the appearance form of the state
    * @return PDFAppearance either new instance or existing instance
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @throws PDFInvalidDocumentException
    */
   public PDFAppearance setNormalStateAppearance( ASName state,  PDFXObjectForm form ) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return setAppearance(ASName.k_N, state, form);
   }

   /**
    * Sets the appearance stream for a widget annotation with a single appearance state.
    * 
    * @param form the appearance form of the state
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @throws PDFInvalidDocumentException
    */
   public void setNormalAppearance( PDFXObjectForm form ) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      setNormalStateAppearance(null, form);
   }


   //------------------------------------- Rollover appearance ---------------------------------------

   /**
    * Returns a non-clone instance of the rollover PDFXObjectForm representing the default appearance of 
    * the annotation.
    * 
    * @returns null if the rollover appearance is undefined or the default appearance.
    */
   public PDFXObjectForm getRolloverAppearance() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getRolloverAppearance(null);
   }

   /**
    * Returns a non-clone instance of the PDFXObjectForm representing the requested rollover appearance of 
    * the annotation.
    *
    * @param state the appearance state for which the appearance is desired. 
    * It is ignored if there is a single appearance without states.
    * 
    * @returns null if the requested appearance is undefined or the requested appearance.
    */
   public PDFXObjectForm getRolloverAppearance(ASName state) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getAppearance(ASName.k_R, state);
   }

   /**
    * Returns a list of rollover appearance states defined for the widget annotation.
    * The list is empty for a single appearance without states, and null if there is no rollover appearance.
    */
   public List<ASName> getRolloverAppearanceStates() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getStateNames(ASName.k_R);
   }

   /**
    * Sets the rollover appearance stream for a widget annotation.
    * If the state is null the form is set directly as the appearance and this instance is returned.
    * Otherwise the form is stored under the given state, creating the state dictionary if needed.
    * If this appearance is itself a form, a new PDFAppearance is created and returned.
    * 
    * @param state appearance state name/ key, or null for a single appearance.
    * @param form the appearance form of the state
    * @return PDFAppearance either new instance or existing instance
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @throws PDFInvalidDocumentException
    */
   public PDFAppearance setRolloverStateAppearance( ASName state,  PDFXObjectForm form ) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return setAppearance(ASName.k_R, state, form);
   }

   /**
    * Sets the rollover appearance stream for a widget annotation with a single appearance state.
    * 
    * @param form the appearance form of the state
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @throws PDFInvalidDocumentException
    */
   public void setRolloverAppearance( PDFXObjectForm form ) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      setRolloverStateAppearance(null, form);
   }

   //------------------------------------- Down appearance ---------------------------------------

   /**
    * Returns a non-clone instance of the down PDFXObjectForm representing the default appearance of 
    * the annotation.
    * 
    * @returns null if the down appearance is undefined or the default appearance.
    */
   public PDFXObjectForm getDownAppearance() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getDownAppearance(null);
   }

   /**
    * Returns a non-clone instance of the PDFXObjectForm representing the requested down appearance of 
    * the annotation.
    *
    * @param state the appearance state for which the appearance is desired. 
    * It is ignored if there is a single appearance without states.
    * 
    * @returns null if the requested appearance is undefined or the requested appearance.
    */
   public PDFXObjectForm getDownAppearance(ASName state) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getAppearance(ASName.k_D, state);
   }

   /**
    * Returns a list of down appearance states defined for the widget annotation.
    * The list is empty for a single appearance without states, and null if there is no down appearance.
    */
   public List<ASName> getDownAppearanceStates() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getStateNames(ASName.k_D);
   }

   /**
    * Sets the down appearance stream for a widget annotation.
    * If the state is null the form is set directly as the appearance and this instance is returned.
    * Otherwise the form is stored under the given state, creating the state dictionary if needed.
    * If this appearance is itself a form, a new PDFAppearance is created and returned.
    * 
    * @param state appearance state name/ key, or null for a single appearance.
    * @param form the appearance form of the state
    * @return PDFAppearance either new instance or existing instance
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @throws PDFInvalidDocumentException
    */
   public PDFAppearance setDownStateAppearance( ASName state,  PDFXObjectForm form ) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return setAppearance(ASName.k_D, state, form);
   }

   /**
    * Sets the down appearance stream for a widget annotation with a single appearance state.
    * 
    * @param form the appearance form of the state
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @throws PDFInvalidDocumentException
    */
   public void setDownAppearance(PDFXObjectForm form) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      setDownStateAppearance(null, form);
   }

   //------------------------------------- Iterator ---------------------------------------
   
   /**
    * Class representing the name and appearance to be used in naively iterating across the 
    * appearance dictionary for an annotation.
    */
   static public class NamedAppearanceState
   {
      private final ASName name;
      private final ASName state;
      private final PDFXObjectForm appearance;

      /**
       * Class constructor.
       * 
       * @param name the name of the appearance for the associated annotation.
       * @param state the state of the appearance.  The value will be null for a single
       * appearance without states.
       * @param appearance the appearance
       */
      public NamedAppearanceState(ASName name, ASName state,
            PDFXObjectForm appearance)
      {
         this.name = name;
         this.state = state;
         this.appearance = appearance;
      }

      /**
       * Returns the name for this appearance state.
       * 
       * @return ASName for this appearance state
       */
      public ASName getName()
      {
         return name;
      }

      /**
       * Returns the state for this appearance state.
       * 
       * @return the state for this appearance state.
       */
      public ASName getState()
      {
         return state;
      }

      /**
       * Returns the appearance for this appearance state.
       * 
       * @return the appearance for this appearance state.
       */
      public PDFXObjectForm getAppearance()
      {
         return appearance;
      }

      @Override
      public String toString()
      {
         StringBuilder buf = new StringBuilder();
         buf.append("NamedAppearanceState ");
         buf.append("[name=");buf.append(name);
         buf.append(", state=");buf.append(state);
         buf.append(", appearance=");buf.append(appearance);
         buf.append("]");
         return buf.toString();
      }
   }

   /**
    * Entries are produced lazily, so the dictionary is read as iteration proceeds, not when the
    * iterator is created.
    */
   public Iterator<NamedAppearanceState> iterator()
   {
      return new AppearanceStateIterator();
   }

   /**
    * This is a raw Iterator, so next returns Object. nextState gives the typed result.
    */
   private final class AppearanceStateIterator implements Iterator
   {
      Iterator<ASName> nameIterator = appearanceStates.iterator();
      Iterator<ASName> stateIterator = null;
      boolean nameOnly = false;
      ASName currentName;
      ASName currentState;
      PDFXObjectForm currentAppearance;
      
      public AppearanceStateIterator()
      {
      }
   
      private void advance()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
      {
         // Loops until an appearance is found or every name is used up. Lookups that return null
         // are skipped silently instead of ending the iteration.
         while (currentAppearance == null)
         {
            // A name with a single form yields exactly one entry with a null state. nameOnly is
            // cleared so that entry is produced only once.
            if (nameOnly)
            {
               // This goes through the N/D/R getters with a null state, which return the form
               // directly for a single appearance.
               currentAppearance = PDFAppearance.this.getAppearance(currentName);
               nameOnly = false;
            }
            else if (stateIterator != null && stateIterator.hasNext())
            {
               // currentState is kept so the returned NamedAppearanceState carries it. A state key
               // that has no stream is skipped by the loop.
               currentState = stateIterator.next();
               currentAppearance = PDFAppearance.this.getAppearance(currentName, currentState);
            }
            else if (nameIterator.hasNext())
            {
               currentName = nameIterator.next();
               // A null list means the name is absent from the dictionary, so it is skipped. An
               // empty list means a single form. Otherwise each state key is visited in turn.
               List<ASName> states = PDFAppearance.this.getStateNames(currentName);
               if (states == null)
               {
                  continue;
               }
               else if (states.isEmpty())
               {
                  // This clears the previous name's state iterator and state, so they cannot leak
                  // into this name's single entry.
                  stateIterator = null;
                  currentState = null;
                  nameOnly = true;
               }
               else
               {
                  stateIterator = states.iterator();
               }
            }
            else
            {
               // Leaving currentAppearance null is the end signal checked by hasNext and
               // nextState.
               break;
            }
         }
      }
      
      @Override
      public boolean hasNext()
      {
         try
         {
            advance();
         }
         catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e)
         {
            // Iterator methods cannot throw the checked PDF exceptions, so those are rethrown
            // unchecked.
            throw new PDFRuntimeException(e);
         }
         // Repeated hasNext calls do not skip entries, because advance does nothing while
         // currentAppearance is already set.
         return currentAppearance != null;
      }
      
      public NamedAppearanceState nextState()
      {
         try
         {
            advance();
            if (currentAppearance == null)
            {
               throw new NoSuchElementException();
            }
            else
            {
               NamedAppearanceState result = new NamedAppearanceState(currentName, currentState, currentAppearance);
               // Clearing the slot is what lets the next advance move on. Without it the same
               // entry would be returned forever.
               currentAppearance = null;
               return result;
            }
         }
         catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e)
         {
            throw new PDFRuntimeException(e);
         }
      }
      
      /**
       * Throws an UnsupportedOperationException.
       */
      @Override
      public void remove()
      {
         // The appearance dictionary cannot be changed through this iterator.
         throw new UnsupportedOperationException("can't remove items via " + AppearanceStateIterator.class.getSimpleName());
      }
      
      @Override
      public String toString()
      {
         StringBuilder builder = new StringBuilder();
         builder.append("NamedAppearanceStateIterator [");
         builder.append("names="); builder.append(nameIterator);
         builder.append(",\n    states="); builder.append(stateIterator);
         builder.append(",\n    currentName="); builder.append(currentName);
         builder.append(",\n    currentState="); builder.append(currentState);
         builder.append(",\n    currentAppearance="); builder.append(currentAppearance);
         builder.append("\n]");
         return builder.toString();
      }

      @Override
      public Object next()
      {
         return nextState();
      }
   }
}
