package com.adobe.pdfjt.services.xmp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The public interface to the document metadata.
 * 
 */
public interface DocumentMetadata extends Metadata
{
    /**
     * Synchronization source, will mean different things in different methods.
     * Be sure to see the method for details.
     */
    public static final SynchronizationSource SYNCHRONIZATION_SOURCE_XMP =
        new SynchronizationSource("xmp");
    /**
     * Synchronization source, will mean different things in different methods.
     * Be sure to see the method for details.
     */
    public static final SynchronizationSource SYNCHRONIZATION_SOURCE_DOCINFO =
        new SynchronizationSource("doc info");
    /**
     * Synchronization source, will mean different things in different methods.
     * Be sure to see the method for details.
     */
    public static final SynchronizationSource SYNCHRONIZATION_SOURCE_EQUAL =
        new SynchronizationSource("equal");
    /**
     * Synchronization source, will mean different things in different methods.
     * Be sure to see the method for details.
     */
    public static final SynchronizationSource SYNCHRONIZATION_SOURCE_NEW =
        new SynchronizationSource("new");

    /**
     * Synchronization sources, will mean different things in different methods.
     */
    public static final class SynchronizationSource
    {
        /**
         * The constructor is private, so the four constants above are the only instances. equals
         * is not overridden, so sources compare by identity and can be tested with ==.
         */
        private SynchronizationSource(String value)
        {
            this.value = value;
        }

        /**
         * Returns the label given at construction, such as "doc info"; it is meant for display.
         */
        @Override
        public String toString()
        {
            return this.value;
        }

        private final String value;
    }

    /**
     * @return the initial synchronization source
     */
    public SynchronizationSource getInitialSynchronizationSource();

    /**
     * @return DocInfoConformanceState <code>DocInfoConformanceState</code> full initial conformance state
     */
    public DocInfoConformanceState initialDocInfoConformanceState();

    /**
     * The <code>DocInfoConformanceState</code> stores the conformance state
     * of the document information dictionary and XMP. Convenience methods are provided
     * for accessing and understanding this object.
     */
    public final class DocInfoConformanceState
    {
        /**
         * All the entries found in the Document Information
         */
        public enum DocInfoEntry
        {
            /**
             * Each constant has its own state in the map built below. Adding a constant adds an
             * entry that everythingConforms also checks.
             */
            TITLE("title"),
            AUTHOR("author"),
            SUBJECT("subject"),
            KEYWORDS("keywords"),
            CREATOR("creator"),
            PRODUCER("producer"),
            TRAPPED("trapped"),
            CREATION_DATE("creation date"),
            MODIFICATION_DATE("modification date"),
            /**
             * One state stands for all custom properties together, so customPropertiesConform can
             * only report on them in aggregate.
             */
            CUSTOM_PROPERTIES("custom properties");

            private DocInfoEntry(String name)
            {
                this.name = name;
            }

            public String getName()
            {
                return this.name;
            }

            private final String name;
        }

        /**
         * The conformance states for each entry in the DocInfoConformanceState object.
         */
        public static final class EntryConformanceState
        {
            /**
             * The class is final, so this protected constructor and the protected setters are
             * reachable only from this package. Callers elsewhere can read the flags but not
             * change them.
             */
            protected EntryConformanceState()
            {
            }

            /**
             * @param docInfoEntryExists <code>true</code> if the doc info entry exists,
             * otherwise <code>false</code>
             */
            protected void setDocInfoEntryExists(boolean docInfoEntryExists)
            {
                this.docInfoEntryExists = docInfoEntryExists;
            }

            /**
             * Does the doc info dictionary contain an entry matching this one?
             * @return <code>true</code> if the entry exists, otherwise <code>false</code>
             */
            public boolean getDocInfoEntryExists()
            {
                return this.docInfoEntryExists;
            }

