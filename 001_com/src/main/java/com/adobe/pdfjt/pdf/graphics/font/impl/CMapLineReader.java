package com.adobe.pdfjt.pdf.graphics.font.impl;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * This class wraps LineNumberReader class in order to provide a line that the
 * CMap scanner can work with 
 * 
 * This is not a public class. All the methods within this class must be 
 * treated as internal APIs.
 *          
 * @exclude  
 */
class CMapLineReader extends LineNumberReader {

    /**
     * Indicates that we have seen an EOF marker.
     */
    private boolean sawEofMarker;

    /**
     * Indicates whether the underlying reader is at the end of the stream.
     */
    private boolean atEnd;

    /**
     * The name of this CMap (i.e., stuff between the parentheses
     * on the %%BeginResource line.
     */
    private String cMapName;
    
    /**
     * Constructor
     *
     * @param in Reader object to be passed to <code>LineNumberReader </code>
     *
     * @throws IOException
     */
    public CMapLineReader(Reader in)
                   throws IOException {
        super(in);
    } 

    /*
     * @see java.io.BufferedReader#readLine() 
     */
    public String readLine()
                    throws IOException {
        // Once the "%%EOF" marker has been seen, no further lines are returned.
        if (this.sawEofMarker) {
            return null;
        }

        // atEnd marks only the real end of the underlying reader. A %%EOF line blocks further
        // reads until resetState, so several CMaps can be read from one stream.
        String line = super.readLine();
        if (line == null) {
            this.atEnd = true;
            return null;
        } else if ("%%EOF".equals(line)) {
            this.sawEofMarker = true;
            return null;
        } else if ((this.cMapName == null) &&
                   line.startsWith("%%BeginResource: CMap (")) {
            // Only the first matching line sets the name. A line with no ')' makes lastIndexOf
            // return -1, and substring then throws.
            this.cMapName = line.substring("%%BeginResource: CMap (".length(),
                                           line.lastIndexOf(')'));
        }
        
        // Comment lines skip the rewrites below.
        if (line.startsWith("%%")) {
            return line;
        }

        // For example, "a:b=c" becomes "a> <b> c".
        if (line.contains(":")) {
            line = line.replace(":", "> <");
        }
        
        if (line.contains("=")) {
            line = line.replace("=", "> ");
        }
        
        return line;
    }

    /**
     * Get the name of this CMap (i.e., stuff between the parentheses
     * on the %%BeginResource line.
     * 
     * @return the name of the CMap
     */
    String getCMapName() {
        return this.cMapName;
    }
    
    /*
     * @see java.io.BufferedReader#close() 
     */
    public void close()
                throws IOException {
        // Intentionally leaves the underlying reader open.
    }

    /**
     * Clears the EOF marker state and the CMap name so that the next
     * CMap can be read.
     */
    public void resetState()
    throws IOException {
        // atEnd is left as is, so once the stream is exhausted it stays true.
        this.sawEofMarker = false;
        this.cMapName = null;
    }
    
    /**
     * Prepares for reading the next CMap of a merged stream: the EOF marker that ended the
     * previous one and its name are forgotten.
     */
    public void startNextCMap()
    throws IOException {
        resetState();
    }

    /**
     * Is the reader positioned at the end of the stream?
     * 
     * @return true iff the reader is at the EOF
     */
    public boolean isAtEnd() {
        return this.atEnd;
    }
}
