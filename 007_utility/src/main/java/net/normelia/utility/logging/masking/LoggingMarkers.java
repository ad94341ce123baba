/*
 * Builds static lookup tables of named slf4j markers, each paired with a compiled match regex and
 * a replacement string, from a YAML classpath resource, plus named groups of those markers. init
 * parses the markers, adds a "NULL" placeholder, parses the configured groups, then derives an
 * "ALL_<prefix>" group per name prefix and an "ALL_MARKERS" group. Log statements are tagged
 * through getLogMarker. The log4j converter later resolves the event's marker name through
 * getMaskMarker and getSubMarkers to find the regexes to apply to the message. Names that are not
 * found resolve to the NULL placeholder. The two static maps are shared by all callers and are
 * written only inside init.
 */
package net.normelia.utility.logging.masking;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.normelia.utility.general.GeneralUtils;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

public class LoggingMarkers {

    /**
     * Set at the end of every init path, including the paths that disable masking, so later calls
     * return at once and a broken configuration is not read again.
     */
    private static boolean hasCompletedInit = false;
    
    /**
     * Name of the placeholder marker that unknown names resolve to; the converter checks for this
     * name and skips masking.
     */
    private static String NULLMARKERNAME = "NULL";
    /**
     * Name of the group that collects every loaded marker except the NULL placeholder.
     */
    private static String ALLMARKERNAME = "ALL_MARKERS";

    // Primary list of MaskMarker
    private static Map<String, MaskMarker> maskMarkerMap            = new HashMap<String, MaskMarker>();
    // List of MaskMarkers as groups
    private static Map<String, MaskMarkerGroup> maskMarkerGroupMap  = new HashMap<String, MaskMarkerGroup>();