            /**
             * @param xmpEntryExists <code>true</code> if the XMP entry exists,
             * otherwise <code>false</code>
             */
            protected void setXMPEntryExists(boolean xmpEntryExists)
            {
                this.xmpEntryExists = xmpEntryExists;
            }

            /**
             * Does the document XMP contain an entry matching this one?
             * @return <code>true</code> if the entry exists, otherwise <code>false</code>
             */
            public boolean getXMPEntryExists()
            {
                return this.xmpEntryExists;
            }

            /**
             * @param bothEqual <code>true</code> if the documentInformation and XMP
             * entries are equal, otherwise <code>false</code>
             */
            protected void setBothEqual(boolean bothEqual)
            {
                this.bothEqual = bothEqual;
            }

            /**
             * Are the doc info entry and XMP entry identical.
             * @return <code>true</code> if the entries are equal,
             * otherwise <code>false</code>
             */
            public boolean getBothEqual()
            {
                return this.bothEqual;
            }

            /**
             * @param error <code>true</code> if an error occurred,
             * otherwise <code>false</code>
             */
            protected void setError(boolean error)
            {
                this.error = error;
            }

            /**
             * Indicates whether an error occurred for this entry
             * @return <code>true</code> if something has gone wrong,
             * otherwise <code>false</code>
             */
            public boolean getError()
            {
                return this.error;
            }

            /**
             * Convenience method to compute whether or not this document information
             * entry conforms.
             * @return <code>true</code> if the entries match and the error bit is not set,
             * otherwise <code>false</code>
             */
            public boolean conforms()
            {
                // The two existence flags play no part here: an entry conforms exactly when
                // bothEqual is set and error is clear. A fresh state has every flag false and so
                // does not conform.
                return this.bothEqual && !this.error;
            }

            @Override
            public String toString()
            {
                return "Doc Info exists = " + this.docInfoEntryExists
                          + ", XMP exists = " + this.xmpEntryExists
                          + ", equal = " + this.bothEqual
                          + ", error = " + this.error;
            }

            private boolean docInfoEntryExists;
            private boolean xmpEntryExists;
            private boolean bothEqual;
            private boolean error;
        }

        /**
         * Every DocInfoEntry gets its own fresh state, so a state is found for any non-null entry.
         * Only this constructor sets the two presence flags, so they hold for the life of the
         * object.
         */
        DocInfoConformanceState(boolean xmpPresent, boolean docInfoPresent)
        {
            this.xmpPresent = xmpPresent;
            this.docInfoPresent = docInfoPresent;
            this.entryStates = new HashMap<DocInfoEntry, EntryConformanceState>();
            for (DocInfoEntry entry : DocInfoEntry.values())
            {
                this.entryStates.put(entry, new EntryConformanceState());
            }
        }

        /**
         * @param entry the entry that you want the state for
         */
        public EntryConformanceState getEntryConformanceState(DocInfoEntry entry)
        {
            // Returns the live state object, not a copy, so it reflects later updates made within
            // the package. A null entry returns null.
            return this.entryStates.get(entry);
        }

        /**
         * The order of the checks sets precedence. Without doc info every entry conforms, whatever
         * the XMP holds. With doc info but no XMP every entry fails. Only when both exist are the
         * per-entry flags consulted.
         */
        protected boolean doesEntryConform(DocInfoEntry entry)
        {
            if (!this.docInfoPresent)
                return true;
            if (!this.xmpPresent)
                return false;
            return this.entryStates.get(entry).conforms();
        }

        /**
         * Indicates whether the Document Information existed at construction
         * @return Indicates whether the Document Information existed at construction
         */
        public boolean docInfoExists()
        {
            return this.docInfoPresent;
        }

        /**
         * Indicates whether the XMP existed at construction
         * @return Indicates whether the XMP existed at construction
         */
        public boolean xmpExists()
        {
            return this.xmpPresent;
        }

