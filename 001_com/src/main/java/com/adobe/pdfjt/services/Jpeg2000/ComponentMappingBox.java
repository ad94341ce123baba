/*
 * Splits a component mapping payload into three parallel lists, one entry per four-byte record.
 * Each getter calls lazilyPopulateFields, which rebuilds the lists from the box's data stream and
 * closes that stream in a finally block. close releases the stream again.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 *JPEG 2000 Component Mapping Box
 * 
 */
public class ComponentMappingBox extends Jpeg2000Box {
    
    /**
     * Information about Component Mapping Box
     */
    private ArrayList<Integer> componentIndices; //CMP
    private ArrayList<Integer> mappingTypes; //MTYP
    private ArrayList<Integer> paletteColumns; //PCOL

    /**
     * Constructor
     * @param boxInfo information about this Component Mapping Box
     */
    ComponentMappingBox (Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }
    
    public ArrayList<Integer> getCMPList () throws IOException {
        lazilyPopulateFields();
        return componentIndices;
    }
    
    public ArrayList<Integer> getMTYPList () throws IOException {
        lazilyPopulateFields();
        return mappingTypes;
    }
    
    public ArrayList<Integer> getPCOLList () throws IOException {
        lazilyPopulateFields();
        return paletteColumns;
    }
    
    @Override
    protected void lazilyPopulateFields () throws IOException {
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream==null) return;
        try {
            // New lists are made on each parse, so repeated getter calls replace the lists instead
            // of adding duplicate entries.
            componentIndices = new ArrayList<Integer>();
            mappingTypes = new ArrayList<Integer>();
            paletteColumns = new ArrayList<Integer>();
            // Each record is 2 bytes of component index, 1 byte of mapping type and 1 byte of
            // palette column. A 12-byte payload yields three entries per list, and index i in
            // every list belongs to the same record.
            while (stream.bytesAvailable() > 0){
                componentIndices.add(Jpeg2000Utils.bytesToInteger(stream, 2));
                mappingTypes.add(Jpeg2000Utils.bytesToInteger(stream, 1));
                paletteColumns.add(Jpeg2000Utils.bytesToInteger(stream, 1));
            }
        } finally {
            this.boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        this.boxInfo.closeDataStream();
    }
}
