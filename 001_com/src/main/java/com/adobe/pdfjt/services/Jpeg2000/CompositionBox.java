/*
 * Gathers the children of a composition box: at most one composition options box and a list of
 * instruction set boxes. lazilyPopulateFields walks the payload's child headers, keeps those two
 * types, ignores the rest and closes the box's stream in a finally. close releases the options
 * box, then the list, then the stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Composition Box
 * 
 *
 */
public class CompositionBox extends Jpeg2000Box {
    
    /**
     * Information about Composition Box
     */
    private CompositionOptionsBox compositionOptionsBox;
    private Jpeg2000BoxesList<InstructionSetBox> instructionSetBoxes;
    
    /**
     * Constructor
     * @param boxInfo information about this Composition Box
     */
    CompositionBox (Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public CompositionOptionsBox getCompositionOptionsBox () throws IOException {
        lazilyPopulateFields();
        return compositionOptionsBox;
    }
    
    public Jpeg2000BoxesList<InstructionSetBox> getInstructionSetBoxesList () throws IOException {
        lazilyPopulateFields();
        return instructionSetBoxes;
    }
    
    @Override
    protected void lazilyPopulateFields () throws IOException {
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream == null) return;
        try {
            // The list is rebuilt on every parse, but the options field is reassigned only when a
            // matching child appears.
            instructionSetBoxes = new Jpeg2000BoxesList<InstructionSetBox>();
            Jpeg2000BoxInfo currentBoxInfo;
            while (stream.bytesAvailable() > 0) {
                currentBoxInfo = new Jpeg2000BoxInfo(stream);
                Jpeg2000BoxType boxType = currentBoxInfo.getType();
                // getType can return null, and a switch on null throws, so those children are
                // skipped.
                if (boxType == null) {
                    continue;
                }
                switch (boxType) {
                    case compositionOptionsBox: 
                        compositionOptionsBox = new CompositionOptionsBox(currentBoxInfo);
                        break;
                    case instructionSetBox:
                        // Instruction set boxes are kept in payload order; several may appear, and
                        // all of them are retained.
                        instructionSetBoxes.add(new InstructionSetBox(currentBoxInfo));
                        break;
                }
            }
        } finally {
            this.boxInfo.closeDataStream();
        }
    }


    @Override
    protected void close() throws IOException {
        // Each close sits in the finally of the one before, so the list and the stream still close
        // if the options box fails.
        try {
            if (compositionOptionsBox != null) {
                compositionOptionsBox.close();
            }
        } finally {
            try {
                if (instructionSetBoxes != null) {
                    instructionSetBoxes.close();
                }
            } finally {
                this.boxInfo.closeDataStream();
            }
        }
    }

}