        /**
         * Access the entire conformance state.
         * @return DocInfoEntry to EntryConformanceState state associated with it
         */
        public Map<DocInfoEntry, EntryConformanceState> getConformance()
        {
            // A read-only view: put and remove throw UnsupportedOperationException. It is backed
            // by the live map and hands out the same state objects, so it is not a snapshot.
            return Collections.unmodifiableMap(this.entryStates);
        }

        /**
         * Shortcut method to help you avoid looping through all of the
         * conformance states.
         * @return <code>false</code> if there is document information but no XMP,
         * <code>true</code> if there is XMP but no document information,
         * otherwise whether every entry conforms
         */
        public boolean everythingConforms()
        {
            // These two tests give the same answers the loop would reach through doesEntryConform,
            // without iterating. When neither source is present the loop still runs and returns
            // true, since every entry conforms without doc info.
            if (this.docInfoPresent && !this.xmpPresent)
                return false;
            if (!this.docInfoPresent && this.xmpPresent)
                return true;

            for (DocInfoEntry entry : DocInfoEntry.values())
            {
                if (!doesEntryConform(entry))
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * Convenience method to indicate author state
         * @return <code>true</code> if the author conforms, otherwise
         * <code>false</code>
         */
        public boolean authorConforms()
        {
            return doesEntryConform(DocInfoEntry.AUTHOR);
        }

        /**
         * Convenience method to indicate creation date state
         * @return <code>true</code> if the creation date conforms,
         * otherwise <code>false</code>
         */
        public boolean creationDateConforms()
        {
            return doesEntryConform(DocInfoEntry.CREATION_DATE);
        }

        /**
         * Convenience method to indicate creator state
         * @return <code>true</code> if the creator conforms, otherwise
         * <code>false</code>
         */
        public boolean creatorConforms()
        {
            return doesEntryConform(DocInfoEntry.CREATOR);
        }

        /**
         * Convenience method to indicate all custom property state in aggregate
         * @return <code>true</code> if all of the custom properties conform,
         * otherwise <code>false</code>
         */
        public boolean customPropertiesConform()
        {
            return doesEntryConform(DocInfoEntry.CUSTOM_PROPERTIES);
        }

        /**
         * Convenience method to indicate keywords state
         * @return <code>true</code> if the keywords conform, otherwise
         * <code>false</code>
         */
        public boolean keywordsMatch()
        {
            // Applies the same rule as the other conformance methods.
            return doesEntryConform(DocInfoEntry.KEYWORDS);
        }

        /**
         * Convenience method to indicate modification date state
         * @return <code>true</code> if the modification date conforms,
         * otherwise <code>false</code>
         */
        public boolean modificationDateConforms()
        {
            return doesEntryConform(DocInfoEntry.MODIFICATION_DATE);
        }

        /**
         * Convenience method to indicate producer state
         * @return <code>true</code> if the producer conforms, otherwise
         * <code>false</code>
         */
        public boolean producerConforms()
        {
            return doesEntryConform(DocInfoEntry.PRODUCER);
        }

        /**
         * Convenience method to indicate subject state
         * @return <code>true</code> if the subject conforms, otherwise
         * <code>false</code>
         */
        public boolean subjectConforms()
        {
            return doesEntryConform(DocInfoEntry.SUBJECT);
        }

        /**
         * Convenience method to indicate title state
         * @return <code>true</code> if the title conforms, otherwise
         * <code>false</code>
         */
        public boolean titleConforms()
        {
            return doesEntryConform(DocInfoEntry.TITLE);
        }

        /**
         * Convenience method to indicate trapped state
         * @return <code>true</code> if the trapped conforms, otherwise
         * <code>false</code>
         */
        public boolean trappedConforms()
        {
            return doesEntryConform(DocInfoEntry.TRAPPED);
        }

        private boolean docInfoPresent;
        private boolean xmpPresent;
        private Map<DocInfoEntry, EntryConformanceState> entryStates;
    }
}
