// Stand-in for flash.swf.Frame (a frame of the SWF movie model of Adobe's Flex swfutils, not served by any
// registry): the control tags shown in one frame.
package flash.swf;

import java.util.ArrayList;
import java.util.List;

public class Frame
{
    /** The tags of the frame, in display-list order (PlaceObject tags). */
    public List b = new ArrayList();
}
