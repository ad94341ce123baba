/*
 * Holds the bookkeeping that the redaction classes share over one run: object numbers of handled
 * annotations, sets of numbers recorded per key for structure pruning, and reference-counted names
 * of JavaScript, destinations, embedded files and appearance objects. It also keeps sets of
 * redacted field names. The getters hand out the live collections, so callers change them in
 * place. getReferencedValue and putReferencedValue pick one of the four counted maps by
 * VariableType.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class RedactionState
{
    /**
     * Selects which counted map getReferencedValue and putReferencedValue use.
     */
    static public enum VariableType
    {
        AP, JS, DESTS, EMBEDDEDFILES
    };

    /**
     * A plain reference counter kept per name or object number in the counted maps.
     */
    static public class ReferencedValue
    {
        int count = 0;

        public ReferencedValue()
        {
            // A new value counts one reference, so the first put of a name already marks it as
            // referenced.
            count = 1;
        }

        /**
         * True while at least one reference is counted; once decrements reach zero it reports
         * false.
         */
        boolean isReferenced()
        {
            return count > 0;
        }

        void increment()
        {
            count++;
        }

        void decrement()
        {
            count--;
        }
    }

    /**
     * @return the track
     */
    Set<String> getTrack()
    {
        return track;
    }

    /**
     * @return the embeddedFilesNames
     */
    Map<String, ReferencedValue> getEmbeddedFilesNames()
    {
        return embeddedFilesNames;
    }

    /**
     * @return the javaScriptNames
     */
    Map<String, ReferencedValue> getJavaScriptNames()
    {
        return javaScriptNames;
    }

    /**
     * @return the redactedDestNames
     */
    Map<String, ReferencedValue> getRedactedDestNames()
    {
        return redactedDestNames;
    }

    /**
     * @return the annots
     */
    Set<Integer> getAnnots()
    {
        return annots;
    }

    /**
     * @return the objectReferences
     */
    Map<Integer, Set<Integer>> getObjectReferences()
    {
        return objectReferences;
    }

    /**
     * @return the purgedJavaScriptStrings
     */
    Set<String> getPurgedJavaScriptStrings()
    {
        return purgedJavaScriptStrings;
    }

    /**
     * @return the redactedAppearanceObjs
     */
    Map<Integer, ReferencedValue> getRedactedAppearanceObjs()
    {
        return redactedAppearanceObjs;
    }

    /**
     * @return the qualified names of the redacted radio button and check box fields
     */
    Set<String> getRedactedButtonFieldNames()
    {
        return redactedButtonFieldNames;
    }

    /**
     * @return the qualified names of the redacted top-level fields
     */
    Set<String> getRedactedTopLevelFieldNames()
    {
        return redactedTopLevelFieldNames;
    }

    private Set<String> redactedButtonFieldNames = new HashSet<String>();

    private Set<String> redactedTopLevelFieldNames = new HashSet<String>();

    private Map<Integer, ReferencedValue> redactedAppearanceObjs = new HashMap<Integer, RedactionState.ReferencedValue>();

    /**
     * Keyed by annotation object number or structure parent; pruneStructureTree uses a missing key
     * to drop a parent-tree entry and the set's contents to keep marked content.
     */
    private Map<Integer, Set<Integer>> objectReferences = new HashMap<Integer, Set<Integer>>();

    private Set<String> purgedJavaScriptStrings = new HashSet<String>();

    private Set<Integer> annots = new HashSet<Integer>();

    private Map<String, ReferencedValue> javaScriptNames = new HashMap<String, RedactionState.ReferencedValue>();

    private Map<String, ReferencedValue> redactedDestNames = new HashMap<String, RedactionState.ReferencedValue>();

    private Map<String, ReferencedValue> embeddedFilesNames = new HashMap<String, RedactionState.ReferencedValue>();

    private Set<String> track = new HashSet<String>();

    void addAnnotation(PDFAnnotation annotation)
    {
        // Only the object number is stored, so the same annotation added twice is recorded once.
        this.getAnnots().add(annotation.getCosObject().getObjNum());
    }

    void addObjectReference(int annotationObjnum, int objNum)
    {

        // The set for a key is created on first use, so repeated calls add to one set and
        // duplicate numbers collapse.
        Set<Integer> objNumSet = this.getObjectReferences().get(annotationObjnum);

        if (objNumSet == null)
        {
            objNumSet = new HashSet<Integer>();
            this.getObjectReferences().put(annotationObjnum, objNumSet);
        }
        objNumSet.add(objNum);
    }

    /**
     * Records that the parent-tree entry of an annotation on the page stays: the entry
     * gets an (empty) set of marked-content ids, so pruning the structure tree keeps it.
     */
    void addStructParent(int pageIndex, int structParent)
    {
        // An existing set for that key is kept as it is, never replaced by an empty one.
        if (this.getObjectReferences().get(structParent) == null)
        {
            this.getObjectReferences().put(structParent, new HashSet<Integer>());
        }
    }

    /**
     * Returns null when the name is not in the selected map.
     */
    ReferencedValue getReferencedValue(Object name, VariableType type)
    {
        ReferencedValue v = null;
        switch (type)
        {
        case JS:
            v = this.getJavaScriptNames().get(name);
            break;
        case DESTS:
            v = this.getRedactedDestNames().get(name);
            break;
        case EMBEDDEDFILES:
            v = this.getEmbeddedFilesNames().get(name);
            break;
        case AP:
            v = this.getRedactedAppearanceObjs().get(name);
            break;
        default:
            break;
        }
        return v;
    }

    /**
     * A null value stores a new counter of one. The name is cast to String for JS, DESTS and
     * EMBEDDEDFILES and to Integer for AP, so a name of the wrong type throws ClassCastException.
     */
    void putReferencedValue(ReferencedValue value, Object name, VariableType type)
    {
        switch (type)
        {
        case JS:
            if (value != null)
            {
                this.getJavaScriptNames().put((String) name, value);
            }
            else
            {
                this.getJavaScriptNames().put((String) name, new ReferencedValue());
            }
            break;
        case DESTS:
            if (value != null)
            {
                this.getRedactedDestNames().put((String) name, value);
            }
            else
            {
                this.getRedactedDestNames().put((String) name, new ReferencedValue());
            }
            break;
        case EMBEDDEDFILES:
            if (value != null)
            {
                this.getEmbeddedFilesNames().put((String) name, value);
            }
            else
            {
                this.getEmbeddedFilesNames().put((String) name, new ReferencedValue());
            }
            break;
        case AP:
            if (value != null)
            {
                this.getRedactedAppearanceObjs().put((Integer) name, value);
            }
            else
            {
                this.getRedactedAppearanceObjs().put((Integer) name, new ReferencedValue());
            }
            break;
        default:
            break;
        }
    }

}
