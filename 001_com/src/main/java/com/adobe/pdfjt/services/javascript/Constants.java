package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

/**
 * Exposes two read-only properties, intents and states, each built on first access.
 */
public class Constants extends ESObject {

    /** Force Java to use the same version value for serialization/deserialization */
	private static final long serialVersionUID = 8411544572838572282L;

	/** Internal JS mapping table */
    protected static final ScriptTable scriptTable = new ScriptTable("Constants.class",
            new HashMap(0) {
                /** Force Java to use the same version value for serialization/deserialization */
    			private static final long serialVersionUID = 1L;
                }, //

            /** JS Object properties table */
            new HashMap(2) {
            	/** Force Java to use the same version value for serialization/deserialization */
        		private static final long serialVersionUID = 1L;

				/**
                 * This javascript object property map consists of alias names and
                 * respective Property descriptor
                 */
                {
                    // No setter name is given, so scripts can read these properties but not assign
                    // them.
                    put("intents", new Property(Constants.class, "intents",
                            "getIntents", null, null, false, false));
                    put("states", new Property(Constants.class, "states",
                            "getStates", null, null, false, false));
                }
            });

    /** Internal member for the object/property reference States */
    private States statesObj = null;

    /** Internal member for the object/property reference Intents */
    private Intents intentsObj = null;

    public Object get(String aPropertyAlias, Scriptable aScriptScope) {
        return super.get(aPropertyAlias, aScriptScope);
    }

    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    public Constants() {
        super();
    }

    /** Return the registered object/property name */
    public String getClassName() {
        return "Constants";
    }

    /**
     * Property accessor implementation for the states property object
     */
    public States getStates() {

        // Created once and cached, so every read of states returns the same object.
        if (statesObj == null) {
            statesObj = (States) create(getParentScope(), true, "States",
                    false, null);
        }

        return statesObj;
    }

    /**
     * Property accessor implementation for the intents property object
     */
    public Intents getIntents() {

        // Same lazy caching as getStates.
        if (intentsObj == null) {
            intentsObj = (Intents) create(getParentScope(), true, "Intents",
                    false, null);
        }

        return intentsObj;
    }

    /**
     * 
     * This class represents the States property object in the Constants
     * standard collection class. It holds the present states (e.g. on/off,)
     * 
     * @see Constants
     */
    public static class States extends ESObject {

        /** Force Java to use the same version value for serialization/deserialization */
		private static final long serialVersionUID = 1566553723762662900L;

		/**
         * Internal JS function map
         */
        protected static final ScriptTable scriptTable = new ScriptTable(
                "States.class", new HashMap(0) {
                    /** Force Java to use the same version value for serialization/deserialization */
        			private static final long serialVersionUID = 1L;
                    }, //

                /** JS Object properties table */
                new HashMap(2) {
                	/** Force Java to use the same version value for serialization/deserialization */
            		private static final long serialVersionUID = 1L;

					/**
                     * This javascript object property map consists of alias names
                     * and respective Property descriptor
                     */
                    {
                        // Read-only: on reads as true and off reads as false.
                        put("on", new Property(States.class, "on", "getOn",
                                null, null, false, false));
                        put("off", new Property(States.class, "off", "getOff",
                                null, null, false, false));
                    }
                });

        public Object get(String aPropertyAlias, Scriptable aScriptScope) {
            return super.get(aPropertyAlias, aScriptScope);
        }

        protected ScriptTable getScriptTable() {
            return scriptTable;
        }

        public String getClassName() {
            return "States";
        }

        /** Represents the on state */
        public Boolean getOn() {
            // Always TRUE, whatever the document.
            return Boolean.TRUE;
        }

        /** Represents the off state */
        public Boolean getOff() {
            // Always FALSE.
            return Boolean.FALSE;
        }

        public States() {
        }
    }

    /**
     * 
     * This class represents the Intents property object in the Constants
     * standard collection class. It lists the intents supported by this
     * implementation
     * 
     * @see Constants
     */
    public static class Intents extends ESObject {

        /** Force Java to use the same version value for serialization/deserialization */
		private static final long serialVersionUID = 2983900338715257654L;

		/** Internal JS function map */
        protected static final ScriptTable scriptTable = new ScriptTable("Intents.class",
                new HashMap(0) {

                    /** Force Java to use the same version value for serialization/deserialization */
        			private static final long serialVersionUID = 1L;
                }, //

                /** JS Object properties table */
                new HashMap(2) {
                	/** Force Java to use the same version value for serialization/deserialization */
        			private static final long serialVersionUID = 1L;

					{
                        // Both values are the string forms of the matching ASName constants.
                        put("view", new Property(Intents.class, "view",
                                "getView", null, null, false, false));
                        put("design", new Property(Intents.class, "design",
                                "getDesign", null, null, false, false));
                    }
                });

        public Object get(String aPropertyAlias, Scriptable aScriptScope) {
            return super.get(aPropertyAlias, aScriptScope);
        }

        protected ScriptTable getScriptTable() {
            return scriptTable;
        }

        public String getClassName() {
            return "Intents";
        }

        public Intents() {
            super();
        }

        /** The design intent value */
        public String getDesign() {
            // Returns the text of ASName.k_Design.
            return ASName.k_Design.asString();
        }

        /** The view intent value */
        public String getView() {
            // Returns the text of ASName.k_View.
            return ASName.k_View.asString();
        }

    }

}
