// Stand-in for flash.swf.types.ShapeRecord (a SWF shape record of Adobe's Flex swfutils, not served by any
// registry).
package flash.swf.types;

public abstract class ShapeRecord
{
}
