/*
 * Reads the JSAPI.xml resource beside this class with a SAX parser and turns each data row of the
 * worksheet named "mesh" into a JSMeshRow whose fields are filled by column position. run seeds
 * knownObjects, parses, then builds aliases; results accumulate in static maps, jsMap from dotted
 * name to row and paramGeneratorMap from object name to member name to numbered rows. startElement
 * and endElement track worksheet, row and cell state, characters buffers text, and the buffer is
 * applied to the current column when the next tag opens or closes. The first Row closed in the
 * document is treated as a header and not stored.
 */
package com.adobe.pdfjt.services.javascript.jsmesh;

import com.adobe.pdfjt.xml.XMLUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JSMesh extends DefaultHandler {

    /**
     * Static, so every handler instance shares the row being built; replaced at each Row start
     * inside the mesh worksheet.
     */
    private static JSMeshRow currentRow;
    /**
     * 1-based column of the current cell; reset to 1 at each Row start, advanced after each Cell
     * closes, or set directly from an ss:Index attribute.
     */
    private int cellIndex = 1;
    /**
     * headerPending stays true until the first Row closes, and while it is true cells are never
     * marked inCell, so header text is never applied to a row.
     */
    private boolean headerPending = true, inRow = false, inMesh = false, inCell = false;
    /**
     * Collects text that SAX may deliver across several characters calls; hasText says whether it
     * holds text not yet applied.
     */
    private StringBuilder textBuffer = null;
    private boolean hasText = false;

    private static FileWriter writer = null;

    /**
     * Three levels: object name, then member name, then that member's rows keyed by number. An
     * undotted uppercase name creates the object level, and dotted names below it add members and
     * rows.
     */
    private static HashMap<String, HashMap<String, HashMap<Integer, JSMeshRow>>> paramGeneratorMap =
            new HashMap<String, HashMap<String, HashMap<Integer, JSMeshRow>>>();

    /**
     * Returns the live map, so callers see, and can change, the parsed data itself.
     */
    public static HashMap<String, HashMap<String, HashMap<Integer, JSMeshRow>>> getParamGeneratorMap()
    {
        return paramGeneratorMap;
    }

    /**
     * Object names whose dotted entries are filed even when they are method calls or have more
     * than three parts; run fills it before parsing because endElement reads it during the parse.
     */
    private static Set<String> knownObjects = new HashSet<String>();

    /**
     * Null until run has finished parsing; maps "Annotation" to "Markup".
     */
    static Map<String, String> aliases ;
    private static void initAliases()
    {
        aliases = new HashMap<String, String>();
        aliases.put("Annotation", "Markup");
    }

   


    private static void parseApi(JSMesh docHandler) {
        try {
            // Loads the resource from the same package as JSMesh. Checked parser exceptions are
            // rethrown as RuntimeException, while unchecked ones, such as NumberFormatException
            // from a numeric column, pass through unchanged.
            XMLUtils.getNonValidatingSaxParser().parse(JSMesh.class.getResourceAsStream("JSAPI.xml"), docHandler);
        } catch (SAXException saxParseException) {
            throw new RuntimeException("A parsing error occurred. JS API XML file specified isn't a valid input", saxParseException);
        } catch (ParserConfigurationException parserException) {
            throw new RuntimeException("Issues in parser configuration", parserException);
        } catch (IOException ioException) {
            throw new RuntimeException("Exception in accessing xml input files", ioException);
        }finally
        {
            if(writer!=null)
            try
            {
                writer.close();
            }catch (IOException e)
            { }
        }
    }


    /**
     * Each dotted uppercase name from the mesh sheet maps to its row; a later row with the same
     * key replaces the earlier one.
     */
    static Map<String, JSMeshRow> jsMap = new HashMap<String, JSMeshRow>();

    public static Map<String, JSMeshRow> getJSMap()
    {
        return jsMap;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Appends when earlier text is still pending and otherwise starts a new buffer, so text
        // split over several calls for one element is joined before it is applied.
        String s = new String(ch, start, length);
        if (hasText) {
            textBuffer = textBuffer.append(s);
        } else {
            textBuffer = new StringBuilder(s);
        }
        hasText = true;
    }

    /**
     * Acts only on text inside a cell; each column number from 1 to 40 picks one JSMeshRow setter,
     * and a column outside that range is dropped. Example: the text "Number" in column 7 calls
     * setType, which sets Type.NUMBER.
     */
    private void applyText() {

        if (textBuffer.length() == 0) {
            return;
        }
        String val = textBuffer.toString();

        if (inCell) {
            switch (cellIndex) {
                case 1:
                    currentRow.setName(val);
                    break;
                case 2:
                    currentRow.setAccess(val);
                    break;
                case 3:
                    // Flag columns go through parseBoolOrString, so the row receives a Boolean for
                    // "1" or "0" and the text itself otherwise.
                    currentRow.setDeprecated(parseBoolOrString(val));
                    break;
                case 4:
                    currentRow.setUndocumented(parseBoolOrString(val));
                    break;
                case 5:
                    currentRow.setPref(parseBoolOrString(val));
                    break;
                case 6:
                    // Column 6 holds nested pairs; parseNestedPairs builds the grouped array that
                    // setPrivTriggers reads.
                    currentRow.setPrivTriggers(parseNestedPairs(val));
                    break;
                case 7:
                    currentRow.setType(val);
                    break;
                case 8:
                    currentRow.setElement(val);
                    break;
                case 9:
                    // Columns 9, 17, 18 and 19 are parsed as numbers here, so their text must be a
                    // valid number or the parse stops with a NumberFormatException.
                    currentRow.setIndex(Integer.valueOf(val));
                    break;
                case 10:
                    currentRow.setOptional(parseBoolOrString(val));
                    break;
                case 11:
                    currentRow.setDefault(parseBoolOrString(val));
                    break;
                case 12:
                    currentRow.setRestrictedVal(parseBoolOrString(val));
                    break;
                case 13:
                    currentRow.setForceDefault(parseBoolOrString(val));
                    break;
                case 14:
                    currentRow.setExclusionVal(val);
                    break;
                case 15:
                    currentRow.setSafePath(val);
                    break;
                case 16:
                    currentRow.setFS(parseBoolOrString(val));
                    break;
                case 17:
                    currentRow.setStringBufferSize(Integer.valueOf(val));
                    break;
                case 18:
                    currentRow.setNumberMaxValue(Double.valueOf(val));
                    break;
                case 19:
                    currentRow.setNumberMinValue(Double.valueOf(val));
                    break;
                case 20:
                    currentRow.setRequiredRights(val);
                    break;
                case 21:
                    currentRow.setAllowedFromEmbeddedScript(parseBoolOrString(val));
                    break;
                case 22:
                    currentRow.setAllowedFromAcrobat(parseBoolOrString(val));
                    break;
                case 23:
                    currentRow.setTargetDoc(val);
                    break;
                case 24:
                    currentRow.setURL(val);
                    break;
                case 25:
                    currentRow.setDNS(val);
                    break;
                case 26:
                    currentRow.setFileSys(val);
                    break;
                case 27:
                    currentRow.setDebug(parseBoolOrString(val));
                    break;
                case 28:
                    currentRow.setDatabase(parseBoolOrString(val));
                    break;
                case 29:
                    currentRow.setMedia(parseBoolOrString(val));
                    break;
                case 30:
                    currentRow.setChrome(parseBoolOrString(val));
                    break;
                case 31:
                    currentRow.setUI(parseBoolOrString(val));
                    break;
                case 32:
                    currentRow.setTrust(parseBoolOrString(val));
                    break;
                case 33:
                    currentRow.setInfoDisclosure(parseBoolOrString(val));
                    break;
                case 34:
                    currentRow.setPersistence(parseBoolOrString(val));
                    break;
                case 35:
                    currentRow.setDocAppear(parseBoolOrString(val));
                    break;
                case 36:
                    currentRow.setMail(parseBoolOrString(val));
                    break;
                case 37:
                    currentRow.setXDoc(parseBoolOrString(val));
                    break;
                case 38:
                    currentRow.setDocName(val);
                    break;
                case 39:
                    currentRow.setRhino(parseBoolOrString(val));
                    break;
                case 40:
                    currentRow.setNotes(val);
                    break;
            }
        }
    }

    /**
     * Splits on ":" into groups, each group on "," into items, and each item on "/" into two
     * halves stored side by side. Example: "D/O,A/C:P/O" gives {{"D","O","A","C"},{"P","O"}}. Each
     * group is sized for two slots per item, so an item without "/" leaves null slots at the end
     * of its group.
     */
    private String[][] parseNestedPairs(String val) {
        String[][] vals = null;
        String[] daPairs = val.split(":");
        if (daPairs !=null && daPairs.length > 0) {
            vals = new String[daPairs.length][];
            for (int i = 0; i < daPairs.length;i++) {
                if (daPairs[i] != null) {
                    String[] vPairs = daPairs[i].split(",");
                    if (vPairs != null && vPairs.length > 0) {
                        vals[i] = new String[vPairs.length * 2];
                        int index = 0;
                        for (int j = 0; j< vPairs.length;j++) {
                            if (vPairs[j] != null) {
                                String[] pairVals = vPairs[j].split("/");
                                if (pairVals != null && pairVals.length > 1 && pairVals[0] != null) {
                                    vals[i][index++] = pairVals[0];
                                    if (pairVals[1] != null) {
                                        vals[i][index++] = pairVals[1];
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return vals;
    }

    /**
     * Maps "1" to true and "0" to false and returns any other text unchanged, which is why many
     * JSMeshRow fields are typed Object and may hold either kind.
     */
    private Object parseBoolOrString(String val) {
        if (val.equalsIgnoreCase("1")) {
            return true;
        } else if (val.equalsIgnoreCase("0")) {
            return false;
        }
        return val;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Pending text is applied before the Cell close below advances cellIndex; otherwise it
        // would be stored under the next column.
        if (hasText) {
            applyText();
            hasText = false;
        }

        // Closing a Row files the finished row, except for the first Row, which is taken as the
        // header.
        if (qName.equalsIgnoreCase("Row")) {
            if (!headerPending) {
                if (currentRow != null) {
                    String name = currentRow.getName();

                    // Names starting with "Net" and holding a dot lose their first four
                    // characters, so "Net.HTTP.request()" is filed as "HTTP.request()"; only the
                    // local name changes, and the row keeps its original text.
                    if(name.startsWith("Net") && name.contains(".")) {
                        StringBuilder builder = new StringBuilder(name);
                        builder.delete(0,4);
                        name = builder.toString();
                    }



                    String[] nameTokens = name.split("\\.");

                    // Only names starting with an uppercase letter are filed. An undotted one
                    // other than "???" starts a fresh member map for that object, replacing any
                    // map already there; a dotted one goes into jsMap and, by its shape, into the
                    // parameter maps. The object's undotted row must come before its dotted rows,
                    // since the lookups below assume its map exists.
                    if( name.charAt(0) >= 'A' && name.charAt(0) <= 'Z') {
                        if (!"???".equals(name) && !name.contains(".")) {
                            paramGeneratorMap.put(name, new HashMap<String, HashMap<Integer, JSMeshRow>>());
                        } else if(name != null)
                        {
                                jsMap.put(name, currentRow);


                                int offset = 0;
                                // Three parts, such as Obj.method().param, file the row under the
                                // method's map, keyed by the row's index column.
                                if(nameTokens.length == (offset + 3))
                                {
                                    //HACK for print params method index value
                                    if(nameTokens[offset].equals("Doc") && nameTokens[offset+1].equals("print()") && nameTokens[offset+2].equals("printParams"))
                                        currentRow.setIndex(9);

                                    // Creates the member's map on first use so later rows for the
                                    // same member land in it too.
                                    if(paramGeneratorMap.get(nameTokens[offset]).get(nameTokens[offset + 1]) == null)
                                        paramGeneratorMap.get(nameTokens[offset + 0]).put(nameTokens[offset + 1],new HashMap<Integer, JSMeshRow>());

                                    paramGeneratorMap.get(nameTokens[offset + 0]).get(nameTokens[offset + 1]).put(currentRow.getIndex(), currentRow);
                                }
                                else if(nameTokens.length == 2 && !nameTokens[1].contains("()"))
                                {
                                    if(paramGeneratorMap.get(nameTokens[offset]).get(nameTokens[offset + 1]) == null)
                                        paramGeneratorMap.get(nameTokens[offset + 0]).put(nameTokens[offset + 1],new HashMap<Integer, JSMeshRow>());

                                    HashMap<Integer, JSMeshRow> paramMap  =  paramGeneratorMap.get(nameTokens[0]).get(nameTokens[1]);
                                    paramMap.put(paramMap.size()+1,currentRow);
                                }
                                else if( knownObjects.contains(nameTokens[0]) )
                                {
                                    if(paramGeneratorMap.get(nameTokens[offset]).get(nameTokens[offset + 1]) == null)
                                        paramGeneratorMap.get(nameTokens[offset + 0]).put(nameTokens[offset + 1],new HashMap<Integer, JSMeshRow>());

                                    HashMap<Integer, JSMeshRow> paramMap  =  paramGeneratorMap.get(nameTokens[0]).get(nameTokens[1]);
                                    paramMap.put(paramMap.size()+1,currentRow);
                                }

                        }
                    }
                }
            }
            // Any Row close ends header handling and the current row, even when nothing was filed.
            inRow = headerPending = false;
        }

        if (!headerPending) {
            if (inRow) {
                if (qName.equalsIgnoreCase("Cell")) {
                    // Moves to the next column so a following cell without ss:Index is read one
                    // column further on.
                    cellIndex++;
                    inCell = false;
                }
            }
        }


        // Leaving a worksheet stops new rows from being started until another "mesh" worksheet
        // opens.
        if (qName.equalsIgnoreCase("Worksheet")) {
            inMesh = false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        // Flushes pending text first so it goes to the cell it was read in, before this element
        // changes the state.
        if (hasText) {
            applyText();
            hasText = false;
        }
        if (name.equalsIgnoreCase("Worksheet")) {
            String colName = attributes.getValue("ss:Name");
            // Matched case-insensitively; rows are built only while inside this sheet.
            if (colName.equalsIgnoreCase("mesh")) {
                inMesh = true;
            }
        }
        // Each Row inside the mesh sheet gets a new JSMeshRow and starts again at column 1.
        if (name.equalsIgnoreCase("Row") && inMesh) {
            currentRow = new JSMeshRow();
            inRow = true;
            cellIndex = 1;
        }
        if (!headerPending) {
            if (inRow) {
                if (name.equalsIgnoreCase("Cell")) {
                    inCell = true;
                    // A cell can name its column directly: after column 2, a cell with
                    // ss:Index="7" is read as the type column, and the next cell without the
                    // attribute becomes column 8.
                    String attr = attributes.getValue("ss:Index");
                    if (attr != null) {
                        cellIndex = Integer.valueOf(attr);
                    }
                }
            }

        }
    }

    /**
     * Each call parses again into the same static collections rather than fresh ones.
     */
    public static void run()
    {
        knownObjects.add("Icon"); knownObjects.add("Sound"); knownObjects.add("Bookmark"); knownObjects.add("App");
        knownObjects.add("Console"); knownObjects.add("SeedValue"); knownObjects.add("Doc"); knownObjects.add("Error");
        knownObjects.add("EScriptString"); knownObjects.add("Field");

        // knownObjects must be filled before this, since endElement reads it while parsing;
        // aliases is built only afterwards.
        parseApi(new JSMesh());
        initAliases();
    }
}
