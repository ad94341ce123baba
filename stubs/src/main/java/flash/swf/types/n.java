// Stand-in for flash.swf.types.n (a solid fill style of Adobe's Flex swfutils, not served by any registry):
// set its type (a) to 0 and its ARGB colour (b).
package flash.swf.types;

public class n extends FillStyle
{
}