    /**
     * Initializer
     * <pre>
     * Loads the base logging configuration to create the markers and groups used to mask log messages
     * </pre>
     */
    public static void init() {

        if (!hasCompletedInit) {
            // Resolved through the class loader, so the file must sit at the classpath root.
            String configurationYAML = "logging-markers.yml";

            System.out.println("######## Initializing log masking...");

            LoaderOptions options = new LoaderOptions();
            // Binding the constructor to YamlConfig maps the document root onto it: a "config" key
            // holding the "rawMarkerMap" and "rawGroupMap" properties.
            Constructor constructor = new Constructor(YamlConfig.class, options);

            Yaml yaml = new Yaml(constructor);

            InputStream inputStream = LoggingMarkers.class.getClassLoader().getResourceAsStream(configurationYAML);
            YamlConfig yamlConfig = null;

            try {
                // If loading throws, yamlConfig stays null and the disabled path below is taken.
                yamlConfig = yaml.load(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When init returns here, the maps hold only the NULL marker.
            if (GeneralUtils.isNullOrEmpty(yamlConfig) || GeneralUtils.isNullOrEmpty(yamlConfig.getConfig())) {
                System.out.println("## Invalid configuration in yaml file, masking functionality will be disabled.");
                addNullMarker();
                hasCompletedInit = true;
                return;
            }

            // Get contents of config
            Config config = yamlConfig.getConfig();
            // Without raw markers nothing can be masked, so only the NULL placeholder is
            // registered.
            if (GeneralUtils.isNullOrEmpty(config.getRawMarkerMap())) {
                System.out.println("## Missing required rawMarkerMap section in yaml file, masking functionality will be disabled.");
                addNullMarker();
                hasCompletedInit = true;
                return;
            }
            // A missing group section is only reported; parsing continues and the ALL_ groups are
            // still derived from the markers.
            if (GeneralUtils.isNullOrEmpty(config.getRawGroupMap())) {
                System.out.println("## Missing required rawGroupMap section in yaml file, only default groups will be created");
            }
            
            // Parse markers
            System.out.println("#### Parsing markers...");
            for (String markerName: config.getRawMarkerMap().keySet()) {
                RawMarker rawMarker = config.getRawMarkerMap().get(markerName);
                // Keys are upper-cased before storing, so "pii_email" and "PII_EMAIL" land on the
                // same key and whichever is iterated later replaces the other.
                markerName = markerName.toUpperCase();

                // A marker needs both regexes; an incomplete one is skipped here and so never
                // joins any group.
                if ( GeneralUtils.isNullOrEmpty(rawMarker) ||
                    GeneralUtils.isNullOrEmpty(rawMarker.getMatchRegex()) ||
                    GeneralUtils.isNullOrEmpty(rawMarker.getMaskRegex())) {
                        System.out.println("## Invalid configuration in marker " + markerName);
                        continue;
                }

                MaskMarker maskMarker = new MaskMarker();
                // The slf4j marker carries the upper-cased name, which the converter reads back
                // from the log event to find this entry again.
                maskMarker.setMarker(MarkerFactory.getMarker(markerName));
                maskMarker.setIsGroup(false);
                // Pattern.compile throws on an invalid matchRegex; such a marker is skipped.
                try {
                    maskMarker.setMatchPattern(Pattern.compile(rawMarker.getMatchRegex()));
                } catch (PatternSyntaxException e) {
                    System.out.println("## Invalid matchRegex in marker " + markerName);
                    continue;
                }
                // Stored raw and later used as the Matcher.appendReplacement replacement, so "$1"
                // refers to group 1 of matchRegex, and a literal "$" or "\" must be escaped in the
                // YAML.
                maskMarker.setMaskPattern(rawMarker.getMaskRegex());

                maskMarkerMap.put(markerName, maskMarker);
                System.out.println("## Added marker " + markerName);
            }
            // The placeholder has no patterns and no isGroup value; it is kept in nullMaskMarker
            // so the group loop can recognise it by identity.
            MaskMarker nullMaskMarker = new MaskMarker();
            nullMaskMarker.setMarker(MarkerFactory.getMarker(NULLMARKERNAME));
            // Put after the marker loop, so a configured marker named "null" (upper-cased to
            // "NULL") is replaced by the placeholder.
            maskMarkerMap.put(NULLMARKERNAME, nullMaskMarker);
            System.out.println("## Added marker " + NULLMARKERNAME);
            System.out.println("####");

            // Parse groups
            System.out.println("#### Parsing groups...");
            if (!GeneralUtils.isNullOrEmpty(config.getRawGroupMap())) {
                for (String groupName: config.getRawGroupMap().keySet()) {
                    List<String> markerList = config.getRawGroupMap().get(groupName);
                    // Group names are upper-cased like marker names; a later group with the same
                    // upper-cased name replaces an earlier one when it is put below.
                    groupName = groupName.toUpperCase();
                    
                    // A group with a missing or empty marker list is skipped entirely.
                    if (GeneralUtils.isNullOrEmpty(markerList)) {
                        System.out.println("## Invalid configuration in group " + groupName);
                        continue;
                    }
    
                    List<MaskMarker> maskMarkerList = new ArrayList<MaskMarker>();
                    for (String markerName: markerList) {
                        markerName = markerName.toUpperCase();
                        // Unknown names fall back to the placeholder; MaskMarker does not override
                        // equals, so the check below compares identity with nullMaskMarker.
                        MaskMarker maskMarker = maskMarkerMap.getOrDefault(markerName, maskMarkerMap.get(NULLMARKERNAME));
    
                        // If marker in group does not exist in the list of markers
                        if (maskMarker.equals(nullMaskMarker)) {
                            System.out.println("## Marker " + markerName + " not found, not added into group " + groupName);
                        } else {
                            maskMarkerList.add(maskMarker);
                            System.out.println("## Added marker " + markerName + " into group " + groupName);
                        }
                    }
                    
                    // No markers
                    if (maskMarkerList.isEmpty()) {
                        // Keeps the list non-empty; the group then holds only the placeholder,
                        // whose patterns are unset.
                        maskMarkerList.add(maskMarkerMap.get(NULLMARKERNAME));
                        System.out.println("## No markers in group, added marker " + NULLMARKERNAME + " into group " + groupName);
                    }
    
                    MaskMarkerGroup maskMarkerGroup = new MaskMarkerGroup();
                    // The group's own handle has isGroup true and no patterns; the converter sees
                    // the flag and applies each entry of markerList in list order instead.
                    MaskMarker groupMarker = new MaskMarker();
                    groupMarker.setMarker(MarkerFactory.getMarker(groupName));
                    groupMarker.setIsGroup(true);
                    maskMarkerGroup.setMaskMarker(groupMarker);
                    maskMarkerGroup.setMarkerList(maskMarkerList);
                    maskMarkerGroupMap.put(groupName, maskMarkerGroup);
                }
            }

            // Collate all markers into ALL_<channels> for easy calling when creating log messages
            List<MaskMarker> allMarkerList = new ArrayList<MaskMarker>();
            // Iterates a HashMap, so marker order within the ALL_ lists is unspecified; masking
            // runs in list order, so overlapping regexes may interact differently.
            for (String markerName: maskMarkerMap.keySet()) {
                MaskMarker maskMarker = maskMarkerMap.get(markerName);

                // The placeholder is left out of every collated group.
                if (!markerName.equals(NULLMARKERNAME)) {
                    allMarkerList.add(maskMarker);

                    // Bucket markers into data channels, named by the prefix before the first "_",
                    // or by the whole name when it has none
                    int separator = markerName.indexOf("_");
                    // Example: "PII_EMAIL" has its separator at index 3, giving "PII" and so
                    // "ALL_PII"; "EMAIL" has none (-1), giving "ALL_EMAIL".
                    String dataChannel = separator < 0 ? markerName : markerName.substring(0, separator);
                    dataChannel = "ALL_" + dataChannel;

                    // If group exists, append
                    if (maskMarkerGroupMap.containsKey(dataChannel)) {
                        // This also covers a configured group already named like "ALL_PII": the
                        // marker is appended to that group's existing list.
                        MaskMarkerGroup maskMarkerGroup = maskMarkerGroupMap.get(dataChannel);
                        List<MaskMarker> dataChannelList = maskMarkerGroup.getMarkerList();
                        dataChannelList.add(maskMarker);
                        // The list was changed in place, so these two calls store the same objects
                        // again.
                        maskMarkerGroup.setMarkerList(dataChannelList);
                        maskMarkerGroupMap.put(dataChannel, maskMarkerGroup);
                    } else {
                        // Else create new
                        List<MaskMarker> dataChannelList = new ArrayList<MaskMarker>();
                        dataChannelList.add(maskMarker);

                        MaskMarkerGroup maskMarkerGroup = new MaskMarkerGroup();
                        MaskMarker groupMarker = new MaskMarker();
                        groupMarker.setMarker(MarkerFactory.getMarker(dataChannel));
                        groupMarker.setIsGroup(true);
                        maskMarkerGroup.setMaskMarker(groupMarker);
                        maskMarkerGroup.setMarkerList(dataChannelList);
                        maskMarkerGroupMap.put(dataChannel, maskMarkerGroup);
                    }
                    System.out.println("## Collating marker " + markerName + " into group " + dataChannel);
                }
            }
            // Put last, so this group replaces any configured or collated group named ALL_MARKERS.
            MaskMarkerGroup maskMarkerGroup = new MaskMarkerGroup();
            MaskMarker groupMarker = new MaskMarker();
            groupMarker.setMarker(MarkerFactory.getMarker(ALLMARKERNAME));
            groupMarker.setIsGroup(true);
            maskMarkerGroup.setMaskMarker(groupMarker);
            maskMarkerGroup.setMarkerList(allMarkerList);
            maskMarkerGroupMap.put(ALLMARKERNAME, maskMarkerGroup);
            System.out.println("## Collating all markers into group ALL_MARKERS");

            System.out.println("####");

            // Set only after both tables are complete.
            hasCompletedInit = true;
            System.out.println("######## Initialized log masking");
        }
    }

    /**
     * Used on the disabled paths: only the marker map gets the placeholder and the group map stays
     * empty, so every name resolves to NULL.
     */
    private static void addNullMarker() {
        MaskMarker nullMaskMarker = new MaskMarker();
        nullMaskMarker.setMarker(MarkerFactory.getMarker(NULLMARKERNAME));
        maskMarkerMap.put(NULLMARKERNAME, nullMaskMarker);
    }

    /**
     * Returns the slf4j marker used to tag a log call; an unknown name gives the NULL marker,
     * which the converter reports instead of masking.
     */
    public static Marker getLogMarker(String name) {
        return findMarker(name).getMarker();
    }

    /**
     * Find mask marker by name
     * <pre>
     * Retrieves the MaskMarker (or the marker of a group) for the name provided
     * </pre>
     * @return  MaskMarker
     */
    public static MaskMarker getMaskMarker(String name) {
        // Same lookup as getLogMarker, but returns the whole entry so the converter can read
        // isGroup and the patterns.
        return findMarker(name);
    }

    /**
     * Find markers in group
     * <pre>
     * Retrieves the markers that are in the defined specific group (i.e. collation)
     * </pre>
     * @return  List<MaskMarker>, or null if the group does not exist
     */
    public static List<MaskMarker> getSubMarkers(String name) {
        // Does not call init and matches the name exactly, without upper-casing; it returns the
        // stored list itself, so a caller that changes it alters later masking.
        MaskMarkerGroup maskMarkerGroup = maskMarkerGroupMap.get(name);
        return !GeneralUtils.isNullOrEmpty(maskMarkerGroup) ? maskMarkerGroup.getMarkerList() : null;
    }

    /**
     * Find Marker based on the name provided
     * <pre>
     * Searches the group map and marker map for the specified name
     * If no key is found, the "NULL" key will be returned instead
     * </pre>
     * @return  MaskMarker
     */
    private static MaskMarker findMarker(String name) {
        // Loads the markers if no masked line has loaded them yet.
        init();
        MaskMarker targetMarker = null;
        // Group keys are stored upper-case but looked up as given here, so a group name must be
        // passed upper-case to be found.
        MaskMarkerGroup maskMarkerGroup = maskMarkerGroupMap.get(name);
        
        if (!GeneralUtils.isNullOrEmpty(maskMarkerGroup)) {
            targetMarker = maskMarkerGroup.getMaskMarker();
        } else {
            // Example: "pii_email" becomes "PII_EMAIL" and is found; a name that is in neither map
            // yields the NULL placeholder.
            targetMarker = maskMarkerMap.getOrDefault(name.toUpperCase(), maskMarkerMap.get(NULLMARKERNAME));
        }
        return targetMarker;
    }

    /**
     * Pairs a group's own handle (isGroup true) with the ordered list of member markers the
     * converter applies in turn.
     */
    public static class MaskMarkerGroup {

        private MaskMarker maskMarker;
        private List<MaskMarker> markerList;

        public MaskMarker getMaskMarker() {
            return maskMarker;
        }

        public void setMaskMarker(MaskMarker maskMarker) {
            this.maskMarker = maskMarker;
        }

        public List<MaskMarker> getMarkerList() {
            return markerList;
        }

        public void setMarkerList(List<MaskMarker> markerList) {
            this.markerList = markerList;
        }

        @Override
        public String toString() {
            return "MaskMarkerGroup [maskMarker=" + maskMarker + ", markerList="
                    + markerList + "]";
        }
    }

    /**
     * One entry of the tables: a maskable marker with its patterns, or the handle of a group or
     * the placeholder, whose patterns stay null.
     */
    public static class MaskMarker {

        private Marker marker;
        /**
         * Null on the NULL placeholder; the converter filters that placeholder by name before
         * reading this flag.
         */
        private Boolean isGroup;
        private Pattern matchPattern;
        /**
         * Replacement text passed to appendReplacement, with $-group references resolved against
         * matchPattern.
         */
        private String  maskPattern;

        public Marker getMarker() {
            return marker;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        public Boolean getIsGroup() {
            return isGroup;
        }

        public void setIsGroup(Boolean isGroup) {
            this.isGroup = isGroup;
        }

        public Pattern getMatchPattern() {
            return matchPattern;
        }

        public void setMatchPattern(Pattern matchPattern) {
            this.matchPattern = matchPattern;
        }

        public String getMaskPattern() {
            return maskPattern;
        }

        public void setMaskPattern(String maskPattern) {
            this.maskPattern = maskPattern;
        }

        @Override
        public String toString() {
            return "MaskMarker [isGroup=" + isGroup + ", matchPattern=" + matchPattern + ", maskPattern="
                    + maskPattern + "]";
        }
    }

    /**
     * Root bean SnakeYAML fills from the resource; its single "config" property holds everything
     * init reads.
     */
    public static class YamlConfig {

        private Config config;

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }
    }

    /**
     * rawMarkerMap is keyed by marker name; rawGroupMap maps each group name to the list of marker
     * names it contains.
     */
    public static class Config {

        private Map<String, RawMarker> rawMarkerMap;
        private Map<String, List<String>> rawGroupMap;

        public Map<String, RawMarker> getRawMarkerMap() {
            return rawMarkerMap;
        }

        public void setRawMarkerMap(Map<String, RawMarker> rawMarkerMap) {
            this.rawMarkerMap = rawMarkerMap;
        }

        public Map<String, List<String>> getRawGroupMap() {
            return rawGroupMap;
        }

        public void setRawGroupMap(Map<String, List<String>> rawGroupMap) {
            this.rawGroupMap = rawGroupMap;
        }
    }

    /**
     * The two uncompiled strings configured per marker; matchRegex is compiled in init, and
     * maskRegex is copied over as is.
     */
    public static class RawMarker {

        private String matchRegex;
        private String maskRegex;

        public String getMatchRegex() {
            return matchRegex;
        }

        public void setMatchRegex(String matchRegex) {
            this.matchRegex = matchRegex;
        }

        public String getMaskRegex() {
            return maskRegex;
        }

        public void setMaskRegex(String maskRegex) {
            this.maskRegex = maskRegex;
        }

        @Override
        public String toString() {
            return "RawMarker [matchRegex=" + matchRegex + ", maskRegex=" + maskRegex + "]";
        }
    }
}
