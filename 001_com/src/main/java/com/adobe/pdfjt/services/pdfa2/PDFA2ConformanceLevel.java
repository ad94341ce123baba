/*
 * Lists six PDF/A levels, versions 2 and 3 each with conformance a, u and b. Each constant fixes a
 * version digit, a letter and a display name, and the getters return them unchanged; for example
 * Level_3u yields "3", "u" and "PDF/A-3u".
 */
package com.adobe.pdfjt.services.pdfa2;

public enum PDFA2ConformanceLevel
{
    Level_2a("2","a","PDF/A-2a"),
    Level_2u("2","u","PDF/A-2u"),
    Level_2b("2","b","PDF/A-2b"), 
    Level_3a("3","a","PDF/A-3a"),
    Level_3u("3","u","PDF/A-3u"),
    Level_3b("3","b","PDF/A-3b");

    private PDFA2ConformanceLevel(String version, String conformance, String name)
    {
        this.version = version;
        this.conformance = conformance;
        this.name = name;
    }

    public String getVersion() { return version; }
    public String getConformance() { return conformance; }
    public String getName() { return name; }

    private String version;
    private String conformance;
    private String name;
}
