// Stand-in for flash.swf.types.aa (a SHAPEWITHSTYLE variant of Adobe's Flex swfutils, not served by any
// registry) with the same records, fill styles and line styles.
package flash.swf.types;

public class aa extends ShapeWithStyle
{
}
